// Stand-in for the VelvaTro SDK's campaign callback values (see ai.velvatro.sdk.VelvaTro).
package ai.velvatro.sdk.campaign.properties

class CampaignCallbackProperties(val campaignUrl: String)

class ListenerEventProperties(
  val arguments: String?,
  val scheme: String?,
  val campaignUrl: String?,
  val additionalParam: String?,
)

class ListenerPointProperties(
  val campaignTitle: String?,
  val campaignLang: String?,
  val campaignUrl: String?,
  val user: String?,
  val position: Int?,
)

class ListenerShareProperties(
  val campaignId: String?,
  val targetScheme: String?,
  val noInstallPrompt: Boolean?,
  val shareLink: String?,
  val shareText: String?,
  val sharingText: String?,
)

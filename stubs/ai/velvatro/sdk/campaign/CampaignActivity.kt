// Stand-in for the VelvaTro SDK's campaign page (see ai.velvatro.sdk.VelvaTro): it shows no web
// page. It reports its creation and destruction, and the calls that the page's script would make
// are its methods, each handing this page to the listener that the app set.
package ai.velvatro.sdk.campaign

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties
import ai.velvatro.sdk.campaign.properties.ListenerPointProperties
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties
import android.app.Activity
import android.os.Bundle

class CampaignActivity : Activity() {
  val url: String get() = intent.getStringExtra(EXTRA_URL) ?: ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    VelvaTro.campaignCreateCallback?.onSuccess(this, CampaignCallbackProperties(url))
  }

  override fun onDestroy() {
    VelvaTro.campaignDestroyCallback?.onSuccess(this, CampaignCallbackProperties(url))
    super.onDestroy()
  }

  fun event(bean: ListenerEventProperties) = VelvaTro.eventListenerCallback?.onSuccess(this, bean)
  fun point(bean: ListenerPointProperties) = VelvaTro.pointListenerCallback?.onSuccess(this, bean)
  fun share(bean: ListenerShareProperties) = VelvaTro.shareListenerCallback?.onSuccess(this, bean)
  fun login() = VelvaTro.loginListenerCallback?.onSuccess(this)
  fun register() = VelvaTro.regListenerCallback?.onSuccess(this)

  companion object {
    const val EXTRA_URL = "url"
  }
}

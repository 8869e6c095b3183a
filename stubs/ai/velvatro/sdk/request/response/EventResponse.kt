// Stand-in for the VelvaTro SDK's answer to a request (see ai.velvatro.sdk.VelvaTro).
package ai.velvatro.sdk.request.response

class EventResponse(
  val linkHashId: String,
  val blackbox: String,
  val deviceStatus: String,
  val linkData: Map<String?, String?>,
)

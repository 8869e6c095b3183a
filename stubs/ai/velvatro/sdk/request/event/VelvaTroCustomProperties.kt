// Stand-in for the VelvaTro SDK's custom event properties (see ai.velvatro.sdk.VelvaTro).
package ai.velvatro.sdk.request.event

class VelvaTroCustomProperties {
  val keyValues = LinkedHashMap<String, String>()

  fun addKeyValue(key: String, value: String) {
    keyValues[key] = value
  }
}

// Stand-in for the VelvaTro SDK's event builder (see ai.velvatro.sdk.VelvaTro): build() keeps the
// event and answers it as a request.
package ai.velvatro.sdk.events

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.request.event.VelvaTroCustomProperties
import ai.velvatro.sdk.request.response.EventResponse
import android.app.Activity

class VelvaTroEvent(val activity: Activity, val name: String, vararg values: Pair<String, String>) {
  /** userId, code, eventId and the custom properties, as given. */
  val values = linkedMapOf(*values)

  fun setUserId(userId: String) = apply { values["userId"] = userId }

  fun setCustomProperties(properties: VelvaTroCustomProperties) = apply { values.putAll(properties.keyValues) }

  fun build() {
    VelvaTro.events.add(this)
    VelvaTro.request(name, values)
  }

  interface VelvaTroEventCallback {
    fun onSuccess(data: EventResponse)
    fun onFailure(code: Int, msg: String)
  }
}

// Stand-in for the VelvaTro SDK's logger: writes through android.util.Log once enabled.
package ai.velvatro.sdk.utils

import android.util.Log

object VelvaTroLogger {
  var enabled = false
    internal set

  fun i(msg: String) {
    if (enabled) {
      Log.i("VelvaTro", msg)
    }
  }
}

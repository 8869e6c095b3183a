package ai.velvatro.flutter_velvatro_attribution

import android.util.Log

/** The plugin's own log, written through android.util.Log while enabled. */
object FlutterVelvatroLogger {
  private const val TAG = "FlutterVelvatro"
  private var logEnabled = false

  fun setLogEnabled(enabled: Boolean) {
    logEnabled = enabled
  }

  fun e(msg: String) {
    if (logEnabled) {
      Log.e(TAG, msg)
    }
  }
}

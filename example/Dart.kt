package com.draretra.helloenglish

import android.os.Looper
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/**
 * Plays the app's Dart side on a started FlutterActivity's engine: calls the plugin on its
 * channel, listens on its event channel, and keeps what the plugin sends to Dart.
 */
class Dart(activity: FlutterActivity) {
  private val messenger = activity.flutterEngine.binaryMessenger

  /** The plugin's calls to Dart, in order. */
  val received = ArrayList<MethodCall>()

  /** The events that arrived on the event channel. */
  val events = ArrayList<Any?>()

  /** Dart's answer to each call from the plugin. */
  var answer: Any? = null

  init {
    messenger.setDartHandler(CHANNEL) { call, result ->
      received.add(call)
      result.success(answer)
    }
    messenger.listen("$CHANNEL/event", null) { events.add(it) }
  }

  /** Sends a call as Dart does, runs the main looper, and returns the plugin's answer. */
  fun call(method: String, arguments: Any? = null): String {
    var answered = "no answer"
    messenger.sendToPlatform(CHANNEL, MethodCall(method, arguments), object : MethodChannel.Result {
      override fun success(result: Any?) {
        answered = "success($result)"
      }

      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        answered = "error($errorCode, $errorMessage, $errorDetails)"
      }

      override fun notImplemented() {
        answered = "notImplemented"
      }
    })
    idle()
    return answered
  }

  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  companion object {
    const val CHANNEL = "flutter_velvatro_attribution"
  }
}

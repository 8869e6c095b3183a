// Stand-in for Flutter's BinaryMessenger: an in-process bus between the platform side and
// whoever plays Dart. Values cross with no codec, as Flutter's standard codec hands Dart values
// to Java: int as Integer, double as Double, String, Boolean, Map, List.
package io.flutter.plugin.common

class BinaryMessenger {
  private val platformHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
  private val dartHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
  private val streamHandlers = HashMap<String, EventChannel.StreamHandler>()

  /** Platform side: the handler for Dart's calls on [channel]. */
  fun setPlatformHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
    if (handler == null) platformHandlers.remove(channel) else platformHandlers[channel] = handler
  }

  fun setStreamHandler(channel: String, handler: EventChannel.StreamHandler?) {
    if (handler == null) streamHandlers.remove(channel) else streamHandlers[channel] = handler
  }

  /** Platform side: a call to Dart; with no Dart handler, [result] hears notImplemented. */
  fun sendToDart(channel: String, call: MethodCall, result: MethodChannel.Result?) {
    val handler = dartHandlers[channel]
    if (handler == null) result?.notImplemented() else handler.onMethodCall(call, result ?: NoReply)
  }

  /** Dart side: the handler for the platform's calls on [channel]. */
  fun setDartHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
    dartHandlers[channel] = handler
  }

  /** Dart side: a call to the platform; with no platform handler, [result] hears notImplemented. */
  fun sendToPlatform(channel: String, call: MethodCall, result: MethodChannel.Result) {
    val handler = platformHandlers[channel]
    if (handler == null) result.notImplemented() else handler.onMethodCall(call, result)
  }

  /** Dart side: listens on the event channel [channel]. */
  fun listen(channel: String, arguments: Any?, events: EventChannel.EventSink) {
    streamHandlers[channel]?.onListen(arguments, events)
  }

  private object NoReply : MethodChannel.Result {
    override fun success(result: Any?) {}
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
    override fun notImplemented() {}
  }
}

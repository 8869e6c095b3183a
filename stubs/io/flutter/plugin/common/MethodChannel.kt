// Stand-in for Flutter's MethodChannel, MethodCall and their handler and result types.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

  fun setMethodCallHandler(handler: MethodCallHandler?) {
    messenger.setPlatformHandler(name, handler)
  }

  fun invokeMethod(method: String, arguments: Any?) {
    invokeMethod(method, arguments, null)
  }

  fun invokeMethod(method: String, arguments: Any?, result: Result?) {
    messenger.sendToDart(name, MethodCall(method, arguments), result)
  }

  fun interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
  }

  interface Result {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun notImplemented()
  }
}

class MethodCall(val method: String, val arguments: Any?) {

  /** The value under [key] when the arguments are a map, else null. */
  @Suppress("UNCHECKED_CAST")
  fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

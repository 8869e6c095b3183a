/*
 * Connects a Flutter app to an attribution and campaign SDK on Android. Dart calls arrive on a
 * method channel and are dispatched by name to private helpers, which read map arguments and
 * forward them to the SDK. The listener-registration calls install SDK callbacks that turn SDK
 * result objects into maps and send them back to Dart with invokeMethod, under names ending in
 * "CB". Most SDK calls read the activity captured in onAttachedToActivity, so they need an
 * attached activity. The userId and userLevel cached by setAppUser are replayed once autoInstance
 * runs, and the init flag keeps autoInstance to a single run.
 */
package ai.velvatro.flutter_velvatro_attribution

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.CampaignBuilder
import ai.velvatro.sdk.campaign.properties.CampaignCallbackProperties
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties
import ai.velvatro.sdk.campaign.properties.ListenerPointProperties
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties
import ai.velvatro.sdk.events.VelvaTroEvent
import ai.velvatro.sdk.request.event.VelvaTroCustomProperties
import ai.velvatro.sdk.request.response.EventResponse
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.app.Activity
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterVelvatroAttributionPlugin */
class FlutterVelvatroAttributionPlugin: FlutterPlugin, MethodCallHandler, ActivityAware, ActivityLifecycleCallbacks,
  EventChannel.StreamHandler {

  /**
   * Assigned in onAttachedToEngine; every listener below sends its results to Dart through this
   * channel.
   */
  internal lateinit var methodChannel : MethodChannel
  private lateinit var eventChannel: EventChannel
  /**
   * Read only once, when attaching to the engine, so changing it later does not reach
   * FlutterVelvatroLogger unless setLogEnabled is called again.
   */
  private var logEnabled = true
  private lateinit var context: Context
  /**
   * Set when Dart starts listening on the event channel; onCancel leaves it as it is.
   */
  private var eventSink: EventSink? = null

  private val METHOD_CHANNEL = "flutter_velvatro_attribution"
  private val EVENT_CHANNEL = "flutter_velvatro_attribution/event"

  /**
   * Becomes true near the end of autoInstance; it makes repeat autoInstance calls return at once
   * and decides whether setAppUser forwards now or waits.
   */
  private var VelvatroSDKIsInit = false
  /**
   * Cached, with empty strings as the defaults, so values Dart sends before autoInstance still
   * reach the SDK at init time.
   */
  private var userId = ""
  private var userLevel = ""

  /**
   * Both channels use this object as their handler; the application context kept here is later
   * cast to Application for SDK init.
   */
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, METHOD_CHANNEL)
    methodChannel.setMethodCallHandler(this)
    eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, EVENT_CHANNEL)
    eventChannel.setStreamHandler(this)
    context = flutterPluginBinding.applicationContext
    FlutterVelvatroLogger.setLogEnabled(logEnabled)
  }

  /**
   * Turns on the SDK logger on every call before logging the method name, so SDK logging is on
   * whether or not Dart calls "enableLogger". Each known name replies success(null) after its
   * helper returns, with no data. A helper that throws skips that reply.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    VelvaTro.enableLogger()
    VelvaTroLogger.i("call.method:" + call.method)
    when (call.method) {
      "autoInstance" -> {
        autoInstance(call)
      }
      "setLang" -> {
        setLang(call)
      }
      "setAppUser" -> {
        setAppUser(call)
      }
      "enableLogger" -> {
        VelvaTro.enableLogger()
      }
      "register" -> {
        register(call)
      }
      "login" -> {
        login(call)
      }
      "logout" -> {
        logout()
      }
      "customEvent" -> {
        customEvent(call)
      }
      "loadUrl" -> {
        loadUrl(call)
      }
      "withCampaignCreateCallback" -> {
        withCampaignCreateCallback()
      }
      "withCampaignDestroyCallback" -> {
        withCampaignDestroyCallback()
      }
      "withLoginListenerCallback" -> {
        withLoginListenerCallback()
      }
      "withRegListenerCallback" -> {
        withRegListenerCallback()
      }
      "closeCampaignPage" -> {
        closeCampaignPage()
      }
      "withPointListenerCallback" -> {
        withPointListenerCallback()
      }
      "withShareListenerCallback" -> {
        withShareListenerCallback()
      }
      "withEventListenerCallback" -> {
        withEventListenerCallback()
      }
      "withEventCallback" -> {
        withEventCallback()
      }
      "setInitTitle" -> {
        setInitTitle(call)
      }
      "setTitleSize" -> {
        setTitleSize(call)
      }
      "setNightMode" -> {
        setNightMode(call)
      }
      "codeSearch" -> {
        codeSearch(call)
      }
      "setLaunchCampaignDelay" -> {
        setLaunchCampaignDelay(call)
      }
      "setIdSimpleMode" -> {
        setIdSimpleMode()
      }
      "setScreenOrientationAll" -> {
        setScreenOrientationAll()
      }
      "loadDelayRedirectUrl" -> {
        loadDelayRedirectUrl()
      }
      else -> {
        // The early return matters because a Result must be answered only once; without it,
        // success(null) below would follow notImplemented.
        result.notImplemented()
        return
      }
    }
    result.success(null)
  }

  private fun loadDelayRedirectUrl() {
    // Like most SDK calls here, this reads the lateinit activity, so it throws if no activity has
    // been attached yet.
    VelvaTro.Campaign.loadDelayRedirectUrl(this.activity)
  }

  private fun setScreenOrientationAll() {
    VelvaTro.Campaign.setScreenOrientationAll()
  }

  private fun setNightMode(call: MethodCall) {
    // Every helper that takes arguments starts with this check: null or non-map arguments throw
    // before any SDK call is made.
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    // An absent nightMode key turns night mode off.
    val nightMode = call.argument<Boolean>("nightMode") ?: false
    VelvaTro.Campaign.setNightMode(nightMode)
  }

  private fun setInitTitle(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    // An absent title is passed to the SDK as an empty string, not skipped.
    val title = call.argument<String>("title") ?: ""
    VelvaTro.Campaign.setInitTitle(title)
  }

  private fun setTitleSize(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    // Dart's double arrives as a Double. When titleSize is absent, the size is set to 16.
    val titleSize = call.argument<Double>("titleSize")?.toFloat() ?: 16F
    VelvaTro.Campaign.setTitleSize(titleSize)
  }

  /**
   * The event, point and share listeners set this to the activity the SDK handed them, so Dart can
   * later close that campaign page through closeCampaignPage.
   */
  internal var clickEventCampaignActivity: Activity? = null
  private fun closeCampaignPage() {
    // Clearing the field after finish makes a second closeCampaignPage call do nothing.
    clickEventCampaignActivity?.finish()
    clickEventCampaignActivity = null
  }

  private fun setLaunchCampaignDelay(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    // An absent delayTime becomes 0.
    val delayTime = call.argument<Int>("delayTime") ?: 0
    VelvaTro.Campaign.setLaunchCampaignDelay(delayTime)
  }

  private fun codeSearch(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val code = call.argument<String>("code") ?: ""
    // The searched code is logged at error level, so it shows up even where lower log levels are
    // filtered.
    FlutterVelvatroLogger.e("codeSearch:$code")
    VelvaTro.DefaultEvent.codeSearch(this.activity, code).build()
  }

  private fun register(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    // This local userId shadows the cached field, so registering does not change the userId that
    // autoInstance passes to the SDK.
    val userId = call.argument<String>("userId") ?: ""
    VelvaTro.DefaultEvent.register(this.activity).setUserId(userId).build()
  }

  /**
   * Converts each EventResponse into a String-keyed map for Dart. In linkData, null keys and null
   * values become empty strings; for example, entries (null, "a") and (null, "b") both map to key
   * "", and the later one wins.
   */
  private fun withEventCallback() {
    VelvaTro.withEventCallback(object : VelvaTroEvent.VelvaTroEventCallback {
      override fun onSuccess(data: EventResponse) {
        val linkData = mutableMapOf<String, String>()
        data.linkData.forEach {
          linkData[it.key ?: ""] = it.value ?: ""
        }
        val result: Map<String, Any> = mapOf(
          "linkHashId" to data.linkHashId,
          "blackBox" to data.blackbox,
          "deviceStatus" to data.deviceStatus,
          "linkData" to linkData,
        )
        // invokeMethod has to run on the Android main thread, and the SDK callback may arrive on
        // another thread, so the call is posted to the main looper. Failures are logged, not
        // rethrown.
        Handler(Looper.getMainLooper()).post {
          try {
            methodChannel.invokeMethod("withEventCallbackCB", result)
          } catch (e: Exception) {
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }

      // Failures are not forwarded to Dart, so Dart receives no withEventCallbackCB call for them.
      override fun onFailure(code: Int, msg: String) {

      }
    })
  }

  private fun withEventListenerCallback() {
    VelvaTro.withEventListenerCallback(object : CampaignBuilder.EventListenerCallback {
      override fun onSuccess(context: Context, bean: ListenerEventProperties) {
        // Null fields from the bean reach Dart as null values, not empty strings.
        val result: Map<String, String?> = mapOf(
          "arguments" to bean.arguments,
          "scheme" to bean.scheme,
          "campaignUrl" to bean.campaignUrl,
          "additionalParam" to bean.additionalParam,
        )
        Handler(Looper.getMainLooper()).post {
          try {
            // The cast runs before invokeMethod. If the context is not an Activity, the
            // ClassCastException is logged and Dart is not notified.
            clickEventCampaignActivity = context as Activity
            methodChannel.invokeMethod("withEventListenerCallbackCB", result)
          } catch (e: Exception) {
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }

    })
  }

  private fun withPointListenerCallback() {
    VelvaTro.withPointListenerCallback(object : CampaignBuilder.PointListenerCallback {
      override fun onSuccess(context: Context, bean: ListenerPointProperties) {
        // user and position are sent as they are, so their types must be ones the Flutter message
        // codec can encode.
        val result: Map<String, Any?> = mapOf(
          "campaignTitle" to bean.campaignTitle,
          "campaignLang" to bean.campaignLang,
          "campaignUrl" to bean.campaignUrl,
          "user" to bean.user,
          "position" to bean.position,
        )
        Handler(Looper.getMainLooper()).post {
          try {
            // As in the event listener, a failed cast stops the Dart call and leaves the stored
            // page unchanged.
            clickEventCampaignActivity = context as Activity
            methodChannel.invokeMethod("withPointListenerCallbackCB", result)
          } catch (e: Exception) {
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }
    })
  }

  private fun withShareListenerCallback() {
    VelvaTro.withShareListenerCallback(object : CampaignBuilder.ShareListenerCallback {
      override fun onSuccess(context: Context, bean: ListenerShareProperties) {
        // Six share fields are forwarded under the same names, except that sharingText and
        // shareText stay separate keys.
        val result: Map<String, Any?> = mapOf(
          "campaignId" to bean.campaignId,
          "targetScheme" to bean.targetScheme,
          "noInstallPrompt" to bean.noInstallPrompt,
          "shareLink" to bean.shareLink,
          "shareText" to bean.shareText,
          "sharingText" to bean.sharingText,
        )
        Handler(Looper.getMainLooper()).post {
          try {
            // The share page becomes the one closeCampaignPage will finish.
            clickEventCampaignActivity = context as Activity
            methodChannel.invokeMethod("withShareListenerCallbackCB", result)
          } catch (e: Exception) {
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }

    })
  }

  private fun withLoginListenerCallback() {
    VelvaTro.withLoginListenerCallback(object : CampaignBuilder.LoginListenerCallback {
      // Unlike the other listeners, this one waits for Dart's reply. The Result callbacks run on
      // the main thread, and any reply other than "defined", as well as error or notImplemented,
      // leaves the SDK's page open.
      override fun onSuccess(context: Context) {
        Handler(Looper.getMainLooper()).post {
          try {
            methodChannel.invokeMethod("withLoginListenerCallbackCB", "", object : MethodChannel.Result {
              override fun success(result: Any?) {
                // Flutter side answers "defined" when it handles the login itself
                if (result == "defined") {
                  (context as Activity).finish()
                }
              }

              override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {

              }

              override fun notImplemented() {

              }

            })
          } catch (e: Exception) {
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }
    })
  }

  private fun withRegListenerCallback() {
    VelvaTro.withRegListenerCallback(object : CampaignBuilder.RegListenerCallback {
      // Works the same way as the login listener: Dart receives an empty-string argument, and only
      // a "defined" reply finishes the page.
      override fun onSuccess(context: Context) {
        Handler(Looper.getMainLooper()).post {
          try {
            methodChannel.invokeMethod("withRegListenerCallbackCB", "", object : MethodChannel.Result {
              override fun success(result: Any?) {
                // Flutter side answers "defined" when it handles the registration itself
                if (result == "defined") {
                  (context as Activity).finish()
                }
              }

              override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {

              }

              override fun notImplemented() {

              }

            })
          } catch (e: Exception) {
            FlutterVelvatroLogger.e("Exception: $e")
          }
        }
      }

    })
  }

  private fun customEvent(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val eventId = call.argument<String>("eventId") ?: ""
    // An absent map sends the event with no properties. For example, {"a": "1", "b": "2"} leads to
    // two addKeyValue calls in the map's iteration order.
    val eventKeyValue = call.argument<Map<String,String>>("eventKeyValue") ?: mapOf()
    val customProperties = VelvaTroCustomProperties()
    for ((key, value) in eventKeyValue.entries) {
      customProperties.addKeyValue(key,value)
    }
    // An absent eventId is sent to the SDK as an empty string.
    VelvaTro.customEvent(this.activity, eventId).setCustomProperties(customProperties).build()
  }

  private fun logout() {
    // Logs out through the current activity; no cached user fields are cleared.
    VelvaTro.DefaultEvent.logout(this.activity).build()
  }

  private fun setIdSimpleMode() {
    VelvaTro.setIdSimpleMode()
  }
  private fun login(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    // As with register, the cached userId field is left unchanged.
    val userId = call.argument<String>("userId") ?: ""
    VelvaTro.DefaultEvent.login(this.activity, userId).build()
  }

  /**
   * The create and destroy listeners send only the campaign URL string, and they do not record
   * clickEventCampaignActivity.
   */
  private fun withCampaignCreateCallback() {
    VelvaTro.withCampaignCreateCallback(object : CampaignBuilder.CampaignCreateCallback {
      override fun onSuccess(context: Context, bean: CampaignCallbackProperties) {
        Handler(Looper.getMainLooper()).post {
          try {
            methodChannel.invokeMethod("withCampaignCreateCallbackCB", bean.campaignUrl)
          } catch (e: Exception) {
            FlutterVelvatroLogger.e("Exception:" + e)
          }
        }
      }
    })
  }

  private fun withCampaignDestroyCallback() {
    VelvaTro.withCampaignDestroyCallback(object : CampaignBuilder.CampaignDestroyCallback {
      override fun onSuccess(context: Context, bean: CampaignCallbackProperties) {
        Handler(Looper.getMainLooper()).post {
          try {
            methodChannel.invokeMethod("withCampaignDestroyCallbackCB", bean.campaignUrl)
          } catch (e: Exception) {
            FlutterVelvatroLogger.e("Exception:" + e)
          }
        }
      }
    })
  }

  private fun loadUrl(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val url = call.argument<String>("url") ?: ""
    // Opens the campaign page for the URL against the current activity; an absent url becomes an
    // empty string.
    VelvaTro.Campaign.loadUrl(this.activity, url).build()
  }

  private fun setLang(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val lang = call.argument<String>("lang") ?: ""
    VelvaTro.Campaign.setLang(lang)
  }

  /**
   * Always caches both values and forwards them only after init. For example, setAppUser("u1",
   * "gold") before autoInstance is stored, and autoInstance then passes "u1" to init and calls
   * setAppUser("u1", "gold").
   */
  private fun setAppUser(call: MethodCall) {
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    userId = call.argument<String>("userId") ?: ""
    userLevel = call.argument<String>("userLevel") ?: ""
    if (VelvatroSDKIsInit) {
      VelvaTro.setAppUser(userId, userLevel)
    }
  }

  /**
   * The flag is checked before the arguments are validated, so after a successful init any further
   * call returns success without reading its arguments.
   */
  private fun autoInstance(call: MethodCall) {
    if (VelvatroSDKIsInit) {
      return
    }
    if (call.arguments !is Map<*, *>) {
      throw IllegalArgumentException("Map argument expected")
    }
    val projectID = call.argument<String>("projectID") ?: ""
    val appKey = call.argument<String>("appKey") ?: ""
    val appSecret = call.argument<String>("appSecret") ?: ""
    // setIsPlugin is called before autoInstance, and the cached userId goes into init itself.
    VelvaTro.setIsPlugin()
    VelvaTro.autoInstance(context as Application?, projectID, appKey, appSecret, userId )
    VelvaTro.setAppUser(userId, userLevel)
    // If autoInstance above throws, the flag stays false and Dart can call again.
    VelvatroSDKIsInit = true
    VelvaTro.activitySessionBuilder(this.activity).isAutoInitialization(true).sessionInit()
  }

  /**
   * Only the method handler is cleared; the event channel keeps its stream handler.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel.setMethodCallHandler(null)
  }

  /**
   * The activity field keeps the old activity until onReattachedToActivityForConfigChanges
   * replaces it.
   */
  override fun onDetachedFromActivityForConfigChanges() {

  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // All lifecycle callbacks below are empty, so registering them has no effect on activity
    // handling. onDetachedFromActivity unregisters them.
    activity = binding.activity
    activity.application.registerActivityLifecycleCallbacks(this)
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // Lifecycle callbacks are not registered again here, because the registration lives on the
    // Application, which outlives the recreated activity.
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    // The activity field is not cleared, so later SDK calls still get the detached activity.
    activity.application.unregisterActivityLifecycleCallbacks(this)
  }

  /**
   * Assigned on attach and on reattach; every SDK call that uses this.activity throws
   * UninitializedPropertyAccessException until the first attach.
   */
  private lateinit var activity: Activity

  override fun onActivityResumed(activity: Activity) {
  }

  override fun onActivityPaused(activity: Activity) {
  }

  override fun onActivityStarted(activity: Activity) {
  }

  override fun onActivityDestroyed(activity: Activity) {
  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
  }

  override fun onActivityStopped(activity: Activity) {
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

  }

  override fun onListen(arguments: Any?, events: EventSink?) {
    // Replaces any earlier sink; the last listener to attach wins.
    eventSink = events
  }

  override fun onCancel(arguments: Any?) {
  }
}

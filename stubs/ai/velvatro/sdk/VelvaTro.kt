// Stand-in for the VelvaTro attribution SDK, an ad/attribution service that is not rebuilt here:
// it keeps and logs what it is given, and answers each request (a session or an event) to the
// event callback with a response made from that request. Only what the plugin calls is here.
package ai.velvatro.sdk

import ai.velvatro.sdk.campaign.CampaignBuilder
import ai.velvatro.sdk.events.VelvaTroEvent
import ai.velvatro.sdk.request.response.EventResponse
import ai.velvatro.sdk.utils.VelvaTroLogger
import android.app.Activity
import android.app.Application
import java.util.Base64

object VelvaTro {
  var application: Application? = null
    private set
  var projectID = ""
    private set
  var appKey = ""
    private set
  var appSecret = ""
    private set
  var instanceUserId = ""
    private set
  var appUserId = ""
    private set
  var appUserLevel = ""
    private set
  var pluginMode = false
    private set
  var idSimpleMode = false
    private set

  /** Every session started and every event built, in order. */
  val sessions = ArrayList<ActivitySessionBuilder>()
  val events = ArrayList<VelvaTroEvent>()

  var eventCallback: VelvaTroEvent.VelvaTroEventCallback? = null
    private set
  var campaignCreateCallback: CampaignBuilder.CampaignCreateCallback? = null
    private set
  var campaignDestroyCallback: CampaignBuilder.CampaignDestroyCallback? = null
    private set
  var eventListenerCallback: CampaignBuilder.EventListenerCallback? = null
    private set
  var pointListenerCallback: CampaignBuilder.PointListenerCallback? = null
    private set
  var shareListenerCallback: CampaignBuilder.ShareListenerCallback? = null
    private set
  var loginListenerCallback: CampaignBuilder.LoginListenerCallback? = null
    private set
  var regListenerCallback: CampaignBuilder.RegListenerCallback? = null
    private set

  fun enableLogger() {
    VelvaTroLogger.enabled = true
  }

  fun setIsPlugin() {
    pluginMode = true
    VelvaTroLogger.i("setIsPlugin")
  }

  fun autoInstance(application: Application?, projectID: String, appKey: String, appSecret: String, userId: String) {
    this.application = application
    this.projectID = projectID
    this.appKey = appKey
    this.appSecret = appSecret
    instanceUserId = userId
    VelvaTroLogger.i("autoInstance projectID=$projectID appKey=$appKey appSecret=$appSecret userId=$userId")
  }

  fun setAppUser(userId: String, userLevel: String) {
    appUserId = userId
    appUserLevel = userLevel
    VelvaTroLogger.i("setAppUser userId=$userId userLevel=$userLevel")
  }

  fun setIdSimpleMode() {
    idSimpleMode = true
    VelvaTroLogger.i("setIdSimpleMode")
  }

  fun customEvent(activity: Activity, eventId: String) = VelvaTroEvent(activity, "customEvent", "eventId" to eventId)

  fun activitySessionBuilder(activity: Activity) = ActivitySessionBuilder(activity)

  fun withEventCallback(callback: VelvaTroEvent.VelvaTroEventCallback) {
    eventCallback = callback
  }

  fun withCampaignCreateCallback(callback: CampaignBuilder.CampaignCreateCallback) {
    campaignCreateCallback = callback
  }

  fun withCampaignDestroyCallback(callback: CampaignBuilder.CampaignDestroyCallback) {
    campaignDestroyCallback = callback
  }

  fun withEventListenerCallback(callback: CampaignBuilder.EventListenerCallback) {
    eventListenerCallback = callback
  }

  fun withPointListenerCallback(callback: CampaignBuilder.PointListenerCallback) {
    pointListenerCallback = callback
  }

  fun withShareListenerCallback(callback: CampaignBuilder.ShareListenerCallback) {
    shareListenerCallback = callback
  }

  fun withLoginListenerCallback(callback: CampaignBuilder.LoginListenerCallback) {
    loginListenerCallback = callback
  }

  fun withRegListenerCallback(callback: CampaignBuilder.RegListenerCallback) {
    regListenerCallback = callback
  }

  /** Logs a request and answers it to the event callback, with its name and values as linkData. */
  internal fun request(name: String, values: Map<String, String>) {
    VelvaTroLogger.i("request $name $values")
    val linkData = linkedMapOf<String?, String?>("event" to name).apply { putAll(values) }
    eventCallback?.onSuccess(EventResponse(
      Integer.toHexString(linkData.hashCode()),
      Base64.getEncoder().encodeToString(linkData.toString().toByteArray()),
      if (application == null) "uninitialized" else "initialized",
      linkData,
    ))
  }

  object DefaultEvent {
    fun register(activity: Activity) = VelvaTroEvent(activity, "register")
    fun login(activity: Activity, userId: String) = VelvaTroEvent(activity, "login", "userId" to userId)
    fun logout(activity: Activity) = VelvaTroEvent(activity, "logout")
    fun codeSearch(activity: Activity, code: String) = VelvaTroEvent(activity, "codeSearch", "code" to code)
  }

  object Campaign {
    /** The campaign settings by name: lang, initTitle, titleSize, nightMode, launchCampaignDelay, screenOrientationAll. */
    val settings = LinkedHashMap<String, Any>()
    var delayRedirectActivity: Activity? = null
      private set

    private fun set(name: String, value: Any) {
      settings[name] = value
      VelvaTroLogger.i("Campaign $name=$value")
    }

    fun setLang(lang: String) = set("lang", lang)
    fun setInitTitle(title: String) = set("initTitle", title)
    fun setTitleSize(size: Float) = set("titleSize", size)
    fun setNightMode(nightMode: Boolean) = set("nightMode", nightMode)
    fun setLaunchCampaignDelay(delay: Int) = set("launchCampaignDelay", delay)
    fun setScreenOrientationAll() = set("screenOrientationAll", true)

    fun loadUrl(activity: Activity, url: String) = CampaignBuilder(activity, url)

    fun loadDelayRedirectUrl(activity: Activity) {
      delayRedirectActivity = activity
      VelvaTroLogger.i("Campaign loadDelayRedirectUrl on $activity")
    }
  }

  class ActivitySessionBuilder(val activity: Activity) {
    var autoInitialization = false
      private set

    fun isAutoInitialization(auto: Boolean) = apply { autoInitialization = auto }

    fun sessionInit() {
      sessions.add(this)
      request("session", mapOf("activity" to activity.javaClass.name, "autoInitialization" to "$autoInitialization"))
    }
  }
}

package ai.velvatro.flutter_velvatro_attribution

import ai.velvatro.sdk.VelvaTro
import ai.velvatro.sdk.campaign.CampaignActivity
import ai.velvatro.sdk.campaign.properties.ListenerEventProperties
import ai.velvatro.sdk.campaign.properties.ListenerPointProperties
import ai.velvatro.sdk.campaign.properties.ListenerShareProperties
import ai.velvatro.sdk.request.response.EventResponse
import com.draretra.helloenglish.Dart
import com.draretra.helloenglish.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The plugin as the app joins it: MainActivity's engine, the registrant, calls sent as Dart sends them. */
@RunWith(RobolectricTestRunner::class)
class FlutterVelvatroAttributionPluginTest {
  private lateinit var activity: MainActivity
  private lateinit var dart: Dart

  @Before
  fun start() {
    // setup() runs onCreate, which sets the lateinit engine and attaches the plugin; Dart reads
    // flutterEngine in its initializer, so it must be built after this.
    activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    dart = Dart(activity)
  }

  /**
   * Gives the arguments of the latest call Dart got with this method name; last() throws
   * NoSuchElementException, failing the test, if the plugin never sent it.
   */
  private fun received(method: String) = dart.received.last { it.method == method }.arguments

  /**
   * Robolectric only records the intent that build() starts, so this builds the CampaignActivity
   * from it; setup runs onCreate, which fires the create callback, and idle runs what that queued
   * on the main looper.
   */
  private fun openCampaignPage(url: String): ActivityController<CampaignActivity> {
    dart.call("loadUrl", mapOf("url" to url))
    val intent = shadowOf(activity).nextStartedActivity
    return Robolectric.buildActivity(CampaignActivity::class.java, intent).setup().also { dart.idle() }
  }

  @Test
  fun autoInstanceConfiguresTheSdkOnceWithTheCachedUser() {
    // Set before autoInstance, the user is expected to be held back, so the SDK's appUserId must
    // not yet be the cached one.
    dart.call("setAppUser", mapOf("userId" to "cached-user", "userLevel" to "gold"))
    assertNotEquals("cached-user", VelvaTro.appUserId)

    // autoInstance is expected to hand the cached user to the SDK twice, as instanceUserId and
    // through setAppUser with its level, and to start one auto-initialized session on this
    // activity.
    dart.call("autoInstance", mapOf("projectID" to "project", "appKey" to "key", "appSecret" to "secret"))
    assertSame(activity.application, VelvaTro.application)
    assertEquals(listOf("project", "key", "secret", "cached-user"),
      listOf(VelvaTro.projectID, VelvaTro.appKey, VelvaTro.appSecret, VelvaTro.instanceUserId))
    assertEquals("cached-user" to "gold", VelvaTro.appUserId to VelvaTro.appUserLevel)
    assertTrue(VelvaTro.pluginMode)
    assertSame(activity, VelvaTro.sessions.last().activity)
    assertTrue(VelvaTro.sessions.last().autoInitialization)

    // A second autoInstance with other keys must change nothing: projectID stays "project" and no
    // session is added.
    val sessions = VelvaTro.sessions.size
    dart.call("autoInstance", mapOf("projectID" to "other", "appKey" to "other", "appSecret" to "other"))
    assertEquals("project", VelvaTro.projectID)
    assertEquals(sessions, VelvaTro.sessions.size)

    // Once configured, setAppUser goes straight through, and a missing userLevel becomes "".
    dart.call("setAppUser", mapOf("userId" to "later-user"))
    assertEquals("later-user" to "", VelvaTro.appUserId to VelvaTro.appUserLevel)
  }

  @Test
  fun eventsReachTheSdkWithTheirValues() {
    fun sent(method: String, arguments: Any?): Pair<String, Map<String, String>> {
      dart.call(method, arguments)
      assertSame(activity, VelvaTro.events.last().activity)
      return VelvaTro.events.last().name to VelvaTro.events.last().values
    }
    assertEquals("register" to mapOf("userId" to "u1"), sent("register", mapOf("userId" to "u1")))
    assertEquals("register" to mapOf("userId" to ""), sent("register", mapOf<String, Any>()))
    assertEquals("login" to mapOf("userId" to "u2"), sent("login", mapOf("userId" to "u2")))
    assertEquals("login" to mapOf("userId" to ""), sent("login", mapOf<String, Any>()))
    assertEquals("logout" to mapOf<String, String>(), sent("logout", null))
    assertEquals("codeSearch" to mapOf("code" to "C7"), sent("codeSearch", mapOf("code" to "C7")))
    // The eventKeyValue entries are expected flat beside eventId: {eventId=buy, sku=a1, qty=2}.
    assertEquals("customEvent" to mapOf("eventId" to "buy", "sku" to "a1", "qty" to "2"),
      sent("customEvent", mapOf("eventId" to "buy", "eventKeyValue" to mapOf("sku" to "a1", "qty" to "2"))))
    assertEquals("customEvent" to mapOf("eventId" to "view"), sent("customEvent", mapOf("eventId" to "view")))
  }

  @Test
  fun eventResponsesReachDart() {
    dart.call("withEventCallback")
    dart.call("codeSearch", mapOf("code" to "X1"))
    val response = received("withEventCallbackCB") as Map<*, *>
    assertEquals(mapOf("event" to "codeSearch", "code" to "X1"), response["linkData"])
    assertEquals(setOf("linkHashId", "blackBox", "deviceStatus", "linkData"), response.keys)
    assertTrue(listOf("linkHashId", "blackBox", "deviceStatus").all { (response[it] as String).isNotEmpty() })

    // Fed straight to the callback, a null key and a null value are both expected as "" in Dart's
    // linkData.
    VelvaTro.eventCallback!!.onSuccess(EventResponse("hash", "box", "status", mapOf(null to "v", "k" to null)))
    dart.idle()
    assertEquals(mapOf("linkHashId" to "hash", "blackBox" to "box", "deviceStatus" to "status",
      "linkData" to mapOf("" to "v", "k" to "")), received("withEventCallbackCB"))
  }

  @Test
  fun campaignPageOpensAndReportsItsCreationAndDestruction() {
    dart.call("withCampaignCreateCallback")
    dart.call("withCampaignDestroyCallback")
    // Both callbacks are set first because CampaignActivity reads them when it is created and
    // destroyed; each is expected to pass the page's URL to Dart.
    val page = openCampaignPage("https://campaign.invalid/a")
    assertEquals("https://campaign.invalid/a", received("withCampaignCreateCallbackCB"))

    page.destroy()
    dart.idle()
    assertEquals("https://campaign.invalid/a", received("withCampaignDestroyCallbackCB"))

    // loadDelayRedirectUrl takes no arguments and is expected to use the attached activity.
    dart.call("loadDelayRedirectUrl")
    assertSame(activity, VelvaTro.Campaign.delayRedirectActivity)
  }

  @Test
  fun pageListenersReachDartAndClosePages() {
    // Builds the five method names withEventListenerCallback through withRegListenerCallback, so
    // every page listener is set before the page opens.
    listOf("Event", "Point", "Share", "Login", "Reg").forEach { dart.call("with${it}ListenerCallback") }
    val page = openCampaignPage("https://campaign.invalid/b").get()

    page.event(ListenerEventProperties("args", "scheme", "url", null))
    dart.idle()
    assertEquals(mapOf("arguments" to "args", "scheme" to "scheme", "campaignUrl" to "url", "additionalParam" to null),
      received("withEventListenerCallbackCB"))
    page.point(ListenerPointProperties("title", "en", "url", "user", 2))
    dart.idle()
    assertEquals(mapOf("campaignTitle" to "title", "campaignLang" to "en", "campaignUrl" to "url", "user" to "user",
      "position" to 2), received("withPointListenerCallbackCB"))
    page.share(ListenerShareProperties("id", "target", true, "link", "text", "sharing"))
    dart.idle()
    assertEquals(mapOf("campaignId" to "id", "targetScheme" to "target", "noInstallPrompt" to true, "shareLink" to "link",
      "shareText" to "text", "sharingText" to "sharing"), received("withShareListenerCallbackCB"))
    assertFalse(page.isFinishing)
    // closeCampaignPage is expected to finish the open page within the call.
    dart.call("closeCampaignPage")
    assertTrue(page.isFinishing)

    val loginPage = openCampaignPage("https://campaign.invalid/c").get()
    // With dart.answer still null, Dart replies null to the login callback and the page must stay
    // open; after Dart replies "defined", the next login must finish it.
    loginPage.login()
    dart.idle()
    assertEquals("", received("withLoginListenerCallbackCB"))
    assertFalse(loginPage.isFinishing)
    dart.answer = "defined"
    loginPage.login()
    dart.idle()
    assertTrue(loginPage.isFinishing)

    val registerPage = openCampaignPage("https://campaign.invalid/d").get()
    // dart.answer is still "defined" here, so this checks register only with a non-null reply.
    registerPage.register()
    dart.idle()
    assertTrue(registerPage.isFinishing)
  }

  @Test
  fun campaignSettingsReachTheSdkWithDefaultsForMissingKeys() {
    dart.call("setLang", mapOf("lang" to "en"))
    dart.call("setInitTitle", mapOf("title" to "Invite"))
    // Dart's double 18.5 is expected to reach the SDK as the Float 18.5f.
    dart.call("setTitleSize", mapOf("titleSize" to 18.5))
    dart.call("setNightMode", mapOf("nightMode" to true))
    dart.call("setLaunchCampaignDelay", mapOf("delayTime" to 3))
    dart.call("setScreenOrientationAll")
    dart.call("setIdSimpleMode")
    assertEquals(mapOf("lang" to "en", "initTitle" to "Invite", "titleSize" to 18.5f, "nightMode" to true,
      "launchCampaignDelay" to 3, "screenOrientationAll" to true), VelvaTro.Campaign.settings)
    assertTrue(VelvaTro.idSimpleMode)

    // Empty maps must give "", "", 16f, false and 0; screenOrientationAll stays true because
    // settings keeps it and it is not called again.
    listOf("setLang", "setInitTitle", "setTitleSize", "setNightMode", "setLaunchCampaignDelay")
      .forEach { dart.call(it, mapOf<String, Any>()) }
    assertEquals(mapOf("lang" to "", "initTitle" to "", "titleSize" to 16f, "nightMode" to false,
      "launchCampaignDelay" to 0, "screenOrientationAll" to true), VelvaTro.Campaign.settings)
  }

  @Test
  fun argumentsThatAreNotAMapThrowAndUnknownMethodsAreNotImplemented() {
    listOf("autoInstance", "setLang", "setAppUser", "register", "login", "customEvent", "loadUrl", "setInitTitle",
      "setTitleSize", "setNightMode", "codeSearch", "setLaunchCampaignDelay").forEach {
      assertThrows(it, IllegalArgumentException::class.java) { dart.call(it, "not a map") }
    }
    assertEquals("notImplemented", dart.call("noSuchMethod"))
  }
}

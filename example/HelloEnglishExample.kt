package com.draretra.helloenglish

import ai.velvatro.sdk.campaign.CampaignActivity
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app under Robolectric and plays its Dart side with the method calls in the file
 * named by -Dcalls, one a line: `method` or `method {json arguments}`. It prints each answer, each
 * message the plugin sent to Dart and the log:
 *   mvn -q test -Dtest=HelloEnglishExample -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner::class)
class HelloEnglishExample {

  @Test
  fun run() {
    ShadowLog.stream = System.out
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    val dart = Dart(main.get())
    val pages = ArrayList<ActivityController<CampaignActivity>>()
    for (line in File(System.getProperty("calls", "example/calls.txt")).readLines().filter { it.isNotBlank() }) {
      val method = line.trim().substringBefore(' ')
      val json = line.trim().substringAfter(' ', "")
      println("> $line")
      val answer = try {
        dart.call(method, if (json.isEmpty()) null else dartValue(JSONTokener(json).nextValue()))
      } catch (e: Exception) {
        "threw $e"
      }
      println("  answer: $answer")
      // Android opens the pages that the SDK started, and destroys those that were finished.
      generateSequence { shadowOf(main.get()).nextStartedActivity }.forEach {
        pages.add(Robolectric.buildActivity(CampaignActivity::class.java, it).setup())
      }
      pages.filter { it.get().isFinishing }.forEach { pages.remove(it.destroy()) }
      dart.idle()
      dart.received.forEach { println("  to Dart: ${it.method} ${it.arguments}") }
      dart.received.clear()
      dart.events.forEach { println("  event to Dart: $it") }
      dart.events.clear()
    }
  }

  /** As Flutter's codec hands Dart values over: maps, lists, ints, doubles, strings, booleans. */
  private fun dartValue(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWith { dartValue(value.get(it)) }
    is JSONArray -> (0 until value.length()).map { dartValue(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
  }
}

/*
 * Checks that the plugin is attached to MainActivity's engine and to the activity: a logout call
 * from Dart builds exactly one event bound to that activity, and after a hand-made configuration
 * change the plugin uses the new activity.
 */
package com.draretra.helloenglish

import ai.velvatro.sdk.VelvaTro
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

  @Test
  fun startsWithThePluginAttachedToItsEngineAndToItself() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val before = VelvaTro.events.size

    assertEquals("success(null)", Dart(activity).call("logout"))

    assertEquals(before + 1, VelvaTro.events.size)
    assertEquals("logout", VelvaTro.events.last().name)
    assertSame(activity, VelvaTro.events.last().activity)
  }

  @Test
  fun aConfigChangeReattachesThePluginToTheNewActivity() {
    val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Mimics a configuration change by hand: the registry marks itself waiting, so the next attach
    // goes to onReattachedToActivityForConfigChanges.
    first.flutterEngine.plugins.detachFromActivityForConfigChanges()
    first.flutterEngine.plugins.attachToActivity(second)

    Dart(first).call("logout")

    assertSame(second, VelvaTro.events.last().activity)
  }
}

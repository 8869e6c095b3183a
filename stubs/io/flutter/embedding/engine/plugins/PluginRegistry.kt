// Stand-in for Flutter's plugin registry: attaches plugins to the engine and to the activity.
package io.flutter.embedding.engine.plugins

import android.app.Activity
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
  private val plugins = ArrayList<FlutterPlugin>()

  /**
   * Flutter's engine registry skips a plugin class that was already added and attaches a late
   * ActivityAware plugin to a current activity; this stub does neither.
   */
  fun add(plugin: FlutterPlugin) {
    plugins.add(plugin)
    plugin.onAttachedToEngine(binding)
  }

  private var waitingForReattachment = false

  /** As in Flutter, the first attach after detachFromActivityForConfigChanges is a reattachment. */
  fun attachToActivity(activity: Activity) {
    val activityBinding = ActivityPluginBinding(activity)
    plugins.filterIsInstance<ActivityAware>().forEach {
      if (waitingForReattachment) it.onReattachedToActivityForConfigChanges(activityBinding)
      else it.onAttachedToActivity(activityBinding)
    }
    waitingForReattachment = false
  }

  fun detachFromActivityForConfigChanges() {
    waitingForReattachment = true
    plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivityForConfigChanges() }
  }

  fun detachFromActivity() {
    plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
  }

  fun removeAll() {
    plugins.forEach { it.onDetachedFromEngine(binding) }
    plugins.clear()
  }
}

package io.flutter.plugins

import ai.velvatro.flutter_velvatro_attribution.FlutterVelvatroAttributionPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's plugin list. FlutterActivity finds this class by name and registers its plugins
 * with each new engine.
 */
object GeneratedPluginRegistrant {
  @JvmStatic
  fun registerWith(flutterEngine: FlutterEngine) {
    flutterEngine.plugins.add(FlutterVelvatroAttributionPlugin())
  }
}

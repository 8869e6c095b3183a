// Stand-in for Flutter's Android embedding (a host that no registry here serves): a plain
// in-process FlutterActivity with only what the app, its registrant and the example use.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {

  /** The engine that whoever plays Dart talks to. */
  lateinit var flutterEngine: FlutterEngine
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    flutterEngine = FlutterEngine(this)
    // As Flutter does, the app's generated registrant is found by name.
    Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
      .getMethod("registerWith", FlutterEngine::class.java)
      .invoke(null, flutterEngine)
    flutterEngine.plugins.attachToActivity(this)
  }

  override fun onDestroy() {
    flutterEngine.plugins.detachFromActivity()
    flutterEngine.destroy()
    super.onDestroy()
  }
}

// Stand-in for Flutter's FlutterEngine: no Dart VM, only its plugin registry and its messenger.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
  val binaryMessenger = BinaryMessenger()
  val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, binaryMessenger))

  fun destroy() {
    plugins.removeAll()
  }
}

// Stand-in for the Flutter engine, which no registry here serves: no Dart runs, and the messenger
// carries calls in process. plugins.add attaches a plugin to the engine's messenger, unless one of its
// class is attached already, as the engine does; plugins.remove detaches the one of a class.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

/**
 * No plugins get registered at construction, unlike the Flutter engine, which by default registers
 * the generated ones.
 */
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = Plugins(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger))

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val attached = HashMap<Class<out FlutterPlugin>, FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            if (attached.putIfAbsent(plugin.javaClass, plugin) == null) plugin.onAttachedToEngine(binding)
        }

        fun remove(pluginClass: Class<out FlutterPlugin>) {
            attached.remove(pluginClass)?.onDetachedFromEngine(binding)
        }
    }
}

/*
 * Lets Dart close the app over the "app_exit_manager" channel: "closeApp" finishes the activity
 * and removes its task, other names get notImplemented, and detaching clears the handler.
 */
package app.playlist

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AppExitPlugin(private val activity: Activity) : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "app_exit_manager")
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "closeApp" -> {
                // Runs on the UI thread and replies only after finishAndRemoveTask is requested,
                // so Dart's future completes after the exit starts.
                activity.runOnUiThread {
                    activity.finishAndRemoveTask()
                    result.success(null)
                }
            }
            else -> result.notImplemented()
        }
    }
}

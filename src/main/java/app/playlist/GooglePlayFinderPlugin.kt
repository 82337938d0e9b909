package app.playlist

import android.content.Context
import android.content.Intent
import android.content.ComponentName
import android.net.Uri
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class GooglePlayFinderPlugin(private val context: Context) : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "google_play_finder")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "openTargetApp" -> {
                openInStore(call.argument<String>("androidAppId"))
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
    /**
     * Any status other than ConnectionResult.SUCCESS, such as a missing or outdated Play services
     * install, counts as unavailable.
     */
    fun Context.isGooglePlayAvailable(): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val status = apiAvailability.isGooglePlayServicesAvailable(this)
        return status == ConnectionResult.SUCCESS
    }

    private fun openInStore(androidAppId: String?) {
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$androidAppId"))

        val packageManager = context.packageManager
        val resolveInfos = packageManager.queryIntentActivities(marketIntent, 0)

        for (info in resolveInfos) {
            val isGooglePlayAvailable = context.isGooglePlayAvailable()
            val appPackage = if (isGooglePlayAvailable)
                "com.android.vending"
            else
                "com.huawei.appmarket"
            if (info.activityInfo.applicationInfo.packageName == appPackage) {
                val componentName = ComponentName(
                    info.activityInfo.applicationInfo.packageName,
                    info.activityInfo.name
                )

                // The context may be a non-Activity Context, where startActivity needs NEW_TASK.
                // The explicit component pins the launch to that store activity.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                marketIntent.component = componentName

                context.startActivity(marketIntent)
                return
            }
        }

        val webIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$androidAppId")
        )
        context.startActivity(webIntent)
    }
}

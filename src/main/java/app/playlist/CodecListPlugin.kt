/*
 * Lists the device's media codec names for Dart over "fetch_media_info". On "getCodecs" it
 * enumerates MediaCodecList with ALL_CODECS and replies with every codec name in that list's
 * order. The enumeration runs synchronously on the thread that delivered the call, and only the
 * reply is posted to the main looper.
 */
package app.playlist

import android.media.MediaCodecList
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CodecListPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "fetch_media_info")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getCodecs") {
            val allNames = ArrayList<String>()
            val regularNames = ArrayList<String>()

            // ALL_CODECS includes every codec on the device, while REGULAR_CODECS keeps only those
            // suitable for regular playback and recording.
            val list = MediaCodecList(MediaCodecList.ALL_CODECS)

            val allInfos = list.codecInfos
            val regularInfos = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos

            for (info in allInfos) {
                allNames.add(info.name)
            }

            for (info in regularInfos) {
                regularNames.add(info.name)
            }

            Handler(Looper.getMainLooper()).post {
                replyList(result, allNames)
            }
        } else {
            result.notImplemented()
        }
    }

    private fun replyList(result: MethodChannel.Result, list: List<String>) {
        result.success(list)
    }
}

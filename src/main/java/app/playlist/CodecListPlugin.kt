package app.playlist

import android.media.MediaCodecInfo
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
        // Codec enumeration runs synchronously on the calling thread.
        if (call.method == "getCodecs") {
            val video = ArrayList<String>()
            val audio = ArrayList<String>()

            // video collects names from ALL_CODECS, and audio collects names from REGULAR_CODECS.
            val list = MediaCodecList(MediaCodecList.ALL_CODECS)

            val hwInfos: Array<MediaCodecInfo> = list.codecInfos
            val swInfos: Array<MediaCodecInfo> = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos

            for (info in hwInfos) {
                val name = info.name
                video.add(name)
            }

            for (info in swInfos) {
                val name = info.name
                audio.add(name)
            }

            // The call already runs on the main looper, so posting only defers the reply to a
            // later loop pass.
            Handler(Looper.getMainLooper()).post {
                replyList(result, video)
            }
        } else {
            result.notImplemented()
        }
    }

    private fun replyList(result: MethodChannel.Result, list: List<String>) {
        result.success(list)
    }
}

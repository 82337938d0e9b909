/*
 * Answers whether a media file has an audio track. The "AudioCheck" call hands the path to a new
 * thread, where MediaMetadataRetriever reads the has-audio flag, and the boolean is posted back to
 * the main looper for the reply. Any failure, including a null or unreadable path, is reported as
 * false rather than as an error.
 */
package app.playlist

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class AudioCheckPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "audio_check")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        when (call.method) {
            "AudioCheck" -> {
                val filePath = call.argument<String>("filePath")
                // Metadata extraction can block on file I/O, so it runs off the calling thread.
                Thread {
                    checkAudioAsync(filePath, result)
                }.start()
            }
            else -> result.notImplemented()
        }
    }

    private fun checkAudioAsync(
        filePath: String?,
        result: MethodChannel.Result
    ) {
        val hasAudio = hasAudio(filePath)

        // The reply is sent from the main looper, not from the worker thread.
        Handler(Looper.getMainLooper()).post {
            replyBoolean(result, hasAudio)
        }
    }

    private fun replyBoolean(
        result: MethodChannel.Result,
        value: Boolean
    ) {
        result.success(value)
    }

    private fun hasAudio(filePath: String?): Boolean {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            val hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)
            // Only the exact value "yes" counts, and null metadata yields false.
            hasAudio == "yes"
        } catch (e: Exception) {
            false
        } finally {
            retriever.release()
        }
    }
}

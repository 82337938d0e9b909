/*
 * Reads a media file's duration in milliseconds for Dart over "fetch_metadata". A
 * "DurationRetriever" call with a non-null filePath starts a worker thread. That thread opens the
 * file with MediaMetadataRetriever, parses the duration and posts either the value or an error to
 * the main looper. The retriever is released in every case.
 */
package app.playlist

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DurationRetrieverPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "fetch_metadata")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "DurationRetriever") {
            // A missing filePath is answered at once with INVALID_ARGUMENT, and no thread is
            // started.
            val filePath = call.argument<String>("filePath") ?: return result.error(
                "INVALID_ARGUMENT",
                "filePath is null",
                null
            )

            Thread {
                retrieveDurationAsync(filePath, result)
            }.start()
        } else {
            result.notImplemented()
        }
    }

    private fun retrieveDurationAsync(
        filePath: String,
        result: MethodChannel.Result
    ) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(filePath)

            // A missing or non-numeric duration string becomes null, which is replied as a null
            // success rather than as an error.
            val durationMs = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()

            Handler(Looper.getMainLooper()).post {
                replyDuration(durationMs, result)
            }

        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post {
                replyError(result, e)
            }
        } finally {
            retriever.release()
        }
    }

    private fun replyDuration(durationMs: Long?, result: MethodChannel.Result) {
        if (durationMs == null) {
            result.success(null)
        } else {
            // The reply is clamped to the Int range, so 3000000000 ms becomes 2147483647, while
            // 215000 passes through unchanged.
            result.success(
                durationMs.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            )
        }
    }

    private fun replyError(result: MethodChannel.Result, e: Exception) {
        // Dart sees the code "ERROR" with the exception's message, which may be null.
        result.error("ERROR", e.message, null)
    }
}

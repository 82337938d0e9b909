/*
 * Bridges "view this file" intents to Dart through a singleton channel. setupChannel must run
 * first, because it sets the lateinit context and channel that handleIntent and the queries use.
 * handleIntent stores the incoming ACTION_VIEW uri as initialUri, looks up its MediaStore columns
 * and MIME-based type, and pushes all three to Dart as "onOpenWith". Dart can also pull the stored
 * uri with "getInitialUri" or query any uri with "getMediaInfo".
 */
package app.playlist

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

object OpenWithPlugin {
    private lateinit var channel: MethodChannel
    /**
     * Stays null until an ACTION_VIEW intent with data arrives; later intents overwrite it.
     */
    private var initialUri: String? = null
    private lateinit var context: Context

    fun setupChannel(messenger: BinaryMessenger, context: Context) {
        this.context = context
        channel = MethodChannel(messenger, "open_with_plugin")
        channel.setMethodCallHandler { call, result ->
            when (call.method) {
                "getInitialUri" -> result.success(initialUri)
                "getMediaInfo" -> {
                    val uri = call.argument<String>("uri")
                    result.success(getMediaInfo(uri))
                }
                else -> result.notImplemented()
            }
        }
    }

    /**
     * Returns an empty map for a null uri, a null cursor or a query with no rows, and a one-key
     * "error" map when the query or a read throws.
     */
    private fun getMediaInfo(uri: String?): Map<String, Any?> {
        if (uri == null) return emptyMap()
        
        return try {
            val parsedUri = Uri.parse(uri)
            val projection = arrayOf(
                android.provider.MediaStore.MediaColumns.TITLE,
                android.provider.MediaStore.MediaColumns.DISPLAY_NAME,
                android.provider.MediaStore.MediaColumns.SIZE,
                android.provider.MediaStore.MediaColumns.DURATION,
                android.provider.MediaStore.MediaColumns.DATA
            )
            
            context.contentResolver.query(parsedUri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val titleColumn = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.TITLE)
                    val displayNameColumn = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME)
                    val sizeColumn = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.SIZE)
                    val durationColumn = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DURATION)
                    val dataColumn = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA)

                    val titleValue = cursor.getString(titleColumn)
                    // TITLE is used unless it is null, empty or the literal "<unknown>". Otherwise
                    // the display name loses its extension, so "song.live.mp3" becomes "song.live".
                    val title = if (titleValue != null && titleValue.length > 0 && titleValue != "<unknown>") {
                        titleValue
                    } else {
                        cursor.getString(displayNameColumn)?.substringBeforeLast(".")
                    }

                    // Only the first row is read, and displayName is returned raw alongside the
                    // derived title.
                    mutableMapOf(
                        "title" to title,
                        "displayName" to cursor.getString(displayNameColumn),
                        "size" to cursor.getLong(sizeColumn),
                        "duration" to cursor.getLong(durationColumn),
                        "filePath" to cursor.getString(dataColumn)
                    )
                } else {
                    emptyMap()
                }
            } ?: emptyMap()
        } catch (e: Exception) {
            mapOf("error" to e.message)
        }
    }

    private fun getMediaType(uri: Uri): String {
        // The MIME type is matched by substring, so "audio/mpeg" gives "audio" and "video/mp4"
        // gives "video", while a null type becomes "" and so "unknown".
        val type = context.contentResolver.getType(uri) ?: ""
        return when {
            type.contains("audio") -> "audio"
            type.contains("video") -> "video"
            else -> "unknown"
        }
    }

    fun handleIntent(intent: Intent?) {
        // Intents with another action, or with no data uri, change nothing and send nothing to
        // Dart.
        if (intent?.action == Intent.ACTION_VIEW) {
            intent.data?.let { uri ->
                initialUri = uri.toString()
                val mediaInfo = getMediaInfo(initialUri)
                val mediaType = getMediaType(uri)
                val data = mapOf(
                    "uri" to initialUri,
                    "mediaInfo" to mediaInfo,
                    "mediaType" to mediaType
                )
                // Dart receives the uri string, the media map (possibly empty or an error map),
                // and one of "audio", "video" or "unknown".
                channel.invokeMethod("onOpenWith", data)
            }
        }
    }
}

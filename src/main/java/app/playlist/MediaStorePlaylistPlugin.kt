/*
 * Answers the Dart side's getPlaylists call on the media_store_playlist channel with the device's
 * audio playlists from MediaStore, and answers any other method with notImplemented.
 * onAttachedToEngine has to run before any call: it fills the lateinit context and channel and
 * registers this object as the channel's handler, and onDetachedFromEngine removes that handler.
 * Each reply is built synchronously, with one map per playlist holding its id as a Long and its
 * name.
 */
package app.playlist

import android.content.Context
import android.provider.MediaStore
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MediaStorePlaylistPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "media_store_playlist")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "getPlaylists") {
            result.success(getPlaylists())
        } else {
            result.notImplemented()
        }
    }

    /**
     * One map of id and name per playlist, in the provider's order. A null cursor gives an empty
     * list.
     */
    private fun getPlaylists(): List<Map<String, Any?>> {
        val projection = arrayOf(MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME)
        val playlists = ArrayList<Map<String, Any?>>()
        context.contentResolver.query(
            MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null
        )?.use { cursor ->
            val idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)
            val nameColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)
            while (cursor.moveToNext()) {
                // getString can give null for a row with no name, which the Any? value type
                // allows.
                playlists.add(mapOf("id" to cursor.getLong(idColumn), "name" to cursor.getString(nameColumn)))
            }
        }
        return playlists
    }
}

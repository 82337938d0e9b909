/*
 * Runs the Flutter UI on an engine obtained from AudioServicePlugin instead of creating its own.
 * When that engine is configured, it sets up the open-with channel and adds the app's plugins, two
 * of which hold this activity or its context. Those two are removed again in cleanup. The intent
 * that starts the activity and any later ones are all passed to OpenWithPlugin.
 */
package music.musicplayer.mp3player.pro

import app.playlist.AppExitPlugin
import app.playlist.AudioCheckPlugin
import app.playlist.CodecListPlugin
import app.playlist.DurationRetrieverPlugin
import app.playlist.GooglePlayFinderPlugin
import app.playlist.MediaStorePlaylistPlugin
import app.playlist.OpenWithPlugin
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ryanheise.audioservice.AudioServicePlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        println("MAINACTIVITY: CLEANUP CALLED")
        // The shared engine outlives this activity and keeps a plugin of a class already added, so
        // the plugins that hold the activity go with it and the next activity adds its own.
        flutterEngine.plugins.remove(AppExitPlugin::class.java)
        flutterEngine.plugins.remove(GooglePlayFinderPlugin::class.java)
        super.cleanUpFlutterEngine(flutterEngine)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // The channel is bound to this engine's messenger and to this activity, and it is set up
        // again on each configure call.
        OpenWithPlugin.setupChannel(flutterEngine.dartExecutor.binaryMessenger, this)

        flutterEngine.plugins.add(DurationRetrieverPlugin())
        flutterEngine.plugins.add(AudioCheckPlugin())
        flutterEngine.plugins.add(CodecListPlugin())
        flutterEngine.plugins.add(GooglePlayFinderPlugin(context))
        flutterEngine.plugins.add(MediaStorePlaylistPlugin())
        flutterEngine.plugins.add(AppExitPlugin(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Handles the intent that started the activity; onNewIntent handles intents that arrive
        // while it is already running.
        OpenWithPlugin.handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        OpenWithPlugin.handleIntent(intent)
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine {
        // The engine is obtained from AudioServicePlugin, so the audio service and this activity
        // share one engine.
        return AudioServicePlugin.getFlutterEngine(context)
    }
}

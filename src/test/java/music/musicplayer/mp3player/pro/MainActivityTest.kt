/*
 * Launches MainActivity under Robolectric and plays the Dart side through the in-process messenger
 * from dart(), checking each of the seven channels' replies and what the app invokes back.
 * listen() runs before every test and records each invoked call into heard, in order. Most tests
 * first register shadow metadata, codecs, packages or provider rows, and then launch. audio()
 * inserts a MediaStore row, and mediaInfo() asks for a URI's media info as Dart would.
 */
package music.musicplayer.mp3player.pro

import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so it always reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val heard = ArrayList<MethodCall>()

    @Before
    fun listen() {
        // Set before launch so that a call invoked while the activity is being set up is already
        // caught.
        dart().dartListener = { _, call -> heard.add(call) }
    }

    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun audio(displayName: String, title: String): Uri {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        values.put(MediaStore.MediaColumns.TITLE, title)
        // The !! makes a refused insert fail the test at once rather than later.
        return app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)!!
    }

    /**
     * A null uri sends a null argument, not the text "null"; the cast throws when the reply is an
     * error or not-implemented string.
     */
    private fun mediaInfo(uri: Any?) = dart().call("open_with_plugin", "getMediaInfo", mapOf("uri" to uri?.toString())) as Map<*, *>

    @Test
    fun startAttachesEveryChannel() {
        launch()
        assertEquals(
            setOf("open_with_plugin", "fetch_metadata", "audio_check", "app_exit_manager", "fetch_media_info",
                "google_play_finder", "media_store_playlist"),
            dart().handlers.keys
        )
    }

    @Test
    fun openWithAtLaunchAndAgainOnNewIntent() {
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://media/external/audio/media/1"), "audio/mpeg")
        // First checks that the manifest routes an audio VIEW intent to MainActivity.
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)

        val first = audio("blue.mp3", "Blue")
        val activity = launch(Intent(Intent.ACTION_VIEW, first))
        assertEquals("onOpenWith", heard.single().method)
        // The arguments must match what getMediaInfo answers for the same URI.
        assertEquals(mapOf("uri" to first.toString(), "mediaInfo" to mediaInfo(first), "mediaType" to "audio"), heard[0].arguments)
        assertEquals("Blue", mediaInfo(first)["title"])

        val second = audio("red.mp3", "Red")
        // A second VIEW on the same activity must be invoked too and must become what
        // getInitialUri reports.
        activity.newIntent(Intent(Intent.ACTION_VIEW, second))
        assertEquals(second.toString(), (heard[1].arguments as Map<*, *>)["uri"])
        assertEquals(second.toString(), dart().call("open_with_plugin", "getInitialUri"))
    }

    @Test
    fun mediaInfoTitleDropsOnlyTheExtensionAndNullUriGivesEmptyMap() {
        launch()
        // With the stored title "<unknown>", the expected title is the display name minus only its
        // last extension: "song.live.mp3" gives "song.live".
        assertEquals("song.live", mediaInfo(audio("song.live.mp3", "<unknown>"))["title"])
        assertEquals(emptyMap<String, Any>(), mediaInfo(null))
    }

    @Test
    fun durationInMilliseconds() {
        ShadowMediaMetadataRetriever.addMetadata("/music/a.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "1234")
        launch()
        assertEquals(1234, dart().call("fetch_metadata", "DurationRetriever", mapOf("filePath" to "/music/a.mp3")))
    }

    @Test
    fun durationMissingPathClampAndError() {
        // 3000000000 exceeds Int.MAX_VALUE (2147483647), so the reply is expected to be clamped to
        // it.
        ShadowMediaMetadataRetriever.addMetadata("/music/long.mp3", MediaMetadataRetriever.METADATA_KEY_DURATION, "3000000000")
        // Makes using this path as a data source throw, so the exception's message shows up in the
        // error reply.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/music/bad.mp3"), IllegalArgumentException("bad file"))
        launch()
        assertEquals("error INVALID_ARGUMENT: filePath is null", dart().call("fetch_metadata", "DurationRetriever", mapOf<String, Any>()))
        assertEquals(Int.MAX_VALUE, dart().call("fetch_metadata", "DurationRetriever", mapOf("filePath" to "/music/long.mp3")))
        assertEquals("error ERROR: bad file", dart().call("fetch_metadata", "DurationRetriever", mapOf("filePath" to "/music/bad.mp3")))
    }

    @Test
    fun hasAudioOnlyWhenMetadataSaysYes() {
        ShadowMediaMetadataRetriever.addMetadata("/music/a.mp3", MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes")
        ShadowMediaMetadataRetriever.addMetadata("/music/silent.mp4", MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "no")
        launch()
        assertEquals(true, dart().call("audio_check", "AudioCheck", mapOf("filePath" to "/music/a.mp3")))
        assertEquals(false, dart().call("audio_check", "AudioCheck", mapOf("filePath" to "/music/silent.mp4")))
    }

    @Test
    fun codecNames() {
        // One codec is registered, so exactly its name is expected.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.android.mp3.decoder").build())
        launch()
        assertEquals(listOf("c2.android.mp3.decoder"), dart().call("fetch_media_info", "getCodecs"))
    }

    @Test
    fun storePageInPlayThenHuaweiThenWeb() {
        val activity = launch().get()
        fun opened(): Intent {
            // With waitMs = 0 the loop still idles the main looper once, so openTargetApp must
            // answer null at once; nextStartedActivity then takes that call's Intent off the
            // queue.
            assertEquals(null, dart().call("google_play_finder", "openTargetApp", mapOf("androidAppId" to "a.b"), waitMs = 0))
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals("https://play.google.com/store/apps/details?id=a.b", opened().dataString)

        val packages = shadowOf(app.packageManager)
        // Both stores handle market: VIEW intents; with Play services still absent, Huawei's store
        // is expected.
        for (store in listOf("com.android.vending", "com.huawei.appmarket")) {
            val component = ComponentName(store, "$store.Store")
            packages.addActivityIfNotPresent(component)
            packages.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("market") })
        }
        assertEquals("com.huawei.appmarket", opened().component!!.packageName)

        packages.installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        val play = opened()
        assertEquals("com.android.vending", play.component!!.packageName)
        assertEquals("market://details?id=a.b", play.dataString)
    }

    @Test
    fun closeAppFinishesTheActivityAlsoAfterRotation() {
        // recreate() destroys the activity and makes a new one on the same engine, as a rotation does.
        val activity = launch().recreate().get()
        // Must reach the activity made by recreate, not the destroyed first one.
        assertEquals(null, dart().call("app_exit_manager", "closeApp"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun playlistsInTheProvidersOrder() {
        val ids = listOf("Road trip", "Gym").map { name ->
            val values = ContentValues()
            values.put(MediaStore.Audio.Playlists.NAME, name)
            // The new playlist's id is the last segment of the URI that the insert gives.
            app.contentResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values)!!.lastPathSegment!!.toLong()
        }
        launch()
        assertEquals(
            listOf(mapOf("id" to ids[0], "name" to "Road trip"), mapOf("id" to ids[1], "name" to "Gym")),
            dart().call("media_store_playlist", "getPlaylists")
        )
    }

    @Test
    fun destroyCleansUpTheEngine() {
        val activity = launch()
        val out = ByteArrayOutputStream()
        val console = System.out
        // Captures println output during destroy; finally restores the console even if destroy
        // throws.
        System.setOut(PrintStream(out))
        try {
            activity.destroy()
        } finally {
            System.setOut(console)
        }
        assertTrue(out.toString().contains("MAINACTIVITY: CLEANUP CALLED"))
    }

    @Test
    fun otherMethodsAreNotImplemented() {
        launch()
        for (channel in listOf("open_with_plugin", "fetch_metadata", "audio_check", "app_exit_manager",
                "fetch_media_info", "google_play_finder", "media_store_playlist")) {
            // The channel name is the assertion message, so a failure names the channel.
            assertEquals(channel, "not implemented", dart().call(channel, "deletePlaylist"))
        }
    }
}

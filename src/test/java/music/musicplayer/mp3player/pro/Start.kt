/*
 * Runs MainActivity under Robolectric as a scripted session and holds the helpers that both test
 * classes use to act as the Dart side. dart() finds the messenger of the engine that
 * AudioServicePlugin keeps per application, so every dart() call in one test reaches the same
 * messenger. call() sends one method call on that messenger and waits for the reply.
 */
package music.musicplayer.mp3player.pro

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.ryanheise.audioservice.AudioServicePlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicReference

/**
 * The start: launches MainActivity under Robolectric and plays the Dart side, as in
 * mvn -q test -Dtest=Start -Dview=URI -Dcalls="channel/method?key=value&key=value channel/method"
 * It prints what the app invokes on a channel, then each call's reply, and last destroys the activity.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val dart = dart()
        dart.dartListener = { channel, call -> println("app invoked $channel/${call.method} ${call.arguments}") }
        val view = System.getProperty("view")
        // An empty or missing view property launches as from the home screen.
        val intent = if (view.isNullOrEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(view))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        for (call in System.getProperty("calls").orEmpty().split(" ").filter { it.isNotEmpty() }) {
            val target = call.substringBefore("?")
            // Text after the first "?" is split on "&" into String pairs: with no "?" the map is
            // empty, a later duplicate key wins, and a piece without "=" maps to itself.
            val arguments = call.substringAfter("?", "").split("&").filter { it.isNotEmpty() }
                .associate { it.substringBefore("=") to it.substringAfter("=") }
            // With no "/", both channel and method are the whole target.
            println("$call -> ${dart.call(target.substringBefore("/"), target.substringAfter("/"), arguments)}")
        }
        activity.destroy()
    }
}

// The messenger of the engine that MainActivity takes for this application.
fun dart(): BinaryMessenger =
    AudioServicePlugin.getFlutterEngine(RuntimeEnvironment.getApplication()).dartExecutor.binaryMessenger

/**
 * Sends a call as the Dart side does and gives its reply: the value, "error CODE: message" or
 * "not implemented"; "no reply" when none came within waitMs, running the main looper meanwhile.
 */
fun BinaryMessenger.call(channel: String, method: String, arguments: Any? = null, waitMs: Long = 2000): Any? {
    // The one-element list tells a null success apart from no reply yet.
    val reply = AtomicReference<List<Any?>>()
    send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) = reply.set(listOf(result))
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            reply.set(listOf("error $errorCode: $errorMessage"))
        override fun notImplemented() = reply.set(listOf("not implemented"))
    })
    val end = System.currentTimeMillis() + waitMs
    do {
        // Idling runs work that handlers posted to the main looper; the sleep happens only while
        // nothing has come back.
        shadowOf(Looper.getMainLooper()).idle()
        if (reply.get() == null) Thread.sleep(5)
    } while (reply.get() == null && System.currentTimeMillis() < end)
    return (reply.get() ?: listOf("no reply"))[0]
}

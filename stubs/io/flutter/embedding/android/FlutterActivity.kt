// Stand-in for the Flutter embedding's activity, which no registry here serves: onCreate takes the
// engine from provideFlutterEngine (a new one when that gives none) and configures it, and
// onDestroy hands it to cleanUpFlutterEngine.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    private lateinit var flutterEngine: FlutterEngine

    val context: Context get() = this

    open fun provideFlutterEngine(context: Context): FlutterEngine? = null

    /**
     * Empty in this stub; the embedding's default registers the generated plugins.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    open fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = provideFlutterEngine(this) ?: FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
    }

    override fun onDestroy() {
        cleanUpFlutterEngine(flutterEngine)
        super.onDestroy()
    }
}

// Stand-in for the audio_service Flutter plugin, which no registry here serves: it keeps one engine
// per application, made on the first call, which the playback service and the activity share.
package com.ryanheise.audioservice

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine

object AudioServicePlugin {
    private val engines = HashMap<Context, FlutterEngine>()

    @JvmStatic
    @Synchronized
    fun getFlutterEngine(context: Context): FlutterEngine =
        engines.getOrPut(context.applicationContext) { FlutterEngine(context) }
}

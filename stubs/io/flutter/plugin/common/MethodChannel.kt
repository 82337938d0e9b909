// Stand-in for the Flutter embedding's method channels (io.flutter.plugin.common), which no registry
// here serves. The messenger carries calls in process, with no codec: the Dart side sends a
// MethodCall on a channel name and gets its Result, and hears what the app invokes.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    // What the Dart side listens with: the channel's name and the call that the app invokes.
    var dartListener: ((String, MethodCall) -> Unit)? = null

    // A call from the Dart side; a channel with no handler answers notImplemented.
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // Runs the handler at once on the caller's thread, unlike Flutter, which by default hands
        // Dart's calls to handlers on the platform thread.
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}

class MethodCall(val method: String, val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        messenger.dartListener?.invoke(name, MethodCall(method, arguments))
    }
}

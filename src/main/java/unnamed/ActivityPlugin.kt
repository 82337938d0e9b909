package unnamed

// The plugin made from the activity: AppExitPlugin, which finishes it on closeApp.
typealias ActivityPlugin = app.playlist.AppExitPlugin

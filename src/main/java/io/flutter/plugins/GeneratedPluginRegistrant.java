package io.flutter.plugins;

import android.util.Log;

import app.widget.ReminderPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins on the engine; FlutterFragmentActivity.configureFlutterEngine
 * calls it. One entry a plugin, each failure logged so that the others still register.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new ReminderPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin reminder, app.widget.ReminderPlugin", e);
        }
    }
}

/*
 * Flutter host activity that sets up the engine. It registers RecordPlugin when the engine doesn't
 * already have it, then binds two method channels, each to a MainMethodCallHandler told apart by
 * the index 0 or 1.
 */
package com.calrevan.reminder_app;

import alarmring.MainMethodCallHandler;

import com.llfbandit.record.RecordPlugin;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterFragmentActivity {
    public static final int DEFAULT_ID = 0;
    public boolean umengInitialized;
    public final String umengChannelName = "com.calrevan.reminder_app/umeng";
    public final String distributionChannelName = "com.calrevan.reminder_app/distribution";
    
    @Override
    public final void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The superclass runs first, so its plugin setup is done before the has() check.
        super.configureFlutterEngine(flutterEngine);

        try {
            // Manually register RecordPlugin
            if (!flutterEngine.getPlugins().has(RecordPlugin.class)) {
                flutterEngine.getPlugins().add(new RecordPlugin());
                android.util.Log.i("RecordPlugin", "RecordPlugin manually registered");
            }
        } catch (Throwable e) {
            // A registration failure is only logged, and both method channels are still set up
            // afterwards.
            android.util.Log.e("RecordPlugin", "Failed to manually register RecordPlugin", e);
        }

        // Umeng method channel
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), umengChannelName)
            .setMethodCallHandler(new MainMethodCallHandler(this, 0));
        
        // Distribution channel
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), distributionChannelName)
            .setMethodCallHandler(new MainMethodCallHandler(this, 1));
    }
}

package app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import app.util.DimensionUtils;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers calendar permission requests and streams calendar change events to the channel.
 */
public final class CalendarPermissionHandler implements PluginRegistry.RequestPermissionsResultListener, EventChannel.StreamHandler {
    public final AlarmCallback activityProvider;
    public final CalendarChangeObserver observer;
    public final Context context;
    public final SharedPreferences preferences;
    /**
     * The observer is bound to this main-thread handler, so change events reach the sink on the
     * main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public MethodChannel methodChannel;
    public MethodChannel.Result pendingResult;
    public EventChannel eventChannel;
    public EventChannel.EventSink eventSink;
    public boolean listening;

    public CalendarPermissionHandler(Context context, AlarmCallback alarmCallback) {
        Y5.i_2.e(context, "context");
        this.context = context;
        this.activityProvider = alarmCallback;
        this.preferences = context.getSharedPreferences("system_calendar_permission", 0);
        this.observer = new CalendarChangeObserver(this, this.handler);
    }

    public final boolean isPermissionGranted() {
        Context context = this.context;
        // Granted only when the device check passes and READ_CALENDAR is held.
        if (DimensionUtils.isSupported(context) && I3.a_2.m(context, "android.permission.READ_CALENDAR") == 0) {
            return true;
        }
        return false;
    }

    /**
     * Reports true only if an activity was present and started. Any exception is reported as false
     * rather than as an error.
     */
    public final void startIntentSafely(Intent intent, MethodChannel.Result result) {
        try {
            Activity activity = this.activityProvider.plugin.activity;
            if (activity == null) {
                result.success(Boolean.FALSE);
            } else {
                activity.startActivity(intent);
                result.success(Boolean.TRUE);
            }
        } catch (Exception unused) {
            result.success(Boolean.FALSE);
        }
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public final void onCancel(Object arguments) {
        // Unregisters only if registration succeeded, because onListen can fail before it
        // registers.
        if (this.listening) {
            this.context.getContentResolver().unregisterContentObserver(this.observer);
        }
        this.listening = false;
        this.eventSink = null;
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public final void onListen(Object arguments, EventChannel.EventSink eventSink) {
        Y5.i_2.e(eventSink, "events");
        // Without permission, the stream fails at once and no observer is registered.
        if (!isPermissionGranted()) {
            eventSink.error("PERMISSION_REQUIRED", "permission_required", null);
            return;
        }
        this.eventSink = eventSink;
        try {
            // Descendant URIs are included, so a change to any calendar table fires an event.
            this.context.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true, this.observer);
            this.listening = true;
        } catch (SecurityException unused) {
            this.eventSink = null;
            eventSink.error("PERMISSION_REQUIRED", "permission_required", null);
        }
    }

    @Override // io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Y5.i_2.e(permissions, "permissions");
        Y5.i_2.e(grantResults, "grantResults");
        // Returns false for other request codes so other listeners can handle them.
        if (requestCode != 19431) {
            return false;
        }
        MethodChannel.Result result = this.pendingResult;
        if (result != null) {
            String status;
            if (I3.a_2.m(this.context, "android.permission.READ_CALENDAR") == 0) {
                status = "granted";
            } else {
                // The requested flag separates an explicit denial from a prompt that was never
                // shown.
                status = this.preferences.getBoolean("requested", false) ? "denied" : "notDetermined";
            }
            result.success(status);
        }
        // Cleared so a later result cannot answer the same call twice.
        this.pendingResult = null;
        return true;
    }
}

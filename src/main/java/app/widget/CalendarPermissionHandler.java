/*
 * Serves the calendar method channel and the calendar-change event stream, and gates both on
 * privacy consent plus the READ_CALENDAR permission. A permission request parks its channel result
 * in pendingResult until onRequestPermissionsResult answers it. It also stores a "requested" flag
 * in preferences, so a refusal reads as "denied" rather than "notDetermined". Calendar reads are
 * queued on a single-thread executor through runWithPermission. onListen registers
 * CalendarChangeObserver on the content resolver and onCancel unregisters it, with the listening
 * flag recording whether registration succeeded.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import app.channel.TaskRunnable;
import app.http2.ActionDispatcher;
import app.http2.TaskRunner;
import app.platform.PrivacyConsent;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CalendarPermissionHandler implements PluginRegistry.RequestPermissionsResultListener, EventChannel.StreamHandler {
    public final AlarmCallback activityProvider;
    public final CalendarChangeObserver observer;
    public final Context context;
    public final SharedPreferences preferences;
    /**
     * This main-looper handler is given to the observer, so onChange, and with it the event sink
     * call, runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so queued calendar reads run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public MethodChannel methodChannel;
    /**
     * Holds the result of the single in-flight permission request; while it is non-null, further
     * requests are refused.
     */
    public MethodChannel.Result pendingResult;
    public EventChannel eventChannel;
    public EventChannel.EventSink eventSink;
    /**
     * True only while the observer is registered, so onCancel unregisters only what onListen
     * actually registered.
     */
    public boolean listening;

    public CalendarPermissionHandler(Context context, AlarmCallback alarmCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.activityProvider = alarmCallback;
        this.preferences = context.getSharedPreferences("system_calendar_permission", 0);
        this.observer = new CalendarChangeObserver(this, this.handler);
    }

    public final boolean isPermissionGranted() {
        Context context = this.context;
        // Granted only when the privacy consent is given and READ_CALENDAR is held.
        if (PrivacyConsent.INSTANCE.isPrivacyAgreed(context) && ContextCompat.checkSelfPermission(context, "android.permission.READ_CALENDAR") == 0) {
            return true;
        }
        return false;
    }

    /**
     * The system_calendar channel's methods. Reads run on the executor and answer on the main
     * thread, with the permission checked before and after them.
     */
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPermissionStatus":
                // Example: with consent missing but "requested" stored as true, the answer is
                // "denied"; if nothing was ever requested, it is "notDetermined".
                result.success(isPermissionGranted() ? "granted"
                        : this.preferences.getBoolean("requested", false) ? "denied" : "notDetermined");
                return;
            case "requestPermission": {
                // The call is declined with UNAVAILABLE when no activity is available or a request
                // is already pending, so pendingResult is never overwritten.
                Activity activity = (Activity) this.activityProvider.invoke();
                if (isPermissionGranted()) {
                    result.success("granted");
                } else if (activity == null || this.pendingResult != null) {
                    result.error("UNAVAILABLE", "activity_unavailable", null);
                } else {
                    this.pendingResult = result;
                    // The flag is stored before prompting so that later status checks can tell a
                    // refusal from a never-asked state.
                    this.preferences.edit().putBoolean("requested", true).apply();
                    activity.requestPermissions(new String[]{"android.permission.READ_CALENDAR"}, 19431);
                }
                return;
            }
            case "listCalendars":
                runWithPermission(new ActionDispatcher(this, 3), result, null);
                return;
            case "queryEvents":
                runWithPermission(new TaskRunner(this, call, 4), result, null);
                return;
            case "eventExists":
            // A missing eventId becomes the text "null", and parseLong then throws
            // NumberFormatException; an id of 42 gives the Events content URI ending in /42.
            case "openEvent": {
                // The event is opened in the calendar app only while it still exists.
                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                        Long.parseLong(String.valueOf((Object) call.argument("eventId"))));
                // eventExists passes no callback; openEvent passes one holding an ACTION_VIEW
                // intent for the same URI.
                runWithPermission(new TaskRunner(this, uri, 5), result, call.method.equals("openEvent")
                        ? new ChannelResultCallback(this, new Intent(Intent.ACTION_VIEW, uri), result, 0) : null);
                return;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * Queues a TaskRunnable carrying the action, result and callback on the executor, and returns
     * without answering the channel itself.
     */
    public final void runWithPermission(Function0 action, MethodChannel.Result result, Function1 callback) {
        this.executor.execute(new TaskRunnable(this, action, result, callback, 1));
    }

    /**
     * Answers TRUE after starting the intent, and FALSE when no activity is attached or when
     * starting it throws, for example because no app handles the intent.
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
        // Skips unregistering when onListen was refused or failed, so an observer that was never
        // added is not removed.
        if (this.listening) {
            this.context.getContentResolver().unregisterContentObserver(this.observer);
        }
        this.listening = false;
        this.eventSink = null;
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public final void onListen(Object arguments, EventChannel.EventSink eventSink) {
        Intrinsics.checkNotNullParameter(eventSink, "events");
        // Without consent and permission, the stream gets an error and no observer is registered.
        if (!isPermissionGranted()) {
            eventSink.error("PERMISSION_REQUIRED", "permission_required", null);
            return;
        }
        this.eventSink = eventSink;
        try {
            this.context.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true, this.observer);
            this.listening = true;
        } catch (SecurityException unused) {
            this.eventSink = null;
            eventSink.error("PERMISSION_REQUIRED", "permission_required", null);
        }
    }

    @Override // io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
    public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Other request codes return false, which leaves them to other listeners.
        if (requestCode != 19431) {
            return false;
        }
        MethodChannel.Result result = this.pendingResult;
        if (result != null) {
            String status;
            // Only the system permission is checked here, not privacy consent; because
            // requestPermission stored "requested" beforehand, a refusal normally reports
            // "denied".
            if (ContextCompat.checkSelfPermission(this.context, "android.permission.READ_CALENDAR") == 0) {
                status = "granted";
            } else {
                status = this.preferences.getBoolean("requested", false) ? "denied" : "notDetermined";
            }
            result.success(status);
        }
        // Cleared even when no result was pending, which frees requestPermission for the next
        // call.
        this.pendingResult = null;
        return true;
    }
}

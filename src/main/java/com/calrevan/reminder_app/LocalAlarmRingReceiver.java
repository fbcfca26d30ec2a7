/*
 * Handles broadcasts for local alarm rings. Restart, package-replace and exact-alarm-permission
 * actions restore stored reminders and re-arm a pending device test. DISMISS and STOP control
 * intents stop a ringing alarm by a token read from the intent URI. FIRE rebuilds an entry from
 * extras, claims the test record once, and removes the entry from the persisted map. It then
 * starts LocalAlarmRingService, or falls back to a regular notification.
 * LocalAlarmRingScheduler.INSTANCE and LocalReminderTest.instance serve as locks around the
 * persisted entries and the test record.
 */
package com.calrevan.reminder_app;

import alarmring.AlarmRingEntry;
import alarmring.EffectiveMode;
import alarmring.LocalAlarmRingScheduler;
import alarmring.LocalReminderTest;
import alarmring.RingMode;
import alarmring.ScheduleOutcome;
import alarmring.ScheduleResult;

import app.widget.LocaleProvider;
import app.widget.NotificationSounds;

import kotlin.jvm.internal.Intrinsics;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import kotlin.text.StringsKt;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Result;
import kotlin.ResultKt;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.platform.PrivacyConsent;

public final class LocalAlarmRingReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or a missing action is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        String ringToken = null;
        LocalAlarmRingScheduler localAlarmRingScheduler;
        Object serviceStarted;
        switch (action) {
            case "android.intent.action.BOOT_COMPLETED":
            case "android.intent.action.MY_PACKAGE_REPLACED":
            case "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED":
            case "com.htc.intent.action.QUICKBOOT_POWERON":
            case "android.intent.action.QUICKBOOT_POWERON":
                localAlarmRingScheduler = LocalAlarmRingScheduler.INSTANCE;
                // The FIRE branch loads, removes and saves stored entries under this same monitor,
                // so a restore cannot interleave with it.
                synchronized (localAlarmRingScheduler) {
                    // Without privacy consent, reminder restore is only logged and skipped, but
                    // the device-test restore below still runs.
                    if (!PrivacyConsent.INSTANCE.isPrivacyAgreed(context)) {
                        Log.i("LocalAlarmRing", "skip native reminder restore action=" + action + " reason=privacy_not_agreed");
                    } else {
                        LocalAlarmRingScheduler.restoreReminders(context, action);
                    }
                }
                LocalReminderTest restoredTest = LocalReminderTest.instance;
                synchronized (restoredTest) {
                    JSONObject testRecord = LocalReminderTest.loadTestRecord(context);
                    if (testRecord != null) {
                        // A stored test whose token is no longer active is left alone.
                        if (!restoredTest.isTestActiveForToken(context, testRecord.optString("token"))) {
                            return;
                        }
                        // If the trigger already arrived and a service instance still exists, the
                        // ring is still going. With no instance, the restart cut the ring short,
                        // so the test ends as "interrupted".
                        if (testRecord.optBoolean("triggerReceived")) {
                            if (LocalAlarmRingService.instance != null) {
                                return;
                            } else {
                                LocalReminderTest.stopTestWithCode(context, "interrupted");
                                return;
                            }
                        }
                        // A trigger time already passed ends the test instead of rescheduling it.
                        // A missing triggerAt reads as 0 through optLong, so it is always treated
                        // as passed.
                        if (testRecord.optLong("triggerAt") <= System.currentTimeMillis()) {
                            restoredTest.cancelTest(context, false);
                            return;
                        }
                        // -7816 is the id the FIRE branch accepts for rings that carry a device
                        // test token. The stage detail is the scheduler's error code, or
                        // "system_restore" when there is none.
                        ScheduleResult scheduleEntry = LocalAlarmRingScheduler.scheduleEntry(context, LocalReminderTest.buildGuardNotification(context, testRecord));
                        String errorCode = scheduleEntry.errorCode;
                        restoredTest.recordStage(context, "scheduled", errorCode == null ? "system_restore" : errorCode, -7816);
                        // Only a FAILED outcome stops the test; any other outcome keeps it
                        // scheduled.
                        if (scheduleEntry.outcome == ScheduleOutcome.FAILED) {
                            LocalReminderTest.stopTestWithCode(context, "restore_failed");
                            return;
                        }
                        return;
                    }
                    return;
                }
            case "com.calrevan.reminder_app.local_alarm_ring.DISMISS":
            case "com.calrevan.reminder_app.local_alarm_ring.STOP":
                String reason;
                // The stop reason comes from the action and is reused in the diagnostics event
                // below.
                if ("com.calrevan.reminder_app.local_alarm_ring.STOP".equals(action)) {
                    reason = "notification_stop";
                } else if ("com.calrevan.reminder_app.local_alarm_ring.DISMISS".equals(action)) {
                    reason = "notification_dismiss";
                } else {
                    return;
                }
                Uri data = intent.getData();
                if (data == null || (!Intrinsics.areEqual(data.getScheme(), "reminder-alarm-control") || !Intrinsics.areEqual(data.getAuthority(), "ring"))) {
                    return;
                }
                List<String> pathSegments = data.getPathSegments();
                // Exactly one path segment is required. For example, ring/abc yields "abc", while
                // ring/a/b or ring/ is ignored. A blank segment leaves ringToken null and returns.
                String pathSegment = pathSegments.size() == 1 ? pathSegments.get(0) : null;
                if (pathSegment != null) {
                    if (!StringsKt.isBlank(pathSegment)) {
                        ringToken = pathSegment;
                    }
                    if (ringToken == null) {
                        return;
                    }
                    // The event detail records whether a ring matched the token, for example
                    // "notification_stop:ignored" when nothing was ringing for it.
                    boolean dismissed = LocalReminderTest.dismissRingForToken(ringToken, reason);
                    LocalReminderTest.diagnosticsInstance.recordDiagnosticEvent(context, "interaction", reason + ":" + (dismissed ? "stopped" : "ignored"), 0);
                    return;
                }
                return;
            case "com.calrevan.reminder_app.local_alarm_ring.FIRE":
                LocalAlarmRingScheduler ringScheduler = LocalAlarmRingScheduler.INSTANCE;
                int notificationId = intent.getIntExtra("notificationId", 0);
                long triggerAtMillis = intent.getLongExtra("triggerAtMillis", 0L);
                String deviceTestToken = intent.getStringExtra("deviceTestToken");
                AlarmRingEntry alarmRingEntry;
                // An entry is built only for a positive id, or for id -7816 with a test token. A
                // missing notificationId extra defaults to 0 and is dropped.
                if (notificationId <= 0 && (notificationId != -7816 || deviceTestToken == null)) {
                    alarmRingEntry = null;
                } else {
                    // Unknown or missing mode strings fall back to the playSound extra, which
                    // defaults to true. True gives ALARM and EXACT_ALARM; false gives REGULAR for
                    // both.
                    RingMode requestedMode = LocalReminderTest.findStreamTypeByValue(intent.getStringExtra("requestedMode"));
                    if (requestedMode == null) {
                        requestedMode = intent.getBooleanExtra("playSound", true) ? RingMode.ALARM : RingMode.REGULAR;
                    }
                    EffectiveMode effectiveMode = LocalReminderTest.findAlarmModeByValue(intent.getStringExtra("effectiveMode"));
                    if (effectiveMode == null) {
                        effectiveMode = intent.getBooleanExtra("playSound", true) ? EffectiveMode.EXACT_ALARM : EffectiveMode.REGULAR;
                    }
                    // Missing or blank title and content fall back to a default string resource
                    String title = intent.getStringExtra("title");
                    if (title == null || StringsKt.isBlank(title)) {
                        title = LocaleProvider.getLocalizedString(context, R.string.reminder_default_title);
                    }
                    String content = intent.getStringExtra("content");
                    if (content == null || StringsKt.isBlank(content)) {
                        content = LocaleProvider.getLocalizedString(context, R.string.reminder_default_title);
                    }
                    String soundKey = intent.getStringExtra("notificationSoundKey");
                    // The sound key comes from the extra or, if absent, the user's selected key;
                    // either way it is normalized.
                    alarmRingEntry = new AlarmRingEntry(notificationId, triggerAtMillis, title, content, intent.getStringExtra("payload"), intent.getStringExtra("soundUri"), requestedMode, effectiveMode, deviceTestToken, NotificationSounds.normalizeSoundKey(soundKey == null ? NotificationSounds.getSelectedSoundKey(context) : soundKey));
                }
                if (alarmRingEntry == null) {
                    Log.w("LocalAlarmRing", "ignore native alarm ring without valid entry");
                    return;
                }
                String testToken = alarmRingEntry.testToken;
                // A test ring claims the record exactly once: triggerReceived is set and saved
                // under the lock, so a repeated FIRE for the same token returns early. A failed
                // save throws.
                if (testToken != null) {
                    LocalReminderTest deviceTest = LocalReminderTest.instance;
                    synchronized (deviceTest) {
                        if (!deviceTest.isTestActiveForToken(context, testToken)) {
                            return;
                        }
                        JSONObject testRecord = LocalReminderTest.loadTestRecord(context);
                        if (testRecord == null) {
                            return;
                        }
                        if (testRecord.optBoolean("triggerReceived")) {
                            return;
                        }
                        try {
                            testRecord.put("triggerReceived", true);
                        } catch (JSONException e) {
                            throw sneakyThrow(e);
                        }
                        if (!LocalReminderTest.saveTestRecord(context, testRecord)) {
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                }
                LocalReminderTest deviceTest = LocalReminderTest.instance;
                // Values in the "settings" snapshot become "null" in the detail string when the
                // keyguard or power service is unavailable.
                LocalReminderTest.recordEvent(context, alarmRingEntry.notificationId, "triggered");
                boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
                boolean canShowAlarmNotification = LocalReminderTest.canShowAlarmNotification(context);
                Object keyguardService = context.getSystemService("keyguard");
                KeyguardManager keyguardManager = keyguardService instanceof KeyguardManager ? (KeyguardManager) keyguardService : null;
                Boolean interactive = null;
                Boolean keyguardLocked = keyguardManager != null ? Boolean.valueOf(keyguardManager.isKeyguardLocked()) : null;
                Object powerService = context.getSystemService("power");
                PowerManager powerManager = powerService instanceof PowerManager ? (PowerManager) powerService : null;
                interactive = powerManager != null ? Boolean.valueOf(powerManager.isInteractive()) : interactive;
                android.app.ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new android.app.ActivityManager.RunningAppProcessInfo();
                // getMyMemoryState fills in this process's importance for the snapshot.
                android.app.ActivityManager.getMyMemoryState(runningAppProcessInfo);
                deviceTest.recordStage(context, "settings", "notifications=" + notificationsEnabled + ",control=" + canShowAlarmNotification + ",mode=" + alarmRingEntry.effectiveMode.value + ",locked=" + keyguardLocked + ",interactive=" + interactive + ",processImportance=" + runningAppProcessInfo.importance, alarmRingEntry.notificationId);
                // The fired entry is dropped from the persisted map so a later restore won't
                // reschedule it. The map is saved only if the entry was present.
                synchronized (ringScheduler) {
                    Map<Integer, AlarmRingEntry> entries = LocalAlarmRingScheduler.loadEntries(context);
                    if (entries.remove(Integer.valueOf(alarmRingEntry.notificationId)) != null) {
                        LocalAlarmRingScheduler.saveEntries(context, entries);
                    }
                }
                // An entry that isn't EXACT_ALARM is posted as a regular notification. A test ring
                // then ends as "degraded_to_regular" with the post result.
                if (alarmRingEntry.effectiveMode != EffectiveMode.EXACT_ALARM) {
                    boolean showNotification = LocalAlarmRingScheduler.showNotification(context, alarmRingEntry, true);
                    deviceTest.recordStage(context, "fallback", showNotification ? "posted" : "failed", alarmRingEntry.notificationId);
                    if (alarmRingEntry.testToken != null) {
                        deviceTest.stopTest(context, "degraded_to_regular", showNotification);
                        return;
                    }
                    return;
                }
                // With notifications disabled, neither the service nor a fallback notification is
                // attempted.
                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    Log.e("LocalAlarmRing", "skip native alarm ring id=" + alarmRingEntry.notificationId + " reason=notifications_disabled");
                    deviceTest.recordStage(context, "error", "notifications_disabled", alarmRingEntry.notificationId);
                    if (alarmRingEntry.testToken != null) {
                        LocalReminderTest.stopTestWithCode(context, "notifications_disabled");
                        return;
                    }
                    return;
                }
                // When the alarm notification can't be shown, a regular notification is posted
                // instead of starting the service.
                if (!canShowAlarmNotification) {
                    Log.e("LocalAlarmRing", "skip native alarm ring service id=" + alarmRingEntry.notificationId + " reason=control_notification_unavailable");
                    boolean showNotification = LocalAlarmRingScheduler.showNotification(context, alarmRingEntry, true);
                    deviceTest.recordStage(context, "fallback", showNotification ? "posted" : "failed", alarmRingEntry.notificationId);
                    if (alarmRingEntry.testToken != null) {
                        deviceTest.stopTest(context, "control_notification_unavailable", showNotification);
                        return;
                    }
                    return;
                }
                // Non-test rings always try the service. Test rings try it only while their test
                // is active and no service instance exists; otherwise the stage records
                // "test_invalid_or_ring_busy".
                if (testToken == null || (deviceTest.isTestActiveForToken(context, testToken) && LocalAlarmRingService.instance == null)) {
                    Intent serviceIntent = new Intent(context, (Class<?>)LocalAlarmRingService.class);
                    serviceIntent.setAction("com.calrevan.reminder_app.local_alarm_ring.START");
                    serviceIntent.putExtra("deviceTestToken", testToken);
                    serviceIntent.putExtra("notificationId", alarmRingEntry.notificationId);
                    serviceIntent.putExtra("title", alarmRingEntry.title);
                    serviceIntent.putExtra("content", alarmRingEntry.content);
                    serviceIntent.putExtra("payload", alarmRingEntry.payload);
                    serviceIntent.putExtra("soundUri", alarmRingEntry.soundUri);
                    try {
                        // On API 26 and above the foreground-start path is used; older versions
                        // use a plain startService.
                        if (Build.VERSION.SDK_INT >= 26) {
                            ContextCompat.startForegroundService(context, serviceIntent);
                        } else {
                            context.startService(serviceIntent);
                        }
                        LocalReminderTest.recordEvent(context, alarmRingEntry.notificationId, "service_requested");
                        serviceStarted = Boolean.TRUE;
                    } catch (Throwable th) {
                        // Any throwable from starting is wrapped as a Result failure, then logged
                        // and turned into FALSE, so serviceStarted is always a Boolean at the
                        // check below.
                        serviceStarted = ResultKt.createFailure(th);
                    }
                    Throwable startFailure = (serviceStarted instanceof Result.Failure ? ((Result.Failure) serviceStarted).exception : null);
                    if (startFailure != null) {
                        deviceTest.recordStage(context, "error", "service_start_failed", alarmRingEntry.notificationId);
                        Log.e("LocalAlarmRing", "start native alarm ring service failed: " + startFailure.getMessage(), startFailure);
                        serviceStarted = Boolean.FALSE;
                    }
                } else {
                    deviceTest.recordStage(context, "error", "test_invalid_or_ring_busy", alarmRingEntry.notificationId);
                    serviceStarted = Boolean.FALSE;
                }
                // A busy or invalid test also reaches this fallback, and its test is stopped with
                // "service_start_failed" whatever the cause.
                if (!(Boolean) serviceStarted) {
                    boolean showNotification = LocalAlarmRingScheduler.showNotification(context, alarmRingEntry, true);
                    deviceTest.recordStage(context, "fallback", showNotification ? "posted" : "failed", alarmRingEntry.notificationId);
                    if (alarmRingEntry.testToken != null) {
                        deviceTest.stopTest(context, "service_start_failed", showNotification);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e); the method
        // never returns normally.
        throw (T) thrown;
    }
}

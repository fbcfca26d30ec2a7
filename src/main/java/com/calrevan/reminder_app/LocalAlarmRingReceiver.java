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

/**
 * Handles three kinds of broadcast: restoring schedules after boot, package update or an
 * exact-alarm permission change; stop and dismiss controls from the ring notification; and the
 * FIRE alarm itself. Unknown or null actions are ignored.
 */
public final class LocalAlarmRingReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        String obj = null;
        LocalAlarmRingScheduler localAlarmRingScheduler;
        Object serviceStarted;
        switch (action) {
            case "android.intent.action.BOOT_COMPLETED":
            case "android.intent.action.MY_PACKAGE_REPLACED":
            case "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED":
            case "com.htc.intent.action.QUICKBOOT_POWERON":
            case "android.intent.action.QUICKBOOT_POWERON":
                localAlarmRingScheduler = LocalAlarmRingScheduler.INSTANCE;
                String action2 = intent.getAction();
                // Holding the scheduler lock keeps this restore from interleaving with the load,
                // remove and save of entries in the FIRE branch. Nothing is restored until privacy
                // consent is given.
                synchronized (localAlarmRingScheduler) {
                    if (!PrivacyConsent.INSTANCE.isPrivacyAgreed(context)) {
                        Log.i("LocalAlarmRing", "skip native reminder restore action=" + action2 + " reason=privacy_not_agreed");
                    } else {
                        LocalAlarmRingScheduler.restoreReminders(context, action2);
                    }
                }
                LocalReminderTest localReminderTest2 = LocalReminderTest.instance;
                // A pending device test is restored separately. If its trigger was already
                // received but no ring service is running, the reboot cut it short. If its trigger
                // time has already passed, it is cancelled instead of rescheduled.
                synchronized (localReminderTest2) {
                    JSONObject contentObjectOrNull = LocalReminderTest.loadTestRecord(context);
                    if (contentObjectOrNull != null) {
                        if (!localReminderTest2.isTestActiveForToken(context, contentObjectOrNull.optString("token"))) {
                            return;
                        }
                        if (contentObjectOrNull.optBoolean("triggerReceived")) {
                            if (LocalAlarmRingService.instance != null) {
                                return;
                            } else {
                                LocalReminderTest.stopTestWithCode(context, "interrupted");
                                return;
                            }
                        }
                        if (contentObjectOrNull.optLong("triggerAt") <= System.currentTimeMillis()) {
                            localReminderTest2.cancelTest(context, false);
                            return;
                        }
                        ScheduleResult scheduleEntry = LocalAlarmRingScheduler.scheduleEntry(context, LocalReminderTest.buildGuardNotification(context, contentObjectOrNull));
                        String str2 = scheduleEntry.errorCode;
                        // The stage is recorded as "scheduled" whether or not scheduling
                        // succeeded. The detail is the error code, or "system_restore" when there
                        // is none.
                        localReminderTest2.recordStage(context, "scheduled", str2 == null ? "system_restore" : str2, -7816);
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
                String action3 = intent.getAction();
                String str3;
                if ("com.calrevan.reminder_app.local_alarm_ring.STOP".equals(action3)) {
                    str3 = "notification_stop";
                } else if ("com.calrevan.reminder_app.local_alarm_ring.DISMISS".equals(action3)) {
                    str3 = "notification_dismiss";
                } else {
                    return;
                }
                Uri data = intent.getData();
                if (data == null || (!Intrinsics.areEqual(data.getScheme(), "reminder-alarm-control") || !Intrinsics.areEqual(data.getAuthority(), "ring"))) {
                    return;
                }
                List<String> pathSegments = data.getPathSegments();
                String str4 = pathSegments.size() == 1 ? pathSegments.get(0) : null;
                if (str4 != null) {
                    if (!StringsKt.isBlank(str4)) {
                        obj = str4;
                    }
                    if (obj == null) {
                        return;
                    }
                    boolean dismissed = LocalReminderTest.dismissRingForToken(obj, str3);
                    // Records whether a ring was actually stopped for the token, or the control
                    // was ignored.
                    LocalReminderTest.diagnosticsInstance.recordDiagnosticEvent(context, "interaction", str3 + ":" + (dismissed ? "stopped" : "ignored"), 0);
                    return;
                }
                return;
            case "com.calrevan.reminder_app.local_alarm_ring.FIRE":
                LocalAlarmRingScheduler localAlarmRingScheduler2 = LocalAlarmRingScheduler.INSTANCE;
                int intExtra = intent.getIntExtra("notificationId", 0);
                long longExtra = intent.getLongExtra("triggerAtMillis", 0L);
                String stringExtra = intent.getStringExtra("deviceTestToken");
                AlarmRingEntry alarmRingEntry;
                // Entry ids must be positive. A missing notificationId defaults to 0 and is
                // rejected. The only other accepted id is -7816, the id used for test stages, and
                // only when a test token is present.
                if (intExtra <= 0 && (intExtra != -7816 || stringExtra == null)) {
                    alarmRingEntry = null;
                } else {
                    RingMode requestedMode = LocalReminderTest.findStreamTypeByValue(intent.getStringExtra("requestedMode"));
                    if (requestedMode == null) {
                        // If requestedMode is missing or unrecognised, the playSound extra decides
                        // instead. It defaults to true, so the fallback is ALARM here and
                        // EXACT_ALARM below.
                        requestedMode = intent.getBooleanExtra("playSound", true) ? RingMode.ALARM : RingMode.REGULAR;
                    }
                    EffectiveMode effectiveMode = LocalReminderTest.findAlarmModeByValue(intent.getStringExtra("effectiveMode"));
                    if (effectiveMode == null) {
                        effectiveMode = intent.getBooleanExtra("playSound", true) ? EffectiveMode.EXACT_ALARM : EffectiveMode.REGULAR;
                    }
                    // Missing or blank title and content fall back to a default string resource
                    String title = intent.getStringExtra("title");
                    if (title == null || StringsKt.isBlank(title)) {
                        title = LocaleProvider.getLocalizedString(context, 2131820750);
                    }
                    String content = intent.getStringExtra("content");
                    if (content == null || StringsKt.isBlank(content)) {
                        content = LocaleProvider.getLocalizedString(context, 2131820750);
                    }
                    String soundKey = intent.getStringExtra("notificationSoundKey");
                    // A missing sound key is replaced by the default key before normalizing.
                    alarmRingEntry = new AlarmRingEntry(intExtra, longExtra, title, content, intent.getStringExtra("payload"), intent.getStringExtra("soundUri"), requestedMode, effectiveMode, stringExtra, NotificationSounds.normalizeSoundKey(soundKey == null ? NotificationSounds.getSelectedSoundKey(context) : soundKey));
                }
                if (alarmRingEntry == null) {
                    Log.w("LocalAlarmRing", "ignore native alarm ring without valid entry");
                    return;
                }
                String str5 = alarmRingEntry.testToken;
                if (str5 != null) {
                    LocalReminderTest local2 = LocalReminderTest.instance;
                    // Under the test lock, triggerReceived is set and persisted before anything
                    // rings. A second FIRE for the same token then returns early, and a restore
                    // after reboot can tell the test was interrupted. A failed save throws, so no
                    // ring starts.
                    synchronized (local2) {
                        if (!local2.isTestActiveForToken(context, str5)) {
                            return;
                        }
                        JSONObject contentObjectOrNull2 = LocalReminderTest.loadTestRecord(context);
                        if (contentObjectOrNull2 == null) {
                            return;
                        }
                        if (contentObjectOrNull2.optBoolean("triggerReceived")) {
                            return;
                        }
                        try {
                            contentObjectOrNull2.put("triggerReceived", true);
                        } catch (JSONException e) {
                            // The checked JSONException is rethrown unchecked.
                            throw sneakyThrow(e);
                        }
                        if (!LocalReminderTest.saveTestRecord(context, contentObjectOrNull2)) {
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                }
                LocalReminderTest localReminderTest3 = LocalReminderTest.instance;
                LocalReminderTest.recordEvent(context, alarmRingEntry.notificationId, "triggered");
                boolean consentedPolicy = NotificationManagerCompat.from(context).areNotificationsEnabled();
                boolean canShowAlarmNotification = LocalReminderTest.canShowAlarmNotification(context);
                Object systemService = context.getSystemService("keyguard");
                KeyguardManager keyguardManager = systemService instanceof KeyguardManager ? (KeyguardManager) systemService : null;
                Boolean bool = null;
                Boolean displayContext = keyguardManager != null ? Boolean.valueOf(keyguardManager.isKeyguardLocked()) : null;
                Object systemService2 = context.getSystemService("power");
                PowerManager powerManager = systemService2 instanceof PowerManager ? (PowerManager) systemService2 : null;
                bool = powerManager != null ? Boolean.valueOf(powerManager.isInteractive()) : bool;
                android.app.ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new android.app.ActivityManager.RunningAppProcessInfo();
                android.app.ActivityManager.getMyMemoryState(runningAppProcessInfo);
                // Snapshot of the conditions at fire time. The locked and interactive values are
                // null when the system service is unavailable.
                localReminderTest3.recordStage(context, "settings", "notifications=" + consentedPolicy + ",control=" + canShowAlarmNotification + ",mode=" + alarmRingEntry.effectiveMode.value + ",locked=" + displayContext + ",interactive=" + bool + ",processImportance=" + runningAppProcessInfo.importance, alarmRingEntry.notificationId);
                // The fired entry is removed from the persisted schedule so a later restore does
                // not schedule it again. It is saved only when the entry was present.
                synchronized (localAlarmRingScheduler2) {
                    Map<Integer, AlarmRingEntry> entries = LocalAlarmRingScheduler.loadEntries(context);
                    if (entries.remove(Integer.valueOf(alarmRingEntry.notificationId)) != null) {
                        LocalAlarmRingScheduler.saveEntries(context, entries);
                    }
                }
                // Outside exact-alarm mode, a plain notification is posted instead of starting the
                // ring service, and a test ends as degraded.
                if (alarmRingEntry.effectiveMode != EffectiveMode.EXACT_ALARM) {
                    boolean showNotification = LocalAlarmRingScheduler.showNotification(context, alarmRingEntry, true);
                    localReminderTest3.recordStage(context, "fallback", showNotification ? "posted" : "failed", alarmRingEntry.notificationId);
                    if (alarmRingEntry.testToken != null) {
                        localReminderTest3.stopTest(context, "degraded_to_regular", showNotification);
                        return;
                    }
                    return;
                }
                // When notifications are disabled, no fallback notification is attempted, unlike
                // every other failure branch.
                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    Log.e("LocalAlarmRing", "skip native alarm ring id=" + alarmRingEntry.notificationId + " reason=notifications_disabled");
                    localReminderTest3.recordStage(context, "error", "notifications_disabled", alarmRingEntry.notificationId);
                    if (alarmRingEntry.testToken != null) {
                        LocalReminderTest.stopTestWithCode(context, "notifications_disabled");
                        return;
                    }
                    return;
                }
                if (!canShowAlarmNotification) {
                    Log.e("LocalAlarmRing", "skip native alarm ring service id=" + alarmRingEntry.notificationId + " reason=control_notification_unavailable");
                    boolean showNotification2 = LocalAlarmRingScheduler.showNotification(context, alarmRingEntry, true);
                    localReminderTest3.recordStage(context, "fallback", showNotification2 ? "posted" : "failed", alarmRingEntry.notificationId);
                    if (alarmRingEntry.testToken != null) {
                        localReminderTest3.stopTest(context, "control_notification_unavailable", showNotification2);
                        return;
                    }
                    return;
                }
                // Normal reminders always try to start the service. A test starts it only while
                // the test is still active and no ring service instance exists. Otherwise the
                // outcome counts as a failure and falls through to the fallback notification.
                if (str5 == null || (localReminderTest3.isTestActiveForToken(context, str5) && LocalAlarmRingService.instance == null)) {
                    Intent intent2 = new Intent(context, (Class<?>)LocalAlarmRingService.class);
                    intent2.setAction("com.calrevan.reminder_app.local_alarm_ring.START");
                    intent2.putExtra("deviceTestToken", str5);
                    intent2.putExtra("notificationId", alarmRingEntry.notificationId);
                    intent2.putExtra("title", alarmRingEntry.title);
                    intent2.putExtra("content", alarmRingEntry.content);
                    intent2.putExtra("payload", alarmRingEntry.payload);
                    intent2.putExtra("soundUri", alarmRingEntry.soundUri);
                    // Any throwable from either start path becomes a failure value rather than
                    // escaping onReceive.
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            ContextCompat.startForegroundService(context, intent2);
                        } else {
                            context.startService(intent2);
                        }
                        LocalReminderTest.recordEvent(context, alarmRingEntry.notificationId, "service_requested");
                        serviceStarted = Boolean.TRUE;
                    } catch (Throwable th2) {
                        serviceStarted = ResultKt.createFailure(th2);
                    }
                    Throwable exception2 = (serviceStarted instanceof Result.Failure ? ((Result.Failure) serviceStarted).exception : null);
                    if (exception2 != null) {
                        localReminderTest3.recordStage(context, "error", "service_start_failed", alarmRingEntry.notificationId);
                        Log.e("LocalAlarmRing", "start native alarm ring service failed: " + exception2.getMessage(), exception2);
                        serviceStarted = Boolean.FALSE;
                    }
                } else {
                    localReminderTest3.recordStage(context, "error", "test_invalid_or_ring_busy", alarmRingEntry.notificationId);
                    serviceStarted = Boolean.FALSE;
                }
                // Every case where the service did not start ends with a plain notification. A
                // test is stopped with "service_start_failed" even when the cause was a busy ring
                // or an inactive test.
                if (!(Boolean) serviceStarted) {
                    boolean showNotification3 = LocalAlarmRingScheduler.showNotification(context, alarmRingEntry, true);
                    localReminderTest3.recordStage(context, "fallback", showNotification3 ? "posted" : "failed", alarmRingEntry.notificationId);
                    if (alarmRingEntry.testToken != null) {
                        localReminderTest3.stopTest(context, "service_start_failed", showNotification3);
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
        // Declared to return RuntimeException so callers can write "throw sneakyThrow(e)". It
        // never returns normally.
        throw (T) thrown;
    }
}

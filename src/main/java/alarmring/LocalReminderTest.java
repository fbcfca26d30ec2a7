/*
 * Keeps a local-alarm "device test" as one JSON record in SharedPreferences and drives the ring
 * service, the scheduler and the notification around it. The synchronized instance methods load
 * that record with loadTestRecord, change it and write it back with saveTestRecord, so calls on
 * the shared instance never interleave their read-modify-write steps. recordStage appends progress
 * stages to the record and also passes each event to recordDiagnosticEvent, which keeps a separate
 * history in another preferences file, bounded by size and age. Static helpers check the alarm
 * notification channel, stop or dismiss the running LocalAlarmRingService and map string values
 * back to EffectiveMode and RingMode constants.
 */
package alarmring;

import app.dispatch.TaskRunner;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import app.platform.PrivacyConsent;
import app.widget.ControlChannelFinder;
import app.widget.LocaleProvider;

import kotlin.text.StringsKt;

import androidx.core.app.NotificationManagerCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrevan.reminder_app.LocalAlarmRingService;
import com.calrevan.reminder_app.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields: the test state lives only in SharedPreferences, so the two shared
 * objects below matter only as locks for the synchronized methods.
 */
public final class LocalReminderTest {

    /**
     * Shared object whose monitor guards the test record; the static recordEvent and
     * stopTestWithCode route through it.
     */
    public static final LocalReminderTest instance = new LocalReminderTest();

    /**
     * Separate lock object for recordDiagnosticEvent. recordStage holds instance's monitor while
     * calling it, so diagnostic writes serialize on diagnosticsInstance independently of the test record.
     */
    public static final LocalReminderTest diagnosticsInstance = new LocalReminderTest();

    /**
     * 根据设备测试记录构建"通知守卫"闹钟提醒条目。
     */
    public static AlarmRingEntry buildGuardNotification(Context context, JSONObject record) {
        // A missing triggerAt reads as 0 through optLong.
        long triggerAtMillis = record.optLong("triggerAt");
        String title = LocaleProvider.getLocalizedString(context, R.string.fln_device_test_guard_title);
        String body = LocaleProvider.getLocalizedString(context, R.string.fln_device_test_guard_body);
        // optString gives an empty string for a missing key, so the blank check below turns both a
        // missing soundUri and a whitespace-only one into null.
        String soundUri = record.optString("soundUri");
        Intrinsics.checkNotNull(soundUri);
        if (StringsKt.isBlank(soundUri)) {
            soundUri = null;
        }
        // Uses the fixed id -7816 and the record's token, the same values that cancelTest and
        // stopTest later pass to cancelAlarm and to the notification cancel.
        return new AlarmRingEntry(-7816, triggerAtMillis, title, body, "/settings/notification-guard", soundUri, RingMode.ALARM, EffectiveMode.EXACT_ALARM, record.optString("token"), null, 512);
    }

    /**
     * Iterates over a copy of the listener collection, so a callback that adds or removes
     * listeners does not disturb this loop.
     */
    public static void invokeCallbacks() {
        for (Function0 callback : CollectionsKt.toList(LocalAlarmRingService.listeners)) {
            callback.invoke();
        }
    }

    /**
     * Records a stage with no code; the diagnostics history gets it when privacy consent is given,
     * and the test record's stage list gets it only when alarmId is -7816.
     */
    public static void recordEvent(Context context, int alarmId, String stage) {
        instance.recordStage(context, stage, null, alarmId);
    }

    /**
     * Stops the test without the 60-second fallback, so notification -7816 is cancelled at once.
     */
    public static void stopTestWithCode(Context context, String code) {
        instance.stopTest(context, code, false);
    }

    /**
     * True only when app notifications are enabled and the alarm channel exists or could be
     * created, and, on API 26 and later, the channel found is not at importance 0, the level at
     * which the user has blocked it.
     */
    public static boolean canShowAlarmNotification(Context context) {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled() || !ensureAlarmChannel(context)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(NotificationManager.class);
            if (nm == null) {
                return false;
            }
            NotificationChannel alarmChannel = ControlChannelFinder.findControlChannel(nm);
            if (alarmChannel == null || alarmChannel.getImportance() == 0) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Notification channels exist only from API 26, so older versions report success straight
     * away.
     */
    public static boolean ensureAlarmChannel(Context context) {
        Object channelReady;
        Intrinsics.checkNotNullParameter(context, "context");
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(NotificationManager.class);
        if (nm == null) {
            return false;
        }
        NotificationChannel existing = ControlChannelFinder.findControlChannel(nm);
        // An existing channel is not recreated; only the localized name and description resources
        // are passed to updateChannelText.
        if (existing != null) {
            LocaleProvider.updateChannelText(context, "reminder_native_alarm_ring", R.string.fln_alarm_ring_channel_name, R.string.fln_alarm_ring_channel_description);
            return true;
        }
        try {
            NotificationChannel ch = ControlChannelFinder.createAlarmChannel(LocaleProvider.getLocalizedString(context, R.string.fln_alarm_ring_channel_name));
            ch.setDescription(LocaleProvider.getLocalizedString(context, R.string.fln_alarm_ring_channel_description));
            ControlChannelFinder.applyAlarmChannelDefaults(ch);
            ControlChannelFinder.applyAlarmChannelAlerting(ch);
            ControlChannelFinder.applyAlarmChannelVisibility(ch);
            nm.createNotificationChannel(ch);
            // Success is judged by finding the channel again after creating it, not by the create
            // call returning.
            channelReady = Boolean.valueOf(ControlChannelFinder.findControlChannel(nm) != null);
        } catch (Throwable th) {
            channelReady = ResultKt.createFailure(th);
        }
        // Any exception thrown during creation is logged and turned into false instead of
        // propagating.
        Throwable failure = (channelReady instanceof Result.Failure ? ((Result.Failure) channelReady).exception : null);
        if (failure != null) {
            Log.e("LocalAlarmRing", "create alarm control channel failed: " + failure.getMessage(), failure);
            channelReady = Boolean.FALSE;
        }
        return ((Boolean) channelReady).booleanValue();
    }

    /**
     * Prefers stopping the live service instance directly; only when none is registered does it
     * ask the system, whose stopService result says whether a matching service was running.
     */
    public static boolean stopAlarmService(Context context) {
        Object result;
        Intrinsics.checkNotNullParameter(context, "context");
        LocalAlarmRingService running = LocalAlarmRingService.instance;
        if (running != null) {
            LocalAlarmRingService.stopWithReason(running, null, 3);
            return true;
        }
        try {
            result = Boolean.valueOf(context.stopService(new Intent(context, LocalAlarmRingService.class)));
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        // A failure from stopService is logged and reported as false.
        Throwable failure = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
        if (failure != null) {
            Log.w("LocalAlarmRing", "stop native alarm ring service failed: " + failure.getMessage(), failure);
            result = Boolean.FALSE;
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * Dismisses only when a service instance exists, is not idle and has an alarmId equal to
     * channel; the token is handed to stopWithReason, and the result says whether a stop was
     * issued.
     */
    public static boolean dismissRingForToken(String channel, String token) {
        LocalAlarmRingService running = LocalAlarmRingService.instance;
        if (running == null || running.idle || !Intrinsics.areEqual(running.alarmId, channel)) {
            return false;
        }
        LocalAlarmRingService.stopWithReason(running, token, 1);
        return true;
    }

    /**
     * Linear scan of the enum constants that returns the first whose value equals the argument, or
     * null when none matches; a null argument matches nothing.
     */
    public static EffectiveMode findAlarmModeByValue(String value) {
        EffectiveMode effectiveMode;
        EnumEntries<EffectiveMode> modeEntries = EffectiveMode.entries;
        modeEntries.getClass();
        Iterator<EffectiveMode> it = modeEntries.iterator();
        while (true) {
            if (!it.hasNext()) {
                effectiveMode = null;
                break;
            }
            Object rawValue = it.next();
            if (((EffectiveMode) rawValue).value.equals(value)) {
                effectiveMode = (EffectiveMode) rawValue;
                break;
            }
        }
        EffectiveMode mode = effectiveMode;
        return mode;
    }

    /**
     * Same lookup as findAlarmModeByValue, over the RingMode constants.
     */
    public static RingMode findStreamTypeByValue(String value) {
        RingMode ringMode;
        EnumEntries<RingMode> modeEntries = RingMode.entries;
        modeEntries.getClass();
        Iterator<RingMode> it = modeEntries.iterator();
        while (true) {
            if (!it.hasNext()) {
                ringMode = null;
                break;
            }
            Object rawValue = it.next();
            if (((RingMode) rawValue).value.equals(value)) {
                ringMode = (RingMode) rawValue;
                break;
            }
        }
        RingMode mode = ringMode;
        return mode;
    }

    /**
     * Returns null both when no record is stored and when the stored text is not a valid JSON
     * object, so callers cannot tell the two cases apart.
     */
    public static JSONObject loadTestRecord(Context context) {
        Object record;
        Object parsed;
        String storedRecord = context.getSharedPreferences("local_reminder_device_test", 0).getString("record", null);
        if (storedRecord != null) {
            try {
                parsed = new JSONObject(storedRecord);
            } catch (Throwable th) {
                parsed = ResultKt.createFailure(th);
            }
            Throwable parseFailure = (parsed instanceof Result.Failure ? ((Result.Failure) parsed).exception : null);
            record = parseFailure != null ? null : parsed;
        } else {
            record = null;
        }
        return (JSONObject) record;
    }

    public static boolean saveTestRecord(Context context, JSONObject record) {
        // commit writes synchronously and returns whether it succeeded; every caller turns false
        // into an IllegalStateException.
        return context.getSharedPreferences("local_reminder_device_test", 0).edit().putString("record", record.toString()).commit();
    }

    /**
     * Stops a device test on user request; removeRecord chooses between deleting the record and
     * keeping it with a final stage.
     */
    public final synchronized void cancelTest(Context context, boolean removeRecord) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            JSONObject record = loadTestRecord(context);
            // With a stored record, marks it inactive, clears any pending fallback window and
            // cancels its scheduled alarm by token before touching the live service.
            if (record != null) {
                record.put("active", false);
                record.put("fallbackUntil", 0L);
                if (!saveTestRecord(context, record)) {
                    throw new IllegalStateException("Check failed.");
                }
                LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
                String token = record.optString("token");
                Intrinsics.checkNotNullExpressionValue(token, "optString(...)");
                LocalAlarmRingScheduler.cancelAlarm(context, -7816, token);
            }
            LocalAlarmRingService service = LocalAlarmRingService.instance;
            // Only a service with deviceTestToken set is stopped; a running service without one is
            // left alone.
            if (service != null && service.deviceTestToken != null) {
                LocalAlarmRingService.stopWithReason(service, "user_cancelled", 1);
            }
            NotificationManagerCompat.from(context).cancel(-7816);
            // recordStage loads and saves its own copy of the record, so calling it after the save
            // above keeps both the inactive flags and the new stage.
            if (removeRecord) {
                if (!context.getSharedPreferences("local_reminder_device_test", 0).edit().remove("record").commit()) {
                    throw new IllegalStateException("Check failed.");
                }
            } else if (record != null) {
                recordStage(context, "stopped", "user_cancelled", -7816);
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the caught exception unchanged, including JSONException,
            // without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Changes the record only when token matches the stored token; a null heard or lockScreen
     * leaves that field as it was, and getTestStatus reports a field that was never set as null.
     */
    public final synchronized void updateTestFeedback(Context context, String token, Boolean heard, Boolean lockScreen) throws JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        JSONObject record = loadTestRecord(context);
        if (record == null) {
            return;
        }
        if (!token.equals(record.optString("token"))) {
            return;
        }
        if (heard != null) {
            record.put("heard", heard.booleanValue());
        }
        if (lockScreen != null) {
            record.put("lockScreen", lockScreen.booleanValue());
        }
        if (!saveTestRecord(context, record)) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /**
     * recordStage runs first and saves the stage; the record is loaded only afterwards, so the
     * save below keeps that stage. The diagnostic event is logged even when no record exists.
     */
    public final synchronized void stopTest(Context context, String code, boolean showFallback) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(code, "code");
            recordStage(context, "stopped", code, -7816);
            JSONObject record = loadTestRecord(context);
            if (record == null) {
                return;
            }
            record.put("active", false);
            // With showFallback the window lasts 60 000 ms: for example, now = 1 000 000 gives
            // fallbackUntil 1 060 000, and getTestStatus reports fallbackVisible until then and
            // cancels notification -7816 on the first call after it.
            record.put("fallbackUntil", showFallback ? System.currentTimeMillis() + 60000L : 0L);
            if (!saveTestRecord(context, record)) {
                throw new IllegalStateException("Check failed.");
            }
            String token = record.optString("token");
            LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
            Intrinsics.checkNotNull(token);
            LocalAlarmRingScheduler.cancelAlarm(context, -7816, token);
            if (!showFallback) {
                NotificationManagerCompat.from(context).cancel(-7816);
            } else {
                Context applicationContext = context.getApplicationContext();
                // The delayed task gets the application context and the token, and runs on the
                // main looper after the same 60 seconds used for fallbackUntil.
                new Handler(Looper.getMainLooper()).postDelayed(new TaskRunner(applicationContext, token, 19), 60000L);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unconditional form of ensureScope: it deletes the test record, wipes the diagnostics file
     * and stores the new scope.
     */
    public final synchronized void resetScope(Context context, String scope) {
        Intrinsics.checkNotNullParameter(context, "context");
        cancelTest(context, true);
        context.getSharedPreferences("local_reminder_ring_diagnostics", 0).edit().clear().commit();
        if (!context.getSharedPreferences("local_reminder_device_test", 0).edit().putString("scope", scope).commit()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /**
     * True only if the token is non-blank and equals the stored one, the record is flagged active,
     * expiresAt lies in the future and privacy consent is given. A missing expiresAt reads as 0,
     * so such a record never counts as active.
     */
    public final synchronized boolean isTestActiveForToken(Context context, String token) {
        Intrinsics.checkNotNullParameter(context, "context");
        JSONObject record = loadTestRecord(context);
        if (record == null) {
            return false;
        }
        return (token == null || StringsKt.isBlank(token) || !token.equals(record.optString("token")) || !record.optBoolean("active") || record.optLong("expiresAt") <= System.currentTimeMillis() || !PrivacyConsent.INSTANCE.isPrivacyAgreed(context)) ? false : true;
    }

    /**
     * Takes the diagnosticsInstance lock while still holding this one.
     */
    public final synchronized void recordStage(Context context, String stage, String message, int alarmId) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            diagnosticsInstance.recordDiagnosticEvent(context, stage, message, alarmId);
            // Only the test id -7816 adds to the record's stage list; other ids go to diagnostics
            // alone.
            if (alarmId == -7816) {
                JSONObject record = loadTestRecord(context);
                if (record == null) {
                    return;
                }
                JSONArray stages = record.optJSONArray("stages");
                if (stages == null) {
                    stages = new JSONArray();
                }
                // The list is capped at 80 entries: once it is full, later stages are dropped
                // rather than replacing older ones, and the record is not rewritten.
                if (stages.length() < 80) {
                    JSONObject item = new JSONObject();
                    item.put("stage", stage);
                    item.put("at", System.currentTimeMillis());
                    // A null message leaves out "code", which getTestStatus then reports as null.
                    if (message != null) {
                        item.put("code", message);
                    }
                    stages.put(item);
                    record.put("stages", stages);
                    if (!saveTestRecord(context, record)) {
                        throw new IllegalStateException("Check failed.");
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A different scope, including a change from or to null, throws away the old test and the
     * diagnostics; an equal scope leaves everything untouched.
     */
    public final synchronized void ensureScope(Context context, String scope) {
        Intrinsics.checkNotNullParameter(context, "context");
        String value = context.getSharedPreferences("local_reminder_device_test", 0).getString("scope", null);
        if (!Intrinsics.areEqual(value, scope)) {
            cancelTest(context, true);
            context.getSharedPreferences("local_reminder_ring_diagnostics", 0).edit().clear().commit();
            if (!context.getSharedPreferences("local_reminder_device_test", 0).edit().putString("scope", scope).commit()) {
                throw new IllegalStateException("Check failed.");
            }
        }
    }

    /**
     * Does housekeeping before reporting, so reading the status can itself change or delete the
     * record.
     */
    public final synchronized Map getTestStatus(Context context) throws JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        JSONObject record = loadTestRecord(context);
        if (record == null) {
            return MapsKt.emptyMap();
        }
        long createdAt = record.optLong("createdAt");
        long now = System.currentTimeMillis();
        // 604 800 000 ms is seven days; for example, createdAt eight days ago gives 691 200 000
        // and the record is deleted. A missing createdAt reads as 0 and is therefore treated as
        // stale.
        if (now - createdAt > 604800000) {
            cancelTest(context, true);
            return MapsKt.emptyMap();
        }
        // An expired active test is cancelled but its record is kept: cancelTest appends
        // "stopped"/"user_cancelled", then "error"/"test_expired" is appended, so the record is
        // reloaded to report both.
        if (record.optBoolean("active") && now >= record.optLong("expiresAt")) {
            cancelTest(context, false);
            recordStage(context, "error", "test_expired", -7816);
            record = loadTestRecord(context);
            if (record == null) {
                return MapsKt.emptyMap();
            }
        }
        long fallbackUntil = record.optLong("fallbackUntil");
        // fallbackUntil 0 means no fallback was requested, so only a positive window that has
        // already passed cancels notification -7816.
        if (1 <= fallbackUntil && fallbackUntil <= now) {
            NotificationManagerCompat.from(context).cancel(-7816);
        }
        JSONArray stages = record.optJSONArray("stages");
        if (stages == null) {
            stages = new JSONArray();
        }
        // Each stored stage becomes a map with stage, at and code, where a blank or missing code
        // becomes null.
        IntRange stageRange = RangesKt.until(0, stages.length());
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(stageRange, 10));
        IntIterator it = stageRange.iterator();
        while (it.hasNext()) {
            JSONObject item = stages.getJSONObject(it.nextInt());
            Pair[] pairArr = new Pair[3];
            pairArr[0] = new Pair("stage", item.optString("stage"));
            pairArr[1] = new Pair("at", Long.valueOf(item.optLong("at")));
            String code = item.optString("code");
            Intrinsics.checkNotNull(code);
            if (StringsKt.isBlank(code)) {
                code = null;
            }
            pairArr[2] = new Pair("code", code);
            arrayList.add(MapsKt.mapOf(pairArr));
        }
        // heard and lockScreen are null until updateTestFeedback has stored them; fallbackVisible
        // is true only while fallbackUntil is still later than now.
        return MapsKt.mapOf(new Pair("token", record.optString("token")), new Pair("createdAt", Long.valueOf(record.optLong("createdAt"))), new Pair("triggerAt", Long.valueOf(record.optLong("triggerAt"))), new Pair("active", Boolean.valueOf(record.optBoolean("active"))), new Pair("fallbackVisible", Boolean.valueOf(record.optLong("fallbackUntil") > now)), new Pair("heard", record.has("heard") ? Boolean.valueOf(record.optBoolean("heard")) : null), new Pair("lockScreen", record.has("lockScreen") ? Boolean.valueOf(record.optBoolean("lockScreen")) : null), new Pair("stages", arrayList));
    }

    /**
     * Reached through diagnosticsInstance from recordStage; without privacy consent nothing is
     * written.
     */
    public final synchronized void recordDiagnosticEvent(Context context, String event, String detail, int alarmId) {
        try {
            Object history;
            Intrinsics.checkNotNullParameter(context, "context");
            if (!PrivacyConsent.INSTANCE.isPrivacyAgreed(context)) {
                return;
            }
            SharedPreferences sp = context.getSharedPreferences("local_reminder_ring_diagnostics", 0);
            // Interactions and other events are kept under separate keys with separate limits of
            // 16 and 64 rows.
            String key = event.equals("interaction") ? "interactions" : "events";
            int maxCount = event.equals("interaction") ? 16 : 64;
            try {
                history = new JSONArray(sp.getString(key, "[]"));
            } catch (Throwable th) {
                history = ResultKt.createFailure(th);
            }
            // A stored history that cannot be parsed is thrown away and replaced by an empty list.
            if (history instanceof Result.Failure) {
                history = new JSONArray();
            }
            JSONArray existing = (JSONArray) history;
            long cutoff = System.currentTimeMillis() - 604800000;
            JSONArray updated = new JSONArray();
            // Keeps at most maxCount - 1 of the newest rows, so the total stays at maxCount after
            // the append; for example, 64 stored events give startIndex 1, so 63 are kept plus the
            // new row. Rows older than seven days and entries that are not JSON objects are also
            // dropped.
            int startIndex = Math.max(0, existing.length() - maxCount + 1);
            int length = existing.length();
            for (int i = startIndex; i < length; i++) {
                JSONObject storedRow = existing.optJSONObject(i);
                if (storedRow != null && storedRow.optLong("at") >= cutoff) {
                    updated.put(storedRow);
                }
            }
            JSONObject row = new JSONObject();
            row.put("id", alarmId);
            row.put("stage", event);
            row.put("at", System.currentTimeMillis());
            if (detail != null) {
                row.put("code", detail);
            }
            updated.put(row);
            // apply writes asynchronously, unlike the checked commit used for the test record.
            sp.edit().putString(key, updated.toString()).apply();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 不声明受检异常，原样抛出捕获到的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked at runtime, so any Throwable leaves here as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and the
        // method never returns.
        throw (T) thrown;
    }
}

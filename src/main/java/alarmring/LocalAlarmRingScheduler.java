/*
 * Turns reminder requests from Dart into system alarms and keeps a copy of each one so it can be
 * set again later. scheduleReminder builds an entry, and scheduleEntry chooses an exact or an
 * inexact alarm and arms it through createFireIntent. restoreReminders, cancel2 and updateSoundKey
 * each load the stored map, change it and write it back while holding INSTANCE. Each alarm is
 * matched by its notification id, used as the request code, together with a reminder-alarm data
 * URI. Extras are not part of that match, so rebuilding an intent for the same id rewrites the
 * extras of the alarm that is already set.
 */
package alarmring;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calrevan.reminder_app.LocalAlarmRingReceiver;
import com.calrevan.reminder_app.MainActivity;
import com.calrevan.reminder_app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.widget.ControlChannelFinder;
import app.widget.LocaleProvider;
import app.widget.NotificationSounds;

/**
 * Schedules the native reminders. Each one is an alarm that fires LocalAlarmRingReceiver's FIRE
 * action with the entry's extras; the schedule is kept in SharedPreferences
 * "local_alarm_ring_schedule" so that a boot or a package update restores it. INSTANCE is the lock
 * around every load, change and save of the schedule.
 */
public final class LocalAlarmRingScheduler {
    /**
     * Every read-modify-write of the schedule holds this monitor from loadEntries through
     * saveEntries, so that two concurrent callers cannot overwrite each other's changes.
     */
    public static final LocalAlarmRingScheduler INSTANCE = new LocalAlarmRingScheduler();

    /** A bundled alarm sound's name: a raw resource, "alarmringtone://<name>" in Dart's sound URIs. */
    public static final Regex SOUND_NAME_PATTERN = new Regex("[a-z][a-z0-9_]*");

    private static final String TAG = "LocalAlarmRing";
    private static final String BUNDLED_SOUND_SCHEME = "alarmringtone://";

    private LocalAlarmRingScheduler() {
    }

    /** The alarm-sound and silent reminder channels, and the selected notification sound's channel. */
    public static void ensureChannels(Context context, String alarmSoundUri) {
        // Notification channels only exist from API 26, so older devices have nothing to create.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        NotificationChannel alarm = ControlChannelFinder.create("reminder_local_alarm",
                LocaleProvider.getLocalizedString(context, R.string.reminder_alarm_channel_name));
        // A null URI leaves the alarm channel without a sound. The alarm usage plays the sound on
        // the alarm stream. Android keeps the sound of a channel that already exists under this
        // id, so passing a different URI later does not change it.
        alarm.setSound(alarmSoundUri == null ? null : Uri.parse(alarmSoundUri), new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        ControlChannelFinder.applyChannel(alarm);
        notificationManager.createNotificationChannel(alarm);
        NotificationChannel silent = ControlChannelFinder.create("reminder_local_silent",
                LocaleProvider.getLocalizedString(context, R.string.reminder_silent_channel_name));
        silent.setSound(null, null);
        notificationManager.createNotificationChannel(silent);
        // Makes sure the channel for the currently selected sound key exists, because
        // showNotification posts on that channel.
        NotificationSounds.ensureChannel(context, NotificationSounds.getSelectedSoundKey(context));
    }

    /** Schedules a reminder from Dart and keeps it in the schedule unless scheduling failed. */
    public static ScheduleResult scheduleReminder(Context context, int notificationId, long triggerAtMillis,
            String title, String content, String payload, String soundUri, RingMode requestedMode) {
        // The effective mode begins as REGULAR and the test token as null; scheduleEntry decides
        // the real mode. The sound key is the one selected at the time of scheduling.
        AlarmRingEntry entry = new AlarmRingEntry(notificationId, triggerAtMillis, title, content, payload,
                resolveSoundUri(context, soundUri), requestedMode, EffectiveMode.REGULAR, null,
                NotificationSounds.getSelectedSoundKey(context));
        synchronized (INSTANCE) {
            ScheduleResult result = scheduleEntry(context, entry);
            // When scheduling fails, the schedule is left alone, so any entry already stored under
            // this id stays as it was.
            if (result.outcome != ScheduleOutcome.FAILED) {
                Map<Integer, AlarmRingEntry> entries = loadEntries(context);
                // Scheduling an id that is already present replaces its stored entry.
                entries.put(notificationId, result.entry);
                saveEntries(context, entries);
            }
            return result;
        }
    }

    /**
     * Sets the alarm that fires the entry. An alarm reminder rings only through an exact alarm; where
     * exact alarms are not allowed it is scheduled as a regular notification instead.
     */
    public static ScheduleResult scheduleEntry(Context context, AlarmRingEntry entry) {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // Below API 31 exact alarms need no permission, so they always count as allowed.
        boolean exact = Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms();
        // The alarm call below depends on exact, not on the mode. A REGULAR request on a device
        // that allows exact alarms still gets setExactAndAllowWhileIdle, with mode REGULAR. An
        // ALARM request on API 33 without the permission gets an inexact alarm with mode REGULAR.
        EffectiveMode effectiveMode = entry.requestedMode == RingMode.ALARM && exact
                ? EffectiveMode.EXACT_ALARM : EffectiveMode.REGULAR;
        AlarmRingEntry scheduled = AlarmRingEntry.copy$default(entry, null, effectiveMode, null, 32 | 512);
        try {
            PendingIntent fire = createFireIntent(context, scheduled);
            if (exact) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduled.triggerAtMillis, fire);
            } else {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduled.triggerAtMillis, fire);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "schedule native reminder failed id=" + entry.notificationId, e);
            return new ScheduleResult(ScheduleOutcome.FAILED, entry.requestedMode, null, entry, "alarm_schedule_failed");
        }
        // DEGRADED only happens when ALARM was requested and exact alarms are not allowed; a
        // REGULAR request is never degraded.
        boolean degraded = entry.requestedMode == RingMode.ALARM && !exact;
        return new ScheduleResult(degraded ? ScheduleOutcome.DEGRADED : ScheduleOutcome.SCHEDULED, entry.requestedMode,
                effectiveMode, scheduled, degraded ? "exact_alarm_not_allowed" : null);
    }

    /** The fire intent of an entry; building it again updates the extras of an alarm already set. */
    public static PendingIntent createFireIntent(Context context, AlarmRingEntry entry) {
        Intent intent = fireIntent(context, entry.notificationId, entry.testToken)
                .putExtra("notificationId", entry.notificationId)
                .putExtra("triggerAtMillis", entry.triggerAtMillis)
                .putExtra("deviceTestToken", entry.testToken)
                .putExtra("requestedMode", entry.requestedMode.value)
                .putExtra("effectiveMode", entry.effectiveMode.value)
                .putExtra("title", entry.title)
                .putExtra("content", entry.content)
                .putExtra("payload", entry.payload)
                .putExtra("soundUri", entry.soundUri)
                .putExtra("notificationSoundKey", entry.notificationSoundKey);
        // The request code is the notification id. FLAG_UPDATE_CURRENT puts the new extras into a
        // matching PendingIntent that already exists, instead of creating a second one.
        return PendingIntent.getBroadcast(context, entry.notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The alarm of one id (and device-test token), as the system matches it: extras aside. */
    private static Intent fireIntent(Context context, int notificationId, String testToken) {
        Uri.Builder data = new Uri.Builder().scheme("reminder-alarm").authority("fire")
                .appendPath(String.valueOf(notificationId));
        if (testToken != null) {
            data.appendQueryParameter("token", testToken);
        }
        return new Intent(context, LocalAlarmRingReceiver.class)
                .setAction("com.calrevan.reminder_app.local_alarm_ring.FIRE")
                .setData(data.build());
    }

    private static PendingIntent existingAlarm(Context context, int notificationId, String testToken) {
        // FLAG_NO_CREATE gives null when no matching PendingIntent exists, so this looks up an
        // alarm without creating one.
        return PendingIntent.getBroadcast(context, notificationId, fireIntent(context, notificationId, testToken),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelAlarm(Context context, int notificationId, String testToken) {
        PendingIntent alarm = existingAlarm(context, notificationId, testToken);
        if (alarm != null) {
            context.getSystemService(AlarmManager.class).cancel(alarm);
            // Cancelling the PendingIntent as well means existingAlarm returns null afterwards,
            // which buildDiagnostics reports as alarmSet false.
            alarm.cancel();
        }
    }

    /** Cancels a scheduled reminder and drops it from the schedule. */
    public static void cancel2(Context context, int notificationId) {
        synchronized (INSTANCE) {
            Map<Integer, AlarmRingEntry> entries = loadEntries(context);
            if (entries.remove(notificationId) != null) {
                saveEntries(context, entries);
            }
            // Runs even when the id was not in the schedule. With a null token it only matches the
            // token-free alarm.
            cancelAlarm(context, notificationId, null);
        }
    }

    /**
     * Sets again the alarm of every scheduled reminder, which a reboot clears. A reminder whose time
     * passed meanwhile is posted now and leaves the schedule.
     */
    public static void restoreReminders(Context context, String action) {
        synchronized (INSTANCE) {
            Map<Integer, AlarmRingEntry> entries = loadEntries(context);
            long now = System.currentTimeMillis();
            // Loops over a copy because the map is changed inside the loop. For example, with now
            // at 1000, an entry due at 900 is posted and removed, and an entry due at 2000 is set
            // again.
            for (AlarmRingEntry entry : new ArrayList<>(entries.values())) {
                if (entry.triggerAtMillis <= now) {
                    showNotification(context, entry, true);
                    entries.remove(entry.notificationId);
                } else {
                    ScheduleResult result = scheduleEntry(context, entry);
                    // A failed reschedule keeps the entry as it was stored, so a later restore
                    // tries it again.
                    if (result.outcome != ScheduleOutcome.FAILED) {
                        entries.put(entry.notificationId, result.entry);
                    }
                }
            }
            // The schedule is written once, after every entry has been handled.
            saveEntries(context, entries);
            Log.i(TAG, "restored native reminders action=" + action + " count=" + entries.size());
        }
    }

    /**
     * Posts the reminder as a notification on its sound's channel; a tap opens the app. Without
     * alert it is posted silently. Answers whether it was posted.
     */
    public static boolean showNotification(Context context, AlarmRingEntry entry, boolean alert) {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            if (!notificationManager.areNotificationsEnabled()) {
                // Returns false without posting when notifications are disabled, and the caller
                // decides what to do.
                return false;
            }
            // getIdentifier returns 0 when there is no app_icon drawable, and then the
            // application's own icon is used.
            int iconId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    NotificationSounds.ensureChannel(context, entry.notificationSoundKey))
                    .setSmallIcon(iconId == 0 ? context.getApplicationInfo().icon : iconId)
                    .setContentTitle(entry.title)
                    .setContentText(entry.content)
                    .setCategory("reminder")
                    .setPriority(1)
                    .setAutoCancel(true)
                    .setSilent(!alert)
                    .setContentIntent(createTapIntent(context, entry.notificationId, entry.payload, null, false));
            // Because the notification id is reused, posting the same reminder again replaces its
            // notification.
            notificationManager.notify(entry.notificationId, builder.build());
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "post native reminder failed id=" + entry.notificationId, e);
            return false;
        }
    }

    /**
     * Opens the app with reminder://notification-tap, which PermissionHelper.handleNotificationTap
     * reads: the ring token stops that ring; acknowledgeRing stops the ring of the payload's owner.
     */
    public static PendingIntent createTapIntent(Context context, int notificationId, String payload,
            String alarmRingToken, boolean acknowledgeRing) {
        Uri.Builder data = new Uri.Builder().scheme("reminder").authority("notification-tap");
        if (alarmRingToken != null) {
            data.appendQueryParameter("alarmRingToken", alarmRingToken);
        }
        data.appendQueryParameter("acknowledgeRing", String.valueOf(acknowledgeRing));
        if (payload != null) {
            data.appendQueryParameter("targetRoute", payload);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, data.build(), context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is the notification id, and the data URI differs by token and payload.
        // FLAG_UPDATE_CURRENT refreshes a matching PendingIntent that already exists.
        return PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * "alarmringtone://<name>" becomes the bundled raw sound of that name, or null when there is
     * none; a blank URI is null; any other URI stays as it is.
     */
    public static String resolveSoundUri(Context context, String soundUri) {
        if (soundUri == null || StringsKt.isBlank(soundUri)) {
            return null;
        }
        if (!soundUri.startsWith(BUNDLED_SOUND_SCHEME)) {
            return soundUri;
        }
        String name = soundUri.substring(BUNDLED_SOUND_SCHEME.length());
        String packageName = context.getPackageName();
        if (!SOUND_NAME_PATTERN.matches(name) || context.getResources().getIdentifier(name, "raw", packageName) == 0) {
            return null;
        }
        return "android.resource://" + packageName + "/raw/" + name;
    }

    /** Selects the notification sound of reminders, the scheduled ones included. */
    public static void updateSoundKey(Context context, String key) {
        String soundKey = NotificationSounds.normalizeSoundKey(key);
        NotificationSounds.ensureChannel(context, soundKey);
        synchronized (INSTANCE) {
            // The selected key is committed before any entry changes. If commit returns false,
            // this throws and the entries keep their old key.
            if (!prefs(context).edit().putString("notificationSoundKey", soundKey).commit()) {
                throw new IllegalStateException("Check failed.");
            }
            Map<Integer, AlarmRingEntry> entries = loadEntries(context);
            for (AlarmRingEntry entry : new ArrayList<>(entries.values())) {
                AlarmRingEntry updated = AlarmRingEntry.copy$default(entry, null, null, soundKey, 32 | 128);
                // The return value is ignored because the call is only made to rewrite, through
                // FLAG_UPDATE_CURRENT, the extras of the alarm already set, without changing its
                // time.
                createFireIntent(context, updated);
                entries.put(entry.notificationId, updated);
            }
            saveEntries(context, entries);
        }
    }

    public static Map<String, Object> buildDiagnostics(Context context) {
        List<Map<String, Object>> scheduled = new ArrayList<>();
        // The lock is held only while reading the schedule; the device-wide values below need no
        // lock.
        synchronized (INSTANCE) {
            for (AlarmRingEntry entry : loadEntries(context).values()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("notificationId", entry.notificationId);
                item.put("triggerAtMillis", entry.triggerAtMillis);
                item.put("requestedMode", entry.requestedMode.value);
                item.put("effectiveMode", entry.effectiveMode.value);
                // Whether the system still holds the alarm that fires this entry.
                item.put("alarmSet", existingAlarm(context, entry.notificationId, null) != null);
                scheduled.add(item);
            }
        }
        Map<String, Object> diagnostics = new LinkedHashMap<>();
        diagnostics.put("sdkInt", Build.VERSION.SDK_INT);
        // Uses the same rule for exact alarms as scheduleEntry.
        diagnostics.put("exactAlarmsAllowed", Build.VERSION.SDK_INT < 31
                || context.getSystemService(AlarmManager.class).canScheduleExactAlarms());
        diagnostics.put("notificationsEnabled", NotificationManagerCompat.from(context).areNotificationsEnabled());
        diagnostics.put("entries", scheduled);
        return diagnostics;
    }

    private static SharedPreferences prefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("local_alarm_ring_schedule", 0);
    }

    /** The stored schedule, by notification id; unreadable storage counts as empty. */
    public static Map<Integer, AlarmRingEntry> loadEntries(Context context) {
        Map<Integer, AlarmRingEntry> entries = new LinkedHashMap<>();
        try {
            // A schedule that was never written reads as the empty array.
            JSONArray stored = new JSONArray(prefs(context).getString("entries", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject item = stored.getJSONObject(i);
                // A missing required field throws JSONException, and an unknown mode name makes
                // valueOf throw IllegalArgumentException. The catch is outside the loop, so items
                // read before the bad one are kept and the rest are dropped.
                AlarmRingEntry entry = new AlarmRingEntry(item.getInt("notificationId"), item.getLong("triggerAtMillis"),
                        item.getString("title"), item.getString("content"), optionalString(item, "payload"),
                        optionalString(item, "soundUri"), RingMode.valueOf(item.getString("requestedMode")),
                        EffectiveMode.valueOf(item.getString("effectiveMode")), null,
                        item.getString("notificationSoundKey"));
                // If an id appears twice, the later item wins.
                entries.put(entry.notificationId, entry);
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.w(TAG, "unreadable native reminder schedule", e);
        }
        return entries;
    }

    public static void saveEntries(Context context, Map<Integer, AlarmRingEntry> entries) {
        JSONArray stored = new JSONArray();
        try {
            for (AlarmRingEntry entry : entries.values()) {
                // org.json's put removes the key when the value is null. A null payload or
                // soundUri is therefore left out, and optionalString reads it back as null.
                stored.put(new JSONObject()
                        .put("notificationId", entry.notificationId)
                        .put("triggerAtMillis", entry.triggerAtMillis)
                        .put("title", entry.title)
                        .put("content", entry.content)
                        .put("payload", entry.payload)
                        .put("soundUri", entry.soundUri)
                        .put("requestedMode", entry.requestedMode.name())
                        .put("effectiveMode", entry.effectiveMode.name())
                        .put("notificationSoundKey", entry.notificationSoundKey));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously and reports success, and a failed write becomes an
        // IllegalStateException.
        if (!prefs(context).edit().putString("entries", stored.toString()).commit()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    private static String optionalString(JSONObject item, String key) throws JSONException {
        return item.has(key) ? item.getString(key) : null;
    }
}

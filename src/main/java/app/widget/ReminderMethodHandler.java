/*
 * Routes Flutter method-channel calls either to the reminder and alarm-ring backend or to the
 * to-do widget store, depending on the kind given at construction. For widget calls, the argument
 * map becomes a JSONObject and each method name picks a task that is passed to
 * WidgetHelper.fileStore. Methods that change widget data then send a package-scoped broadcast,
 * and any exception becomes a single error reply. Reminder calls read typed arguments, apply
 * defaults and call the scheduler, ring service, device-test and diagnostics singletons. They hold
 * the scheduler, diagnostics or device-test monitor while stored entries or records are read or
 * rewritten. Each branch either replies itself or hands the result to a task or worker that
 * receives it.
 */
package app.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.calrevan.reminder_app.LocalAlarmRingService;

import alarmring.AlarmRingEntry;
import alarmring.AtTimeComparator;
import alarmring.LocalAlarmRingScheduler;
import alarmring.LocalReminderTest;
import alarmring.RingMode;
import alarmring.ScheduleOutcome;
import alarmring.ScheduleResult;
import app.channel.TaskRunnable;
import app.device.DeviceIdRingtoneManager;
import app.http2.TaskRunner;
import app.permissions.PermissionHelper;
import app.platform.PrivacyConsent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Method channel handler: kind 0 serves the reminder channel, any other kind serves the
 * to-do widget store.
 */
public final class ReminderMethodHandler implements MethodChannel.MethodCallHandler {

    /**
     * Supplies the Android context, the ringtone manager and the runOnThread helper that reminder
     * methods use; being final, it is fixed for the handler's life.
     */
    public final ReminderPlugin host;
    /**
     * Chooses the branch in onMethodCall: 0 serves reminder methods and every other value serves
     * the widget store, so one handler instance serves only one of the two method sets.
     */
    public final int kind;

    public ReminderMethodHandler(ReminderPlugin host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 0:
                // Reminder calls are answered inside handleCall on the calling thread, except for
                // the cases that pass the result to runOnThread.
                handleCall(call, result);
                return;
            default:
                // The executor is used only by complete, which answers from a worker task instead
                // of replying inside this switch.
                Executor executor = ThreadPools.executor;
                Context context = this.host.context;
                WidgetHelper widget = WidgetHelper.fileStore;
                try {
                    Object arg = call.arguments;
                    // A non-map argument, including null, becomes an empty payload, so optString
                    // lookups return their empty defaults while getJSONObject and getLong throw
                    // JSONException, which the catch below turns into the store error.
                    final JSONObject payload = new JSONObject(arg instanceof Map ? (Map<?, ?>) arg : Collections.emptyMap());
                    JSONObject response = null;
                    // owner is the empty string when the caller omits it, and the tasks below
                    // receive that value unchanged.
                    String owner = payload.optString("owner");
                    // A null method name gets notImplemented, and because contains(null) is false
                    // for the list further down, no broadcast follows.
                    if (call.method == null) {
                        result.notImplemented();
                    } else switch (call.method) {
                        case "available":
                            result.success(true);
                            break;
                        case "setContext":
                            // Most cases hand a task object to widget.locked and reply with the
                            // value it returns; the cast on each line must match that value's
                            // type, and a mismatch throws ClassCastException into the catch below.
                            String contextOutcome = (String) widget.locked(context, new TaskRunner(context, payload, 6));
                            result.success(contextOutcome);
                            break;
                        case "status":
                            // status and clear reply with the JSONObject's string form rather than
                            // a map.
                            Object locked = widget.locked(context, new WidgetStateTask(context, owner, 1));
                            result.success(((JSONObject) locked).toString());
                            break;
                        case "complete":
                            // No reply is sent here: TaskRunnable receives the result on the
                            // executor and must answer it later, and complete is not in the
                            // broadcast list below.
                            executor.execute(new TaskRunnable(context, owner, payload, result, 3));
                            break;
                        case "installGrant":
                            JSONObject grant = payload.getJSONObject("grant");
                            JSONObject headers = payload.getJSONObject("headers");
                            Boolean installed = (Boolean) widget.locked(context, new CredentialStoreTask(context, owner, grant, headers, 1));
                            result.success(installed);
                            break;
                        case "updateHeaders":
                            JSONObject updateHeaders = payload.getJSONObject("headers");
                            Boolean headersOutcome = (Boolean) widget.locked(context, new DispatchTask(context, owner, updateHeaders, 2));
                            result.success(headersOutcome);
                            break;
                        case "publish":
                            // getLong and getJSONObject throw when revision or snapshot is
                            // missing, so an incomplete publish is rejected before
                            // saveTaskSnapshot runs.
                            long revision = payload.getLong("revision");
                            JSONObject snapshot = payload.getJSONObject("snapshot");
                            // saveTaskSnapshot is called directly rather than through
                            // widget.locked, and its return value is the reply.
                            result.success(widget.saveTaskSnapshot(revision, context, owner, snapshot));
                            break;
                        case "invalidate":
                            Long removedId;
                            // isNull is true both for a missing key and for an explicit null, so
                            // either passes a null id. Example: "42" gives 42L, while "4x" throws
                            // NumberFormatException, which the catch below reports.
                            if (payload.isNull("removedId")) {
                                removedId = null;
                            } else {
                                String removedIdString = payload.getString("removedId");
                                removedId = Long.parseLong(removedIdString);
                            }
                            Boolean invalidated = (Boolean) widget.locked(context, new DispatchTask(context, owner, removedId, 1));
                            result.success(invalidated);
                            break;
                        case "beginRead":
                            // beginRead reads the stored config directly and returns only its
                            // owner and revision as a JSON string; missing fields become "" and 0.
                            JSONObject accepted = widget.loadConfig(context);
                            response = new JSONObject().put("owner", accepted.optString("owner")).put("revision", accepted.optLong("revision"));
                            result.success(response.toString());
                            break;
                        case "consumeChanged":
                            Boolean consumed = (Boolean) widget.locked(context, new WidgetStateTask(context, owner, 0));
                            result.success(consumed);
                            break;
                        case "clear":
                            Object cleared = widget.locked(context, new CredentialReset(context, 1));
                            result.success(((JSONObject) cleared).toString());
                            break;
                        default:
                            result.notImplemented();
                            break;
                    }
                    // Methods that change widget data tell the widgets to refresh.
                    if (Arrays.asList(new String[]{"setContext", "clear", "installGrant", "publish", "invalidate"})
                            .contains(call.method)) {
                        // setPackage limits delivery to this app's own components. The broadcast
                        // is sent only when the switch finished without throwing, because any
                        // exception jumps straight to the catch.
                        context.sendBroadcast(new Intent("com.calrevan.reminder.TODO_WIDGET_CHANGED").setPackage(context.getPackageName()));
                    }
                } catch (Exception e) {
                    // Every failure in the widget path, whether a missing JSON field, a bad cast
                    // or a number parse, maps to this one error code with no details.
                    result.error("TODO_WIDGET_STORE_FAILED", "Could not update to-do widgets", null);
                }
                return;
        }
    }

    /**
     * Each case reads arguments with unchecked casts, so a wrongly typed argument throws
     * ClassCastException out of this method instead of producing an error reply.
     */
    private void handleCall(MethodCall methodCall, MethodChannel.Result result) {
        try {
            ReminderPlugin reminderPlugin = this.host;
            if (methodCall.method == null) {
                result.notImplemented();
                return;
            }
            switch (methodCall.method) {
                case "scheduleNativeReminder": {
                    // notificationId must arrive as an Integer, while triggerAtMillis accepts any
                    // Number and is widened to long, so a value sent as either Integer or Long
                    // works.
                    Integer notificationId = (Integer) methodCall.argument("notificationId");
                    Number triggerAtNumber = (Number) methodCall.argument("triggerAtMillis");
                    Long triggerAtMillis = triggerAtNumber != null ? Long.valueOf(triggerAtNumber.longValue()) : null;
                    if (notificationId == null || triggerAtMillis == null) {
                        result.error("INVALID_ARGUMENT", "notificationId and triggerAtMillis are required", null);
                        return;
                    }
                    // An explicit requestedMode string wins; when it is absent or unknown,
                    // playSound decides and defaults to true. Example: no requestedMode with
                    // playSound false gives REGULAR, and neither argument gives ALARM.
                    RingMode requestedMode = LocalReminderTest.findStreamTypeByValue((String) methodCall.argument("requestedMode"));
                    if (requestedMode == null) {
                        Boolean playSound = (Boolean) methodCall.argument("playSound");
                        requestedMode = (playSound != null ? playSound.booleanValue() : true) ? RingMode.ALARM : RingMode.REGULAR;
                    }
                    LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
                    Context context = reminderPlugin.context;
                    String title = (String) methodCall.argument("title");
                    String content = (String) methodCall.argument("content");
                    // Null title and content become empty strings; payload and soundUri are passed
                    // through and may be null.
                    ScheduleResult scheduleResult = scheduler.scheduleReminder(context, notificationId.intValue(), triggerAtMillis.longValue(), title == null ? "" : title, content == null ? "" : content, (String) methodCall.argument("payload"), (String) methodCall.argument("soundUri"), requestedMode);
                    // LinkedHashMap keeps the reply keys in insertion order; effectiveMode is null
                    // when the scheduler reports none.
                    Map<String, Object> response = new LinkedHashMap<>();
                    response.put("outcome", scheduleResult.outcome.value);
                    response.put("requestedMode", scheduleResult.requestedMode.value);
                    response.put("effectiveMode", scheduleResult.effectiveMode != null ? scheduleResult.effectiveMode.value : null);
                    response.put("errorCode", scheduleResult.errorCode);
                    result.success(response);
                    return;
                }
                case "scheduleNativeAlarmRing": {
                    // Takes the same arguments and defaults as scheduleNativeReminder and calls
                    // the same scheduleReminder, so both method names give the same reply.
                    Integer notificationId = (Integer) methodCall.argument("notificationId");
                    Number triggerAtNumber = (Number) methodCall.argument("triggerAtMillis");
                    Long triggerAtMillis = triggerAtNumber != null ? Long.valueOf(triggerAtNumber.longValue()) : null;
                    if (notificationId == null || triggerAtMillis == null) {
                        result.error("INVALID_ARGUMENT", "notificationId and triggerAtMillis are required", null);
                        return;
                    }
                    RingMode requestedMode = LocalReminderTest.findStreamTypeByValue((String) methodCall.argument("requestedMode"));
                    if (requestedMode == null) {
                        Boolean playSound = (Boolean) methodCall.argument("playSound");
                        requestedMode = (playSound != null ? playSound.booleanValue() : true) ? RingMode.ALARM : RingMode.REGULAR;
                    }
                    LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
                    Context context = reminderPlugin.context;
                    String title = (String) methodCall.argument("title");
                    String content = (String) methodCall.argument("content");
                    ScheduleResult scheduleResult = scheduler.scheduleReminder(context, notificationId.intValue(), triggerAtMillis.longValue(), title == null ? "" : title, content == null ? "" : content, (String) methodCall.argument("payload"), (String) methodCall.argument("soundUri"), requestedMode);
                    Map<String, Object> response = new LinkedHashMap<>();
                    response.put("outcome", scheduleResult.outcome.value);
                    response.put("requestedMode", scheduleResult.requestedMode.value);
                    response.put("effectiveMode", scheduleResult.effectiveMode != null ? scheduleResult.effectiveMode.value : null);
                    response.put("errorCode", scheduleResult.errorCode);
                    result.success(response);
                    return;
                }
                case "getNativeReminderScheduleTargets": {
                    LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
                    Context context = reminderPlugin.context;
                    Map<Integer, String> targets;
                    // Holding the scheduler monitor keeps this read from interleaving with
                    // cancelAllNativeAlarmRings, which cancels and rewrites the stored entries
                    // under the same lock.
                    synchronized (scheduler) {
                        Map<Integer, String> collected = new LinkedHashMap<>();
                        for (AlarmRingEntry entry : LocalAlarmRingScheduler.loadEntries(context).values()) {
                            String target = entry.payload;
                            // Entries without a payload are left out, so the map can be smaller
                            // than the stored set; a repeated notificationId keeps the last
                            // payload seen.
                            if (target != null) {
                                collected.put(entry.notificationId, target);
                            }
                        }
                        targets = collected;
                    }
                    result.success(targets);
                    return;
                }
                case "cancelNativeAlarmRing": {
                    Integer notificationId = (Integer) methodCall.argument("notificationId");
                    // A missing id replies INVALID_ARGUMENT. Otherwise cancel2 runs and the reply
                    // is true whatever cancel2 found.
                    if (notificationId == null) {
                        result.error("INVALID_ARGUMENT", "notificationId is required", null);
                        return;
                    }
                    LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
                    Context context = reminderPlugin.context;
                    scheduler.cancel2(context, notificationId.intValue());
                    result.success(true);
                    return;
                }
                case "configureNotificationSound": {
                    LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
                    Context context = reminderPlugin.context;
                    String key = (String) methodCall.argument("key");
                    // A missing key falls back to "spiral".
                    scheduler.updateSoundKey(context, key != null ? key : "spiral");
                    result.success(true);
                    return;
                }
                case "getNotificationSoundStatus": {
                    Context context = reminderPlugin.context;
                    String requestedKey = (String) methodCall.argument("key");
                    // Without a key argument the currently selected sound is reported. Either way
                    // the key is normalized before ensureChannel looks up or creates its channel.
                    if (requestedKey == null) {
                        requestedKey = NotificationSounds.getSelectedSoundKey(reminderPlugin.context);
                    }
                    String key = NotificationSounds.normalizeSoundKey(requestedKey);
                    String channelId = NotificationSounds.ensureChannel(context, key);
                    int sdkInt = Build.VERSION.SDK_INT;
                    NotificationChannel channel;
                    NotificationManager notificationManager;
                    // Notification channels exist only from API 26. Below that, or without a
                    // NotificationManager, channel stays null, so channelExists is false and
                    // importance and soundUri are null.
                    if (sdkInt >= 26 && (notificationManager = context.getSystemService(NotificationManager.class)) != null) {
                        channel = notificationManager.getNotificationChannel(channelId);
                    } else {
                        channel = null;
                    }
                    String soundUri;
                    Uri sound;
                    if (channel != null && (sound = channel.getSound()) != null) {
                        soundUri = sound.toString();
                    } else {
                        soundUri = null;
                    }
                    Map<String, Object> status = new LinkedHashMap<>();
                    status.put("key", key);
                    status.put("channelId", channelId);
                    status.put("channelExists", channel != null);
                    status.put("importance", channel != null ? Integer.valueOf(channel.getImportance()) : null);
                    status.put("soundUri", soundUri);
                    // hasUserSetSound is called only on API 30 and above; on older versions the
                    // field is null.
                    status.put("userSetSound", sdkInt >= 30 && channel != null ? Boolean.valueOf(channel.hasUserSetSound()) : null);
                    // Below API 26 sound counts as enabled; otherwise isSoundAudible decides, and
                    // it receives null when no channel was found.
                    status.put("soundEnabled", sdkInt < 26 ? Boolean.TRUE : NotificationSounds.isSoundAudible(channel));
                    // The user replaced the sound the app assigned to this channel.
                    status.put("overridden", channel != null && channel.getSound() != null
                            && !Objects.equals(channel.getSound(), NotificationSounds.getSoundUri(context, key)));
                    result.success(status);
                    return;
                }
                case "setAlarmRingOwner": {
                    Context context = reminderPlugin.context;
                    // The owner argument is passed to PermissionHelper as given, null included,
                    // and the reply is always true.
                    PermissionHelper.setAlarmOwner(context, (String) methodCall.argument("owner"));
                    result.success(true);
                    return;
                }
                case "stopNativeAlarmRing": {
                    LocalAlarmRingService runningService = LocalAlarmRingService.instance;
                    Context context = reminderPlugin.context;
                    // Replies with stopAlarmService's return value, without checking any owner or
                    // ring token.
                    result.success(LocalReminderTest.stopAlarmService(context));
                    return;
                }
                case "stopActiveAlarmRing": {
                    LocalAlarmRingService runningService = LocalAlarmRingService.instance;
                    Context context = reminderPlugin.context;
                    String owner = (String) methodCall.argument("owner");
                    String ringToken = (String) methodCall.argument("ringToken");
                    LocalAlarmRingService service = LocalAlarmRingService.instance;
                    // Stopping needs four checks in order: the caller's owner equals the owner
                    // stored in local_alarm_ring_control, the running service has that same owner,
                    // a ringToken was given, and dismissRingForToken accepts it. The && chain
                    // means dismissRingForToken runs only when the first three hold.
                    boolean stopped = owner != null && owner.equals(context.getSharedPreferences("local_alarm_ring_control", 0).getString("owner", null)) && Objects.equals(service != null ? service.owner : null, owner) && ringToken != null && LocalReminderTest.dismissRingForToken(ringToken, "app_stop");
                    // The attempt is logged either way, as app_stop:stopped or app_stop:ignored.
                    LocalReminderTest.diagnosticsInstance.recordDiagnosticEvent(context, "interaction", "app_stop:".concat(stopped ? "stopped" : "ignored"), 0);
                    result.success(stopped);
                    return;
                }
                case "getActiveAlarmRing": {
                    String owner = (String) methodCall.argument("owner");
                    // An owner that differs from the stored control owner is treated as absent, so
                    // that caller never receives a ring token.
                    if (owner != null) {
                        Context context = reminderPlugin.context;
                        if (!owner.equals(context.getSharedPreferences("local_alarm_ring_control", 0).getString("owner", null))) {
                            owner = null;
                        }
                    }
                    LocalAlarmRingService service = LocalAlarmRingService.instance;
                    Object ringToken = null;
                    // A token is returned only while a service instance exists, is not idle and
                    // belongs to the checked owner. Otherwise the map holds ringToken with a null
                    // value, which singletonMap allows.
                    if (service != null && !service.idle && owner != null && Objects.equals(service.owner, owner)) {
                        ringToken = service.alarmId;
                    }
                    result.success(Collections.singletonMap("ringToken", ringToken));
                    return;
                }
                case "listSystemRingtones":
                    // runOnThread is handed the result, so this case sends no reply itself.
                    reminderPlugin.runOnThread(result, "list-system-ringtones", new AlarmCallback(reminderPlugin, 1));
                    return;
                case "getRingtoneTitle": {
                    String uri = (String) methodCall.argument("uri");
                    // The uri, possibly null, goes into the task that runOnThread runs, and
                    // runOnThread also receives the result.
                    reminderPlugin.runOnThread(result, "resolve-ringtone-title", new TaskRunner(reminderPlugin, uri, 3));
                    return;
                }
                case "playSystemRingtone": {
                    DeviceIdRingtoneManager ringtones = reminderPlugin.ringtones;
                    // Replies with playPreview's return value; the second argument is passed as
                    // null.
                    result.success(ringtones.playPreview((String) methodCall.argument("uri"), null));
                    return;
                }
                case "stopSystemRingtone": {
                    DeviceIdRingtoneManager ringtones = reminderPlugin.ringtones;
                    ringtones.stopRingtone();
                    result.success(true);
                    return;
                }
                case "previewAlarmSound": {
                    DeviceIdRingtoneManager ringtones = reminderPlugin.ringtones;
                    String fileName = (String) methodCall.argument("fileName");
                    ActionRunnable stopPreview = (ActionRunnable) ringtones.receiver;
                    Handler handler = (Handler) ringtones.handler;
                    boolean previewStarted = false;
                    // Only names matching SOUND_NAME_PATTERN are played. Anything else, including
                    // null, replies false without stopping current playback.
                    String bundledName = fileName != null && LocalAlarmRingScheduler.SOUND_NAME_PATTERN.matches(fileName) ? fileName : null;
                    if (bundledName != null) {
                        // Any running preview is stopped before a new player is created.
                        ringtones.stopPlayback();
                        MediaPlayer mediaPlayer = null;
                        try {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(4).build());
                            Context ringtoneContext = (Context) ringtones.context;
                            mediaPlayer.setDataSource(ringtoneContext, Uri.parse("android.resource://" + ringtoneContext.getPackageName() + "/raw/" + bundledName));
                            // prepare runs synchronously, so a missing or unreadable resource
                            // throws here and lands in the catch.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            // Stored only after start succeeds; a failed prepare releases the
                            // player below.
                            ringtones.mediaPlayer = mediaPlayer;
                            // The preview stops by itself after 30 seconds.
                            handler.removeCallbacks(stopPreview);
                            // Removing the earlier callback first leaves one pending stop, so a
                            // preview restarted 20 seconds into another still plays its full 30
                            // seconds.
                            handler.postDelayed(stopPreview, 30000L);
                            previewStarted = true;
                        } catch (Throwable error) {
                            Log.w("ReminderNative", "bundled alarm preview failed: " + error.getMessage());
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            previewStarted = false;
                        }
                    }
                    result.success(previewStarted);
                    return;
                }
                case "stopAlarmSoundPreview": {
                    DeviceIdRingtoneManager ringtones = reminderPlugin.ringtones;
                    ringtones.stopPlayback();
                    result.success(true);
                    return;
                }
                case "getDefaultAlarmUri": {
                    DeviceIdRingtoneManager ringtones = reminderPlugin.ringtones;
                    result.success(ringtones.getAlarmSoundUri());
                    return;
                }
                case "getDefaultNotificationUri": {
                    DeviceIdRingtoneManager ringtones = reminderPlugin.ringtones;
                    result.success(ringtones.getNotificationSoundUri());
                    return;
                }
                case "getNativeReminderScheduleDiagnostics": {
                    LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
                    Context context = reminderPlugin.context;
                    result.success(scheduler.buildDiagnostics(context));
                    return;
                }
                case "getReminderRingDiagnostics": {
                    LocalReminderTest diagnostics = LocalReminderTest.diagnosticsInstance;
                    Context context = reminderPlugin.context;
                    List events;
                    // The preference reads, filtering and sorting all run while holding the
                    // diagnostics instance's monitor.
                    synchronized (diagnostics) {
                        SharedPreferences preferences = context.getSharedPreferences("local_reminder_ring_diagnostics", 0);
                        JSONArray merged = new JSONArray();
                        for (String preferenceKey : Arrays.asList(new String[]{"events", "interactions"})) {
                            JSONArray stored;
                            try {
                                // A missing key yields "[]" and a corrupt value yields an empty
                                // array, so one bad list does not hide the other. A stored element
                                // that is not an object still makes getJSONObject throw
                                // JSONException.
                                stored = new JSONArray(preferences.getString(preferenceKey, "[]"));
                            } catch (Throwable error) {
                                stored = new JSONArray();
                            }
                            int length = stored.length();
                            for (int i = 0; i < length; i++) {
                                merged.put(stored.getJSONObject(i));
                            }
                        }
                        // Only events from the last seven days are reported.
                        long cutoff = System.currentTimeMillis() - 604800000L;
                        List recent = new ArrayList();
                        int count = merged.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject event = merged.optJSONObject(i);
                            Map<String, Object> entry;
                            // Events without an at field read as 0 and are dropped. Example: a
                            // time of 1,000,000,000,000 gives a cutoff of 999,395,200,000, so an
                            // event at 999,000,000,000 is skipped and one at 999,500,000,000 is
                            // kept.
                            if (event == null || event.optLong("at") < cutoff) {
                                entry = null;
                            } else {
                                // A missing id reads as 0 and a missing stage as "".
                                Integer id = event.optInt("id");
                                String stage = event.optString("stage");
                                Long at = event.optLong("at");
                                String code = event.optString("code");
                                // A blank code is sent as null, so callers see a single form for
                                // no code.
                                if (isBlank(code)) {
                                    code = null;
                                }
                                entry = new LinkedHashMap<>();
                                entry.put("id", id);
                                entry.put("stage", stage);
                                entry.put("at", at);
                                entry.put("code", code);
                            }
                            if (entry != null) {
                                recent.add(entry);
                            }
                        }
                        // The merged events and interactions are reordered by AtTimeComparator
                        // rather than kept in their stored order.
                        Collections.sort(recent, new AtTimeComparator());
                        events = recent;
                    }
                    result.success(events);
                    return;
                }
                case "startReminderDeviceTest": {
                    LocalReminderTest deviceTest = LocalReminderTest.instance;
                    Context context = reminderPlugin.context;
                    String scope = (String) methodCall.argument("scope");
                    if (scope == null) {
                        scope = "";
                    }
                    Integer delayArgument = (Integer) methodCall.argument("delaySeconds");
                    int delaySeconds = delayArgument != null ? delayArgument.intValue() : 1;
                    String soundUri = (String) methodCall.argument("soundUri");
                    Map testStatus;
                    // Holding the device-test monitor makes the check for a running test and the
                    // creation of a new one a single step, so two overlapping calls here cannot
                    // both start a test.
                    synchronized (deviceTest) {
                        deviceTest.ensureScope(context, scope);
                        JSONObject record = LocalReminderTest.loadTestRecord(context);
                        // An existing record blocks a new test only while it is marked active and
                        // isTestActiveForToken accepts its token; otherwise a new test may start.
                        if (record == null || !record.optBoolean("active") || !deviceTest.isTestActiveForToken(context, record.optString("token"))) {
                            // A new test needs privacy consent and no ring service instance. If
                            // either check fails, the reply is just errorCode privacy_or_ring_busy
                            // and nothing is saved.
                            if (!PrivacyConsent.INSTANCE.isPrivacyAgreed(context) || LocalAlarmRingService.instance != null) {
                                testStatus = Collections.singletonMap("errorCode", "privacy_or_ring_busy");
                            } else {
                                // Any previous test is cancelled before the new record replaces
                                // it.
                                deviceTest.cancelTest(context, true);
                                long now = System.currentTimeMillis();
                                String token = UUID.randomUUID().toString();
                                // The delay is clamped to 1..30 seconds; the test expires two minutes after it fires.
                                long triggerAt = (Math.max(1, Math.min(delaySeconds, 30)) * 1000L) + now;
                                // Example: delaySeconds 45 is clamped to 30, so triggerAt is now
                                // plus 30000 and expiresAt is now plus 150000. A delay of 0, or a
                                // missing delay, gives triggerAt of now plus 1000.
                                long expiresAt = triggerAt + 120000L;
                                JSONObject testRecord = new JSONObject();
                                testRecord.put("token", token);
                                testRecord.put("createdAt", now);
                                testRecord.put("triggerAt", triggerAt);
                                testRecord.put("expiresAt", expiresAt);
                                testRecord.put("active", true);
                                // The requested sound is resolved once at start and stored in the
                                // record.
                                testRecord.put("soundUri", LocalAlarmRingScheduler.resolveSoundUri(context, soundUri));
                                testRecord.put("stages", new JSONArray());
                                if (!LocalReminderTest.saveTestRecord(context, testRecord)) {
                                    // A record that cannot be saved stops the call before any
                                    // alarm is scheduled; this exception is not caught in
                                    // handleCall.
                                    throw new IllegalStateException("Check failed.");
                                }
                                // The guard notification is built from the saved record and
                                // scheduled directly through scheduleEntry.
                                ScheduleResult scheduleResult = LocalAlarmRingScheduler.scheduleEntry(context, LocalReminderTest.buildGuardNotification(context, testRecord));
                                // The stage records the scheduler's errorCode when there is one,
                                // otherwise the outcome value.
                                deviceTest.recordStage(context, "scheduled", scheduleResult.errorCode != null ? scheduleResult.errorCode : scheduleResult.outcome.value, -7816);
                                if (scheduleResult.outcome == ScheduleOutcome.FAILED) {
                                    // A FAILED schedule ends the test at once with
                                    // schedule_failed, before the status below is read.
                                    LocalReminderTest.stopTestWithCode(context, "schedule_failed");
                                }
                                testStatus = deviceTest.getTestStatus(context);
                            }
                        } else {
                            // A test that is already running is not restarted; its current status
                            // is returned instead.
                            testStatus = deviceTest.getTestStatus(context);
                        }
                    }
                    result.success(testStatus);
                    return;
                }
                case "setReminderDeviceTestScope": {
                    LocalReminderTest deviceTest = LocalReminderTest.instance;
                    Context context = reminderPlugin.context;
                    String scope = (String) methodCall.argument("scope");
                    if (scope == null) {
                        scope = "";
                    }
                    // A null scope has already been turned into the empty string before
                    // ensureScope sees it.
                    deviceTest.ensureScope(context, scope);
                    result.success(true);
                    return;
                }
                case "invalidateReminderDeviceTestScope": {
                    LocalReminderTest deviceTest = LocalReminderTest.instance;
                    Context context = reminderPlugin.context;
                    String scope = (String) methodCall.argument("scope");
                    if (scope == null) {
                        scope = "";
                    }
                    // resetScope receives the scope, with null mapped to the empty string as in
                    // setReminderDeviceTestScope.
                    deviceTest.resetScope(context, scope);
                    result.success(true);
                    return;
                }
                case "getReminderDeviceTest": {
                    LocalReminderTest deviceTest = LocalReminderTest.instance;
                    Context context = reminderPlugin.context;
                    result.success(deviceTest.getTestStatus(context));
                    return;
                }
                case "confirmReminderDeviceTest": {
                    LocalReminderTest deviceTest = LocalReminderTest.instance;
                    Context context = reminderPlugin.context;
                    String token = (String) methodCall.argument("token");
                    if (token == null) {
                        token = "";
                    }
                    // heard and lockScreen are passed as nullable Booleans, so an omitted answer
                    // reaches updateTestFeedback as null; a missing token becomes "".
                    deviceTest.updateTestFeedback(context, token, (Boolean) methodCall.argument("heard"), (Boolean) methodCall.argument("lockScreen"));
                    result.success(true);
                    return;
                }
                case "cancelReminderDeviceTest": {
                    LocalReminderTest deviceTest = LocalReminderTest.instance;
                    Context context = reminderPlugin.context;
                    // Passes false here, where startReminderDeviceTest and
                    // cancelAllNativeAlarmRings pass true.
                    deviceTest.cancelTest(context, false);
                    result.success(true);
                    return;
                }
                case "cancelAllNativeAlarmRings": {
                    Boolean stopRingingArgument = (Boolean) methodCall.argument("stopRinging");
                    // stopRinging defaults to false, so by default only the scheduled alarms are
                    // removed and the service is not stopped.
                    boolean stopRinging = stopRingingArgument != null ? stopRingingArgument.booleanValue() : false;
                    LocalAlarmRingScheduler scheduler = LocalAlarmRingScheduler.INSTANCE;
                    Context context = reminderPlugin.context;
                    // Each stored alarm is cancelled and the empty map is saved under the
                    // scheduler lock, so getNativeReminderScheduleTargets cannot read entries
                    // part-way through.
                    synchronized (scheduler) {
                        for (AlarmRingEntry entry : LocalAlarmRingScheduler.loadEntries(context).values()) {
                            LocalAlarmRingScheduler.cancelAlarm(context, entry.notificationId, null);
                        }
                        LocalAlarmRingScheduler.saveEntries(context, Collections.emptyMap());
                    }
                    if (stopRinging) {
                        LocalReminderTest deviceTest = LocalReminderTest.instance;
                        deviceTest.cancelTest(reminderPlugin.context, true);
                        // commit writes the cleared diagnostics synchronously before the service
                        // is stopped.
                        reminderPlugin.context.getSharedPreferences("local_reminder_ring_diagnostics", 0).edit().clear().commit();
                        LocalAlarmRingService runningService = LocalAlarmRingService.instance;
                        LocalReminderTest.stopAlarmService(reminderPlugin.context);
                    }
                    result.success(true);
                    return;
                }
                case "migrateRetiredAlarmSounds": {
                    Number userIdNumber = (Number) methodCall.argument("userId");
                    Long userId = userIdNumber != null ? Long.valueOf(userIdNumber.longValue()) : null;
                    String domain = (String) methodCall.argument("domain");
                    String sound = (String) methodCall.argument("sound");
                    List retired = (List) methodCall.argument("retired");
                    // All conditions must hold: userId above 0, domain exactly CN or GLOBAL, a
                    // sound name, and a non-empty retired list. Example: userId 0 or domain "cn"
                    // replies invalid_arguments without starting any work.
                    if (userId != null && userId.longValue() > 0 && Arrays.asList(new String[]{"CN", "GLOBAL"}).contains(domain) && sound != null && retired != null && !retired.isEmpty()) {
                        // Valid requests run through runOnThread, which receives the result, so
                        // this case sends no reply itself.
                        reminderPlugin.runOnThread(result, "migrate-retired-alarm-sounds", new AlarmSoundSync(reminderPlugin, userId.longValue(), domain, sound, retired));
                        return;
                    } else {
                        result.error("invalid_arguments", "Invalid alarm sound migration", null);
                        return;
                    }
                }
                default:
                    result.notImplemented();
                    return;
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. sneakyThrow rethrows it unchanged as an unchecked
            // throw, so it leaves onMethodCall rather than becoming an error reply.
            throw sneakyThrow(e);
        }
    }

    /** True when the text is empty or holds only whitespace. */
    private static boolean isBlank(String text) {
        // An empty string returns true because the loop never runs. Both checks are used so that
        // characters such as the no-break space, which isSpaceChar accepts but isWhitespace does
        // not, also count as blank.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                return false;
            }
        }
        return true;
    }

    /** Rethrows a checked exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so this unchecked cast lets a
        // checked exception escape without a throws clause. The declared return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}

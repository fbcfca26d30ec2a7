/*
 * Repoints pending alarm ring entries from old sounds to a newly chosen sound. invoke resolves the
 * new sound id and every replaced id to URIs through LocalAlarmRingScheduler. It then walks the
 * stored entries and changes those in ALARM mode that use a replaced URI, whose JSON payload names
 * the same domain and user id, and whose trigger time is still ahead. Each changed entry gets a
 * new fire intent and replaces its original in the loaded map, which is saved back only when
 * something changed. The whole pass runs while holding the scheduler singleton's monitor, so it
 * cannot interleave with other code that locks the same object.
 */
package app.widget;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import kotlin.ResultKt;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import alarmring.AlarmRingEntry;
import alarmring.LocalAlarmRingScheduler;
import alarmring.RingMode;

/**
 * Holds the plugin, user, domain and sound ids from construction so the work can run later as a
 * no-argument function; it returns Boolean.TRUE when it finishes without throwing.
 */
public final class AlarmSoundSync implements Function0 {
    public final ReminderPlugin plugin;
    public final String domain;
    public final String soundId;
    public final List replacedSoundIds;
    public final Long userId;

    public AlarmSoundSync(ReminderPlugin reminderPlugin, Long userId, String domain, String soundId, List replacedSoundIds) {
        this.plugin = reminderPlugin;
        this.userId = userId;
        this.domain = domain;
        this.soundId = soundId;
        this.replacedSoundIds = replacedSoundIds;
    }

    @Override
    public final Object invoke() {
        ReminderPlugin reminderPlugin = this.plugin;
        Long userId = this.userId;
        String domain = this.domain;
        String soundId = this.soundId;
        List replacedSoundIds = this.replacedSoundIds;
        LocalAlarmRingScheduler localAlarmRingScheduler = LocalAlarmRingScheduler.INSTANCE;
        Context context = reminderPlugin.context;
        // context is a late-set property of the plugin; reading it before it is set throws rather
        // than going on with null.
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        long longValue = userId.longValue();
        Intrinsics.checkNotNull(domain);
        // Turning the list into a set drops duplicate ids, so each replaced id is resolved only
        // once.
        Iterable soundIds = CollectionsKt.toSet(replacedSoundIds);
        synchronized (localAlarmRingScheduler) {
            // The new sound must resolve, otherwise nothing is changed and the call fails with
            // alarm_sound_missing.
            String resolveSoundUri = LocalAlarmRingScheduler.resolveSoundUri(context, "alarmringtone://".concat(soundId));
            if (resolveSoundUri != null) {
                ArrayList resolvedUris = new ArrayList();
                for (String replacedId : (Iterable<String>) soundIds) {
                    // A replaced id that does not resolve is skipped rather than failing the whole
                    // sync.
                    String resolvedUri = LocalAlarmRingScheduler.resolveSoundUri(context, "alarmringtone://" + replacedId);
                    if (resolvedUri != null) {
                        resolvedUris.add(resolvedUri);
                    }
                }
                Set set = CollectionsKt.toSet(resolvedUris);
                Map loadEntries = LocalAlarmRingScheduler.loadEntries(context);
                int i = 0;
                // The loop walks a copy of the map, so the put below changes loadEntries without
                // touching the collection being iterated.
                for (Map.Entry entry : (Set<Map.Entry>) MapsKt.toMap(loadEntries).entrySet()) {
                    int intValue = ((Number) entry.getKey()).intValue();
                    AlarmRingEntry alarmRingEntry = (AlarmRingEntry) entry.getValue();
                    if (alarmRingEntry.requestedMode == RingMode.ALARM && CollectionsKt.contains(set, alarmRingEntry.soundUri)) {
                        String payload = alarmRingEntry.payload;
                        if (payload != null) {
                            // Only payloads starting with a brace are parsed. A parse error
                            // becomes a Result failure and then null, so a malformed payload
                            // leaves that entry alone instead of ending the loop.
                            if (!StringsKt.startsWith(payload, "{", false)) {
                                payload = null;
                            }
                            if (payload != null) {
                                Object parsed;
                                try {
                                    parsed = new JSONObject(payload);
                                } catch (Throwable th) {
                                    parsed = ResultKt.createFailure(th);
                                }
                                if (parsed instanceof Result.Failure) {
                                    parsed = null;
                                }
                                JSONObject payloadJson = (JSONObject) parsed;
                                // optLong yields 0 when userId is absent, so such a payload
                                // matches only user 0. Entries whose trigger time is now or
                                // already past are left as they are.
                                if (payloadJson != null && Intrinsics.areEqual(payloadJson.optString("domain"), domain) && payloadJson.optLong("userId") == longValue && alarmRingEntry.triggerAtMillis > System.currentTimeMillis()) {
                                    AlarmRingEntry updated = AlarmRingEntry.copy$default(alarmRingEntry, resolveSoundUri, null, null, 991);
                                    LocalAlarmRingScheduler.createFireIntent(context, updated);
                                    loadEntries.put(Integer.valueOf(intValue), updated);
                                    // i is used as a changed flag; it decides whether the map is
                                    // written back.
                                    i = 1;
                                }
                            }
                        }
                    }
                }
                // The map saved here is the original one loaded above, which now holds every
                // updated entry; with no matches nothing is written.
                if (i != 0) {
                    LocalAlarmRingScheduler.saveEntries(context, loadEntries);
                }
            } else {
                throw new IllegalStateException("alarm_sound_missing");
            }
        }
        return Boolean.TRUE;
    }
}

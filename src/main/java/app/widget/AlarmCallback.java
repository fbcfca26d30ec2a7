/*
 * Runs one of three actions against a shared ReminderPlugin, chosen by the kind fixed at
 * construction. Kind 0 tells the Flutter side, over the plugin's method channel, that alarm
 * ringing changed. Kind 1 fetches the ringtone entries. Kind 2 and every other kind hand back the
 * plugin's activity.
 */
package app.widget;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public final class AlarmCallback implements Function0 {
    public final int kind;
    public final ReminderPlugin plugin;

    public AlarmCallback(ReminderPlugin reminderPlugin, int i) {
        this.kind = i;
        this.plugin = reminderPlugin;
    }

    @Override
    public final Object invoke() {
        // Only 0 and 1 have their own branches; every other kind value behaves like 2.
        switch (this.kind) {
            case 0:
                MethodChannel methodChannel = this.plugin.methodChannel;
                // When the channel is null the call is skipped, and the callback still returns
                // Unit.
                if (methodChannel != null) {
                    methodChannel.invokeMethod("alarmRingStateChanged", null);
                }
                return Unit.INSTANCE;
            case 1:
                ReminderPlugin reminderPlugin = this.plugin;
                Object result;
                try {
                    app.device.DeviceIdRingtoneManager ringtones = reminderPlugin.ringtones;
                    // An unset ringtones field throws here. The catch below turns that, and any
                    // exception from getRingtoneEntries, into a Result failure value instead of
                    // letting it escape.
                    if (ringtones == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("ringtones");
                        throw null;
                    }
                    result = ringtones.getRingtoneEntries();
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                // Falls back to an empty list when loading the ringtones failed.
                return (List) ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null ? EmptyList.INSTANCE : result);
            // Kind 2 and the default branch both return whatever the plugin's activity field holds
            // when invoke runs.
            case 2:
                return this.plugin.activity;
            default:
                return this.plugin.activity;
        }
    }
}

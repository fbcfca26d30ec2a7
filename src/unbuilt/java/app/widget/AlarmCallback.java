package app.widget;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * `kind` selects the action: 0 notifies Flutter, 1 loads ringtones, anything else returns the
 * activity.
 */
public final class AlarmCallback implements function.Producer {
    public final int kind;
    public final ReminderPlugin plugin;

    public AlarmCallback(ReminderPlugin reminderPlugin, int i) {
        this.kind = i;
        this.plugin = reminderPlugin;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MethodChannel methodChannel = this.plugin.methodChannel;
                // The notification is skipped while no channel is attached.
                if (methodChannel != null) {
                    methodChannel.invokeMethod("alarmRingStateChanged", null);
                }
                return core.UnitValue.INSTANCE;
            case 1:
                ReminderPlugin reminderPlugin = this.plugin;
                Object result;
                try {
                    ringtone.RingtoneCatalog ringtones = reminderPlugin.ringtones;
                    // An uninitialized catalog throws here. The catch turns that into a failure,
                    // so callers get an empty list.
                    if (ringtones == null) {
                        checks.NullChecks.throwPropertyNotInitialized("ringtones");
                        throw null;
                    }
                    result = ringtones.loadRingtones();
                } catch (Throwable th) {
                    result = reporting.CrashReporter.createFailure(th);
                }
                // Falls back to an empty list when loading the ringtones failed.
                return (List) (core.Outcome.exceptionOrNull(result) != null ? collectionutil.EmptyLists.EMPTY : result);
            case 2:
                return this.plugin.activity;
            default:
                return this.plugin.activity;
        }
    }
}

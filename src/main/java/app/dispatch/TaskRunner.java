package app.dispatch;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import alarmring.LocalReminderTest;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Runnable that performs one of several deferred actions, selected by {@link #type},
 * on the two captured values {@link #target} and {@link #argument}.
 */
public final class TaskRunner implements Runnable {
    public final int type;
    public final Object target;
    public final Object argument;

    /**
     * type must match the runtime classes of target and argument, because run() casts both without
     * checks.
     */
    public TaskRunner(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (type) {
            case 19: {
                Context context = (Context) target;
                String token = (String) argument;
                // Loading and checking the record happen under LocalReminderTest.instance, so they are
                // not interleaved with other holders of that lock.
                synchronized (LocalReminderTest.instance) {
                    Intrinsics.checkNotNull(context);
                    JSONObject loadTestRecord = LocalReminderTest.loadTestRecord(context);
                    // The fallback notification is cleared only with a stored record, a matching token and a
                    // fallbackUntil that has passed. optLong gives 0 for a missing fallbackUntil,
                    // so a missing value counts as passed.
                    if (loadTestRecord != null && Intrinsics.areEqual(loadTestRecord.optString("token"), token)
                            && loadTestRecord.optLong("fallbackUntil") <= System.currentTimeMillis()) {
                        NotificationManagerCompat.from(context).cancel(-7816);
                    }
                }
                break;
            }
            case 22: {
                ((MethodChannel.Result) target).success(argument);
                break;
            }
        }
    }
}

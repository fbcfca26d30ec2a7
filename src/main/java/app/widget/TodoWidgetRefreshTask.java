package app.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevan.reminder_native.TodoWidgetActionReceiver;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public final class TodoWidgetRefreshTask implements Runnable {
    public final String owner;
    public final Context context;
    public final long version;
    public final Intent intent;
    /**
     * The broadcast result kept open by the receiver; it must be finished once run ends so the
     * system can complete the broadcast.
     */
    public final BroadcastReceiver.PendingResult pendingResult;
    public final long taskId;

    public TodoWidgetRefreshTask(Context context, String owner, long taskId, long version, Intent intent, BroadcastReceiver.PendingResult pendingResult) {
        this.context = context;
        this.owner = owner;
        this.taskId = taskId;
        this.version = version;
        this.intent = intent;
        this.pendingResult = pendingResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        String owner = this.owner;
        long taskId = this.taskId;
        long version = this.version;
        Intent intent = this.intent;
        BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
        ExecutorService executor = TodoWidgetActionReceiver.executor;
        try {
            ConcurrentHashMap.KeySetView pendingKeys = TodoWidgetSync.pendingKeys;
            // The refreshOnly extra defaults to false when the intent lacks it.
            TodoWidgetSync.completeTodo(context, owner, taskId, version, intent.getBooleanExtra("refreshOnly", false));
        } finally {
            // Finishing in finally releases the broadcast even when completeTodo throws; the
            // exception still propagates after finish.
            pendingResult.finish();
        }
    }
}

package app.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevan.reminder_native.TodoWidgetActionReceiver;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public final class TodoWidgetRefreshTask implements Runnable {
    public final String action;
    public final Context context;
    public final long generation;
    public final Intent intent;
    public final BroadcastReceiver.PendingResult pendingResult;
    public final long timestamp;

    public TodoWidgetRefreshTask(Context context, String action, long timestamp, long generation, Intent intent, BroadcastReceiver.PendingResult pendingResult) {
        this.context = context;
        this.action = action;
        this.timestamp = timestamp;
        this.generation = generation;
        this.intent = intent;
        this.pendingResult = pendingResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.context;
        String action = this.action;
        long timestamp = this.timestamp;
        long generation = this.generation;
        Intent intent = this.intent;
        BroadcastReceiver.PendingResult pendingResult = this.pendingResult;
        ExecutorService executor = TodoWidgetActionReceiver.executor;
        try {
            ConcurrentHashMap.KeySetView pendingKeys = TodoWidgetSync.pendingKeys;
            // refreshOnly is false when the extra is absent.
            TodoWidgetSync.completeTodo(context, action, timestamp, generation, intent.getBooleanExtra("refreshOnly", false));
        } finally {
            pendingResult.finish();
        }
    }
}

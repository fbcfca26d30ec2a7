package app.channel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.widget.CalendarPermissionHandler;
import app.widget.ThreadPools;
import app.widget.TodoWidgetSync;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    /**
     * Chooses the branch in run(); the expected types of the four fields below depend on it, and a
     * mismatch fails with ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public TaskRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        try {
            // "kind" selects which of the bundled tasks runs with the four arguments
            switch (this.kind) {
                case 1: {
                    CalendarPermissionHandler permissionHandler = (CalendarPermissionHandler) this.first;
                    Handler handler = permissionHandler.handler;
                    Function0 action = (Function0) this.second;
                    MethodChannel.Result result = (MethodChannel.Result) this.third;
                    Function1 callback = (Function1) this.fourth;
                    try {
                        // Checking both before and after the action means a permission revoked
                        // while it ran still ends on the SecurityException path, not a posted
                        // value.
                        if (!permissionHandler.isPermissionGranted()) {
                            throw new SecurityException();
                        }
                        Object value = action.invoke();
                        if (!permissionHandler.isPermissionGranted()) {
                            throw new SecurityException();
                        }
                        // Arguments are reordered for kind 2 (handler owner, result, callback,
                        // value), and delivery happens on the Handler's thread.
                        handler.post(new TaskRunnable(permissionHandler, result, callback, value, 2));
                    } catch (SecurityException e) {
                        // Each failure path replies through the handler, with code 1 for a
                        // permission failure and code 2 for any other Exception.
                        handler.post(new ResultRunnable(1, result));
                    } catch (Exception e) {
                        handler.post(new ResultRunnable(2, result));
                    }
                    return;
                }
                case 2: {
                    CalendarPermissionHandler permissionHandler = (CalendarPermissionHandler) this.first;
                    MethodChannel.Result result = (MethodChannel.Result) this.second;
                    Function1 callback = (Function1) this.third;
                    // Checked again because permission can be revoked between the post and this
                    // run.
                    if (!permissionHandler.isPermissionGranted()) {
                        result.error("PERMISSION_REQUIRED", "permission_required", null);
                    } else if (callback != null) {
                        callback.invoke(this.fourth);
                    } else {
                        result.success(this.fourth);
                    }
                    return;
                }
                case 3:
                default: {
                    Context context = (Context) this.first;
                    String key = (String) this.second;
                    JSONObject json = (JSONObject) this.third;
                    MethodChannel.Result result = (MethodChannel.Result) this.fourth;
                    ConcurrentHashMap.KeySetView activeKeys = TodoWidgetSync.pendingKeys;
                    Intrinsics.checkNotNull(key);
                    // A non-numeric id throws NumberFormatException, a missing id or version
                    // throws JSONException, and an absent refreshOnly reads as false.
                    String id = json.getString("id");
                    Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
                    TodoWidgetSync.completeTodo(context, key, Long.parseLong(id), json.getLong("version"),
                            json.optBoolean("refreshOnly"));
                    // Posted only after completeTodo returns; any exception above skips it and
                    // leaves run().
                    ThreadPools.mainHandler.post(new ResultRunnable(3, result));
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them on run()
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is; the return
        // type only lets callers write "throw".
        throw (T) thrown;
    }
}

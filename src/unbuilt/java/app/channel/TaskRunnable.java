/*
 * Forwards an error reply to a channel result from inside a posted task, with the target picked by
 * an integer kind. Kind 0 unwraps a MainThreadResult and calls its delegate. Kind 4 sends a
 * StringBuilder's text as the details, and every other kind takes the default branch. Throwables
 * leave run() unwrapped.
 */
package app.channel;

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
                case 0: {
                    MainThreadResult mainThreadResult = (MainThreadResult) this.first;
                    mainThreadResult.delegate.error((String) this.second, (String) this.third, this.fourth);
                    return;
                }
                case 4: {
                    MethodChannel.Result result = (MethodChannel.Result) this.first;
                    // The builder is read only when the task runs, so text appended after posting
                    // but before running is included.
                    StringBuilder details = (StringBuilder) this.fourth;
                    Uri unusedUri = j7.c_2.e;
                    result.error((String) this.second, (String) this.third, details.toString());
                    return;
                }
                // Kinds other than 0 and 4 land here, so a first argument of another type fails
                // with ClassCastException.
                default: {
                    o5.i_2 wrapper = (o5.i_2) this.first;
                    wrapper.a.error((String) this.second, (String) this.third, this.fourth);
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them on run()
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

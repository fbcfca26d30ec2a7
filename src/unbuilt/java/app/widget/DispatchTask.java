/*
 * Wraps three captured objects and a kind into one no-argument callback, and invoke casts the
 * objects to the types the chosen branch expects. Kinds 3, 4 and 5 wrap the callback held in
 * second and the value held in third in a runnable, post it to the executor held in first, and
 * return Unit. Any other kind passes the params' option value and the response's values to the
 * request's status mapper and returns what the mapper gives back.
 */
package app.widget;

import android.content.Context;
import android.util.Base64;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.ErrorCallbackTask;
import app.credentials.Callback;
import app.credentials.Payload;
import app.dispatch.TaskRunner;
import app.errors.TaskError;
import app.request.Params;
import app.request.Request;
import app.request.Response;
import app.status.StatusMapper;

public final class DispatchTask implements Function0 {

    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        try {
            // If the captured objects do not have the types this kind casts them to, a
            // ClassCastException is thrown here, and the catch below rethrows it unchanged.
            switch (this.kind) {
                case 3:
                    ((Executor) this.first).execute(new TaskRunner((Callback) this.second, this.third, 27));
                    return Unit.INSTANCE;
                case 4:
                    ((Executor) this.first).execute(new TaskRunner((Callback) this.second, (Payload) this.third, 28));
                    return Unit.INSTANCE;
                case 5:
                    ((Executor) this.first).execute(new ErrorCallbackTask((Callback) this.second, (TaskError) this.third, 1));
                    return Unit.INSTANCE;
                default:
                    Request request = (Request) this.first;
                    Response response = (Response) this.second;
                    Params params = (Params) this.third;
                    StatusMapper statusMapper = request.mapper;
                    // A request with no mapper fails here with a NullPointerException instead of
                    // returning null.
                    Intrinsics.checkNotNull(statusMapper);
                    List list = response.values();
                    return statusMapper.map(params.options.value, list);
            }
        } catch (Throwable throwable) {
            // sneakyThrow never returns normally, so this throw only satisfies the compiler. The
            // original throwable leaves invoke unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

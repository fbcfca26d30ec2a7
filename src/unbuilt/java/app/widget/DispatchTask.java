package app.widget;

import android.content.Context;
import android.util.Base64;

import io.flutter.plugin.common.MethodChannel;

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

public final class DispatchTask implements X5.a_2 {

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
            switch (this.kind) {
                case 0:
                    X5.a_2 task = (X5.a_2) this.first;
                    ReminderPlugin plugin = (ReminderPlugin) this.second;
                    MethodChannel.Result result = (MethodChannel.Result) this.third;
                    Object value = task.invoke();
                    plugin.handler.post(new TaskRunner(result, value, 22));
                    return I5.j_2.a;
                case 1:
                    Context context = (Context) this.first;
                    String owner = (String) this.second;
                    Long itemId = (Long) this.third;
                    JSONObject state = TodoWidgetUtil.readState(context);
                    String stateOwner = state.optString("owner");
                    boolean updated = Y5.i_2.a(stateOwner, owner);
                    if (updated) {
                        if (itemId != null) {
                            JSONObject snapshot = state.optJSONObject("snapshot");
                            JSONArray items = snapshot != null ? snapshot.optJSONArray("items") : null;
                            if (items != null) {
                                for (int index = items.length() - 1; -1 < index; index--) {
                                    String string = items.getJSONObject(index).getString("");
                                    Y5.i_2.d(string, "getString(...)");
                                    if (Long.parseLong(string) == itemId.longValue()) {
                                        items.remove(index);
                                    }
                                }
                            }
                        }
                        state.put("revision", state.optLong("revision") + 1);
                        TodoWidgetUtil.writeState(context, state);
                    }
                    return Boolean.valueOf(updated);
                case 2:
                    Context context2 = (Context) this.first;
                    String owner2 = (String) this.second;
                    JSONObject headers = (JSONObject) this.third;
                    JSONObject state2 = TodoWidgetUtil.readState(context2);
                    JSONObject credentials;
                    Object found;
                    if (Y5.i_2.a(state2.optString("owner"), owner2) && (credentials = TodoWidgetUtil.readCredentials(context2, owner2)) != null) {
                        // Re-encrypt the stored credentials only when the headers changed.
                        if (!Y5.i_2.a(credentials.getJSONObject("headers").toString(), TodoWidgetUtil.normalizeHeaders(headers).toString())) {
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            cipher.init(1, TodoWidgetUtil.secretKey());
                            credentials.put("headers", TodoWidgetUtil.normalizeHeaders(headers));
                            JSONObject envelope = new JSONObject().put("", Base64.encodeToString(cipher.getIV(), 2));
                            String string2 = credentials.toString();
                            Y5.i_2.d(string2, "toString(...)");
                            Charset charset = h6.a_2.a;
                            byte[] bytes = string2.getBytes(charset);
                            Y5.i_2.d(bytes, "getBytes(...)");
                            String string3 = envelope.put("body", Base64.encodeToString(cipher.doFinal(bytes), 2)).toString();
                            Y5.i_2.d(string3, "toString(...)");
                            byte[] bytes2 = string3.getBytes(charset);
                            Y5.i_2.d(bytes2, "getBytes(...)");
                            TodoWidgetUtil.writeFile(context2, "credentials.enc", bytes2);
                            state2.put("revision", state2.optLong("revision") + 1);
                            TodoWidgetUtil.writeState(context2, state2);
                        }
                        found = Boolean.TRUE;
                    } else {
                        found = Boolean.FALSE;
                    }
                    return found;
                case 3:
                    ((Executor) this.first).execute(new TaskRunner((Callback) this.second, this.third, 27));
                    return I5.j_2.a;
                case 4:
                    ((Executor) this.first).execute(new TaskRunner((Callback) this.second, (Payload) this.third, 28));
                    return I5.j_2.a;
                case 5:
                    ((Executor) this.first).execute(new ErrorCallbackTask((Callback) this.second, (TaskError) this.third, 1));
                    return I5.j_2.a;
                default:
                    Request request = (Request) this.first;
                    Response response = (Response) this.second;
                    Params params = (Params) this.third;
                    StatusMapper statusMapper = request.mapper;
                    Y5.i_2.b(statusMapper);
                    List list = response.values();
                    return statusMapper.map(params.options.value, list);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

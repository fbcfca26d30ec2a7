/*
 * A deferred task with three jobs chosen by kind, each reading its inputs from untyped fields that
 * invoke casts. Kind 0 runs another Function0 and posts its value through the plugin's handler to
 * a MethodChannel.Result via TaskRunner. Kind 1 removes items with a given id from the stored
 * snapshot. Kind 2, or any other value, re-encrypts stored credentials when the filtered headers
 * differ. Both state-changing kinds load the display state through WidgetHelper, act only when its
 * owner matches, and bump the revision before saving.
 */
package app.widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import android.content.Context;
import android.util.Base64;

import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dispatch.TaskRunner;
import app.status.StatusMapper;

public final class DispatchTask implements Function0 {

    /**
     * Selects invoke's branch: 0 run-and-post, 1 item removal, 2 or any other value header
     * refresh.
     */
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
                    Function0 task = (Function0) this.first;
                    ReminderPlugin plugin = (ReminderPlugin) this.second;
                    MethodChannel.Result result = (MethodChannel.Result) this.third;
                    // Runs the wrapped task on the current thread. If it throws, nothing is posted
                    // and the error leaves invoke.
                    Object value = task.invoke();
                    // Posting through the plugin's handler means the value is delivered on that
                    // handler's thread, not on the thread that ran the task.
                    plugin.handler.post(new TaskRunner(result, value, 22));
                    return Unit.INSTANCE;
                case 1:
                    Context context = (Context) this.first;
                    String owner = (String) this.second;
                    Long itemId = (Long) this.third;
                    JSONObject state = WidgetHelper.loadDisplay(context);
                    String stateOwner = state.optString("owner");
                    // The result reports whether the owner matched, not whether anything was
                    // removed. A matching owner with no such id still returns true and bumps the
                    // revision.
                    boolean updated = Intrinsics.areEqual(stateOwner, owner);
                    if (updated) {
                        // A null itemId skips removal but still bumps and saves the revision.
                        if (itemId != null) {
                            JSONObject snapshot = state.optJSONObject("snapshot");
                            JSONArray items = snapshot != null ? snapshot.optJSONArray("items") : null;
                            if (items != null) {
                                // Walks backwards so a removal does not shift entries still to be
                                // visited, and every item with the id is removed; for example, ids
                                // [7, 3, 7] with itemId 7 leave [3]. Ids are stored as strings,
                                // and a non-numeric one throws NumberFormatException.
                                for (int index = items.length() - 1; -1 < index; index--) {
                                    String string = items.getJSONObject(index).getString("id");
                                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                    if (Long.parseLong(string) == itemId.longValue()) {
                                        items.remove(index);
                                    }
                                }
                            }
                        }
                        state.put("revision", state.optLong("revision") + 1);
                        WidgetHelper.saveDisplay(context, state);
                    }
                    return Boolean.valueOf(updated);
                case 2:
                default:
                    Context context2 = (Context) this.first;
                    String owner2 = (String) this.second;
                    JSONObject headers = (JSONObject) this.third;
                    JSONObject state2 = WidgetHelper.loadDisplay(context2);
                    JSONObject credentials;
                    Object found;
                    // Answers false when the owner differs or nothing is stored for it. Otherwise
                    // it answers true, whether or not a rewrite was needed.
                    if (Intrinsics.areEqual(state2.optString("owner"), owner2) && (credentials = WidgetHelper.loadCredentials(context2, owner2)) != null) {
                        // Re-encrypt the stored credentials only when the headers changed.
                        if (!Intrinsics.areEqual(credentials.getJSONObject("headers").toString(), WidgetHelper.filterHeaders(headers).toString())) {
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            // A new cipher is initialised for each encryption, so each rewrite
                            // gets a fresh IV, saved in the envelope beside the body.
                            cipher.init(1, WidgetHelper.getOrCreateKey());
                            credentials.put("headers", WidgetHelper.filterHeaders(headers));
                            JSONObject envelope = new JSONObject().put("iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
                            String plainText = credentials.toString();
                            Intrinsics.checkNotNullExpressionValue(plainText, "toString(...)");
                            Charset charset = Charsets.UTF_8;
                            byte[] bytes = plainText.getBytes(charset);
                            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                            String envelopeText = envelope.put("body", Base64.encodeToString(cipher.doFinal(bytes), Base64.NO_WRAP)).toString();
                            Intrinsics.checkNotNullExpressionValue(envelopeText, "toString(...)");
                            byte[] envelopeBytes = envelopeText.getBytes(charset);
                            Intrinsics.checkNotNullExpressionValue(envelopeBytes, "getBytes(...)");
                            WidgetHelper.writeFile(context2, "credentials.enc", envelopeBytes);
                            // The revision is bumped only when credentials.enc was actually
                            // rewritten.
                            state2.put("revision", state2.optLong("revision") + 1);
                            WidgetHelper.saveDisplay(context2, state2);
                        }
                        found = Boolean.TRUE;
                    } else {
                        found = Boolean.FALSE;
                    }
                    return found;
            }
        } catch (Throwable throwable) {
            // Any throwable, checked or not, reaches the caller of invoke unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(...); the method
        // itself always throws.
        throw (T) thrown;
    }
}

/*
 * A deferred task that does one of two jobs, chosen by kind. Kind 0 saves an image to the gallery
 * through AndroidGallerySaver and reports success as a Boolean; any other kind stores encrypted
 * credentials for the owner recorded in the widget display state. The constructor only captures
 * untyped values, which invoke casts according to kind, so the caller must pass types that match
 * the kind. Credential storage checks owner and generation, validates the token and expiry,
 * encrypts with AES-GCM under WidgetHelper's key, writes "credentials.enc" and then bumps the
 * state revision.
 */
package app.widget;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.time.Instant;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;

import app.platform.AndroidGallerySaver;

public final class CredentialStoreTask implements Function0 {

    /**
     * Selects the branch in invoke: 0 for the gallery save, any other value for credential
     * storage.
     */
    public final int kind;

    /**
     * A ReminderPlugin for kind 0, a Context for credential storage.
     */
    public final Object target;

    /**
     * The image text for kind 0, the owner id for credential storage.
     */
    public final String key;

    /**
     * Label and detail strings for kind 0 (data and extra); the credentials and headers JSON
     * objects for credential storage.
     */
    public final Object data;

    public final Object extra;

    public CredentialStoreTask(Object target, String key, Object data, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        try {
            Object failure;
            switch (this.kind) {
                case 0:
                    ReminderPlugin reminderPlugin = (ReminderPlugin) this.target;
                    String text = this.key;
                    String label = (String) this.data;
                    String detail = (String) this.extra;
                    try {
                        Context context = reminderPlugin.context;
                        if (context == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        // failure holds either the value returned by saveImage or a Result.Failure
                        // wrapping whatever was thrown, so a single variable carries both
                        // outcomes.
                        failure = AndroidGallerySaver.INSTANCE.saveImage(context, text, label, detail);
                    } catch (Throwable th) {
                        failure = ResultKt.createFailure(th);
                    }
                    // A failure is logged with its cause before it is turned into false. The
                    // caller only sees a Boolean, while the log keeps the reason.
                    Throwable error = (failure instanceof Result.Failure ? ((Result.Failure) failure).exception : null);
                    if (error != null) {
                        Log.e("AndroidGallerySaver", "Failed to save image to gallery", error);
                    }
                    Boolean bool = Boolean.FALSE;
                    if (failure instanceof Result.Failure) {
                        failure = bool;
                    }
                    // saveImage must return a Boolean; any other type makes this cast throw
                    // ClassCastException.
                    return (Boolean) failure;
                default:
                    Context context2 = (Context) this.target;
                    JSONObject credentials = (JSONObject) this.data;
                    JSONObject headers = (JSONObject) this.extra;
                    JSONObject state = WidgetHelper.loadDisplay(context2);
                    String stateOwner = state.optString("owner");
                    String owner = this.key;
                    boolean stored = false;
                    JSONObject saved;
                    // Only replace stored credentials that are not newer than the incoming ones.
                    if (Intrinsics.areEqual(stateOwner, owner) && owner.length() != 0 && ((saved = WidgetHelper.loadCredentials(context2, owner)) == null || saved.getLong("generation") <= credentials.getLong("generation"))) {
                        String string = credentials.getString("token");
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        Pattern pattern = Pattern.compile("");
                        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                        // A token that fails the pattern aborts with IllegalArgumentException
                        // before anything is written.
                        if (!pattern.matcher(string).matches()) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Credentials whose expiresAt is at or before now are rejected the same
                        // way. Instant.parse also throws on a malformed timestamp.
                        if (Instant.parse(credentials.getString("expiresAt")).compareTo(Instant.now()) <= 0) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Copies the credentials through their string form, so adding owner and
                        // filtered headers leaves the caller's object unchanged.
                        JSONObject plain = new JSONObject(credentials.toString()).put("owner", owner).put("headers", WidgetHelper.filterHeaders(headers));
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        // Mode 1 is Cipher.ENCRYPT_MODE. No IV is supplied, so the cipher
                        // generates one, which is then stored beside the ciphertext.
                        cipher.init(1, WidgetHelper.getOrCreateKey());
                        JSONObject envelope = new JSONObject().put("iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP));
                        String plainText = plain.toString();
                        Intrinsics.checkNotNullExpressionValue(plainText, "toString(...)");
                        Charset charset = Charsets.UTF_8;
                        byte[] bytes = plainText.getBytes(charset);
                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                        // The envelope is JSON with a Base64 "iv" and a Base64 "body" holding the
                        // GCM output.
                        String envelopeText = envelope.put("body", Base64.encodeToString(cipher.doFinal(bytes), Base64.NO_WRAP)).toString();
                        Intrinsics.checkNotNullExpressionValue(envelopeText, "toString(...)");
                        byte[] envelopeBytes = envelopeText.getBytes(charset);
                        Intrinsics.checkNotNullExpressionValue(envelopeBytes, "getBytes(...)");
                        // The file is written before the revision bump, so a failed write leaves
                        // the revision unchanged.
                        WidgetHelper.writeFile(context2, "credentials.enc", envelopeBytes);
                        // optLong gives 0 for a missing revision, so the first store sets it to 1.
                        state.put("revision", state.optLong("revision") + 1);
                        WidgetHelper.saveDisplay(context2, state);
                        stored = true;
                    }
                    return Boolean.valueOf(stored);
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

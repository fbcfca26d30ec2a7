package app.widget;

import android.app.KeyguardManager;
import android.content.Context;

import java.time.Instant;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class WidgetStateTask implements Function0 {
    public final int kind;
    public final Context $context;
    public final String $owner;

    public WidgetStateTask(Context context, String owner, int i) {
        this.kind = i;
        this.$context = context;
        this.$owner = owner;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    Context context = this.$context;
                    JSONObject loadDisplay = WidgetHelper.loadDisplay(context);
                    boolean areEqual = Intrinsics.areEqual(loadDisplay.optString("owner"), this.$owner);
                    boolean cleared = false;
                    // Nothing is saved when the flag is already false or the owner differs.
                    if (areEqual && loadDisplay.optBoolean("changed")) {
                        loadDisplay.put("changed", false);
                        WidgetHelper.saveDisplay(context, loadDisplay);
                        cleared = true;
                    }
                    // The result is true only when this call cleared a set flag, so two calls in a
                    // row give true and then false.
                    return Boolean.valueOf(cleared);
                }
                case 1: {
                    Context context = this.$context;
                    JSONObject loadDisplay = WidgetHelper.loadDisplay(context);
                    String owner = this.$owner;
                    // For another owner the credentials are not read. Putting null removes the
                    // key, so every field is left out and the result is an empty object.
                    JSONObject loadCredentials = Intrinsics.areEqual(loadDisplay.optString("owner"), owner) ? WidgetHelper.loadCredentials(context, owner) : null;
                    return new JSONObject().put("grantId", loadCredentials != null ? loadCredentials.optString("grantId") : null).put("generation", loadCredentials != null ? Long.valueOf(loadCredentials.optLong("generation")) : null).put("expiresAt", loadCredentials != null ? loadCredentials.optString("expiresAt") : null);
                }
                case 2: {
                    Context context = this.$context;
                    JSONObject loadDisplay = WidgetHelper.loadDisplay(context);
                    if (Intrinsics.areEqual(loadDisplay.optString("owner"), this.$owner)) {
                        loadDisplay.put("changed", true);
                        WidgetHelper.saveDisplay(context, loadDisplay);
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    Context context = this.$context;
                    JSONObject loadDisplay = WidgetHelper.loadDisplay(context);
                    String owner = this.$owner;
                    // An empty owner is rejected as well as a mismatch, so an unset context never
                    // gets past this point.
                    if (!(owner.length() > 0) || !Intrinsics.areEqual(loadDisplay.optString("owner"), owner)) {
                        throw new IllegalArgumentException("TODO_WIDGET_CONTEXT_CHANGED");
                    }
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(KeyguardManager.class);
                    // Either a locked device or a showing keyguard refuses the request.
                    if (keyguardManager.isDeviceLocked() || keyguardManager.isKeyguardLocked()) {
                        throw new IllegalArgumentException("TODO_WIDGET_LOCKED");
                    }
                    // A missing credentials record and an expired one give the same error, so the
                    // caller handles both the same way.
                    JSONObject loadCredentials = WidgetHelper.loadCredentials(context, owner);
                    if (loadCredentials == null) {
                        throw new IllegalArgumentException("TODO_WIDGET_AUTH_REQUIRED");
                    }
                    Instant expiresAt = Instant.parse(loadCredentials.getString("expiresAt"));
                    // An expiry equal to now counts as expired. A missing or malformed expiresAt
                    // throws from getString or parse instead of this error.
                    if (expiresAt.compareTo(Instant.now()) <= 0) {
                        throw new IllegalArgumentException("TODO_WIDGET_AUTH_REQUIRED");
                    }
                    // getString throws when any of the three endpoint fields is absent, so
                    // validateEndpoint is reached only with all three present.
                    String baseUrl = loadDisplay.getString("baseUrl");
                    Intrinsics.checkNotNullExpressionValue(baseUrl, "getString(...)");
                    String serviceDomain = loadDisplay.getString("serviceDomain");
                    Intrinsics.checkNotNullExpressionValue(serviceDomain, "getString(...)");
                    String environment = loadDisplay.getString("environment");
                    Intrinsics.checkNotNullExpressionValue(environment, "getString(...)");
                    WidgetHelper.validateEndpoint(context, baseUrl, serviceDomain, environment);
                    // The display record and credentials are returned as loaded, after every check
                    // has passed.
                    return new Pair(loadDisplay, loadCredentials);
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

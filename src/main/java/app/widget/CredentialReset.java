/*
 * Kind 0 only reads the widget display JSON. Any other kind resets the widget's sign-in. It reads
 * the owner from the display and tries to load that owner's credentials. It then deletes
 * credentials.enc and saves a new display with an empty owner, the next revision and the current
 * app language. It returns the grantId and generation it loaded.
 */
package app.widget;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import org.json.JSONObject;

public final class CredentialReset implements Function0 {
    public final int kind;
    public final Context context;

    public CredentialReset(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    return WidgetHelper.loadDisplay(this.context);
                // Credentials are loaded before credentials.enc is deleted and the display is
                // rewritten below.
                default:
                    Context context = this.context;
                    JSONObject loadDisplay = WidgetHelper.loadDisplay(context);
                    Object credentials;
                    // A failure while looking up the owner's credentials is captured as a Result
                    // failure, so the delete and display rewrite still happen.
                    try {
                        String owner = loadDisplay.optString("owner");
                        Intrinsics.checkNotNullExpressionValue(owner, "optString(...)");
                        credentials = WidgetHelper.loadCredentials(context, owner);
                    } catch (Throwable th) {
                        credentials = ResultKt.createFailure(th);
                    }
                    // A failed load becomes null, and both returned fields are then null.
                    JSONObject credentialsObject = (JSONObject) (credentials instanceof Result.Failure ? null : credentials);
                    WidgetHelper.getWidgetFile(context, "credentials.enc").delete();
                    // The revision is bumped from the old display, so 4 becomes 5. A missing
                    // revision reads as 0 through optLong and becomes 1.
                    JSONObject loadDisplay2 = new JSONObject().put("owner", "").put("revision", loadDisplay.optLong("revision") + 1L).put("language", LocaleProvider.resolveAppLanguage(context));
                    Intrinsics.checkNotNullExpressionValue(loadDisplay2, "put(...)");
                    WidgetHelper.saveDisplay(context, loadDisplay2);
                    // org.json's put with a null value removes the key, so after a failed load the
                    // returned object has neither grantId nor generation.
                    return new JSONObject().put("grantId", credentialsObject != null ? credentialsObject.optString("grantId") : null).put("generation", credentialsObject != null ? Long.valueOf(credentialsObject.optLong("generation")) : null);
            }
        } catch (Throwable th) {
            // Checked exceptions from JSON or file work, such as JSONException, leave unchanged
            // instead of being wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

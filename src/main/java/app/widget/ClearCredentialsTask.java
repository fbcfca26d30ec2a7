/*
 * Deletes the stored widget credentials file, but only when the display record still names the
 * given owner and the stored credentials carry the expected generation; it then raises the display
 * revision by one and saves the record.
 */
package app.widget;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ClearCredentialsTask implements Function0 {
    public final Context $context;
    public final long $generation;
    public final String $owner;

    public ClearCredentialsTask(Context context, String owner, long generation) {
        this.$context = context;
        this.$owner = owner;
        this.$generation = generation;
    }

    @Override
    public final Object invoke() {
        try {
            JSONObject loadCredentials;
            Context context = this.$context;
            JSONObject loadDisplay = WidgetHelper.loadDisplay(context);
            // If the credentials were rewritten with a different generation, or the owner has
            // changed, this task changes nothing.
            if (Intrinsics.areEqual(loadDisplay.optString("owner"), this.$owner) && (loadCredentials = WidgetHelper.loadCredentials(context, this.$owner)) != null && loadCredentials.optLong("generation") == this.$generation) {
                WidgetHelper.getWidgetFile(context, "credentials.enc").delete();
                // A missing revision reads as 0, so the first clear stores 1, and 4 becomes 5.
                loadDisplay.put("revision", loadDisplay.optLong("revision") + 1);
                WidgetHelper.saveDisplay(context, loadDisplay);
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // Routing every Throwable through here lets a JSONException from put leave invoke
            // unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * A callback that records which ids a habit week widget shows by writing them into the state JSON
 * passed to invoke. It writes only when the widget id belongs to HabitWeekWidget, the state's
 * owner equals the captured owner and the state is not hidden. It then sets the shared changedFlag
 * so the caller can tell whether state was modified. The state object is changed in place and
 * invoke returns Unit.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import com.calrevan.reminder_native.HabitWeekWidget;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WidgetStateUpdater implements Function1 {
    public final Context context;
    public final int widgetId;
    public final String owner;
    public final List ids;
    public final BooleanRef changedFlag;

    public WidgetStateUpdater(Context context, int appWidgetId, String owner, List ids, BooleanRef changedFlag) {
        this.context = context;
        this.widgetId = appWidgetId;
        this.owner = owner;
        this.ids = ids;
        this.changedFlag = changedFlag;
    }

    @Override
    public final Object invoke(Object p1) {
        try {
            JSONObject state = (JSONObject)p1;
            Intrinsics.checkNotNullParameter(state, "state");
            Context context = this.context;
            Intrinsics.checkNotNullParameter(context, "context");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            int appWidgetId = this.widgetId;
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);

            // A widget id with no provider info, or one placed under another provider, leaves
            // state untouched and the flag unchanged.
            if (Intrinsics.areEqual(info != null ? info.provider : null, new ComponentName(context, HabitWeekWidget.class)) &&
                    Intrinsics.areEqual(state.optString("owner"), this.owner) &&
                    !state.optBoolean("hidden")) {

                String key = String.valueOf(appWidgetId);
                JSONObject bindings = state.optJSONObject("bindings");
                // A missing bindings object is created and attached first, so the put below always
                // has a target.
                if (bindings == null) {
                    bindings = new JSONObject();
                    state.put("bindings", bindings);
                }

                // Replaces any earlier binding for this widget. For example, widget 7 with ids
                // ["a","b"] gives bindings {"7":{"ids":["a","b"]}}, the shape
                // HabitWeekWidgetUpdater.getBoundIds reads.
                JSONObject idsObject = new JSONObject().put("ids", new JSONArray(this.ids));
                bindings.put(key, idsObject);
                this.changedFlag.element = true;
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * State edit that unbinds widgets: invoked with a widget state JSONObject, it deletes each listed
 * widget id's entry from the "bindings" object in place and returns Unit. Both kinds behave the
 * same and differ only in the parameter name used in the null check.
 */
package app.widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.calrevan.reminder_native.HabitWeekWidget;
import com.calrevan.reminder_native.ScheduleMonthAgendaWidget;

import org.json.JSONObject;

public final class WidgetBindingRemover implements Function1 {
    // Selects which widget state layout this removal applies to.
    public final int kind;
    public final int[] widgetIds;

    public WidgetBindingRemover(int[] widgetIds, int kind) {
        this.kind = kind;
        this.widgetIds = widgetIds;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                int habitValue = HabitWeekWidget.INVALID_WIDGET_ID;
                Intrinsics.checkNotNullParameter((JSONObject) obj, "s");
                // Ids are used as string keys; for example, ids {5, 7} applied to bindings {"5":…,
                // "9":…} leave {"9":…}. A missing bindings object or an absent id changes nothing.
                for (int widgetId : this.widgetIds) {
                    JSONObject bindings = ((JSONObject) obj).optJSONObject("bindings");
                    if (bindings != null) {
                        bindings.remove(String.valueOf(widgetId));
                    }
                }
                return Unit.INSTANCE;
            default:
                int agendaValue = ScheduleMonthAgendaWidget.DEFAULT_DELTA;
                Intrinsics.checkNotNullParameter((JSONObject) obj, "state");
                for (int widgetId : this.widgetIds) {
                    JSONObject bindings = ((JSONObject) obj).optJSONObject("bindings");
                    if (bindings != null) {
                        bindings.remove(String.valueOf(widgetId));
                    }
                }
                return Unit.INSTANCE;
        }
    }
}

package app.widget;

import com.calrevan.reminder_native.HabitWeekWidget;
import com.calrevan.reminder_native.ScheduleMonthAgendaWidget;

import org.json.JSONObject;

/**
 * Removes the entries keyed by each widget id's decimal string from the state's bindings object.
 */
public final class WidgetBindingRemover implements X5.l_2 {
    // Selects which widget state layout this removal applies to.
    public final int kind;
    public final int[] widgetIds;

    public WidgetBindingRemover(int[] widgetIds, int kind) {
        this.kind = kind;
        this.widgetIds = widgetIds;
    }

    @Override
    public final Object a(Object obj) {
        switch (this.kind) {
            case 0:
                int habitValue = HabitWeekWidget.RESULT_CANCELED;
                Y5.i_2.e((JSONObject) obj, "s");
                for (int widgetId : this.widgetIds) {
                    // With no bindings object nothing changes. Ids that are absent or repeated are
                    // harmless, since removing a missing key does nothing.
                    JSONObject bindings = ((JSONObject) obj).optJSONObject("bindings");
                    if (bindings != null) {
                        bindings.remove(String.valueOf(widgetId));
                    }
                }
                return I5.j_2.a;
            default:
                int agendaValue = ScheduleMonthAgendaWidget.DEFAULT_DELTA;
                Y5.i_2.e((JSONObject) obj, "state");
                for (int widgetId : this.widgetIds) {
                    JSONObject bindings = ((JSONObject) obj).optJSONObject("bindings");
                    if (bindings != null) {
                        bindings.remove(String.valueOf(widgetId));
                    }
                }
                return I5.j_2.a;
        }
    }
}

/*
 * A state-editing callback for the month agenda widget. It acts only when the state's owner equals
 * the intent's "owner" extra, and otherwise returns Unit without changing anything. When it acts,
 * it resolves the widget's current month and writes a binding for this widget in which "anchor" is
 * the current month in the state's timezone and "month" is the resolved month shifted by delta.
 * The binding is stored under the widget id in state's bindings object.
 */
package app.widget;

import kotlin.ResultKt;

import android.content.Intent;

import com.calrevan.reminder_native.ScheduleMonthAgendaWidget;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;

import org.json.JSONObject;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MonthAgendaStateUpdater implements Function1 {
    public final Intent intent;
    public final int appWidgetId;
    public final int delta;

    public MonthAgendaStateUpdater(Intent intent, int appWidgetId, ScheduleMonthAgendaWidget widget, int delta) {
        this.intent = intent;
        this.appWidgetId = appWidgetId;
        this.delta = delta;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            JSONObject state = (JSONObject) o;
            // optString gives "" for a missing owner; if the extra is absent, getStringExtra
            // returns null and the two values do not match.
            if (Intrinsics.areEqual(state.optString("owner"), this.intent.getStringExtra("owner"))) {
                long currentTimeMillis = System.currentTimeMillis();
                int widgetId = this.appWidgetId;
                // The same time value is used for the resolved month and for the anchor, so both
                // refer to one instant.
                YearMonth currentMonth = ScheduleWidgetStore.resolveMonth(state, widgetId, currentTimeMillis);
                JSONObject bindingState = ScheduleWidgetStore.getBindingState(widgetId, state);
                Object zoneResult;
                try {
                    // A missing timezone defaults to "UTC"; an invalid id throws, and the failure
                    // is kept as a Result.Failure instead of being propagated.
                    zoneResult = ZoneId.of(state.optString("timezone", "UTC"));
                } catch (Throwable e) {
                    zoneResult = ResultKt.createFailure(e);
                }
                // Falls back to UTC when the stored timezone cannot be parsed
                ZoneId utc = ZoneId.of("UTC");
                ZoneId zoneId = (ZoneId) (zoneResult instanceof Result.Failure ? utc : zoneResult);
                // YearMonth prints as year-month, and plusMonths rolls over years: January with a
                // delta of -1 becomes December of the previous year.
                bindingState.put("anchor",
                        String.valueOf(YearMonth.from(Instant.ofEpochMilli(currentTimeMillis).atZone(zoneId))))
                        .put("month", String.valueOf(currentMonth.plusMonths(delta)));
                JSONObject bindings = state.optJSONObject("bindings");
                // A new bindings object is attached to state before it is filled, so the write
                // below lands in state.
                if (bindings == null) {
                    bindings = new JSONObject();
                    state.put("bindings", bindings);
                }
                // Any earlier binding for this widget is replaced as a whole.
                bindings.put(String.valueOf(widgetId), bindingState);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

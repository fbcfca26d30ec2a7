package app.widget;

import com.calrevan.reminder_native.CountdownWidgetConfiguration;
import com.calrevan.reminder_native.FocusStatsWidgetConfiguration;
import com.calrevan.reminder_native.HabitWeekWidgetConfiguration;
import com.calrevan.reminder_native.TodoWidgetConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * The background picker's callback on a widget configuration screen: it keeps the picked preset
 * id where that screen (kind) saves it from.
 */
public final class RefreshAction implements Function1 {
    public final Object target;
    public final int kind;

    public RefreshAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object presetId) {
        String id = (String) presetId;
        switch (kind) {
            case 2:
                ((CountdownWidgetConfiguration) target).backgroundId = id;
                break;
            case 3:
                ((FocusStatsWidgetConfiguration) target).backgroundId = id;
                break;
            case 4:
                ((HabitWeekWidgetConfiguration) target).backgroundId = id;
                break;
            case 5:
                ((Ref.ObjectRef) target).element = id;
                break;
            default:
                ((TodoWidgetConfiguration) target).background = id;
        }
        return Unit.INSTANCE;
    }
}

package app.widget;

import com.calrevan.reminder_native.CountdownWidgetConfiguration;
import com.calrevan.reminder_native.FocusStatsWidgetConfiguration;
import com.calrevan.reminder_native.HabitWeekWidgetConfiguration;
import com.calrevan.reminder_native.TodoWidgetConfiguration;

import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * The background picker's callback on a widget configuration screen: it keeps the picked preset
 * id where that screen (kind) saves it from. Kind 1 reads a plugin's key from manifest meta-data.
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
            case 1: {
                // The trimmed value, or null when the meta-data lacks it or it is blank.
                String value = target != null ? ((Bundle) target).getString(id) : null;
                String trimmed = value != null ? StringsKt.trim((CharSequence) value).toString() : null;
                return trimmed == null || trimmed.isEmpty() ? null : trimmed;
            }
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

/*
 * Implements a one-argument function chosen by the constructor's mode: mode 0 null-checks a String
 * and yields "?", modes 1 and 2 turn a zero-based Integer into a one-based "P" label, and any
 * other mode yields whether the argument is null.
 */
package app.widget;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.calrevan.reminder_native.TodoWidgetConfiguration;


public final class SwitchFunction implements Function1 {
    public final int mode;

    public SwitchFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter((String) obj, "it");
                return "?";
            case 1:
                intValue = (Integer) obj;
                int defaultResult = TodoWidgetConfiguration.defaultResult;
                // Adding one makes the label one-based, so index 0 gives "P1" and index 4 gives
                // "P5".
                return "P" + (intValue + 1);
            case 2:
                return "P" + (((Integer) obj).intValue() + 1);
            case 3:
            default:
                return obj == null;
        }
    }
}

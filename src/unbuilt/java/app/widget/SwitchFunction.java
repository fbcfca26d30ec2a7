package app.widget;

import com.calrevan.reminder_native.TodoWidgetConfiguration;

import contexts.ContextElement;
import elements.TargetElement;
import functions.Function1;
import intrinsics.Intrinsics;
import strings.StringFormat;

/**
 * Small functions chosen by mode.
 */
public final class SwitchFunction implements Function1 {
    public final int mode;

    public SwitchFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue;
        switch (this.mode) {
            // Mode 0 ignores its string and always gives "?". Modes 1 and 2 turn a zero-based
            // index into a one-based number joined with "P", so 0 yields 1.
            case 0:
                Intrinsics.checkNotNullParameter((String) obj, "it");
                return "?";
            case 1:
                intValue = (Integer) obj;
                int defaultResult = TodoWidgetConfiguration.defaultResult;
                return StringFormat.concatNumber(intValue + 1, "P");
            case 2:
                return StringFormat.concatNumber(((Integer) obj).intValue() + 1, "P");
            case 3:
                return obj == null;
            // Returns the element only when it is a TargetElement, otherwise null.
            default:
                ContextElement element = (ContextElement) obj;
                return element instanceof TargetElement ? (TargetElement) element : null;
        }
    }
}

/*
 * A one-argument function that returns its ContextElement argument when it is a TargetElement and
 * null otherwise. The mode is stored, but every mode takes this single branch; an argument that is
 * not a ContextElement fails the cast with ClassCastException.
 */
package app.widget;

import com.calrevan.reminder_native.TodoWidgetConfiguration;

import contexts.ContextElement;
import elements.TargetElement;
import functions.Function1;
import intrinsics.Intrinsics;
import strings.StringFormat;

public final class SwitchFunction implements Function1 {
    public final int mode;

    public SwitchFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        int intValue;
        switch (this.mode) {
            default:
                ContextElement element = (ContextElement) obj;
                return element instanceof TargetElement ? (TargetElement) element : null;
        }
    }
}

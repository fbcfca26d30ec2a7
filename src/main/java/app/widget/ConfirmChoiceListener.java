/*
 * Handles a dialog's positive button in one of two ways, chosen by variant, and the types of
 * target and value depend on that choice. With variant 0 it replaces the contents of the target
 * set with the chosen set. With any other value it reads four checkbox flags, stores the checked
 * indices as the configuration's priorities, sets allPriorities when none are checked, and
 * rebuilds the layout.
 */
package app.widget;

import kotlin.collections.CollectionsKt;

import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;

import android.content.DialogInterface;

import com.calrevan.reminder_native.TodoWidgetConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class ConfirmChoiceListener implements DialogInterface.OnClickListener {
    public final int variant;
    public final Object target;
    public final Object value;

    public ConfirmChoiceListener(Object target, Object value, int variant) {
        this.variant = variant;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int variant = this.variant;
        Object value = this.value;
        Object target = this.target;
        switch (variant) {
            case 0:
                {
                    Set current = (Set) target;
                    Set chosen = (Set) value;
                    // Clearing and refilling keeps the same Set object, so every holder of current
                    // sees the new contents.
                    current.clear();
                    current.addAll(chosen);
                    return;
                }
            default:
                {
                    TodoWidgetConfiguration configuration = (TodoWidgetConfiguration) target;
                    boolean[] selected = (boolean[]) value;
                    // IntRange is inclusive, so the indices are 0 to 3 and selected must have at
                    // least four entries.
                    IntRange range = new IntRange(0, 3);
                    ArrayList list = new ArrayList<>();
                    Iterator iterator = range.iterator();
                    while (true) {
                        IntProgressionIterator rangeIterator = (IntProgressionIterator) iterator;
                        if (!rangeIterator.hasNext()) {
                            break;
                        }
                        Object priority = rangeIterator.next();
                        if (selected[((Number) priority).intValue()]) {
                            list.add(priority);
                        }
                    }
                    // Example: flags {true, false, true, false} give priorities {0, 2} and
                    // allPriorities false; with no flag set the priorities set is empty and
                    // allPriorities is true.
                    configuration.allPriorities = (configuration.priorities = CollectionsKt.toMutableSet(list)).isEmpty();
                    // buildLayout runs after both fields are assigned, so it is called with the
                    // new values in place.
                    configuration.buildLayout();
                    return;
                }
        }
    }
}

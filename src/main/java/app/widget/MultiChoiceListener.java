/*
 * Records a multi-choice dialog's ticks into a caller-owned boolean array, one slot per list
 * entry, so the caller reads the selection from that array.
 */
package app.widget;

import android.content.DialogInterface;

import com.calrevan.reminder_native.HabitWeekWidgetConfiguration;
import com.calrevan.reminder_native.TodoWidgetConfiguration;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    // Selects which configuration screen this listener serves.
    public final int kind;
    /**
     * Shared with the caller rather than copied; its length must cover every item index the dialog
     * reports.
     */
    public final boolean[] checked;

    public MultiChoiceListener(boolean[] checked, int kind) {
        this.kind = kind;
        this.checked = checked;
    }

    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public final void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
        // Every kind does the same thing and stores isChecked at index which, so an index past the
        // array end throws ArrayIndexOutOfBoundsException.
        switch (this.kind) {
            case 0:
                boolean[] habitChecked = this.checked;
                int habitValue = HabitWeekWidgetConfiguration.RESULT_CANCELED;
                habitChecked[which] = isChecked;
                return;
            case 1:
                boolean[] todoChecked = this.checked;
                int todoValue = TodoWidgetConfiguration.defaultResult;
                todoChecked[which] = isChecked;
                return;
            default:
                boolean[] otherChecked = this.checked;
                int otherValue = TodoWidgetConfiguration.defaultResult;
                otherChecked[which] = isChecked;
                return;
        }
    }
}

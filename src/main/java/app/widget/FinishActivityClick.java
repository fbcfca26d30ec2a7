/*
 * Closes a widget configuration activity when clicked. Variant 0 treats the activity as a
 * CountdownWidgetConfiguration, and any other value treats it as a ScheduleWidgetConfiguration. No
 * result is set here before finish.
 */
package app.widget;

import android.app.Activity;
import android.view.View;

import com.calrevan.reminder_native.CountdownWidgetConfiguration;
import com.calrevan.reminder_native.ScheduleWidgetConfiguration;

public final class FinishActivityClick implements View.OnClickListener {
    public final int variant;
    public final Activity activity;

    public FinishActivityClick(Activity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int variant = this.variant;
        Activity target = activity;
        switch (variant) {
            case 0:
                {
                    // The cast throws ClassCastException if the activity does not match the
                    // variant; otherwise both branches just call finish.
                    Activity countdown = (CountdownWidgetConfiguration) target;
                    countdown.finish();
                    return;
                }
            default:
                {
                    Activity schedule = (ScheduleWidgetConfiguration) target;
                    schedule.finish();
                    return;
                }
        }
    }
}

/*
 * Builds a settings object from the chosen categories, the all-day and system switches, and one
 * boolean for each extra switch keyed by that switch's name. It then applies the settings to this
 * widget's schedule state through a WidgetFunction.
 */
package app.widget;

import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.calrevan.reminder_native.ScheduleWidgetConfiguration;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Saves the schedule widget's settings, stores its appearance, redraws it and reports success to the
 * host.
 */
public final class SaveScheduleClick implements View.OnClickListener {
    /**
     * Read at click time, so it holds whatever the category dialog last confirmed.
     */
    public final Set selectedCategories;
    public final Switch showAllDaySwitch;
    public final Switch showSystemSwitch;
    public final ArrayList options;
    public final ScheduleWidgetConfiguration activity;
    public final Ref.ObjectRef appearance;

    public SaveScheduleClick(Set selectedCategories, Switch showAllDaySwitch, Switch showSystemSwitch,
            ArrayList options, ScheduleWidgetConfiguration activity, Ref.ObjectRef appearance) {
        this.selectedCategories = selectedCategories;
        this.showAllDaySwitch = showAllDaySwitch;
        this.showSystemSwitch = showSystemSwitch;
        this.options = options;
        this.activity = activity;
        this.appearance = appearance;
    }

    @Override
    public final void onClick(View view) {
        try {
            JSONObject settings = new JSONObject()
                    .put("categories", new JSONArray(CollectionsKt.toList(this.selectedCategories)))
                    .put("showAllDay", this.showAllDaySwitch.isChecked())
                    .put("showSystem", showSystemSwitch.isChecked());
            ArrayList options = this.options;
            int size = options.size();
            int i = 0;
            while (i < size) {
                Object o = options.get(i);
                i++;
                Pair option = (Pair) o;
                // These keys are written after the fixed ones; an option whose key matches
                // "categories", "showAllDay" or "showSystem" replaces that value, because put
                // overwrites.
                settings.put((String) option.getFirst(), ((Switch) option.getSecond()).isChecked());
            }
            ScheduleWidgetConfiguration activity = this.activity;
            int widgetId = activity.widgetId;
            Intrinsics.checkNotNull(settings);
            // WidgetFunction carries the widget id and the settings, and updateScheduleState
            // applies it to the stored state.
            WidgetFunction update = new WidgetFunction(widgetId, settings);
            // Settings and appearance are both written before the refresh, so the redraw reads the new
            // values.
            ScheduleWidgetStore.instance.updateScheduleState(activity, update);
            // The Ref is read now, so the last appearance chosen before the click is the one
            // saved.
            WidgetHelper.appearanceStore.saveWidgetAppearance(activity, activity.widgetId, (String) appearance.element);
            WidgetHelper.refreshWidget(activity, activity.widgetId);
            // The configure activity must return RESULT_OK with the widget id; otherwise the
            // host treats setup as cancelled.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", activity.widgetId));
            activity.finish();
        } catch (Throwable thrown) {
            // JSON errors while building the settings are rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Countdown widget provider that redraws each instance through CountdownWidgetHelper.updateWidget
 * with true as its last argument. On deletion it removes each instance's entry from the countdown
 * store's "bindings" object and then its appearance entry.
 */
package com.calrevan.reminder_native;

import app.widget.CountdownWidgetType;
import app.widget.WidgetHelper;
import app.widget.CountdownWidgetHelper;
import app.widget.CountdownWidgetStore;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import org.json.JSONObject;

public final class SingleCountdownWidget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        for (int i : ids) {
            CountdownWidgetType widgetType = CountdownWidgetHelper.defaultWidgetType;
            // Passes true here, where RecentCountdownWidget passes false for the same call.
            CountdownWidgetHelper.updateWidget(context, i, true);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        CountdownWidgetStore countdownWidgetStore = CountdownWidgetStore.instance;
        // Holding the store's lock keeps the read, the removals and the save together, so other
        // code that locks the same instance cannot interleave and lose an edit.
        synchronized (countdownWidgetStore) {
            JSONObject widgetState = countdownWidgetStore.readWidgetState(context);
            for (int i : ids) {
                // Bindings are keyed by the id as a decimal string: id 42 removes "42". Without a
                // "bindings" object nothing is removed, but the state is still saved.
                JSONObject bindings = widgetState.optJSONObject("bindings");
                if (bindings != null) {
                    bindings.remove(String.valueOf(i));
                }
            }
            countdownWidgetStore.saveWidgetState(context, widgetState);
        }
        WidgetHelper.appearanceStore.removeWidgets(context, ids);
    }
}

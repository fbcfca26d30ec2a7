/*
 * Widget provider that redraws each countdown instance through CountdownWidgetHelper.updateWidget
 * with false as its last argument. It does this on scheduled updates and on option changes such as
 * resizing, and it drops appearance entries for deleted instances.
 */
package com.calrevan.reminder_native;

import app.widget.CountdownWidgetType;
import app.widget.WidgetHelper;
import app.widget.CountdownWidgetHelper;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

public final class RecentCountdownWidget extends AppWidgetProvider {

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        for (int i : ids) {
            CountdownWidgetType widgetType = CountdownWidgetHelper.defaultWidgetType;
            // Passes false here, where SingleCountdownWidget passes true for the same call.
            CountdownWidgetHelper.updateWidget(context, i, false);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        WidgetHelper.appearanceStore.removeWidgets(context, ids);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        CountdownWidgetType widgetType = CountdownWidgetHelper.defaultWidgetType;
        // A resize or other option change triggers the same redraw as a scheduled update.
        CountdownWidgetHelper.updateWidget(context, i, false);
    }
}

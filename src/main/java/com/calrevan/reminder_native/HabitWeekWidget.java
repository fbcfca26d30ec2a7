/*
 * App-widget provider for the habit-week widget. It hands drawing to HabitWeekWidgetUpdater, one
 * call per widget id, both on regular updates and when a widget's size options change.
 */
package com.calrevan.reminder_native;

import kotlin.jvm.internal.Intrinsics;

import app.widget.WidgetHelper;
import app.widget.WidgetBindingRemover;
import app.widget.HabitWeekWidgetUpdater;
import app.widget.HabitWidgetStore;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

public final class HabitWeekWidget extends AppWidgetProvider {
    public static final int INVALID_WIDGET_ID;

    static {
        INVALID_WIDGET_ID = 0;
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "ids");
        for(int widgetId : appWidgetIds) HabitWeekWidgetUpdater.updateWidget(context, widgetId);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        Intrinsics.checkNotNullParameter(newOptions, "options");
        // newOptions is not passed on; the updater receives only the context and the id.
        HabitWeekWidgetUpdater.updateWidget(context, appWidgetId);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetIds, "ids");
        // Deleted ids leave two stores: the habit store is rewritten through a
        // WidgetBindingRemover built from them, then their appearance entries are removed.
        HabitWidgetStore.INSTANCE.saveWidgetData(context, new WidgetBindingRemover(appWidgetIds, 0));
        WidgetHelper.appearanceStore.removeWidgets(context, appWidgetIds);
    }
}

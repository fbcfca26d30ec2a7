/*
 * App-widget provider for the focus-stats widget. On each update, whether a regular refresh or a
 * size change, it asks AppWidgetManager for the widget's current option bundle. It then pushes the
 * views that ResponsiveViews.create builds from that bundle together with a WidgetFunction bound
 * to the context and widget id. Deleting widgets drops their saved appearance entries.
 */
package com.calrevan.reminder_native;

import kotlin.jvm.internal.Intrinsics;

import app.widget.WidgetHelper;
import app.widget.WidgetFunction;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import app.layout.ResponsiveViews;

public final class FocusStatsWidget extends AppWidgetProvider {
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "ids");
        for(int widgetId : appWidgetIds) {
            // Options are read per widget because each placed instance carries its own size
            // bundle.
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            Bundle options = widgetManager.getAppWidgetOptions(widgetId);
            Intrinsics.checkNotNullExpressionValue(options, "getAppWidgetOptions(...)");
            widgetManager.updateAppWidget(widgetId, ResponsiveViews.create(options, 169, new WidgetFunction(context, widgetId)));
        }
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        Intrinsics.checkNotNullParameter(newOptions, "options");
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // The bundle is fetched again from the manager rather than taken from newOptions, so both
        // update paths build from the same source.
        Bundle options = widgetManager.getAppWidgetOptions(appWidgetId);
        Intrinsics.checkNotNullExpressionValue(options, "getAppWidgetOptions(...)");
        widgetManager.updateAppWidget(appWidgetId, ResponsiveViews.create(options, 169, new WidgetFunction(context, appWidgetId)));
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetIds, "ids");
        // Removes the appearance entries for all deleted ids in one call.
        WidgetHelper.appearanceStore.removeWidgets(context, appWidgetIds);
    }
}

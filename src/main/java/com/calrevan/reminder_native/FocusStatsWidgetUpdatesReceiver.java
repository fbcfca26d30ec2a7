/*
 * Receives a broadcast and redraws every placed focus-stats widget. Each one's views are built the
 * same way FocusStatsWidget builds them: current option bundle, ResponsiveViews.create and a
 * WidgetFunction for that id.
 */
package com.calrevan.reminder_native;

import kotlin.jvm.internal.Intrinsics;

import app.widget.WidgetFunction;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.layout.ResponsiveViews;

public final class FocusStatsWidgetUpdatesReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Ids are looked up by provider component, so the intent's content plays no part; with no
        // widgets placed the array is empty and nothing is drawn.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, FocusStatsWidget.class));
        Intrinsics.checkNotNullExpressionValue(ids, "getAppWidgetIds(...)");
        for(int widgetId : ids) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            Bundle options = widgetManager.getAppWidgetOptions(widgetId);
            Intrinsics.checkNotNullExpressionValue(options, "getAppWidgetOptions(...)");
            widgetManager.updateAppWidget(widgetId, ResponsiveViews.create(options, 169, new WidgetFunction(context, widgetId)));
        }
    }
}

/*
 * For any broadcast it receives, whatever the action, refreshes every placed
 * ScheduleMonthAgendaWidget instance through WidgetHelper.refreshWidget.
 */
package com.calrevan.reminder_native;

import app.widget.WidgetHelper;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ScheduleWidgetUpdatesReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // When no instances are placed, the id array is empty and nothing is refreshed.
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ScheduleMonthAgendaWidget.class));
        for (int i : appWidgetIds) {
            WidgetHelper.refreshWidget(context, i);
        }
    }
}

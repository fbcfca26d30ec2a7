/*
 * Provider for the schedule month/agenda widget. Scheduled updates and option changes refresh each
 * instance through WidgetHelper.refreshWidget. A custom SCHEDULE_MONTH broadcast steps one
 * instance by -1 or 1: the step is written into the schedule state through ScheduleWidgetStore,
 * and that instance is then refreshed. Deletion clears both the schedule bindings and the
 * appearance entries.
 */
package com.calrevan.reminder_native;

import kotlin.collections.CollectionsKt;

import app.widget.MonthAgendaStateUpdater;
import app.widget.WidgetHelper;
import app.widget.ScheduleWidgetStore;
import app.widget.WidgetBindingRemover;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Objects;

public final class ScheduleMonthAgendaWidget extends AppWidgetProvider {

    /**
     * Zero is outside the accepted steps of -1 and 1, so an intent without a "delta" extra is
     * ignored.
     */
    public static final int DEFAULT_DELTA = 0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        for (int i : ids) {
            WidgetHelper.refreshWidget(context, i);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent.getAction(), "com.calrevan.reminder.SCHEDULE_MONTH")) {
            // A missing id gives -1, for which getAppWidgetInfo returns null, so the provider
            // check below fails.
            int widgetId = intent.getIntExtra("widgetId", -1);
            int delta = intent.getIntExtra("delta", DEFAULT_DELTA);
            AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
            // Accepts only widgets bound to this provider and steps of exactly -1 or 1. A delta of
            // 2, or an id owned by another provider, ends silently.
            if (Objects.equals((appWidgetInfo == null ? null : appWidgetInfo.provider), new ComponentName(context, ScheduleMonthAgendaWidget.class)) && CollectionsKt.listOf(new Integer[]{-1, 1}).contains(Integer.valueOf(delta))) {
                // The state is written before the refresh so the redraw reads the new month.
                ScheduleWidgetStore.instance.updateScheduleState(context, new MonthAgendaStateUpdater(intent, widgetId, this, delta));
                WidgetHelper.refreshWidget(context, widgetId);
                return;
            }
            return;
        }
        // Every other action, including the standard widget broadcasts, goes to
        // AppWidgetProvider's dispatch, which calls the overrides in this class.
        super.onReceive(context, intent);
    }

    @Override
    public final void onDeleted(Context context, int[] ids) {
        // Schedule bindings for the deleted ids are removed before their appearance entries.
        ScheduleWidgetStore.instance.updateScheduleState(context, new WidgetBindingRemover(ids, 1));
        WidgetHelper.appearanceStore.removeWidgets(context, ids);
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        WidgetHelper.refreshWidget(context, i);
    }
}

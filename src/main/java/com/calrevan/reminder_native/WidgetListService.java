/*
 * Builds the row factory for reminder widgets. The widget id and data URI are read from the
 * intent, and the widget type is found by matching the intent action against the names of the
 * CountdownWidgetType constants. The application context is handed to the factory in place of the
 * service itself.
 */
package com.calrevan.reminder_native;

import app.widget.CountdownWidgetType;
import app.widget.ReminderRemoteViewsFactory;

import kotlin.jvm.internal.Intrinsics;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViewsService;

import java.util.Iterator;
import java.util.List;

public final class WidgetListService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        Context context = getApplicationContext();

        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Uri records = intent.getData();

        // The widget type is the enum constant named by the intent action, if any.
        List<CountdownWidgetType> entries = CountdownWidgetType.ENTRIES;
        // The first constant whose name equals the action wins. If the action is null or names no
        // constant, widgetType stays null and the factory receives null.
        CountdownWidgetType widgetType = null;
        Iterator<CountdownWidgetType> iterator = entries.iterator();
        while (true) {
            if (!iterator.hasNext()) break;
            CountdownWidgetType next = iterator.next();
            if (Intrinsics.areEqual(next.name(), intent.getAction())) {
                widgetType = next;
                break;
            }
        }

        return new ReminderRemoteViewsFactory(context, widgetId, widgetType, records);
    }
}

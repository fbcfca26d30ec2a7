package com.calrevan.reminder_native;

import app.widget.TodoWidgetFactory;

import kotlin.jvm.internal.Intrinsics;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViewsService;

public final class TodoWidgetListService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        // When the extra is missing, the factory receives INVALID_APPWIDGET_ID.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Uri data = intent.getData();
        return new TodoWidgetFactory(this, widgetId, data);
    }

    public static final int defaultValue = 0;
}

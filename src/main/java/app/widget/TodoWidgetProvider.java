package app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public abstract class TodoWidgetProvider extends AppWidgetProvider {
    public final boolean compact;

    public TodoWidgetProvider(boolean compact) {
        this.compact = compact;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int i, Bundle bundle) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        Intrinsics.checkNotNullParameter(bundle, "options");
        // Any options change re-renders this one widget, and the bundle itself is not read.
        WidgetHelper.updateWidget(context, i, compact);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetIds, "ids");
        // Loading, removing and saving the instances JSON all happen under the queryStore lock.
        // Another holder of that lock therefore cannot write in between and lose these removals.
        synchronized (WidgetHelper.queryStore) {
            JSONObject instances = WidgetHelper.loadInstances(context);
            for (int i : appWidgetIds) {
                instances.remove(String.valueOf(i));
            }
            WidgetHelper.saveInstances(context, instances);
        }
        WidgetHelper.appearanceStore.removeWidgets(context, appWidgetIds);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // super dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged before the custom action is checked.
        super.onReceive(context, intent);
        if (Intrinsics.areEqual(intent.getAction(), "com.calrevan.reminder.TODO_WIDGET_CHANGED")) {
            WidgetHelper.updateAllWidgets(context);
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "manager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "ids");
        for (int appWidgetId : appWidgetIds) {
            WidgetHelper.updateWidget(context, appWidgetId, compact);
        }
    }
}

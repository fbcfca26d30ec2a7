package app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.calrevan.reminder_native.HabitWeekWidget;
import com.calrevan.reminder_native.RecentCountdownWidget;
import com.calrevan.reminder_native.WidgetListService;

import java.util.Arrays;
import java.util.List;

/**
 * The list widgets served by WidgetListService: each has its provider and the ListView its rows
 * fill. The service learns the widget from the adapter intent's action, the constant's name.
 */
public enum CountdownWidgetType {
    RECENT_COUNTDOWN(RecentCountdownWidget.class, R.id.countdown_list),
    HABIT_WEEK(HabitWeekWidget.class, R.id.widget_habit_list);

    public static final List<CountdownWidgetType> ENTRIES = Arrays.asList(values());

    public final Class<?> providerClass;
    public final int listViewId;

    CountdownWidgetType(Class<?> providerClass, int listViewId) {
        this.providerClass = providerClass;
        this.listViewId = listViewId;
    }

    /**
     * The adapter intent's data: the widget id and the state the rows were built from. Another
     * state gives another URI, so the host binds a fresh factory, which checks it.
     */
    public static Uri buildUri(int widgetId, String[] parts) {
        Uri.Builder builder = new Uri.Builder().scheme("reminder-widget-list").authority("rows")
                .appendPath(String.valueOf(widgetId));
        for (String part : parts) {
            builder.appendQueryParameter("p", part);
        }
        return builder.build();
    }

    /** Points the list at WidgetListService; a row's tap fills its data into the launch intent. */
    public void apply(Context context, RemoteViews views, int appWidgetId, Uri data, Intent launchIntent) {
        Intent adapter = new Intent(context, WidgetListService.class).setAction(name()).setData(data)
                .putExtra("appWidgetId", appWidgetId);
        views.setRemoteAdapter(listViewId, adapter);
        views.setPendingIntentTemplate(listViewId, PendingIntent.getActivity(context, appWidgetId * 10 + ordinal(),
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }
}

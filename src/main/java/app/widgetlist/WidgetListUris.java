package app.widgetlist;

import android.net.Uri;

/**
 * The data of a list widget's adapter intent. A new owner or configuration gives a new URI, so
 * the system binds a fresh list factory, which checks it against the widget's current state.
 */
public final class WidgetListUris {
    private WidgetListUris() {
    }

    public static Uri create(int widgetId, String owner, String generation) {
        return new Uri.Builder().scheme("reminder-todo-widget").authority("list")
                .appendPath(String.valueOf(widgetId))
                .appendQueryParameter("owner", owner)
                .appendQueryParameter("generation", generation)
                .build();
    }
}

package app.layout;

import android.appwidget.AppWidgetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SizeF;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * A widget's RemoteViews for each size the launcher shows it at (API 31+), or for its current
 * height: the builder gets a height in dp and answers the views for it.
 */
public final class ResponsiveViews {
    private ResponsiveViews() {
    }

    public static RemoteViews create(Bundle options, int defaultHeightDp, Function1 build) {
        ArrayList<SizeF> sizes = Build.VERSION.SDK_INT >= 31 && options != null
                ? options.getParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES) : null;
        if (sizes != null && !sizes.isEmpty()) {
            Map<SizeF, RemoteViews> viewsBySize = new LinkedHashMap<>();
            for (SizeF size : sizes) {
                viewsBySize.put(size, (RemoteViews) build.invoke(Math.round(size.getHeight())));
            }
            return new RemoteViews(viewsBySize);
        }
        int heightDp = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0) : 0;
        return (RemoteViews) build.invoke(heightDp > 0 ? heightDp : defaultHeightDp);
    }
}

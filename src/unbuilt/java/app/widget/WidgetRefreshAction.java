package app.widget;

import android.content.Context;

import java.time.Instant;

import X5.l_2;

/**
 * Captures every refresh input except the widget id, which arrives as the argument to a, so one
 * instance can serve several widgets.
 */
public final class WidgetRefreshAction implements l_2 {
    public final Context context;
    public final int weekStart;
    public final LoadResult config;
    public final boolean forceRefresh;
    public final Instant timestamp;

    public WidgetRefreshAction(Context context, int weekStart, LoadResult config, boolean forceRefresh, Instant timestamp) {
        this.context = context;
        this.weekStart = weekStart;
        this.config = config;
        this.forceRefresh = forceRefresh;
        this.timestamp = timestamp;
    }

    @Override
    public final Object a(Object obj) {
        return WidgetHelper.INSTANCE.buildWidgetViews(this.context, this.weekStart, this.config, this.forceRefresh, ((Integer) obj).intValue(), this.timestamp);
    }
}

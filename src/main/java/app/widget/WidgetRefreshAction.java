package app.widget;

import kotlin.jvm.functions.Function1;

import android.content.Context;

import java.time.Instant;

/**
 * Captures every refresh input except the widget id, which arrives as the argument to invoke, so one
 * instance can serve several widgets.
 */
public final class WidgetRefreshAction implements Function1 {
    public final Context context;
    public final int weekStart;
    public final Content config;
    public final boolean forceRefresh;
    public final Instant timestamp;

    public WidgetRefreshAction(Context context, int weekStart, Content config, boolean forceRefresh, Instant timestamp) {
        this.context = context;
        this.weekStart = weekStart;
        this.config = config;
        this.forceRefresh = forceRefresh;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object obj) {
        return WidgetHelper.renderer.buildWidgetViews(this.context, this.weekStart, this.config, this.forceRefresh, ((Integer) obj).intValue(), this.timestamp);
    }
}

package app.widget;

import kotlin.jvm.functions.Function1;

import android.content.Context;

import java.time.Instant;

/**
 * Captures every refresh input except the height in dp, which arrives as the argument to invoke, so
 * one instance can serve several sizes.
 */
public final class WidgetRefreshAction implements Function1 {
    public final Context context;
    public final int widgetId;
    public final Content content;
    public final boolean isQuadrantWidget;
    public final Instant timestamp;

    public WidgetRefreshAction(Context context, int widgetId, Content content, boolean isQuadrantWidget, Instant timestamp) {
        this.context = context;
        this.widgetId = widgetId;
        this.content = content;
        this.isQuadrantWidget = isQuadrantWidget;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object heightDp) {
        return WidgetHelper.renderer.buildWidgetViews(this.context, this.widgetId, this.content, this.isQuadrantWidget, ((Integer) heightDp).intValue(), this.timestamp);
    }
}

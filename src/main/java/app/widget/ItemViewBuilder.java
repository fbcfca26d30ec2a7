/*
 * Builds the RemoteViews for one task row of a list widget. It takes a task and a boolean that
 * hides the add view when true. The constructor captures the inputs shared by a render: both
 * contexts, the saved widget JSON, the config, colours, category names, today's date and a minimum
 * row height, so one instance can be invoked for many tasks. The row height comes from measuring
 * the title and the optional notice text in the themed context. Building the row itself is left to
 * WidgetHelper.buildRowViews, and this class then adjusts the add view.
 */
package app.widget;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;

import java.time.LocalDate;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class ItemViewBuilder implements Function2 {
    public final Context context;
    public final boolean tokenValid;
    public final int titleColor;
    public final LocalDate today;
    public final int subtitleColor;
    public final LinkedHashMap categoryNames;
    /**
     * Lower bound for the row height in pixels, because invoke compares it against the text height
     * plus a dp value converted to pixels.
     */
    public final int minRowHeight;
    public final int widgetId;
    public final TodoWidgetConfig config;
    public final ContextThemeWrapper themedContext;
    /**
     * Saved widget JSON, read to decide whether a task gets a notice line.
     */
    public final JSONObject widgetData;

    public ItemViewBuilder(Context context, ContextThemeWrapper themedContext, JSONObject widgetData, TodoWidgetConfig config, int widgetId, LinkedHashMap categoryNames, boolean tokenValid, int titleColor, int subtitleColor, LocalDate today, int minRowHeight) {
        this.context = context;
        this.themedContext = themedContext;
        this.widgetData = widgetData;
        this.config = config;
        this.widgetId = widgetId;
        this.categoryNames = categoryNames;
        this.tokenValid = tokenValid;
        this.titleColor = titleColor;
        this.subtitleColor = subtitleColor;
        this.today = today;
        this.minRowHeight = minRowHeight;
    }

    @Override
    public final Object invoke(Object taskArg, Object hideAddViewArg) {
        TodoWidgetTask todoWidgetTask = (TodoWidgetTask) taskArg;
        boolean isLast = ((Boolean) hideAddViewArg).booleanValue();
        Intrinsics.checkNotNullParameter(todoWidgetTask, "task");
        JSONObject widgetData = this.widgetData;
        // A null result means the task has no notice line, so its height counts as zero.
        Number noticeStringId = WidgetHelper.getNoticeStringId(widgetData, todoWidgetTask);
        ContextThemeWrapper themedContext = this.themedContext;
        // Heights come from measureTextHeight in the themed context, at size 13 for the title and
        // 9.5 for the notice.
        int titleHeight = WidgetHelper.measureTextHeight(themedContext, todoWidgetTask.title, 13.0f);
        int noticeHeight;
        if (noticeStringId != null) {
            String string = themedContext.getString(noticeStringId.intValue());
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            noticeHeight = WidgetHelper.measureTextHeight(themedContext, string, 9.5f);
        } else {
            noticeHeight = 0;
        }
        int textHeight = titleHeight + noticeHeight;
        // The row is at least minRowHeight tall; otherwise it is the text height plus 4dp. For
        // example, title 30px, notice 20px and 4dp at density 2 (8px) give 58, but minRowHeight 64
        // gives 64.
        int height = Math.max(this.minRowHeight, textHeight + WidgetHelper.dpToPx(themedContext, 4));
        // The row contents come from buildRowViews with the computed height; this method only sets
        // the add view's visibility and background afterwards.
        RemoteViews views = WidgetHelper.buildRowViews(this.context, themedContext, widgetData, this.config, this.widgetId, todoWidgetTask, this.categoryNames, this.tokenValid, this.titleColor, this.subtitleColor, this.today, null, height, 0, 10240);
        // A true flag hides the add view, so it shows only on rows passed false.
        views.setViewVisibility(R.id.add_view, isLast ? View.GONE : View.VISIBLE);
        // Row colour with a faint alpha of 0x0F as background.
        views.setInt(R.id.add_view, "setBackgroundColor", this.titleColor & 0xffffff | 0x0f000000);
        return views;
    }
}

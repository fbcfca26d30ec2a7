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

/**
 * Builds the RemoteViews for one task row. All other inputs are captured at construction and
 * passed unchanged to WidgetHelper.buildRowViews.
 */
public final class ItemViewBuilder implements Function2 {
    public final Context context;
    public final boolean compact;
    public final int color;
    public final LocalDate date;
    public final int habitId;
    public final LinkedHashMap iconMap;
    public final int minWidth;
    public final int rowIndex;
    public final TodoWidgetConfig style;
    public final ContextThemeWrapper themedContext;
    public final JSONObject widgetData;

    public ItemViewBuilder(Context context, ContextThemeWrapper themedContext, JSONObject widgetData, TodoWidgetConfig style, int rowIndex, LinkedHashMap iconMap, boolean compact, int color, int habitId, LocalDate date, int minWidth) {
        this.context = context;
        this.themedContext = themedContext;
        this.widgetData = widgetData;
        this.style = style;
        this.rowIndex = rowIndex;
        this.iconMap = iconMap;
        this.compact = compact;
        this.color = color;
        this.habitId = habitId;
        this.date = date;
        this.minWidth = minWidth;
    }

    @Override
    public final Object invoke(Object taskArg, Object hideAddViewArg) {
        TodoWidgetTask todoWidgetTask = (TodoWidgetTask) taskArg;
        boolean booleanValue = ((Boolean) hideAddViewArg).booleanValue();
        Intrinsics.checkNotNullParameter(todoWidgetTask, "task");
        JSONObject widgetData = this.widgetData;
        Number noticeStringId = WidgetHelper.getNoticeStringId(widgetData, todoWidgetTask);
        ContextThemeWrapper themedContext = this.themedContext;
        int titleHeight = WidgetHelper.measureTextHeight(themedContext, todoWidgetTask.title, 13.0f);
        // With no notice string id, only the title contributes to the text height.
        int noticeHeight;
        if (noticeStringId != null) {
            String string = themedContext.getString(noticeStringId.intValue());
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            noticeHeight = WidgetHelper.measureTextHeight(themedContext, string, 9.5f);
        } else {
            noticeHeight = 0;
        }
        int textHeight = titleHeight + noticeHeight;
        // The row is at least minWidth tall; otherwise it is the text height plus 4dp. For
        // example, title 30px, notice 20px and 4dp at density 2 (8px) give 58, but minWidth 64
        // gives 64.
        int height = Math.max(this.minWidth, textHeight + WidgetHelper.dpToPx(themedContext, 4));
        RemoteViews views = WidgetHelper.buildRowViews(this.context, themedContext, widgetData, this.style, this.rowIndex, todoWidgetTask, this.iconMap, this.compact, this.color, this.habitId, this.date, null, height, 0, 10240);
        views.setViewVisibility(R.id.add_view, booleanValue ? View.GONE : View.VISIBLE);
        // Row colour with a faint alpha of 0x0F as background.
        views.setInt(R.id.add_view, "setBackgroundColor", this.color & 0xffffff | 0x0f000000);
        return views;
    }
}

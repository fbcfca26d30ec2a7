package app.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Builds one RemoteViews row for an agenda item, with its title, icon, count and a click fill-in.
 */
public final class AgendaItemViewBuilder implements Function1 {
    public final JSONObject counts;
    public final ContextThemeWrapper themedContext;
    public final Context context;
    public final int textColor;
    public final WidgetBackgroundPreset backgroundPreset;
    public final String owner;

    public AgendaItemViewBuilder(JSONObject counts, ContextThemeWrapper themedContext, Context context, int textColor,
            WidgetBackgroundPreset backgroundPreset, String owner) {
        this.counts = counts;
        this.themedContext = themedContext;
        this.context = context;
        this.textColor = textColor;
        this.backgroundPreset = backgroundPreset;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            JSONObject item = (JSONObject) o;
            String id = item.getString("id");
            // counts must hold an entry for every item id; getInt throws otherwise.
            int count = counts.getInt(id);
            String title = item.getString("title");
            Context themed = this.themedContext;
            String countText;
            // Zero uses its own string. Other counts use the plural resource, with count as both
            // the quantity and the format argument.
            if (count == 0) {
                countText = themed.getString(2131820642);
            } else {
                countText = themed.getResources().getQuantityString(2131689472, count, Integer.valueOf(count));
            }
            Intrinsics.checkNotNull(countText);
            Context context = this.context;
            RemoteViews row = new RemoteViews(context.getPackageName(), 2131492900);
            Intrinsics.checkNotNull(title);
            float density = context.getResources().getDisplayMetrics().density;
            // With density 2.0 and a text height of 30 px, the row is max(64, max(40, 30) + 16) =
            // 64 px.
            int textHeight = Math.max(WidgetHelper.measureTextHeight(context, title, 14.0F),
                    WidgetHelper.measureTextHeight(context, countText, 18.0F));
            // Row is at least 32dp tall and grows with the measured text plus 8dp padding
            row.setInt(2131296378, "setMinimumHeight",
                    Math.max((int) (float) Math.ceil(32 * density),
                    Math.max((int) (float) Math.ceil(20 * density), textHeight) + (int) (float) Math.ceil(8 * density)));
            int textColor = this.textColor;
            row.setTextColor(2131296379, textColor);
            row.setTextViewText(2131296379, title);
            CountdownWidgetHelper.applyIcon(row, 2131296377, item);
            row.setTextViewText(2131296375, countText);
            // Over a drawable background the count uses the widget text color. Otherwise it uses
            // the item's own color.
            row.setTextColor(2131296375, !backgroundPreset.hasDrawable() ? CountdownWidgetHelper.parseWidgetColor(item) : textColor);
            // The fill-in intent is merged into the list's click template. Its data URI carries
            // the owner and item id.
            row.setOnClickFillInIntent(2131296378, new Intent().setData(CountdownWidgetHelper.buildWidgetUri(owner, id)));
            return row;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

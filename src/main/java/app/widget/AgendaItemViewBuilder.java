/*
 * Turns one JSON item into a RemoteViews row for a countdown list widget; it is a Kotlin
 * Function1, so a caller can map each item to a row with it. It reads the item's id and title,
 * looks up the day count for that id in counts, and picks the "today" string for zero or a plural
 * string otherwise. It then sets the row's minimum height from the measured text, applies the
 * title, icon, count text and colors, and attaches a fill-in intent whose data URI is built from
 * owner and the item id. Any checked exception is rethrown unchanged through sneakyThrow.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Every field is captured once and shared by all rows built by one instance, so all rows get the
 * same text color, background preset and owner.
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
            // counts must hold an int under every item id; a missing or non-numeric entry makes
            // getInt throw JSONException, which reaches the caller.
            int count = counts.getInt(id);
            String title = item.getString("title");
            Context themed = this.themedContext;
            String countText;
            // Zero gets its own string. Any other value, negative ones included, picks a plural
            // form by count and also passes count as the format argument.
            if (count == 0) {
                countText = themed.getString(R.string.countdown_days_today);
            } else {
                countText = themed.getResources().getQuantityString(R.plurals.countdown_days, count, Integer.valueOf(count));
            }
            Intrinsics.checkNotNull(countText);
            Context context = this.context;
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.countdown_item);
            Intrinsics.checkNotNull(title);
            // Worked example at density 2: 32dp is 64px, 20dp is 40px and 8dp is 16px. A text
            // height of 30 gives max(40, 30) + 16 = 56, so the floor of 64 wins; a text height of
            // 60 gives 76.
            float density = context.getResources().getDisplayMetrics().density;
            // The taller of the two texts sets the height: the title is measured at 14 and the
            // count at 18.
            int textHeight = Math.max(WidgetHelper.measureTextHeight(context, title, 14.0F),
                    WidgetHelper.measureTextHeight(context, countText, 18.0F));
            // Row is at least 32dp tall and grows with the measured text plus 8dp padding
            row.setInt(R.id.countdown_item_root, "setMinimumHeight",
                    Math.max((int) (float) Math.ceil(32 * density),
                    Math.max((int) (float) Math.ceil(20 * density), textHeight) + (int) (float) Math.ceil(8 * density)));
            int textColor = this.textColor;
            row.setTextColor(R.id.countdown_item_title, textColor);
            row.setTextViewText(R.id.countdown_item_title, title);
            CountdownWidgetHelper.applyIcon(row, R.id.countdown_item_icon, item);
            row.setTextViewText(R.id.countdown_item_count, countText);
            // The item's own color is used for the count only when the background preset has no
            // drawable; with a drawable the shared textColor is used instead.
            row.setTextColor(R.id.countdown_item_count, !backgroundPreset.hasDrawable() ? CountdownWidgetHelper.parseWidgetColor(item) : textColor);
            // The fill-in intent is merged into the list's click template. Its URI carries the
            // owner and item id, so each row opens its own target.
            row.setOnClickFillInIntent(R.id.countdown_item_root, new Intent().setData(CountdownWidgetHelper.buildWidgetUri(owner, id)));
            return row;
        } catch (Throwable thrown) {
            // JSONException from the reads above is rethrown as is, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

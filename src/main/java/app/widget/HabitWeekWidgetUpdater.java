package app.widget;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;

import app.appearance.WidgetAppearance;
import helper.PermissionRationaleHelper;

import com.calrevan.reminder_native.HabitWeekWidget;
import com.calrevan.reminder_native.HabitWeekWidgetConfiguration;
import com.calrevan.reminder_native.R;

import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class HabitWeekWidgetUpdater {
    /**
     * Widget type whose apply step and listViewId finish every updateWidget call.
     */
    public static final CountdownWidgetType kind = CountdownWidgetType.HABIT_WEEK;

    /**
     * The URI's hash is the request code and the URI is the intent data, so links for different
     * URIs stay separate PendingIntents. A repeat for the same URI replaces the earlier one's
     * extras because of FLAG_UPDATE_CURRENT.
     */
    public static PendingIntent createPendingIntent(Context context, Uri uri) {
        PendingIntent activity = PendingIntent.getActivity(context, uri.hashCode(), createLaunchIntent(context, uri), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        return activity;
    }

    /**
     * The key is the owner, then the timezone, then the bound ids in sorted order, so the same id
     * set in any order gives the same URI. For example, ids ["b","a"] become [owner, timezone,
     * "a", "b"].
     */
    public static Uri buildDataUri(int widgetId, JSONObject state, ArrayList query) {
        ArrayList arrayList = new ArrayList(3);
        String optString = state.optString("owner");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        arrayList.add(optString);
        String optString2 = state.optString("timezone");
        Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
        arrayList.add(optString2);
        Object[] strArr = CollectionsKt.sorted(query).toArray(new String[0]);
        if (strArr != null && strArr.length > 0) {
            arrayList.ensureCapacity(arrayList.size() + strArr.length);
            Collections.addAll(arrayList, strArr);
        }
        String[] strArr2 = (String[]) arrayList.toArray(new String[arrayList.size()]);
        return CountdownWidgetType.buildUri(widgetId, strArr2);
    }

    public static Intent createLaunchIntent(Context context, Uri uri) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Starts from the app's launcher intent when one exists and otherwise from a bare VIEW
        // intent. In both cases the action is forced to VIEW, the URI becomes the data and the
        // package is pinned to this app. NEW_TASK is needed because the intent may start from a
        // non-activity context.
        Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntentForPackage == null) {
            launchIntentForPackage = new Intent("android.intent.action.VIEW");
        }
        Intent addFlags = launchIntentForPackage.setAction("android.intent.action.VIEW").setData(uri).setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intrinsics.checkNotNullExpressionValue(addFlags, "addFlags(...)");
        return addFlags;
    }

    /**
     * Reads state.bindings[widgetId].ids as strings. A missing bindings object, widget entry or
     * ids array gives an empty list. For example, {"bindings":{"7":{"ids":["a","b"]}}} with
     * widgetId 7 gives ["a","b"]. A JSONException from getString leaves through rethrow unchecked.
     */
    public static ArrayList getBoundIds(int widgetId, JSONObject state) {
        try {
            JSONObject binding;
            JSONObject data = state.optJSONObject("bindings");
            if (data == null || (binding = data.optJSONObject(String.valueOf(widgetId))) == null) {
                binding = new JSONObject();
            }
            JSONArray jSONArray2 = binding.optJSONArray("ids");
            IntRange range = RangesKt.until(0, jSONArray2 != null ? jSONArray2.length() : 0);
            ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator iterator = range.iterator();
            while (((IntProgressionIterator) iterator).hasNext()) {
                int it = ((IntProgressionIterator) iterator).nextInt();
                Intrinsics.checkNotNull(jSONArray2);
                ids.add(jSONArray2.getString(it));
            }
            return ids;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static void updateWidget(Context context, int appWidgetId) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Every call reloads the store, so one updateAllWidgets pass reads it once per widget.
        JSONObject loadWidgetData = HabitWidgetStore.INSTANCE.loadWidgetData(context);
        long nowMs = System.currentTimeMillis();
        // nowMs is read once so that the projection and today's date agree on the same instant.
        ArrayList boundIds = getBoundIds(appWidgetId, loadWidgetData);
        HabitWeekProjection projection = PermissionRationaleHelper.projectWeek(loadWidgetData, boundIds, nowMs);
        LocalDate dateUtc = PermissionRationaleHelper.currentDate(loadWidgetData, nowMs);

        // The app's chosen language overrides the locale on a copy of the configuration. Strings
        // come from this themed context, while colours and pixel metrics still come from the plain
        // context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(context)));
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, context.getTheme());
        themeContext.applyOverrideConfiguration(configuration);

        Locale locale = themeContext.getResources().getConfiguration().getLocales().get(0);
        boolean chineseLocale = Intrinsics.areEqual(locale.getLanguage(), "zh");
        WidgetBackgroundPreset backgroundPreset = WidgetHelper.appearanceStore.getAppearance(context, appWidgetId);
        int dayTextColor = WidgetAppearance.textColor(context, backgroundPreset);
        int headerTextColor = WidgetAppearance.secondaryTextColor(context, backgroundPreset);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_habit_weekly);
        WidgetAppearance.applyBackground(context, remoteViews, backgroundPreset, true);
        remoteViews.setTextColor(R.id.widget_status_text, headerTextColor);
        // 30dp in pixels. At density 2 it is 60px.
        float bodyHeightPx = context.getResources().getDisplayMetrics().density * 30.0f;

        Object[] weekLabels = themeContext.getResources().getStringArray(R.array.week_labels);
        Intrinsics.checkNotNullExpressionValue(weekLabels, "getStringArray(...)");
        // The weekday row reserves two 9sp label heights plus a 6dp gap, measured on the joined
        // labels.
        float weekdayLabelHeight = WidgetHelper.measureTextHeight(context, ArraysKt.joinToString(weekLabels, ", ", "", "", -1, "...", null), 9.0f);
        float weekdayGapPx = 6.0f * context.getResources().getDisplayMetrics().density;
        float weekdayRowHeightPx = weekdayGapPx + (weekdayLabelHeight * 2);
        String widgetTitle = themeContext.getString(R.string.reminder_habit_weekly_widget);
        Intrinsics.checkNotNullExpressionValue(widgetTitle, "getString(...)");
        // The title block is the 14sp title plus one 9sp line measured on "Ag", and it is
        // separated by 2dp.
        float titleBlockHeight = (float) WidgetHelper.measureTextHeight(themeContext, widgetTitle, 14.0f) + WidgetHelper.measureTextHeight(themeContext, "Ag", 9.0f);
        float titleGapPx = 2.0f * context.getResources().getDisplayMetrics().density;
        // The largest of the three heights wins. For example, at density 2 with a 36px weekday row
        // and a 40px title block, the 60px body wins. Each day bitmap also uses this height.
        float minContentMinHeightPx = Math.max(bodyHeightPx, Math.max(weekdayRowHeightPx, titleGapPx + titleBlockHeight));

        // A non-null message swaps the content for status text. A stale projection keeps the
        // content and adds the error dot and the reauth button.
        String errorType = projection.message;
        boolean showReauthButton = projection.stale;

        List dates = projection.dates;
        if (!(errorType != null)) {
            errorType = null;
        }
        remoteViews.setViewVisibility(R.id.widget_content, errorType == null ? View.VISIBLE : View.GONE);
        remoteViews.setViewVisibility(R.id.widget_status_text, errorType == null ? View.GONE : View.VISIBLE);
        if (errorType == null) {
            // When content is shown, dates must not be empty, because first and last throw on an
            // empty list. Only the years of the first and last dates choose the pattern.
            boolean sameYear = ((LocalDate) CollectionsKt.first(dates)).getYear() == ((LocalDate) CollectionsKt.last(dates)).getYear();
            // These languages use the locale's best pattern; the rest use fixed numeric or short-month patterns.
            String dateRangeLabel = sameYear ? (Intrinsics.areEqual(locale.getLanguage(), "es") || Intrinsics.areEqual(locale.getLanguage(), "ja") || Intrinsics.areEqual(locale.getLanguage(), "de") || Intrinsics.areEqual(locale.getLanguage(), "fr") || Intrinsics.areEqual(locale.getLanguage(), "ko") || Intrinsics.areEqual(locale.getLanguage(), "pt")) ? DateFormat.getBestDateTimePattern(locale, "MMMd") : chineseLocale ? "M/d" : "MMM d" : (Intrinsics.areEqual(locale.getLanguage(), "es") || Intrinsics.areEqual(locale.getLanguage(), "ja") || Intrinsics.areEqual(locale.getLanguage(), "de") || Intrinsics.areEqual(locale.getLanguage(), "fr") || Intrinsics.areEqual(locale.getLanguage(), "ko") || Intrinsics.areEqual(locale.getLanguage(), "pt")) ? DateFormat.getBestDateTimePattern(locale, "yMd") : "yyyy/M/d";
            // A week inside one year shows month and day only. A week that crosses a year end
            // shows year, month and day at both ends.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateRangeLabel, locale);

            remoteViews.setTextViewText(R.id.widget_title_text, themeContext.getString(R.string.reminder_habit_weekly_widget));
            // The score is the number of projected items, formatted with the app locale's
            // grouping, so 1234 shows as "1,234" in English.
            remoteViews.setTextViewText(R.id.widget_score_text, NumberFormat.getIntegerInstance(themeContext.getResources().getConfiguration().getLocales().get(0)).format(Integer.valueOf(projection.items.size())));
            remoteViews.setTextViewText(R.id.widget_date_range, formatter.format((TemporalAccessor) CollectionsKt.first(dates)) + " – " + formatter.format((TemporalAccessor) CollectionsKt.last(dates)));
            remoteViews.setTextColor(R.id.widget_title_text, backgroundPreset.hasDrawable() ? backgroundPreset.hasDrawable() ? backgroundPreset.inkColor : context.getColor(R.color.todo_widget_item_text_light) : context.getColor(R.color.text_primary));
            remoteViews.setTextColor(R.id.widget_score_text, headerTextColor);
            remoteViews.setTextColor(R.id.widget_date_range, headerTextColor);
            // Math.ceil before the int cast rounds up, so a 60.4px minimum becomes 61 and the grid
            // never ends up shorter than computed.
            remoteViews.setInt(R.id.widget_grid, "setMinimumHeight", (int) ((float) Math.ceil(minContentMinHeightPx)));
            // Flags 12 include bit 4, so buildWidgetUri replaces the null action with "stats".
            remoteViews.setOnClickPendingIntent(R.id.widget_grid, createPendingIntent(context, buildWidgetUri(loadWidgetData, appWidgetId, null, 12)));
            remoteViews.setInt(R.id.widget_config_button, "setColorFilter", headerTextColor);
            // The widget id is the request code because extras alone do not tell PendingIntents
            // apart. Without it, each widget's appWidgetId extra would overwrite the others.
            remoteViews.setOnClickPendingIntent(R.id.widget_config_button, PendingIntent.getActivity(context, appWidgetId, new Intent(context, HabitWeekWidgetConfiguration.class).putExtra("appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // dates and week_labels are read by the same index. dates must therefore hold at most
            // seven entries, in the same order as the labels.
            int[] dayContainerIds = {R.id.widget_day_0, R.id.widget_day_1, R.id.widget_day_2, R.id.widget_day_3, R.id.widget_day_4, R.id.widget_day_5, R.id.widget_day_6};
            String[] dayLabels = themeContext.getResources().getStringArray(R.array.week_labels);
            Intrinsics.checkNotNullExpressionValue(dayLabels, "getStringArray(...)");
            int day = 0;
            for (Object weekday : dates) {
                int idx = day + 1;
                if (day < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                LocalDate dayDate = (LocalDate) weekday;
                int containerId = dayContainerIds[day];
                String weekdayShort = dayLabels[day];
                Intrinsics.checkNotNullExpressionValue(weekdayShort, "get(...)");
                int dayOfMonth = dayDate.getDayOfMonth();
                boolean isToday = dayDate.equals(dateUtc);
                // The bitmap is 26dp wide and as tall as the truncated minimum height. The height
                // is clamped to at least 1px because createBitmap rejects a zero height.
                int heightPx = (int) minContentMinHeightPx;
                float density = context.getResources().getDisplayMetrics().density;
                int widthPx = (int) (26 * density);
                int bitmapHeight = 1;
                if (heightPx >= 1) {
                    bitmapHeight = heightPx;
                }
                Bitmap dayBitmap = Bitmap.createBitmap(widthPx, bitmapHeight, Bitmap.Config.ARGB_8888);
                Intrinsics.checkNotNullExpressionValue(dayBitmap, "createBitmap(...)");
                Canvas canvas = new Canvas(dayBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9.0f, context.getResources().getDisplayMetrics()));
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(isToday ? Color.rgb(57, 120, 207) : headerTextColor);
                float centerX = (float) widthPx / 2.0f;
                canvas.drawText(weekdayShort, centerX, -paint.getFontMetrics().top, paint);
                // The day number is centred 9dp above the bottom edge. At density 2 with a 60px
                // bitmap that is y=42, and the 17px today circle spans y=25 to y=59.
                float dayCenterY = (float) heightPx - (9.0f * density);
                if (isToday) {
                    paint.setColor(Color.rgb(57, 120, 207));
                    canvas.drawCircle(centerX, dayCenterY, density * 8.5f, paint);
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(dayTextColor);
                }
                // Subtracting half of (ascent + descent) centres the digits vertically on
                // dayCenterY.
                canvas.drawText(String.valueOf(dayOfMonth), centerX, dayCenterY - ((paint.getFontMetrics().ascent + paint.getFontMetrics().descent) / 2.0f), paint);
                // Tagging the bitmap with the screen's dpi makes its size in the image view match
                // the device pixels computed above.
                dayBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
                remoteViews.setImageViewBitmap(containerId, dayBitmap);
                // The description is the date in ISO form, plus the localized word for today when
                // the date is today.
                remoteViews.setCharSequence(dayContainerIds[day], "setContentDescription", dayDate + (dayDate.equals(dateUtc) ? " " + themeContext.getString(R.string.reminder_upcoming_today) : ""));
                day = idx;
            }
            // The error dot and the reauthorise button appear only when the projection failed.
            remoteViews.setViewVisibility(R.id.widget_error_dot, showReauthButton ? View.VISIBLE : View.GONE);
            remoteViews.setViewVisibility(R.id.widget_reauth_button, showReauthButton ? View.VISIBLE : View.GONE);
            if (showReauthButton) {
                remoteViews.setViewVisibility(R.id.widget_reauth_button, View.VISIBLE);
                remoteViews.setTextViewText(R.id.widget_reauth_button, themeContext.getString(R.string.reminder_widget_status_failed));
                remoteViews.setTextColor(R.id.widget_reauth_button, headerTextColor);
                // Flags 8 leave bit 4 clear, so the "open" action is kept.
                remoteViews.setOnClickPendingIntent(R.id.widget_reauth_button, createPendingIntent(context, buildWidgetUri(loadWidgetData, appWidgetId, "open", 8)));
            }
        } else {
            int stringRes;
            // Each known status gets its own message. Any other value falls back to the generic
            // error string.
            switch (errorType) {
                case "failed":
                    stringRes = R.string.reminder_widget_status_failed;
                    break;
                case "hidden":
                    stringRes = R.string.reminder_widget_status_hidden;
                    break;
                case "signin":
                    stringRes = R.string.reminder_widget_status_signin;
                    break;
                case "update":
                    stringRes = R.string.reminder_widget_status_update;
                    break;
                case "configure":
                    stringRes = R.string.reminder_widget_status_configure;
                    break;
                case "empty":
                    stringRes = R.string.reminder_habit_status_empty;
                    break;
                default:
                    stringRes = R.string.reminder_widget_status_error;
                    break;
            }
            int statusText2 = stringRes;
            remoteViews.setTextViewText(R.id.widget_status_text, themeContext.getString(statusText2));
            // "configure" opens the configuration screen directly. "empty" sends the app a
            // "create" action, and every other status sends "open".
            remoteViews.setOnClickPendingIntent(R.id.widget_status_text, errorType.equals("configure") ? PendingIntent.getActivity(context, appWidgetId, new Intent(context, HabitWeekWidgetConfiguration.class).putExtra("appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : createPendingIntent(context, buildWidgetUri(loadWidgetData, appWidgetId, errorType.equals("empty") ? "create" : "open", 8)));
        }
        // Normal content keys the apply step on the owner, timezone and bound ids. A status screen
        // passes only the widget id.
        Uri buildActionUri = errorType == null ? buildDataUri(appWidgetId, loadWidgetData, boundIds) : CountdownWidgetType.buildUri(appWidgetId, new String[0]);
        Intent createLaunchIntent = createLaunchIntent(context, buildWidgetUri(loadWidgetData, appWidgetId, null, 12));
        CountdownWidgetType countdownWidgetType = kind;
        countdownWidgetType.apply(context, remoteViews, appWidgetId, buildActionUri, createLaunchIntent);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        // Asks the host to reload the collection view identified by listViewId.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, countdownWidgetType.listViewId);
    }

    /**
     * With no widgets placed the id array is empty and nothing is updated.
     */
    public static void updateAllWidgets(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, HabitWeekWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

    public static Uri buildActionUri(JSONObject state, int widgetId, String action, String id) {
        Intrinsics.checkNotNullParameter(action, "action");
        Uri.Builder builder = new Uri.Builder().scheme("reminder").authority("habit-widget").appendQueryParameter("scope", state.optString("owner")).appendQueryParameter("reference", String.valueOf(widgetId)).appendQueryParameter("action", action);
        if (id != null) {
            builder.appendQueryParameter("id", id);
        }
        Uri build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        return build;
    }

    /**
     * Bit 4 of i marks a defaulted action. When it is set, action becomes "stats" whatever was
     * passed: 12 has the bit set and 8 does not.
     */
    public static Uri buildWidgetUri(JSONObject state, int widgetId, String action, int i) {
        if ((i & 4) != 0) {
            action = "stats";
        }
        return buildActionUri(state, widgetId, action, null);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged. Callers infer T as
        // RuntimeException and write throw rethrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}

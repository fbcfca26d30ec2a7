/*
 * Renders a focus-statistics home-screen widget, or records a widget's binding in shared JSON
 * state, depending on which constructor built the function. In the render mode, invoke reads the
 * stored state and reduces it to either seven days of focus data ending today or a message key. It
 * then themes and localises a RemoteViews, sizes text by measuring off-screen TextViews, draws a
 * bar chart bitmap and wires click intents. In the binding mode, invoke writes the new binding
 * into the state's "bindings" object under the widget id, carrying over the previous binding's
 * anchor and month. Any Throwable, checked or not, leaves invoke unchanged.
 */
package app.widget;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.LongProgressionIterator;
import kotlin.ranges.LongRange;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.text.Spanned;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.appearance.WidgetAppearance;
import com.calrevan.reminder_native.FocusStatsWidgetConfiguration;
import helpers.WidgetSupport;
import snapshots.FocusSnapshots;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class WidgetFunction implements Function1 {
    /**
     * Set only by the constructors, to 0 for rendering or 1 for binding; invoke treats any value
     * other than 0 as the binding branch.
     */
    public final int mode;
    /**
     * A Context in mode 0 and the new binding JSONObject in mode 1; invoke casts it by mode, so
     * the pairing the constructors set up must hold.
     */
    public final Object data;
    /**
     * In mode 0 it selects the appearance and widget options and is the configuration
     * PendingIntent's request code; in mode 1 its decimal string is the key in "bindings".
     */
    public final int appWidgetId;

    public WidgetFunction(Context context, int appWidgetId) {
        this.mode = 0;
        this.data = context;
        this.appWidgetId = appWidgetId;
    }

    /**
     * The binding passed here is changed in place by invoke and stored by reference in the state,
     * so later edits by the caller show up in that state.
     */
    public WidgetFunction(int appWidgetId, JSONObject binding) {
        this.mode = 1;
        this.appWidgetId = appWidgetId;
        this.data = binding;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (mode) {
                case 0: {
                    Context context = (Context) data;
                    int intValue = (Integer) obj;
                    Intrinsics.checkNotNullParameter(context, "context");
                    // The state keys read here are owner, hidden, failed, snapshot and timezone.
                    JSONObject read = WidgetStateStore.INSTANCE.read(context);
                    long currentTimeMillis = System.currentTimeMillis();
                    String owner = read.optString("owner");
                    Intrinsics.checkNotNullExpressionValue(owner, "optString(...)");
                    FocusStatsProjection buildProjection;
                    // Checks run in a fixed order: an empty owner gives "signin", then hidden
                    // gives "hidden", then a missing snapshot gives "failed" or "sync". Only a
                    // present snapshot yields day data.
                    if (owner.length() == 0) {
                        buildProjection = new FocusStatsProjection(null, "signin", false, 5);
                    } else if (read.optBoolean("hidden")) {
                        buildProjection = new FocusStatsProjection(null, "hidden", false, 5);
                    } else {
                        boolean failed = read.optBoolean("failed");
                        JSONObject snapshot = read.optJSONObject("snapshot");
                        if (snapshot == null) {
                            buildProjection = new FocusStatsProjection(null, failed ? "failed" : "sync", false, 5);
                        } else {
                            // Any exception in this block falls back to the same failed or sync
                            // message as a missing snapshot. That covers a timezone mismatch, a
                            // snapshot that ends after today, a missing key or a bad date string.
                            try {
                                // The snapshot must use the same timezone as the stored state
                                if (!Intrinsics.areEqual(snapshot.getString("timezone"), read.getString("timezone"))) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                ArrayList<FocusStatsDay> days = FocusSnapshots.readDays(snapshot);
                                // The map is sized from the list size with a floor of 16. If the
                                // snapshot repeats a date, the later entry overwrites the earlier
                                // one.
                                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(days, 10));
                                LinkedHashMap<LocalDate, FocusStatsDay> daysByDate = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                                for (FocusStatsDay day : days) {
                                    daysByDate.put(day.date, day);
                                }
                                // The UTC fallback never applies here, because the earlier
                                // getString("timezone") already threw if the key was absent.
                                LocalDate today = Instant.ofEpochMilli(currentTimeMillis)
                                        .atZone(ZoneId.of(read.optString("timezone", "UTC"))).toLocalDate();
                                Intrinsics.checkNotNullExpressionValue(today, "toLocalDate(...)");
                                // Reject a snapshot that ends after today
                                if (today.compareTo(LocalDate.parse(snapshot.getString("to"))) < 0) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                // The last seven days, oldest first; missing days count as empty
                                LongRange offsets = new LongRange(-6L, 0L);
                                ArrayList<FocusStatsDay> daily = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(offsets, 10));
                                Iterator offsetIterator = offsets.iterator();
                                while (((LongProgressionIterator) offsetIterator).hasNext()) {
                                    // Offsets -6 through 0 give six days ago through today, so
                                    // daily always holds exactly seven entries, oldest first and
                                    // today last.
                                    LocalDate dayDate = today.plusDays(((LongProgressionIterator) offsetIterator).nextLong());
                                    FocusStatsDay day = daysByDate.get(dayDate);
                                    if (day == null) {
                                        Intrinsics.checkNotNull(dayDate);
                                        day = new FocusStatsDay(dayDate, 0L, 0);
                                    }
                                    daily.add(day);
                                }
                                // The failed flag is kept alongside real data, so a stale but
                                // valid snapshot is still drawn and only the footer reports the
                                // failed sync.
                                buildProjection = new FocusStatsProjection(daily, null, failed, 2);
                            } catch (Exception e) {
                                buildProjection = new FocusStatsProjection(null, failed ? "failed" : "sync", false, 5);
                            }
                        }
                    }
                    WidgetBackgroundPreset widgetBackgroundPreset = WidgetHelper.appearanceStore.getAppearance(context, appWidgetId);
                    // Widget width in dp: 360 when the option is missing, and never below 250.
                    int max = Math.max(250, AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId).getInt("appWidgetMinWidth", 360));
                    // Resources in the language chosen for the app
                    Configuration configuration = new Configuration(context.getResources().getConfiguration());
                    configuration.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(context)));
                    Resources.Theme theme = context.getTheme();
                    ContextThemeWrapper themedContext = new ContextThemeWrapper(context, theme);
                    // Overriding the configuration makes every themedContext string lookup use the
                    // app's chosen language rather than the system one.
                    themedContext.applyOverrideConfiguration(configuration);
                    int accentColor = WidgetAppearance.accentColor(context, widgetBackgroundPreset);
                    int textColor = WidgetAppearance.textColor(context, widgetBackgroundPreset);
                    // Masks uiMode with UI_MODE_NIGHT_MASK (48) and compares it with
                    // UI_MODE_NIGHT_YES (32) to detect dark mode.
                    boolean isDark = (context.getResources().getConfiguration().uiMode & 48) == 32;
                    // color marks today's bar, today's day label and the footer; color2 fills the
                    // other bars. With a drawable background both come from the accent. For
                    // color2, masking with 0xFFFFFF keeps the RGB, and OR-ing -2013265920
                    // (0x88000000) sets alpha to 0x88, about 53 % opacity. Without a drawable,
                    // fixed greens are picked by dark mode.
                    int color = widgetBackgroundPreset.hasDrawable() ? accentColor : isDark ? Color.rgb(142, 213, 187) : Color.rgb(22, 119, 102);
                    int color2 = widgetBackgroundPreset.hasDrawable() ? ((accentColor & 16777215) | -2013265920) : isDark ? Color.rgb(64, 94, 81) : Color.rgb(190, 217, 207);
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.focus_stats_widget);
                    WidgetAppearance.applyBackground(context, remoteViews, widgetBackgroundPreset, true);
                    remoteViews.setTextViewText(R.id.focus_stats_title, themedContext.getString(R.string.focus_stats_title));
                    remoteViews.setTextViewText(R.id.focus_stats_subtitle, themedContext.getString(R.string.focus_stats_subtitle));
                    remoteViews.setTextViewText(R.id.focus_stats_label, themedContext.getString(R.string.focus_stats_today_label));
                    remoteViews.setCharSequence(R.id.focus_stats_config_button, "setContentDescription", themedContext.getString(R.string.focus_stats_settings));
                    for (Object number : CollectionsKt.listOf(new Integer[]{R.id.focus_stats_subtitle, R.id.focus_stats_sessions, R.id.focus_stats_date_range, R.id.focus_stats_total, R.id.focus_stats_message})) {
                        remoteViews.setTextColor(((Number) number).intValue(), textColor);
                    }
                    remoteViews.setTextColor(R.id.focus_stats_title, WidgetAppearance.textColor(context, widgetBackgroundPreset));
                    remoteViews.setInt(R.id.focus_stats_config_button, "setColorFilter", textColor);
                    String string = themedContext.getString(R.string.focus_stats_title);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    remoteViews.setInt(R.id.focus_stats_header, "setMinimumHeight", WidgetAppearance.headerHeight(themedContext, string));
                    remoteViews.setTextColor(R.id.focus_stats_today, accentColor);
                    remoteViews.setTextColor(R.id.focus_stats_label, accentColor);
                    remoteViews.setTextColor(R.id.focus_stats_footer, color);
                    // A null message means the projection holds day data. The content is shown and
                    // the message hidden, and vice versa in the else branch.
                    String message = buildProjection.message;
                    if (message == null) {
                        remoteViews.setViewVisibility(R.id.focus_stats_content, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.focus_stats_message, View.GONE);
                        List<FocusStatsDay> daily = buildProjection.daily;
                        // The last element is today, because the offsets end at 0.
                        FocusStatsDay focusStatsDay = (FocusStatsDay) CollectionsKt.last(daily);
                        long focusSeconds = focusStatsDay.focusSeconds;
                        LocalDate date = focusStatsDay.date;
                        // Today's focus time: bold numbers, small units
                        String durationText = WidgetSupport.formatDuration(themedContext, focusSeconds);
                        SpannableString spannableString = new SpannableString(durationText);
                        // Digit and comma runs become bold, and everything else is shrunk to a
                        // third. For a text such as "1h 25m", "1" and "25" stay full size and
                        // bold, while "h " and "m" shrink.
                        Iterator<MatchResult> numberIterator = new Regex("[\\p{N},]+").findAll(durationText, 0).iterator();
                        while (numberIterator.hasNext()) {
                            MatchResult match = (MatchResult) numberIterator.next();
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), match.getRange().getFirst(), match.getRange().getLast() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        Iterator<MatchResult> unitIterator = new Regex("[^\\p{N},]+").findAll(durationText, 0).iterator();
                        while (unitIterator.hasNext()) {
                            MatchResult match = (MatchResult) unitIterator.next();
                            spannableString.setSpan(new RelativeSizeSpan(0.33333334f), match.getRange().getFirst(), match.getRange().getLast() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        remoteViews.setTextViewText(R.id.focus_stats_today, spannableString);
                        Resources resources = themedContext.getResources();
                        int sessionCount = focusStatsDay.sessionCount;
                        String quantityString = resources.getQuantityString(R.plurals.focus_stats_sessions, sessionCount, sessionCount);
                        SpannableString sessionsText = new SpannableString(quantityString);
                        // Only the digits of the plural sessions string are bolded and coloured
                        // with the accent.
                        Iterator<MatchResult> countIterator = new Regex("\\p{N}+").findAll(sessionsText, 0).iterator();
                        while (countIterator.hasNext()) {
                            MatchResult match = (MatchResult) countIterator.next();
                            sessionsText.setSpan(new StyleSpan(Typeface.BOLD), match.getRange().getFirst(), match.getRange().getLast() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sessionsText.setSpan(new ForegroundColorSpan(accentColor), match.getRange().getFirst(), match.getRange().getLast() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        remoteViews.setTextViewText(R.id.focus_stats_sessions, sessionsText);
                        // Sum of focus seconds over the seven days shown, not the whole snapshot.
                        long totalSeconds = 0;
                        for (FocusStatsDay day : daily) {
                            totalSeconds += day.focusSeconds;
                        }
                        String totalText = WidgetSupport.formatDuration(themedContext, totalSeconds);
                        SpannableString totalLine = new SpannableString(themedContext.getString(R.string.focus_stats_total, totalText));
                        String plainText = totalLine.toString();
                        Intrinsics.checkNotNullExpressionValue(plainText, "toString(...)");
                        int endIndex = StringsKt.getLastIndex(plainText);
                        Intrinsics.checkNotNullParameter(plainText, "<this>");
                        Intrinsics.checkNotNullParameter(totalText, "string");
                        int lastIndexOf = plainText.lastIndexOf(totalText, endIndex);
                        int length = totalText.length() + lastIndexOf;
                        totalLine.setSpan(new ForegroundColorSpan(accentColor), lastIndexOf, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Iterator<MatchResult> totalIterator = new Regex("[\\p{N},]+").findAll(totalText, 0).iterator();
                        while (totalIterator.hasNext()) {
                            MatchResult match = (MatchResult) totalIterator.next();
                            totalLine.setSpan(new StyleSpan(Typeface.BOLD), match.getRange().getFirst() + lastIndexOf, match.getRange().getLast() + lastIndexOf + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        remoteViews.setTextViewText(R.id.focus_stats_total, totalLine);
                        // The footer shows the sync-failed text when the last sync failed over
                        // existing data; otherwise it shows the plural count from countActiveDays.
                        remoteViews.setTextViewText(R.id.focus_stats_footer, buildProjection.failed ? themedContext.getString(R.string.focus_stats_sync_failed) : themedContext.getResources().getQuantityString(R.plurals.focus_stats_active_days, buildProjection.countActiveDays(), Integer.valueOf(buildProjection.countActiveDays())));
                        Locale locale = themedContext.getResources().getConfiguration().getLocales().get(0);
                        // For es, ja, de, fr, ko and pt, the platform's best pattern for skeleton
                        // "Md" or "yMd" is used; other languages get fixed "M/d" or "yyyy/M/d".
                        // The year appears only when the first and last day fall in different
                        // years, as in a week that crosses New Year.
                        DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern((Intrinsics.areEqual(locale.getLanguage(), "es") || Intrinsics.areEqual(locale.getLanguage(), "ja") || Intrinsics.areEqual(locale.getLanguage(), "de") || Intrinsics.areEqual(locale.getLanguage(), "fr") || Intrinsics.areEqual(locale.getLanguage(), "ko") || Intrinsics.areEqual(locale.getLanguage(), "pt")) ? DateFormat.getBestDateTimePattern(locale, ((FocusStatsDay) CollectionsKt.first(daily)).date.getYear() == date.getYear() ? "Md" : "yMd") : ((FocusStatsDay) CollectionsKt.first(daily)).date.getYear() == date.getYear() ? "M/d" : "yyyy/M/d", locale);
                        remoteViews.setTextViewText(R.id.focus_stats_date_range, ofPattern.format(((FocusStatsDay) CollectionsKt.first(daily)).date) + "–" + ofPattern.format(date));
                        // The date range is dropped on narrow widgets (under 330 dp) or when the
                        // font scale exceeds 1.3, where it would crowd the header.
                        remoteViews.setViewVisibility(R.id.focus_stats_date_range, (max < 330 || context.getResources().getConfiguration().fontScale > 1.3f) ? android.view.View.GONE : android.view.View.VISIBLE);
                        // Space left for today's duration once the header and the hint are taken off
                        String headerText = themedContext.getString(R.string.focus_stats_title);
                        Intrinsics.checkNotNullExpressionValue(headerText, "getString(...)");
                        int dimensionPixelSize = themedContext.getResources().getDimensionPixelSize(R.dimen.focus_stats_header_min);
                        TextView headerView = new TextView(themedContext);
                        headerView.setIncludeFontPadding(false);
                        headerView.setMaxLines(1);
                        headerView.setEllipsize(TextUtils.TruncateAt.END);
                        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                        headerView.setText(headerText);
                        headerView.measure(0, 0);
                        // The header counts at least the R.dimen.focus_stats_header_min height,
                        // even if the measured 14sp title is shorter.
                        float headerHeight = Math.max(dimensionPixelSize, headerView.getMeasuredHeight());
                        String hintText = themedContext.getString(R.string.focus_stats_sync_failed);
                        Intrinsics.checkNotNullExpressionValue(hintText, "getString(...)");
                        int hintHeight = WidgetHelper.measureTextHeight(themedContext, hintText, 10.0f);
                        // Vertical budget for today's duration: the widget height minus 32 dp,
                        // then minus the header and the 10sp hint height. It is floored at 32 dp
                        // so the search below always has some room.
                        float available = WidgetSupport.dpToPx(context, intValue - 32.0f) - headerHeight - hintHeight;
                        float minAvailable = WidgetSupport.dpToPx(context, 32.0f);
                        if (available < minAvailable) {
                            available = minAvailable;
                        }
                        String subtitleText = themedContext.getString(R.string.focus_stats_subtitle);
                        Intrinsics.checkNotNullExpressionValue(subtitleText, "getString(...)");
                        int subtitleHeight = WidgetHelper.measureTextHeight(themedContext, subtitleText, 11.0f);
                        float linesHeight = WidgetHelper.measureTextHeight(themedContext, "Ag", 11.0f) + subtitleHeight;
                        // Height kept free under the duration: 19 dp plus an 11sp line measured
                        // with "Ag" plus the 11sp subtitle.
                        float reserved = WidgetSupport.dpToPx(context, 19.0f) + linesHeight;
                        TextView durationView = new TextView(themedContext);
                        durationView.setIncludeFontPadding(false);
                        durationView.setText(spannableString);
                        durationView.setMaxLines(1);
                        durationView.setTypeface(null, Typeface.NORMAL);
                        // Largest size from 36sp down that still fits
                        float textSize;
                        // Tries 36sp, 35sp and so on down to 13sp, stopping at the first size that
                        // fits both height and width. If none fits, the loop ends with textSize at
                        // 12. The width cap is (max − 28) × 0.41 − 10 dp; for max 360 that is 332
                        // × 0.41 − 10 ≈ 126 dp.
                        for (textSize = 36.0f; textSize > 12.0f; textSize -= 1.0f) {
                            durationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                            durationView.measure(0, 0);
                            if (durationView.getMeasuredHeight() + reserved <= available
                                    && durationView.getMeasuredWidth() <= WidgetSupport.dpToPx(context, (max - 28) * 0.41f - 10)) {
                                break;
                            }
                        }
                        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, matching the sp sizes tried above.
                        remoteViews.setTextViewTextSize(R.id.focus_stats_today, 2, textSize);
                        // When less than 20 dp remains beyond the reserved height, the sessions
                        // line is hidden.
                        if (available < WidgetSupport.dpToPx(context, 20.0f) + reserved) {
                            remoteViews.setViewVisibility(R.id.focus_stats_sessions, View.GONE);
                        }
                        // Bar chart of the seven days, today highlighted
                        Bitmap createBitmap = Bitmap.createBitmap(420, 140, Bitmap.Config.ARGB_8888);
                        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
                        Canvas canvas = new Canvas(createBitmap);
                        Paint paint = new Paint(1);
                        Iterator<FocusStatsDay> it = daily.iterator();
                        Long maxSeconds;
                        if (it.hasNext()) {
                            Long value = it.next().focusSeconds;
                            while (it.hasNext()) {
                                Long nextValue = it.next().focusSeconds;
                                if (value.compareTo(nextValue) < 0) {
                                    value = nextValue;
                                }
                            }
                            maxSeconds = value;
                        } else {
                            maxSeconds = null;
                        }
                        // The scale is at least 1, so a week of zeros does not divide by zero and
                        // every bar falls back to the 4 px minimum.
                        long scale = Math.max(1L, maxSeconds != null ? maxSeconds.longValue() : 0L);
                        int barIndex = 0;
                        for (FocusStatsDay day : daily) {
                            paint.setColor(barIndex == 6 ? color : color2);
                            // Bar height is the day's share of the best day times 123.2 px, with a
                            // 4 px floor. For example, 1800 s against a best of 3600 s gives 61.6
                            // px, and the best day gets the full 123.2 px.
                            float barHeight = Math.max(4.0f, (float) ((double) day.focusSeconds / scale * 123.2));
                            float left = barIndex * 60.0f;
                            canvas.drawRoundRect(new RectF(14 + left, 140 - barHeight, left + 46, 140.0f), 5.0f, 5.0f, paint);
                            barIndex++;
                        }
                        remoteViews.setImageViewBitmap(R.id.focus_stats_chart, createBitmap);
                        // Indexed by the day's position in daily, which always has seven entries,
                        // so dayIndex stays within 0–6.
                        int[] dayLabelIds = {R.id.focus_stats_day_0, R.id.focus_stats_day_1, R.id.focus_stats_day_2, R.id.focus_stats_day_3, R.id.focus_stats_day_4, R.id.focus_stats_day_5, R.id.focus_stats_day_6};
                        // "EEEEE" gives the narrow weekday form, typically one letter. Index 6
                        // uses the localised "today" word instead.
                        DateTimeFormatter weekdayFormatter = DateTimeFormatter.ofPattern("EEEEE", locale);
                        ArrayList<String> descriptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(daily, 10));
                        int dayIndex = 0;
                        for (FocusStatsDay day : daily) {
                            String label;
                            if (dayIndex == 6) {
                                label = themedContext.getString(R.string.focus_stats_today_short);
                            } else {
                                label = weekdayFormatter.format(day.date);
                            }
                            remoteViews.setTextViewText(dayLabelIds[dayIndex], label);
                            remoteViews.setTextColor(dayLabelIds[dayIndex], dayIndex == 6 ? color : textColor);
                            // Paint flag 1 is Paint.ANTI_ALIAS_FLAG.
                            remoteViews.setInt(dayLabelIds[dayIndex], "setPaintFlags", 1);
                            TextView labelView = new TextView(themedContext);
                            labelView.setText(label);
                            labelView.setTypeface(null, dayIndex == 6 ? 1 : 0);
                            float labelSize;
                            // Shrinks from 9sp by 0.5sp until the label fits one seventh of 59 %
                            // of the usable width. For max 360 that is 332 × 0.59 / 7 ≈ 28 dp; if
                            // nothing fits, the loop ends at 4sp.
                            for (labelSize = 9.0f; labelSize > 4.0f; labelSize -= 0.5f) {
                                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelSize);
                                labelView.measure(0, 0);
                                if (labelView.getMeasuredWidth() <= WidgetSupport.dpToPx(context, (max - 28) * 0.59f / 7)) {
                                    break;
                                }
                            }
                            remoteViews.setTextViewTextSize(dayLabelIds[dayIndex], 2, labelSize);
                            // Each accessibility entry is the ISO date, the "today" word for the
                            // last day, and the duration; the entries are joined with "; ".
                            descriptions.add(day.date.toString() + " "
                                    + (dayIndex == 6 ? themedContext.getString(R.string.focus_stats_today_word) + " " : "")
                                    + WidgetSupport.formatDuration(themedContext, day.focusSeconds));
                            dayIndex++;
                        }
                        remoteViews.setCharSequence(R.id.focus_stats_chart_area, "setContentDescription",
                                themedContext.getString(R.string.focus_stats_chart_description, CollectionsKt.joinToString(descriptions, "; ", "", "", -1, "...", null)));
                    } else {
                        remoteViews.setViewVisibility(R.id.focus_stats_content, View.GONE);
                        remoteViews.setViewVisibility(R.id.focus_stats_message, View.VISIBLE);
                        int messageRes;
                        // "sync" and any unrecognised key both map to the sync string.
                        switch (message) {
                            case "signin":
                                messageRes = R.string.focus_stats_signin;
                                break;
                            case "hidden":
                                messageRes = R.string.focus_stats_hidden;
                                break;
                            case "failed":
                                messageRes = R.string.focus_stats_failed;
                                break;
                            default:
                                messageRes = R.string.focus_stats_sync;
                                break;
                        }
                        remoteViews.setTextViewText(R.id.focus_stats_message, themedContext.getString(messageRes));
                    }
                    // Using appWidgetId as the request code keeps each widget's configuration
                    // PendingIntent separate, and FLAG_UPDATE_CURRENT refreshes its extras on each
                    // render.
                    remoteViews.setOnClickPendingIntent(R.id.focus_stats_config_button, PendingIntent.getActivity(context, appWidgetId, new Intent(context, FocusStatsWidgetConfiguration.class).putExtra("appWidgetId", appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    // The message view and today's area open launchIntent(1, read). The chart,
                    // total and footer share one launchIntent(7, read) PendingIntent.
                    if (message != null) {
                        remoteViews.setOnClickPendingIntent(R.id.focus_stats_message, HabitWeekWidgetUpdater.createPendingIntent(context, WidgetSupport.launchIntent(1, read)));
                    } else {
                        remoteViews.setOnClickPendingIntent(R.id.focus_stats_today_area, HabitWeekWidgetUpdater.createPendingIntent(context, WidgetSupport.launchIntent(1, read)));
                        PendingIntent statsIntent = HabitWeekWidgetUpdater.createPendingIntent(context, WidgetSupport.launchIntent(7, read));
                        for (Object number : CollectionsKt.listOf(new Integer[]{R.id.focus_stats_chart_area, R.id.focus_stats_total, R.id.focus_stats_footer})) {
                            remoteViews.setOnClickPendingIntent(((Number) number).intValue(), statsIntent);
                        }
                    }
                    return remoteViews;
                }
                default: {
                    // The state is changed in place: "bindings" is created if absent, and the
                    // binding replaces any previous one for this widget id.
                    JSONObject binding = (JSONObject) data;
                    JSONObject state = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(state, "state");
                    JSONObject bindings = state.optJSONObject("bindings");
                    if (bindings == null) {
                        bindings = new JSONObject();
                        state.put("bindings", bindings);
                    }
                    JSONObject previous = bindings.optJSONObject(String.valueOf(appWidgetId));
                    // Keep the anchor and month of the widget's earlier binding
                    for (Object key : CollectionsKt.listOf(new String[]{"anchor", "month"})) {
                        String keyName = (String) key;
                        // Values from the previous binding overwrite any anchor or month the new
                        // binding already had. A key missing from the previous binding leaves the
                        // new value untouched.
                        if (previous != null && previous.has(keyName)) {
                            binding.put(keyName, previous.get(keyName));
                        }
                    }
                    bindings.put(String.valueOf(appWidgetId), binding);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // The thrown object leaves as-is, with no RuntimeException wrapper, because rethrow
            // never returns.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Builds the RemoteViews for a month widget, with a Monday-first date grid on top and a list of
 * the current day's schedule items below it. The single invoke call reads the stored schedule
 * state and the widget's binding. It then measures sample text views in a locale-overridden
 * context to work out pixel heights. From those heights it decides how many timed rows and all-day
 * rows fit, and it renders everything into one RemoteViews tree. The grid cells, the month title
 * and the rows open the app through pending intents, and the previous and next buttons broadcast a
 * month-shift intent to the widget provider.
 */
package app.widget;

import android.text.Spanned;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.appearance.WidgetAppearance;
import app.auth.SdkHelper;

import com.calrevan.reminder_native.ScheduleMonthAgendaWidget;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import org.json.JSONObject;

/**
 * Builds the RemoteViews of the schedule month widget: the month grid followed by the day's items.
 */
public final class MonthWidgetBuilder implements Function1 {
    /**
     * Application context used for resources, colors, pending intents and store access; string
     * lookups and text measurement instead go through a locale-overridden wrapper built in invoke.
     */
    public final Context context;
    /**
     * App widget id, used to look up the binding and appearance, as the pending-intent request
     * code, and inside the navigation URI.
     */
    public final int widgetId;
    /**
     * Widget option bundle; only appWidgetMinWidth is read from it, and it sizes the grid's width.
     */
    public final Bundle options;

    /** Creates the month-widget builder. */
    public MonthWidgetBuilder(Context context, int widgetId, Bundle options) {
        // Only stores the arguments; all reading of state and layout work happens in invoke, so a
        // new builder sees fresh store data on every call.
        this.context = context;
        this.widgetId = widgetId;
        this.options = options;
    }

    /**
     * Takes a dp size as a boxed Number and returns the finished RemoteViews; the whole
     * computation runs on each call and keeps no state between calls.
     */
    @Override
    /** Builds the month-widget view hierarchy and row behavior. */
    public final Object invoke(Object obj) {
        // The passed dp value is floored at 100; later it is converted to pixels to give the
        // vertical budget for both the day list and the grid.
        int widthDp = Math.max(((Number) obj).intValue(), 100);
        // Falls back to 250 dp when the host has not supplied a minimum width; only the grid's
        // cell sizing uses this value.
        int minWidthDp = options.getInt("appWidgetMinWidth", 250);
        ScheduleWidgetStore store = ScheduleWidgetStore.instance;
        JSONObject snapshot = store.readScheduleState(context);
        // The binding is selected from the same snapshot, so the day, month and appearance
        // decisions below all come from one consistent read of the store.
        JSONObject binding = ScheduleWidgetStore.getBindingState(widgetId, snapshot);
        // The configuration is copied before its locale is changed, so the base context's
        // resources keep their own locale while ctx resolves strings in the app language.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(context)));
        ContextThemeWrapper ctx = new ContextThemeWrapper(context, context.getTheme());
        // Text measured through ctx uses this overridden configuration, so the row heights match
        // the strings that are rendered later.
        ctx.applyOverrideConfiguration(config);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // ── Appearance ────────────────────────────────────────────────────
        WidgetBackgroundPreset preset = WidgetHelper.appearanceStore.getAppearance(context, widgetId);
        int inkColor = preset.inkColor;
        // With a drawable background preset, the day text takes the preset's ink color; otherwise
        // it uses the theme resource color.
        int dayTextColor = preset.hasDrawable() ? inkColor : context.getColor(R.color.schedule_day_text);
        // Keeps the ink's RGB and forces alpha to 0xDD, because & binds tighter than |; for
        // example 0xFF112233 becomes 0xDD112233. This secondary color also serves adjacent-month
        // days, labels and link rows.
        int weekdayColor = preset.hasDrawable() ? (inkColor & 0x00FFFFFF | 0xDD000000) : context.getColor(R.color.schedule_secondary_text);

        // ── Calendar/layout state ────────────────────────────────────────
        long nowMs = System.currentTimeMillis();
        // A result of 0 is PackageManager.PERMISSION_GRANTED; the flag also goes into buildDay, so
        // calendar items depend on it.
        boolean calendarGranted = context.checkSelfPermission("android.permission.READ_CALENDAR") == 0;
        if (!calendarGranted) {
            List<String> failStatuses = CollectionsKt.listOf("ready", "failed");
            JSONObject snapOuter = snapshot.optJSONObject("snapshot");
            JSONObject sysSource = snapOuter != null ? snapOuter.optJSONObject("systemSource") : null;
            String sysStatus = sysSource != null ? sysSource.optString("status") : null;
            // A missing snapshot, source or status gives null, and contains then returns false, so
            // the store is updated only when the system source reports ready or failed.
            if (CollectionsKt.contains(failStatuses, sysStatus)) {
                String owner = snapshot.optString("owner");
                Intrinsics.checkNotNullExpressionValue(owner, "optString(...)");
                store.updateScheduleState(context, new WidgetCallHandler(owner, null, 2));
            }
        }
        // The built day provides the all-day and timed lists plus two optional message keys; a
        // non-null month message later replaces the whole day list.
        ScheduleDay scheduleDay = SdkHelper.buildDay(snapshot, binding, nowMs, calendarGranted);
        List<ScheduleItem> allDayItems = scheduleDay.allDay;
        List<ScheduleItem> timedItems = scheduleDay.timed;
        String dayMessage = scheduleDay.issue;
        String monthMessage = scheduleDay.message;
        // ── Time formatting ───────────────────────────────────────────────
        ZoneId zoneId;
        try {
            // optString returns an empty string for a missing key, and ZoneId.of rejects it, so an
            // absent or invalid timezone falls back to UTC.
            zoneId = ZoneId.of(snapshot.optString("timezone"));
        } catch (Throwable th) {
            zoneId = ZoneId.of("UTC");
        }
        ZoneId safeZone = zoneId;
        String clockFormat = snapshot.optString("clockFormat", "system");
        Intrinsics.checkNotNullExpressionValue(clockFormat, "optString(...)");
        Locale locale = ctx.getResources().getConfiguration().getLocales().get(0);
        boolean use24Hour;
        // An explicit twentyFourHour or twelveHour setting overrides the device, and any other
        // value follows the device's 24-hour preference.
        if (clockFormat.equals("twentyFourHour")) {
            use24Hour = true;
        } else if (clockFormat.equals("twelveHour")) {
            use24Hour = false;
        } else {
            use24Hour = DateFormat.is24HourFormat(ctx);
        }
        // Chinese locales put the AM/PM marker before the hour ("ah:mm"); other 12-hour locales
        // put it after ("h:mm a").
        String pattern = use24Hour ? "HH:mm" : Intrinsics.areEqual(locale.getLanguage(), "zh") ? "ah:mm" : "h:mm a";
        SimpleDateFormat timeFmt = new SimpleDateFormat(pattern, locale);
        // The formatter uses the snapshot's zone rather than the device default, so subtitles
        // agree with the date chosen as today.
        timeFmt.setTimeZone(TimeZone.getTimeZone(safeZone.getId()));

        // ── Row measurements ──────────────────────────────────────────────
        // Tallest timed-item title, with a placeholder when there are no timed items
        List<SpannableString> titleTexts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(timedItems, 10));
        for (ScheduleItem item : timedItems) {
            titleTexts.add(WidgetHelper.buildBoldTitle(nowMs, item));
        }
        // When there are no timed items, a single placeholder title is measured so that rowH still
        // has a real height; the list is therefore never empty here.
        Iterator<SpannableString> titleIt = (titleTexts.isEmpty()
                ? CollectionsKt.listOf(new SpannableString(ctx.getString(R.string.schedule_title))) : titleTexts).iterator();
        if (!titleIt.hasNext()) {
            throw new NoSuchElementException();
        }
        SpannableString firstTitle = titleIt.next();
        TextView titleView = new TextView(ctx);
        titleView.setIncludeFontPadding(false);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        titleView.setText(firstTitle);
        // A spec of 0 is MeasureSpec.UNSPECIFIED for both axes, so the measured height is the
        // natural one-line height for the text and size.
        titleView.measure(0, 0);
        int titleH = titleView.getMeasuredHeight();
        // Keeps the maximum height over all titles, so every timed row gets the same height even
        // when some titles use taller glyphs.
        while (titleIt.hasNext()) {
            SpannableString nextTitle = titleIt.next();
            TextView nextTitleView = new TextView(ctx);
            nextTitleView.setIncludeFontPadding(false);
            nextTitleView.setMaxLines(1);
            nextTitleView.setEllipsize(TextUtils.TruncateAt.END);
            nextTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            nextTitleView.setText(nextTitle);
            nextTitleView.measure(0, 0);
            int nextTitleH = nextTitleView.getMeasuredHeight();
            if (titleH < nextTitleH) {
                titleH = nextTitleH;
            }
        }

        // Tallest timed-item subtitle, with a sample time range when there are no timed items
        List<String> subtitleTexts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(timedItems, 10));
        for (ScheduleItem item : timedItems) {
            subtitleTexts.add(WidgetHelper.buildSubtitle(timeFmt, ctx, nowMs, item));
        }
        // The sample range stands in for a real subtitle when there are no timed items, so
        // subtitleH still reflects the 9 sp text height.
        Iterator<String> subtitleIt = (subtitleTexts.isEmpty()
                ? CollectionsKt.listOf("00:00\u201300:00") : subtitleTexts).iterator();
        if (!subtitleIt.hasNext()) {
            throw new NoSuchElementException();
        }
        String firstSubtitle = subtitleIt.next();
        TextView subtitleView = new TextView(ctx);
        subtitleView.setIncludeFontPadding(false);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
        subtitleView.setText(firstSubtitle);
        subtitleView.measure(0, 0);
        int subtitleH = subtitleView.getMeasuredHeight();
        while (subtitleIt.hasNext()) {
            String nextSubtitle = subtitleIt.next();
            TextView nextSubtitleView = new TextView(ctx);
            nextSubtitleView.setIncludeFontPadding(false);
            nextSubtitleView.setMaxLines(1);
            nextSubtitleView.setEllipsize(TextUtils.TruncateAt.END);
            nextSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
            nextSubtitleView.setText(nextSubtitle);
            nextSubtitleView.measure(0, 0);
            int nextSubtitleH = nextSubtitleView.getMeasuredHeight();
            if (subtitleH < nextSubtitleH) {
                subtitleH = nextSubtitleH;
            }
        }
        // One uniform timed-row height: a base dimension plus the tallest title and the tallest
        // subtitle. For example, 12 px + 34 px + 24 px gives 70 px, and it drives both row fitting
        // and each row's minimum height.
        int rowH = context.getResources().getDimensionPixelSize(R.dimen.schedule_timed_row_base) + (titleH + subtitleH);

        String timeSourceLabel = ctx.getString(R.string.schedule_all_day_header);
        Intrinsics.checkNotNullExpressionValue(timeSourceLabel, "getString(...)");
        String allDaySummaryLabel = ctx.getString(R.string.schedule_all_day_summary);
        Intrinsics.checkNotNullExpressionValue(allDaySummaryLabel, "getString(...)");
        TextView allDayHeaderView = new TextView(ctx);
        allDayHeaderView.setIncludeFontPadding(false);
        allDayHeaderView.setMaxLines(1);
        allDayHeaderView.setEllipsize(TextUtils.TruncateAt.END);
        allDayHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        allDayHeaderView.setText(timeSourceLabel);
        allDayHeaderView.measure(0, 0);
        // Height of the all-day section header at 11 sp; it is reserved once whenever all-day
        // items are listed.
        int allDayHeaderH = allDayHeaderView.getMeasuredHeight();

        // Tallest all-day row among the open all-day titles and the summary label
        List<ScheduleItem> pendingAllDay = new ArrayList<>();
        for (ScheduleItem item : allDayItems) {
            // Only open all-day items are measured, because completed ones are never listed as
            // rows, only counted.
            if (!item.isCompleted()) {
                pendingAllDay.add(item);
            }
        }
        List<String> pendingAllDayTitles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pendingAllDay, 10));
        for (ScheduleItem item : pendingAllDay) {
            pendingAllDayTitles.add(item.title);
        }
        // The summary label is appended so there is always at least one text, and allDayRowH also
        // covers the summary row that may replace the list.
        Iterator<String> allDayTextIt = CollectionsKt.plus(pendingAllDayTitles, allDaySummaryLabel).iterator();
        if (!allDayTextIt.hasNext()) {
            throw new NoSuchElementException();
        }
        String firstAllDayText = allDayTextIt.next();
        TextView allDayRowView = new TextView(ctx);
        allDayRowView.setIncludeFontPadding(false);
        allDayRowView.setMaxLines(1);
        allDayRowView.setEllipsize(TextUtils.TruncateAt.END);
        allDayRowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        allDayRowView.setText(firstAllDayText);
        allDayRowView.measure(0, 0);
        int allDayRowH = allDayRowView.getMeasuredHeight();
        while (allDayTextIt.hasNext()) {
            String nextAllDayText = allDayTextIt.next();
            TextView nextAllDayView = new TextView(ctx);
            nextAllDayView.setIncludeFontPadding(false);
            nextAllDayView.setMaxLines(1);
            nextAllDayView.setEllipsize(TextUtils.TruncateAt.END);
            nextAllDayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            nextAllDayView.setText(nextAllDayText);
            nextAllDayView.measure(0, 0);
            int nextAllDayH = nextAllDayView.getMeasuredHeight();
            if (allDayRowH < nextAllDayH) {
                allDayRowH = nextAllDayH;
            }
        }

        // The message key falls back from the month message to the day message to "day", and
        // measuring it gives the height used for message and link rows.
        String messageLabel = WidgetHelper.getLabel(ctx,
                monthMessage == null ? dayMessage == null ? "day" : dayMessage : monthMessage);
        TextView messageView = new TextView(ctx);
        messageView.setIncludeFontPadding(false);
        messageView.setMaxLines(1);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        messageView.setText(messageLabel);
        messageView.measure(0, 0);
        int messageH = messageView.getMeasuredHeight();

        int padding = context.getResources().getDimensionPixelSize(R.dimen.schedule_vertical_padding);
        int sectionGap = context.getResources().getDimensionPixelSize(R.dimen.schedule_section_gap);
        int verticalPadding = padding * 2;
        // The invoked dp value is converted to pixels, minus top and bottom padding, and clamped
        // at zero. For example, a density of 2.0 with 150 dp and 8 px padding gives 300 − 16 = 284
        // px.
        int availH = MathKt.roundToInt(dm.density * widthDp) - verticalPadding;
        if (availH < 0) {
            availH = 0;
        }

        // ── Day items layout ──────────────────────────────────────────────
        ScheduleLayout monthLayout;
        // A month-level message suppresses the day list entirely, and the layout then carries only
        // that message.
        if (monthMessage != null) {
            monthLayout = new ScheduleLayout(null, null, 0, 0, false, 0, null, monthMessage, 127);
        } else {
            boolean showDayHeader = dayMessage != null;
            // Room left for rows after reserving the day-message row when one will be shown; if it
            // goes negative, only a message is shown.
            int contentH = availH - (showDayHeader ? messageH : 0);
            if (contentH < 0) {
                monthLayout = new ScheduleLayout(null, null, 0, 0, false, 0, null, dayMessage != null ? dayMessage : "day", 127);
            } else {
                List<ScheduleItem> sortedTimed = CollectionsKt.sortedWith(timedItems, ScheduleItem.FULL_ORDER);
                List currentlyOngoing = new ArrayList();
                for (ScheduleItem timedItem : sortedTimed) {
                    // Ongoing items are those active at the current instant, and their order
                    // follows FULL_ORDER.
                    if (timedItem.isActiveAt(nowMs)) {
                        currentlyOngoing.add(timedItem);
                    }
                }
                List upcomingToday = new ArrayList();
                for (ScheduleItem itm : sortedTimed) {
                    if (!Intrinsics.areEqual(itm.source, "focus") && !itm.isCompleted()) {
                        Long longValue = itm.startMillis;
                        // A null start maps to Long.MIN_VALUE, so an item without a start never
                        // counts as upcoming; focus items and completed items are also skipped.
                        long start = longValue != null ? longValue : Long.MIN_VALUE;
                        if (start > nowMs) {
                            upcomingToday.add(itm);
                        }
                    }
                }
                // Items that have ended, or single-point items whose start has passed
                List pastFutureEvents = new ArrayList();
                for (ScheduleItem event : sortedTimed) {
                    // An item joins the past list if it has ended, or if it is a point item (no
                    // range) whose start is at or before now; a null start maps to Long.MAX_VALUE
                    // and therefore fails that test.
                    if (!event.endedBefore(nowMs)) {
                        boolean startedWithoutRange;
                        if (!event.hasRange) {
                            Long longValue2 = event.startMillis;
                            long start2 = longValue2 != null ? longValue2 : Long.MAX_VALUE;
                            startedWithoutRange = start2 <= nowMs;
                        } else {
                            startedWithoutRange = false;
                        }
                        if (!startedWithoutRange) {
                            continue;
                        }
                    }
                    pastFutureEvents.add(event);
                }
                List pastEvents = CollectionsKt.sortedWith(pastFutureEvents, ComparisonsKt.then(new SortComparator(4), ScheduleItem.FULL_ORDER));
                Iterator it = pastEvents.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        // The parameter variable is reused as scratch, since its value was already
                        // read; when no past item qualifies, it ends as null and filterNotNull
                        // drops it below.
                        obj = null;
                        break;
                    }
                    obj = it.next();
                    ScheduleItem eventItem = (ScheduleItem) obj;
                    if (!Intrinsics.areEqual(eventItem.source, "focus")) {
                        // Point items are measured from their start and ranged items from their
                        // end; the null check throws if that value is missing.
                        Long endMillis = eventItem.hasRange ? eventItem.endMillis : eventItem.startMillis;
                        Intrinsics.checkNotNull(endMillis);
                        // Picks the first non-focus past item that finished within the last hour
                        // (3,600,000 ms). For example, one that ended 30 minutes ago has an age of
                        // 1,800,000 ms and is chosen.
                        if (nowMs - endMillis <= 3600000) {
                            break;
                        }
                    }
                }
                ScheduleItem latestUnclosed = (ScheduleItem) obj;
                // Candidates are the upcoming items, then the ongoing ones, then the first
                // ongoing, the first upcoming and the recent past item, with nulls removed.
                List visibleCandidates = CollectionsKt.plus(upcomingToday, CollectionsKt.plus(currentlyOngoing, ArraysKt.filterNotNull(new ScheduleItem[]{(ScheduleItem) CollectionsKt.firstOrNull(currentlyOngoing), (ScheduleItem) CollectionsKt.firstOrNull(upcomingToday), latestUnclosed})));
                HashSet orderedKeys = new HashSet();
                List uniqueVisible = new ArrayList();
                Iterator it2 = visibleCandidates.iterator();
                while (it2.hasNext()) {
                    Object next = it2.next();
                    // HashSet.add returns false for a uniqueKey already seen, so only the first
                    // occurrence is kept; the recent past item therefore lands at the end unless
                    // it is already present.
                    if (orderedKeys.add(((ScheduleItem) next).uniqueKey)) {
                        uniqueVisible.add(next);
                    }
                }
                List completedItems = new ArrayList();
                for (ScheduleItem timedItem : sortedTimed) {
                    if (timedItem.isCompleted()) {
                        completedItems.add(timedItem);
                    }
                }
                // Completed items rank last in the priority list, ordered by SortComparator(5)
                // with FULL_ORDER breaking ties.
                List completedOrdered = CollectionsKt.sortedWith(completedItems, ComparisonsKt.then(new SortComparator(5), ScheduleItem.FULL_ORDER));
                // Priority for the day rows is the visible candidates first, then past items, then
                // completed items. An item keeps its earliest position, and only the front
                // dayContentRows entries are shown, re-sorted by time afterwards.
                List sourceOrdered = CollectionsKt.plus(uniqueVisible, CollectionsKt.plus(pastEvents, completedOrdered));
                // A second de-duplication is needed because the past and completed lists can
                // repeat items that are already among the visible candidates.
                HashSet orderedKeys2 = new HashSet();
                List orderedCandidates = new ArrayList();
                Iterator it3 = sourceOrdered.iterator();
                while (it3.hasNext()) {
                    Object next2 = it3.next();
                    if (orderedKeys2.add(((ScheduleItem) next2).uniqueKey)) {
                        orderedCandidates.add(next2);
                    }
                }
                int contentSlots = contentH / rowH;
                // At most three candidate rows are reserved before the all-day section is sized.
                // For example, with contentH 400, rowH 70 and 5 candidates: 400/70 = 5 slots,
                // min(3, 5, 5) = 3 rows, and freePx = 400 − 210 = 190.
                int contentRows = Math.min(3, Math.min(uniqueVisible.size(), contentSlots));
                int freePx = contentH - (contentRows * rowH);
                int usedContentPx = freePx;
                List openAllDay = new ArrayList();
                for (ScheduleItem allDayItem : allDayItems) {
                    if (!allDayItem.isCompleted()) {
                        openAllDay.add(allDayItem);
                    }
                }
                // A section gap is reserved above the all-day block only when something (timed
                // rows or the day header) sits before it.
                int dividerPx = contentRows > 0 || showDayHeader ? sectionGap : 0;
                // Integer division truncates toward zero, so a negative remainder such as −5/24
                // becomes 0; the clamp below also covers larger negatives. Continuing the example
                // with gap 8, header 20 and row 24: (190 − 8 − 20)/24 = 6 slots.
                int allDaySlotsRaw = ((freePx - dividerPx) - allDayHeaderH) / allDayRowH;
                int allDaySlots = allDaySlotsRaw < 0 ? 0 : allDaySlotsRaw;
                List visibleAllDay = CollectionsKt.take(openAllDay, allDaySlots);
                // A one-line summary replaces the list when no open item fits or none is open, as
                // long as the day has any all-day item and one row plus the gap fits.
                boolean allDaySummary = visibleAllDay.isEmpty() && !allDayItems.isEmpty() && freePx >= allDayRowH + dividerPx;
                boolean hasAllDaySection = !visibleAllDay.isEmpty() || allDaySummary;
                if (hasAllDaySection) {
                    // The all-day block's height is one row for the summary, otherwise the shown
                    // rows plus the header. For example, 2 rows give 2·24 + 20 = 68 px, leaving
                    // 190 − 76 = 114 px.
                    int topDividerPx = allDaySummary ? allDayRowH : (visibleAllDay.size() * allDayRowH) + allDayHeaderH;
                    usedContentPx = freePx - (topDividerPx + dividerPx);
                }
                // If the all-day block is shown and nothing precedes it, no gap was reserved above
                // it, so one gap is taken here to separate it from the timed rows that follow.
                int topDividerUsed = (hasAllDaySection && dividerPx == 0 && contentRows == 0 && !showDayHeader) ? sectionGap : 0;
                int freePostDivider = usedContentPx - topDividerUsed;
                int contentRowSlots = freePostDivider / rowH;
                // Leftover space becomes extra timed rows beyond the reserved ones. In the
                // example, 114/70 = 1, so 3 + 1 = 4 rows are taken from the priority list.
                int dayContentRows = contentRows + (contentRowSlots < 0 ? 0 : contentRowSlots);
                // The chosen rows are re-sorted by FULL_ORDER, so the priority ordering decides
                // only which items appear, not the order they are shown in.
                List dayOrdered = CollectionsKt.sortedWith(CollectionsKt.take(orderedCandidates, dayContentRows), ScheduleItem.FULL_ORDER);
                if (!hasAllDaySection && dayOrdered.isEmpty()) {
                    boolean fullyEmpty = allDayItems.isEmpty() && timedItems.isEmpty();
                    // With nothing to list, the day message wins; otherwise "empty" is used when
                    // the day has no items at all, and "day" when items exist but none fit.
                    monthLayout = new ScheduleLayout(null, null, 0, 0, false, 0, null, dayMessage != null ? dayMessage : fullyEmpty ? "empty" : "day", 127);
                } else {
                    // Passes the shown timed rows, the shown all-day items, the count of open
                    // all-day items left out, the completed all-day count (zero when a day message
                    // exists), the summary flag, a section gap (only when the all-day block has
                    // rows or a message after it) and the day's issue.
                    monthLayout = new ScheduleLayout(dayOrdered, visibleAllDay, openAllDay.size() - visibleAllDay.size(), dayMessage != null ? 0 : allDayItems.size() - openAllDay.size(), allDaySummary, hasAllDaySection && (!dayOrdered.isEmpty() || dayMessage != null) ? sectionGap : 0, scheduleDay.issue, null, 128);
                }
            }
        }
        ScheduleLayout layout = monthLayout;

        // ── Build views ───────────────────────────────────────────────────
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.schedule_month_widget);
        WidgetAppearance.applyBackground(context, views, preset, true);

        // The displayed month comes from the store for this widget, which can differ from the
        // current month after navigation.
        YearMonth currentMonth = ScheduleWidgetStore.resolveMonth(snapshot, widgetId, nowMs);
        // Today is computed in the snapshot's zone, the same zone the time formatter uses.
        LocalDate today = Instant.ofEpochMilli(nowMs).atZone(safeZone).toLocalDate();
        Locale appLocale = ctx.getResources().getConfiguration().getLocales().get(0);

        // Month title
        views.setTextViewText(R.id.schedule_month_title, currentMonth.format(DateTimeFormatter.ofPattern("LLLL", appLocale)));
        views.setTextColor(R.id.schedule_month_title, WidgetAppearance.textColor(context, preset));
        views.setTextViewTextSize(R.id.schedule_month_title, 2, 14.0f);
        // The standalone month name ("LLLL") is formatted again so the header height is measured
        // from the same text that is displayed.
        String monthTitleText = currentMonth.format(DateTimeFormatter.ofPattern("LLLL", appLocale));
        Intrinsics.checkNotNullExpressionValue(monthTitleText, "format(...)");
        // topBarH is also subtracted from the grid's height budget below, so the title bar and the
        // grid rows share one total.
        int topBarH = WidgetAppearance.headerHeight(ctx, monthTitleText);
        views.setInt(R.id.schedule_title_bar, "setMinimumHeight", topBarH);
        views.setContentDescription(R.id.schedule_month_title, String.valueOf(currentMonth));
        // The month title opens the app's month view for the first day of the shown month, in the
        // form yyyy-MM-01.
        views.setOnClickPendingIntent(R.id.schedule_month_title,
                WidgetHelper.buildPendingActivity(context, widgetId,
                        WidgetHelper.buildScheduleUri(snapshot, "month", null, currentMonth + "-01", 4)));

        // Nav buttons (previous/next month)
        for (Pair<Integer, Integer> pair : CollectionsKt.listOf(new Pair<>(R.id.schedule_previous, -1), new Pair<>(R.id.schedule_next, 1))) {
            int navBtnId = ((Number) pair.getFirst()).intValue();
            int delta = ((Number) pair.getSecond()).intValue();
            // The widget id and delta go into the data URI because Intent.filterEquals ignores
            // extras; without it, both buttons would share one PendingIntent under the same
            // request code, and the later extras would overwrite the earlier.
            Intent navIntent = new Intent(context, ScheduleMonthAgendaWidget.class)
                    .setAction("com.calrevan.reminder.SCHEDULE_MONTH")
                    .setData(Uri.parse("reminder-schedule://" + widgetId + "/" + delta))
                    .putExtra("widgetId", widgetId)
                    .putExtra("delta", delta)
                    .putExtra("owner", snapshot.optString("owner"));
            Intrinsics.checkNotNullExpressionValue(navIntent, "putExtra(...)");
            views.setOnClickPendingIntent(navBtnId,
                    PendingIntent.getBroadcast(context, widgetId, navIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            int navTextColor = preset.hasDrawable() ? inkColor : context.getColor(R.color.schedule_nav_text);
            views.setTextColor(navBtnId, navTextColor);
            // Unit 2 is COMPLEX_UNIT_SP; taking the minimum with 20 dp caps the arrow size when
            // the user's font scale exceeds 1.
            float navTextSize = Math.min(TypedValue.applyDimension(2, 20.0f, dm), 20 * dm.density);
            views.setTextViewTextSize(navBtnId, 0, navTextSize);
        }

        // Calendar grid
        views.removeAllViews(R.id.schedule_grid);
        LocalDate firstDay = currentMonth.atDay(1);
        // getValue is 1 for Monday through 7 for Sunday, so subtracting 1 gives the number of
        // blank leading cells in a Monday-first grid.
        int leadingBlanks = firstDay.getDayOfWeek().getValue() - 1;
        // Ceiling division of occupied cells by 7. For example, a 31-day month starting on Sunday
        // has 6 blanks, and (31 + 6 + 6)/7 = 6 weeks.
        int totalWeeks = (currentMonth.lengthOfMonth() + leadingBlanks + 6) / 7;
        // The width in pixels from the minimum width option, minus padding on both sides and the
        // grid inset.
        int availWidth = MathKt.roundToInt(minWidthDp * dm.density)
                - context.getResources().getDimensionPixelSize(R.dimen.schedule_side_padding) * 2
                - context.getResources().getDimensionPixelSize(R.dimen.schedule_grid_inset);
        // Each of the 7 columns gets 47% of the width divided by 7. For example, 460 px gives 460
        // × 0.47 / 7 ≈ 30.9, which truncates to 30 px; the result is clamped to at least 1.
        int rawDaySize = (int) (availWidth * 0.47f / 7);
        int naturalDaySize = rawDaySize < 1 ? 1 : rawDaySize;
        String[] weekdays = ctx.getResources().getStringArray(R.array.schedule_weekdays);
        Intrinsics.checkNotNullExpressionValue(weekdays, "getStringArray(...)");

        // The weekday text is 8 sp, shrunk further when a cell is narrow so the label stays under
        // about half the cell size.
        float dynWeekdaySp = Math.min(TypedValue.applyDimension(2, 8.0f, dm), naturalDaySize / 2.1f);
        int headerMinH = context.getResources().getDimensionPixelSize(R.dimen.schedule_weekday_header_min);

        // The first weekday seeds the maximum, so an empty array throws before it can be indexed.
        if ((weekdays.length == 0)) throw new NoSuchElementException();
        String maxWeekday = weekdays[0];
        Intrinsics.checkNotNull(maxWeekday);
        TextView wdMaxView = new TextView(ctx);
        wdMaxView.setIncludeFontPadding(false);
        wdMaxView.setMaxLines(1);
        wdMaxView.setEllipsize(TextUtils.TruncateAt.END);
        wdMaxView.setTextSize(0, dynWeekdaySp);
        wdMaxView.setText(maxWeekday);
        wdMaxView.measure(0, 0);
        int weekdayH = wdMaxView.getMeasuredHeight();
        int lastWeekdayIdx = weekdays.length - 1;
        int j = 1;
        // Visits indexes 1 through the last one, so together with index 0 every weekday label is
        // measured.
        if (j <= lastWeekdayIdx) {
            int weekdayIdx = j;
            while (true) {
                String wd = weekdays[weekdayIdx];
                Intrinsics.checkNotNull(wd);
                TextView wdView = new TextView(ctx);
                wdView.setIncludeFontPadding(false);
                wdView.setMaxLines(1);
                wdView.setEllipsize(TextUtils.TruncateAt.END);
                wdView.setTextSize(0, dynWeekdaySp);
                wdView.setText(wd);
                wdView.measure(0, 0);
                int wdHeight = wdView.getMeasuredHeight();
                if (weekdayH < wdHeight) {
                    weekdayH = wdHeight;
                }
                if (weekdayIdx == lastWeekdayIdx) {
                    break;
                } else {
                    weekdayIdx++;
                }
            }
        }
        // The header height is the larger of the minimum dimension and the tallest label, and the
        // same value is subtracted from the grid budget below.
        int fixedHeaderH = Math.max(headerMinH, weekdayH);

        // Header cells are cleared before being re-added, so repeated builds do not stack
        // duplicate labels.
        views.removeAllViews(R.id.schedule_weekday_header);
        views.setInt(R.id.schedule_weekday_header, "setMinimumHeight", fixedHeaderH);
        for (String wd : weekdays) {
            RemoteViews headerRv = new RemoteViews(context.getPackageName(), R.layout.schedule_weekday_cell);
            headerRv.setTextViewText(R.id.schedule_day_text, wd);
            headerRv.setTextColor(R.id.schedule_day_text, weekdayColor);
            headerRv.setTextViewTextSize(R.id.schedule_day_text, 0, dynWeekdaySp);
            views.addView(R.id.schedule_weekday_header, headerRv);
        }

        // The grid's vertical budget is the same pixel height used for the day list, minus
        // padding, title bar and weekday header.
        int availH2 = MathKt.roundToInt(widthDp * dm.density)
                - verticalPadding
                - topBarH
                - fixedHeaderH;

        int maxSizeFromHeight = availH2 / totalWeeks;
        // The cell size is the smallest of the dimension cap, the width-based size and the
        // height-based size; a negative height budget yields a negative value, and the next line
        // clamps it to 1.
        int dayCircleSize = Math.min(context.getResources().getDimensionPixelSize(R.dimen.schedule_day_cell_max), Math.min(naturalDaySize, maxSizeFromHeight));
        if (dayCircleSize < 1) dayCircleSize = 1;

        for (int week = 0; week < totalWeeks; week++) {
            RemoteViews weekRow = new RemoteViews(context.getPackageName(), R.layout.schedule_week_row);
            for (int col = 0; col < 7; col++) {
                RemoteViews cellView = new RemoteViews(context.getPackageName(), R.layout.schedule_day_cell);
                // Offsetting by the leading blanks makes cells before the first day and after the
                // last day show dates from the adjacent months.
                LocalDate date = firstDay.plusDays((week * 7 + col) - leadingBlanks);
                cellView.setTextViewText(R.id.schedule_day_text, String.valueOf(date.getDayOfMonth()));
                cellView.setInt(R.id.schedule_day_text, "setWidth", dayCircleSize);
                cellView.setInt(R.id.schedule_day_text, "setHeight", dayCircleSize);
                // The day number is 10 sp, capped at 72% of the cell so it fits inside the today
                // circle.
                float dayFontSize = Math.min(TypedValue.applyDimension(2, 10.0f, dm), dayCircleSize * 0.72f);
                cellView.setTextViewTextSize(R.id.schedule_day_text, 0, dayFontSize);

                int cellDayColor;
                if (date.equals(today)) {
                    // −1 is opaque white, which is drawn over the today drawable; other days in
                    // the month use the day color, and adjacent-month days use the dimmer
                    // secondary color.
                    cellDayColor = -1;
                } else if (Intrinsics.areEqual(YearMonth.from(date), currentMonth)) {
                    cellDayColor = dayTextColor;
                } else {
                    cellDayColor = weekdayColor;
                }
                cellView.setTextColor(R.id.schedule_day_text, cellDayColor);
                if (date.equals(today)) {
                    cellView.setInt(R.id.schedule_day_text, "setBackgroundResource", R.drawable.schedule_today);
                }
                cellView.setContentDescription(R.id.schedule_day_cell, String.valueOf(date));
                // Each cell opens the app's date view with the ISO date string (yyyy-MM-dd) of
                // that cell.
                cellView.setOnClickPendingIntent(R.id.schedule_day_cell,
                        WidgetHelper.buildPendingActivity(context, widgetId,
                                WidgetHelper.buildScheduleUri(snapshot, "date", null, String.valueOf(date), 4)));
                weekRow.addView(R.id.schedule_week_row, cellView);
            }
            views.addView(R.id.schedule_grid, weekRow);
        }

        // ── Day items section ─────────────────────────────────────────────
        views.removeAllViews(R.id.schedule_day_items);
        // When the layout holds a message, it is the only entry in the day section; the settings
        // and configure keys map to their own link targets, and every other key maps to "day".
        String topMessage = layout.message;
        if (topMessage != null) {
            String msgText = WidgetHelper.getLabel(ctx, topMessage);
            String intentType = Intrinsics.areEqual(topMessage, "settings") ? "settings"
                    : Intrinsics.areEqual(topMessage, "configure") ? "configure" : "day";
            WidgetHelper.addLinkRowSpaced(messageH, context, weekdayColor, widgetId, snapshot, views, msgText, intentType, 0, 768);
        } else {
            boolean allDaySummary = layout.allDaySummary;
            int completedAllDay = layout.completedAllDay;
            int hiddenAllDay = layout.hiddenAllDay;
            if (allDaySummary) {
                // With a day message, the default summary label is kept. Otherwise the summary
                // names either how many open items are hidden (prefixed by the section header) or
                // how many were completed.
                if (dayMessage == null) {
                    if (hiddenAllDay > 0) {
                        allDaySummaryLabel = timeSourceLabel + " · "
                                + ctx.getResources().getQuantityString(R.plurals.schedule_hidden_all_day, hiddenAllDay, Integer.valueOf(hiddenAllDay));
                    } else {
                        allDaySummaryLabel = ctx.getResources().getQuantityString(R.plurals.schedule_completed_all_day, completedAllDay, Integer.valueOf(completedAllDay));
                        Intrinsics.checkNotNullExpressionValue(allDaySummaryLabel, "getQuantityString(...)");
                    }
                }
                // The summary row uses the measured all-day row height, and layout.allDayGap adds
                // spacing below it only when more content follows.
                WidgetHelper.addLinkRow(context, weekdayColor, widgetId, snapshot, views, allDaySummaryLabel, "allday", layout.allDayGap, allDayRowH);
            } else {
                List visibleAllDay = layout.allDayItems;
                if (!visibleAllDay.isEmpty()) {
                    CharSequence allDayHeaderText;
                    if (completedAllDay == 0) {
                        allDayHeaderText = timeSourceLabel;
                    } else {
                        String completedText = ctx.getString(R.string.schedule_completed_count, Integer.valueOf(completedAllDay));
                        Intrinsics.checkNotNullExpressionValue(completedText, "getString(...)");
                        SpannableString headerSpan = new SpannableString(timeSourceLabel + "   " + completedText);
                        allDayHeaderText = headerSpan;
                        // Shrinks the appended completed-count text to 10/11 of the header's size;
                        // the span covers exactly the last completedText.length() characters.
                        headerSpan.setSpan(new RelativeSizeSpan(0.90909094f),
                                headerSpan.length() - completedText.length(),
                                headerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The header row is given allDayHeaderH, the height reserved for it during
                    // layout.
                    WidgetHelper.addLinkRowSpaced(messageH, context, weekdayColor, widgetId, snapshot, views, allDayHeaderText, "allday", allDayHeaderH, 256);

                    int index = 0;
                    for (Object visibleItem : visibleAllDay) {
                        ScheduleItem allDayItem = (ScheduleItem) visibleItem;
                        // Only the last shown row carries the overflow badge and the trailing
                        // section gap.
                        boolean isLastItem = index == CollectionsKt.getLastIndex(visibleAllDay);
                        int overflowRemaining = isLastItem ? hiddenAllDay : 0;
                        int gapPx = isLastItem ? layout.allDayGap : 0;
                        RemoteViews allDayRow = new RemoteViews(context.getPackageName(), R.layout.schedule_all_day_row);
                        String allDayLabel;
                        if (Intrinsics.areEqual(allDayItem.source, "event")) {
                            allDayLabel = ctx.getString(R.string.schedule_calendar_all_day);
                            Intrinsics.checkNotNullExpressionValue(allDayLabel, "getString(...)");
                        } else {
                            allDayLabel = WidgetHelper.getCategoryLabel(ctx, allDayItem);
                        }
                        String allDayTitle = allDayItem.title;
                        allDayRow.setTextViewText(R.id.schedule_all_day_label, allDayLabel);
                        allDayRow.setTextColor(R.id.schedule_all_day_label, weekdayColor);
                        allDayRow.setTextViewText(R.id.schedule_all_day_title, allDayTitle);
                        allDayRow.setTextColor(R.id.schedule_all_day_title, dayTextColor);
                        int allDayColor = WidgetHelper.parseListColor(allDayItem);
                        // The list color tints the row's color bar through setColorFilter.
                        allDayRow.setInt(R.id.schedule_color_bar, "setColorFilter", allDayColor);
                        allDayRow.setViewVisibility(R.id.schedule_all_day_overflow, overflowRemaining > 0 ? View.VISIBLE : View.GONE);
                        String allDayDesc = allDayLabel + " " + allDayTitle;
                        if (overflowRemaining > 0) {
                            String overflowDesc;
                            if (dayMessage != null) {
                                // When a day message is active, an ellipsis replaces the count,
                                // and the summary label serves as the spoken description.
                                allDayRow.setTextViewText(R.id.schedule_all_day_overflow, "…");
                                allDayRow.setTextColor(R.id.schedule_all_day_overflow, weekdayColor);
                                overflowDesc = allDaySummaryLabel;
                            } else {
                                // The integer format follows the app locale, so the "+N" badge
                                // uses that locale's digits.
                                String plusN = "+" + NumberFormat.getIntegerInstance(appLocale).format(overflowRemaining);
                                allDayRow.setTextViewText(R.id.schedule_all_day_overflow, plusN);
                                allDayRow.setTextColor(R.id.schedule_all_day_overflow, weekdayColor);
                                overflowDesc = ctx.getResources().getQuantityString(R.plurals.schedule_more, overflowRemaining, overflowRemaining);
                            }
                            allDayDesc = allDayDesc + ", " + overflowDesc;
                        }
                        // The gap is added to the minimum height and also applied as bottom
                        // padding, so the spacing sits inside the row rather than shrinking its
                        // content.
                        allDayRow.setInt(R.id.schedule_all_day_root, "setMinimumHeight", allDayRowH + gapPx);
                        allDayRow.setViewPadding(R.id.schedule_all_day_root, 0, 0, 0, gapPx);
                        allDayRow.setContentDescription(R.id.schedule_all_day_root, allDayDesc);
                        allDayRow.setOnClickPendingIntent(R.id.schedule_all_day_root,
                                WidgetHelper.buildPendingActivity(context, widgetId,
                                        WidgetHelper.buildScheduleUri(snapshot, "allday", null, null, 12)));
                        views.addView(R.id.schedule_day_items, allDayRow);
                        index++;
                    }
                }
            }

            // Timed items
            for (ScheduleItem item : (List<ScheduleItem>) layout.visible) {
                RemoteViews timedRow = new RemoteViews(context.getPackageName(), R.layout.schedule_timed_row);
                SpannableString boldTitle = WidgetHelper.buildBoldTitle(nowMs, item);
                timedRow.setTextViewText(R.id.schedule_timed_title, boldTitle);
                // Completed items and items that have already ended are dimmed through applyAlpha,
                // on the title, the subtitle and the color bar.
                boolean isPast = item.isCompleted() || item.endedBefore(nowMs);
                timedRow.setTextColor(R.id.schedule_timed_title, WidgetHelper.applyAlpha(dayTextColor, isPast));
                boolean strikeThrough = item.isCompleted() && CollectionsKt.listOf("event", "todo").contains(item.source);
                int paintFlagsValue = 1;
                if (strikeThrough) {
                    paintFlagsValue = paintFlagsValue | 16;
                }
                timedRow.setInt(R.id.schedule_timed_title, "setPaintFlags", paintFlagsValue);
                String subtitle = WidgetHelper.buildSubtitle(timeFmt, ctx, nowMs, item);
                timedRow.setTextViewText(R.id.schedule_timed_subtitle, subtitle);
                timedRow.setTextColor(R.id.schedule_timed_subtitle, WidgetHelper.applyAlpha(weekdayColor, isPast));
                int timedColor = WidgetHelper.applyAlpha(WidgetHelper.parseListColor(item), isPast);
                timedRow.setInt(R.id.schedule_color_bar, "setColorFilter", timedColor);
                // rowH is the same height used to count how many rows fit, so the rendered rows
                // match the layout calculation.
                timedRow.setInt(R.id.schedule_timed_root, "setMinimumHeight", rowH);
                String timedSource = WidgetHelper.getCategoryLabel(ctx, item);
                String timedDesc = timedSource + " " + item.title + " " + subtitle;
                timedRow.setContentDescription(R.id.schedule_timed_root, timedDesc);
                // Each timed row opens the agenda view for its own item.
                timedRow.setOnClickPendingIntent(R.id.schedule_timed_root,
                        WidgetHelper.buildPendingActivity(context, widgetId,
                                WidgetHelper.buildScheduleUri(snapshot, "agenda", item, null, 8)));
                views.addView(R.id.schedule_day_items, timedRow);
            }

            // A footer, when set, comes after the timed rows and uses the same link-row mapping as
            // the top message.
            String bottomMsg = layout.footer;
            if (bottomMsg != null) {
                String bottomLabel = WidgetHelper.getLabel(ctx, bottomMsg);
                String bottomIntentType = Intrinsics.areEqual(bottomMsg, "settings") ? "settings"
                        : Intrinsics.areEqual(bottomMsg, "configure") ? "configure" : "day";
                WidgetHelper.addLinkRowSpaced(messageH, context, weekdayColor, widgetId, snapshot, views, bottomLabel, bottomIntentType, 0, 768);
            }
        }

        return views;
    }
}

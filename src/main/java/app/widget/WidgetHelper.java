/*
 * Renders home-screen to-do widgets in a list form and a four-quadrant form, plus rows and links
 * for a schedule widget. It reads per-widget filters, a stored task snapshot, display data and
 * appearance choices from JSON files in the no-backup files directory, and turns them into
 * RemoteViews wired to click intents. The main path is updateAllWidgets, then updateWidget, then
 * loadWidgetState, then buildWidgetViews, which calls buildRowViews for each quadrant row. Other
 * helpers build deep-link URIs, validate server endpoints, write files atomically, and decrypt
 * stored credentials with an AES-GCM key kept in the Android keystore. Store access through locked
 * is serialized by the instance's monitor and by an exclusive lock on store.lock.
 */
package app.widget;

import android.text.Spanned;
import android.graphics.Typeface;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.AtomicFile;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.appearance.WidgetAppearance;
import app.layout.ResponsiveViews;
import app.widgetlist.WidgetListUris;

import com.calrevan.reminder_native.TodoListWidget;
import com.calrevan.reminder_native.TodoQuadrantsWidget;
import com.calrevan.reminder_native.TodoWidgetActionReceiver;
import com.calrevan.reminder_native.TodoWidgetConfiguration;
import com.calrevan.reminder_native.TodoWidgetListService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WidgetHelper 
{
    /**
     * The four shared instances have separate monitors, so two synchronized methods only exclude
     * each other when they are called on the same instance.
     */
    public static final WidgetHelper queryStore = new WidgetHelper();
    public static final WidgetHelper renderer = new WidgetHelper();
    /**
     * Indexed by quadrant 0–3 for priority labels and check tints; element 0 also colours overdue
     * due dates in full rows.
     */
    public static final int[] accentColors = {-1484184, -19169, -11701287, -15157105};
    /**
     * Arrays from here on run in parallel and are indexed by quadrant 0–3, in the order
     * urgent-important, important, urgent, other.
     */
    public static final int[] quadrantLabelIds = {R.string.todo_quadrant_urgent_important, R.string.todo_quadrant_important, R.string.todo_quadrant_urgent, R.string.todo_quadrant_other};
    public static final int[] quadrantViewIds = {R.id.todo_quadrant_0, R.id.todo_quadrant_1, R.id.todo_quadrant_2, R.id.todo_quadrant_3};
    /**
     * The Dark text-colour and background sets are chosen when the theme's primary text is light,
     * and the Light sets otherwise (see isLightText in buildWidgetViews).
     */
    public static final int[] quadrantTextColorsLight = {-2729113, -5735402, -11701287, -14250124};
    public static final int[] quadrantTextColorsDark = {-1013102, -2114970, -6572300, -8797012};
    public static final int[] quadrantBackgroundsLight = {R.drawable.todo_quadrant_0_light, R.drawable.todo_quadrant_1_light, R.drawable.todo_quadrant_2_light, R.drawable.todo_quadrant_3_light};
    public static final int[] quadrantBackgroundsDark = {R.drawable.todo_quadrant_0_dark, R.drawable.todo_quadrant_1_dark, R.drawable.todo_quadrant_2_dark, R.drawable.todo_quadrant_3_dark};
    public static final WidgetHelper fileStore = new WidgetHelper();
    public static final WidgetHelper appearanceStore = new WidgetHelper();

    /**
     * Reads the item's "color" string, using a fixed hex default when the key is absent; any parse
     * failure of a malformed string falls back to a fixed packed colour instead of propagating.
     */
    public static final int parseListColor(ScheduleItem item) 
    {
        int color;
        try {
            color = Color.parseColor(item.json.optString("color", "#486EF4"));
        } catch (Throwable th) {
            color = -12030220;
        }
        return color;
    }

    /**
     * Maps a status code to a localized label; any code not listed gets the default status string.
     * A null code throws NullPointerException, because a Java switch on a String needs a non-null
     * value.
     */
    public static final String getLabel(ContextThemeWrapper context, String invisibilityReason) 
    {
        String string;
        switch (invisibilityReason) {
            case "signin":
                string = context.getString(R.string.widget_status_signin);
                break;
            case "update":
                string = context.getString(R.string.widget_status_update);
                break;
            case "configure":
                string = context.getString(R.string.schedule_status_configure);
                break;
            case "partial":
                string = context.getString(R.string.schedule_status_partial);
                break;
            case "open":
                string = context.getString(R.string.widget_status_open);
                break;
            case "sync":
                string = context.getString(R.string.widget_status_sync);
                break;
            case "empty":
                string = context.getString(R.string.schedule_status_empty);
                break;
            case "settings":
                string = context.getString(R.string.schedule_settings);
                break;
            default:
                string = context.getString(R.string.schedule_status_default);
                break;
        }
        return string;
    }

    /**
     * Builds "category · start[–end][ · status]". Event items get no category prefix. Only one
     * status is appended, checked in this order: completed (check-in wording for habits), active
     * now, started (only items without a range whose start has passed), ended. For example, a
     * completed to-do with a range yields the to-dos label, the formatted start–end times, then
     * the completed label.
     */
    public static final String buildSubtitle(SimpleDateFormat dateFormat, ContextThemeWrapper context, long currentTime, ScheduleItem item) {
        boolean hasRange = item.hasRange;
        Long startMillis = item.startMillis;
        boolean isEvent = Intrinsics.areEqual(item.source, "event");
        String statusText = "";
        String categoryLabel = isEvent ? "" : getCategoryLabel(context, item).concat(" · ");
        long start = startMillis;
        String timeText = categoryLabel + dateFormat.format(new Date(start));
        if (hasRange) {
            long end = item.endMillis;
            timeText = timeText + "–" + dateFormat.format(new Date(end));
        }
        if (item.isCompleted()) {
            statusText = " · " + context.getString(Intrinsics.areEqual(item.source, "habit") ? R.string.schedule_status_checked_in : R.string.schedule_status_completed);
        } else if (item.isActiveAt(currentTime)) {
            statusText = " · " + context.getString(R.string.schedule_status_now);
        } else if (!hasRange && (startMillis != null ? startMillis.longValue() : Long.MAX_VALUE) <= currentTime) {
            statusText = " · " + context.getString(R.string.schedule_status_started);
        } else if (item.endedBefore(currentTime)) {
            statusText = " · " + context.getString(R.string.schedule_status_ended);
        }
        return timeText + statusText;
    }

    /**
     * The span covers the whole title, and only while the item is active at currentTime; otherwise
     * the text stays plain.
     */
    public static final SpannableString buildBoldTitle(long currentTime, ScheduleItem item) {
        SpannableString spannableString = new SpannableString(item.title);
        if (item.isActiveAt(currentTime)) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * A null source and any unrecognised source both resolve to the events label, so every item
     * gets some category.
     */
    public static final String getCategoryLabel(ContextThemeWrapper context, ScheduleItem item) {
        int labelId;
        String str = item.source;
        if (str != null) {
            switch (str) {
                case "system":
                    labelId = R.string.schedule_source_system;
                    break;
                case "todo":
                    labelId = R.string.schedule_source_todos;
                    break;
                case "focus":
                    labelId = R.string.schedule_source_focus;
                    break;
                case "habit":
                    labelId = R.string.schedule_source_habits;
                    break;
                case "countdown":
                    labelId = R.string.schedule_source_countdowns;
                    break;
                default:
                    labelId = R.string.schedule_source_events;
                    break;
            }
        } else {
            labelId = R.string.schedule_source_events;
        }
        return context.getString(labelId);
    }

    /**
     * Builds one to-do row. Mask bits select variants: 0x800 discards compactInfo and forces the
     * full row layout, 0x1000 fixes the minimum height at 33dp, and 0x2000 tints the check with
     * the quadrant accent instead of checkColor. The quadrant widget passes 4096 (0x1000) with
     * compact info, and a compact row then takes its height from compactInfo anyway. Any failure
     * is rethrown unchanged through rethrow.
     */
    public static RemoteViews buildRowViews(Context context, 
                                            ContextThemeWrapper themedContext, 
                                            JSONObject widgetConfigJson, 
                                            TodoWidgetConfig config, 
                                            int widgetId, 
                                            TodoWidgetTask task, 
                                            LinkedHashMap categoryNames, 
                                            boolean isEnabled, 
                                            int colorTitle, 
                                            int colorSubtitle, 
                                            LocalDate today, 
                                            CompactInformation compactInfo, int rowHeight, int checkColor, int mask) {
        try {
            String generation = config.generation;
            TodoWidgetFilter filter = config.filter;
            CompactInformation compactInformation = (mask & 0x800) != 0 ? null : compactInfo;
            int minHeight = (mask & 0x1000) != 0 ? dpToPx(context, 33) : rowHeight;
            int checkTint = (mask & 0x2000) != 0 ? accentColors[task.quadrant] : checkColor;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), compactInformation != null ? R.layout.todo_compact_row : R.layout.todo_row);
            String title = task.title;
            long version = task.version;
            int quadrant = task.quadrant;
            LocalDate dueDate = task.dueDate;
            long taskId = task.id;
            remoteViews.setTextViewText(R.id.todo_row_title, title);
            if (compactInformation != null) {
                // In compact mode the precomputed compact height overrides both rowHeight and the
                // 0x1000 default.
                minHeight = compactInformation.heightPixels;
            }
            // The same minimum height goes on root, check and body so the tap targets line up
            // vertically.
            remoteViews.setInt(R.id.todo_row_root, "setMinimumHeight", minHeight);
            remoteViews.setInt(R.id.todo_check, "setMinimumHeight", minHeight);
            remoteViews.setInt(R.id.todo_row_body, "setMinimumHeight", minHeight);
            // At fontScale 1.4 or above the subtitle starts hidden; the compact and full branches
            // below may set visibility again.
            remoteViews.setViewVisibility(R.id.todo_subtitle, (themedContext.getResources().getConfiguration().fontScale >= 1.4f) ? View.GONE : View.VISIBLE);
            remoteViews.setTextColor(R.id.todo_row_title, colorTitle);
            remoteViews.setTextColor(R.id.todo_subtitle, colorSubtitle);
            // Disabled rows use the subtitle colour for the check, which greys it out next to
            // enabled rows.
            remoteViews.setInt(R.id.todo_check, "setColorFilter", isEnabled ? checkTint : colorSubtitle);
            JSONObject notices = widgetConfigJson.optJSONObject("notice");
            String notice = notices != null ? notices.optString(String.valueOf(taskId)) : null;
            // A task with a pending sync for this owner is shown as pending, and its check is
            // disabled further down.
            boolean isPending = TodoWidgetSync.isPending(taskId, widgetConfigJson.optString("owner"));
            // Notice strings are only resolved for full rows; compact rows carry their own text
            // inside compactInfo.
            Integer noticeStringId = compactInformation == null ? getNoticeStringId(widgetConfigJson, task) : null;
            String dueText;
            if (dueDate != null) {
                // Long form of the due date, used for accessibility. Before today it becomes the
                // overdue-since wording with the short date; today or tomorrow become those words;
                // any later date keeps the locale's short date.
                dueText = dueDate.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(themedContext.getResources().getConfiguration().getLocales().get(0)));
                if (dueDate.compareTo(today) < 0) {
                    dueText = themedContext.getString(R.string.todo_overdue_since, dueText);
                } else if (dueDate.equals(today)) {
                    dueText = themedContext.getString(R.string.todo_today);
                } else if (dueDate.equals(today.plusDays(1L))) {
                    dueText = themedContext.getString(R.string.todo_tomorrow);
                }
            } else {
                dueText = null;
            }

            if (compactInformation != null) {
                String compactText = compactInformation.text;
                float titleScale = themedContext.getResources().getConfiguration().fontScale;
                // Compact rows use 13sp titles and 9.5sp subtitles. At fontScale 1.5 the
                // large-font formula gives max(13, 18/1.5 = 12) = 13sp, and the subtitle gets
                // max(9.5, 8) = 9.5sp.
                remoteViews.setTextViewTextSize(R.id.todo_row_title, TypedValue.COMPLEX_UNIT_SP, titleScale >= 1.4f ? Math.max(13.0F, 18.0F / themedContext.getResources().getConfiguration().fontScale) : 13.0F);
                float subtitleScale = themedContext.getResources().getConfiguration().fontScale;
                remoteViews.setTextViewTextSize(R.id.todo_subtitle, TypedValue.COMPLEX_UNIT_SP, subtitleScale >= 1.4f ? Math.max(9.5F, 12.0F / themedContext.getResources().getConfiguration().fontScale) : 9.5F);
                // An empty compact text hides the subtitle entirely rather than leaving a blank
                // line.
                remoteViews.setViewVisibility(R.id.todo_subtitle, compactText.length() > 0 ? View.VISIBLE : View.GONE);

                if (!compactInformation.hasNotice && dueDate != null && dueDate.isBefore(today)) {
                    // An overdue task without a notice gets the urgent quadrant's text colour; a
                    // title colour of -1 selects the dark-palette entry and any other value the
                    // light one.
                    remoteViews.setTextColor(R.id.todo_subtitle, colorTitle == -1 ? quadrantTextColorsDark[0] : quadrantTextColorsLight[0]);
                }
                remoteViews.setTextViewText(R.id.todo_subtitle, compactText);
                ArrayList<String> descriptionParts = new ArrayList<>();
                // Empty parts are dropped so the description never contains a dangling " · "
                // separator.
                for (String part : CollectionsKt.listOf(title, compactText)) {
                    if (part.length() > 0) {
                        descriptionParts.add(part);
                    }
                }
                remoteViews.setContentDescription(R.id.todo_row_body, CollectionsKt.joinToString(descriptionParts, " · ", "", "", -1, "...", null));
            } 
            // Full rows show either a notice line or the category/priority/due meta line, never
            // both.
            if (compactInformation == null) {
                boolean largeFont = themedContext.getResources().getConfiguration().fontScale >= 1.4f;
                String noticeText = noticeStringId != null ? themedContext.getString(noticeStringId.intValue()) : null;
                remoteViews.setTextViewText(R.id.todo_subtitle, noticeText == null ? "" : noticeText);
                remoteViews.setViewVisibility(R.id.todo_subtitle, noticeText != null ? View.VISIBLE : View.GONE);
                remoteViews.setViewVisibility(R.id.todo_meta, noticeText == null ? View.VISIBLE : View.GONE);

                // Counts the filter's category ids that still have a name in the snapshot. The
                // overflow check only triggers if the count wraps past Integer.MAX_VALUE.
                Set categoryIds = filter.categoryIds;
                int knownCategories = 0;
                if (!categoryIds.isEmpty()) {
                    for (Object next : categoryIds) {
                        if (categoryNames.containsKey(Long.valueOf(((Number) next).longValue())) && ++knownCategories < 0) {
                            throw new ArithmeticException("Count overflow has happened.");
                        }
                    }
                }
                // With categories {3, 7}, where only 3 still exists, and uncategorized off,
                // selectedCategories is 1. The category chip is then hidden, because every shown
                // row would carry the same category.
                int selectedCategories = knownCategories + (filter.uncategorized ? 1 : 0);
                boolean showCategory = !(!filter.allCategories && selectedCategories == 1);
                // The priority chip is hidden in the same way when the filter narrows to exactly
                // one priority.
                boolean showPriority = !(!filter.allPriorities && filter.priorities.size() == 1);
                Locale locale = themedContext.getResources().getConfiguration().getLocales().get(0);

                // Short due label for the meta line: overdue or today as words, otherwise month
                // and day in the locale's best "Md" pattern. Unlike dueText, tomorrow has no
                // special wording here.
                String shortDueText = dueDate != null
                        ? dueDate.compareTo(today) < 0 ? themedContext.getString(R.string.todo_overdue)
                        : dueDate.equals(today) ? themedContext.getString(R.string.todo_today)
                        : dueDate.format(DateTimeFormatter.ofPattern(DateFormat.getBestDateTimePattern(locale, "Md"), locale))
                        : null;
                Number tagId = task.tagId;
                // A task whose tag id is not in the snapshot's categories gets no category name,
                // and its chip stays hidden.
                String categoryName = tagId != null ? (String) categoryNames.get(Long.valueOf(tagId.longValue())) : null;

                boolean categoryVisible = showCategory && !largeFont && categoryName != null;
                boolean priorityVisible = showPriority && !largeFont;
                remoteViews.setTextViewText(R.id.todo_category, categoryName == null ? "" : categoryName);
                remoteViews.setViewVisibility(R.id.todo_category, categoryVisible ? View.VISIBLE : View.GONE);
                remoteViews.setTextColor(R.id.todo_category, colorSubtitle);
                // Quadrants 0–3 are shown as P1–P4.
                int priorityNumber = quadrant + 1;
                remoteViews.setTextViewText(R.id.todo_priority, "P" + priorityNumber);
                remoteViews.setViewVisibility(R.id.todo_priority, priorityVisible ? View.VISIBLE : View.GONE);
                // The 7dp left gap is only added when a chip to the left is visible, so the first
                // visible chip sits flush.
                remoteViews.setViewPadding(R.id.todo_priority, categoryVisible ? dpToPx(context, 7) : 0, 0, 0, 0);

                remoteViews.setTextColor(R.id.todo_priority, accentColors[quadrant]);
                remoteViews.setTextViewText(R.id.todo_due, shortDueText == null ? "" : shortDueText);
                remoteViews.setViewVisibility(R.id.todo_due, shortDueText == null ? View.GONE : View.VISIBLE);
                remoteViews.setViewPadding(R.id.todo_due, (!categoryVisible && !priorityVisible) ? 0 : dpToPx(context, 7), 0, 0, 0);

                remoteViews.setTextColor(R.id.todo_due, dueDate != null && dueDate.isBefore(today) ? accentColors[0] : colorSubtitle);
                // Reads as "title · notice" when a notice exists, else "title · category · Pn ·
                // due", with a missing category or due date left out.
                remoteViews.setContentDescription(R.id.todo_row_body, CollectionsKt.joinToString(CollectionsKt.listOfNotNull(title,
                        noticeText == null
                        ? CollectionsKt.joinToString(CollectionsKt.listOfNotNull(categoryName, "P" + priorityNumber, dueText), " · ", "", "", -1, "...", null)
                        : noticeText), " · ", "", "", -1, "...", null));
            }
            // getString throws when "owner" is absent; the outer catch rethrows that JSONException
            // unchanged.
            String owner = widgetConfigJson.getString("owner");
            // An "unconfirmed" notice turns the check into a refresh action, changing its icon,
            // description and the refreshOnly extra sent on tap.
            boolean refreshOnly = Intrinsics.areEqual(notice, "unconfirmed");
            remoteViews.setImageViewResource(R.id.todo_check, refreshOnly ? R.drawable.todo_refresh : R.drawable.todo_check);

            remoteViews.setContentDescription(R.id.todo_check, themedContext.getString(refreshOnly ? R.string.todo_refresh : R.string.todo_complete));
            // The check is only clickable when the row is enabled and no sync is pending for the
            // task.
            remoteViews.setBoolean(R.id.todo_check, "setEnabled", isEnabled && !isPending);
            if (compactInformation == null) {
                if (isEnabled && !isPending) {
                    remoteViews.setOnClickFillInIntent(R.id.todo_check, new Intent().putExtra("task", taskId).putExtra("version", version).putExtra("refreshOnly", refreshOnly));
                }
                remoteViews.setOnClickFillInIntent(R.id.todo_row_body, new Intent().putExtra("task", taskId).putExtra("openDetails", true));
                return remoteViews;
            }
            // Every compact row's PendingIntent uses widgetId as its request code. Intent equality
            // compares data, so this URI, unique per widget, generation, owner, task, version and
            // action, keeps rows from replacing each other's intents.
            Uri actionUri = new Uri.Builder().scheme("reminder-todo-action").authority(String.valueOf(widgetId)).appendPath(generation).appendPath(owner).appendPath(String.valueOf(taskId))
                    .appendPath(String.valueOf(version)).appendPath(refreshOnly ? "refresh" : "complete").build();
            Intent completeIntent = new Intent(context, TodoWidgetActionReceiver.class).setAction("com.calrevan.reminder.TODO_WIDGET_COMPLETE").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(actionUri).putExtra("appWidgetId", widgetId).putExtra("configuration", generation).putExtra("owner", owner).putExtra("task", taskId).putExtra("version", version)
                    .putExtra("refreshOnly", refreshOnly);
            if (isEnabled && !isPending) {
                remoteViews.setOnClickPendingIntent(R.id.todo_check, PendingIntent.getBroadcast(context, widgetId, completeIntent, PendingIntent.FLAG_IMMUTABLE));
            }
            String scope = widgetConfigJson.getString("scope");
            // Mask 8 keeps the task id and omits action=create, so tapping the body opens that
            // task in the app.
            remoteViews.setOnClickPendingIntent(R.id.todo_row_body, PendingIntent.getActivity(context, widgetId, buildTodoIntent(renderer, context, scope, taskId, 8), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return remoteViews;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns a new object holding only the three listed headers that are present, each read as a
     * string; every other header is dropped.
     */
    public static JSONObject filterHeaders(JSONObject headers) throws JSONException {
        JSONObject filtered = new JSONObject();
        for (String name : CollectionsKt.listOf("X-Client-Info", "X-Device-Id", "Accept-Language")) {
            if (headers.has(name)) {
                filtered.put(name, headers.getString(name));
            }
        }
        return filtered;
    }

    public static void saveDisplay(Context context, JSONObject display) throws IOException {
        String displayText = display.toString();
        byte[] bytes = displayText.getBytes(StandardCharsets.UTF_8);
        writeFile(context, "display.json", bytes);
    }

    /**
     * A pending sync always wins over any stored notice. Otherwise the per-task notice code is
     * mapped to a string, and an absent or unknown code yields null, meaning no notice line.
     */
    public static Integer getNoticeStringId(JSONObject state, TodoWidgetTask task) 
    {
        String owner = state.optString("owner");
        if (TodoWidgetSync.isPending(task.id, owner)) 
        {
            return R.string.todo_notice_pending;
        }
        JSONObject notices = state.optJSONObject("notice");
        
        String key = notices != null ? notices.optString(String.valueOf(task.id)) : null;
        if (key != null) 
        {
            switch (key) {
                case "auth":
                    return R.string.todo_notice_auth;
                case "failed":
                    return R.string.todo_notice_failed;
                case "locked":
                    return R.string.todo_notice_locked;
                case "unconfirmed":
                    return R.string.todo_notice_unconfirmed;
                case "changed":
                    return R.string.todo_notice_changed;
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * The month view is built by MonthWidgetBuilder for the size options the host reports, through
     * ResponsiveViews, and then pushed to the host.
     */
    public static void refreshWidget(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

        MonthWidgetBuilder builder = 
                new MonthWidgetBuilder(context, appWidgetId, appWidgetOptions);
        RemoteViews remoteViews = ResponsiveViews.create(appWidgetOptions, 169, builder);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    public static void updateWidget(Context context, int appWidgetId, boolean isQuadrantWidget) {
        // The time is captured once, so every row in this update judges overdue, today and active
        // against the same instant.
        Instant instant = Instant.now();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Content loadedContent = loadWidgetState(context, appWidgetId, isQuadrantWidget);

        // Quadrant widgets are built through ResponsiveViews with a WidgetRefreshAction per size.
        // List widgets are built directly with heightDp 0, because their rows come from the
        // collection service.
        RemoteViews remoteViews = isQuadrantWidget
                ? ResponsiveViews.create(
                appWidgetManager.getAppWidgetOptions(appWidgetId),
                300,
                new WidgetRefreshAction(context, appWidgetId, loadedContent, true, instant)
        )
                : renderer.buildWidgetViews(context, appWidgetId, loadedContent, false, 0, instant);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        if (!isQuadrantWidget) {
            // Makes the list's RemoteViewsService reload its rows; quadrant widgets embed their
            // rows and need no such call.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.todo_list);
        }
    }

    /**
     * Refreshes every placed instance of both to-do providers. The Boolean in each pair tells
     * updateWidget whether that provider is the quadrant form.
     */
    public static void updateAllWidgets(Context context) 
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        List<Pair> classPairs = CollectionsKt.listOf(
                new Pair(TodoListWidget.class, Boolean.FALSE),
                new Pair(TodoQuadrantsWidget.class, Boolean.TRUE)
        );
        for (Pair classPair : classPairs) {
            Class<?> widgetClass = (Class<?>) classPair.getFirst();
            boolean isQuadrant = (Boolean) classPair.getSecond();
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, widgetClass));
            for (int appWidgetId : ids) {
                updateWidget(context, appWidgetId, isQuadrant);
            }
        }
    }

    /**
     * Mask bit 4 drops the item and bit 8 drops the date; addLinkRow passes 12, so its URIs carry
     * only scope and action. An "agenda" action with an item adds just the item's start and end.
     * Other actions add the item id, plus the occurrence key for events or calendarId/start/end
     * for other sources.
     */
    public static Uri buildScheduleUri(JSONObject jsonObj, String action, ScheduleItem item, String date, int mask) {
        ScheduleItem scheduleItem = (mask & 4) != 0 ? null : item;
        String dateParam = (mask & 8) != 0 ? null : date;
        Uri.Builder buildUri = new Uri.Builder().scheme("reminder").authority("schedule-widget")
                .appendQueryParameter("scope", jsonObj.optString("owner"))
                .appendQueryParameter("action", action);
        if (dateParam != null) {
            buildUri.appendQueryParameter("date", dateParam);
        }
        if (scheduleItem == null || !action.equals("agenda")) {
            if (scheduleItem != null) {
                JSONObject json = scheduleItem.json;
                buildUri.appendQueryParameter("id", scheduleItem.eventId);
                if (Intrinsics.areEqual(scheduleItem.source, "event")) {
                    buildUri.appendQueryParameter("key", json.optString("occurrenceKey"));
                } else {
                    buildUri.appendQueryParameter("calendarId", json.optString("calendarId"))
                            .appendQueryParameter("start", String.valueOf(scheduleItem.startMillis))
                            .appendQueryParameter("end", String.valueOf(scheduleItem.endMillis));
                }
            }
        } else {
            if (scheduleItem.startMillis != null) {
                buildUri.appendQueryParameter("start", String.valueOf(scheduleItem.startMillis.longValue()));
            }
            if (scheduleItem.endMillis != null) {
                buildUri.appendQueryParameter("end", String.valueOf(scheduleItem.endMillis.longValue()));
            }
        }
        return buildUri.build();
    }

    public static void validateEndpoint(Context context, String endpointUrl, String region, String env) throws PackageManager.NameNotFoundException,
            URISyntaxException {
        URI uri = new URI(endpointUrl);
        String path = uri.getPath();
        // The endpoint must be a bare origin: no user info, query or fragment, and a path that is
        // empty or "/". A URL with any path segment fails here before region and environment are
        // checked.
        if (uri.getUserInfo() != null || uri.getRawQuery() != null || uri.getFragment() != null || !CollectionsKt.listOf("", "/").contains(path != null ? path : "")) 
        {
            throw new IllegalArgumentException("Failed requirement.");
        }

        String domain;
        // Only the CN and GLOBAL regions are known; any other value throws IllegalStateException
        // instead of the endpoint error.
        if (region.equals("CN")) {
            domain = "reminder.cn.example";
        } else if (region.equals("GLOBAL")) {
            domain = "reminder.global.example";
        } else {
            throw new IllegalStateException("TODO_WIDGET_DOMAIN_INVALID");
        }

        // Environment matching is case-insensitive through Locale.ROOT, so "PROD" and "Production"
        // both take the production branch.
        String env2 = env.toLowerCase(Locale.ROOT);
        switch (env2) {
            case "prod":
            case "production":
                // Production requires https, the region's exact host, and either no explicit port
                // (-1) or 443.
                if (Intrinsics.areEqual(uri.getScheme(), "https") && Intrinsics.areEqual(uri.getHost(), domain)
                        && CollectionsKt.listOf(-1, 443).contains(uri.getPort())) {
                    return;
                }
                break;
            case "staging":
                if (Intrinsics.areEqual(uri.getScheme(), "https")
                        && Intrinsics.areEqual(uri.getHost(), domain.replace("reminder.", "reminder-staging."))
                        && CollectionsKt.listOf(-1, 443).contains(uri.getPort())) {
                    return;
                }
                break;
            case "development":
            case "dev":
            case "test":
                // Development endpoints are only accepted for CN, only when the app's manifest
                // metadata sets the development flag to true, and only over plain http on port
                // 8084.
                if (region.equals("CN")) 
                {
                    // 128 is PackageManager.GET_META_DATA; without it, metaData would not be
                    // loaded.
                    BaseBundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
                    if (metaData != null && metaData.getBoolean("com.calrevan.reminder_native.development_services_allowed")
                            && Intrinsics.areEqual(uri.getScheme(), "http") && uri.getPort() == 8084) 
                    {
                        if (CollectionsKt.listOf("localhost", "127.0.0.1", "10.0.2.2").contains(uri.getHost())) 
                        {
                            return;
                        }
                        String host = uri.getHost();
                        // Beyond the loopback and emulator-host names, private IPv4 addresses in
                        // 10.x, 172.16–31.x and 192.168.x are accepted. Every branch that does not
                        // return falls through to the throw below.
                        Pattern privateIpPattern = Pattern.compile("10\\.([0-9]{1,3}\\.){2}[0-9]{1,3}|192\\.168\\.[0-9]{1,3}\\.[0-9]{1,3}|172\\.(1[6-9]|2[0-9]|3[01])\\.[0-9]{1,3}\\.[0-9]{1,3}");
                        if (privateIpPattern.matcher(host).matches()) 
                        {
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }
        throw new IllegalArgumentException("TODO_WIDGET_ENDPOINT_INVALID");
    }

    /**
     * AtomicFile writes to a new file; finishWrite commits it, and failWrite discards it so the
     * previous contents survive a failed write.
     */
    public static void writeFile(Context context, String fileName, byte[] content) throws IOException {
        AtomicFile atomicFile = getWidgetFile(context, fileName);
        FileOutputStream fos = atomicFile.startWrite();
        try {
            fos.write(content);
            atomicFile.finishWrite(fos);
        } catch (Exception e) {
            atomicFile.failWrite(fos);
            throw e;
        }
    }

    public static void saveInstances(Context context, JSONObject jsonObj) {
        try {
            AtomicFile atomicFile = new AtomicFile(new File(context.getNoBackupFilesDir(), "todo_widget_instances.json"));
            FileOutputStream fos = atomicFile.startWrite();
            try {
                String jsonStr = jsonObj.toString();
                byte[] bytes = jsonStr.getBytes(StandardCharsets.UTF_8);
                fos.write(bytes);
                atomicFile.finishWrite(fos);
            } catch (Exception e) {
                atomicFile.failWrite(fos);
                throw e;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Persists the widget-id to preset map read by loadAppearance, using the same atomic write.
     */
    public static void saveAppearance(Context context, JSONObject jsonObj) {
        try {
            AtomicFile atomicFile = new AtomicFile(new File(context.getNoBackupFilesDir(), "widget_appearance.json"));
            FileOutputStream fos = atomicFile.startWrite();
            try {
                String jsonStr = jsonObj.toString();
                byte[] bytes = jsonStr.getBytes(StandardCharsets.UTF_8);
                fos.write(bytes);
                atomicFile.finishWrite(fos);
            } catch (Exception e) {
                atomicFile.failWrite(fos);
                throw e;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * True only when the locked WidgetStateTask lookup yields an object whose "expiresAt" parses
     * as an ISO instant strictly after now. Any exception, a null result or an unparsable value
     * gives false, and an expiry equal to now also gives false.
     */
    public static boolean isTokenValid(Context context, String owner) {
        JSONObject displayJson;
        try {
            displayJson = (JSONObject) fileStore.locked(context, new WidgetStateTask(context, owner, 1));
        } catch (Throwable th) {
            displayJson = null;
        }
        if (displayJson == null) {
            return false;
        }

        String expiresAtStr = displayJson.optString("expiresAt");
        if (expiresAtStr == null) {
            return false;
        }

        try {
            return Instant.parse(expiresAtStr).compareTo(Instant.now()) > 0;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * The request code is the widget id and FLAG_UPDATE_CURRENT is set, so a later call with an
     * equal intent (same data URI) for that widget replaces the extras instead of creating a
     * second PendingIntent.
     */
    public static PendingIntent buildPendingActivity(Context context, int widgetId, Uri uri) {
        return PendingIntent.getActivity(context, widgetId, buildViewIntent(context, uri), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Produces the state, config, parsed snapshot and an optional message resource for
     * buildWidgetViews. The message starts as "choose categories". With no owner or no usable
     * snapshot it becomes the sign-in notice. With a matching scope it is cleared when some filter
     * category still exists (or uncategorized/all is chosen), unless no priority is selected. A
     * failed config load or snapshot parse only leads to the sign-in message.
     */
    public static Content loadWidgetState(Context context, int widgetId, boolean isQuadrantWidget) {
        Integer message = R.string.todo_choose_categories;
        JSONObject state;
        try {
            state = fileStore.loadConfig(context);
        } catch (Exception e) {
            state = new JSONObject();
        }
        String scope = state.optString("scope");
        String owner = state.optString("owner");
        TodoWidgetConfig config = queryStore.loadWidgetConfig(context, scope, isQuadrantWidget, widgetId);
        TodoWidgetFilter filter = config.filter;
        JSONObject snapshotJson = state.optJSONObject("snapshot");
        TodoWidgetSnapshot snapshot;
        if (snapshotJson != null) {
            try {
                snapshot = parseSnapshot(snapshotJson);
            } catch (Throwable th) {
                snapshot = null;
            }
        } else {
            snapshot = null;
        }
        // A scope mismatch leaves the "choose categories" message. loadWidgetConfig substitutes
        // the current scope for all/all filters, so only narrowed filters saved under another
        // scope reach this case.
        if (owner.length() == 0 || snapshot == null) {
            message = R.string.todo_notice_auth;
        } else if (config.scope.equals(scope)) {
            // A category filter only counts when one of its categories still exists in the snapshot
            boolean hasCategory = filter.allCategories;
            if (!hasCategory) {
                // For example, a filter of {5} checked against a snapshot without category 5, with
                // uncategorized off, leaves hasCategory false and the category message stays.
                categorySearch:
                for (Object categoryId : filter.categoryIds) {
                    long id = ((Number) categoryId).longValue();
                    for (Object category : snapshot.categories) {
                        if (((TodoWidgetCategory) category).id == id) {
                            hasCategory = true;
                            break categorySearch;
                        }
                    }
                }
                if (!hasCategory) {
                    hasCategory = filter.uncategorized;
                }
            }
            if (hasCategory) {
                // A list filter with allPriorities off and an empty priority set asks the user to
                // pick priorities; otherwise no message is shown.
                if (!filter.allPriorities && filter.priorities.isEmpty()) {
                    message = R.string.todo_choose_priorities;
                } else {
                    message = null;
                }
            }
        }
        return new Content(state, scope, owner, config, snapshot, message);
    }

    /**
     * Returns null when credentials.enc is absent. The file is a JSON envelope holding Base64 "iv"
     * and "body". Mode 2 is Cipher.DECRYPT_MODE with a 128-bit GCM tag, so a tampered body or a
     * different keystore key fails in doFinal. The decrypted credentials are only returned when
     * their owner equals the non-empty owner asked for.
     */
    public static JSONObject loadCredentials(Context context, String owner) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        byte[] encrypted;
        try (FileInputStream stream = getWidgetFile(context, "credentials.enc").openRead()) {
            encrypted = ByteStreamsKt.readBytes(stream);
        } catch (FileNotFoundException fileNotFound) {
            return null;
        }
        JSONObject envelope = new JSONObject(new String(encrypted, StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey key = getOrCreateKey();
        byte[] iv = Base64.decode(envelope.getString("iv"), Base64.NO_WRAP);
        cipher.init(2, key, new GCMParameterSpec(128, iv));
        byte[] plain = cipher.doFinal(Base64.decode(envelope.getString("body"), Base64.NO_WRAP));
        JSONObject credentials = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        if (Intrinsics.areEqual(credentials.optString("owner"), owner) && owner.length() > 0) {
            return credentials;
        }
        return null;
    }

    public static TodoWidgetSnapshot parseSnapshot(JSONObject snapshotJson) throws JSONException {
        // Any schema version other than 1 is rejected. Callers such as loadWidgetState treat a
        // thrown exception as having no snapshot.
        if (snapshotJson.getInt("schemaVersion") != 1) {
            throw new IllegalArgumentException("TODO_WIDGET_SCHEMA_INVALID");
        }
        ZoneId zone = ZoneId.of(snapshotJson.getString("timezone"));
        JSONArray items = snapshotJson.getJSONArray("items");
        ArrayList tasks = new ArrayList<>();
        for (int index = 0; index < items.length(); index++) {
            JSONObject item = items.getJSONObject(index);
            // Ids are stored as strings and parsed to long. A non-numeric id throws
            // NumberFormatException, and a quadrant name missing from priorityNames yields -1 and
            // is rejected below.
            long id = Long.parseLong(item.getString("id"));
            int quadrant = TodoWidgetSnapshot.priorityNames.indexOf(item.getString("quadrant"));
            long version = item.getLong("version");
            if (id <= 0L || quadrant < 0 || version < 0L) {
                throw new IllegalArgumentException("TODO_WIDGET_TASK_INVALID");
            }
            String title = item.getString("title");
            LocalDate dueDate = null;
            Long tagId;
            // A JSON null tagId or dueDate means untagged or undated. An absent key counts as null
            // for isNull, so both keys are optional.
            if (item.isNull("tagId")) {
                tagId = null;
            } else {
                tagId = Long.parseLong(item.getString("tagId"));
            }
            if (!item.isNull("dueDate")) {
                dueDate = LocalDate.parse(item.getString("dueDate"));
            }
            tasks.add(new TodoWidgetTask(id, title, quadrant, tagId, dueDate, version));
        }
        JSONArray categoryArray = snapshotJson.getJSONArray("categories");
        ArrayList categories = new ArrayList<>();
        for (int index = 0; index < categoryArray.length(); index++) {
            JSONObject category = categoryArray.getJSONObject(index);
            // Category ids are parsed from strings the same way, so they compare with task tagIds
            // and filter ids as longs.
            long id = Long.parseLong(category.getString("id"));
            String name = category.getString("name");
            categories.add(new TodoWidgetCategory(id, name));
        }
        Instant generatedAt = Instant.parse(snapshotJson.getString("generatedAt"));
        return new TodoWidgetSnapshot(zone, generatedAt, tasks, categories);
    }

    /**
     * The result is truncated, not rounded: 33dp at density 2.625 gives 86.625, which becomes
     * 86px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * mkdirs runs on every call, so the directory exists before AtomicFile reads or writes under
     * it.
     */
    public static AtomicFile getWidgetFile(Context context, String fileName) {
        File widgetsDir = new File(context.getNoBackupFilesDir(), "todo_widgets");
        widgetsDir.mkdirs();
        return new AtomicFile(new File(widgetsDir, fileName));
    }

    /**
     * load(null) is required before an AndroidKeyStore can be queried. When no secret key exists
     * under the alias, a new AES key is generated; purpose 3 is ENCRYPT|DECRYPT, limited to GCM
     * with no padding. A regenerated key cannot decrypt credentials written under an earlier key.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        SecretKey key = null;
        keyStore.load(null);
        Key storedKey = keyStore.getKey("reminder.todo.widgets.v1", null);
        if (storedKey instanceof SecretKey) {
            key = (SecretKey) storedKey;
        }
        if (key != null) {
            return key;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder("reminder.todo.widgets.v1", 3).setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding").build());
        return keyGenerator.generateKey();
    }

    /**
     * Measuring with 0,0 (UNSPECIFIED) gives the single line's natural height in pixels, excluding
     * font padding.
     */
    public static int measureTextHeight(Context context, String text, float textSize) {
        TextView view = new TextView(context);
        view.setIncludeFontPadding(false);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setText(text);
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    public static Intent buildViewIntent(Context context, Uri uri) {
        // The app's launcher intent is reused so the VIEW URI reaches the launcher activity. When
        // none exists, a bare VIEW intent limited to this package is used instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            launchIntent = new Intent("android.intent.action.VIEW");
        }
        return launchIntent.setAction("android.intent.action.VIEW").setData(uri)
                .setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Mask bit 4 drops the task id and bit 8 drops action=create. So 12 yields only the scope (the
     * header opens the list), 4 adds action=create (the add button), and 8 adds the id (opening
     * one task).
     */
    public static Intent buildTodoIntent(WidgetHelper widgetStateLoader, Context context, String scope, Long taskId, int mask) {
        Long id = (mask & 4) != 0 ? null : taskId;
        boolean create = (mask & 8) == 0;

        Uri.Builder builder = new Uri.Builder().scheme("reminder").authority("todo-widget").appendQueryParameter("scope", scope);
        if (id != null) 
        {
            builder.appendQueryParameter("id", String.valueOf(id.longValue()));
        }
        if (create) 
        {
            builder.appendQueryParameter("action", "create");
        }

        Uri build = builder.build();
        return new Intent("android.intent.action.VIEW", build).setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * A missing instances file is an empty object, meaning no widget is configured. Read or parse
     * errors are rethrown unchecked.
     */
    public static JSONObject loadInstances(Context context) {
        try {
            String text;
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new AtomicFile(
                    new File(context.getNoBackupFilesDir(), "todo_widget_instances.json")).openRead(), StandardCharsets.UTF_8), 8192)) {
                text = TextStreamsKt.readText(bufferedReader);
            } catch (FileNotFoundException fileNotFound) {
                return new JSONObject();
            }
            return new JSONObject(text);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Without display.json the defaults are an empty owner and revision 0.
     */
    public static JSONObject loadDisplay(Context context) throws IOException, JSONException {
        String text;
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                getWidgetFile(context, "display.json").openRead(), StandardCharsets.UTF_8), 8192)) {
            text = TextStreamsKt.readText(bufferedReader);
        } catch (FileNotFoundException fileNotFound) {
            return new JSONObject().put("owner", "").put("revision", 0L);
        }
        return new JSONObject(text);
    }

    /**
     * Adds one tappable link line to the schedule day list. Its minimum height is heightExtras
     * plus densityExtras, and densityExtras is also its bottom padding. The mask of 12 leaves out
     * item and date, so the link carries only owner scope and navTarget.
     */
    public static final void addLinkRow(Context context, int textColor, int widgetId, JSONObject configJson, RemoteViews container, CharSequence text, String navTarget, int densityExtras, int heightExtras) {
        RemoteViews itemView = new RemoteViews(context.getPackageName(), R.layout.schedule_link_row);
        itemView.setTextViewText(R.id.schedule_link_text, text);
        itemView.setTextColor(R.id.schedule_link_text, textColor);
        itemView.setInt(R.id.schedule_link_text, "setMinimumHeight", heightExtras + densityExtras);
        itemView.setViewPadding(R.id.schedule_link_text, 0, 0, 0, densityExtras);
        itemView.setOnClickPendingIntent(R.id.schedule_link_text, buildPendingActivity(context, widgetId, buildScheduleUri(configJson, navTarget, null, null, 12)));
        container.addView(R.id.schedule_day_items, itemView);
    }

    /**
     * Mask bit 512 replaces the caller's extras with defaultExtraSpace; the bottom padding is
     * always zero here.
     */
    public static void addLinkRowSpaced(int defaultExtraSpace, Context context, int textColor, int widgetId, JSONObject configJson, RemoteViews container, CharSequence text, String navTarget, int extras, int mask) {
        addLinkRow(context, textColor, widgetId, configJson, container, text, navTarget, 0, (mask & 512) != 0 ? defaultExtraSpace : extras);
    }

    /**
     * Scales only the alpha channel to 55%: an opaque colour (alpha 255) becomes alpha 140, since
     * 255 × 0.55 = 140.25 truncates to 140.
     */
    public static final int applyAlpha(int light, boolean alpha) {
        if (!alpha) 
        {
            return light;
        }
        float alphaPercent = 0.55f;
        return Color.argb((int) ((float) Color.alpha(light) * alphaPercent), Color.red(light), Color.green(light), Color.blue(light));
    }

    /**
     * Read-modify-write under this instance's monitor. The stored value is the preset id that
     * ThemePresets.find returns, so an unknown id is saved as whatever preset find chooses for it.
     */
    public synchronized void saveWidgetAppearance(Context context, int widgetId, String backgroundId) {
        try {
            JSONObject json = loadAppearance(context);
            // The stored value is the presetId of the theme ThemePresets.find returns, not the raw id
            // passed in.
            json.put(String.valueOf(widgetId), ThemePresets.find(backgroundId).presetId);
            saveAppearance(context, json);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The CredentialReset block runs under the store lock, and its result is returned as a JSON
     * object.
     */
    public JSONObject loadConfig(Context context) {
        return (JSONObject) locked(context, new CredentialReset(context, 0));
    }

    /**
     * A widget without a stored entry is looked up with optString's default value, leaving the
     * fallback choice to ThemePresets.find.
     */
    public synchronized WidgetBackgroundPreset getAppearance(Context context, int widgetId) {
        JSONObject json = loadAppearance(context);
        String customThemeCode = json.optString(String.valueOf(widgetId));
        return ThemePresets.find(customThemeCode);
    }

    public void updateRevision(Context context, String owner, long taskId, long revision) {
        locked(context, new RemoveSnapshotItemTask(context, owner, taskId, revision));
    }

    /**
     * An unconfigured widget gets an all-categories, all-priorities filter, the generation
     * "unconfigured" and the caller's scope. Quadrant requests always use all priorities, because
     * each quadrant is one priority. A configured entry missing "generation" throws JSONException,
     * which is rethrown.
     */
    public synchronized TodoWidgetConfig loadWidgetConfig
            (Context context, String scope, boolean isQuadrantRequest, int widgetId) {
        try {
            JSONObject instances = loadInstances(context);
            JSONObject config = instances.optJSONObject(String.valueOf(widgetId));
            if (config == null) {
                Set emptySet = SetsKt.emptySet();
                TodoWidgetFilter filter = new TodoWidgetFilter(true, emptySet, false, true, emptySet);
                return new TodoWidgetConfig(scope, "unconfigured", filter);
            }
            boolean allCategories = config.optBoolean("allCategories", true);
            Set ids;
            JSONArray arr = config.optJSONArray("categoryIds");
            if (arr != null) {
                ArrayList list = new ArrayList();
                for (int index = 0; index < arr.length(); index++) {
                    String strVal = arr.getString(index);
                    list.add(Long.valueOf(Long.parseLong(strVal)));
                }
                ids = CollectionsKt.toSet(list);
            } else {
                ids = SetsKt.emptySet();
            }

            boolean uncategorized = config.optBoolean("uncategorized");
            boolean allPriorities;
            if (!isQuadrantRequest) {
                allPriorities = config.optBoolean("allPriorities", true);
            } else {
                allPriorities = true;
            }
            JSONArray arr2 = config.optJSONArray("priorities");
            Set priorities;
            if (arr2 != null) {
                ArrayList list2 = new ArrayList();
                for (int index = 0; index < arr2.length(); index++) {
                    list2.add(Integer.valueOf(arr2.getInt(index)));
                }
                priorities = CollectionsKt.toSet(list2);
            } else {
                priorities = SetsKt.emptySet();
            }

            TodoWidgetFilter filter = new TodoWidgetFilter(allCategories, ids, uncategorized, allPriorities, priorities);
            String optString = config.optString("scope");
            // An all/all filter does not depend on any account's categories, so the current scope
            // is used and the widget never reports a scope mismatch.
            if (allCategories && allPriorities) {
                optString = scope;
            }
            String generation = config.getString("generation");

            return new TodoWidgetConfig(optString, generation, filter);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Runs the block while holding both this instance's monitor and an exclusive lock on
     * store.lock. Try-with-resources releases the lock and closes the file even when the block
     * throws, and the exception is rethrown unchanged.
     */
    public Object locked(Context context, Function0 block) {
        try {
            synchronized (this) {
                File widgetsDir = new File(context.getNoBackupFilesDir(), "todo_widgets");
                widgetsDir.mkdirs();
                File lockFile = new File(widgetsDir, "store.lock");
                try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
                     FileLock lock = raf.getChannel().lock()) {
                    return block.invoke();
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public void clearOwner(Context context, String owner) {
        locked(context, new WidgetStateTask(context, owner, 2));
    }

    public void updateTask(Context context, String owner, long taskId, String notice) {
        locked(context, new NoticeOrSnapshotTask(context, owner, taskId, notice));
    }

    public boolean saveTaskSnapshot(long taskId, Context context, String owner, JSONObject snapshot) {
        // The block's result is unboxed, so a null result would throw NullPointerException here.
        return (Boolean) locked(context, new NoticeOrSnapshotTask(taskId, context, owner, snapshot));
    }

    /**
     * A missing, unreadable or malformed file becomes an empty object, so the next save overwrites
     * a corrupt file instead of failing.
     */
    public synchronized JSONObject loadAppearance(Context context) {
        JSONObject result;
        try {
            String text;
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new AtomicFile(
                    new File(context.getNoBackupFilesDir(), "widget_appearance.json")).openRead(), StandardCharsets.UTF_8), 8192)) {
                text = TextStreamsKt.readText(bufferedReader);
            }
            result = new JSONObject(text);
        } catch (Throwable th) {
            result = new JSONObject();
        }
        return result;
    }

    /**
     * Load, remove and save run under this instance's monitor, so saveWidgetAppearance on the same
     * instance cannot interleave and lose an update.
     */
    public synchronized void removeWidgets(Context context, int[] appWidgetIds) {
        JSONObject appearance = loadAppearance(context);
        // Ids that have no entry are ignored by remove.
        for (int id : appWidgetIds) {
            appearance.remove(String.valueOf(id));
        }
        saveAppearance(context, appearance);
    }

    /**
     * Assembles the whole widget for either form. It applies the appearance preset and the
     * app-language override, wires the header, add and settings taps, and then either fills four
     * quadrant containers with compact rows or connects the list to its collection service. The
     * message view replaces the content whenever errorString is set.
     */
    public RemoteViews buildWidgetViews(Context context, int widgetId, Content content, boolean isQuadrantWidget, int heightDp, Instant instant) 
    {
        JSONObject state = content.state;
        String scopeSetting = content.scope;
        String stateOwner = content.owner;
        TodoWidgetConfig config = content.config;
        TodoWidgetFilter filter = config.filter;
        TodoWidgetSnapshot validSnapshot = content.snapshot;
        Number errorMessageRes = content.message;
        // The configuration is copied, so overriding the locale affects only localizedContext and
        // not the application's shared resources.
        Configuration currentConfig = new Configuration(context.getResources().getConfiguration());

        currentConfig.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(context)));
        ContextThemeWrapper localizedContext = new ContextThemeWrapper(context, context.getTheme());
        localizedContext.applyOverrideConfiguration(currentConfig);

        RemoteViews widgetViews = new RemoteViews(context.getPackageName(), isQuadrantWidget ? R.layout.todo_quadrants_widget : R.layout.todo_list_widget);
        WidgetBackgroundPreset themePreset = appearanceStore.getAppearance(context, widgetId);
        boolean isListWidget = !isQuadrantWidget;
        WidgetAppearance.applyBackground(context, widgetViews, themePreset, isListWidget);
        int textColorPrimary = WidgetAppearance.textColor(context, themePreset);
        int textColorSecondary = WidgetAppearance.secondaryTextColor(context, themePreset);
        float fontScale = localizedContext.getResources().getConfiguration().fontScale;

        int heightPixels = dpToPx(context, WidgetAppearance.headerHeightDp(localizedContext));
        widgetViews.setTextColor(R.id.todo_count, textColorSecondary);
        widgetViews.setTextColor(R.id.todo_message, textColorSecondary);
        widgetViews.setTextViewText(R.id.todo_title, localizedContext.getString(isQuadrantWidget ? R.string.todo_quadrants_title : R.string.todo_list_title));
        // Mask 12 gives a plain list URI; header, message, quadrant headers and empty placeholders
        // all share this intent.
        PendingIntent pendingActivity = PendingIntent.getActivity(context, widgetId, buildTodoIntent(this, context, scopeSetting, null, 12), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        widgetViews.setOnClickPendingIntent(R.id.todo_header, pendingActivity);
        widgetViews.setOnClickPendingIntent(R.id.todo_message, pendingActivity);

        // Perceived brightness of the primary text color decides which quadrant palette is used
        int redPart = Color.red(textColorPrimary) * 299;
        int redGreenPart = Color.green(textColorPrimary) * 587 + redPart;
        boolean isLightText = (Color.blue(textColorPrimary) * 114 + redGreenPart) / 1000 >= 128;
        int colorAccent = WidgetAppearance.accentColor(context, themePreset);
        widgetViews.setTextColor(R.id.todo_title, colorAccent);
        widgetViews.setInt(R.id.todo_add, "setColorFilter", colorAccent);
        widgetViews.setInt(R.id.todo_settings, "setColorFilter", textColorSecondary);

        Intent configureIntent = new Intent(context, TodoWidgetConfiguration.class).setAction("android.appwidget.action.APPWIDGET_CONFIGURE").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("appWidgetId", widgetId);
        widgetViews.setOnClickPendingIntent(R.id.todo_settings, PendingIntent.getActivity(context, widgetId, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        widgetViews.setTextViewTextSize(R.id.todo_title, TypedValue.COMPLEX_UNIT_SP, 14.0F);
        widgetViews.setTextViewTextSize(R.id.todo_count, TypedValue.COMPLEX_UNIT_SP, 11.0F);
        widgetViews.setInt(R.id.todo_title, "setHeight", heightPixels);
        widgetViews.setInt(R.id.todo_count, "setHeight", heightPixels);
        widgetViews.setInt(R.id.todo_header_bar, "setMinimumHeight", heightPixels);
        // Mask 4 drops the id and keeps action=create, so the add button opens task creation.
        widgetViews.setOnClickPendingIntent(R.id.todo_add, PendingIntent.getActivity(context, widgetId, buildTodoIntent(this, context, scopeSetting, null, 4), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        String errorString = errorMessageRes != null ? localizedContext.getString(errorMessageRes.intValue()) : null;
        // Content is only built with a parsed snapshot and no message; otherwise only the header
        // and message are set.
        if (validSnapshot != null && errorString == null) {
            LocalDate today = validSnapshot.localDateOf(instant);
            List emptyList = CollectionsKt.emptyList();
            List filteredItems = errorMessageRes == null ? validSnapshot.filterItems(filter, validSnapshot.localDateOf(instant), isListWidget) : emptyList;

            List categories = validSnapshot.categories;
            // Maps category id to name; a duplicate id keeps the last name seen.
            LinkedHashMap categoryNames = new LinkedHashMap();
            int index = 0;
            int size = categories.size();
            while (index < size) {
                Object obj = categories.get(index);
                index++;
                TodoWidgetCategory todoWidgetCategory = (TodoWidgetCategory) obj;
                categoryNames.put(Long.valueOf(todoWidgetCategory.id), todoWidgetCategory.name);
            }
            
            boolean isShowAll = filter.allCategories;
            ArrayList selectedCategoryNames = new ArrayList();
            // Sorted selected ids that still have names, with "uncategorized" placed first when
            // chosen. Ids whose category was deleted are left out.
            for (Object categoryId : CollectionsKt.sorted(filter.categoryIds)) {
                String name = (String) categoryNames.get(Long.valueOf(((Number) categoryId).longValue()));
                if (name != null) {
                    selectedCategoryNames.add(name);
                }
            }
            ArrayList arrayList = new ArrayList();
            if (filter.uncategorized) {
                arrayList.add(localizedContext.getString(R.string.todo_uncategorized));
            }
            arrayList.addAll(selectedCategoryNames);
            
            // All categories gives the all-categories label. More than two gives a count plural,
            // so ["Uncategorized", "Work", "Home"] becomes the count form for 3. One or two names
            // are joined with "、" for Chinese and ", " otherwise.
            String allText = isShowAll ? localizedContext.getString(R.string.todo_all_categories) : (arrayList.size() > 2 ? localizedContext.getResources().getQuantityString(R.plurals.todo_categories_count, arrayList.size(), Integer.valueOf(arrayList.size())) : CollectionsKt.joinToString(arrayList, Intrinsics.areEqual(localizedContext.getResources().getConfiguration().getLocales().get(0).getLanguage(), "zh") ? "、" : ", ", "",
                    "", -1, "...", null));
            // Quadrant titles add the category text before the quadrant title. List titles show
            // one name directly but use the count plural for two or more. When priorities are
            // narrowed, the sorted priorities are appended, joined by "/" through
            // SwitchFunction(2).
            String combinedLabel = isQuadrantWidget 
                    ? (isShowAll ? localizedContext.getString(R.string.todo_quadrants_title) : allText + " · " + localizedContext.getString(R.string.todo_quadrants_title))
                    : (isShowAll ? localizedContext.getString(R.string.todo_list_title) : (arrayList.size() == 1 ? (String) arrayList.get(0) : localizedContext.getResources().getQuantityString(R.plurals.todo_categories_count, arrayList.size(), Integer.valueOf(arrayList.size()))))
                    + (filter.allPriorities ? "" : " · " + CollectionsKt.joinToString(CollectionsKt.sorted(filter.priorities), "/", "", "", -1, "...", new SwitchFunction(2)));

            widgetViews.setTextViewText(R.id.todo_title, combinedLabel);
            widgetViews.setTextViewText(R.id.todo_count, NumberFormat.getIntegerInstance(localizedContext.getResources().getConfiguration().getLocales().get(0)).format(Integer.valueOf(filteredItems.size())));
            widgetViews.setContentDescription(R.id.todo_header, combinedLabel + " · " + localizedContext.getResources().getQuantityString(R.plurals.todo_items_count, filteredItems.size(), Integer.valueOf(filteredItems.size())));
            boolean isTokenValid = isTokenValid(context, stateOwner);
            // An expired or unreadable token appends the sign-in notice to the title. The same
            // false value disables every row's check below.
            if (!isTokenValid) {
                widgetViews.setTextViewText(R.id.todo_title, combinedLabel + " · " + localizedContext.getString(R.string.todo_notice_auth));
            }

            if (isQuadrantWidget) {
                boolean largeFont = fontScale >= 1.4f;
                int headerDp = WidgetAppearance.headerHeightDp(localizedContext);
                int headerMinHeight = largeFont ? 24 : 20;
                TextView textView = new TextView(localizedContext);
                textView.setIncludeFontPadding(false);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
                textView.setText("Ag");
                textView.measure(0, 0);
                // Header height in dp is the larger of 20 (24 at large font) and the measured "Ag"
                // height plus 2. For example, 36px at density 3 gives 12 + 2 = 14, so 20 is used.
                int headerMinHeightDp = Math.max(headerMinHeight, (int) (float) Math.ceil((float) textView.getMeasuredHeight() / localizedContext.getResources().getDisplayMetrics().density) + 2);

                // Each quadrant gets half of the widget height left after 9dp, the header and 8dp.
                // At density 1, heightDp 300 and a 40dp header, that is (300 − 9 − 40 − 8)/2 =
                // 121px, and the rows area is 121 − 4 − 20 = 97px.
                int totalHeightPxAvailable = (dpToPx(localizedContext, heightDp) - dpToPx(localizedContext, 9) - dpToPx(localizedContext, headerDp) - dpToPx(localizedContext, 8)) / 2;
                QuadrantMetrics metrics = new QuadrantMetrics(headerMinHeightDp, Math.max(0, (totalHeightPxAvailable - dpToPx(localizedContext, 4) - dpToPx(localizedContext, headerMinHeightDp))));
                int[] quadrantTextColors = isLightText ? quadrantTextColorsDark : quadrantTextColorsLight;
                int[] quadrantBackgrounds = isLightText ? quadrantBackgroundsDark : quadrantBackgroundsLight;
                
                for (int i = 0; i < 4; i++) {
                    ArrayList quadrantItems = new ArrayList();
                    for (Object item : filteredItems) {
                        if (((TodoWidgetTask) item).quadrant == i) {
                            quadrantItems.add(item);
                        }
                    }
                    
                    RemoteViews quadrantViews = new RemoteViews(context.getPackageName(), R.layout.todo_quadrant);
                    quadrantViews.setInt(R.id.todo_quadrant_root, "setBackgroundResource", quadrantBackgrounds[i]);
                    quadrantViews.setTextViewText(R.id.todo_quadrant_label, localizedContext.getString(quadrantLabelIds[i]));
                    quadrantViews.setTextViewText(R.id.todo_quadrant_count, NumberFormat.getIntegerInstance(localizedContext.getResources().getConfiguration().getLocales().get(0)).format(Integer.valueOf(quadrantItems.size())));
                    quadrantViews.setTextColor(R.id.todo_quadrant_count, textColorSecondary);
                    quadrantViews.setTextColor(R.id.todo_quadrant_label, quadrantTextColors[i]);
                    
                    int[] headerIds = {R.id.todo_quadrant_label, R.id.todo_quadrant_count};
                    int headerHeightDp = metrics.headerHeightDp;
                    for (int i2 = 0; i2 < headerIds.length; i2++) {
                        quadrantViews.setInt(headerIds[i2], "setHeight", dpToPx(context, headerHeightDp));
                    }
                    quadrantViews.setTextViewTextSize(R.id.todo_quadrant_label, 1, fontScale >= 1.4f ? 15.0f : 13.0f);
                    quadrantViews.setTextViewTextSize(R.id.todo_quadrant_count, TypedValue.COMPLEX_UNIT_SP, 11.0F);
                    quadrantViews.setInt(R.id.todo_quadrant_header, "setMinimumHeight", dpToPx(context, headerHeightDp));
                    quadrantViews.setOnClickPendingIntent(R.id.todo_quadrant_header, pendingActivity);
                    quadrantViews.removeAllViews(R.id.todo_quadrant_rows);
                    
                    // Only as many rows as fit into the quadrant's remaining height are rendered
                    Ref.IntRef counter = new Ref.IntRef();
                    // Rows are capped at one per 24dp; 97px at density 1 allows 4. The takeWhile
                    // with a WidgetCallHandler sharing counter and metrics may stop the sequence
                    // earlier.
                    int maxRows = metrics.rowsHeightPixels / dpToPx(context, 24);
                    Sequence limitedTasks = SequencesKt.take(CollectionsKt.asSequence(quadrantItems), maxRows);
                    Sequence compactTasks = SequencesKt.map(limitedTasks, new CompactInfoMapper(localizedContext, state, config, categoryNames, today));
                    List visibleRows = SequencesKt.toList(SequencesKt.takeWhile(compactTasks, new WidgetCallHandler(counter, metrics, 1)));

                    int rowIdx = 0;
                    for (Object item : visibleRows) {
                        Pair row = (Pair) item;
                        RemoteViews rowViews = buildRowViews(context, localizedContext, state, config, widgetId, (TodoWidgetTask) row.getFirst(), categoryNames, isTokenValid, textColorPrimary, textColorSecondary, today, (CompactInformation) row.getSecond(), 0, quadrantTextColors[i], 4096);
                        // The divider is hidden under the last visible row.
                        rowViews.setViewVisibility(R.id.add_view, rowIdx == visibleRows.size() - 1 ? View.GONE : View.VISIBLE);
                        // The divider keeps the primary text's RGB with alpha 0x0F, which is about
                        // 6% opacity.
                        rowViews.setInt(R.id.add_view, "setBackgroundColor", (textColorPrimary & 0xffffff) | 0xf000000);
                        quadrantViews.addView(R.id.todo_quadrant_rows, rowViews);
                        rowIdx++;
                    }
                    
                    // The placeholder appears only when the quadrant has no tasks at all, not when
                    // tasks exist but none fit.
                    if (quadrantItems.isEmpty()) {
                        RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.todo_quadrant_empty);
                        emptyViews.setTextViewText(android.R.id.text1, localizedContext.getString(R.string.todo_quadrant_empty));
                        emptyViews.setTextColor(android.R.id.text1, textColorSecondary);
                        emptyViews.setTextViewTextSize(android.R.id.text1, 2, 11.0F);
                        emptyViews.setOnClickPendingIntent(android.R.id.text1, pendingActivity);
                        quadrantViews.addView(R.id.todo_quadrant_rows, emptyViews);
                    }
                    
                    // Clearing first keeps repeated updates of the same RemoteViews tree from
                    // stacking quadrant copies.
                    widgetViews.removeAllViews(quadrantViewIds[i]);
                    widgetViews.addView(quadrantViewIds[i], quadrantViews);
                }
            }
            else if (filteredItems.isEmpty()) 
            {
                // An empty filtered list turns into a message, which hides the list view below.
                errorString = localizedContext.getString(R.string.todo_empty);
            }
        }
        
        if (!isQuadrantWidget) {
            String generation = config.generation;
            // The data URI keyed by widget, owner and generation makes each widget's service
            // intent distinct, so the collection for one widget is not mistaken for another's.
            Uri data = WidgetListUris.create(widgetId, stateOwner, generation);
            Intent serviceIntent = new Intent(context, TodoWidgetListService.class).setData(data).putExtra("appWidgetId", widgetId);
            widgetViews.setRemoteAdapter(R.id.todo_list, serviceIntent);

            Intent rowIntent = new Intent(context, TodoWidgetActionReceiver.class)
                    .setAction("com.calrevan.reminder.TODO_WIDGET_LIST_ROW")
                    .setData(data)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("appWidgetId", widgetId)
                    .putExtra("owner", stateOwner)
                    .putExtra("configuration", generation);
            
            // From API 31 the template must be FLAG_MUTABLE, because each row's fill-in intent
            // (task id, version, refreshOnly) has to be merged into it. Before 31, 0 leaves it
            // mutable by default.
            int pendingFlags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            widgetViews.setPendingIntentTemplate(R.id.todo_list, PendingIntent.getBroadcast(context, widgetId, rowIntent, pendingFlags));
        }

        int visibility = isQuadrantWidget ? R.id.todo_quadrants : R.id.todo_list;
        // 0 and 8 are View.VISIBLE and View.GONE: any message hides the list or quadrant container
        // and shows the message instead.
        int visibility2 = errorString == null ? 0 : 8;
        widgetViews.setViewVisibility(visibility, visibility2);
        widgetViews.setViewVisibility(R.id.todo_message, errorString == null ? View.GONE : View.VISIBLE);
        widgetViews.setTextViewText(R.id.todo_message, errorString == null ? "" : errorString);
        return widgetViews;
    }

    /**
     * The unchecked cast lets any Throwable, including checked exceptions, propagate unwrapped
     * from methods that don't declare it. The RuntimeException return type only lets callers write
     * "throw rethrow(th)", because the method always throws.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}

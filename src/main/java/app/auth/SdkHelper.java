/*
 * Builds one day's schedule from a widget JSON and a config JSON. It first returns an empty day
 * with a reason for signed-out, hidden, unsynced or bad-zone widgets. It then resolves the day's
 * bounds in the widget's zone and narrows the configured categories to the owner's own entries.
 * Next it walks each source in turn, gathering items from sections whose date range covers today
 * and keeping the first status hint it meets. The gathered items are parsed, deduplicated and
 * split into sorted all-day items and timed items that fall in the day. Separate helpers fail a
 * pending authorize call on the plugin and turn JSON arrays into object lists.
 */
package app.auth;

import kotlin.ranges.IntRange;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import douyin.plugin.DouyinOpenPlugin;

import io.flutter.plugin.common.MethodChannel;

import app.widget.ScheduleDay;
import app.widget.ScheduleItem;

public final class SdkHelper {
    /**
     * The checks run in a fixed order, so the earliest failing one picks the reason: an empty or
     * missing owner gives "signin", hidden gives "open", a missing snapshot or bad schema gives
     * "sync", and a bad zone gives "update".
     */
    public static ScheduleDay buildDay(JSONObject widget, JSONObject config, long nowMillis, boolean systemAccessGranted) {
        try {
            String owner = widget.optString("owner");
            if (owner.length() == 0) {
                return new ScheduleDay(null, null, null, "signin", 7);
            }
            if (widget.optBoolean("hidden")) {
                return new ScheduleDay(null, null, null, "open", 7);
            }
            JSONObject snapshot = widget.optJSONObject("snapshot");
            if (snapshot == null) {
                return new ScheduleDay(null, null, null, "sync", 7);
            }
            int schemaVersion = snapshot.optInt("schemaVersion");
            // Only schema versions 1 and 2 pass; optInt yields 0 for a missing field, so a
            // snapshot without a version is treated as unsynced.
            if (schemaVersion < 1 || schemaVersion >= 3) {
                return new ScheduleDay(null, null, null, "sync", 7);
            }
            ZoneId zone;
            try {
                // A missing timezone comes back from optString as an empty string, which ZoneId.of
                // rejects, so it ends in "update".
                zone = ZoneId.of(widget.optString("timezone"));
            } catch (Exception e) {
                return new ScheduleDay(null, null, null, "update", 7);
            }
            LocalDate date = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate();
            // Both bounds come from atStartOfDay, so a day that crosses a clock change is 23 or 25
            // hours long; the window is half-open, dayStart inclusive and dayEnd exclusive.
            long dayStart = date.atStartOfDay(zone).toInstant().toEpochMilli();
            long dayEnd = date.plusDays(1L).atStartOfDay(zone).toInstant().toEpochMilli();

            // Category ids the snapshot knows about.
            List categories = toJsonObjectList(snapshot.optJSONArray("categories"));
            ArrayList categoryIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(categories, 10));
            for (Object category : categories) {
                // getString throws if a category has no id; that JSONException is caught at the
                // end and rethrown unchecked.
                categoryIds.add(((JSONObject) category).getString("id"));
            }
            Set knownCategories = CollectionsKt.toSet(categoryIds);

            // Categories chosen in the config, stored as "<owner>#<id>".
            JSONArray selected = config.optJSONArray("categories");
            if (selected == null) {
                selected = new JSONArray();
            }
            IntRange indices = RangesKt.until(0, selected.length());
            ArrayList selectedValues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator iterator = indices.iterator();
            while (iterator.hasNext()) {
                selectedValues.add(selected.getString(((IntIterator) iterator).nextInt()));
            }
            ArrayList ownedValues = new ArrayList<>();
            for (Object value : selectedValues) {
                // The "#" in the prefix keeps owner "u1" from matching "u10#x"; "u1#work" is kept
                // and becomes id "work", while "u2#work" is dropped.
                if (StringsKt.startsWith((String) value, owner.concat("#"), false)) {
                    ownedValues.add(value);
                }
            }
            ArrayList selectedIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(ownedValues, 10));
            for (Object value : ownedValues) {
                selectedIds.add(((String) value).substring(owner.length() + 1));
            }
            Set selectedCategories = CollectionsKt.toSet(selectedIds);
            // The length check counts every owner's entries, so a config that only holds other
            // owners' selections is non-empty, leaves selectedCategories empty, and fails the
            // match.
            boolean categoriesMatch = selected.length() == 0 || selectedCategories.contains("none")
                    || !CollectionsKt.intersect(selectedCategories, knownCategories).isEmpty();

            String status = null;
            // A failed category fetch marks the day "partial" only if something is selected and at
            // least one categorized source is enabled.
            if (selected.length() > 0 && Intrinsics.areEqual(snapshot.optString("categoriesStatus"), "failed")) {
                for (Object source : CollectionsKt.listOf(new String[]{"event", "todo", "countdown"})) {
                    if (SourceSettings.isEnabled(config, (String) source)) {
                        status = "partial";
                        break;
                    }
                }
            }

            ArrayList matchedItems = new ArrayList<>();
            int index = 0;
            // SOURCES and SOURCE_KEYS are read as parallel lists, so index is advanced for every
            // source, skipped ones included, to keep each source paired with its snapshot key.
            for (Object entry : ScheduleItem.SOURCES) {
                String source = (String) entry;
                if (SourceSettings.isEnabled(config, source)
                        && (schemaVersion != 1 || CollectionsKt.listOf(new String[]{"event", "system"}).contains(source))) {
                    JSONObject section = snapshot.optJSONObject((String) ScheduleItem.SOURCE_KEYS.get(index));
                    boolean categorized = CollectionsKt.listOf(new String[]{"event", "todo", "countdown"}).contains(source);
                    // The system source reports "settings" when access is not granted or its
                    // section asks for settings or is disabled, and it then contributes no items.
                    if (source.equals("system") && (!systemAccessGranted || CollectionsKt.contains(CollectionsKt.listOf(new String[]{"settings", "disabled"}),
                            section != null ? section.optString("status") : null))) {
                        if (status == null) {
                            status = "settings";
                        }
                    } else if (!Intrinsics.areEqual(section != null ? section.optString("status") : null, "disabled")) {
                        if (categorized && !categoriesMatch) {
                            if (status == null) {
                                status = "configure";
                            }
                        } else if (section != null
                                && section.optString("from", "~").compareTo(date.toString()) <= 0
                                && date.toString().compareTo(section.optString("to", "")) < 0) {
                            List items = toJsonObjectList(section.optJSONArray("items"));
                            ArrayList sourceItems = new ArrayList<>();
                            for (Object candidate : items) {
                                JSONObject item = (JSONObject) candidate;
                                // Items must match the current source. Categorized items also pass
                                // when nothing is selected; otherwise an untagged item needs
                                // "none", and a tagged item needs its tag to be both selected and
                                // present in the snapshot.
                                if (Intrinsics.areEqual(item.optString("source"), source) && (!categorized
                                        || selected.length() == 0 || (item.isNull("tagId")
                                        ? selectedCategories.contains("none")
                                        : selectedCategories.contains(item.getString("tagId"))
                                        && knownCategories.contains(item.getString("tagId"))))) {
                                    sourceItems.add(candidate);
                                }
                            }
                            CollectionsKt.addAll(matchedItems, sourceItems);
                            // A section that supplied items but is not "ready" marks the day
                            // "partial" unless an earlier hint was already set.
                            if (!Intrinsics.areEqual(section.optString("status"), "ready") && status == null) {
                                status = "partial";
                            }
                        } else if (status == null) {
                            status = "update";
                        }
                    }
                }
                index++;
            }

            ArrayList parsedItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(matchedItems, 10));
            for (Object item : matchedItems) {
                parsedItems.add(new ScheduleItem((JSONObject) item));
            }
            HashSet seenIds = new HashSet<>();
            ArrayList uniqueItems = new ArrayList<>();
            for (Object item : parsedItems) {
                // HashSet.add returns false for a key already seen, so the first copy in source
                // order survives and later duplicates are dropped.
                if (seenIds.add(((ScheduleItem) item).uniqueKey)) {
                    uniqueItems.add(item);
                }
            }

            ArrayList allDayItems = new ArrayList<>();
            for (Object entry : uniqueItems) {
                ScheduleItem item = (ScheduleItem) entry;
                JSONObject json = item.json;
                // showAllDay defaults to true, and all-day items use the same half-open string
                // range check as sections, with the same defaults for missing dates.
                if (item.allDayFlag && config.optBoolean("showAllDay", true)
                        && json.optString("startDate", "~").compareTo(date.toString()) <= 0
                        && date.toString().compareTo(json.optString("endDate", "")) < 0) {
                    allDayItems.add(entry);
                }
            }
            List sortedAllDayItems = CollectionsKt.sortedWith(allDayItems, ScheduleItem.FULL_ORDER);

            ArrayList timedItems = new ArrayList<>();
            for (Object entry : uniqueItems) {
                ScheduleItem item = (ScheduleItem) entry;
                Long start = item.startMillis;
                if (!item.allDayFlag && start != null) {
                    boolean inDay;
                    if (item.hasRange) {
                        // Multi-day items count when they overlap the day.
                        inDay = start < dayEnd && item.endMillis > dayStart;
                    } else {
                        // A single-point item counts only if its start lies in [dayStart, dayEnd).
                        inDay = start >= dayStart && start < dayEnd;
                    }
                    if (inDay) {
                        timedItems.add(entry);
                    }
                }
            }
            // Only the all-day list is sorted here; timed items keep source order.
            return new ScheduleDay(sortedAllDayItems, timedItems, status, null, 8);
        } catch (JSONException e) {
            // sneakyThrow never returns; the leading throw only tells the compiler this branch
            // ends.
            throw sneakyThrow(e);
        }
    }

    /**
     * Logs and does nothing when no plugin instance exists. Otherwise the pending result is
     * cleared before error is sent, so a repeat call finds null and cannot answer the same request
     * twice.
     */
    public static void deliverAuthorizeError(String code, String message) {
        if (DouyinOpenPlugin.instance == null) {
            Log.e("DouyinOpenSdk", "deliverAuthorizeError dropped because plugin instance is null: " + code + " " + message);
        }
        DouyinOpenPlugin plugin = DouyinOpenPlugin.instance;
        if (plugin != null) {
            MethodChannel.Result result = plugin.pendingResult;
            if (result != null) {
                plugin.pendingResult = null;
                Log.e("DouyinOpenSdk", "authorize error code=" + code + " message=" + message);
                result.error(code, message, null);
            }
        }
    }

    /**
     * A null array gives an empty list; getJSONObject throws JSONException if an element is not an
     * object.
     */
    public static List toJsonObjectList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return EmptyList.INSTANCE;
        }
        IntRange indices = RangesKt.until(0, jsonArray.length());
        ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
        Iterator iterator = indices.iterator();
        while (iterator.hasNext()) {
            list.add(jsonArray.getJSONObject(((IntIterator) iterator).nextInt()));
        }
        return list;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased and T is inferred as RuntimeException at the call site, so the
        // checked exception leaves without a throws clause.
        throw (T) throwable;
    }
}

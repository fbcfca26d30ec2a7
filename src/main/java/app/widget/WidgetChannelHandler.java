/*
 * Answers Flutter method-channel calls for the home-screen widgets, and the kind value decides
 * which widget family an instance serves: countdown (0), widget inventory (1), habit week (2),
 * schedule month agenda (3), and focus stats for any other value. Each branch reads the plugin's
 * context, writes the matching store, and then redraws that family's widgets. It replies with
 * success, with notImplemented for an unknown method, or with an error code for that family when a
 * write fails. In the countdown branch, publish and remove calls from an owner other than the
 * stored one are acknowledged without any change.
 */
package app.widget;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.calrevan.reminder_native.FocusStatsWidget;
import com.calrevan.reminder_native.HabitWeekWidget;
import com.calrevan.reminder_native.RecentCountdownWidget;
import com.calrevan.reminder_native.ScheduleMonthAgendaWidget;
import com.calrevan.reminder_native.SingleCountdownWidget;
import com.calrevan.reminder_native.TodoListWidget;
import com.calrevan.reminder_native.TodoQuadrantsWidget;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

import app.layout.ResponsiveViews;

import kotlin.sequences.SequencesKt;

/**
 * kind is fixed at construction, so each instance serves exactly one channel branch for its whole
 * life.
 */
public final class WidgetChannelHandler implements Function2 {
    public final int kind;
    public final ReminderPlugin holder;

    public WidgetChannelHandler(ReminderPlugin reminderPlugin, int i) {
        this.kind = i;
        this.holder = reminderPlugin;
    }

    /**
     * callArg and resultArg arrive untyped and are cast to MethodCall and MethodChannel.Result in
     * each branch; every branch returns Unit after replying.
     */
    @Override
    public final Object invoke(Object callArg, Object resultArg) {
        try {
            switch (this.kind) {
                case 0: {
                    MethodCall call = (MethodCall) callArg;
                    MethodChannel.Result result = (MethodChannel.Result) resultArg;
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(result, "result");
                    CountdownWidgetStore countdownWidgetStore = CountdownWidgetStore.instance;
                    Context context = this.holder.context;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    try {
                        // The store object is the lock for reading, changing and saving the
                        // countdown state, so other code that locks it cannot slip a write between
                        // the read and the save. The widget redraw runs after the lock is
                        // released.
                        synchronized (countdownWidgetStore) {
                            JSONObject state = countdownWidgetStore.readWidgetState(context);
                            String owner = (String) call.argument("owner");
                            // A missing owner becomes empty; publish refuses an empty owner, and
                            // setContext treats it as no owner and clears the snapshot.
                            if (owner == null) {
                                owner = "";
                            }
                            String method = call.method;
                            // A call without a method name cannot be routed, so it is answered as
                            // not implemented before anything is written.
                            if (method == null) {
                                result.notImplemented();
                                return Unit.INSTANCE;
                            }
                            // Dispatch checks the string hash first and then confirms with equals,
                            // so an unknown name that shares a hash still falls through to
                            // notImplemented.
                            int hashCode = method.hashCode();
                            if (hashCode != -934610812) {
                                if (hashCode != -369770771) {
                                    if (hashCode != -235365105 || !method.equals("publish")) {
                                        result.notImplemented();
                                        return Unit.INSTANCE;
                                    } else if (!owner.equals(state.optString("owner")) || owner.length() == 0 || state.optBoolean("hidden")) {
                                        result.success(null);
                                        return Unit.INSTANCE;
                                    } else {
                                        Object argument = call.argument("snapshot");
                                        Intrinsics.checkNotNull(argument);
                                        JSONObject snapshot = new JSONObject((Map) argument);
                                        // Only schema version 1 is accepted. Any other value, or a
                                        // missing field, throws, and the outer catch reports
                                        // WIDGET_WRITE_FAILED without saving.
                                        if (snapshot.getInt("schemaVersion") != 1) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // The incoming snapshot replaces the previous one as a
                                        // whole; nothing is merged.
                                        state.put("snapshot", snapshot);
                                    }
                                } else if (!method.equals("setContext")) {
                                    result.notImplemented();
                                    return Unit.INSTANCE;
                                } else {
                                    // The owner is read before it is overwritten below, so
                                    // existing plain bindings can be tied to the owner they were
                                    // made under.
                                    String previousOwner = state.optString("owner");
                                    JSONObject bindings = state.optJSONObject("bindings");
                                    if (bindings != null) {
                                        Iterator<String> keys = bindings.keys();
                                        // Plain id bindings are tied to the previous owner, or dropped when there was none
                                        for (String key : (List<String>) SequencesKt.toList(SequencesKt.asSequence(keys))) {
                                            Object value = bindings.opt(key);
                                            // Bindings already stored as objects are skipped, so a
                                            // repeated setContext does not wrap them again. For
                                            // example, a binding "abc" under previous owner u1
                                            // becomes {owner: u1, id: abc}.
                                            String boundId = value instanceof String ? (String) value : null;
                                            if (boundId == null) {
                                                continue;
                                            }
                                            Intrinsics.checkNotNull(previousOwner);
                                            if (previousOwner.length() == 0) {
                                                bindings.remove(key);
                                                continue;
                                            }
                                            bindings.put(key, new JSONObject().put("owner", previousOwner).put("id", boundId));
                                        }
                                    }
                                    // When the owner changes, the previous owner's snapshot is
                                    // dropped instead of staying in the new owner's state.
                                    if (!Intrinsics.areEqual(previousOwner, owner)) {
                                        state.remove("snapshot");
                                    }
                                    state.put("owner", owner);
                                    String language = (String) call.argument("language");
                                    // A missing language defaults to en and a missing hidden flag
                                    // to false, so every setContext leaves both keys set.
                                    state.put("language", language == null ? "en" : language);
                                    Boolean hidden = (Boolean) call.argument("hidden");
                                    state.put("hidden", hidden != null ? hidden.booleanValue() : false);
                                    // Even when the owner stays the same, an empty owner or a
                                    // hidden widget removes the snapshot.
                                    if (owner.length() == 0 || state.optBoolean("hidden")) {
                                        state.remove("snapshot");
                                    }
                                }
                            } else if (!method.equals("remove")) {
                                result.notImplemented();
                                return Unit.INSTANCE;
                            } else if (!owner.equals(state.optString("owner"))) {
                                result.success(null);
                                return Unit.INSTANCE;
                            } else {
                                String removedId = (String) call.argument("id");
                                if (removedId == null) {
                                    // A missing id becomes empty. Because optString returns empty
                                    // for an absent key, it then removes only items whose id is
                                    // empty or absent.
                                    removedId = "";
                                }
                                JSONObject snapshot = state.optJSONObject("snapshot");
                                if (snapshot != null) {
                                    // The item list is rebuilt without every entry carrying the
                                    // removed id, keeping the order of the rest.
                                    Iterable items = CountdownWidgetStore.getItems(snapshot);
                                    ArrayList remaining = new ArrayList();
                                    for (Object item : items) {
                                        if (!Intrinsics.areEqual(((JSONObject) item).optString("id"), removedId)) {
                                            remaining.add(item);
                                        }
                                    }
                                    snapshot.put("items", new JSONArray(remaining));
                                    JSONArray days = snapshot.optJSONArray("days");
                                    if (days == null) {
                                        days = new JSONArray();
                                    }
                                    int length = days.length();
                                    for (int index = 0; index < length; index++) {
                                        JSONObject day = days.getJSONObject(index);
                                        // getJSONObject throws if a day lacks values; that ends
                                        // the call as WIDGET_WRITE_FAILED before the save, so
                                        // nothing is written.
                                        day.getJSONObject("values").remove(removedId);
                                        // The items are reread for each day from the array just
                                        // written, so each day's recent ids are computed without
                                        // the removed item.
                                        JSONArray itemsArray = snapshot.optJSONArray("items");
                                        List dayItems;
                                        if (itemsArray == null) {
                                            dayItems = EmptyList.INSTANCE;
                                        } else {
                                            IntRange range = RangesKt.until(0, itemsArray.length());
                                            ArrayList itemList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                                            Iterator iterator = range.iterator();
                                            while (((IntProgressionIterator) iterator).hasNext()) {
                                                itemList.add(itemsArray.getJSONObject(((IntProgressionIterator) iterator).nextInt()));
                                            }
                                            dayItems = itemList;
                                        }
                                        // recentIds is replaced with the ids of whatever
                                        // recentItems returns for the remaining items and this
                                        // day.
                                        Iterable recent = CountdownWidgetStore.recentItems(dayItems, day);
                                        ArrayList recentIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(recent, 10));
                                        for (JSONObject recentItem : (Iterable<JSONObject>) recent) {
                                            recentIds.add(recentItem.getString("id"));
                                        }
                                        day.put("recentIds", new JSONArray(recentIds));
                                    }
                                }
                            }
                            // Only setContext, an accepted publish and a remove from the stored
                            // owner reach this save; ignored calls return earlier without writing.
                            countdownWidgetStore.saveWidgetState(context, state);
                        }
                        // The redraw and the success reply come after the state is saved and the
                        // lock is released.
                        CountdownWidgetHelper.updateAllWidgets(context);
                        result.success(null);
                    } catch (Exception e) {
                        // Every exception from reading, parsing, saving or redrawing is reported
                        // under the one code, and no exception detail is passed to the caller.
                        result.error("WIDGET_WRITE_FAILED", "Could not update widgets", null);
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    MethodCall call = (MethodCall) callArg;
                    MethodChannel.Result result = (MethodChannel.Result) resultArg;
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(result, "result");
                    Context context = this.holder.context;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    // read is the only method of the inventory channel.
                    if (!Intrinsics.areEqual(call.method, "read")) {
                        result.notImplemented();
                    } else {
                        try {
                            AppWidgetManager instance = AppWidgetManager.getInstance(context);
                            // Each key is the name reported to the caller, paired with the
                            // provider class whose placed instances are counted.
                            Pair[] widgets = {new Pair("todo_list", TodoListWidget.class), new Pair("todo_quadrants", TodoQuadrantsWidget.class), new Pair("countdown_single", SingleCountdownWidget.class), new Pair("countdown_recent", RecentCountdownWidget.class), new Pair("focus_stats", FocusStatsWidget.class), new Pair("schedule_month_agenda", ScheduleMonthAgendaWidget.class), new Pair("habit_week", HabitWeekWidget.class)};
                            // A LinkedHashMap keeps the seven names in the listed order in the
                            // reply.
                            LinkedHashMap widgetClasses = new LinkedHashMap(MapsKt.mapCapacity(7));
                            MapsKt.putAll(widgetClasses, widgets);
                            LinkedHashMap counts = new LinkedHashMap(MapsKt.mapCapacity(widgetClasses.size()));
                            Iterator iterator = widgetClasses.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                // The count is the number of placed instances of that provider,
                                // and 0 when there are none.
                                counts.put(entry.getKey(), Integer.valueOf(instance.getAppWidgetIds(new ComponentName(context, (Class) entry.getValue())).length));
                            }
                            result.success(counts);
                        } catch (Exception e) {
                            result.error("WIDGET_INVENTORY_READ_FAILED", "Could not read widget inventory", null);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    MethodCall call = (MethodCall) callArg;
                    MethodChannel.Result result = (MethodChannel.Result) resultArg;
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(result, "result");
                    HabitWidgetStore habitWidgetStore = HabitWidgetStore.INSTANCE;
                    Context context = this.holder.context;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    String owner = (String) call.argument("owner");
                    if (owner == null) {
                        owner = "";
                    }
                    // selection only reads the habit data; it never writes it or redraws widgets.
                    if (Intrinsics.areEqual(call.method, "selection")) {
                        JSONObject loadWidgetData = habitWidgetStore.loadWidgetData(context);
                        String reference = (String) call.argument("reference");
                        // reference carries the widget id as text; a missing or non-numeric value
                        // gives a null reply.
                        Integer widgetId = reference != null ? StringsKt.toIntOrNull(reference) : null;
                        if (widgetId == null) {
                            result.success(null);
                        } else {
                            int intValue = widgetId.intValue();
                            AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(intValue);
                            // The id must belong to a habit week widget; an unknown id or another
                            // provider's id gives a null reply.
                            if (Intrinsics.areEqual(appWidgetInfo != null ? appWidgetInfo.provider : null, new ComponentName(context, HabitWeekWidget.class))) {
                                // Bindings are returned only to the stored owner, with a non-empty
                                // owner and the widget not hidden.
                                if (Intrinsics.areEqual(loadWidgetData.optString("owner"), owner) && owner.length() != 0 && !loadWidgetData.optBoolean("hidden")) {
                                    Pair ownerPair = new Pair("owner", owner);
                                    JSONObject bindings = loadWidgetData.optJSONObject("bindings");
                                    JSONObject binding;
                                    // A widget with no stored binding gives an empty id list
                                    // rather than null.
                                    if (bindings == null || (binding = bindings.optJSONObject(String.valueOf(intValue))) == null) {
                                        binding = new JSONObject();
                                    }
                                    JSONArray ids = binding.optJSONArray("ids");
                                    // For example, ids [a, b] give the range 0 until 2 and idList
                                    // [a, b]; when ids is absent the range is empty.
                                    IntRange range = RangesKt.until(0, ids != null ? ids.length() : 0);
                                    ArrayList idList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                                    Iterator iterator = range.iterator();
                                    while (((IntProgressionIterator) iterator).hasNext()) {
                                        int nextInt = ((IntProgressionIterator) iterator).nextInt();
                                        Intrinsics.checkNotNull(ids);
                                        idList.add(ids.getString(nextInt));
                                    }
                                    // The reply is a map holding the caller's owner and the
                                    // widget's ids in stored order.
                                    result.success(MapsKt.mapOf(ownerPair, new Pair("ids", idList)));
                                } else {
                                    result.success(null);
                                }
                            } else {
                                result.success(null);
                            }
                        }
                    } else if (CollectionsKt.listOf(new String[]{"setContext", "publish", "retain", "remove", "failed"}).contains(call.method)) {
                        try {
                            habitWidgetStore.saveWidgetData(context, new WidgetStateUpdate(call, owner, 1));
                            // The redraw sits inside the try, so a failed redraw is also reported
                            // as HABIT_WIDGET_WRITE_FAILED even after the data was saved.
                            HabitWeekWidgetUpdater.updateAllWidgets(context);
                            result.success(null);
                        } catch (Exception e) {
                            result.error("HABIT_WIDGET_WRITE_FAILED", "Could not update habit widget", null);
                        }
                    } else {
                        result.notImplemented();
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    MethodCall call = (MethodCall) callArg;
                    MethodChannel.Result result = (MethodChannel.Result) resultArg;
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(result, "result");
                    ScheduleWidgetStore scheduleWidgetStore = ScheduleWidgetStore.instance;
                    Context context = this.holder.context;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    if (CollectionsKt.listOf(new String[]{"setContext", "setClockFormat", "publish", "remove"}).contains(call.method)) {
                        try {
                            // The handler passed to updateScheduleState can set this flag. Only
                            // setContext sends it back to the caller; the other methods reply with
                            // null.
                            Ref.BooleanRef booleanRef = new Ref.BooleanRef();
                            scheduleWidgetStore.updateScheduleState(context, new WidgetCallHandler(call, booleanRef, 0));
                            // Every placed month-agenda widget is refreshed one at a time after
                            // the state update.
                            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ScheduleMonthAgendaWidget.class));
                            Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
                            for (int appWidgetId : appWidgetIds) {
                                WidgetHelper.refreshWidget(context, appWidgetId);
                            }
                            result.success(Intrinsics.areEqual(call.method, "setContext") ? Boolean.valueOf(booleanRef.element) : null);
                        } catch (Exception e) {
                            result.error("SCHEDULE_WIDGET_WRITE_FAILED", "Could not update calendar widget", null);
                        }
                    } else {
                        result.notImplemented();
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    MethodCall call = (MethodCall) callArg;
                    MethodChannel.Result result = (MethodChannel.Result) resultArg;
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(result, "result");
                    WidgetStateStore widgetStateStore = WidgetStateStore.INSTANCE;
                    Context context = this.holder.context;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("context");
                        throw null;
                    }
                    // Any other method name gets notImplemented without touching stored state.
                    if (CollectionsKt.listOf(new String[]{"setContext", "publish", "failed", "invalidate"}).contains(call.method)) {
                        String owner = (String) call.argument("owner");
                        if (owner == null) {
                            owner = "";
                        }
                        try {
                            // The store is written before any widget is rebuilt, so the rebuilt
                            // views read the new state.
                            widgetStateStore.write(context, new WidgetStateUpdate(call, owner, 0));
                            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, FocusStatsWidget.class));
                            Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
                            for (int appWidgetId : appWidgetIds) {
                                AppWidgetManager instance = AppWidgetManager.getInstance(context);
                                // Each focus stats instance is rebuilt from its own options
                                // bundle, together with a WidgetFunction bound to that id.
                                Bundle appWidgetOptions = instance.getAppWidgetOptions(appWidgetId);
                                Intrinsics.checkNotNullExpressionValue(appWidgetOptions, "getAppWidgetOptions(...)");
                                instance.updateAppWidget(appWidgetId, ResponsiveViews.create(appWidgetOptions, 169, new WidgetFunction(context, appWidgetId)));
                            }
                            result.success(null);
                        } catch (Exception e) {
                            result.error("FOCUS_WIDGET_WRITE_FAILED", "Could not update focus widget", null);
                        }
                    } else {
                        result.notImplemented();
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            // Routing every Throwable through here lets checked exceptions leave invoke without
            // being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

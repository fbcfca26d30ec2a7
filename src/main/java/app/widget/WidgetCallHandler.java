/*
 * Holds three callbacks behind one Function1, chosen by kind, each reading its inputs from the two
 * captured objects. Kind 0 applies a Flutter method call (remove, setContext, publish or
 * setClockFormat) to the countdown widget state JSON in place, writing the permission-revoked flag
 * back through a captured BooleanRef. Kind 1 adds each item's pixel height to a captured running
 * total and reports whether the total still fits the available rows. Kind 2 marks the matching
 * owner's system calendar source as needing settings. Every kind rethrows any exception unchanged.
 */
package app.widget;

import kotlin.ranges.RangesKt;

import io.flutter.plugin.common.MethodCall;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The callback's inputs are fixed at construction, and what each captured object means depends on
 * kind.
 */
public final class WidgetCallHandler implements Function1 {
    /**
     * 0 selects the method-call handler, 1 the height check, and 2 or any other value the
     * permission-revoked handler.
     */
    public final int kind;
    /**
     * Kind 0: the MethodCall; kind 1: the running Ref.IntRef total; other kinds: the owner
     * compared with the state's owner.
     */
    public final Object firstCaptured;
    /**
     * Kind 0: the Ref.BooleanRef that receives the permission flag; kind 1: the QuadrantMetrics
     * giving the row height limit; other kinds don't use it.
     */
    public final Object secondCaptured;

    public WidgetCallHandler(
            final Object firstCaptured,
            final Object secondCaptured,
            final int kind) {
        super();
        this.kind = kind;
        this.firstCaptured = firstCaptured;
        this.secondCaptured = secondCaptured;
    }

    @Override
    public final Object invoke(Object arg0) {
        try {
            switch (this.kind) {
                case 0: {
                    MethodCall call = (MethodCall) this.firstCaptured;
                    Ref.BooleanRef permissionRevoked = (Ref.BooleanRef) this.secondCaptured;
                    JSONObject state = (JSONObject) arg0;
                    Intrinsics.checkNotNullParameter(state, "state");
                    String owner = (String) call.argument("owner");
                    // A missing owner becomes a blank string; setContext then drops the snapshot,
                    // and publish ignores the call.
                    if (owner == null) {
                        owner = "";
                    }
                    String clockFormat = (String) call.argument("clockFormat");
                    // clockFormat is checked for every method, so an unknown value fails even a
                    // remove or publish call.
                    if (clockFormat != null
                            && !CollectionsKt.listOf("system", "twelveHour", "twentyFourHour").contains(clockFormat)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    String method = call.method;
                    // Unknown methods leave the state unchanged.
                    if (method != null) {
                        switch (method) {
                            case "remove": {
                                // Only the current owner's data can be removed; a call for another
                                // owner is ignored.
                                if (!owner.equals(state.optString("owner"))) {
                                    break;
                                }
                                String source = (String) call.argument("source");
                                if (source == null) {
                                    source = "event";
                                }
                                List sourceNames = ScheduleItem.SOURCES;
                                // The system source can't be removed this way. Source names and
                                // SOURCE_KEYS are parallel lists matched by index.
                                if (!sourceNames.contains(source) || source.equals("system")) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                JSONObject snapshot = state.optJSONObject("snapshot");
                                if (snapshot == null) {
                                    break;
                                }
                                String sourceKey = (String) ScheduleItem.SOURCE_KEYS.get(sourceNames.indexOf(source));
                                // disabled replaces the source with a disabled status and no items
                                // rather than filtering it.
                                if (Intrinsics.areEqual(call.argument("disabled"), Boolean.TRUE)) {
                                    snapshot.put(sourceKey,
                                            new JSONObject().put("status", "disabled")
                                                    .put("items", new JSONArray()));
                                    break;
                                }
                                JSONObject sourceObject = snapshot.optJSONObject(sourceKey);
                                if (sourceObject != null) {
                                    JSONArray array = sourceObject.optJSONArray("items");
                                    Iterable items;
                                    if (array == null) {
                                        items = EmptyList.INSTANCE;
                                    } else {
                                        IntRange range = RangesKt.until(0, array.length());
                                        int size = CollectionsKt.collectionSizeOrDefault(range, 10);
                                        ArrayList list = new ArrayList<>(size);
                                        IntIterator iterator = range.iterator();
                                        while (iterator.hasNext()) {
                                            list.add(array.getJSONObject(iterator.nextInt()));
                                        }
                                        items = list;
                                    }
                                    // Keeps items unless the whole source is cleared or the item belongs to the removed event.
                                    ArrayList kept = new ArrayList<>();
                                    // Example: with eventId e1 and items for e1 and e2, only e2 is
                                    // kept. A missing eventId argument matches no item, so all are
                                    // kept unless clearSource is set.
                                    for (Object item : items) {
                                        JSONObject itemObject = (JSONObject) item;
                                        if (!Intrinsics.areEqual(call.argument("clearSource"), Boolean.TRUE)
                                                && !Intrinsics.areEqual(itemObject.optString("eventId"),
                                                call.argument("eventId"))) {
                                            kept.add(item);
                                        }
                                    }
                                    sourceObject.put("items", new JSONArray(kept));
                                }
                                break;
                            }
                            case "setContext": {
                                if (clockFormat != null) {
                                    state.put("clockFormat", clockFormat);
                                }
                                String timezone = (String) call.argument("timezone");
                                if (timezone == null) {
                                    timezone = "UTC";
                                }
                                // Both checks read the stored owner and timezone before they are
                                // overwritten below, so this order must stay.
                                if (!Intrinsics.areEqual(state.optString("owner"), owner)) {
                                    state.remove("systemPermissionRevoked");
                                }
                                // Switching owner or timezone drops the snapshot and each
                                // binding's anchor and month, so nothing built for the previous
                                // owner or timezone is kept.
                                if (!Intrinsics.areEqual(state.optString("owner"), owner)
                                        || !Intrinsics.areEqual(state.optString("timezone"), timezone)) {
                                    state.remove("snapshot");
                                    JSONObject bindings = state.optJSONObject("bindings");
                                    if (bindings != null) {
                                        Iterator<String> keys = bindings.keys();
                                        Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                                        while (keys.hasNext()) {
                                            JSONObject binding = bindings.optJSONObject(keys.next());
                                            if (binding != null) {
                                                binding.remove("anchor");
                                                binding.remove("month");
                                            }
                                        }
                                    }
                                }
                                JSONObject withTimezone = state.put("owner", owner).put("timezone", timezone);
                                String language = (String) call.argument("language");
                                // language defaults to en and hidden to false when absent.
                                JSONObject withLanguage = withTimezone.put("language", language == null ? "en" : language);
                                Boolean hidden = (Boolean) call.argument("hidden");
                                withLanguage.put("hidden", hidden != null ? hidden.booleanValue() : false);
                                String systemKey = (String) call.argument("systemKey");
                                // A new systemKey discards the stored system source, which belongs
                                // to the previous key.
                                if (systemKey != null) {
                                    if (!systemKey.equals(state.optString("systemKey"))) {
                                        JSONObject snapshot = state.optJSONObject("snapshot");
                                        if (snapshot != null) {
                                            snapshot.remove("systemSource");
                                        }
                                    }
                                    state.put("systemKey", systemKey);
                                }
                                String systemStatus = (String) call.argument("systemStatus");
                                // A disabled system status clears the revoked flag, and the flag's
                                // current value is handed back to the caller through the
                                // BooleanRef.
                                if (Intrinsics.areEqual(systemStatus, "disabled")) {
                                    state.put("systemPermissionRevoked", false);
                                }
                                permissionRevoked.element = state.optBoolean("systemPermissionRevoked");
                                // Any status other than ready replaces the system source with that
                                // status and no items.
                                if (systemStatus != null && !systemStatus.equals("ready")) {
                                    JSONObject snapshot = state.optJSONObject("snapshot");
                                    if (snapshot != null) {
                                        snapshot.put("systemSource",
                                                new JSONObject().put("status", systemStatus).put("items", new JSONArray()));
                                    }
                                }
                                // No owner, or a hidden widget, leaves no snapshot at all.
                                if (owner.length() == 0 || state.optBoolean("hidden")) {
                                    state.remove("snapshot");
                                }
                                break;
                            }
                            case "publish": {
                                // Publishing is ignored unless it comes for the current, visible
                                // owner with the same systemKey stored by setContext.
                                if (owner.length() == 0
                                        || !owner.equals(state.optString("owner")) || state.optBoolean("hidden")
                                        || !Intrinsics.areEqual(call.argument("systemKey"), state.optString("systemKey"))) {
                                    break;
                                }
                                Object snapshotArgument = call.argument("snapshot");
                                Intrinsics.checkNotNull(snapshotArgument);
                                Map map = (Map) snapshotArgument;
                                JSONObject snapshot = new JSONObject(map);
                                int schemaVersion = snapshot.getInt("schemaVersion");
                                // Only schemaVersion 1 or 2 is accepted, and the snapshot's
                                // timezone must equal the one stored by setContext.
                                if (1 > schemaVersion || schemaVersion >= 3 || !Intrinsics.areEqual(snapshot.getString("timezone"),
                                        state.optString("timezone"))) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                // Throws if the time zone id is invalid.
                                ZoneId.of(snapshot.getString("timezone"));
                                JSONObject previous = state.optJSONObject("snapshot");
                                // A snapshot without categories inherits the previous snapshot's
                                // categories.
                                if (!snapshot.has("categories") && previous != null) {
                                    JSONArray categories = previous.optJSONArray("categories");
                                    if (categories != null) {
                                        snapshot.put("categories", categories);
                                    }
                                }
                                // A source reported as failed keeps the previous snapshot's source
                                // object and its items, with only its status set to failed.
                                for (String sourceKey : (List<String>) ScheduleItem.SOURCE_KEYS) {
                                    JSONObject source = snapshot.optJSONObject(sourceKey);
                                    if (Intrinsics.areEqual(source != null ? source.optString("status") : null, "failed")
                                            && previous != null) {
                                        JSONObject previousSource = previous.optJSONObject(sourceKey);
                                        if (previousSource != null) {
                                            snapshot.put(sourceKey, previousSource.put("status", "failed"));
                                        }
                                    }
                                }
                                // While permission is revoked, the system source shows the
                                // settings status regardless of what was published.
                                if (state.optBoolean("systemPermissionRevoked")) {
                                    snapshot.put("systemSource",
                                            new JSONObject().put("status", "settings")
                                                    .put("items", new JSONArray()));
                                }
                                state.put("snapshot", snapshot);
                                break;
                            }
                            case "setClockFormat": {
                                // setClockFormat requires the argument, which has already passed
                                // the allowed-value check above.
                                if (clockFormat == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                state.put("clockFormat", clockFormat);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    Ref.IntRef total = (Ref.IntRef) this.firstCaptured;
                    QuadrantMetrics metrics = (QuadrantMetrics) this.secondCaptured;
                    Pair pair = (Pair) arg0;
                    Intrinsics.checkNotNullParameter(pair, "<destruct>");
                    CompactInformation information = (CompactInformation) pair.getSecond();
                    // Adds this item's height to the shared total and reports whether the running
                    // sum still fits. With a 300-pixel limit and items of 120 pixels, the results
                    // are true, true, false. The total is owned by the caller's IntRef and keeps
                    // accumulating across calls.
                    return (total.element += information.heightPixels) <= metrics.rowsHeightPixels;
                }
                case 2:
                default: {
                    // The calendar permission was withdrawn while the owner's system source was
                    // shown: the source turns to the settings status until setContext resets it.
                    JSONObject state = (JSONObject) arg0;
                    // Only the state of the owner captured at construction is changed; another
                    // owner's state is returned untouched.
                    if (Intrinsics.areEqual(state.optString("owner"), this.firstCaptured)) {
                        state.put("systemPermissionRevoked", true);
                        JSONObject snapshot = state.optJSONObject("snapshot");
                        if (snapshot != null) {
                            snapshot.put("systemSource", new JSONObject().put("status", "settings").put("items", new JSONArray()));
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

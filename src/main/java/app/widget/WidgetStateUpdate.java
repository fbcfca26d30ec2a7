/*
 * Applies one Flutter method call to a widget state JSONObject in place, serving as the edit step
 * of WidgetStateStore.write. The state keeps owner, timezone, token, language, hidden, failed and
 * an optional snapshot. setContext always rewrites the context and discards the snapshot when the
 * owner or timezone changes. Every other call acts only when the owner is non-empty, matches the
 * stored owner and the widget is not hidden. kind 0 and the other kind handle different sets of
 * calls and different snapshot rules.
 */
package app.widget;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import app.snapshot.WidgetSanitizerHolder;

import io.flutter.plugin.common.MethodCall;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WidgetStateUpdate implements Function1 {
    // Selects which widget state layout this update applies to.
    public final int kind;
    public final MethodCall call;
    /**
     * The caller's current owner, which is compared with and written to the stored "owner"; an
     * empty owner disables every call except setContext.
     */
    public final String owner;

    public WidgetStateUpdate(MethodCall methodCall, String owner, int kind) {
        this.kind = kind;
        this.call = methodCall;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any failure leaves invoke through sneakyThrow, so WidgetStateStore.write skips writing
        // the file. This covers a failed requirement, a missing snapshot argument and a
        // JSONException from getString.
        try {
            boolean tokenMatches = true;
            // setContext stores "" when no token is given and false when hidden is omitted.
            String tokenValue = "";
            boolean hidden = false;
            switch (this.kind) {
                case 0: {
                    JSONObject state = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(state, "s");
                    MethodCall methodCall = this.call;
                    // setContext is applied whatever the stored owner or hidden flag, and always
                    // rewrites owner, timezone, token, language and hidden.
                    if (Intrinsics.areEqual(methodCall.method, "setContext")) {
                        String timezone = (String) methodCall.argument("timezone");
                        // A missing timezone defaults to UTC, and that default also feeds the
                        // change check below.
                        if (timezone == null) {
                            timezone = "UTC";
                        }
                        // Only validates the zone id; an unknown id throws DateTimeException
                        // before the state is changed.
                        ZoneId.of(timezone);
                        String owner = this.owner;
                        // A context switch invalidates a snapshot built for another owner or zone;
                        // for example, a stored owner a and a call owner b drop the snapshot and
                        // reset failed.
                        if (!Intrinsics.areEqual(state.optString("owner"), owner) || !Intrinsics.areEqual(state.optString("timezone"), timezone)) {
                            state.remove("snapshot");
                            state.put("failed", false);
                        }
                        JSONObject withOwner = state.put("owner", owner).put("timezone", timezone);
                        String token = (String) methodCall.argument("token");
                        if (token != null) {
                            tokenValue = token;
                        }
                        JSONObject withToken = withOwner.put("token", tokenValue);
                        String language = (String) methodCall.argument("language");
                        if (language == null) {
                            language = "en";
                        }
                        JSONObject withLanguage = withToken.put("language", language);
                        Boolean hiddenArgument = (Boolean) methodCall.argument("hidden");
                        if (hiddenArgument != null) {
                            hidden = hiddenArgument.booleanValue();
                        }
                        withLanguage.put("hidden", hidden);
                        // After the rewrite, an empty owner or hidden=true also discards the
                        // snapshot, so no snapshot is kept while there is no owner or the widget
                        // is hidden.
                        if (owner.length() == 0 || state.optBoolean("hidden")) {
                            state.remove("snapshot");
                            state.put("failed", false);
                        }
                    } else {
                        String owner = this.owner;
                        // Calls from another owner, with no owner, or while the widget is hidden
                        // leave the state unchanged.
                        if (owner.length() != 0 && Intrinsics.areEqual(state.optString("owner"), owner) && !state.optBoolean("hidden")) {
                            if (Intrinsics.areEqual(methodCall.method, "invalidate")) {
                                state.remove("snapshot");
                                // Clearing the token makes later failed or snapshot calls be
                                // ignored until setContext supplies a new one.
                                state.put("token", "").put("failed", false);
                            } else {
                                String currentToken = state.optString("token");
                                Intrinsics.checkNotNullExpressionValue(currentToken, "optString(...)");
                                // The call must echo the non-empty token from the last setContext;
                                // a stale or missing token leaves the state unchanged.
                                if (currentToken.length() != 0 && Intrinsics.areEqual(state.optString("token"), methodCall.argument("token"))) {
                                    // failed only raises the flag; any existing snapshot is kept.
                                    if (Intrinsics.areEqual(methodCall.method, "failed")) {
                                        state.put("failed", true);
                                    } else {
                                        // Any method other than invalidate and failed is treated
                                        // as a snapshot publish; the snapshot argument must be
                                        // present, or checkNotNull throws.
                                        Object snapshotArgument = methodCall.argument("snapshot");
                                        Intrinsics.checkNotNull(snapshotArgument);
                                        JSONObject snapshot = new JSONObject((Map<?, ?>) snapshotArgument);
                                        // The snapshot's timezone must equal the stored one; for
                                        // example, a stored Europe/Paris with a snapshot in UTC
                                        // throws IllegalArgumentException and keeps the old
                                        // snapshot.
                                        if (!Intrinsics.areEqual(snapshot.getString("timezone"), state.getString("timezone"))) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // The snapshot is sanitized in place before it is stored,
                                        // and failed is reset along with it.
                                        WidgetSanitizerHolder.sanitize(snapshot);
                                        state.put("snapshot", snapshot).put("failed", false);
                                    }
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Second layout: the same setContext, plus failed, publish, remove and retain
                // calls; other method names do nothing.
                default: {
                    JSONObject state = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(state, "state");
                    MethodCall methodCall = this.call;
                    if (Intrinsics.areEqual(methodCall.method, "setContext")) {
                        String timezone = (String) methodCall.argument("timezone");
                        if (timezone == null) {
                            timezone = "UTC";
                        }
                        String owner = this.owner;
                        // Same reset rule as the first layout, but the timezone is not validated
                        // here.
                        if (!Intrinsics.areEqual(state.optString("owner"), owner) || !Intrinsics.areEqual(state.optString("timezone"), timezone)) {
                            state.remove("snapshot");
                            state.put("failed", false);
                        }
                        JSONObject withOwner = state.put("owner", owner).put("timezone", timezone);
                        String language = (String) methodCall.argument("language");
                        if (language == null) {
                            language = "en";
                        }
                        JSONObject withLanguage = withOwner.put("language", language);
                        String token = (String) methodCall.argument("token");
                        if (token != null) {
                            tokenValue = token;
                        }
                        JSONObject withToken = withLanguage.put("token", tokenValue);
                        Boolean hiddenArgument = (Boolean) methodCall.argument("hidden");
                        if (hiddenArgument != null) {
                            hidden = hiddenArgument.booleanValue();
                        }
                        withToken.put("hidden", hidden);
                        // Unlike the first layout, failed keeps its value here.
                        if (owner.length() == 0 || state.optBoolean("hidden")) {
                            state.remove("snapshot");
                        }
                    } else {
                        String owner = this.owner;
                        if (owner.length() != 0 && Intrinsics.areEqual(state.optString("owner"), owner) && !state.optBoolean("hidden")) {
                            // remove skips the token check; every other call needs its token
                            // argument to equal the stored token, which here may be empty, so ""
                            // matches an empty stored token.
                            if (!Intrinsics.areEqual(methodCall.method, "remove") && !Intrinsics.areEqual(state.optString("token"), methodCall.argument("token"))) {
                                tokenMatches = false;
                            }
                            if (tokenMatches) {
                                String method = methodCall.method;
                                if (method != null) {
                                    switch (method) {
                                        // failed sets the flag and stops; remove and retain break
                                        // out to the filtering below; unknown methods return
                                        // without changes.
                                        case "failed":
                                            state.put("failed", true);
                                            return Unit.INSTANCE;
                                        case "remove":
                                            break;
                                        case "retain":
                                            break;
                                        case "publish": {
                                            Object snapshotArgument = methodCall.argument("snapshot");
                                            Intrinsics.checkNotNull(snapshotArgument);
                                            JSONObject snapshot = new JSONObject((Map<?, ?>) snapshotArgument);
                                            // Publishing requires schemaVersion 1 and the stored
                                            // timezone; the snapshot is stored as given, without
                                            // sanitizing.
                                            if (snapshot.getInt("schemaVersion") != 1 || !Intrinsics.areEqual(snapshot.getString("timezone"), state.getString("timezone"))) {
                                                throw new IllegalArgumentException("Failed requirement.");
                                            }
                                            state.put("snapshot", snapshot).put("failed", false);
                                            return Unit.INSTANCE;
                                        }
                                        default:
                                            return Unit.INSTANCE;
                                    }
                                    // Both remove and retain reach this point: for retain, ids
                                    // lists the habit ids to keep, and for remove, habitId names
                                    // the one to drop.
                                    List ids = (List) methodCall.argument("ids");
                                    // A null ids list leaves idSet null, which retain treats as
                                    // keeping nothing.
                                    Set idSet = ids != null ? CollectionsKt.toSet(ids) : null;
                                    String habitId = (String) methodCall.argument("habitId");
                                    JSONObject currentSnapshot = state.optJSONObject("snapshot");
                                    // Without a snapshot or items, knownIds is empty and nothing
                                    // below changes the state.
                                    JSONArray items = currentSnapshot != null ? currentSnapshot.optJSONArray("items") : null;
                                    IntRange range = RangesKt.until(0, items != null ? items.length() : 0);
                                    ArrayList itemObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
                                    IntProgressionIterator rangeIterator = (IntProgressionIterator) range.iterator();
                                    while (rangeIterator.hasNext()) {
                                        int index = rangeIterator.nextInt();
                                        Intrinsics.checkNotNull(items);
                                        itemObjects.add(items.getJSONObject(index));
                                    }
                                    ArrayList itemIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(itemObjects, 10));
                                    Iterator itemIterator = itemObjects.iterator();
                                    while (itemIterator.hasNext()) {
                                        // Every item must carry a string id, or getString throws
                                        // JSONException.
                                        itemIds.add(((JSONObject) itemIterator.next()).getString("id"));
                                    }
                                    Set knownIds = CollectionsKt.toSet(itemIds);
                                    // A retain request naming an id the snapshot lacks drops the whole snapshot.
                                    if (Intrinsics.areEqual(methodCall.method, "retain") && idSet != null && !idSet.isEmpty()) {
                                        Iterator idIterator = idSet.iterator();
                                        while (idIterator.hasNext()) {
                                            if (!knownIds.contains((String) idIterator.next())) {
                                                // Dropping the snapshot also skips the filtering
                                                // below, because remainingSnapshot is then null.
                                                state.remove("snapshot");
                                                break;
                                            }
                                        }
                                    }
                                    // Read again because the retain check above may have removed
                                    // the snapshot.
                                    JSONObject remainingSnapshot = state.optJSONObject("snapshot");
                                    if (remainingSnapshot != null) {
                                        JSONArray remainingItems = remainingSnapshot.optJSONArray("items");
                                        IntRange remainingRange = RangesKt.until(0, remainingItems != null ? remainingItems.length() : 0);
                                        ArrayList remainingObjects = new ArrayList(CollectionsKt.collectionSizeOrDefault(remainingRange, 10));
                                        IntProgressionIterator remainingIterator = (IntProgressionIterator) remainingRange.iterator();
                                        while (remainingIterator.hasNext()) {
                                            int index = remainingIterator.nextInt();
                                            Intrinsics.checkNotNull(remainingItems);
                                            remainingObjects.add(remainingItems.getJSONObject(index));
                                        }
                                        ArrayList keptItems = new ArrayList();
                                        Iterator objectIterator = remainingObjects.iterator();
                                        while (objectIterator.hasNext()) {
                                            Object next = objectIterator.next();
                                            JSONObject item = (JSONObject) next;
                                            // Example with items a, b, c: retain [a, c] keeps a
                                            // and c, and retain with null or empty ids keeps none.
                                            // remove with habitId b keeps a and c, and remove with
                                            // no habitId keeps all three.
                                            if (Intrinsics.areEqual(methodCall.method, "retain")
                                                    ? (idSet == null ? EmptySet.INSTANCE : idSet).contains(item.getString("id"))
                                                    : !Intrinsics.areEqual(item.getString("id"), habitId)) {
                                                keptItems.add(next);
                                            }
                                        }
                                        // Replaces the items array in the stored snapshot object,
                                        // which is the same object that state holds.
                                        remainingSnapshot.put("items", new JSONArray(keptItems));
                                    }
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked JSON exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Removes one item from the stored widget snapshot for a given owner, unless the stored copy is
 * newer than the removal. invoke loads the display state through WidgetHelper and returns false on
 * an owner mismatch. It then deletes matching items whose version is at most this.version, drops
 * that item's notice, sets "changed", bumps the revision and saves.
 */
package app.widget;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoveSnapshotItemTask implements Function0 {

    public final Context context;

    public final String owner;

    public final long itemId;

    /**
     * The item version this removal applies to; stored copies with a higher version are kept.
     */
    public final long version;

    public RemoveSnapshotItemTask(Context context, String owner, long itemId, long version) {
        this.context = context;
        this.owner = owner;
        this.itemId = itemId;
        this.version = version;
    }

    @Override
    public final Object invoke() {
        try {
            Context context = this.context;
            long itemId = this.itemId;
            String owner = this.owner;
            JSONObject state = WidgetHelper.loadDisplay(context);
            String stateOwner = state.optString("owner");
            boolean matches = Intrinsics.areEqual(stateOwner, owner);
            if (!matches) {
                return Boolean.valueOf(matches);
            }
            JSONObject snapshot = state.optJSONObject("snapshot");
            JSONArray items = snapshot != null ? snapshot.optJSONArray("items") : null;
            if (items != null) {
                // Walks backwards so a removal does not skip entries. For example, with
                // this.version 2, a stored version 2 is removed, while a stored version 3 ends the
                // task at once with false and nothing saved.
                for (int index = items.length() - 1; -1 < index; index--) {
                    JSONObject item = items.getJSONObject(index);
                    String string2 = item.getString("id");
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    if (Long.parseLong(string2) == itemId) {
                        // A newer version of the item wins over this removal.
                        if (item.getLong("version") <= this.version) {
                            items.remove(index);
                        } else {
                            matches = false;
                            return Boolean.valueOf(matches);
                        }
                    }
                }
            }
            // The revision and "changed" flag are updated even when no item had the id.
            state.put("revision", state.optLong("revision") + 1);
            JSONObject notices = state.optJSONObject("notice");
            if (notices != null) {
                // Notices are keyed by the id as decimal text, the same keys NoticeOrSnapshotTask
                // writes.
                notices.remove(String.valueOf(itemId));
            }
            state.put("changed", true);
            WidgetHelper.saveDisplay(context, state);
            return Boolean.valueOf(matches);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * A deferred task whose job is fixed by the constructor used. The notice constructor sets kind 0,
 * which records a notice string under its id in the display state. The snapshot constructor sets
 * kind 1, which replaces the stored snapshot only if the state's revision still equals the one the
 * caller read. Both load state through WidgetHelper, act only for the owner stored there, and save
 * with a bumped revision.
 */
package app.widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import java.time.Instant;
import java.util.List;

import org.json.JSONObject;

public final class NoticeOrSnapshotTask implements Function0 {

    public final int kind;

    public final Object value;

    public final Context context;

    public final String owner;

    /**
     * The notice id for kind 0; the expected revision for kind 1.
     */
    public final long number;

    /**
     * Builds a snapshot-replacement task (kind 1).
     */
    public NoticeOrSnapshotTask(long number, Context context, String owner, JSONObject snapshot) {
        this.kind = 1;
        this.value = snapshot;
        this.context = context;
        this.owner = owner;
        this.number = number;
    }

    @Override
    public final Object invoke() {
        try {
            Object outcome;
            switch (this.kind) {
                case 0:
                    Context context = this.context;
                    String owner = this.owner;
                    long noticeId = this.number;
                    String notice = (String) this.value;
                    JSONObject state = WidgetHelper.loadDisplay(context);
                    if (Intrinsics.areEqual(state.optString("owner"), owner)) {
                        JSONObject notices = state.optJSONObject("notice");
                        // Creates the notice map on first use. Keys are the id as decimal text, so
                        // a later notice with the same id replaces the earlier one.
                        if (notices == null) {
                            notices = new JSONObject();
                        }
                        notices.put(String.valueOf(noticeId), notice);
                        state.put("notice", notices);
                        state.put("revision", state.optLong("revision") + 1);
                        WidgetHelper.saveDisplay(context, state);
                    }
                    return Unit.INSTANCE;
                default:
                    Context context2 = this.context;
                    long revision = this.number;
                    String owner2 = this.owner;
                    JSONObject snapshot = (JSONObject) this.value;
                    // Called for its checks only; its result is ignored, and anything it throws
                    // leaves storage untouched because state has not been read yet.
                    WidgetHelper.parseSnapshot(snapshot);
                    JSONObject state2 = WidgetHelper.loadDisplay(context2);
                    boolean matches = Intrinsics.areEqual(state2.optString("owner"), owner2);
                    if (matches) {
                        // Optimistic check: if the caller read revision 4 and another write has
                        // since raised it to 5, this returns false and nothing is saved.
                        matches = state2.optLong("revision") == revision;
                    }
                    if (matches) {
                        // The new revision is the caller's revision plus one, which here equals
                        // the stored one plus one. All pending notices are dropped.
                        state2.put("snapshot", snapshot).put("lastSyncedAt", Instant.now().toString()).put("revision", revision + 1).remove("notice");
                        WidgetHelper.saveDisplay(context2, state2);
                        outcome = Boolean.TRUE;
                    } else {
                        outcome = Boolean.FALSE;
                    }
                    return outcome;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Builds a notice task (kind 0).
     */
    public NoticeOrSnapshotTask(Context context, String owner, long number, String notice) {
        this.kind = 0;
        this.context = context;
        this.owner = owner;
        this.number = number;
        this.value = notice;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

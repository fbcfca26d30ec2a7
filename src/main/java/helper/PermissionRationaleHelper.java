package helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.widget.HabitWeekProjection;

/**
 * The habit week widget's projection of its stored state: this week's days (Monday first) in the
 * state's timezone, the bound habits in binding order, and the status to show instead of them.
 */
public final class PermissionRationaleHelper {
    private PermissionRationaleHelper() {
    }

    /** Today in the state's timezone. */
    public static LocalDate currentDate(JSONObject state, long nowMs) {
        return Instant.ofEpochMilli(nowMs).atZone(ZoneId.of(state.optString("timezone", "UTC"))).toLocalDate();
    }

    /**
     * Statuses, first match: signin (no owner), hidden, configure (no habit bound), failed or update
     * (no snapshot yet, whether the last sync failed), empty (no bound habit in the snapshot).
     */
    public static HabitWeekProjection projectWeek(JSONObject state, ArrayList boundIds, long nowMs) {
        LocalDate monday = currentDate(state, nowMs).with(DayOfWeek.MONDAY);
        ArrayList<LocalDate> dates = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            dates.add(monday.plusDays(day));
        }
        boolean failed = state.optBoolean("failed");
        JSONObject snapshot = state.optJSONObject("snapshot");
        String message = null;
        List<JSONObject> items = new ArrayList<>();
        if (state.optString("owner").isEmpty()) {
            message = "signin";
        } else if (state.optBoolean("hidden")) {
            message = "hidden";
        } else if (boundIds.isEmpty()) {
            message = "configure";
        } else if (snapshot == null) {
            message = failed ? "failed" : "update";
        } else {
            Map<String, JSONObject> byId = new LinkedHashMap<>();
            JSONArray snapshotItems = snapshot.optJSONArray("items");
            for (int i = 0; snapshotItems != null && i < snapshotItems.length(); i++) {
                JSONObject item = snapshotItems.optJSONObject(i);
                if (item != null) {
                    byId.put(item.optString("id"), item);
                }
            }
            for (Object id : boundIds) {
                JSONObject item = byId.get(id);
                if (item != null) {
                    items.add(item);
                }
            }
            if (items.isEmpty()) {
                message = "empty";
            }
        }
        return new HabitWeekProjection(dates, items, message, failed && message == null, 0);
    }
}

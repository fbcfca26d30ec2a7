package snapshots;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;

import app.widget.FocusStatsDay;

/**
 * Reads the focus stats snapshot that Dart publishes: {schemaVersion, timezone, from, to, days},
 * each day {date (yyyy-MM-dd), focusSeconds, sessionCount}.
 */
public final class FocusSnapshots {
    private FocusSnapshots() {
    }

    /** The snapshot's days; a day with a bad date or a negative total throws. */
    public static ArrayList<FocusStatsDay> readDays(JSONObject snapshot) throws JSONException {
        JSONArray days = snapshot.getJSONArray("days");
        ArrayList<FocusStatsDay> result = new ArrayList<>(days.length());
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            long focusSeconds = day.getLong("focusSeconds");
            int sessionCount = day.getInt("sessionCount");
            if (focusSeconds < 0 || sessionCount < 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            result.add(new FocusStatsDay(LocalDate.parse(day.getString("date")), focusSeconds, sessionCount));
        }
        return result;
    }
}

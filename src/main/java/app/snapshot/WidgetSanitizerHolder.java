package app.snapshot;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

import snapshots.FocusSnapshots;

/** Checks a focus stats snapshot before it is stored; a bad one throws and is not kept. */
public final class WidgetSanitizerHolder {
    private WidgetSanitizerHolder() {
    }

    public static void sanitize(JSONObject snapshot) throws JSONException {
        if (snapshot.getInt("schemaVersion") != 1
                || LocalDate.parse(snapshot.getString("from")).isAfter(LocalDate.parse(snapshot.getString("to")))) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        FocusSnapshots.readDays(snapshot);
    }
}

/*
 * Comparator for JSONObjects that reads a string from each and orders them by the int the held
 * json maps that string to. Failed lookups throw org.json's checked JSONException, which compare
 * rethrows unchecked.
 */
package app.widget;

import java.util.Comparator;

import org.json.JSONObject;

import util.IntComparison;

public final class SoundOrderComparator implements Comparator {
    public final JSONObject json;

    public SoundOrderComparator(JSONObject json) {
        this.json = json;
    }

    @Override
    public final int compare(Object first, Object second) {
        try {
            String key = ((JSONObject) first).getString("");
            JSONObject json = this.json;
            // A key absent from json aborts the whole comparison instead of sorting last.
            return IntComparison.compare(json.getInt(key), json.getInt(((JSONObject) second).getString("")));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked JSON exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

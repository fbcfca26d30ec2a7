/*
 * One Comparator type whose ordering is chosen by kind. Kind 0 orders JSON objects by numeric id,
 * 1 orders map entries by lowercased string value, and 2 orders schedule items by start time
 * ascending. Kind 3 orders strings by length, 4 orders schedule items by end time descending, and
 * any other kind orders them by start time descending.
 */
package app.widget;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        try {
            switch (this.kind) {
                case 0:
                    // Ids are compared as longs, so "9" sorts before "10"; a non-numeric id throws
                    // NumberFormatException.
                    Long firstId = Long.valueOf(Long.parseLong(((JSONObject) first).getString("id")));
                    Long secondId = Long.valueOf(Long.parseLong(((JSONObject) second).getString("id")));
                    return ComparisonsKt.compareValues(firstId, secondId);
                case 1:
                    // Locale.ROOT gives the same lowercasing under every device locale, avoiding
                    // cases such as the Turkish dotted and dotless i.
                    String firstValue = ((String) ((Map.Entry) first).getValue()).toLowerCase(Locale.ROOT);
                    String secondValue = ((String) ((Map.Entry) second).getValue()).toLowerCase(Locale.ROOT);
                    return ComparisonsKt.compareValues(firstValue, secondValue);
                case 2:
                    // Missing start times sort as zero
                    Comparable zero = 0L;
                    Long startMillis = ((ScheduleItem) first).startMillis;
                    Comparable firstStart = startMillis == null ? zero : startMillis;
                    Long secondStart = ((ScheduleItem) second).startMillis;
                    return ComparisonsKt.compareValues(firstStart, secondStart != null ? secondStart : zero);
                case 3:
                    return ComparisonsKt.compareValues(((String) first).length(), ((String) second).length());
                case 4:
                    ScheduleItem firstItem = (ScheduleItem) first;
                    ScheduleItem secondItem = (ScheduleItem) second;
                    // Items without a range use their start time as their end.
                    Long firstEnd = firstItem.hasRange ? firstItem.endMillis : firstItem.startMillis;
                    Long secondEnd = secondItem.hasRange ? secondItem.endMillis : secondItem.startMillis;
                    // Swapping the arguments makes the order descending. compareValues ranks null
                    // below any value, so items with null times end up last.
                    return ComparisonsKt.compareValues(secondEnd, firstEnd);
                default:
                    Long secondStartMillis = ((ScheduleItem) second).startMillis;
                    Long firstStartMillis = ((ScheduleItem) first).startMillis;
                    // Same descending order on startMillis, again with null starts last.
                    return ComparisonsKt.compareValues(secondStartMillis, firstStartMillis);
            }
        } catch (Throwable th) {
            // Checked exceptions from JSONObject.getString pass through unwrapped.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

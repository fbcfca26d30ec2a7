package app.widget;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each kind compares a different element type. Using a kind on the wrong type throws
 * ClassCastException.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        try {
            switch (this.kind) {
                case 0:
                    // Ids are compared as numbers, so "10" sorts after "9". A non-numeric id
                    // throws NumberFormatException.
                    Long lValueOf = Long.valueOf(Long.parseLong(((JSONObject) obj).getString("id")));
                    Long lValueOf2 = Long.valueOf(Long.parseLong(((JSONObject) obj2).getString("id")));
                    return ComparisonsKt.compareValues(lValueOf, lValueOf2);
                case 1:
                    // Locale.ROOT keeps case folding the same on every device locale; for example,
                    // Turkish dotless i does not change the order.
                    String lowerCase = ((String) ((Map.Entry) obj).getValue()).toLowerCase(Locale.ROOT);
                    String lowerCase2 = ((String) ((Map.Entry) obj2).getValue()).toLowerCase(Locale.ROOT);
                    return ComparisonsKt.compareValues(lowerCase, lowerCase2);
                case 2:
                    // Missing start times sort as zero
                    Comparable zero = 0L;
                    Long startMillis = ((ScheduleItem) obj).startMillis;
                    Comparable lValueOf3 = startMillis == null ? zero : startMillis;
                    Long lValueOf4 = ((ScheduleItem) obj2).startMillis;
                    return ComparisonsKt.compareValues(lValueOf3, lValueOf4 != null ? lValueOf4 : zero);
                case 3:
                    // Orders strings by length only. Equal lengths compare as equal.
                    return ComparisonsKt.compareValues(((String) obj).length(), ((String) obj2).length());
                case 4:
                    ScheduleItem scheduleItem = (ScheduleItem) obj;
                    ScheduleItem scheduleItem2 = (ScheduleItem) obj2;
                    Long lValueOf5 = scheduleItem.hasRange ? scheduleItem.endMillis : scheduleItem.startMillis;
                    Long lValueOf6 = scheduleItem2.hasRange ? scheduleItem2.endMillis : scheduleItem2.startMillis;
                    // The arguments are swapped, so this sorts descending by end time for ranged
                    // items and by start time otherwise.
                    return ComparisonsKt.compareValues(lValueOf6, lValueOf5);
                default:
                    // Swapped order: descending by start time.
                    Long lValueOf7 = ((ScheduleItem) obj2).startMillis;
                    Long lValueOf8 = ((ScheduleItem) obj).startMillis;
                    return ComparisonsKt.compareValues(lValueOf7, lValueOf8);
            }
        } catch (Throwable th) {
            // Any failure, including checked exceptions, propagates unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Adds a tie-breaker to another comparator, used only when the wrapped comparator returns 0. The
 * kind picks the secondary key: kinds 0 and 1 compare JSONObjects by id length or id text. Kinds 2
 * to 4 compare ScheduleItems by end-or-start time, source position or uniqueKey. Any other kind
 * compares the elements as Strings. Instances can wrap one another, so several keys chain in
 * order.
 */
package app.widget;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public final class SortingComparator implements Comparator {

    /**
     * The inner comparator must be a SortComparator for kinds 0, 2 and the default, and another
     * SortingComparator for kinds 1, 3 and 4; otherwise compare throws ClassCastException.
     */
    public SortingComparator(Comparator comparator, int i) {
        this.kind = i;
        this.inner = comparator;
    }

    public final int kind;
    public final Comparator inner;

    @Override
    public final int compare(Object left, Object right) {
        try {
            switch (this.kind) {
                case 0:
                    int out = ((SortComparator) this.inner).compare(left, right);
                    // A tie falls back to the length of id, so ids "7" and "12" give 1 against 2
                    // and "7" comes first. A missing id makes getString throw JSONException.
                    return out == 0 ? ComparisonsKt.compareValues(Integer.valueOf(((JSONObject) left).getString("id").length()), Integer.valueOf(((JSONObject) right).getString("id").length())) : out;
                case 1:
                    int id = ((SortingComparator) this.inner).compare(left, right);
                    // A tie compares id text lexicographically, so "12" comes before "7".
                    return id == 0 ? ComparisonsKt.compareValues(((JSONObject) left).getString("id"), ((JSONObject) right).getString("id")) : id;
                case 2: {
                    int endMillis = ((SortComparator) this.inner).compare(left, right);
                    if (endMillis == 0) {
                        ScheduleItem item = (ScheduleItem) left;
                        // An item with a range is placed by its end time, and any other item by
                        // its start time. A null time counts as 0, so it sorts before any positive
                        // epoch millisecond value.
                        Long aTime = item.hasRange ? item.endMillis : item.startMillis;
                        if (aTime == null) {
                            aTime = 0L;
                        }
                        ScheduleItem item2 = (ScheduleItem) right;
                        Long bTime = item2.hasRange ? item2.endMillis : item2.startMillis;
                        endMillis = ComparisonsKt.compareValues(aTime, bTime != null ? bTime : 0L);
                    }
                    return endMillis;
                }
                case 3: {
                    int kindOrder = ((SortingComparator) this.inner).compare(left, right);
                    if (kindOrder == 0) {
                        ScheduleItem item = (ScheduleItem) left;
                        List sourceTypes = ScheduleItem.SOURCES;
                        // A source missing from SOURCES gets index -1 and sorts before every
                        // listed source.
                        kindOrder = ComparisonsKt.compareValues(sourceTypes.indexOf(item.source), sourceTypes.indexOf(((ScheduleItem) right).source));
                    }
                    return kindOrder;
                }
                case 4:
                    int idOrder = ((SortingComparator) this.inner).compare(left, right);
                    // compareValues places a null uniqueKey before any non-null one.
                    return idOrder == 0 ? ComparisonsKt.compareValues(((ScheduleItem) left).uniqueKey, ((ScheduleItem) right).uniqueKey) : idOrder;
                default:
                    int out2 = ((SortComparator) this.inner).compare(left, right);
                    // Under the default kind the elements must be Strings; a null sorts first.
                    return out2 == 0 ? ComparisonsKt.compareValues((String) left, (String) right) : out2;
            }
        } catch (Throwable th) {
            // A JSONException from getString escapes compare even though Comparator declares no
            // checked exceptions.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

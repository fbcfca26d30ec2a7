package alarmring;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders diagnostic event maps by their "at" time, oldest first.
 */
public final class AtTimeComparator implements Comparator<Map<String, Object>> {
    @Override
    public int compare(Map<String, Object> left, Map<String, Object> right) {
        return Long.compare((Long) left.get("at"), (Long) right.get("at"));
    }
}

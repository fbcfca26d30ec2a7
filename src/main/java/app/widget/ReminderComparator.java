package app.widget;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.time.LocalDate;
import java.util.List;

public final class ReminderComparator implements Function2 {
    public final boolean grouped;
    public final LocalDate today;

    public ReminderComparator(boolean grouped, LocalDate today) {
        this.grouped = grouped;
        this.today = today;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        TodoWidgetTask task = (TodoWidgetTask) first;
        TodoWidgetTask other = (TodoWidgetTask) second;
        int result = 1;
        int quadrantOrder = 0;
        int dueOrder;
        if (this.grouped) {
            List names = TodoWidgetSnapshot.priorityNames;
            LocalDate dueDate = task.dueDate;
            int bucket;
            // Buckets: 0 overdue, 1 due today, 2 due later, 3 no due date.
            if (dueDate == null) {
                bucket = 3;
            } else if (dueDate.compareTo(this.today) < 0) {
                bucket = 0;
            } else {
                bucket = dueDate.equals(this.today) ? 1 : 2;
            }
            LocalDate otherDueDate = other.dueDate;
            int otherBucket;
            if (otherDueDate == null) {
                otherBucket = 3;
            } else if (otherDueDate.compareTo(this.today) < 0) {
                otherBucket = 0;
            } else {
                otherBucket = otherDueDate.equals(this.today) ? 1 : 2;
            }
            dueOrder = Intrinsics.compare(bucket, otherBucket);
        } else {
            // Without grouping, buckets and quadrants are skipped, so the due-date and id steps
            // decide alone.
            dueOrder = 0;
        }
        if (this.grouped) {
            quadrantOrder = Intrinsics.compare(task.quadrant, other.quadrant);
        }
        if (dueOrder != 0) {
            result = dueOrder;
        } else if (quadrantOrder != 0) {
            result = quadrantOrder;
        } else if (!Intrinsics.areEqual(task.dueDate, other.dueDate)) {
            LocalDate dueDate = task.dueDate;
            if (dueDate != null) {
                LocalDate otherDueDate = other.dueDate;
                result = otherDueDate == null ? -1 : dueDate.compareTo(otherDueDate);
            }
        } else {
            // Equal dates, including both null, fall back to id, reversed so a higher id sorts
            // first.
            result = Intrinsics.compare(other.id, task.id);
        }
        return result;
    }
}

package app.widget;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Immutable snapshot fields. `equals` and `hashCode` cover all four.
 */
public final class TodoWidgetSnapshot {

    public final ZoneId timezone;
    public final Instant generatedAt;
    public final ArrayList items;
    public final ArrayList categories;

    public static final List priorityNames = CollectionsKt.listOf(new String[]{"IMPORTANT_URGENT", "IMPORTANT_NOT_URGENT", "NOT_IMPORTANT_URGENT", "NOT_IMPORTANT_NOT_URGENT"});

    /**
     * Converts using the snapshot's timezone, not the device default.
     */
    public final LocalDate localDateOf(Instant instant) {
        LocalDate localDate = instant.atZone(this.timezone).toLocalDate();
        Intrinsics.checkNotNullExpressionValue(localDate, "toLocalDate(...)");
        return localDate;
    }

    /**
     * Applies the filter to `items` and sorts the matches. `z7` and `localDate` only feed the
     * ordering. Returns an empty list when the narrowed filter is not valid.
     */
    public final List filterItems(TodoWidgetFilter todoWidgetFilter, LocalDate localDate, boolean z7) {
        Set<Long> set = todoWidgetFilter.categoryIds;
        ArrayList arrayList = this.categories;
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add(Long.valueOf(((TodoWidgetCategory) it.next()).id));
        }
        // Drops filter category ids that no longer exist in this snapshot. Filter {1, 5} with
        // categories {1, 2} leaves {1}.
        Set<Long> F7 = CollectionsKt.intersect(set, CollectionsKt.toSet(arrayList2));
        boolean z8 = todoWidgetFilter.allCategories;
        boolean z9 = todoWidgetFilter.uncategorized;
        boolean z10 = todoWidgetFilter.allPriorities;
        Set set2 = todoWidgetFilter.priorities;
        Intrinsics.checkNotNullParameter(set2, "priorities");
        TodoWidgetFilter todoWidgetFilter2 = new TodoWidgetFilter(z8, F7, z9, z10, set2);
        // Validity is checked on the narrowed filter, so removing unknown ids can turn a
        // previously valid filter invalid.
        if (!todoWidgetFilter2.isValid()) {
            return EmptyList.INSTANCE;
        }
        ArrayList arrayList3 = new ArrayList();
        ArrayList arrayList4 = this.items;
        Iterator it2 = arrayList4.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            TodoWidgetTask todoWidgetTask = (TodoWidgetTask) next;
            Intrinsics.checkNotNullParameter(todoWidgetTask, "task");
            if (todoWidgetFilter2.isValid()) {
                if (!todoWidgetFilter2.allCategories) {
                    Number number = todoWidgetTask.tagId;
                    // A task without a tag passes only when uncategorized tasks are selected.
                    if (number == null) {
                        if (!todoWidgetFilter2.uncategorized) {
                            continue;
                        }
                    } else if (!todoWidgetFilter2.categoryIds.contains(number.longValue())) {
                        continue;
                    }
                }
                if (!todoWidgetFilter2.allPriorities) {
                    Integer num = todoWidgetTask.quadrant;
                    // The task's quadrant must be in the selected priorities unless all priorities
                    // are allowed.
                    if (!todoWidgetFilter2.priorities.contains(num)) {
                        continue;
                    }
                }
                arrayList3.add(next);
            }
        }
        // Sorts only the matching tasks, never `items` itself.
        ReminderComparator order = new ReminderComparator(z7, localDate);
        return CollectionsKt.sortedWith(arrayList3, (a, b) -> ((Number) order.invoke(a, b)).intValue());
    }

    public TodoWidgetSnapshot(ZoneId zoneId, Instant instant, ArrayList arrayList, ArrayList arrayList2) {
        this.timezone = zoneId;
        this.generatedAt = instant;
        this.items = arrayList;
        this.categories = arrayList2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodoWidgetSnapshot)) {
            return false;
        }
        TodoWidgetSnapshot todoWidgetSnapshot = (TodoWidgetSnapshot) obj;
        return this.timezone.equals(todoWidgetSnapshot.timezone) && this.generatedAt.equals(todoWidgetSnapshot.generatedAt) && this.items.equals(todoWidgetSnapshot.items) && this.categories.equals(todoWidgetSnapshot.categories);
    }

    public final int hashCode() {
        return this.categories.hashCode() + ((this.items.hashCode() + ((this.generatedAt.hashCode() + (this.timezone.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "TodoWidgetSnapshot(timezone=" + this.timezone + ", generatedAt=" + this.generatedAt + ", items=" + this.items + ", categories=" + this.categories + ")";
    }
}

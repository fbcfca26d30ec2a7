/*
 * Holds one widget data snapshot: a time zone, the instant it was made, a task list and a category
 * list, with equality over all four. filterItems first narrows a filter's chosen categories to
 * those in the snapshot. It keeps tasks whose tag and quadrant the narrowed filter accepts and
 * orders them with ReminderComparator. localDateOf turns instants into calendar dates in the
 * snapshot's zone.
 */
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

public final class TodoWidgetSnapshot {

    /**
     * The zone localDateOf uses to turn an instant into a local date.
     */
    public final ZoneId timezone;
    public final Instant generatedAt;
    public final ArrayList items;
    public final ArrayList categories;

    public static final List priorityNames = CollectionsKt.listOf(new String[]{"IMPORTANT_URGENT", "IMPORTANT_NOT_URGENT", "NOT_IMPORTANT_URGENT", "NOT_IMPORTANT_NOT_URGENT"});

    public final LocalDate localDateOf(Instant instant) {
        LocalDate localDate = instant.atZone(this.timezone).toLocalDate();
        Intrinsics.checkNotNullExpressionValue(localDate, "toLocalDate(...)");
        return localDate;
    }

    /**
     * Applies the filter to `items` and sorts the matches. `grouped` and `localDate` only feed the
     * ordering. Returns an empty list when the narrowed filter is not valid.
     */
    public final List filterItems(TodoWidgetFilter todoWidgetFilter, LocalDate localDate, boolean grouped) {
        // The caller's selected category ids, which may name categories this snapshot does not
        // hold.
        Set<Long> selectedCategoryIds = todoWidgetFilter.categoryIds;
        ArrayList arrayList = this.categories;
        ArrayList categoryIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            categoryIds.add(Long.valueOf(((TodoWidgetCategory) it.next()).id));
        }
        // Drops selected ids that match no category in the snapshot. For example, selected {1, 5}
        // with categories 1 and 2 leaves {1}.
        Set<Long> knownCategoryIds = CollectionsKt.intersect(selectedCategoryIds, CollectionsKt.toSet(categoryIds));
        boolean allCategories = todoWidgetFilter.allCategories;
        boolean uncategorized = todoWidgetFilter.uncategorized;
        boolean allPriorities = todoWidgetFilter.allPriorities;
        Set priorities = todoWidgetFilter.priorities;
        Intrinsics.checkNotNullParameter(priorities, "priorities");
        // The narrowed filter copies every other setting unchanged; only the category id set
        // differs.
        TodoWidgetFilter narrowedFilter = new TodoWidgetFilter(allCategories, knownCategoryIds, uncategorized, allPriorities, priorities);
        if (!narrowedFilter.isValid()) {
            return EmptyList.INSTANCE;
        }
        ArrayList matches = new ArrayList();
        ArrayList arrayList4 = this.items;
        Iterator it2 = arrayList4.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            TodoWidgetTask todoWidgetTask = (TodoWidgetTask) next;
            Intrinsics.checkNotNullParameter(todoWidgetTask, "task");
            if (narrowedFilter.isValid()) {
                // With allCategories off, a task with no tagId passes only when uncategorized is
                // set. A tagged task passes only when its tagId is in the narrowed id set.
                if (!narrowedFilter.allCategories) {
                    Number number = todoWidgetTask.tagId;
                    if (number == null) {
                        if (!narrowedFilter.uncategorized) {
                            continue;
                        }
                    } else if (!narrowedFilter.categoryIds.contains(number.longValue())) {
                        continue;
                    }
                }
                // With allPriorities off, the task's quadrant value must be in the priorities set.
                if (!narrowedFilter.allPriorities) {
                    Integer num = todoWidgetTask.quadrant;
                    if (!narrowedFilter.priorities.contains(num)) {
                        continue;
                    }
                }
                // Matches keep the order of items until the sort below.
                matches.add(next);
            }
        }
        // ReminderComparator takes grouped and localDate and yields a Number, which is adapted to
        // an int comparison. sortedWith returns a new stable-sorted list and leaves items
        // untouched.
        ReminderComparator order = new ReminderComparator(grouped, localDate);
        return CollectionsKt.sortedWith(matches, (a, b) -> ((Number) order.invoke(a, b)).intValue());
    }

    /**
     * The lists are stored as passed, so later changes to them show through this snapshot and its
     * equality.
     */
    public TodoWidgetSnapshot(ZoneId zoneId, Instant instant, ArrayList items, ArrayList categories) {
        this.timezone = zoneId;
        this.generatedAt = instant;
        this.items = items;
        this.categories = categories;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodoWidgetSnapshot)) {
            return false;
        }
        TodoWidgetSnapshot todoWidgetSnapshot = (TodoWidgetSnapshot) obj;
        // Lists compare element by element, so two snapshots are equal only with the same tasks
        // and categories in the same order.
        return this.timezone.equals(todoWidgetSnapshot.timezone) && this.generatedAt.equals(todoWidgetSnapshot.generatedAt) && this.items.equals(todoWidgetSnapshot.items) && this.categories.equals(todoWidgetSnapshot.categories);
    }

    public final int hashCode() {
        // Uses the usual multiplier 31 over timezone, generatedAt, items and categories in that
        // order, the same fields equals compares.
        return this.categories.hashCode() + ((this.items.hashCode() + ((this.generatedAt.hashCode() + (this.timezone.hashCode() * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "TodoWidgetSnapshot(timezone=" + this.timezone + ", generatedAt=" + this.generatedAt + ", items=" + this.items + ", categories=" + this.categories + ")";
    }
}

package app.widget;

import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class TodoWidgetFilter {
    public final boolean allCategories;
    public final Set categoryIds;
    public final boolean uncategorized;
    public final boolean allPriorities;
    public final Set priorities;

    public TodoWidgetFilter(boolean allCategories, Set categoryIds, boolean uncategorized, boolean allPriorities, Set priorities) {
        Intrinsics.checkNotNullParameter(categoryIds, "categoryIds");
        Intrinsics.checkNotNullParameter(priorities, "priorities");
        this.allCategories = allCategories;
        this.categoryIds = categoryIds;
        this.uncategorized = uncategorized;
        this.allPriorities = allPriorities;
        this.priorities = priorities;
    }

    public final boolean isValid() {
        // Fails when no category source is chosen: allCategories is false, categoryIds is empty
        // and uncategorized is false.
        if (!(this.allCategories || !this.categoryIds.isEmpty() || this.uncategorized)) {
            return false;
        }
        // When allPriorities is true the priorities set is ignored. Otherwise {0, 3} passes, while
        // {} fails and {0, 4} fails on the 4.
        if (!this.allPriorities) {
            if (((Set) this.priorities).isEmpty()) {
                return false;
            }
            Iterator iterator = ((Set) this.priorities).iterator();
            while (iterator.hasNext()) {
                int intValue = ((Number) iterator.next()).intValue();
                if (!(intValue >= 0 && intValue < 4)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodoWidgetFilter)) {
            return false;
        }
        TodoWidgetFilter filter = (TodoWidgetFilter) obj;

        if (this.allCategories != filter.allCategories) {
            return false;
        }
        if (!Intrinsics.areEqual(this.categoryIds, filter.categoryIds)) {
            return false;
        }
        if (this.uncategorized != filter.uncategorized) {
            return false;
        }
        if (this.allPriorities != filter.allPriorities) {
            return false;
        }
        if (!Intrinsics.areEqual(this.priorities, filter.priorities)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the five fields in declaration order with multiplier 31. These are the same fields
        // equals compares, so equal filters hash alike.
        int hashCode = Boolean.hashCode(this.allCategories);
        int hashCode2 = this.categoryIds.hashCode();
        int hashCode3 = Boolean.hashCode(this.uncategorized);
        return this.priorities.hashCode() + ((Boolean.hashCode(this.allPriorities) + ((hashCode3 + ((hashCode2 + (hashCode * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "TodoWidgetFilter(allCategories=" + this.allCategories + ", categoryIds=" + this.categoryIds + ", uncategorized=" + this.uncategorized + ", allPriorities=" + this.allPriorities + ", priorities=" + this.priorities + ")";
    }
}

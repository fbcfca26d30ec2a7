/*
 * Immutable value holder for a habit week view (its dates, items, an optional message and a stale
 * flag), compared and hashed by all four fields.
 */
package app.widget;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class HabitWeekProjection {
    public final ArrayList dates;
    public final List items;
    public final String message;
    public final boolean stale;

    /**
     * Each set bit of defaultsMask replaces an argument with its default: bit 2 gives an empty
     * items list, bit 4 a null message and bit 8 stale false. Example: mask 6 keeps dates and
     * stale but stores empty items and no message.
     */
    public HabitWeekProjection(ArrayList dates, List list, String message, boolean stale, int defaultsMask) {
        list = (defaultsMask & 2) != 0 ? EmptyList.INSTANCE : list;
        message = (defaultsMask & 4) != 0 ? null : message;
        stale = (defaultsMask & 8) != 0 ? false : stale;
        this.dates = dates;
        this.items = list;
        this.message = message;
        this.stale = stale;
    }

    public final boolean equals(Object obj) {
        boolean same;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HabitWeekProjection)) {
            return false;
        }
        HabitWeekProjection other = (HabitWeekProjection) obj;
        if (this.dates.equals(other.dates) && this.items.equals(other.items) && Intrinsics.areEqual(this.message, other.message) && this.stale == other.stale) {
            same = true;
        } else {
            same = false;
        }
        if (same) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // Combines the fields as ((dates*31 + items)*31 + message)*31 + stale, with a null message
        // counting as 0; dates and items must be non-null.
        int hashCode = (this.items.hashCode() + (this.dates.hashCode() * 31)) * 31;
        String message = this.message;
        int messageHash = message == null ? 0 : message.hashCode();
        return Boolean.hashCode(this.stale) + ((hashCode + messageHash) * 31);
    }

    public final String toString() {
        return "HabitWeekProjection(dates=" + this.dates + ", items=" + this.items + ", message=" + this.message + ", stale=" + this.stale + ")";
    }
}

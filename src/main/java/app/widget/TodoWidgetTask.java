/*
 * Immutable value holding a task's id, title, quadrant, optional tag id, optional due date and
 * version. equals and hashCode use all six fields, so instances with equal values can stand in for
 * each other as map or set keys.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

import java.time.LocalDate;

public final class TodoWidgetTask {

    public final long id;

    public final String title;

    public final int quadrant;

    /**
     * null when the task has no tag; equals and hashCode treat null as an ordinary value.
     */
    public final Long tagId;

    public final LocalDate dueDate;

    public final long version;

    public TodoWidgetTask(long id, String title, int quadrant, Long tagId, LocalDate dueDate, long version) {
        this.id = id;
        this.title = title;
        this.quadrant = quadrant;
        this.tagId = tagId;
        this.dueDate = dueDate;
        this.version = version;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodoWidgetTask)) {
            return false;
        }
        TodoWidgetTask todoWidgetTask = (TodoWidgetTask) obj;
        // Version is compared too, so two copies differing only in version are unequal.
        if (this.id != todoWidgetTask.id || !Intrinsics.areEqual(this.title, todoWidgetTask.title) || this.quadrant != todoWidgetTask.quadrant || !Intrinsics.areEqual(this.tagId, todoWidgetTask.tagId) || !Intrinsics.areEqual(this.dueDate, todoWidgetTask.dueDate) || this.version != todoWidgetTask.version) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields with a multiplier of 31 in declaration order. title must be non-null,
        // or this line throws NullPointerException.
        int base = (Long.hashCode(this.id) * 31 + this.title.hashCode()) * 31;
        int quadrantHash = (Integer.hashCode(this.quadrant) + base) * 31;
        Long l = this.tagId;
        int tagHash = (quadrantHash + (l == null ? 0 : l.hashCode())) * 31;
        LocalDate localDate = this.dueDate;
        // A null tagId or dueDate contributes 0 to the hash.
        int dateHash = (tagHash + (localDate != null ? localDate.hashCode() : 0)) * 31;
        return Long.hashCode(this.version) + dateHash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TodoWidgetTask(id=");
        sb.append(this.id);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", quadrant=");
        sb.append(this.quadrant);
        sb.append(", tagId=");
        sb.append(this.tagId);
        sb.append("");
        sb.append(this.dueDate);
        sb.append(", version=");
        return sb.append(this.version).append("").toString();
    }
}

package app.widget;

import kotlin.jvm.internal.Intrinsics;

public final class TodoWidgetCategory {
    public final long id;
    public final String name;

    public TodoWidgetCategory(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodoWidgetCategory)) {
            return false;
        }
        TodoWidgetCategory todoWidgetCategory = (TodoWidgetCategory) obj;
        if (this.id != todoWidgetCategory.id || !Intrinsics.areEqual(this.name, todoWidgetCategory.name)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Computed as the id's Long hash times 31 plus the name's hash, so hashing needs a
        // non-null name.
        return this.name.hashCode() + (Long.hashCode(this.id) * 31);
    }

    public final String toString() {
        return "TodoWidgetCategory(id=" + this.id + ", name=" + this.name + ")";
    }
}

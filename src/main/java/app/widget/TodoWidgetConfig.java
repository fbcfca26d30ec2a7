package app.widget;

import kotlin.jvm.internal.Intrinsics;

public final class TodoWidgetConfig {
    public final TodoWidgetFilter filter;
    public final String generation;
    public final String scope;

    public TodoWidgetConfig(String scope, String generation, TodoWidgetFilter filterCriteria) {
        this.scope = scope;
        this.generation = generation;
        this.filter = filterCriteria;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodoWidgetConfig)) {
            return false;
        }
        TodoWidgetConfig todoWidgetConfig = (TodoWidgetConfig) obj;
        if (!Intrinsics.areEqual(this.scope, todoWidgetConfig.scope) || !Intrinsics.areEqual(this.generation, todoWidgetConfig.generation) || !Intrinsics.areEqual(this.filter, todoWidgetConfig.filter)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Computed as (scope*31 + generation)*31 + filter, so all three fields must be non-null
        // here, while equals compares them null-safely with Intrinsics.areEqual.
        return this.filter.hashCode() + (this.scope.hashCode() * 31 + this.generation.hashCode()) * 31;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("TodoWidgetConfig(scope=").append(this.scope).append(", generation=").append(this.generation).append(", filter=");
        builder.append(this.filter);
        builder.append(")");
        return builder.toString();
    }
}

package app.widget;

import app.text.StringFormat;

public final class TodoWidgetConfig {
    public final FilterCriteria filter;
    public final String generation;
    public final String scope;

    public TodoWidgetConfig(String scope, String generation, FilterCriteria filterCriteria) {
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
        // Equal only when scope, generation and filter are all equal.
        if (!Y5.i_2.a(this.scope, todoWidgetConfig.scope) || !Y5.i_2.a(this.generation, todoWidgetConfig.generation) || !Y5.i_2.a(this.filter, todoWidgetConfig.filter)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Needs non-null scope and filter. Objects that are equal per equals hash alike because
        // the same three fields are used.
        return this.filter.hashCode() + StringFormat.combineHash(this.scope.hashCode() * 31, this.generation, 31);
    }

    public final String toString() {
        StringBuilder builder = StringFormat.startBuilder("TodoWidgetConfig(scope=", this.scope, ", generation=", this.generation, ", filter=");
        builder.append(this.filter);
        builder.append(")");
        return builder.toString();
    }
}

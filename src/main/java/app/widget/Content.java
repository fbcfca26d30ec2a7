package app.widget;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Content {
    public final JSONObject state;
    public final String scope;
    public final String owner;
    public final TodoWidgetConfig config;
    public final TodoWidgetSnapshot snapshot;
    /**
     * Nullable, like snapshot; both are handled null-safely in equals, hashCode and toString.
     */
    public final Integer message;

    public Content(
            JSONObject state,
            String scope,
            String owner,
            TodoWidgetConfig config,
            TodoWidgetSnapshot snapshot,
            Integer message
    ) {
        this.state = state;
        this.scope = scope;
        this.owner = owner;
        this.config = config;
        this.snapshot = snapshot;
        this.message = message;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Content)) {
            return false;
        } else {
            Content that = (Content) other;
            // org.json's JSONObject does not override equals, so state matches only when both
            // sides hold the same object.
            if (!Intrinsics.areEqual(this.state, that.state)) {
                return false;
            } else if (!Intrinsics.areEqual(scope, that.scope)) {
                return false;
            } else if (!Intrinsics.areEqual(this.owner, that.owner)) {
                return false;
            } else if (!Intrinsics.areEqual(this.config, that.config)) {
                return false;
            } else if (!Intrinsics.areEqual(this.snapshot, that.snapshot)) {
                return false;
            } else {
                if (!Intrinsics.areEqual(this.message, that.message)) {
                    return false;
                }
                return true;
            }
        }
    }


    @Override
    public final int hashCode() {
        // state, scope, owner and config are dereferenced here, so they must be non-null; a null
        // snapshot or message contributes 0.
        int result = this.state.hashCode();
        result = result * 31 + scope.hashCode();
        result = result * 31 + this.owner.hashCode();
        result = result * 31 + this.config.hashCode();
        result = result * 31 + (this.snapshot == null ? 0 : this.snapshot.hashCode());
        Integer message = this.message;
        result = result * 31 + (message == null ? 0 : message.hashCode());
        return result;
    }


    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Content(state=");
        builder.append(this.state).append(", scope=").append(scope).append(", owner=").append(this.owner);
        builder.append(", config=").append(this.config).append(", snapshot=").append(this.snapshot).append(", message=");
        builder.append(this.message).append(')');
        return builder.toString();
    }
}

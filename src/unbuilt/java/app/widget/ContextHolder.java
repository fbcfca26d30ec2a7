package app.widget;

import android.content.Context;

import Y5.i_2;

/**
 * Holds one Context, set once in the constructor and never reassigned.
 */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        i_2.e(context, "context");
        this.context = context;
    }
}

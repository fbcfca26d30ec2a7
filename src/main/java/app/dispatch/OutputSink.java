package app.dispatch;

/**
 * Carries one object to the code that reads it back: the store holder for its own launches (kind
 * 17), or the store review plugin for the review task (kind 18).
 */
public final class OutputSink {
    public final Object plugin;
    public final int kind;

    public OutputSink(Object plugin, int kind) {
        this.plugin = plugin;
        this.kind = kind;
    }
}

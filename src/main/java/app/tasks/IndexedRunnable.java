package app.tasks;

import io.flutter.plugin.common.MethodChannel;

/** Tells Dart, on the main thread, that the to-do widgets' data changed ("changed" on todo_widgets). */
public final class IndexedRunnable implements Runnable {
    public final MethodChannel channel;
    public final int kind;

    public IndexedRunnable(MethodChannel channel, int kind) {
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public void run() {
        channel.invokeMethod("changed", null);
    }
}

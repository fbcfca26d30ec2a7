package app.widget;

import java.util.concurrent.ThreadFactory;

import org.apache.tika.concurrent.SimpleThreadPoolExecutor;

/**
 * Creates threads by kind: 0 makes the daemon "todo-widget-http-deadline"
 * thread, 1 delegates to {@link SimpleThreadPoolExecutor}, anything else
 * makes the audio track release thread.
 */
public final class ThreadFactoryImpl implements ThreadFactory {
    public final int kind;

    public ThreadFactoryImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0: {
                Thread thread = new Thread(runnable, "todo-widget-http-deadline");
                thread.setDaemon(true);
                return thread;
            }
            case 1:
                return SimpleThreadPoolExecutor.a(runnable);
            default:
                return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
        }
    }
}

/*
 * Shares a cached thread pool for background work and a Handler on the main looper for posting
 * back to the main thread.
 */
package app.widget;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadPools {

    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}

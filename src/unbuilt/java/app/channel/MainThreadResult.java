/*
 * Wraps a channel result so that each reply is posted to the main looper instead of being answered
 * on the calling thread.
 */
package app.channel;

import app.dispatch.TaskRunner;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

public final class MainThreadResult implements MethodChannel.Result {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MethodChannel.Result delegate;

    public MainThreadResult(MethodChannel.Result delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        // A kind 0 task carries the three error values over to the main thread.
        TaskRunnable runnable = new TaskRunnable(this, errorCode, errorMessage, errorDetails, 0);
        this.mainHandler.post(runnable);
    }

    @Override
    public final void success(Object v) {
        TaskRunner task = new TaskRunner(this, v, 14);
        this.mainHandler.post(task);
    }

    @Override
    public final void notImplemented() {
        MethodChannel.Result result = this.delegate;
        // A null delegate fails here on the caller's thread, before anything is posted to the main
        // thread.
        Objects.requireNonNull(result);
        ResultRunnable runnable = new ResultRunnable(0, result);
        this.mainHandler.post(runnable);
    }
}

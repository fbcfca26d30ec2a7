/*
 * Holds task completion state read under lock: completed marks the end, outcome holds a failure
 * and callback the success value. Listeners are wrapped in CompletionListener on
 * TaskExecutors.mainThread, posted to the TaskDispatcher, and fired straight away if the task has
 * already completed. getResult needs completion and throws a stored failure wrapped in
 * TaskExecutionException.
 */
package app.storereview;

import app.dispatch.MultiTypeHolder;
import app.dispatch.OutputSink;
import app.dispatch.TaskExecutionException;

import queue.TaskDispatcher;

import tasks.CompletionListener;
import tasks.FailureCallback;
import tasks.TaskCompletionException;
import tasks.TaskExecutors;
import tasks.TaskResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

public final class ReviewTask {
    // A plain lock for task use; the application context for review requests.
    public final Object lock;
    // A TaskDispatcher for task use; an OutputSink holding the plugin for review requests.
    public final Object executor;
    public Object callback;
    public Serializable outcome;
    public boolean completed;

    public ReviewTask() {
        lock = new Object();
        TaskDispatcher dispatcher = new TaskDispatcher();
        // The dispatcher gets its own lock object, separate from the task's lock.
        dispatcher.lock = new Object();
        executor = dispatcher;
    }

    /**
     * Success means completed with no stored failure.
     */
    public boolean isSuccessful() {
        synchronized (lock) {
            return completed && outcome == null;
        }
    }
    public Object getResult() {
        synchronized (lock) {
            assertComplete();
            final Serializable exception = outcome;
            if (exception != null) {
                throw new TaskExecutionException((Exception) exception);
            }
            return callback;
        }
    }
    public void setException(FailureCallback failureCallback) {
        executeTask(new CompletionListener(TaskExecutors.mainThread, failureCallback));
    }
    public void setResult(TaskResult result) {
        executeTask(new CompletionListener(TaskExecutors.mainThread, result));
    }
    private void executeTask(CompletionListener listener) {
        ((TaskDispatcher) executor).post(listener);
        // Checking after posting lets a listener added to an already finished task still be
        // notified.
        notifyIfComplete();
    }
    /**
     * The lock is released before notifyCompletion, so listeners are notified without holding it.
     */
    public void notifyIfComplete() {
        synchronized (lock) {
            if (!completed) {
                return;
            }
        }
        ((TaskDispatcher) executor).notifyCompletion(this);
    }

    private void assertComplete() {
        Preconditions.checkState("Task is not yet complete", completed);
    }
    /**
     * Throws once the task has completed; e.g. a successful task whose result is 5 gives "Complete
     * with: result 5", while a failure gives "Complete with: failure" with the exception as cause.
     */
    public void assertIncomplete() {
        if (completed) {
            boolean done;
            synchronized (lock) {
                done = completed;
            }
            IllegalStateException error;
            if (done) {
                Exception failure;
                synchronized (lock) {
                    failure = (Exception) outcome;
                }
                String detail = failure == null
                        ? (isSuccessful() ? "result ".concat(String.valueOf(getResult())) : "unknown issue")
                        : "failure";
                error = new TaskCompletionException("Complete with: ".concat(detail), failure);
            } else {
                error = new IllegalStateException("DuplicateTaskCompletionException can only be created from completed Task.");
            }
            throw error;
        }
    }
}

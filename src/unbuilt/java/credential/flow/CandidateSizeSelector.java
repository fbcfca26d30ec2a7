/*
 * Holds four untyped values whose meaning depends on which interface method is called. As a
 * TaskListener, chooseCandidates reads them as a camera spec, a label, a value array and an
 * optional target point. It finds the smallest candidate size that still nearly covers the target,
 * then emits one TaskCandidate per size, flagged by whether that size is no larger. As a
 * FailureCallback, onError reads the same fields as an implementation object, signal, executor and
 * callback, and passes them with the exception to a static method of
 * CredentialProviderPlayServicesImpl. The field types must match the method that will be called,
 * or the casts fail.
 */
package credential.flow;

import app.engine.CameraSpec;
import app.engine.TaskCandidate;
import app.engine.TaskListener;

import batch.TaskBatch;
import batch.TaskFactory;
import batch.TaskResult;

import android.graphics.Point;
import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.concurrent.Executor;

import candidates.CandidateSet;
import candidates.CandidateSize;

import handlers.HandlerFactory;

import tasks.FailureCallback;

import api.Callback;

public final class CandidateSizeSelector implements FailureCallback, TaskListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public CandidateSizeSelector(Object first, Object second, Object third, Object fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public TaskResult chooseCandidates(int index, CandidateSet candidateSet, int[] support) {
        CameraSpec spec = (CameraSpec) this.first;
        String label = (String) this.second;
        int[] values = (int[]) this.third;
        Point target = (Point) this.fourth;
        // index must lie within the value array; it is also copied into every TaskCandidate built
        // below.
        int value = values[index];
        int width;
        // A non-null target overrides the spec's target width and height.
        if (target != null) {
            width = target.x;
        } else {
            width = spec.targetWidth;
        }
        int height;
        if (target != null) {
            height = target.y;
        } else {
            height = spec.targetHeight;
        }
        boolean allowRotation = spec.allowRotation;
        // Smallest pixel count among sizes that cover at least 98% of the fitted bounds
        int maxPixels;
        // A dimension equal to Integer.MAX_VALUE means no bound, so maxPixels stays unlimited and
        // every candidate is marked as fitting.
        if (width != Integer.MAX_VALUE && height != Integer.MAX_VALUE) {
            maxPixels = Integer.MAX_VALUE;
            for (int i = 0; i < candidateSet.length; i++) {
                CandidateSize size = candidateSet.sizes[i];
                int sizeWidth = size.width;
                int sizeHeight = size.height;
                if (sizeWidth > 0 && sizeHeight > 0) {
                    int boundHeight;
                    int boundWidth;
                    // Swap the bounds when rotation is allowed and the orientations differ
                    if (allowRotation && (sizeWidth > sizeHeight ? 1 : 0) != (width > height ? 1 : 0)) {
                        boundHeight = width;
                        boundWidth = height;
                    } else {
                        boundWidth = width;
                        boundHeight = height;
                    }
                    // Cross-multiplying compares aspect ratios without division. For bounds
                    // 1920x1080 and a 4000x3000 size, 4000*1080=4,320,000 is below
                    // 3000*1920=5,760,000, so the height is pinned at 1080 and the width comes
                    // from HandlerFactory.ceilDivide(4,320,000, 3000), giving a fitted point of
                    // 1440x1080.
                    int scaledWidth = sizeWidth * boundHeight;
                    int scaledHeight = sizeHeight * boundWidth;
                    Point fitted;
                    if (scaledWidth >= scaledHeight) {
                        fitted = new Point(boundWidth, HandlerFactory.ceilDivide(scaledHeight, sizeWidth));
                    } else {
                        fitted = new Point(HandlerFactory.ceilDivide(scaledWidth, sizeHeight), boundHeight);
                    }
                    int currentWidth = size.width;
                    int pixels = currentWidth * sizeHeight;
                    // A size qualifies when each side reaches 98% of the fitted side, truncated.
                    // For a fitted 1440x1080 that means at least 1411 wide and 1058 high. The
                    // smallest qualifying pixel count becomes maxPixels; sizes with a non-positive
                    // side were already skipped.
                    if (currentWidth >= (int) (fitted.x * 0.98F) && sizeHeight >= (int) (fitted.y * 0.98F) && pixels < maxPixels) {
                        maxPixels = pixels;
                    }
                }
            }
        } else {
            maxPixels = Integer.MAX_VALUE;
        }
        TaskBatch batch = TaskFactory.newBatch();
        for (int i = 0; i < candidateSet.length; i++) {
            CandidateSize size = candidateSet.sizes[i];
            int sizeWidth = size.width;
            int sizeHeight;
            int pixels;
            // A side of -1 marks an unknown size; such a candidate fits only when maxPixels is
            // unlimited.
            if (sizeWidth != -1 && (sizeHeight = size.height) != -1) {
                pixels = sizeWidth * sizeHeight;
            } else {
                pixels = -1;
            }
            // If no size qualified, maxPixels is still Integer.MAX_VALUE and every candidate fits.
            boolean fits = maxPixels == Integer.MAX_VALUE || pixels != -1 && pixels <= maxPixels;
            // support is read at the same index as the size, so it must be at least
            // candidateSet.length long.
            batch.add(new TaskCandidate(index, candidateSet, i, spec, support[i], label, value, fits));
        }
        return batch.build();
    }

    @Override
    public void onError(Exception exc) {
        // Here the four fields must hold an implementation object, a signal, an executor and a
        // callback; an instance built for chooseCandidates fails these casts.
        CredentialProviderPlayServicesImpl.$r8$lambda$KPnyPsbzUo0kEQwputkdgA68I1Y((CredentialProviderPlayServicesImpl) this.first, (CancellationSignal) this.second, (Executor) this.third, (Callback) this.fourth, exc);
    }
}

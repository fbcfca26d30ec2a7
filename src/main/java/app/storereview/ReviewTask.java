/*
 * Runs the in-app review flow for the "huawei" channel, one request at a time. requestReview
 * checks buildReviewIntent, records the pending callback, URL and fallback flag, then starts the
 * intent with request code 24996. onActivityResult turns the returned code into a result map, and
 * completeWith clears the pending state before answering. If no intent can be built or the launch
 * throws, it falls back to MultiTypeHolder.requestReview or reports unavailable or failed. The
 * current Activity is read from the plugin held by the OutputSink.
 */
package app.storereview;

import app.dispatch.MultiTypeHolder;
import app.dispatch.OutputSink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Holds the single pending Huawei review request.
 */
public final class ReviewTask {
    // The application context.
    public final Object lock;
    // An OutputSink holding the plugin.
    public final Object executor;
    /**
     * The pending ResultCallback, at most one at a time.
     */
    public Object callback;
    /**
     * The store URL of the pending request.
     */
    public Serializable outcome;
    /**
     * Whether falling back to the store page is allowed.
     */
    public boolean completed;

    public ReviewTask(Context context, OutputSink plugin) {
        lock = context;
        executor = plugin;
    }

    /**
     * The pending fields are cleared before delivering, so the slot is free as soon as the answer
     * goes out. A call with nothing pending sends nothing. completed is left as is and rewritten
     * by the next request.
     */
    public void completeWith(HashMap<String, Object> payload) {
        ResultCallback targetEx = (ResultCallback) callback;
        callback = null;
        outcome = null;
        if (targetEx != null) {
            targetEx.deliver(payload);
        }
    }

    /**
     * The plugin removes its result listener on a full detach, so the result that would finish the
     * request can no longer arrive; the caller is answered now instead.
     */
    void onDetachedFlutterHost() {
        if (callback != null) {
            completeWith(MultiTypeHolder.buildResult(true, "failed", null, "review_host_detached"));
        }
    }

    public void requestReview(final String storeUrl, final boolean fallbackAllowed, final ResultCallback resultCallback) {
        Context context = (Context) lock;
        // A second request while one is pending is refused with review_in_progress and does not
        // disturb the first.
        if (callback != null) {
            resultCallback.deliver(MultiTypeHolder.buildResult(true, "failed", null, "review_in_progress"));
            return;
        }
        StoreReviewPlugin plugin = (StoreReviewPlugin) ((OutputSink) executor).plugin;
        Activity activity = plugin.activityBinding == null ? null : plugin.activityBinding.getActivity();

        final Intent reviewIntent = buildReviewIntent(activity, storeUrl);
        if (reviewIntent == null) {
            if (fallbackAllowed) {
                resultCallback.deliver(new MultiTypeHolder(context, activity).requestReview("huawei", storeUrl));
            } else {
                resultCallback.deliver(MultiTypeHolder.buildResult(true, "unavailable", null, "review_unavailable"));
            }
            return;
        }

        // State is stored before launching so onActivityResult finds it; if the launch throws,
        // completeWith clears it again.
        callback = resultCallback;
        outcome = storeUrl;
        completed = fallbackAllowed;
        try {
            // activity is non-null here because buildReviewIntent returns null without one; the
            // request code must match the check in onActivityResult.
            activity.startActivityForResult(reviewIntent, 24996);
            Log.i("AppStoreReview", "huawei review requested");
        } catch (RuntimeException e) {
            Log.i("AppStoreReview", "huawei review launch failed: ".concat(e.getClass().getSimpleName()));
            if (fallbackAllowed) {
                completeWith(new MultiTypeHolder(context, activity).requestReview("huawei", storeUrl));
            } else {
                completeWith(MultiTypeHolder.buildResult(true, "failed", null, "review_launch_failed"));
            }
        }
    }

    boolean canRequestReview(final String storeUrl) {
        StoreReviewPlugin plugin = (StoreReviewPlugin) ((OutputSink) executor).plugin;
        Activity activity = plugin.activityBinding == null ? null : plugin.activityBinding.getActivity();
        return buildReviewIntent(activity, storeUrl) != null;
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are not this task's; 24995 is still reported as handled,
        // and every other code is left to other listeners.
        if (requestCode != 24996) {
            return requestCode == 24995;
        }
        Context context = (Context) lock;
        ResultCallback resultCallback = (ResultCallback) callback;
        // Nothing is pending, so the result is not consumed.
        if (resultCallback == null) {
            return false;
        }
        Log.i("AppStoreReview", "huawei review resultCode=" + resultCode);
        // Without fallback, 102 and 103 map to submitted, 108 to dismissed and any other code to
        // failed; e.g. resultCode 0 gives failed with reason review_result_0.
        if (!completed) {
            completeWith(MultiTypeHolder.buildResult(true, resultCode == 102 || resultCode == 103 ? "submitted" : (resultCode == 108 ? "dismissed" : "failed"), null, "review_result_" + resultCode));
            return true;
        }
        // With fallback, 102, 103 and 108 report openedReview with the stored URL, tagged
        // review_cancelled for 108; any other code opens the store page instead.
        if (resultCode == 102 || resultCode == 103 || resultCode == 108) {
            completeWith(MultiTypeHolder.buildResult(true, "openedReview", (String) outcome, resultCode == 108 ? "review_cancelled" : "review_completed"));
            return true;
        }
        StoreReviewPlugin plugin = (StoreReviewPlugin) ((OutputSink) executor).plugin;
        Activity activity = plugin.activityBinding == null ? null : plugin.activityBinding.getActivity();
        completeWith(new MultiTypeHolder(context, activity).requestReview("huawei", (String) outcome));
        return true;
    }

    public Intent buildReviewIntent(Activity activity, String storeUrl) {
        Context context = (Context) lock;
        Uri uri = storeUrl == null ? null : Uri.parse(storeUrl);
        MultiTypeHolder storeHelper = new MultiTypeHolder(context, activity);
        Intent reviewIntent = new Intent("com.huawei.appmarket.intent.action.guidecomment").setPackage("com.huawei.appmarket");
        // A null result means the review flow can't be used: no Activity, a URL that isn't a
        // details URI whose id parameter is this app's package name, an appmarket version code
        // below 110302302, or no activity resolving the action.
        if (activity == null
                || !MultiTypeHolder.isDetailsUri(uri) || !context.getPackageName().equals(uri.getQueryParameter("id"))
                || storeHelper.getVersionCode("com.huawei.appmarket") < 110302302L
                || reviewIntent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return reviewIntent;
    }
}

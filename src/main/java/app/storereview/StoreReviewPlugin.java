/*
 * Flutter plugin behind the "app_store_review" channel. It sends method calls to MultiTypeHolder
 * for store-listing and review intents, to ReviewTask for the "huawei" review flow, and to
 * findMarketHandler for market URLs. The lifecycle callbacks keep the application context, the
 * Activity binding and the ReviewTask in step. ReviewTask reads activityBinding back through the
 * OutputSink built in onAttachedToEngine. Activity results arrive through onActivityResult and are
 * forwarded to ReviewTask, which answers its pending Result there.
 */
package app.storereview;

import app.dispatch.MultiTypeHolder;
import app.dispatch.OutputSink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StoreReviewPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {
    public MethodChannel channel;
    public Context context;
    /**
     * Null while no Activity is attached; each reader checks it before getActivity(), and
     * ReviewTask reaches it through the OutputSink.
     */
    public ActivityPluginBinding activityBinding;

    public ReviewTask reviewTask;

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a ReviewTask, only request code 24995 is reported as handled, matching
        // ReviewTask's own answer for it.
        if (reviewTask != null) {
            return reviewTask.onActivityResult(requestCode, resultCode, data);
        }
        return requestCode == 24995;
    }

    @Override
    public final void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        // ReviewTask casts the OutputSink's plugin field back to this class to read the current
        // Activity on each request.
        reviewTask = new ReviewTask(context, new OutputSink(this, 18));
        channel = new MethodChannel(binding.getBinaryMessenger(), "app_store_review");
        channel.setMethodCallHandler(this);
    }

    @Override
    public final void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activityBinding = binding;
        // Registering here lets the result of ReviewTask's startActivityForResult reach
        // onActivityResult.
        binding.addActivityResultListener(this);
    }

    @Override
    public final void onDetachedFromActivity() {
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(this);
        }
        activityBinding = null;
        // A full detach answers a pending review with a failure. The config-change detach below
        // does not, since the reattach registers the listener again and the result can still
        // arrive.
        if (reviewTask != null) {
            reviewTask.onDetachedFlutterHost();
        }
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(this);
        }
        activityBinding = null;
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public final void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // The activity detach runs first so a pending review is answered while reviewTask is still
        // set.
        onDetachedFromActivity();
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
        context = null;
        reviewTask = null;
    }

    @Override
    public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("openStoreReview".equals(call.method)) {
            String packageChannel = call.argument("packageChannel");
            // For "huawei", ReviewTask runs with fallback allowed and mode 0, so Dart receives the
            // whole result map; other channels get MultiTypeHolder.requestReview's map straight
            // away.
            if ("huawei".equals(packageChannel)) {
                reviewTask.requestReview(call.<String>argument("storeUrl"), true, new ResultCallback(0, result));
                return;
            }
            Activity activity = activityBinding == null ? null : activityBinding.getActivity();
            result.success(new MultiTypeHolder(context, activity).requestReview(packageChannel, call.<String>argument("storeUrl")));
            return;
        }
        switch (call.method) {
            case "canOpenStoreListing":
            case "requestInAppReview":
            case "openStoreListing":
            case "canRequestInAppReview": {
                String packageChannel = call.argument("packageChannel");
                String storeUrl = call.argument("storeUrl");
                Activity activity = activityBinding == null ? null : activityBinding.getActivity();
                MultiTypeHolder holder = new MultiTypeHolder(context, activity);
                switch (call.method) {
                    case "canOpenStoreListing":
                        result.success(holder.isExportedActivity(holder.buildStoreIntent(packageChannel, storeUrl)));
                        break;
                    case "canRequestInAppReview":
                        // "google_play" always reports false; "huawei" uses ReviewTask's intent
                        // checks; other channels need a review intent that resolves to an exported
                        // activity.
                        if ("google_play".equals(packageChannel)) {
                            result.success(false);
                        } else if ("huawei".equals(packageChannel)) {
                            result.success(reviewTask.canRequestReview(storeUrl));
                        } else {
                            result.success(holder.isExportedActivity(holder.buildReviewIntent(packageChannel, storeUrl == null ? null : Uri.parse(storeUrl), holder.findInstalledStore(packageChannel))));
                        }
                        break;
                    case "openStoreListing": {
                        Intent storeIntent = holder.buildStoreIntent(packageChannel, storeUrl);
                        // False when no store intent can be built for the channel and URL,
                        // otherwise whatever launchIntent reports.
                        result.success(storeIntent != null && holder.launchIntent(storeIntent, false));
                        break;
                    }
                    case "requestInAppReview":
                        // Results here are status strings. "google_play" is always unavailable.
                        // "huawei" runs ReviewTask without fallback and in mode 1, so only the
                        // status reaches Dart. Other channels are unavailable, requested or failed
                        // depending on the export check and the launch.
                        if ("google_play".equals(packageChannel)) {
                            result.success("unavailable");
                        } else if ("huawei".equals(packageChannel)) {
                            reviewTask.requestReview(storeUrl, false, new ResultCallback(1, result));
                        } else {
                            Intent reviewIntent = holder.buildReviewIntent(packageChannel, storeUrl == null ? null : Uri.parse(storeUrl), holder.findInstalledStore(packageChannel));
                            result.success(holder.isExportedActivity(reviewIntent)
                                    ? (holder.launchIntent(reviewIntent, true) ? "requested" : "failed")
                                    : "unavailable");
                        }
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
                break;
            }
            case "openMarket": {
                String url = call.argument("url");
                final ResolveInfo handler = findMarketHandler(url);
                boolean success = false;
                // The intent is pinned to the handler's package so the URL opens in that app and
                // not a browser; FLAG_ACTIVITY_NEW_TASK is required because context is the
                // application context.
                if (handler != null && handler.activityInfo != null) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    viewIntent.setPackage(handler.activityInfo.packageName);
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(viewIntent);
                        success = true;
                        Log.i("AppStoreReview", "openMarket: opened with " + handler.activityInfo.packageName);
                    } catch (Exception e) {
                        Log.i("AppStoreReview", "openMarket: launch failed for " + handler.activityInfo.packageName);
                    }
                } else {
                    Log.i("AppStoreReview", "openMarket: no handler for url=" + url);
                }
                // success stays false when no handler exists or the launch throws, so the Result
                // is answered exactly once either way.
                result.success(success);
                break;
            }
            case "canOpenMarket":
                // Same lookup as openMarket, without launching.
                result.success(findMarketHandler(call.<String>argument("url")) != null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    // Finds an app other than a browser that can open the given URL.
    public final ResolveInfo findMarketHandler(final String url) {
        // A null context after engine detach, or a null or blank URL, yields null.
        if (context == null || url == null || url.trim().isEmpty()) {
            return null;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (handlers == null || handlers.isEmpty()) {
            return null;
        }
        // Browser packages are collected by resolving a plain http URL; a set drops duplicates
        // when one package has several browser activities.
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost"));
        final List<ResolveInfo> browserApps = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        final List<String> browserPackages = new ArrayList<>();
        if (browserApps != null && !browserApps.isEmpty()) {
            final java.util.Set<String> pkgs = new HashSet<>();
            for (ResolveInfo info : browserApps) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo != null) {
                    pkgs.add(activityInfo.packageName);
                }
            }
            browserPackages.addAll(pkgs);
        }
        // Handlers are tried in the order queryIntentActivities returns them; e.g. for a browser
        // followed by a store app, the store app's entry is returned, and if every handler is a
        // browser the result is null.
        for (ResolveInfo info : handlers) {
            if (info.activityInfo == null) continue;
            if (browserPackages.contains(info.activityInfo.packageName)) continue;
            return info;
        }
        return null;
    }
}

/*
 * Answers the "app_store_review" method channel by checking for, or launching, an app other than a
 * web browser that can view a given URL. Attaching to the engine stores the application context
 * and registers this handler, and detaching clears both, after which every lookup returns null.
 * findMarketHandler queries the activities for the URL, drops any package that also handles a
 * plain http URL, and returns the first one left. openMarket launches that package, while
 * canOpenMarket only reports whether such a package exists.
 */
package app.storereview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppStoreReviewPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  public MethodChannel channel;
  public Context context;

  /**
   * Returns false when no non-browser handler is found or startActivity throws. Otherwise the
   * intent is pinned to the found package so only that app receives it.
   */
  public final boolean openMarket(String url) {
    ResolveInfo handler = findMarketHandler(url);
    if (handler == null || handler.activityInfo == null) {
      Log.i("AppStoreReview", "openMarket: no handler for url=" + url);
      return false;
    }

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.setPackage(handler.activityInfo.packageName);
    // The stored context is the application context, not an Activity, and Android requires
    // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    try {
      context.startActivity(intent);
      Log.i("AppStoreReview", "openMarket: opened with " + handler.activityInfo.packageName);
      return true;
    } catch (Exception e) {
      Log.i("AppStoreReview", "openMarket: launch failed for " + handler.activityInfo.packageName);
      return false;
    }
  }

  /**
   * Collects the package names that resolve a plain http URL. The set drops duplicates when one
   * package registers several matching activities, and a null or empty query result gives an empty
   * list.
   */
  public final List<String> getBrowserPackages(PackageManager packageManager) {
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost"));
    List<ResolveInfo> list = packageManager.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
    if (list == null || list.isEmpty()) return new ArrayList<>();

    Set<String> browsers = new HashSet<>();
    for (ResolveInfo resolveInfo : list) {
      if (resolveInfo.activityInfo != null) {
        browsers.add(resolveInfo.activityInfo.packageName);
      }
    }
    return new ArrayList<>(browsers);
  }

  public final ResolveInfo findMarketHandler(String url) {
    // A detached plugin, a null URL and a blank URL all yield null, so canOpenMarket answers false
    // without querying the package manager.
    if (context == null || url == null || url.trim().isEmpty()) {
      return null;
    }

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> resolveInfoList =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    if (resolveInfoList == null || resolveInfoList.isEmpty()) {
      return null;
    }

    // Handlers that are plain web browsers do not count as a market.
    List<String> excluded = getBrowserPackages(packageManager);
    // Order follows queryIntentActivities. For example, if the results are a browser and then a
    // store app, the browser is skipped and the store app is returned.
    for (ResolveInfo resolveInfo : resolveInfoList) {
      if (resolveInfo.activityInfo != null
              && !excluded.contains(resolveInfo.activityInfo.packageName)) {
        return resolveInfo;
      }
    }

    return null;
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    context = binding.getApplicationContext();
    channel = new MethodChannel(binding.getBinaryMessenger(), "app_store_review");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    if (channel != null) {
      channel.setMethodCallHandler(null);
      channel = null;
    }
    context = null;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if ("openMarket".equals(call.method)) {
      // A missing url argument arrives as null, which findMarketHandler rejects, so the reply is
      // false.
      String url = call.argument("url");
      result.success(openMarket(url));
    } else if ("canOpenMarket".equals(call.method)) {
      String url = call.argument("url");
      result.success(findMarketHandler(url) != null);
    } else {
      result.notImplemented();
    }
  }
}

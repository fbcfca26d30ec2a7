/*
 * Opens an app store's review page or listing page for the running app, given a store key and a
 * store details URI. requestReview is the entry point. It maps the key to candidate store packages
 * and picks the first one installed, using getVersionCode. It then tries a review deep link gated
 * on that store's version code, and falls back to a listing intent. Each outcome is reported as a
 * map of handled, status, url and reason. Every launch goes through launchIntent, which requires
 * the intent to resolve to an exported activity. primary must hold a Context; secondary holds an
 * Activity or null.
 */
package app.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class MultiTypeHolder {
    /**
     * kind is 15, from the one constructor: primary is the application context, secondary the
     * activity and tertiary an OutputSink holding this holder.
     */
    public final int kind;

    /**
     * Untyped slots: methods here cast primary to Context and secondary to Activity, and reach
     * tertiary only as an OutputSink whose plugin is cast back to this class.
     */
    public Object primary, secondary, tertiary;

    public MultiTypeHolder(Context context, Activity activity) {
        kind = 15;
        primary = context;
        secondary = activity;
        tertiary = new OutputSink(this, 17);
    }

    /**
     * Only activities matching the default category are considered. If the intent resolves to
     * nothing, or to an activity that is not exported, the result is false, so launchIntent
     * returns false before any start call.
     */
    public boolean isExportedActivity(Intent intent) {
        if (intent == null) {
            return false;
        }
        Context context = (Context) primary;
        ActivityInfo activityInfo = intent.resolveActivityInfo(
                context.getPackageManager(),
                PackageManager.MATCH_DEFAULT_ONLY);
        return activityInfo != null && activityInfo.exported;
    }

    /**
     * Starting from a plain context needs FLAG_ACTIVITY_NEW_TASK, so the flag is added when there
     * is no activity and no result is wanted, even if the export check then fails. Returns true
     * only when the start call completed without a RuntimeException.
     */
    public boolean launchIntent(Intent intent, boolean forResult) {
        if (!forResult && (Activity) secondary == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (!isExportedActivity(intent)) {
            return false;
        }

        // Activity and context are read through the sink's plugin field, not from this holder's own
        // fields. A launch for a result with no activity throws NullPointerException, which is
        // caught here and returns false.
        try {
            Activity activity = (Activity) ((MultiTypeHolder)((OutputSink) tertiary).plugin).secondary;
            if (forResult) {
                // Any result from the review page comes back to the activity's onActivityResult
                // under request code 24995.
                activity.startActivityForResult(intent, 24995);
            } else if (activity != null) {
                activity.startActivity(intent);
            } else {
                ((Context) ((MultiTypeHolder)((OutputSink) tertiary).plugin).primary).startActivity(intent);
            }
            return true;
        } catch (RuntimeException exception) {
            Log.i("AppStoreReview", "store launch failed: " + exception.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Returns -1 for a package that is not installed; findInstalledStore counts any value of 0 or
     * more as installed.
     */
    public long getVersionCode(String packageName) {
        try {
            PackageManager packageManager = ((Context) primary).getPackageManager();
            // API 28 added getLongVersionCode, which also carries the major version in its upper
            // 32 bits; older releases only have the int versionCode.
            if (Build.VERSION.SDK_INT >= 28) {
                return packageManager.getPackageInfo(packageName, 0).getLongVersionCode();
            }

            @SuppressWarnings("deprecation")
            int versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            return -1L;
        }
    }

    /**
     * Candidates are checked in the listed order and the first installed one wins. For a key with
     * two packages where only the second is installed, the second is returned. Returns null for an
     * unknown key or when none is installed.
     */
    public String findInstalledStore(String store) {
        String[] packages = storePackageNames(store);
        if (packages == null) {
            return null;
        }
        for (String packageName : packages) {
            if (getVersionCode(packageName) >= 0) {
                return packageName;
            }
        }
        return null;
    }

    /**
     * A review intent needs an activity, because requestReview launches it for a result. It also
     * needs a valid details URI whose id equals this app's own package name, so only the running
     * app can be targeted.
     */
    public Intent buildReviewIntent(String store, Uri storeUri, String packageName) {
        if ((Activity) secondary == null
                || packageName == null
                || !isDetailsUri(storeUri)) {
            return null;
        }

        String appId = storeUri.getQueryParameter("id");
        if (!((Context) primary).getPackageName().equals(appId)) {
            return null;
        }

        // The store's version code decides whether a review link is offered. With a threshold of
        // 5020, version code 5019 gets null and 5020 gets the link. A null reviewUri, also
        // produced for keys without a case, makes the caller fall back to the listing.
        long installedVersionCode = getVersionCode(packageName);
        Uri reviewUri =
                switch (store) {
                    case "oppo" -> installedVersionCode >= 84000L
                            ? new Uri.Builder()
                                    .scheme("oaps")
                                    .authority("mk")
                                    .path("/developer/comment")
                                    .appendQueryParameter("pkg", appId)
                                    .build()
                            : null;
                    case "vivo" -> installedVersionCode >= 5020L
                            ? new Uri.Builder()
                                    .scheme("market")
                                    .authority("details")
                                    .appendQueryParameter("id", appId)
                                    .appendQueryParameter("th_name", "need_comment")
                                    .build()
                            : null;
                    case "honor" -> installedVersionCode >= 160036301L
                            ? new Uri.Builder()
                                    .scheme("market")
                                    .authority("comment")
                                    .appendQueryParameter("id", appId)
                                    .build()
                            : null;
                    default -> null;
                };
        if (reviewUri == null) {
            return null;
        }
        // setPackage pins the intent to the detected store, so other apps handling the same scheme
        // cannot receive it.
        return new Intent(Intent.ACTION_VIEW, reviewUri)
                .setPackage(packageName)
                .addCategory(Intent.CATEGORY_DEFAULT);
    }

    public Intent buildStoreIntent(String store, String storeUrl) {
        Uri storeUri = storeUrl == null ? null : Uri.parse(storeUrl);
        String packageName = findInstalledStore(store);
        if (!isDetailsUri(storeUri) || packageName == null) {
            return null;
        }

        String appId = storeUri.getQueryParameter("id");
        if ("huawei".equals(store)) {
            return new Intent("com.huawei.appmarket.intent.action.AppDetail")
                    .setPackage(packageName)
                    .putExtra("APP_PACKAGENAME", appId);
        }
        return new Intent(Intent.ACTION_VIEW)
                .setData(storeUri.buildUpon().clearQuery().fragment(null).appendQueryParameter("id", appId).build())
                .setPackage(packageName);
    }

    /**
     * An unknown key or an invalid URI gives handled=false; every other outcome is handled=true.
     * The order of attempts is review page, then the store-specific detail action, then a plain
     * VIEW. For an opened listing, url holds the caller's original storeUrl rather than the intent
     * data.
     */
    public HashMap requestReview(String store, String storeUrl) {
        String[] packages = storePackageNames(store);
        Uri storeUri = storeUrl == null ? null : Uri.parse(storeUrl);
        if (packages == null || !isDetailsUri(storeUri)) {
            return buildResult(false, "failed", null, "unsupported_target");
        }
        String packageName = findInstalledStore(store);
        if (packageName == null) {
            return buildResult(true, "failed", null, "store_not_installed");
        }

        // isDetailsUri has already ensured this id is present and not blank.
        String appId = storeUri.getQueryParameter("id");

        Intent reviewIntent = buildReviewIntent(store, storeUri, packageName);
        if (reviewIntent != null && launchIntent(reviewIntent, /* forResult= */ true)) {
            return buildResult(true, "openedReview", reviewIntent.getData().toString(), "review_requested");
        }

        if ("huawei".equals(store)
                && launchIntent(
                        new Intent("com.huawei.appmarket.intent.action.AppDetail").setPackage(packageName).putExtra("APP_PACKAGENAME", appId),
                        /* forResult= */ false)) {
            return buildResult(true, "openedStore", storeUrl, "listing_fallback");
        }

        // This last fallback passes the caller's URI unchanged, query and fragment included,
        // unlike buildStoreIntent.
        Intent storeIntent =
                new Intent(Intent.ACTION_VIEW)
                        .setData(storeUri)
                        .setPackage(packageName);
        return launchIntent(storeIntent, /* forResult= */ false)
                ? buildResult(true, "openedStore", storeUrl, "listing_fallback")
                : buildResult(true, "failed", null, "store_launch_failed");
    }

    /**
     * Returns null for a null or unknown key, which callers treat as unsupported. Only one key
     * lists two packages, and they are checked in array order.
     */
    public static String[] storePackageNames(String store) {
        if (store == null) {
            return null;
        }
        switch (store) {
            case "wandoujia":
                return new String[] {"com.wandoujia.phoenix2"};
            case "huawei":
                return new String[] {"com.huawei.appmarket"};
            case "xiaomi":
                return new String[] {"com.xiaomi.market"};
            case "yingyongbao":
                return new String[] {"com.tencent.android.qqdownloader"};
            case "google_play":
                return new String[] {"com.android.vending"};
            case "oppo":
                return new String[] {"com.heytap.market", "com.oppo.market"};
            case "vivo":
                return new String[] {"com.bbk.appstore"};
            case "anzhi":
                return new String[] {"cn.goapk.market"};
            case "baidu":
                return new String[] {"com.baidu.appsearch"};
            case "honor":
                return new String[] {"com.hihonor.appmarket"};
            case "meizu":
                return new String[] {"com.meizu.mstore"};
            case "qihoo360":
                return new String[] {"com.qihoo.appstore"};
            default:
                return null;
        }
    }

    public static boolean isDetailsUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return uri != null
                && "details".equals(uri.getHost())
                && ("market".equals(scheme)
                        || "appmarket".equals(scheme)
                        || "mimarket".equals(scheme)
                        || "honormarket".equals(scheme))
                && uri.getQueryParameter("id") != null
                && !uri.getQueryParameter("id").trim().isEmpty();
    }

    /**
     * A raw HashMap with exactly four keys; url is null on every failed outcome.
     */
    public static HashMap buildResult(boolean handled, String status, String openedUrl, String reason) {
        HashMap result = new HashMap<>();
        result.put("handled", handled);
        result.put("status", status);
        result.put("url", openedUrl);
        result.put("reason", reason);
        return result;
    }
}

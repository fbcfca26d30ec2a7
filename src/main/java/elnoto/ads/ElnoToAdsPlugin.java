/*
 * Connects the Flutter channel "elnoto_ads" to the ad SDK and registers the native ad view
 * factory. initAfterPrivacyAgreed reads the app id and name from manifest meta-data and the
 * privacy flags from Dart, then starts the SDK. showSplashAd is refused until that start has
 * succeeded. A splash loads into a full-screen FrameLayout overlaid on the activity content, and
 * its held Dart result is answered when the ad closes or fails. State shared across calls is
 * sdkReady plus the single-splash fields pendingResult, splashAd and splashContainer. finishSplash
 * is the one teardown path for load and render failures, show errors, cancellation, ad close and
 * activity detach.
 */
package elnoto.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationSplashManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.Objects;

public final class ElnoToAdsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private static final String TAG = "ElnoToAds";
    private static final String CHANNEL = "elnoto_ads";

    // Meta-data keys
    private static final String META_APP_ID = "ELNOTO_APP_ID";
    private static final String META_APP_NAME = "ELNOTO_APP_NAME";
    private static final String META_SPLASH_CODE_ID = "ELNOTO_SPLASH_CODE_ID";

    /**
     * Manifest values equal to these literal strings count as unconfigured, just like missing or
     * blank values.
     */
    private static final String PH_APP_ID = "__ELNOTO_APP_ID__";
    private static final String PH_SPLASH_CODE_ID = "__ELNOTO_SPLASH_CODE_ID__";

    public MethodChannel channel;

    public Context context;
    public Activity activity;

    /**
     * Set only by the SDK start success callback and reset on failure or exception; detaching from
     * the engine leaves it unchanged.
     */
    public boolean sdkReady = false;

    // Splash state (single shot)
    public MethodChannel.Result pendingResult;
    /**
     * Overlay added to the activity's android.R.id.content view while a splash is shown; it is
     * null when no overlay is attached.
     */
    public FrameLayout splashContainer;
    public CSJSplashAd splashAd;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The application context is kept for meta-data reads in initSdk; once the engine detaches
        // it is null and initSdk answers NO_CONTEXT.
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);

        // Native Flutter Widget：广告视图
        binding
                .getPlatformViewRegistry()
                .registerViewFactory(
                        "elnoto_ads/native_ad",
                        new elnoto.ads.NativeAdViewFactory(binding.getBinaryMessenger()));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (channel != null) channel.setMethodCallHandler(null);
        channel = null;
        context = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The overlay lives in the old activity's view tree, so a pending splash is torn down and
        // its Dart call answered false before the activity goes away.
        finishSplash(false);
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        finishSplash(false);
        activity = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method == null) {
            result.notImplemented();
            return;
        }
        switch (call.method) {
            case "initAfterPrivacyAgreed":
                initSdk(call, result);
                break;
            case "showSplashAd":
                showSplashAd(call, result);
                break;
            case "cancelSplashAd":
                cancelSplash(result);
                break;
            case "getSdkVersion":
                result.success(getSdkVersion());
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    public final void cancelSplash(MethodChannel.Result result) {
        // When all three splash fields are null no splash exists, so the call answers false;
        // otherwise the pending showSplashAd call is answered false and this call answers true.
        if (pendingResult == null && splashAd == null && splashContainer == null) {
            // Nothing to cancel.
            result.success(false);
            return;
        }
        finishSplash(false);
        result.success(true);
    }

    public final void removeSplashContainer() {
        Activity act = activity;
        if (act == null) return;

        // View removal must run on the main thread, so an off-thread call re-posts itself and
        // returns; splashContainer is then cleared later by the posted run.
        if (!Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
            act.runOnUiThread(this::removeSplashContainer);
            return;
        }

        FrameLayout container = splashContainer;
        if (container == null) return;

        ViewParent parent = container.getParent();
        // The parent can be null if the container was never attached or was already removed, and
        // then only the field is cleared.
        ViewGroup group = (parent instanceof ViewGroup) ? (ViewGroup) parent : null;
        if (group != null) group.removeView(container);

        splashContainer = null;
    }

    public final FrameLayout ensureContainer(Activity act) {
        FrameLayout container = splashContainer;
        // Reusing the field keeps a second show from stacking another overlay on the content view.
        if (container != null) return container;

        container = new FrameLayout(act);
        container.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added last to the content FrameLayout with MATCH_PARENT, the container draws above the
        // Flutter view and covers the whole screen.
        ViewGroup contentView = act.findViewById(android.R.id.content);
        contentView.addView(container);

        splashContainer = container;
        return container;
    }

    public final void finishSplash(boolean success) {
        // The result is taken and cleared first, so a later call (for example a close after a
        // render failure, or a cancel racing a callback) finds null and the Dart call is answered
        // at most once.
        MethodChannel.Result result = pendingResult;
        pendingResult = null;

        // 防止被回调复用
        CSJSplashAd ad = splashAd;
        splashAd = null;

        // Mediation teardown errors are only logged, so the overlay is still removed and Dart
        // still gets an answer.
        if (ad != null) {
            try {
                MediationSplashManager mediationManager = ad.getMediationManager();
                if (mediationManager != null) mediationManager.destroy();
            } catch (Throwable t) {
                Log.w(TAG, "Failed to destroy splash mediation manager", t);
            }
        }

        removeSplashContainer();

        if (result != null) {
            Activity act = activity;
            if (act != null) {
                // Flutter results must be answered on the platform main thread, and SDK callbacks
                // may arrive elsewhere, so the reply is posted to the UI thread when an activity
                // exists.
                act.runOnUiThread(() -> result.success(success));
            } else {
                result.success(success);
            }
        }
    }

    public final String readMetaData(Context ctx, String key) {
        try {
            // GET_META_DATA is needed for metaData to be filled in; without it the field is null
            // and every key reads as missing.
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);

            BaseBundle meta = ai.metaData;
            if (meta == null) return null;

            // Values come back as whatever type the manifest parser chose, so toString is used: a
            // numeric android:value such as 12345 arrives as an Integer and becomes "12345".
            Object v = meta.get(key);
            return v != null ? v.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get meta-data: " + key, e);
            return null;
        }
    }

    public final String getSdkVersion() {
        try {
            // Any failure is logged and Dart receives null instead of an error.
            TTAdManager adManager = TTAdSdk.getAdManager();
            return adManager != null ? adManager.getSDKVersion() : null;
        } catch (Throwable t) {
            Log.e(TAG, "Failed to get ElnoTo SDK version", t);
            return null;
        }
    }

    /**
     * Answers true at once if the SDK has already started. ELNOTO_APP_ID is required.
     * ELNOTO_APP_NAME falls back to the app label. The reply comes from the start callback, not
     * from this method.
     */
    public final void initSdk(MethodCall call, MethodChannel.Result result) {
        if (sdkReady) {
            result.success(true);
            return;
        }

        Context ctx = context;
        if (ctx == null) {
            result.error("NO_CONTEXT", "Application context not available", null);
            return;
        }

        String appId = readMetaData(ctx, META_APP_ID);
        // A blank value or the placeholder is rejected before init, so the SDK never starts
        // without a real id.
        if (appId == null || appId.isBlank() || Objects.equals(appId, PH_APP_ID)) {
            result.error("ELNOTO_APP_ID_MISSING", "请在 AndroidManifest.xml 中配置 meta-data: ELNOTO_APP_ID", null);
            return;
        }

        String appName = readMetaData(ctx, META_APP_NAME);
        if (appName == null) {
            // Only a missing name falls back to the label; an empty meta-data string is passed
            // through as is.
            appName = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
        }

        // from Dart
        Object args = call.arguments;
        Map<?, ?> argMap = (args instanceof Map) ? (Map<?, ?>) args : null;

        // The programmatic flag defaults to the personalized flag, so sending only
        // {allowPersonalizedAds: false} gives false for both.
        boolean allowPersonalized =
                asBool(argMap != null ? argMap.get("allowPersonalizedAds") : null, true);
        boolean allowProg =
                asBool(argMap != null ? argMap.get("allowProgrammaticAds") : null, allowPersonalized);
        boolean debugLogs = asBool(argMap != null ? argMap.get("enableDebugLogs") : null, false);

        // The flags reach the SDK only through PrivacyController, which is fixed for the life of
        // this config.
        TTAdConfig config = new TTAdConfig.Builder().appId(appId).appName(appName).debug(debugLogs).useMediation(true)
                        .customController(new PrivacyController(allowPersonalized, allowProg)).build();

        try {
            TTAdSdk.init(ctx, config);
            // The Dart reply is deferred to this callback; a second init call before it fires
            // finds sdkReady still false and starts again.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    sdkReady = true;
                    Log.i(TAG, "ElnoTo SDK started, ready=" + TTAdSdk.isSdkReady() + " debugLogs=" + debugLogs);
                    result.success(true);
                }

                @Override
                public void fail(int code, String msg) {
                    sdkReady = false;
                    Log.e(TAG, "ElnoTo SDK start failed: code=" + code + ", msg=" + msg);
                    result.error("ELNOTO_INIT_FAILED", "code=" + code + ", msg=" + msg, null);
                }
            });
        } catch (Throwable t) {
            sdkReady = false;
            Log.e(TAG, "ElnoTo SDK init exception", t);
            result.error("ELNOTO_INIT_EXCEPTION", t.getMessage(), null);
        }
    }

    /**
     * Only a real Boolean counts: a string "true" or the number 1 yields the default.
     */
    private static boolean asBool(Object v, boolean def) {
        if (v instanceof Boolean) return (Boolean) v;
        return def;
    }

    public final void showSplashAd(MethodCall call, MethodChannel.Result result) {
        Activity act = activity;
        if (act == null) {
            result.error("NO_ACTIVITY", "Activity not attached", null);
            return;
        }

        // Both the plugin flag and the SDK's own readiness must hold before a load is attempted.
        if (!sdkReady || !TTAdSdk.isSdkReady()) {
            result.error("ELNOTO_NOT_INITIALIZED", "ElnoTo SDK 未初始化或未就绪", null);
            return;
        }

        // Only one splash may be loading or showing at a time, keyed on the held result.
        if (pendingResult != null) {
            result.error("SPLASH_IN_PROGRESS", "开屏广告正在展示/加载中", null);
            return;
        }

        // A finishing or destroyed activity is not an error; Dart receives false.
        if (act.isFinishing() || act.isDestroyed()) {
            result.success(false);
            return;
        }

        // codeId：优先 Dart 传入，其次使用 Manifest
        Object args = call.arguments;
        Map<?, ?> argMap = (args instanceof Map) ? (Map<?, ?>) args : null;

        String codeId = null;
        Object rawCodeId = (argMap != null) ? argMap.get("codeId") : null;
        // A Dart codeId that is not a String is ignored; a blank one falls back to the manifest
        // value read through the activity.
        if (rawCodeId instanceof String) codeId = ((String) rawCodeId).trim();

        if (codeId == null || codeId.isBlank()) codeId = readMetaData(act, META_SPLASH_CODE_ID);

        if (codeId == null || codeId.isBlank() || Objects.equals(codeId, PH_SPLASH_CODE_ID)) {
            result.error("ELNOTO_SPLASH_CODE_ID_MISSING", "请配置开屏代码位：AndroidManifest.xml meta-data ELNOTO_SPLASH_CODE_ID", null);
            return;
        }

        int timeoutMs = 3500;
        Object rawTimeout = (argMap != null) ? argMap.get("timeoutMs") : null;
        // Any Number is accepted and truncated, so 2000.9 becomes a 2000 ms timeout; with no value
        // the default of 3500 is used.
        if (rawTimeout instanceof Number) timeoutMs = ((Number) rawTimeout).intValue();

        // The result is stored before loading so cancel and the failure callbacks can answer it,
        // and onSplashLoadSuccess compares against it to detect a superseded load.
        pendingResult = result;

        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        int widthPx = dm.widthPixels;
        int heightPx = dm.heightPixels;

        // A non-positive density falls back to 1 to avoid dividing by zero; for example 1080 x
        // 2400 px at density 2.75 gives about 392.7 x 872.7 dp.
        float density = dm.density > 0 ? dm.density : 1f;
        float widthDp = widthPx / density;
        float heightDp = heightPx / density;

        // The express view size is given in dp and the image size in raw pixels, both covering the
        // full display.
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).setExpressViewAcceptedSize(widthDp, heightDp).setImageAcceptedSize(widthPx, heightPx).build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(act);

        adNative.loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.e(TAG, "Splash load fail: code=" + error.getCode() + ", msg=" + error.getMsg());
                // A failed load answers false and clears any splash state.
                finishSplash(false);
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // A splash cancelled, or left by its activity, while it loaded is not shown.
                if (pendingResult != result) {
                    return;
                }
                // Storing the ad lets finishSplash destroy its mediation manager; the listener's
                // close callback is what answers Dart with true.
                splashAd = ad;
                ad.setSplashAdListener(new SplashListener(ElnoToAdsPlugin.this));
                // Showing adds views to the activity, so it must run on the UI thread.
                act.runOnUiThread(() -> showSplash(act, ad));
            }

            // Render success needs no action; the Dart answer waits for the close callback.
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Log.e(TAG, "Splash render fail: code=" + error.getCode() + ", msg=" + error.getMsg());
                finishSplash(false);
            }
        }, timeoutMs);
    }

    private void showSplash(Activity act, CSJSplashAd ad) {
        try {
            // The overlay is created only at show time, and any exception while attaching or
            // showing tears down and answers false.
            FrameLayout container = ensureContainer(act);
            ad.showSplashView(container);
        } catch (Throwable t) {
            Log.e(TAG, "Splash show failed", t);
            finishSplash(false);
        }
    }

    /**
     * Only the close callback reports to the plugin; show and click events are ignored.
     */
    public static final class SplashListener implements CSJSplashAd.SplashAdListener {
        public final ElnoToAdsPlugin plugin;

        public SplashListener(ElnoToAdsPlugin plugin) {
            this.plugin = plugin;
        }

        @Override
        public void onSplashAdShow(CSJSplashAd ad) {
        }

        @Override
        public void onSplashAdClick(CSJSplashAd ad) {
        }

        @Override
        public void onSplashAdClose(CSJSplashAd ad, int closeType) {
            // closeType is not inspected, so every close, whether skipped, timed out or finished,
            // answers the pending call with true.
            plugin.finishSplash(true);
        }
    }
}

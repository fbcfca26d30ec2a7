/*
 * Exposes the QQ OpenSDK to Flutter over a method channel: init builds the Tencent instance from a
 * trimmed appId, isAppInstalled checks for the QQ app, and authorize starts login with the shared
 * QqAuthListener. The authorize reply is kept in pendingResult until it is answered by the
 * listener, by cancelPendingAuthorization or by a login start failure. Only one authorization may
 * run at a time. The current activity comes from the activity-aware hooks, and onActivityResult
 * forwards login results to the SDK, which then calls the listener. Engine detachment drops the
 * channel, SDK instance, appId and any pending reply.
 */
package qq.auth;

import kotlin.text.StringsKt;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.tencent.tauth.Tencent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public final class QqOpenSdkPlugin implements
        FlutterPlugin,
        MethodChannel.MethodCallHandler,
        ActivityAware,
        PluginRegistry.ActivityResultListener {
    public MethodChannel channel;
    public Context context;
    public Activity activity;
    public Tencent tencent;
    public String appId;
    /**
     * Reply awaited for the running authorization; while non-null, authorize rejects new calls
     * with AUTH_IN_PROGRESS.
     */
    public MethodChannel.Result pendingResult;
    /**
     * The same listener instance is passed both to login and to onActivityResultData, so either
     * route reaches the same pendingResult.
     */
    public final QqAuthListener authListener = new QqAuthListener(this);

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.calrevan.qq_open_sdk/methods");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Any pending reply is dropped here without being answered.
        pendingResult = null;
        tencent = null;
        appId = null;
        context = null;
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        channel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Registering here lets login results delivered to this activity reach onActivityResult.
        binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // While the activity is detached for a configuration change, authorize fails with
        // NO_ACTIVITY.
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method == null) {
            result.notImplemented();
            return;
        }
        switch (method) {
            case "setPrivacyAuthorized":
                Boolean authorized = call.argument("authorized");
                // A missing argument counts as granted
                Tencent.setIsPermissionGranted(authorized == null || authorized, Build.MODEL);
                result.success(true);
                return;
            case "init":
                Context appContext = context;
                if (appContext == null) {
                    result.error("NO_CONTEXT", "QQ OpenSDK requires an application context.", null);
                    return;
                }
                String incomingAppId = call.argument("appId");
                // Whitespace is trimmed, so " abc " becomes "abc"; a missing or all-whitespace
                // appId becomes empty and is rejected.
                String normalizedAppId = incomingAppId == null ? null : StringsKt.trim((CharSequence) incomingAppId).toString();
                if (normalizedAppId == null) {
                    normalizedAppId = "";
                }
                if (normalizedAppId.isEmpty()) {
                    result.error("INVALID_APP_ID", "appId is required.", null);
                    return;
                }
                appId = normalizedAppId;
                // init always marks permission as granted, so it overrides a prior
                // setPrivacyAuthorized(false).
                Tencent.setIsPermissionGranted(true, Build.MODEL);
                tencent = Tencent.createInstance(normalizedAppId, appContext);
                // Replies false, not an error, when createInstance returns null.
                result.success(tencent != null);
                return;
            case "isAppInstalled":
                Context installContext = context;
                Tencent installedTarget = tencent;
                // Before init or after engine detachment this answers false instead of an error.
                if (installContext == null || installedTarget == null) {
                    result.success(false);
                    return;
                }
                result.success(installedTarget.isQQInstalled(installContext));
                return;
            case "authorize":
                Activity authActivity = activity;
                Tencent authTencent = tencent;
                if (authActivity == null) {
                    result.error("NO_ACTIVITY", "QQ authorization requires a foreground activity.", null);
                    return;
                }
                // The checks run in the order activity, initialization, then running
                // authorization, so the first one that fails decides the error code.
                if (authTencent == null || appId == null || StringsKt.isBlank(appId)) {
                    result.error("SDK_NOT_INITIALIZED", "Call init before authorize.", null);
                    return;
                }
                if (pendingResult != null) {
                    result.error("AUTH_IN_PROGRESS", "Another QQ authorization is already running.", null);
                    return;
                }
                // The reply is stored before login starts so that the listener finds it when the
                // SDK calls back.
                pendingResult = result;
                String incomingScope = call.argument("scope");
                String scope = incomingScope == null ? null : StringsKt.trim((CharSequence) incomingScope).toString();
                // A missing or blank scope falls back to "all".
                if (scope == null || scope.isEmpty()) {
                    scope = "all";
                }
                int loginCode = authTencent.login(authActivity, scope, authListener);
                // A negative code means login did not start, so the stored reply is cleared and
                // answered here with the code as details; a zero or positive code leaves the reply
                // to the listener.
                if (loginCode < 0) {
                    pendingResult = null;
                    result.error("AUTH_START_FAILED",
                            "Failed to start QQ authorization, code=" + loginCode + ".", loginCode);
                    return;
                }
                if (loginCode != 0) {
                    Log.w("QqOpenSdkPlugin", "QQ login returned non-zero code=" + loginCode + ", waiting for callback");
                }
                return;
            case "cancelPendingAuthorization":
                // The pending call gets CANCELLED and this call gets true; with nothing pending,
                // this call just gets false.
                MethodChannel.Result pendingReference = pendingResult;
                pendingResult = null;
                if (pendingReference != null) {
                    pendingReference.error("CANCELLED", "QQ authorization was cancelled by host.", null);
                }
                result.success(pendingReference != null);
                return;
            default:
                result.notImplemented();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11101 is passed to the SDK; other codes return false so other result
        // listeners can handle them.
        if (requestCode != 11101) {
            return false;
        }
        return Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
    }
}

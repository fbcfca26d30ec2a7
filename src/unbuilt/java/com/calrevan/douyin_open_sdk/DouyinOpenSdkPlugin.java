/*
 * Bridges a Flutter method channel to the Douyin open SDK for three calls: init, isAppInstalled
 * and authorize. Authorization is asynchronous: authorize stores the Dart Result in pendingResult
 * and starts the SDK. The later callback in DouyinAuthEntryActivity reaches this object only
 * through the static instance field and the Companion deliver methods, which complete and clear
 * that Result. The client key is kept once it is resolved from a call argument or, failing that,
 * from the DOUYIN_CLIENT_KEY manifest meta-data. Only one authorization may be pending at a time,
 * and the current activity is tracked through the ActivityAware callbacks because the SDK calls
 * are built from it.
 */
package com.calrevan.douyin_open_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Objects;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class DouyinOpenSdkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    public static final Companion Companion = new Companion(null);

    public static final String METHOD_CHANNEL_NAME = "com.calrevan.douyin_open_sdk/methods";

    public static final String USER_INFO_SCOPE = "user_info";

    public static final String DOUYIN_LOGIN_STATE = "douyin_login";

    /**
     * Volatile because the entry activity reads it from its own callbacks; it holds the most
     * recently attached plugin and is cleared only by that same plugin on detach.
     */
    public static volatile DouyinOpenSdkPlugin instance;

    public Context appContext;

    public String clientKey;

    public Activity activity;

    public MethodChannel channel;

    /**
     * Non-null exactly while an authorization started by authorize is waiting for its callback; it
     * also acts as the guard that rejects a second concurrent authorize.
     */
    public MethodChannel.Result pendingResult;

    public final String logTag = "DouyinOpenSdk";

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * With no plugin attached, the outcome is only logged and dropped. instance is copied into
         * a local before use, so it cannot turn null between the check and the dispatch call.
         */
        public final void deliverAuthorizeSuccess(String authCode, String state, List<String> grantedPermissions) {
            if (instance == null) {
                Log.e("DouyinOpenSdk", "deliverAuthorizeSuccess dropped because plugin instance is null");
            }
            DouyinOpenSdkPlugin it = instance;
            if (it != null) {
                DouyinOpenSdkPlugin.dispatchSuccess(it, authCode, state, grantedPermissions);
            }
        }

        public final void deliverAuthorizeError(String code, String message) {
            if (instance == null) {
                Log.e("DouyinOpenSdk", "deliverAuthorizeError dropped because plugin instance is null: " + code + " " + message);
            }
            DouyinOpenSdkPlugin it = instance;
            if (it != null) {
                DouyinOpenSdkPlugin.dispatchError(it, code, message);
            }
        }
    }

    public static final void dispatchError(DouyinOpenSdkPlugin plugin, String code, String message) {
        plugin.failAuthorization(code, message);
    }

    public static final void dispatchSuccess(DouyinOpenSdkPlugin plugin, String authCode, String state, List<String> grantedPermissions) {
        plugin.succeedAuthorization(authCode, state, grantedPermissions);
    }

    public static final DouyinOpenSdkPlugin getInstance() {
        return instance;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        this.appContext = binding.getApplicationContext();
        MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), METHOD_CHANNEL_NAME);
        channel.setMethodCallHandler(this);
        this.channel = channel;
        // Publishing this object as instance is what lets the entry activity, which Android
        // creates separately, find it.
        instance = this;
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // The identity check stops an old plugin that is detaching from clearing a newer one that
        // has already registered.
        if (instance == this) {
            instance = null;
        }
        this.appContext = null;
        MethodChannel channel = this.channel;
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
        this.channel = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The activity reference is dropped during configuration changes and restored on reattach;
        // calls that arrive in between see no activity.
        this.activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        this.activity = binding.getActivity();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String str = call.method;
        if (str != null) {
            switch (str) {
                case "init":
                    initSdk(call, result);
                    return;
                case "isAppInstalled":
                    checkAppInstalled(result);
                    return;
                case "authorize":
                    authorize(call, result);
                    return;
            }
        }
        // Null and unknown method names both fall through the switch to notImplemented.
        result.notImplemented();
    }

    public final void initSdk(MethodCall call, MethodChannel.Result result) {
        // A blank or missing argument falls back to the manifest meta-data, so init can succeed
        // with no clientKey argument at all.
        String clientKey = resolveClientKey((String) call.argument("clientKey"));
        if (clientKey == null || clientKey.length() == 0) {
            result.error("INVALID_CLIENT_KEY", "clientKey is required.", null);
            return;
        }
        Boolean debug = (Boolean) call.argument("debug");
        boolean debugEnabled = debug != null ? debug.booleanValue() : false;
        // The key is stored even if init then returns false; the Dart side receives init's boolean
        // as its result.
        this.clientKey = clientKey;
        DouYinOpenApiFactory.setDebuggable(debugEnabled);
        boolean initialized = DouYinOpenApiFactory.init(new DouYinOpenConfig(clientKey));
        // Only the key's length is logged, never the key itself.
        Log.i(this.logTag, "initSdk initialized=" + initialized + " debug=" + debugEnabled + " keyLength=" + clientKey.length());
        result.success(Boolean.valueOf(initialized));
    }

    public final void checkAppInstalled(MethodChannel.Result result) {
        Activity currentActivity = this.activity;
        if (currentActivity == null) {
            // Without an activity the answer is false rather than an error, since the SDK API is
            // created from an activity.
            result.success(false);
            return;
        }
        // A missing key is looked up in the manifest here, so isAppInstalled works without a prior
        // init when the meta-data is set.
        if (this.clientKey == null || StringsKt.isBlank(this.clientKey)) {
            this.clientKey = resolveClientKey(null);
        }
        String clientKey = this.clientKey;
        if (clientKey == null || StringsKt.isBlank(clientKey)) {
            result.success(false);
        } else {
            result.success(Boolean.valueOf(createDouyinApi(currentActivity).isAppInstalled()));
        }
    }

    public final void authorize(MethodCall call, MethodChannel.Result result) {
        Activity currentActivity = this.activity;
        if (currentActivity == null) {
            result.error("NO_ACTIVITY", "Douyin authorization requires a foreground activity.", null);
            return;
        }
        // This check runs before the key and install checks, so a second call can never overwrite
        // the Result the first call is waiting on.
        if (this.pendingResult != null) {
            Log.w(this.logTag, "authorize requested while another authorization is pending");
            result.error("AUTH_IN_PROGRESS", "Another Douyin authorization is already running.", null);
            return;
        }
        // A key already stored wins over the clientKey argument; the argument is used only when no
        // key has been stored yet.
        if (this.clientKey == null || StringsKt.isBlank(this.clientKey)) {
            this.clientKey = resolveClientKey((String) call.argument("clientKey"));
        }
        String clientKey = this.clientKey;
        if (clientKey == null || StringsKt.isBlank(clientKey)) {
            result.error("SDK_NOT_INITIALIZED", "Call init before authorize.", null);
            return;
        }
        DouYinOpenApi douyinApi = createDouyinApi(currentActivity);
        if (!douyinApi.isAppInstalled()) {
            Log.w(this.logTag, "authorize aborted: Douyin app not installed");
            result.error("APP_NOT_INSTALLED", "Douyin app is not installed.", null);
            return;
        }
        if (!douyinApi.isAppSupportAuthorization()) {
            Log.w(this.logTag, "authorize aborted: installed Douyin app does not support authorization");
            result.error("AUTH_NOT_SUPPORTED", "Installed Douyin app does not support authorization.", null);
            return;
        }
        Authorization.Request request = new Authorization.Request();
        String scope = (String) call.argument("scope");
        // Null arguments default to the user_info scope and the douyin_login state.
        if (scope == null) {
            scope = USER_INFO_SCOPE;
        }
        request.scope = scope;
        String state = (String) call.argument("state");
        if (state == null) {
            state = DOUYIN_LOGIN_STATE;
        }
        request.state = state;
        // callerLocalEntry names the activity that should receive the callback, which ties this
        // request to DouyinAuthEntryActivity.onResp.
        String entryName = DouyinAuthEntryActivity.class.getName();
        request.callerLocalEntry = entryName;
        // pendingResult is set before the SDK call so a callback arriving during the call still
        // finds it; on a false return it is cleared and the error is sent directly.
        this.pendingResult = result;
        Log.i(this.logTag, "authorize start scope=" + request.scope + " state=" + request.state + " callerLocalEntry=" + request.callerLocalEntry);
        if (!douyinApi.authorize(request)) {
            this.pendingResult = null;
            Log.e(this.logTag, "authorize failed to start");
            result.error("AUTH_START_FAILED", "Failed to start Douyin authorization.", null);
        }
    }

    public final DouYinOpenApi createDouyinApi(Activity activity) {
        String str = this.clientKey;
        // Both callers check clientKey for blankness first, so this requireNonNull only enforces
        // that precondition.
        Objects.requireNonNull(str);
        return DouYinOpenApiFactory.create(activity, new DouYinOpenConfig(str));
    }

    // Uses the given key if present, otherwise falls back to the manifest meta-data.
    public final String resolveClientKey(String inputClientKey) {
        String trimmedInput = inputClientKey != null ? StringsKt.trim((CharSequence) inputClientKey).toString() : null;
        if (trimmedInput != null && trimmedInput.length() != 0) {
            return trimmedInput;
        }
        Activity currentActivity = this.activity;
        Context currentContext;
        // The current activity's application is preferred; the stored application context is used
        // when no activity is attached, and null is returned if neither exists.
        if (currentActivity == null || (currentContext = currentActivity.getApplication()) == null) {
            currentContext = this.appContext;
            if (currentContext == null) {
                return null;
            }
        }
        try {
            // 128 is PackageManager.GET_META_DATA; without that flag info.metaData would be null.
            ApplicationInfo info = currentContext.getPackageManager().getApplicationInfo(currentContext.getPackageName(), 128);
            Bundle metaData = info.metaData;
            // The sequence holds a single key name, so this reduces to reading DOUYIN_CLIENT_KEY,
            // trimmed, or null if it is missing or blank.
            return SequencesKt.firstOrNull(SequencesKt.mapNotNull(SequencesKt.sequenceOf("DOUYIN_CLIENT_KEY"), key -> readMetaDataString(metaData, key)));
        } catch (Throwable th) {
            // Any failure during the lookup, such as the package not being found, yields null
            // instead of propagating.
            return null;
        }
    }

    public final void succeedAuthorization(String authCode, String state, List<String> grantedPermissions) {
        MethodChannel.Result result = this.pendingResult;
        // A null pendingResult means nothing is waiting, so a late or duplicate callback is
        // ignored; clearing the field before replying guarantees each Result is answered at most
        // once.
        if (result == null) {
            return;
        }
        this.pendingResult = null;
        Log.i(this.logTag, "authorize success codeLength=" + authCode.length() + " state=" + state + " permissions=" + grantedPermissions);
        // The success value is a map with the keys code, state and grantedPermissions, where state
        // is the one reported in the response.
        result.success(MapsKt.mapOf(TuplesKt.to("code", authCode), TuplesKt.to("state", state), TuplesKt.to("grantedPermissions", grantedPermissions)));
    }

    public final void failAuthorization(String code, String message) {
        MethodChannel.Result result = this.pendingResult;
        // The same at-most-once rule as the success path applies, so an error that arrives after
        // completion is silently ignored.
        if (result == null) {
            return;
        }
        this.pendingResult = null;
        Log.e(this.logTag, "authorize error code=" + code + " message=" + message);
        result.error(code, message, null);
    }

    /**
     * Returns the trimmed value, or null for a null bundle, a missing or non-string entry, or a
     * value that is blank after trimming; for example "  abc " yields "abc".
     */
    public static final String readMetaDataString(Bundle bundle, String key) {
        if (bundle != null) {
            String value = bundle.getString(key);
            if (value != null) {
                String normalized = StringsKt.trim((CharSequence) value).toString();
                if (normalized != null && normalized.length() > 0) {
                    return normalized;
                }
            }
        }
        return null;
    }
}

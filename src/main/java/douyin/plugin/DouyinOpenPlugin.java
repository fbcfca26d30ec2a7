/*
 * Bridges a Flutter method channel to the Douyin open SDK so Dart code can initialise it, check
 * whether the Douyin app is installed, and start or cancel an authorization. Engine attachment
 * creates the channel and publishes the plugin through the static instance field. Activity
 * attachment supplies the foreground Activity that the install check and authorization need. The
 * client key comes from an init argument or from manifest meta-data through resolveClientKey and
 * is kept in clientKey for later calls. An authorization's Flutter result waits in pendingResult,
 * and only one may wait at a time.
 */
package douyin.plugin;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import app.widget.RefreshAction;
import java.util.Iterator;
import kotlin.sequences.TransformingSequence;
import kotlin.sequences.FilteringSequence;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import app.widget.SwitchFunction;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.calrevan.douyin_open_sdk.DouyinAuthEntryActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class DouyinOpenPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
   /**
    * Volatile so another thread sees the latest engine-attached plugin; detaching clears it only
    * if it still points at this object.
    */
   public static volatile DouyinOpenPlugin instance;

   public Context applicationContext;
   public Activity activity;
   public MethodChannel channel;
   /**
    * Result of the running authorize call; while it is non-null, further authorize calls fail with
    * AUTH_IN_PROGRESS.
    */
   public MethodChannel.Result pendingResult;
   /**
    * Key for every SDK config; init sets it, and isAppInstalled and authorize look it up again
    * whenever it is null or blank.
    */
   public String clientKey;

   /**
    * A non-empty trimmed argument wins, so "  abc " yields "abc", while "   " or null falls
    * through to the manifest lookup; the result is null when no context exists or the lookup
    * throws.
    */
   public final String resolveClientKey(String argumentClientKey) {
      String clientKey = argumentClientKey != null ? StringsKt.trim((CharSequence) argumentClientKey).toString() : null;
      if (clientKey != null && clientKey.length() != 0) {
         return clientKey;
      }

      // Prefers the attached activity's Application and uses the engine's application context only
      // when no activity is attached.
      Context context = activity != null ? activity.getApplication() : null;
      if (context == null) {
         context = applicationContext;
      }
      if (context == null) {
         return null;
      }

      try {
         // GET_META_DATA is needed for metaData to be filled in; without the flag it is null.
         android.content.pm.ApplicationInfo appInfo = context.getPackageManager()
            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
         Intrinsics.checkNotNullExpressionValue(appInfo, "getApplicationInfo(...)");
         Bundle meta = appInfo.metaData;
         // Falls back to the DOUYIN_CLIENT_KEY entry of the manifest meta-data
         Iterator matches = new FilteringSequence(
            new TransformingSequence(
               ArraysKt.asSequence(new String[]{"DOUYIN_CLIENT_KEY"}),
               new RefreshAction(meta, 1)
            ),
            false,
            new SwitchFunction(3)
         ).iterator();
         // Takes only the first element the sequence yields, or null if it yields none.
         return (String) (!matches.hasNext() ? null : matches.next());
      } catch (Throwable ignored) {
         return null;
      }
   }

   @Override
   public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      applicationContext = binding.getApplicationContext();
      // The Dart side must use this exact channel name, or its calls never reach onMethodCall.
      this.channel = new MethodChannel(binding.getBinaryMessenger(), "com.calrevan.douyin_open_sdk/methods");
      this.channel.setMethodCallHandler(this);
      DouyinOpenPlugin.instance = this;
   }

   @Override
   public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      // Clears the handle only if it is still this plugin, so an older engine detaching does not
      // wipe a newer attachment.
      if (DouyinOpenPlugin.instance == this) {
         DouyinOpenPlugin.instance = null;
      }
      applicationContext = null;
      if (this.channel != null) {
         this.channel.setMethodCallHandler(null);
      }
      this.channel = null;
   }

   @Override
   public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(result, "result");

      String method = call.method;
      if (method != null) {
         switch (method) {
            case "init":
               {
                  // An explicit clientKey argument takes precedence over the manifest value.
                  String clientKey = this.resolveClientKey((String) call.argument("clientKey"));
                  if (clientKey != null && clientKey.length() != 0) {
                     Boolean debug = (Boolean) call.argument("debug");
                     if (debug == null) {
                        debug = false;
                     }
                     // Stored before SDK init, so later calls reuse the key even if init returns
                     // false.
                     this.clientKey = clientKey;
                     DouYinOpenApiFactory.setDebuggable(debug);
                     boolean initialized = DouYinOpenApiFactory.init(new DouYinOpenConfig(clientKey));
                     // Logs only the key length, not the key itself.
                     Log.i("DouyinOpenSdk", "initSdk initialized=" + initialized + " debug=" + debug + " keyLength=" + clientKey.length());
                     result.success(initialized);
                  } else {
                     result.error("INVALID_CLIENT_KEY", "clientKey is required.", null);
                  }
                  return;
               }
            case "isAppInstalled":
               {
                  Activity activity = this.activity;
                  // Missing activity or missing key both report false rather than an error.
                  if (activity == null) {
                     result.success(false);
                     return;
                  }

                  if (this.clientKey == null || StringsKt.isBlank(this.clientKey)) {
                     // This method reads no clientKey argument, so only the manifest can supply a
                     // key here.
                     this.clientKey = this.resolveClientKey(null);
                  }
                  if (this.clientKey == null || StringsKt.isBlank(this.clientKey)) {
                     result.success(false);
                     return;
                  }
                  String key = this.clientKey;
                  Intrinsics.checkNotNull(key);
                  DouYinOpenApi api = DouYinOpenApiFactory.create(activity, new DouYinOpenConfig(key));
                  result.success(api.isAppInstalled());
                  return;
               }
            case "authorize":
              {
                  Activity activity = this.activity;
                  if (activity == null) {
                     result.error("NO_ACTIVITY", "Douyin authorization requires a foreground activity.", null);
                     return;
                  }
                  if (this.pendingResult != null) {
                     Log.w("DouyinOpenSdk", "authorize requested while another authorization is pending");
                     result.error("AUTH_IN_PROGRESS", "Another Douyin authorization is already running.", null);
                     return;
                  }

                  // The argument is read only when no key is stored yet, so once init has run, a
                  // different clientKey passed here is ignored.
                  if (this.clientKey == null || StringsKt.isBlank(this.clientKey)) {
                     this.clientKey = this.resolveClientKey((String) call.argument("clientKey"));
                  }
                  if (this.clientKey == null || StringsKt.isBlank(this.clientKey)) {
                     result.error("SDK_NOT_INITIALIZED", "Call init before authorize.", null);
                     return;
                  }

                  String key = this.clientKey;
                  Intrinsics.checkNotNull(key);
                  DouYinOpenApi api = DouYinOpenApiFactory.create(activity, new DouYinOpenConfig(key));
                  // Install and authorization support are checked in turn, each failing with its
                  // own error code.
                  if (!api.isAppInstalled()) {
                     Log.w("DouyinOpenSdk", "authorize aborted: Douyin app not installed");
                     result.error("APP_NOT_INSTALLED", "Douyin app is not installed.", null);
                     return;
                  }
                  if (!api.isAppSupportAuthorization()) {
                     Log.w("DouyinOpenSdk", "authorize aborted: installed Douyin app does not support authorization");
                     result.error("AUTH_NOT_SUPPORTED", "Installed Douyin app does not support authorization.", null);
                     return;
                  }

                  Authorization.Request request = new Authorization.Request();
                  String scope = (String) call.argument("scope");
                  // Missing arguments default to scope "user_info" and state "douyin_login".
                  request.scope = scope != null ? scope : "user_info";
                  String state = (String) call.argument("state");
                  request.state = state != null ? state : "douyin_login";
                  request.callerLocalEntry = DouyinAuthEntryActivity.class.getName();
                  // Held until the auth entry activity reports back or the host cancels
                  this.pendingResult = result;
                  Log.i("DouyinOpenSdk", "authorize start scope=" + request.scope + " state=" + request.state + " callerLocalEntry=" + request.callerLocalEntry);

                  // If the SDK refuses to start, pendingResult is cleared again so later attempts
                  // are not blocked; on success nothing is answered here and the result stays
                  // parked.
                  if (!api.authorize(request)) {
                     this.pendingResult = null;
                     Log.e("DouyinOpenSdk", "authorize failed to start");
                     result.error("AUTH_START_FAILED", "Failed to start Douyin authorization.", null);
                  }
                  return;
               }
            case "cancelPendingAuthorization":
               {
                  // The field is cleared before the parked result is answered, so it is answered
                  // at most once; the caller gets true only if a result was pending.
                  MethodChannel.Result pending = this.pendingResult;
                  this.pendingResult = null;
                  if (pending != null) {
                     Log.i("DouyinOpenSdk", "authorize cancelled by host after returning without callback");
                     pending.error("CANCELLED", "Douyin authorization was cancelled by host.", null);
                  }
                  result.success(pending != null);
                  return;
               }
         }
      }

      // Reached for a null method name and for any name the switch does not match.
      result.notImplemented();
   }

   @Override
   public void onAttachedToActivity(ActivityPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      this.activity = binding.getActivity();
   }

   @Override
   public void onDetachedFromActivityForConfigChanges() {
      // While the activity is recreating, calls see no activity and get false or NO_ACTIVITY.
      this.activity = null;
   }

   @Override
   public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
      Intrinsics.checkNotNullParameter(binding, "binding");
      this.activity = binding.getActivity();
   }

   @Override
   public void onDetachedFromActivity() {
      this.activity = null;
   }

}

/*
 * Bridges a Flutter method channel to a native payment flow. onAttachedToEngine registers this
 * object as the handler on a fixed channel, and the activity lifecycle callbacks keep the current
 * Activity, clearing it to null while detached. onMethodCall checks a "payAlipay" request and then
 * hands it to AlipayPayTask on a background thread; the reply goes back through the
 * MethodChannel.Result given to that task. onDetachedFromEngine unregisters the handler and stops
 * the executor.
 */
package app.flutter.alipay;

import app.dispatch.AlipayPayTask;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import kotlin.text.StringsKt;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AlipayPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private static final String CHANNEL_NAME = "com.calrevan.shared/native_payments_android";
    /**
     * With a single worker thread, pay tasks run one at a time in the order they were submitted.
     * shutdownNow in onDetachedFromEngine interrupts a running task and drops any queued ones.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set on attach and reattach, and cleared on both detach callbacks; onMethodCall reads it once
     * into a local.
     */
    public Activity activity;

    public MethodChannel channel;

    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodChannel methodChannel = channel;
        // This needs onAttachedToEngine to have run first; otherwise channel is still null here.
        methodChannel.setMethodCallHandler(null);
        executor.shutdownNow();
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("payAlipay".equals(call.method)) {
            Activity currentActivity = activity;
            if (currentActivity == null) {
                result.error("ACTIVITY_UNAVAILABLE", "支付宝支付页面不可用", null);
                return;
            }
            String rawOrderString = call.argument("orderString");
            // A null order string and a whitespace-only one both end up as "" and are rejected
            // below; for example, "  abc \n" becomes "abc".
            String orderString = rawOrderString != null ? StringsKt.trim((CharSequence) rawOrderString).toString() : "";
            if (orderString.length() == 0) {
                result.error("INVALID_ARGUMENT", "支付参数不完整", "orderString");
                return;
            }
            Boolean sandboxArgument = call.argument("sandbox");
            // A missing or null "sandbox" argument counts as false.
            boolean sandbox = sandboxArgument != null && sandboxArgument;
            PackageManager pm = currentActivity.getPackageManager();
            Uri parse = Uri.parse("alipays://platformapi/startApp");
            Intent intent = new Intent("android.intent.action.VIEW", parse);
            Collection queryIntentActivities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (queryIntentActivities.isEmpty()) {
                result.error("ALIPAY_NOT_INSTALLED", "请先安装支付宝", null);
            } else {
                // The task receives result and so owns the reply for this call; onMethodCall does
                // not answer it on this path.
                executor.execute(new AlipayPayTask(sandbox, currentActivity, orderString, result));
            }
        } else {
            // Any other method name is reported back as not implemented.
            result.notImplemented();
        }
    }

    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }
}

package app.dispatch;

import android.app.Activity;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Runs one Alipay payment off the platform thread: the sandbox when asked, then the SDK's pay page,
 * and answers the call on the main thread with the SDK's result map (resultStatus, result, memo).
 */
public final class AlipayPayTask implements Runnable {
    public final boolean sandbox;
    public final Activity activity;
    public final String orderString;
    public final MethodChannel.Result result;

    public AlipayPayTask(boolean sandbox, Activity activity, String orderString, MethodChannel.Result result) {
        this.sandbox = sandbox;
        this.activity = activity;
        this.orderString = orderString;
        this.result = result;
    }

    @Override
    public void run() {
        EnvUtils.setEnv(sandbox ? EnvUtils.EnvEnum.SANDBOX : EnvUtils.EnvEnum.ONLINE);
        Map<String, String> payResult = new PayTask(activity).payV2(orderString, true);
        activity.runOnUiThread(() -> result.success(payResult));
    }
}

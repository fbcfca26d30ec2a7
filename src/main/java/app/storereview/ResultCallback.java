/*
 * Wraps a Flutter MethodChannel.Result for the review flow. The mode picked by the caller decides
 * what deliver sends back, while onSendFinish forwards its boolean unchanged in every mode.
 */
package app.storereview;

import com.tencent.mm.opensdk.openapi.SendReqCallback;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class ResultCallback implements SendReqCallback {
    public final MethodChannel.Result result;
    public final int mode;

    public ResultCallback(int mode, MethodChannel.Result result) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public void onSendFinish(boolean success) {
        switch (mode) {
            case 2:
                result.success(success);
                break;
            default:
                result.success(success);
                break;
        }
    }

    public void deliver(HashMap<String, Object> payload) {
        switch (mode) {
            case 0:
                result.success(payload);
                break;
            // Any mode other than 0, such as 1 from requestInAppReview, answers with just the
            // map's "status" value, or null if that key is absent.
            default:
                Object status = payload.get("status");
                result.success(status);
                break;
        }
    }
}

// Stand-in for the Alipay payment SDK (com.alipay.sdk), a billing service that is not rebuilt. Its pay call always
// answers unpaid: resultStatus 4000 (payment failed) with the order string left unused.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", EnvUtils.isSandBox() ? "unpaid (sandbox)" : "unpaid");
        return result;
    }
}

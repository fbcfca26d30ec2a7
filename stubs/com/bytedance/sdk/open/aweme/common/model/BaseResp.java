// Stand-in for the Douyin OpenSDK (com.bytedance.sdk.open), a sign-in SDK that is not rebuilt: a response, with the
// SDK's codes (0 success, -2 cancelled).
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == -2;
    }
}

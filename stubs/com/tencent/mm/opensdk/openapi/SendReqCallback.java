// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not rebuilt: the callback of a sent request.
package com.tencent.mm.opensdk.openapi;

public interface SendReqCallback {
    void onSendFinish(boolean success);
}

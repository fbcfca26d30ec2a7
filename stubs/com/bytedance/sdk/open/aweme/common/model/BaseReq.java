// Stand-in for the Douyin OpenSDK (com.bytedance.sdk.open), a sign-in SDK that is not rebuilt: a request.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}

// Stand-in for the Douyin OpenSDK (com.bytedance.sdk.open), a sign-in SDK that is not rebuilt: the client key the
// app signs in with.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}

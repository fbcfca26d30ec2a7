// Stand-in for the Douyin OpenSDK (com.bytedance.sdk.open), a sign-in SDK that is not rebuilt: it keeps the config
// that init was given and makes the API for an activity.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public final class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;
    private static boolean debuggable;

    private DouYinOpenApiFactory() {
    }

    public static void setDebuggable(boolean debug) {
        debuggable = debug;
    }

    public static boolean init(DouYinOpenConfig openConfig) {
        config = openConfig;
        return openConfig != null && openConfig.clientKey != null && !openConfig.clientKey.isEmpty();
    }

    public static DouYinOpenApi create(Activity activity, DouYinOpenConfig openConfig) {
        return new DouYinOpenApi(activity, openConfig);
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity, config);
    }
}

// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk), which no registry here serves: it keeps what it is
// given and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static String preInitAppKey;
    public static String preInitChannel;
    public static boolean policyGranted;
    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static String pushSecret;
    public static boolean logEnabled;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
        preInitAppKey = appKey;
        preInitChannel = channel;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        UMConfigure.pushSecret = pushSecret;
    }

    /**
     * Only the flag is recorded and nothing is logged here, unlike Umeng's own setting, which
     * turns on the SDK's log output.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}

// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt: the SDK's
// configuration.
package com.bytedance.sdk.openadsdk;

/**
 * Holds the builder's values as public final fields; build checks none of them, and any value left
 * unset stays null or false.
 */
public final class TTAdConfig {
    public final String appId;
    public final String appName;
    public final boolean debug;
    public final boolean useMediation;
    public final TTCustomController customController;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        appName = builder.appName;
        debug = builder.debug;
        useMediation = builder.useMediation;
        customController = builder.customController;
    }

    public static final class Builder {
        private String appId;
        private String appName;
        private boolean debug;
        private boolean useMediation;
        private TTCustomController customController;

        public Builder appId(String value) {
            appId = value;
            return this;
        }

        public Builder appName(String value) {
            appName = value;
            return this;
        }

        public Builder debug(boolean value) {
            debug = value;
            return this;
        }

        public Builder useMediation(boolean value) {
            useMediation = value;
            return this;
        }

        public Builder customController(TTCustomController value) {
            customController = value;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}

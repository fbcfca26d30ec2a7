// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), an ad service that is not rebuilt: a
// splash's mediation.
package com.bytedance.sdk.openadsdk.mediation.manager;

public final class MediationSplashManager {
    public void destroy() {
    }
}

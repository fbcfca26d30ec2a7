/*
 * Turns the two consent flags into the mediation privacy answers the SDK queries. Refusing
 * personalized ads makes isLimitPersonalAds return true, while the programmatic flag passes
 * straight through unchanged.
 */
package elnoto.ads;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public final class PrivacyConfig extends MediationPrivacyConfig {
    public final boolean allowPersonalized;
    public final boolean allowProgrammatic;

    public PrivacyConfig(boolean allowPersonalized, boolean allowProgrammatic) {
        this.allowPersonalized = allowPersonalized;
        this.allowProgrammatic = allowProgrammatic;
    }

    @Override
    public boolean isLimitPersonalAds() {
        return !allowPersonalized;
    }

    @Override
    public boolean isProgrammaticRecommend() {
        return allowProgrammatic;
    }
}

/*
 * Acts as the custom controller given to the SDK config at init. Each getMediationPrivacyConfig
 * call builds a new PrivacyConfig from the flags captured in the constructor, so those answers
 * stay fixed for the life of this controller.
 */
package elnoto.ads;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public final class PrivacyController extends TTCustomController {
    public final boolean allowPersonalized;
    public final boolean allowProgrammatic;

    public PrivacyController(boolean allowPersonalized, boolean allowProgrammatic) {
        this.allowPersonalized = allowPersonalized;
        this.allowProgrammatic = allowProgrammatic;
    }

    @Override
    public MediationPrivacyConfig getMediationPrivacyConfig() {
        return new PrivacyConfig(allowPersonalized, allowProgrammatic);
    }
}

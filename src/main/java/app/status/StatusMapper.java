/*
 * Maps a BiometricManager status code to a fixed lowercase name; the listed constants each get
 * their own name, and any other value is still reported under a name built from its number.
 */
package app.status;

import androidx.biometric.BiometricManager;

/** Names the BiometricManager status codes for the biometric_diagnostics channel. */
public final class StatusMapper {
    private StatusMapper() {
    }

    public static String statusName(int status) {
        switch (status) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return "success";
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return "none_enrolled";
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return "hw_unavailable";
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return "no_hardware";
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                return "security_update_required";
            case BiometricManager.BIOMETRIC_STATUS_UNKNOWN:
                return "unknown";
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                return "unsupported";
            // An unlisted value keeps its number, so a status of 42 becomes "code_42" rather than
            // being lost or confused with a known one.
            default:
                return "code_" + status;
        }
    }
}

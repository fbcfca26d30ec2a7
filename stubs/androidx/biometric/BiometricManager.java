// Stand-in for AndroidX Biometric's BiometricManager (androidx.biometric), which no registry here serves as a jar:
// it hands on to the framework's BiometricManager.
package androidx.biometric;

import android.content.Context;

public final class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = 0;
    public static final int BIOMETRIC_STATUS_UNKNOWN = -1;
    public static final int BIOMETRIC_ERROR_UNSUPPORTED = -2;
    public static final int BIOMETRIC_ERROR_HW_UNAVAILABLE = 1;
    public static final int BIOMETRIC_ERROR_NONE_ENROLLED = 11;
    public static final int BIOMETRIC_ERROR_NO_HARDWARE = 12;
    public static final int BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED = 15;

    private final android.hardware.biometrics.BiometricManager manager;

    private BiometricManager(android.hardware.biometrics.BiometricManager manager) {
        this.manager = manager;
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context.getSystemService(android.hardware.biometrics.BiometricManager.class));
    }

    public int canAuthenticate(int authenticators) {
        // This calls the framework's canAuthenticate(int), which exists only from API 30, whereas
        // AndroidX falls back to older checks below that level.
        return manager == null ? BIOMETRIC_ERROR_NO_HARDWARE : manager.canAuthenticate(authenticators);
    }
}

/*
 * Answers the "getBiometricStatus" method-channel call with one map describing the device's lock
 * screen and biometric capabilities. invoke takes the call and result, reads the context held by
 * the bound ReminderPlugin, and queries BiometricManager, KeyguardManager, PackageManager and
 * FingerprintManager. Each canAuthenticate code is turned into a name through StatusMapper before
 * the map is returned. Any other method name is answered with notImplemented.
 */
package app.widget;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import androidx.biometric.BiometricManager;

import app.status.StatusMapper;

public final class BiometricStatusHandler extends FunctionReferenceImpl implements Function2 {
    /**
     * Passes the function-reference metadata on to FunctionReferenceImpl; extraFlags is accepted
     * but not forwarded.
     */
    public BiometricStatusHandler(int arity, Object receiver, Class ownerClass, String name, String signature, int flags, int extraFlags) {
        super(arity, receiver, ownerClass, name, signature, flags);
    }

    @Override
    public final Object invoke(Object callObject, Object resultObject) {
        MethodCall methodCall = (MethodCall) callObject;
        MethodChannel.Result result = (MethodChannel.Result) resultObject;
        Intrinsics.checkNotNullParameter(methodCall, "");
        Intrinsics.checkNotNullParameter(result, "");
        // The bound receiver must be a ReminderPlugin. Calling getClass throws
        // NullPointerException if the receiver is null.
        ReminderPlugin reminderPlugin = (ReminderPlugin) this.receiver;
        reminderPlugin.getClass();
        if (Intrinsics.areEqual(methodCall.method, "getBiometricStatus")) {
            Context context = reminderPlugin.context;
            // The plugin's context must be initialised before this call. Otherwise an
            // uninitialised-property exception is thrown and result is never answered.
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            BiometricManager biometricManager = BiometricManager.from(context);
            Object systemService = context.getSystemService("keyguard");
            KeyguardManager keyguardManager = systemService instanceof KeyguardManager ? (KeyguardManager) systemService : null;
            PackageManager packageManager = context.getPackageManager();
            boolean fingerprintHardware = packageManager.hasSystemFeature("android.hardware.fingerprint");
            // Face hardware is only queried on API 29 and above; older devices report false.
            boolean faceHardware = Build.VERSION.SDK_INT >= 29 ? packageManager.hasSystemFeature("android.hardware.biometrics.face") : false;
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            boolean fingerprintEnrolled = false;
            // fingerprintEnrolled stays false when the FingerprintManager service is absent or
            // when hasEnrolledFingerprints throws SecurityException. A missing permission
            // therefore reads the same as no enrolment.
            if (fingerprintManager != null) {
                try {
                    fingerprintEnrolled = fingerprintManager.hasEnrolledFingerprints();
                } catch (SecurityException ignored) {
                }
            }
            // Authenticator masks: 255 weak biometrics, 15 strong biometrics, 32768 device credential.
            int weakStatus = biometricManager.canAuthenticate(255);
            int strongStatus = biometricManager.canAuthenticate(15);
            // Device-credential status is only queried on API 30 and above. Below that, the map
            // carries null under "deviceCredentialStatus" instead of a status name.
            Integer credentialStatus = Build.VERSION.SDK_INT >= 30 ? Integer.valueOf(biometricManager.canAuthenticate(32768)) : null;
            // isDeviceSecure falls back to false when no KeyguardManager was obtained. The three
            // status entries hold names from StatusMapper, not raw canAuthenticate codes.
            result.success(MapsKt.mapOf(new Pair[]{new Pair("sdkInt", Integer.valueOf(Build.VERSION.SDK_INT)), new Pair("manufacturer", Build.MANUFACTURER), new Pair("model", Build.MODEL), new Pair("isDeviceSecure", keyguardManager != null ? Boolean.valueOf(keyguardManager.isDeviceSecure()) : Boolean.FALSE), new Pair("fingerprintHardwarePresent", Boolean.valueOf(fingerprintHardware)), new Pair("faceHardwarePresent", Boolean.valueOf(faceHardware)), new Pair("fingerprintEnrolled", Boolean.valueOf(fingerprintEnrolled)), new Pair("weakStatus", StatusMapper.statusName(weakStatus)), new Pair("strongStatus", StatusMapper.statusName(strongStatus)), new Pair("deviceCredentialStatus", credentialStatus != null ? StatusMapper.statusName(credentialStatus.intValue()) : null)}));
        } else {
            result.notImplemented();
        }
        // Returns Unit because the answer goes through result, not through the return value.
        return Unit.INSTANCE;
    }
}

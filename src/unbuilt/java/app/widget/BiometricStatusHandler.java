package app.widget;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.status.StatusMapper;
import app.support.ContextHolder;

public final class BiometricStatusHandler extends Y5.h_2 implements X5.p_2 {
    public BiometricStatusHandler(int arity, Object receiver, Class ownerClass, String name, String signature, int flags, int extraFlags) {
        super(arity, receiver, ownerClass, name, signature, flags, extraFlags);
    }

    @Override
    public final Object invoke(Object callObject, Object resultObject) {
        MethodCall methodCall = (MethodCall) callObject;
        MethodChannel.Result result = (MethodChannel.Result) resultObject;
        Y5.i_2.e(methodCall, "");
        Y5.i_2.e(result, "");
        ReminderPlugin reminderPlugin = (ReminderPlugin) this.b;
        reminderPlugin.getClass();
        if (Y5.i_2.a(methodCall.method, "getBiometricStatus")) {
            Context context = reminderPlugin.context;
            if (context == null) {
                Y5.i_2.i("context");
                throw null;
            }
            s.q_2 biometricManager = new s.q_2(new ContextHolder(context, 6));
            Object systemService = context.getSystemService("keyguard");
            KeyguardManager keyguardManager = systemService instanceof KeyguardManager ? (KeyguardManager) systemService : null;
            PackageManager packageManager = context.getPackageManager();
            boolean fingerprintHardware = packageManager.hasSystemFeature("android.hardware.fingerprint");
            boolean faceHardware = Build.VERSION.SDK_INT >= 29 ? packageManager.hasSystemFeature("android.hardware.biometrics.face") : false;
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            boolean fingerprintEnrolled = false;
            if (fingerprintManager != null) {
                try {
                    fingerprintEnrolled = fingerprintManager.hasEnrolledFingerprints();
                } catch (SecurityException ignored) {
                }
            }
            // Authenticator masks: 255 weak biometrics, 15 strong biometrics, 32768 device credential.
            int weakStatus = biometricManager.a(255);
            int strongStatus = biometricManager.a(15);
            Integer credentialStatus = Build.VERSION.SDK_INT >= 30 ? Integer.valueOf(biometricManager.a(32768)) : null;
            result.success(J5.v_2.j0(new I5.e_2[]{new I5.e_2("sdkInt", Integer.valueOf(Build.VERSION.SDK_INT)), new I5.e_2("manufacturer", Build.MANUFACTURER), new I5.e_2("model", Build.MODEL), new I5.e_2("isDeviceSecure", keyguardManager != null ? Boolean.valueOf(keyguardManager.isDeviceSecure()) : Boolean.FALSE), new I5.e_2("fingerprintHardwarePresent", Boolean.valueOf(fingerprintHardware)), new I5.e_2("faceHardwarePresent", Boolean.valueOf(faceHardware)), new I5.e_2("fingerprintEnrolled", Boolean.valueOf(fingerprintEnrolled)), new I5.e_2("weakStatus", StatusMapper.statusName(weakStatus)), new I5.e_2("strongStatus", StatusMapper.statusName(strongStatus)), new I5.e_2("deviceCredentialStatus", credentialStatus != null ? StatusMapper.statusName(credentialStatus.intValue()) : null)}));
        } else {
            result.notImplemented();
        }
        return I5.j_2.a;
    }
}

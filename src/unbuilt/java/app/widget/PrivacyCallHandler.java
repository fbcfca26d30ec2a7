package app.widget;

import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import alarmring.LocalReminderTest;
import app.permissions.PermissionHelper;
import app.privacy.DimensionUtils;

public final class PrivacyCallHandler extends Y5.h_2 implements X5.p_2 {
    public PrivacyCallHandler(int arity, Object receiver, Class ownerClass, String name, String signature, int flags, int extraFlags) {
        super(arity, receiver, ownerClass, name, signature, flags, extraFlags);
    }

    @Override
    public final Object invoke(Object callObject, Object resultObject) {
        boolean saved;
        MethodCall methodCall = (MethodCall) callObject;
        MethodChannel.Result result = (MethodChannel.Result) resultObject;
        Y5.i_2.e(methodCall, "");
        Y5.i_2.e(result, "");
        ReminderPlugin reminderPlugin = (ReminderPlugin) this.b;
        reminderPlugin.getClass();
        String method = methodCall.method;
        if (Y5.i_2.a(method, "setPrivacyAgreed")) {
            Boolean bool = (Boolean) methodCall.argument("agreed");
            boolean agreed = bool != null ? bool.booleanValue() : true;
            Number number = (Number) methodCall.argument("policyVersion");
            Integer policyVersion = number != null ? Integer.valueOf(number.intValue()) : null;
            if (agreed) {
                saved = false;
            } else {
                // Withdrawing consent clears reminder state and diagnostics.
                Context context = reminderPlugin.context;
                if (context == null) {
                    Y5.i_2.i("context");
                    throw null;
                }
                PermissionHelper.setAlarmOwner(context, null);
                LocalReminderTest localReminderTest = LocalReminderTest.INSTANCE;
                Context context2 = reminderPlugin.context;
                if (context2 == null) {
                    Y5.i_2.i("context");
                    throw null;
                }
                localReminderTest.cancelTest(context2, true);
                Context context3 = reminderPlugin.context;
                if (context3 == null) {
                    Y5.i_2.i("context");
                    throw null;
                }
                context3.getSharedPreferences("local_reminder_ring_diagnostics", 0).edit().clear().commit();
            }
            Context context4 = reminderPlugin.context;
            if (context4 == null) {
                Y5.i_2.i("context");
                throw null;
            }
            int version = policyVersion != null ? policyVersion.intValue() : 2;
            if (!agreed || version == 2) {
                SharedPreferences.Editor editor = context4.getApplicationContext().getSharedPreferences("privacy_authorization", 0).edit().putBoolean("privacy_agreed", agreed);
                if (agreed) {
                    editor.putInt("policy_version", version);
                }
                saved = editor.commit();
            } else {
                saved = false;
            }
            result.success(Boolean.valueOf(saved));
        } else if (Y5.i_2.a(method, "hasPrivacyAgreed")) {
            Context context5 = reminderPlugin.context;
            if (context5 == null) {
                Y5.i_2.i("context");
                throw null;
            }
            result.success(Boolean.valueOf(DimensionUtils.readPrivacyAgreed(context5)));
        } else {
            result.notImplemented();
        }
        return I5.j_2.a;
    }
}

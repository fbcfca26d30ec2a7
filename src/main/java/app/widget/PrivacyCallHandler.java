/*
 * Handles two privacy method-channel calls for a bound ReminderPlugin. "setPrivacyAgreed" records
 * agreement or withdrawal in the "privacy_authorization" preferences and answers whether the write
 * committed. Withdrawal first clears the alarm owner, cancels a local reminder test and wipes the
 * ring diagnostics preferences. "hasPrivacyAgreed" answers from PrivacyConsent, and other methods
 * get notImplemented. Each step that needs the context re-reads the plugin's field and throws if
 * it was never initialised.
 */
package app.widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import alarmring.LocalReminderTest;
import app.permissions.PermissionHelper;
import app.platform.PrivacyConsent;

public final class PrivacyCallHandler extends FunctionReferenceImpl implements Function2 {
    /**
     * Passes the function-reference metadata on to FunctionReferenceImpl; extraFlags is accepted
     * but not forwarded.
     */
    public PrivacyCallHandler(int arity, Object receiver, Class ownerClass, String name, String signature, int flags, int extraFlags) {
        super(arity, receiver, ownerClass, name, signature, flags);
    }

    @Override
    public final Object invoke(Object callObject, Object resultObject) {
        boolean saved;
        MethodCall methodCall = (MethodCall) callObject;
        MethodChannel.Result result = (MethodChannel.Result) resultObject;
        Intrinsics.checkNotNullParameter(methodCall, "");
        Intrinsics.checkNotNullParameter(result, "");
        ReminderPlugin reminderPlugin = (ReminderPlugin) this.receiver;
        reminderPlugin.getClass();
        String method = methodCall.method;
        if (Intrinsics.areEqual(method, "setPrivacyAgreed")) {
            Boolean bool = (Boolean) methodCall.argument("agreed");
            // A missing "agreed" argument counts as agreement.
            boolean agreed = bool != null ? bool.booleanValue() : true;
            Number number = (Number) methodCall.argument("policyVersion");
            Integer policyVersion = number != null ? Integer.valueOf(number.intValue()) : null;
            if (agreed) {
                saved = false;
            } else {
                // Withdrawing consent clears reminder state and diagnostics.
                Context context = reminderPlugin.context;
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                PermissionHelper.setAlarmOwner(context, null);
                LocalReminderTest localReminderTest = LocalReminderTest.instance;
                Context context2 = reminderPlugin.context;
                if (context2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                localReminderTest.cancelTest(context2, true);
                Context context3 = reminderPlugin.context;
                if (context3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                // Mode 0 is Context.MODE_PRIVATE; commit clears the diagnostics preferences
                // synchronously.
                context3.getSharedPreferences("local_reminder_ring_diagnostics", 0).edit().clear().commit();
            }
            Context context4 = reminderPlugin.context;
            if (context4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            // A missing policyVersion defaults to 2.
            int version = policyVersion != null ? policyVersion.intValue() : 2;
            // Agreement is stored only for policy version 2; for example, agreeing with version 1
            // writes nothing and answers false. Withdrawal is stored whatever the version.
            if (!agreed || version == 2) {
                SharedPreferences.Editor editor = context4.getApplicationContext().getSharedPreferences("privacy_authorization", 0).edit().putBoolean("privacy_agreed", agreed);
                if (agreed) {
                    // policy_version is written only on agreement, so a withdrawal leaves any
                    // earlier version in place.
                    editor.putInt("policy_version", version);
                }
                // The Dart side receives commit's result, which is true only if the write reached
                // storage.
                saved = editor.commit();
            } else {
                saved = false;
            }
            result.success(Boolean.valueOf(saved));
        } else if (Intrinsics.areEqual(method, "hasPrivacyAgreed")) {
            Context context5 = reminderPlugin.context;
            if (context5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            result.success(Boolean.valueOf(PrivacyConsent.INSTANCE.isPrivacyAgreed(context5)));
        } else {
            result.notImplemented();
        }
        return Unit.INSTANCE;
    }
}

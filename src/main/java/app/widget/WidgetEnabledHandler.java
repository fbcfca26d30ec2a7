/*
 * Handles the setEnabled channel call. It requires a Boolean "enabled" argument, stores it in the
 * plugin's lifecycle tracker and, when the tracker holds an activity, calls apply on it. Any other
 * method is not implemented.
 */
package app.widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

import android.app.Activity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

/**
 * Method channel handler for setEnabled. Stores the flag in the plugin's
 * tracker and applies it to the current activity, if there is one.
 */
public final class WidgetEnabledHandler extends FunctionReferenceImpl implements Function2 {
    public WidgetEnabledHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int variant) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object callArg, Object resultArg) {
        MethodCall call = (MethodCall) callArg;
        MethodChannel.Result result = (MethodChannel.Result) resultArg;
        ReminderPlugin plugin = (ReminderPlugin) this.receiver;
        if (Objects.equals(call.method, "setEnabled")) {
            Object arg = call.argument("enabled");
            // The argument must be a Boolean. A missing one leads to the INVALID_ARGUMENT reply.
            Boolean value = (Boolean) arg;
            Boolean enabled = value != null ? value : null;
            if (enabled == null) {
                result.error("INVALID_ARGUMENT", "enabled is required", null);
            } else {
                ActivityTracker tracker = plugin.lifecycleTracker;
                // The flag is stored even when no activity is present, and in that case apply is
                // not called.
                tracker.secureEnabled = enabled;
                Activity activity = tracker.activity;
                if (activity != null) tracker.apply(activity);
                // The reply is true once the flag is stored, whether or not an activity was
                // present.
                result.success(Boolean.TRUE);
            }
        } else {
            result.notImplemented();
        }
        return Unit.INSTANCE;
    }
}

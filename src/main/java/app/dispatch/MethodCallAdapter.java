package app.dispatch;

import app.widget.CalendarPermissionHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function2;

/**
 * The method-call handler of ReminderPlugin's channels; kind 23 hands each call and its result to
 * the channel's handler function, kind 24 hands them to the system calendar's handler.
 */
public final class MethodCallAdapter implements MethodChannel.MethodCallHandler {
    public final Object target;
    public final int kind;

    public MethodCallAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (kind) {
            case 24:
                ((CalendarPermissionHandler) target).onMethodCall(call, result);
                return;
            case 23:
            default:
                ((Function2) target).invoke(call, result);
                return;
        }
    }
}

/*
 * Calls back from Kotlin with one argument. For kind 0, and for any other kind, it treats target
 * as a CalendarPermissionHandler and argument as an Intent. A value of true hands the intent and
 * the Flutter channel result on to startIntentSafely; any other value answers the channel with
 * false. Unit is returned so the object fits a Kotlin lambda slot.
 */
package app.widget;

import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelResultCallback implements Function1 {
   public final int kind;
   public final Object target;
   public final Object argument;
   public final MethodChannel.Result result;

   public ChannelResultCallback(Object target, Object arg, MethodChannel.Result result, int kind) {
      this.kind = kind;
      this.target = target;
      this.argument = arg;
      this.result = result;
   }

   @Override
   public final Object invoke(Object arg) {
      switch (kind) {
         case 0:
         default:
            {
               CalendarPermissionHandler receiver = (CalendarPermissionHandler) target;
               Intent settingsIntent = (Intent) argument;
               Intrinsics.checkNotNullParameter(arg, "value");
               // Only Boolean true matches; false or any other non-null value makes the reply
               // false.
               if (arg.equals(true)) {
                 receiver.startIntentSafely(settingsIntent, result);
               } else {
                result.success(false);
               }
               return Unit.INSTANCE;
            }
      }
   }
}

/*
 * Calls back from Kotlin with one argument. For every kind it treats target as a ListenerHost and
 * argument as ListenerArgs, and registers those args with the host's listener. It then answers the
 * Flutter channel with null.
 */
package app.widget;

import android.content.Intent;

import app.events.ListenerArgs;
import app.listeners.Listener;
import app.plugin.ListenerHost;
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
         default:
            {
               ListenerHost receiver2 = (ListenerHost) target;
               ListenerArgs listener = (ListenerArgs) argument;
               // The invoke argument must be a String or null, or this cast throws before anything
               // is registered.
               String value = (String) arg;
               Listener listener2 = receiver2.listener;
               // The host's listener must already be set; if it is null this throws and the
               // channel gets no reply.
               Intrinsics.checkNotNull(listener2);
               listener2.register(listener);
               result.success(null);
               return Unit.INSTANCE;
            }
      }
   }
}

/*
 * Helpers that hand an outcome to a callback taking a Result. replyError wraps a FlutterError
 * built from code, message and details as a failure. replySuccess wraps the given value.
 * replyError$default nulls the optional arguments flagged in a bit mask, then delegates to
 * replyError.
 */
package app.bridge;

import dev.flutterquill.quill_native_bridge.generated.FlutterError;

import fh.Result;
import fh.ResultKt;
import fh.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResultUtilsKt {
   public static void replyError$default(Function1 callback, String code, String message, Object details, int mask, Object unused) {
      // Bit 2 marks message as omitted and bit 4 marks details as omitted, so mask 6 clears both
      // and mask 2 clears only message; code is never cleared.
      if ((mask & 2) != 0) {
         message = null;
      }

      if ((mask & 4) != 0) {
         details = null;
      }

      replyError(callback, code, message, details);
   }

   public static final <T> void replyError(@NotNull Function1<? super Result<? extends T>, Unit> $this$replyError, @NotNull String code, @Nullable String message, @Nullable Object details) {
      Intrinsics.checkNotNullParameter($this$replyError, "<this>");
      Intrinsics.checkNotNullParameter(code, "code");
      Result.Companion companion = Result.b;
      // createFailure turns the FlutterError into a failure value, so the callback receives the
      // error's code, message and details instead of a thrown exception.
      Object result = Result.b(ResultKt.createFailure((Throwable)(new FlutterError(code, message, details))));
      ((Function1) $this$replyError).invoke(Result.a(result));
   }

   public static final <T> void replySuccess(@NotNull Function1<? super Result<? extends T>, Unit> $this$replySuccess, T value) {
      Intrinsics.checkNotNullParameter($this$replySuccess, "<this>");
      Result.Companion companion = Result.b;
      Object result = Result.b(value);
      ((Function1) $this$replySuccess).invoke(Result.a(result));
   }
}

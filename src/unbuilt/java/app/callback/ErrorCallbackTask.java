package app.callback;

import O.e_2;

import P.f_2;
import P.g_2;

public final class ErrorCallbackTask implements Runnable {
  public final int kind;
  public final e_2 callback;
  public final g_2 result;

  public ErrorCallbackTask(
      e_2 callback,
      g_2 result,
      int kind) {
    this.kind = kind;
    this.callback = callback;

    this.result = result;
  }

  @Override
  public final void run() {
    // Kind 0 forwards the error as is; any other kind substitutes a default error for a missing one.
    switch (kind) {
      // Kind 0 passes result through even when it is null.
      case 0 -> callback.onError(result);
      default -> {
        // Local copy keeps the field unchanged, so each run substitutes afresh.
        g_2 result = this.result;
        if (result == null) {
          result = new f_2("No provider data returned");
        }
        callback.onError(result);
      }
    }
  }
}

/*
 * Listens to activity lifecycle events but acts only on the activity held in a shared
 * ActivityTracker. It records whether that activity is resumed. Below API 33 it adds FLAG_SECURE
 * to the window on pause when secureEnabled is set, and clears the flag on resume. All other
 * events only check their arguments for null.
 */
package app.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

public final class SecureFlagCallbacks implements Application.ActivityLifecycleCallbacks {
   public final ActivityTracker state;

   public SecureFlagCallbacks(ActivityTracker state) {
      this.state = state;
   }

   @Override
   public final void onActivityCreated(Activity created, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(created, "created");
   }

   @Override
   public final void onActivityDestroyed(Activity destroyed) {
      Intrinsics.checkNotNullParameter(destroyed, "destroyed");
   }

   /**
    * Only the tracked target is affected. Below API 33, pausing adds FLAG_SECURE when
    * secureEnabled is set, and resumed is cleared either way.
    */
   @Override
   public final void onActivityPaused(Activity paused) {
      Intrinsics.checkNotNullParameter(paused, "paused");
      ActivityTracker state = this.state;
      // Compared by identity, so other activities are left untouched.
      if (paused == state.activity) {
         if (state.secureEnabled && Build.VERSION.SDK_INT < 33) {
            paused.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
         }

         state.resumed = false;
      }
   }

   @Override
   public final void onActivityResumed(Activity resumed) {
      Intrinsics.checkNotNullParameter(resumed, "resumed");
      ActivityTracker state = this.state;
      if (resumed == state.activity) {
         state.resumed = true;
         // Resume clears the flag below API 33 even when secureEnabled is off, undoing anything
         // pause added. From API 33 up these callbacks never touch the flag.
         if (Build.VERSION.SDK_INT < 33) {
            resumed.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
         }
      }
   }

   @Override
   public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(outState, "outState");
   }

   @Override
   public final void onActivityStarted(Activity started) {
      Intrinsics.checkNotNullParameter(started, "started");
   }

   @Override
   public final void onActivityStopped(Activity stopped) {
      Intrinsics.checkNotNullParameter(stopped, "stopped");
   }
}

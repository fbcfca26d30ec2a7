package app.widget;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * The snapshot guard: whether the app's screen is kept out of screenshots in recents, and the
 * activity it applies to. From API 33 the activity leaves recents screenshots off; below that,
 * FLAG_SECURE is held while the activity is paused, through the lifecycle callbacks.
 */
public final class ActivityTracker {
    public final SecureFlagCallbacks callbacks = new SecureFlagCallbacks(this);
    public Activity activity;
    public boolean attached;
    public boolean secureEnabled;
    public boolean resumed = true;

    public void apply(Activity target) {
        if (Build.VERSION.SDK_INT >= 33) {
            target.setRecentsScreenshotEnabled(!secureEnabled);
        } else if (secureEnabled && !resumed) {
            target.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            target.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}

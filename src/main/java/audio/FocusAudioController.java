package audio;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calrevan.reminder_app.FocusBackgroundAudioService;

/** Sends pause, resume and stop to FocusBackgroundAudioService for the focus_background_audio channel. */
public final class FocusAudioController {
    public final Context context;

    public FocusAudioController(Context context) {
        this.context = context;
    }

    /**
     * A running service gets the action as a start command. Without one only STOP has an effect:
     * stopping a service that does not run answers false.
     */
    public boolean sendAction(String action) {
        Intent intent = new Intent(context, FocusBackgroundAudioService.class).setAction(action);
        try {
            if (FocusBackgroundAudioService.instance != null) {
                context.startService(intent);
                return true;
            }
            return "com.calrevan.reminder_app.focus_background_audio.STOP".equals(action) && context.stopService(intent);
        } catch (RuntimeException e) {
            Log.w("FocusBackgroundAudio", "focus background audio action failed: " + action, e);
            return false;
        }
    }
}

/*
 * Keeps the focus background audio notification current by calling
 * FocusBackgroundAudioService.updateNotification whenever the player starts or stops playing.
 */
package alarmring;

import com.calrevan.reminder_app.FocusBackgroundAudioService;

import androidx.media3.common.Player;

public final class FocusAudioPlayerListener implements Player.Listener {
    public final FocusBackgroundAudioService service;

    public FocusAudioPlayerListener(FocusBackgroundAudioService focusBackgroundAudioService) {
        this.service = focusBackgroundAudioService;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        FocusBackgroundAudioService focusBackgroundAudioService = this.service;
        FocusBackgroundAudioService focusBackgroundAudioService2 = FocusBackgroundAudioService.instance;
        // Called for both true and false isPlaying; the flag itself is not passed on.
        focusBackgroundAudioService.updateNotification();
    }
}

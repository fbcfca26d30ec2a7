package alarmring;

import com.calrevan.reminder_app.FocusBackgroundAudioService;

import t0.J_2;

public final class FocusAudioPlayerListener implements J_2 {
    public final FocusBackgroundAudioService service;

    public FocusAudioPlayerListener(FocusBackgroundAudioService focusBackgroundAudioService) {
        this.service = focusBackgroundAudioService;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // Any change of playing state refreshes the notification; isPlaying itself is not read.
        FocusBackgroundAudioService focusBackgroundAudioService = this.service;
        FocusBackgroundAudioService focusBackgroundAudioService2 = FocusBackgroundAudioService.instance;
        focusBackgroundAudioService.updateNotification();
    }
}

package alarmring;

import android.media.AudioManager;

import com.calrevan.reminder_app.LocalAlarmRingService;

import kotlin.jvm.internal.Intrinsics;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final LocalAlarmRingService service;
    public final int sessionId;
    public final int ringId;
    public final String soundKey;

    public AudioFocusListener(LocalAlarmRingService localAlarmRingService, int i, int i2, String str) {
        this.service = localAlarmRingService;
        this.sessionId = i;
        this.ringId = i2;
        this.soundKey = str;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        LocalAlarmRingService localAlarmRingService = this.service;
        int i = localAlarmRingService.generation;
        int i2 = this.sessionId;
        if (i2 != i || this.ringId != localAlarmRingService.notificationId || !Intrinsics.areEqual(this.soundKey, localAlarmRingService.deviceTestToken) || this.service.idle || !(focusChange == -3 || focusChange == -2 || focusChange == -1)) {
        } else {
            this.service.mainHandler.post(new AudioFocusLossRunnable(this.service, focusChange, i2, this.ringId, this.soundKey));
        }
    }
}

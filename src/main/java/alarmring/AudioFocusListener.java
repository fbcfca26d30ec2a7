/*
 * Watches audio focus for one ring, identified by the generation, notification id and device test
 * token captured at creation. When the service still matches all three, is not idle and focus is
 * lost, it posts an AudioFocusLossRunnable to the service's main handler, which stops ringing. Any
 * focus gain or mismatch does nothing.
 */
package alarmring;

import android.media.AudioManager;

import com.calrevan.reminder_app.LocalAlarmRingService;

import kotlin.jvm.internal.Intrinsics;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final LocalAlarmRingService service;
    public final int generation;
    public final int ringId;
    public final String deviceTestToken;

    public AudioFocusListener(LocalAlarmRingService localAlarmRingService, int generation, int ringId, String deviceTestToken) {
        this.service = localAlarmRingService;
        this.generation = generation;
        this.ringId = ringId;
        this.deviceTestToken = deviceTestToken;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        LocalAlarmRingService localAlarmRingService = this.service;
        // -1, -2 and -3 are AudioManager's permanent loss, transient loss and transient loss that
        // may duck; all three are treated alike.
        if (this.generation != localAlarmRingService.generation || this.ringId != localAlarmRingService.notificationId || !Intrinsics.areEqual(this.deviceTestToken, localAlarmRingService.deviceTestToken) || this.service.idle || !(focusChange == -3 || focusChange == -2 || focusChange == -1)) {
        } else {
            // The stop is moved onto the main handler's thread, and the runnable checks the match
            // again when it runs.
            this.service.mainHandler.post(new AudioFocusLossRunnable(this.service, focusChange, this.generation, this.ringId, this.deviceTestToken));
        }
    }
}

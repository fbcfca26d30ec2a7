/*
 * Main-thread step that ends a ring after audio focus loss, posted by AudioFocusListener with the
 * ring's identity and the focus change code. It records a "focus" stage and then stops ringing
 * with reason "audio_focus_lost".
 */
package alarmring;

import com.calrevan.reminder_app.LocalAlarmRingService;

import kotlin.jvm.internal.Intrinsics;

public final class AudioFocusLossRunnable implements Runnable {
    public final LocalAlarmRingService service;
    public final int focusChange;
    public final int generation;
    public final int ringId;
    public final String deviceTestToken;

    public AudioFocusLossRunnable(LocalAlarmRingService localAlarmRingService, int focusChange, int generation, int ringId, String deviceTestToken) {
        this.service = localAlarmRingService;
        this.focusChange = focusChange;
        this.generation = generation;
        this.ringId = ringId;
        this.deviceTestToken = deviceTestToken;
    }

    @Override
    public final void run() {
        LocalAlarmRingService localAlarmRingService = this.service;
        // Repeats the listener's match because another ring may have started, or the service gone
        // idle, between posting and running.
        if (this.generation != localAlarmRingService.generation || this.ringId != localAlarmRingService.notificationId || !Intrinsics.areEqual(this.deviceTestToken, localAlarmRingService.deviceTestToken) || this.service.idle) {
            return;
        }
        LocalReminderTest localReminderTest = LocalReminderTest.instance;
        // Records the detail as "lost:" plus the code, for example "lost:-2" for a transient loss.
        localReminderTest.recordStage(this.service, "focus", "lost:" + this.focusChange, this.service.notificationId);

        this.service.stopRinging("audio_focus_lost", this.service.deviceTestToken == null);
    }
}

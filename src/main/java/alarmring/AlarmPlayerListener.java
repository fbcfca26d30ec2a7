/*
 * Passes media3 player events for one ring attempt to LocalAlarmRingService. Each callback first
 * checks that the generation captured at construction still equals the service's generation and
 * that the service is not idle, so a player left over from an earlier ring has no effect. Playback
 * starting sets playbackStarted and records "playing". Reaching the ready state records
 * "player_ready". An error records a stage, logs it and stops ringing.
 */
package alarmring;

import android.util.Log;

import com.calrevan.reminder_app.LocalAlarmRingService;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import kotlin.jvm.internal.Intrinsics;

public final class AlarmPlayerListener implements Player.Listener {
    /**
     * Captured when the player was set up; once the service bumps its own generation, every
     * callback of this listener returns early.
     */
    public final int generation;
    public final LocalAlarmRingService service;

    public AlarmPlayerListener(int generation, LocalAlarmRingService localAlarmRingService) {
        this.generation = generation;
        this.service = localAlarmRingService;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        LocalAlarmRingService localAlarmRingService = this.service;
        // Only the start of playback (isPlaying true) is handled.
        if (this.generation != localAlarmRingService.generation || !isPlaying || localAlarmRingService.idle) {
            return;
        }
        localAlarmRingService.playbackStarted = true;
        LocalReminderTest.recordEvent(localAlarmRingService, this.service.notificationId, "playing");
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        LocalAlarmRingService localAlarmRingService = this.service;
        // State 3 is Player.STATE_READY in media3; other states such as buffering or ended are not
        // recorded.
        if (this.generation != localAlarmRingService.generation || playbackState != 3 || localAlarmRingService.idle) return;
        LocalReminderTest.recordEvent(localAlarmRingService, this.service.notificationId, "player_ready");
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        LocalAlarmRingService localAlarmRingService = this.service;
        if (this.generation != localAlarmRingService.generation || localAlarmRingService.idle) {
            return;
        }
        LocalReminderTest localReminderTest = LocalReminderTest.instance;
        // The error code is recorded with the prefix "player:" before ringing stops.
        localReminderTest.recordStage(this.service, "error", "player:" + error.errorCode, this.service.notificationId);
        String message = error.getMessage();
        Log.e("LocalAlarmRing", "native alarm ring player error: " + message, error);

        // The second argument is true only when the service holds no device test token.
        this.service.stopRinging("player_error", this.service.deviceTestToken == null);
    }
}

package com.calrevan.reminder_app;

import dispatch.AudioPlayer;
import dispatch.AudioPlayerBuilder;
import dispatch.DispatchRunnable;

import foreground.ForegroundCompat;

import anim.VolumeAnimatorListener;

import app.widget.LocaleResolver;

import Y5.i_2;

import alarmring.FocusAudioPlayerListener;

import channels.ChannelCompat;

import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dexterous.flutterlocalnotifications.b_2;
import com.dexterous.flutterlocalnotifications.c_2;

import text.StringUtils;

import java.io.File;

import results.CryptoResults;

import media.PlaybackAttributes;
import media.PlaybackItem;

import notification.NotificationBuilder;

public final class FocusBackgroundAudioService extends Service {

    public AudioPlayer player;

    public ValueAnimator fadeAnimator;

    public String currentPath;

    public String title = "";

    public final Handler handler = new Handler(Looper.getMainLooper());

    // Posted with the playback deadline.
    public final DispatchRunnable stopRunnable = new DispatchRunnable(this, 11);

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set on creation and cleared in onDestroy only if it still points here, so a newer
        // service's reference is not wiped.
        instance = this;
        this.title = LocaleResolver.getLocalizedString(this, R.string.focus_background_default_title);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return;
            }
            // If the channel already exists, only its name and description are refreshed. The
            // sound, vibration, light and badge settings are applied only when the channel is
            // created.
            if (ChannelCompat.getFocusChannel(notificationManager) != null) {
                LocaleResolver.updateChannelText(this, "com.example.reminder_app.focus_background_service", R.string.focus_background_channel_name, R.string.focus_background_channel_description);
                return;
            }
            b_2.k();
            NotificationChannel channel = ChannelCompat.createFocusChannel(LocaleResolver.getLocalizedString(this, R.string.focus_background_channel_name));
            channel.setDescription(LocaleResolver.getLocalizedString(this, R.string.focus_background_channel_description));
            ChannelCompat.disableBadge(channel);
            ChannelCompat.clearSound(channel);
            c_2.m(channel);
            ChannelCompat.disableVibration(channel);
            ChannelCompat.disableLights(channel);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Every path returns START_STICKY. A null intent or an unknown action changes nothing.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "com.example.reminder_app.focus_background_audio.STOP":
                    releasePlayer();
                    try {
                        // Failures here are passed to CryptoResults.failure so the service still
                        // calls stopSelf.
                        stopForeground(STOP_FOREGROUND_REMOVE);
                    } catch (Throwable th) {
                        CryptoResults.failure(th);
                    }
                    stopSelf();
                    return START_STICKY;
                case "com.example.reminder_app.focus_background_audio.PAUSE":
                    AudioPlayer pausingPlayer = this.player;
                    if (pausingPlayer == null) {
                        return START_STICKY;
                    }
                    if (pausingPlayer.getPlayWhenReady()) {
                        pausingPlayer.verifyThread();
                        pausingPlayer.setPlayWhenReady(1, false);
                    }
                    updateNotification();
                    return START_STICKY;
                case "com.example.reminder_app.focus_background_audio.START":
                    // Missing extras read as volume 1.0 and deadline 0. A deadline of 0 means no
                    // automatic stop.
                    startPlayback(intent.getStringExtra("filePath"), intent.getStringExtra("title"), intent.getFloatExtra("volume", 1.0f), Long.valueOf(intent.getLongExtra("deadline", 0L)));
                    return START_STICKY;
                case "com.example.reminder_app.focus_background_audio.RESUME":
                    AudioPlayer resumingPlayer = this.player;
                    if (resumingPlayer == null) {
                        return START_STICKY;
                    }
                    // RESUME enters the foreground again before playback restarts.
                    Notification notification = buildNotification(this.title);
                    if (Build.VERSION.SDK_INT >= 29) {
                        ForegroundCompat.startForeground(this, notification);
                    } else {
                        startForeground(1124, notification);
                    }
                    if (!resumingPlayer.getPlayWhenReady()) {
                        resumingPlayer.verifyThread();
                        resumingPlayer.setPlayWhenReady(1, true);
                    }
                    updateNotification();
                    return START_STICKY;
            }
            return START_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Throwable th) {
            CryptoResults.failure(th);
        }
        releasePlayer();
        super.onDestroy();
    }

    public final void startPlayback(String filePath, String titleText, float volume, Long deadline) {
        // Any earlier deadline is cancelled first, so only the latest START's deadline applies.
        this.handler.removeCallbacks(this.stopRunnable);
        if (deadline != null && deadline.longValue() > 0) {
            // Example: a deadline 10 000 ms after now posts stopRunnable with a 10 000 ms delay.
            long delay = deadline.longValue() - System.currentTimeMillis();
            // The deadline has already passed: shut down instead of playing.
            if (delay <= 0) {
                releasePlayer();
                try {
                    stopForeground(STOP_FOREGROUND_REMOVE);
                } catch (Throwable th) {
                    CryptoResults.failure(th);
                }
                stopSelf();
                return;
            }
            this.handler.postDelayed(this.stopRunnable, delay);
        }
        String path = filePath != null ? StringUtils.trim(filePath).toString() : null;
        // A null or whitespace-only path stops the service. releasePlayer also removes the
        // deadline just posted.
        if (path == null || path.length() == 0) {
            releasePlayer();
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (Throwable th) {
                CryptoResults.failure(th);
            }
            stopSelf();
            return;
        }
        String displayTitle = titleText != null ? StringUtils.trim(titleText).toString() : null;
        if (displayTitle == null) {
            displayTitle = "";
        }
        // A title that is only whitespace falls back to the default title.
        if (displayTitle.length() == 0) {
            displayTitle = LocaleResolver.getLocalizedString(this, R.string.focus_background_default_title);
        }
        this.title = displayTitle;
        Notification notification = buildNotification(displayTitle);
        // Below API 29, id 1124 is used, the same id updateNotification posts to, so the
        // notification is replaced in place.
        if (Build.VERSION.SDK_INT >= 29) {
            ForegroundCompat.startForeground(this, notification);
        } else {
            startForeground(1124, notification);
        }
        AudioPlayer audioPlayer = this.player;
        // The player is built once and reused across START commands until releasePlayer clears it.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayerBuilder(this).build();
            audioPlayer.setAudioAttributes(new PlaybackAttributes(2, 0, 1), true);
            audioPlayer.setRepeatMode(1);
            audioPlayer.verifyThread();
            if (!audioPlayer.released) {
                audioPlayer.noisyAudioHandler.setEnabled(true);
            }
            audioPlayer.listeners.add(new FocusAudioPlayerListener(this));
            this.player = audioPlayer;
        }
        // A new file starts silent and fades in below.
        if (!i_2.a(this.currentPath, path)) {
            audioPlayer.setVolume(0.0f);
            this.currentPath = path;
            audioPlayer.setMediaItem(PlaybackItem.fromUri(Uri.fromFile(new File(path))));
            audioPlayer.prepare();
        }
        if (!audioPlayer.getPlayWhenReady()) {
            audioPlayer.verifyThread();
            audioPlayer.setPlayWhenReady(1, true);
        }
        fadeVolume(volume);
        updateNotification();
    }

    // Animates the player volume to the target, clamped to [0, 1].
    public final void fadeVolume(float target) {
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer == null) {
            return;
        }
        ValueAnimator previousAnimator = this.fadeAnimator;
        if (previousAnimator != null) {
            previousAnimator.cancel();
        }
        audioPlayer.verifyThread();
        // The fade starts from the current volume, so after a new file it rises from 0.0. Any
        // earlier fade is cancelled first so two animators never drive the volume at once.
        float startVolume = audioPlayer.volume;
        // Clamped before animating. For example, 1.5 fades to 1.0 and -0.2 fades to 0.0, always
        // over 320 ms.
        if (target < 0.0f) {
            target = 0.0f;
        } else if (target > 1.0f) {
            target = 1.0f;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startVolume, target);
        animator.setDuration(320L);
        animator.addUpdateListener(new VolumeAnimatorListener(audioPlayer));
        animator.start();
        this.fadeAnimator = animator;
    }

    public final void releasePlayer() {
        // Also cancels the pending deadline and any fade.
        this.handler.removeCallbacks(this.stopRunnable);
        ValueAnimator animator = this.fadeAnimator;
        if (animator != null) {
            animator.cancel();
        }
        this.fadeAnimator = null;
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer != null) {
            // Errors from stop or release are caught. The references below are cleared either way.
            try {
                audioPlayer.stop();
                audioPlayer.release();
            } catch (Throwable th) {
                CryptoResults.failure(th);
            }
        }
        this.player = null;
        // Cleared so that the next START reloads the file even when it gets the same path.
        this.currentPath = null;
    }

    public final void updateNotification() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        notificationManager.notify(1124, buildNotification(this.title));
    }

    public final Notification buildNotification(String text) {
        NotificationBuilder builder = new NotificationBuilder(this, "com.example.reminder_app.focus_background_service");
        int identifier = getResources().getIdentifier("app_icon", "drawable", getPackageName());
        // getIdentifier returns 0 when no drawable is named app_icon; the application icon is used
        // then.
        if (identifier == 0) {
            identifier = getApplicationInfo().icon;
        }
        Notification notification = builder.notification;
        notification.icon = identifier;
        builder.contentTitle = NotificationBuilder.limitLength(text);
        builder.contentText = NotificationBuilder.limitLength(LocaleResolver.getLocalizedString(this, R.string.focus_background_default_title));
        builder.category = "service";
        builder.visibility = -1;
        builder.priority = -1;
        builder.setFlag(2, true);
        builder.setFlag(8, true);
        builder.silent = true;
        builder.showWhen = false;
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent, tapping the notification does nothing. FLAG_IMMUTABLE is
        // required for PendingIntents on API 31 and above.
        builder.contentIntent = launchIntentForPackage == null ? null : PendingIntent.getActivity(this, 0, launchIntentForPackage, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification built = builder.build();
        i_2.d(built, "build(...)");
        return built;
    }

    public static volatile FocusBackgroundAudioService instance;
}

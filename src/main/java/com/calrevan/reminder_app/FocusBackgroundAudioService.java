/*
 * Runs a foreground service that loops one local audio file through ExoPlayer, driven by START,
 * PAUSE, RESUME and STOP intent actions. startPlayback shows notification 1124, creates or reuses
 * the player, loads a file only when its path changes, and fades the volume to the requested
 * level. It can also post stopRunnable on the main-thread handler to end playback at a wall-clock
 * deadline. The fields player, currentPath, title, fadeAnimator and the posted stopRunnable are
 * shared state, and releasePlayer resets all of it. The static instance points at the live service
 * between onCreate and onDestroy.
 */
package com.calrevan.reminder_app;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import app.widget.LocaleProvider;

import alarmring.FocusAudioPlayerListener;


import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.io.File;

import kotlin.text.StringsKt;

public final class FocusBackgroundAudioService extends Service {

    /**
     * Null until the first START creates it. releasePlayer sets it back to null, so the PAUSE and
     * RESUME actions do nothing without an earlier START.
     */
    public ExoPlayer player;

    /**
     * Cancelled before a new fade starts and on release, so only one animator drives the volume at
     * a time.
     */
    public ValueAnimator fadeAnimator;

    /**
     * Compared with each new START path so the same file is not reloaded. Reset on release so the
     * next START always reloads.
     */
    public String currentPath;

    /**
     * Content title of the notification, reused by updateNotification and RESUME.
     */
    public String title = "";

    public final Handler handler = new Handler(Looper.getMainLooper());

    // Posted with the playback deadline.
    public final Runnable stopRunnable = () -> {
        // Same teardown order as STOP: release the player, remove the notification, then stop the
        // service.
        releasePlayer();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    };

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        this.title = LocaleProvider.getLocalizedString(this, R.string.focus_background_default_title);
        // Notification channels exist only from API 26; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager == null) {
                return;
            }
            // An existing channel only gets its texts refreshed, because settings such as
            // importance are fixed once a channel is created.
            if (notificationManager.getNotificationChannel("com.calrevan.reminder_app.focus_background_service") != null) {
                LocaleProvider.updateChannelText(this, "com.calrevan.reminder_app.focus_background_service", R.string.focus_background_channel_name, R.string.focus_background_channel_description);
                return;
            }
            // Low importance with no sound, vibration, lights or badge keeps the ongoing playback
            // notification quiet.
            NotificationChannel channel = new NotificationChannel("com.calrevan.reminder_app.focus_background_service", LocaleProvider.getLocalizedString(this, R.string.focus_background_channel_name), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(LocaleProvider.getLocalizedString(this, R.string.focus_background_channel_description));
            channel.setShowBadge(false);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, or an unknown action changes nothing. Every path
        // returns START_STICKY.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case "com.calrevan.reminder_app.focus_background_audio.STOP":
                    releasePlayer();
                    try {
                        // Failures here are wrapped by ResultKt.createFailure so the service still
                        // calls stopSelf.
                        stopForeground(STOP_FOREGROUND_REMOVE);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                    stopSelf();
                    return START_STICKY;
                case "com.calrevan.reminder_app.focus_background_audio.PAUSE":
                    ExoPlayer pausingPlayer = this.player;
                    if (pausingPlayer == null) {
                        return START_STICKY;
                    }
                    // Pausing keeps the player, loaded file and foreground state; only the
                    // notification is refreshed.
                    if (pausingPlayer.getPlayWhenReady()) {
                        pausingPlayer.setPlayWhenReady(false);
                    }
                    updateNotification();
                    return START_STICKY;
                case "com.calrevan.reminder_app.focus_background_audio.START":
                    // Missing extras default to volume 1.0 and deadline 0, and startPlayback
                    // treats a deadline of 0 as none.
                    startPlayback(intent.getStringExtra("filePath"), intent.getStringExtra("title"), intent.getFloatExtra("volume", 1.0f), Long.valueOf(intent.getLongExtra("deadline", 0L)));
                    return START_STICKY;
                case "com.calrevan.reminder_app.focus_background_audio.RESUME":
                    ExoPlayer resumingPlayer = this.player;
                    if (resumingPlayer == null) {
                        return START_STICKY;
                    }
                    // The service re-enters the foreground with the stored title before playback
                    // resumes.
                    Notification notification = buildNotification(this.title);
                    if (Build.VERSION.SDK_INT >= 29) {
                        startForeground(1124, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                    } else {
                        startForeground(1124, notification);
                    }
                    if (!resumingPlayer.getPlayWhenReady()) {
                        resumingPlayer.setPlayWhenReady(true);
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
        // Cleared only if it still points at this object, so a newer service instance is left
        // alone.
        if (instance == this) {
            instance = null;
        }
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        releasePlayer();
        super.onDestroy();
    }

    public final void startPlayback(String filePath, String titleText, float volume, Long deadline) {
        // Any earlier deadline is dropped first, so each START replaces it. A START without a
        // deadline then plays until stopped.
        this.handler.removeCallbacks(this.stopRunnable);
        if (deadline != null && deadline.longValue() > 0) {
            // For example, a deadline 60000 ms ahead posts stopRunnable with a 60000 ms delay. A
            // deadline already in the past stops the service at once.
            long delay = deadline.longValue() - System.currentTimeMillis();
            // The deadline has already passed: shut down instead of playing.
            if (delay <= 0) {
                releasePlayer();
                try {
                    stopForeground(STOP_FOREGROUND_REMOVE);
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                stopSelf();
                return;
            }
            this.handler.postDelayed(this.stopRunnable, delay);
        }
        // A null or blank path stops the service instead of playing.
        String path = filePath != null ? StringsKt.trim(filePath).toString() : null;
        if (path == null || path.length() == 0) {
            releasePlayer();
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            stopSelf();
            return;
        }
        String displayTitle = titleText != null ? StringsKt.trim(titleText).toString() : null;
        if (displayTitle == null) {
            displayTitle = "";
        }
        // A null or blank title falls back to the localized default.
        if (displayTitle.length() == 0) {
            displayTitle = LocaleProvider.getLocalizedString(this, R.string.focus_background_default_title);
        }
        this.title = displayTitle;
        Notification notification = buildNotification(displayTitle);
        // The service enters the foreground before the player is built or started. From API 29 it
        // declares the media-playback type.
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(1124, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(1124, notification);
        }
        ExoPlayer audioPlayer = this.player;
        if (audioPlayer == null) {
            // Built once and reused across STARTs. It takes audio focus as music media, loops the
            // single item, and pauses itself when audio becomes noisy.
            audioPlayer = new ExoPlayer.Builder(this).build();
            audioPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).setUsage(C.USAGE_MEDIA).build(), true);
            audioPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            audioPlayer.setHandleAudioBecomingNoisy(true);
            audioPlayer.addListener(new FocusAudioPlayerListener(this));
            this.player = audioPlayer;
        }
        // A new file starts silent and fades in below.
        if (!Intrinsics.areEqual(this.currentPath, path)) {
            audioPlayer.setVolume(0.0f);
            this.currentPath = path;
            audioPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(path))));
            audioPlayer.prepare();
        }
        if (!audioPlayer.getPlayWhenReady()) {
            audioPlayer.setPlayWhenReady(true);
        }
        // For example, a new file with volume 0.6 fades from 0 to 0.6 over 320 ms.
        fadeVolume(volume);
        updateNotification();
    }

    // Animates the player volume to the target, clamped to [0, 1].
    public final void fadeVolume(float target) {
        ExoPlayer audioPlayer = this.player;
        if (audioPlayer == null) {
            return;
        }
        ValueAnimator previousAnimator = this.fadeAnimator;
        if (previousAnimator != null) {
            previousAnimator.cancel();
        }
        // Starting from the current volume lets an interrupted fade continue without a jump. The
        // target is clamped, so 1.5 becomes 1.0 and -0.2 becomes 0.
        float startVolume = audioPlayer.getVolume();
        if (target < 0.0f) {
            target = 0.0f;
        } else if (target > 1.0f) {
            target = 1.0f;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startVolume, target);
        animator.setDuration(320L);
        // The listener sets the player volume on every animation frame.
        animator.addUpdateListener(animation -> audioPlayer.setVolume((Float) animation.getAnimatedValue()));
        animator.start();
        this.fadeAnimator = animator;
    }

    public final void releasePlayer() {
        // Also cancels any pending deadline, so a released player is never stopped a second time
        // by stopRunnable.
        this.handler.removeCallbacks(this.stopRunnable);
        ValueAnimator animator = this.fadeAnimator;
        if (animator != null) {
            animator.cancel();
        }
        this.fadeAnimator = null;
        ExoPlayer audioPlayer = this.player;
        if (audioPlayer != null) {
            try {
                // Errors from stop or release are caught and discarded, so the fields below are
                // still reset.
                audioPlayer.stop();
                audioPlayer.release();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        this.player = null;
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
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.calrevan.reminder_app.focus_background_service");
        // getIdentifier returns 0 when no drawable named app_icon exists; the application's own
        // icon is then used.
        int identifier = getResources().getIdentifier("app_icon", "drawable", getPackageName());
        if (identifier == 0) {
            identifier = getApplicationInfo().icon;
        }
        builder.setSmallIcon(identifier);
        builder.setContentTitle(text);
        builder.setContentText(LocaleProvider.getLocalizedString(this, R.string.focus_background_default_title));
        builder.setCategory("service");
        // -1 is secret visibility and low priority, which keeps the ongoing notification off the
        // lock screen and low in the shade.
        builder.setVisibility(-1);
        builder.setPriority(-1);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setSilent(true);
        builder.setShowWhen(false);
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Tapping opens the app's launcher activity. With no launch intent the notification has no
        // tap action.
        builder.setContentIntent(launchIntentForPackage == null ? null : PendingIntent.getActivity(this, 0, launchIntentForPackage, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        Notification built = builder.build();
        Intrinsics.checkNotNullExpressionValue(built, "build(...)");
        return built;
    }

    /**
     * Volatile, so other threads read the latest assignment from onCreate or onDestroy.
     */
    public static volatile FocusBackgroundAudioService instance;
}

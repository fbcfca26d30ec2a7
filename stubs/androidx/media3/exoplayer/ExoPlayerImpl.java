// Stand-in for media3's ExoPlayer (androidx.media3.exoplayer), which no registry here serves as a jar: the player,
// handing on to Android's MediaPlayer. Like ExoPlayer it reports to its listeners on the looper it was made on,
// and can pause itself when audio focus is lost or the audio output becomes noisy.
package androidx.media3.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final Context context;
    private final Handler handler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).build();
    private AudioFocusRequest focusRequest;
    private BroadcastReceiver noisyReceiver;
    private MediaPlayer mediaPlayer;
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private boolean playing;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;

    ExoPlayerImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        this.audioAttributes = audioAttributes;
        focusRequest = handleAudioFocus
                ? new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes.getAudioAttributesV21())
                        .setOnAudioFocusChangeListener(change -> {
                            // On a transient loss this clears playWhenReady, so playback stays
                            // paused when focus returns, and a can-duck loss is ignored. ExoPlayer
                            // keeps playWhenReady, resumes when it regains focus, and lowers the
                            // volume when asked to duck.
                            if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                                setPlayWhenReady(false);
                            }
                        }, handler)
                        .build()
                : null;
    }

    @Override
    public void setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy) {
        if (handleAudioBecomingNoisy && noisyReceiver == null) {
            noisyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    setPlayWhenReady(false);
                }
            };
            context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY),
                    Context.RECEIVER_NOT_EXPORTED);
        } else if (!handleAudioBecomingNoisy && noisyReceiver != null) {
            context.unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    @Override
    public void prepare() {
        releaseMediaPlayer();
        if (mediaItem == null) {
            // With no media item, prepare only releases the old player and leaves the state as it
            // was. ExoPlayer with an empty playlist goes to STATE_ENDED.
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(audioAttributes.getAudioAttributesV21());
            player.setDataSource(context, mediaItem.uri);
            player.setLooping(repeatMode == REPEAT_MODE_ONE);
            player.setVolume(volume, volume);
            player.setOnCompletionListener(completed -> {
                playing = false;
                playbackState = STATE_ENDED;
                dispatch(listener -> listener.onIsPlayingChanged(false));
                dispatch(listener -> listener.onPlaybackStateChanged(STATE_ENDED));
            });
            // MediaPlayer.prepare() blocks the calling thread, and the state then jumps straight
            // to STATE_READY. ExoPlayer prepares in the background and passes through
            // STATE_BUFFERING.
            player.prepare();
        } catch (Exception e) {
            player.release();
            // The error reaches the listeners, but playbackState stays as it was. ExoPlayer moves
            // to STATE_IDLE when it reports an error.
            PlaybackException error = new PlaybackException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
            dispatch(listener -> listener.onPlayerError(error));
            return;
        }
        mediaPlayer = player;
        playbackState = STATE_READY;
        dispatch(listener -> listener.onPlaybackStateChanged(STATE_READY));
        updatePlaying();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        updatePlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
        }
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void stop() {
        boolean wasIdle = playbackState == STATE_IDLE;
        playbackState = STATE_IDLE;
        updatePlaying();
        releaseMediaPlayer();
        if (!wasIdle) {
            dispatch(listener -> listener.onPlaybackStateChanged(STATE_IDLE));
        }
    }

    @Override
    public void release() {
        stop();
        setHandleAudioBecomingNoisy(false);
        listeners.clear();
    }

    /** Plays while playWhenReady holds and the item is ready, holding audio focus when asked to. */
    private void updatePlaying() {
        boolean shouldPlay = playWhenReady && playbackState == STATE_READY && mediaPlayer != null;
        if (shouldPlay == playing) {
            return;
        }
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        if (shouldPlay) {
            if (focusRequest != null && audioManager.requestAudioFocus(focusRequest) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return;
            }
            mediaPlayer.start();
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        }
        playing = shouldPlay;
        dispatch(listener -> listener.onIsPlayingChanged(shouldPlay));
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void dispatch(java.util.function.Consumer<Listener> event) {
        for (Listener listener : listeners) {
            handler.post(() -> event.accept(listener));
        }
    }
}

// Stand-in for media3's ExoPlayer (androidx.media3.exoplayer), which no registry here serves as a jar. The player
// the builder makes hands on to Android's MediaPlayer.
package androidx.media3.exoplayer;

import android.content.Context;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;

public interface ExoPlayer extends Player {
    void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus);

    void setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy);

    final class Builder {
        private final Context context;
        private AudioAttributes audioAttributes;
        private boolean handleAudioFocus;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
            this.audioAttributes = audioAttributes;
            this.handleAudioFocus = handleAudioFocus;
            return this;
        }

        /**
         * This build() can run again and make another player, whereas media3's Builder throws on a
         * second call.
         */
        public ExoPlayer build() {
            ExoPlayerImpl player = new ExoPlayerImpl(context);
            if (audioAttributes != null) {
                player.setAudioAttributes(audioAttributes, handleAudioFocus);
            }
            return player;
        }
    }
}

/*
 * Declares what a track implementation provides: filling buffers through readBuffer, looking up
 * o_2 items by index or time, seeking, volume and mute control, and format, tag and id queries.
 */
package app.engine;

import java.util.List;

import t0.S_2;
import t0.o_2;

public interface Track {

    void readBuffer(long positionUs, long calculatedBufferedDurationUs, long bufferedDurationUs,
                    List mediaPeriods, R0.n_2[] sampleQueues);

    void prepare();

    void setMuted(boolean enabled);

    o_2 getCurrent();

    int getStart(int items);

    int indexOfTime(long time, List items);

    int indexOfItem(o_2 item);

    int getIndex(int value);

    int length();

    int getPosition();

    boolean seek(int items, long time);

    S_2 getFormat();

    Object getTag();

    int getId();

    o_2 getBuffer(int index);

    int getOffset();

     void flush();

    /**
     * By default, skipping is always refused, and reset and release do nothing, so implementors
     * may leave these three out.
     */
    default boolean canSkip(long loadTimeMs, R0.f_2 lastInitPosition, List formats) {
        return false;
    };

    void setVolume(float volume);

    default void reset() {};

    default void release() {};

    boolean hasData(int index, long seek);
}

/*
 * A no-op subclass of c_2: readBuffer ignores all its input, getId and getOffset return 0, and
 * getTag returns null, whatever format and states were passed to the constructor.
 */
package app.engine;

import T0.c_2;

import java.util.List;

import t0.S_2;

public final class EmptyTrack extends c_2 {

    public EmptyTrack(S_2 format, int[] persistedStates) {
        super(format, persistedStates);
    }

    @Override
    public final void readBuffer(long positionUs, long calculatedBufferedDurationUs, long bufferedDurationUs,
                                 List mediaPeriods, R0.n_2[] sampleQueues) {
        // Do nothing.
    }

    @Override
    public final int getId() {
        return 0;
    }

    @Override
    public final int getOffset() {
        return 0;
    }

    @Override
    public final Object getTag() {
        return null;
    }
}

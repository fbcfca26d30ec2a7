package app.engine;

import A0.F0_2;

import java.util.Objects;

import t0.Z;

import h7.h_2;

public final class TrackState {

    public final F0_2[] entries;
    public final Track[] tracks;
    public final Z meta;
    public final Object key;

    public final int size;

    /**
     * Requires {@code entries} and {@code tracks} to have the same length.
     */
    public TrackState(
            F0_2[] entries,
            Track[] tracks,
            Z meta,
            Object key) {
        h_2.i(entries.length == tracks.length);
        this.entries = entries;
        // tracks is shallow-copied, so later writes to the caller's array don't reach this state;
        // entries is shared.
        this.tracks = tracks.clone();
        this.meta = meta;
        this.key = key;
        // Given the required equal lengths, size also equals tracks.length.
        size = entries.length;
    }

    /**
     * Returns whether an entry is present at the given renderer index.
     *
     * @param rendererIndex The renderer index.
     * @return Whether the entry at that index is non-null.
     */
    public boolean isRendererEnabled(int rendererIndex) {
        // Enabled means a non-null entry; an index outside 0 to size-1 throws
        // ArrayIndexOutOfBoundsException.
        return entries[rendererIndex] != null;
    }

    /**
     * Returns whether the entry and track at the given index equal those of another {@link TrackState}.
     *
     * @param other Other {@link TrackState} to compare with, or null.
     * @param rendererIndex The renderer index for which entries and tracks are compared.
     * @return Whether both are equal; false if {@code other} is null.
     */
    public boolean isEquivalent(TrackState other, int rendererIndex) {
        if (other == null) {
            return false;
        }
        // Objects.equals treats two nulls as equal, so slots empty in both states count as
        // equivalent.
        return Objects.equals(entries[rendererIndex], other.entries[rendererIndex])
                && Objects.equals(tracks[rendererIndex], other.tracks[rendererIndex]);
    }
}

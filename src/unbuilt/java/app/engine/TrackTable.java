/*
 * Holds the caller's arrays and a default table as they are, without copying them.
 */
package app.engine;

import Q0.v0_2;

public final class TrackTable {

    public final int[] sizes;
    public final v0_2[] tables;
    public final int[][][] cells;
    public final int[] offsets;
    public final v0_2 defaultTable;
    /** Number of entries in {@code sizes}. */
    public final int count;

    public TrackTable(
            int[] sizes,
            v0_2[] tables,
            int[] offsets,
            int[][][] cells,
            v0_2 defaultTable) {
        this.sizes = sizes;
        this.tables = tables;
        this.cells = cells;
        this.offsets = offsets;
        this.defaultTable = defaultTable;
        // count is cached as sizes.length, so a three-element sizes gives 3, and a null sizes
        // throws here.
        this.count = sizes.length;
    }
}

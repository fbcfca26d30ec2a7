/*
 * Immutable pair of a header height and a rows height, compared and hashed as a value; the names
 * mark the header in dp and the rows in pixels, and no conversion happens here.
 */
package app.widget;

public final class QuadrantMetrics {
    public final int headerHeightDp;
    public final int rowsHeightPixels;

    public QuadrantMetrics(int headerHeightDp, int rowsHeightPixels) {
        this.headerHeightDp = headerHeightDp;
        this.rowsHeightPixels = rowsHeightPixels;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof QuadrantMetrics)) {
            return false;
        } else {
            QuadrantMetrics that = (QuadrantMetrics) other;
            if (this.headerHeightDp != that.headerHeightDp) {
                return false;
            } else {
                return this.rowsHeightPixels == that.rowsHeightPixels;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines as 31 times the header hash plus the rows hash, e.g. (2, 5) hashes to 67.
        int hash = Integer.hashCode(this.headerHeightDp);
        int result = hash * 31;
        hash = Integer.hashCode(this.rowsHeightPixels);

        return result + hash;
    }


    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("QuadrantMetrics(headerHeightDp=");
        builder.append(this.headerHeightDp).append(", rowsHeightPixels=").append(this.rowsHeightPixels);
        builder.append(')');
        return builder.toString();
    }
}

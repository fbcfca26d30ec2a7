package app.widget;

public final class QuadrantMetrics {
    public final int headerHeight;
    public final int rowsHeightPixels;

    public QuadrantMetrics(int headerHeight, int rowsHeightPixels) {
        this.headerHeight = headerHeight;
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
            if (this.headerHeight != that.headerHeight) {
                return false;
            } else {
                return this.rowsHeightPixels == that.rowsHeightPixels;
            }
        }
    }

    @Override
    public final int hashCode() {
        int hash = Integer.hashCode(this.headerHeight);
        int result = hash * 31;
        hash = Integer.hashCode(this.rowsHeightPixels);

        return result + hash;
    }


    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("QuadrantMetrics(headerHeight=");
        builder.append(this.headerHeight).append(", rowsHeightPixels=").append(this.rowsHeightPixels);
        builder.append(')');
        return builder.toString();
    }
}

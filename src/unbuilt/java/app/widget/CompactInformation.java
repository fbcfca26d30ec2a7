package app.widget;

import runtime.RuntimeChecks;

/**
 * Display text, notice flag and measured height of one compact task row.
 */
public final class CompactInformation {
    public final String info;
    public final boolean hasNotice;
    public final int height;

    public CompactInformation(
            int heightPixels,
            String text,
            boolean hasNotice
    ) {
        this.info = text;
        this.hasNotice = hasNotice;
        this.height = heightPixels;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CompactInformation)) {
            return false;
        } else {
            CompactInformation that = (CompactInformation) other;
            if (!RuntimeChecks.areEqual(this.info, that.info)) {
                return false;
            } else if (this.hasNotice != that.hasNotice) {
                return false;
            } else {
                return this.height == that.height;
            }
        }
    }


    @Override
    public final int hashCode() {
        int result = this.info.hashCode();
        result = result * 31 + Boolean.hashCode(this.hasNotice);
        return result * 31 + Integer.hashCode(this.height);
    }


    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("CompactInformation(text=");
        builder.append(this.info).append(", hasNotice=").append(this.hasNotice).append(", heightPixels=");
        builder.append(this.height);
        builder.append("");
        return builder.toString();
    }
}

/*
 * Immutable row summary built by CompactInfoMapper; equality and hashing cover text, notice flag
 * and height, so two rows match only when all three do.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

/**
 * Display text, notice flag and measured height of one compact task row.
 */
public final class CompactInformation {
    public final String text;
    public final boolean hasNotice;
    public final int heightPixels;

    /**
     * Height comes first in the argument list although it is declared last among the fields.
     */
    public CompactInformation(
            int heightPixels,
            String text,
            boolean hasNotice
    ) {
        this.text = text;
        this.hasNotice = hasNotice;
        this.heightPixels = heightPixels;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CompactInformation)) {
            return false;
        } else {
            CompactInformation that = (CompactInformation) other;
            if (!Intrinsics.areEqual(this.text, that.text)) {
                return false;
            } else if (this.hasNotice != that.hasNotice) {
                return false;
            } else {
                return this.heightPixels == that.heightPixels;
            }
        }
    }


    @Override
    public final int hashCode() {
        // Dereferences text, so text must be non-null; CompactInfoMapper passes either a resource
        // string or a joined string, both non-null.
        int result = this.text.hashCode();
        result = result * 31 + Boolean.hashCode(this.hasNotice);
        return result * 31 + Integer.hashCode(this.heightPixels);
    }


    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("CompactInformation(text=");
        builder.append(this.text).append(", hasNotice=").append(this.hasNotice).append(", heightPixels=");
        builder.append(this.heightPixels);
        builder.append("");
        return builder.toString();
    }
}

/*
 * Immutable value type describing one widget background: its resources, the crop bias for each
 * layout and three colours. Equality and hashing cover all eight fields. hasDrawable is the test
 * that WidgetBackgroundLoader and ReminderRemoteViewsFactory use to tell presets with an image
 * from those without.
 */
package app.widget;

/**
 * One entry in the widget-background picker. {@code squareY} / {@code wideY}
 * are the vertical bias (0..1) used to crop the source image for the square
 * and the wide widget layout.
 */
public final class WidgetBackgroundPreset {
    /**
     * presetId is the first part of the bitmap cache key in WidgetBackgroundLoader.
     */
    public final String presetId;
    public final int titleRes;
    public final int drawableRes;
    /**
     * The loader multiplies the spare source height by this bias. For example, 300 spare pixels
     * and a bias of 0.25 give a crop top of 75.
     */
    public final float squareY;
    public final float wideY;
    public final int overlayColor;
    /**
     * ReminderRemoteViewsFactory uses inkColor as the countdown row colour only when the preset
     * has a drawable.
     */
    public final int inkColor;
    public final int fallbackColor;

    public WidgetBackgroundPreset(
            String presetId,
            int titleRes,
            int drawableRes,
            float squareY,
            float wideY,
            int overlayColor,
            int inkColor,
            int fallbackColor
    ) {
        this.presetId = presetId;
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.squareY = squareY;
        this.wideY = wideY;
        this.overlayColor = overlayColor;
        this.inkColor = inkColor;
        this.fallbackColor = fallbackColor;
    }

    /** True when the preset has a drawable resource. */
    public boolean hasDrawable() {
        // Android resource ids are never 0, so 0 marks a preset without an image.
        return drawableRes != 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof WidgetBackgroundPreset) {
                WidgetBackgroundPreset other = (WidgetBackgroundPreset) o;
                // Floats are compared with Float.compare, matching Float.hashCode: NaN equals NaN,
                // and 0.0f differs from -0.0f.
                if (presetId.equals(other.presetId) && titleRes == other.titleRes && drawableRes == other.drawableRes
                        && Float.compare(squareY, other.squareY) == 0 && Float.compare(wideY, other.wideY) == 0
                        && overlayColor == other.overlayColor && inkColor == other.inkColor
                        && fallbackColor == other.fallbackColor) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is built with a multiplier of 31 over the same fields in the same order as
        // equals, so equal presets hash alike.
        int hash = presetId.hashCode() * 31;
        hash = (Integer.hashCode(titleRes) + hash) * 31;
        hash = (Integer.hashCode(drawableRes) + hash) * 31;
        hash = (Float.hashCode(squareY) + hash) * 31;
        hash = (Float.hashCode(wideY) + hash) * 31;
        hash = (Integer.hashCode(overlayColor) + hash) * 31;
        hash = (Integer.hashCode(inkColor) + hash) * 31;
        return Integer.hashCode(fallbackColor) + hash;
    }

    @Override
    public final String toString() {
        return "WidgetBackgroundPreset(id=" + presetId + ", title=" + titleRes + ", drawable=" + drawableRes
                + ", squareY=" + squareY + ", wideY=" + wideY + ", overlay=" + overlayColor + ", ink=" + inkColor
                + ", fallback=" + fallbackColor + ")";
    }
}

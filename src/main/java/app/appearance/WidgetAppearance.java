package app.appearance;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.calrevan.reminder_app.R;

import app.widget.WidgetBackgroundLoader;
import app.widget.WidgetBackgroundPreset;
import app.widget.WidgetHelper;

/**
 * Paints a widget for its background preset: the preset's picture, cropped to the widget's shape
 * under the preset's overlay, or its plain surface (day or night for "system"), and the ink
 * colors that read on it.
 */
public final class WidgetAppearance {
    private static final int NIGHT_SURFACE = 0xFF202124;
    private static final int NIGHT_INK = 0xFFF1F3F4;
    private static final int DAY_ACCENT = 0xFF1A73E8;
    private static final int NIGHT_ACCENT = 0xFF8AB4F8;

    private WidgetAppearance() {
    }

    private static boolean isNight(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Paints the layout's background view (widget_background), wide or square. */
    public static void applyBackground(Context context, RemoteViews views, WidgetBackgroundPreset preset, boolean wide) {
        int height = WidgetHelper.dpToPx(context, 180);
        Bitmap picture = WidgetBackgroundLoader.INSTANCE.loadBitmap(context, preset, wide, wide ? height * 2 : height, height);
        if (picture != null) {
            views.setImageViewBitmap(R.id.widget_background, picture);
            views.setInt(R.id.widget_background, "setColorFilter", preset.overlayColor);
        } else {
            views.setInt(R.id.widget_background, "setBackgroundColor",
                    !preset.hasDrawable() && isNight(context) ? NIGHT_SURFACE : preset.fallbackColor);
        }
    }

    /** The ink of titles and rows. */
    public static int textColor(Context context, WidgetBackgroundPreset preset) {
        return !preset.hasDrawable() && isNight(context) ? NIGHT_INK : preset.inkColor;
    }

    /** The ink of counts, subtitles and hints: the text ink at 70 %. */
    public static int secondaryTextColor(Context context, WidgetBackgroundPreset preset) {
        int ink = textColor(context, preset);
        return Color.argb(179, Color.red(ink), Color.green(ink), Color.blue(ink));
    }

    /** Highlights (the title, the add button, bars): the app's blue on the plain surface, else the ink. */
    public static int accentColor(Context context, WidgetBackgroundPreset preset) {
        if (preset.hasDrawable()) {
            return preset.inkColor;
        }
        return isNight(context) ? NIGHT_ACCENT : DAY_ACCENT;
    }

    /** The header row's height in dp, taller for large fonts. */
    public static int headerHeightDp(Context context) {
        return context.getResources().getConfiguration().fontScale >= 1.4f ? 40 : 34;
    }

    /** The height in px of a header showing this title. */
    public static int headerHeight(Context context, String title) {
        return WidgetHelper.measureTextHeight(context, title, 14.0f) + WidgetHelper.dpToPx(context, 12);
    }
}

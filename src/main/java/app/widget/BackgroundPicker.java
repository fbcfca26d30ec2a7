/*
 * Builds a RadioGroup with one RadioButton per preset, in the order of ThemePresets.presets, each
 * showing a swatch at its end. A map from each button's generated id to its preset id lets
 * RadioCheckListener turn a checked id back into the preset id it passes to onPicked.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

/**
 * The background-preset picker of the widget configuration screens: one choice per preset, shown
 * with a swatch of its picture in the widget's shape, and the picked preset id handed on.
 */
public final class BackgroundPicker {
    private BackgroundPicker() {
    }

    public static View create(Context context, String presetId, boolean wide, Function1 onPicked) {
        RadioGroup group = new RadioGroup(context);
        LinkedHashMap<Integer, String> presetIds = new LinkedHashMap<>();
        // The match below uses the preset id that ThemePresets.find returns, not the raw argument.
        String selected = ThemePresets.find(presetId).presetId;
        int height = WidgetHelper.dpToPx(context, 32);
        // Swatches are 32dp tall and twice as wide for wide widgets; at density 2 that is 64x64
        // px, or 128x64 px when wide.
        int width = wide ? height * 2 : height;
        for (Object item : ThemePresets.presets) {
            WidgetBackgroundPreset preset = (WidgetBackgroundPreset) item;
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(preset.titleRes);
            Bitmap picture = WidgetBackgroundLoader.INSTANCE.loadBitmap(context, preset, wide, width, height);
            // If no bitmap loads, the preset's fallbackColor fills the swatch instead.
            Drawable swatch = picture != null ? new BitmapDrawable(context.getResources(), picture) : new ColorDrawable(preset.fallbackColor);
            // setCompoundDrawablesRelative draws with the drawable's existing bounds, so they must
            // be set first.
            swatch.setBounds(0, 0, width, height);
            button.setCompoundDrawablesRelative(null, null, swatch, null);
            group.addView(button);
            presetIds.put(button.getId(), preset.presetId);
            if (preset.presetId.equals(selected)) {
                // The listener is attached only after the loop, so this initial check does not
                // call onPicked.
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener(new RadioCheckListener(presetIds, onPicked));
        return group;
    }
}

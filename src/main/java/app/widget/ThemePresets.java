/*
 * Holds a fixed, ordered list of widget background presets and looks one up by id.
 */
package app.widget;

import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.List;

public abstract class ThemePresets {

    /**
     * Order matters because find falls back to the first entry, "system", whose drawable argument
     * is 0. Each entry's numbers are passed unchanged to WidgetBackgroundPreset.
     */
    public static final List presets = CollectionsKt.listOf(new WidgetBackgroundPreset[]{new WidgetBackgroundPreset("system", R.string.widget_background_system, 0, 0.5f, 0.5f, 0, -14667714, -1), new WidgetBackgroundPreset("ocean", R.string.widget_background_ocean, R.drawable.todo_widget_background_ocean, 0.78f, 0.84f, 1979711487, -14667714, -2431507), new WidgetBackgroundPreset("clouds", R.string.widget_background_clouds, R.drawable.todo_widget_background_clouds, 0.45f, 0.38f, 872415231, -14667714, -1971469), new WidgetBackgroundPreset("mist", R.string.widget_background_mist, R.drawable.todo_widget_background_mist, 0.32f, 0.28f, 1644167167, -14666449, -2300192), new WidgetBackgroundPreset("dunes", R.string.widget_background_dunes, R.drawable.todo_widget_background_dunes, 0.82f, 0.78f, 788529151, -12570585, -1520201), new WidgetBackgroundPreset("leaves", R.string.widget_background_leaves, R.drawable.todo_widget_background_leaves, 0.5f, 0.42f, 603979776, -1, -15718368), new WidgetBackgroundPreset("camp", R.string.widget_background_camp, R.drawable.todo_widget_background_camp, 0.85f, 0.88f, -1811939328, -1, -15719628)});

    // Falls back to the first preset when the id is unknown.
    public static WidgetBackgroundPreset find(String id) {
        Object next;
        List list = presets;
        Iterator it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            // The first preset whose id equals the argument wins. A null id matches nothing and so
            // yields the first preset.
            if (((WidgetBackgroundPreset) next).presetId.equals(id)) {
                break;
            }
        }
        WidgetBackgroundPreset widgetBackgroundPreset = (WidgetBackgroundPreset) next;
        if (widgetBackgroundPreset != null) {
            return widgetBackgroundPreset;
        }
        // presets is never empty, so first cannot throw here.
        return (WidgetBackgroundPreset) CollectionsKt.first(list);
    }
}

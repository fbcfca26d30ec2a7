package app.widget;

import kotlin.jvm.functions.Function1;

import android.widget.RadioGroup;

import java.util.LinkedHashMap;

/**
 * Maps the checked radio button id to its value and passes that value to
 * the selection callback.
 */
public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final LinkedHashMap<Integer, String> checkedValues;
    public final Function1 onSelected;

    public RadioCheckListener(
            LinkedHashMap<Integer, String> checkedValues,
            Function1 onSelected
    ) {
        this.checkedValues = checkedValues;
        this.onSelected = onSelected;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids missing from the map give no callback. This includes -1, which RadioGroup reports
        // when the check is cleared.
        String value = checkedValues.get(checkedId);
        if (value != null) onSelected.invoke(value);
    }
}

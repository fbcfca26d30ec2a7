/*
 * Keeps a set of checked option ids in step with a multi-choice dialog. The clicked index picks a
 * Pair from options, and that Pair's first element, its id, is added to or removed from the set.
 * The same set is later copied back by the OK button's listener.
 */
package app.widget;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Pair;

public final class CategoryCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    public final Set checked;
    public final ArrayList options;

    public CategoryCheckListener(Set checked, ArrayList options) {
        this.checked = checked;
        this.options = options;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        Set checked = this.checked;
        // which indexes options directly, so options must be in the same order as the dialog's
        // items.
        Pair option = (Pair) this.options.get(which);
        if (isChecked) {
            checked.add(option.getFirst());
            return;
        }
        checked.remove(option.getFirst());
    }
}

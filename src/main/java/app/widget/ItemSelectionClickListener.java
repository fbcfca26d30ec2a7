package app.widget;

import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.content.DialogInterface;

import com.calrevan.reminder_native.HabitWeekWidgetConfiguration;
import com.calrevan.reminder_native.TodoWidgetConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public final class ItemSelectionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    /**
     * activity is cast to the configuration class that matches the mode, so the caller must pass
     * that type.
     */
    public final Activity activity;
    public final List items;
    public final boolean[] checked;

    public ItemSelectionClickListener(Activity activity, List items, boolean[] checked, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                HabitWeekWidgetConfiguration habitWeekWidgetConfiguration = (HabitWeekWidgetConfiguration) this.activity;
                List list = this.items;
                boolean[] checkedFlags = this.checked;
                ArrayList chosenIds = new ArrayList();
                Iterator it = list.iterator();
                int index = 0;
                while (it.hasNext()) {
                    int nextIndex = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    String habitId = (String) it.next();
                    // checked must hold at least as many flags as there are items; flag i belongs
                    // to item i.
                    if (checkedFlags[index]) {
                        chosenIds.add(habitId);
                    }
                    index = nextIndex;
                }
                // Duplicate ids collapse in the set, and an empty selection is stored as an empty
                // set.
                habitWeekWidgetConfiguration.selectedIds = CollectionsKt.toMutableSet(chosenIds);
                habitWeekWidgetConfiguration.buildContent();
                break;
            default:
                TodoWidgetConfiguration todoWidgetConfiguration = (TodoWidgetConfiguration) this.activity;
                List list2 = this.items;
                boolean[] categoryFlags = this.checked;
                int defaultResult2 = TodoWidgetConfiguration.defaultResult;
                ArrayList chosenCategories = new ArrayList();
                Iterator it2 = list2.iterator();
                int categoryIndex = 0;
                while (it2.hasNext()) {
                    int nextCategoryIndex = categoryIndex + 1;
                    if (categoryIndex < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    TodoWidgetCategory todoWidgetCategory = (TodoWidgetCategory) it2.next();
                    // Only the first items.size() flags are read here; the trailing extra flag
                    // belongs to the uncategorized entry.
                    if (categoryFlags[categoryIndex]) {
                        chosenCategories.add(todoWidgetCategory);
                    }
                    categoryIndex = nextCategoryIndex;
                }
                ArrayList chosenCategoryIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(chosenCategories, 10));
                Iterator it3 = chosenCategories.iterator();
                while (it3.hasNext()) {
                    // Chosen categories are reduced to their long ids; for example, checking
                    // categories 4 and 9 gives the set {4, 9}.
                    chosenCategoryIds.add(Long.valueOf(((TodoWidgetCategory) it3.next()).id));
                }
                Set chosenIdSet = CollectionsKt.toMutableSet(chosenCategoryIds);
                todoWidgetConfiguration.categoryIds = chosenIdSet;
                // An empty flag array has no uncategorized entry to read, so it fails with
                // NoSuchElementException.
                if (categoryFlags.length == 0) {
                    throw new NoSuchElementException("Array is empty.");
                }
                // The last entry of the dialog is the "uncategorized" option
                todoWidgetConfiguration.uncategorized = categoryFlags[categoryFlags.length - 1];
                // Nothing checked means no filter: with no ids and uncategorized off,
                // allCategories becomes true. Checking any box turns it off.
                todoWidgetConfiguration.allCategories = chosenIdSet.isEmpty() && !todoWidgetConfiguration.uncategorized;
                todoWidgetConfiguration.buildLayout();
                break;
        }
    }
}

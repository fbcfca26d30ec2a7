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
    public final Activity activity;
    public final List items;
    public final boolean[] checked;

    public ItemSelectionClickListener(Activity activity, List list, boolean[] zArr, int i) {
        this.mode = i;
        this.activity = activity;
        this.items = list;
        this.checked = zArr;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                HabitWeekWidgetConfiguration habitWeekWidgetConfiguration = (HabitWeekWidgetConfiguration) this.activity;
                List list = this.items;
                boolean[] zArr = this.checked;
                ArrayList arrayList = new ArrayList();
                Iterator it = list.iterator();
                int i2 = 0;
                while (it.hasNext()) {
                    int i3 = i2 + 1;
                    // If the counter overflows past Integer.MAX_VALUE, the loop stops with an
                    // exception instead of indexing with a negative value.
                    if (i2 < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    String str = (String) it.next();
                    // Items and flags are paired by position, so checked must have at least as
                    // many entries as items.
                    if (zArr[i2]) {
                        arrayList.add(str);
                    }
                    i2 = i3;
                }
                habitWeekWidgetConfiguration.selectedIds = CollectionsKt.toMutableSet(arrayList);
                habitWeekWidgetConfiguration.buildContent();
                break;
            default:
                TodoWidgetConfiguration todoWidgetConfiguration = (TodoWidgetConfiguration) this.activity;
                List list2 = this.items;
                boolean[] zArr2 = this.checked;
                int defaultResult2 = TodoWidgetConfiguration.defaultResult;
                ArrayList arrayList2 = new ArrayList();
                Iterator it2 = list2.iterator();
                int i4 = 0;
                while (it2.hasNext()) {
                    // Same overflow guard as the habit branch.
                    int i5 = i4 + 1;
                    if (i4 < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    TodoWidgetCategory todoWidgetCategory = (TodoWidgetCategory) it2.next();
                    // The category dialog has one more flag than categories, so the last flag is
                    // never read here.
                    if (zArr2[i4]) {
                        arrayList2.add(todoWidgetCategory);
                    }
                    i4 = i5;
                }
                ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList2, 10));
                Iterator it3 = arrayList2.iterator();
                while (it3.hasNext()) {
                    // Only the ids of the chosen categories are stored, not the category objects.
                    arrayList3.add(Long.valueOf(((TodoWidgetCategory) it3.next()).id));
                }
                Set setT = CollectionsKt.toMutableSet(arrayList3);
                todoWidgetConfiguration.categoryIds = setT;
                // An empty flag array has no trailing uncategorized entry to read, so it fails
                // here.
                if (zArr2.length == 0) {
                    throw new NoSuchElementException("Array is empty.");
                }
                // The last entry of the dialog is the "uncategorized" option
                todoWidgetConfiguration.uncategorized = zArr2[zArr2.length - 1];
                // Nothing chosen at all means no filter (all categories), not an empty filter.
                // Choosing only uncategorized keeps allCategories false.
                todoWidgetConfiguration.allCategories = setT.isEmpty() && !todoWidgetConfiguration.uncategorized;
                todoWidgetConfiguration.buildLayout();
                break;
        }
    }
}

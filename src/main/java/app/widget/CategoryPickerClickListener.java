package app.widget;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.calrevan.reminder_native.TodoWidgetConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CategoryPickerClickListener implements View.OnClickListener {
    public final TodoWidgetConfiguration config;
    public final TodoWidgetSnapshot snapshot;
    public final ContextThemeWrapper themeContext;

    public CategoryPickerClickListener(TodoWidgetSnapshot todoWidgetSnapshot, ContextThemeWrapper contextThemeWrapper, TodoWidgetConfiguration todoWidgetConfiguration) {
        this.snapshot = todoWidgetSnapshot;
        this.themeContext = contextThemeWrapper;
        this.config = todoWidgetConfiguration;
    }

    @Override
    public final void onClick(View view) {
        int defaultResult = TodoWidgetConfiguration.defaultResult;
        TodoWidgetSnapshot todoWidgetSnapshot = this.snapshot;
        // A missing snapshot or category list falls back to EmptyList.INSTANCE instead of failing.
        List categories = todoWidgetSnapshot != null ? todoWidgetSnapshot.categories : null;
        if (categories == null) {
            categories = EmptyList.INSTANCE;
        }
        ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(categories, 10));
        Iterator it = categories.iterator();
        while (it.hasNext()) {
            names.add(((TodoWidgetCategory) it.next()).name);
        }
        ContextThemeWrapper contextThemeWrapper = this.themeContext;
        // Appending the uncategorized label makes labels one entry longer than categories, so that
        // label's index equals categories.size().
        List labels = CollectionsKt.plus(names, contextThemeWrapper.getString(R.string.todo_uncategorized));
        boolean[] checked = new boolean[labels.size()];
        int size = labels.size();
        // With "all categories" nothing is shown as checked
        for (int i = 0; i < size; i++) {
            // Example: allCategories false, categoryIds {4}, categories with ids 4 and 9, and
            // uncategorized true give the flags true, false, true. When allCategories is true,
            // every flag is false.
            checked[i] = !(this.config.allCategories || (i < categories.size() ? !this.config.categoryIds.contains(Long.valueOf(((TodoWidgetCategory) categories.get(i)).id)) : !this.config.uncategorized));
        }
        new AlertDialog.Builder(contextThemeWrapper).setTitle(R.string.todo_choose_categories).setMultiChoiceItems((CharSequence[]) labels.toArray(new String[0]), checked, new MultiChoiceListener(checked, 1)).setNegativeButton(R.string.widget_config_cancel_button, null).setPositiveButton(R.string.widget_config_confirm, new ItemSelectionClickListener(this.config, categories, checked, 1)).show();
    }
}

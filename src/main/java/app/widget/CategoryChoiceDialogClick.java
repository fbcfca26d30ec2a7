/*
 * Opens a multi-choice dialog listing the categories in state's snapshot, followed by one "no
 * category" entry. Each id is prefixed with prefix and "#". Ids from current that still exist
 * start checked. The checked set is a working copy: CategoryCheckListener edits it while the
 * dialog is open, and ConfirmChoiceListener variant 0 copies it into current only when OK is
 * pressed, so Cancel leaves current as it was. Checked exceptions are rethrown through
 * sneakyThrow.
 */
package app.widget;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.collections.EmptyList;

public final class CategoryChoiceDialogClick implements View.OnClickListener {
    public final JSONObject state;
    public final String prefix;
    public final ContextThemeWrapper themedContext;
    public final Set current;

    public CategoryChoiceDialogClick(JSONObject state, String prefix, ContextThemeWrapper themedContext, Set current) {
        this.state = state;
        this.prefix = prefix;
        this.themedContext = themedContext;
        this.current = current;
    }

    @Override
    public final void onClick(View view) {
        try {
            // A missing snapshot or categories array yields an empty list, so the dialog then
            // shows only the "no category" entry.
            JSONObject snapshot = this.state.optJSONObject("snapshot");
            JSONArray categories;
            if (snapshot != null) {
                categories = snapshot.optJSONArray("categories");
            } else {
                categories = null;
            }
            Iterable categoryObjects;
            if (categories == null) {
                categoryObjects = EmptyList.INSTANCE;
            } else {
                IntRange range = RangesKt.until(0, categories.length());
                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator rangeIterator = range.iterator();
                while (((IntProgressionIterator) rangeIterator).hasNext()) {
                    // getJSONObject throws if an array entry is not an object, and that aborts the
                    // whole dialog.
                    list.add(categories.getJSONObject(((IntProgressionIterator) rangeIterator).nextInt()));
                }
                categoryObjects = list;
            }
            ArrayList options = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(categoryObjects, 10));
            Iterator iterator = categoryObjects.iterator();
            String prefix;
            // prefix is re-read on every pass, so after the break it still holds the field value
            // that noneId uses below.
            while (true) {
                boolean hasNext = iterator.hasNext();
                prefix = this.prefix;
                if (!hasNext) {
                    break;
                }
                JSONObject category = (JSONObject) iterator.next();
                // Example: with prefix "p" and category id "7" the option id is "p#7"; the extra
                // entry becomes "p#none".
                String id = prefix + "#" + category.getString("id");
                // Each category needs string id and name fields; a missing one throws
                // JSONException.
                String name = category.getString("name");
                options.add(new Pair(id, name));
            }
            String noneId = prefix + "#none";
            Context context = this.themedContext;
            String noneLabel = context.getString(R.string.schedule_config_no_category);
            // The "no category" entry is appended last, so its index is options.size().
            ArrayList allOptions = (ArrayList) CollectionsKt.plus(options, new Pair(noneId, noneLabel));
            ArrayList ids = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allOptions, 10));
            int size = allOptions.size();
            int i = 0;
            while (i < size) {
                Object option = allOptions.get(i);
                i++;
                ids.add((String) ((Pair) option).getFirst());
            }
            Set idSet = CollectionsKt.toSet(ids);
            Set current = this.current;
            // Only keep previously chosen ids that still exist
            Set checked = CollectionsKt.toMutableSet(CollectionsKt.intersect(current, idSet));
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.schedule_config_categories);
            ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allOptions, 10));
            int labelCount = allOptions.size();
            int labelIndex = 0;
            while (labelIndex < labelCount) {
                Object option = allOptions.get(labelIndex);
                labelIndex++;
                labels.add((String) ((Pair) option).getSecond());
            }
            // Labels and flags are built in allOptions order, so dialog index i maps to
            // allOptions[i], which CategoryCheckListener relies on.
            CharSequence[] labelArray = (CharSequence[]) labels.toArray(new String[0]);
            ArrayList flags = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allOptions, 10));
            int flagCount = allOptions.size();
            int flagIndex = 0;
            while (flagIndex < flagCount) {
                Object option = allOptions.get(flagIndex);
                flagIndex++;
                flags.add(Boolean.valueOf(checked.contains(((Pair) option).getFirst())));
            }
            // The flag list is unboxed into the primitive array that setMultiChoiceItems takes.
            boolean[] checkedItems = new boolean[flags.size()];
            int total = flags.size();
            int target = 0;
            int source = 0;
            while (source < total) {
                Object flag = flags.get(source);
                source++;
                checkedItems[target] = (Boolean) flag;
                target++;
            }
            // checked goes to both listeners by reference. OK replaces the contents of current
            // with it, and Cancel's null listener just closes the dialog.
            builder.setMultiChoiceItems(labelArray, checkedItems, new CategoryCheckListener(checked, allOptions))
                    .setPositiveButton(android.R.string.ok, new ConfirmChoiceListener(current, checked, 0))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } catch (Throwable thrown) {
            // JSON errors from the reads above are rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

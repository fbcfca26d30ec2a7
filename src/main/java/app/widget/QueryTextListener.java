/*
 * Refilters the item list on every query change and on submit by calling bindFilteredList with the
 * shared Ref, so ItemSelectListener sees the same filtered list that the ListView shows. A null
 * query is treated as empty.
 */
package app.widget;

import android.view.ContextThemeWrapper;
import android.widget.ListView;
import android.widget.SearchView;

import com.calrevan.reminder_native.CountdownWidgetConfiguration;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class QueryTextListener implements SearchView.OnQueryTextListener {
    public final Ref.ObjectRef filtered;
    public final Object items;
    public final ListView listView;
    public final ContextThemeWrapper themedContext;

    public QueryTextListener(Ref.ObjectRef filtered, List items, ListView listView, ContextThemeWrapper themedContext) {
        this.filtered = filtered;
        this.items = items;
        this.listView = listView;
        this.themedContext = themedContext;
    }

    @Override
    public final boolean onQueryTextChange(String s) {
        String query = s == null ? "" : s;
        CountdownWidgetConfiguration.bindFilteredList(filtered, (List) items, listView, themedContext, query);
        // Returning true marks the event as handled.
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String s) {
        String query = s == null ? "" : s;
        CountdownWidgetConfiguration.bindFilteredList(filtered, (List) items, listView, themedContext, query);
        // Submitting does the same filtering as typing; returning true tells SearchView not to run
        // its default submit action.
        return true;
    }
}

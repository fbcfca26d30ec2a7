/*
 * Opens a searchable picker for countdown items. If there are no items, it instead launches the
 * app at defaultTarget. Otherwise it builds a vertical layout with a SearchView over a ListView
 * and creates a fresh Ref that starts as the full list. The Ref is shared with QueryTextListener,
 * which refilters it, and with ItemSelectListener, which reads the tapped entry and closes the
 * dialog.
 */
package app.widget;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.calrevan.reminder_native.CountdownWidgetConfiguration;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class SearchableListDialogClick implements View.OnClickListener {
    public final Object items;
    public final CountdownWidgetConfiguration activity;
    public final String defaultTarget;
    public final ContextThemeWrapper themedContext;
    public final float density;
    public final Button button;

    public SearchableListDialogClick(List items, CountdownWidgetConfiguration activity, String defaultTarget,
            ContextThemeWrapper themedContext, float density, Button button) {
        this.items = items;
        this.activity = activity;
        this.defaultTarget = defaultTarget;
        this.themedContext = themedContext;
        this.density = density;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        Object items = this.items;
        boolean empty = ((List) items).isEmpty();
        CountdownWidgetConfiguration activity = this.activity;
        if (empty) {
            String target = this.defaultTarget;
            // defaultTarget is only needed on this empty path, and it must not be null here or
            // checkNotNull throws.
            Intrinsics.checkNotNull(target);
            activity.startActivity(CountdownWidgetHelper.createLaunchIntent(activity, target, null));
            return;
        }
        ContextThemeWrapper context = this.themedContext;
        LinearLayout layout = new LinearLayout(context);
        // 1 is LinearLayout.VERTICAL, so the search field sits above the list.
        layout.setOrientation(1);
        SearchView searchView = new SearchView(context);
        // Not iconified means the search field shows expanded and ready for input.
        searchView.setIconified(false);
        searchView.setQueryHint(context.getString(R.string.countdown_config_search_hint));
        ListView listView = new ListView(context);
        listView.setId(R.id.countdown_widget_config_list);
        // A new Ref is made on each click, so every opening starts unfiltered.
        Ref.ObjectRef filtered = new Ref.ObjectRef();
        filtered.element = items;
        // An empty query fills the list with all items before any typing.
        CountdownWidgetConfiguration.bindFilteredList(filtered, (List) items, listView, context, "");
        layout.addView(searchView);
        // -1 is MATCH_PARENT for the width. The height is 300dp in pixels, for example 750 at
        // density 2.5.
        layout.addView(listView, new LinearLayout.LayoutParams(-1, (int) (300 * density)));
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(context.getString(R.string.countdown_config_select)).setView(layout)
                .setNegativeButton(context.getString(R.string.widget_config_cancel_button), null).create();
        searchView.setOnQueryTextListener(new QueryTextListener(filtered, (List) items, listView, context));
        // The dialog is created before the listeners are attached because ItemSelectListener needs
        // it in order to dismiss it after a pick.
        listView.setOnItemClickListener(new ItemSelectListener(activity, filtered, this.button, dialog));
        dialog.show();
    }
}

/*
 * Handles a tap in the searchable item list. It reads the tapped entry from the current filtered
 * list, stores its id as the activity's selectedId, shows its title on the button, closes the
 * dialog and enables the confirm button.
 */
package app.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.calrevan.reminder_native.CountdownWidgetConfiguration;

import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Ref;

public final class ItemSelectListener implements AdapterView.OnItemClickListener {
    public final CountdownWidgetConfiguration activity;
    /**
     * This Ref is shared with QueryTextListener, which replaces its list whenever the query
     * changes.
     */
    public final Ref.ObjectRef filtered;
    public final Button button;
    public final AlertDialog dialog;

    public ItemSelectListener(CountdownWidgetConfiguration activity, Ref.ObjectRef filtered, Button button,
            AlertDialog dialog) {
        this.activity = activity;
        this.filtered = filtered;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            Ref.ObjectRef filtered = this.filtered;
            // position indexes the filtered list held in the Ref, not the full item list; reading
            // through the Ref picks up the latest filter. A missing "id" or "title" throws
            // JSONException.
            String selectedId = ((JSONObject) ((List) filtered.element).get(position)).getString("id");
            CountdownWidgetConfiguration activity = this.activity;
            activity.selectedId = selectedId;
            String title = ((JSONObject) ((List) filtered.element).get(position)).getString("title");
            button.setText(title);
            dialog.dismiss();
            // The confirm button becomes usable only after an item has been picked here.
            activity.findViewById(R.id.countdown_widget_config_confirm).setEnabled(true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

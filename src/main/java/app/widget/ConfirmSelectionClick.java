/*
 * Handles the confirm-style button of two configuration activities, chosen by variant. With
 * variant 0, for a single-item countdown widget it first checks, under the store lock, that the
 * selected id is still among the owner's items in today's snapshot, and if so records a binding
 * from the widget id to the owner and id. If the check fails it shows a toast, clears the
 * selection and rebuilds the content. Otherwise it saves the appearance, updates the widget,
 * returns RESULT_OK with the widget id and finishes. Any other variant opens the schedule settings
 * screen through a URI built from state.
 */
package app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.calrevan.reminder_native.CountdownWidgetConfiguration;
import com.calrevan.reminder_native.ScheduleWidgetConfiguration;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmSelectionClick implements View.OnClickListener {
    public final int variant;
    public final Activity activity;
    public final Object extra;

    public ConfirmSelectionClick(Activity activity, Object extra, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (this.variant) {
                case 0:
                    {
                        CountdownWidgetConfiguration countdown = (CountdownWidgetConfiguration) this.activity;
                        ContextThemeWrapper themedContext = (ContextThemeWrapper) extra;
                        String selectedId = countdown.selectedId;
                        // break saved skips the failure toast; leaving this block any other way
                        // means the check failed.
                        saved: {
                            // Widgets that are not single-item skip the check and go straight to
                            // saving.
                            if (countdown.isSingle) {
                                if (selectedId != null) {
                                    CountdownWidgetStore store = CountdownWidgetStore.instance;
                                    int widgetId = countdown.widgetId;
                                    String owner = countdown.selectionOwner;
                                    // Reading, editing and saving the state all happen under the
                                    // store's lock, so other code that locks the same store cannot
                                    // interleave with them.
                                    synchronized (store) {
                                        JSONObject state = store.readWidgetState(countdown);
                                        // All four conditions must hold: a non-empty owner, the
                                        // stored owner equal to it, the widget not hidden, and a
                                        // snapshot found for today.
                                        if (owner.length() != 0 && (owner.equals(state.optString("owner"))
                                                && !state.optBoolean("hidden")
                                                && CountdownWidgetStore.findTodaySnapshot(state) != null)) {
                                            List items = CountdownWidgetStore.getItems(state.optJSONObject("snapshot"));
                                            lookup: {
                                                if (!items.isEmpty()) {
                                                    // The do-while loop advances until an item's id
                                                    // equals selectedId; running out of items breaks to
                                                    // the failure path.
                                                    Iterator iterator = items.iterator();
                                                    do {
                                                        if (!iterator.hasNext()) {
                                                            break lookup;
                                                        }
                                                    } while (!Intrinsics.areEqual(
                                                            ((JSONObject) iterator.next()).optString("id"), selectedId));
                                                    // Missing bindings are created here. The key is the
                                                    // widget id as a string, so widget 42 gets "42"
                                                    // mapped to an object holding owner and id.
                                                    JSONObject bindings = state.optJSONObject("bindings");
                                                    if (bindings == null) {
                                                        bindings = new JSONObject();
                                                    }
                                                    bindings.put(String.valueOf(widgetId),
                                                            new JSONObject().put("owner", owner).put("id", selectedId));
                                                    state.put("bindings", bindings);
                                                    store.saveWidgetState(countdown, state);
                                                    break saved;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The selected item is no longer available for this owner
                                Toast.makeText(themedContext, R.string.countdown_config_item_gone, 0).show();
                                // selectedId is cleared before buildContent is called.
                                countdown.selectedId = null;
                                countdown.buildContent();
                                return;
                            }
                        }
                        // Stores the chosen background for this widget.
                        WidgetHelper.appearanceStore.saveWidgetAppearance(countdown, countdown.widgetId, countdown.backgroundId);
                        // The widget is updated after its appearance is saved.
                        CountdownWidgetHelper.updateWidget(countdown, countdown.widgetId, countdown.isSingle);
                        // The result carries the widget id under "appWidgetId" along with
                        // RESULT_OK.
                        countdown.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", countdown.widgetId));
                        countdown.finish();
                        return;
                    }
                default:
                    {
                        Context context = (ScheduleWidgetConfiguration) this.activity;
                        JSONObject state = (JSONObject) extra;
                        // The state, the "settings" section and 12 are passed to buildScheduleUri
                        // as given.
                        context.startActivity(WidgetHelper.buildViewIntent(context,
                                WidgetHelper.buildScheduleUri(state, "settings", null, null, 12)));
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // JSON errors from the state edits are rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

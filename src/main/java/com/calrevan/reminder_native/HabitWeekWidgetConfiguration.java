/*
 * Configuration screen for the habit-week widget, holding an owner, a set of chosen habit ids and
 * a background preset. onCreate checks that the widget belongs to HabitWeekWidget and loads this
 * widget's binding from the habit store. Saved state replaces those values only when it was saved
 * for the same widget id. buildContent redraws the whole screen on each resume from fresh store
 * data, enabling selection only for the remembered owner's visible state that has a snapshot.
 * onPause closes any open dialog first.
 */
package com.calrevan.reminder_native;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;


import app.widget.WidgetHelper;
import app.widget.WidgetButtonListener;
import app.widget.HabitWidgetStore;
import app.widget.LocaleProvider;
import app.widget.BackgroundPicker;
import app.widget.RefreshAction;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HabitWeekWidgetConfiguration extends Activity {
    public static final int INVALID_WIDGET_ID;
    public int widgetId;
    /**
     * Dialog currently shown over the screen, if any; onPause dismisses it and clears this field.
     */
    public AlertDialog dialog;
    /**
     * Owner string the selection belongs to; an empty owner makes isOwnVisibleWidget return false.
     */
    public String owner = "";
    /**
     * Chosen habit ids, kept in insertion order with duplicates collapsed.
     */
    public Set<String> selectedIds = new LinkedHashSet<String>();
    public String backgroundId = "system";

    static {
        INVALID_WIDGET_ID = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Canceled first, so leaving before confirmation reports the widget as not configured.
        setResult(RESULT_CANCELED);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        if (!Intrinsics.areEqual(info != null ? info.provider : null, new ComponentName(this, HabitWeekWidget.class))) {
            finish();
            return;
        }
        JSONObject state = HabitWidgetStore.INSTANCE.loadWidgetData(this);
        String owner = state.optString("owner");
        Intrinsics.checkNotNullExpressionValue(owner, "optString(...)");
        this.owner = owner;
        JSONObject bindings = state.optJSONObject("bindings");
        JSONObject binding;
        // The binding is keyed by the widget id as a string, for example "42". A missing bindings
        // object or entry falls back to an empty binding, which yields no ids.
        if (bindings == null || (binding = bindings.optJSONObject(String.valueOf(widgetId))) == null) {
            binding = new JSONObject();
        }
        JSONArray idArray = binding.optJSONArray("ids");
        // Indices 0 until length. A missing ids array gives the empty range 0 until 0, so the loop
        // never runs and the null assertion is never reached.
        IntRange indices = RangesKt.until(0, idArray != null ? idArray.length() : 0);
        ArrayList<String> habitIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
        IntProgressionIterator iterator = (IntProgressionIterator) indices.iterator();
        try {
            while (iterator.hasNext()) {
                int index = iterator.nextInt();
                Intrinsics.checkNotNull(idArray);
                // getString throws JSONException when an index holds no value; rethrow passes it
                // up unwrapped.
                habitIds.add(idArray.getString(index));
            }
        } catch (JSONException ex) {
            throw rethrow(ex);
        }
        // toMutableSet keeps first-seen order and drops repeats: ["a","b","a"] becomes {"a","b"}.
        this.selectedIds = CollectionsKt.toMutableSet(habitIds);
        backgroundId = WidgetHelper.appearanceStore.getAppearance(this, widgetId).presetId;
        // Saved state applies only to the same widget. When there is none, or it came from another
        // widget id, the values just loaded from the stores stay.
        if(savedInstanceState == null || savedInstanceState.getInt("widgetId") != widgetId) return;
        String savedOwner = savedInstanceState.getString("owner");
        this.owner = savedOwner != null ? savedOwner:
                "";
        ArrayList<String> ids = savedInstanceState.getStringArrayList("selectedIds");
        // A missing list in saved state means an empty selection, not the stored binding.
        selectedIds = ids != null ? CollectionsKt.toMutableSet(ids):
                new LinkedHashSet<>();
        String background = savedInstanceState.getString("backgroundId");
        // A missing saved background keeps the preset read from the appearance store.
        backgroundId = background != null? background: backgroundId;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilt on every resume so the screen reflects store changes made while the activity was
        // paused.
        if (!isFinishing()) buildContent();
    }

    @Override
    public final void onPause() {
        AlertDialog openDialog = dialog;
        // Dismissed on pause so no dialog stays attached to a window that is leaving the screen;
        // onResume rebuilds the screen without it.
        if(openDialog != null) openDialog.dismiss();
        dialog = null;
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle out) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Saved so onCreate can ignore state that belongs to a different widget.
        out.putInt("widgetId", widgetId);
        out.putString("owner", owner);
        // Bundle takes an ArrayList, so the set is copied in its iteration order.
        out.putStringArrayList("selectedIds", new ArrayList<>(selectedIds));
        out.putString("backgroundId", backgroundId);
        super.onSaveInstanceState(out);
    }

    public final int dp(int value) {
        // Truncates toward zero: 16 at density 2.75 is 44.0, giving 44; 3 at density 1.5 is 4.5,
        // giving 4.
        return (int)(value * getResources().getDisplayMetrics().density);
    }

    public final boolean isOwnVisibleWidget(JSONObject state) {
        // Examples: owner "" always gives false. Owner "u1" with state owner "u1" gives true when
        // hidden is absent or false; hidden set to true gives false.
        return owner.length() > 0 && Intrinsics.areEqual(state.optString("owner"), owner) && !state.optBoolean("hidden");
    }

    public final void buildContent() {
        JSONObject state = HabitWidgetStore.INSTANCE.loadWidgetData(this);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(this)));
        ContextThemeWrapper context = new ContextThemeWrapper(this, getTheme());
        context.applyOverrideConfiguration(configuration);
        // A missing snapshot counts as unavailable even when the owner matches and the state is
        // visible.
        boolean available = isOwnVisibleWidget(state) && state.optJSONObject("snapshot") != null;
        // When unavailable, the label is the hidden message if hidden is set, otherwise the
        // unavailable message. When available, it is a no-selection message, or a plural chosen by
        // the count and formatted with it; 3 habits picks the form for 3 and inserts 3.
        String countText = !available ? context.getString(state.optBoolean("hidden") ? R.string.habit_config_hidden : R.string.habit_config_unavailable):
                selectedIds.isEmpty() ? context.getString(R.string.habit_config_none_selected):
                        context.getResources().getQuantityString(R.plurals.habit_config_selected, selectedIds.size(), selectedIds.size());
        Intrinsics.checkNotNull(countText);

        LinearLayout layout = new LinearLayout(context);layout.setOrientation(LinearLayout.VERTICAL);layout.setPadding(dp(16), dp(16), dp(16), dp(8));
        TextView title = new TextView(context);title.setText(context.getString(R.string.habit_config_title));title.setTextSize(22);layout.addView(title);
        LinearLayout content = new LinearLayout(context);content.setOrientation(LinearLayout.VERTICAL);
        // The count text is formatted into the select label, and the button is disabled while the
        // data is unavailable. WidgetButtonListener gets 0 here, 1 on cancel and 2 on confirm.
        Button select = new Button(context);select.setId(R.id.habit_widget_config_select);select.setText(context.getString(R.string.habit_config_select, countText));select.setEnabled(available);select.setOnClickListener(new WidgetButtonListener(this, 0));content.addView(select);
        TextView hint = new TextView(context);hint.setText(context.getString(R.string.habit_config_hint));hint.setPadding(0, dp(8), 0, dp(8));content.addView(hint);
        TextView backgroundTitle = new TextView(context);backgroundTitle.setText(context.getString(R.string.widget_config_background_title));backgroundTitle.setTextSize(18);backgroundTitle.setPadding(0, dp(12), 0, dp(8));content.addView(backgroundTitle);
        content.addView(BackgroundPicker.create(context, backgroundId, true, new RefreshAction(this, 4)));
        // Zero height with weight 1 gives the scroll view all the height the title and button row
        // leave.
        ScrollView scrollView = new ScrollView(context);scrollView.addView(content);layout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));
        // Width 0 and weight 1 make cancel and confirm share the row equally.
        LinearLayout actions = new LinearLayout(context);Button cancel = new Button(context);cancel.setId(R.id.habit_widget_config_cancel);cancel.setText(context.getString(R.string.widget_config_cancel_button));cancel.setOnClickListener(new WidgetButtonListener(this, 1));actions.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        Button confirm = new Button(context);confirm.setId(R.id.habit_widget_config_confirm);confirm.setText(context.getString(R.string.widget_config_confirm));confirm.setOnClickListener(new WidgetButtonListener(this, 2));actions.addView(confirm, new LinearLayout.LayoutParams(0, -2, 1));layout.addView(actions);setContentView(layout);
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

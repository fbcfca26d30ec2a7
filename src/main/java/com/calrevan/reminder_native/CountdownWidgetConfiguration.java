/*
 * Configuration screen for the single and recent countdown widgets. It tells the two widget kinds
 * apart by the provider registered for the incoming widget id, restores a chosen item and
 * background, and builds its whole view tree in code on every resume. The chosen item id is tied
 * to the store's owner string: whenever the store reports a different owner than the one
 * remembered, the choice falls back to the widget's stored binding. The activity result is set to
 * canceled before anything else. The static bindFilteredList backs a searchable item list by
 * filtering items on their titles.
 */
package com.calrevan.reminder_native;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import app.widget.ConfirmSelectionClick;
import app.widget.CountdownWidgetStore;
import app.widget.SearchableListDialogClick;
import app.widget.FinishActivityClick;
import app.widget.WidgetHelper;
import app.widget.BackgroundPicker;
import app.widget.RefreshAction;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CountdownWidgetConfiguration extends Activity {
    public static final int INVALID_WIDGET_ID;
    public int widgetId;
    /**
     * Id of the countdown item chosen for a single widget, or null when nothing is bound; only
     * meaningful together with selectionOwner.
     */
    public String selectedId;
    /**
     * True for a single-countdown widget and false for a recent-countdown widget, decided in
     * onCreate from the widget's provider.
     */
    public boolean isSingle = true;
    public String backgroundId = "system";
    /**
     * Owner string from the store that selectedId belongs to; a different owner in the store
     * invalidates the selection.
     */
    public String selectionOwner = "";

    static {
        INVALID_WIDGET_ID = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Canceled first, so backing out or finishing early tells the host the widget was not
        // configured, per the app-widget configuration contract.
        setResult(RESULT_CANCELED);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // For an id with no widget, including the invalid-id default, getAppWidgetInfo yields
        // null. The provider is then null, matches neither widget class, and the activity
        // finishes.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        ComponentName provider = info == null ? null : info.provider;
        isSingle = Intrinsics.areEqual(provider, new ComponentName(this, SingleCountdownWidget.class));
        if (!isSingle && !Intrinsics.areEqual(provider, new ComponentName(this, RecentCountdownWidget.class))) {
            finish();
            return;
        }
        JSONObject state = CountdownWidgetStore.instance.readWidgetState(this);
        String owner = state.optString("owner");
        Intrinsics.checkNotNullExpressionValue(owner, "optString(...)");
        selectionOwner = owner;
        // A saved selection is reused only when it was saved under the owner the store reports
        // now. For example, saved owner "a" with store owner "b" drops the saved id and uses this
        // widget's stored binding.
        selectedId = savedInstanceState != null && Intrinsics.areEqual(savedInstanceState.getString("selectionOwner"), selectionOwner)
                ? savedInstanceState.getString("selectedId")
                : CountdownWidgetStore.getBindingId(widgetId, state);
        // A background picked before recreation wins over the stored appearance preset.
        String saved = savedInstanceState == null ? null : savedInstanceState.getString("backgroundId");
        if (saved == null) {
            saved = WidgetHelper.appearanceStore.getAppearance(this, widgetId).presetId;
        }
        backgroundId = saved;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up store changes made while the activity was in the
        // background. The finishing check skips building after onCreate rejected the widget.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID && !isFinishing()) buildContent();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // The owner is saved beside the id so onCreate can tell whether the id still applies.
        outState.putString("selectionOwner", selectionOwner);
        outState.putString("selectedId", selectedId);
        outState.putString("backgroundId", backgroundId);
        super.onSaveInstanceState(outState);
    }

    public final void buildContent() {
        JSONObject state = CountdownWidgetStore.instance.readWidgetState(this);
        ContextThemeWrapper context = CountdownWidgetStore.createLocalizedContext(this);
        String owner = state.optString("owner");
        // Same owner rule as onCreate, checked again on each build: if the store changed owner
        // since then, the selection resets to the stored binding.
        if (!Intrinsics.areEqual(owner, selectionOwner)) {
            selectedId = CountdownWidgetStore.getBindingId(widgetId, state);
            Intrinsics.checkNotNull(owner);
            selectionOwner = owner;
        }
        // A non-null error string resource means the state can't be shown. The item list is then
        // empty, and the error text becomes the select button's label.
        Integer error = CountdownWidgetStore.getErrorStringRes(state);
        final List<JSONObject> items = error != null ? EmptyList.INSTANCE
                : CountdownWidgetStore.getItems(state.optJSONObject("snapshot"));
        float density = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Paddings from dp to pixels, truncated. At density 2.0 the sides are 40 px, the top 48 px
        // and the bottom 32 px.
        int pad = (int) (20 * density);
        layout.setPadding(pad, (int) (24 * density), pad, (int) (16 * density));
        TextView title = new TextView(context);
        title.setText(context.getString(isSingle ? R.string.countdown_config_single_title : R.string.countdown_config_recent_title));
        title.setTextSize(24);
        title.setPadding(0, 0, 0, (int) (12 * density));
        layout.addView(title);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        if (isSingle) {
            JSONObject selected = null;
            // Linear search by id; selected stays null when selectedId is null or no item carries
            // it.
            for (JSONObject item : items) if (Intrinsics.areEqual(item.optString("id"), selectedId)) { selected = item; break; }
            final Button selectButton = new Button(context);
            selectButton.setId(R.id.countdown_widget_config_select);
            String selectText = selected != null ? selected.optString("title") : null;
            if (selectText == null) {
                // Fallback label order: the error message first, then a no-items message when the
                // list is empty, else a prompt to select.
                int msgId = (error != null) ? error:
                        items.isEmpty() ? R.string.countdown_config_no_items: R.string.countdown_config_select;
                selectText = context.getString(msgId);
                Intrinsics.checkNotNullExpressionValue(selectText, "getString(...)");
            }
            selectButton.setText(selectText);
            selectButton.setOnClickListener(new SearchableListDialogClick(items, this, owner, context, density, selectButton));
            contentLayout.addView(selectButton);
            // Warns only when a stored id exists, the list has items and none of them matches, so
            // an empty or failed list does not also show this notice.
            if (selectedId != null && selected == null && !items.isEmpty()) { TextView missing = new TextView(context); missing.setText(context.getString(R.string.countdown_config_missing_item)); contentLayout.addView(missing); }
        } else {
            TextView caption = new TextView(context);
            caption.setText(context.getString(R.string.countdown_config_recent_caption));
            contentLayout.addView(caption);
        }

        TextView backgroundTitle = new TextView(context);
        backgroundTitle.setText(context.getString(R.string.widget_config_background_title));
        backgroundTitle.setTextSize(18);
        backgroundTitle.setPadding(0, pad, 0, (int) (8 * density));
        contentLayout.addView(backgroundTitle);
        View selector = BackgroundPicker.create(context, backgroundId, !isSingle, new RefreshAction(this, 2));
        selector.setId(R.id.countdown_widget_config_background);
        contentLayout.addView(selector);
        TextView hint = new TextView(context);
        hint.setText(context.getString(R.string.countdown_config_hint));
        hint.setPadding(0, (int) (8 * density), 0, (int) (12 * density));
        contentLayout.addView(hint);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(contentLayout);
        // Zero height with weight 1 lets the scroll area take whatever height the title and the
        // action row leave; -1 is match-parent width.
        layout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout actions = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText(context.getString(R.string.widget_config_cancel_button));
        cancelButton.setOnClickListener(new FinishActivityClick(this, 0));
        // Width 0 and weight 1 on both buttons split the action row evenly; -2 is wrap-content
        // height.
        actions.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1));

        Button confirmButton = new Button(context);
        confirmButton.setId(R.id.countdown_widget_config_confirm);
        confirmButton.setText(context.getString(R.string.widget_config_confirm));
        // The recent widget can always confirm. The single widget can confirm only when selectedId
        // matches an id in the current list.
        confirmButton.setEnabled(!isSingle || (!items.isEmpty() && items.stream().anyMatch(item -> Intrinsics.areEqual(item.optString("id"), selectedId))));
        confirmButton.setOnClickListener(new ConfirmSelectionClick(this, context, 0));
        actions.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(actions);
        setContentView(layout);
    }

    /**
     * Keeps the items whose title contains query, ignoring case, and shows each as "title ·
     * originDate". An empty query matches every item; for example, query "ma" keeps "Marathon" and
     * "Summary".
     */
    public static final void bindFilteredList(Ref.ObjectRef holder, List<JSONObject> items, ListView list, ContextThemeWrapper context, String query) {
        ArrayList<JSONObject> filtered = new ArrayList<>();
        for (JSONObject item : items) {
            String title = item.optString("title");
            Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
            if (StringsKt.contains(title, query, true)) filtered.add(item);
        }
        // Stored before the adapter is set, so holder.element and the adapter's rows share one
        // order and size.
        holder.element = filtered;
        // collectionSizeOrDefault returns the list's size here, so the label list is allocated at
        // exactly that capacity.
        ArrayList<String> labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filtered, 10));
        for (JSONObject item : filtered) labels.add(item.optString("title") + " · " + item.optString("originDate"));
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
    }
}

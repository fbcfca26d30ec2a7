/*
 * Configuration screen for a to-do widget. onCreate reads the widget id from the launch intent and
 * continues only if the widget belongs to one of two providers. It then builds the category,
 * priority and background choices from the stored widget config and overlays any saved instance
 * state. onResume rebuilds the whole view through buildLayout, and onSaveInstanceState writes the
 * same keys that onCreate reads back. Click listeners receive this activity and read or change its
 * public fields.
 */
package com.calrevan.reminder_native;

import kotlin.collections.CollectionsKt;

import kotlin.collections.MapsKt;

import app.widget.BackgroundPicker;
import app.widget.CategoryPickerClickListener;
import app.widget.ConfigClickListener;
import app.widget.LocaleProvider;
import app.widget.RefreshAction;
import app.widget.SaveConfigClickListener;
import app.widget.TodoWidgetCategory;
import app.widget.TodoWidgetConfig;
import app.widget.TodoWidgetFilter;
import app.widget.SwitchFunction;
import app.widget.TodoWidgetSnapshot;
import app.widget.WidgetHelper;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/** Configuration screen for the todo list and quadrants widgets. Lets user pick categories, priorities and background, then save. */
public final class TodoWidgetConfiguration extends Activity {
    /**
     * Scope string from the file config. A stored filter saved under another scope is reset in
     * onCreate, and buildLayout clears the explicit selections if the scope changes later.
     */
    public String scope = "";
    public int widgetId;
    public boolean quadrantsWidget;
    /**
     * When true, categoryIds and uncategorized do not apply, and onCreate clears them.
     */
    public boolean allCategories = true;
    /**
     * Insertion order is kept, so the long array written to the bundle keeps the same order.
     */
    public Set<Long> categoryIds = new LinkedHashSet<>();
    public boolean uncategorized;

    /**
     * Forced to true for the quadrants widget, which never shows the priorities button.
     */
    public boolean allPriorities = true;
    public Set<Integer> priorities = new LinkedHashSet<>();

    /**
     * Default preset id, which onCreate replaces from saved state or the appearance store.
     */
    public String background = "system";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to cancelled first, so the early finish below or the user backing out
        // reports cancellation to the widget host.
        setResult(RESULT_CANCELED);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // getAppWidgetInfo returns null for an unknown id, so provider becomes null, neither
        // comparison matches, and the activity finishes.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        ComponentName provider = info != null ? info.provider : null;
        quadrantsWidget = Intrinsics.areEqual(provider, new ComponentName(this, TodoQuadrantsWidget.class));
        if (!quadrantsWidget && !Intrinsics.areEqual(provider, new ComponentName(this, TodoListWidget.class))) {
            finish();
            return;
        }

        JSONObject config = WidgetHelper.fileStore.loadConfig(this);
        scope = config.optString("scope");
        // Loads the persisted filter for this scope, widget kind and id; its own scope field is
        // checked below.
        TodoWidgetConfig saved = WidgetHelper.queryStore.loadWidgetConfig(this, scope, quadrantsWidget, widgetId);
        TodoWidgetFilter criteria = saved.filter;
        allCategories = criteria.allCategories;
        categoryIds = CollectionsKt.toMutableSet(criteria.categoryIds);
        uncategorized = criteria.uncategorized;
        // The quadrants widget always uses all priorities, whatever was stored.
        allPriorities = quadrantsWidget || criteria.allPriorities;
        priorities = CollectionsKt.toMutableSet(criteria.priorities);
        // The stored filter belongs to another scope, so categories reset to an empty explicit
        // selection rather than to "all". For example, stored scope "a" against current scope "b"
        // leaves allCategories false with no ids, and the summary then shows the none-selected
        // text.
        if (!saved.scope.equals(scope)) {
            allCategories = false;
            categoryIds.clear();
            uncategorized = false;
            if (!allPriorities) {
                priorities.clear();
            }
        }

        // Instance state is used only when its scope matches the current one. A fresh start has a
        // null bundle, so the comparison with the non-null scope is false and this block is
        // skipped.
        if (Intrinsics.areEqual((savedInstanceState != null ? savedInstanceState.getString("scope") : null), scope)) {
            allCategories = savedInstanceState.getBoolean("allCategories");
            long[] ids = savedInstanceState.getLongArray("categoryIds");
            LinkedHashSet<Long> restoredIds;
            if (ids != null) {
                // mapCapacity sizes the set so that ids.length entries fit without rehashing.
                restoredIds = new LinkedHashSet<>(MapsKt.mapCapacity(ids.length));
                for (long id : ids) {
                    restoredIds.add(id);
                }
            } else {
                restoredIds = new LinkedHashSet<>();
            }
            categoryIds = restoredIds;
            uncategorized = savedInstanceState.getBoolean("uncategorized");
            // The quadrants override is applied again so restored state cannot turn it off.
            allPriorities = (quadrantsWidget || savedInstanceState.getBoolean("allPriorities"));
            int[] intPriorities = savedInstanceState.getIntArray("priorities");
            LinkedHashSet<Integer> restoredPriorities;
            if (intPriorities != null) {
                restoredPriorities = new LinkedHashSet<>(MapsKt.mapCapacity(intPriorities.length));
                for (int priority : intPriorities) {
                    restoredPriorities.add(priority);
                }
            } else {
                restoredPriorities = new LinkedHashSet<>();
            }
            priorities = restoredPriorities;
        }
        // In "all" mode any explicit picks are discarded, so neither the summary nor a later save
        // carries stale ids.
        if (allCategories) {
            categoryIds.clear();
            uncategorized = false;
        }
        if (allPriorities) {
            priorities.clear();
        }
        // The background comes from instance state first, then from the stored appearance preset
        // for this widget.
        String stored = savedInstanceState != null ? savedInstanceState.getString("background") : null;
        if (stored == null) stored = WidgetHelper.appearanceStore.getAppearance(this, widgetId).presetId;
        background = stored;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The layout is rebuilt on every resume so that a config loaded elsewhere shows up. It is
        // skipped when onCreate has already called finish.
        if (!isFinishing()) buildLayout();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "out");
        outState.putString("scope", scope);
        outState.putBoolean("allCategories", allCategories);
        Collection<Long> ids = categoryIds;
        Intrinsics.checkNotNullParameter(ids, "<this>");
        // Bundle stores primitive arrays, so each set is unboxed into an array in iteration order.
        long[] idsArr = new long[ids.size()];
        Iterator<Long> it = ids.iterator();
        int i = 0;
        while (it.hasNext()) {
            idsArr[i++] = it.next();
        }
        outState.putLongArray("categoryIds", idsArr);
        outState.putBoolean("uncategorized", uncategorized);
        outState.putBoolean("allPriorities", allPriorities);
        Collection<Integer> prios = priorities;
        Intrinsics.checkNotNullParameter(prios, "<this>");
        int[] priosArr = new int[prios.size()];
        Iterator<Integer> pit = prios.iterator();
        int pi = 0;
        while (pit.hasNext()) {
            priosArr[pi++] = pit.next();
        }
        outState.putIntArray("priorities", priosArr);
        outState.putString("background", background);
        super.onSaveInstanceState(outState);
    }

    /**
     * Re-reads the file config on each call, builds every view in a context set to the app
     * language, and replaces the content view.
     */
    public final void buildLayout() {
        JSONObject config = WidgetHelper.fileStore.loadConfig(this);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        // Only the wrapper context gets the resolved app language, so strings fetched through ctx
        // follow it while the activity's own resources stay unchanged.
        configuration.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(this)));
        ContextThemeWrapper ctx = new ContextThemeWrapper(this, getTheme());
        ctx.applyOverrideConfiguration(configuration);

        String refetchScope = config.optString("scope");
        // The scope changed since onCreate, so the explicit selections are cleared while the
        // allCategories and allPriorities flags are kept.
        if (!Intrinsics.areEqual(scope, refetchScope)) {
            categoryIds.clear();
            uncategorized = false;
            priorities.clear();
            scope = refetchScope;
        }

        JSONObject snapshotJson = config.optJSONObject("snapshot");
        TodoWidgetSnapshot snapshot;
        if (snapshotJson != null) {
            // A snapshot that fails to parse is treated as missing.
            try {
                snapshot = WidgetHelper.parseSnapshot(snapshotJson);
            } catch (Throwable t) {
                snapshot = null;
            }
        } else {
            snapshot = null;
        }

        float density = getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels. At density 2.0, pad is 32 px and the bottom padding is 16 px.
        int pad = (int) (16 * density);
        layout.setPadding(pad, pad, pad, (int) (8 * density));

        TextView title = new TextView(ctx);
        title.setText(ctx.getString(R.string.widget_config_pick_categories));
        title.setTextSize(22f);
        layout.addView(title);

        LinearLayout content = new LinearLayout(ctx);
        content.setOrientation(LinearLayout.VERTICAL);

        // With no snapshot or an empty scope, a not-loaded button is added, and the rest of the
        // screen is still built with an empty category list.
        if (snapshot == null || scope.length() == 0) {
            Button notLoaded = new Button(ctx);
            notLoaded.setText(ctx.getString(R.string.widget_config_not_loaded));
            notLoaded.setOnClickListener(new ConfigClickListener(this, 0));
            content.addView(notLoaded);
        }
        List<TodoWidgetCategory> cats = snapshot != null ? snapshot.categories : null;
        if (cats == null) cats = Collections.emptyList();

        List<TodoWidgetCategory> selected = new ArrayList<>();
        // Only ids found in the snapshot are named, in the snapshot's order. Ids the snapshot
        // lacks stay in categoryIds but are left out of the summary.
        for (TodoWidgetCategory c : cats) if (categoryIds.contains(c.id)) selected.add(c);

        List<String> parts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(selected, 10));
        for (TodoWidgetCategory c : selected) parts.add(c.name);
        // The uncategorized label goes in front of the names. For example, uncategorized true with
        // selected Work and Home gives the label, then Work, then Home.
        parts = CollectionsKt.plus(
                uncategorized
                        ? CollectionsKt.listOf(ctx.getString(R.string.action_uncategorized))
                        : Collections.<String>emptyList(),
                parts);

        String categoriesSummary = allCategories
                ? ctx.getString(R.string.filter_all_categories)
                : CollectionsKt.joinToString(parts, ", ", "", "", -1, "...", null);
        // An explicit selection with nothing in it shows the none-selected string instead of an
        // empty text.
        if (!allCategories && categoriesSummary.length() == 0) {
            categoriesSummary = ctx.getString(R.string.filter_none_selected);
            Intrinsics.checkNotNullExpressionValue(categoriesSummary, "getString(...)");
        }

        Button catsBtn = new Button(ctx);
        catsBtn.setId(R.id.btn_pick_categories);
        catsBtn.setText(ctx.getString(R.string.widget_config_categories, categoriesSummary));
        catsBtn.setOnClickListener(new CategoryPickerClickListener(snapshot, ctx, this));
        content.addView(catsBtn);

        if (!quadrantsWidget) {
            String prioritiesSummary = allPriorities
                    ? ctx.getString(R.string.filter_all_priorities)
                    : CollectionsKt.joinToString(CollectionsKt.toList(priorities), ", ", "", "", -1, "...", new SwitchFunction(1));
            if (!allPriorities && prioritiesSummary.length() == 0) {
                prioritiesSummary = ctx.getString(R.string.filter_no_priorities);
                Intrinsics.checkNotNullExpressionValue(prioritiesSummary, "getString(...)");
            }
            Button prioritiesBtn = new Button(ctx);
            prioritiesBtn.setId(R.id.btn_pick_priorities);
            prioritiesBtn.setText(ctx.getString(R.string.widget_config_priorities, prioritiesSummary));
            prioritiesBtn.setOnClickListener(new SaveConfigClickListener(this, ctx));
            content.addView(prioritiesBtn);
        }

        TextView notesLabel = new TextView(ctx);
        notesLabel.setText(ctx.getString(R.string.widget_config_note));
        content.addView(notesLabel);

        TextView appearanceLabel = new TextView(ctx);
        appearanceLabel.setText(ctx.getString(R.string.widget_config_background));
        appearanceLabel.setTextSize(18f);
        appearanceLabel.setPadding(0, (int) (12 * density), 0, (int) (4 * density));
        content.addView(appearanceLabel);

        // The third argument is true only for the list widget.
        content.addView(BackgroundPicker.create(ctx, background, !quadrantsWidget, new RefreshAction(this, 7)));

        ScrollView scroll = new ScrollView(ctx);
        scroll.addView(content);
        // Height 0 with weight 1 makes the scroll area take the remaining height, keeping the
        // button row at the bottom. -1 is MATCH_PARENT.
        layout.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));

        LinearLayout buttons = new LinearLayout(ctx);
        Button cancel = new Button(ctx);
        cancel.setText(ctx.getString(R.string.widget_config_cancel));
        cancel.setOnClickListener(new ConfigClickListener(this, 1));
        // Width 0 with weight 1 on both buttons splits the row equally. -2 is WRAP_CONTENT.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1f));
        Button saveWidget = new Button(ctx);
        saveWidget.setText(ctx.getString(R.string.widget_config_save_widget));
        saveWidget.setOnClickListener(new SaveConfigClickListener(this, ctx, saveWidget));
        buttons.addView(saveWidget, new LinearLayout.LayoutParams(0, -2, 1f));
        layout.addView(buttons);

        // Replaces the view tree built on an earlier resume.
        setContentView(layout);
    }

    public static final int defaultResult = 0;

}

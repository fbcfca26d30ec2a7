/*
 * Configuration screen for ScheduleMonthAgendaWidget instances. It starts with a cancelled result
 * and closes at once if the widget id is not bound to that provider. Otherwise it builds its whole
 * view tree in code under a theme wrapper set to the app's resolved language. Initial values come
 * from this widget's binding in the schedule state (categories, five source switches, all-day and
 * system switches) and from the appearance store's preset. The category set, the switches and the
 * appearance holder are shared with the click listeners: OK hands all of them to
 * SaveScheduleClick, and Cancel uses FinishActivityClick.
 */
package com.calrevan.reminder_native;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Ref;

import app.widget.CategoryChoiceDialogClick;
import app.widget.SaveScheduleClick;
import app.widget.ConfirmSelectionClick;
import app.widget.FinishActivityClick;
import app.widget.WidgetHelper;
import app.widget.ScheduleWidgetStore;
import app.widget.LocaleProvider;
import app.widget.BackgroundPicker;
import app.widget.RefreshAction;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScheduleWidgetConfiguration extends Activity {
    public static final int STABILITY = 0;

    /**
     * The widget being configured. onCreate reads it from the "appWidgetId" extra, which defaults
     * to 0, before anything else uses it.
     */
    public int widgetId;

    /**
     * Converts dp to pixels by screen density and truncates toward zero. At density 2.75, 20 dp
     * gives 55 px and 18 dp gives 49.5, which becomes 49.
     */
    public final int dp(int i) {
        return (int) (((float) i) * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Set set;
        JSONObject state;
        LinearLayout linearLayout;
        try {
            super.onCreate(bundle);
            // Set first, so that Back or any early exit reports the widget as not configured until
            // a save replaces this result.
            setResult(RESULT_CANCELED);
            this.widgetId = getIntent().getIntExtra("appWidgetId", 0);
            AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(this.widgetId);
            // Finishes when the id is unknown (null info) or belongs to another provider.
            if (!Objects.equals(appWidgetInfo != null ? appWidgetInfo.provider : null, new ComponentName(this, ScheduleMonthAgendaWidget.class))) {
                finish();
                return;
            }
            // Changes a copy of the configuration, so only the wrapper gets the app's language.
            // Every view below is created from the wrapper, which makes their strings resolve in
            // that language.
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(this)));
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, getTheme());
            themeWrapper.applyOverrideConfiguration(configuration);
            // The state is read once, and the same object is given to the category dialog and the
            // confirm button.
            state = ScheduleWidgetStore.instance.readScheduleState(this);
            String owner = state.optString("owner");
            JSONObject bindingState = ScheduleWidgetStore.getBindingState(this.widgetId, state);
            JSONArray categories = bindingState.optJSONArray("categories");
            // The stored array becomes a mutable set, so duplicates collapse: ["a","b","a"] gives
            // {a, b}. With no array, the set starts empty.
            if (categories != null) {
                IntRange range = RangesKt.until(0, categories.length());
                ArrayList categoryList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                Iterator iterator = range.iterator();
                while (iterator.hasNext()) {
                    categoryList.add(categories.getString(((IntIterator) iterator).nextInt()));
                }
                set = CollectionsKt.toMutableSet(categoryList);
            } else {
                set = new LinkedHashSet<>();
            }
            // Holds the selected appearance; shared with the picker callback and the save listener.
            Ref.ObjectRef appearanceRef = new Ref.ObjectRef();
            // Starts from the preset stored for this widget.
            appearanceRef.element = WidgetHelper.appearanceStore.getAppearance(this, this.widgetId).presetId;
            linearLayout = new LinearLayout(themeWrapper);
            // Orientation 1 is vertical.
            linearLayout.setOrientation(1);
            linearLayout.setPadding(dp(20), dp(18), dp(20), dp(18));
            TextView titleView = new TextView(themeWrapper);
            titleView.setText(themeWrapper.getString(R.string.schedule_title));
            titleView.setTextSize(22.0f);
            linearLayout.addView(titleView);
            TextView descriptionView = new TextView(themeWrapper);
            descriptionView.setText(themeWrapper.getString(R.string.schedule_config_description));
            descriptionView.setPadding(0, dp(8), 0, dp(12));
            linearLayout.addView(descriptionView);
            Button categoriesButton = new Button(themeWrapper);
            categoriesButton.setText(themeWrapper.getString(R.string.schedule_config_categories));
            // The dialog gets the same set that the OK listener reads, so choices made there are
            // what is saved.
            categoriesButton.setOnClickListener(new CategoryChoiceDialogClick(state, owner, themeWrapper, set));
            linearLayout.addView(categoriesButton);
            Switch showAllDaySwitch = new Switch(themeWrapper);
            showAllDaySwitch.setText(themeWrapper.getString(R.string.schedule_config_show_all_day));
            // Absent keys default to showing all-day items and hiding system items.
            showAllDaySwitch.setChecked(bindingState.optBoolean("showAllDay", true));
            Switch showSystemSwitch = new Switch(themeWrapper);
            showSystemSwitch.setText(themeWrapper.getString(R.string.schedule_config_show_system));
            showSystemSwitch.setChecked(bindingState.optBoolean("showSystem", false));
            // Five source switches, each keyed by its binding name. Each one is on unless the
            // binding stores false.
            Pair[] options = new Pair[5];
            options[0] = new Pair("showEvents", R.string.schedule_source_events);
            options[1] = new Pair("showHabits", R.string.schedule_source_habits);
            options[2] = new Pair("showTodos", R.string.schedule_source_todos);
            options[3] = new Pair("showCountdowns", R.string.schedule_source_countdowns);
            options[4] = new Pair("showFocus", R.string.schedule_source_focus);
            Iterable optionList = CollectionsKt.listOf(options);
            ArrayList optionSwitches = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(optionList, 10));
            for (Pair option : (Iterable<Pair>) optionList) {
                String key = (String) option.getFirst();
                int labelRes = ((Number) option.getSecond()).intValue();
                Switch optionSwitch = new Switch(themeWrapper);
                optionSwitch.setText(themeWrapper.getString(labelRes));
                optionSwitch.setChecked(bindingState.optBoolean(key, true));
                linearLayout.addView(optionSwitch);
                // Each switch is kept with its key, so the save listener can write each value
                // under its own name.
                optionSwitches.add(new Pair(key, optionSwitch));
            }
            // These two switches were created earlier but are placed after the source switches.
            linearLayout.addView(showAllDaySwitch);
            linearLayout.addView(showSystemSwitch);
            Button confirmButton = new Button(themeWrapper);
            confirmButton.setText(themeWrapper.getString(R.string.schedule_settings));
            confirmButton.setOnClickListener(new ConfirmSelectionClick(this, state, 1));
            linearLayout.addView(confirmButton);
            TextView appearanceTitle = new TextView(themeWrapper);
            appearanceTitle.setText(themeWrapper.getString(R.string.widget_config_background_title));
            appearanceTitle.setTextSize(18.0f);
            appearanceTitle.setPadding(0, dp(12), 0, dp(8));
            linearLayout.addView(appearanceTitle);
            // The picker opens on the current preset. Its callback receives the same holder the OK
            // listener reads, so a picked preset is the one that is saved.
            linearLayout.addView(BackgroundPicker.create(themeWrapper, (String) appearanceRef.element, true, new RefreshAction(appearanceRef, 5)));
            ViewGroup buttonRow = new LinearLayout(themeWrapper);
            Button cancelButton = new Button(themeWrapper);
            cancelButton.setText(themeWrapper.getString(android.R.string.cancel));
            cancelButton.setOnClickListener(new FinishActivityClick(this, 1));
            // A width of 0 with weight 1 gives Cancel and OK equal halves of the row; -2 is
            // WRAP_CONTENT height.
            buttonRow.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
            Button okButton = new Button(themeWrapper);
            okButton.setText(themeWrapper.getString(android.R.string.ok));
            okButton.setOnClickListener(new SaveScheduleClick(set, showAllDaySwitch, showSystemSwitch, optionSwitches, this, appearanceRef));
            buttonRow.addView(okButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
            linearLayout.addView(buttonRow);
            ScrollView scrollView = new ScrollView(themeWrapper);
            // Full width (-1) and wrapped height (-2) let the form scroll when it is taller than
            // the screen.
            scrollView.addView(linearLayout, new ViewGroup.LayoutParams(-1, -2));
            setContentView(scrollView);
        } catch (Throwable th) {
            // Any throwable from setup is passed on unchanged.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable unchanged, including checked ones not declared by the caller.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

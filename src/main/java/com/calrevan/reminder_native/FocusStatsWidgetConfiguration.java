/*
 * Configuration screen for the focus-stats widget, where the only choice is a background. onCreate
 * rejects any widget id whose provider is not FocusStatsWidget and restores the background from
 * saved state or the appearance store. It then builds the whole view tree once, in a context whose
 * locale follows the app's language setting rather than the device's. onSaveInstanceState keeps
 * the background choice so it survives recreation.
 */
package com.calrevan.reminder_native;

import kotlin.jvm.internal.Intrinsics;


import app.widget.WidgetHelper;
import app.widget.WidgetConfigClickListener;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

public final class FocusStatsWidgetConfiguration extends Activity {
    public static final int INVALID_WIDGET_ID;
    public int widgetId;
    /**
     * Preset id of the chosen background; holds "system" until onCreate loads a value.
     */
    public String backgroundId = "system";

    static {
        INVALID_WIDGET_ID = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Canceled first, so backing out or finishing early leaves the widget unconfigured for the
        // host.
        setResult(RESULT_CANCELED);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        // A null info, as for the invalid-id default, compares as a null provider and also ends
        // the activity.
        if (!Intrinsics.areEqual(info != null ? info.provider : null, new ComponentName(this, FocusStatsWidget.class))) {
            finish();
            return;
        }
        // Saved state takes priority, so a choice made before a rotation is not replaced by the
        // stored preset.
        String saved = savedInstanceState == null ? null : savedInstanceState.getString("backgroundId");
        if (saved == null) {
            saved = WidgetHelper.appearanceStore.getAppearance(this, widgetId).presetId;
        }
        backgroundId = saved;
        // A copy is changed, not the activity's own configuration. Applied to a wrapper context,
        // it makes only the views and strings built here use the app language, given as a BCP 47
        // tag.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(this)));
        ContextThemeWrapper context = new ContextThemeWrapper(this, getTheme());
        context.applyOverrideConfiguration(configuration);
        // 16 dp in pixels, truncated; at density 3.0 this is 48 px, with 24 px at the bottom.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad / 2);
        TextView title = new TextView(context);
        title.setText(context.getString(R.string.focus_stats_title));
        title.setTextSize(22);
        layout.addView(title);
        TextView backgroundLabel = new TextView(context);
        backgroundLabel.setText(context.getString(R.string.widget_config_background_title));
        backgroundLabel.setTextSize(18);
        backgroundLabel.setPadding(0, 16, 0, 8);
        layout.addView(backgroundLabel);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(BackgroundPicker.create(context, backgroundId, true, new RefreshAction(this, 3)));
        // Zero height with weight 1 lets the scroll view fill the space between the label and the
        // button row.
        layout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout actions = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setId(R.id.focus_stats_widget_config_cancel);
        cancel.setText(context.getString(R.string.widget_config_cancel_button));
        // Both buttons use WidgetConfigClickListener and differ only in the second argument: 0 for
        // cancel, 1 for confirm.
        cancel.setOnClickListener(new WidgetConfigClickListener(this, 0));
        actions.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        Button confirm = new Button(context);
        confirm.setId(R.id.focus_stats_widget_config_confirm);
        confirm.setText(context.getString(R.string.widget_config_confirm));
        confirm.setOnClickListener(new WidgetConfigClickListener(this, 1));
        actions.addView(confirm, new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(actions);
        setContentView(layout);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "out");
        // Read back by onCreate ahead of the appearance store.
        outState.putString("backgroundId", backgroundId);
        super.onSaveInstanceState(outState);
    }
}

/*
 * Handles clicks on the focus stats widget configuration screen: action 0 cancels and any other
 * action confirms. Confirming checks that the widget id is bound to FocusStatsWidget. It then
 * saves the chosen background for that id and redraws the widget from its current options. Finally
 * it returns RESULT_OK with the widget id.
 */
package app.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrevan.reminder_native.FocusStatsWidget;
import com.calrevan.reminder_native.FocusStatsWidgetConfiguration;

import app.layout.ResponsiveViews;
import kotlin.jvm.internal.Intrinsics;

public final class WidgetConfigClickListener implements View.OnClickListener {
   public final int action;
   public final FocusStatsWidgetConfiguration configuration;

   public WidgetConfigClickListener(FocusStatsWidgetConfiguration configuration, int action) {
      this.action = action;
      this.configuration = configuration;
   }

   @Override
   public final void onClick(View v) {
      int i = this.action;
      FocusStatsWidgetConfiguration activity = this.configuration;
      switch (i) {
         case 0:
            // Closes without setting a result of its own.
            activity.finish();
            return;
         default:
            AppWidgetProviderInfo info =
                    AppWidgetManager.getInstance(activity)
                            .getAppWidgetInfo(activity.widgetId);
            // An id with no provider info, or one bound to another provider, closes the screen
            // without saving or redrawing.
            if (!Intrinsics.areEqual(
                    info != null ? info.provider : null,
                    new ComponentName(activity, FocusStatsWidget.class))) {
              activity.finish();
            } else {
              WidgetHelper.appearanceStore.saveWidgetAppearance(activity, activity.widgetId, activity.backgroundId);
              int widgetId = activity.widgetId;
              AppWidgetManager manager = AppWidgetManager.getInstance(activity);
              // The host's current options bundle for this widget is handed to
              // ResponsiveViews.create, along with a WidgetFunction built for the same id.
              Bundle previousOptions = manager.getAppWidgetOptions(widgetId);
              Intrinsics.checkNotNullExpressionValue(
                      previousOptions, "getAppWidgetOptions(...)");
              manager.updateAppWidget(
                      widgetId,
                      ResponsiveViews.create(
                              previousOptions,
                              169,
                              new WidgetFunction(activity, widgetId)));
              // The appWidgetId extra names the configured widget. setResult runs before finish so
              // the result is delivered with it.
              Intent resultIntent = new Intent().putExtra("appWidgetId", activity.widgetId);
              activity.setResult(Activity.RESULT_OK, resultIntent);
              activity.finish();
            }
            return;
      }
   }
}

package com.calrevan.reminder_native;

import app.widget.WidgetHelper;
import app.widget.TodoWidgetRefreshTask;
import app.widget.TodoWidgetConfig;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class TodoWidgetActionReceiver extends BroadcastReceiver {

    /**
     * Cached pool shared by all receives: it makes threads on demand and reuses idle ones.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Stays true unless the check on the configuration and scope below fails.
        boolean configurationMatches = true;
        boolean isListRow = Objects.equals(action, "com.calrevan.reminder.TODO_WIDGET_LIST_ROW");
        // Every other action is ignored.
        if (isListRow || Objects.equals(intent.getAction(), "com.calrevan.reminder.TODO_WIDGET_COMPLETE")) {
            // A missing id gives 0, for which getAppWidgetInfo returns null, ending the handling.
            int widgetId = intent.getIntExtra("appWidgetId", 0);
            AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
            if (appWidgetInfo != null) {
                ComponentName componentName = appWidgetInfo.provider;
                if (componentName != null) {
                    boolean isQuadrants = componentName.equals(new ComponentName(context, TodoQuadrantsWidget.class));
                    if (isQuadrants || componentName.equals(new ComponentName(context, TodoListWidget.class))) {
                        // Row taps are not handled for the quadrants widget.
                        if (!isQuadrants || !isListRow) {
                            JSONObject config = WidgetHelper.fileStore.loadConfig(context);
                            WidgetHelper todoWidgetUtil = WidgetHelper.queryStore;
                            String storedScope = config.optString("scope");
                            TodoWidgetConfig widgetConfig = todoWidgetUtil.loadWidgetConfig(context, storedScope, isQuadrants, widgetId);
                            String scope = widgetConfig.scope;
                            String owner = config.optString("owner");
                            // Rejects an intent whose "configuration" extra differs from the
                            // widget's current generation, and also rejects the tap when the scope
                            // resolved by loadWidgetConfig differs from the stored scope.
                            if (!widgetConfig.generation.equals(intent.getStringExtra("configuration")) || !scope.equals(config.optString("scope"))) {
                                configurationMatches = false;
                            }
                            // An empty stored owner or a different owner in the intent ends
                            // handling.
                            if (configurationMatches && owner.length() != 0) {
                                if (owner.equals(intent.getStringExtra("owner"))) {
                                    // A missing "task" extra gives -1, so only positive ids go on.
                                    long taskId = intent.getLongExtra("task", -1);
                                    if (taskId > 0) {
                                        // Only list rows can open details; that path starts the
                                        // activity and returns without touching the task.
                                        if (isListRow && intent.getBooleanExtra("openDetails", false)) {
                                            context.startActivity(WidgetHelper.buildTodoIntent(WidgetHelper.renderer, context, scope, Long.valueOf(taskId), 8));
                                            return;
                                        }
                                        // A missing "version" extra gives -1, which is rejected.
                                        long version = intent.getLongExtra("version", -1);
                                        if (version >= 0) {
                                            // goAsync keeps the broadcast open after onReceive
                                            // returns. The task receives the PendingResult, which
                                            // must be finished for the broadcast to complete.
                                            BroadcastReceiver.PendingResult pendingResult = goAsync();
                                            executor.execute(new TodoWidgetRefreshTask(context, owner, taskId, version, intent, pendingResult));
                                        } else {
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                }
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }
}

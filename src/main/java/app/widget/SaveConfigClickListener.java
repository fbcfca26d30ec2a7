package app.widget;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calrevan.reminder_native.TodoWidgetConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SaveConfigClickListener implements View.OnClickListener {
    public final int mode;
    public final TodoWidgetConfiguration config;
    public final ContextThemeWrapper context;

    public SaveConfigClickListener(TodoWidgetConfiguration todoWidgetConfiguration, ContextThemeWrapper contextThemeWrapper) {
        this.mode = 0;
        this.config = todoWidgetConfiguration;
        this.context = contextThemeWrapper;
    }

    /**
     * The button argument is not kept; this constructor only selects mode 1.
     */
    public SaveConfigClickListener(TodoWidgetConfiguration todoWidgetConfiguration, ContextThemeWrapper contextThemeWrapper, Button button) {
        this.mode = 1;
        this.config = todoWidgetConfiguration;
        this.context = contextThemeWrapper;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (this.mode) {
                case 0: {
                    TodoWidgetConfiguration todoWidgetConfiguration = this.config;
                    ContextThemeWrapper contextThemeWrapper = this.context;
                    boolean[] checkedPriorities = new boolean[4];
                    for (int i = 0; i < 4; i++) {
                        // Index i stands for the stored priority value i, labelled P(i+1). With
                        // allPriorities on, no box starts checked.
                        checkedPriorities[i] = !todoWidgetConfiguration.allPriorities && todoWidgetConfiguration.priorities.contains(i);
                    }
                    int defaultResult = TodoWidgetConfiguration.defaultResult;
                    AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper).setTitle(R.string.todo_choose_priorities);
                    String[] labels = new String[4];
                    for (int i = 0; i < 4; i++) {
                        labels[i] = "P" + (i + 1);
                    }
                    // checkedPriorities goes to both the dialog and the confirm listener, so the
                    // confirm step works on the same array.
                    builder.setMultiChoiceItems((CharSequence[]) labels, checkedPriorities, new MultiChoiceListener(checkedPriorities, 2)).setNegativeButton(R.string.widget_config_cancel_button, null).setPositiveButton(R.string.widget_config_confirm, new ConfirmChoiceListener(todoWidgetConfiguration, checkedPriorities, 1)).show();
                    break;
                }
                default: {
                    TodoWidgetConfiguration todoWidgetConfiguration = this.config;
                    ContextThemeWrapper contextThemeWrapper = this.context;
                    int defaultResult = TodoWidgetConfiguration.defaultResult;
                    // The stored config's scope and snapshot are compared below with the screen's
                    // current state.
                    JSONObject storedConfig = WidgetHelper.fileStore.loadConfig(todoWidgetConfiguration);
                    JSONObject storedSnapshot = storedConfig.optJSONObject("snapshot");
                    Object parsedSnapshot;
                    if (storedSnapshot != null) {
                        try {
                            List priorityNames = TodoWidgetSnapshot.priorityNames;
                            // Any exception from parsing is caught and turned into a failure
                            // instead of aborting the save.
                            parsedSnapshot = WidgetHelper.parseSnapshot(storedSnapshot);
                        } catch (Throwable th) {
                            parsedSnapshot = ResultKt.createFailure(th);
                        }
                        // A result of type Result.Failure, produced from a caught exception, counts as no
                        // snapshot.
                        if (parsedSnapshot instanceof Result.Failure) {
                            parsedSnapshot = null;
                        }
                    } else {
                        parsedSnapshot = null;
                    }
                    TodoWidgetSnapshot todoWidgetSnapshot = (TodoWidgetSnapshot) parsedSnapshot;
                    Set knownCategoryIds;
                    if (todoWidgetSnapshot != null) {
                        ArrayList arrayList = todoWidgetSnapshot.categories;
                        ArrayList categoryIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            categoryIds.add(Long.valueOf(((TodoWidgetCategory) it.next()).id));
                        }
                        // Category ids known to the snapshot; toSet drops duplicates.
                        knownCategoryIds = CollectionsKt.toSet(categoryIds);
                    } else {
                        knownCategoryIds = null;
                    }
                    if (knownCategoryIds == null) {
                        // Without a snapshot, the known-id set falls back to EmptySet.INSTANCE.
                        knownCategoryIds = EmptySet.INSTANCE;
                    }
                    boolean allCategories = todoWidgetConfiguration.allCategories;
                    // Only keep selected categories that still exist in the snapshot
                    Set selectedCategoryIds = CollectionsKt.intersect(todoWidgetConfiguration.categoryIds, knownCategoryIds);
                    boolean uncategorized = todoWidgetConfiguration.uncategorized;
                    // A quadrants widget always stores allPriorities true with an empty priority
                    // list, ignoring the priority choice.
                    boolean allPriorities = todoWidgetConfiguration.quadrantsWidget || todoWidgetConfiguration.allPriorities;
                    Set priorities;
                    if (todoWidgetConfiguration.quadrantsWidget) {
                        priorities = EmptySet.INSTANCE;
                    } else {
                        priorities = todoWidgetConfiguration.priorities;
                    }
                    Integer messageRes = null;
                    if (todoWidgetConfiguration.scope.length() == 0 || !Intrinsics.areEqual(storedConfig.optString("scope"), todoWidgetConfiguration.scope) || todoWidgetSnapshot == null) {
                        messageRes = R.string.todo_notice_auth;
                    } else if (!todoWidgetConfiguration.allCategories && selectedCategoryIds.isEmpty() && !todoWidgetConfiguration.uncategorized) {
                        messageRes = R.string.todo_choose_categories;
                    } else if (!allPriorities && todoWidgetConfiguration.priorities.isEmpty()) {
                        messageRes = R.string.todo_choose_priorities;
                    }
                    if (messageRes != null) {
                        // On any validation failure the activity stays open and nothing is
                        // written.
                        Toast.makeText(contextThemeWrapper, messageRes.intValue(), Toast.LENGTH_SHORT).show();
                    } else {
                        WidgetHelper todoWidgetUtil = WidgetHelper.queryStore;
                        int widgetId = todoWidgetConfiguration.widgetId;
                        String scope = todoWidgetConfiguration.scope;
                        // The instances JSON is read, changed and written while holding the lock
                        // of WidgetHelper.queryStore. Other code that locks the same object cannot
                        // interleave with this read-modify-write.
                        synchronized (todoWidgetUtil) {
                            JSONObject instances = WidgetHelper.loadInstances(todoWidgetConfiguration);
                            String widgetKey = String.valueOf(widgetId);
                            // A new random generation value is written on every save, even when
                            // nothing else changed.
                            JSONObject instance = new JSONObject().put("scope", scope).put("generation", UUID.randomUUID().toString()).put("allCategories", allCategories);
                            ArrayList storedCategoryIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedCategoryIds, 10));
                            Iterator it2 = selectedCategoryIds.iterator();
                            while (it2.hasNext()) {
                                // Ids are stored as decimal strings; for example, 42L becomes
                                // "42".
                                storedCategoryIds.add(String.valueOf(((Number) it2.next()).longValue()));
                            }
                            // Only this widget's key is replaced; entries of other widgets in the
                            // instances object are written back unchanged.
                            instances.put(widgetKey, instance.put("categoryIds", new JSONArray(storedCategoryIds)).put("uncategorized", uncategorized).put("allPriorities", allPriorities).put("priorities", new JSONArray(CollectionsKt.toList(priorities))));
                            WidgetHelper.saveInstances(todoWidgetConfiguration, instances);
                        }
                        // Appearance and widget refresh happen only after the configuration has been
                        // stored.
                        WidgetHelper.appearanceStore.saveWidgetAppearance(todoWidgetConfiguration, todoWidgetConfiguration.widgetId, todoWidgetConfiguration.background);
                        WidgetHelper.updateWidget(todoWidgetConfiguration, todoWidgetConfiguration.widgetId, todoWidgetConfiguration.quadrantsWidget);
                        // RESULT_OK with the appWidgetId extra is what the launcher expects
                        // from a widget configuration activity before it keeps the widget.
                        todoWidgetConfiguration.setResult(Activity.RESULT_OK, new Intent().putExtra("appWidgetId", todoWidgetConfiguration.widgetId));
                        todoWidgetConfiguration.finish();
                    }
                    break;
                }
            }
        } catch (Throwable th) {
            // Checked exceptions, such as a JSONException from building the instance, leave
            // onClick unwrapped.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast performs no check, so the throwable keeps its original type.
        throw (T) thrown;
    }
}

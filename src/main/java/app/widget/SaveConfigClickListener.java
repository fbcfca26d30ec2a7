package app.widget;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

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

/**
 * The two-argument constructor opens the priority picker. The three-argument one validates the
 * configuration and saves it.
 */
public final class SaveConfigClickListener implements View.OnClickListener {
    public final int mode;
    public final TodoWidgetConfiguration config;
    public final ContextThemeWrapper context;

    public SaveConfigClickListener(TodoWidgetConfiguration todoWidgetConfiguration, ContextThemeWrapper contextThemeWrapper) {
        this.mode = 0;
        this.config = todoWidgetConfiguration;
        this.context = contextThemeWrapper;
    }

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
                    // Four priority slots, indexes 0 to 3. With allPriorities set, none start
                    // checked.
                    boolean[] zArr = new boolean[4];
                    for (int i = 0; i < 4; i++) {
                        zArr[i] = !todoWidgetConfiguration.allPriorities && todoWidgetConfiguration.priorities.contains(i);
                    }
                    int defaultResult = TodoWidgetConfiguration.defaultResult;
                    AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper).setTitle(R.string.todo_choose_priorities);
                    String[] labels = new String[4];
                    for (int i = 0; i < 4; i++) {
                        // Passes i + 1, so labels count from 1 while slots count from 0.
                        labels[i] = "P" + (i + 1);
                    }
                    builder.setMultiChoiceItems((CharSequence[]) labels, zArr, new MultiChoiceListener(zArr, 2)).setNegativeButton(R.string.widget_config_cancel_button, null).setPositiveButton(R.string.widget_config_confirm, new ConfirmChoiceListener(todoWidgetConfiguration, zArr, 1)).show();
                    break;
                }
                default: {
                    TodoWidgetConfiguration todoWidgetConfiguration2 = this.config;
                    ContextThemeWrapper contextThemeWrapper2 = this.context;
                    int defaultResult = TodoWidgetConfiguration.defaultResult;
                    // A broken stored snapshot must not block saving. Parse failures are turned
                    // into a null snapshot.
                    JSONObject jSONObjectLoadConfig = WidgetHelper.fileStore.loadConfig(todoWidgetConfiguration2);
                    JSONObject jSONObjectOptJSONObject = jSONObjectLoadConfig.optJSONObject("snapshot");
                    Object objM3;
                    if (jSONObjectOptJSONObject != null) {
                        try {
                            List priorityNames = TodoWidgetSnapshot.priorityNames;
                            objM3 = WidgetHelper.parseSnapshot(jSONObjectOptJSONObject);
                        } catch (Throwable th) {
                            objM3 = ResultKt.createFailure(th);
                        }
                        // A result of type Result.Failure, produced from a caught exception, counts as no
                        // snapshot.
                        if (objM3 instanceof Result.Failure) {
                            objM3 = null;
                        }
                    } else {
                        objM3 = null;
                    }
                    TodoWidgetSnapshot todoWidgetSnapshot = (TodoWidgetSnapshot) objM3;
                    Set setF;
                    if (todoWidgetSnapshot != null) {
                        ArrayList arrayList = todoWidgetSnapshot.categories;
                        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            arrayList2.add(Long.valueOf(((TodoWidgetCategory) it.next()).id));
                        }
                        setF = CollectionsKt.toSet(arrayList2);
                    } else {
                        setF = null;
                    }
                    if (setF == null) {
                        // Without a snapshot, the known-id set falls back to EmptySet.INSTANCE.
                        setF = EmptySet.INSTANCE;
                    }
                    boolean z = todoWidgetConfiguration2.allCategories;
                    // Only keep selected categories that still exist in the snapshot
                    Set setF4 = CollectionsKt.intersect(todoWidgetConfiguration2.categoryIds, setF);
                    boolean z2 = todoWidgetConfiguration2.uncategorized;
                    // Quadrant widgets always store allPriorities as true with an empty priority
                    // list, whatever was picked.
                    boolean z3 = todoWidgetConfiguration2.quadrantsWidget || todoWidgetConfiguration2.allPriorities;
                    Set setF2;
                    if (todoWidgetConfiguration2.quadrantsWidget) {
                        setF2 = EmptySet.INSTANCE;
                    } else {
                        setF2 = todoWidgetConfiguration2.priorities;
                    }
                    Integer messageRes = null;
                    // Checks run in order and only the first failure is shown. The order is: empty
                    // scope, scope differing from the stored one, or no snapshot; then no
                    // categories; then no priorities. A failure saves nothing.
                    if (todoWidgetConfiguration2.scope.length() == 0 || !Intrinsics.areEqual(jSONObjectLoadConfig.optString("scope"), todoWidgetConfiguration2.scope) || todoWidgetSnapshot == null) {
                        messageRes = R.string.todo_notice_auth;
                    } else if (!todoWidgetConfiguration2.allCategories && setF4.isEmpty() && !todoWidgetConfiguration2.uncategorized) {
                        messageRes = R.string.todo_choose_categories;
                    } else if (!z3 && todoWidgetConfiguration2.priorities.isEmpty()) {
                        messageRes = R.string.todo_choose_priorities;
                    }
                    if (messageRes != null) {
                        Toast.makeText(contextThemeWrapper2, messageRes.intValue(), 0).show();
                    } else {
                        WidgetHelper todoWidgetUtil = WidgetHelper.queryStore;
                        int i3 = todoWidgetConfiguration2.widgetId;
                        String str = todoWidgetConfiguration2.scope;
                        // Loading, updating and saving the instances object happen under one lock,
                        // so other writers holding the same lock cannot interleave with it.
                        synchronized (todoWidgetUtil) {
                            JSONObject jSONObjectLoadInstances = WidgetHelper.loadInstances(todoWidgetConfiguration2);
                            String str2 = String.valueOf(i3);
                            // A fresh random generation on every save gives each saved
                            // configuration a distinct marker.
                            JSONObject jSONObjectPut = new JSONObject().put("scope", str).put("generation", UUID.randomUUID().toString()).put("allCategories", z);
                            ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(setF4, 10));
                            Iterator it2 = setF4.iterator();
                            while (it2.hasNext()) {
                                // Category ids are stored as strings in the JSON.
                                arrayList3.add(String.valueOf(((Number) it2.next()).longValue()));
                            }
                            // Keyed by widget id, so saving again replaces that widget's earlier
                            // entry.
                            jSONObjectLoadInstances.put(str2, jSONObjectPut.put("categoryIds", new JSONArray(arrayList3)).put("uncategorized", z2).put("allPriorities", z3).put("priorities", new JSONArray(CollectionsKt.toList(setF2))));
                            WidgetHelper.saveInstances(todoWidgetConfiguration2, jSONObjectLoadInstances);
                        }
                        // Owner and widget refresh happen only after the configuration has been
                        // stored.
                        WidgetHelper.appearanceStore.saveWidgetOwner(todoWidgetConfiguration2, todoWidgetConfiguration2.widgetId, todoWidgetConfiguration2.background);
                        WidgetHelper.updateWidget(todoWidgetConfiguration2, todoWidgetConfiguration2.widgetId, todoWidgetConfiguration2.quadrantsWidget);
                        // RESULT_OK (-1) with the appWidgetId extra is what the launcher expects
                        // from a widget configuration activity before it keeps the widget.
                        todoWidgetConfiguration2.setResult(-1, new Intent().putExtra("appWidgetId", todoWidgetConfiguration2.widgetId));
                        todoWidgetConfiguration2.finish();
                    }
                    break;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

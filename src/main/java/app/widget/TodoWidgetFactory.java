package app.widget;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.widgetlist.WidgetListUris;

import com.calrevan.reminder_native.R;
import com.calrevan.reminder_native.TodoWidgetListService;

import java.time.Instant;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class TodoWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Holds the visible tasks and the row renderer. The pair is replaced whole on each reload, so
     * both halves come from the same load.
     */
    public Pair items;
    public final TodoWidgetListService service;
    public final int widgetId;
    public final Uri uri;

    public TodoWidgetFactory(TodoWidgetListService todoWidgetListService, int i, Uri uri) {
        this.service = todoWidgetListService;
        this.widgetId = i;
        this.uri = uri;
    }

    @Override
    public final int getCount() {
        Pair cachedBoolean = this.items;
        if (cachedBoolean != null) {
            return ((List) cachedBoolean.getFirst()).size();
        }
        return 0;
    }

    @Override
    public final long getItemId(int i) {
        Pair cachedBoolean = this.items;
        if (cachedBoolean != null) {
            List list = (List) cachedBoolean.getFirst();
            Object item = CollectionsKt.getOrNull(list, i);
            if (item != null) {
                return ((TodoWidgetTask) item).id;
            }
        }
        return Long.MIN_VALUE;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public final RemoteViews getViewAt(int i) {
        Pair cachedBoolean = this.items;
        if (cachedBoolean != null) {
            List list = (List) cachedBoolean.getFirst();
            Object item = CollectionsKt.getOrNull(list, i);
            if (item != null) {
                // The renderer is also told whether this is the last row, for example position 4
                // of five tasks.
                return (RemoteViews) ((ItemViewBuilder) cachedBoolean.getSecond()).invoke((TodoWidgetTask) item, i == CollectionsKt.getLastIndex(list));
            }
        }
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final void onCreate() {
    }

    @Override
    public final void onDataSetChanged() {
        Context applicationContext =  this.service.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        Instant now = Instant.now();
        Intrinsics.checkNotNullExpressionValue(now, "now(...)");
        // rows stays null unless every check below passes, so a failed load clears the rows from
        // an earlier load.
        Object rows = null;
        Content result = WidgetHelper.loadWidgetState(applicationContext, this.widgetId, false);

        JSONObject state = result.state;
        String owner = result.owner;
        TodoWidgetConfig config = result.config;
        TodoWidgetSnapshot snapshot = result.snapshot;
        Integer message = result.message;

        if (snapshot != null && message == null) {
            int defaultValue = TodoWidgetListService.defaultValue;
            // A factory created for an older list URI, for example one from before the config
            // generation changed, builds nothing.
            if (Intrinsics.areEqual(this.uri, WidgetListUris.create(this.widgetId, owner, config.generation))) {
                LocalDate localDateOf = snapshot.localDateOf(now);
                // Tasks are filtered by the configured filter against the snapshot's local date
                // for this instant.
                List<TodoWidgetTask> visibleTasks = snapshot.filterItems(config.filter, localDateOf, true);
                Configuration configuration = new Configuration(applicationContext.getResources().getConfiguration());
                configuration.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(applicationContext)));
                ContextThemeWrapper themeContext = new ContextThemeWrapper(applicationContext, applicationContext.getTheme());
                themeContext.applyOverrideConfiguration(configuration);
                WidgetBackgroundPreset backgroundPreset = WidgetHelper.appearanceStore.getAppearance(applicationContext, this.widgetId);
                Intrinsics.checkNotNullParameter(backgroundPreset, "preset");
                int inkColor = backgroundPreset.inkColor;
                // Presets without a drawable use the light item colours from resources.
                int contentColor = backgroundPreset.hasDrawable() ? inkColor : applicationContext.getColor(R.color.todo_widget_item_text_light);
                int secondaryColor;
                if (backgroundPreset.hasDrawable()) {
                    // Ink color with its alpha replaced by 0xDD.
                    secondaryColor = (inkColor & 0xFFFFFF) | 0xDD000000;
                } else {
                    secondaryColor = applicationContext.getColor(R.color.todo_widget_item_secondary_light);
                }
                List<TodoWidgetCategory> categoryItems = snapshot.categories;
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(categoryItems, 10));
                // The capacity is at least 16. A later category with the same id overwrites the
                // earlier name.
                if (capacity < 16) capacity = 16;

                LinkedHashMap<Long, String> categoryNameMap = new LinkedHashMap<Long, String>(capacity);
                for (TodoWidgetCategory categoryItem : categoryItems) {
                    categoryNameMap.put(categoryItem.id, categoryItem.name);
                }
                boolean tokenValid = WidgetHelper.isTokenValid(applicationContext, owner);

                // Font scales below 1 use the smaller sizes. At normal scale the row height is the
                // larger of 33dp and 12dp plus the 13sp "Ag" height.
                boolean isSmallFont = themeContext.getResources().getConfiguration().fontScale < 1.0f;
                int mainSize = WidgetHelper.dpToPx(themeContext, isSmallFont ? 24 : 33);
                int textSize = WidgetHelper.measureTextHeight(themeContext, "Ag", 13.0f);
                int minNecessaryHeight = Math.max(mainSize, WidgetHelper.dpToPx(themeContext, isSmallFont ? 8 : 12) + textSize);

                ItemViewBuilder rowRenderer = new ItemViewBuilder(applicationContext, themeContext, state, config, this.widgetId, categoryNameMap, tokenValid, contentColor, secondaryColor, localDateOf, minNecessaryHeight);

                rows = new Pair(visibleTasks, rowRenderer);

            }
        }
        this.items = (Pair) rows;
    }

    @Override
    public final void onDestroy() {
        // After the pair is dropped, getCount reports zero and getViewAt returns null.
        this.items = null;
    }
}

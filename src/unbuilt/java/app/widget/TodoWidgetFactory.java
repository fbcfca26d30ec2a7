package app.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.cache.CachedBoolean;
import app.reader.ReaderUtils;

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
    public CachedBoolean items;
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
        // Shows no rows until data has loaded and after onDestroy.
        CachedBoolean cachedBoolean = this.items;
        if (cachedBoolean != null) {
            return ((List) cachedBoolean.rows).size();
        }
        return 0;
    }

    @Override
    public final long getItemId(int i) {
        CachedBoolean cachedBoolean = this.items;
        if (cachedBoolean != null) {
            List list = (List) cachedBoolean.rows;
            Object item = J5.l_2.E(i, list);
            if (item != null) {
                return ((TodoItem) item).id;
            }
        }
        return Long.MIN_VALUE;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // A null loading view means the host's default loading view is used.
        return null;
    }

    @Override
    public final RemoteViews getViewAt(int i) {
        CachedBoolean cachedBoolean = this.items;
        if (cachedBoolean != null) {
            List list = (List) cachedBoolean.rows;
            Object item = J5.l_2.E(i, list);
            if (item != null) {
                return (RemoteViews) ((WidgetRowRenderer) cachedBoolean.renderer).invoke((TodoItem) item, i == J5.m_2.v(list));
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
        Object obj = null;
        // items stays null, giving an empty list, when there is no snapshot, when a message is
        // set, or when this factory's URI no longer matches the list URI for the owner and
        // settings generation.
        LoadResult result = TodoWidgetUtil.loadWidgetState(applicationContext, this.widgetId, false);

        JSONObject jSONObject = result.state;
        String str = result.owner;
        WidgetSettings2 widgetSettings2 = result.config;
        CategorySnapshot categorySnapshot = result.snapshot;
        Integer num = result.message;

        if (categorySnapshot != null && num == null) {
            int defaultValue = TodoWidgetListService.defaultValue;
            if (Intrinsics.areEqual(this.uri, ReaderUtils.buildListUri(this.widgetId, str, widgetSettings2.generation))) {
                LocalDate localDateOf = categorySnapshot.localDateOf(now);
                List<TodoItem> filterItems = categorySnapshot.filterItems(widgetSettings2.filter, localDateOf, true);
                Configuration configuration = new Configuration(applicationContext.getResources().getConfiguration());
                configuration.setLocale(Locale.forLanguageTag(LocaleResolver.resolveAppLanguage(applicationContext)));
                ContextThemeWrapper themeContext = new ContextThemeWrapper(applicationContext, applicationContext.getTheme());
                themeContext.applyOverrideConfiguration(configuration);
                WidgetBackgroundPreset backgroundPreset = TodoWidgetUtil.PresetProvider.getPreset(applicationContext, this.widgetId);
                Intrinsics.checkNotNullParameter(backgroundPreset, "preset");
                int prevColor = backgroundPreset.inkColor;
                // With a drawable background the rows use the preset ink color; otherwise they use
                // the light theme colors.
                int contentColor = backgroundPreset.hasDrawable() ? prevColor : applicationContext.getColor(R.color.todo_widget_item_text_light);
                int prevColor2;
                if (backgroundPreset.hasDrawable()) {
                    // Ink color with its alpha replaced by 0xDD.
                    prevColor2 = (prevColor & 0xFFFFFF) | 0xDD000000;
                } else {
                    prevColor2 = applicationContext.getColor(R.color.todo_widget_item_secondary_light);
                }
                int tcategoryNameResId = prevColor2;
                List<CategoryItem> categoryItems = categorySnapshot.categories;
                int iComp = J5.v_2.h0(J5.n_2.z(categoryItems));
                // The map capacity is never below 16.
                if (iComp < 16) iComp = 16;

                // Keeps category order. A duplicate id keeps the name of the last category with
                // that id.
                Map<String, String> categoryNameMap = new LinkedHashMap<String, String>(iComp);
                for (CategoryItem categoryItem : categoryItems) {
                    categoryNameMap.put(categoryItem.id, categoryItem.name);
                }
                boolean tokenValid = TodoWidgetUtil.isTokenValid(applicationContext, str);

                // A font scale below 1 uses the smaller sizes, 24dp vs 33dp and 8dp vs 12dp
                // padding.
                boolean isSmallFont = themeContext.getResources().getConfiguration().fontScale < 1.0f;
                int mainSize = TodoWidgetUtil.dpToPx(themeContext, isSmallFont ? 24 : 33);
                int textSize = TodoWidgetUtil.measureTextHeight(themeContext, "Ag", 13.0f);
                // The minimum row height is the larger of the main size and the padding plus one
                // 13-size text line.
                int minNecessaryHeight = Math.max(mainSize, TodoWidgetUtil.dpToPx(themeContext, isSmallFont ? 8 : 12) + textSize);

                WidgetRowRenderer rowRenderer = new WidgetRowRenderer(applicationContext, themeContext, jSONObject, widgetSettings2, this.widgetId, categoryNameMap, tokenValid, contentColor, tcategoryNameResId, localDateOf, minNecessaryHeight);

                obj = new CachedBoolean(filterItems, rowRenderer, 16);

            }
        }
        // Stores null when nothing matched, clearing rows from an earlier load.
        this.items = (CachedBoolean) obj;
    }

    @Override
    public final void onDestroy() {
        this.items = null;
    }
}

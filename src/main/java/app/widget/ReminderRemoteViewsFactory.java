/*
 * Supplies the rows of a collection app widget. onDataSetChanged checks that the widget id still
 * belongs to the provider of widgetType and that uri equals a data URI rebuilt from the current
 * stored data. If so, it stores in state a pair of the row list and a row builder. There are two
 * data paths: habit-week data projected for the current day, or the countdown snapshot for today.
 * getCount, getViewAt and getItemId read only that pair, so any mismatch, stored error or missing
 * data clears state and the list shows zero rows; onDestroy clears it as well.
 */
package app.widget;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

import helper.PermissionRationaleHelper;

/**
 * RemoteViewsFactory for widget list rows. Builds either the habit-week rows
 * or the countdown rows for the bound widget, provided the widget's provider
 * and data URI still match this factory.
 */
public final class ReminderRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    public final Context context;
    public final int appWidgetId;
    public final CountdownWidgetType widgetType;
    public final Uri uri;
    /**
     * The first item is a List of JSONObject rows and the second is a Function1 that turns one row
     * into RemoteViews. Null means there are no rows.
     */
    public Pair state;

    public ReminderRemoteViewsFactory(
            Context context,
            int appWidgetId,
            CountdownWidgetType widgetType,
            Uri uri
    ) {
        this.context = context;
        this.appWidgetId = appWidgetId;
        this.widgetType = widgetType;
        this.uri = uri;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        try {
            WidgetHelper appearanceStore = WidgetHelper.appearanceStore;
            Context context = this.context;
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
            ComponentName provider = info != null ? info.provider : null;
            CountdownWidgetType widgetType = this.widgetType;
            // If the id no longer resolves to a widget (info is null) or its provider is not
            // widgetType.providerClass, the factory yields no rows.
            if (widgetType == null || !Objects.equals(provider, new ComponentName(context, widgetType.providerClass))) {
                state = null;
                return;
            }
            if (widgetType == CountdownWidgetType.HABIT_WEEK) {
                CountdownWidgetType kind = HabitWeekWidgetUpdater.kind;
                JSONObject widgetData = HabitWidgetStore.INSTANCE.loadWidgetData(context);
                int i = appWidgetId;
                ArrayList boundHabitIds = HabitWeekWidgetUpdater.getBoundIds(i, widgetData);
                // uri is compared with the URI rebuilt from the current data and bound habit ids.
                // A difference means this factory was made for other data, so it shows nothing.
                if (!Objects.equals(uri, HabitWeekWidgetUpdater.buildDataUri(i, widgetData, boundHabitIds))) {
                    state = null;
                    return;
                }
                // One timestamp feeds both the week projection and the current date, so the two
                // agree.
                long currentTimeMillis = System.currentTimeMillis();
                HabitWeekProjection projection = PermissionRationaleHelper.projectWeek(widgetData, boundHabitIds, currentTimeMillis);
                if (projection.message != null) {
                    state = null;
                    return;
                }
                LocalDate date = PermissionRationaleHelper.currentDate(widgetData, currentTimeMillis);
                // The configuration is copied before its locale is changed, so the context's own
                // configuration stays as it is. The wrapper carries the app language for localized
                // row text.
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                String lang = LocaleProvider.resolveAppLanguage(context);
                configuration.setLocale(Locale.forLanguageTag(lang));
                Resources.Theme theme = context.getTheme();
                ContextThemeWrapper phoneLocalized = new ContextThemeWrapper(context, theme);
                phoneLocalized.applyOverrideConfiguration(configuration);
                WidgetBackgroundPreset appearance = appearanceStore.getAppearance(context, i);
                HabitWeekRemoteViewFactory viewFactory = new HabitWeekRemoteViewFactory(context, phoneLocalized, projection, date, appearance, widgetData, i);
                // getViewAt casts the second item to Function1, so the builder stored here must
                // implement it.
                this.state = new Pair(projection.items, viewFactory);
                return;
            }
            CountdownWidgetType defaultType = CountdownWidgetHelper.defaultWidgetType;
            JSONObject widgetState = CountdownWidgetStore.instance.readWidgetState(context);
            String owner = widgetState.optString("owner");
            JSONObject snapshot = widgetState.optJSONObject("snapshot");
            CountdownWidgetType typeForUri = CountdownWidgetHelper.defaultWidgetType;
            String timezone = snapshot != null ? snapshot.optString("timezone") : null;
            // A missing snapshot or timezone becomes an empty string, so the URI check below can
            // still run.
            String timezone2 = timezone != null ? timezone : "";
            String[] uriParts = {owner, timezone2};
            if (!Objects.equals(uri, CountdownWidgetType.buildUri(appWidgetId, uriParts))) {
                this.state = null;
                return;
            }
            // A stored error state produces an empty list instead of rows.
            if (CountdownWidgetStore.getErrorStringRes(widgetState) != null) {
                this.state = null;
                return;
            }
            JSONObject today = CountdownWidgetStore.findTodaySnapshot(widgetState);
            if (today == null) {
                state = null;
                return;
            }
            // getJSONObject throws JSONException when "values" is missing, and the catch below
            // rethrows it unchanged.
            JSONObject values = today.getJSONObject("values");
            List items = CountdownWidgetStore.recentItems(CountdownWidgetStore.getItems(snapshot), today);
            ContextThemeWrapper phoneLocalized = CountdownWidgetStore.createLocalizedContext(context);
            WidgetBackgroundPreset appearance1 = appearanceStore.getAppearance(context, appWidgetId);
            // Rows use the preset's ink colour when the background has an image, and the
            // schedule_day_text colour otherwise.
            int defaultCountdownColor = appearance1.hasDrawable() ? appearance1.inkColor : context.getColor(R.color.schedule_day_text);
            AgendaItemViewBuilder viewFactory2 = new AgendaItemViewBuilder(values, phoneLocalized, context, defaultCountdownColor, appearance1, owner);
            this.state = new Pair(items, viewFactory2);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int getCount() {
        Pair holder = state;
        // Zero when there is no state.
        return holder != null ? ((List) holder.getFirst()).size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Pair holder = state;
        if (holder != null) {
            // getOrNull yields null for a position outside the list, so an out-of-range position
            // gets a null view instead of an exception.
            JSONObject item = (JSONObject) CollectionsKt.getOrNull((List) holder.getFirst(), position);
            if (item != null) {
                Object view = ((Function1) holder.getSecond()).invoke(item);
                return (RemoteViews) view;
            }
        }
        return null;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        try {
            Pair holder = state;
            if (holder != null) {
                JSONObject item = (JSONObject) CollectionsKt.getOrNull((List) holder.getFirst(), position);
                if (item != null) {
                    // The row id must be a decimal string. For example, "42" gives item id 42. A
                    // missing id throws JSONException and a non-numeric one throws
                    // NumberFormatException, both rethrown.
                    String id = item.getString("id");
                    if (id != null) {
                        return Long.parseLong(id);
                    }
                }
            }
            // Long.MIN_VALUE stands for "no row" when there is no state or the position is out of
            // range.
            return Long.MIN_VALUE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are declared, resting on each row's numeric "id".
        return true;
    }

    @Override
    public void onDestroy() {
        // Clearing state makes getCount report zero after destruction.
        state = null;
    }

    /** Rethrows checked exceptions (such as JSONException) unchanged. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure, the cast to T does nothing at run time, so a checked exception
        // passes through without a throws clause. The RuntimeException return type lets callers
        // write "throw sneakyThrow(e)" to end a branch.
        throw (T) thrown;
    }
}

package app.widget;

import kotlin.ResultKt;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.RemoteViews;

import app.appearance.WidgetAppearance;

import com.calrevan.reminder_native.CountdownWidgetConfiguration;
import com.calrevan.reminder_native.RecentCountdownWidget;
import com.calrevan.reminder_native.SingleCountdownWidget;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class CountdownWidgetHelper {
    /**
     * Type used to fill the list widget: its apply call wires up the collection view, and its
     * listViewId is the view refreshed after each list update.
     */
    public static final CountdownWidgetType defaultWidgetType;

    static {
        defaultWidgetType = CountdownWidgetType.RECENT_COUNTDOWN;
    }

    /**
     * The request code is widgetId * 10 + slot, so each clickable area of each widget keeps its
     * own PendingIntent; with FLAG_UPDATE_CURRENT, an equal request code and intent would
     * overwrite extras. The slots used here are 0 for the root and 9 for settings, so widget 7
     * gets codes 70 and 79. Slots must stay below 10, or the codes of neighbouring widgets would
     * collide.
     */
    public static final PendingIntent getActivityPendingIntent(Context context, int widgetId, int slot, Intent intent) {
        PendingIntent activity = PendingIntent.getActivity(
                context,
                widgetId * 10 + slot,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
        return activity;
    }

    /**
     * Shows the item's Base64 iconData as a bitmap. The platform recent-history icon is used when
     * the string is blank, isn't valid Base64 (the exception is caught into a failure result) or
     * doesn't decode to an image. Either way, the icon is tinted with the item's color.
     */
    public static final void applyIcon(RemoteViews views, int viewId, JSONObject binding) {
        Bitmap bitmap;
        Object createFailure;
        try {
            String string = binding.optString("iconData");
            Intrinsics.checkNotNull(string);
            if (!StringsKt.isBlank(string)) {
                byte[] bytes = Base64.decode(string, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } else {
                bitmap = null;
            }
            createFailure = bitmap;
        } catch (Throwable th) {
            createFailure = ResultKt.createFailure(th);
        }
        // A failure result and a null bitmap both lead to the fallback icon below.
        Bitmap bitmap2 = (Bitmap) (!(createFailure instanceof Result.Failure) ? createFailure : (Bitmap) null);
        if (bitmap2 == null) {
            views.setImageViewResource(viewId, android.R.drawable.ic_menu_recent_history);
        } else {
            views.setImageViewBitmap(viewId, bitmap2);
        }
        views.setInt(viewId, "setColorFilter", parseWidgetColor(binding));
    }

    /**
     * Reuses the app's own launcher intent but turns it into a VIEW of the widget URI, so the app
     * receives the owner and, when bindingId isn't null, the tapped item. Throws if the package
     * has no launcher activity.
     */
    public static final Intent createLaunchIntent(Context context, String owner, String bindingId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(owner, "owner");
        Intent launchIntentForPackage = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (launchIntentForPackage == null) {
            throw new IllegalStateException("Application launcher activity is unavailable");
        }
        // setPackage keeps resolution inside this app. NEW_TASK is needed because a widget click
        // has no activity task of its own.
        Intent addFlags = launchIntentForPackage
                .setAction("android.intent.action.VIEW")
                .setData(buildWidgetUri(owner, bindingId))
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intrinsics.checkNotNullExpressionValue(addFlags, "addFlags(...)");
        return addFlags;
    }

    /**
     * Accepts any color string Color.parseColor understands, such as #RRGGBB. A missing or
     * unparsable value falls back to the fixed blue rgb(72, 110, 244) instead of throwing.
     */
    public static final int parseWidgetColor(JSONObject binding) {
        try {
            return Color.parseColor(binding.optString("color"));
        } catch (Exception e) {
            return Color.rgb(72, 110, 244);
        }
    }

    /**
     * Rebuilds one widget completely from the stored state; isSingle picks the single-item layout,
     * otherwise the recent list layout is used. A fresh RemoteViews is created each time, so every
     * view setting must be repeated on every update. Any exception, checked ones included,
     * propagates to the caller.
     */
    public static final void updateWidget(Context context, int appWidgetId, boolean isSingle) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            CountdownWidgetStore countdownWidgetStore = CountdownWidgetStore.instance;
            JSONObject readWidgetState = countdownWidgetStore.readWidgetState(context);
            // Text is read through the localized context from the store, while appearance helpers
            // and PendingIntents use the original context.
            Context createLocalizedContext = CountdownWidgetStore.createLocalizedContext(context);
            String owner = readWidgetState.optString("owner");
            JSONObject optJSONObject = readWidgetState.optJSONObject("snapshot");
            // Today's snapshot supplies the per-item day counts for the single widget and is
            // passed to the recent-item filter for the list.
            JSONObject findTodaySnapshot = CountdownWidgetStore.findTodaySnapshot(readWidgetState);
            WidgetBackgroundPreset presetFor = WidgetHelper.appearanceStore.getAppearance(context, appWidgetId);
            int titleColorFor = WidgetAppearance.textColor(context, presetFor);
            int textColorFor = WidgetAppearance.secondaryTextColor(context, presetFor);
            int i = isSingle ? R.layout.countdown_widget : R.layout.recent_countdown_widget;
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), i);
            WidgetAppearance.applyBackground(context, remoteViews, presetFor, !isSingle);
            remoteViews.setTextColor(R.id.empty_text, textColorFor);
            remoteViews.setInt(R.id.settings_button, "setColorFilter", textColorFor);
            Intent addFlags = new Intent(context, CountdownWidgetConfiguration.class)
                    .setAction("android.appwidget.action.APPWIDGET_CONFIGURE")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent putExtra = addFlags.putExtra("appWidgetId", appWidgetId);
            Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
            // The settings button opens the configuration activity for this widget under slot 9.
            remoteViews.setOnClickPendingIntent(R.id.settings_button, getActivityPendingIntent(context, appWidgetId, 9, putExtra));
            Intrinsics.checkNotNull(owner);
            // The default root click opens the app for the owner with no item; the single branch
            // below may replace it.
            remoteViews.setOnClickPendingIntent(R.id.root, getActivityPendingIntent(context, appWidgetId, 0,
                    createLaunchIntent(context, owner, null)));
            // An error stored in the state takes precedence: a non-null string here hides the
            // content views in both branches.
            Integer errorStringRes = CountdownWidgetStore.getErrorStringRes(readWidgetState);
            String string = errorStringRes != null ? createLocalizedContext.getString(errorStringRes.intValue()) : null;
            CountdownWidgetType countdownWidgetType = defaultWidgetType;
            if (!isSingle) {
                String string2 = createLocalizedContext.getString(R.string.recent_countdown_widget_header);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                int measureHeight = WidgetAppearance.headerHeight(context, string2);
                remoteViews.setTextViewText(R.id.header_text, string2);
                remoteViews.setTextColor(R.id.header_text, WidgetAppearance.textColor(context, presetFor));
                remoteViews.setInt(R.id.header_text, "setMinimumHeight", measureHeight);
                List<JSONObject> filter = CountdownWidgetStore.recentItems(
                        CountdownWidgetStore.getItems(optJSONObject),
                        findTodaySnapshot);
                // With no stored error and nothing recent, the empty-list message is shown instead
                // of the list.
                if (string == null && filter.isEmpty()) {
                    string = createLocalizedContext.getString(R.string.empty_countdown_widget_items);
                }
                remoteViews.setViewVisibility(R.id.empty_text, string == null ? View.GONE : View.VISIBLE);
                remoteViews.setViewVisibility(R.id.empty_list_container, string == null ? View.VISIBLE : View.GONE);
                remoteViews.setTextViewText(R.id.empty_text, string == null ? "" : string);
                Uri uri;
                // Without an error, the list URI carries the owner and the snapshot's timezone,
                // blank when there is no snapshot; with an error, it carries no arguments.
                if (string == null) {
                    String timezone;
                    if (optJSONObject != null) {
                        timezone = optJSONObject.optString("timezone");
                    } else {
                        timezone = null;
                    }
                    String[] strArr = {owner, timezone == null ? "" : timezone};
                    uri = CountdownWidgetType.buildUri(appWidgetId, strArr);
                } else {
                    String[] strArr = new String[0];
                    uri = CountdownWidgetType.buildUri(appWidgetId, strArr);
                }
                countdownWidgetType.apply(context, remoteViews, appWidgetId, uri, createLaunchIntent(context, owner, null));
            } else {
                String bindingId;
                Iterable itemsUnchecked = CountdownWidgetStore.getItems(optJSONObject);
                // The map is sized from the item count with a floor of 16. Items are keyed by id
                // in order, so a later item with a repeated id replaces the earlier one.
                int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(itemsUnchecked, 10));
                if (mapCapacity < 16) {
                    mapCapacity = 16;
                }
                final LinkedHashMap<String, JSONObject> itemsById = new LinkedHashMap<>(mapCapacity);
                for (Object element : itemsUnchecked) {
                    JSONObject item = (JSONObject) element;
                    itemsById.put(item.getString("id"), item);
                }
                // A missing binding becomes a blank id, which matches no item and selects the
                // appwidget-id-not-found message below.
                bindingId = CountdownWidgetStore.getBindingId(appWidgetId, readWidgetState);
                if (bindingId == null) {
                    bindingId = "";
                }
                JSONObject boundItem = itemsById.get(bindingId);
                // unmatched is 1 only when there is no stored error and the bound id isn't among
                // the items.
                int unmatched = (string == null && boundItem == null) ? 1 : 0;
                if (unmatched != 0) {
                    // No items at all gives the no-bindings text; a binding id that names no item
                    // gives item-not-found; no binding for this widget gives
                    // appwidget-id-not-found.
                    if (itemsById.isEmpty()) {
                        errorStringRes = R.string.single_countdown_widget_no_bindings;
                    } else if (bindingId.length() > 0) {
                        errorStringRes = R.string.single_countdown_widget_item_not_found;
                    } else {
                        errorStringRes = R.string.single_countdown_widget_appwidget_id_not_found;
                    }
                    string = createLocalizedContext.getString(errorStringRes);
                }
                remoteViews.setViewVisibility(R.id.single_empty_container, string == null ? View.VISIBLE : View.GONE);
                remoteViews.setViewVisibility(R.id.empty_text, string == null ? View.GONE : View.VISIBLE);
                remoteViews.setTextViewText(R.id.empty_text, string == null ? "" : string);
                // When items exist but none is bound, tapping the widget opens the configuration
                // activity so an item can be chosen, replacing the root launch intent set above.
                if (unmatched != 0 && !itemsById.isEmpty()) {
                    remoteViews.setOnClickPendingIntent(R.id.root, getActivityPendingIntent(context, appWidgetId, 0, putExtra));
                }
                // Content is filled only when an item is bound and today's snapshot exists;
                // otherwise the empty container stays visible with no message.
                if (string == null && boundItem != null && findTodaySnapshot != null) {
                    // Integer.MIN_VALUE marks a bound item with no value in today's snapshot,
                    // which shows the unavailable message. getJSONObject throws if the snapshot
                    // has no values object.
                    int iOptInt = findTodaySnapshot.getJSONObject("values").optInt(bindingId, Integer.MIN_VALUE);
                    if (iOptInt == Integer.MIN_VALUE) {
                        remoteViews.setViewVisibility(R.id.single_empty_container, View.GONE);
                        remoteViews.setViewVisibility(R.id.empty_text, View.VISIBLE);
                        remoteViews.setTextViewText(
                                R.id.empty_text,
                                createLocalizedContext.getString(R.string.recent_countdown_widget_unavailable));
                    } else {
                        remoteViews.setTextColor(R.id.single_title, titleColorFor);
                        remoteViews.setTextColor(R.id.single_unit, textColorFor);
                        remoteViews.setTextViewText(R.id.single_title, boundItem.getString("title"));
                        applyIcon(remoteViews, R.id.single_icon, boundItem);
                        // The sign selects the unit and the absolute value is shown. For example,
                        // -3 shows 3 with the past unit, 5 shows 5 with the future unit, and 0
                        // shows the today text with an empty unit.
                        remoteViews.setTextViewText(
                                R.id.single_value,
                                iOptInt == 0
                                        ? createLocalizedContext.getString(R.string.countdown_today)
                                        : String.valueOf(Math.abs(iOptInt)));
                        // With a drawable background, the value uses the preset's title color;
                        // otherwise it uses the item's own color.
                        remoteViews.setTextColor(
                                R.id.single_value,
                                !presetFor.hasDrawable() ? parseWidgetColor(boundItem) : titleColorFor);
                        if (iOptInt == 0) {
                            string = "";
                        } else {
                            string = createLocalizedContext.getString(
                                    iOptInt < 0 ? R.string.countdown_past : R.string.countdown_future);
                            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        }
                        remoteViews.setTextViewText(R.id.single_unit, string);
                        // Once an item is shown, a tap opens the app on that item's id.
                        remoteViews.setOnClickPendingIntent(
                                R.id.root,
                                getActivityPendingIntent(context, appWidgetId, 0,
                                        createLaunchIntent(context, owner, bindingId)));
                    }
                }
            }
            // The new views replace the whole widget. For the list widget, the collection is then
            // told its data changed so its items reload.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            if (!isSingle) {
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, countdownWidgetType.listViewId);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Updates every placed instance of both providers. The provider class decides the layout:
     * SingleCountdownWidget gets the single layout and RecentCountdownWidget gets the list.
     */
    public static final void updateAllWidgets(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Iterator it = CollectionsKt.listOf(
                SingleCountdownWidget.class,
                RecentCountdownWidget.class).iterator();
        while (it.hasNext()) {
            Class<?> cls = (Class) it.next();
            boolean zAreEqual = Intrinsics.areEqual(cls, SingleCountdownWidget.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
            Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
            for (int i : appWidgetIds) {
                updateWidget(context, i, zAreEqual);
            }
        }
    }

    public static final Uri buildWidgetUri(String owner, String bindingId) {
        Uri.Builder builderAppendQueryParameter = new Uri.Builder()
                .scheme("reminder")
                .authority("countdown-widget")
                .appendQueryParameter("owner", owner);
        if (bindingId != null) {
            builderAppendQueryParameter.appendQueryParameter("id", bindingId);
        }
        Uri uriBuild = builderAppendQueryParameter.build();
        Intrinsics.checkNotNullExpressionValue(uriBuild, "build(...)");
        return uriBuild;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

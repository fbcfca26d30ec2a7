/*
 * Renders one habit row of a week-grid widget as RemoteViews. From a habit JSON object it draws a
 * tinted icon bitmap and one status square per date in the week projection, then adds an
 * accessibility description and a click fill-in intent. Colors come from the background preset,
 * and the habit's own color is the accent when it parses. Each day's status comes from the habit's
 * daily entries, matched by ISO date string against the week dates and today's date. That one
 * status picks both the square's drawing and its spoken label.
 */
package app.widget;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.widget.RemoteViews;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * invoke takes one habit's JSON object and returns its row views; the fields are read-only inputs
 * reused on each call.
 */
public final class HabitWeekRemoteViewFactory implements Function1 {
    public final Context context;
    public final ContextThemeWrapper themedContext;
    public final HabitWeekProjection week;
    public final LocalDate today;
    public final WidgetBackgroundPreset preset;
    public final JSONObject widgetData;
    public final int appWidgetId;

    public HabitWeekRemoteViewFactory(Context context, ContextThemeWrapper themedContext, HabitWeekProjection week, LocalDate today, WidgetBackgroundPreset preset, JSONObject widgetData, int appWidgetId) {
        this.context = context;
        this.themedContext = themedContext;
        this.week = week;
        this.today = today;
        this.preset = preset;
        this.widgetData = widgetData;
        this.appWidgetId = appWidgetId;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            JSONObject item = (JSONObject) obj;
            ArrayList days = this.week.dates;
            // Seven cell ids are indexed by the day's position, so week.dates must hold at most
            // seven dates or the cellId lookup throws.
            int[] dayCellIds = {R.id.habit_row_day_0, R.id.habit_row_day_1, R.id.habit_row_day_2, R.id.habit_row_day_3, R.id.habit_row_day_4, R.id.habit_row_day_5, R.id.habit_row_day_6};
            Context context = this.context;
            WidgetBackgroundPreset preset = this.preset;
            int presetColor = preset.inkColor;
            int textColor;
            if (preset.hasDrawable()) {
                textColor = presetColor;
            } else {
                textColor = context.getColor(R.color.schedule_day_text);
            }
            // On a drawable background the muted color is the ink color with its alpha byte set to
            // 0xdd (221 of 255). Otherwise the code uses theme colors and a fixed blue default
            // accent.
            int mutedColor = preset.hasDrawable() ? presetColor & 0xffffff | 0xdd000000 : context.getColor(R.color.schedule_secondary_text);
            int defaultAccent = preset.hasDrawable() ? textColor : Color.rgb(57, 120, 207);
            String title = item.getString("title");
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.habit_week_row);
            Object parsedColor;
            try {
                // Color.parseColor throws for a missing or malformed value. That becomes a
                // Result.Failure and selects the default accent below. For example, "#E53935"
                // yields that opaque red, while "red-ish" falls back.
                parsedColor = Color.parseColor(item.optString("color"));
            } catch (Throwable th) {
                parsedColor = ResultKt.createFailure(th);
            }
            Integer fallbackColor = defaultAccent;
            int accentColor = ((Number) (parsedColor instanceof Result.Failure ? fallbackColor : parsedColor)).intValue();
            views.setTextViewText(R.id.habit_row_title, title);
            views.setTextColor(R.id.habit_row_title, textColor);

            // Icon: tinted circle background with the habit's icon or a dot on top
            Bitmap iconBitmap = Bitmap.createBitmap(54, 54, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(iconBitmap);
            // Flag 1 is Paint.ANTI_ALIAS_FLAG. The same paint later draws the icon or the dot, so
            // its alpha is reset to 255 before that.
            Paint paint = new Paint(1);
            paint.setColor(accentColor);
            paint.setAlpha(35);
            // Alpha 35 of 255 gives a faint disc that fills the whole 54 px bitmap.
            iconCanvas.drawCircle(27.0F, 27.0F, 27.0F, paint);
            Object decodedIcon;
            try {
                // Invalid Base64 throws IllegalArgumentException, which becomes a failure and is
                // treated as having no icon bytes.
                decodedIcon = Base64.decode(item.optString("iconData"), Base64.DEFAULT);
            } catch (Throwable th) {
                decodedIcon = ResultKt.createFailure(th);
            }
            byte[] iconBytes = (byte[]) (decodedIcon instanceof Result.Failure ? null : decodedIcon);
            Bitmap sourceIcon;
            if (iconBytes != null) {
                // decodeByteArray returns null when the bytes are not a decodable image, which
                // also leads to the dot fallback.
                sourceIcon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
            } else {
                sourceIcon = null;
            }
            if (sourceIcon != null) {
                paint.setAlpha(255);
                // SRC_IN keeps the icon's alpha shape but replaces its colors with the accent, so
                // every source icon comes out single-colored.
                paint.setColorFilter(new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN));
                // The 36 px destination square leaves a 9 px margin on each side inside the 54 px
                // disc.
                iconCanvas.drawBitmap(sourceIcon, null, new Rect(9, 9, 45, 45), paint);
                // The source bitmap is not needed once it has been drawn into iconBitmap.
                sourceIcon.recycle();
            } else {
                paint.setAlpha(255);
                iconCanvas.drawCircle(27.0F, 27.0F, 9.0F, paint);
            }
            views.setImageViewBitmap(R.id.habit_row_icon, iconBitmap);

            JSONArray daily = item.optJSONArray("daily");
            // A missing daily array gives an empty range, so the map stays empty and every day
            // becomes unknown.
            IntRange range = RangesKt.until(0, daily != null ? daily.length() : 0);
            ArrayList dailyEntries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator iterator = range.iterator();
            while (((IntProgressionIterator) iterator).hasNext()) {
                int index = ((IntProgressionIterator) iterator).nextInt();
                dailyEntries.add(daily.getJSONObject(index));
            }
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(dailyEntries, 10));
            int mapCapacity = capacity < 16 ? 16 : capacity;
            LinkedHashMap entriesByDate = new LinkedHashMap<>(mapCapacity);
            int entryCount = dailyEntries.size();
            int entryIndex = 0;
            while (entryIndex < entryCount) {
                Object entry = dailyEntries.get(entryIndex);
                entryIndex++;
                // Keys are the raw date strings. If two entries share a date, the later one
                // replaces the earlier.
                entriesByDate.put(((JSONObject) entry).getString("date"), entry);
            }

            // The description list starts with the title and gains one entry per day.
            ArrayList descriptions = (ArrayList) CollectionsKt.mutableListOf(new String[]{title});
            int dayCount = days.size();
            int dayPosition = 0;
            int dayIndex = 0;
            while (dayPosition < dayCount) {
                Object day = days.get(dayPosition);
                dayPosition++;
                int nextIndex = dayIndex + 1;
                // dayIndex goes negative only on int overflow.
                if (dayIndex < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                LocalDate date = (LocalDate) day;
                // LocalDate.toString yields ISO yyyy-MM-dd, so daily dates must use exactly that
                // form to match.
                JSONObject dayJson = (JSONObject) entriesByDate.get(String.valueOf(date));
                String status;
                if (dayJson != null) {
                    // A positive checkedCount takes precedence over planning: completed means
                    // done, otherwise the day is partial.
                    if (dayJson.optInt("checkedCount") > 0) {
                        if (dayJson.optBoolean("completed")) {
                            status = "done";
                        } else {
                            status = "partial";
                        }
                    } else if (!dayJson.isNull("planned")) {
                        if (!dayJson.getBoolean("planned")) {
                            status = "unplanned";
                        } else {
                            String dateString = dayJson.getString("date");
                            LocalDate today = this.today;
                            // Comparing ISO date strings lexicographically orders them
                            // chronologically. So a planned day with no checks is missed if
                            // earlier than today, pending if today, and future if later.
                            if (dateString.compareTo(String.valueOf(today)) < 0) {
                                status = "missed";
                            } else if (Intrinsics.areEqual(dayJson.getString("date"), String.valueOf(today))) {
                                status = "pending";
                            } else {
                                status = "future";
                            }
                        }
                    } else {
                        status = "unknown";
                    }
                } else {
                    status = "unknown";
                }
                int cellId = dayCellIds[dayIndex];
                // The cell is 13 dp converted to pixels, never below 13 px. At density 2.75 that
                // is (int) 35.75 = 35 px.
                int scaledSize = (int) (13 * context.getResources().getDisplayMetrics().density);
                int cellSize = 13;
                if (scaledSize >= 13) {
                    cellSize = scaledSize;
                }
                Bitmap cellBitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
                Canvas cellCanvas = new Canvas(cellBitmap);
                float scale = cellSize / 13.0F;
                // Scaling lets all the drawing below use a fixed 13-unit coordinate space,
                // whatever the pixel size.
                cellCanvas.scale(scale, scale);
                // The 0.7 inset keeps the 1.1-wide stroke, which is centered on the edge, inside
                // the bitmap.
                RectF cellRect = new RectF(0.7F, 0.7F, 12.3F, 12.3F);
                Paint cellPaint = new Paint(1);
                cellPaint.setStrokeWidth(1.1F);
                drawCell: {
                    switch (status) {
                        case "future":
                            // A plain break leaves only the switch, so future and pending continue
                            // to the outline code after it. Every other case breaks drawCell and
                            // skips that code.
                            break;
                        case "missed":
                            cellPaint.setColor(mutedColor);
                            cellPaint.setAlpha(46);
                            cellCanvas.drawRoundRect(cellRect, 2.0F, 2.0F, cellPaint);
                            break drawCell;
                        case "partial":
                            {
                                cellPaint.setColor(accentColor);
                                cellPaint.setStyle(Paint.Style.STROKE);
                                cellCanvas.drawRoundRect(cellRect, 2.0F, 2.0F, cellPaint);
                                Path path = new Path();
                                path.addRoundRect(cellRect, 2.0F, 2.0F, Path.Direction.CW);
                                // Clipping to the rounded rectangle keeps the square-cornered fill
                                // inside the rounded outline.
                                cellCanvas.clipPath(path);
                                cellPaint.setStyle(Paint.Style.FILL);
                                double checkedCount = dayJson != null ? dayJson.optDouble("checkedCount") : 0.0;
                                double progress = 1.0;
                                // goalTarget defaults to 1.0 when absent. A goal of 0 gives
                                // Infinity, which clamps to a full bar.
                                double ratio = checkedCount / (dayJson != null ? dayJson.optDouble("goalTarget", 1.0) : 1.0);
                                if (ratio < 0.0) {
                                    progress = 0.0;
                                } else if (!(ratio > 1.0)) {
                                    progress = ratio;
                                }
                                // The fill width is progress times the 11.6 inner width.
                                // checkedCount 2 with goalTarget 4 gives progress 0.5 and a right
                                // edge at 0.7 + 5.8 = 6.5, half the cell.
                                cellCanvas.drawRect(0.7F, 0.7F, (float) progress * 11.6F + 0.7F, 12.3F, cellPaint);
                                break drawCell;
                            }
                        case "pending":
                            break;
                        case "done":
                            cellPaint.setColor(accentColor);
                            cellCanvas.drawRoundRect(cellRect, 2.0F, 2.0F, cellPaint);
                            break drawCell;
                        case "unplanned":
                            cellPaint.setColor(mutedColor);
                            cellPaint.setAlpha(128);
                            // A short horizontal dash across the middle marks an unplanned day.
                            cellCanvas.drawLine(3.0F, 6.5F, 10.0F, 6.5F, cellPaint);
                            break drawCell;
                        default:
                            cellPaint.setColor(mutedColor);
                            cellPaint.setTextSize(12.0F);
                            cellPaint.setTextAlign(Paint.Align.CENTER);
                            // The default case covers unknown, drawn as a centered question mark.
                            cellCanvas.drawText("?", 6.5F, 11.0F, cellPaint);
                            break drawCell;
                    }
                    // Outlined cell for "future" (dashed) and "pending"
                    cellPaint.setColor(mutedColor);
                    cellPaint.setStyle(Paint.Style.STROKE);
                    if (status.equals("future")) {
                        cellPaint.setAlpha(115);
                        cellPaint.setPathEffect(new DashPathEffect(new float[]{2.0F, 2.0F}, 0.0F));
                    }
                    cellCanvas.drawRoundRect(cellRect, 2.0F, 2.0F, cellPaint);
                }
                views.setImageViewBitmap(cellId, cellBitmap);
                int statusLabelId;
                switch (status) {
                    case "future":
                        statusLabelId = R.string.habit_status_future;
                        break;
                    case "missed":
                        statusLabelId = R.string.habit_status_missed;
                        break;
                    case "partial":
                        statusLabelId = R.string.habit_status_partial;
                        break;
                    case "pending":
                        statusLabelId = R.string.habit_status_pending;
                        break;
                    case "done":
                        statusLabelId = R.string.habit_status_done;
                        break;
                    case "unplanned":
                        statusLabelId = R.string.habit_status_unplanned;
                        break;
                    default:
                        statusLabelId = R.string.habit_status_unknown;
                        break;
                }
                // The label is resolved through the themed context, while the colors above come
                // from the plain context.
                String statusLabel = themedContext.getString(statusLabelId);
                int checked = dayJson != null ? dayJson.optInt("checkedCount") : 0;
                int goal = dayJson != null ? dayJson.optInt("goalTarget") : 0;
                // optInt yields 0 for missing values, so a day with no entry reads as its date,
                // the unknown label, and 0/0.
                descriptions.add(date + " " + statusLabel + " " + checked + "/" + goal);
                dayIndex = nextIndex;
            }
            // All parts are joined with "; " and no limit, forming the row's content description
            // for accessibility services.
            views.setCharSequence(R.id.habit_row_root, "setContentDescription", CollectionsKt.joinToString(descriptions, "; ", "", "", -1, "...", null));
            Intent intent = new Intent();
            String habitId = item.getString("id");
            // The fill-in intent sets only the data URI built for this widget and habit id.
            // setOnClickFillInIntent takes effect only together with a pending intent template on
            // the collection view.
            views.setOnClickFillInIntent(R.id.habit_row_root, intent.setData(HabitWeekWidgetUpdater.buildActionUri(this.widgetData, this.appWidgetId, "habit", habitId)));
            return views;
        } catch (Throwable th) {
            // rethrow never returns: it throws th itself, including a checked JSONException from
            // getString. The throw keyword only tells the compiler this path ends.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased and unchecked, so the original throwable is
        // thrown as is, without wrapping.
        throw (T) thrown;
    }
}

/*
 * Keeps countdown widget state as one JSON object in countdown_widgets.json under the no-backup
 * files directory, read and written through AtomicFile. The instance methods are synchronized on
 * the shared singleton, so reads and saves made through it never overlap. The static helpers work
 * on a parsed state object. findTodaySnapshot picks today's day entry, and getItems and
 * recentItems list countdowns. getBindingId maps a widget id to a countdown id, and
 * getErrorStringRes chooses a status message from the same fields.
 */
package app.widget;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.ranges.RangesKt;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AtomicFile;
import android.view.ContextThemeWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;

public final class CountdownWidgetStore {
   public static final CountdownWidgetStore instance = new CountdownWidgetStore();

   /**
    * A missing file or invalid JSON gives an empty object, so callers can rely on opt lookups. Any
    * other I/O error escapes unchecked through rethrow.
    */
   public final synchronized JSONObject readWidgetState(Context context) {
      try {
         Intrinsics.checkNotNullParameter(context, "context");

         try {
            FileInputStream stream = new AtomicFile(new File(context.getNoBackupFilesDir(), "countdown_widgets.json")).openRead();
            Intrinsics.checkNotNullExpressionValue(stream, "openRead(...)");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
            String text;
            try {
               text = TextStreamsKt.readText(reader);
            } catch (Throwable e) {
               // Closes the reader while keeping the read failure as the primary exception, then
               // rethrows that failure.
               CloseableKt.closeFinally(reader, e);
               throw e;
            }

            reader.close();
            return new JSONObject(text);
         } catch (FileNotFoundException | JSONException e) {
            return new JSONObject();
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Replaces the whole file. startWrite writes to a side file and finishWrite swaps it in. On any
    * exception failWrite discards the side file, so the previous state stays readable.
    */
   public final synchronized void saveWidgetState(Context context, JSONObject state) {
      try {
         AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), "countdown_widgets.json"));
         FileOutputStream stream = file.startWrite();

         try {
            String json = state.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            byte[] bytes = json.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            stream.write(bytes);
            file.finishWrite(stream);
         } catch (Exception e) {
            file.failWrite(stream);
            throw e;
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * Returns the days entry whose date equals today in yyyy-MM-dd form, or null. Null also comes
    * back when snapshot or days is absent, or when timezone is missing or not a valid zone id.
    */
   public static JSONObject findTodaySnapshot(JSONObject state) {
      try {
         JSONObject snapshot = state.optJSONObject("snapshot");
         if (snapshot == null) {
            return null;
         }

         String today;
         try {
            // Today is taken in the snapshot's own timezone, not the device's, so the match
            // changes at that zone's midnight.
            today = LocalDate.now(ZoneId.of(snapshot.getString("timezone"))).toString();
         } catch (Exception e) {
            return null;
         }

         Intrinsics.checkNotNull(today);
         JSONArray days = snapshot.optJSONArray("days");
         if (days == null) {
            return null;
         } else {
            // A days element that isn't an object makes getJSONObject throw, and that exception
            // escapes unchecked.
            IntRange range = RangesKt.until(0, days.length());
            ArrayList<JSONObject> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            IntIterator indices = range.iterator();

            while (indices.hasNext()) {
               list.add(days.getJSONObject(indices.nextInt()));
            }

            Iterator<JSONObject> iterator = list.iterator();
            JSONObject day;

            // Linear scan in array order. The first day with a matching date wins, and day stays
            // null if none matches.
            while (true) {
               if (!iterator.hasNext()) {
                  day = null;
                  break;
               }

               day = iterator.next();
               if (Intrinsics.areEqual(day.optString("date"), today)) {
                  break;
               }
            }

            return day;
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * A null state or missing items gives an empty list. Every element must be a JSON object or
    * getJSONObject throws.
    */
   public static List getItems(JSONObject state) {
      try {
         if (state != null) {
            JSONArray items = state.optJSONArray("items");
            if (items != null) {
               IntRange range = RangesKt.until(0, items.length());
               ArrayList<JSONObject> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
               IntIterator indices = range.iterator();

               while (indices.hasNext()) {
                  list.add(items.getJSONObject(indices.nextInt()));
               }

               return list;
            }
         }

         return EmptyList.INSTANCE;
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   /**
    * The recent countdowns of a day: the items that day.recentIds names, in that order, and that
    * still have a value for the day.
    */
   public static List<JSONObject> recentItems(List items, JSONObject day) {
      JSONArray recentIds = day.optJSONArray("recentIds");
      JSONObject values = day.optJSONObject("values");
      List<JSONObject> recent = new ArrayList<>();
      // Output order follows recentIds, and each occurrence of an id adds at most the first
      // matching item. With no recentIds or no values the list is empty. Example: recentIds
      // ["b","a","c"], items a and b, and values with only key a give [a].
      for (int i = 0; recentIds != null && values != null && i < recentIds.length(); i++) {
         String id = recentIds.optString(i);
         for (Object item : items) {
            if (id.equals(((JSONObject) item).optString("id")) && values.has(id)) {
               recent.add((JSONObject) item);
               break;
            }
         }
      }
      return recent;
   }

   /**
    * Copies the current configuration so that only the locale changes. The language comes from
    * LocaleProvider.resolveAppLanguage, and the wrapper keeps the original theme.
    */
   public static ContextThemeWrapper createLocalizedContext(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      Configuration configuration = new Configuration(context.getResources().getConfiguration());
      configuration.setLocale(Locale.forLanguageTag(LocaleProvider.resolveAppLanguage(context)));
      ContextThemeWrapper wrapper = new ContextThemeWrapper(context, context.getTheme());
      wrapper.applyOverrideConfiguration(configuration);
      return wrapper;
   }

   // Returns the string resource id of the message to show, or null when the widget has data for today.
   public static Integer getErrorStringRes(JSONObject state) {
      String owner = state.optString("owner");
      Intrinsics.checkNotNullExpressionValue(owner, "optString(...)");
      // Checks run in priority order: an empty owner means sign in, hidden means open, no snapshot
      // means sync, and no day for today means update. Null is returned only when all four checks
      // pass.
      if (owner.length() == 0) {
         return R.string.widget_status_signin;
      } else if (state.optBoolean("hidden")) {
         return R.string.widget_status_open;
      } else if (state.optJSONObject("snapshot") == null) {
         return R.string.widget_status_sync;
      } else {
         return findTodaySnapshot(state) == null ? R.string.widget_status_update : null;
      }
   }

   /**
    * Returns null when there is no owner, no binding for this widget id, or an empty or foreign
    * id.
    */
   public static String getBindingId(int widgetId, JSONObject state) {
      String owner = state.optString("owner");
      Intrinsics.checkNotNull(owner);
      if (owner.length() == 0) {
         return null;
      } else {
         JSONObject bindings = state.optJSONObject("bindings");
         Object binding;
         if (bindings != null) {
            binding = bindings.opt(String.valueOf(widgetId));
         } else {
            binding = null;
         }

         // A plain string binding counts for any owner, as long as it is non-empty.
         if (binding instanceof String) {
            String id = (String) binding;
            return id.length() > 0 ? id : null;
         } else if (!(binding instanceof JSONObject)) {
            return null;
         } else {
            JSONObject entry = (JSONObject) binding;
            String id = entry.optString("id");
            Intrinsics.checkNotNull(id);
            // An object binding counts only when its owner equals the state's current owner.
            // Bindings made under a different owner give null.
            if (id.length() > 0 && Intrinsics.areEqual(entry.optString("owner"), owner)) {
               return id;
            }

            return null;
         }
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

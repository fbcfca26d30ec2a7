/*
 * Keeps schedule widget state as one JSON object in schedule_widgets.json under the no-backup
 * files directory, and works out which month each widget shows. updateScheduleState reads the
 * current state, lets the caller's function change it in place, then replaces the file atomically.
 * The read and the update are synchronized on the singleton, so updates made through it don't drop
 * each other's changes. resolveMonth reads a widget's binding from getBindingState and keeps a
 * stored month only while the binding's anchor equals the current month.
 */
package app.widget;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import android.content.Context;
import android.util.AtomicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Result;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ScheduleWidgetStore {
   public static final ScheduleWidgetStore instance = new ScheduleWidgetStore();

   /**
    * Never returns null. A missing bindings object, or a missing or non-object entry, yields a new
    * empty object that isn't attached to state, so changes to it aren't saved.
    */
   public static JSONObject getBindingState(int widgetId, JSONObject state) {
      Intrinsics.checkNotNullParameter(state, "state");
      JSONObject bindings = state.optJSONObject("bindings");
      JSONObject binding;
      if (bindings != null) {
         binding = bindings.optJSONObject(String.valueOf(widgetId));
      } else {
         binding = null;
      }

      if (binding == null) {
         binding = new JSONObject();
      }

      return binding;
   }

   public static YearMonth resolveMonth(JSONObject state, int widgetId, long timeMillis) {
      Intrinsics.checkNotNullParameter(state, "state");
      Instant instant = Instant.ofEpochMilli(timeMillis);

      Object zone;
      try {
         // A missing key already defaults to UTC. An invalid zone id is caught here and also falls
         // back to UTC below.
         zone = ZoneId.of(state.optString("timezone", "UTC"));
      } catch (Throwable e) {
         zone = ResultKt.createFailure(e);
      }

      ZoneId utc = ZoneId.of("UTC");
      YearMonth month = YearMonth.from(instant.atZone((ZoneId) (zone instanceof Result.Failure ? utc : zone)));
      JSONObject binding = getBindingState(widgetId, state);
      // The stored month applies only while anchor equals the current month in yyyy-MM form. Once
      // the clock reaches another month the anchor no longer matches and the current month is
      // returned. A missing or unparsable month field also falls back to the current month.
      if (Intrinsics.areEqual(binding.optString("anchor"), String.valueOf(month))) {
         Object parsed;
         try {
            parsed = YearMonth.parse(binding.getString("month"));
         } catch (Throwable e) {
            parsed = ResultKt.createFailure(e);
         }

         Object chosen = month;
         if (!(parsed instanceof Result.Failure)) {
            chosen = parsed;
         }

         Intrinsics.checkNotNullExpressionValue(chosen, "getOrDefault(...)");
         month = (YearMonth) chosen;
      } else {
         Intrinsics.checkNotNull(month);
      }

      return month;
   }

   /**
    * A missing file or invalid JSON gives an empty object; other I/O errors escape unchecked
    * through rethrow.
    */
   public final synchronized JSONObject readScheduleState(Context context) {
      try {
         Intrinsics.checkNotNullParameter(context, "context");

         try {
            FileInputStream stream = new AtomicFile(new File(context.getNoBackupFilesDir(), "schedule_widgets.json")).openRead();
            Intrinsics.checkNotNullExpressionValue(stream, "openRead(...)");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
            String text;
            try {
               text = TextStreamsKt.readText(reader);
            } catch (Throwable e) {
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

   public final synchronized void updateScheduleState(Context context, Function1 update) {
      try {
         Intrinsics.checkNotNullParameter(context, "context");
         JSONObject state = this.readScheduleState(context);
         // update must change the passed object in place, because its return value is ignored. If
         // it throws, nothing is written.
         update.invoke(state);
         AtomicFile file = new AtomicFile(new File(context.getNoBackupFilesDir(), "schedule_widgets.json"));
         FileOutputStream stream = file.startWrite();

         try {
            String json = state.toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            byte[] bytes = json.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            stream.write(bytes);
            file.finishWrite(stream);
         } catch (Exception e) {
            // Discards the partly written side file so the previous state stays intact, then
            // rethrows.
            file.failWrite(stream);
            throw e;
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}

package app.widget;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.sort.ItemSorter;
import app.text.StringFormat;
import kotlin.jvm.internal.Intrinsics;

/**
 * A schedule entry wrapping its JSON object. Equality and hash depend only on that object.
 */
public final class ScheduleItem {
   /** Item sources, in the same order as their settings keys below. */
   public static final List SOURCES = J5.m_2.w(new String[]{"event", "habit", "todo", "countdown", "focus", "system"});
   /**
    * Index i in SOURCES, SOURCE_KEYS and SHOW_KEYS refers to the same source, so all three lists
    * must keep the same length and order.
    */
   public static final List SOURCE_KEYS = J5.m_2.w(new String[]{"selfSource", "habitSource", "todoSource",
         "countdownSource", "focusSource", "systemSource"});
   public static final List SHOW_KEYS = J5.m_2.w(new String[]{"showEvents", "showHabits", "showTodos",
         "showCountdowns", "showFocus", "showSystem"});
   public static final ThenComparator FULL_ORDER;
   public static final ThenComparator BASIC_ORDER;
   public static final ItemSorter SORTER;
   public final JSONObject value;
   public final String source;
   public final String uniqueKey;
   public final String eventId;
   public final String title;
   public final boolean allDayFlag;
   public final Long startMillis;
   public final Long endMillis;
   public final boolean hasRange;

   static {
      ItemComparator base = new ItemComparator(2);
      ThenComparator first = new ThenComparator(base, 2);
      ThenComparator second = new ThenComparator(first, 3);
      FULL_ORDER = new ThenComparator(second, 4);
      ItemComparator basicBase = new ItemComparator(3);
      BASIC_ORDER = new ThenComparator(basicBase, 5);
      SORTER = new ItemSorter(6);
   }

   /**
    * "id", "source" and "eventId" are required: getString throws JSONException if any is missing.
    * "title" and "allDay" are optional.
    */
   public ScheduleItem(JSONObject value) throws JSONException {
      this.value = value;
      String id = value.getString("id");
      this.source = value.getString("source");
      this.uniqueKey = StringFormat.join(this.source, "|", id);
      this.eventId = value.getString("eventId");
      this.title = value.optString("title");
      this.allDayFlag = value.optBoolean("allDay");
      // A missing or JSON-null start or end is stored as null.
      this.startMillis = value.isNull("start") ? null : Long.valueOf(value.getLong("start"));
      this.endMillis = !value.isNull("end") ? Long.valueOf(value.getLong("end")) : null;
      // A range needs both ends and a positive length. For example, start 1000 with end 1000 gives
      // no range.
      this.hasRange = this.startMillis != null && this.endMillis != null && this.endMillis > this.startMillis;
   }

   /**
    * Items without a range never count as ended. An end equal to timeMillis counts as ended.
    */
   public final boolean endedBefore(long timeMillis) {
      if (this.hasRange) {
         Long end = this.endMillis;
         Intrinsics.checkNotNull(end);
         if (end <= timeMillis) {
            return true;
         }
      }
      return false;
   }

   public final boolean isCompleted() {
      return this.value.optBoolean("completed");
   }

   /**
    * Active means start <= time < end. With start 1000 and end 2000, the item is active at 1000
    * and 1999 but not at 2000. Focus items and completed items are never active.
    */
   public final boolean isActiveAt(long timeMillis) {
      if (!Intrinsics.areEqual(this.source, "focus") && !this.isCompleted() && this.hasRange) {
         Long start = this.startMillis;
         Intrinsics.checkNotNull(start);
         if (start <= timeMillis) {
            Long end = this.endMillis;
            Intrinsics.checkNotNull(end);
            if (timeMillis < end) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ScheduleItem)) {
         return false;
      }
      ScheduleItem item = (ScheduleItem) other;
      // org.json's JSONObject does not override equals, so two items compare equal only when they
      // wrap the same object.
      if (!Intrinsics.areEqual(this.value, item.value)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      return this.value.hashCode();
   }

   @Override
   public final String toString() {
      return "ScheduleItem(value=" + this.value + ")";
   }
}

/*
 * Wraps one schedule entry's JSON object. Its identity, title, all-day flag and optional start and
 * end times are read once at construction, and it offers time checks against a given instant. The
 * static lists map each item source to its settings keys by position. The static comparators are
 * built once as chains in which each comparator wraps the one before it.
 */
package app.widget;

import kotlin.collections.CollectionsKt;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ScheduleItem {
   /** Item sources, in the same order as their settings keys below. */
   public static final List SOURCES = CollectionsKt.listOf(new String[]{"event", "habit", "todo", "countdown", "focus", "system"});
   public static final List SOURCE_KEYS = CollectionsKt.listOf(new String[]{"selfSource", "habitSource", "todoSource",
         "countdownSource", "focusSource", "systemSource"});
   public static final List SHOW_KEYS = CollectionsKt.listOf(new String[]{"showEvents", "showHabits", "showTodos",
         "showCountdowns", "showFocus", "showSystem"});
   public static final SortingComparator FULL_ORDER;
   public static final SortingComparator BASIC_ORDER;
   public static final SortComparator SORTER;
   public final JSONObject json;
   public final String source;
   public final String uniqueKey;
   public final String eventId;
   public final String title;
   public final boolean allDayFlag;
   public final Long startMillis;
   public final Long endMillis;
   public final boolean hasRange;

   static {
      // FULL_ORDER stacks three SortingComparator layers on a base comparator, and BASIC_ORDER
      // stacks one layer on another base.
      SortComparator base = new SortComparator(2);
      SortingComparator first = new SortingComparator(base, 2);
      SortingComparator second = new SortingComparator(first, 3);
      FULL_ORDER = new SortingComparator(second, 4);
      SortComparator basicBase = new SortComparator(3);
      BASIC_ORDER = new SortingComparator(basicBase, 5);
      SORTER = new SortComparator(6);
   }

   public ScheduleItem(JSONObject json) throws JSONException {
      this.json = json;
      // id, source and eventId are required: getString throws JSONException when one is missing,
      // so construction fails. title and allDay fall back to "" and false.
      String id = json.getString("id");
      this.source = json.getString("source");
      this.uniqueKey = this.source + "|" + id;
      this.eventId = json.getString("eventId");
      this.title = json.optString("title");
      this.allDayFlag = json.optBoolean("allDay");
      // A missing or JSON-null start or end becomes null, not 0.
      this.startMillis = json.isNull("start") ? null : Long.valueOf(json.getLong("start"));
      this.endMillis = !json.isNull("end") ? Long.valueOf(json.getLong("end")) : null;
      // A range needs both ends, with end strictly after start. Start 100 and end 100 has no
      // range, so the checks below treat that item as neither ended nor active.
      this.hasRange = this.startMillis != null && this.endMillis != null && this.endMillis > this.startMillis;
   }

   /**
    * True only for a valid range whose end is at or before timeMillis. For example, end 500
    * checked at 500 counts as ended.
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
      // A missing completed key reads as false.
      return this.json.optBoolean("completed");
   }

   /**
    * Uses the half-open interval [start, end). With start 100 and end 200, the item is active at
    * 100 and 199 but not at 200. Focus items and completed items are never active.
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
      // The parsed fields all come from json, so comparing json alone covers them.
      if (!Intrinsics.areEqual(this.json, item.json)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      return this.json.hashCode();
   }

   @Override
   public final String toString() {
      return "ScheduleItem(json=" + this.json + ")";
   }
}

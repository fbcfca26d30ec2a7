/*
 * Immutable value describing a schedule layout: visible items, all-day items, counts of hidden and
 * completed all-day items, an all-day summary flag, a gap value, and optional footer and message
 * text. equals, hashCode and toString each cover all eight fields.
 */
package app.widget;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class ScheduleLayout {
   public final List visible;
   public final List allDayItems;
   public final int hiddenAllDay;
   public final int completedAllDay;
   public final boolean allDaySummary;
   public final int allDayGap;
   public final String footer;
   public final String message;

   /** Each set bit in {@code defaults} replaces the matching argument with its default value. */
   public ScheduleLayout(List visible, List allDayItems, int hiddenAllDay, int completedAllDay,
         boolean allDaySummary, int allDayGap, String footer, String message, int defaults) {
      // Each flag bit resets one argument in declaration order. For example, 0xC0 (0x40 and 0x80)
      // makes footer and message null and keeps the rest. 0xFF gives empty lists, zero counts,
      // false and two nulls.
      EmptyList empty = EmptyList.INSTANCE;
      List visibleValue = (defaults & 1) != 0 ? empty : visible;
      List allDayItemsValue = (defaults & 2) != 0 ? empty : allDayItems;
      int hiddenAllDayValue = (defaults & 4) != 0 ? 0 : hiddenAllDay;
      int completedAllDayValue = (defaults & 8) != 0 ? 0 : completedAllDay;
      boolean allDaySummaryValue = (defaults & 0x10) != 0 ? false : allDaySummary;
      int allDayGapValue = (defaults & 0x20) != 0 ? 0 : allDayGap;
      String footerValue = (defaults & 0x40) != 0 ? null : footer;
      String messageValue = (defaults & 0x80) != 0 ? null : message;
      this.visible = visibleValue;
      this.allDayItems = allDayItemsValue;
      this.hiddenAllDay = hiddenAllDayValue;
      this.completedAllDay = completedAllDayValue;
      this.allDaySummary = allDaySummaryValue;
      this.allDayGap = allDayGapValue;
      this.footer = footerValue;
      this.message = messageValue;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ScheduleLayout)) {
         return false;
      }
      ScheduleLayout layout = (ScheduleLayout) other;
      // Lists compare by contents, ints and the boolean by value, and the strings null-safely, so
      // two layouts built from equal data are equal.
      if (!Intrinsics.areEqual(this.visible, layout.visible)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.allDayItems, layout.allDayItems)) {
         return false;
      }
      if (this.hiddenAllDay != layout.hiddenAllDay) {
         return false;
      }
      if (this.completedAllDay != layout.completedAllDay) {
         return false;
      }
      if (this.allDaySummary != layout.allDaySummary) {
         return false;
      }
      if (this.allDayGap != layout.allDayGap) {
         return false;
      }
      if (!Intrinsics.areEqual(this.footer, layout.footer)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.message, layout.message)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Fields are folded in declaration order as result*31 plus the next field's hash, matching
      // the fields equals checks, so equal layouts hash alike. The lists are hashed without a null
      // check, so visible and allDayItems must not be null unless defaults replaced them.
      int result = this.visible.hashCode() * 31;
      result = (this.allDayItems.hashCode() + result) * 31;
      result = (Integer.hashCode(this.hiddenAllDay) + result) * 31;
      result = (Integer.hashCode(this.completedAllDay) + result) * 31;
      result = (Boolean.hashCode(this.allDaySummary) + result) * 31;
      result = (Integer.hashCode(this.allDayGap) + result) * 31;
      String footer = this.footer;
      // A null footer or message adds 0, so a null string and one whose hash is 0 contribute the
      // same amount.
      result = (result + (footer == null ? 0 : footer.hashCode())) * 31;
      String message = this.message;
      return result + (message != null ? message.hashCode() : 0);
   }

   @Override
   public final String toString() {
      // Lists of ScheduleItem print each item's JSON through ScheduleItem.toString, and null
      // strings print as "null".
      return "ScheduleLayout(visible=" + this.visible + ", allDayItems=" + this.allDayItems + ", hiddenAllDay="
            + this.hiddenAllDay + ", completedAllDay=" + this.completedAllDay + ", allDaySummary=" + this.allDaySummary
            + ", allDayGap=" + this.allDayGap + ", footer=" + this.footer + ", message=" + this.message + ")";
   }
}

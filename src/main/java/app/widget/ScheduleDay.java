/*
 * Immutable value holding one day's schedule: an all-day item list, a timed item list, and an
 * optional issue and message string. equals, hashCode and toString all cover those four fields.
 */
package app.widget;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class ScheduleDay {
   public final List allDay;
   public final List timed;
   public final String issue;
   public final String message;

   /** Each set bit in {@code defaults} replaces the matching argument with its default value. */
   public ScheduleDay(List allDay, ArrayList timed, String issue, String message, int defaults) {
      // Example: defaults 5 (bits 1 and 4) gives an empty allDay list and a null issue, while
      // timed and message keep the passed values. defaults 0 keeps every argument.
      EmptyList empty = EmptyList.INSTANCE;
      List allDayValue = (defaults & 1) != 0 ? empty : allDay;
      List timedValue = (defaults & 2) != 0 ? empty : timed;
      String issueValue = (defaults & 4) != 0 ? null : issue;
      String messageValue = (defaults & 8) != 0 ? null : message;
      this.allDay = allDayValue;
      this.timed = timedValue;
      this.issue = issueValue;
      this.message = messageValue;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ScheduleDay)) {
         return false;
      }
      ScheduleDay day = (ScheduleDay) other;
      // Lists compare element by element through their own equals, so two days with equal contents
      // match.
      if (!Intrinsics.areEqual(this.allDay, day.allDay)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.timed, day.timed)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.issue, day.issue)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.message, day.message)) {
         return false;
      }
      return true;
   }

   @Override
   public final int hashCode() {
      // Each step adds the next field's hash and multiplies by 31. The lists are hashed without a
      // null check, so allDay and timed must not be null unless defaults replaced them.
      int result = this.allDay.hashCode() * 31;
      result = (this.timed.hashCode() + result) * 31;
      String issue = this.issue;
      result = (result + (issue == null ? 0 : issue.hashCode())) * 31;
      String message = this.message;
      return result + (message != null ? message.hashCode() : 0);
   }

   @Override
   public final String toString() {
      return "ScheduleDay(allDay=" + this.allDay + ", timed=" + this.timed + ", issue=" + this.issue + ", message="
            + this.message + ")";
   }
}

/*
 * Immutable value holding one calendar day's total focus time in seconds and its session count,
 * with equality over all three fields.
 */
package app.widget;

import java.time.LocalDate;

import kotlin.jvm.internal.Intrinsics;

public final class FocusStatsDay {
   public final LocalDate date;
   public final long focusSeconds;
   public final int sessionCount;

   public FocusStatsDay(LocalDate date, long focusSeconds, int sessionCount) {
      this.date = date;
      this.focusSeconds = focusSeconds;
      this.sessionCount = sessionCount;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FocusStatsDay)) {
         return false;
      } else {
         FocusStatsDay day = (FocusStatsDay) other;
         if (!Intrinsics.areEqual(this.date, day.date)) {
            return false;
         } else if (this.focusSeconds != day.focusSeconds) {
            return false;
         } else {
            return this.sessionCount == day.sessionCount;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Combines the three field hashes with the usual 31 multiplier in declaration order, so
      // equal days hash alike. A null date makes this throw.
      return ((this.date.hashCode() * 31 + Long.hashCode(this.focusSeconds)) * 31 + Integer.hashCode(this.sessionCount));
   }

   @Override
   public final String toString() {
      return "FocusStatsDay(date=" + this.date + ", focusSeconds=" + this.focusSeconds + ", sessionCount=" + this.sessionCount + ")";
   }
}

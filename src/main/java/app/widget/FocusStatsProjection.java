/*
 * Immutable result of loading focus statistics: the per-day list, an optional message and a failed
 * flag, compared by value. The constructor takes a defaults bitmask in the style of Kotlin default
 * arguments. countActiveDays counts how many listed days had any focus time.
 */
package app.widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class FocusStatsProjection {
   public final List<FocusStatsDay> daily;
   public final boolean failed;
   public final String message;

   // Bits 1, 2 and 4 of defaults select the default value for daily, message and failed.
   public FocusStatsProjection(ArrayList daily, String message, boolean failed, int defaults) {
      // Example: defaults 5 (1|4) ignores the passed daily and failed values, giving an empty list
      // and false while keeping message.
      List dailyOrDefault = (defaults & 1) != 0 ? EmptyList.INSTANCE : daily;
      String messageOrDefault = (defaults & 2) != 0 ? null : message;
      boolean failedOrDefault = (defaults & 4) != 0 ? false : failed;
      this.daily = dailyOrDefault;
      this.message = messageOrDefault;
      this.failed = failedOrDefault;
   }

   public final int countActiveDays() {
      List<FocusStatsDay> days = this.daily;
      int count = 0;
      if (days.isEmpty()) {
         return 0;
      } else {
         Iterator<FocusStatsDay> iterator = days.iterator();

         while (iterator.hasNext()) {
            // Days with focusSeconds of zero or less are not counted. The check only trips if the
            // count wraps past Integer.MAX_VALUE. Example: seconds [0, 120, 30] give 2.
            if (iterator.next().focusSeconds > 0L && ++count < 0) {
               throw new ArithmeticException("Count overflow has happened.");
            }
         }

         return count;
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FocusStatsProjection)) {
         return false;
      } else {
         FocusStatsProjection projection = (FocusStatsProjection) other;
         if (!Intrinsics.areEqual(this.daily, projection.daily)) {
            return false;
         } else if (!Intrinsics.areEqual(this.message, projection.message)) {
            return false;
         } else {
            return this.failed == projection.failed;
         }
      }
   }

   @Override
   public final int hashCode() {
      int dailyHash = this.daily.hashCode() * 31;
      String message = this.message;
      int messageHash;
      // A null message contributes 0, which matches equals treating two null messages as equal.
      if (message == null) {
         messageHash = 0;
      } else {
         messageHash = message.hashCode();
      }

      return (dailyHash + messageHash) * 31 + Boolean.hashCode(this.failed);
   }

   @Override
   public final String toString() {
      return "FocusStatsProjection(daily=" + this.daily + ", message=" + this.message + ", failed=" + this.failed + ")";
   }
}

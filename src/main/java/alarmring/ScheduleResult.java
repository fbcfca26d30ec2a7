/*
 * Value returned from scheduling an alarm ring: the outcome, the mode asked for, the mode actually
 * applied, the resulting AlarmRingEntry and an error code. Only requestedMode is checked non-null
 * at construction; effectiveMode, entry and errorCode may be null, and equals, hashCode and
 * toString handle those nulls.
 */
package alarmring;

import kotlin.jvm.internal.Intrinsics;

public final class ScheduleResult {
    public final ScheduleOutcome outcome;
    public final RingMode requestedMode;
    public final EffectiveMode effectiveMode;
    public final AlarmRingEntry entry;
    public final String errorCode;

    public ScheduleResult(ScheduleOutcome scheduleOutcome, RingMode ringMode, EffectiveMode effectiveMode, AlarmRingEntry alarmRingEntry, String str) {
        Intrinsics.checkNotNullParameter(ringMode, "requestedMode");
        this.outcome = scheduleOutcome;
        this.requestedMode = ringMode;
        this.effectiveMode = effectiveMode;
        this.entry = alarmRingEntry;
        this.errorCode = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleResult)) {
            return false;
        }
        ScheduleResult scheduleResult = (ScheduleResult) obj;
        // The entry is compared through AlarmRingEntry.equals, so two results built from separate
        // but field-equal entries are equal.
        if (this.outcome != scheduleResult.outcome || this.requestedMode != scheduleResult.requestedMode || this.effectiveMode != scheduleResult.effectiveMode || !Intrinsics.areEqual(this.entry, scheduleResult.entry) || !Intrinsics.areEqual(this.errorCode, scheduleResult.errorCode)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds outcome, requestedMode, effectiveMode, entry and errorCode in that order as h * 31
        // + fieldHash, with null fields counting as 0, matching the fields compared in equals.
        int hashCode = (this.requestedMode.hashCode() + (this.outcome.hashCode() * 31)) * 31;
        EffectiveMode effectiveMode = this.effectiveMode;
        int hashCode2 = (hashCode + (effectiveMode == null ? 0 : effectiveMode.hashCode())) * 31;
        AlarmRingEntry alarmRingEntry = this.entry;
        int hashCode3 = (hashCode2 + (alarmRingEntry == null ? 0 : alarmRingEntry.hashCode())) * 31;
        String str = this.errorCode;
        return hashCode3 + (str != null ? str.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints every field, including nested entries through AlarmRingEntry.toString, with nulls
        // shown as "null".
        StringBuilder sb = new StringBuilder("ScheduleResult(outcome=");
        sb.append(this.outcome);
        sb.append(", requestedMode=");
        sb.append(this.requestedMode);
        sb.append(", effectiveMode=");
        sb.append(this.effectiveMode);
        sb.append(", entry=");
        sb.append(this.entry);
        sb.append(", errorCode=");
        return sb.append(this.errorCode).append(")").toString();
    }
}

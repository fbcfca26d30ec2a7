package alarmring;

/**
 * How one scheduling attempt ended: scheduled as asked, scheduled as a regular notification because
 * exact alarms are not allowed, or not scheduled. The value is the name Dart receives.
 */
public enum ScheduleOutcome {
    SCHEDULED("scheduled"),
    DEGRADED("degraded"),
    FAILED("failed");

    public final String value;

    ScheduleOutcome(String value) {
        this.value = value;
    }
}

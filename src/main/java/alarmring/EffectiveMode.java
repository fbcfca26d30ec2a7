package alarmring;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * What a scheduled reminder does when it fires: ring through the ring service, which needs an
 * exact alarm, or post a regular notification. The value is the name Dart and the stored
 * schedule use.
 */
public enum EffectiveMode {
    EXACT_ALARM("exact_alarm"),
    REGULAR("regular");

    public static final EnumEntries<EffectiveMode> entries = EnumEntriesKt.enumEntries(values());

    public final String value;

    EffectiveMode(String value) {
        this.value = value;
    }
}

package alarmring;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * What a reminder asks for when it fires: an alarm that rings, or a regular notification. The
 * value is the name Dart and the stored schedule use.
 */
public enum RingMode {
    ALARM("alarm"),
    REGULAR("regular");

    public static final EnumEntries<RingMode> entries = EnumEntriesKt.enumEntries(values());

    public final String value;

    RingMode(String value) {
        this.value = value;
    }
}

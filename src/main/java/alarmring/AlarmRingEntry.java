package alarmring;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value class for one scheduled ring. Both constructors check that title, content and
 * notificationSoundKey are not null; payload, soundUri and testToken may be null.
 */
public final class AlarmRingEntry {
    public final int notificationId;
    public final long triggerAtMillis;
    public final String title;
    public final String content;
    public final String payload;
    public final String soundUri;
    public final RingMode requestedMode;
    public final EffectiveMode effectiveMode;
    public final String testToken;
    public final String notificationSoundKey;

    public AlarmRingEntry(int i, long j, String str, String str2, String str3, String str4, RingMode ringMode, EffectiveMode effectiveMode, String str5, String str6) {
        Intrinsics.checkNotNullParameter(str, "title");
        Intrinsics.checkNotNullParameter(str2, "content");
        Intrinsics.checkNotNullParameter(str6, "notificationSoundKey");
        this.notificationId = i;
        this.triggerAtMillis = j;
        this.title = str;
        this.content = str2;
        this.payload = str3;
        this.soundUri = str4;
        this.requestedMode = ringMode;
        this.effectiveMode = effectiveMode;
        this.testToken = str5;
        this.notificationSoundKey = str6;
    }

    /**
     * A set bit in i keeps the existing field, and a clear bit takes the argument: 32 is soundUri,
     * 128 is effectiveMode, 512 is notificationSoundKey. For example, i = 544 (32|512) replaces
     * only effectiveMode. All other fields are always copied.
     */
    public static AlarmRingEntry copy$default(AlarmRingEntry alarmRingEntry, String str, EffectiveMode effectiveMode, String str2, int i) {
        int i2 = alarmRingEntry.notificationId;
        long j = alarmRingEntry.triggerAtMillis;
        String str3 = alarmRingEntry.title;
        String str4 = alarmRingEntry.content;
        String str5 = alarmRingEntry.payload;
        String str6 = (i & 32) != 0 ? alarmRingEntry.soundUri : str;
        RingMode ringMode = alarmRingEntry.requestedMode;
        EffectiveMode effectiveMode2 = (i & 128) != 0 ? alarmRingEntry.effectiveMode : effectiveMode;
        String str7 = alarmRingEntry.testToken;
        String str8 = (i & 512) != 0 ? alarmRingEntry.notificationSoundKey : str2;
        Intrinsics.checkNotNullParameter(str3, "title");
        Intrinsics.checkNotNullParameter(str4, "content");
        Intrinsics.checkNotNullParameter(ringMode, "requestedMode");
        Intrinsics.checkNotNullParameter(effectiveMode2, "effectiveMode");
        Intrinsics.checkNotNullParameter(str8, "notificationSoundKey");
        return new AlarmRingEntry(i2, j, str3, str4, str5, str6, ringMode, effectiveMode2, str7, str8);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlarmRingEntry)) {
            return false;
        }
        AlarmRingEntry alarmRingEntry = (AlarmRingEntry) obj;
        if (this.notificationId != alarmRingEntry.notificationId) {
            return false;
        }
        if (this.triggerAtMillis != alarmRingEntry.triggerAtMillis) {
            return false;
        }
        // Nullable strings are compared through Intrinsics.areEqual, and the enum modes by identity. Keep this
        // in step with hashCode.
        if (!Intrinsics.areEqual(this.title, alarmRingEntry.title) || !Intrinsics.areEqual(this.content, alarmRingEntry.content) || !Intrinsics.areEqual(this.payload, alarmRingEntry.payload) || !Intrinsics.areEqual(this.soundUri, alarmRingEntry.soundUri) || this.requestedMode != alarmRingEntry.requestedMode || this.effectiveMode != alarmRingEntry.effectiveMode || !Intrinsics.areEqual(this.testToken, alarmRingEntry.testToken) || !Intrinsics.areEqual(this.notificationSoundKey, alarmRingEntry.notificationSoundKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash uses a 31-multiplier chain over the fields in declaration order. Null payload,
        // soundUri and testToken add 0, while requestedMode and effectiveMode must not be null
        // here.
        int hashCode = Integer.hashCode(this.notificationId) * 31;
        int e = (((((Long.hashCode(this.triggerAtMillis) + hashCode) * 31) + this.title.hashCode()) * 31) + this.content.hashCode()) * 31;
        String str = this.payload;
        int hashCode2 = (e + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.soundUri;
        int hashCode3 = (this.requestedMode.hashCode() + ((hashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31)) * 31;
        int hashCode4 = (this.effectiveMode.hashCode() + hashCode3) * 31;
        String str3 = this.testToken;
        return this.notificationSoundKey.hashCode() + ((hashCode4 + (str3 != null ? str3.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AlarmRingEntry(notificationId=");
        sb.append(this.notificationId);
        sb.append(", triggerAtMillis=");
        sb.append(this.triggerAtMillis);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", content=");
        sb.append(this.content);
        sb.append(", payload=");
        sb.append(this.payload);
        sb.append(", soundUri=");
        sb.append(this.soundUri);
        sb.append(", requestedMode=");
        sb.append(this.requestedMode);
        sb.append(", effectiveMode=");
        sb.append(this.effectiveMode);
        sb.append(", testToken=");
        sb.append(this.testToken);
        sb.append(", notificationSoundKey=");
        return sb.append(this.notificationSoundKey).append(")").toString();
    }

    /**
     * Bit 256 in i2 forces testToken to null and bit 512 sets notificationSoundKey to "spiral".
     * For example, i2 = 768 applies both defaults.
     */
    public AlarmRingEntry(int i, long j, String str, String str2, String str3, String str4, RingMode ringMode, EffectiveMode effectiveMode, String str5, String str6, int i2) {
        this(i, j, str, str2, str3, str4, ringMode, effectiveMode, (i2 & 256) != 0 ? null : str5, (i2 & 512) != 0 ? "spiral" : str6);
    }
}

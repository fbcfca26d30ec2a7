/*
 * Immutable value describing one alarm ring: its notification id, trigger time, title and content,
 * optional payload and sound URI, requested and effective modes, optional test token and sound
 * key. It follows Kotlin data-class conventions: field-by-field equality, a matching 31-based
 * hash, a readable toString, a bitmask copy that can swap only the sound URI, effective mode or
 * sound key, and a bitmask constructor that fills in defaults before delegating to the primary
 * one.
 */
package alarmring;

import kotlin.jvm.internal.Intrinsics;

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

    /**
     * Only title, content and notificationSoundKey are checked here; payload, soundUri and
     * testToken may be null, and equals, hashCode and toString all handle those as null.
     */
    public AlarmRingEntry(int notificationId, long triggerAtMillis, String title, String content, String payload, String soundUri, RingMode requestedMode, EffectiveMode effectiveMode, String testToken, String notificationSoundKey) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(notificationSoundKey, "notificationSoundKey");
        this.notificationId = notificationId;
        this.triggerAtMillis = triggerAtMillis;
        this.title = title;
        this.content = content;
        this.payload = payload;
        this.soundUri = soundUri;
        this.requestedMode = requestedMode;
        this.effectiveMode = effectiveMode;
        this.testToken = testToken;
        this.notificationSoundKey = notificationSoundKey;
    }

    /**
     * A set bit in defaults keeps the existing field, and a clear bit takes the argument: 32 is soundUri,
     * 128 is effectiveMode, 512 is notificationSoundKey. For example, defaults = 544 (32|512) replaces
     * only effectiveMode. All other fields are always copied.
     */
    public static AlarmRingEntry copy$default(AlarmRingEntry alarmRingEntry, String soundUri, EffectiveMode effectiveMode, String notificationSoundKey, int defaults) {
        int notificationId = alarmRingEntry.notificationId;
        long triggerAtMillis = alarmRingEntry.triggerAtMillis;
        String title = alarmRingEntry.title;
        String content = alarmRingEntry.content;
        String payload = alarmRingEntry.payload;
        String newSoundUri = (defaults & 32) != 0 ? alarmRingEntry.soundUri : soundUri;
        RingMode requestedMode = alarmRingEntry.requestedMode;
        EffectiveMode newEffectiveMode = (defaults & 128) != 0 ? alarmRingEntry.effectiveMode : effectiveMode;
        String testToken = alarmRingEntry.testToken;
        String newNotificationSoundKey = (defaults & 512) != 0 ? alarmRingEntry.notificationSoundKey : notificationSoundKey;
        // The checks run after the bitmask choice, so passing null for a field whose bit is clear
        // is rejected here with that field's name, while a null argument whose bit is set is
        // ignored.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(requestedMode, "requestedMode");
        Intrinsics.checkNotNullParameter(newEffectiveMode, "effectiveMode");
        Intrinsics.checkNotNullParameter(newNotificationSoundKey, "notificationSoundKey");
        return new AlarmRingEntry(notificationId, triggerAtMillis, title, content, payload, newSoundUri, requestedMode, newEffectiveMode, testToken, newNotificationSoundKey);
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
        // Folds the fields in declaration order as h = h * 31 + fieldHash, with null payload,
        // soundUri or testToken counting as 0, so equal entries always give equal hashes. For
        // notificationId 7 the running value starts at 7 * 31 = 217.
        int hashCode = Integer.hashCode(this.notificationId) * 31;
        // Long.hashCode is (int) (v ^ (v >>> 32)); for triggerAtMillis 5 it is 5, so the running
        // value becomes 222 before title is folded in.
        int hash = (((((Long.hashCode(this.triggerAtMillis) + hashCode) * 31) + this.title.hashCode()) * 31) + this.content.hashCode()) * 31;
        String payload = this.payload;
        int hashCode2 = (hash + (payload == null ? 0 : payload.hashCode())) * 31;
        String soundUri = this.soundUri;
        // The enum modes are hashed directly and are never given a null fallback, unlike the
        // nullable strings around them.
        int hashCode3 = (this.requestedMode.hashCode() + ((hashCode2 + (soundUri == null ? 0 : soundUri.hashCode())) * 31)) * 31;
        int hashCode4 = (this.effectiveMode.hashCode() + hashCode3) * 31;
        String testToken = this.testToken;
        return this.notificationSoundKey.hashCode() + ((hashCode4 + (testToken != null ? testToken.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        // Produces "AlarmRingEntry(notificationId=7, triggerAtMillis=..., ...)", with null fields
        // printed as "null" by StringBuilder.append.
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
     * Bit 256 in defaults forces testToken to null and bit 512 sets notificationSoundKey to "spiral".
     * For example, defaults = 768 applies both defaults.
     */
    public AlarmRingEntry(int notificationId, long triggerAtMillis, String title, String content, String payload, String soundUri, RingMode requestedMode, EffectiveMode effectiveMode, String testToken, String notificationSoundKey, int defaults) {
        // Because this delegates to the primary constructor, its non-null checks still apply after
        // the defaults: with bit 512 set the sound key becomes "spiral" and passes, whatever was
        // passed in.
        this(notificationId, triggerAtMillis, title, content, payload, soundUri, requestedMode, effectiveMode, (defaults & 256) != 0 ? null : testToken, (defaults & 512) != 0 ? "spiral" : notificationSoundKey);
    }
}

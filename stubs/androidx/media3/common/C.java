// Stand-in for media3 (androidx.media3), which no registry here serves as a jar: the constants the app names.
package androidx.media3.common;

public final class C {
    public static final int AUDIO_CONTENT_TYPE_MUSIC = 2;
    public static final int AUDIO_CONTENT_TYPE_SONIFICATION = 4;
    public static final int USAGE_MEDIA = 1;
    public static final int USAGE_ALARM = 4;

    private C() {
    }
}

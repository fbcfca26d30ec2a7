/*
 * Maps sound keys to bundled Sound entries and keeps one notification channel per sound. A key is
 * normalized against SOUNDS_BY_KEY, falling back to "spiral", then becomes both the channel id
 * "reminder_notification_" plus key and a content URI for the audio; the selected key is read from
 * shared preferences. On API 26 and above ensureChannel creates the channel on first use and
 * renames it from localized strings, unless a control channel from ControlChannelFinder leads to
 * the shared silent id. refreshChannelNames renames every per-sound channel that already exists.
 */
package app.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationSounds {
    /**
     * Kotlin's mapOf keeps the pairs' insertion order; the key set is exactly what
     * normalizeSoundKey accepts as a valid key.
     */
    public static final Map<String, Sound> SOUNDS_BY_KEY;
    static {
        // Each Sound pairs a raw audio resource with the string resource used to name its channel.
        Sound spiral = new Sound(R.raw.spiral, R.string.sound_spiral);
        Sound gentle = new Sound(R.raw.gentle, R.string.sound_gentle);
        Sound bell = new Sound(R.raw.bell, R.string.sound_bell);
        Sound drops = new Sound(R.raw.drops, R.string.sound_drops);
        Sound chime = new Sound(R.raw.chime, R.string.sound_chime);
        Sound jingle = new Sound(R.raw.jingle, R.string.sound_jingle);
        Sound droplet = new Sound(R.raw.droplet, R.string.sound_droplet);
        Sound allay = new Sound(R.raw.allay, R.string.sound_allay);
        Sound allusion = new Sound(R.raw.allusion, R.string.sound_allusion);
        Sound amiable = new Sound(R.raw.amiable, R.string.sound_amiable);
        Sound blissful = new Sound(R.raw.blissful, R.string.sound_blissful);
        Sound brisk = new Sound(R.raw.brisk, R.string.sound_brisk);
        Sound clear = new Sound(R.raw.clear, R.string.sound_clear);
        Sound comely = new Sound(R.raw.comely, R.string.sound_comely);
        Sound cozy = new Sound(R.raw.cozy, R.string.sound_cozy);
        Sound dewOnTheBamboo = new Sound(R.raw.dew_on_the_bamboo, R.string.sound_dew_on_the_bamboo);
        Sound droplets = new Sound(R.raw.droplets, R.string.sound_droplets);
        Sound effervesce = new Sound(R.raw.effervesce, R.string.sound_effervesce);
        Sound elegant = new Sound(R.raw.elegant, R.string.sound_elegant);
        Sound free = new Sound(R.raw.free, R.string.sound_free);
        Sound hallucination = new Sound(R.raw.hallucination, R.string.sound_hallucination);
        Sound inbound = new Sound(R.raw.inbound, R.string.sound_inbound);
        Sound quickly = new Sound(R.raw.quickly, R.string.sound_quickly);
        Sound lastSound = new Sound(R.raw.unnamed_sound, R.string.sound_unnamed);
        Pair[] pairs = new Pair[]{
                new Pair("spiral", spiral),
                new Pair("gentle", gentle),
                new Pair("bell", bell),
                new Pair("drops", drops),
                new Pair("chime", chime),
                new Pair("jingle", jingle),
                new Pair("droplet", droplet),
                new Pair("allay", allay),
                new Pair("allusion", allusion),
                new Pair("amiable", amiable),
                new Pair("blissful", blissful),
                new Pair("brisk", brisk),
                new Pair("clear", clear),
                new Pair("comely", comely),
                new Pair("cozy", cozy),
                new Pair("dew_on_the_bamboo", dewOnTheBamboo),
                new Pair("droplets", droplets),
                new Pair("effervesce", effervesce),
                new Pair("elegant", elegant),
                new Pair("free", free),
                new Pair("hallucination", hallucination),
                new Pair("inbound", inbound),
                new Pair("quickly", quickly),
                new Pair("", lastSound)
        };
        SOUNDS_BY_KEY = MapsKt.mapOf(pairs);
    }

    /**
     * Tri-state result: FALSE when importance is below 3, TRUE when the channel has a sound, FALSE
     * when it has none and the platform is below API 30 or the user set the sound, and null
     * otherwise or for a null channel.
     */
    public static Boolean isSoundAudible(NotificationChannel channel) {
        if (channel != null) {
            return channel.getImportance() < 3 ? Boolean.FALSE : (channel.getSound() != null ? Boolean.TRUE : (Build.VERSION.SDK_INT < 30 || channel.hasUserSetSound() ? Boolean.FALSE : null));
        } else {
            return null;
        }
    }

    public static String ensureChannel(
            Context context, String notificationSoundKey
    ) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notificationSoundKey, "key");
        boolean silentChannel;
        // Notification channels exist only from API 26; below that the per-sound id is returned
        // without creating anything.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            NotificationChannel controlChannel = notificationManager != null ? ControlChannelFinder.findControlChannel(notificationManager) : null;
            // The silent id is chosen only when a control channel exists and either its importance
            // is below 3 or, on API 30 and above, the user has set its sound.
            if (controlChannel == null || controlChannel.getImportance() >= 3 && (Build.VERSION.SDK_INT < 30 || !controlChannel.hasUserSetSound())) {
                silentChannel = false;
            } else {
                silentChannel = true;
            }
        } else {
            silentChannel = false;
        }
        boolean shouldBeSilent = silentChannel;
        // Example: key "bell" gives "reminder_notification_bell", and an unknown key such as
        // "beep" gives "reminder_notification_spiral".
        String channelId = shouldBeSilent
                ? "reminder_local_silent"
                : "reminder_notification_".concat(normalizeSoundKey(notificationSoundKey));
        // The silent id is returned as it is; no channel is created for it here.
        if (Build.VERSION.SDK_INT >= 26 && !Intrinsics.areEqual(channelId, "reminder_local_silent")) {
            NotificationManager manager = (NotificationManager) context.getSystemService(NotificationManager.class);
            if (manager == null) {
                throw new IllegalStateException("notification_manager_unavailable");
            } else {
                Set supportedLocales = LocaleProvider.SUPPORTED_LANGUAGES;
                // getValue cannot miss because the key is normalized first; for an absent key it
                // would throw.
                String channelName = LocaleProvider.getLocalizedString(context, ((Sound) MapsKt.getValue((Map) SOUNDS_BY_KEY, normalizeSoundKey(notificationSoundKey))).label);
                String prefix = LocaleProvider.getLocalizedString(context, R.string.sound_channel_prefix);
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                // Sound and audio attributes are set only on a new channel; Android keeps a
                // created channel's sound, so later calls only refresh its name.
                if (channel == null) {
                    NotificationChannel newChannel = ControlChannelFinder.create(channelId, prefix + "" + channelName);
                    newChannel.setSound(getSoundUri(context, notificationSoundKey), (new AudioAttributes.Builder()).setUsage(5).setContentType(4).build());
                    ControlChannelFinder.applyChannel(newChannel);
                    channel = newChannel;
                }

                // createNotificationChannel on an existing id updates its name, so the label
                // follows the current localized strings.
                channel.setName(prefix + "" + channelName);
                manager.createNotificationChannel(channel);
                return channelId;
            }
        } else {
            return channelId;
        }
    }

    public static String getCurrentChannelId(Context context) {
        return ensureChannel(context, getSelectedSoundKey(context));
    }

    /**
     * Returns rawKey only when it is a key of SOUNDS_BY_KEY; null or unknown keys become "spiral".
     */
    public static String normalizeSoundKey(String rawKey) {
        if (rawKey != null) {
            String knownKey = ((Map) SOUNDS_BY_KEY).keySet().contains(rawKey) ? rawKey : null;
            if (knownKey != null) {
                return knownKey;
            }
        }

        return "spiral";
    }

    public static void refreshChannelNames(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                Map map = (Map) SOUNDS_BY_KEY;

                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    String soundKey = (String) iter.next();
                    // Only channels that already exist are renamed; missing ones are not created
                    // here.
                    NotificationChannel channel = notificationManager.getNotificationChannel("reminder_notification_" + soundKey);
                    if (channel != null) {
                        Set supportedLocales = LocaleProvider.SUPPORTED_LANGUAGES;
                        String channelName = LocaleProvider.getLocalizedString(context, ((Sound) MapsKt.getValue(map, soundKey)).label);
                        String prefix = LocaleProvider.getLocalizedString(context, R.string.sound_channel_prefix);
                        channel.setName(prefix + "" + channelName);
                        notificationManager.createNotificationChannel(channel);
                    }
                }
            }
        }
    }

    public static String getSelectedSoundKey(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A missing preference reads as null and so normalizes to "spiral".
        return normalizeSoundKey(
                context.getSharedPreferences("local_alarm_ring_schedule", 0).getString("notificationSoundKey", (String) null)
        );
    }

    public static Uri getSoundUri(Context context, String notificationSoundKey) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notificationSoundKey, "key");
        String prefix = "content://" + context.getPackageName() + ".notification-sounds/";
        Uri uri = Uri.parse(prefix + normalizeSoundKey(notificationSoundKey));
        return uri;
    }
}

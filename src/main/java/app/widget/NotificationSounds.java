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
    public static final Map<String, Sound> SOUNDS_BY_KEY;
    static {
        Sound spiral = new Sound(2131755055, 2131820738);
        Sound gentle = new Sound(2131755049, 2131820732);
        Sound bell = new Sound(2131755035, 2131820717);
        Sound drops = new Sound(2131755045, 2131820728);
        Sound chime = new Sound(2131755038, 2131820721);
        Sound jingle = new Sound(2131755052, 2131820735);
        Sound droplet = new Sound(2131755043, 2131820726);
        Sound allay = new Sound(2131755032, 2131820714);
        Sound allusion = new Sound(2131755033, 2131820715);
        Sound amiable = new Sound(2131755034, 2131820716);
        Sound blissful = new Sound(2131755036, 2131820718);
        Sound brisk = new Sound(2131755037, 2131820719);
        Sound clear = new Sound(2131755039, 2131820722);
        Sound comely = new Sound(2131755040, 2131820723);
        Sound cozy = new Sound(2131755041, 2131820724);
        Sound dewOnTheBamboo = new Sound(2131755042, 2131820725);
        Sound droplets = new Sound(2131755044, 2131820727);
        Sound effervesce = new Sound(2131755046, 2131820729);
        Sound elegant = new Sound(2131755047, 2131820730);
        Sound free = new Sound(2131755048, 2131820731);
        Sound hallucination = new Sound(2131755050, 2131820733);
        Sound inbound = new Sound(2131755051, 2131820734);
        Sound quickly = new Sound(2131755053, 2131820736);
        Sound lastSound = new Sound(2131755054, 2131820737);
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
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            NotificationChannel controlChannel = notificationManager != null ? ControlChannelFinder.findControlChannel(notificationManager) : null;
            if (controlChannel == null || controlChannel.getImportance() >= 3 && (Build.VERSION.SDK_INT < 30 || !controlChannel.hasUserSetSound())) {
                silentChannel = false;
            } else {
                silentChannel = true;
            }
        } else {
            silentChannel = false;
        }
        boolean shouldBeSilent = silentChannel;
        String channelId = shouldBeSilent
                ? "reminder_local_silent"
                : "reminder_notification_".concat(normalizeSoundKey(notificationSoundKey));
        if (Build.VERSION.SDK_INT >= 26 && !Intrinsics.areEqual(channelId, "reminder_local_silent")) {
            NotificationManager manager = (NotificationManager) context.getSystemService(NotificationManager.class);
            if (manager == null) {
                throw new IllegalStateException("notification_manager_unavailable");
            } else {
                Set supportedLocales = LocaleProvider.SUPPORTED_LANGUAGES;
                String channelName = LocaleProvider.getLocalizedString(context, ((Sound) MapsKt.getValue((Map) SOUNDS_BY_KEY, normalizeSoundKey(notificationSoundKey))).label);
                String prefix = LocaleProvider.getLocalizedString(context, 2131820720);
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                if (channel == null) {
                    NotificationChannel newChannel = ControlChannelFinder.create(channelId, prefix + "" + channelName);
                    newChannel.setSound(getSoundUri(context, notificationSoundKey), (new AudioAttributes.Builder()).setUsage(5).setContentType(4).build());
                    ControlChannelFinder.applyChannel(newChannel);
                    channel = newChannel;
                }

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
                    NotificationChannel channel = notificationManager.getNotificationChannel("reminder_notification_" + soundKey);
                    if (channel != null) {
                        Set supportedLocales = LocaleProvider.SUPPORTED_LANGUAGES;
                        String channelName = LocaleProvider.getLocalizedString(context, ((Sound) MapsKt.getValue(map, soundKey)).label);
                        String prefix = LocaleProvider.getLocalizedString(context, 2131820720);
                        channel.setName(prefix + "" + channelName);
                        notificationManager.createNotificationChannel(channel);
                    }
                }
            }
        }
    }

    public static String getSelectedSoundKey(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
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

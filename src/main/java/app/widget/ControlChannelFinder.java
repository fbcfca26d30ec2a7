package app.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The alarm ring's control notification channel ("reminder_native_alarm_ring"), and the
 * framework calls that make and shape the reminder channels.
 */
public final class ControlChannelFinder {
    public static final String CONTROL_CHANNEL_ID = "reminder_native_alarm_ring";

    private ControlChannelFinder() {
    }

    public static NotificationChannel findControlChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel(CONTROL_CHANNEL_ID);
    }

    public static NotificationChannel createAlarmChannel(String name) {
        return create(CONTROL_CHANNEL_ID, name);
    }

    public static NotificationChannel create(String channelId, String name) {
        return new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
    }

    /** The ring plays its sound through the player, so the control channel itself stays silent. */
    public static void applyAlarmChannelDefaults(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void applyAlarmChannelAlerting(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void applyAlarmChannelVisibility(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    /** A reminder channel vibrates and shows on the lock screen. */
    public static void applyChannel(NotificationChannel channel) {
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}

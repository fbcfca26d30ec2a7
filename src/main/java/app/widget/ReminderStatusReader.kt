/*
 * Collects alarm-related device state into a caller-owned mutable map so the caller can check
 * whether reminders can be heard. The class acts as a no-argument function. The caller builds it
 * with the target map, a context and a kind selector, invokes it, and then reads the keys it
 * wrote. Kind 0 records the alarm stream's volume and mute state. Any other kind records the
 * current, control and silent notification channels plus a filtered list of reminder channels.
 * Each call overwrites the same keys, so a reused map keeps only the latest values for them.
 */
package app.widget

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager

import java.util.ArrayList

/**
 * Keeps no state beyond its constructor arguments; every result goes into values, which instances
 * of different kinds may share.
 */
internal class ReminderStatusReader(
    private val values: MutableMap<String, Any?>,
    private val context: android.content.Context,
    // 0 reads the alarm audio stream, anything else the notification channels
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // === Read alarm audio stream ===
                val audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

                val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
                val streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
                val streamMuted = audioManager.isStreamMute(AudioManager.STREAM_ALARM)

                values["alarmStreamVolume"] = streamVolume
                values["alarmStreamMaxVolume"] = streamMaxVolume
                values["alarmStreamMuted"] = streamMuted
                // Counts as available only when unmuted and above zero: volume 5 of 7 while muted
                // gives false, and unmuted at 0 also gives false.
                values["alarmAudioAvailable"] = !streamMuted && streamVolume > 0
            }
            else -> {
                // === Read notification channels ===
                val notificationManager = context.getSystemService(
                    android.content.Context.NOTIFICATION_SERVICE
                ) as NotificationManager

                // The channel id comes from NotificationSounds, not a fixed string, so the lookup
                // follows whatever id that helper returns.
                val currentChannelId = NotificationSounds.getCurrentChannelId(context)

                val alarmChannel =
                    notificationManager.getNotificationChannel(currentChannelId)

                // A missing channel gives false for exists and enabled and null for importance, so
                // callers can tell an absent channel from one at IMPORTANCE_NONE.
                values["alarmChannelExists"] = alarmChannel != null
                values["alarmChannelEnabled"] =
                    alarmChannel != null &&
                        alarmChannel.importance != NotificationManager.IMPORTANCE_NONE
                values["alarmChannelImportance"] = alarmChannel?.importance
                // The possibly null channel is passed straight through, leaving the null case to
                // isSoundAudible.
                values["alarmChannelSoundEnabled"] =
                    NotificationSounds.isSoundAudible(alarmChannel)

                val controlChannel =
                    ControlChannelFinder.findControlChannel(notificationManager)

                values["alarmControlChannelExists"] = controlChannel != null
                values["alarmControlChannelEnabled"] =
                    controlChannel != null &&
                        controlChannel.importance != NotificationManager.IMPORTANCE_NONE
                values["alarmControlChannelImportance"] = controlChannel?.importance

                val silentChannelId = "reminder_local_silent"

                val silentChannel =
                    notificationManager.getNotificationChannel(silentChannelId)

                values["silentChannelExists"] = silentChannel != null
                values["silentChannelEnabled"] =
                    silentChannel != null &&
                        silentChannel.importance != NotificationManager.IMPORTANCE_NONE
                values["silentChannelImportance"] = silentChannel?.importance

                // Keeps channels whose id starts with reminder_notification_ or matches one of
                // four fixed ids. Each one is flattened into a map of plain values, with the name
                // turned into a string and a missing sound stored as null.
                val channels = notificationManager.getNotificationChannels()
                    .filter { channel ->
                        channel.id.startsWith("reminder_notification_") ||
                            listOf(
                                "reminder_local_alarm",
                                "reminder_native_alarm_ring",
                                "reminder_local_silent",
                                "com.calrevan.reminder_app.focus_background_service"
                            ).contains(channel.id)
                    }
                    .map { channel ->
                        mapOf(
                            "id" to channel.id,
                            "name" to channel.name.toString(),
                            "description" to channel.description,
                            "importance" to channel.importance,
                            "sound" to channel.sound?.toString(),
                            "vibrationEnabled" to channel.shouldVibrate(),
                            "showBadge" to channel.canShowBadge()
                        )
                    }

                // Stored as a java.util.ArrayList rather than the List returned by map.
                values["notificationChannels"] = ArrayList(channels)
            }
        }
    }
}

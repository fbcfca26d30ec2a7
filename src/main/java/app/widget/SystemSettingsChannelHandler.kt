/*
 * Answers Flutter method-channel calls about this device's power, notification and alarm settings.
 * invoke switches on the method name and replies once per call. The "open..." methods hand the
 * helper's startIntents a list of candidate intents, ordered from the most specific screen down to
 * the app's own settings page, and return its Boolean to Dart. "getAndroidStatus" collects build
 * fields, vendor ROM properties and permission checks into one map. Each query that can throw is
 * caught on its own, so a failure leaves that key null and the rest of the map is still returned.
 * "playAlarmPreview" plays the alarm sound through the plugin's ringtones object and schedules its
 * stop.
 */
package app.widget

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import settings.SystemSettings

/**
 * Because it implements the (MethodCall, Result) -> Unit function type, an instance can be passed
 * wherever such a handler is accepted.
 */
class SystemSettingsChannelHandler(
    private val plugin: ReminderPlugin
) : (MethodCall, MethodChannel.Result) -> Unit {

    /**
     * Every branch ends in exactly one result.success or result.notImplemented call, so each call
     * gets a single reply.
     */
    override fun invoke(call: MethodCall, result: MethodChannel.Result) {
        // The helper and its context are read from the plugin on every call, not cached in this
        // handler.
        val helper = plugin.systemSettings
        val context = helper.context
        when (call.method) {
            "openBackgroundSettings",
            "openAutoStartSettings",
            "openAppSettings" -> {
                // These three method names share one target: the app's own settings page.
                result.success(helper.startIntents(helper.appSettingsIntent()))
            }

            "isPowerSaveMode" -> {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                result.success(powerManager.isPowerSaveMode)
            }

            "getAndroidStatus" -> {
                // Values are Any? so that a failed query can be stored as null, which Dart can
                // tell apart from false.
                val status = HashMap<String, Any?>()
                status["sdkInt"] = Build.VERSION.SDK_INT
                val manufacturer = Build.MANUFACTURER
                status["manufacturer"] = manufacturer
                val brand = Build.BRAND
                status["brand"] = brand
                status["model"] = Build.MODEL
                // The three build strings are joined with "|". For example, "f", "d" and "i"
                // become "f|d|i".
                status["buildFingerprint"] =
                    listOf(Build.FINGERPRINT, Build.DISPLAY, Build.VERSION.INCREMENTAL).joinToString("|")
                // This label is used only for the substring tests in the ROM detection below.
                val buildLabel = "${Build.DISPLAY} ${Build.VERSION.INCREMENTAL}"

                // Vendor ROM detection: the first matching system property decides family and version.
                val oxygenOsVersion = SystemSettings.readSystemProperty("ro.oxygen.version")
                // HyperOS is tested before MIUI, so when both properties are set the result is
                // "hyperos". If nothing matches, the pair is (null, null). For ColorOS and vivo
                // the family can be null while the version is still set.
                val system: Pair<String?, String?> =
                    if (oxygenOsVersion != null || buildLabel.contains("oxygen", ignoreCase = true)) {
                        Pair("oxygenos", oxygenOsVersion)
                    } else {
                        // The oplusrom property wins, and opporom is read only when it is missing.
                        val colorOsVersion = SystemSettings.readSystemProperty("ro.build.version.oplusrom")
                            ?: SystemSettings.readSystemProperty("ro.build.version.opporom")
                        if (colorOsVersion != null) {
                            val oppoDevice = listOf(manufacturer, brand).any {
                                it.equals("oppo", ignoreCase = true) || it.equals("oneplus", ignoreCase = true)
                            }
                            // The "coloros" test uses a case-insensitive match on "coloros" but a
                            // case-sensitive match on "(CN01)". For example, brand "OnePlus" with
                            // label "X(CN01) 1" gives "coloros". A ColorOS property on another
                            // brand, without "coloros" in the label, gives a null family with the
                            // version kept.
                            val family = if (buildLabel.contains("coloros", ignoreCase = true) ||
                                (oppoDevice && buildLabel.contains("(CN01)"))
                            ) "coloros" else null
                            Pair(family, colorOsVersion)
                        } else {
                            val hyperOsVersion = SystemSettings.readSystemProperty("ro.mi.os.version.name")
                            if (hyperOsVersion != null) {
                                Pair("hyperos", hyperOsVersion)
                            } else {
                                val miuiVersion = SystemSettings.readSystemProperty("ro.miui.ui.version.name")
                                if (miuiVersion != null) {
                                    Pair("miui", miuiVersion)
                                } else {
                                    val vivoVersion = SystemSettings.readSystemProperty("ro.vivo.os.version")
                                    if (vivoVersion != null) {
                                        // The name is lowercased first, so "Funtouch OS" matches
                                        // "funtouch".
                                        val vivoName =
                                            SystemSettings.readSystemProperty("ro.vivo.os.name")?.lowercase()
                                        val family = when {
                                            vivoName != null && vivoName.contains("funtouch") -> "funtouchos"
                                            vivoName != null && vivoName.contains("origin") -> "originos"
                                            else -> null
                                        }
                                        Pair(family, vivoVersion)
                                    } else {
                                        val magicOsVersion =
                                            SystemSettings.readSystemProperty("ro.build.version.magic")
                                        if (magicOsVersion != null) {
                                            Pair("magicos", magicOsVersion)
                                        } else {
                                            val emuiVersion =
                                                SystemSettings.readSystemProperty("ro.build.version.emui")
                                            if (emuiVersion != null) {
                                                Pair("emui", emuiVersion)
                                            } else {
                                                val oneUiVersion =
                                                    SystemSettings.readSystemProperty("ro.build.version.oneui")
                                                if (oneUiVersion != null) {
                                                    Pair("oneui", oneUiVersion)
                                                } else {
                                                    Pair(null, null)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                // Both keys are always present in the map, even when their values are null.
                status["systemFamily"] = system.first
                status["systemVersion"] = system.second

                status["autoStartAllowed"] = SystemSettings.safeStatus("autoStartPermission") {
                    helper.isAutoStartAllowed()
                }
                // On failure the warning is logged and null is stored, so this query does not
                // abort the status call.
                status["notificationsEnabled"] = try {
                    NotificationManagerCompat.from(context).areNotificationsEnabled()
                } catch (e: Exception) {
                    Log.w("Settings", "Settings query failed: capability=notificationPermission", e)
                    null
                }
                // Below Android 12 there is no exact-alarm permission check, so true is reported.
                status["exactAlarmsAllowed"] = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val alarmManager =
                            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        alarmManager.canScheduleExactAlarms()
                    } else {
                        true
                    }
                } catch (e: Exception) {
                    Log.w("Settings", "Settings query failed: capability=exactAlarmPermission", e)
                    null
                }
                status["ignoringBatteryOptimizations"] = try {
                    val powerManager =
                        context.getSystemService(Context.POWER_SERVICE) as PowerManager
                    // This checks this app's own package, as returned by the helper.
                    powerManager.isIgnoringBatteryOptimizations(helper.packageName())
                } catch (e: Exception) {
                    Log.w("Settings", "Settings query failed: capability=batteryOptimization", e)
                    null
                }
                // The helper writes its audio keys straight into the same status map. The value of
                // safeStatus is not used here.
                SystemSettings.safeStatus("alarmAudio") {
                    helper.putAlarmAudioStatus(status)
                }
                val sdkInt = Build.VERSION.SDK_INT
                // From Android 8 the helper fills in the channel keys. Below it, the fixed values
                // in the else branch are used.
                if (sdkInt >= Build.VERSION_CODES.O) {
                    SystemSettings.safeStatus("notificationChannels") {
                        helper.putNotificationChannelStatus(status)
                    }
                } else {
                    // Before notification channels existed everything counts as enabled with high importance.
                    status["alarmChannelExists"] = true
                    status["alarmChannelEnabled"] = true
                    status["alarmChannelImportance"] = NotificationManager.IMPORTANCE_HIGH
                    status["alarmChannelSoundEnabled"] = true
                    status["alarmControlChannelExists"] = true
                    status["alarmControlChannelEnabled"] = true
                    status["alarmControlChannelImportance"] = NotificationManager.IMPORTANCE_HIGH
                    status["silentChannelExists"] = true
                    status["silentChannelEnabled"] = true
                    status["silentChannelImportance"] = NotificationManager.IMPORTANCE_HIGH
                }
                // On Android 14 and above "fullScreenIntentAllowed" is set, or null if the query
                // throws. Below Android 14 the key is absent, not null.
                val fullScreenIntentSupported = sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                status["fullScreenIntentSupported"] = fullScreenIntentSupported
                if (fullScreenIntentSupported) {
                    status["fullScreenIntentAllowed"] = try {
                        val notificationManager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.canUseFullScreenIntent()
                    } catch (e: Exception) {
                        Log.w("Settings", "Settings query failed: capability=fullScreenPermission", e)
                        null
                    }
                }
                // The map is sent only after every query above has run.
                result.success(status)
            }

            "playAlarmPreview" -> {
                val ringtones = plugin.ringtones
                // The sound is chosen in order: the app's alarm sound, then the default
                // notification sound, then the default ringtone. If all three are missing, null is
                // passed to playPreview as is.
                val uriString = ringtones.alarmSoundUri
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)?.toString()
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)?.toString()
                // The preview is tagged with alarm usage and sonification content type.
                val played = ringtones.playPreview(
                    uriString,
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                // The stop runnable is posted on the ringtones handler 5 seconds later, and only
                // when playback actually started.
                if (played) {
                    (ringtones.handler as Handler).postDelayed(ringtones.alternate as Runnable, 5_000L)
                }
                result.success(played)
            }

            "openSystemSettings" -> result.success(
                helper.startIntents(Intent(Settings.ACTION_SETTINGS))
            )

            "openBatterySaverSettings" -> result.success(
                helper.startIntents(
                    Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS),
                    Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                    helper.appSettingsIntent()
                )
            )

            "openBatteryOptimizationSettings" -> result.success(
                helper.startIntents(
                    Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                    Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS),
                    helper.appSettingsIntent()
                )
            )

            "openExactAlarmSettings" -> {
                // Below Android 12 there is no exact-alarm screen, so only the app settings page
                // is offered. From Android 12 the package-specific request screen comes first.
                result.success(
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        helper.startIntents(helper.appSettingsIntent())
                    } else {
                        helper.startIntents(
                            Intent(
                                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                helper.packageUri()
                            ),
                            helper.appSettingsIntent()
                        )
                    }
                )
            }

            "openNotificationSettings" -> {
                result.success(helper.openNotificationSettings())
            }

            "openFullScreenIntentSettings" -> {
                // Below Android 14 there is no full-screen-intent screen, so the helper's
                // notification settings route is used.
                result.success(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    helper.openNotificationSettings()
                } else {
                    helper.startIntents(
                        Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, helper.packageUri()),
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, helper.packageName()),
                        helper.appSettingsIntent()
                    )
                })
            }

            "openAlarmChannelSettings" -> {
                // Channel settings exist only from Android 8. The channel ID comes from
                // NotificationSounds at call time, so it follows whichever channel is current.
                result.success(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    helper.openNotificationSettings()
                } else {
                    helper.startIntents(
                        Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, helper.packageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, NotificationSounds.getCurrentChannelId(context)),
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, helper.packageName()),
                        helper.appSettingsIntent()
                    )
                })
            }

            "openAlarmControlChannelSettings" -> {
                // The control channel is opened by its fixed ID string.
                result.success(helper.openChannelSettings("reminder_native_alarm_ring"))
            }

            "openAlarmAudioSettings" -> {
                // any stops at the first intent for which canResolve(it, false) returns true, and
                // later intents are not checked. The reply is false only if none of the three
                // resolves.
                result.success(
                    listOf(
                        Intent(Settings.ACTION_SOUND_SETTINGS),
                        Intent(Settings.ACTION_SETTINGS),
                        helper.appSettingsIntent()
                    ).any { helper.canResolve(it, false) }
                )
            }

            "openSilentChannelSettings" -> {
                result.success(helper.openChannelSettings("reminder_local_silent"))
            }

            else -> result.notImplemented()
        }
    }
}

/*
 * MainActivity hosts the Flutter engine and exposes native Android features to Dart through nine
 * method channels. These cover Umeng SDK start-up after consent, package channel lookup, consent
 * storage, native reminder scheduling with ringtone browsing and playback, system status with
 * settings shortcuts, biometric diagnostics, focus background audio, saving images to the gallery
 * and hiding the recents snapshot. configureFlutterEngine prepares notification channels, then
 * registers one handler per channel; each handler reads its arguments, hands off to a private
 * helper or another class, and answers through its Result. Ringtone lookups and gallery saves run
 * on worker threads and post their replies back with runOnUiThread. Shared state links the calls:
 * currentRingtone with mainHandler and stopRingtoneTask bounds previews in time, and
 * screenshotBlocked with activityResumed works with onResume and onPause to toggle FLAG_SECURE
 * below Android 13.
 */
package com.calrevan.reminder_app

import alarmring.LocalReminderTest
import android.app.AlarmManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.biometric.BiometricManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.platform.AndroidGallerySaver
import app.platform.PrivacyConsent
import app.platform.UmengChannelResolver
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlin.concurrent.thread
import com.llfbandit.record.RecordPlugin

/**
 * Every handler registered below runs on the main thread, which is why slow work is moved to
 * background threads and replies are marshalled back before calling Result.
 */
class MainActivity : FlutterFragmentActivity() {
    /**
     * Channel names must match the strings used on the Dart side exactly; a call on a name with no
     * registered handler never reaches this class.
     */
    private val umengChannel = "com.calrevan.reminder_app/umeng"
    private val distributionChannel = "com.calrevan.reminder_app/distribution"
    private val privacyAuthorizationChannel = "com.calrevan.reminder_app/privacy_authorization"
    /**
     * Per-instance guard so the SDK init path runs once; a recreated activity starts again with
     * false.
     */
    private var umengInitialized = false
    private val localAlarmChannel = "com.calrevan.reminder_app/local_alarm"
    private val systemSettingsChannel = "com.calrevan.reminder_app/system_settings"
    private val biometricDiagnosticsChannel = "com.calrevan.reminder_app/biometric_diagnostics"
    private val appSnapshotGuardChannel = "com.calrevan/app_snapshot_guard"
    private val focusBackgroundAudioChannel = "com.calrevan.reminder_app/focus_background_audio"
    private val shareScreenshotChannel = "com.calrevan.share_screenshot_android"
    private val focusAudioLogTag = "FocusBackgroundAudio"
    /**
     * The three channel ids below are looked up in the system channel list; when no channel with
     * the control or silent id exists, the matching settings shortcut falls back to app
     * notification settings.
     */
    private val alarmChannelId = "reminder_local_alarm"
    private val alarmControlChannelId = "reminder_native_alarm_ring"
    private val silentChannelId = "reminder_local_silent"
    /**
     * Cap on collected ringtone entries; it is checked between ringtone types and after each added
     * row, so listSystemRingtones returns at most 120 items.
     */
    private val maxRingtoneCount = 120
    /**
     * 5000 ms, so an alarm preview is cut off after five seconds.
     */
    private val ringtonePreviewDurationMs = 5000L

    /**
     * At most one ringtone is tracked; playRingtone stops the previous one before it stores the
     * new one.
     */
    private var currentRingtone: Ringtone? = null
    /**
     * Bound to the main looper so the delayed preview stop runs on the same thread as the channel
     * handlers that start and stop ringtones.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Remembers the last value passed to setEnabled; onPause reads it to decide whether to secure
     * the window below Android 13.
     */
    private var screenshotBlocked = false
    private var activityResumed = true
    /**
     * Kept as one Runnable instance so removeCallbacks can cancel a pending preview stop by
     * identity.
     */
    private val stopRingtoneTask = Runnable { stopRingtone() }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // Wrapped so a failure while creating notification channels is only logged and the channel
        // handlers below are still registered.
        runCatching {
            AlarmNotifier.ensureSystemNotificationChannels(this, getDefaultAlarmUri())
            LocalAlarmRingService.ensureControlChannel(this)
        }.onFailure { error ->
            Log.e("NotificationGuard", "initialize reminder channels failed", error)
        }

        // Registers RecordPlugin only when the engine does not already hold it, so it is never
        // added twice.
        runCatching {
            if (!flutterEngine.plugins.has(RecordPlugin::class.java)) {
                flutterEngine.plugins.add(RecordPlugin())
                Log.i("RecordPlugin", "RecordPlugin manually registered")
            }
        }.onFailure { throwable ->
            Log.e("RecordPlugin", "Failed to manually register RecordPlugin", throwable)
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            umengChannel,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "initUmengAfterPrivacy" -> {
                    // A repeated request replies false and leaves the SDK as it is.
                    if (umengInitialized) {
                        result.success(false)
                        return@setMethodCallHandler
                    }

                    // The app key comes from the manifest meta-data; a blank value, a missing key
                    // or the literal token checked below all end in the UMENG_APPKEY_MISSING
                    // error.
                    val appKey = readMetaData("UMENG_APPKEY")
                    val channel = UmengChannelResolver.getChannel(this)

                    if (appKey.isNullOrBlank() || appKey == "__UMENG_APPKEY__") {
                        result.error(
                            "UMENG_APPKEY_MISSING",
                            "请在 android/umeng.properties 或 android/umeng.local.properties 配置 UMENG_APPKEY",
                            null,
                        )
                        return@setMethodCallHandler
                    }

                    // The app key and channel are written to the log on every successful init
                    // path.
                    Log.i("Umeng", "init: appKey=$appKey, channel=$channel")

                    // 用户已同意隐私政策，此时向友盟提交同意结果
                    UMConfigure.submitPolicyGrantResult(this, true)

                    // 正式初始化友盟 SDK
                    UMConfigure.init(
                        this,
                        appKey,
                        channel,
                        UMConfigure.DEVICE_TYPE_PHONE,
                        "",
                    )
                    // Turns SDK logging on only when the FLAG_DEBUGGABLE bit is set in the
                    // application flags.
                    UMConfigure.setLogEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

                    // Set only after the key checks pass and init has been called, so a
                    // missing-key error leaves a later retry possible.
                    umengInitialized = true
                    result.success(true)
                }

                else -> result.notImplemented()
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            distributionChannel,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "getPackageChannel" -> {
                    // Whatever readWalleChannel returns, null included, is passed to Dart
                    // unchanged.
                    val channel = UmengChannelResolver.readWalleChannel(this)
                    result.success(channel)
                }

                else -> result.notImplemented()
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            privacyAuthorizationChannel,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "hasPrivacyAgreed" -> {
                    result.success(PrivacyConsent.isPrivacyAgreed(this))
                }

                "setPrivacyAgreed" -> {
                    // A missing agreed argument counts as agreement; policyVersion is accepted as
                    // any Number and truncated by toInt, so 2.7 becomes 2 and a missing value
                    // stays null.
                    val agreed = call.argument<Boolean>("agreed") ?: true
                    val policyVersion = call.argument<Number>("policyVersion")?.toInt()
                    val saved = PrivacyConsent.savePrivacyConsent(
                        this,
                        agreed,
                        policyVersion,
                    )
                    // Dart receives the value savePrivacyConsent returns, not a fixed true.
                    result.success(saved)
                }

                else -> result.notImplemented()
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            localAlarmChannel,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "scheduleNativeReminder", "scheduleNativeAlarmRing" -> {
                    // Both method names share this path; triggerAtMillis is read as Number because
                    // the standard codec delivers a Dart int as Integer or Long depending on its
                    // size, and toLong covers both.
                    val notificationId = call.argument<Int>("notificationId")
                    val triggerAtMillis = call.argument<Number>("triggerAtMillis")?.toLong()
                    if (notificationId == null || triggerAtMillis == null) {
                        result.error("INVALID_ARGUMENT", "notificationId and triggerAtMillis are required", null)
                        return@setMethodCallHandler
                    }
                    // requestedMode decides the kind whenever fromWireValue yields a non-null
                    // value; when it yields null, playSound picks instead, defaulting to true, so
                    // playSound false gives REGULAR and true or absent gives ALARM.
                    val entryKind = AlarmNotifier.EntryKind.fromWireValue(
                        call.argument<String>("requestedMode"),
                    ) ?: if (call.argument<Boolean>("playSound") ?: true) {
                        AlarmNotifier.EntryKind.ALARM
                    } else {
                        AlarmNotifier.EntryKind.REGULAR
                    }
                    // Title and content become empty strings when absent, while payload and
                    // soundUri are passed through and may be null.
                    val schedule = AlarmNotifier.scheduleReminder(
                        this,
                        notificationId,
                        triggerAtMillis,
                        call.argument<String>("title").orEmpty(),
                        call.argument<String>("content").orEmpty(),
                        call.argument<String>("payload"),
                        call.argument<String>("soundUri"),
                        entryKind,
                    )
                    // The schedule result goes back as a map, so Dart sees whatever fields toMap
                    // exposes.
                    result.success(schedule.toMap())
                }
                "stopNativeAlarmRing" -> {
                    result.success(LocalReminderTest.stopAlarmService(this))
                }
                "cancelNativeAlarmRing" -> {
                    val notificationId = call.argument<Int>("notificationId")
                    if (notificationId == null) {
                        result.error("INVALID_ARGUMENT", "notificationId is required", null)
                        return@setMethodCallHandler
                    }
                    // Replies true whatever the cancel did, as long as notificationId was
                    // supplied.
                    AlarmNotifier.cancelNativeAlarmRing(this, notificationId)
                    result.success(true)
                }
                "cancelAllNativeAlarmRings" -> {
                    // Cancels every scheduled native ring first, then also stops the ring service
                    // so a ring already sounding ends too.
                    AlarmNotifier.cancelAllNativeAlarmRings(this)
                    LocalReminderTest.stopAlarmService(this)
                    result.success(true)
                }
                "listSystemRingtones" -> {
                    // The reply is sent asynchronously from a worker thread through runOnUiThread.
                    requestSystemRingtones(result)
                }
                "getRingtoneTitle" -> {
                    val uri = call.argument<String>("uri")
                    requestRingtoneTitle(result, uri)
                }
                "playSystemRingtone" -> {
                    val uri = call.argument<String>("uri")
                    // False when the uri is blank, cannot be parsed, no ringtone is found or
                    // playback throws.
                    result.success(playRingtone(uri))
                }
                "stopSystemRingtone" -> {
                    // Also cancels any pending preview stop that was scheduled.
                    stopRingtone()
                    result.success(true)
                }
                "getDefaultAlarmUri" -> {
                    // May return null when neither the settings value nor the system default
                    // yields a uri.
                    result.success(getDefaultAlarmUri())
                }
                "getDefaultNotificationUri" -> {
                    result.success(getDefaultNotificationUri())
                }
                "getNativeReminderScheduleDiagnostics" -> {
                    result.success(AlarmNotifier.getScheduleDiagnostics(this))
                }
                else -> result.notImplemented()
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            systemSettingsChannel,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "getAndroidStatus" -> {
                    result.success(buildAndroidStatus())
                }
                "playAlarmPreview" -> {
                    result.success(playAlarmPreview())
                }
                "openAlarmAudioSettings" -> {
                    result.success(openSoundSettings())
                }
                "openNotificationSettings" -> {
                    result.success(openNotificationSettings())
                }
                "openExactAlarmSettings" -> {
                    result.success(openExactAlarmSettings())
                }
                "openFullScreenIntentSettings" -> {
                    result.success(openFullScreenIntentSettings())
                }
                "openAlarmChannelSettings" -> {
                    result.success(openAlarmChannelSettings())
                }
                "openAlarmControlChannelSettings" -> {
                    result.success(openAlarmControlChannelSettings())
                }
                "openSilentChannelSettings" -> {
                    result.success(openSilentChannelSettings())
                }
                "openAutoStartSettings" -> {
                    result.success(openAutoStartSettings())
                }
                "openBatteryOptimizationSettings" -> {
                    result.success(openBatteryOptimizationSettings())
                }
                "openBatterySaverSettings" -> {
                    result.success(openBatterySaverSettings())
                }
                "isPowerSaveMode" -> {
                    // Answers with the current power save flag from PowerManager.
                    result.success(isPowerSaveMode2())
                }
                "openAppSettings" -> {
                    result.success(openAppSettings())
                }
                else -> result.notImplemented()
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            biometricDiagnosticsChannel,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "getBiometricStatus" -> {
                    result.success(buildBiometricStatus())
                }
                else -> result.notImplemented()
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            focusBackgroundAudioChannel,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "start" -> {
                    val filePath = call.argument<String>("filePath")
                    val title = call.argument<String>("title")
                    // A blank or missing filePath makes startFocusBackgroundAudio reply false
                    // without starting anything.
                    result.success(startFocusBackgroundAudio(filePath, title))
                }
                "resume" -> {
                    // Resume and pause succeed only while a service instance is running; stop can
                    // also fall back to stopService.
                    result.success(controlFocusBackgroundAudio("com.calrevan.reminder_app.focus_background_audio.RESUME"))
                }
                "pause" -> {
                    result.success(controlFocusBackgroundAudio("com.calrevan.reminder_app.focus_background_audio.PAUSE"))
                }
                "stop" -> {
                    result.success(controlFocusBackgroundAudio("com.calrevan.reminder_app.focus_background_audio.STOP"))
                }
                else -> result.notImplemented()
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            shareScreenshotChannel,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "saveImageToGallery" -> {
                    val path = call.argument<String>("path")
                    // A blank path is rejected here, before any background thread is started.
                    if (path.isNullOrBlank()) {
                        result.error(
                            "INVALID_ARGUMENT",
                            "path is required",
                            null,
                        )
                        return@setMethodCallHandler
                    }

                    // fileName and albumName are optional and go to the saver unchanged, null
                    // included.
                    requestSaveImageToGallery(
                        result = result,
                        path = path,
                        fileName = call.argument<String>("fileName"),
                        albumName = call.argument<String>("albumName"),
                    )
                }

                else -> result.notImplemented()
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            appSnapshotGuardChannel,
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "setEnabled" -> {
                    val enabled = call.argument<Boolean>("enabled")
                    // A missing enabled argument is an error; it is never treated as false.
                    if (enabled == null) {
                        result.error(
                            "INVALID_ARGUMENT",
                            "enabled is required",
                            null,
                        )
                    } else {
                        setScreenshotBlocked(enabled)
                        result.success(true)
                    }
                }

                else -> result.notImplemented()
            }
        }
    }

    override fun onDestroy() {
        // Stops the preview and removes its pending stop task, so a ringtone does not outlive the
        // activity.
        stopRingtone()
        super.onDestroy()
    }

    /**
     * Saves the image on a background thread; any exception is logged and reported to Dart as
     * false.
     */
    private fun requestSaveImageToGallery(
        result: MethodChannel.Result,
        path: String,
        fileName: String?,
        albumName: String?,
    ) {
        thread(name = "save-image-to-gallery") {
            val saved = runCatching {
                AndroidGallerySaver.saveImage(
                    applicationContext,
                    path,
                    fileName,
                    albumName,
                )
            }.onFailure { error ->
                Log.e("AndroidGallerySaver", "Failed to save image to gallery", error)
            }.getOrDefault(false)
            // The reply is posted back to the UI thread, where the channel handlers run, rather
            // than sent from the worker thread.
            runOnUiThread { replyBoolean(result, saved) }
        }
    }

    private fun replyBoolean(
        result: MethodChannel.Result,
        value: Boolean,
    ) {
        result.success(value)
    }

    /**
     * On Android 13 and later only the recents screenshot is toggled and FLAG_SECURE is not
     * touched. Below that, unblocking clears the flag at once, while blocking clears it as long as
     * the activity is resumed, so the visible screen stays capturable. The flag is added only when
     * not resumed, and onPause adds it on later pauses. For example, setEnabled(true) while in the
     * foreground leaves the flag clear until the next onPause.
     */
    private fun setScreenshotBlocked(blocked: Boolean) {
        screenshotBlocked = blocked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setRecentsScreenshotEnabled(!blocked)
            return
        }

        if (!blocked) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            return
        }

        if (activityResumed) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    override fun onResume() {
        // The flag is cleared below Android 13 on every resume, before super.onResume(), so the
        // window is only secured while paused.
        activityResumed = true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onResume()
    }

    override fun onPause() {
        // Added before super.onPause() and only when blocking was requested; on Android 13 and
        // later the recents setting already covers this.
        if (screenshotBlocked && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        activityResumed = false
        super.onPause()
    }

    private fun requestSystemRingtones(result: MethodChannel.Result) {
        thread(name = "list-system-ringtones") {
            // Any failure while querying ringtones is turned into an empty list rather than an
            // error.
            val ringtones = runCatching { listSystemRingtones() }.getOrDefault(emptyList())
            runOnUiThread { replyList(result, ringtones) }
        }
    }

    private fun replyList(
        result: MethodChannel.Result,
        value: List<Map<String, String>>,
    ) {
        result.success(value)
    }

    private fun requestRingtoneTitle(
        result: MethodChannel.Result,
        uri: String?,
    ) {
        thread(name = "resolve-ringtone-title") {
            // Any exception while resolving the title becomes a null reply.
            val title = runCatching { resolveRingtoneTitle(uri) }.getOrNull()
            runOnUiThread { replyString(result, title) }
        }
    }

    private fun replyString(
        result: MethodChannel.Result,
        value: String?,
    ) {
        result.success(value)
    }

    /**
     * Builds a flat map of reminder-related device state for Dart; some keys are filled with fixed
     * values on older releases and one key is present only on newer ones.
     */
    private fun buildAndroidStatus(): Map<String, Any?> {
        val values = hashMapOf<String, Any?>()
        values["sdkInt"] = Build.VERSION.SDK_INT
        values["notificationsEnabled"] = NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()

        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Before Android 12 there is no canScheduleExactAlarms API, so exact alarms are reported
        // as allowed.
        values["exactAlarmsAllowed"] =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.canScheduleExactAlarms()
            } else {
                true
            }

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        values["ignoringBatteryOptimizations"] =
            powerManager.isIgnoringBatteryOptimizations(packageName)

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
        val alarmMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
        val alarmStreamMuted = audioManager.isStreamMute(AudioManager.STREAM_ALARM)
        values["alarmStreamVolume"] = alarmVolume
        values["alarmStreamMaxVolume"] = alarmMaxVolume
        values["alarmStreamMuted"] = alarmStreamMuted
        // Audio counts as available only when the alarm stream is unmuted and above zero; volume 3
        // but muted gives false, and volume 0 unmuted also gives false.
        values["alarmAudioAvailable"] = !alarmStreamMuted && alarmVolume > 0

        // Notification channels exist only from Android 8, so the per-channel checks are limited
        // to that range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val alarmChannel = notificationManager.getNotificationChannel(alarmChannelId)
            values["alarmChannelExists"] = alarmChannel != null
            // Enabled means the channel exists and its importance is not IMPORTANCE_NONE; a
            // missing channel gives false and a null importance.
            values["alarmChannelEnabled"] =
                alarmChannel != null && alarmChannel.importance != NotificationManager.IMPORTANCE_NONE
            values["alarmChannelImportance"] = alarmChannel?.importance
            // A missing channel gives null?.sound, so sound is reported as not enabled.
            values["alarmChannelSoundEnabled"] = alarmChannel?.sound != null
            val alarmControlChannel = notificationManager.getNotificationChannel(alarmControlChannelId)
            values["alarmControlChannelExists"] = alarmControlChannel != null
            values["alarmControlChannelEnabled"] =
                alarmControlChannel != null && alarmControlChannel.importance != NotificationManager.IMPORTANCE_NONE
            values["alarmControlChannelImportance"] = alarmControlChannel?.importance

            val silentChannel = notificationManager.getNotificationChannel(silentChannelId)
            values["silentChannelExists"] = silentChannel != null
            values["silentChannelEnabled"] =
                silentChannel != null && silentChannel.importance != NotificationManager.IMPORTANCE_NONE
            values["silentChannelImportance"] = silentChannel?.importance
        } else {
            // Before Android 8 there are no channels, so every channel is reported as existing,
            // enabled and high importance.
            values["alarmChannelExists"] = true
            values["alarmChannelEnabled"] = true
            values["alarmChannelImportance"] = NotificationManager.IMPORTANCE_HIGH
            values["alarmChannelSoundEnabled"] = true
            values["alarmControlChannelExists"] = true
            values["alarmControlChannelEnabled"] = true
            values["alarmControlChannelImportance"] = NotificationManager.IMPORTANCE_HIGH
            values["silentChannelExists"] = true
            values["silentChannelEnabled"] = true
            values["silentChannelImportance"] = NotificationManager.IMPORTANCE_HIGH
        }

        // fullScreenIntentAllowed is written only on Android 14 and later, so on older releases
        // the key is absent rather than false.
        values["fullScreenIntentSupported"] = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            values["fullScreenIntentAllowed"] = notificationManager.canUseFullScreenIntent()
        }

        return values
    }

    /**
     * Collects biometric capability for diagnostics: hardware features, fingerprint enrolment,
     * keyguard security and the BiometricManager verdict per authenticator class, converted to
     * names.
     */
    private fun buildBiometricStatus(): Map<String, Any?> {
        val biometricManager = BiometricManager.from(this)
        // The safe cast yields null if the service is unavailable, and isDeviceSecure then reports
        // false.
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        val hasFingerprintFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
        // FEATURE_FACE is only queried from Android 10; earlier releases report no face hardware.
        val hasFaceFeature =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)
            } else {
                false
            }
        val fingerprintManager = getSystemService(FingerprintManager::class.java)
        // A null FingerprintManager or a SecurityException from the enrolment check both report
        // false.
        val fingerprintEnrolled =
            try {
                fingerprintManager?.hasEnrolledFingerprints() == true
            } catch (_: SecurityException) {
                false
            }

        val weakStatus =
            biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        val strongStatus =
            biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // DEVICE_CREDENTIAL on its own is checked only on Android 11 and later; elsewhere the
        // value stays null, and so does deviceCredentialStatus in the map.
        val credentialStatus =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                biometricManager.canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL)
            } else {
                null
            }

        return mapOf(
            "sdkInt" to Build.VERSION.SDK_INT,
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "isDeviceSecure" to (keyguardManager?.isDeviceSecure ?: false),
            "fingerprintHardwarePresent" to hasFingerprintFeature,
            "faceHardwarePresent" to hasFaceFeature,
            "fingerprintEnrolled" to fingerprintEnrolled,
            "weakStatus" to biometricStatusName(weakStatus),
            "strongStatus" to biometricStatusName(strongStatus),
            "deviceCredentialStatus" to credentialStatus?.let(::biometricStatusName),
        )
    }

    /**
     * Turns BiometricManager codes into stable names for Dart; any other code is returned as its
     * number with a prefix, so 42 becomes code_42.
     */
    private fun biometricStatusName(status: Int): String {
        return when (status) {
            BiometricManager.BIOMETRIC_SUCCESS -> "success"
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> "none_enrolled"
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> "hw_unavailable"
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> "no_hardware"
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> "security_update_required"
            BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> "unknown"
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> "unsupported"
            else -> "code_$status"
        }
    }

    /**
     * Keys are uris in an insertion-ordered map, so a uri found under several types keeps the
     * title from the first type that produced it. The order is notification, then alarm, then
     * incoming-call tones, and each later type is read only while the cap is not reached. Results
     * are sorted by lowercased title and returned as uri and title maps.
     */
    private fun listSystemRingtones(): List<Map<String, String>> {
        val ringtones = linkedMapOf<String, String>()
        collectRingtones(ringtones, RingtoneManager.TYPE_NOTIFICATION, "通知铃声")
        if (ringtones.size < maxRingtoneCount) {
            collectRingtones(ringtones, RingtoneManager.TYPE_ALARM, "闹钟铃声")
        }
        if (ringtones.size < maxRingtoneCount) {
            collectRingtones(ringtones, RingtoneManager.TYPE_RINGTONE, "来电铃声")
        }
        // The three system defaults are added only when no ringtone at all was collected.
        if (ringtones.isEmpty()) {
            addDefaultRingtones(ringtones)
        }
        return ringtones.entries
            .sortedBy { it.value.lowercase() }
            .map { (uri, title) -> mapOf("uri" to uri, "title" to title) }
    }

    /**
     * Each entry uses the same text for title and fallback, so the label shown is always that
     * text; blank or missing uris are skipped by addRingtoneEntry.
     */
    private fun addDefaultRingtones(target: MutableMap<String, String>) {
        addRingtoneEntry(
            target = target,
            uri = getDefaultNotificationUri(),
            title = "系统默认通知铃声",
            fallbackTitle = "系统默认通知铃声",
        )
        addRingtoneEntry(
            target = target,
            uri = getDefaultAlarmUri(),
            title = "系统默认闹钟铃声",
            fallbackTitle = "系统默认闹钟铃声",
        )
        // The configured ringtone setting wins; when it is blank or null, the system default
        // ringtone uri is used instead.
        val ringtoneUri = Settings.System.getString(contentResolver, Settings.System.RINGTONE)
            ?.takeIf { it.isNotBlank() }
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)?.toString()
        addRingtoneEntry(
            target = target,
            uri = ringtoneUri,
            title = "系统默认来电铃声",
            fallbackTitle = "系统默认来电铃声",
        )
    }

    /**
     * runCatching is inline, so the return on a null cursor leaves collectRingtones; any exception
     * stops collection for this type without reaching the caller, and use closes the cursor either
     * way.
     */
    private fun collectRingtones(
        target: MutableMap<String, String>,
        type: Int,
        fallbackTitle: String,
    ) {
        runCatching {
            val manager = RingtoneManager(this)
            manager.setType(type)
            val ringtoneCursor = manager.cursor ?: return
            ringtoneCursor.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows whose uri cannot be resolved are skipped rather than stopping the loop.
                    val uri = manager.getRingtoneUri(cursor.position)?.toString() ?: continue
                    // A title that cannot be read becomes null, and addRingtoneEntry then falls
                    // back to the type label.
                    val title = runCatching { cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX) }.getOrNull()?.trim()
                    addRingtoneEntry(
                        target = target,
                        uri = uri,
                        title = title,
                        fallbackTitle = fallbackTitle,
                    )
                    // The cap is checked after each row, so collection stops as soon as the map
                    // holds 120 entries.
                    if (target.size >= maxRingtoneCount) {
                        break
                    }
                }
            }
        }
    }

    /**
     * Adds one uri-to-title pair while keeping three rules: blank or null uris are ignored, an
     * existing uri is never overwritten, and a blank or null title is replaced by fallbackTitle.
     */
    private fun addRingtoneEntry(
        target: MutableMap<String, String>,
        uri: String?,
        title: String?,
        fallbackTitle: String,
    ) {
        val ringtoneUri = uri?.takeIf { it.isNotBlank() } ?: return
        if (target.containsKey(ringtoneUri)) {
            return
        }
        target[ringtoneUri] = title?.trim()?.takeIf { it.isNotBlank() } ?: fallbackTitle
    }

    /**
     * Returns null for a blank uri, a parse failure or a missing ringtone; exceptions from
     * getTitle reach requestRingtoneTitle, which turns them into null.
     */
    private fun resolveRingtoneTitle(uri: String?): String? {
        val rawUri = uri?.takeIf { it.isNotBlank() } ?: return null
        val parsed = runCatching { Uri.parse(rawUri) }.getOrNull() ?: return null
        val ringtone = runCatching { RingtoneManager.getRingtone(this, parsed) }.getOrNull() ?: return null
        return ringtone.getTitle(this)
    }

    /**
     * Plays one ringtone at a time and reports whether playback started; audioAttributes is
     * applied only when given, as the alarm preview does.
     */
    private fun playRingtone(
        uri: String?,
        audioAttributes: AudioAttributes? = null,
    ): Boolean {
        val rawUri = uri?.takeIf { it.isNotBlank() } ?: return false
        val parsed = runCatching { Uri.parse(rawUri) }.getOrNull() ?: return false
        val ringtone = runCatching { RingtoneManager.getRingtone(this, parsed) }.getOrNull() ?: return false

        return runCatching {
            // Stopping first also removes any pending preview stop, so an earlier timer cannot cut
            // off this ringtone.
            stopRingtone()
            if (audioAttributes != null) {
                ringtone.audioAttributes = audioAttributes
            }
            // Looping can only be set from Android 9; it is forced off so the tone plays once
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.isLooping = false
            }
            ringtone.play()
            // Stored only after play() returns; if play throws, nothing is tracked and false is
            // returned.
            currentRingtone = ringtone
            true
        }.getOrDefault(false)
    }

    /**
     * Safe to call repeatedly: it cancels the pending stop, ignores errors from stop(), and clears
     * the reference.
     */
    private fun stopRingtone() {
        mainHandler.removeCallbacks(stopRingtoneTask)
        runCatching { currentRingtone?.stop() }
        currentRingtone = null
    }

    /**
     * The alarm sound setting wins; when it is blank, the system default alarm uri is used, and
     * the result is null if both are missing.
     */
    private fun getDefaultAlarmUri(): String? {
        val explicitDefault = Settings.System.getString(contentResolver, Settings.System.ALARM_ALERT)
        if (!explicitDefault.isNullOrBlank()) {
            return explicitDefault
        }

        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)?.toString()
    }

    /**
     * After the setting, the default notification uri is tried, then the alarm default, then the
     * ringtone default.
     */
    private fun getDefaultNotificationUri(): String? {
        val explicitDefault =
            Settings.System.getString(contentResolver, Settings.System.NOTIFICATION_SOUND)
        if (!explicitDefault.isNullOrBlank()) {
            return explicitDefault
        }

        return (
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            )?.toString()
    }

    /**
     * Plays the default alarm sound on the alarm usage, falling back to the notification and then
     * ringtone defaults. The five-second stop is posted only when playback started; because
     * playRingtone clears any earlier timer first, each repeated preview gets the full duration.
     */
    private fun playAlarmPreview(): Boolean {
        val previewUri = getDefaultAlarmUri()
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)?.toString()
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)?.toString()

        val attributes =
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

        return playRingtone(previewUri, attributes).also { played ->
            if (played) {
                mainHandler.postDelayed(
                    stopRingtoneTask,
                    ringtonePreviewDurationMs,
                )
            }
        }
    }

    /**
     * Path and title are trimmed first, so a path of only spaces counts as empty and returns
     * false.
     */
    private fun startFocusBackgroundAudio(filePath: String?, title: String?): Boolean {
        val audioFilePath = filePath?.trim()
        val audioTitle = title?.trim()
        if (audioFilePath.isNullOrEmpty()) {
            return false
        }

        // When a service instance already exists, the file is handed to it directly and true is
        // returned without sending an intent.
        val service = FocusBackgroundAudioService.getInstance()
        if (service != null) {
            service.playFile(audioFilePath, audioTitle)
            return true
        }

        val intent = Intent(this, FocusBackgroundAudioService::class.java).apply {
            action = "com.calrevan.reminder_app.focus_background_audio.START"
            putExtra("filePath", audioFilePath)
            putExtra("title", audioTitle)
        }
        // True means only that startForegroundService did not throw, not that playback began.
        return runCatching {
            ContextCompat.startForegroundService(this, intent)
        }.onFailure { error ->
            Log.w(focusAudioLogTag, "start focus background audio failed: ${error.message}", error)
        }.map { true }.getOrDefault(false)
    }

    /**
     * A running instance decides the result for any action; without one, every action except STOP
     * is refused with false.
     */
    private fun controlFocusBackgroundAudio(action: String): Boolean {
        val service = FocusBackgroundAudioService.getInstance()
        if (service != null) {
            return service.handleAction(action)
        }
        if (action != "com.calrevan.reminder_app.focus_background_audio.STOP") {
            Log.w(focusAudioLogTag, "ignore background audio action because service is not running: $action")
            return false
        }

        val intent = Intent(this, FocusBackgroundAudioService::class.java)
        // Returns the stopService result, which is false when no matching service was running, or
        // false if the call threw.
        return runCatching {
            stopService(intent)
        }.onFailure { error ->
            Log.w(focusAudioLogTag, "stop focus background audio failed: ${error.message}", error)
        }.getOrDefault(false)
    }

    /**
     * Intents are tried in order until one resolves and starts; these are launched without
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private fun openSoundSettings(): Boolean {
        val intents = arrayOf(
            Intent(Settings.ACTION_SOUND_SETTINGS),
            Intent(Settings.ACTION_SETTINGS),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri()),
        )
        return startAnyIntentWithoutNewTask(*intents)
    }

    private fun openNotificationSettings(): Boolean {
        // From Android 8 the app notification page is opened; earlier releases go to the app
        // details page.
        val primaryIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                }
            } else {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri())
            }

        return startAnySettingsIntent(primaryIntent)
    }

    private fun openExactAlarmSettings(): Boolean {
        // Before Android 12 there is no exact alarm permission page, so the app details page is
        // opened instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return openAppSettings()
        }

        val primaryIntent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, buildPackageUri())
        return startAnySettingsIntent(
            primaryIntent,
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri()),
        )
    }

    private fun openFullScreenIntentSettings(): Boolean {
        // Before Android 14 the full-screen permission page does not exist, so this falls back to
        // app notification settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return openNotificationSettings()
        }

        return startAnySettingsIntent(
            Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, buildPackageUri()),
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                Settings.EXTRA_APP_PACKAGE,
                packageName,
            ),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri()),
        )
    }

    /**
     * Unlike the control and silent variants, this does not check that the alarm channel exists
     * before targeting it.
     */
    private fun openAlarmChannelSettings(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return openNotificationSettings()
        }

        val primaryIntent =
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, alarmChannelId)
            }

        return startAnySettingsIntent(
            primaryIntent,
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                Settings.EXTRA_APP_PACKAGE,
                packageName,
            ),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri()),
        )
    }

    private fun openAlarmControlChannelSettings(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return openNotificationSettings()
        }

        val manager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(alarmControlChannelId)
        // A missing channel goes straight to app notification settings instead of a page for a
        // channel that does not exist.
        if (channel == null) {
            return openNotificationSettings()
        }

        val primaryIntent =
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, alarmControlChannelId)
            }

        return startAnySettingsIntent(
            primaryIntent,
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                Settings.EXTRA_APP_PACKAGE,
                packageName,
            ),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri()),
        )
    }

    private fun openSilentChannelSettings(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return openNotificationSettings()
        }

        val manager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(silentChannelId)
        // Same rule as the control channel: without the channel, app notification settings are
        // opened.
        if (channel == null) {
            return openNotificationSettings()
        }

        val primaryIntent =
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, silentChannelId)
            }

        return startAnySettingsIntent(
            primaryIntent,
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(
                Settings.EXTRA_APP_PACKAGE,
                packageName,
            ),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri()),
        )
    }

    private fun openAppSettings(): Boolean {
        return startAnySettingsIntent(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri()),
        )
    }

    /**
     * For one manufacturer, matched by name ignoring case, a vendor auto-start action is tried
     * before the app details page; every other device gets only the app details page.
     */
    private fun openAutoStartSettings(): Boolean {
        val fallbackIntent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri())
        if ("Xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)) {
            return startAnySettingsIntent(
                Intent("miui.intent.action.OP_AUTO_START"),
                fallbackIntent,
            )
        }

        return startAnySettingsIntent(fallbackIntent)
    }

    /**
     * Same three pages as openBatterySaverSettings, tried in a different order.
     */
    private fun openBatteryOptimizationSettings(): Boolean {
        return startAnySettingsIntent(
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
            Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri()),
        )
    }

    private fun openBatterySaverSettings(): Boolean {
        return startAnySettingsIntent(
            Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS),
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(buildPackageUri()),
        )
    }

    private fun isPowerSaveMode2(): Boolean {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isPowerSaveMode;
    }

    /**
     * any stops at the first intent that starts, so later intents are only tried when earlier ones
     * cannot be resolved or throw.
     */
    private fun startAnySettingsIntent(vararg intents: Intent): Boolean {
        return intents.any(::startSettingsActivity)
    }

    private fun startAnyIntentWithoutNewTask(vararg intents: Intent): Boolean {
        return intents.any { startSettingsActivity(it, addNewTask = false) }
    }

    /**
     * NEW_TASK is added by default and changes the passed intent itself. An unresolvable intent
     * returns false before startActivity is called, and any other exception is logged and also
     * gives false.
     */
    private fun startSettingsActivity(intent: Intent, addNewTask: Boolean = true): Boolean {
        return try {
            if (addNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (intent.resolveActivity(packageManager) == null) {
                Log.i("Settings", "No activity found for action=${intent.action} data=${intent.data}")
                return false
            }
            startActivity(intent)
            true
        } catch (error: Exception) {
            Log.w("Settings", "Failed to open settings: ${error.message}", error)
            false
        }
    }

    private fun buildPackageUri(): Uri {
        // Builds the package: scheme uri that the app details and per-package permission screens
        // take as data.
        return Uri.parse("package:$packageName")
    }

    private fun readMetaData(key: String): String? {
        // Returns null when the package lookup fails, the application has no meta-data bundle, or
        // the key is absent.
        return try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                .metaData
                ?.getString(key)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("Umeng", "Failed to get meta-data: $key", e)
            null
        }
    }
}

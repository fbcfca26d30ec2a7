/*
 * Runs an alarm ring as a foreground service: a START intent promotes it with an ongoing
 * notification, takes a wake lock, arms a timeout and plays a looping sound through ExoPlayer once
 * transient audio focus is granted. The fields idle, generation, alarmId, deviceTestToken and
 * notificationId describe the current ring. A START while ringing replaces that ring in place, and
 * a new generation is captured by the player and focus listeners built afterwards. A ring normally
 * ends in stopRinging, which releases player, focus and wake lock, may post a plain notification
 * and stops the service; onDestroy repeats the releases for a ring that never went through it. The
 * companion holds the live instance so outside code can stop the ring on the main thread.
 */
package com.calrevan.reminder_app

import android.app.Notification
import android.app.Service
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import app.permissions.PermissionHelper

import java.util.UUID

import alarmring.AlarmPlayerListener
import alarmring.AlarmRingEntry
import alarmring.AudioFocusListener
import alarmring.EffectiveMode
import alarmring.LocalAlarmRingScheduler
import alarmring.LocalReminderTest
import alarmring.RingMode

import app.widget.LocaleProvider.getLocalizedString
import app.widget.NotificationSounds

class LocalAlarmRingService : Service() {
    private var player: ExoPlayer? = null
    private var audioFocusListener: AudioFocusListener? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Main-looper handler that runs the ring timeout and any stops posted from other threads.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null while the ring is a device test: the timeout drops to 20 s, and stop reasons go to
     * LocalReminderTest.stopTestWithCode instead of recordStage.
     */
    @JvmField
    var deviceTestToken: String? = null

    /**
     * Owner key from the payload, or, for a test ring without one, the owner stored in the
     * local_alarm_ring_control preferences.
     */
    @JvmField
    var owner: String? = null

    /**
     * Random UUID for each ring and null when idle; buildNotification adds the stop action and
     * delete intent only while it is set.
     */
    @JvmField
    var alarmId: String? = null
    /**
     * Incremented for each accepted START; ensurePlayer and requestAudioFocus hand the current
     * value to the listeners they create.
     */
    @JvmField
    var generation: Int = 0
    /**
     * Reset to false for each new ring and read by stopRinging to choose whether the fallback
     * notification alerts.
     */
    @JvmField
    var playbackStarted: Boolean = false

    /**
     * Taken from the START intent, defaulting to 7815. The foreground notification is always
     * posted as 7815, while this value goes to recorded stages, tap intents and the fallback
     * notification.
     */
    @JvmField
    var notificationId: Int = 7815
    private var title: String = ""
    private var content: String = ""
    private var payload: String? = null
    /**
     * True when no ring is active; an accepted START sets it false, and only stopRinging sets it
     * back to true.
     */
    @JvmField
    var idle: Boolean = true

    // Ends the ring when the ring duration has passed.
    private val timeoutTask = Runnable { stopRinging("timeout", deviceTestToken == null) }

    /**
     * Returns the existing player or builds one with alarm usage. The false flag keeps ExoPlayer
     * from managing focus itself, since requestAudioFocus does that, and REPEAT_MODE_ONE loops the
     * sound until the player is released.
     */
    private fun ensurePlayer(): ExoPlayer {
        player?.let { return it }
        val myGeneration = generation
        val attributes = androidx.media3.common.AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_SONIFICATION)
            .setUsage(C.USAGE_ALARM)
            .build()
        val newPlayer = ExoPlayer.Builder(this).setAudioAttributes(attributes, false).build()
        newPlayer.repeatMode = Player.REPEAT_MODE_ONE
        newPlayer.addListener(AlarmPlayerListener(myGeneration, this))
        player = newPlayer
        return newPlayer
    }

    /**
     * Publishes this object as the companion instance and makes sure the alarm channel exists
     * before any notification is built.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        title = getLocalizedString(this, R.string.alarm_bell_title)
        content = title
        LocalReminderTest.ensureAlarmChannel(this)
    }

    /**
     * If the service is destroyed mid-ring, idle is still false and stopRinging never ran, so the
     * stop is recorded as service_destroyed here and a test run ends with that code.
     */
    override fun onDestroy() {
        alarmId = null
        // Clears the shared reference only if it still points at this object, so a newer instance
        // stays in place.
        if (instance === this) instance = null
        // Cancels a pending timeout so it cannot call stopRinging after teardown.
        mainHandler.removeCallbacks(timeoutTask)
        if (!idle) {
            LocalReminderTest.instance.recordStage(this, "stopped", "service_destroyed", notificationId)
            if (deviceTestToken != null) {
                LocalReminderTest.stopTestWithCode(this, "service_destroyed")
            }
        }
        releasePlayer()
        releaseAudioFocus()
        releaseWakeLock()
        // runCatching keeps a failure to leave foreground from skipping the callbacks and
        // super.onDestroy.
        runCatching {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        LocalReminderTest.invokeCallbacks()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any intent other than START is ignored, and the service stops only when no ring is
        // active, so a stray start cannot end a ring.
        if (intent?.action != "com.calrevan.reminder_app.local_alarm_ring.START") {
            if (idle) stopSelfResult(startId)
            return START_NOT_STICKY
        }
        // Promotion comes before every other check. When idle, the placeholder shows the default
        // title twice and has no stop action because alarmId is null; during a ring it keeps the
        // current text.
        try {
            val initialTitle = if (idle) getLocalizedString(this, R.string.alarm_bell_title) else title
            val notification = buildNotification(
                initialTitle,
                if (idle) initialTitle else content,
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(7815, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                startForeground(7815, notification)
            }
        } catch (error: Exception) {
            Log.e("LocalAlarmRing", "promote native alarm service failed", error)
            LocalReminderTest.instance.recordStage(
                this,
                "error",
                "foreground_promotion_failed",
                notificationId,
            )
            // An idle service only ends this start, while a ringing one is torn down through
            // stopRinging.
            if (idle) stopSelfResult(startId)
            else stopRinging("foreground_promotion_failed", deviceTestToken == null)
            return START_NOT_STICKY
        }

        val ringTimeoutTask = timeoutTask
        val handler = mainHandler
        val token = intent.getStringExtra("deviceTestToken")

        // Without permission for the alarm notification the ring could not be controlled, so it is
        // refused. A running ring stops without a fallback notification, while an idle service
        // records the error under the intent's id, ends the test only if the token's test is still
        // active, and stops.
        if (!LocalReminderTest.canShowAlarmNotification(this)) {
            if (!idle) {
                LocalReminderTest.instance.recordStage(
                    this,
                    "error",
                    "control_notification_unavailable",
                    notificationId,
                )
                stopWithReason(
                    service = this,
                    reason = "control_notification_unavailable",
                )
            } else {
                val failedNotificationId = intent.getIntExtra(
                    "notificationId",
                    7815,
                )
                if (token == null) {
                    LocalReminderTest.instance.recordStage(
                        this,
                        "error",
                        "control_notification_unavailable",
                        failedNotificationId,
                    )
                } else if (LocalReminderTest.instance.isTestActiveForToken(this, token)) {
                    LocalReminderTest.instance.recordStage(
                        this,
                        "error",
                        "control_notification_unavailable",
                        failedNotificationId,
                    )
                    LocalReminderTest.stopTestWithCode(
                        this,
                        "control_notification_unavailable",
                    )
                }
                stopSelfResult(startId)
            }
            return START_NOT_STICKY
        }

        // A token whose test is no longer active is dropped without touching a current ring.
        if (token != null && !LocalReminderTest.instance.isTestActiveForToken(this, token)) {
            if (idle) stopSelfResult(startId)
            return START_NOT_STICKY
        }

        // A test never replaces a running ring: the test ends with ring_busy and the current ring
        // keeps sounding.
        if (!idle && token != null) {
            LocalReminderTest.stopTestWithCode(this, "ring_busy")
            return START_NOT_STICKY
        }

        // From here the START is accepted, and the new generation is what this ring's player and
        // focus listeners capture.
        generation += 1
        playbackStarted = false

        // The old ring is recorded as replaced and its player, focus and wake lock are freed. idle
        // stays false and stopRinging is not called, so no fallback notification is posted for it.
        if (!idle) {
            LocalReminderTest.instance.recordStage(this, "stopped", "replaced", notificationId)
            if (deviceTestToken != null) {
                LocalReminderTest.stopTestWithCode(this, "replaced")
            }
            releasePlayer()
            releaseAudioFocus()
            releaseWakeLock()
        }

        deviceTestToken = token
        alarmId = UUID.randomUUID().toString()
        idle = false
        // Example: an intent without a notificationId extra rings under 7815, and blank title or
        // content extras fall back to the localized default.
        notificationId = intent.getIntExtra(
            "notificationId",
            7815,
        )
        title = intent.getStringExtra("title")
            ?.takeIf { it.isNotBlank() }
            ?: getLocalizedString(this, R.string.alarm_bell_title)
        content = intent.getStringExtra("content")
            ?.takeIf { it.isNotBlank() }
            ?: getLocalizedString(this, R.string.alarm_bell_title)
        payload = intent.getStringExtra("payload")
        // A key from buildOwnerKey wins; only a test ring falls back to the stored owner, and a
        // regular ring without a key gets null.
        owner = PermissionHelper.buildOwnerKey(payload) ?: if (deviceTestToken != null) {
            getSharedPreferences(
                "local_alarm_ring_control",
                MODE_PRIVATE,
            ).getString("owner", null)
        } else {
            null
        }
        // Listeners are told of the new ring after all its fields are set and before it sounds.
        LocalReminderTest.invokeCallbacks()

        try {
            // This second promotion replaces the placeholder with the ring's text, tap target and
            // stop action, since alarmId is now set.
            val notification = buildNotification(title, content)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(7815, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                startForeground(7815, notification)
            }
            LocalReminderTest.recordEvent(this, notificationId, "service_started")
            // The wake lock outlasts the timeout: it is held for 190 s against 180 s for a regular
            // ring or 20 s for a test, so the timeout runs while the lock is still held.
            acquireWakeLock()
            // Removing first leaves at most one pending timeout per ring.
            handler.removeCallbacks(ringTimeoutTask)
            handler.postDelayed(
                ringTimeoutTask,
                if (deviceTestToken != null) {
                    20_000L
                } else {
                    180_000L
                },
            )
            // Failures inside startSound are handled there through stopRinging; anything thrown
            // before it lands in the catch below.
            startSound(intent.getStringExtra("soundUri"))
        } catch (error: Exception) {
            LocalReminderTest.instance.recordStage(
                this,
                "error",
                "foreground_service_failed",
                notificationId,
            )
            Log.e("LocalAlarmRing", "native alarm foreground service failed", error)
            stopRinging("foreground_service_failed", deviceTestToken == null)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Builds the ongoing, silent notification, since the sound comes from the player, with
     * PRIORITY_MAX and VISIBILITY_PUBLIC. The tap intent carries the ring's alarmId when one
     * exists, but the full-screen intent never does. The delete intent and the stop action, both
     * control intents for that alarmId, are added only during a ring.
     */
    private fun buildNotification(
        title: String,
        body: String,
    ): Notification {
        val ringAlarmId = alarmId
        val builder = NotificationCompat.Builder(this, "reminder_native_alarm_ring")
        // getIdentifier returns 0 when there is no app_icon drawable, and then the application
        // icon is used.
        val iconId = resources.getIdentifier("app_icon", "drawable", packageName)
        builder.setSmallIcon(if (iconId == 0) applicationInfo.icon else iconId)
        builder.setContentTitle(title)
        builder.setContentText(getLocalizedString(this, R.string.alarm_ring_body, body))
        builder.setCategory("alarm")
        builder.setPriority(2)
        builder.setVisibility(1)
        builder.setOngoing(true)
        builder.setOnlyAlertOnce(true)
        builder.setSilent(true)
        builder.setContentIntent(LocalAlarmRingScheduler.createTapIntent(
            this,
            notificationId,
            payload,
            ringAlarmId,
            ringAlarmId != null,
        ))
        builder.setFullScreenIntent(LocalAlarmRingScheduler.createTapIntent(this, notificationId, payload, null, false), true)
        if (ringAlarmId != null) {
            builder.setDeleteIntent(PermissionHelper.createAlarmControlIntent(this, ringAlarmId, true))
            val actionIconId = resources.getIdentifier("app_icon", "drawable", packageName)
            val stopLabel = getLocalizedString(this, R.string.alarm_bell_stop)
            builder.addAction(
                if (actionIconId == 0) applicationInfo.icon else actionIconId,
                stopLabel,
                PermissionHelper.createAlarmControlIntent(this, ringAlarmId, false),
            )
        }
        return builder.build()
    }

    /**
     * Picks the sound in order: the given URI, then the system alarm alert setting, then the
     * default alarm, notification or ringtone URI. With none, the ring stops as
     * sound_uri_unavailable. Example: an android.resource URI for this package at raw/chime, with
     * no raw resource named chime, becomes the bundled sound, while other schemes or packages pass
     * unchecked.
     */
    private fun startSound(rawUri: String?) {
        var uri = rawUri
            ?.takeIf { it.isNotBlank() }
            ?.let {
                // A parse failure yields null and falls through to the system choices.
                runCatching { Uri.parse(it) }.getOrNull()
            }
        if (uri != null) {
            val segments = uri.pathSegments
            if (uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
                uri.authority == packageName &&
                segments.size == 2 &&
                segments[0] == "raw"
            ) {
                val resourceId = resources.getIdentifier(segments[1], "raw", packageName)
                if (resourceId == 0) {
                    // Fall back to the bundled sound when the raw resource is missing.
                    uri = Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName +
                            "/raw/" + resources.getResourceEntryName(R.raw.teacher_leave),
                    )
                }
            }
        }
        if (uri == null) {
            val system = Settings.System.getString(
                contentResolver,
                Settings.System.ALARM_ALERT,
            )?.takeIf { it.isNotBlank() }
            // A non-blank setting that fails to parse leaves uri null, and the RingtoneManager
            // defaults are then not tried.
            uri = if (system != null) {
                runCatching { Uri.parse(system) }.getOrNull()
            } else {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            }
        }
        if (uri == null) {
            Log.e("LocalAlarmRing", "no alarm sound uri available")
            LocalReminderTest.instance.recordStage(this, "error", "sound_uri_unavailable", notificationId)
            stopRinging("sound_uri_unavailable", deviceTestToken == null)
            return
        }
        try {
            // Focus is requested before any player exists, so a denied request stops the ring
            // without building one.
            val focusResult = requestAudioFocus()
            LocalReminderTest.instance.recordStage(this, "focus", focusResult.toString(), notificationId)
            if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                stopRinging("audio_focus_denied", deviceTestToken == null)
                return
            }
            val ringPlayer = ensurePlayer()
            ringPlayer.setMediaItem(MediaItem.fromUri(uri))
            ringPlayer.prepare()
            // Only the request is made here; errors the player raises later are not caught by this
            // block.
            ringPlayer.playWhenReady = true
            Log.i("LocalAlarmRing", "native alarm ring playback requested")
        } catch (error: Throwable) {
            LocalReminderTest.instance.recordStage(this, "error", "player_request_failed", notificationId)
            Log.e("LocalAlarmRing", "native alarm ring playback failed: ${error.message}", error)
            stopRinging("player_request_failed", deviceTestToken == null)
        }
    }

    /**
     * Not reference-counted, so a single release frees it however often acquire ran; the 190 s
     * timeout bounds it even if release never happens.
     */
    private fun acquireWakeLock() {
        if (wakeLock?.isHeld == true) return
        wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager)
            .newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "$packageName:LocalAlarmRing",
            )
            .apply {
                setReferenceCounted(false)
                acquire(190_000L)
            }
    }

    /**
     * Requests transient focus with alarm usage and keeps the listener, and on API 26+ the
     * request, in fields, because releaseAudioFocus must abandon with the same objects. The
     * listener captures this ring's generation, id and token. Returns the AudioManager result code
     * that startSound compares with AUDIOFOCUS_REQUEST_GRANTED.
     */
    private fun requestAudioFocus(): Int {
        val myGeneration = generation
        val myNotificationId = notificationId
        val myToken = deviceTestToken
        val listener = AudioFocusListener(
            this,
            myGeneration,
            myNotificationId,
            myToken,
        )
        audioFocusListener = listener
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(attributes)
                .setOnAudioFocusChangeListener(listener, mainHandler)
                .build()
            audioFocusRequest = request
            manager.requestAudioFocus(request)
        } else {
            @Suppress("DEPRECATION")
            manager.requestAudioFocus(
                listener,
                AudioManager.STREAM_ALARM,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
            )
        }
    }

    /**
     * Ends the current ring; calls while idle return at once, so paths that overlap, such as a
     * timeout and a user stop, take effect once. Internal failures and the timeout pass
     * showFailure true only for rings without a test token.
     */
    fun stopRinging(
        reason: String,
        showFailure: Boolean,
    ) {
        if (idle) return
        idle = true
        alarmId = null
        // Callbacks run after idle and alarmId are cleared, so they see the stopped state.
        LocalReminderTest.invokeCallbacks()
        if (deviceTestToken != null) {
            LocalReminderTest.stopTestWithCode(this, reason)
        } else {
            LocalReminderTest.instance.recordStage(this, "stopped", reason, notificationId)
        }
        mainHandler.removeCallbacks(timeoutTask)
        releasePlayer()
        releaseAudioFocus()
        releaseWakeLock()
        runCatching {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        // The reminder stays as a notification. It alerts unless the ring timed out or playback
        // started (AlarmPlayerListener sets playbackStarted: the ring was heard).
        if (showFailure) {
            LocalAlarmRingScheduler.showNotification(
                this,
                AlarmRingEntry(
                    notificationId,
                    System.currentTimeMillis(),
                    title,
                    content,
                    payload,
                    null,
                    RingMode.REGULAR,
                    EffectiveMode.REGULAR,
                    null,
                    NotificationSounds.getSelectedSoundKey(this),
                ),
                reason != "timeout" && !playbackStarted,
            )
        }
        // onDestroy then finds idle true and skips recording the stop a second time.
        stopSelf()
    }

    /**
     * Stop and release errors are swallowed, and player is nulled either way so ensurePlayer
     * builds a fresh one for the next ring.
     */
    private fun releasePlayer() {
        player?.let {
            runCatching {
                it.stop()
                it.release()
            }
        }
        player = null
    }

    /**
     * Abandons focus with the object that matches the API path used to request it; both fields are
     * cleared even when no focus was held.
     */
    private fun releaseAudioFocus() {
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let(manager::abandonAudioFocusRequest)
        } else {
            @Suppress("DEPRECATION")
            audioFocusListener?.let(manager::abandonAudioFocus)
        }
        audioFocusRequest = null
        audioFocusListener = null
    }

    /**
     * Only a held lock is released, runCatching absorbs any release error, and the field is
     * cleared in every case.
     */
    private fun releaseWakeLock() {
        runCatching {
            if (wakeLock?.isHeld == true) wakeLock?.release()
        }
        wakeLock = null
    }

    companion object {
        /**
         * Volatile because stopWithReason may read it off the main thread; set in onCreate and
         * cleared in onDestroy.
         */
        @JvmField
        @Volatile
        var instance: LocalAlarmRingService? = null

        /** Ring-state callbacks (ReminderPlugin adds its own); LocalReminderTest.invokeCallbacks runs them. */
        @JvmField
        val listeners = linkedSetOf<() -> Unit>()

        /**
         * Stops whichever instance is live, with the given reason and no fallback notification.
         */
        fun stopWithReason(
            reason: String,
        ) {
            stopWithReason(
                service = instance,
                reason = reason,
            )
        }

        /**
         * The Java form of stopWithReason(service, reason): bit 2 of the Kotlin default-argument mask
         * asks for the default reason.
         */
        @JvmStatic
        fun stopWithReason(service: LocalAlarmRingService?, reason: String?, mask: Int) =
            stopWithReason(service, if (mask and 2 != 0 || reason == null) "user_stop" else reason)

        private fun stopWithReason(
            service: LocalAlarmRingService?,
            reason: String = "user_stop",
        ) {
            // Stops requested from outside never post the fallback notification. Does nothing when
            // no service is running. A stop from another thread runs on the main thread.
            if (service == null) return
            if (Looper.myLooper() == Looper.getMainLooper()) {
                service.stopRinging(reason, false)
            } else {
                service.mainHandler.post { service.stopRinging(reason, false) }
            }
        }
    }
}

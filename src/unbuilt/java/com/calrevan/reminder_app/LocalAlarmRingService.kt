package com.calrevan.reminder_app

import A0.Q_2
import A0.t_2
import A0.v_2

import M1.n_2

import android.app.Notification
import android.app.Service
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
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

import control.ControlChannelFinder

import h7.h_2

import java.util.UUID

import alarmring.LocalAlarmRingScheduler
import alarmring.LocalReminderTest
import reminder.PreAlarmMode
import reminder.ReminderNotification
import reminder.ReminderType
import reminder.RingFocusListener
import reminder.RingPlayerListener

import service.AlarmForeground

import t0.d_2
import t0.x_2

import app.widget.NotificationSounds
import util.getLocalizedString

import z.l_2

class LocalAlarmRingService : Service() {
    private var player: Q_2? = null
    private var audioFocusListener: RingFocusListener? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private var deviceTestToken: String? = null

    private var owner: String? = null

    private var alarmId: String? = null
    private var generation: Int = 0
    internal var failed: Boolean = false

    private var notificationId: Int = 7815
    private var title: String = ""
    private var content: String = ""
    private var payload: String? = null
    private var idle: Boolean = true

    // Ends the ring when the ring duration has passed.
    private val timeoutTask = Runnable { stopRinging("timeout", deviceTestToken == null) }

    private fun ensurePlayer(): v_2 {
        player?.let { return it }
        // The listener is given the generation current at build time, tying it to the ring that
        // created this player.
        val myGeneration = generation
        val builder = t_2(this)
        val attributes = d_2(4, 0, 4)
        h_2.t(!builder.x)
        builder.k = attributes
        h_2.t(!builder.x)
        val newPlayer = builder.a()
        newPlayer.O(1)
        newPlayer.n.a(RingPlayerListener(myGeneration, this))
        player = newPlayer
        return newPlayer
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        title = getLocalizedString(this, R.string.alarm_bell_title)
        content = title
        LocalReminderTest.initialize(this)
    }

    override fun onDestroy() {
        alarmId = null
        // The reference is cleared only if it still points to this service, so a newer instance is
        // not lost.
        if (instance === this) instance = null
        mainHandler.removeCallbacks(timeoutTask)
        // A ring still active at destruction is recorded as stopped, and a running test is ended.
        if (!idle) {
            LocalReminderTest.recordStage(this, "stopped", "service_destroyed", notificationId)
            if (deviceTestToken != null) {
                LocalReminderTest.stopTestWithCode(this, "service_destroyed")
            }
        }
        releasePlayer()
        releaseAudioFocus()
        releaseWakeLock()
        runCatching {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        LocalReminderTest.invokeCallbacks()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Intents without the start action never end an active ring; the service stops only when
        // it is idle.
        if (intent?.action != "com.calrevan.reminder_app.local_alarm_ring.START") {
            if (idle) stopSelfResult(startId)
            return START_NOT_STICKY
        }
        // Promotion to foreground happens before any request is checked, so the foreground start
        // is met even when the request is then rejected. When idle, alarmId is null, so this
        // notification has no stop action or delete intent.
        try {
            // While ringing, the current title and content are kept, so a request that is later
            // rejected leaves the visible ring unchanged.
            val initialTitle = if (idle) getLocalizedString(this, R.string.alarm_bell_title) else title
            val notification = buildNotification(
                initialTitle,
                if (idle) initialTitle else content,
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AlarmForeground.start(this, notification)
            } else {
                startForeground(7815, notification)
            }
        } catch (error: Exception) {
            Log.e("LocalAlarmRing", "promote native alarm service failed", error)
            LocalReminderTest.recordStage(
                this,
                "error",
                "foreground_promotion_failed",
                notificationId,
            )
            if (idle) stopSelfResult(startId)
            else stopRinging("foreground_promotion_failed", deviceTestToken == null)
            return START_NOT_STICKY
        }

        val ringTimeoutTask = timeoutTask
        val handler = mainHandler
        val token = intent.getStringExtra("deviceTestToken")

        // When ringing, the current ring is stopped. When idle, the failure is logged under the
        // intent's id, and a test is ended only if its token is still active.
        if (!LocalReminderTest.canShowAlarmNotification(this)) {
            if (!idle) {
                LocalReminderTest.recordStage(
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
                    LocalReminderTest.recordStage(
                        this,
                        "error",
                        "control_notification_unavailable",
                        failedNotificationId,
                    )
                } else if (LocalReminderTest.isTestActiveForToken(this, token)) {
                    LocalReminderTest.recordStage(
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

        // A test token whose test is no longer active is ignored without touching any current
        // ring.
        if (token != null && !LocalReminderTest.isTestActiveForToken(this, token)) {
            if (idle) stopSelfResult(startId)
            return START_NOT_STICKY
        }

        // A test never replaces a ringing alarm; the test is ended with "ring_busy" and the ring
        // goes on. A start without a token does replace it, below.
        if (!idle && token != null) {
            LocalReminderTest.stopTestWithCode(this, "ring_busy")
            return START_NOT_STICKY
        }

        // Every accepted start bumps the generation before the old player and focus are released.
        // Listeners built for the previous ring carry the older number.
        generation += 1
        failed = false

        if (!idle) {
            LocalReminderTest.recordStage(this, "stopped", "replaced", notificationId)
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
        // The owner comes from the payload. For a test without one, the saved owner is used
        // instead; otherwise it stays null.
        owner = ControlChannelFinder.buildOwnerKey(payload) ?: if (deviceTestToken != null) {
            getSharedPreferences(
                "local_alarm_ring_control",
                MODE_PRIVATE,
            ).getString("owner", null)
        } else {
            null
        }
        LocalReminderTest.invokeCallbacks()

        try {
            val notification = buildNotification(title, content)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AlarmForeground.start(this, notification)
            } else {
                startForeground(7815, notification)
            }
            LocalReminderTest.recordEvent(this, notificationId, "service_started")
            acquireWakeLock()
            // The old timeout is removed before posting, so a replaced ring cannot end the new one
            // early. Tests stop after 20 s, real alarms after 180 s.
            handler.removeCallbacks(ringTimeoutTask)
            handler.postDelayed(
                ringTimeoutTask,
                if (deviceTestToken != null) {
                    20_000L
                } else {
                    180_000L
                },
            )
            startSound(intent.getStringExtra("soundUri"))
        } catch (error: Exception) {
            LocalReminderTest.recordStage(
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

    private fun buildNotification(
        title: String,
        body: String,
    ): Notification {
        val ringAlarmId = alarmId
        val builder = l_2(this, "reminder_native_alarm_ring")
        // getIdentifier returns 0 when the drawable is missing, and the application icon is used
        // instead.
        val iconId = resources.getIdentifier("app_icon", "drawable", packageName)
        val notification = builder.G
        notification.icon = if (iconId == 0) applicationInfo.icon else iconId
        builder.e = l_2.c(title)
        builder.f = l_2.c(getLocalizedString(this, 2131820754, body))
        builder.x = "alarm"
        builder.k = 2
        builder.A = 1
        builder.d(2, true)
        builder.d(8, true)
        builder.H = true
        // While ringing, the first tap intent carries the alarm id; the second never does.
        builder.g = LocalAlarmRingScheduler.createTapIntent(
            this,
            notificationId,
            payload,
            ringAlarmId,
            ringAlarmId != null,
        )
        builder.h = LocalAlarmRingScheduler.createTapIntent(this, notificationId, payload, null, false)
        builder.d(128, true)
        // The stop action and delete intent exist only while a ring is active.
        if (ringAlarmId != null) {
            notification.deleteIntent = ControlChannelFinder.createStopIntent(this, ringAlarmId, true)
            val actionIconId = resources.getIdentifier("app_icon", "drawable", packageName)
            val stopLabel = getLocalizedString(this, R.string.alarm_bell_stop)
            builder.a(
                if (actionIconId == 0) applicationInfo.icon else actionIconId,
                ControlChannelFinder.createStopIntent(this, ringAlarmId, false),
                stopLabel,
            )
        }
        return builder.b()
    }

    private fun startSound(rawUri: String?) {
        // Sound order is: the given URI, then the system alarm setting, then the default alarm,
        // notification and ringtone sounds. A blank or unparseable URI counts as none.
        var uri = rawUri
            ?.takeIf { it.isNotBlank() }
            ?.let {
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
            uri = if (system != null) {
                // An unparseable system setting leaves uri null. The defaults are then not tried,
                // and the ring stops below.
                runCatching { Uri.parse(system) }.getOrNull()
            } else {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            }
        }
        if (uri == null) {
            Log.e("LocalAlarmRing", "no alarm sound uri available")
            LocalReminderTest.recordStage(this, "error", "sound_uri_unavailable", notificationId)
            stopRinging("sound_uri_unavailable", deviceTestToken == null)
            return
        }
        try {
            val focusResult = requestAudioFocus()
            LocalReminderTest.recordStage(this, "focus", focusResult.toString(), notificationId)
            // Without granted focus nothing is played, and the ring stops.
            if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                stopRinging("audio_focus_denied", deviceTestToken == null)
                return
            }
            val ringPlayer = ensurePlayer()
            (ringPlayer as n_2).j(x_2.b(uri))
            (ringPlayer as Q_2).G()
            ringPlayer.Z()
            ringPlayer.W(1, true)
            Log.i("LocalAlarmRing", "native alarm ring playback requested")
        } catch (error: Throwable) {
            LocalReminderTest.recordStage(this, "error", "player_request_failed", notificationId)
            Log.e("LocalAlarmRing", "native alarm ring playback failed: ${error.message}", error)
            stopRinging("player_request_failed", deviceTestToken == null)
        }
    }

    private fun acquireWakeLock() {
        if (wakeLock?.isHeld == true) return
        wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager)
            .newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "$packageName:LocalAlarmRing",
            )
            .apply {
                setReferenceCounted(false)
                // The lock is non-reference-counted, so the single release in releaseWakeLock
                // frees it. Its 190 s limit is 10 s longer than the longest ring timeout (180 s),
                // so the timeout fires while the lock is held, and the lock still lapses if no
                // stop ever runs.
                acquire(190_000L)
            }
    }

    private fun requestAudioFocus(): Int {
        val myGeneration = generation
        val myNotificationId = notificationId
        val myToken = deviceTestToken
        val listener = RingFocusListener(
            this,
            myGeneration,
            myNotificationId,
            myToken,
        )
        // The listener is kept so that before O the same object can be passed to
        // abandonAudioFocus.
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

    private fun stopRinging(
        reason: String,
        showFailure: Boolean,
    ) {
        // Several failure paths and the timeout can call this; the idle flag makes every call
        // after the first do nothing.
        if (idle) return
        idle = true
        // alarmId is cleared before the callbacks run, so they see the ring as over.
        alarmId = null
        LocalReminderTest.invokeCallbacks()
        if (deviceTestToken != null) {
            LocalReminderTest.stopTestWithCode(this, reason)
        } else {
            LocalReminderTest.recordStage(this, "stopped", reason, notificationId)
        }
        mainHandler.removeCallbacks(timeoutTask)
        releasePlayer()
        releaseAudioFocus()
        releaseWakeLock()
        runCatching {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
        // The notification is marked as a failure unless the ring timed out or failed was set.
        if (showFailure) {
            LocalAlarmRingScheduler.showNotification(
                this,
                ReminderNotification(
                    notificationId = notificationId,
                    ruleId = System.currentTimeMillis(),
                    title = title,
                    body = content,
                    payload = payload,
                    null,
                    type = ReminderType.REGULAR,
                    preAlarm = PreAlarmMode.REGULAR,
                    keySuffix = NotificationSounds.getSelectedSoundKey(this),
                ),
                isFailureNotification = reason != "timeout" && !failed,
            )
        }
        stopSelf()
    }

    private fun releasePlayer() {
        player?.let {
            // Release errors are swallowed, so player is nulled even if the player throws.
            runCatching {
                it.T()
                it.H()
            }
        }
        player = null
    }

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

    private fun releaseWakeLock() {
        runCatching {
            if (wakeLock?.isHeld == true) wakeLock?.release()
        }
        wakeLock = null
    }

    companion object {
        /**
         * Volatile because instance is read through stopWithReason, possibly off the main thread.
         */
        @Volatile
        private var instance: LocalAlarmRingService? = null
        private val activeServices = linkedSetOf<LocalAlarmRingService>()

        fun stopWithReason(
            reason: String,
        ) {
            stopWithReason(
                service = instance,
                reason = reason,
            )
        }

        private fun stopWithReason(
            service: LocalAlarmRingService?,
            reason: String = "user_stop",
        ) {
            // Stops requested from outside never post the fallback notification. Does nothing when
            // no service is running.
            service?.stopRinging(reason, false)
        }
    }
}

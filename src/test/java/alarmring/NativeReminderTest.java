package alarmring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.calrevan.reminder_app.DartSide;
import com.calrevan.reminder_app.LocalAlarmRingReceiver;
import com.calrevan.reminder_app.LocalAlarmRingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Map;

import app.permissions.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class NativeReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private static final String CHANNEL = "com.calrevan.reminder_app/local_alarm";
    private DartSide dart;

    @Before
    public void setUp() {
        // The app reads the wall clock; the host's alarm clock starts from it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        dart = new DartSide();
    }

    /** Dart schedules a reminder; without a requested mode, playSound chooses it. */
    private Map<?, ?> schedule(int id, long inMillis, boolean playSound) {
        return (Map<?, ?>) dart.call(CHANNEL, "scheduleNativeReminder", DartSide.args("notificationId", id,
                "triggerAtMillis", System.currentTimeMillis() + inMillis, "title", "Drink water", "content", "Two glasses",
                "payload", "{\"domain\":\"CN\",\"userId\":7}", "playSound", playSound)).value;
    }

    private Map<?, ?> targets() {
        return (Map<?, ?>) dart.call(CHANNEL, "getNativeReminderScheduleTargets", null).value;
    }

    private void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void regularReminderFiresAsANotificationAndLeavesTheSchedule() {
        Map<?, ?> result = schedule(11, 60_000, false);
        assertEquals("scheduled", result.get("outcome"));
        assertEquals("regular", result.get("requestedMode"));
        assertEquals("{\"domain\":\"CN\",\"userId\":7}", targets().get(11));
        assertEquals("INVALID_ARGUMENT", dart.call(CHANNEL, "scheduleNativeReminder",
                DartSide.args("triggerAtMillis", System.currentTimeMillis() + 60_000)).errorCode);

        advance(Duration.ofSeconds(61));

        Notification posted = shadowOf(notifications).getNotification(11);
        assertEquals("Drink water", posted.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(targets().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void alarmReminderStartsTheRingServiceOnlyWithExactAlarms() {
        assertEquals("exact_alarm", schedule(12, 60_000, true).get("effectiveMode"));
        advance(Duration.ofSeconds(61));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.calrevan.reminder_app.local_alarm_ring.START", started.getAction());
        assertEquals(12, started.getIntExtra("notificationId", 0));
        assertNull(shadowOf(notifications).getNotification(12));

        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Map<?, ?> degraded = schedule(13, 60_000, true);
        assertEquals("degraded", degraded.get("outcome"));
        assertEquals("regular", degraded.get("effectiveMode"));
        assertEquals("exact_alarm_not_allowed", degraded.get("errorCode"));
        advance(Duration.ofHours(1));
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(notifications).getNotification(13));
    }

    @Test
    public void cancelledReminderDoesNotFire() {
        schedule(14, 60_000, false);
        assertEquals(true, dart.call(CHANNEL, "cancelNativeAlarmRing", DartSide.args("notificationId", 14)).value);
        advance(Duration.ofSeconds(61));
        assertNull(shadowOf(notifications).getNotification(14));
        assertTrue(targets().isEmpty());
    }

    @Test
    public void bootRestoresPendingRemindersAndPostsThosePastDue() {
        app.getSharedPreferences("privacy_authorization", 0).edit()
                .putBoolean("privacy_agreed", true).putInt("policy_version", 2).commit();
        ShadowAlarmManager.setAutoSchedule(false);
        schedule(15, -1_000, false);
        schedule(16, 600_000, false);
        // A reboot clears every alarm, and the first reminder's time passed while the device was off.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        ShadowAlarmManager.setAutoSchedule(true);

        new LocalAlarmRingReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertNotNull(shadowOf(notifications).getNotification(15));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(1, targets().size());
        advance(Duration.ofSeconds(601));
        assertNotNull(shadowOf(notifications).getNotification(16));
    }

    @Test
    public void bootWithoutPrivacyConsentRestoresNothing() {
        schedule(17, 60_000, false);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        alarms.cancel(shadowOf(alarms).getScheduledAlarms().get(0).operation);
        new LocalAlarmRingReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    private LocalAlarmRingService ring(String payload) {
        Intent start = new Intent(app, LocalAlarmRingService.class)
                .setAction("com.calrevan.reminder_app.local_alarm_ring.START")
                .putExtra("notificationId", 21)
                .putExtra("title", "Wake up")
                .putExtra("payload", payload);
        LocalAlarmRingService service = Robolectric.buildService(LocalAlarmRingService.class, start)
                .create().startCommand(0, 1).get();
        advance(Duration.ZERO);
        return service;
    }

    @Test
    public void ringServiceShowsItsStopActionAndStopsOnIt() throws Exception {
        LocalAlarmRingService service = ring(null);
        assertFalse(service.idle);
        assertTrue(service.playbackStarted);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Wake up", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stop", shown.actions[0].title.toString());

        shown.actions[0].actionIntent.send();
        advance(Duration.ZERO);

        assertTrue(service.idle);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void ringStopsForItsTokenAndOnTimeout() {
        LocalAlarmRingService service = ring(null);
        assertFalse(LocalReminderTest.dismissRingForToken("another-ring", "app_stop"));
        assertTrue(LocalReminderTest.dismissRingForToken(service.alarmId, "app_stop"));
        assertTrue(service.idle);

        LocalAlarmRingService timedOut = ring(null);
        advance(Duration.ofSeconds(180));
        assertTrue(timedOut.idle);
        // After a ring that played, the reminder stays as a notification.
        assertNotNull(shadowOf(notifications).getNotification(21));
    }

    @Test
    public void notificationTapAcknowledgesOnlyTheRingOfTheSameOwner() {
        PermissionHelper.setAlarmOwner(app, "CN:7");
        LocalAlarmRingService other = ring("{\"domain\":\"CN\",\"userId\":8}");
        Intent tap = shadowOf(LocalAlarmRingScheduler.createTapIntent(app, 21, "{\"domain\":\"CN\",\"userId\":7}", null, true))
                .getSavedIntent();
        PermissionHelper.handleNotificationTap(app, tap);
        assertFalse(other.idle);

        LocalAlarmRingService same = ring("{\"domain\":\"CN\",\"userId\":7}");
        PermissionHelper.handleNotificationTap(app, tap);
        assertTrue(same.idle);
    }

    @Test
    public void ownerKeysAreADomainAndAPositiveUser() {
        assertEquals("GLOBAL:7", PermissionHelper.buildOwnerKey("{\"domain\":\"GLOBAL\",\"userId\":7}"));
        assertNull(PermissionHelper.buildOwnerKey("{\"domain\":\"EU\",\"userId\":7}"));
        assertNull(PermissionHelper.buildOwnerKey("{\"domain\":\"CN\",\"userId\":0}"));
        assertNull(PermissionHelper.buildOwnerKey(null));

        LocalAlarmRingService ringing = ring("{\"domain\":\"CN\",\"userId\":5}");
        PermissionHelper.setAlarmOwner(app, "CN:5");
        assertFalse(ringing.idle);
        // "cn:5" is no owner: the stored owner is cleared and the ring of CN:5 stops.
        PermissionHelper.setAlarmOwner(app, "cn:5");
        assertNull(app.getSharedPreferences("local_alarm_ring_control", 0).getString("owner", null));
        assertTrue(ringing.idle);
    }
}

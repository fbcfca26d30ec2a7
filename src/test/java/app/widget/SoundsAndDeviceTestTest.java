/*
 * Drives the app's local_alarm channel through DartSide, which starts the main activity and
 * replies to channel calls, against Robolectric's shadow alarm manager, media player, content
 * resolver and services. Each test builds a fresh DartSide and checks the channel's replies. Where
 * a call has side effects, it also inspects them directly: the ringtone manager's player read by
 * reflection, the bytes the notification-sounds provider serves, the persisted alarm schedule, and
 * the ring service started once the device test's alarm fires. setUp runs before each test so that
 * alarms fire when the looper passes their time and every media source reports a playable length.
 */
package app.widget;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.calrevan.reminder_app.DartSide;
import com.calrevan.reminder_app.LocalAlarmRingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import alarmring.LocalAlarmRingScheduler;
import alarmring.RingMode;

/** The local_alarm channel's ringtones, sound previews, notification sounds and device test. */
@RunWith(RobolectricTestRunner.class)
public class SoundsAndDeviceTestTest {
    private static final String ALARM = "com.calrevan.reminder_app/local_alarm";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Aligns Robolectric's clock with wall time, so trigger times computed from
        // System.currentTimeMillis below line up with the shadow clock that the alarms are checked
        // against.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // With auto-scheduling, shadowed alarms fire when the main looper is idled past their
        // time; the device test relies on this at idleFor.
        ShadowAlarmManager.setAutoSchedule(true);
        // Code that asks whether exact alarms may be scheduled gets true.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Every source given to the shadow media player reports a 60 000 ms duration and no
        // preparation delay, so a preview can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @Test
    public void ringtonesAreListedWithTitles() {
        DartSide dart = new DartSide();
        // The first entry of the returned list is checked as the default alarm sound.
        List<?> ringtones = (List<?>) dart.call(ALARM, "listSystemRingtones", null).value;
        Map<?, ?> alarm = (Map<?, ?>) ringtones.get(0);
        assertEquals("Default alarm sound", alarm.get("title"));
        // The first entry's uri must equal the one that getDefaultAlarmUri reports.
        assertEquals(dart.call(ALARM, "getDefaultAlarmUri", null).value, alarm.get("uri"));
        assertNotNull(dart.call(ALARM, "getRingtoneTitle", args("uri", alarm.get("uri"))).value);
        // A blank uri yields null rather than a title.
        assertNull(dart.call(ALARM, "getRingtoneTitle", args("uri", " ")).value);
    }

    @Test
    public void bundledPreviewPlaysAndStopsAndAnUnknownNameIsNotPlayed() {
        DartSide dart = new DartSide();
        // A name with a parent-directory segment is refused with false, while the plain name on
        // the next line plays.
        assertEquals(false, dart.call(ALARM, "previewAlarmSound", args("fileName", "../bell")).value);
        assertEquals(true, dart.call(ALARM, "previewAlarmSound", args("fileName", "bell")).value);
        // The player is not in the channel reply, so it is read from the plugin's ringtone manager
        // through the helper at the end.
        MediaPlayer player = (MediaPlayer) ringtones(dart).mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(true, dart.call(ALARM, "stopAlarmSoundPreview", null).value);
        // Stopping clears the field and releases the player, so its shadow reaches END, the state
        // after release().
        assertNull(ringtones(dart).mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void notificationSoundIsConfiguredAndItsStatusReadBack() {
        DartSide dart = new DartSide();
        // Configuring key 'bell' succeeds. The status read back reports that key, an existing
        // channel, a content URI on the notification-sounds authority ending in the key, and no
        // override.
        assertEquals(true, dart.call(ALARM, "configureNotificationSound", args("key", "bell")).value);
        Map<?, ?> status = (Map<?, ?>) dart.call(ALARM, "getNotificationSoundStatus", null).value;
        assertEquals("bell", status.get("key"));
        assertEquals(true, status.get("channelExists"));
        assertEquals("content://com.calrevan.reminder_app.notification-sounds/bell", status.get("soundUri"));
        assertEquals(false, status.get("overridden"));
        // An unknown key falls back to the default sound.
        assertEquals("spiral", ((Map<?, ?>) dart.call(ALARM, "getNotificationSoundStatus", args("key", "nope")).value).get("key"));
    }

    @Test
    public void providerServesABundledSoundAndRefusesAnUnknownKey() throws Exception {
        // The instance is never used; it is built only so that the app is started.
        new DartSide();
        Uri uri = Uri.parse("content://com.calrevan.reminder_app.notification-sounds/bell");
        // Only the first 16 bytes are compared: the raw resource and the provider's stream must
        // start the same.
        byte[] expected = new byte[16];
        try (InputStream raw = app.getResources().openRawResource(app.getResources().getIdentifier("bell", "raw", app.getPackageName()));
             InputStream served = app.getContentResolver().openInputStream(uri)) {
            raw.read(expected);
            byte[] actual = new byte[16];
            served.read(actual);
            assertTrue(Arrays.equals(expected, actual));
        }
        // An unknown key must fail with FileNotFoundException whose message is 'unknown_sound';
        // reaching the assertion inside the try fails the test.
        try {
            app.getContentResolver().openInputStream(Uri.parse("content://com.calrevan.reminder_app.notification-sounds/nope"));
            assertTrue("unknown key served", false);
        } catch (java.io.FileNotFoundException expectedError) {
            assertEquals("unknown_sound", expectedError.getMessage());
        }
    }

    @Test
    public void retiredAlarmSoundIsMigratedInTheSchedule() {
        DartSide dart = new DartSide();
        // Schedules reminder 21 one hour ahead with the sound 'bell' and a payload naming user 7
        // in domain CN.
        LocalAlarmRingScheduler.scheduleReminder(app, 21, System.currentTimeMillis() + 3_600_000, "Run", "",
                "{\"domain\":\"CN\",\"userId\":7}", "alarmringtone://bell", RingMode.ALARM);
        // userId 0 is rejected with invalid_arguments and does not migrate anything.
        assertEquals("invalid_arguments", dart.call(ALARM, "migrateRetiredAlarmSounds",
                args("userId", 0, "domain", "CN", "sound", "chime", "retired", Arrays.asList("bell"))).errorCode);
        // With the matching user 7 and domain CN, entry 21's sound is rewritten from 'bell' to the
        // raw resource URI of 'chime'.
        assertEquals(true, dart.call(ALARM, "migrateRetiredAlarmSounds",
                args("userId", 7, "domain", "CN", "sound", "chime", "retired", Arrays.asList("bell"))).value);
        assertEquals("android.resource://com.calrevan.reminder_app/raw/chime",
                LocalAlarmRingScheduler.loadEntries(app).get(21).soundUri);
    }

    @Test
    public void deviceTestStartsIsConfirmedAndReportsItsStages() {
        DartSide dart = new DartSide();
        // Before privacy consent, starting the test is refused with privacy_or_ring_busy.
        assertEquals("privacy_or_ring_busy", ((Map<?, ?>) dart.call(ALARM, "startReminderDeviceTest",
                args("scope", "u7")).value).get("errorCode"));
        // Records consent through the privacy channel before the start below.
        dart.call("com.calrevan.reminder_app/privacy_authorization", "setPrivacyAgreed", args("agreed", true));

        // With delaySeconds 1 the ring is due one second later. The reply carries the token,
        // active true, and a first stage of 'scheduled'.
        Map<?, ?> started = (Map<?, ?>) dart.call(ALARM, "startReminderDeviceTest", args("scope", "u7", "delaySeconds", 1)).value;
        String token = (String) started.get("token");
        assertEquals(true, started.get("active"));
        assertEquals("scheduled", ((Map<?, ?>) ((List<?>) started.get("stages")).get(0)).get("stage"));
        // Confirmation needs the token from the start reply; heard is then reported by
        // getReminderDeviceTest.
        assertEquals(true, dart.call(ALARM, "confirmReminderDeviceTest", args("token", token, "heard", true)).value);
        assertEquals(true, ((Map<?, ?>) dart.call(ALARM, "getReminderDeviceTest", null).value).get("heard"));

        // Idling 2 s passes the 1-second delay, so the auto-scheduled alarm fires and records a
        // service start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent ring = shadowOf(app).getNextStartedService();
        // Robolectric only records the start intent, so the ring service is built and started by
        // hand with it.
        Robolectric.buildService(LocalAlarmRingService.class, ring).create().startCommand(0, 1);
        // The started ring leaves at least one diagnostics entry.
        assertFalse(((List<?>) dart.call(ALARM, "getReminderRingDiagnostics", null).value).isEmpty());

        // A second test is refused while the first one rings.
        assertEquals(true, dart.call(ALARM, "cancelReminderDeviceTest", null).value);
        // The refusal has the same errorCode as the one before consent, so the code alone does not
        // tell the two causes apart.
        assertEquals("privacy_or_ring_busy", ((Map<?, ?>) dart.call(ALARM, "startReminderDeviceTest",
                args("scope", "u7")).value).get("errorCode"));
    }

    /** The ringtone manager of the plugin that the app registered. */
    private static app.device.DeviceIdRingtoneManager ringtones(DartSide dart) {
        // Reads the engine's private plugins map, keyed by plugin class, by reflection and takes
        // the ReminderPlugin's ringtones field.
        Map<?, ?> plugins = ReflectionHelpers.getField(dart.activity.getFlutterEngine(), "plugins");
        return ((ReminderPlugin) plugins.get(ReminderPlugin.class)).ringtones;
    }
}

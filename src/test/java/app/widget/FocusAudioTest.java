/*
 * Tests the focus_background_audio channel together with the service that plays the focus sound.
 * Each playback call from Dart returns a boolean and asks the app to start
 * FocusBackgroundAudioService. deliver() stands in for the system: it takes the next
 * started-service intent and runs the service's start command, always on one shared service
 * controller. status reads the service's flags back as a map. tearDown destroys the service if a
 * test created it.
 */
package app.widget;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.calrevan.reminder_app.DartSide;
import com.calrevan.reminder_app.FocusBackgroundAudioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

/** The focus_background_audio channel and the service that loops the focus sound. */
@RunWith(RobolectricTestRunner.class)
public class FocusAudioTest {
    private static final String AUDIO = "com.calrevan.reminder_app/focus_background_audio";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FocusBackgroundAudioService> service;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Aligns Robolectric's clock with the real wall-clock time, which the deadline test uses
        // to compute its deadline.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Every data source reports a 60 000 ms duration and no preparation delay, so the shadow
        // player can prepare and play any path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @After
    public void tearDown() {
        // Stays null in tests that never delivered a start request.
        if (service != null) {
            service.destroy();
        }
    }

    /** The host delivers the start request the app sent to its service. */
    private void deliver() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            // The service is created once. Later intents reach the same instance, so pause, resume
            // and stop act on the player that start created.
            service = Robolectric.buildService(FocusBackgroundAudioService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        // Lets delayed main-looper work from the command run before the test reads the status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private Map<?, ?> status(DartSide dart) {
        // A status call takes no arguments; its reply value is the flag map.
        return (Map<?, ?>) dart.call(AUDIO, "status", null).value;
    }

    private String sound() throws Exception {
        // Writes a short non-empty file on disk. The shadow player takes the duration from the
        // provider set in setUp, not from these bytes.
        File file = folder.newFile("rain.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {'R', 'I', 'F', 'F'});
        }
        return file.getPath();
    }

    @Test
    public void soundPlaysPausesResumesAndStops() throws Exception {
        DartSide dart = new DartSide();
        assertEquals(false, status(dart).get("serviceRunning"));
        assertEquals(true, dart.call(AUDIO, "start", args("filePath", sound(), "title", "Deep work", "volume", 0.5)).value);
        deliver();
        Map<?, ?> playing = status(dart);
        assertEquals(true, playing.get("isPlaying"));
        assertEquals(true, playing.get("fileReady"));
        // repeatOne reports that the sound loops.
        assertEquals(true, playing.get("repeatOne"));

        assertEquals(true, dart.call(AUDIO, "pause", null).value);
        deliver();
        assertEquals(false, status(dart).get("isPlaying"));
        assertEquals(true, dart.call(AUDIO, "resume", null).value);
        deliver();
        assertEquals(true, status(dart).get("isPlaying"));
        assertEquals(true, dart.call(AUDIO, "stop", null).value);
        deliver();
        // After stop, the player is gone and the service has stopped itself.
        assertEquals(false, status(dart).get("hasPlayer"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aBlankPathIsRefusedAndAMissingFileIsNotReady() {
        DartSide dart = new DartSide();
        // A path that is only whitespace is refused at once, so no start request is queued for
        // deliver.
        assertEquals(false, dart.call(AUDIO, "start", args("filePath", " ")).value);
        // A path to a file that does not exist is still accepted; the problem only shows as
        // fileReady false after delivery.
        assertEquals(true, dart.call(AUDIO, "start", args("filePath", folder.getRoot() + "/missing.wav")).value);
        deliver();
        assertEquals(false, status(dart).get("fileReady"));
    }

    @Test
    public void theDeadlineStopsTheSound() throws Exception {
        DartSide dart = new DartSide();
        // The deadline is 5 s ahead. Idling 6 s passes it, and the service then drops the player
        // and stops itself without another call from Dart.
        dart.call(AUDIO, "start", args("filePath", sound(), "deadline", System.currentTimeMillis() + 5_000));
        deliver();
        assertEquals(true, status(dart).get("isPlaying"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(false, status(dart).get("hasPlayer"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}

/*
 * Calls ReminderPlugin's smaller channels through DartSide and checks both their answers and their
 * side effects. The channels cover privacy consent and its link to the alarm ring owner, the
 * Android status map, and settings shortcuts that depend on a resolvable activity. They also cover
 * biometric status names, saving an image into MediaStore, the snapshot guard on both sides of API
 * 33, the app locale and the security directory. Each test creates its own DartSide and reads
 * either value or errorCode from the result.
 */
package app.widget;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.calrevan.reminder_app.DartSide;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** The small channels of ReminderPlugin, called from the Dart side of MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class SmallChannelsTest {
    private static final String PREFIX = "com.calrevan.reminder_app/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void privacyConsentIsSavedOnlyForTheCurrentPolicyAndWithdrawalClearsTheOwner() {
        DartSide dart = new DartSide();
        String channel = PREFIX + "privacy_authorization";
        // Consent for policy version 1 is refused with false and not saved, as the next line
        // shows. Version 2 is accepted.
        assertEquals(false, dart.call(channel, "setPrivacyAgreed", args("agreed", true, "policyVersion", 1)).value);
        assertEquals(false, dart.call(channel, "hasPrivacyAgreed", null).value);
        assertEquals(true, dart.call(channel, "setPrivacyAgreed", args("agreed", true, "policyVersion", 2)).value);
        assertEquals(true, dart.call(channel, "hasPrivacyAgreed", null).value);

        // The ring owner is stored in the "local_alarm_ring_control" preferences under "owner".
        assertEquals(true, dart.call(PREFIX + "local_alarm", "setAlarmRingOwner", args("owner", "CN:7")).value);
        assertEquals("CN:7", app.getSharedPreferences("local_alarm_ring_control", 0).getString("owner", null));
        // Withdrawing consent needs no policy version. It also clears the stored alarm ring owner.
        assertEquals(true, dart.call(channel, "setPrivacyAgreed", args("agreed", false)).value);
        assertEquals(false, dart.call(channel, "hasPrivacyAgreed", null).value);
        assertNull(app.getSharedPreferences("local_alarm_ring_control", 0).getString("owner", null));
    }

    @Test
    public void androidStatusMapHasItsKeys() {
        Map<?, ?> status = (Map<?, ?>) new DartSide().call(PREFIX + "system_settings", "getAndroidStatus", null).value;
        // All nine keys must be present. Only sdkInt is checked for its value.
        for (String key : new String[] {"sdkInt", "manufacturer", "brand", "model", "buildFingerprint", "systemFamily",
                "systemVersion", "autoStartAllowed", "notificationsEnabled"}) {
            assertTrue(key, status.containsKey(key));
        }
        assertEquals(Build.VERSION.SDK_INT, status.get("sdkInt"));
    }

    @Test
    public void settingsShortcutsStartTheirScreenOnlyWhenOneResolves() {
        DartSide dart = new DartSide();
        String channel = PREFIX + "system_settings";
        // With no settings activity registered in Robolectric's package manager, nothing resolves
        // and the call answers false.
        assertEquals(false, dart.call(channel, "openSystemSettings", null).value);

        // Registers one activity with filters for both settings actions. Implicit resolution
        // requires CATEGORY_DEFAULT, and the details filter needs the "package" scheme to match a
        // package: URI.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter main = new IntentFilter(Settings.ACTION_SETTINGS);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, main);
        IntentFilter details = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, details);

        assertEquals(true, dart.call(channel, "openSystemSettings", null).value);
        // getNextStartedActivity returns the started intents in order, one per call.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(dart.activity).getNextStartedActivity().getAction());
        assertEquals(true, dart.call(channel, "openAppSettings", null).value);
        Intent appSettings = shadowOf(dart.activity).getNextStartedActivity();
        // The data URI is "package:" followed by the application id.
        assertEquals("package:com.calrevan.reminder_app", appSettings.getDataString());

        // The channel settings filter is added only now, so the silent channel shortcut has a
        // screen to resolve.
        IntentFilter channelSettings = new IntentFilter(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        channelSettings.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, channelSettings);
        assertEquals(true, dart.call(channel, "openSilentChannelSettings", null).value);
        // The started intent names the silent channel through EXTRA_CHANNEL_ID.
        assertEquals("reminder_local_silent",
                shadowOf(dart.activity).getNextStartedActivity().getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void biometricStatusNamesTheManagersAnswers() {
        DartSide dart = new DartSide();
        String channel = PREFIX + "biometric_diagnostics";
        // The default shadow manager reports that it can authenticate, so the weak status is
        // "success".
        assertEquals("success", ((Map<?, ?>) dart.call(channel, "getBiometricStatus", null).value).get("weakStatus"));
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Once the shadow cannot authenticate, the strong status reads "no_hardware".
        Map<?, ?> status = (Map<?, ?>) dart.call(channel, "getBiometricStatus", null).value;
        assertEquals("no_hardware", status.get("strongStatus"));
        assertEquals(Build.VERSION.SDK_INT, status.get("sdkInt"));
    }

    @Test
    public void screenshotIsSavedToTheGalleryAndABlankPathIsRefused() throws Exception {
        // A few bytes are enough, since only the MediaStore insert row is checked.
        File png = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        DartSide dart = new DartSide();
        String channel = "com.calrevan.share_screenshot_android";
        // Only the last segment of "a/b.png" becomes the display name, and the image goes under
        // Pictures.
        assertEquals(true, dart.call(channel, "saveImageToGallery", args("path", png.getPath(), "fileName", "a/b.png")).value);
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("b.png", row.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        assertEquals("Pictures", row.getAsString(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        // A whitespace-only path counts as blank and fails with INVALID_ARGUMENT.
        assertEquals("INVALID_ARGUMENT", dart.call(channel, "saveImageToGallery", args("path", " ")).errorCode);
    }

    @Test
    public void snapshotGuardUsesTheRecentsFlagFromApi33AndTheSecureFlagBelow() {
        DartSide dart = new DartSide();
        String channel = "com.calrevan/app_snapshot_guard";
        // A call without the "enabled" argument fails with INVALID_ARGUMENT.
        assertEquals("INVALID_ARGUMENT", dart.call(channel, "setEnabled", args()).errorCode);
        assertEquals(true, dart.call(channel, "setEnabled", args("enabled", true)).value);
        // Pausing applies the guard.
        dart.controller.pause();
        // From API 33 the recents screenshot is turned off instead, and the window stays as it is.
        assertEquals(0, dart.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        dart.controller.resume();

        // Lowering SDK_INT to 32 takes the path below API 33. There, pause sets FLAG_SECURE and
        // resume clears it again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            dart.controller.pause();
            assertTrue((dart.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
            dart.controller.resume();
            assertEquals(0, dart.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        } finally {
            // SDK_INT is set to 35 in finally, so a failing assertion still leaves the static
            // field changed back for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void appLocaleIsSetAndReadBackAndAnUnsupportedOneRefused() {
        DartSide dart = new DartSide();
        String channel = PREFIX + "native_locale";
        // setAppLocale answers with the language it set.
        assertEquals("de", dart.call(channel, "setAppLocale", args("language", "de")).value);
        assertEquals("de", dart.call(channel, "getAppLocale", null).value);
        // The unsupported "xx" is refused, and the locale set before stays, as the next line
        // checks.
        assertEquals("INVALID_ARGUMENT", dart.call(channel, "setAppLocale", args("language", "xx")).errorCode);
        assertEquals("de", dart.call(channel, "getAppLocale", null).value);
    }

    @Test
    public void securityDirectoryExists() {
        // The path is returned only after the directory exists on disk.
        String path = (String) new DartSide().call(PREFIX + "installation_security", "getSecurityDirectory", null).value;
        assertTrue(new File(path).isDirectory());
    }
}

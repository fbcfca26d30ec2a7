/*
 * Robolectric tests for the Douyin and QQ sign-in method channels, answering as the platform apps
 * would. install() registers a package with the shadow package manager, which flips
 * isAppInstalled; Douyin is answered by launching DouyinAuthEntryActivity with a result intent,
 * and QQ by delivering an activity result to the activity held by DartSide. dart.dart.invoke
 * returns a reply that stays pending until that answer arrives, while dart.call is used for calls
 * that answer at once. The last test registers the plugins on a bare FlutterEngine with no
 * activity attached.
 */
package qq.auth;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.calrevan.douyin_open_sdk.DouyinAuthEntryActivity;
import com.calrevan.reminder_app.DartSide;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** The Douyin and QQ sign-in plugins, answered as the platform apps would answer them. */
@RunWith(RobolectricTestRunner.class)
public class SignInPluginsTest {
    private static final String DOUYIN = "com.calrevan.douyin_open_sdk/methods";
    private static final String QQ = "com.calrevan.qq_open_sdk/methods";
    /**
     * The Robolectric application, whose package manager install() changes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers only a package name, which is enough for isAppInstalled to answer true afterwards.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The Douyin app answers by starting the caller's entry activity with its result. */
    private void douyinAnswers(Intent answer) {
        // setup() takes the entry activity through create, start and resume, so it receives the
        // answer intent the way a launch from the Douyin app would deliver it.
        Robolectric.buildActivity(DouyinAuthEntryActivity.class, answer).setup();
    }

    @Test
    public void douyinSignsInThroughTheInstalledApp() {
        DartSide dart = new DartSide();
        // init without a clientKey is refused, and the failed init still leaves authorize
        // reporting the SDK as not initialized.
        assertEquals("INVALID_CLIENT_KEY", dart.call(DOUYIN, "init", args()).errorCode);
        assertEquals("SDK_NOT_INITIALIZED", dart.call(DOUYIN, "authorize", args()).errorCode);
        // The key is padded with spaces; the request below carries "awk123", so the key is trimmed
        // when stored.
        assertEquals(true, dart.call(DOUYIN, "init", args("clientKey", " awk123 ")).value);
        assertEquals(false, dart.call(DOUYIN, "isAppInstalled", null).value);
        assertEquals("APP_NOT_INSTALLED", dart.call(DOUYIN, "authorize", args()).errorCode);
        install("com.ss.android.ugc.aweme");
        assertEquals(true, dart.call(DOUYIN, "isAppInstalled", null).value);

        // The reply stays pending while the Douyin app is opened; it is filled only when the entry
        // activity answers.
        DartExecutor.Reply pending = dart.dart.invoke(DOUYIN, "authorize", args("state", "s1"));
        Intent request = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("com.ss.android.ugc.aweme", request.getPackage());
        assertEquals("awk123", request.getStringExtra("clientKey"));
        // The request names the entry activity, which is the activity the answer is delivered to.
        assertEquals(DouyinAuthEntryActivity.class.getName(), request.getStringExtra("callerLocalEntry"));
        // While one authorization is pending, a second is refused rather than replacing it.
        assertEquals("AUTH_IN_PROGRESS", dart.call(DOUYIN, "authorize", args()).errorCode);
        douyinAnswers(new Intent().putExtra("errorCode", 0).putExtra("authCode", "code-1").putExtra("state", "s1")
                .putExtra("grantedPermissions", "user_info, ,mobile"));
        Map<?, ?> signedIn = (Map<?, ?>) pending.value;
        assertEquals("code-1", signedIn.get("code"));
        assertEquals(Arrays.asList("user_info", "mobile"), signedIn.get("grantedPermissions"));

        DartExecutor.Reply cancelled = dart.dart.invoke(DOUYIN, "authorize", args());
        // Douyin error code -2 ends the pending reply as AUTH_CANCELLED.
        douyinAnswers(new Intent().putExtra("errorCode", -2));
        assertEquals("AUTH_CANCELLED", cancelled.errorCode);

        DartExecutor.Reply abandoned = dart.dart.invoke(DOUYIN, "authorize", args());
        // Cancelling answers true when an authorization was pending and fails it with CANCELLED;
        // with nothing left pending the next cancel answers false.
        assertEquals(true, dart.call(DOUYIN, "cancelPendingAuthorization", null).value);
        assertEquals("CANCELLED", abandoned.errorCode);
        assertEquals(false, dart.call(DOUYIN, "cancelPendingAuthorization", null).value);
    }

    @Test
    public void qqSignsInThroughTheActivityResult() throws Exception {
        DartSide dart = new DartSide();
        // authorize before any init is refused.
        assertEquals("SDK_NOT_INITIALIZED", dart.call(QQ, "authorize", args()).errorCode);
        // A blank appId is refused.
        assertEquals("INVALID_APP_ID", dart.call(QQ, "init", args("appId", " ")).errorCode);
        // Privacy consent is granted before init; the successful init follows it.
        assertEquals(true, dart.call(QQ, "setPrivacyAuthorized", args("authorized", true)).value);
        assertEquals(true, dart.call(QQ, "init", args("appId", "1101")).value);
        assertEquals(false, dart.call(QQ, "isAppInstalled", null).value);
        install("com.tencent.mobileqq");
        assertEquals(true, dart.call(QQ, "isAppInstalled", null).value);

        DartExecutor.Reply pending = dart.dart.invoke(QQ, "authorize", args("scope", "get_user_info"));
        // QQ login is started for a result, so its answer comes back through the activity result.
        Intent login = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
        assertEquals("get_user_info", login.getStringExtra("scope"));
        assertEquals("AUTH_IN_PROGRESS", dart.call(QQ, "authorize", args()).errorCode);
        // expires_in arrives as a JSON string and comes back as the integer 7776000 under
        // expiresIn.
        shadowOf(dart.activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("response",
                "{\"access_token\":\"tok\",\"expires_in\":\"7776000\",\"openid\":\"OPEN1\"}"));
        Map<?, ?> signedIn = (Map<?, ?>) pending.value;
        assertEquals("tok", signedIn.get("accessToken"));
        assertEquals("OPEN1", signedIn.get("openId"));
        assertEquals(7776000, signedIn.get("expiresIn"));

        DartExecutor.Reply cancelled = dart.dart.invoke(QQ, "authorize", args());
        // RESULT_CANCELED with no data intent ends the pending reply as CANCELLED.
        shadowOf(dart.activity).receiveResult(shadowOf(dart.activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("CANCELLED", cancelled.errorCode);
    }

    @Test
    public void withoutAnActivityBothRefuseToSignIn() {
        // A bare engine has no activity attached, unlike the DartSide used in the other tests.
        FlutterEngine engine = new FlutterEngine(app);
        GeneratedPluginRegistrant.registerWith(engine);
        // init needs no activity, but authorize below does.
        assertEquals(true, engine.getDartExecutor().invoke(DOUYIN, "init", args("clientKey", "awk123")).value);
        assertEquals("NO_ACTIVITY", engine.getDartExecutor().invoke(DOUYIN, "authorize", args()).errorCode);
        // No Douyin package has been installed in this test.
        assertEquals(false, engine.getDartExecutor().invoke(DOUYIN, "isAppInstalled", null).value);
        // The init reply is not checked; it only sets the QQ plugin up so authorize reaches the
        // activity check.
        engine.getDartExecutor().invoke(QQ, "init", args("appId", "1101"));
        assertEquals("NO_ACTIVITY", engine.getDartExecutor().invoke(QQ, "authorize", args()).errorCode);
    }
}

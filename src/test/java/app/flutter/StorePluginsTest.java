package app.flutter;

import static com.calrevan.reminder_app.DartSide.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.calrevan.reminder_app.DartSide;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** The payment, ads, store review and app language plugins. */
@RunWith(RobolectricTestRunner.class)
public class StorePluginsTest {
    private static final String PAYMENTS = "com.calrevan.shared/native_payments_android";
    private static final String ADS = "elnoto_ads";
    private static final String REVIEW = "app_store_review";
    private static final String LANGUAGE = "com.calrevan.shared/app_language";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs an app whose exported activity takes the action (and data scheme, when given). */
    private void install(String packageName, long versionCode, String action, String scheme) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity).exported = true;
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void alipayAnswersUnpaidAndNeedsTheApp() {
        DartSide dart = new DartSide();
        assertEquals("ALIPAY_NOT_INSTALLED", dart.call(PAYMENTS, "payAlipay", args("orderString", "app_id=1&biz=2")).errorCode);
        install("com.eg.android.AlipayGphone", 1, Intent.ACTION_VIEW, "alipays");
        assertEquals("INVALID_ARGUMENT", dart.call(PAYMENTS, "payAlipay", args("orderString", " ")).errorCode);
        Map<?, ?> paid = (Map<?, ?>) dart.call(PAYMENTS, "payAlipay", args("orderString", "app_id=1&biz=2")).value;
        assertEquals("4000", paid.get("resultStatus"));
    }

    @Test
    public void adsStartWithAnAppIdAndFindNoSplash() {
        DartSide dart = new DartSide();
        assertEquals("ELNOTO_APP_ID_MISSING", dart.call(ADS, "initAfterPrivacyAgreed", args()).errorCode);
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.putString("ELNOTO_APP_ID", "5000001");
        assertEquals(true, dart.call(ADS, "initAfterPrivacyAgreed", args("allowPersonalizedAds", false)).value);
        assertEquals("ELNOTO_SPLASH_CODE_ID_MISSING", dart.call(ADS, "showSplashAd", args()).errorCode);
        assertEquals(false, dart.call(ADS, "showSplashAd", args("codeId", "887001")).value);
        assertEquals(false, dart.call(ADS, "cancelSplashAd", null).value);
        // The native ad's view asks the ad SDK for the ad of its code id, and the SDK has none.
        dart.call("flutter/platform_views", "create",
                args("id", 7, "viewType", "elnoto_ads/native_ad", "params", args("codeId", "945001")));
        assertTrue(ShadowLog.getLogsForTag("ElnoToNativeAd").get(0).msg.endsWith("no ad for code id 945001"));
    }

    @Test
    public void storeListingOpensInAnInstalledMarketOnly() {
        DartSide dart = new DartSide();
        Map<String, Object> xiaomi = args("packageChannel", "xiaomi", "storeUrl", "market://details?id=com.calrevan.reminder_app");
        assertEquals(false, dart.call(REVIEW, "openStoreListing", xiaomi).value);
        assertEquals("unavailable", dart.call(REVIEW, "requestInAppReview", xiaomi).value);
        install("com.xiaomi.market", 1, Intent.ACTION_VIEW, "market");
        assertEquals(true, dart.call(REVIEW, "canOpenStoreListing", xiaomi).value);
        assertEquals(true, dart.call(REVIEW, "openStoreListing", xiaomi).value);
        Intent listing = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("com.xiaomi.market", listing.getPackage());
        assertEquals("market://details?id=com.calrevan.reminder_app", listing.getDataString());
    }

    @Test
    public void huaweiReviewIsAnsweredFromItsActivityResult() {
        DartSide dart = new DartSide();
        Map<String, Object> huawei = args("packageChannel", "huawei", "storeUrl", "appmarket://details?id=com.calrevan.reminder_app");
        assertEquals(false, dart.call(REVIEW, "canRequestInAppReview", huawei).value);
        install("com.huawei.appmarket", 110302302, "com.huawei.appmarket.intent.action.guidecomment", null);
        assertEquals(true, dart.call(REVIEW, "canRequestInAppReview", huawei).value);
        DartExecutor.Reply review = dart.dart.invoke(REVIEW, "requestInAppReview", huawei);
        Intent comment = shadowOf(dart.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.huawei.appmarket.intent.action.guidecomment", comment.getAction());
        shadowOf(dart.activity).receiveResult(comment, 102, null);
        assertEquals("submitted", review.value);
    }

    @Test
    public void appLanguageIsSetAndReadBack() {
        DartSide dart = new DartSide();
        assertEquals(true, dart.call(LANGUAGE, "setAppLanguagePreference", args("preference", "zh")).value);
        Map<?, ?> preference = (Map<?, ?>) dart.call(LANGUAGE, "getAppLanguagePreference", null).value;
        assertEquals("zh-Hans", preference.get("preference"));
        assertEquals(true, preference.get("initialized"));
        assertEquals("APP_LANGUAGE_FAILED", dart.call(LANGUAGE, "setAppLanguagePreference", args("preference", "x!")).errorCode);
    }
}

package io.flutter.plugins;

import android.util.Log;

import app.flutter.alipay.AlipayPlugin;
import app.language.AppLanguagePlugin;
import app.storereview.StoreReviewPlugin;
import app.widget.ReminderPlugin;

import douyin.plugin.DouyinOpenPlugin;

import elnoto.ads.ElnoToAdsPlugin;

import io.flutter.embedding.engine.FlutterEngine;

import qq.auth.QqOpenSdkPlugin;

/**
 * Registers the app's Flutter plugins on the engine; FlutterFragmentActivity.configureFlutterEngine
 * calls it. One entry a plugin, each failure logged so that the others still register.
 */
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new ReminderPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin reminder, app.widget.ReminderPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new DouyinOpenPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin douyin_open_sdk, douyin.plugin.DouyinOpenPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new QqOpenSdkPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin qq_open_sdk, qq.auth.QqOpenSdkPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new AlipayPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin native_payments_android, app.flutter.alipay.AlipayPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new ElnoToAdsPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin elnoto_ads, elnoto.ads.ElnoToAdsPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new StoreReviewPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin app_store_review, app.storereview.StoreReviewPlugin", e);
        }
        try {
            flutterEngine.getPlugins().add(new AppLanguagePlugin());
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin app_language, app.language.AppLanguagePlugin", e);
        }
    }
}

/*
 * Pre-initializes the Umeng analytics SDK when the application starts, using meta-data from the
 * manifest. onCreate reads the app key through getMetaData and takes the channel from
 * UmengChannelResolver. It calls UMConfigure.preInit only when the key is non-blank and not the
 * placeholder.
 */
package com.calrevan.reminder_app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import io.flutter.app.FlutterApplication;

import app.platform.UmengChannelResolver;

import kotlin.text.StringsKt;

public final class MyApplication extends FlutterApplication {

    // 获取 AndroidManifest.xml 中 meta-data 的值
    public final String getMetaData(String key) {
        try {
            // GET_META_DATA is required, otherwise the metaData bundle is not filled in.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                return metaData.getString(key);
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            // Logged and treated the same as a missing key, so onCreate skips preInit.
            Log.e("Umeng", "Failed to get meta-data: " + key, e);
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 从 AndroidManifest.xml 获取 AppKey
        String appKey = getMetaData("UMENG_APPKEY");

        if (appKey == null) {
            // Turns a missing key into an empty string, so the blank check skips preInit instead
            // of failing on null.
            appKey = "";
        }
        // 从 UmengChannelResolver 获取渠道信息
        String channel = UmengChannelResolver.INSTANCE.getChannel(this);
        // 校验 AppKey 是否有效
        if (StringsKt.isBlank(appKey) || appKey.equals("__UMENG_APPKEY__")) {
            Log.w("Umeng", "preInit skipped (configure android/umeng.properties or android/umeng.local.properties)");
        } else {
            Log.i("Umeng", "preInit: appKey=" + appKey + ", channel=" + channel);
            // 初始化友盟 SDK
            UMConfigure.preInit(this, appKey, channel);
            // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE, so SDK logging is on only in debuggable
            // builds.
            boolean debuggable = (getApplicationInfo().flags & 2) != 0;
            UMConfigure.setLogEnabled(debuggable);
        }
    }
}

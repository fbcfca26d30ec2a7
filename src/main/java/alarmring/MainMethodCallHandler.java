/*
 * Answers calls on a Flutter method channel for MainActivity, with handlerType choosing which
 * single method is served. Type 0 handles "initUmengAfterPrivacy": it reads the app key from
 * manifest meta-data and the channel from WalleChannelReader, then starts UMConfigure once and
 * records this in the activity's umengInitialized flag. Any other type handles "getPackageChannel"
 * and returns the trimmed channel or null. A method name that the chosen type does not handle gets
 * notImplemented.
 */
package alarmring;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.util.Log;

import com.calrevan.reminder_app.MainActivity;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

public final class MainMethodCallHandler implements MethodChannel.MethodCallHandler {
    /**
     * Chooses the branch in onMethodCall: 0 selects the SDK initializer, and any other value
     * selects the channel query.
     */
    public final int handlerType;
    public final MainActivity mainActivity;

    public MainMethodCallHandler(MainActivity mainActivity, int handlerType) {
        this.handlerType = handlerType;
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String packageChannel = null;
        MainActivity activity = this.mainActivity;
        switch (this.handlerType) {
            case 0:
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(result, "result");
                if (Intrinsics.areEqual(call.method, "initUmengAfterPrivacy")) {
                    // Initialization runs at most once per activity: later calls reply false
                    // without touching the SDK.
                    if (activity.umengInitialized) {
                        result.success(Boolean.FALSE);
                    } else {
                        String appKey;
                        try {
                            // Flag 128 is PackageManager.GET_META_DATA, which is needed for
                            // metaData to be filled in; without it appKey would stay null.
                            ApplicationInfo applicationInfo = activity.getPackageManager()
                                    .getApplicationInfo(activity.getPackageName(), 128);
                            Intrinsics.checkNotNullExpressionValue(applicationInfo, "getApplicationInfo(...)");
                            BaseBundle metaData = applicationInfo.metaData;
                            if (metaData != null) {
                                appKey = metaData.getString("UMENG_APPKEY");
                            } else {
                                appKey = null;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e("Umeng", "Failed to get meta-data: UMENG_APPKEY", e);
                            appKey = null;
                        }
                        Context applicationContext = activity.getApplicationContext();
                        Intrinsics.checkNotNull(applicationContext);
                        String channel;
                        try {
                            // A missing channel info, a null or whitespace-only channel, or a
                            // RuntimeException from the reader all leave channel null.
                            ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(applicationContext);
                            if (channelInfo != null) {
                                String rawChannel = channelInfo.getChannel();
                                if (rawChannel != null) {
                                    channel = StringsKt.trim(rawChannel).toString();
                                    if (channel == null || channel.length() <= 0) {
                                        channel = null;
                                    }
                                } else {
                                    channel = null;
                                }
                            } else {
                                channel = null;
                            }
                        } catch (RuntimeException e) {
                            Log.w("Umeng", "failed to read channel from Walle", e);
                            channel = null;
                        }
                        if (channel != null) {
                            Log.i("Umeng", "channel from Walle: ".concat(channel));
                        } else {
                            Log.w("Umeng", "channel from Walle missing; use fixed fallback: Default");
                            // When no channel can be read, the SDK is started under "Default"
                            // rather than the call failing.
                            channel = "Default";
                        }
                        // A null or blank key, or the literal "__UMENG_APPKEY__", counts as
                        // missing, so the Flutter side gets the error and the SDK is not started.
                        if (appKey != null && !StringsKt.isBlank(appKey) && !appKey.equals("__UMENG_APPKEY__")) {
                            Log.i("Umeng", "init: channel=".concat(channel));
                            // The calls run in the order preInit, policy grant, init;
                            // umengInitialized is set only after all of them, so an exception here
                            // leaves the next call free to try again.
                            UMConfigure.preInit(activity.getApplicationContext(), appKey, channel);
                            UMConfigure.submitPolicyGrantResult(activity, true);
                            UMConfigure.init(activity, appKey, channel, 1, "");
                            // 仅在可调试构建中开启友盟日志
                            UMConfigure.setLogEnabled((activity.getApplicationInfo().flags & 2) != 0);
                            activity.umengInitialized = true;
                            result.success(Boolean.TRUE);
                        } else {
                            // The error leaves umengInitialized false, so a later call made once
                            // the key is configured can still succeed.
                            result.error("UMENG_APPKEY_MISSING",
                                    "\u8bf7\u5728 android/umeng.properties \u6216 android/umeng.local.properties \u914d\u7f6e UMENG_APPKEY",
                                    null);
                        }
                    }
                } else {
                    result.notImplemented();
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(result, "result");
                if (Intrinsics.areEqual(call.method, "getPackageChannel")) {
                    try {
                        // Unlike the type-0 branch, this passes the activity itself as the
                        // context, and any failure yields null instead of a "Default" fallback.
                        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(activity);
                        if (channelInfo != null) {
                            String rawChannel = channelInfo.getChannel();
                            if (rawChannel != null) {
                                String trimmed = StringsKt.trim(rawChannel).toString();
                                if (trimmed != null && trimmed.length() > 0) {
                                    packageChannel = trimmed;
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        Log.w("Umeng", "failed to read channel from Walle", e);
                    }
                    // Replies with a null success when no non-blank channel could be read, so the
                    // caller must handle a null result.
                    result.success(packageChannel);
                } else {
                    result.notImplemented();
                }
                return;
        }
    }
}

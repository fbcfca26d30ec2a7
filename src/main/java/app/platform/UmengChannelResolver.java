/*
 * Resolves the app's distribution channel name from the Walle channel block of the installed
 * package, logs where it came from, and returns "Default" when none can be read.
 */
package app.platform;

import android.content.Context;
import android.util.Log;

import kotlin.text.StringsKt;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

/**
 * 仅从 Walle 渠道块解析渠道；读取失败或为空时用固定 `"Default"`。
 */
public final class UmengChannelResolver {
    private UmengChannelResolver() {
    }

    public static final String TAG = "Umeng";
    public static final String DEFAULT_CHANNEL = "Default";
    public static final UmengChannelResolver INSTANCE = new UmengChannelResolver();

    public String getChannel(Context context) {
        Context app = context.getApplicationContext();
        String walle = readWalleChannel(app);
        if (walle != null) {
            Log.i(TAG, "channel from Walle: " + walle);
            return walle;
        }
        Log.w(TAG, "channel from Walle missing; use fixed fallback: " + DEFAULT_CHANNEL);
        return DEFAULT_CHANNEL;
    }

    /**
     * Returns null, so getChannel uses the fallback, when there is no channel info, when the
     * channel is null or blank, or when the reader throws a RuntimeException, which is logged; "
     * store " is returned as "store".
     */
    public String readWalleChannel(Context context) {
        try {
            ChannelInfo info = WalleChannelReader.getChannelInfo(context);
            if (info == null) {
                return null;
            }
            String v = info.getChannel();
            if (v != null) {
                String t = StringsKt.trim(v).toString();
                return t.length() > 0 ? t : null;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "failed to read channel from Walle", e);
        }
        return null;
    }
}

// Stand-in for Walle (com.meituan.android.walle), which no registry here serves: the channel read from an APK.
package com.meituan.android.walle;

public final class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}

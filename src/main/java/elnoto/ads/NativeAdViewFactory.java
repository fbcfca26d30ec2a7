/*
 * Builds the native ad platform views that the plugin registers under "elnoto_ads/native_ad".
 * Creation arguments are decoded with StandardMessageCodec, and anything other than a Map is
 * passed on as null. Each view receives the shared messenger and its view id.
 */
package elnoto.ads;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public final class NativeAdViewFactory extends PlatformViewFactory {
    public final BinaryMessenger messenger;

    public NativeAdViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Map map = (args instanceof Map) ? (Map) args : null;

        return new ElnoToNativeAdPlatformView(context, messenger, viewId, map);
    }
}

package elnoto.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * The native ad's place in the Flutter layout: a container the ad is shown in, created for one
 * platform view id with the creation params Dart gave.
 */
public final class ElnoToNativeAdPlatformView implements PlatformView {
    public final BinaryMessenger messenger;
    public final int viewId;
    public final Map params;
    public final FrameLayout container;

    public ElnoToNativeAdPlatformView(Context context, BinaryMessenger messenger, int viewId, Map params) {
        this.messenger = messenger;
        this.viewId = viewId;
        this.params = params;
        this.container = new FrameLayout(context);
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void dispose() {
        container.removeAllViews();
    }
}

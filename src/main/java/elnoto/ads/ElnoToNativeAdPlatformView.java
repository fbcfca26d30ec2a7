/*
 * Wraps a FrameLayout as the Flutter platform view and asks the ad SDK to load a native express ad
 * into it. Loading is asynchronous: the container is returned empty and gets the ad's view once
 * the listener receives an ad. dispose clears the container and destroys the held ad.
 */
package elnoto.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

/**
 * The native ad's place in the Flutter layout: a container that shows the express ad the SDK loads
 * for the codeId of Dart's creation params. The ad is destroyed with the view.
 */
public final class ElnoToNativeAdPlatformView implements PlatformView {
    private static final String TAG = "ElnoToNativeAd";

    public final FrameLayout container;
    public TTNativeExpressAd ad;

    public ElnoToNativeAdPlatformView(Context context, BinaryMessenger messenger, int viewId, Map params) {
        this.container = new FrameLayout(context);

        // A missing params map or codeId reaches the slot as a null code id; toString lets a
        // non-string value from Dart be used.
        Object codeId = params != null ? params.get("codeId") : null;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Guarding against a zero density avoids dividing by zero; the accepted width is the
        // screen width in dp, for example 1080 px at density 3 gives 360.
        float density = dm.density > 0 ? dm.density : 1f;
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId != null ? codeId.toString() : null)
                .setExpressViewAcceptedSize(dm.widthPixels / density, 0).build();

        TTAdSdk.getAdManager().createAdNative(context).loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load is only logged, and the container stays empty.
                Log.e(TAG, "Native ad load fail: code=" + code + ", msg=" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first returned ad is kept and shown; an empty or null list leaves the
                // view blank.
                if (ads == null || ads.isEmpty()) return;
                ad = ads.get(0);
                ad.render();
                container.addView(ad.getExpressAdView());
            }
        });
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void dispose() {
        // The ad's view is removed before the ad is destroyed, and the field is cleared so a
        // second dispose does not destroy it again.
        container.removeAllViews();
        if (ad != null) ad.destroy();
        ad = null;
    }
}

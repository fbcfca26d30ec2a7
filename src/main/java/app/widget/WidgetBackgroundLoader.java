/*
 * Produces cropped, scaled background bitmaps for widget presets and keeps them in a static cache
 * keyed by preset id, layout flag and target size. loadBitmap is synchronized on the instance, so
 * calls made through INSTANCE run one at a time. It returns null for presets without a drawable
 * and on any decode failure, and it caches nothing in that case.
 */
package app.widget;

import kotlin.math.MathKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * Loads widget-background images. The preset drawable is decoded through
 * {@link BitmapRegionDecoder} as a horizontally centred crop with the target
 * aspect ratio, then scaled to the target size. Results are cached by
 * preset id, layout and size.
 */
public final class WidgetBackgroundLoader {
    public static final WidgetBackgroundLoader INSTANCE = new WidgetBackgroundLoader();
    public static final BitmapCache bitmapCache = new BitmapCache(8 * 1024 * 1024);

    public final synchronized Bitmap loadBitmap(
            Context context,
            WidgetBackgroundPreset preset,
            boolean wide,
            int targetWidth,
            int targetHeight
    ) {
        if (!preset.hasDrawable()) {
            return null;
        }
        // The key covers every input that changes the output. For example, preset "p1", wide, 400
        // by 200 gives "p1:true:400:200".
        String key = preset.presetId + ":" + wide + ":" + targetWidth + ":" + targetHeight;
        Bitmap cached = (Bitmap) bitmapCache.get(key);
        // A cache hit hands the same Bitmap object to every caller with that key.
        if (cached != null) {
            return cached;
        }

        try {
            BitmapRegionDecoder decoder;
            // try-with-resources closes the resource stream as soon as the decoder has been
            // created.
            try (InputStream input = context.getResources().openRawResource(preset.drawableRes)) {
                decoder = BitmapRegionDecoder.newInstance(input, false);
            }
            if (decoder == null) {
                return null;
            }
            float targetRatio = (float) targetWidth / targetHeight;
            Bitmap decoded;
            try {
                int sourceWidth = decoder.getWidth();
                int sourceHeight = decoder.getHeight();
                // Take a 1000 by 800 source and a 400 by 200 target (ratio 2.0). cropWidth =
                // min(1000, 1600) = 1000 and cropHeight = min(800, 500) = 500, so the crop keeps
                // the full width.
                int cropWidth = Math.min(sourceWidth, MathKt.roundToInt(sourceHeight * targetRatio));
                int cropHeight = Math.min(sourceHeight, MathKt.roundToInt(sourceWidth / targetRatio));
                int cropLeft = (sourceWidth - cropWidth) / 2;
                float normalizedY = wide ? preset.wideY : preset.squareY;
                // The spare height is spread by the preset's vertical bias. In the example above,
                // a bias of 0.5 gives cropTop = round(300 * 0.5) = 150.
                int cropTop = MathKt.roundToInt((sourceHeight - cropHeight) * normalizedY);
                // Largest power-of-two sample size that still covers the target size.
                int sampleSize = 1;
                while (true) {
                    int next = sampleSize * 2;
                    // For a 1000 by 500 crop and a 400 by 200 target, a sample of 2 gives 500 by
                    // 250, which still covers the target. A sample of 4 gives a width of 250,
                    // which is less than 400, so the loop stops at 2.
                    if (cropWidth / next < targetWidth || cropHeight / next < targetHeight) {
                        break;
                    }
                    sampleSize = next;
                }

                Rect rect = new Rect(cropLeft, cropTop, cropLeft + cropWidth, cropTop + cropHeight);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap cropped = decoder.decodeRegion(rect, options);
                if (cropped == null) {
                    return null;
                }
                // createScaledBitmap can return the same object when the size already matches, so
                // the source is recycled only when a new bitmap was made.
                decoded = Bitmap.createScaledBitmap(cropped, targetWidth, targetHeight, true);
                if (decoded != cropped) {
                    cropped.recycle();
                }
                bitmapCache.put(key, decoded);
            } finally {
                // The decoder is recycled on every exit from the try, including the early null
                // return and exceptions.
                decoder.recycle();
            }
            return decoded;
        } catch (Throwable error) {
            return null;
        }
    }
}

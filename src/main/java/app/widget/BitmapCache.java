/*
 * An LruCache of bitmaps keyed by string, with its capacity measured in bytes.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {
    @Override
    public final int sizeOf(Object keyObject, Object valueObject) {
        String key = (String) keyObject;
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter((Bitmap) valueObject, "value");
        // maxSize is a byte budget: for example, a 100x100 ARGB_8888 bitmap counts as 40000.
        return ((Bitmap) valueObject).getAllocationByteCount();
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }
}

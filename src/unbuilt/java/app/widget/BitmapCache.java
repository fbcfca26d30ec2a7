package app.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache {
    @Override
    public final int sizeOf(Object keyObject, Object valueObject) {
        String key = (String) keyObject;
        Y5.i_2.e(key, "key");
        Y5.i_2.e((Bitmap) valueObject, "value");
        return ((Bitmap) valueObject).getAllocationByteCount();
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }
}

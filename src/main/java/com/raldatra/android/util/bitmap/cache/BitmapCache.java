package com.raldatra.android.util.bitmap.cache;

import android.graphics.Bitmap;

/**
 * Cache of bitmaps keyed by a string hash, implemented by {@link LruBitmapCache}.
 */
public interface BitmapCache {
    Bitmap get(String hash);

    /**
     * Implementations may ignore a put for an existing key.
     */
    void put(String hash, Bitmap bitmap);
}

/*
 * A process-wide bitmap cache built on an LruCache whose budget and entry sizes are both in
 * kilobytes, and created lazily under a class lock.
 */
package com.raldatra.android.util.bitmap.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class LruBitmapCache implements BitmapCache {

    private LruCache<String, Bitmap> cache;

    private static BitmapCache instance = null;

    protected LruBitmapCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget is one eighth of the heap limit: a 256 MB limit gives 262144 KB, so the cache
        // gets 32768 KB.
        final int cacheSize = maxMemory / 8;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static BitmapCache getInstance() {
        synchronized (LruBitmapCache.class) {
            if (instance == null) {
                instance = new LruBitmapCache();
            }
            return instance;
        }
    }

    @Override
    public Bitmap get(String hash) {
        return cache.get(hash);
    }

    @Override
    public void put(String hash, Bitmap bitmap) {
        // An existing entry is kept rather than replaced, and this lookup also marks it as
        // recently used.
        if (get(hash) == null) {
            cache.put(hash, bitmap);
        }
    }
}

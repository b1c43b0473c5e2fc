package com.tencent.qqpinyin.bitmap2.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.tencent.qqpinyin.graphics.BitmapUtils;

/**
 * Process-wide memory cache of decoded skin bitmaps, keyed by file path. Its size is counted in
 * bytes: an eighth of the heap limit, the least recently used entries going first.
 */
public class BitmapMemoryCache {

    private static BitmapMemoryCache instance;

    private final LruCache<String, Bitmap> cache;

    private BitmapMemoryCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return BitmapUtils.getBitmapByteCount(value);
            }
        };
    }

    public static synchronized BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
        }
        return instance;
    }

    /**
     * A null or recycled bitmap, or a null key, is not stored.
     */
    public void put(Bitmap bitmap, String key) {
        if (bitmap == null || bitmap.isRecycled() || key == null) {
            return;
        }
        cache.put(key, bitmap);
    }

    /**
     * Stores the bitmap under its own identity string, the form BitmapLoader builds its keys from.
     */
    public void put(Bitmap bitmap) {
        put(bitmap, String.valueOf(bitmap));
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    /**
     * Drops every entry that holds the bitmap, then recycles it, so no lookup hands it out again.
     */
    public void recycle(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        for (java.util.Map.Entry<String, Bitmap> e : cache.snapshot().entrySet()) {
            if (e.getValue() == bitmap) {
                cache.remove(e.getKey());
            }
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void clear() {
        cache.evictAll();
    }
}

package com.tencent.qqpinyin.util;

import java.util.Collection;

/**
 * A size-bounded cache that drops the least recently used entries first. Sizes are counted by
 * {@link #sizeOf}, one per entry unless a subclass measures them (for example in bytes).
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }

    /** The cached values, least recently used first. */
    public Collection<V> values() {
        return snapshot().values();
    }

    public Collection<V> getValues() {
        return values();
    }

    /** The current size, in the units of {@link #sizeOf}. */
    public int getCurSize() {
        return size();
    }

    public void clear() {
        evictAll();
    }
}

/*
 * Caches one value per key and builds it with create on the first request; the lookup is repeated
 * while holding the map's lock so concurrent first calls make only one value.
 */
package com.evrovan.prefs.base;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class InstanceCache<T, K> {
  final Map<K, T> cache = Collections.synchronizedMap(new HashMap<K, T>());

  public T get(Context context, K key) {
    T value = cache.get(key);
    if (value == null) {
      synchronized (cache) {
        value = cache.get(key);
        if (value == null) {
          value = create(context, key);
          cache.put(key, value);
        }
      }
    }
    return value;
  }

  protected abstract T create(Context context, K key);
}

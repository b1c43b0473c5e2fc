/*
 * Caches one Preferences per name, each a PrefsConfig that opens its store only when first used.
 */
package com.evrovan.prefs.mmkv;

import android.content.Context;

import com.evrovan.prefs.base.InstanceCache;

public final class PrefsCache extends InstanceCache<Preferences, String> {
  @Override
  protected Preferences create(Context context, String name) {
    return createConfig(context, name);
  }

  protected final Preferences createConfig(Context context, String name) {
    return new PrefsConfig(context, name);
  }
}

/*
 * Carries the settings that MmkvPrefs reads, and forwards every call to a MmkvPrefs built on first
 * use.
 */
package com.evrovan.prefs.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

final class PrefsConfig extends Preferences {
  private final Context context;
  private final String name;
  private boolean async;
  private boolean migrate;
  private Set<String> keys;
  private boolean removeAfterMigrate;
  private SharedPreferences prefs;
  private String path;
  private volatile Prefs impl;

  PrefsConfig(Context context, String name) {
    this.context = context;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public Preferences setAsync(boolean async) {
    this.async = async;
    return this;
  }

  public SharedPreferences getPrefs() {
    return prefs;
  }

  public String getPath() {
    return path;
  }

  /**
   * Reports the flag set through setAsync, which MmkvPrefs turns into multi-process mode.
   */
  public boolean getKeys() {
    return async;
  }

  public boolean isMigrate() {
    return removeAfterMigrate;
  }

  public Set<String> getMigrateKeys() {
    return keys == null ? null : new HashSet<String>(keys);
  }

  public boolean isRemoveAfterMigrate() {
    return migrate;
  }

  @Override
  public Prefs delegate() {
    return getImpl();
  }

  /**
   * The store is built once under this object's lock; setAsync has effect only if called before
   * the first get or put.
   */
  public Prefs getImpl() {
    if (impl == null) {
      synchronized (this) {
        if (impl == null) {
          impl = new MmkvPrefs(context, this);
        }
      }
    }
    return impl;
  }
}

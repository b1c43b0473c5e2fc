/*
 * Forwards every put and get to whatever delegate() returns, asking again on each call; the
 * forwarding methods are final, so subclasses change behaviour only through the delegate.
 */
package com.evrovan.prefs.base;

public abstract class ForwardingPrefs<T extends KeyValue<T>> implements KeyValue<T> {
  @Override
  public final T putBoolean(String key, boolean value) {
    return delegate().putBoolean(key, value);
  }

  @Override
  public final T putString(String key, String value) {
    return delegate().putString(key, value);
  }

  @Override
  public final boolean getBoolean(String key, boolean defValue) {
    return delegate().getBoolean(key, defValue);
  }

  @Override
  public final String getString(String key, String defValue) {
    return delegate().getString(key, defValue);
  }

  public abstract T delegate();
}

/*
 * Declares string and boolean reads and writes; writes return the self type T so calls can chain.
 */
package com.evrovan.prefs.base;

public interface KeyValue<T extends KeyValue<T>> {
  T putString(String key, String value);

  T putBoolean(String key, boolean value);

  String getString(String key, String defValue);

  boolean getBoolean(String key, boolean defValue);
}

/*
 * Fixes KeyValue's self type to Prefs, so every put returns a Prefs.
 */
package com.evrovan.prefs.mmkv;

import com.evrovan.prefs.base.KeyValue;

public interface Prefs extends KeyValue<Prefs> {
}

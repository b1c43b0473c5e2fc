/*
 * Adds a chainable setAsync to a Preferences that forwards Prefs calls.
 */
package com.evrovan.prefs.mmkv;

import com.evrovan.prefs.base.ForwardingPrefs;

public abstract class Preferences extends ForwardingPrefs<Prefs> implements Prefs {
    public abstract Preferences setAsync(boolean async);
}

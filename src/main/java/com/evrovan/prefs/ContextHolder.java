/*
 * Keeps one process-wide Context and hands out named Preferences from a single shared PrefsCache
 * built lazily by the holder class; setContext must run before getPrefs, which otherwise throws.
 */
package com.evrovan.prefs;

import android.content.Context;

import com.evrovan.prefs.mmkv.Preferences;
import com.evrovan.prefs.mmkv.PrefsCache;

public class ContextHolder {
  private static Context context;

  private static Context getContext() {
    if (context == null) {
      throw new RuntimeException(
          "SKVContextHolder.injectContext(Context context) should be called first.");
    }
    return context;
  }

  public static void setContext(Context c) {
    context = c;
  }

  public static Preferences getPrefs(String name) {
    return Holder.factory.get(getContext(), name);
  }

  private static class Holder {
    static final PrefsCache factory = new PrefsCache();
  }
}

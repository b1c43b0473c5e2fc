// Stand-in for the hot-patch library's per-process handle (obfuscated name kept, as
// UpgradeManager calls it). Patches are never installed here, so there is none to clean.
package com.tencent.tinker.lib.d;

import android.content.Context;

public class a {
    private static a sInstance;

    private a() {
    }

    public static synchronized a a(Context context) {
        if (sInstance == null) {
            sInstance = new a();
        }
        return sInstance;
    }

    /** Removes the installed patch, which on a version change no longer fits the app. */
    public void q() {
    }
}

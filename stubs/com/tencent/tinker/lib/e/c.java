// Stand-in for the hot-patch library's load state of the running app (obfuscated name kept, as
// PatchLoadListener calls it). No patch is ever loaded here.
package com.tencent.tinker.lib.e;

import android.content.Context;

public class c {
    private static final c INSTANCE = new c();

    public static c a(Context context) {
        return INSTANCE;
    }

    /** Whether a patch is loaded into this process. */
    public boolean a() {
        return false;
    }
}

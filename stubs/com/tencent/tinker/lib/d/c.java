// Stand-in for the hot-patch library's installer entry (obfuscated name kept, as
// SyncDataIntentService calls it). Patching the running app needs the library's class loader,
// which is absent, so a received patch file is left as it is and not applied.
package com.tencent.tinker.lib.d;

import android.content.Context;

public class c {

    public static void a(Context context, String patchPath) {
    }
}

// Stand-in for the hot-patch library's default load reporter (obfuscated name kept, as the
// app's PatchLoadListener extends it). The library that would call these on loading a patch is
// absent, so no patch is loaded and the defaults have nothing to do.
package com.tencent.tinker.lib.c;

import android.content.Context;

import java.io.File;

public class a {
    protected final Context a_4;

    public a(Context context) {
        a_4 = context;
    }

    /** A patch file was received but could not be taken in. */
    public void a(File patchFile, int resultCode) {
    }

    /** A patch load ended, in the given mode, after costTime ms. */
    public void a(File patchFile, int mode, long costTime) {
    }

    public void a(Throwable throwable, int resultCode) {
    }

    public void b(File directory, int errorCode) {
    }

    public void a(File patchFile, int resultCode, boolean isUpgradePatch) {
    }

    public void c(File patchFile, int errorCode) {
    }

    public void a(String path, String newMd5, File copyResult) {
    }

    public void a(int resultCode, Throwable throwable) {
    }

    public void a(String tag, String msg, File copyResult, String newMd5) {
    }
}

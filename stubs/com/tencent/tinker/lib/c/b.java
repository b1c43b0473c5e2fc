// Stand-in for the hot-patch library's default patch reporter (obfuscated name kept, as the
// app's PatchFailureListener extends it). The library that would call these while applying a
// patch is absent, so no patch is applied and the defaults have nothing to do.
package com.tencent.tinker.lib.c;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public class b {

    public b(Context context) {
    }

    /** Applying a patch starts. */
    public void a(Intent intent) {
    }

    public void a(File patchFile, List<File> files, Throwable throwable) {
    }

    public void a(File directory, Throwable throwable) {
    }

    public void a(File patchFile, String oldVersion, String newVersion) {
    }

    public void a(File directory, int errorCode) {
    }

    /** Applying a patch ended, successfully or not, after timeCost ms. */
    public void a(File patchFile, boolean success, long timeCost) {
    }

    public void a(File directory, File extractTo, String destPath, int type) {
    }

    public void a(File patchFile, SharePatchInfo oldInfo, String patchFileVersion) {
    }
}

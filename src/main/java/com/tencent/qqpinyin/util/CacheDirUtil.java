package com.tencent.qqpinyin.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps cached files it makes itself (portraits, cropped images).
 */
public class CacheDirUtil {

    /**
     * The app's external cache folder while external storage is mounted, else its internal cache
     * folder.
     */
    public static String getCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}

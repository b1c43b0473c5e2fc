package com.tencent.qqpinyin.skinstore.util;

import android.os.Environment;

/**
 * SD卡相关的辅助类
 */
public final class StorageUtils {
    /**
     * True only for MEDIA_MOUNTED; a read-only mount returns false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}

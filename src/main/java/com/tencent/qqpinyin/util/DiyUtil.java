package com.tencent.qqpinyin.util;

import java.io.File;

/**
 * The folder on external storage that holds the user's DIY skin parts.
 */
public class DiyUtil {

    private static final String DIY_DIR = "/PinyinKeyboard/diy";

    /** The DIY folder, created when missing, or "" while external storage is unavailable. */
    public static String getDiyDir() {
        if (!StorageUtils.isSdCardAvailable()) {
            return "";
        }
        File dir = new File(StorageUtils.getSdCardPath() + DIY_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }
}

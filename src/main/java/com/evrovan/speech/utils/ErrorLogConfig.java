package com.evrovan.speech.utils;

import java.io.File;

/**
 * Where the recognizer's network and audio error log goes: errFileDir, set once by init.
 */
public final class ErrorLogConfig {
    public static String errFileDir;
    public static String packageName;

    private ErrorLogConfig() {
    }

    /**
     * An empty or uncreatable directory leaves errFileDir null.
     */
    public static synchronized void init(String dir, String pkgName) {
        packageName = pkgName;
        if (dir == null || dir.length() == 0) {
            return;
        }
        File file = new File(dir);
        if (!file.isDirectory() && !file.mkdirs()) {
            return;
        }
        errFileDir = dir.endsWith(File.separator) ? dir : dir + File.separator;
        ErrorLogHelper.LOG_FILE = errFileDir + "network_audio_err.log";
    }
}

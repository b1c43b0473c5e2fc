package com.tencent.qqpinyin.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * State and paths of the shared external storage (the "SD card"): whether it is mounted and
 * writable, where its root is, and whether it has room left.
 */
public final class StorageUtils {

    /** 10 * 1024 * 1024 bytes: less free space than this counts as not enough. */
    private static final long MIN_SPACE = 10L * 1024 * 1024;

    /** The app's own folder on the card, made by checkStorage. */
    private static final String APP_DIR = "/Tencent/QQInput/";

    private StorageUtils() {
    }

    // ---- mount state ----

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardMounted() {
        return isSdcardMounted();
    }

    public static boolean isExternalStorageMounted() {
        return isSdcardMounted();
    }

    public static boolean isMounted() {
        return isSdcardMounted();
    }

    /** Mounted, read-only mounts included. */
    public static boolean isSdcardAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isSdCardAvailable() {
        return isSdcardAvailable();
    }

    public static boolean isExternalStorageAvailable() {
        return isSdcardAvailable();
    }

    public static boolean isStorageAvailable() {
        return isSdcardAvailable();
    }

    public static boolean isAvailable() {
        return isSdcardAvailable();
    }

    public static boolean isSdcardExist() {
        return isSdcardAvailable();
    }

    public static boolean isSdCardExist() {
        return isSdcardAvailable();
    }

    public static boolean hasSdCard() {
        return isSdcardAvailable();
    }

    public static boolean isExternalStorageReady() {
        return isSdcardAvailable();
    }

    public static boolean isSdcardReady() {
        return isSdcardAvailable();
    }

    public static boolean isSdcardMissing() {
        return !isSdcardAvailable();
    }

    public static boolean isSdCardMissing() {
        return isSdcardMissing();
    }

    /** Mounted for writing and the root folder is writable. */
    public static boolean isSdcardWritable() {
        if (!isSdcardMounted()) {
            return false;
        }
        File root = Environment.getExternalStorageDirectory();
        return root != null && root.canWrite();
    }

    public static boolean isSdCardWritable() {
        return isSdcardWritable();
    }

    public static boolean isExternalStorageWritable() {
        return isSdcardWritable();
    }

    public static boolean isWritable() {
        return isSdcardWritable();
    }

    public static boolean canWrite() {
        return isSdcardWritable();
    }

    // ---- paths ----

    /** The card's root path, with no trailing separator. */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getSdCardPath() {
        return getSdcardPath();
    }

    public static String getExternalStoragePath() {
        return getSdcardPath();
    }

    public static String getRootPath() {
        return getSdcardPath();
    }

    public static String getSdcardRoot() {
        return getSdcardPath();
    }

    public static String getSdCardRoot() {
        return getSdcardPath();
    }

    public static String getPath() {
        return getSdcardPath();
    }

    /** A path is valid when it names an existing, non-empty file. */
    public static boolean isValidPath(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /** True when the folder exists, or could be made with its parents. */
    public static boolean checkDirectory(String dir) {
        if (dir == null || dir.length() == 0) {
            return false;
        }
        File file = new File(dir);
        if (file.isDirectory()) {
            return true;
        }
        return !file.exists() && file.mkdirs();
    }

    /** Makes the app's folder on the card when the card can be written. */
    public static void checkStorage() {
        if (isSdcardWritable()) {
            checkDirectory(getSdcardPath() + APP_DIR);
        }
    }

    // ---- space ----

    /** Free bytes on the card, 0 when it is not mounted. */
    public static long getAvailableBytes() {
        if (!isSdcardAvailable()) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(getSdcardPath());
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Free bytes on the card, capped at Integer.MAX_VALUE. */
    public static int getAvailableSize() {
        return (int) Math.min(Integer.MAX_VALUE, getAvailableBytes());
    }

    public static boolean hasEnoughSpace() {
        return isSdcardMounted() && getAvailableBytes() >= MIN_SPACE;
    }
}

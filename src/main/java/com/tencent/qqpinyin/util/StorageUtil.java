/*
 * Decides where the app stores files and whether external storage is usable, based on the SDK
 * level, the write-external-storage permission and the mount state. The no-argument overloads take
 * the context from AppContextHolder and delegate to the context versions. On Android Q and later
 * without the permission, the root lookups fall back to the app-specific external directory
 * "QQInputMethod", and the availability and space checks report true. The voice, magic-package and
 * model paths are always built under that app-specific directory.
 */
package com.tencent.qqpinyin.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.PermissionChecker;

import com.tencent.qqpinyin.common.api.context.AppContextHolder;

import java.io.File;

/**
 * Provide path for different storages and methods for quering available space, etc.
 */
public class StorageUtil {

    /**
     * Each of these suffixes starts and ends with "/", so it joins directly onto the app files
     * directory and the result ends with a separator.
     */
    private static String magicPackageDir = "/Tencent/QQInput/voice/magicPackage/";
    private static String voiceDir = "/Tencent/QQInput/voice/";
    private static String voiceCacheDir = "/Tencent/QQInput/voice/cache/";

    public static boolean isStorageAvailable() {
        return isStorageAvailable(AppContextHolder.getInstance().getContext());
    }

    /**
     * Returns true when external storage can be written under the current permission rules. For
     * example, on Q with the permission denied it returns true, and on an M device with the
     * permission denied it returns false.
     */
    public static boolean isStorageAvailable(Context context) {

        // With no context the permission cannot be checked, so only the SDK level decides.
        if(context == null)
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        // Below M, write permission is granted at install time, so only the mount state matters
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                // From Q on, a denied permission still leaves the app-specific directories usable,
                // so storage counts as available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return true;
                }
                return false;
            }
        }

        // When the permission is held, or the SDK is below M, the answer depends only on whether
        // the storage is mounted.
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the free bytes on primary external storage as block size times available blocks.
     */
    public static long getAvailableStorageBytes() {

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The block values are stored as longs before they are multiplied, so the product does not
        // overflow int: 4096 × 2560 gives 10,485,760.
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    public static boolean hasWritePermission() {
        Context ctx = AppContextHolder.getInstance().getContext();
        return hasWritePermission(ctx);
    }

    /**
     * Returns true below M, because runtime permissions start at M; from M on, it returns false
     * only when the permission is denied.
     */
    public static boolean hasWritePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static String getStorageRoot() {
        Context ctx = AppContextHolder.getInstance().getContext();
        return getStorageRoot(ctx);
    }

    /**
     * Returns an absolute root path, or null when storage is not available.
     */
    public static String getStorageRoot(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The permission check uses the holder's context rather than the context argument.
            boolean hasWritePermission = hasWritePermission();
            if (!hasWritePermission) {
                return getAppFilesDir();
            }
        }
        // Below Q, or when the permission is held, the public external root is used only if
        // isStorageAvailable agrees.
        return isStorageAvailable(context) ? Environment.getExternalStorageDirectory().toString() : null;
    }

    /**
     * Creates the plugin directory if needed, then returns a path that always ends in
     * model2.0.awb.
     */
    public static String getPluginModelPath(Context context, String fileName) {

        FileUtils.createDirectory(getAppFilesDir() + "/plugin/");
        return getAppFilesDir() + "/plugin/model2.0.awb";
    }

    /**
     * Same as getPluginModelPath, but under the download directory.
     */
    public static String getDownloadModelPath(Context context, String fileName) {

        FileUtils.createDirectory(getAppFilesDir() + "/download/");
        return getAppFilesDir() + "/download/model2.0.awb";
    }

    /**
     * Every app-specific path in this class is built from this directory.
     */
    public static String getAppFilesDir() {
        return AppContextHolder.getInstance().getContext().getExternalFilesDir("QQInputMethod").toString();
    }

    public static String getVoiceDir() {
        return AppContextHolder.getInstance().getContext().getExternalFilesDir("QQInputMethod").toString() + voiceDir;

    }

    public static String getMagicPackageDir() {
        return AppContextHolder.getInstance().getContext().getExternalFilesDir("QQInputMethod").toString() + magicPackageDir;
    }

    public static String getVoiceCacheDir() {
        return AppContextHolder.getInstance().getContext().getExternalFilesDir("QQInputMethod").toString() + voiceCacheDir;
    }

    public static boolean hasEnoughSpace()
    {
        Context ctx = AppContextHolder.getInstance().getContext();
        return hasEnoughSpace(ctx);
    }

    /**
     * Requires at least 10,485,760 free bytes below Q; at 10,485,759 bytes this returns false.
     */
    public static boolean hasEnoughSpace(Context context)
    {
        // From Q on, free space is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }

        // Storage that is unavailable or not writable counts as having no space.
        if(isStorageAvailable(context))
        {
            // If storage available has less than 10 MB, assume it runs out of space.
            return getAvailableStorageBytes() >= 10 * 1024 * 1024;
        }

        return false;
    }

    /**
     * Creates the missing ancestors first, one level per recursive call, splitting at the last
     * separator. Returns true when the path already exists, even if it is a file. Returns false as
     * soon as any mkdir fails and leaves no directory at that path.
     */
    public static boolean makeDirs(String target) {
        File targetFile = new File(target);
        if (!targetFile.exists()) {
            // Base case: a path with no separator is created directly and is not split further.
            if (target.lastIndexOf(File.separator) == -1) {
                boolean res = targetFile.mkdir();
                if (!res) {
                    return false;
                }
                if (targetFile.isDirectory()) {
                    return true;
                } else {
                    return false;
                }
            }
            // Cuts the path at the last separator, so "/a/b/c" makes sure "/a/b" exists before it
            // creates "c".
            String targetDir = target.substring(0, target.lastIndexOf(File.separator));
            boolean res1 = makeDirs(targetDir);
            if (!res1) {
                return false;
            }
            // An existing directory counts as success, which covers a directory that appears
            // between the exists check and mkdir.
            boolean res2 = targetFile.mkdir() || targetFile.isDirectory();
            if (!res2) {
                return false;
            }
            if (targetFile.isDirectory()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks only that the path exists, whether it is a file or a directory.
     */
    public static boolean fileExists(String filePath) {
        File targetFile = new File(filePath);
        return targetFile.exists();
    }

    /**
     * Unlike isStorageAvailable, this ignores permission and looks only at the mount state.
     */
    public static boolean isExternalMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Same as getStorageRoot except for the fallback: below Q, or when the permission is held, it
     * uses the mount state alone and returns null when storage is not mounted.
     */
    public static String getExternalRoot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean hasWritePermission = hasWritePermission();
            if (!hasWritePermission) {
                return getAppFilesDir();
            }
        }
        return isExternalMounted() ? Environment.getExternalStorageDirectory().toString() : null;
    }
}

/*
 * Caches dictionary images as files in one directory. The directory is on external storage when it
 * is mounted and in the app's internal cache directory otherwise. getInstance builds a single
 * shared instance, and its constructor fixes both candidate roots and trims the directory once.
 * getBitmap refreshes a file's modified time on each successful read, and removeCache deletes the
 * oldest files first, so recently read images survive trimming.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class DictImageDiskCache {
    private static DictImageDiskCache mInstance = null;
    private static String mSdRootPath = null;
    private static String mCachePath = null;
    private static String mDataRootPath = null;

    private final static String FOLDER_NAME = "/DictImageCache";
    private final static int CACHE_SIZE = 10;
    private final static int FREE_DISK_SPACE_NEEDED_TO_CACHE = 10;
    private final static int MB = 1048576;
    private Context mContext = null;

    protected DictImageDiskCache(Context context) {
        mContext = context;
        // Both roots are kept, and getStorageDirectory picks between them on every call by the
        // current mount state.
        mSdRootPath = Environment.getExternalStorageDirectory().getPath() + "/Tencent/QQInput";
        mCachePath = context.getCacheDir().getPath();
        mDataRootPath = getStorageDirectory();
        // Trims the cache once, before any read or write goes through this instance.
        removeCache(mDataRootPath);
    }

    /** Free space on disk in MB */
    private double freeSpaceOnDisk() {
        StatFs stat = null;
        double availableSpare = 0;
        // Example: 2560 free blocks of 4096 bytes give 2560 × (4096 / 1048576) = 2560 × 0.00390625
        // = 10.0 MB.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            availableSpare = stat.getAvailableBlocks()
                    * (stat.getBlockSize() / (double)MB);
        } else {
            final File dataRoot = Environment.getDataDirectory();
            stat = new StatFs(dataRoot.getPath());
            availableSpare = stat.getAvailableBlocks()
                    * (stat.getBlockSize() / (double)MB);
        }
        return availableSpare;
    }

    /**
     * The first call creates the instance; later calls keep it and only swap in a new context when
     * one is given.
     */
    public static DictImageDiskCache getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DictImageDiskCache(context);
        } else {
            if (context != null) {
                mInstance.mContext = context;
            }
        }

        return mInstance;
    }

    /**
     * Trims when the directory holds more than CACHE_SIZE MB or less than
     * FREE_DISK_SPACE_NEEDED_TO_CACHE MB is free, then returns false if free space is still at or
     * below 10 MB. A missing directory makes listFiles return null, so it returns true without
     * deleting anything.
     */
    private boolean removeCache(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }

        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            dirSize += files[i].length();
        }

        if (dirSize > CACHE_SIZE * MB || FREE_DISK_SPACE_NEEDED_TO_CACHE > freeSpaceOnDisk()) {
            // Deletes 40% of the files plus one, rounded down: 10 files give (int)(4.0 + 1) = 5
            // deletions and 1 file gives (int)1.4 = 1, so at least one file goes whenever trimming
            // runs.
            int removeFactor = (int)((0.4 * files.length) + 1);
            // Ascending modified time puts the oldest files at the front, where the loop below
            // deletes them.
            Arrays.sort(files, new FileLastModifSort(this));
            for (int i = 0; i < removeFactor && i < files.length; i++) {
                files[i].delete();
            }
        }

        if (freeSpaceOnDisk() <= CACHE_SIZE) {
            return false;
        }
        return true;
    }

    private void updateFileTime(String path) {
        File file = new File(path);
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);
    }

    /**
     * Deletes the cache directory and the files in it.
     */
    public void cleanAllCacheFiles() {
        String path = getStorageDirectory();
        final File dataDir = new File(path);

        if (dataDir.exists()) {
            if (dataDir.isDirectory()) {
                String[] contents = dataDir.list();
                // Deletes only the direct entries; the directory itself can be deleted only once
                // it is empty.
                for (int index = 0; index < contents.length; index++) {
                    File file = new File(dataDir, contents[index]);
                    file.delete();
                }
            }
            dataDir.delete();
        }
    }

    public void cleanCache() {
        removeCache(mDataRootPath);
    }

    public Bitmap getBitmap(String fileName) {
        String filePath = getStorageDirectory() + File.separator + fileName;
        File file = new File(filePath);
        // A file that exists but cannot be decoded is deleted and null is returned.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);

            if (null == bitmap) {
                file.delete();
            } else {
                // A new modified time marks the file as recently used, so removeCache's
                // oldest-first order keeps it longer.
                updateFileTime(filePath);
                return bitmap;
            }
        }

        return null;
    }

    /**
     * Creates the directory if needed but not the file, so a caller can write straight to the
     * returned path.
     */
    public String getCahceFileStorePath(String fileName) {
        String path = getStorageDirectory();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        path = path + File.separator + fileName;
        return path;
    }

    public long getFileSize(String fileName) {
        String filePath = getStorageDirectory() + File.separator + fileName;
        File file = new File(filePath);

        // File.length returns 0 for a file that does not exist.
        return file.length();
    }

    public String getStorageDirectory() {
        String path = null;
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            path = mSdRootPath + FOLDER_NAME;
        } else
            path = mCachePath + FOLDER_NAME;

        return path;
    }

    public boolean isFileExists(String fileName) {
        String filePath = getStorageDirectory() + File.separator + fileName;
        File file = new File(filePath);
        return file.exists();
    }

    public String savaBitmap(String fileName, Bitmap bitmap) {
        // Declines when fewer than CACHE_SIZE MB are free; a null return means nothing was
        // written.
        if (null == bitmap || CACHE_SIZE > freeSpaceOnDisk()) {
            return null;
        }

        String path = getStorageDirectory();
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String filePath = path + File.separator + fileName;
        File file = new File(filePath);

        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            // Every image is stored as JPEG at quality 100, whatever the file name's extension.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filePath;
    }
}

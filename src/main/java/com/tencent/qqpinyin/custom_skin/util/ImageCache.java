package com.tencent.qqpinyin.custom_skin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The pictures an ImageFetcher has loaded: a memory cache of a share of the app's memory, and
 * (unless switched off) a folder of the decoded pictures, named by the hash of their key.
 */
public class ImageCache {

    /** How the cache is built: the share of memory it may take and the folder it writes to. */
    public static class ImageCacheParams {
        int memCacheSize = 5 * 1024 * 1024;
        File diskCacheDir;
        boolean diskCacheEnabled = true;

        public ImageCacheParams(Context context) {
            this(context, "/QQInput/Temp");
        }

        /** diskCacheDirName lies on the SD card when there is one, else in the app's cache folder. */
        public ImageCacheParams(Context context, String diskCacheDirName) {
            File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    ? Environment.getExternalStorageDirectory() : context.getCacheDir();
            diskCacheDir = new File(base, diskCacheDirName);
        }

        /** percent of the app's maximum memory, between 0.01 and 0.8. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }

        public void setDiskCacheEnable(boolean enabled) {
            diskCacheEnabled = enabled;
        }
    }

    private final LruCache<String, BitmapDrawable> memoryCache;
    private final File diskCacheDir;

    public ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
        diskCacheDir = params.diskCacheEnabled ? params.diskCacheDir : null;
        if (diskCacheDir != null && !diskCacheDir.isDirectory()) {
            diskCacheDir.mkdirs();
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /** The decoded picture kept on disk for this key, or null. Called off the main thread. */
    public Bitmap getBitmapFromDiskCache(String key) {
        if (diskCacheDir == null) {
            return null;
        }
        File file = diskFile(key);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        memoryCache.put(key, drawable);
        if (diskCacheDir != null) {
            File file = diskFile(key);
            if (!file.exists()) {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    file.delete();
                }
            }
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    private File diskFile(String key) {
        return new File(diskCacheDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }
}

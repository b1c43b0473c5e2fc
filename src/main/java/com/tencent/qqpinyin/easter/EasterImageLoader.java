/*
 * Loads easter-egg images and files for one cache directory, first from memory and disk, otherwise
 * by downloading on a two-thread pool. loadBitmap checks bitmapCache, then decodes the cached
 * file, and only on a miss queues downloadBitmap and returns null; the callback later fires on the
 * main looper with the url. loadFile does the same for raw files in the cache root. Every cache
 * path is cacheDir plus the name from buildFileName, so two URLs with the same last segment share
 * one file. release shuts the pool down, and getExecutor builds a new one on the next load.
 */
package com.tencent.qqpinyin.easter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.LruCache;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EasterImageLoader {

    /**
     * Read when the class loads, so the application context must already exist before any of the
     * static paths below is first touched.
     */
    private static Context appContext = QQPYInputMethodApplication.getApplictionContext();

    public static final String sdcardTempPath = Environment.getExternalStorageDirectory()
            + appContext.getString(R.string.sdcard_temp_path);

    public static final String sdcardEasterCachePath = Environment.getExternalStorageDirectory()
            + appContext.getString(R.string.sdcard_easter_cache_path);

    public static final String keyEasterCachePath = FileUtils.getAppDataDir(appContext)
            + appContext.getString(R.string.keyeaster_cache_path);

    private LruCache<String, Bitmap> bitmapCache = null;

    /**
     * The only constructor overwrites this default. Paths are joined by plain concatenation, so
     * the value must end with a separator.
     */
    private String cacheDir = sdcardTempPath;

    /**
     * Created eagerly; shutdownExecutor nulls it and getExecutor recreates it lazily.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    public EasterImageLoader(String cacheSubDir) {
        super();
        cacheDir = cacheSubDir;
        // Capacity is 1024*1024*2 = 2,097,152, counted in whatever unit getBitmapSize returns for
        // each bitmap.
        bitmapCache = new LruCache<String, Bitmap>(1024 * 1024 * 2) {// 2M
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return ExpressionBitmapCache.getBitmapSize(value);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    /**
     * shutdownNow interrupts queued and running downloads, so their callbacks may never fire; a
     * later load starts a new pool through getExecutor.
     */
    public void release() {
        shutdownExecutor();
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
        System.gc();
    }

    /**
     * Hands cacheDir to FileUtils.deleteDirectoryWithRename with true; nothing here creates a
     * directory.
     */
    public void createCacheDir() {
        FileUtils.deleteDirectoryWithRename(cacheDir, true);
    }

    /**
     * Returns a bitmap at once on a memory or disk hit. Otherwise it returns null, and after the
     * background download and decode it calls callback.onBitmapLoaded with the original url rather
     * than the bitmap, on the main thread. A failed download still triggers the callback. A null
     * url returns null with no callback.
     */
    public Bitmap loadBitmap(final String url, final String cacheSubDir, final BitmapCallback callback) {
        if (url == null) {
            return null;
        }

        Bitmap bitmap = bitmapCache.get(url);
        // A recycled bitmap counts as a miss and falls through to the disk lookup.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }

        // When storage is unavailable the disk lookup is skipped and the code goes straight to a
        // download.
        if (StorageUtil.isStorageAvailable()) {
            bitmap = decodeCachedBitmap(url, cacheSubDir);
            if (bitmap != null) {
                return bitmap;
            }
        }

        // Bound to the main looper, so onBitmapLoaded runs on the UI thread whichever thread
        // called loadBitmap; the bitmap carried in msg.obj is not read.
        final Handler callbackHandler = new Handler(appContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                callback.onBitmapLoaded(url);
            }
        };

        Runnable loadRunnable = new Runnable() {
            public void run() {
                Bitmap bitmap = downloadBitmap(url, cacheSubDir);
                callbackHandler.sendMessage(callbackHandler.obtainMessage(0, bitmap));
            }
        };

        ExecutorService pool = getExecutor();
        pool.execute(loadRunnable);
        return null;
    }

    /**
     * Returns the cached path from the cache root. Otherwise it returns null and queues a download
     * whose result path reaches callback.onFileLoaded.
     */
    public String loadFile(final String url, final FileCallback callback) {
        if (StorageUtil.isStorageAvailable()) {
            String path = findCachedFile(url);
            if (path != null) {
                return path;
            }
        }
        // A no-arg Handler binds to the calling thread's looper, so loadFile must run on a thread
        // that has one, and the callback runs on that thread.
        final Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callback.onFileLoaded((String) msg.obj, url);
            }
        };

        Runnable loadRunnable = new Runnable() {
            public void run() {
                String path = downloadFile(url);
                callbackHandler.sendMessage(callbackHandler.obtainMessage(0, path));
            }
        };

        ExecutorService pool = getExecutor();
        pool.execute(loadRunnable);
        return null;
    }

    /**
     * Looks only in the cache root, never in a sub-directory, which is where downloadFile writes.
     */
    private String findCachedFile(String url) {
        if (url == null) {
            return null;
        }

        String fileName = buildFileName(url, null);
        if (new File(cacheDir + fileName).exists()) {
            return cacheDir + fileName;
        }

        return null;
    }

    /**
     * Recreates the two-thread pool after shutdownExecutor has cleared it.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }

    public synchronized void shutdownExecutor() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Writes a JPEG at quality 100 to an absolute path and creates the parent directories. Returns
     * a file Uri, or null on null input or any write error.
     */
    public static Uri saveBitmapAsJpeg(Bitmap image, String path) {
        if (image == null || path == null) {
            return null;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * The path is relative to cacheDir. An existing file is never overwritten, and write errors
     * are dropped silently.
     */
    public void saveBitmap(Bitmap image, String path, Bitmap.CompressFormat format, int quality) {
        if (path == null) {
            return;
        }
        File file = new File(cacheDir + path);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                image.compress(format, quality, out);
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the same path rule as decodeCachedBitmap: cacheDir + sub + "/" + name when a
     * sub-directory is given, otherwise cacheDir + name. The path is returned only if the file
     * exists.
     */
    public String resolveCachePath(String url, String cacheSubDir) {
        if (url == null) {
            return null;
        }
        String fileName = buildFileName(url, null);
        String filePath;
        if (cacheSubDir != null) {
            filePath = cacheDir + cacheSubDir + "/" + fileName;
        } else {
            filePath = cacheDir + fileName;
        }

        if (new File(filePath).exists()) {
            return filePath;
        }
        return null;
    }

    /**
     * Builds the path with the "onehand_" prefix without checking that the file exists.
     */
    public String getOneHandPath(String url, String cacheSubDir) {
        if (url == null) {
            return null;
        }
        String fileName = buildFileName(url, "onehand_");
        String filePath;
        if (cacheSubDir != null) {
            filePath = cacheDir + cacheSubDir + "/" + fileName;
        } else {
            filePath = cacheDir + fileName;
        }
        return filePath;
    }

    private Bitmap decodeCachedBitmap(String url, String cacheSubDir) {
        if (url == null) {
            return null;
        }

        Bitmap bitmap = null;
        String fileName = buildFileName(url, null);
        String filePath;
        if (cacheSubDir != null) {
            filePath = cacheDir + cacheSubDir + "/" + fileName;
        } else {
            filePath = cacheDir + fileName;
        }

        if (!new File(filePath).exists()) {
            return null;
        }

        // decodeFile gives null for a file it cannot decode, and a swallowed OutOfMemoryError also
        // leaves null.
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Keeps the text after the last '/', cuts it at its last '.', then appends ".png" whatever the
     * real format. A url ending in /img/egg.gif gives egg.png, or onehand_egg.png with that
     * prefix. A last segment a.b.gif gives a.b.png, and a url ending in '/' gives ".png".
     */
    public String buildFileName(String url, String prefix) {
        if (url != null) {
            String name = url.substring(url.lastIndexOf("/") + 1);
            int dot = name.lastIndexOf(".");
            if (dot >= 0) {
                name = name.substring(0, dot);
            }
            if (prefix != null) {
                return prefix + name + ".png";
            }
            return name + ".png";
        }
        return url;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * The download result is ignored. Success is judged by decoding the file afterwards, so a
     * failed download returns null.
     */
    private Bitmap downloadBitmap(String url, String cacheSubDir) {
        String fileName = buildFileName(url, null);
        String filePath;
        if (cacheSubDir != null) {
            filePath = cacheDir + cacheSubDir + "/" + fileName;
        } else {
            filePath = cacheDir + fileName;
        }
        downloadTo(url, filePath);

        return decodeCachedBitmap(url, cacheSubDir);
    }

    private String downloadFile(String url) {
        String fileName = buildFileName(url, null);
        String filePath = cacheDir + fileName;
        return downloadTo(url, filePath);
    }

    /**
     * Every download goes through HttpConnector.requestFile with the application context, and its
     * return value is passed back unchanged.
     */
    private String downloadTo(String url, String filePath) {
        return HttpConnector.requestFile(QQPYInputMethodApplication.getApplictionContext(), url, filePath);
    }

    /**
     * Receives the requested url; loadBitmap never passes a file path here.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(String path);
    }

    public interface FileCallback {
        void onFileLoaded(String path, String url);
    }
}

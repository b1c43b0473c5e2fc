/*
 * Holds decoded GIF movies in memory by path, and downloads remote GIFs into a gif_cache folder
 * under the app cache directory, naming each file by a digest of its URL. fetch returns a saved
 * file at once; otherwise it starts one background download per URL, tracked in a set shared with
 * the worker, and tells the first caller's callback on the main thread. download writes into a
 * temporary file and renames it only after the whole body is copied.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Decoded GIF movies by path, and remote GIFs fetched once into the cache folder.
 */
public class GifCache {

    public interface ImageLoadCallback {
        /** Runs on the main thread once url has been saved to localPath. */
        void onLoaded(String localPath, String url);
    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile GifCache instance;

    /**
     * sizeOf is not overridden, so the limit counts entries: at most 20 movies, and the least
     * recently used one is evicted first.
     */
    private final LruCache<String, Movie> movies = new LruCache<String, Movie>(20);
    /**
     * URLs with a download in progress. fetch and the worker threads both change this set, so
     * every access synchronizes on the set itself.
     */
    private final Set<String> fetching = new HashSet<String>();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread finished the
     * download.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static GifCache getInstance() {
        if (instance == null) {
            synchronized (GifCache.class) {
                if (instance == null) {
                    instance = new GifCache();
                }
            }
        }
        return instance;
    }

    public Movie get(String path) {
        // A null path returns null before reaching LruCache, which throws on null keys.
        return path == null ? null : movies.get(path);
    }

    public void put(String path, Movie movie) {
        // LruCache rejects null keys and values, so both are checked first.
        if (path != null && movie != null) {
            movies.put(path, movie);
        }
    }

    /**
     * Returns the local copy of url when it is already saved. Otherwise it is downloaded in the
     * background, callback hears of the file, and null is returned.
     */
    public String fetch(Context context, final String url, final ImageLoadCallback callback) {
        // The name depends only on the url, so repeated calls for the same url look at the same
        // file.
        final File file = new File(new File(context.getCacheDir(), "gif_cache"), DigestUtils.digestHexString(url));
        // A zero-length file counts as not yet saved and is fetched again.
        if (file.exists() && file.length() > 0) {
            return file.getPath();
        }
        synchronized (fetching) {
            // add returns false when the url is already being fetched. That caller gets null and
            // its callback is never called; only the first caller's callback hears of the file.
            if (!fetching.add(url)) {
                return null;
            }
        }
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                boolean saved = download(url, file);
                // Removed whether or not the save worked, so a failed url can be tried again on a
                // later fetch.
                synchronized (fetching) {
                    fetching.remove(url);
                }
                if (saved && callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(file.getPath(), url);
                        }
                    });
                }
            }
        });
        return null;
    }

    private static boolean download(String url, File file) {
        // Data goes into file.tmp first, so the final name shows only a complete download.
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // If the folder cannot be made, the FileOutputStream constructor throws and the method
            // returns false.
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds for connecting and for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 gives false; the finally block still disconnects and
            // removes the temporary file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Closed here so all data is written before the rename. Setting out to null keeps the
            // finally block from closing it a second time.
            out.close();
            out = null;
            return temp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Removes a leftover temporary file after a failure or early return; after a
            // successful rename it no longer exists.
            temp.delete();
        }
    }
}

/*
 * Loads bitmaps from a URL or a file path off the UI thread through one static cache and one pool
 * of three worker threads. loadDrawable first looks in a map of soft references keyed by the exact
 * URL or path string, guarded by its own lock. On a miss it queues loadImage on the pool and
 * returns null at once. The worker stores any decoded bitmap in the map and posts the result, null
 * on failure, to the callback on the main looper. Callers must therefore take the bitmap from the
 * callback whenever the direct return is null.
 */
package com.tencent.qqpinyin.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL (or file path) off the UI thread and keeps them in a soft-referenced cache.
 * {@link #loadDrawable} returns a cached bitmap at once; otherwise it returns null and hands the
 * bitmap to the callback on the UI thread once loaded.
 */
public class AsyncImageLoader {

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap, String imageUrl);
    }

    private static final Map<String, SoftReference<Bitmap>> imageMap = new HashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
        if (imageUrl == null) {
            return null;
        }
        synchronized (imageMap) {
            SoftReference<Bitmap> ref = imageMap.get(imageUrl);
            // The garbage collector may clear a soft reference, and a bitmap can be recycled
            // elsewhere; either case counts as a miss and the image is loaded again.
            Bitmap cached = ref != null ? ref.get() : null;
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadImage(imageUrl);
                // A failed load is not cached, so the next call for the same key tries again.
                if (bitmap != null) {
                    synchronized (imageMap) {
                        imageMap.put(imageUrl, new SoftReference<>(bitmap));
                    }
                }
                // The callback runs even when the bitmap is null, so it must handle failure. It is
                // posted to the main looper, so it can touch views directly.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.imageLoaded(bitmap, imageUrl);
                        }
                    });
                }
            }
        });
        return null;
    }

    private static Bitmap loadImage(String imageUrl) {
        // Any string without an http or https prefix is decoded as a local file path.
        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
            return BitmapFactory.decodeFile(imageUrl);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Each timeout is 15000 ms, so a stalled server holds a pool thread for up to about 15
            // s per phase.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Forgets every cached image. */
    public static void clearImageMap() {
        synchronized (imageMap) {
            imageMap.clear();
        }
    }
}

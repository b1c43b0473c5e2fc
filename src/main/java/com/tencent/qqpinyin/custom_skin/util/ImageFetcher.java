/*
 * Loads the picture for a url into an ImageView in stages. The memory cache is checked on the
 * calling thread. On a miss, a worker takes the disk cache, then falls back to a download decoded
 * at a reduced size. The result is posted back to the main thread. The view's tag under R.id.image
 * holds the url it last asked for, and workers compare it before loading and again before showing.
 * Workers also read pauseWork, guarded by pauseLock, and exitTasksEarly. addImageCache must run
 * before loadImage, or every request downloads and nothing is kept.
 */
package com.tencent.qqpinyin.custom_skin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures of a url into ImageViews off the main thread, scaled down to about the given
 * size, through an ImageCache. Until its picture is there a view shows the loading image; a view
 * reused for another url drops the older one. Loading can be paused (while a list flings) and
 * stopped early (while the screen is paused).
 */
public class ImageFetcher {

    protected final Context context;
    protected final int imageSize;
    private ImageCache imageCache;
    private Bitmap loadingBitmap;
    private boolean exitTasksEarly = false;
    private boolean pauseWork = false;
    private final Object pauseLock = new Object();
    /**
     * Two threads, so at most two pictures load at once and later requests queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Posting through this handler makes setImageDrawable run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageFetcher(Context context, int imageSize) {
        this.context = context;
        this.imageSize = imageSize;
    }

    public void addImageCache(ImageCache.ImageCacheParams params) {
        imageCache = new ImageCache(params);
    }

    public void setLoadingImage(int resId) {
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void loadImage(final String data, final ImageView imageView) {
        if (data == null) {
            return;
        }
        BitmapDrawable cached = imageCache != null ? imageCache.getBitmapFromMemCache(data) : null;
        // The tag is set before the cached hit returns, so an older task still queued for this
        // view sees a different tag and skips its work.
        imageView.setTag(com.tencent.qqpinyin.R.id.image, data);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        imageView.setImageBitmap(loadingBitmap);
        executor.execute(new Runnable() {
            public void run() {
                synchronized (pauseLock) {
                    // The loop re-checks after each wake, since notifyAll wakes every waiting task
                    // and exitTasksEarly also ends the wait.
                    while (pauseWork && !exitTasksEarly) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            // shutdownNow in closeCache interrupts waiting workers; the task then
                            // ends without loading.
                            return;
                        }
                    }
                }
                if (exitTasksEarly || !data.equals(imageView.getTag(com.tencent.qqpinyin.R.id.image))) {
                    return;
                }
                // A disk hit skips the network; the later addBitmapToCache then fills memory and
                // leaves the existing file alone.
                Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromDiskCache(data) : null;
                if (bitmap == null) {
                    bitmap = processBitmap(data);
                }
                // On failure the view keeps showing the loading image.
                if (bitmap == null) {
                    return;
                }
                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                if (imageCache != null) {
                    imageCache.addBitmapToCache(data, drawable);
                }
                mainHandler.post(new Runnable() {
                    public void run() {
                        // Checked again on the main thread, because the view may have been rebound
                        // to another url while decoding.
                        if (!exitTasksEarly && data.equals(imageView.getTag(com.tencent.qqpinyin.R.id.image))) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }

    /** Downloads the picture of the url and decodes it scaled down to about imageSize. */
    protected Bitmap processBitmap(String data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(data).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only reads the picture's width and height into options, so the
            // sample size can be chosen before any pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = CustomerSkinUtil.calculateInSampleSize(options, imageSize, imageSize);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
            // Any network or read failure yields null, which loadImage treats as no picture.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            // Only resuming wakes waiters; pausing just makes tasks that reach the loop wait.
            if (!pause) {
                pauseLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Exiting also resumes, so paused tasks wake, see exitTasksEarly and return.
        setPauseWork(false);
    }

    /** The disk cache is written as each picture arrives, so there is nothing left to flush. */
    public void flushCache() {
    }

    public void closeCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
        // Interrupts running tasks and drops queued ones; loadImage cannot be used after this.
        executor.shutdownNow();
    }
}

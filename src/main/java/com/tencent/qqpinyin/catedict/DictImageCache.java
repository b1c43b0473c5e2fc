/*
 * Loads bitmaps by URL, checking an LRU memory cache measured in bytes, then a disk cache, then a
 * network download that writes to the disk cache path. loadBitmap returns a memory hit at once. On
 * a miss it returns null; a two-thread pool then fetches the image, hands it to the listener
 * through a Handler on the calling thread, and stores it in memory. Keys are the URL with every
 * non-word character removed. cancelAllTasks shuts the pool down, and getThreadPool rebuilds it
 * when it is next needed.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper class for getting images from web(directly from network or disk cache).
 * 
 */
public class DictImageCache {
    private static DictImageCache mInstance;

    protected DictImageCache(Context context) {
        this.mContext = context;
        mCacheToDisk = true;
        mDiskCache = DictImageDiskCache.getInstance(mContext);
        mImageThreadPool = Executors.newFixedThreadPool(2);
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        // Capacity is the heap limit cast to int and then divided by 8; for example, 268435456
        // bytes gives 33554432.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // For example, a 100 x 100 ARGB_8888 bitmap has 400 row bytes, so it costs 40000
            // bytes.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    final void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept and a null bitmap is ignored, so failed loads never enter the
        // cache.
        if (null == getBitmapFromMemoryCache(key) && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private String convertUrlToFileName(String url) {
        return url.replaceAll("[^\\w]", "");
    }

    final Bitmap getBitmapFormUrl(String url) {

        Bitmap bmp = null;
        try {
            String fileName = convertUrlToFileName(url);
            String filePath = mDiskCache.getCahceFileStorePath(fileName);
            DownloadFileUtil downloadFile = new DownloadFileUtil(mContext, url, filePath);
            // The file is downloaded to the disk cache path and decoded only when DownloadFileUtil
            // returns 0. Any other state, or an exception, gives null.
            int state = downloadFile.DownloadFile();
            if (state == 0) {
                bmp = BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    private Bitmap getBitmapFormUrlDirectly(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL picUrl = new URL(url);
            conn = (HttpURLConnection) picUrl.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            bitmap = BitmapFactory.decodeStream(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if( conn != null){
                conn.disconnect();
            }
        }
        return bitmap;
    }

    private Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    public static DictImageCache getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DictImageCache(context);
        } else {
            if (context != null) {
                mInstance.mContext = context;
            }
        }
        return mInstance;
    }

    private void loadBitmapFromDiskCache(final String url,
            final ImageLoaderListener listener) {
        final String key = convertUrlToFileName(url);
        // The Handler is built on the thread that called loadBitmap, so the listener runs on that
        // thread, which needs a Looper.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (null != listener) {
                    Bitmap b = (Bitmap) msg.obj;
                    listener.HandleImageLoadSuccess(url, b);
                }
            }
        };
        Runnable runnable = new Runnable() {
            public void run() {
                Bitmap bmp = mDiskCache.getBitmap(key);
                Message m = handler.obtainMessage();
                m.obj = bmp;
                // The listener is notified before the memory cache is filled, and it gets a
                // success call even when the bitmap is null.
                handler.sendMessage(m);
                addBitmapToMemoryCache(key, bmp);
            }
        };
        getThreadPool().execute(runnable);
    }

    private void loadBitmapFromNetwork(final String url, final ImageLoaderListener listener) {
        final String key = convertUrlToFileName(url);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (null != listener) {
                    Bitmap b = (Bitmap) msg.obj;
                    listener.HandleImageLoadSuccess(url, b);
                }
            }
        };
        Runnable runnable = new Runnable() {
            public void run() {
                Bitmap bmp = getBitmapFormUrl(url);
                Message m = handler.obtainMessage();
                m.obj = bmp;
                handler.sendMessage(m);
                try {
                    // mDecodeBmpFromNetworkDirectly is false unless changed, so by default
                    // savaBitmap is skipped. getBitmapFormUrl has already written the file to the
                    // disk cache path.
                    if (mCacheToDisk && mDecodeBmpFromNetworkDirectly) {
                        mDiskCache.savaBitmap(key, bmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addBitmapToMemoryCache(key, bmp);
            }
        };
        getThreadPool().execute(runnable);
    }

    public synchronized void cancelAllTasks() {
        if (null != mImageThreadPool) {
            // shutdownNow attempts to interrupt running loads and drops queued ones. Setting the
            // field to null lets getThreadPool build a new pool for the next load.
            mImageThreadPool.shutdownNow();
            mImageThreadPool = null;
        }
    }

    public void clearCache() {
        mMemoryCache.evictAll();
        mDiskCache.cleanCache();
    }

    public Bitmap getCachedBitmap(String url) {
        if (url == null) {
            return null;
        }
        String key = convertUrlToFileName(url);
        // This checks memory only: there is no disk or network lookup and no listener call.
        Bitmap bitmap = mMemoryCache.get(key);
        return bitmap;
    }

    private Context mContext = null;
    private ImageLoaderListener mImageLoadListener = null;
    boolean mCacheToDisk = true;
    DictImageDiskCache mDiskCache = null;
    private ExecutorService mImageThreadPool = null;
    private LruCache<String, Bitmap> mMemoryCache;
    boolean mDecodeBmpFromNetworkDirectly = false;

    public synchronized ExecutorService getThreadPool() {
        if (null == mImageThreadPool) {
            mImageThreadPool = Executors.newFixedThreadPool(2);
        }
        return mImageThreadPool;
    }

    public boolean isInDiskCache(String url) {
        // A zero-length file counts as missing, so an empty download is fetched again from the
        // network.
        if (mDiskCache.isFileExists(url)) {
            if ( mDiskCache.getFileSize(url) != 0) {
                return true;
            }
        }
        return false;
    }

    public Bitmap loadBitmap(String url, ImageLoaderListener listener) {
        Bitmap bitmap = null;
        String key = convertUrlToFileName(url);
        bitmap = getBitmapFromMemoryCache(key);
        // if the image is not in memory,ask disk cache or network
        if (null == bitmap) {
            // The check uses the converted key, the same name getBitmapFormUrl downloads to.
            if (isInDiskCache(key)) {
                loadBitmapFromDiskCache(url, listener);
            } else {
                loadBitmapFromNetwork(url, listener);
            }
        }
        return bitmap;
    }

    /**
     * 加载图片的回调
     * 
     */
    public interface ImageLoaderListener {
        /**
         * This is the only listener method this class calls. It receives a null bitmap when the
         * network fetch fails.
         */
        public void HandleImageLoadSuccess(String imageUrl, Bitmap result);

        public void HandleImageLoadFailed(String imageUrl);
        
        public void HandleImageLoadCanceled(String imageUrl);
    }
}

/*
 * Loads bitmaps by URL through a memory LRU cache, an on-disk cache and a network download, and
 * hands asynchronous results to a caller callback. loadBitmap answers at once only on a memory
 * hit. Otherwise it returns null, and a two-thread pool either reads the disk cache file or
 * downloads the URL. The result is posted to a Handler on the calling thread and then put into
 * memory. Every cache key is the URL with its non-word characters removed.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片缓存
 * 
 */
public final class ImageCache {
	private static ImageCache instance = null;
	private Context context = null;
	private ExecutorService executor = null;
	boolean enabled = true;
	boolean diskWriteEnabled = false;

	DictImageDiskCache diskCache = null;

	private BitmapCallback loadCallback = null;

	LruCache<String, Bitmap> memoryCache;
    
    private ImageCache(Context context) {
        this.context = context;
        this.enabled = true;
        this.diskCache = DictImageDiskCache.getInstance(context);
        this.executor = Executors.newFixedThreadPool(2);
        

		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// One eighth of the heap limit in bytes, e.g. a 64 MB heap gives an 8 MB cache.
		final int cacheSize = maxMemory / 8;
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed in bytes, e.g. a 100x100 bitmap with 400-byte rows counts
				// 40,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
    }
    
    public static ImageCache getInstance(Context context) {
        if(instance == null) {
            instance = new ImageCache(context);
        } else {
            if(context != null) {
                instance.context = context;
            }
        }
        return instance;
    }

	/**
	 * Recreates the pool on demand after shutdown has cleared it.
	 */
	private synchronized ExecutorService getExecutor() {
		if (executor == null)
			executor = Executors.newFixedThreadPool(2);
		return executor;
	}

	public synchronized void shutdown() {
		if (executor != null) {
			// shutdownNow interrupts running loads; the next loadBitmap starts a fresh pool
			// through getExecutor.
			executor.shutdownNow();
			executor = null;
		}
	}
	

    /**
     * 获取缓存中的图片，不做任何加载动作
     */
    public Bitmap getCachedBitmap(String url) {
    	Bitmap cache = null;
		
		if (url == null) return cache;

		String key = sanitizeKey(url);

		cache = memoryCache.get(key);

        
        return cache;
    }
    

    Bitmap getFromMemory(String key) {
    	return memoryCache.get(key);
    }

    private static String sanitizeKey(String url) {
        return url.replaceAll("[^\\w]", ""); // 去掉非单词字符
    }

    
    

    /**
     * The callback runs only on a memory miss, and it may receive null. The Handlers created here
     * need a Looper on the calling thread.
     */
    public Bitmap loadBitmap(final String url, final BitmapCallback callback) {
    	String key = sanitizeKey(url);
		Bitmap cache = getFromMemory(key);

		final String diskKey;
		if (cache == null) {
			// A zero-length cache file counts as absent, so the image is fetched again.
			if (diskCache.isFileExists(key) && (diskCache.getFileSize(key) != 0)) {
				diskKey = sanitizeKey(url);

				final Handler resultHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (callback != null) {
							callback.onBitmapLoaded((Bitmap) msg.obj);
						}
					}
				};

				getExecutor().execute(new Runnable() {

					public void run() {
						Bitmap bitmap = diskCache.getBitmap(diskKey);

						Message m = resultHandler.obtainMessage();
						m.obj = bitmap;
						// The message is sent before the memory put, so the callback can run
						// before the bitmap is cached.
						resultHandler.sendMessage(m);

						if (getFromMemory(diskKey) == null && bitmap != null) {
							memoryCache.put(diskKey, bitmap);
						}
					}

				});
			} else {
				diskKey = sanitizeKey(url);

				final Handler resultHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (callback != null) {
							callback.onBitmapLoaded((Bitmap) msg.obj);
						}
					}
				};

				getExecutor().execute(new Runnable() {
	
					public void run() {
						Bitmap bitmap = decodeFromDisk(url); 

						Message m = resultHandler.obtainMessage();
						m.obj = bitmap;
						resultHandler.sendMessage(m);

						try {
							// Writing to disk needs both flags, and diskWriteEnabled starts false.
							if(enabled && diskWriteEnabled) {
								diskCache.savaBitmap(diskKey, bitmap);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (getFromMemory(diskKey) == null && bitmap != null) {
							memoryCache.put(diskKey, bitmap);
						}
					}
	
				});
			}
		}

		return cache;
    }
    
    /**
     * Downloads the URL to the disk cache path and decodes that file; it returns null unless the
     * download returns 0, and also on any exception.
     */
    Bitmap decodeFromDisk(String url) {
		Bitmap cache = null;
		try
		{
			String diskKey = sanitizeKey(url);
			String filePath = diskCache.getCahceFileStorePath(diskKey);
			
			FileDownloader fd = new FileDownloader(context, url, filePath);
			int ret = fd.download();
			if(ret == 0) {
				cache = BitmapFactory.decodeFile(filePath);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return cache;
    }
    

    public interface BitmapCallback {
        public void onBitmapLoaded(Bitmap bitmap);
    }
}

/*
 * Caches font preview bitmaps by URL in three tiers: a synchronized map of soft references, PNG
 * files under cacheDir, and a download on a two-thread pool. loadBitmap tries memory, then disk,
 * and otherwise returns null and queues downloadBitmap, whose result is posted through a Handler
 * to the caller's BitmapCallback. downloadBitmap fills the memory and disk tiers, so a later
 * loadBitmap for that URL finds it without a network request. clearCache and clearCacheDir empty
 * those two tiers separately.
 */
package com.tencent.qqpinyin.thirdfont;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FontImageCache extends MessageTask {
	public static ExecutorService executor = Executors.newFixedThreadPool(2);
	public static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/ExampleVendor/QQInput/Font/imageCache//";
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure, so a key
	 * may remain with a cleared value.
	 */
	private static Map<String, SoftReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	protected FontImageCache() {
		super(null, null);
	}

	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap);
	}

	public static Bitmap loadBitmap(String fileName, final BitmapCallback callback) {
		// 1、check cache
		SoftReference<Bitmap> bitmapReference = bitmapCache.get(fileName);
		if (bitmapReference != null) {
			// A cleared reference yields null, and the lookup then falls through to disk as if the
			// key were absent.
			Bitmap bitmapCopy = bitmapReference.get();
			if (bitmapCopy != null) {
				return bitmapCopy;
			}
		}

		// 2、check local
		boolean hasSdcard = StorageUtils.isSdcardAvailable();
		if (hasSdcard) {
			String file = cacheDir + fileName.substring(fileName.substring(0, fileName.lastIndexOf("/")).lastIndexOf("/")).replaceAll("/", "_");
			boolean fileExist = false;
			File ftest = new File(file);
			if (ftest.exists()) {
				fileExist = true;
			}
			Bitmap bitmap = null;
			if (fileExist) {
				bitmap = BitmapFactory.decodeFile(file);
			}
			if (bitmap != null) {
				bitmapCache.put(fileName, new SoftReference<Bitmap>(bitmap));
				return bitmap;
			}
		}
		// 3、need Download
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap bitmap = (Bitmap) msg.obj;
				callback.onBitmapLoaded(bitmap);
			}
		};
		final String url = fileName;
		Runnable runnable = new Runnable() {
			public void run() {
				Bitmap bitmap = downloadBitmap(url);
				// A failed download posts null, so the callback must accept a null bitmap.
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		};
		executor.execute(runnable);
		// Null means the result arrives later through the callback, not that loading failed.
		return null;
	}

	protected static Bitmap downloadBitmap(String url) {
		try {
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			// Only connecting is bounded at ten seconds, and any exception makes the method return
			// null.
			conn.setConnectTimeout(10000);
			conn.connect();
			InputStream inputStream = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			conn.disconnect();
			if (bitmap != null) {
				// Memory is filled first, so the bitmap stays cached even when storage is missing
				// or the write fails.
				bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));

				if (bitmap == null || url == null || "".equals(url)) {
					return bitmap;
				}
				boolean hasSdcard = StorageUtils.isSdcardAvailable();
				if (!hasSdcard) {
					return bitmap;
				}
				// This uses the same naming as loadBitmap, so the file written here is the one
				// loadBitmap later looks for.
				String relativePath = url.substring(url.substring(0, url.lastIndexOf("/")).lastIndexOf("/"))
						.replaceAll("/", "_");
				File file = new File(cacheDir + relativePath);
				if (file.exists()) {
					return bitmap;
				}
				try {
					file.getParentFile().mkdirs();
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (Exception e) {
				}
				return bitmap;
			} else {
				return null;
			}

		} catch (Exception e) {

			return null;
		}
	}

	/**
	 * 清除sdcard上缓存的字体预览图
	 */
	public static void clearCacheDir() {
		FileUtils.deleteDirectoryContents(FontImageCache.cacheDir, true);
	}

	public static void clearCache() {
		// Files under cacheDir stay, so the next load decodes them from disk.
		bitmapCache.clear();
		System.gc();
	}
}

/*
 * Finds an image for a URL by checking, in turn, an in-memory LRU cache, then files under a
 * configurable directory on the SD card, then the network. Network fetches run on a pool of two
 * threads, and each result goes back through a Handler to one of the nested callback interfaces.
 * Downloaded files are stored under names built by urlToFileName, so a later lookup by the same
 * URL finds them on disk; an optional group name puts a file in a subdirectory. cancelTask and
 * reset drop the pool, and getThreadPool recreates it on the next network load.
 */
package com.tencent.qqpinyin.easter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.LruCache;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Default for size: 256 * 1024 = 262144. The constructor passes size on as the LruCache
	 * capacity.
	 */
	public static final int MAX_SIZE = 256 * 1024;
	/**
	 * Read when the class loads, so the application context must already exist before this class
	 * is first used.
	 */
	private static Context mContext = QQPYInputMethodApplication
			.getApplictionContext();
	public final static String PATHTEMP = QSDCard.getPath()
			+ mContext.getString(R.string.imagecache_path);
	public final static String PATHEASTER = QSDCard.getPath()
			+ mContext.getString(R.string.scheme_path);
	/**
	 * Unlike the two paths above, this is the bare resource string, with no SD card prefix.
	 */
	public final static String PATHKEYEASTER = mContext
			.getString(R.string.key_scheme_path);
	private LruCache cache = null;
	private ExecutorService pool = null;
	private String path = PATHTEMP;
	private int size = MAX_SIZE;

	/**
	 * path is joined to file names with no separator added, so it needs a trailing separator for
	 * files to land inside that directory.
	 */
	public ImageLoader(String path, int size) {
		this.path = path;
		this.size = size;
		cache = new LruCache(size);
		pool = Executors.newFixedThreadPool(2);
	}

	/**
	 * Streams the response body into localPath in 2 KB chunks, creating parent directories first.
	 * Returns localPath on success, or null after deleting the file on any failure.
	 */
	private String downloadFile(String uri, String localPath) {
		InputStream is = null;
		OutputStream os = null;
		try {
			File file = new File(localPath);
			if (!file.exists()) {
				File ff = file.getParentFile();
				ff.mkdirs();
				file.createNewFile();
			}

			java.net.URL url = new java.net.URL(uri);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setConnectTimeout(30 * 1000);
			urlConn.connect();

			is = new BufferedInputStream(urlConn.getInputStream());
			os = new BufferedOutputStream(new FileOutputStream(file));
			byte[] bt = new byte[2 * 1024];// 每次读取的字节的个数
			int len;
			while ((len = is.read(bt)) != -1) {
				os.write(bt, 0, len);
			}
			os.flush();

			is.close();
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes the empty or partial file created above, so existence checks such as
			// getPicUrl do not later treat it as a finished download.
			new File(localPath).delete();
			localPath = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failing close also discards the file, because the written bytes may be
				// incomplete.
				if (localPath != null) {
					new File(localPath).delete();
				}
				localPath = null;
			}
		}
		return localPath;
	}

	/**
	 * Looks only in the ungrouped directory and returns the path if the file exists, without
	 * reading it.
	 */
	private String getGifInSdcardPath(String key) {
		if (key != null) {
			String urlname = urlToFileName(key, null);
			File file = new File(path + urlname);
			if (file.exists()) {
				return path + urlname;
			}
		}
		return null;
	}

	/*
	 * load pic with same key and group
	 */
	private Bitmap getPicByPath(String key, String group) {
		// decodeFile yields null for a file it cannot decode, and running out of memory is also
		// reported as null.
		if (key == null) {
			return null;
		}
		String urlname = urlToFileName(key, null);
		File file;
		if (group != null) {
			file = new File(path + group + "/" + urlname);
		} else {
			file = new File(path + urlname);
		}
		if (file.exists()) {
			try {
				String filePath = null;
				if (group != null) {
					filePath = path + group + "/" + urlname;
				} else {
					filePath = path + urlname;
				}
				Bitmap map = BitmapFactory.decodeFile(filePath);
				return map;
			} catch (java.lang.OutOfMemoryError e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Saves the raw downloaded bytes under a ".png" name even for GIF content, which is the same
	 * name getGifInSdcardPath later checks.
	 */
	final String loadGifFromUrl(String url) {
		String urlname = urlToFileName(url, null);
		String path = downloadFile(url, this.path + urlname);
		return path;
	}

	/**
	 * Decodes straight from the HTTP stream as RGB_565, at 2 bytes per pixel. On success the
	 * bitmap is cached under its URL and written to disk as PNG.
	 */
	final Bitmap loadImageFromUrl(String url) {
		java.net.URL m;
		InputStream i;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;   
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bm = null;
		try {
			m = new URL(url);
			HttpURLConnection urlConn = (HttpURLConnection) m.openConnection();
			urlConn.setConnectTimeout(10 * 1000);
			urlConn.connect();
			i = urlConn.getInputStream();
			bm = BitmapFactory.decodeStream(i, null, options);
			i.close();
			urlConn.disconnect();
			if (bm != null) {
				cache.put(url, bm);
				savePic(bm, url);
			}
			return bm;
		}  catch (java.lang.OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * load pic with same key and group
	 */
	final Bitmap loadPicFromUrl(String key, String group) {
		String urlname = urlToFileName(key, null);
		String local = null;
		if (group != null) {
			local = path + group + "/" + urlname;
		} else {
			local = path + urlname;
		}
		downloadFile(key, local);
		return getPicByPath(key, group);
	}

	private void savePic(Bitmap bm, String url) {
		if (bm != null && url != null && !"".equals(url)) {
			if (QSDCard.exist()) {
				savePicToSdcard(bm, url);
			}
		}
	}

	/**
	 * Writes only when no file exists yet, so an existing file is never overwritten. Errors are
	 * swallowed and nothing is reported.
	 */
	private void savePicToSdcard(Bitmap bm, String key) {
		if (key == null) {
			return;
		}
		String urlname = urlToFileName(key, null);
		File file = new File(path + urlname);
		if (!file.exists()) {
			try {
				File ff = file.getParentFile();
				ff.mkdirs();
				file.createNewFile();
				FileOutputStream stream = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.close();
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * shutdownNow interrupts running downloads. Setting pool to null lets getThreadPool build a
	 * fresh pool later.
	 */
	public synchronized void cancelTask() {
		if(pool != null){
			pool.shutdownNow();
			pool = null;
		}
	}

	public void clearImageCache() {
		QFile.removeAllFilesFromFolderForHuawei(path, true);
	}

	/**
	 * Builds the expected local path with the "onehand_" prefix but does not check that the file
	 * exists.
	 */
	public String getOneHandPicUrl(String uri, String group) {
		if (uri == null) {
			return null;
		}
		String file = null;
		String urlname = urlToFileName(uri, "onehand_");
		if (group != null) {
			file = path + group + "/" + urlname;
		} else {
			file = path + urlname;
		}
		return file;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Resolves the same path as getPicByPath but returns it only when the file is present.
	 */
	public String getPicUrl(String key, String group) {
		if (key == null) {
			return null;
		}
		String urlname = urlToFileName(key, null);
		String filePath;
		if (group != null) {
			filePath = path + group + "/" + urlname;
		} else {
			filePath = path + urlname;
		}
		if (new File(filePath).exists()) {
			return filePath;
		}
		return null;
	}

	/**
	 * Lazily recreates the pool after cancelTask or reset has cleared it.
	 */
	public ExecutorService getThreadPool() {
		if (pool == null) {
			synchronized (ExecutorService.class) {
				if (pool == null) {
					pool = Executors.newFixedThreadPool(2);
				}
			}
		}
		return pool;
	}

	/**
	 * url in cache, else local, else net via callback
	 */
	public Bitmap loadDrawable(final String url, final ImageCallback callback) {
		// Images read from disk below are returned without being added to the cache, so each call
		// decodes the file again.
		Bitmap bitmap = (Bitmap) cache.get(url);
		if (bitmap == null || bitmap.isRecycled()) {
			if (QSDCard.exist()) {
				bitmap = getPicByPath(url, null);
				if (bitmap != null) {
					return bitmap;
				}
			}
			// A no-argument Handler binds to the calling thread's Looper. It must be created on a
			// Looper thread, and the callback runs there with the bitmap, or null on failure.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					callback.imageLoaded((Bitmap) message.obj, url);
				}
			};
			getThreadPool().execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = loadImageFromUrl(url);
					handler.sendMessage(handler.obtainMessage(0, bitmap));
				}
			});
			// A null return means the result arrives later through callback.
			return null;
		} else {
			return bitmap;
		}
	}

	/**
	 * url in cache, else local
	 */
	public Bitmap loadDrawableFile(final String url) {
		Bitmap bitmap = (Bitmap) cache.get(url);
		if (bitmap == null || bitmap.isRecycled()) {
			if (QSDCard.exist()) {
				bitmap = getPicByPath(url, null);
				if (bitmap != null) {
					return bitmap;
				}
			}
			return null;
		} else {
			return bitmap;
		}
	}

	/**
	 * pic file
	 */
	public Bitmap loadFileDrawable(final String url, final String group,
			final PicImageCallback callback) {
		if (url == null) {
			return null;
		}
		// The cache is keyed by url alone, so group does not affect this lookup.
		Bitmap bitmap = (Bitmap) cache.get(url);
		if (bitmap == null || bitmap.isRecycled()) {
			if (QSDCard.exist()) {
				bitmap = getPicByPath(url, group);
				if (bitmap != null) {
					return bitmap;
				}
			}
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					// The bitmap placed in the message is not passed on; the callback gets only
					// the url.
					callback.imageLoaded(url);
				}
			};
			getThreadPool().execute(new Runnable() {
				public void run() {
					final Bitmap bitmap = loadPicFromUrl(url, group);
					handler.sendMessage(handler.obtainMessage(0, bitmap));
				}
			});
			return null;
		} else {
			return bitmap;
		}
	}

	/**
	 * local gif file
	 */
	public String loadGifDrawable(final String url, final GifImageCallback callback) {
		if (QSDCard.exist()) {
			String path = getGifInSdcardPath(url);
			if (path != null) {
				return path;
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((String) message.obj, url);
			}
		};
		getThreadPool().execute(new Runnable() {
			public void run() {
				final String bitmap = loadGifFromUrl(url);
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		});
		return null; 
	}

	/**
	 * After this, the next network load creates a new pool through getThreadPool.
	 */
	public void reset() {
		cancelTask();
		if (cache != null) {
			cache.evictAll();
		}
		System.gc();
	}

	/**
	 * key is used directly as the file name, without urlToFileName, and type becomes the compress
	 * quality. An existing file is kept.
	 */
	public void savePicPath(Bitmap obj, String key, Bitmap.CompressFormat format,
			int type) {
		if (key == null) {
			return;
		}
		File file = new File(path + key);
		if (!file.exists()) {
			try {
				File ff = file.getParentFile();
				ff.mkdirs();
				file.createNewFile();
				FileOutputStream stream = new FileOutputStream(file);
				obj.compress(format, type, stream);
				stream.close();
			} catch (Exception e) {
				return;
			}
		}
	}

	public String urlToFileName(final String url, String keyword) {
		String urlname = null;
		if (url != null) {
			int start = url.lastIndexOf("/") + 1;
			int end = url.lastIndexOf(".");
			if (end < start) {
				end = url.length();
			}
			if (keyword != null) {
				urlname = keyword
						+ url.substring(start,
								end) + ".png";
			} else {
				urlname = url.substring(start,
						end) + ".png";
			}
		}
		return urlname;
	}

	public interface GifImageCallback {
		
		/**
		 * imageDrawable is the local file path, or null if the download failed.
		 */
		public void imageLoaded(String imageDrawable, String imageUrl);

	}

	public interface ImageCallback {
		
		/**
		 * imageDrawable is null when the download or decode failed.
		 */
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);

	}

	public interface PicImageCallback {
		
		public void imageLoaded(String imageUrl);

	}

}

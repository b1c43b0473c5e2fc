/*
 * Resolves image URLs to local file paths through a singleton backed by a disk LRU cache keyed by
 * each URL's MD5 hex. loadImage first asks getCachedPath, and on a miss it queues a worker on a
 * thread pool. The worker's downloadImage streams the body through downloadToStream into a cache
 * editor, commits or aborts, then reads the path back through getCachedPath. The static
 * pendingTasks map is shared by callers and workers so that a URL still recorded there is not
 * queued again. Results return to the requesting thread through a Handler.
 */
package com.tencent.qqpinyin.thirdexp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.expression.CandPictureManager;
import com.tencent.qqpinyin.expression.ExpImageCache;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;

import com.tencent.qqpinyin.skinstore.util.FileUtils;
import com.tencent.qqpinyin.util.LruCache;
import com.tencent.qqpinyin.util.cache.DiskLruCache;
import com.tencent.qqpinyin.util.cache.DiskLruCache.DiskLruCacheEditor;
import com.tencent.qqpinyin.util.cache.DiskLruCache.DiskLruCacheSnapshot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

public class DouTuImageCache {

	private static final class InstanceHolder {

		/**
		 * The holder class is initialised on the first getInstance call, so the constructor runs
		 * once and only when the instance is first needed.
		 */
		private static final DouTuImageCache instance = new DouTuImageCache();
	}
	public static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + 
			"/Tencent/QQInput/Exp/candImageCache/";

	public LruCache<String, Bitmap> memoryCache = null;
	private static ExecutorService executor = null;
	/**
	 * Presence of a URL means its download has been queued and has not yet finished; the calling
	 * thread adds entries and worker threads remove them.
	 */
	private static Map<String, Runnable> pendingTasks = Collections.synchronizedMap(new HashMap<String, Runnable>());
	/**
	 * Stays null when opening fails, and then every lookup and download returns "".
	 */
	private DiskLruCache diskCache;
	public static DouTuImageCache getInstance() {
		return InstanceHolder.instance;
	}

	private DouTuImageCache() {
		// The budget is 5 * 1024 * 1024 = 5,242,880, counted in the units
		// ExpImageCache.getBitmapSize returns rather than in entries.
		memoryCache = new LruCache<String, Bitmap>(5 * 1024 * 1024){
			@Override
			protected int sizeOf(String key, Bitmap value){
				return ExpImageCache.getBitmapSize(value);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
					Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};

        // With five threads, at most five downloads run at once; further tasks wait in the pool's
        // queue.
        executor = Executors.newFixedThreadPool(5);
        final Context context = QQPYInputMethodApplication.getAppContext();
        String diskCachePath = CandPictureManager.getCandPictureMatchingPath(context);
        File cacheDir = new File(diskCachePath);
        int appVersion = AppVersionUtil.getVersionCode(context);
        try {
        	diskCache = DiskLruCache.open(cacheDir, appVersion);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (DouTuImageCache.class) {
                if (executor == null) {

                    executor = Executors.newFixedThreadPool(5);
                }
            }
        }
        return executor;
    }
	

	// Returns the cached file path; when the image is not cached yet it returns null
	// and hands the downloaded path (or "") to the callback later.
	@SuppressLint("HandlerLeak")
	public String loadImage(final Context context, final String imageUrl,final LoadCallback callback) {
		// A non-empty path is a hit and is returned at once, without calling the callback.
		String imagePath = getCachedPath(imageUrl);
		Log.i("loadDouTuImage", "imageUrl:" + imageUrl + ";imagePath:" + imagePath);
		if (TextUtils.isEmpty(imagePath)){
			// A repeat request for a URL that is still downloading returns null and its callback
			// is never called; only the first request's callback gets the result.
			if (pendingTasks.get(imageUrl) != null) {
				return null;
			}
			// The no-argument Handler binds to the calling thread's Looper, so loadImage needs a
			// Looper thread, and onLoaded runs there rather than on the worker.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String path = (String) msg.obj;
					Log.i("loadDouTuImage", "handler imageLoaded imageUrl:" + imageUrl + ";msg.obj:" + path);
					callback.onLoaded(path, imageUrl);
				}
			};
			// When the network check refuses, nothing is queued, but the callback still receives
			// "" asynchronously, so callers must treat "" as a failed load.
			if(!NetworkStateBroadcastReceiver.isSpeedUpAllowed()){
				pendingTasks.remove(imageUrl);
				handler.obtainMessage(0, "").sendToTarget();
				return null;
			}
			Runnable task = new Runnable() {
				
				@Override
				public void run() {
					Log.i("loadDouTuImage", "handler task imageUrl:" + imageUrl);
					final String filePath = downloadImage(imageUrl);
					Log.i("loadDouTuImage", "handler task gifPath:" + filePath);
					// The entry is removed before the result is posted, so a request arriving
					// after this point can queue a fresh download if the result was "".
					pendingTasks.remove(imageUrl);
					handler.obtainMessage(0, filePath).sendToTarget();
					
				}
			};
			// pendingTasks is a synchronized map that is also written by worker threads.
			pendingTasks.put(imageUrl, task);
			getExecutor().execute(task);
			return null;
		}
		return imagePath;
	}

	public String getCachedPath(String imageUrl) {
		String path = "";
		if (diskCache == null) {
            return path;
		}
		String md5Key = md5(imageUrl);
        try {
            DiskLruCacheSnapshot snapshot = diskCache.get(md5Key);
            if (snapshot != null) {
            	path = snapshot.getFilePath();
            	snapshot.close();
    			// An entry whose file is missing or has length 0 counts as a miss and yields "".
    			if (TextUtils.isEmpty(path))
    				return "";
    			
    			File file = new File(path);
    			if (!file.exists() || file.length() <= 0)
    				return "";
    			else
    				return path;
            }
        } catch (Exception e) {
        	path = "";
        	e.printStackTrace();
        }
        return path;
	}
	
	private String downloadImage(String imageUrl) {
		String path = "";
		if (diskCache == null) {
            return path;
		}
		
		String md5Url = md5(imageUrl);
        try {
            // If edit returns null, nothing is written, and the result depends only on the lookup
            // after the flush.
            DiskLruCacheEditor editor = diskCache.edit(md5Url);
            if (editor != null) {
                OutputStream out = editor.newOutputStream();
                Log.i("loadDouTuImage", "downloadUrlToStream before imageUrl:" + imageUrl);
                // The editor is committed only after the whole body was copied; an IOException
                // aborts it, so a partial body never becomes an entry.
                if (downloadToStream(imageUrl, out)) {
                	Log.i("loadDouTuImage", "downloadUrlToStream imageUrl:" + imageUrl);
                    editor.commit();
                } else {
                    editor.abort();
                }
            }

            diskCache.flush();
            // The path is read back rather than assumed, so "" is returned whenever the commit
            // failed or the stored file is empty.
            path = getCachedPath(imageUrl);
            Log.i("loadDouTuImage", "getDouTuPath imageUrl:" + imageUrl + ";imagePath:" + path);
			if (TextUtils.isEmpty(path))
				return "";
			return path;
        } catch (Exception e) {
        	path = "";
            e.printStackTrace();
        }
        return path;
	}
	
	private static boolean downloadToStream(String downloadUrl, OutputStream out) {
		HttpURLConnection urlConnection = null;
		BufferedOutputStream bufferedOut = null;
		BufferedInputStream in = null;
		
		try {
			final URL url = new URL(downloadUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			// The 20000 ms limits, 20 s each, apply separately to connecting and to every read.
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
			bufferedOut = new BufferedOutputStream(out, 8192);
			int b;
			// Bytes are read one at a time, but the 8192-byte buffers on both sides keep the
			// underlying reads and writes in blocks.
			while ((b = in.read()) != -1) {
				bufferedOut.write(b);
			}
			bufferedOut.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				// Closing bufferedOut also closes the editor's stream before downloadImage commits
				// or aborts.
				if (bufferedOut != null)
					bufferedOut.close();
				if (in != null)
					in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Reached only after an IOException in the try block; an error while closing after success
		// does not change the true result.
		return false;
	}
	
	private static String md5(String string) {
		// A null or empty URL gives an empty key.
		if(TextUtils.isEmpty(string)) return "";
		
		byte[] hash;
		String result = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(string.getBytes());
			hash = md5.digest();
			StringBuilder hex = new StringBuilder();
			for(int i = 0; i < hash.length; i++){
				// Masking with 0xFF maps a negative byte to 0..255. For example, byte 0x0A gives
				// "a", which is padded to "0a", so the 16 bytes always give 32 hex characters.
				String s = Integer.toHexString(0xFF & hash[i]);
				if(s.length() == 1) hex.append('0');
				hex.append(s);
			}
			result = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback key is the decimal hashCode, which may carry a minus sign.
			result = String.valueOf(string.hashCode());
		}
		return result;
	}
	
	public interface LoadCallback {

		/**
		 * path is the cached file path or "" on failure, and url lets one shared callback tell
		 * results apart.
		 */
		void onLoaded(String path,String url);
	}

	public static void clearCache(Context context){
		String diskCachePath = CandPictureManager.getCandPictureMatchingPath(context);
        File cacheDir = new File(diskCachePath);
		// Every entry inside the directory is deleted but the directory itself is kept; the
		// singleton's open diskCache is left as it is.
		if(cacheDir.isDirectory()) {
			File[] files = cacheDir.listFiles();
			if(files != null && files.length > 0) {
				for (File file : files) {
					FileUtils.deleteRecursively(file);
				}
			}
		}
	}
}

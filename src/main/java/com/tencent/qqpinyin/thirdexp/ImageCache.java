/*
 * Caches emoji images in memory, on external storage and in a disk LRU store, and loads, downloads
 * and rescales them. Bitmaps live in an LRU memory cache keyed by URL or path; files go under
 * cacheDir with a name taken from the URL's last two path segments. The blocking downloads run on
 * a shared five-thread pool. Results reach the caller through a Handler-posted callback, while the
 * synchronous methods return the hit directly. A second store, the DiskLruCache opened in the
 * constructor and keyed by the MD5 of the URL, backs fetchImagePath, and loadingTasks keeps that
 * method from queuing duplicate downloads.
 */
package com.tencent.qqpinyin.thirdexp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.expression.ExpImageCache;
import com.tencent.qqpinyin.network.DictConfigClient;

import com.tencent.qqpinyin.skinstore.util.FileUtils;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.util.TempFileHelper;
import com.tencent.qqpinyin.util.LruCache;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.cache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class ImageCache {
	/**
	 * Holder idiom: the singleton is built on the first getInstance call, and the class loader
	 * makes that construction happen once.
	 */
	private static final class InstanceHolder {
		private static final ImageCache INSTANCE = new ImageCache();
	}

	public final static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tencent/QQInput/Exp/imageCache/";// 输入法图片缓存路径

    /**
     * Budget is 5 MiB, counted by ExpImageCache.getBitmapSize rather than by entry count, so a few
     * large bitmaps can evict many small ones.
     */
    public LruCache<String,Bitmap> memoryCache = new LruCache<String, Bitmap>(5 * 1024 * 1024) {

        @Override
        protected final int sizeOf(String key, Bitmap value) {
            return ExpImageCache.getBitmapSize(value);
        }

        @Override
        protected final void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    };
	
	/**
	 * Static and shared by every download path; release shuts it down and nulls it, and
	 * getExecutor creates a new pool on next use.
	 */
	private static ExecutorService executor;
	/**
	 * Maps each URL to its in-flight fetchImagePath task, so a second request for the same URL
	 * returns null instead of downloading again.
	 */
	private static Map<String,Runnable> loadingTasks=Collections.synchronizedMap(new HashMap<String,Runnable>());
	
	public interface BitmapCallback {
		public void onBitmapReady(Bitmap bitmap, String url);
	}
	
	public interface PathCallback {
		public void onPathReady(String path, String url);
	}
	
	public static ImageCache getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private DiskLruCache diskCache;

	/**
	 * If opening the disk store fails, diskCache stays null, and readDiskCache and
	 * downloadToDiskCache then return an empty string.
	 */
	private ImageCache() {
		executor = Executors.newFixedThreadPool(5);
		Context ctx = QQPYInputMethodApplication.getContext();
		String dir = DouTuManager.getExpDir(ctx);
		File file = new File(dir);
		// The app version code is passed to DiskLruCache.open along with the directory.
		int version = AppVersionUtil.getVersionCode(ctx);
		try {
			diskCache = DiskLruCache.open(file, version);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清理缓存队列
	 * */
	public final void trimMemoryCache(){
		try {
			if (memoryCache !=null && memoryCache.size()>0) {
                if (ListUtils.isNotEmpty(memoryCache.values())) {
                    memoryCache.evictAll();
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取网络图片
	 * @param url  图片URL地址
	 * @return final Bitmap 返回位图
	 */
	public final Bitmap loadBitmapAsync(final String url,final int outWidth, final int outHeight, final BitmapCallback callback) {
		// Three tiers are tried in turn: a non-recycled memory hit, a decoded cacheDir file
		// (returned without being put into memory), and a background download.
		Bitmap bitmap = null;
		try {
			bitmap = memoryCache.get(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmap == null || bitmap.isRecycled()) {
			if (StorageUtils.isSdCardAvailable()) {
				bitmap = decodeCachedFile(cacheDir, url);
				if (bitmap != null) {
					return bitmap;
				}
			}
			// Bound to the main looper, so onBitmapReady always runs on the UI thread, with a null
			// bitmap if the download failed.
			final Handler handler = new Handler(QQPYInputMethodApplication.getContext().getMainLooper()) {
				public void handleMessage(Message msg) {
					callback.onBitmapReady((Bitmap) msg.obj, url);
				}
			};
			
			Runnable task = new Runnable() {	
				public void run() {		
					Bitmap bitmap = downloadBitmap(url, outWidth, outHeight);
					handler.sendMessage(handler.obtainMessage(0, bitmap));
				}
			};		

			getExecutor().execute(task);
			// A null return means a download was queued and the bitmap will arrive through the
			// callback.
			bitmap = null;
		}
		return bitmap;
	}

	private static ExecutorService getExecutor() {
		if (executor == null) {
			synchronized (ImageCache.class) {
				if (executor == null) {
					executor = Executors.newFixedThreadPool(5);
				}
			}
		}
		return executor;
	}

	/**
	 * Queued and running tasks are interrupted; any URLs still listed in loadingTasks are
	 * forgotten, so later fetches can start again.
	 */
	public static void release() {
		loadingTasks.clear();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
	
	/*
	 * 获得图片
	 * @param filename 图片路径
	 * @return final Bitmap 返回位图
	 */
	public final Bitmap loadLocalBitmap(String filename) {
		
		Bitmap bitmap=null;
        
        try {
        	bitmap = memoryCache.get(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		if (bitmap == null || bitmap.isRecycled()) {
			// Clears a recycled cache hit so a recycled bitmap is never returned.
			bitmap = null;
			if (StorageUtils.isSdCardAvailable()) {
				File f=new File(filename);
				if(f.exists()){
				bitmap = BitmapFactory.decodeFile(filename);
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * A hit from the cacheDir file is put into memory, so the next call for the same URL is served
	 * from memory.
	 */
	public final Bitmap getBitmap(String url) {
		
		Bitmap bitmap=null;
        
        try {
        	bitmap = memoryCache.get(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		if (bitmap == null || bitmap.isRecycled()) {
			if (StorageUtils.isSdCardAvailable()) {
				bitmap = decodeCachedFile(cacheDir, url);

				if (bitmap != null) {

					try {
						memoryCache.put(url, bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
		return bitmap;
	}

	private static Bitmap decodeCachedFile(String dir, String url) {
		Bitmap bitmap = null;
		if (url.lastIndexOf("/") != -1) {
			String filename = url.substring(0, url.lastIndexOf("/"));
			int index = filename.lastIndexOf("/");
			filename = index !=-1 ? url.substring(index): url ;
			filename = filename.replaceAll("/", "_");

			String filePath = dir + filename;
			File f = new File(filePath);
			if (f.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(filePath);
				} catch (OutOfMemoryError error) {
					// An out-of-memory error during decode is reported with a toast and yields
					// null.
					Toast.makeText(QQPYInputMethodApplication.getContext(), "图片读取出错，请稍后再试！",Toast.LENGTH_SHORT).show();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 获取网络图片
	 * @param url  图片URL地址
	 * @return final Bitmap 返回位图
	 */
	public final Bitmap downloadBitmap(String url, final int outWidth, final int outHeight) {

		try {
			URL picurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) picurl
					.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.connect();
			InputStream is = conn.getInputStream();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// RGB_565 uses two bytes per pixel and drops alpha.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.outWidth = outWidth;
			opts.outHeight = outHeight;
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			conn.disconnect();
			if (bitmap == null) {
				return null;
			}
			try {
				// The bitmap is cached in memory before the disk write, so it is available even if
				// saving fails.
				memoryCache.put(url, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (bitmap != null && url != null && !"".equals(url ) && StorageUtils.isSdCardAvailable()) {
				String filename = url.substring(0, url.lastIndexOf("/"));
				int index = filename.lastIndexOf("/");
				filename = index !=-1 ? url.substring(index): url ;
				filename = filename.replaceAll("/", "_");
				File f = new File(cacheDir + filename);
				// An existing file is not overwritten. The PNG is written at quality 100, which
				// PNG ignores because it is lossless.
				if (!f.exists()) {
					FileOutputStream out;
					try {
						f.getParentFile().mkdirs();
						f.createNewFile();
						out = new FileOutputStream(f);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} catch (Exception e) {
						return bitmap;//虽然保存失败，但是依然把bitmap返回
					}
				}
			}
			return bitmap;
		} catch (OutOfMemoryError error) {
			// A Toast needs a Looper, so it is shown on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(QQPYInputMethodApplication.getContext(), "图片读取出错，请稍后再试！",Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {	
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取图片的本地缓存路径 优先本地 如果不存在本地文件 就在后台下载并通过回调返回路径
	 * @param url  图片URL地址
	 * @param callback 下载完成回调
	 * @return 本地缓存路径，不存在时返回 null
	 */
	public final String getImagePath(final String url, final PathCallback callback) {
		if (StorageUtils.isSdCardAvailable()) {
			String filename = url.substring(0, url.lastIndexOf("/"));
			int index = filename.lastIndexOf("/");
			filename = index !=-1 ? url.substring(index): url ;
			filename = filename.replaceAll("/", "_");
			
			String path = null;
			String filePath = cacheDir + filename;//本地文件名
			if (new File(filePath).exists()) {
				path = filePath;
			}
			
			if (path != null) {
				return path;
			}
		}
		
		// Bound to the calling thread's looper, so the caller must have a Looper. The callback
		// receives the saved path, or null if downloadFile failed.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				callback.onPathReady((String)msg.obj, url);
			}
		};	
		

		//自动下载
        Runnable task = new Runnable() {
			
			public void run() {		
				String filename = url.substring(0, url.lastIndexOf("/"));
				int index = filename.lastIndexOf("/");
				filename = index !=-1 ? url.substring(index): url ;
				filename = filename.replaceAll("/", "_");
				String path = downloadFile(url, cacheDir+filename);
				handler.sendMessage(handler.obtainMessage(0, path));
				
			}
		};

		getExecutor().execute(task);

		// A null return means the file was not on disk and a download was queued; the path arrives
		// through the callback.
		return null;
	}

	/**
	 * A temporary file beside the target is created before connecting and renamed to filePath
	 * on success. On any failure it is deleted and null is returned, so no partial file remains
	 * under filePath.
	 */
	public static String downloadFile(String url, String filePath) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		HttpURLConnection conn = null;
		// The current thread id keeps two pool threads fetching the same file apart, e.g.
		// "_b_c.png.12.tmp" and "_b_c.png.13.tmp".
		final String tmpPath = filePath + "." + Thread.currentThread().getId() + ".tmp";
		try {
			File file = new File(tmpPath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}

			URL picurl = new URL(url);
			conn = (HttpURLConnection) picurl.openConnection();
			conn.setConnectTimeout(10 * 1000);
			// Connect timeout is 10 seconds and read timeout 30 seconds; the no-cache header asks
			// intermediaries to fetch a fresh copy.
			conn.setReadTimeout(30 * 1000);
			conn.addRequestProperty("Cache-Control", "no-cache");
			// 连接
			conn.connect();
			bis = new BufferedInputStream(conn.getInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(file));

			byte[] buffer = new byte[2048];
			int len = 0;
			while ((len = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// Flushed here, and the streams are closed in finally before the rename below, so the
			// renamed file is complete.
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			FileUtils.deleteRecursively(new File(tmpPath));
			return null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		File tmpFile = new File(tmpPath);
		if (!tmpFile.renameTo(new File(filePath))) {
			tmpFile.delete();
			return null;
		}
		return filePath;
	}

	/**
	 * 将sd卡上的图片铺上白底后另存为png格式
	 * @return 保存后的路径，失败时返回 null
	 */
	public static String saveBitmapAsPng(Context context,String url) {
		String fileUrl=null;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(url);
		} catch (OutOfMemoryError error) {
			Toast.makeText(QQPYInputMethodApplication.getContext(), "图片读取出错，请稍后再试！",Toast.LENGTH_SHORT).show();
			return fileUrl;
		}
		if (bitmap != null&&!TextUtils.isEmpty(url)) {
			Bitmap oBitmap=flattenOnWhite(bitmap);
			// A millisecond timestamp names the output, so two saves in the same millisecond would
			// produce the same file name.
			String fileName = System.currentTimeMillis() + ".png";
			
			fileUrl = TempFileHelper.saveBitmapToTemp(context, oBitmap, fileName);
			// Only the decoded source is recycled; the flattened copy is handed to TempFileHelper.
			bitmap.recycle();
		}
		
		return fileUrl;
	}
	
	//把带有透明色的图片铺上白色背景
	public static Bitmap flattenOnWhite(Bitmap gif) {
		// Draws the image over a white fill in a new ARGB_8888 bitmap of the same size, so
		// transparent pixels turn white and translucent ones are blended with white. The source is
		// left untouched.
		if(gif != null){
			Bitmap source = Bitmap.createBitmap(gif.getWidth(), gif.getHeight(), Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(source);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(gif, 0f, 0f, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			
			return source;
		}
		return null;
	}
			
	/**
	 * Here url is both the cache key and the local file path to decode. Scaling is non-uniform: a
	 * 200x100 decode with a 100x100 target gets scaleW 0.5 and scaleH 1.0.
	 */
	public final Bitmap getScaledBitmap(final String url, final int outWidth, final int outHeight) {
		Bitmap bitmap = null;
		try {
			bitmap = getBitmap(url);//先从缓存中拿
				if (bitmap == null || bitmap.getHeight() != outHeight || bitmap.getWidth() != outWidth) {

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					opts.outWidth = outWidth;
					opts.outHeight = outHeight;
					
					// 取SD卡图片
					bitmap = BitmapFactory.decodeFile(url, opts);


					// If decodeFile returns null, this line throws, the general catch handles it,
					// and the method returns null.
					if (bitmap.getHeight() != outHeight	|| bitmap.getWidth() != outWidth) {
						// 从新缩放
						int oldWidth = bitmap.getWidth();
						int oldHeight = bitmap.getHeight();
						Matrix matrix = new Matrix();

						float scaleW = (outWidth * 1.0f / oldWidth);
						float scaleH = (outHeight * 1.0f / oldHeight);

						matrix.postScale(scaleW, scaleH);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
						bitmap.recycle();
						bitmap = newBitmap;
						// cacheBitmap leaves an existing entry under this key in place, so a
						// differently sized cached bitmap is not replaced.
						cacheBitmap(url, bitmap);
					}
				}
		} catch (OutOfMemoryError e) {
				Toast.makeText(QQPYInputMethodApplication.getContext(), "图片读取出错，请稍后再试！",Toast.LENGTH_SHORT).show();		
				bitmap = null;
		} catch (Exception e) {			
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

    public final Bitmap loadAssetBitmap(final String assetPath, AssetManager assetManager, final float scale, final int outWidth, final int outHeight) {
        // The target size is the requested size times scale, truncated: 48 at scale 1.5 gives 72.
        final int scaledWidth = (int) (outWidth * scale);
        final int scaledHeight = (int) (outHeight * scale);
        Bitmap bitmap = null;
        try {
            Bitmap cached = getBitmap(assetPath);
            if (cached == null || cached.getHeight() != scaledHeight || cached.getWidth() != scaledWidth) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.outWidth = outWidth;
                options.outHeight = outHeight;

                // 取assets图片
                final Bitmap decoded = BitmapFactory.decodeStream(assetManager.open(assetPath), null, options);
                cached = decoded;
                bitmap = decoded;
                // A decode that already matches the target size is returned without being added to
                // the memory cache.
                if (decoded.getHeight() != scaledHeight || decoded.getWidth() != scaledWidth) {
                    // 从新缩放
                    final int width = decoded.getWidth();
                    final int height = decoded.getHeight();
                    final Matrix matrix = new Matrix();
                    matrix.postScale(scaledWidth * 1.0f / width, scaledHeight * 1.0f / height);
                    // The filter flag makes createBitmap use bilinear filtering while scaling.
                    bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                    decoded.recycle();
                    cacheBitmap(assetPath, bitmap);
                    cached = bitmap;
                }
            }
            bitmap = cached;
        } catch (OutOfMemoryError outOfMemoryError) {
            Toast.makeText(QQPYInputMethodApplication.getContext(), "图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
            bitmap = null;
        } catch (Exception exception) {
            exception.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
	
	/**
	 * Returns a cached bitmap for url if it already has the scaled size; otherwise resizes the
	 * supplied bitmap. A recycled or null input yields null.
	 */
	public final Bitmap scaleBitmap(final String url, Bitmap bitmap, float scale, final int outWidth, final int outHeight, boolean recycleSrc) {
		
		final int width = (int) (outWidth * scale);
		final int height = (int) (outHeight * scale);
		try {
			Bitmap gBitmap = getBitmap(url);//先从缓存中拿
			if (gBitmap!=null&&gBitmap.getHeight() == height && gBitmap.getWidth() == width) {
				return gBitmap;
			}
			
			if (bitmap != null) {
				
				if (bitmap.isRecycled()) {
					bitmap=null;
				}
			}
			if (bitmap != null){
				if( bitmap.getHeight() != height|| bitmap.getWidth() != width) {
					// 从新缩放
					int oldWidth = bitmap.getWidth();
					int oldHeight = bitmap.getHeight();
					Matrix matrix = new Matrix();

					float scaleW = (width * 1.0f / oldWidth);
					float scaleH = (height * 1.0f / oldHeight);

					matrix.postScale(scaleW, scaleH);
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix,
							true);
					// The result is cached before the source is optionally recycled; an input
					// already at the target size is returned as is and not cached.
					cacheBitmap(url, newBitmap);
					if (recycleSrc) bitmap.recycle();
					bitmap = newBitmap;
				}
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(QQPYInputMethodApplication.getContext(), "图片读取出错，请稍后再试！",Toast.LENGTH_SHORT).show();		
			bitmap = null;
		} catch (Exception e) {			
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}


	/**
	 * Puts the bitmap only when no entry exists for the key, so the first bitmap stored under a
	 * key stays until it is evicted.
	 */
	private void cacheBitmap(String url, Bitmap bitmap) {		
		if (memoryCache.get(url) == null&&bitmap!=null) {
			try {
				memoryCache.put(url, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}

    /**
     * Uses the same two-segment name as decodeCachedFile; returns null if iconUrl has no slash or
     * the file is absent.
     */
    public static String getLocalPath(ExpInfo expInfo) {
        final String url = expInfo.iconUrl;
        String path = null;
        if (url.lastIndexOf("/") != -1) {
            String filename = url.substring(0, url.lastIndexOf("/"));
            int index = filename.lastIndexOf("/");
            filename = index !=-1 ? url.substring(index): url ;
            filename = filename.replaceAll("/", "_");
            path = cacheDir + filename;
            if (!new File(path).exists()) {
                path = null;
            }
        }
        return path;
    }
	
	@SuppressLint("HandlerLeak")
	public final String fetchImagePath(final Context context, final String url, final PathCallback callback) {
		
		// readDiskCache returns "" rather than null on a miss, which is why TextUtils.isEmpty is
		// used for the check.
		String path = readDiskCache(url); // 从缓存读sd卡图片完整路径
		if (TextUtils.isEmpty(path)) { 
			if (loadingTasks.get(url)!=null) {
				// A duplicate request gets no callback of its own; only the first caller's
				// callback fires when that download ends.
				return null;
			}
			
			// Bound to the calling thread's looper, which that thread must have. The callback gets
			// "" when there is no network or the download failed.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {					
					callback.onPathReady((String) msg.obj, url);
				}
			};
					
			if(!DictConfigClient.isNetworkAvailable(context)){
				loadingTasks.remove(url);
				handler.obtainMessage(0, "").sendToTarget();
				return null;
			}
			
			Runnable task = new Runnable() {		
				public void run() {
					String result = downloadToDiskCache(url);
					// The entry is removed before the result is posted, so a retry started from
					// the callback can queue a new download.
					loadingTasks.remove(url);
					handler.obtainMessage(0, result).sendToTarget();
				}
			}; 
			loadingTasks.put(url, task);
			ImageCache.getExecutor().execute(task);			
			return null;
		}
		return path;
	}
	
	/**
	 * A path counts only if the file exists and is non-empty; a zero-length file is treated as a
	 * miss.
	 */
	public final String readDiskCache(String url) {
		String path = "";
		if (diskCache ==null) {
			return path;
		}
		String cacheKey = md5(url);
		try {
			DiskLruCache.DiskLruCacheSnapshot result = diskCache.get(cacheKey);
			if (result == null) {
				return path;
			} else {
				path = result.getFilePath(); //单张表情完整的sd卡路径
				// The snapshot is closed once its path is read, as only the path is needed.
				result.close();
				
				if(!TextUtils.isEmpty(path)) {//原路径不为空继续验证文件是否存在
					File f = new File(path);
					if (!f.exists()||f.length()<=0) {//文件不存在返回
						path = "";
					}
				} else {
					path = "";
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			path = "";
		}
		return path;
	}
	
	private String downloadToDiskCache(String url) {
		String path = "";
		if (diskCache ==null) {
			return path;
		}
		
		String cacheKey = md5(url); // 缓存文件名
		try {
			
			// No download happens when edit returns null; the cache is then re-read below.
			DiskLruCache.DiskLruCacheEditor edit = diskCache.edit(cacheKey); //创建本地文件		
			if (edit != null) {
				// A failed download aborts the edit, so only a complete file is committed under
				// the key.
				boolean needRemove=!downloadToStream(url, edit.newOutputStream()); //下载
				if (needRemove) {
					edit.abort();
				}
				else
				{
					edit.commit();
				}
			}
			// The store is flushed before re-reading so the committed entry can be found.
			diskCache.flush();

			path=readDiskCache(url); 	// 在sd卡上的完整路径

			if (!TextUtils.isEmpty(path)) {
				return path;
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	// 以url的MD5十六进制串作为缓存key，不支持MD5时退回hashCode
	private static String md5(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset.
			digest.update(key.getBytes());
			byte[] bytes = digest.digest();

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(bytes[i] & 0xff);
				if (hex.length() == 1)
					sb.append('0');
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}
		
	/**
	 * Returns false only on IOException. Bytes are copied one at a time, but both streams are
	 * buffered with 8192 bytes, so the actual I/O is done in blocks.
	 */
	private static boolean downloadToStream(String url, OutputStream stream) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(20*1000);
			connection.setReadTimeout(20*1000);
			
			in = new BufferedInputStream(connection.getInputStream(), 8192);
			out = new BufferedOutputStream(stream, 8192);
			int b = -1;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (out != null) {
					// Closing the buffered wrapper also closes the stream passed in, e.g. the
					// editor stream from downloadToDiskCache.
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

}

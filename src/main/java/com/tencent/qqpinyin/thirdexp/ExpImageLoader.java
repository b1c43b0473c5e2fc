/*
 * Fetches, caches and resizes expression images for display. Bitmaps are kept in an in-memory
 * LruCache keyed by URL or file path, and copies are stored under PATH in files named from the
 * last two URL segments with slashes turned into underscores. On a miss, loadDrawable and
 * loadGifDrawable check the disk copy and then download on a two-thread pool, handing the result
 * back through a Handler to a callback. The lessenUriImage variants scale images to an exact size
 * and cache the scaled bitmap. commitPic and commitQQPic flatten an image onto white and write it
 * as PNG beside the source.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.util.LruCache;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 加载图片缓存类
 */
public class ExpImageLoader {

	/**
	 * Cache folder on external storage; it ends with "/", so derived file names are appended
	 * directly.
	 */
	public static final String PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Tencent/QQInput/Exp/imageCache/";
	/**
	 * Bitmaps keyed by URL or path; recycled entries are treated as misses by the loaders, which
	 * reload them.
	 */
	public LruCache expCache = null;
	public static final int MAX_SIZE = 1024 * 1024;
	/**
	 * Runs downloads two at a time; cancelTask shuts it down and nulls it, and getThreadPool
	 * creates a new one on the next request.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(2);

	private static ExpImageLoader instance;

	private ExpImageLoader() {
		expCache = new LruCache(MAX_SIZE);

	}

	/**
	 * Picks a power-free sample factor from the smaller side's ratio: a 600x400 image with a
	 * 100x100 request has width > height, so round(400/100) = 4; an image within both bounds gives
	 * 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * 清空图片缓存
	 * 
	 */
	public static void clearImageCache() {
		QFile.removeAllFilesFromFolder(PATH, true);
	}

	/**
	 * Streams the response into filePath 2048 bytes at a time and returns filePath, or null on any
	 * failure.
	 */
	private String downloadFile(String url, String filePath) {
		File file = new File(filePath);
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		HttpURLConnection connection = null;
		try {
			// An existing file is truncated and rewritten by the FileOutputStream below.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			URL myURL = new URL(url);
			connection = (HttpURLConnection) myURL.openConnection();
			connection.connect();
			is = new BufferedInputStream(connection.getInputStream());
			os = new BufferedOutputStream(new FileOutputStream(file));
			int len;
			byte[] b = new byte[2048];
			while ((len = is.read(b)) != -1) {
				os.write(b, 0, len);
			}
			os.flush();
			is.close();
			connection.disconnect();
			return filePath;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial file so getGifInSdcardPath, which only tests existence, will not
			// later report it as cached.
			file.delete();
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A return in finally replaces any earlier return, so a close failure turns a
				// finished download into null.
				return null;
			}
		}
	}

	/**
	 * Maps a URL to its cache file, for example ".../a/b/c.gif" to PATH + "_b_c.gif", and returns
	 * it only if the file already exists.
	 */
	private String getGifInSdcardPath(String imageUrl) {

		String imageName = imageUrl;
		// 取url的最后两段作为文件名
		int index = imageName.substring(0, imageName.lastIndexOf("/"))
				.lastIndexOf("/");
		if (index != -1) {
			imageName = imageName.substring(index);
		}
		imageName = imageName.replaceAll("/", "_");
		String path = PATH + imageName;
		if (new File(path).exists()) {
			return path;
		} else {
			return null;
		}

	}

	/**
	 * The second null check inside the lock stops a thread that waited on the lock from creating
	 * another instance.
	 */
	public static ExpImageLoader getInstance() {
		if (instance == null) {
			synchronized (ExpImageLoader.class) {
				if (instance == null) {
					instance = new ExpImageLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * The PATH parameter shadows the static field. The image is decoded at full size with default
	 * options; on OutOfMemoryError a toast is shown and null is returned.
	 */
	private Bitmap getPicByPath(String PATH, String imageUrl) {
		String imageName = imageUrl;
		Bitmap bitmap = null;
		try {
			// A name without "/" has no cache file and yields null.
			if (imageUrl.lastIndexOf("/") != -1) {

				int index = imageName.substring(0, imageName.lastIndexOf("/"))
						.lastIndexOf("/");
				if (index != -1) {
					imageName = imageName.substring(index);
				}
				imageName = imageName.replaceAll("/", "_");
				String path = PATH + imageName;
				if (new File(path).exists()) {
					bitmap = BitmapFactory.decodeFile(path);
				}
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(QQPYInputMethodApplication.getApplictionContext(),
					"图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
		return bitmap;
	}

	/**
	 * 使用Java API接口 http
	 * 
	 * 
	 */
	final String loadGifFromUrl(String imageUrl) {
		// Only derives the cache path; nothing is written until downloadFile runs.
		String file = savePicToSdcard(imageUrl);
		// 封装的Http请求
		file = downloadFile(imageUrl, file);
		return file;
	}

	/**
	 * Runs on a pool thread. The response is decoded as RGB_565 (no alpha), then kept in memory
	 * under the URL and written to disk so later getPicByPath lookups hit.
	 */
	final Bitmap loadImageFromUrl(String imageUrl, int width, int height) {
		Bitmap d = null;
		HttpURLConnection con = null;
		InputStream in = null;
		try {
			// 封装的Http请求
			URL url = new URL(imageUrl);
			con = (HttpURLConnection) url.openConnection();
			// Ten seconds to connect, after which the exception path returns null.
			con.setConnectTimeout(10 * 1000);
			con.connect();

			in = con.getInputStream();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.outWidth = width;
			opt.outHeight = height;
			d = BitmapFactory.decodeStream(in, null, opt);
			in.close();
			con.disconnect();
			if (d != null) {
				expCache.put(imageUrl, d);
				savePic(d, imageUrl);
			}
		} catch (OutOfMemoryError e) {
			// This handler runs off the main thread, so the toast is posted to the main looper,
			// which a Toast needs.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(QQPYInputMethodApplication.getApplictionContext(),
							"图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			});
			d = null;
		} catch (Exception e) {
			e.printStackTrace();
			d = null;
		}
		return d;
	}

	/**
	 * 保存图片到sdcard
	 */
	private void savePic(Bitmap d, String path) {
		// Null or empty input and a missing SD card are skipped silently.
		if ((null == d) || (null == path) || "".equals(path)) {
			return;
		}
		if (!QSDCard.exist()) {
			return;
		} else {
			savePicToSdcard(d, path);
		}
	}

	private String savePicToSdcard(String imageUrl) {
		String fileName = imageUrl;
		int index = fileName.substring(0, fileName.lastIndexOf("/"))
				.lastIndexOf("/");
		if (index != -1) {
			fileName = fileName.substring(index);
		}
		fileName = fileName.replaceAll("/", "_");
		String filePath = PATH + fileName;
		return filePath;
	}

	/**
	 * Writes a PNG at quality 100 to the URL-derived cache path. An existing file is left
	 * untouched, so the first saved copy stays; errors are swallowed.
	 */
	private void savePicToSdcard(Bitmap d, String path) {
		String fileName = path;
		int index = fileName.substring(0, fileName.lastIndexOf("/"))
				.lastIndexOf("/");
		if (index != -1) {
			fileName = fileName.substring(index);
		}
		fileName = fileName.replaceAll("/", "_");
		File file = new File(PATH + fileName);
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileOutputStream fos;
				fos = new FileOutputStream(file);
				d.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key wins; later ones for the same key are dropped.
		if (expCache.get(key) == null) {
			if (bitmap != null) {
				expCache.put(key, bitmap);
			}
		}

	}

	public synchronized void cancelTask() {
		if (null != pool) {
			// shutdownNow interrupts running downloads, and queued tasks never run, so their
			// callbacks are never invoked.
			pool.shutdownNow();
			pool = null;
		}
	}

	public void clearImageMap() {
		if (null != expCache) {
			// Drops the cached references without recycling the bitmaps.
			expCache.evictAll();
		}
		System.gc();
	}

	/**
	 * 将上传的表情转化为png形式
	 * 
	 * @param imageUrl
	 */
	public String commitPic(String imageUrl) {
		String path = null;
		Bitmap d = null;
		try {
			d = BitmapFactory.decodeFile(imageUrl);
		} catch (OutOfMemoryError e) {
			Toast.makeText(QQPYInputMethodApplication.getApplictionContext(),
					"图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
			return path;
		}

		if ((null != d) && (null != imageUrl) && !"".equals(imageUrl)) {

			Bitmap whiteBg = setWhiteBgBitmap(d);
			// The source is no longer needed once drawn onto whiteBg.
			d.recycle();
			if (!QSDCard.exist()) {

			} else {
				path = imageUrl.substring(0, imageUrl.lastIndexOf("/"))
						+ "/cache.png";
				File file = new File(path);
				// An earlier cache.png is deleted first, so each call writes a fresh file.
				if (file.exists()) {
					file.delete();
				}
				if (!file.exists()) {
					try {
						file.getParentFile().mkdirs();
						file.createNewFile();
						FileOutputStream fos;
						fos = new FileOutputStream(file);
						whiteBg.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						whiteBg.recycle();
					} catch (Exception ignored) {

					}
				}
			}
		}
		return path;
	}

	/**
	 * Same flattening as commitPic, but the output keeps the source name with a "sub_" prefix:
	 * "/x/y/pic.gif" becomes "/x/y/sub_pic.gif" holding PNG data. An existing file is kept and its
	 * path returned.
	 */
	public String commitQQPic(String imageUrl) {
		String path = null;
		Bitmap d = null;
		try {
			d = BitmapFactory.decodeFile(imageUrl);
		} catch (OutOfMemoryError e) {
			Toast.makeText(QQPYInputMethodApplication.getApplictionContext(),
					"图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
			return path;
		}

		if ((null != d) && (null != imageUrl) && !"".equals(imageUrl)) {

			Bitmap whiteBg = setWhiteBgBitmap(d);
			d.recycle();
			if (!QSDCard.exist()) {

			} else {
				path = imageUrl.substring(0, imageUrl.lastIndexOf("/"))
						+ "/sub_" + imageUrl.substring(imageUrl.lastIndexOf("/")+1);
				File file = new File(path);
				if (!file.exists() && !file.exists()) {
					try {
						file.getParentFile().mkdirs();
						file.createNewFile();
						FileOutputStream fos;
						fos = new FileOutputStream(file);
						whiteBg.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						whiteBg.recycle();
					} catch (Exception ignored) {

					}
				}
			}
		}
		return path;
	}
	/**
	 * Creates an empty file at the URL's cache path; afterwards existence checks such as getIcon
	 * treat the URL as cached.
	 */
	public void createFile(String url){
		String fileName = url;
		int index = fileName.substring(0, fileName.lastIndexOf("/"))
				.lastIndexOf("/");
		if (index != -1) {
			fileName = fileName.substring(index);
		}
		fileName = fileName.replaceAll("/", "_");
		QFile.createNewFile(PATH+fileName);
	}

	/**
	 * Returns the cache path for the expression's iconUrl2, or null when it has no "/" or no file
	 * exists there.
	 */
	public String getIcon(ExpInfo exp) {
		String url = exp.iconUrl2;
		String localPath = null;
		if (url.lastIndexOf("/") == -1) {
			return null;
		}
		String imageName = url;
		int index = imageName.substring(0, imageName.lastIndexOf("/"))
				.lastIndexOf("/");
		if (index != -1) {
			imageName = imageName.substring(index);
		}
		imageName = imageName.replaceAll("/", "_");
		localPath = PATH + imageName;
		File f = new File(localPath);
		if (!f.exists()) {
			localPath = null;
		}
		return localPath;
	}

	/**
	 * 获得线程池对象
	 * 
	 * @return
	 */
	public ExecutorService getThreadPool() {
		if (null == pool) {
			synchronized (ExecutorService.class) {
				if (null == pool) {
					pool = Executors.newFixedThreadPool(2);
				}
			}
		}
		return pool;
	}

	/**
	 * 本地文件
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap lessenUriImage(String path, int width, int height) {
		Bitmap bitmap = null;
		try {
			// loadDrawable also maps this path through the URL naming into PATH, so "/a/b/c.png"
			// is looked up as PATH + "_b_c.png".
			bitmap = loadDrawable(path);
			if (bitmap != null && (bitmap.getHeight() == height) && (bitmap.getWidth() == width)) {
			} else {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				opt.outWidth = width;
				opt.outHeight = height;
				bitmap = BitmapFactory.decodeFile(path, opt);
				// If decodeFile returns null, the call here throws NullPointerException, which the
				// handler below turns into a null result.
				if ((bitmap.getHeight() != height)
						|| (bitmap.getWidth() != width)) {
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					float scaleWidth = ((float) width) / w;// 根据设定的高和宽，获取缩放率
					float scaleHeight = ((float) height) / h;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					// 创建一个新的图象
					Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w,
							h, matrix, true);// 获取缩放后的新图片
					bitmap.recycle();
					// The scaled copy is cached under the path; a decode that already has the
					// right size is returned without caching.
					addBitmapToMemoryCache(path, resizedBitmap);
					bitmap = resizedBitmap;
				}
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(QQPYInputMethodApplication.getApplictionContext(),
					"图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * assets文件
	 * 
	 * @param path
	 * @param manager
	 * @param frame
	 * @param width
	 * @param height
	 * @return
	 */
	public Bitmap lessenUriImage(String path, AssetManager manager, float frame, int width, int height) {
		// The target is the size times frame, truncated: width 50 and frame 1.5 give 75.
		int scaledWidth = (int) (width * frame);
		int scaledHeight = (int) (height * frame);
		Bitmap bitmap = null;
		try {
			bitmap = loadDrawable(path);
			if (bitmap != null && (bitmap.getHeight() == scaledHeight) && (bitmap.getWidth() == scaledWidth)) {
			} else {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				opt.outWidth = width;
				opt.outHeight = height;
				// The asset is decoded at its own size, and the scaling below brings it to
				// scaledWidth x scaledHeight.
				bitmap = BitmapFactory.decodeStream(manager.open(path), null, opt);
				if ((bitmap.getHeight() != scaledHeight)
						|| (bitmap.getWidth() != scaledWidth)) {
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					float scaleWidth = ((float) scaledWidth) / w;// 根据设定的高和宽，获取缩放率
					float scaleHeight = ((float) scaledHeight) / h;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					// 创建一个新的图象
					Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w,
							h, matrix, true);
					bitmap.recycle();
					addBitmapToMemoryCache(path, resizedBitmap);
					bitmap = resizedBitmap;
				}
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(QQPYInputMethodApplication.getApplictionContext(),
					"图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	/**
	 * 网络资源
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap lessenUriImage(String path, Bitmap bitmap, float frame, int width, int height, boolean b) {
		// Compound assignment casts the float product back to int, truncating as the assets
		// variant does.
		width *= frame;
		height *= frame;
		try {
			Bitmap sc = loadDrawable(path);
			if ((sc != null) && (sc.getHeight() == height) && (sc.getWidth() == width)) {
				bitmap = sc;
			} else if ((bitmap == null) || (bitmap.isRecycled() == true)) {
				bitmap = null;
			} else {
				// An input already of the target size is returned as-is and not cached.
				if ((bitmap.getHeight() != height)
						|| (bitmap.getWidth() != width)) {
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					float scaleWidth = ((float) width) / w;// 根据设定的高和宽，获取缩放率
					float scaleHeight = ((float) height) / h;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					// 创建一个新的图象
					Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w,
							h, matrix, true);
					addBitmapToMemoryCache(path, resizedBitmap);
					if (b) {
						bitmap.recycle();
					}
					bitmap = resizedBitmap;
				}
			}
		} catch (OutOfMemoryError e) {
			Toast.makeText(QQPYInputMethodApplication.getApplictionContext(),
					"图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 本地图片
	 * 
	 * @param imageUrl
	 * @return
	 */
	public Bitmap loadDrawable(final String imageUrl) {
		Bitmap bitmap = null;
		bitmap = (Bitmap) expCache.get(imageUrl);
		if ((null == bitmap) || (bitmap.isRecycled() == true)) {
			if (QSDCard.exist()) {
				bitmap = getPicByPath(PATH, imageUrl);
				if (bitmap != null) {
					expCache.put(imageUrl, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * 加载网络图片
	 * 
	 * @param imageUrl
	 *            图片的url地址
	 * @param width
	 *            需要显示的宽度
	 * @param height
	 *            需要显示的高度
	 * @param callback
	 *            回调函数
	 * @return 返回内存中缓存的图片,不在内存中则返回null
	 */

	public Bitmap loadDrawable(final String imageUrl, final int width,
			final int height, final ImageCallback callback) {
		Bitmap bitmap = null;
		bitmap = (Bitmap) expCache.get(imageUrl);
		if ((null == bitmap) || (bitmap.isRecycled() == true)) {
			if (QSDCard.exist()) {
				bitmap = getPicByPath(PATH, imageUrl);
				if (bitmap != null) {
					return bitmap;
				}
			}
			// 建立新一个用于从子线程传bitmap到主线程的handler
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					callback.imageLoaded((Bitmap) message.obj, imageUrl);
				}
			};

			Runnable task = new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = loadImageFromUrl(imageUrl, width, height);
					// A failed download sends null, so the callback must handle a null bitmap.
					handler.sendMessage(handler.obtainMessage(0, bitmap));
				}
			};
			getThreadPool().execute(task);
			// Null tells the caller the image will arrive through the callback instead.
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 加载网络GIF图片
	 * 
	 * @param imageUrl
	 *            图片的url地址
	 * @param callback
	 *            回调函数
	 * @return 返回sdcard上已缓存的文件路径,不存在则返回null
	 */

	public String loadGifDrawable(final String imageUrl,
			final GifImageCallback callback) {
		if (QSDCard.exist()) {
			String imageUrl2 = getGifInSdcardPath(imageUrl);
			if (imageUrl2 != null) {
				return imageUrl2;
			}
		}
		// 建立新一个用于从子线程传文件路径到主线程的handler
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((String) message.obj, imageUrl);
			}
		};

		Runnable task = new Runnable() {
			@Override
			public void run() {
				String file = loadGifFromUrl(imageUrl);
				handler.sendMessage(handler.obtainMessage(0, file));
			}
		};
		getThreadPool().execute(task);
		return null;
	}

	/**
	 * Decodes straight from path on a memory miss but does not store the result in expCache.
	 */
	public Bitmap loadLocalDrawable(String path) {
		Bitmap bitmap = null;
		boolean exist = false;
		bitmap = (Bitmap) expCache.get(path);
		if ((null == bitmap) || (bitmap.isRecycled() == true)) {
			if (!QSDCard.exist()) {
				exist = false;
			} else if (!(new File(path)).exists()) {
				exist = false;
			} else {
				exist = true;
			}
			if (exist) {
				bitmap = BitmapFactory.decodeFile(path);
			} else {
				bitmap = null;
			}
		}
		return bitmap;
	}

	/**
	 * 为图片添加白色背景
	 * 
	 * @param bit
	 * @return
	 */
	public Bitmap setWhiteBgBitmap(Bitmap bit) {
		if (bit == null) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(android.graphics.Color.WHITE);
		canvas.drawBitmap(bit, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return b;
	}

	/**
	 * 图片加载的接口回调
	 */
	public interface ImageCallback {
		/**
		 * Receives the decoded bitmap, or null on failure, with the URL that was requested.
		 */
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	public interface GifImageCallback {
		/**
		 * The first argument is the local file path, or null on failure; the second is the
		 * original URL.
		 */
		public void imageLoaded(String imageUrl, String baseurl);
	}
}

/*
 * Process-wide bitmap cache keyed by string and bounded by pixel memory, plus static helpers that
 * scale bitmaps, measure their memory, build a size and download-count label for an expression
 * package, and read the screen size. The cache is a lazily created singleton. Its sizeOf uses
 * getBitmapSize, so eviction follows the bytes held rather than the number of entries.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.util.LruCache;

import java.lang.reflect.Method;

public final class ExpImageCache {

	private static volatile ExpImageCache instance = null;
	
	private LruCache<String, Bitmap> bitmapCache;
	
	private ExpImageCache() {
		// 5 * 1024 * 1024 = 5,242,880; sizeOf returns bytes, so the limit is in bytes.
		bitmapCache = new LruCache<String, Bitmap>(5 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return getBitmapSize(value);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				// Only delegates to the default; evicted bitmaps are not recycled here.
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
			
		};
	}
	
	/**
	 * Picks the byte count the running API level offers: allocation size from KitKat, byte count
	 * from Honeycomb MR1, else rowBytes × height (a 100×100 ARGB_8888 bitmap gives 400 × 100 =
	 * 40,000). Null counts as 0.
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		if (bitmap == null) return 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return bitmap.getAllocationByteCount();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		} else {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	/**
	 * 按比例去缩放bitmap
	 * 
	 * @param origin
	 * @param scale
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap origin, float scale) {
		if (origin == null) {
			return null;
		}

		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		// The same factor applies to both axes: 200×100 at 0.5 gives 100×50.
		matrix.postScale(scale, scale);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
		return newBM;
	}

	/**
	 * 按照传参缩放大小
	 * 
	 * @param origin
	 * @param scale
	 * @param width
	 * @param height
	 * @return
	 */
	public static Bitmap scaleBitmapTo(Bitmap origin, float scale, int width,
			int height) {
		Bitmap newBM = null;
		// The target is width and height times scale, truncated: 64×64 at 1.5 gives 96×96. The
		// source is stretched separately on each axis to fill it, so its aspect ratio is not kept.
		width = (int) (width * scale);
		height = (int) (height * scale);

		// Returns null when the source is missing or empty, or when a scaled target side truncates
		// to zero.
		if (origin != null && origin.getWidth() > 0 && origin.getHeight() > 0
				&& width > 0 && height > 0) {
			Matrix matrix = new Matrix();

			float scaleWidth = ((float) width / (float) origin.getWidth());
			float scaleHeight = ((float) height / (float) origin.getHeight());
			matrix.postScale(scaleWidth, scaleHeight);

			newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
					origin.getHeight(), matrix, true);
		}
		return newBM;

	}

	/**
	 * Double-checked locking; the volatile field makes the second, locked check see a fully built
	 * instance.
	 */
	public static ExpImageCache getInstance() {
		if (instance == null) {
			synchronized (ExpImageCache.class) {
				if (instance == null) {
					instance = new ExpImageCache();
				}
			}
		}
		return instance;
	}
	
	public void putBitmap(String key, Bitmap bitmap) {
		if (bitmapCache != null)
			bitmapCache.put(key, bitmap);
	}
	
	public Bitmap getBitmap(String key) {
		if (bitmapCache != null)
			return bitmapCache.get(key);
		return null;
	}
	
	public void clearCache() {
		if (bitmapCache != null)
			bitmapCache.evictAll();
	}
	
	/**
     * 获取格式化尺寸显示
     * @param size
     * @return
     */
	private static String formatSize(int size) {
		// size is in kilobytes. Below 1000 it prints as is with "K"; otherwise it is divided by
		// 1024 and rounded to two decimals, so 1536 gives 150.0 / 100 = 1.5M, and 1000 shows as
		// 0.98M.
		if (size < 1000) {
			return size + "K";
		} else {
			double value = Math.round(((float)size/1024)*100.0);
			return value / 100.0 + "M";
		}
	}
	
	/**
     * 表情详情信息获取
     * @return
     */
    public static String getDownloadText(ExpInfo expInfo) {
    	String iconText = "";
		// Types 0, 3 and 4 show the package size and the download count, type 2 shows the apk
		// size, and any other type gives an empty string.
		if (0 == expInfo.expType || 3 == expInfo.expType
			|| 4 == expInfo.expType) {
			 String size = formatSize(expInfo.expSize);
			 String downDouble = expInfo.downloadTime;
			 iconText = size + "  " +downDouble+"次下载";
		} else if (2 == expInfo.expType ) {
			String size = formatSize(expInfo.apkSize);
			iconText = size;
		}
		
		return iconText;
    }
    
    public static int[] getScreenSize(Context context) {
    	int[] size = new int[2];
    	
    	DisplayMetrics dm = new DisplayMetrics();
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Below API 17 it uses getMetrics. From 17 it calls getRealMetrics through reflection to
		// get the full display size.
		if (Build.VERSION.SDK_INT < 17) {
			display.getMetrics(dm);
			size[0] = dm.widthPixels;
			size[1]	= dm.heightPixels;
		} else {
			// 通过反射调用 getRealMetrics 获取屏幕真实尺寸
			@SuppressWarnings("rawtypes")
			Class c;
			try {
				c = Class.forName("android.view.Display");
				@SuppressWarnings("unchecked")
				Method method = c.getMethod("getRealMetrics",DisplayMetrics.class);
				method.invoke(display, dm);
				size[0] = dm.widthPixels;
				size[1]	= dm.heightPixels;
			} catch (Exception e) {
				// If the reflective call fails, both entries stay 0.
				e.printStackTrace();
			}
		}
		return size;
    }
}

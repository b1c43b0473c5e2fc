/*
 * Static wrappers over the shared BitmapMemoryCache, plus helpers that create a blank ARGB_8888
 * bitmap or decode a file on a miss and store it under a key.
 */
package com.tencent.qqpinyin.bitmap2;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.bitmap2.cache.BitmapMemoryCache;

public class CacheFacade {

	public static void remove(String key) {
		BitmapMemoryCache.getInstance().remove(key);
	}

	public static void put(Bitmap bmp) {
		BitmapMemoryCache.getInstance().put(bmp);
	}

	public static Bitmap createAndPut(int width, int height, String key) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		BitmapMemoryCache.getInstance().put(bmp, key);
		return bmp;
	}

	public static Bitmap get(String key) {
		return BitmapMemoryCache.getInstance().get(key);
	}

	public static Bitmap getOrDecode(String key) {
		Bitmap rt = BitmapMemoryCache.getInstance().get(key);
		// Unlike the loaders, a recycled cached bitmap is returned as is; only a missing entry
		// decodes, using the key as the file path.
		if (null == rt) {
			rt = BitmapDecoder.decodeFile(key);
			BitmapMemoryCache.getInstance().put(rt, key);
		}
		return rt;
	}

}

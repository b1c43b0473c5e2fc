/*
 * Cached front end to the decoders: each loader builds a string key from its inputs and returns
 * the bitmap held under it in the shared BitmapMemoryCache. Only when that entry is absent or
 * recycled does it decode, scale, fill or rotate a new bitmap and store it under the key. Keys
 * carry every size and orientation argument, so one source at two sizes gives two entries.
 */
package com.tencent.qqpinyin.bitmap2;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qqpinyin.bitmap2.cache.BitmapMemoryCache;
import com.tencent.qqpinyin.util.BitmapHelper;

import java.io.IOException;

public class BitmapLoader {

	public static void recycle(Bitmap bmp) {
		BitmapMemoryCache.getInstance().recycle(bmp);
	}

	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		// Keyed by the source's toString plus the target size, so scaling one source to 48x48 and
		// to 96x96 caches two bitmaps.
		String key = bitmap.toString() + "_" + width + "_" + height;
		Bitmap bmp = BitmapMemoryCache.getInstance().get(key);
		if (null == bmp || bmp.isRecycled()) {
			bmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
			BitmapMemoryCache.getInstance().put(bmp, key);
		}
		return bmp;
	}

	/**
	 * Only the caller's key identifies the result; width, height and color are not part of it, so
	 * reusing a key with other arguments returns the earlier bitmap.
	 */
	public static Bitmap createFilled(int width, int height, int color, String key) {
		Bitmap bmp = BitmapMemoryCache.getInstance().get(key);
		if (null == bmp || bmp.isRecycled()) {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(color);
			BitmapMemoryCache.getInstance().put(bmp, key);
		}
		return bmp;
	}

	public static Bitmap loadAsset(Context context, String name, int reqWidth, int reqHeight) {
		Bitmap bmp = null;
		try {
			String key = name + "_" + reqWidth + "_" + reqHeight;
			bmp = BitmapMemoryCache.getInstance().get(key);
			if (null == bmp || bmp.isRecycled()) {
				bmp = BitmapDecoder.loadAsset(context, name, reqWidth, reqHeight);
				BitmapMemoryCache.getInstance().put(bmp, key);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bmp;
	}

	public static Bitmap loadAssetRotated(Context context, String name, int reqWidth, int reqHeight, int orientation) {
		Bitmap bmp = null;
		try {
			// Orientation is appended in hex, e.g. 90 becomes 5a, giving a key such as
			// a.png_64_64_5a.
			String key = name + "_" + reqWidth + "_" + reqHeight + "_" + Integer.toHexString(orientation);
			bmp = BitmapMemoryCache.getInstance().get(key);
			if (null == bmp || bmp.isRecycled()) {
				bmp = BitmapDecoder.loadAsset(context, name, reqWidth, reqHeight);
				bmp = BitmapHelper.rotateBitmap(bmp, orientation);
				BitmapMemoryCache.getInstance().put(bmp, key);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bmp;
	}

	public static Bitmap loadFile(String name) {
		Bitmap bmp = BitmapMemoryCache.getInstance().get(name);
		if (null == bmp || bmp.isRecycled()) {
			bmp = BitmapDecoder.decodeFile(name);
			BitmapMemoryCache.getInstance().put(bmp, name);
		}
		return bmp;
	}

	public static Bitmap loadFileSampled(String name, int reqWidth, int reqHeight) {
		String key = name + "_" + reqWidth + "_" + reqHeight;
		Bitmap bmp = BitmapMemoryCache.getInstance().get(key);
		if (null == bmp || bmp.isRecycled()) {
			bmp = BitmapDecoder.decodeSampledFile(name, reqWidth, reqHeight);
			BitmapMemoryCache.getInstance().put(bmp, key);
		}
		return bmp;
	}

	public static Bitmap loadFileRotated(String name, int reqWidth, int reqHeight, int orientation) {
		Bitmap bmp;
		String key = name + "_" + reqWidth + "_" + reqHeight + "_" + Integer.toHexString(orientation);
		bmp = BitmapMemoryCache.getInstance().get(key);
		if (null == bmp || bmp.isRecycled()) {
			// Goes through the sampled loader, so the unrotated bitmap is also cached under its
			// own key before the rotated one is stored.
			bmp = loadFileSampled(name, reqWidth, reqHeight);
			bmp = BitmapHelper.rotateBitmap(bmp, orientation);
			BitmapMemoryCache.getInstance().put(bmp, key);
		}
		return bmp;
	}

}

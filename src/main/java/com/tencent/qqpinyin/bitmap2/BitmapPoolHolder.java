/*
 * Holds one process-wide bitmap pool that decoders draw reuse targets from and callers release
 * bitmaps into.
 */
package com.tencent.qqpinyin.bitmap2;

import android.graphics.Bitmap;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;

public class BitmapPoolHolder {

	/**
	 * Larger of 16 MiB and a sixteenth of the heap limit: a 512 MiB limit gives 32 MiB, a 128 MiB
	 * one stays at 16 MiB.
	 */
	private final static int poolSize = Math.max(1024 * 1024 * 16, (int) Runtime.getRuntime().maxMemory() / 16);
	private static BitmapPoolHolder instance = new BitmapPoolHolder(poolSize);
	private BitmapPool pool;

	private BitmapPoolHolder(int recycleSize) {
		if (Build.VERSION.SDK_INT >= 11) {
			pool = new LruBitmapPool(recycleSize);
		} else {
			pool = new BitmapPoolAdapter();
		}
	}

	public static void release(Bitmap bmp) {
		instance.pool.put(bmp);
	}

	public static Bitmap obtain(int width, int height, Bitmap.Config config) {
		return instance.pool.get(width, height, config);
	}

}

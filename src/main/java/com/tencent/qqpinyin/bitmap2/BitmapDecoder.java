/*
 * Decodes images from asset streams and file paths in two passes: a bounds-only pass reads the
 * image size, then a real decode runs with a sample size and, on platform levels above 11, a
 * pooled bitmap from BitmapPoolHolder as its target. If decoding into the pooled bitmap throws,
 * the decode is repeated once without it.
 */
package com.tencent.qqpinyin.bitmap2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.tencent.qqpinyin.graphics.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
	/**
	 * Opens the named asset and hands the stream to the sampled stream decoder; an IOException
	 * from opening propagates to the caller.
	 */
	public static Bitmap loadAsset(Context context, String name, int reqWidth, int reqHeight) throws IOException {
		return decodeSampledStream(context.getAssets().open(name), reqWidth, reqHeight);
	}

	public static Bitmap decodeFile(String name) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight, which size the pool lookup.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(name, options);
		options.inSampleSize = 1;

		if (Build.VERSION.SDK_INT > 11) {
			// inBitmap is honored only for mutable decodes, so on these levels the result is
			// mutable whether or not a pooled bitmap was found.
			options.inMutable = true;

			Bitmap reuse = BitmapPoolHolder.obtain(options.outWidth, options.outHeight, options.inPreferredConfig);
			if (reuse != null && BitmapUtils.canReuse(reuse, options)) {
				options.inBitmap = reuse;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		try {
			// Decoding into a pooled bitmap can throw when it does not fit; the catch retries once
			// with no reuse target, and an exception from that retry propagates.
			return BitmapFactory.decodeFile(name, options);
		} catch (Exception e) {
			if (Build.VERSION.SDK_INT > 11) {
				options.inBitmap = null;
			}
			return BitmapFactory.decodeFile(name, options);
		}
	}

	public static Bitmap decodeSampledFile(String name, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(name, options);
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);

		if (Build.VERSION.SDK_INT > 11) {
			options.inMutable = true;

			Bitmap reuse = BitmapPoolHolder.obtain(options.outWidth, options.outHeight, options.inPreferredConfig);
			if (reuse != null && BitmapUtils.canReuse(reuse, options)) {
				options.inBitmap = reuse;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(name, options);
		} catch (Exception e) {
			if (Build.VERSION.SDK_INT > 11) {
				options.inBitmap = null;
			}
			return BitmapFactory.decodeFile(name, options);
		}
	}

	public static Bitmap decodeSampledStream(InputStream stream, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(stream, null, options);
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);

		if (Build.VERSION.SDK_INT > 11) {
			options.inMutable = true;

			Bitmap bitmap = BitmapPoolHolder.obtain(options.outWidth, options.outHeight, options.inPreferredConfig);
			if (bitmap != null && BitmapUtils.canReuse(bitmap, options)) {
				options.inBitmap = bitmap;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		try {
			// The bounds pass consumed the stream, so it is rewound before the real decode; the
			// stream must support reset.
			stream.reset();
			return BitmapFactory.decodeStream(stream, null, options);
		} catch (Exception e) {
			if (Build.VERSION.SDK_INT > 11) {
				options.inBitmap = null;
			}
			return BitmapFactory.decodeStream(stream, null, options);
		}
	}

}

/*
 * Converts density-independent sizes to whole pixels using the display metrics of the given
 * context, adding 0.5 before truncating so that positive results round to the nearest pixel.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;

final public class DensityUtils {

	private static float densityDpi = 0F;
	private static float scaledDensity = 0F;

	public static int dpToPx(Context context, float dpSize)
	{
		// The application context's density is used here, so for 10 dp at density 1.5 the result
		// is 15 + 0.5 = 15.5, which truncates to 15.
		return (int)(((float) dpSize) * context.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	
	/**
	 * 默认字号（18sp）换算成像素
	 * @param context
	 * @return
	 */
	public static int getDefaultTextSizePx(Context context) {
		// Uses scaledDensity, so the user's font scale applies; at scaledDensity 2.0 the result is
		// 18 * 2 + 0.5 = 36.5, which truncates to 36.
		return (int)(((float)18) * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	@Override
	public String toString() {
		return " dmDensityDpi:" + densityDpi;
	}

}

/*
 * Holds size and asset-path constants for expression screens, plus static helpers for screen size,
 * bitmap scaling and a size/download label. A singleton also owns an LRU cache of expression
 * bitmaps keyed by string. The cache is created in the private constructor, so it is reached only
 * through getInstance; the static helpers need no instance.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.util.LruCache;

import java.lang.reflect.Method;

public final class ExpConstUtil {
	private static ExpConstUtil mExpConstUtil = null;
	/**
	 * Returns {width, height} in pixels. From API 13 it calls Display.getRealMetrics by
	 * reflection, which includes areas taken by system bars. Below API 13, or if that call throws
	 * (as on versions lacking the method), it falls back to getMetrics. The display comes from the
	 * static application context, not the argument.
	 */
	public static int[] initScreenMetrics(Context context) {
		int[] screenSize = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (Build.VERSION.SDK_INT < 13) {
			display.getMetrics(dm);
			screenSize[0] = dm.widthPixels;
			screenSize[1] = dm.heightPixels;
		} else {
			Class cl;
			try {
				cl = Class.forName("android.view.Display");
				Method method = cl.getMethod("getRealMetrics",
						DisplayMetrics.class);
				method.invoke(display, dm);
				screenSize[0] = dm.widthPixels;
				screenSize[1] = dm.heightPixels;
			} catch (Exception e) {
				e.printStackTrace();
				display.getMetrics(dm);
				screenSize[0] = dm.widthPixels;
				screenSize[1] = dm.heightPixels;
			}
		}

		return screenSize;
	}
	
	/**
	 * Scales both axes by one factor with filtering; for example, scale 0.5 turns 240x240 into
	 * 120x120. A null bitmap gives null.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		if (bitmap == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap bitmap0 = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return bitmap0;
	}
	
	/**
	 * The target size is width and height times scale, truncated. For width 180, scale 0.5 and a
	 * bitmap 240 pixels wide, the x factor is 90/240 = 0.375. Returns null for a null or empty
	 * bitmap, or for a target under one pixel.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale, int width,
			int height) {
		int scaleWidth = (int) (width * scale);
		int scaleHeight = (int) (height * scale);

		if (bitmap == null || bitmap.getWidth() <= 0
				|| bitmap.getHeight() <= 0 || scaleWidth <= 0
				|| scaleHeight <= 0) {
			return null;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth * 1.0f / bitmap.getWidth(), scaleHeight
				* 1.0f / bitmap.getHeight());

		Bitmap bitmap0 = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return bitmap0;
	}
	
	public static final int EXP_ICON_BG_WIDTH = 240;
	public static final int EXP_ICON_BG_HEIGHT = 240;
	
	public static final int EXP_YAN_GRID_HEIGHT = 4;
	public static final int EXP_THIRD_GRID_WIDTH = 4;
	/**
	 * Half of the third-party grid width, which is 2.
	 */
	public static final int EXP_THIRD_GRID_HEIGHT = EXP_THIRD_GRID_WIDTH/2;
	public static final String pathThirdRecDefaultIcon = "custom_exps/default_third_rec.png";
	
	
	public static final int EXP_MGR_NONE_WIDTH = 720;
	public static final int EXP_MGR_NONE_HEIGHT = 1141;
	public static final String pathNoneDefault = "custom_exps/mgr_none.png";
	public static final String pathSortButton = "custom_exps/sort_button.png";
	
	public static final String pathItemFinish = "custom_exps/item_finish.png";
	public static final int EXP_ONLINE_LIST_FINISH_WIDTH = 48;
	public static final int EXP_ONLINE_LIST_FINISH_HEIGHT = 35;
	
	public static final int EXP_ICON_LIST_WIDTH = 110;
	public static final int EXP_ICON_LIST_HEIGHT = 110;
	
	public static final int EXP_SORT_LIST_WIDTH = 180;
	public static final int EXP_SORT_LIST_HEIGHT = 140;
	public static final String pathIconBg = "custom_exps/icon_bg.png";
	public static final String pathPupupBg = "custom_exps/popup_bg.png";
	
	public static final int EXP_ISNEW_LIST_WIDTH = 140;
	public static final int EXP_ISNEW_LIST_HEIGHT = 140;	
	public static final String pathIsnew = "custom_exps/isnew.png";
	
	public static final int EXP_ONLINE_ICON_LIST_WIDTH = EXP_ICON_LIST_WIDTH;
	public static final int EXP_ONLINE_ICON_LIST_HEIGHT = EXP_ICON_LIST_HEIGHT;
	 
	public static final int EXP_AD_LIST_WIDTH = 720;
	public static final int EXP_AD_LIST_HEIGHT = 240;
	
	public static final int EXP_ICON_WIDTH = 180;
	public static final int EXP_ICON_HEIGHT = 180;
	public static final String pathIconDefault = "custom_exps/icon_default.png";

	public static final int EXP_TAB_SEQ_START = 1;
	public static final int EXP_UPDATE_START = 1;
	public static final int EXP_UPDATE_END = 2;
	
	public static final int EXP_INFO_WIDTH = 110;
	public static final int EXP_INFO_HEIGHT = 110;
	public static final int EXP_INFO_POPUP_WIDTH = 180;
	public static final int EXP_INFO_POPUP_HEIGHT = 180;
	
	public static final int EXPID_YAN = 1;
	public static final String EXPID_YAN_EXPPKGID = "-1";
	public static final int EXPID_EMOJI = 0;
	public static final String EXPID_EMOJI_EXPPKGID = "-2";
	public static final int EXPID_ERROR = -1;
	
	/**
	 * 200 * 1024 = 204800, the limit passed to the bitmap cache.
	 */
	public static final int MAX_SIZE = 200 * 1024;
	
	
	
	/**
	 * Joins the size label and the download label with two spaces; for example, expSize 1500 gives
	 * "1.46M" followed by two spaces and the count label.
	 */
	public static String getDis(ExpInfo expInfo) {
		int nSize = expInfo.expSize;
		String nTime = expInfo.downloadTime;
		
		return getSize(nSize) + "  " + getTime(nTime);
	}
	
	/**
	 * Sizes below 1000 print with K. From 1000 up, the size is divided by 1024 and rounded to two
	 * decimals: 1500 → 146.48 → 146 → "1.46M", and 1000 gives "0.98M".
	 */
	private static String getSize(int nSize) {
		if(nSize < 1000) {
			return nSize + "K";
		} else {
			double nValue = Math.round(nSize/1024.0f * 100.0)/100.0;
			return nValue + "M";
			
		}
	}
	
	/**
	 * Appends a fixed suffix to the count text unchanged.
	 */
	private static String getTime(String nTime) {
		return nTime + "次下载";
	}
	
	/**
	 * Double-checked locking on the class creates one shared instance.
	 */
	public static ExpConstUtil getInstance() {
		if(mExpConstUtil == null) {
            synchronized (ExpConstUtil.class) {
                if(mExpConstUtil == null){
                	mExpConstUtil = new ExpConstUtil();
                }
            }
		}
		return mExpConstUtil;
	}

	public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	
	protected static Context mContext = QQPYInputMethodApplication.getApplictionContext();
	
	public LruCache expCache = null;
	
	private ExpConstUtil() {
		expCache = new LruCache(ExpConstUtil.MAX_SIZE);
	}
	
	
	public final Bitmap getExpBmpCache(String pKey) {
		return (Bitmap) expCache.get(pKey);
	}
	
	public final void putExpBmpCache(String pKey, Bitmap pValue) {
		expCache.put(pKey, pValue);
	}
	
	public final void clearCache() {
		if(expCache != null) {
			expCache.evictAll();
		}
	}
}

/*
 * Static helpers for a custom keyboard skin editor: they pick a density folder from the screen's
 * shorter side, derive a preview path, load bitmaps scaled down to a requested size, and adjust
 * colors, fonts and dp sizes. Both bitmap loaders read the image bounds first, pass them to
 * calculateInSampleSize, then decode for real. They retry with a doubled sample size after each
 * OutOfMemoryError. The color helpers read ARGB channels by formatting the int as eight hex
 * digits, and checkWhiteColor builds on isCloseWhiteColor.
 */
package com.tencent.qqpinyin.custom_skin.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.widget.QAlertDialog;

public class CustomerSkinUtil {
	
	/**
	 * Folder names returned by getSupportFolder, one per screen-width band.
	 */
	public static final String FOLDER_1080 = "xxdpi";
	public static final String FOLDER_720 = "xdpi";
	public static final String FOLDER_480 = "mdpi";
	
	/**
	 * 
	 * Description: 判断当前分辨率，去取相关资源
	 *
	 */
	static public String getSupportFolder(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The shorter side is used, so the same folder is chosen in portrait and landscape.
		int screenWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
		// For example, a shorter side of 1080 gives xxdpi, 800 gives xdpi because it is not above
		// 801, and 540 gives mdpi because it is not above 540.
		if (screenWidth > 801) {
			return FOLDER_1080; // PNG大图为1080
		} else if (screenWidth > 540) {
			return FOLDER_720; // PNG中图为720
		} else {
			return FOLDER_480; // PNG小图为480
		}
	}
	
	static public int getScreenWidth(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
	}
	
	/**
	 * Replaces the last three characters with "jpg", so "skins/a.png" becomes "skins/a.jpg". A
	 * path shorter than three characters makes substring throw.
	 */
	static public String getSkinPreviewPath(String baseDir) {
		return baseDir.substring(0, baseDir.length()-3) + "jpg";
	}
	
	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request. For a
	 * 4000x3000 image and a 1000x750 request, the halves are 2000x1500. At 1 the test passes and
	 * the value becomes 2. At 2 the height check 750 > 750 fails, so the result is 2. An image no
	 * larger than the request gets 1.
	 */
	static public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	static public Bitmap decodeSampledBitmapFromResource(Resources res,
	        int resId, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // With inJustDecodeBounds set, only outWidth and outHeight are filled in, so no pixel
	    // memory is allocated for this first pass.
	    BitmapFactory.decodeResource(res, resId, options);

	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    // Handle Out Of Memory Error
	    int remainingTimeToTry = 3;
	    // At most three real decodes happen, and each OutOfMemoryError doubles inSampleSize before
	    // the next one. If all three fail, the loop exits with bitmap still null, so callers must
	    // handle null.
	    while (true) {
	    	try {
	    		bitmap = BitmapFactory.decodeResource(res, resId, options);
	    		break;
	    	} catch (OutOfMemoryError err) {
	    		--remainingTimeToTry;
	    		options.inSampleSize = options.inSampleSize * 2;
	    		if (remainingTimeToTry <= 0) {
	    			break;
	    		}
	    	}
	    }
		return bitmap;
	}
	
	/**
	 * Multiplies red, green and blue by mult and leaves alpha as it is. With mult 1.2, a channel
	 * of 200 becomes 240, and results above 255 are clamped by the color matrix.
	 */
	static public ColorFilter getLightEnhanceFilter(float mult) {
        float array[] = {
        		mult, 0 , 0 , 0, 0,
			    0, mult, 0 , 0, 0,
			    0, 0 , mult, 0, 0,
			    0, 0 , 0 , 1, 0
        };
        ColorMatrixColorFilter filter= new ColorMatrixColorFilter(array);
        return filter;
    }
	
	static public Bitmap decodeBitmapFromPath(String pathName, int reqWidth, int reqHeight){
		// A path that QFile.exists rejects returns null without any decode.
		if (QFile.exists(pathName)) {
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			// Same two-pass sampling and three-try retry as decodeSampledBitmapFromResource, but
			// reading from a file.
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			//handle Out Of Memory Error 
			int remainingTimeToTry = 3;
			while (true) {
				try {
					bitmap = BitmapFactory.decodeFile(pathName, options);
					break;
				} catch (OutOfMemoryError err) {
					--remainingTimeToTry;
					options.inSampleSize = options.inSampleSize * 2; 
					if (remainingTimeToTry <= 0) {
						break;
					}
				}
			} 
			bitmap = BitmapFactory.decodeFile(pathName, options);
			return bitmap;
		} 
		return null;
		
	}
	
	public static Typeface getTypefaceByName(Context context, String name) {
		// Fonts are looked up by file name under the custom_skin/fonts asset folder.
		return Typeface.createFromAsset(context.getAssets(), "custom_skin/fonts/" + name);
	}
	
	public static int changeColorAlpha(int color, float alpha) {
		// Formatting as eight hex digits also covers negative ints, so the first two digits are
		// always alpha. For 0x80FF0000 with alpha 0.5, oldA is 128 and newA is 64, giving
		// 0x40FF0000.
		String originalColor = String.format("%08x", color);
		int oldA = Integer.parseInt(originalColor.substring(0, 2), 16);
		int oldR = Integer.parseInt(originalColor.substring(2, 4), 16);
		int oldG = Integer.parseInt(originalColor.substring(4, 6), 16);
		int oldB = Integer.parseInt(originalColor.substring(6, 8), 16);
		int newA = (int) (oldA * alpha);
		return Color.argb(newA, oldR, oldG, oldB);
	}
	
	// check if a color is white or close to white
	public static boolean isCloseWhiteColor(int color) {
		// Alpha is ignored, and only the weighted red, green and blue channels count.
		String originalColor = String.format("%08x", color);
		int r = Integer.parseInt(originalColor.substring(2, 4), 16);
		int g = Integer.parseInt(originalColor.substring(4, 6), 16);
		int b = Integer.parseInt(originalColor.substring(6, 8), 16);
		// Pure white scores about 252.7, so it passes. Gray 0xEEEEEE scores about 235.9 and fails
		// the 238 threshold.
		if (0.299f*r + 0.578f*g + 0.114f*b > 238.0f) {
			return true;
		} else {
			return false;
		}
	}
	
	// convert Density Independent Pixel to pixels
	public static int dpToPx(Context context, int dp) {
		float pxf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, 
				context.getResources().getDisplayMetrics());
		// Rounds half up: at density 1.5, 3 dp is 4.5 px and becomes 5.
		int px = (int) (pxf + 0.5);
	    // A positive size that would round to zero is forced to 1 pixel instead.
	    if (px == 0 && pxf > 0.0f) {
	    	px = 1;
	    }
	    return px;
	}
	
	public static int checkWhiteColor(int color) {
		// Colors that isCloseWhiteColor accepts are swapped for 0xFF626262, and all other colors
		// come back unchanged.
		if (isCloseWhiteColor(color)) {
			// replace near-white colors with an opaque gray
			color = 0xFF626262;
		}
		return color;
	}
	
	private void showNoSDCardAlert(final Context context) {
		String title;
		String msg;
		QAlertDialog exitAlertDialog;
		
		// Title and message come from string resources, and the dialog is shown as soon as it is
		// built.
		title = context.getString(R.string.no_sdcard_alert_title);
		msg = context.getString(R.string.no_sdcard_alert_msg);
		exitAlertDialog = new QAlertDialog(context, title, msg, 1);
		exitAlertDialog.show();

	}
}

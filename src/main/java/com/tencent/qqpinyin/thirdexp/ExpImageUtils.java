/*
 * Image helpers for expressions: they import a picture file as a PNG on a white background, and
 * find the local copy of an icon that ExpFetchTask cached.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;

public class ExpImageUtils {

	/**
	 * Returns the path from ScreenshotHelper, or null when decoding fails or runs out of memory
	 * (the latter also shows a toast); the decoded bitmap is recycled once the flattened copy is
	 * saved under a millisecond-timestamp name.
	 */
	public static String importImage(Context context, String path) {
		String ret = null;
		Bitmap bt = null;
		try {
			bt = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError ex) {
			ToastUtil.makeText(context, "图片读取出错，请稍后再试！", Toast.LENGTH_SHORT).show();
			return null;
		}
		if (bt != null && !TextUtils.isEmpty(path)) {
			ret = ScreenshotHelper.saveBitmap(context, whiteBackground(bt), System.currentTimeMillis() + ".png");
			bt.recycle();
		}
		return ret;
	}

	/**
	 * Transparent pixels become white because the original is drawn over a same-sized canvas that
	 * was first filled with white.
	 */
	public static Bitmap whiteBackground(Bitmap origin) {
		if (origin == null)
			return null;
		Bitmap newBitmap = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(origin, 0, 0, null);
		canvas.save();
		canvas.restore();
		return newBitmap;
	}
	
	/**
	 * Rebuilds the _b_c.png style name from iconUrl2 the same way ExpFetchTask.cacheImage does,
	 * and returns the path only when that file exists.
	 */
	public static String getCachedImagePath(ExpInfo expinfo){
		String tipUrl = expinfo.iconUrl2;
    	if(tipUrl.lastIndexOf("/")== -1){
    		return null;
    	}
    	int index = tipUrl.substring(0,tipUrl.lastIndexOf("/")).lastIndexOf("/");
    	String tipIconName = tipUrl;
    	if(index!= -1){
    		tipIconName = tipUrl.substring(index); 
    	}
    	tipIconName = tipIconName.replaceAll("/", "_");
        String iconPath = StorageUtil.getStorageRoot() + "/ExampleVendor/ImeApp/Exp/imageCache/"+tipIconName;
        File file = new File(iconPath);
        if(!file.exists()){
        	return null;
        }
        return iconPath;
    }

}

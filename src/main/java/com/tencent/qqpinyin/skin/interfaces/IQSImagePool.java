/*
 * Declares a pool of bitmaps and drawables stored by name and looked up by name or int id. It also
 * holds ImageItem entries, which getDrawble turns into a Drawable for given bounds. Alpha and
 * transparency setters, plus initialize, uninitialize, terminate and clear steps, complete it.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.skin.common.QSImagePool.ImageItem;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

/**
 * 
 * 图片管理池管理类
 * 
 */

public interface IQSImagePool extends IQSSerialize {

	public abstract int addBitmap(String szName, Bitmap pBitmap);
	public abstract int addDrawable(String szName , Drawable pDrawable);

	public abstract void clear();

	public abstract Bitmap getImageByName(String szName);

	public abstract Bitmap getImageById(int iImageId);

	/**
	 * Image drawing mode codes, numbered 0 through 5.
	 */
	public static final int EQSDrawImage_normal = 0;
	public static final int EQSDrawImage_fill = 1;
	public static final int EQSDrawImage_fit = 2;
	public static final int EQSDrawImage_tile = 3;
	public static final int EQSDrawImage_stretch = 4;
	public static final int EQSDrawImage_mediate = 5;
	
	public abstract Drawable getDrawbleByName(String szName);
	
	public abstract ImageItem getImageItem(int iImageId);
	
	public abstract int addImageItem(ImageItem pImageItem);
	
	public abstract Drawable getDrawble(ImageItem pImageItem,FloatRect qrECTBounds);
	
	public abstract void setDrawableAlpha(boolean bAlpha);
	
	/**
	 * Returns an int, not a String.
	 */
	public abstract int getImageNameById(int iImageId);
	
	public abstract void setTransparent(int iTransparent);
	
	public abstract boolean initialize();

	public abstract boolean uninitialize();

	public abstract void terminate();

}

/*
 * Stores and loads skin images: bitmaps by name or path, and drawables by SkinElement key with a
 * FloatRect, by name or by path. A cache can be sized, switched on or off, and measured.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.DrawableManager.SkinElement;

public interface ImageManager {
	public int putBitmap(String name, Bitmap bitmap);
	public Bitmap loadSkinBitmap(String path);
	/**
	 * getImageIndex and getImageKey convert between a SkinElement and an int in opposite
	 * directions.
	 */
	public int getImageIndex(SkinElement key);
	public Drawable getDrawable(SkinElement key, FloatRect rect);
	public void clearImages();
	public void setImageCacheSize(int num);
	public void setCacheEnabled(boolean b);
	public Drawable getDrawableByName(String path);
	public SkinElement getImageKey(int key);
	public void recycle();
	public int getCacheSize();
	public Drawable loadDrawable(String path);

}

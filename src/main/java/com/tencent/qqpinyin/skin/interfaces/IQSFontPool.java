/*
 * Declares a pool that stores fonts under int ids, resizes them by scale factors and resolves
 * Android Typeface objects by name. It has initialize, uninitialize and terminate steps.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.graphics.Typeface;

/**
 * 字体资源管理池,集中管理字体资源
 */
public interface IQSFontPool extends IQSSerialize {

	public abstract int addFont(IQSFont pFont);

	public abstract int addFont(IQSFont pFont, boolean force); 	

	public abstract IQSFont getFontById(int iFontId);

	public abstract void resize(float fScaleX, float fScaleY, float fFontScale, float limitScale);

	public abstract boolean initialize();

	public abstract boolean uninitialize();

	public abstract void terminate();

	public abstract Typeface getTypeface(String szTypefaceName);

}

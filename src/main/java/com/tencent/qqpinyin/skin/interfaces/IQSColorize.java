/*
 * Declares color adjustment for single colors and for bitmap pixel arrays, configured through
 * setColorize, setBitmapTransClr and setBaseColorize.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.qstypedef.QSRgbQuad;

/**
 * 
 * 位图根据颜色而产生修改
 * 
 */
public interface IQSColorize extends IQSSerialize {

	public abstract void setColorize(int rbg, int hue, int l);

	public abstract void setBitmapTransClr(int a);

	public abstract void setBaseColorize(int base, int change, int max);

	/**
	 * The final on src does not bind implementers, because Java ignores final on interface method
	 * parameters.
	 */
	public abstract boolean colorizeClr(final QSRgbQuad src, QSRgbQuad tar, boolean mask);

	public abstract boolean colorizeBitmapClr(int format, int[] data, boolean mask);

}

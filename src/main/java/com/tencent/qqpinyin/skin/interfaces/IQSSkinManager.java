/*
 * Applies a colorize value, given as one int or as R, G and B ints, or reloads the skin.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSSkinManager extends IQSSerialize {

	public boolean changeColorize(int nColorize);
	
	public boolean changeColorize(int nColorizeR, int nColorizeG, int nColorizeB);
	
	public boolean reloadSkin();
}

/*
 * Base contract for items that report a byte size and load from a buffer.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSSerialize {

	public static int QS_INVALID_POS 		= -1;
	public static int QS_INVALID_INDEX 		= -1;
	
	public int calcSize();
	
	public int loadFromBuf(byte pAdr[], int nPos, int nResumeAdr);
}

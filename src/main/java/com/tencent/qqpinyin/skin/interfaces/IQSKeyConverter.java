/*
 * Declares conversion of a key string into a key type and value, together with button type codes.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.msghandler.QSKeyConverter$KeyTypeValue;

/**
 * 
 * 通过字符串字符串转换键控
 */
public interface IQSKeyConverter extends IQSSerialize {

	/**
	 * The invalid key type is -1, while the invalid button type is 0, and real button types run
	 * from 1 to 4.
	 */
	public final static int QS_KEY_TYPE_INVALID = -1; 
	
	public final static int QS_BTN_TYPE_INVALID = 0;
	public final static int QS_BTN_TYPE_KEY = 1;
	public final static int QS_BTN_TYPE_SWITCH = 2;
	public final static int QS_BTN_TYPE_METHOD = 3;
	public final static int QS_BTN_TYPE_SYMBOL = 4;

	public abstract void terminate();

	public abstract QSKeyConverter$KeyTypeValue convertToKey(final String szKey);

}

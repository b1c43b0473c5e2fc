/*
 * Declares access to two long press handlers and a hideAll call.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.msghandler.IQSLongPress;

/**
 * 
 * 根据长按而要进行的操作
 * 
 */
public interface IQSLongPressMgr {

	public abstract void hideAll();

	public abstract IQSLongPress getEditUserDictItemLongPress();
	public abstract IQSLongPress getShowContactInfoLongPress();

}

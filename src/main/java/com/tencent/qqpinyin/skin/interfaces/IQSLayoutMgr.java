/*
 * Declares creation of windows from a resource type, a data object and a layout type, and lookup
 * by window type or by index.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSLayoutMgr {

	public abstract IQSWindow createWindow(int eResourceType, Object pData, int eLayoutType);

	public abstract IQSWindow getWindow(int eWindowType);

	public abstract int getWindowCount();

	public abstract IQSWindow getWindowByIndex(int nIndex);

	public abstract boolean isWindowExist(int eWindowType);

}

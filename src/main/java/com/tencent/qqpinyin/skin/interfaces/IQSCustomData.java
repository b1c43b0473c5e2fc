/*
 * Declares a named store of sizes, rectangles, points, ints and renders. Each add method returns
 * an int, and each get method takes an int index.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.qstypedef.QSSize;

public interface IQSCustomData extends IQSSerialize {
	public abstract String getName();

	public abstract void terminate();

	public abstract int addSize(QSSize size);

	public abstract int addRect(FloatRect rect);

	public abstract int addPoint(QSPoint point);

	public abstract int addUint(int nUint);

	/**
	 * Takes a render id, but getRenderByIndex returns an IQSRender object.
	 */
	public abstract int addRender(int iRenderId);

	public abstract int getUint32ByIndex(int iIndex);

	public abstract QSSize getSizeByIndex(int iIndex);

	public abstract FloatRect getRectByIndex(int iIndex);

	public abstract QSPoint getPointByIndex(int iIndex);

	public abstract IQSRender getRenderByIndex(int iIndex);

}

/*
 * Declares a pool of custom renders: addCustomRender returns an int id, getCustomRenderById looks
 * a render up, and delCustomRender removes one by instance.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSCustomRenderPool {
	public abstract IQSCustomRender getCustomRenderById(int id);

	public abstract void terminate();

	public abstract int addCustomRender(IQSCustomRender pRender);

	public abstract int getIdCount();

	public abstract boolean delCustomRender(IQSCustomRender pRender);
}

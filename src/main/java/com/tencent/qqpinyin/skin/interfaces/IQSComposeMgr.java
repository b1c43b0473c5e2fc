/*
 * Declares creation and lookup of compose windows, with init, terminate and resize for the manager
 * itself.
 */
package com.tencent.qqpinyin.skin.interfaces;

/**
 * 
 * 组合窗口管理
 * 
 */
public interface IQSComposeMgr extends IQSSerialize {

	public abstract IQSCompose createCompose();

	public abstract IQSCompose getActiveCompose();

	public abstract void terminate();

	public abstract void init();

	public abstract void resize(float fScaleX, float fScaleY);

}

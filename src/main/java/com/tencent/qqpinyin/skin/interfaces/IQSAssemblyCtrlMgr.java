/*
 * Declares lookup of assembled panel controls by name and of candidate controls by keyboard,
 * method id and candidate type, with init, terminate and resize for the manager itself.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;

/**
 * 
 * 管理组合空间
 * 
 */
public interface IQSAssemblyCtrlMgr extends IQSSerialize {

	public abstract QSPanelCtrl getAssemblyCtrlItem(String szName);

	public abstract QSCandCtrl getCand(int eKeyboard, int methodId, int candType);

	/**
	 * Takes the same three keys as getCand.
	 */
	public abstract void clearCand(int eKeyboard, int methodId, int candType);

	public abstract void terminate();

	public abstract void init();

	public abstract void resize(int eForceDirection, float fScaleX, float fScaleY);

}

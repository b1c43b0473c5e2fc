/*
 * Forwards each symbol-table request to the native proxy, which holds the symbol categories and
 * their entries. Apart from the proxy reference and the QSParam given at construction, the class
 * keeps no state. Categories are addressed by index, which getCateIndex finds from a name, and
 * symbols inside a category by a second index. Each symbol has separate Pri and Win lookups for
 * its length and text.
 */
package com.tencent.qqpinyin.skin.engine;

import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.interfaces.IQSSymbolEngine;
import com.tencent.qqpinyin.skin.platform.QSParam;

public class QSSymbolEngine implements IQSSymbolEngine {
	
	private QSParam m_nParam;
	private IMProxy mIMProxy;	
	
	public QSSymbolEngine(QSParam nParam) {
		this.m_nParam = nParam;
		// Obtained through IMProxy.GetInstance, the same accessor QSEngine uses.
		this.mIMProxy = IMProxy.GetInstance();		
	}
	
	@Override
	public boolean addCateSymbol(int nCateIndex, String csStr) {		
		return mIMProxy.IMSymbolProcessAddCateSymbol(nCateIndex, csStr);
	}

	@Override
	public int getCateIndex(String csCateName) {		
		return mIMProxy.IMSymbolProcessGetCateId(csCateName);
	}

	@Override
	public int getCateNameLen(int nCateIndex) {		
		return mIMProxy.IMSymbolProcessGetCateNameLen(nCateIndex);
	}

	@Override
	public String getCateNamePtr(int nCateIndex) {		
		return mIMProxy.IMSymbolProcessGetCateNamePtr(nCateIndex);
	}

	@Override
	public int getCateSymbolLenByPri(int nCateIndex, int nSymbolIndex) {		
		return mIMProxy.IMSymbolProcessGetCateSymbolLenByPri(nCateIndex, nSymbolIndex);
	}

	@Override
	public int getCateSymbolLenByWin(int nCateIndex, int nSymbolIndex) {		
		return mIMProxy.IMSymbolProcessGetCateSymbolLenByWin(nCateIndex, nSymbolIndex);
	}

	@Override
	public String getCateSymbolPtrByPri(int nCateIndex, int nSymbolIndex) {		
		return mIMProxy.IMSymbolProcessGetCateSymbolPtrByPri(nCateIndex, nSymbolIndex);
	}

	@Override
	public String getCateSymbolPtrByWin(int nCateIndex, int nSymbolIndex) {		
		return mIMProxy.IMSymbolProcessGetCateSymbolPtrByWin(nCateIndex, nSymbolIndex);
	}

	@Override
	public int getCateSymbolTotal(int nCateIndex) {		
		return mIMProxy.IMSymbolProcessGetCateSymbolTotal(nCateIndex);
	}

	@Override
	public int getCateTotal() {		
		return mIMProxy.IMSymbolProcessGetCateTotal();
	}

	@Override
	public boolean initialize() {		
		// Returns the proxy's result directly; nothing here records whether initialisation
		// succeeded, so later calls are not gated on it.
		return mIMProxy.IMSymbolProcessInitialize();
	}

	@Override
	public boolean resetAllCateSeqence() {		
		return mIMProxy.IMSymbolProcessResetAllCateSeqence();
	}

	@Override
	public boolean resetCateSeqence(int nCateIndex) {
		return mIMProxy.IMSymbolProcessResetCateSeqence(nCateIndex);
	}

	@Override
	public void terminate() {
		mIMProxy.IMSymbolProcessTerminate();
	}

}

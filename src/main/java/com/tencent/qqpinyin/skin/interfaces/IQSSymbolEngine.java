/*
 * Serves symbols grouped into int-indexed categories, each with a name, a symbol total and two
 * lookups, ByPri and ByWin, that return text and length. Categories are found by panel name, and
 * their sequences can be reset or symbols added.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSSymbolEngine {

	public boolean initialize();
		
	public void terminate();
	
	public String getCateSymbolPtrByPri(int nCate, int nSym);
	
	public int getCateSymbolLenByPri(int nCate, int nSym);
	
	public String getCateSymbolPtrByWin(int nCate, int nSym);
	
	public int getCateSymbolLenByWin(int nCate, int nSym);
	
	public int getCateSymbolTotal(int nCate);
	
	public String getCateNamePtr(int nCate);
	
	public int getCateNameLen(int nCate);
	
	public int getCateTotal();
	
	public int getCateIndex(String strPanelName);
	
	public boolean resetCateSeqence(int nCate);
	
	public boolean resetAllCateSeqence();
	
	public boolean addCateSymbol(int nCate, String strSymbol);
}

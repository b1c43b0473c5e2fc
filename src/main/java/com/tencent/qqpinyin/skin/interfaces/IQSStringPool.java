/*
 * Stores strings under int indexes returned by the add methods. Dynamic entries have their own add
 * and delete pair, while clearString, getStringLen and getStringPtr take any index.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSStringPool extends IQSSerialize {
	
	public void terminate();
	
	public int addString(String strString);
	
	public int addDynamicString(String strString);
	
	public boolean delDynamicString(int nStringIdx);
	
	public int addString(String strString, int nStringLen);
	
	public void clearString(int nStringIdx);
	
	public int getStringLen(int nStringIdx);
	
	public String getStringPtr(int nStringIdx);
}

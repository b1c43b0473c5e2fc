/*
 * Pairs an input method and key code with the text used when a key lacks a display string.
 */
package com.tencent.qqpinyin.client.tooltip;

class WhiteListItem {
	public int m_nMethod;
	public int m_nKeyCode;
	public String m_strText;
	
	public WhiteListItem(int nMethod,int nKeyCode,String strText) {
		m_nMethod  = nMethod;
		m_nKeyCode = nKeyCode;
		m_strText  = strText;
	}
}

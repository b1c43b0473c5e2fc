/*
 * Carries a key index into Tooltip; -1 marks no key.
 */
package com.tencent.qqpinyin.client.tooltip;

public class TooltipData {
	public int m_nIndex;
}

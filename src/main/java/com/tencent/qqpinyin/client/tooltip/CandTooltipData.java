/*
 * Tooltip payload carrying candidate text, its rectangle and font size.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.graphics.Rect;

public class CandTooltipData extends TooltipData 
{
	public String m_strText;
	public Rect m_rcWindow;
	public float m_fFontSize;
}

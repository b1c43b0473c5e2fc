/*
 * Candidate balloon for the second candidate view, enlarged by the digit-keyboard ratio. Prepare
 * takes the text, rectangle and font size from CandTooltipData and skips an index already shown.
 * GetBalloonWindow offsets by the keyboard width, so m_rKeyboard must be set before placing.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpinyin.client.Candidate2View;

public class Cand2BalloonView extends CandidateBalloonView 
{
	public Cand2BalloonView( Context context )throws Exception
	{
		super( context );
		
		m_fEnlargeRatio = ENLARGE_RATIO_DIGIT_KB;
	}
	
	public void Reset()
	{
		super.Reset();
		
		m_fEnlargeRatio = ENLARGE_RATIO_DIGIT_KB;
	}	
	
	// 得到在屏幕上绘制的位置
	public Rect GetBalloonWindow( View parent )
	{
		Rect rcWindow = new Rect(); 
		WindowManager wm = (WindowManager)m_Context.getSystemService(Context.WINDOW_SERVICE);
		int nScreenWidth = wm.getDefaultDisplay().getWidth();
	
		// 居中于源区域，并按键盘在屏幕中的位置偏移
		rcWindow.left = m_srcRect.left + (m_srcRect.width() - m_PaintRect.width()) / 2
			          + (nScreenWidth - m_rKeyboard.mWidth) / 2 + m_sShallowOffset;
		rcWindow.right = rcWindow.left + m_PaintRect.width();		
		rcWindow.top = m_srcRect.top - (m_PaintRect.height() >> 1);
		rcWindow.bottom = rcWindow.top + m_PaintRect.height();	
		
		return rcWindow;
	}	

	public boolean Prepare( View parent, int x, int y, TooltipData data_orig )
	{
		boolean bPrepareOk = false;
		
		if( !(parent instanceof Candidate2View) )
			return false;
		
		if( !(data_orig instanceof CandTooltipData) )
			return false;
		
		CandTooltipData data = (CandTooltipData)data_orig;
		
		int nCurIndex = data.m_nIndex;
		if( nCurIndex == m_nIndex )
			return false;		
	
		// The index is stored before the null checks, so data with missing text or rectangle still
		// blocks a retry with the same index until Reset.
		m_nIndex = nCurIndex;
		
		String strText = data.m_strText;
		Rect rcSrc = data.m_rcWindow;
		float fFontSize = data.m_fFontSize;
		
		if( strText != null && rcSrc != null )
		{
			SetPaintRect( rcSrc );
			m_strText = strText;
			m_fFontSize = fFontSize;
			bPrepareOk = true;
		}
		
		return bPrepareOk;
	}
}

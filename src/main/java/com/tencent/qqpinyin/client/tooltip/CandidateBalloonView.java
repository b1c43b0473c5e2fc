/*
 * Shared candidate balloon that shows one string. Prepare copies the text, rectangle and font size
 * from CandTooltipData, and SetPaintRect scales the rectangle by m_fEnlargeRatio. DrawContent
 * centres the string in the scaled area with a larger font. This Prepare accepts only a
 * Candidate1View parent and, unlike Cand2BalloonView, does not skip a repeated index.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpinyin.client.Candidate1View;

public abstract class CandidateBalloonView extends BalloonView 
{
	protected float m_fFontSize;
	protected String m_strText;
	
	public CandidateBalloonView( Context context )throws Exception
	{
		super( context );
	}
	
	public void Reset()
	{
		super.Reset();
		
		m_fFontSize = 0;
		m_strText = null;
	}	
	
	// 得到在屏幕上绘制的位置
	public Rect GetBalloonWindow( View parent )
	{
		Rect rcWindow = new Rect(); 
		WindowManager wm = (WindowManager)m_Context.getSystemService(Context.WINDOW_SERVICE);
		int nScreenWidth = wm.getDefaultDisplay().getWidth();
	
		// Centres the balloon over the candidate and shifts it by half the screen width the parent
		// leaves free. A 40-wide candidate at left 100 with a 56-wide balloon gets left 92 when
		// the parent fills the screen. The top sits half the balloon height above the candidate's
		// top.
		rcWindow.left = m_srcRect.left + (m_srcRect.width() - m_PaintRect.width()) / 2
					  + (nScreenWidth - parent.getWidth()) / 2;
		rcWindow.right = rcWindow.left + m_PaintRect.width();
		rcWindow.top = m_srcRect.top - (m_PaintRect.height() >> 1);
		rcWindow.bottom = rcWindow.top + m_PaintRect.height();	
		
		return rcWindow;
	}
	
	public void SetPaintRect( Rect rcSrc )
	{
		m_srcRect = rcSrc;
		
		// Sizes are truncated to int; a 50x30 rectangle at ratio 1.4 becomes 70x42.
		int nWidth = (int)(rcSrc.width() * m_fEnlargeRatio);
		int nHeight = (int)(rcSrc.height() * m_fEnlargeRatio);
		
		m_PaintRect.set( 0, 0, nWidth, nHeight );
	}	
	
	// 绘制内容
	@Override
	protected void DrawContent( Canvas canvas )
	{
		if( m_strText == null || m_strText.length() <= 0 )
			return;
		
		// 先文字居中画字符串
		float fOldTextSize = m_Painter.getTextSize();
		int nOldTextColor = m_Painter.getColor();
		
		m_Painter.setColor( m_FontColor );
		// The font grows by 0.2 less than the rectangle, so size 20 at ratio 1.4 becomes about 24;
		// a zero font size keeps the paint's current size.
		if( m_fFontSize != 0 && m_fEnlargeRatio > 0 )
			m_Painter.setTextSize( m_fFontSize * (m_fEnlargeRatio - 0.2f) );
		
		float x = m_PaintRect.left + ((m_PaintRect.right - m_PaintRect.left) >> 1);
		float y = m_PaintRect.top + ((m_PaintRect.bottom - m_PaintRect.top) >> 1) + m_Painter.getFontMetrics().descent;
		
		canvas.drawText( m_strText, x, y, m_Painter );
		
		// Colour and size are restored because the same paint is shared with the background
		// drawing.
		m_Painter.setColor( nOldTextColor );
		m_Painter.setTextSize( fOldTextSize );
	}
	
	// 准备要显示的内容等
	public boolean Prepare( View parent, int x, int y, TooltipData data_orig )
	{
		boolean bPrepareOk = false;
		
		if( !(parent instanceof Candidate1View) )
			return false;
		
		if( !(data_orig instanceof CandTooltipData) )
			return false;
		
		CandTooltipData data = (CandTooltipData)data_orig;
		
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

/*
 * Key balloon for the keyboard view. Prepare resolves the pressed button through m_rKeyboard and
 * accepts it only when it has a display string, or an owner-drawn string together with a text
 * image. It then sizes the balloon from the button rectangle. DrawContent draws the button's text
 * image from m_rPool and, for ordinary strings, the enlarged text. m_rKeyboard and m_rPool must be
 * assigned before Prepare or drawing.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpinyin.client.KeyboardView;
import com.tencent.qqpinyin.data.RImageInfo;

public class KeyboardBalloonView extends BalloonView 
{
	// 白名单
	protected static WhiteListItem[] m_sWhiteList = 
	{
			new WhiteListItem( 1, 44, "0" ),
			new WhiteListItem( 1, 49, "1" ),	
			new WhiteListItem( 12, 48, "0" ),
			new WhiteListItem( 12, 49, "1" )
	};
	
	// 黑名单
	protected static int m_sBlackList[][] =
	{
		{ 1, 2, 52, 44 },
		{ 1, -1, 56, 44 },
		{ 23, -1, 56, -1 },
		{ 23, 1, 5, -1 },
		{ 23, 2, 6, -1 },
		{ 3, -1, 13, 44 },
		{ 10, -1, 7, -1 }
	};
	
	public KeyboardBalloonView( Context context )throws Exception
	{
		super( context );
		
		// 当前的气泡显示的字符的逻辑编号
		m_nIndex = -1;
	}
	
	public void Reset()
	{
		super.Reset();
	}
	
	// 得到在屏幕上绘制的位置
	public Rect GetBalloonWindow( View parent )
	{
		Rect rcWindow = new Rect(); 
		WindowManager wm = (WindowManager)m_Context.getSystemService(Context.WINDOW_SERVICE);
		int nScreenWidth = wm.getDefaultDisplay().getWidth();
	
		// 居中于按键，并按键盘在屏幕中的位置偏移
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
		// 字母键盘放大得更多
		if( (m_rKeyboard.mKbCategory & 2) != 0 )
			m_fEnlargeRatio = ENLARGE_RATIO_ALPHA_KB;
		else
			m_fEnlargeRatio = ENLARGE_RATIO_DIGIT_KB;
		
		int nWidth = (int)((rcSrc.right - rcSrc.left) * m_fEnlargeRatio);
		int nHeight = (int)((rcSrc.bottom - rcSrc.top) * m_fEnlargeRatio);
		
		m_PaintRect.set( 0, 0, nWidth, nHeight );
	}	
	
	@Override
	protected void DrawContent( Canvas canvas )
	{
		short btnIndex = m_rKeyboard.GetCurrentBtnIndex();		
		boolean bOwnerDraw = false;		
		String str = m_rKeyboard.GetDisPlayString( btnIndex );
		short index = -1;
		
		// A null string is accepted only with an owner-draw index, and such buttons get their
		// image but no text; an empty string draws nothing at all.
		if( str == null )
		{
			index = m_rKeyboard.GetOwnerDrawDisPlayStringIndex( btnIndex );
			if( index != -1 )
			{
				bOwnerDraw = true;
			}
			else
			{
				return;
			}
		}
		else if( str.length() <= 0 )
		{
			return;
		}
		
		// 先绘制图片
		RImageInfo txtImgInfo = m_rKeyboard.GetBtnTextImage(btnIndex, (short)1);
		// The image is drawn first so the text lands on top of it; if the pool has no bitmap for
		// the index, nothing further is drawn.
		if( txtImgInfo != null )
		{
			Bitmap txtImg = m_rPool.GetImage(txtImgInfo.mIndex);
			if( txtImg == null )
				return;		
			
			// Fully opaque images are centred at the bitmap's full size with mRect as the source
			// area; others are centred at mRect's own size and shifted left by the shallow offset.
			if( txtImgInfo.mConstantAlpha == 255 )
			{
				Rect rc = new Rect();
				rc.left = (m_PaintRect.right - txtImg.getWidth()) / 2;
				rc.right = rc.left + txtImg.getWidth();
				rc.top = (m_PaintRect.bottom - txtImg.getHeight()) / 2;
				rc.bottom = rc.top + txtImg.getHeight();
	
				canvas.drawBitmap(txtImg, txtImgInfo.mRect, rc, m_Painter);
	
				// 与绘制字符串时的宽度保持一致
				m_PaintRect.right += m_sShallowOffset;
			}
			else
			{
				Rect rectImage = txtImgInfo.mRect;
				int width   = rectImage.right - rectImage.left;
				int height  = rectImage.bottom - rectImage.top;
				int xPos    = m_PaintRect.left + (m_PaintRect.right - m_PaintRect.left - width) / 2;		
				int yPos = 0;

				yPos = m_PaintRect.top + (m_PaintRect.bottom - m_PaintRect.top - height) / 2;
				
				Rect rcText = new Rect();
				rcText.set(xPos, yPos, xPos + width, yPos + height);
				rcText.offset( -m_sShallowOffset, 0 );
				canvas.drawBitmap(txtImg, rectImage, rcText, m_Painter);
			}
		}
		
		// 再画所需要的字符串
		int txtSize = m_rPool.GetFontSize( m_rKeyboard.GetBtnFontIndex(btnIndex) );
		// Text is skipped for owner-drawn buttons and when the pool reports no positive font size;
		// the size is scaled by the ratio, so 20 becomes about 36 on an alphabetic keyboard.
		if( txtSize > 0 && !bOwnerDraw )
		{				
			if( m_fEnlargeRatio != 0 )
				m_Painter.setTextSize( txtSize * m_fEnlargeRatio );
						
			int nOldTxtColor = m_Painter.getColor();
			m_Painter.setColor( m_FontColor );				
			
			// 上下偏移调整
			Paint.FontMetrics fMetrics = m_Painter.getFontMetrics();
			
			// 文字居中
			float x = m_PaintRect.left + ((m_PaintRect.right - m_PaintRect.left) >> 1);
			// Adding the descent to the vertical midpoint lowers the baseline so the glyphs sit
			// near the centre.
			float y = m_PaintRect.top + ((m_PaintRect.bottom - m_PaintRect.top) >> 1) + fMetrics.descent;
			
			canvas.drawText( str, x, y, m_Painter );						
			
			m_Painter.setColor( nOldTxtColor );
			// The text size goes back to the unscaled pool size, not to the value the paint held
			// before.
			m_Painter.setTextSize( txtSize );
		}
	}
	
	// 准备要显示的内容等
	public boolean Prepare( View parent, int x, int y, TooltipData data )
	{
		boolean bPrepareOk = false;
		
		if( !(parent instanceof KeyboardView) )
			return bPrepareOk;
		
		// A repeat of the index already shown is rejected, so the balloon is not rebuilt while the
		// same key stays held.
		int nCurIndex = data.m_nIndex;
		if( nCurIndex == m_nIndex )
			return bPrepareOk;
		
		String strBtnDisplay = m_rKeyboard.GetDisPlayString((short)nCurIndex);
		if( strBtnDisplay == null )
		{
			// 没有字符串时，需有自绘字符串和文字图片
			short nOwnerDrawStringInd = m_rKeyboard.GetOwnerDrawDisPlayStringIndex((short)nCurIndex);
			if( nOwnerDrawStringInd == -1 )			
				return false;
			
			RImageInfo txtImgInfo = m_rKeyboard.GetBtnTextImage((short)nCurIndex, (short)1);
			if( txtImgInfo == null )
				return false;
		}
		
		// The index is recorded before the rectangle lookup, so a button without a rectangle still
		// counts as shown for the next Prepare.
		m_nIndex = nCurIndex;
		
		Rect rc = m_rKeyboard.GetBtnRect((short)m_nIndex);
		if( rc == null )
			return false;
		
		SetPaintRect( rc );
		
		return true;
	}
}

/*
 * Holds the compose area's style as six ints: a type id, a background render id, a foreground id,
 * text color, font and cursor color. loadFromBuf reads them in that order from a byte buffer, and
 * calcSize reports the same six-int size. createSampleData instead builds a pen, brushes and a
 * round rectangle in the shared render pool and keeps the rectangle's pool id as the background.
 * The margins string sits beside these fields, but the buffer methods neither read nor count it.
 */
package com.tencent.qqpinyin.compose;

import android.graphics.Color;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.render.QSBrush;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSComposeStyle implements IQSStyle {
	/**
	 * This is only a default; it is replaced by the first int that loadFromBuf reads.
	 */
	protected int m_nTypeId = 288;		// 类型ID（保留）
	protected IQSParam m_pQsParam;		// QSParam


	protected int m_nBkgId;			// 背景ID
	protected int m_nFkgId;			// 前景ID（保留）
	
	protected int m_nTextColor;		// 字颜色
	protected int m_nTextFont;		// 字体
	protected int m_nCursorColor;		// 光标颜色（保留）
	private String mSogouMargins;

	public QSComposeStyle( IQSParam pQsParam ){
		m_pQsParam = pQsParam;
		// Ids start at -1, with black text and a white cursor, until loadFromBuf or
		// createSampleData sets them.
		m_nBkgId = -1;
		m_nFkgId = -1;
		m_nTextColor = Color.rgb( 0, 0, 0 );
		m_nTextFont = -1;
		m_nCursorColor = Color.rgb( 255, 255, 255 );
	}

	/**
	 * This constructor leaves m_pQsParam null, so createSampleData needs an instance made with the
	 * other constructor.
	 */
	public QSComposeStyle() {
		m_nBkgId = -1;
		m_nFkgId = -1;
		m_nTextColor = Color.rgb( 0, 0, 0 );
		m_nTextFont = -1;
		m_nCursorColor = Color.rgb( 255, 255, 255 );	}

	@Override
	public int calcSize() {
		int nLen = 0;
		// Six int slots, matching the six fields loadFromBuf reads and the size it returns.
		nLen += TranslateFactory.getIntOrBoolLen()*6;
		return nLen;
	}

	public void createSampleData() {
		// 画笔
		QSPen pPen = new QSPen(m_pQsParam);
		int nPenColor = Color.rgb(0, 205, 205);
		int nPenWidth = 1;
		pPen.create(nPenColor, nPenWidth);
		// addRender returns a pool id. The pen and gradient ids are later handed to the round
		// rectangle, which is how the pieces are tied together.
		int nPenId = m_pQsParam.getPoolMgr( ).getRenderPool( ).addRender(pPen);

		// 背景Brush
		QSBrush pBkgBrush = new QSBrush(m_pQsParam);
		QSBrush.QSBrushType nBkgBrushType = QSBrush.QSBrushType.QS_BRUSH_SOLID;
		int nBkgColor = Color.rgb( 192, 192, 192);
		pBkgBrush.create(nBkgBrushType, nBkgColor);
		m_pQsParam.getPoolMgr( ).getRenderPool( ).addRender( pBkgBrush );
		
		// The gradient has three stops: dark grey at 0, mid grey at 0.3 and light grey at 1.0. The
		// count of 3 passed below matches both array lengths.
		int aColor[] = new int[3];
		aColor[0] = Color.rgb(32, 32, 32);
		aColor[1] = Color.rgb(128, 128, 128);
		aColor[2] = Color.rgb(192, 192, 192);

		float aRatio[] = new float[3];
		aRatio[0] = 0.0f;
		aRatio[1] = 0.3f;
		aRatio[2] = 1.0f;

		QSGradientBrush pGradientBrush = new QSGradientBrush(m_pQsParam);
		pGradientBrush.setGradientInfor(3, aColor, aRatio);

		int nGradientBrushId = m_pQsParam.getPoolMgr( ).getRenderPool( ).addRender(pGradientBrush);
		//背景RoundRect
		QSRoundRect pBkgRoundRect = new QSRoundRect(m_pQsParam);
		pBkgRoundRect.create(nPenId, nGradientBrushId);
		// The round rectangle's pool id becomes the background id that getBkgId returns.
		m_nBkgId = m_pQsParam.getPoolMgr( ).getRenderPool( ).addRender( pBkgRoundRect );
		// The foreground stays -1, and the colors are reset to black text and a white cursor.
		m_nFkgId = -1;						// 前景
		m_nTextColor = Color.rgb( 0, 0, 0 );	// 字颜色
		m_nCursorColor = Color.rgb( 255, 255, 255 );//光标颜色
	}

	@Override
	public int getBkgId() {
		return m_nBkgId;
		}
	
	public int getCursorColor()
	{
		return m_nCursorColor;
	}

	public int getFkgId()
	{
		return m_nFkgId;
	}

	@Override
	public String getName() {
		// Always returns null, since this style carries no name.
		return null;
	}

	public String getSogouMargins() {
		return mSogouMargins;
	}

	public int getTextColor() {
		return m_nTextColor;
	}

	public int getTextFont() {
		return m_nTextFont;
	}

	@Override
	public int getType() {
		return m_nTypeId;
	}

	@Override
	public int loadFromBuf(byte[] pBuf, int nLength, int nOffset) {
		// 类型ID（保留）
		m_nTypeId = TranslateFactory.byteArrayToInt( pBuf, nOffset );
		// nLength is not consulted. Each field is one int read at nOffset, then nOffset moves by
		// one int length, for exactly six reads.
		nOffset += TranslateFactory.getIntOrBoolLen( );
		
		// 背景ID
		m_nBkgId = TranslateFactory.byteArrayToInt( pBuf, nOffset );
		nOffset += TranslateFactory.getIntOrBoolLen( );
		
		// 前景ID（保留）
		m_nFkgId = TranslateFactory.byteArrayToInt( pBuf, nOffset );
		nOffset += TranslateFactory.getIntOrBoolLen( );
		
		// 字颜色
		m_nTextColor = TranslateFactory.byteArrayToInt( pBuf, nOffset );
		nOffset += TranslateFactory.getIntOrBoolLen( );
		
		// 字体
		m_nTextFont = TranslateFactory.byteArrayToInt( pBuf, nOffset );
		nOffset += TranslateFactory.getIntOrBoolLen( );

		// 光标颜色（保留）
		m_nCursorColor = TranslateFactory.byteArrayToInt( pBuf, nOffset );
		nOffset += TranslateFactory.getIntOrBoolLen( );
		 
		// Returns a fixed six-int size, equal to calcSize, whatever the buffer holds.
		return TranslateFactory.getIntOrBoolLen( ) * 6;
	}

	@Override
	public void setSogouMargins(String sogouMargins) {
		mSogouMargins =  sogouMargins;
	}

}

/*
 * Extends the button style with a text color, a text colorize flag and a text font id, which are
 * read from a binary record right after the base style fields. The text color can be recolored
 * through an IQSColorize. setFontTypeFaceName points the style at a new font pool entry that
 * carries another typeface. The type id is fixed at 528.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Color;

import com.tencent.qqpinyin.skin.interfaces.IQSColorize;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.qstypedef.QSRgbQuad;
import com.tencent.qqpinyin.skin.render.QSFont;
import com.tencent.qqpinyin.skinmanager.QSColorUtil;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSSingleButtonStyle extends QSButtonStyle {

	 /**
     * 是否对文字进行染色
     */
    private boolean m_bTextColorize;
    
    /**
     * 文字颜色
     */
    private int     m_nTextColor;
    
    /**
     * 文字字体ID
     */
    private int     m_nTextFont;

    public QSSingleButtonStyle(IQSParam pQsParam) {
        super(pQsParam);

        m_nTypeId = 528;
    }

    /**
     * 复制风格
     */
    public static QSSingleButtonStyle clone(QSSingleButtonStyle pStyle) {
    	
    	// Returns null for null input; the copy shares m_pQsParam and copies the ids as plain
    	// values, so both styles refer to the same pool entries.
    	QSSingleButtonStyle pNew = null;
        
        if(pStyle != null)
        {
        	pNew = new QSSingleButtonStyle(pStyle.m_pQsParam);
        		
	        pNew.m_bTextColorize = pStyle.m_bTextColorize;
	        pNew.m_nBkgId = pStyle.m_nBkgId;
	        pNew.m_nFkgId = pStyle.m_nFkgId;
	        pNew.m_nTextColor = pStyle.m_nTextColor;
	        pNew.m_nTextFont = pStyle.m_nTextFont;
	        pNew.m_nTypeId = pStyle.m_nTypeId;
	        
        }

        return pNew;
    }
    
    @Override
    public int calcSize() {
        // Adds three int/bool slots to the base size: text color, colorize flag and font id.
        return ( super.calcSize() + TranslateFactory.getIntOrBoolLen() * 3);
    }
    
    public boolean colorizeClr(IQSColorize pColorize) {
        boolean bRet = false;
        
        // The same quad is passed as input and output, so the colorizer edits it in place.
        QSRgbQuad color = QSColorUtil.rgbToRgbquad(m_nTextColor);

        if(pColorize.colorizeClr(color, color, false))
        {
        	// Color.rgb gives full opacity, so any alpha in the old color is lost; when the
        	// colorizer returns false the color is unchanged.
        	m_nTextColor = Color.rgb(color.rgbRed, color.rgbGreen, color.rgbBlue);
            bRet = true;
        }

        return bRet;
    } 

	public int getTextColor() {
		return m_nTextColor;
	}
	
	public int getTextFontId() {
		return m_nTextFont;
	}

	@Override
	public int getType() {
		return m_nTypeId;
	}
	
	public boolean isTextColorize() {
		return m_bTextColorize;
	}

	@Override
	public int loadFromBuf(byte[] pData, int nSize, int nStartOffset) {

		int nBufSize = calcSize();

		// Compares the full record size against nSize and returns 0 without reading anything when
		// it does not fit.
		if (pData == null || nSize < nBufSize) {
			return 0;
		}
		
		int nLen = super.loadFromBuf(pData, nSize, nStartOffset);
		
		int nStart = nLen + nStartOffset;
		
		// Fields after the base part, in order: text color, colorize flag in a full slot, then
		// font id.
		m_nTextColor = TranslateFactory.byteArrayToInt(pData, nStart);
		
		nStart += TranslateFactory.getIntOrBoolLen();
		
		m_bTextColorize = TranslateFactory.byteArrayToBoolean(pData, nStart);
		
		nStart += TranslateFactory.getIntOrBoolLen();
		
		m_nTextFont = TranslateFactory.byteArrayToInt(pData, nStart);
		// Returns calcSize rather than the end offset, so the base and own fields are counted
		// together.
		return nBufSize;

	}
	
	public void setFontTypeFaceName(String path) {
		// Copies the font the style refers to now, so the existing pool entry stays unchanged for
		// any other style that uses it.
		QSFont pDeepFont = (QSFont) (QSFont.clone((QSFont) m_pQsParam.getPoolMgr().getFontPool().getFontById(m_nTextFont)));
		
		pDeepFont.setTypeFaceName(path);

		int nFontId = m_pQsParam.getPoolMgr().getFontPool().addFont(pDeepFont);
		
		m_nTextFont = nFontId;
	}

	public void setTextColor(int nColor) {
		m_nTextColor = nColor;
	}
	
	public void setTextFont(int nFont) {
		m_nTextFont = nFont;
	}
}

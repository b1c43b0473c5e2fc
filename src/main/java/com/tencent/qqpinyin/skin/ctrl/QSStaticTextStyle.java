/*
 * Implements a standalone IQSStyle for static text that holds background and foreground ids, a
 * text color, a colorize flag and a text font id. These are read from a binary record whose layout
 * depends on two SkinManager flags, which add a name string id. An optional comma-separated margin
 * string can be set at runtime and is parsed side by side on demand.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Color;

import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.IQSColorize;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.qstypedef.QSRgbQuad;
import com.tencent.qqpinyin.skinmanager.QSColorUtil;
import com.tencent.qqpinyin.util.TranslateFactory;

/**
 * 只包含背景和文字内容的静态控件风格
 */
public class QSStaticTextStyle implements IQSStyle {

	/**
     * 子风格类型,直接区分风格内部特性
     */
    private int     m_nTypeId;

    /**
     * 名字
     */
    private int     m_nNameStrId;

    /**
     * 背景
     */
    private int     m_nBkgId;

    /**
     * 前景
     */
    private int     m_nFkgId;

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

    /**
     * 容器接口指针
     */
    private IQSParam m_pQsParam;
    
    public QSStaticTextStyle(IQSParam pQsParam) {
        m_nTypeId = 256;
        // Background and foreground are -1 until create or loadFromBuf sets them.
        m_nBkgId = -1;
        m_nFkgId = -1;
        m_pQsParam = pQsParam;
    }

    @Override
    public int calcSize() {
    	// Either flag adds a slot for the name string id, so the record takes 7 slots instead of
    	// 6; with the 4-byte steps in loadFromBuf that is 28 or 24 bytes.
    	if (SkinManager.isSogouSkin || SkinManager.isCustomSkin) {
    		return ((TranslateFactory.getIntOrBoolLen() * 7));
    	} else {
    		return (TranslateFactory.getIntOrBoolLen() * 6);
    	}
    }
    
    /**
     * 对文字颜色进行染色
     */
    public boolean colorizeClr(IQSColorize pColorize) {
        boolean bRet = false;
        
        QSRgbQuad color = QSColorUtil.rgbToRgbquad(m_nTextColor);

        // The quad is edited in place; on success Color.rgb rebuilds the color at full opacity,
        // and on failure it is unchanged.
        if(pColorize.colorizeClr(color, color, false))
        {
        	m_nTextColor = Color.rgb(color.rgbRed, color.rgbGreen, color.rgbBlue);
            bRet = true;
        }

        return bRet;
    }  
    
    public void create(int nBkgId) {
    	// Sets only the background; the foreground keeps its current id.
    	m_nBkgId = nBkgId;
    }
	
	public int getBkgId() {
		return m_nBkgId;
	}
	
	public int getFkgId() {
		return m_nFkgId;
	}
	
	public String getName() {
        // m_nNameStrId is read only when a SkinManager flag is set, so otherwise it stays at the
        // int default of 0.
        return m_pQsParam.getPoolMgr().getStringPool().getStringPtr( m_nNameStrId );
    }
	
	public int getTextColor() {
		return m_nTextColor;
	}
	
	public boolean getTextColorize() {
		return m_bTextColorize;
	}

	public int getTextFont() {
		return m_nTextFont;
	}

	public int getType() {
		// Always returns 256, even when loadFromBuf read a different m_nTypeId.
		return 256;
	}
	
	@Override
	public int loadFromBuf(byte[] pData, int nSize, int nStartOffset) {
		int nBufSize = calcSize();

        // calcSize and the branch below read the same static flags, so the size check matches the
        // layout that is parsed, provided the flags do not change during the load.
        if(pData == null || nSize < nBufSize )
        {
            return 0;
        }
        
        int nStart = nStartOffset;
        
        // Layout in order: type, optional name id, background, foreground, text color, colorize
        // flag, font id, each in a 4-byte step.
        m_nTypeId = TranslateFactory.byteArrayToInt(pData, nStart);
        
        nStart += 4;

        if(SkinManager.isSogouSkin || SkinManager.isCustomSkin) {
        	m_nNameStrId = TranslateFactory.byteArrayToInt(pData, nStart);
			
			nStart += 4;
        }

        m_nBkgId = TranslateFactory.byteArrayToInt(pData, nStart);
        
        nStart += 4;
        
        m_nFkgId = TranslateFactory.byteArrayToInt(pData, nStart);
        
        nStart += 4;
        
        m_nTextColor = TranslateFactory.byteArrayToInt(pData, nStart);
        
        nStart += 4;
        
        // The boolean occupies a full 4-byte slot, like the ints.
        m_bTextColorize = TranslateFactory.byteArrayToBoolean(pData, nStart);
        
        nStart += 4;
        
        m_nTextFont = TranslateFactory.byteArrayToInt(pData, nStart);
        
        return nBufSize;
	}
	
	public void setTextColor(int nColor) {
		
		m_nTextColor = nColor;
	}
	
	/***
	 * 皮肤定义的边距，格式为：左,上,右,下
	 */
	protected String mSogouMargins = null;
	
	/**
	 * Holds the split parts of mSogouMargins, which the four side getters parse on each call.
	 */
	private String[] mMargins;
	
	public void setSogouMargins(String sogouMargins) {
		// Null or empty input is ignored, so the previous margins stay in effect.
		if(null != sogouMargins && sogouMargins.length() != 0) {
			this.mSogouMargins = sogouMargins;
			// Splits without trimming: "4,8,4,8" gives left 4, top 8, right 4 and bottom 8, while
			// "4, 8" makes getTop throw NumberFormatException on " 8".
			mMargins = mSogouMargins.split(",");
		}
	}
	
	public String getMargins() {
		return mSogouMargins;
	}
	
	public String getSogouMargins() {
		return mSogouMargins;
	}
	
	public int getLeft() {
		if(null != mMargins && mMargins.length > 0) {
			// Integer.decode also accepts hex such as "0x10" and reads a leading 0 as octal, so
			// "010" is 8; a side with no part, as with right for "4,8", returns 0.
			return Integer.decode(mMargins[0]);
		}
		return 0;
	}
	
	public int getTop() {
		if(null != mMargins && mMargins.length > 1) {
			return Integer.decode(mMargins[1]);
		}
		return 0;
	}
	
	public int getRight() {
		if(null != mMargins && mMargins.length > 2) {
			return Integer.decode(mMargins[2]);
		}
		return 0;
	}
	
	public int getBottom() {
		if(null != mMargins && mMargins.length > 3) {
			return Integer.decode(mMargins[3]);
		}
		return 0;
	}
	
	public boolean hasMargins() {
		// True once any non-empty string has been set, whether or not its parts parse.
		if(null == mSogouMargins) {
			return false;
		}
		return true;
	}
}

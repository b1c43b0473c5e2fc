/*
 * Holds the candidate control's style as a type id plus the render ids m_nBkgId and m_nFkgId.
 * These values are either read from a binary skin buffer by loadFromBuf or, for m_nBkgId only,
 * built in code by createSampleData from render objects added to the shared render pool. calcSize
 * reports the same byte count loadFromBuf consumes, and the margins string is only stored and
 * returned.
 */
package com.tencent.qqpinyin.skin.cand;

import android.graphics.Color;

import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.QSCtrlType;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.render.QSBrush;
import com.tencent.qqpinyin.skin.render.QSBrush.QSBrushType;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSCandStyle implements IQSStyle
{
    private String mSogouMargins;
    /**
     * Defaults to the candidate control type until loadFromBuf overwrites it.
     */
    private int m_nTypeId = QSCtrlType.QS_CTRL_CAND.value;
    private int m_nBkgId;
    private int m_nFkgId;
    
    private IQSParam m_pQSParam;
    
    public QSCandStyle(IQSParam argIQSParam)
    {
        m_pQSParam = argIQSParam;
    }
    
	@Override
	public String getSogouMargins() {
		return mSogouMargins;
	}
    
    
    @Override
    public int getType()
    {
        return m_nTypeId;
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public int getBkgId()
    {
        return 0x110;
    }
    
    public int getFkgId()
    {
        return m_nFkgId;
    }

    @Override
    public int loadFromBuf(byte[] pData, int nDataLen, int nOffset)
    {
        // The buffer holds three ints. When pData is null or nDataLen is below that size, it
        // returns 0 and leaves the fields unchanged; otherwise it reads the type, m_nBkgId and
        // m_nFkgId at nOffset, nOffset+4 and nOffset+8 and returns the three-int size.
        int nRet = TranslateFactory.getIntOrBoolLen() * 3;
        if (null == pData || nDataLen < nRet)
            return 0;
       
        
        m_nTypeId = TranslateFactory.byteArrayToInt(pData, nOffset);
        nOffset += 4;
        m_nBkgId = TranslateFactory.byteArrayToInt(pData, nOffset);
        nOffset += 4;
        m_nFkgId = TranslateFactory.byteArrayToInt(pData, nOffset);
    
        return nRet;
    }

    public void createSampleData()
    {
        //自由绘制边框
        QSPen pen = new QSPen(m_pQSParam);
        pen.create(Color.rgb(205, 205, 205), 1);
        int nPenid = m_pQSParam.getPoolMgr().getRenderPool().addRender(pen);
        
        QSBrush brush = new QSBrush(m_pQSParam);
        brush.create(QSBrush.QSBrushType.QS_BRUSH_SOLID, Color.rgb(205, 205, 205));
        int nbrush = m_pQSParam.getPoolMgr().getRenderPool().addRender(brush);
        
        // The pen and brush must be added to the pool first because the rect is created from their
        // pool ids; the rect's own pool id then becomes m_nBkgId.
        QSRoundRect rect = new QSRoundRect(m_pQSParam);
        rect.create(nPenid, nbrush);
        m_nBkgId = m_pQSParam.getPoolMgr().getRenderPool().addRender(rect);
    }

    @Override
    public int calcSize() 
    {
        int nRet = TranslateFactory.getIntOrBoolLen() * 3;
        return nRet;
    }
    
    @Override
    public void setSogouMargins(String sogouMargins)
    {
    	mSogouMargins = sogouMargins;
    }

}

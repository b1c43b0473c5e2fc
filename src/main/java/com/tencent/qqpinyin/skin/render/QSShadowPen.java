/*
 * Extends the pen with a shadow color and width stored right after the base pen's record in the
 * buffer. loadFromBuf lets QSPen decode its part first and then reads the extra block from where
 * the base record ended. getRenderType reports 3, and equals compares both the inherited pen
 * values and the shadow values.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSShadowPen extends QSPen {
    protected int m_nShadowWidth;
    protected int m_nShadowColor;
    protected int m_nReserved;
    /**
     * Set to 3 to match getRenderType, then replaced by the type id stored in the extension block.
     */
    protected int m_nTypeId;

    public QSShadowPen(IQSParam QSParam) {
        super(QSParam);
        m_nTypeId = 3;
        m_nShadowWidth = 0;
        m_nShadowColor = 0;
    }

    @Override
    public int getRenderType(){
        return 3;
    }
    @Override
    public int calcSize() {
        int nSize = super.calcSize();

        // Base pen size plus three int-sized slots for the extension block.
        nSize += TranslateFactory.getIntOrBoolLen() * 3;

        return nSize;
    }

    @Override
    public int loadFromBuf(byte[] buffer, int nSize, int offset) {
        int nSuperSize = super.loadFromBuf(buffer, nSize, offset);
        int nOffset = offset;

        // The extension starts right after the bytes QSPen reported consuming; for example, offset
        // 100 with a 16-byte base record reads the extension from 116.
        nOffset += nSuperSize;
        int nRtn = calcSize();

        // If the buffer is null or nSize is smaller than base plus extension, only the base size
        // is returned and the shadow fields keep their previous values.
        if (null == buffer || nSize < nRtn){
            nRtn = nSuperSize;
        }else {
            // 数据解析： 类型id + reserved + shadow color + shadow width
            m_nTypeId = TranslateFactory.byteArrayToShort(buffer, nOffset);
            nOffset += TranslateFactory.getShortLen();
            // The reserved short is stored but takes no part in equals.
            m_nReserved = TranslateFactory.byteArrayToShort(buffer, nOffset);
            nOffset += TranslateFactory.getShortLen();

            m_nShadowColor = TranslateFactory.byteArrayToInt(buffer, nOffset);
            nOffset += TranslateFactory.getIntOrBoolLen();
            m_nShadowWidth = TranslateFactory.byteArrayToInt(buffer, nOffset);
        }

        return nRtn;
    }


    int getShadowWidth(){
        return m_nShadowWidth;
    }
    int getShadowColor(){
        return m_nShadowColor;
    }

    @Override
    public boolean equals(Object obj) {
        boolean bRtn = true;
        if (this != obj){
            if (!(obj instanceof QSShadowPen)){
                bRtn = false;
            }
            else {
                QSShadowPen temp = (QSShadowPen) obj;
                // Compares the inherited width, color, style and colorize flag with this class's
                // type id and shadow color and width; the reserved value is ignored.
                if (  m_nWidth != temp.m_nWidth||
                        m_nColor != temp.m_nColor||
                        m_nShadowColor != temp.m_nShadowColor||
                        m_nShadowWidth != temp.m_nShadowWidth||
                        m_nStyle != temp.m_nStyle||
                        m_nTypeId != temp.m_nTypeId||
                        m_bColorize != temp.m_bColorize||
                        m_nShadowColor != temp.m_nShadowColor||
                        m_nShadowWidth != temp.m_nShadowWidth){
                    bRtn = false;
                }

            }
        }
        return bRtn;
    }
}

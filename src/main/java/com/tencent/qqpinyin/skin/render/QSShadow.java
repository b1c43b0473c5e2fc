/*
 * Holds a drop shadow's x and y offset, color and spread, which QSImage and QSNormalRect pass to
 * the canvas before drawing. The values come from a constructor, the setters or loadFromBuf, which
 * decodes a record with a fixed size of 12.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSShadow;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSShadow implements IQSShadow {
    private float m_nDisplacementX;
    private float m_nDisplacementY;
    private int m_nColor;
    private float m_nEquivocation;// 扩散程度

    private IQSParam m_IQsParam;

    public QSShadow(IQSParam param){
        this.m_IQsParam = param;
    }
    /**
     * Integer offsets and spread are stored as floats, the same representation loadFromBuf
     * produces.
     */
    public QSShadow(IQSParam param, int nColor, int nDisplacementX, int nDisplacementY, int nEquivocation){
        this.m_IQsParam = param;
        this.m_nColor = nColor;
        this.m_nDisplacementX = nDisplacementX;
        this.m_nDisplacementY = nDisplacementY;
        this.m_nEquivocation = nEquivocation;
    }

    @Override
    public void setColor(int nColor){
        m_nColor = nColor;
    }
    @Override
    public void setDisplacementX(float nDisplacementX){
        m_nDisplacementX = nDisplacementX;
    }
    @Override
    public void setDisplacementY(float nDisplacementY){
        m_nDisplacementY = nDisplacementY;
    }
    @Override
    public void setEquivocation(float nEquivocation){
        m_nEquivocation = nEquivocation;
    }

    @Override
    public float getEquivocation() {
        return m_nEquivocation;
    }
    @Override
    public int getColor() {
        return m_nColor;
    }
    @Override
    public float getDisplacementX() {
        return m_nDisplacementX;
    }
    @Override
    public float getDisplacementY() {
        return m_nDisplacementY;
    }

    @Override
    public int calcSize() {
        // loadFromBuf returns this constant whatever the TranslateFactory lengths are, so callers
        // advance by 12 after each shadow.
        return 12;
    }

    /*
    返回的是阴影数据的固定大小(calcSize)
     */
    @Override
    public int loadFromBuf(byte[] buffer, int nSize, int offset) {
        // Reads the x and y offsets as shorts, then color and spread as int-sized values. Offsets
        // and spread are converted to float.
        int nOffset = offset;
        m_nDisplacementX = (float) TranslateFactory.byteArrayToShort(buffer, nOffset);
        nOffset += TranslateFactory.getShortLen();

        m_nDisplacementY = (float) TranslateFactory.byteArrayToShort(buffer, nOffset);
        nOffset += TranslateFactory.getShortLen();

        m_nColor = TranslateFactory.byteArrayToInt(buffer, nOffset);
        nOffset += TranslateFactory.getIntOrBoolLen();

        m_nEquivocation = (float) TranslateFactory.byteArrayToInt(buffer, nOffset);
        nOffset += TranslateFactory.getIntOrBoolLen();

        return calcSize();
    }

    @Override
    public boolean equals(Object obj) {
        boolean bRtn = true;
        if (this != obj){
            if (!(obj instanceof QSShadow)){
                bRtn = false;
            }
            else {
                QSShadow temp = (QSShadow) obj;
                // All four values must match, and the float fields are compared exactly with !=,
                // so any difference in offset or spread makes two shadows unequal.
                if (  m_nColor != temp.m_nColor||
                        m_nDisplacementX != temp.m_nDisplacementX||
                        m_nDisplacementY != temp.m_nDisplacementY||
                        m_nEquivocation != temp.m_nEquivocation){
                    bRtn = false;
                }
            }
        }
        return bRtn;
    }
}

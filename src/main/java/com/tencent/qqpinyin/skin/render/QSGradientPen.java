/*
 * Holds the colour and ratio arrays of a gradient outline pen, which create fills and the getters
 * read back. It reports render type 11 and shadow id 0, and its render and resize methods do no
 * drawing or scaling; render returns false.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.common.QSSerialize;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

/**
 * 
 * 渐变画笔类
 * 
 *
 */
public class QSGradientPen extends QSSerialize implements IQSRender
{

    protected IQSParam m_pQsParam;

    protected int m_nTypeId;

    // 颜色数组
    protected int[] m_pnColor = null;

    // 渐变比率
    protected float[] m_pnRatio = null;

    public QSGradientPen(IQSParam pQSParam)
    {
        // The type id is fixed at 11, matching getRenderType, and takes part in equals.
        this.m_pQsParam = pQSParam;
        this.m_nTypeId = 11;
    }

    public void clearInfor()
    {
        // The arrays are cleared only when both are present, and each one only if it is non-empty.
        if ((m_pnRatio != null) && (m_pnColor != null))
        {

            if (m_pnColor.length > 0)
            {
                m_pnColor = null;
            }

            if (m_pnRatio.length > 0)
            {
                m_pnRatio = null;
            }
        }
    }
    
    /**
     * 创建渐变画笔类
     * 
     * @param pColor
     * @param pRatio
     */
    public void create(int[] pColor, float[] pRatio)
    {
        // Keeps the caller's arrays by reference, without copying them.
        this.m_pnColor = pColor;
        this.m_pnRatio = pRatio;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean flag = false;

        if (this == obj)
        {
            flag = true;
        }
        else if (obj instanceof QSGradientPen)
        {
            QSGradientPen gPen = (QSGradientPen) obj;

            // Arrays count as equal only when they are the same array objects, not when their
            // contents match.
            if ((m_nTypeId == gPen.m_nTypeId) && (m_pnColor == gPen.m_pnColor)
                && (m_pnRatio == gPen.m_pnRatio))
            {
                flag = true;
            }

        }

        return flag;
    }

    public int[] getColorInfor()
    {
        return m_pnColor;
    }

    public float[] getRatioInfor()
    {
        return m_pnRatio;
    }

    @Override
    public int getRenderType()
    {
        return 11;
    }

    @Override
    public int getShadowId()
    {
        return 0;
    }

    @Override
    public boolean render(IQSCanvas pCanvas, FloatRect rect, Object m_pObjRender)
    {
        return false;
    }

    @Override
    public void resize(float nScaleX, float nScaleY)
    {

    }

}

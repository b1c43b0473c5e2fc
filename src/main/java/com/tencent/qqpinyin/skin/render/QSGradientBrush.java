/*
 * Describes a multi-stop gradient loaded from a skin buffer and paints it as a fill. One binary
 * record can carry up to three stop sets: a fill, an outline-pen set and an inner-shadow set.
 * loadFromBuf splits them into parallel colour and ratio arrays, using negative ratio values as
 * section markers. Ratios are stored in ten-thousandths and kept as fractions, so 2500 becomes
 * 0.25. render draws only the fill arrays, while the pen and shadow arrays are exposed through
 * getters. colorizeClr, create and setGradientInfor let the fill colours be recoloured or replaced
 * after loading.
 */
package com.tencent.qqpinyin.skin.render;

import android.graphics.Color;

import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSColorize;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.qstypedef.QSRgbQuad;
import com.tencent.qqpinyin.skinmanager.QSColorUtil;
import com.tencent.qqpinyin.util.TranslateFactory;

/**
 * 
 * 渐变刷类
 * 
 *
 */
public class QSGradientBrush implements IQSRender
{
    /**
     * Length of the sample colour array built by create().
     */
    public static final int COLOR_NUM = 5;

    protected IQSParam m_pQSParam;

    protected int m_nTypeId;

    protected int m_nReserved;

    /**
     * Colorize flag read from the buffer and compared in equals.
     */
    private boolean m_bColorize;

    // 渐变结束点总数
    protected int m_nTotalNum;

    // 渐变颜色
    protected int[] m_pnColor = null;

    // 渐变比率
    protected float[] m_pnRatio = null;

    // 画笔渐变颜色
    protected int[] m_pnPenColor = null;

    // 画笔渐变比率
    protected float[] m_pnPenRatio = null;

    // 内阴影画笔渐变颜色
    protected int[] m_pnInnerShadowPenColor = null;

    // 内阴影画笔渐变比率
    protected float[] m_pnInnerShadowPenRatio = null;

    // -1 填充类型, -2 画笔类型(渐变轮廓), -3 画笔类型(内阴影)
    public final int QS_BRUSH_NORMAL = -1;

    public final int QS_BRUSH_STROKE = -2;

    public final int QS_BRUSH_SHADOW = -3;

    /**
     * Starts with zero stops and type id 1; loadFromBuf overwrites the type id from the buffer.
     */
    public QSGradientBrush(IQSParam pQSParam)
    {
        m_pQSParam = pQSParam;
        m_nTotalNum = 0;
        m_nTypeId = 1;
    }

    /**
     * 计算大小
     */
    @Override
    public int calcSize()
    {
        // Three header ints plus one colour int and one ratio int per stop. With 4-byte ints and 6
        // stops that is 12 + 24 + 24 = 60 bytes.
        return TranslateFactory.getIntOrBoolLen() * 3
            + m_nTotalNum * TranslateFactory.getIntOrBoolLen()
            + m_nTotalNum * TranslateFactory.getIntOrBoolLen();
    }

    /**
     * 清空渐变颜色信息
     */
    public void clearInfor()
    {
        // The arrays are dropped only while a stop count is set, and the count is reset to zero
        // first.
        if (m_nTotalNum != 0)
        {
            m_nTotalNum = 0;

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
     * 色彩过滤
     * 
     * @param pColorize
     *            色彩过滤类对象指针.
     */
    public boolean colorizeClr(IQSColorize pColorize)
    {
        // Walks the first m_nTotalNum fill colours, so the count must not exceed the colour array
        // length. Color.rgb rebuilds each colour as fully opaque. Pen and shadow colours are
        // untouched.
        for (int i = 0; i < m_nTotalNum; ++i)
        {
            QSRgbQuad rgbColor = QSColorUtil.rgbToRgbquad(m_pnColor[i]);
            pColorize.colorizeClr(rgbColor, rgbColor, false);
            m_pnColor[i] = Color.rgb(rgbColor.rgbRed, rgbColor.rgbGreen,
                rgbColor.rgbBlue);
        }

        return true;
    }

    public void create()
    {
        // Builds a fixed sample gradient with five colours but a stop count of four; each ratio is
        // 0.25 * 10000 = 2500.
        int nRationNum = 4;

        int[] pColor = {
            Color.rgb(10, 10, 10), Color.rgb(100, 10, 10), Color.rgb(0, 255, 0),
            Color.rgb(0, 0, 255), Color.rgb(255, 0, 0)
        };
        m_pnColor = new int[COLOR_NUM];
        m_pnRatio = new float[nRationNum];

        m_nTotalNum = 4;
        m_pnColor = pColor;
        m_pnRatio = new float[] {
            (float) 0.25 * 10000, (float) 0.25 * 10000, (float) 0.25 * 10000,
            (float) 0.25 * 10000
        };
    }

    /**
     * 创建渐变刷
     * 
     * @param pcolor
     * @param pRatio
     */
    public void create(int[] pcolor, float[] pRatio)
    {
        // Stores the caller's arrays as given and leaves m_nTotalNum unchanged.
        m_pnColor = pcolor;
        m_pnRatio = pRatio;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean flag = false;
        if (this == obj)
        {
            flag = true;
        }
        else if (obj instanceof QSGradientBrush)
        {
            QSGradientBrush gBrush = (QSGradientBrush) obj;

            // Arrays are compared by reference, not by content, and the pen and shadow arrays are
            // ignored.
            if ((m_bColorize == gBrush.m_bColorize)
                && (m_nTotalNum == gBrush.m_nTotalNum)
                && (m_nTypeId == gBrush.m_nTypeId)
                && (m_pnColor == gBrush.m_pnColor)
                && (m_pnRatio == gBrush.m_pnRatio))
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

    public boolean getColorize()
    {
        return m_bColorize;
    }

    public int[] getInnerShadowColorInfor()
    {
        return m_pnInnerShadowPenColor;
    }

    public float[] getInnerShadowRatioInfor()
    {
        return m_pnInnerShadowPenRatio;
    }

    public int[] getPenColorInfor()
    {
        return m_pnPenColor;
    }

    public float[] getPenRatioInfor()
    {
        return m_pnPenRatio;
    }

    public float[] getRatioInfor()
    {
        return m_pnRatio;
    }

    @Override
    public int getRenderType()
    {
        return 1;
    }

    @Override
    public int getShadowId()
    {
        return -1;
    }

    public int getTotalNum()
    {
        return m_nTotalNum;
    }

    @Override
    public int loadFromBuf(byte[] m_pBuf, int nOffset, int nPos)
    {
        int nRetPos = 0;
        // The header fields are read before the buffer and the available length are checked.
        m_nTypeId = TranslateFactory.byteArrayToShort(m_pBuf, nPos);
        nPos += TranslateFactory.getShortLen();

        m_nReserved = TranslateFactory.byteArrayToShort(m_pBuf, nPos);
        nPos += TranslateFactory.getShortLen();

        m_bColorize = TranslateFactory.byteArrayToBoolean(m_pBuf, nPos);
        nPos += TranslateFactory.getIntOrBoolLen();

        this.m_nTotalNum = TranslateFactory.byteArrayToInt(m_pBuf, nPos);
        nPos += TranslateFactory.getIntOrBoolLen();

        int nBufLen = TranslateFactory.getIntOrBoolLen() * 3;

        // nOffset acts as the bytes available; below three int lengths nothing further is read and
        // 0 is returned.
        if ((m_pBuf != null) && nOffset >= nBufLen)
        {
            // Each stop needs two ints, so the count must fit in what remains; with 4-byte ints
            // and 40 bytes left, at most 5 stops are accepted. A zero, negative or too large count
            // resets m_nTotalNum to 0 and returns 0.
            if (m_nTotalNum <= 0
                || m_nTotalNum > (m_pBuf.length - nPos)
                    / (TranslateFactory.getIntOrBoolLen() * 2))
            {
                m_nTotalNum = 0;
                return 0;
            }

            // 颜色信息
            int[] pnTemp = new int[this.m_nTotalNum];
            int i = 0;

            // All colours come first, then all ratios, one int each.
            for (i = 0; i < this.m_nTotalNum; i++)
            {
                pnTemp[i] = TranslateFactory.byteArrayToInt(m_pBuf, nPos);
                nPos += TranslateFactory.getIntOrBoolLen();
            }

            nBufLen = m_nTotalNum * TranslateFactory.getIntOrBoolLen();

            // 比率信息，负值标记各类型渐变的起始位置
            int[] pnRatio = new int[m_nTotalNum];
            int nOffset1 = 0, nPenGradientOffset = 0, nInnerShadowStartOffset = 0;

            for (i = 0; i < this.m_nTotalNum; i++)
            {
                pnRatio[i] = TranslateFactory.byteArrayToInt(m_pBuf, nPos);
                nPos += TranslateFactory.getIntOrBoolLen();

                // A negative ratio marks the start of a section, and the colour int in that slot
                // holds the section's stop count. The count is accepted only if it is positive and
                // no larger than the number of slots that follow the marker.
                if (pnRatio[i] < 0)
                {
                    if (pnRatio[i] == QS_BRUSH_NORMAL)
                    {
                        if (pnTemp[i] > 0 && pnTemp[i] < m_nTotalNum - i)
                        {
                            m_pnRatio = new float[pnTemp[i]];
                            m_pnColor = new int[pnTemp[i]];
                            // The fill start keeps the marker index and is moved past it below,
                            // whereas the pen and shadow starts skip the marker at once.
                            nOffset1 = i; // 填充的起始位置
                        }
                    }
                    else if (pnRatio[i] == QS_BRUSH_STROKE)
                    {
                        if (pnTemp[i] > 0 && pnTemp[i] < m_nTotalNum - i)
                        {
                            nPenGradientOffset = i + 1; // 画笔的起始位置
                            m_pnPenRatio = new float[pnTemp[i]];
                            m_pnPenColor = new int[pnTemp[i]];
                        }
                    }
                    else if (pnRatio[i] == QS_BRUSH_SHADOW)
                    {
                        if (pnTemp[i] > 0 && pnTemp[i] < m_nTotalNum - i)
                        {
                            nInnerShadowStartOffset = i + 1; // 阴影的起始位置
                            m_pnInnerShadowPenRatio = new float[pnTemp[i]];
                            m_pnInnerShadowPenColor = new int[pnTemp[i]];
                        }
                    }
                }
            }

            nBufLen = m_nTotalNum * TranslateFactory.getIntOrBoolLen();

            // If the slot at nOffset1 is not a marker, every stop becomes a fill stop; otherwise
            // the fill section starts just after its marker. Example: ratios -1, 0, 10000, -2, 0,
            // 10000 with colours 2, c1, c2, 2, p1, p2 give fill stops c1 at 0 and c2 at 1.0, and
            // pen stops p1 at 0 and p2 at 1.0.
            if (pnRatio[nOffset1] >= 0)
            {
                m_pnRatio = new float[pnTemp.length];
                m_pnColor = new int[pnTemp.length];
            }
            else
            {
                nOffset1++;
            }
            if (m_pnRatio != null)
            {
                // Each copy is bounded by both destination lengths and by the stops read, and each
                // ratio is divided by 10000.
                for (i = 0; i < m_pnRatio.length && i < m_pnColor.length
                    && i + nOffset1 < pnRatio.length; i++)
                {
                    m_pnRatio[i] = pnRatio[i + nOffset1] / 10000f;

                    m_pnColor[i] = pnTemp[i + nOffset1];
                }
            }
            if (m_pnPenRatio != null)
            {
                // A zero pen start means no pen marker was accepted in this load, so nothing is
                // copied and the pen arrays keep whatever they held before.
                for (i = 0; nPenGradientOffset > 0
                    && i < m_pnPenRatio.length && i < m_pnPenColor.length
                    && i + nPenGradientOffset < pnRatio.length; i++)
                {
                    m_pnPenRatio[i] = pnRatio[i
                        + nPenGradientOffset] / 10000f;
                    m_pnPenColor[i] = pnTemp[i + nPenGradientOffset];
                }
            }

            if (m_pnInnerShadowPenRatio != null)
            {
                for (i = 0; nInnerShadowStartOffset > 0
                    && (m_pnInnerShadowPenRatio != null && i < m_pnInnerShadowPenRatio.length)
                    && i < m_pnInnerShadowPenColor.length
                    && i + nInnerShadowStartOffset < pnRatio.length; i++)
                {
                    m_pnInnerShadowPenRatio[i] = pnRatio[i
                        + nInnerShadowStartOffset] / 10000f;
                    m_pnInnerShadowPenColor[i] = pnTemp[i
                        + nInnerShadowStartOffset];
                }
            }
            // Reports the bytes consumed through calcSize for the accepted stop count.
            nRetPos = calcSize();
        }

        return nRetPos;
    }

    @Override
    public boolean render(IQSCanvas pCanvas, FloatRect rect, Object m_pObjRender)
    {
        // When exactly two stops share one colour, the rect is first filled with that solid
        // colour; the gradient fill below runs in every case.
        if ((m_pnColor.length == 2) && (m_pnColor[0] == m_pnColor[1]))
        {
            pCanvas.setBrushColor(m_pnColor[0]);
            pCanvas.fillRect(rect);
        }
        pCanvas.fillGradientBrush(rect, m_pnColor, m_pnRatio);
        return true;
    }

    @Override
    public void resize(float nScaleX, float nScaleY)
    {

    }

    /**
     * 重新设置资源
     * 
     * @param nTotalNum
     * @param pColor
     * @param pRatio
     * @return
     */
    public boolean setGradientInfor(int nTotalNum, int[] pColor, float[] pRatio)
    {
        // Replaces the count and the fill arrays by reference; colorizeClr indexes the colour
        // array up to this count.
        m_nTotalNum = nTotalNum;
        m_pnColor = pColor;
        m_pnRatio = pRatio;

        return true;
    }

}

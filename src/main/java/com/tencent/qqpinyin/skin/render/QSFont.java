/*
 * Holds one text style for skin rendering: height, weight, italic, underline, strikeout, a shadow
 * id, and a face name kept as an id in the shared string pool. A font is filled by create, by the
 * setters, or by loadFromBuf reading a fixed-size binary record whose size calcSize reports. The
 * face name is resolved lazily from the pool and cached until setTypeFaceName changes the id. Both
 * clone methods copy every style field into a new font bound to the same parameter object, and
 * equals compares the style fields so that fonts can be matched.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.common.QSSerialize;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.util.TranslateFactory;

/**
 * 
 * 字体类
 * 
 *
 */
public class QSFont extends QSSerialize implements IQSFont
{

    /**
     * Source of the pool manager; clones reuse this same object.
     */
    protected IQSParam m_pQsParam;

    // 字符串池
    private IQSStringPool m_pStringPool = null;

    private boolean m_bUnderline = false;

    // 字体高度
    private float m_nHeight = 16.0f;

    // 字体粗细
    private float m_nWeight = 1.0f;

    // 是否为斜体
    private boolean m_bItalic = false;

    // 字体名称在字符串池中的id
    private int m_nFaceNameId = -1;
    /**
     * Cached result of looking up m_nFaceNameId in the string pool; null means it has not been
     * resolved yet.
     */
    private String mFontName;

    // 是否删除线
    private boolean m_bStrikeout;

    // 阴影
    private int m_ShadowId;

    // 原始字体字号
    private float m_nOriginalHeight;

    /**
     * The parameter object must supply a pool manager; its string pool is fetched once here and
     * used for every later name lookup and insert.
     */
    public QSFont(IQSParam param)
    {
        m_pQsParam = param;
        m_pStringPool = m_pQsParam.getPoolMgr().getStringPool();
    }

    /**
     * Returns null for a null argument. The cached name is not copied, so the copy resolves it
     * again from the shared face-name id on first use.
     */
    public static QSFont clone(QSFont right)
    {
        QSFont pFont = null;
        if (right != null)
        {
            pFont = new QSFont(right.m_pQsParam);

            pFont.m_bItalic = right.m_bItalic;
            pFont.m_bStrikeout = right.m_bStrikeout;
            pFont.m_bUnderline = right.m_bUnderline;
            pFont.m_nFaceNameId = right.m_nFaceNameId;
            pFont.m_nHeight = right.m_nHeight;
            pFont.m_nWeight = right.m_nWeight;
            pFont.m_ShadowId = right.m_ShadowId;
            pFont.m_nOriginalHeight = right.m_nOriginalHeight;
        }
        return pFont;

    }

    @Override
    public int calcSize()
    {
        // Matches the record read by loadFromBuf: five int-or-bool fields (underline, shadow id,
        // italic, strikeout, face-name id) and two shorts (height, weight).
        return TranslateFactory.getIntOrBoolLen() * 5
            + TranslateFactory.getShortLen() * 2;
    }

    /**
     * 字体复制
     */
    @Override
    public IQSFont clone()
    {
        QSFont dFont = new QSFont(m_pQsParam);

        dFont.m_bItalic = m_bItalic;

        dFont.m_bStrikeout = m_bStrikeout;

        dFont.m_bUnderline = m_bUnderline;

        dFont.m_nFaceNameId = m_nFaceNameId;

        dFont.m_nHeight = m_nHeight;

        dFont.m_nWeight = m_nWeight;

        dFont.m_ShadowId = m_ShadowId;

        dFont.m_nOriginalHeight = m_nOriginalHeight;

        return dFont;
    }

    /**
     * 创建字体
     * 
     * @param nHeight
     *            字体字号
     * @param nFaceNameId
     *            字符串在池中的id
     */
    public void create(int nHeight, int nFaceNameId)
    {
        // Current and original height start at the same value, so getOrigialHeight keeps the
        // created size after setHeight changes the current one.
        m_nHeight = nHeight;

        m_nOriginalHeight = nHeight;

        m_nFaceNameId = nFaceNameId;
    }

    /**
     * 判断两样式是否相等
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean flag = false;
        if (this == obj)
        {
            flag = true;
        }
        else if (obj instanceof QSFont)
        {
            QSFont myFont = (QSFont) obj;

            // Original height and the cached name are left out, so two fonts scaled from different
            // sizes to the same height compare equal.
            if ((m_bItalic == myFont.m_bItalic)
                && (m_bStrikeout == myFont.m_bStrikeout)
                && (m_bUnderline == myFont.m_bUnderline)
                && (m_nWeight == myFont.m_nWeight)
                && (m_nFaceNameId == myFont.m_nFaceNameId)
                && (m_nHeight == myFont.m_nHeight)
                && (m_ShadowId == myFont.m_ShadowId))
            {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public float getHeight()
    {
        return m_nHeight;
    }

    @Override
    public float getOrigialHeight()
    {
        return m_nOriginalHeight;
    }

    @Override
    public int getShadowId()
    {

        return m_ShadowId;
    }

    /**
     * 获取字体的名称
     */
    @Override
    public String getTypefaceName()
    {
        // The name is resolved only once per face-name id; setTypeFaceName clears the cache so
        // that the next call looks up the new id.
        if (mFontName == null)
        {
            mFontName = m_pStringPool.getStringPtr(m_nFaceNameId);
        }
        return mFontName;
    }

    @Override
    public float getWeight()
    {
        return m_nWeight;
    }

    @Override
    public boolean isItalic()
    {
        return m_bItalic;
    }

    @Override
    public boolean isStrikeout()
    {
        return m_bStrikeout;
    }

    @Override
    public boolean isUnderLine()
    {
        return m_bUnderline;
    }

    /**
     * 从皮肤文件中读取字体的信息
     */
    @Override
    public int loadFromBuf(byte[] pBuf, int nOffset, int nPos)
    {

        int nRetPos = 0;

        int nSize = calcSize();

        // nOffset acts as the number of bytes available. With fewer than calcSize bytes nothing is
        // read, the fields keep their values, and 0 is returned.
        if ((pBuf != null) && nOffset >= nSize)
        {
            m_bUnderline = TranslateFactory.byteArrayToBoolean(pBuf, nPos);
            nPos += TranslateFactory.getIntOrBoolLen();

            m_ShadowId = TranslateFactory.byteArrayToInt(pBuf, nPos);
            nPos += TranslateFactory.getIntOrBoolLen();

            m_nHeight = TranslateFactory.byteArrayToShort(pBuf, nPos);

            nPos += TranslateFactory.getShortLen();

            int temp = TranslateFactory.byteArrayToShort(pBuf, nPos);
            // Weight is stored in thousandths, so a stored 700 becomes 0.7.
            m_nWeight = (float) (temp / 1000.0);

            nPos += TranslateFactory.getShortLen();

            // A freshly loaded font has no scaling yet, so its original height mirrors the loaded
            // height.
            m_nOriginalHeight = m_nHeight;

            m_bItalic = TranslateFactory.byteArrayToBoolean(pBuf, nPos);
            nPos += TranslateFactory.getIntOrBoolLen();

            m_bStrikeout = TranslateFactory.byteArrayToBoolean(pBuf, nPos);
            nPos += TranslateFactory.getIntOrBoolLen();

            m_nFaceNameId = TranslateFactory.byteArrayToInt(pBuf, nPos);

            // Returns the fixed record size as the number of bytes consumed.
            nRetPos = nSize;
        }
        else
        {
            nRetPos = 0;
        }
        return nRetPos;
    }

    @Override
    public void setHeight(float nHeight)
    {
        m_nHeight = nHeight;
    }

    @Override
    public void setItalic(boolean bItalic)
    {
        m_bItalic = bItalic;
    }

    public void setOrigialHeight(float nHeight)
    {
        m_nOriginalHeight = nHeight;
    }

    @Override
    public void setShadowId(int nShadowId)
    {
        m_ShadowId = nShadowId;
    }

    @Override
    public void setStrikeout(boolean bStrikeout)
    {
        m_bStrikeout = bStrikeout;
    }

    /**
     * 设置字体类型，字体池中没有该字体时使用默认字体
     */
    @Override
    public void setTypeFaceName(String typeface)
    {
        String tempTypeface;
        // Only names known to the font pool are kept; any other name is replaced by a fixed
        // default face name. In either case the string pool returns the id that is stored here.
        if (m_pQsParam.getPoolMgr().getFontPool().getTypeface(typeface) != null)
        {

            tempTypeface = typeface;
            m_nFaceNameId = m_pStringPool.addString(tempTypeface);
        }
        else
        {
            tempTypeface = "微软雅黑";
            m_nFaceNameId = m_pStringPool.addString(tempTypeface);
        }
        // Drops the cached name so that getTypefaceName reads the new id.
        mFontName = null;

    }

    @Override
    public void setUnderline(boolean bUnderline)
    {
        m_bUnderline = bUnderline;
    }

    @Override
    public void setWeight(float nWeight)
    {
        m_nWeight = nWeight;
    }

}

/*
 * Extends the button style with a colour, a colorize flag and a font id for each of the dual
 * button's left and right labels. Values come from create or from loadFromBuf, which reads them
 * after the base style data. colorizeClr rewrites the flagged colours in place through an
 * IQSColorize, and QSDualButtonCtrl reads the getters when it draws its labels.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Color;

import com.tencent.qqpinyin.skin.interfaces.IQSColorize;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.qstypedef.QSRgbQuad;
import com.tencent.qqpinyin.skinmanager.QSColorUtil;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSDualButtonStyle extends QSButtonStyle {
    private int m_nLeftTextColor;
    private int m_nRightTextColor;
    private boolean m_bLeftColorize;
    private boolean m_bRightColorize;
    private int m_nLeftTextFont;
    private int m_nRightTextFont;

    public QSDualButtonStyle(IQSParam pQSParam) {
        super(pQSParam);
        this.m_nTypeId = 544;
    }

    /**
     * Six int-sized slots are added: two colours, two flags and two fonts, in the order
     * loadFromBuf reads them.
     */
    public int calcSize() {
        return super.calcSize() + TranslateFactory.getIntOrBoolLen() * 6;
    }

    /**
     * Each flagged colour becomes an RGB quad, is colorized in place (the same quad is passed as
     * input and output), and is rebuilt with Color.rgb. That forces alpha to 255, so a
     * half-transparent colour comes back opaque. The stored colour is overwritten, so a second
     * call colorizes the result again. Always returns true.
     */
    public boolean colorizeClr(IQSColorize pColorize) {
        QSRgbQuad pRgb;
        if (this.m_bLeftColorize) {
            pRgb = QSColorUtil.rgbToRgbquad(this.m_nLeftTextColor);
            pColorize.colorizeClr(pRgb, pRgb, false);
            this.m_nLeftTextColor = Color.rgb(pRgb.rgbRed, pRgb.rgbGreen, pRgb.rgbBlue);
        }
        if (this.m_bRightColorize) {
            pRgb = QSColorUtil.rgbToRgbquad(this.m_nRightTextColor);
            pColorize.colorizeClr(pRgb, pRgb, false);
            this.m_nRightTextColor = Color.rgb(pRgb.rgbRed, pRgb.rgbGreen, pRgb.rgbBlue);
        }
        return true;
    }

    /**
     * Only the two colours are set here; the fonts and colorize flags keep their defaults of 0 and
     * false.
     */
    public void create(int width, int height, int leftTextColor, int rightTextColor) {
        this.m_nLeftTextColor = leftTextColor;
        this.m_nRightTextColor = rightTextColor;
        super.create(width, height);
    }

    public int getLeftTextColor() {
        return this.m_nLeftTextColor;
    }

    public int getLeftTextFont() {
        return this.m_nLeftTextFont;
    }

    public int getRightTextColor() {
        return this.m_nRightTextColor;
    }

    public int getRightTextFont() {
        return this.m_nRightTextFont;
    }

    public int getType() {
        return this.m_nTypeId;
    }

    public boolean isLeftColorize() {
        return this.m_bLeftColorize;
    }

    public boolean isRightColorize() {
        return this.m_bRightColorize;
    }

    /**
     * Reads, after the base style data: left colour, right colour, left flag, right flag, left
     * font, right font. Each boolean takes a full int-sized slot. Returns 0 when the buffer is
     * null or shorter than calcSize().
     */
    public int loadFromBuf(byte[] pBuf, int nLength, int nBegin) {
        int nEnd = nBegin + super.loadFromBuf(pBuf, nLength, nBegin);
        int nTotalSize = calcSize();
        if (pBuf == null || nLength < nTotalSize) {
            return 0;
        }
        this.m_nLeftTextColor = TranslateFactory.byteArrayToInt(pBuf, nEnd);
        nBegin = nEnd + TranslateFactory.getIntOrBoolLen();
        this.m_nRightTextColor = TranslateFactory.byteArrayToInt(pBuf, nBegin);
        nBegin += TranslateFactory.getIntOrBoolLen();
        this.m_bLeftColorize = TranslateFactory.byteArrayToBoolean(pBuf, nBegin);
        nBegin += TranslateFactory.getIntOrBoolLen();
        this.m_bRightColorize = TranslateFactory.byteArrayToBoolean(pBuf, nBegin);
        nBegin += TranslateFactory.getIntOrBoolLen();
        this.m_nLeftTextFont = TranslateFactory.byteArrayToInt(pBuf, nBegin);
        nBegin += TranslateFactory.getIntOrBoolLen();
        this.m_nRightTextFont = TranslateFactory.byteArrayToInt(pBuf, nBegin);
        return nTotalSize;
    }

    public void setLeftTextColor(int leftTextColor) {
        this.m_nLeftTextColor = leftTextColor;
    }

    public void setLeftTextFont(int leftTextFont) {
        this.m_nLeftTextFont = leftTextFont;
    }

    public void setRightTextColor(int rightTextColor) {
        this.m_nRightTextColor = rightTextColor;
    }

    public void setRightTextFont(int rightTextFont) {
        this.m_nRightTextFont = rightTextFont;
    }
}

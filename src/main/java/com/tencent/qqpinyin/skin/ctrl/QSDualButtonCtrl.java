/*
 * A keyboard button control that draws a main label plus two secondary labels, left and right.
 * Each label is a string pool id drawn in its own rectangle, and the rectangles are relative to
 * the control. The labels come from either create, which lays the rectangles out on a 3x3 grid, or
 * loadFromBuf, which reads ids and rectangles from a serialized buffer after the base class data.
 * On draw, the base button is painted first; drawButtonText then uses the sub-style to draw the
 * left text and, depending on the right text's content, the right text, an icon glyph via setTips,
 * or nothing. resize and updateCtrl keep both rectangles in step with the base control.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.QSCtrlType;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.QStringUtil;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSDualButtonCtrl extends QSButtonCtrl {
    /**
     * String pool id of the left label; -1 means no left text, and getLeftText then returns null.
     */
    private int m_nLeftTextId;
    private int m_nSourceTextId;
    /**
     * Offsets inside the control: setTips adds m_rcAbsolute to reach canvas coordinates.
     */
    private FloatRect m_rcLeftText;
    /**
     * A value of -1 makes drawButtonText stop after the left label.
     */
    private int m_nRightTextId;
    protected FloatRect m_rcRightText;
    /**
     * Refreshed on every drawButtonText call, so getTextStyle returns null until the first draw.
     */
    private QSDualButtonStyle dualButtonStyle;
    /**
     * Vertical shift for the left label on some keyboards; resize scales it by fRy, so the initial
     * 3 becomes 6 after a 2x vertical resize.
     */
    private float mTextYOffset;
    private int nCustomKeyTextId;

    public QSDualButtonCtrl(QSCtrl pParent, IQSParam pQSParam) {
        super(pParent, pQSParam);
        this.m_nLeftTextId = -1;
        this.m_nSourceTextId = -1;
        this.m_rcLeftText = new FloatRect();
        this.m_nRightTextId = -1;
        this.m_rcRightText = new FloatRect();
        this.nCustomKeyTextId = -1;
        this.dualButtonStyle = null;
        this.mTextYOffset = 3.0f;
        this.m_nTypeId = QSCtrlType.QS_CTRL_BUTTON_DUAL.value;
    }

    /**
     * Two ids and two rects are added to the base size, matching the fields loadFromBuf reads.
     */
    public int calcSize() {
        return super.calcSize() + TranslateFactory.getIntOrBoolLen() * 2 + TranslateFactory.getQSRectLen() * 2;
    }

    /**
     * The control is split into a 3x3 grid. For example, 90x60 gives wCut 30 and hCut 20: left
     * text (0,20,30,20), right text (60,20,30,20), main text (30,20,30,20). Casting to int
     * truncates, so a width of 100 gives cells of 33.
     */
    public void create(FloatRect pCtrlRect, int nLeftTextId, int nRightTextId) {
        this.m_nLeftTextId = nLeftTextId;
        this.m_nRightTextId = nRightTextId;
        int wCut = (int) (pCtrlRect.width / 3.0f);
        int hCut = (int) (pCtrlRect.height / 3.0f);
        this.m_rcLeftText.x = 0.0f;
        this.m_rcLeftText.y = (float) hCut;
        this.m_rcLeftText.width = (float) wCut;
        this.m_rcLeftText.height = (float) hCut;
        this.m_rcRightText.x = (float) (wCut * 2);
        this.m_rcRightText.y = (float) hCut;
        this.m_rcRightText.width = (float) wCut;
        this.m_rcRightText.height = (float) hCut;
        // Index 0 holds the left label's string item and index 1 the right's; both are set before
        // the base create runs.
        this.m_nStringNum = 2;
        this.m_pStringItemArray = new QSCtrl$QSStringItem[this.m_nStringNum];
        QSCtrl$QSStringItem pStringItem = new QSCtrl$QSStringItem(this);
        pStringItem.nCharBits = 16843009;
        pStringItem.nTextId = this.m_nLeftTextId;
        this.m_pStringItemArray[0] = pStringItem;
        pStringItem = new QSCtrl$QSStringItem(this);
        pStringItem.nCharBits = -16843010;
        pStringItem.nTextId = this.m_nRightTextId;
        this.m_pStringItemArray[1] = pStringItem;
        // The centre grid cell is passed to the base control as the main text rect.
        super.create(pCtrlRect, new FloatRect((float) wCut, (float) hCut, (float) wCut, (float) hCut));
    }

    public int ctrlProc(int pEvent, int wParam, int lParam, Object lParan2) {
        return super.ctrlProc(pEvent, wParam, lParam, lParan2);
    }

    public void draw(Object lParan1, FloatRect pBoundary, IQSCanvas pQSCanvas) {
        super.draw(lParan1, pBoundary, pQSCanvas);
        // The sub-style is looked up by id on each draw, so style changes show on the next
        // repaint.
        drawButtonText(this.m_pQSParam.getPoolMgr().getStylePool().getStyleById(this.m_nSubStyleId));
    }

    /**
     * Requires the sub-style to be a QSDualButtonStyle. Returns false only when there is no style;
     * otherwise the left label is always drawn first.
     */
    protected boolean drawButtonText(IQSStyle pStyle) {
        this.dualButtonStyle = (QSDualButtonStyle) pStyle;
        if (this.dualButtonStyle == null) {
            return false;
        }
        int nLeftTextColor = this.dualButtonStyle.getLeftTextColor();
        IQSKeyboard pKb = this.m_pQSParam.getKeyboardMgr().getCurrentKeyboard();
        float yOffset = 0.0f;
        // The left label is shifted only when the current keyboard's category has both the 65536
        // and 2 bits set and a right label exists.
        if ((pKb.getCategory() & 65536) != 0 && (pKb.getCategory() & 2) != 0 && this.m_nRightTextId != -1) {
            String rightText = this.m_StringPool.getStringPtr(this.m_nRightTextId);
            String nameStr = this.m_StringPool.getStringPtr(getNameStrId());
            // Right texts starting with a backslash are command tokens, handled below as icons or
            // skipped. Those, empty text and the hybrid-input button get no shift.
            if (!(TextUtils.isEmpty(rightText) || rightText.startsWith("\\") || "btn_hybrid_input".equals(nameStr))) {
                yOffset = this.mTextYOffset;
            }
        }
        drawTextByCanvas(this.m_rcLeftText, this.m_nLeftTextId, nLeftTextColor, this.dualButtonStyle.getLeftTextFont(), yOffset);
        if (this.m_nRightTextId == -1) {
            return true;
        }
        String rightText = this.m_StringPool.getStringPtr(this.m_nRightTextId);
        // The user-dictionary marker draws nothing on the right.
        if ("\\image_user_dict".equals(rightText)) {
            return true;
        }
        if (TextUtils.isEmpty(rightText)) {
            return true;
        }
        // A numeric right label is always drawn, whatever the digit-hint setting or keyboard
        // category.
        if (QStringUtil.isInteger(rightText)) {
            drawTextByCanvas(this.m_rcRightText, this.m_nRightTextId, this.dualButtonStyle.getRightTextColor(), this.dualButtonStyle.getRightTextFont(), 0.0f);
        } else if ("\\image_url".equals(rightText)) {
            setTips(this.dualButtonStyle, (char) 57367);
        } else if ("\\cloud_download".equals(rightText)) {
            setTips(this.dualButtonStyle, (char) 57636);
        } else if ("\\cloud_failure".equals(rightText)) {
            setTips(this.dualButtonStyle, (char) 57637);
        } else if ("\\cloud_hit".equals(rightText)) {
            setTips(this.dualButtonStyle, (char) 57638);
        } else if ("\\cloud_success".equals(rightText)) {
            setTips(this.dualButtonStyle, (char) 57635);
        } else if ("\\image_contact".equals(rightText)) {
            setTips(this.dualButtonStyle, (char) 57634);
        } else {
            // Any other right text is drawn only if the digit-tag hint is enabled, or the keyboard
            // lacks category bit 2, or the key is caps lock or commits one of the listed commands.
            // Otherwise it stays hidden.
            String nameStr = this.m_StringPool.getStringPtr(getNameStrId());
            String commitStr = this.m_StringPool.getStringPtr(getCommitString(1));
            if (ConfigSetting.getInstance().getDigitTagHint() || (pKb.getCategory() & 2) == 0 || "s_capsLock".equals(nameStr) || "\\switch_previous_chinese".equals(commitStr) || "\\method_qwerty_english".equals(commitStr) || "\\key_space".equals(commitStr) || "\\key_hybrid_input".equals(commitStr)) {
                drawTextByCanvas(this.m_rcRightText, this.m_nRightTextId, this.dualButtonStyle.getRightTextColor(), this.dualButtonStyle.getRightTextFont(), 0.0f);
            }
        }
        return true;
    }

    public int getCustomKeyTextId() {
        return this.nCustomKeyTextId;
    }

    public int getDisplayTextId() {
        return this.m_nLeftTextId;
    }

    /**
     * Inverse of setExFlag: it maps the stored type back to the candidate string id, and any other
     * type gives 0.
     */
    public int getExFlag() {
        if (this.mCtrlType == 1) {
            return QSCandCtrl.nCandContactStrId;
        }
        if (this.mCtrlType == 2) {
            return QSCandCtrl.nCandUserDictStrId;
        }
        return 0;
    }

    public String getLeftText() {
        return this.m_nLeftTextId != -1 ? this.m_StringPool.getStringPtr(this.m_nLeftTextId) : null;
    }

    public int getLeftTextId() {
        return this.m_nLeftTextId;
    }

    public FloatRect getLeftTextRect() {
        return this.m_rcLeftText;
    }

    public String getRightText() {
        return this.m_nRightTextId != -1 ? this.m_StringPool.getStringPtr(this.m_nRightTextId) : null;
    }

    public int getRightTextId() {
        return this.m_nRightTextId;
    }

    public FloatRect getRightTextRect() {
        return this.m_rcRightText;
    }

    public int getSourceTextId() {
        return this.m_nSourceTextId;
    }

    public QSDualButtonStyle getTextStyle() {
        return this.dualButtonStyle;
    }

    /**
     * Reads the base class data first, then, from where it ended: left id, left rect, right id,
     * right rect. Returns calcSize(), or 0 when the buffer is null or shorter than that size.
     */
    public int loadFromBuf(byte[] pBuf, int nLength, int nBegin) {
        int nEnd = nBegin + super.loadFromBuf(pBuf, nLength, nBegin);
        int nTotalSize = calcSize();
        if (pBuf == null || nLength < nTotalSize) {
            return 0;
        }
        this.m_nLeftTextId = TranslateFactory.byteArrayToInt(pBuf, nEnd);
        nBegin = nEnd + TranslateFactory.getIntOrBoolLen();
        this.m_rcLeftText = TranslateFactory.byteArrayToQSRect(pBuf, nBegin);
        nBegin += TranslateFactory.getQSRectLen();
        this.m_nRightTextId = TranslateFactory.byteArrayToInt(pBuf, nBegin);
        nBegin += TranslateFactory.getIntOrBoolLen();
        this.m_rcRightText = TranslateFactory.byteArrayToQSRect(pBuf, nBegin);
        nBegin += TranslateFactory.getIntOrBoolLen();
        return nTotalSize;
    }

    /**
     * Both label rects and the y offset are scaled before the base control resizes itself.
     */
    public void resize(float fRx, float fRy) {
        resizeRect(this.m_rcLeftText, fRx, fRy);
        resizeRect(this.m_rcRightText, fRx, fRy);
        this.mTextYOffset *= fRy;
        super.resize(fRx, fRy);
    }

    public void setCustomKeyTextId(int dwCustomTextId) {
        this.nCustomKeyTextId = dwCustomTextId;
    }

    /**
     * Only the two candidate string ids set a nonzero type; any other value resets it to 0.
     */
    public void setExFlag(int dwExFlag) {
        if (QSCandCtrl.nCandContactStrId == dwExFlag) {
            this.mCtrlType = 1;
        } else if (QSCandCtrl.nCandUserDictStrId == dwExFlag) {
            this.mCtrlType = 2;
        } else {
            this.mCtrlType = 0;
        }
    }

    /**
     * Adds the string to the pool and keeps the returned id rather than the text.
     */
    public void setLeftText(String leftText) {
        this.m_nLeftTextId = this.m_StringPool.addString(leftText);
    }

    public void setLeftTextId(int nLeftTextId) {
        this.m_nLeftTextId = nLeftTextId;
    }

    public void setLeftTextRect(FloatRect leftTextRect) {
        FloatRect.copy(this.m_rcLeftText, leftTextRect);
    }

    public void setRightText(String rightText) {
        this.m_nRightTextId = this.m_StringPool.addString(rightText);
    }

    public void setRightTextId(int nRightTextId) {
        this.m_nRightTextId = nRightTextId;
    }

    public void setRightTextRect(FloatRect rightTextRect) {
        FloatRect.copy(this.m_rcRightText, rightTextRect);
    }

    public void setSourceTextId(int nSourceTextId) {
        this.m_nSourceTextId = nSourceTextId;
    }

    /**
     * Draws one glyph in the right label's cell, with its text size equal to the cell height. The
     * cell is turned into canvas coordinates in the shared m_rcAbText by adding the control's
     * absolute origin.
     */
    protected void setTips(QSDualButtonStyle pStyle, char ch) {
        Typeface tf = this.m_pQSParam.getPoolMgr().getFontPool().getTypeface("QSIcon");
        IQSCanvas canvas = this.m_pQSCanvas;
        this.m_pQSCanvas.setTextTypeface("QSIcon", tf);
        canvas.setTextSize((float) this.m_rcRightText.height);
        this.m_pQSCanvas.setTextColor(pStyle.getRightTextColor());
        this.m_rcAbText.x = ((float) this.m_rcRightText.x) + this.m_rcAbsolute.x;
        this.m_rcAbText.y = ((float) this.m_rcRightText.y) + this.m_rcAbsolute.y;
        this.m_rcAbText.width = this.m_rcRightText.width;
        this.m_rcAbText.height = this.m_rcRightText.height;
        this.m_pQSCanvas.drawText(new StringBuilder(String.valueOf(ch)).toString(), this.m_rcAbText);
    }

    /**
     * Base geometry is updated first, then both label rects get the same adjustment.
     */
    public void updateCtrl() {
        super.updateCtrl();
        changeRect(this.m_rcLeftText);
        changeRect(this.m_rcRightText);
    }
}

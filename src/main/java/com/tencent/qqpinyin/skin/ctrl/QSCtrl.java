/*
 * Base control of the skin's control tree. Most methods are empty or return fixed defaults (0,
 * false, null) for subclasses to replace. The class itself keeps shared state: the name id
 * resolved through the string pool, a show bit in m_nProp, the canvas, the parent, padding, and
 * three rects created in the constructor. Padding has two layers: explicit values from setPadding,
 * where -1 means unset, and per-axis defaults that start at QS_CTRL_SIZE_INTERVAL and are scaled
 * by resize. Static helpers scale rects in place.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.ShowCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.keyboard.QSKeyboard;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

import java.util.HashMap;
import java.util.List;

public class QSCtrl {
	/**
	 * Scales all four values by the same QSKeyboard.widthRatio, y and height included, so the
	 * shape is kept. With a ratio of 1.5, (10,20,40,30) becomes (15,30,60,45). A null rect is
	 * ignored.
	 */
	public static void changeRect(FloatRect rc) {
		if (rc != null) {
			rc.x *= QSKeyboard.widthRatio;
			rc.width *= QSKeyboard.widthRatio;
			rc.y *= QSKeyboard.widthRatio;
			rc.height *= QSKeyboard.widthRatio;
		}
	}
	/**
	 * Unlike changeRect, the horizontal and vertical values are scaled by separate ratios, in
	 * place; a null rect is ignored.
	 */
	public static void resizeRect(FloatRect rc, float xRatio, float yRatio) {
		if (rc != null) {
			rc.width *= xRatio;
			rc.height *= yRatio;
			rc.x *= xRatio;
			rc.y *= yRatio;
		}
	}
	public boolean addCtrl(QSCtrl pCtrl) {
		return true;
	}
	
	public void adjustScreenRect() {
	}
	
	public void clear() {
	}
	
	public int calcSize() {
		return 0;
	}
	
	public void create(FloatRect rcFrame, int nStyleId) {
	}
	
	public void createSampleCtrl() {
	}
	
	public int ctrlProc(int nType, int cmd, int nCode, Object pWriter) {
		return 0;
	}
	
	public void draw(IQSCanvas pCanvas) {
	}
	
	/**
	 * Only records the canvas, so any later drawing that reads m_pQSCanvas or getCanvas uses it.
	 */
	public void draw(Object pWriter,FloatRect rcWorkArea,IQSCanvas pCanvas){
		m_pQSCanvas = pCanvas;
	}
	
	public void drawBackgroud(FloatRect rcPart, IQSCanvas pCanvas, int nCtrlState) {
	}
	
	public QSCtrl findChildByCommitStr(String lpszCaption, int type) {
		return null;
	}
	
	/**
	 * This version matches only the control itself: it returns this when the name resolved from
	 * m_nNameStrId equals lpszName, and null otherwise or when lpszName is null.
	 */
	public QSCtrl findChildByName(String lpszName) {
		QSCtrl pCtrl = this;
		if (lpszName == null) {
			return null;
		}

		String sCtrlName = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(m_nNameStrId);
		if ((sCtrlName != null) && lpszName.equals(sCtrlName))
			return this;
		pCtrl = null;

		return pCtrl;
	}
	
	public List getAllChildCtrl() {
		return null;
	}
	
	public IQSCanvas getCanvas() {
		return m_pQSCanvas;
	}
	
	public FloatRect getClientRect() {
		return m_rcBounds;
	}
	
	public int getCommitString(int nIndex) {
		return 0;
	}
	
	public int getCtrlType(){
		return mCtrlType;
	}
	
	public boolean getEnable() {
		// do nothing.
		return false;
	}
	
	public boolean getIsLogicDelete() {
		return this.mIsLogicDeleteFlag;
	}

	public String getM_id() {
		return m_id;
	}
	
	public int getNameStrId(){
		return 0;
	}
	
	/**
	 * Each padding getter uses the explicit value when it is not the -1 sentinel and otherwise
	 * falls back to the default for its axis, truncated to int. With no explicit padding, after
	 * resize(1.5, 2) left gives (int)7.5 = 7 and top gives 10.
	 */
	public int getPaddingBottom() {
		if (mPaddingBottomStatic != -1) {
			return (int) mPaddingBottomStatic;
		} else {
			return (int) mPaddingVertical;
		}
	}
	
	public int getPaddingLeft() {
		if (mPaddingLeftStatic != -1) {
			return (int) mPaddingLeftStatic;
		} else {
			return (int) mPaddingHorizontal;
		}
	}
	
	public int getPaddingRight() {
		if (mPaddingRightStatic != -1) {
			return (int) mPaddingRightStatic;
		} else {
			return (int) mPaddingHorizontal;
		}
	}
	
	public int getPaddingTop() {
		if (mPaddingTopStatic != -1) {
			return (int) mPaddingTopStatic;
		} else {
			return (int) mPaddingVertical;
		}
	}
	
	public QSCtrl getParent() {
		return this.m_pParentCtrl;
	}
	
	public FloatRect getScreenRect() {
		return m_rcAbsolute;
	}
	
	public boolean getShow() {
		// Visibility is one bit of m_nProp; setShow sets or clears only that bit and leaves the
		// others as they are.
		return (m_nProp & IQSCtrl.ShowCtrl.QS_PROP_SHOW.value) != 0;
	}
	
	public int getState() {
		return 0;
	}
	
	public int getType(){
		return this.m_nTypeId;
	}
	
	public boolean invalidateRect(FloatRect rcPart) {
		return false;
	}
	
	public int loadFromBuf(byte[] pBuf, int nBufLen,int ind) {
		return 0;
	}
	
    public int msgProc(int wParam, Object lParam, Object nCode) {
        return 0;
    }

	/**
	 * Only the default paddings are scaled, and repeated calls compound. Explicit values from
	 * setPadding stay as set and still take priority.
	 */
	public void resize(float xRatio, float yRatio) {
		this.mPaddingHorizontal *= xRatio;
		this.mPaddingVertical *= yRatio;
	}
	
	public void setCanvas(IQSCanvas canvas){
		// A null canvas is ignored, so the previous one is kept.
		if(canvas != null)
			m_pQSCanvas = canvas;
	}
	
	public void setEnable(boolean bEnable) {
	}
	
	public void setIsLogicDelete(boolean flag) {
		this.mIsLogicDeleteFlag = flag;
	}
	
	public void setM_id(String m_id) {
		this.m_id = m_id;
	}
	
	public void setNameStrId(int nameStrId){
	    m_nNameStrId=nameStrId;
	}
	public void setObserver(IQSNotify pNotifys) {
		m_pNotify = pNotifys;
	}
	
	/**
	 * Passing -1 for an axis brings back the scaled default for that axis.
	 */
	public void setPadding(int nHorizontal, int nVertical) {
		this.mPaddingTopStatic = nVertical;
		this.mPaddingLeftStatic = nHorizontal;
		this.mPaddingBottomStatic = nVertical;
		this.mPaddingRightStatic = nHorizontal;
	}
	
	public void setPadding(int nTop, int nLeft, int nBottom, int nRight) {
		this.mPaddingTopStatic = nTop;
		this.mPaddingLeftStatic = nLeft;
		this.mPaddingBottomStatic = nBottom;
		this.mPaddingRightStatic = nRight;
	}
	
	public void setShow(boolean bShow) {
		if (bShow) {
			this.m_nProp |= IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
		} else {
			this.m_nProp &= ~IQSCtrl.ShowCtrl.QS_PROP_SHOW.value;
		}
	}
	
	public boolean setState(int nState) {
		return false;
	}
	
    public void setStyle(int nStyleId) {
    }

	public void setUpdateCtrlList(HashMap updateCtrlList) {
		this.m_UpdateList = updateCtrlList;
	}
	
	public void terminate() {
	}
    public static final int QS_CTRL_SIZE_INTERVAL = 5;
    protected String m_id;
    protected int m_nNameStrId;

    protected IQSParam m_pQSParam;

    protected int m_nTypeId;

    protected int m_nProp;

    protected IQSNotify m_pNotify;

    protected IQSCanvas m_pQSCanvas;

    protected QSCtrl m_pParentCtrl;

    // padding attribute
    protected double mPaddingTopStatic = -1;

    protected double mPaddingRightStatic = -1;

    protected double mPaddingLeftStatic = -1;

    protected double mPaddingBottomStatic = -1;

    protected HashMap m_UpdateList = null;
    protected int mCtrlType = 0;
    //是否逻辑删除的标志
    protected boolean mIsLogicDeleteFlag = false;
    protected FloatRect m_rcAbsolute;
    protected FloatRect m_rcBounds;
    protected FloatRect m_rcShow;

    /**
     * Default padding for the horizontal axis, used whenever no explicit left or right value is
     * set.
     */
    protected double mPaddingHorizontal = QS_CTRL_SIZE_INTERVAL;

    protected double mPaddingVertical = QS_CTRL_SIZE_INTERVAL;
    
    public QSCtrl(){
        // The rects are created here so a new control returns non-null rects from getScreenRect
        // and getClientRect.
        m_rcAbsolute = new FloatRect();
        m_rcBounds = new FloatRect();
        m_rcShow = new FloatRect();
    }
}

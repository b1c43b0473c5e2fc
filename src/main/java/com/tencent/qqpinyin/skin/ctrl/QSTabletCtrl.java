/*
 * Draws strokes on a tablet control from pointer messages. In ctrlProc, phase 1 records a start
 * point, phase 2 draws a line from the stored point to the new one and then moves the stored point
 * forward, and phase 3 draws nothing. Every phase hands the point to the observer through msgProc.
 * loadFromBuf reads a fixed record in the same order that calcSize sums it. The screen rect is the
 * bounds shifted by the parent's screen origin. Show and enable are bits in m_nProp.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.QSCtrlType;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.ShowCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.TranslateFactory;

public class QSTabletCtrl extends QSCtrl {
	/**
	 * Set by phase 1 and advanced by phase 2. It stays null until phase 1 has run at least once.
	 */
	protected QSPoint m_startPoint;
	protected int m_nNameStrId;
	protected int m_nStyleId;
	public QSTabletCtrl(QSCtrl pparent, IQSCanvas qscanvas,
			IQSParam qsparam) {
		m_pParentCtrl = pparent;
		m_pQSCanvas = qscanvas;
		m_pQSParam = qsparam;
		m_pNotify = m_pQSParam.getNotify();
		m_nTypeId = QSCtrlType.QS_CTRL_TABLET.value;
		m_nProp = ShowCtrl.QS_PROP_SHOW.value
				| ShowCtrl.QS_PROP_ENABLE.value;
	}

	@Override
	public void adjustScreenRect() {
		// Rebuilt from the bounds on each call, so offsets never pile up. For example, bounds x=10
		// under a parent whose screen x=100 gives 110. The parent's screen rect must already be
		// current.
		FloatRect.copy(m_rcAbsolute, m_rcBounds);
		if (m_pParentCtrl != null) {
			m_rcAbsolute.x += m_pParentCtrl.getScreenRect().x;
			m_rcAbsolute.y += m_pParentCtrl.getScreenRect().y;
		}
		return;
	}

	@Override
	public int calcSize() {
		// Must match the reads in loadFromBuf: two shorts, two ints, then one rect.
		int nSize = 0;
		nSize += TranslateFactory.getShortLen();// short m_nTypeId
		nSize += TranslateFactory.getShortLen();// 	short m_nNameStrId
		nSize += TranslateFactory.getIntOrBoolLen();// 	int m_nStyleId
		nSize += TranslateFactory.getIntOrBoolLen();// 	int m_nProp
		nSize += TranslateFactory.getQSRectLen();	//	FloatRect m_rcBounds;
		return nSize;
	}

	@Override
	public int ctrlProc(int param1, int param2, int param3, Object param4) {
		// param2 picks the stroke phase. Other values do nothing, and the result is always 0.
		switch (param2) {
		case 1 :
			//记录下起始点
			m_startPoint = (QSPoint)param4;
			m_pNotify.msgProc(1, 0, param4);
			break;
		// Moving the start to each new end point joins successive moves into one continuous
		// polyline.
		case 2 :
			// 调用抽象层，根据点画线
			m_pQSCanvas.drawLine(m_startPoint,(QSPoint)param4);
			//然后把末端作为起始点
			m_startPoint = (QSPoint)param4;
			//然后做相应的后期处理（判决候选等）
			m_pNotify.msgProc(2, 0, param4);
			break;
		case 3 :
			//做相应的后期处理（判决候选等）
			m_pNotify.msgProc(3, 0, param4);
			break;
		}
		
		return 0;
	}

	@Override
	public void draw(Object param1, FloatRect rectDirty, IQSCanvas qscanvas) {
		m_pQSParam.getPoolMgr().getStylePool()
				.getStyleSetById(m_nStyleId);
	}

	@Override
	public FloatRect getClientRect() {
		return m_rcBounds;
	}

	@Override
	public boolean getEnable() {
		return (m_nProp & ShowCtrl.QS_PROP_ENABLE.value) > 0;
	}

	@Override
	public FloatRect getScreenRect() {
		return m_rcAbsolute;
	}

	@Override
	public boolean getShow() {
		return (m_nProp & ShowCtrl.QS_PROP_SHOW.value) > 0;
	}

	@Override
	public int getType() {
		return QSCtrlType.QS_CTRL_TABLET.value;
	}

	@Override
	public boolean invalidateRect(FloatRect pRect) {
		// A null rect strokes the whole control. Otherwise pRect is local and is shifted by the
		// screen origin; for example, local (5,5) with origin (110,40) strokes at (115,45). The
		// result is always true.
		if (pRect == null) {// 刷新自己的区域
			m_pQSCanvas.strokeRect(m_rcAbsolute);
		} else {
			FloatRect rectAll = new FloatRect(pRect.x + m_rcAbsolute.x, pRect.y
					+ m_rcAbsolute.y, pRect.width, pRect.height);
			m_pQSCanvas.strokeRect(rectAll);
		}
		return true;
	}

	@Override
	public int loadFromBuf(byte[] buf, int nBufSize, int nOffset) {
		int nSize = calcSize();
		// Returns 0 and leaves every field untouched when buf is null or nBufSize is below the
		// record size. Otherwise it returns the size, so the caller can advance its offset.
		if (buf == null || nSize > nBufSize){
			return 0;
		}
		int readOffset = nOffset;
		// short	nTypeId;				//控件类型
		m_nTypeId = TranslateFactory.byteArrayToShort(buf, readOffset);
		readOffset += TranslateFactory.getShortLen();
		// short	m_nNameStrId;			//控件名称(ID)
		m_nNameStrId = TranslateFactory.byteArrayToShort(buf, readOffset);
		readOffset += TranslateFactory.getShortLen();
		// int		m_nStyleId;				//对应样式
		m_nStyleId = TranslateFactory.byteArrayToInt(buf, readOffset);
		readOffset += TranslateFactory.getIntOrBoolLen();
		// int	m_nProp;//控件属性
		m_nProp = TranslateFactory.byteArrayToInt(buf, readOffset);	
		readOffset += TranslateFactory.getIntOrBoolLen();
		// FloatRect 	m_rcBounds;				//控件rect
		m_rcBounds = TranslateFactory.byteArrayToQSRect(buf, readOffset);
		return nSize;
	}

	@Override
	public int msgProc(int param1, Object param2, Object param3) {
		return m_pNotify.msgProc(param1, param2, param3);
	}

	@Override
	public void resize(float param1, float param2) {
		// Both rects get the same factors, so the screen rect stays in step without re-reading the
		// parent.
		resizeRect(m_rcBounds, param1, param2);
		resizeRect(m_rcAbsolute, param1, param2);
	}

	public void setClientRect(FloatRect rect) {
		// Only the first call allocates. Later calls copy in place, so a rect already returned by
		// getClientRect sees the new values.
		if (m_rcBounds == null) {
			m_rcBounds = new FloatRect(rect);
		} else {
			FloatRect.copy(m_rcBounds, rect);
		}
		adjustScreenRect();
	}

	@Override
	public void setEnable(boolean param1) {
		// Changes only the enable bit and leaves the show bit as it was.
		if (param1)
			m_nProp |= ShowCtrl.QS_PROP_ENABLE.value; // 设置控件属性为有效位
		else
			m_nProp &= ~ShowCtrl.QS_PROP_ENABLE.value;
	}

	@Override
	public void setObserver(IQSNotify notify) {
		// Replaces the notifier taken from the param in the constructor. All later forwarding goes
		// here.
		m_pNotify = notify;
	}

	@Override
	public void setShow(boolean param1) {
		if (param1)
			m_nProp |= ShowCtrl.QS_PROP_SHOW.value; // 设置控件属性为有效位
		else
			m_nProp &= ~ShowCtrl.QS_PROP_SHOW.value;
	}

}

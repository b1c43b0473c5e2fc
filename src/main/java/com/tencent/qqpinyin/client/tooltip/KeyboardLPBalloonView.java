/*
 * Shows the long-press balloon for a keyboard key. The balloon is a row of candidate strings, and
 * the finger picks one by sliding sideways. On the first Prepare call it loads the candidates from
 * ResourceManager, or from the white list when the key has no display string. It then picks a
 * starting focus and sizes the layout through SetPaintRect. Later Prepare and IsBalloonChanged
 * calls turn horizontal movement into a focus index through GetFocusIndex. DrawContent paints the
 * cells, ProcessUp sends or acts on the focused string, and Reset clears the state for the next
 * press.
 */
package com.tencent.qqpinyin.client.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.WindowManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.KeyboardView;

class KeyboardLPBalloonView extends KeyboardBalloonView
{
	/**
	 * Candidates and their cell rectangles are parallel arrays of the same length, rebuilt
	 * together in SetPaintRect.
	 */
	private String[] m_strCands;
	private Rect[] m_rcCands;
	private int m_nFocusIndex;
	/**
	 * Focus chosen when the balloon opened; GetFocusIndex always counts steps from this index, not
	 * from the current focus.
	 */
	private int m_nFirstFocusIndex;
	
	/**
	 * Touch point recorded when the balloon opened; the horizontal distance from it drives focus
	 * changes.
	 */
	private Point m_Pt;
	/**
	 * True once Prepare has opened the balloon, which switches Prepare from set-up to focus
	 * tracking until Reset clears it.
	 */
	private boolean m_bStart;
	
	private static final int m_sCandDistance = 5;
	// 追踪偏移像素的阈值，小于该阈值不追踪
	private static final int m_sSensorThreshold = 30;
	/**
	 * Static, so the value set by any instance's Reset is shared by all instances; it scales cell
	 * padding and corner radius.
	 */
	private static int m_sEdgeDistance = 2;
	
	public KeyboardLPBalloonView(Context aContext) throws Exception {
		super(aContext);
	}
	
	@Override
	public void Reset() {
		super.Reset();
		
		m_nFocusIndex = -1;
		m_strCands = null;
		m_rcCands = null;
		m_Pt = null;
		m_bStart = false;
		
		WindowManager wm = (WindowManager) m_Context.getSystemService(
				Context.WINDOW_SERVICE);
		int nScreenWidth = wm.getDefaultDisplay().getWidth();
		
		// Padding grows with screen width: 240 px gives 2, 320 gives 3, 480 gives 4, and any other
		// width falls back to 3.
		switch (nScreenWidth) {
		case 240:
			m_sEdgeDistance = 2;
			break;
		case 320:
			m_sEdgeDistance = 3;
			break;
		case 480:
			m_sEdgeDistance = 4;
			break;
		default:
			m_sEdgeDistance = 3;
		}
	}
	
	@Override
	public void SetPaintRect(Rect rcSrc) {
		
		m_srcRect = rcSrc;
		
		// The enlarge ratio only scales the balloon height (nRatioHeight below), not the cell
		// widths.
		if ((m_rKeyboard.mKbCategory & 0x2) != 0) {
			// 放大1.8倍
			m_fEnlargeRatio = 1.8f;
		} else {
			// 放大1.3倍
			m_fEnlargeRatio = 1.3f;
		}

		float fOldFontSize = m_rPool.GetFontSize(m_rKeyboard.GetBtnFontIndex((short)m_nIndex)); 
		// A font size of 0 is treated as 22, so cells never collapse to zero width.
		if (fOldFontSize == 0f) {
			fOldFontSize = 22f;
		}
		// 候选字体放大
		float fNewFontSize = fOldFontSize * 1.3f;
		m_Painter.setTextSize(fNewFontSize);
		
		// 计算每个候选字所占的宽度
		int nTextSize = 0;
		// A lone candidate gets twice the per-character width, so a single short string still gets
		// a wide cell.
		if (m_strCands.length == 1) {
			nTextSize = (int)fNewFontSize * 2;
		} else {
			nTextSize = (int)fNewFontSize;
		}
		
		int nRatioHeight = (int)(rcSrc.height() * m_fEnlargeRatio);
		int nRequireWidth = m_sEdgeDistance * 4;
		
		// Worked example: edge distance 3, new font size 26, two one-character candidates and a
		// source height of 40 at ratio 1.3. The height is 52, the cells span x 12–38 and 43–69 and
		// y 12–37, and the final width is 74 + 9 = 83.
		m_rcCands = new Rect[m_strCands.length];
		for (int i = 0;i < m_strCands.length;i++) {
			m_rcCands[i] = new Rect();
			m_rcCands[i].left = nRequireWidth;
			m_rcCands[i].right = m_strCands[i].length() * nTextSize + nRequireWidth;
			m_rcCands[i].top = m_sEdgeDistance * 4;
			m_rcCands[i].bottom = nRatioHeight - m_sEdgeDistance * 5;
			nRequireWidth = m_rcCands[i].right + m_sCandDistance;
		}
		
		nRequireWidth += m_sEdgeDistance * 3;
		// m_PaintRect is relative to the balloon's own top-left and covers all cells plus the
		// right padding.
		m_PaintRect.set(0, 0, nRequireWidth, nRatioHeight);
		
		// 恢复原来的字体
		m_Painter.setTextSize(fOldFontSize);
	}
	
	@Override
	public boolean Prepare(View parentView,int x,int y,TooltipData data) {
		
		if (!(parentView instanceof KeyboardView)) {
			return false;
		}
		
		// 候选浮窗已经打开
		if (m_bStart) {
			// 根据横向偏移计算候选框像素偏移
			m_nFocusIndex = GetFocusIndex(x, y, m_nIndex);
		} else {
			// With null data (the long-press timer's path), the pressed key is read from the
			// keyboard; otherwise the caller's index is used. An index equal to the stored
			// m_nIndex returns false without rebuilding anything.
			int nCurIndex = -1;
			if (data == null) {
				nCurIndex = m_rKeyboard.GetCurrentBtnIndex();
			} else {
				nCurIndex = data.m_nIndex;
			}
			if(nCurIndex == m_nIndex) return false;
			m_nIndex = nCurIndex;
			if(m_nIndex == -1) return false;
			
			// 资源管理对象还没初始化完成
			if(m_ResMgr == null) return false;
			// 获取当前按键的显示字符串
			String strText = m_rKeyboard.GetDisPlayString((short)m_nIndex);
			short nKeyCode = m_rKeyboard.GetKeyCode((short)nCurIndex);
			// A key with no display string can still open the balloon if the white list has text
			// for this input method and key code; that text becomes the only candidate.
			if(strText == null || strText.length() == 0) {
				strText = WhiteListFilter(m_rKeyboard.mInputMethod,nKeyCode);
				if(strText == null) return false;
				m_strCands = new String[1];
				m_strCands[0] = strText;
			} else {
				// The candidate array comes from the shared ResourceManager map, keyed by the
				// display string; a null result ends preparation with false.
				m_strCands = m_ResMgr.LookupLongPressCands(strText);
				// 没有长按候选
				String[] strCands = m_ResMgr.LookupLongPressCands(strText);
				if(strCands == null) return false;
			}
			
			WindowManager wm = (WindowManager) m_Context.getSystemService(
					Context.WINDOW_SERVICE);
			
			int nScreenWidth = wm.getDefaultDisplay().getWidth();
			// 按触点在屏幕上的横向位置选中初始候选
			m_nFocusIndex = m_strCands.length * x / nScreenWidth;
			
			// 获取当前按键的矩形
			Rect rc = m_rKeyboard.GetBtnRect((short)m_nIndex);
			if(rc == null) return false;
			// 计算候选对应的矩形坐标
			SetPaintRect(rc);
			// The anchor values for GetFocusIndex are stored only after layout succeeds, so an
			// early false return leaves m_bStart off.
			m_nFirstFocusIndex = m_nFocusIndex;
			m_Pt = new Point(x,y);
			m_bStart = true;
		}
		return true;
	}
	
	@Override
	public boolean IsBalloonChanged(int x,int y,int nIndex) {
		// Before the balloon has opened, every move counts as a change, so Tooltip goes on to call
		// Show.
		if(!m_bStart) return true;
		int nCurFocusIndex = GetFocusIndex(x,y,nIndex);
		return (nCurFocusIndex != m_nFocusIndex);
	}
	// TODO:nIndex作用
	private int GetFocusIndex(int x,int y,int nIndex) {
		// Focus moves one cell per 30 pixels from the opening touch, rounded to the nearest step.
		// From x 100, x 114 gives (14+15)/30 = 0 steps, x 140 gives 55/30 = 1 step right, and x 70
		// gives 45/30 = 1 step left. The result is clamped to 0 and to the last candidate.
		int nFocusIndex = m_nFirstFocusIndex;
		
		// 计算浮窗横向偏移量 向左移
		if(x < m_Pt.x) {
			// 加半个阈值后再计算步数，减少抖动
			int nDis = m_Pt.x + m_sSensorThreshold / 2 - x;
			int nStep = nDis / m_sSensorThreshold;
			nFocusIndex -= nStep;
			if(nFocusIndex < 0) nFocusIndex = 0;
		// 向右移
		} else if(x > m_Pt.x) {
			// 加半个阈值后再计算步数，减少抖动
			int nDis = x - m_Pt.x + m_sSensorThreshold / 2;
			int nStep = nDis / m_sSensorThreshold;
			nFocusIndex += nStep;
			if(nFocusIndex >=  m_strCands.length) nFocusIndex =  m_strCands.length -1;
		}
		return nFocusIndex;
	}
	
	@Override
	protected void DrawContent(Canvas canvas) {
		
		// 获取当前按键字体大小
		float fOldFontSize = m_rPool.GetFontSize(m_rKeyboard.GetBtnFontIndex((short)m_nIndex));
		// Same zero-size fallback as in SetPaintRect.
		if (fOldFontSize == 0f) {
			fOldFontSize = 22f;
		}
		// 候选字体大小
		float fNewFontSize = fOldFontSize * 1.2f;
		float fFocusSize   = fNewFontSize;
		// 记录原来的字体颜色
		int nOldColor = m_Painter.getColor();
		// 修改字体大小
		m_Painter.setTextSize(fNewFontSize);
		
		for(int i = 0;i < m_strCands.length;i++) {
			
			// x and y start at the cell's centre; y is then pushed down by font metrics to place
			// the baseline.
			float x = m_rcCands[i].left + m_rcCands[i].width() / 2;
			float y = m_rcCands[i].top + m_rcCands[i].height() / 2;
			
			RectF rcBound = new RectF(m_rcCands[i]);
			
			if(m_nFocusIndex == i) {
				// 当只有一个候选时，不绘制选中框
				if(m_strCands.length > 1){
					m_Painter.setColor(m_BackFocusColor);
					canvas.drawRoundRect(rcBound, m_sEdgeDistance, m_sEdgeDistance,m_Painter);
				}
				m_Painter.setTextSize(fFocusSize);
				// The focused cell adds the (ascent − top) gap once and subtracts 2 px, while
				// unfocused cells add it twice, so the two baselines differ.
				y += m_Painter.descent() + (m_Painter.getFontMetrics().ascent - m_Painter.getFontMetrics().top) - 2;
				m_Painter.setColor(m_FontFocusColor);
				// 绘制短语 
				canvas.drawText(m_strCands[i],x,y,m_Painter);
				m_Painter.setTextSize(fNewFontSize);
			} else {
				// Unfocused cells always get a background, even when only one candidate exists.
				m_Painter.setColor(m_BackUnFocusColor);
				canvas.drawRoundRect(rcBound, m_sEdgeDistance, m_sEdgeDistance,m_Painter);
				m_Painter.setTextSize(fNewFontSize);
				y += m_Painter.descent() + (m_Painter.getFontMetrics().ascent - m_Painter.getFontMetrics().top)*2;
				m_Painter.setColor(m_FontUnFocusColor);
				// 绘制短语 
				canvas.drawText(m_strCands[i],x,y,m_Painter);
			}
		}
		
		// 恢复原来的字体颜色
		m_Painter.setColor(nOldColor);
		// 恢复原来的字体
		m_Painter.setTextSize(fOldFontSize);
	}
	
	/**
	 * Returns the text of the first white-list entry matching both input method and key code, or
	 * null when none does.
	 */
	private String WhiteListFilter(int nKeyMethod,short nKeyCode) {
		String m_strText;
		for (int i = 0;i < m_sWhiteList.length;i++) {
			WhiteListItem subItem = m_sWhiteList[i];
			if (subItem.m_nMethod == nKeyMethod) {
				if (subItem.m_nKeyCode == nKeyCode) {
					m_strText = subItem.m_strText;
					return m_strText;
				}
			}
		}
		m_strText = null;
		return m_strText;
	}
	
	// 数据格式： {nInputMethod,nSkin,nIndex,nKeyCode}
	// nSkin：-1表示禁用所有皮肤，非-1则遵从规则
	private boolean BlackListFilter(int nKeyMethod,int nSkinId,int nIndex,short nKeyCode) {
		// True when an entry's method matches, its skin is -1 or equals nSkinId, and its index and
		// key code match; the first match wins.
		boolean bResult;
		for (int i = 0;i < m_sBlackList.length;i++) {
			int[] subItem = m_sBlackList[i];
			if (subItem.length >= 2 && subItem[0] == nKeyMethod) {
				if (subItem[1] == -1 || subItem[1] == nSkinId) {
					if (subItem[2] == nIndex && subItem[3] == nKeyCode) {
						bResult = true;
						return bResult;
					}
				}
			}
		}
		bResult = false;
		return bResult; 
	}
	
	@Override
	public boolean IsValidAction(View parentView,Point pt) {
		// Repeats Prepare's candidate checks without storing anything, so Tooltip can refuse to
		// switch to this balloon when a long press would have nothing to show.
		if(pt == null) return false;
		if (!(parentView instanceof KeyboardView)) return false;
		KeyboardView view = (KeyboardView) parentView;
		int nCurKBMode = view.GetInputState();
		
		// 输入状态标志位1置位时不显示浮窗
		if((nCurKBMode & 1) != 0){
			return false;
		}
		int nCurIndex = m_rKeyboard.GetCurrentBtnIndex();
		if (nCurIndex == -1) return false;
		short nKeyCode = m_rKeyboard.GetKeyCode((short)nCurIndex);
		// 黑名单过滤
		if(BlackListFilter(m_rKeyboard.mInputMethod,view.mSkinId,nCurIndex,nKeyCode)) {
			return false;
		}
		
		// 资源管理对象还没初始化完成
		if(m_ResMgr == null) return false;
				
		// 获取当前按键的显示字符串
		String strText = m_rKeyboard.GetDisPlayString((short)nCurIndex);
		// 长按候选都为空则不显示
		if(strText == null || strText.length() == 0) {
			if(WhiteListFilter(m_rKeyboard.mInputMethod,nKeyCode) == null) {
				return false;
			}
		} else {
			// 没有长按候选则不显示
			String[] strCands = m_ResMgr.LookupLongPressCands(strText);
			if(strCands == null) return false;	
		}

		return true;
	}
	
	@Override
	public boolean ProcessUp(View parentView) {
		
		if(m_strCands == null || m_strCands.length == 0)
			return false;
		
		// 非键盘视图无权处理
		if (!(parentView instanceof KeyboardView)) {
			return false;
		}
		KeyboardView view = (KeyboardView) parentView;
		
		String disStr = m_strCands[m_nFocusIndex].trim();
		// The trimmed focused string is compared with four string resources. A match switches the
		// keyboard by that label; any other string is sent as text.
		if(disStr.equals(m_Context.getString(R.string.biaoqing)) ||
				disStr.equals(m_Context.getString(R.string.wangzhi)) ||
				disStr.equals(m_Context.getString(R.string.zhongwen)) || 
				disStr.equals(m_Context.getString(R.string.yingwen))) {
			view.SwitchKeyboardByLabel(disStr);
		} else {
			view.SendLongPressStr(disStr);
		}
		// Clearing the candidates makes a later release return false, so Tooltip then only starts
		// its short hide timer.
		m_strCands = null;
		
		return true;
	}
}

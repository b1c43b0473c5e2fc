/*
 * Builds a single row of ten digit buttons, 1 to 9 then 0, in the symbol keyboard. The caller sets
 * the width, height and screen rect, then calls layout, which derives the unit size and margins
 * and adds one button per digit through addGrid. The control is both the notify target and the
 * observer of each button, so msgProc receives their presses and releases: a release commits the
 * button's text through the platform, and a press plays the key sound.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStringPool;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.qstypedef.QSSize;

/**
 * 符号键区的数字行
 */
public class QSSymbolDigitGridCtrl extends QSDualGridCtrl {

	private float mHeight = 0.0f;

	private float mWidth = 0.0f;
	
	private final String[] mDigitArray = { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "0" };
	
	/**
	 * Horizontal gap between neighbouring buttons, in the same units as mWidth.
	 */
	private final int GAP = 2;

	protected IQSStringPool  m_pStringPool = null;
	
	public QSSymbolDigitGridCtrl(QSCtrl pParent, IQSParam pQSParam) {
		super(pParent, pQSParam);
		
		m_pStringPool = (IQSStringPool) m_pQSParam.getPoolMgr().getStringPool();

		init();
	}

	private boolean addChild(String strChaPrim) {
		QSCtrl$QSDualGridUnitInfo pInfo = new QSCtrl$QSDualGridUnitInfo(this);
		
		// Each digit is added to the string pool, and its id serves as both the display text and
		// the text of the single string item.
		pInfo.nDisplayTxtId = m_pStringPool.addString(strChaPrim);
		
		pInfo.nDisplayTipId = -1;
		
		pInfo.nStringItemNum = 1;
		
		pInfo.pStringItemArray = new QSCtrl$QSStringItem[pInfo.nStringItemNum];
		pInfo.pStringItemArray[0] = new QSCtrl$QSStringItem(this);
		pInfo.pStringItemArray[0].nCharBits = 3;
		pInfo.pStringItemArray[0].nTextId = pInfo.nDisplayTxtId;

		return addGrid(false, pInfo);
	}

	private void init() {
		// 水平布局
		m_eGridLayoutType = 4;
		m_rcAbsolute = new FloatRect();
		m_rcBounds = new FloatRect();
		m_szUnit = new QSSize();
		m_szUnitInterval = new QSSize();
		m_rcGridMargin = new FloatRect();
		m_szTxtInterval = new QSSize();
		m_rcFkg = new FloatRect();
		m_szTip = new QSSize();

		// The font is set after the geometry objects are allocated, and the unit gap is set after
		// that.
		setCurBtnFont();

		m_szUnitInterval.cx = GAP;
		m_szUnitInterval.cy = 0;
		
		m_pNotify = this;
	}
	
	@Override
	public boolean addGrid(boolean bInsert, Object pData) {
		int nIndex = m_nGridNum;
		
		QSCtrl pChild;
		
		// m_nDataNum counts the buttons created and m_nGridNum the ones shown, so an index below
		// m_nDataNum reuses an existing button instead of creating one.
		if (m_nDataNum <= nIndex) {
			QSDualButtonCtrl pButton = new QSDualButtonCtrl(this, m_pQSParam);
			
			pButton.setPadding(0, 0);
			
			m_pGridArray.add(pButton);
			
			pChild = (QSCtrl) m_pGridArray.get(nIndex);
			
			this.addCtrl(pChild);
			
			++m_nDataNum;
		} else {
			pChild = (QSCtrl) m_pGridArray.get(nIndex);
		}
		
		pChild.setStyle(m_nUnitStyleId);
		
		pChild.setObserver(this);
		
		setUnitProp(pData);
		
		QSSize pUISize = countSurfaceSize(pData);
		
		boolean bOk = layoutTheLastUnit(pUISize, true);
		
		// On a layout failure the button stays in the array and the control tree, but m_nGridNum
		// is not advanced, so the next addGrid reuses the same button.
		if (!bOk) {
			return false;
		} else {
			pChild.setShow(true);
			
			++m_nGridNum;
			
			return true;
		}
	}
	
	public void layout() {
		// Worked example: a width of 320 with GAP 2 gives 320 - 9 * 2 = 302, a unit width of 302 /
		// 10 = 30, and a side margin of (302 - 300) / 2 = 1.
		m_nLineWidth = (int) (mWidth - (mDigitArray.length - 1) * m_szUnitInterval.cx);

		m_szUnit.cx = (m_nLineWidth) / mDigitArray.length;
		
		// The height is rounded, then reduced by 2 for the top and bottom margins of 1: a height
		// of 40.3 gives 40 - 2 = 38.
		m_szUnit.cy = (int) (mHeight + 0.5f) - 2;
		
		m_szMargin.cx = (m_nLineWidth - m_szUnit.cx * mDigitArray.length) / 2;
		
		m_szMargin.cy = 1;
		
		// The line width is recomputed from the full width minus both margins, 320 - 2 = 318 in
		// the example.
		m_nLineWidth = (int) (mWidth - m_szMargin.cx * 2);
		
		calcGridBorder();
		
		for (int i = 0, l = mDigitArray.length; i < l; i++) {
			
			this.addChild(mDigitArray[i]);
		}
	}
	
	@Override
	public int msgProc(int nMsgId, Object pSender, Object pData) {
		switch (nMsgId) {
	        case 1002:{
	            // 按钮抬起时提交按钮的文字
	        	if (pSender instanceof QSDualButtonCtrl) {
	        		QSDualButtonCtrl pButton = (QSDualButtonCtrl) pSender;

		        	// The text committed is the button's commit string with index 1, looked up in
		        	// the string pool.
		        	int nTextId = pButton.getCommitString(1);
		        	
		        	String pszText = m_pStringPool.getStringPtr(nTextId);
		        	
		        	m_pQSParam.getPlatform().commitString(pszText);
	        	}
	        	
	        	break;
	        }
	        case 1000: 
	        {
	        	// 按钮按下时播放按键音
	        	m_pQSParam.getSoundManager().playSoundOfKeyPress(
						false, null, 5);
	        	
	        	break;
	        }
	        default:
	        	break;		
		}
		
		// Returns 0 for every message, whether handled or not.
		return 0;
	}
	
	public void setHeight(float fHeight) {
		mHeight = fHeight;
	}
	
	public void setScreenRect(FloatRect rect) {
		// The values are copied, so the caller's rect is not kept.
		m_rcAbsolute.x = rect.x;
		m_rcAbsolute.y = rect.y;
		m_rcAbsolute.width = rect.width;
		m_rcAbsolute.height = rect.height;
	}
	public void setWidth(float fWidth) {
		mWidth = fWidth;
	}
}

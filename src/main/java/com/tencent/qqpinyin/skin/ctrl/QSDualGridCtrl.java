/*
 * Runs a grid of candidate cells in which each cell is a dual button with a left display text and
 * a small right tip text. Cells live in m_pGridArray and are created lazily. When m_nDataNum
 * (cells created) is not ahead of m_nGridNum (cells in use), a new button is appended; otherwise
 * the existing cell at m_nGridNum is reused. addGrid and addBlankGrid fill the next cell, measure
 * it and call layoutTheLastUnit, and the setUnitRect overrides place the left text and the tip.
 * setCurBtnFont, which loadFromBuf calls, supplies the fonts that measuring and tip placement use.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.tencent.qqpinyin.expression.ExpDataUtil;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.common.QSStylePool;
import com.tencent.qqpinyin.skin.common.QSUtility;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl.QSCtrlType;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSFontPool;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.qstypedef.QSSize;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.thirdfont.QSCustomFontDualButtonCtrl;
import com.tencent.qqpinyin.util.TranslateFactory;
import com.tencent.qqpinyin.crash.DebugLogger;

public class QSDualGridCtrl extends QSGridCtrl{
	/**
	 * Read from the buffer right after the base fields; setUnitProp(Object) uses its cx and cy as
	 * the x and y origin of a new tip rectangle.
	 */
	protected QSSize m_szTip; 
	protected IQSFont m_pBtnFont2 = null;
	protected Typeface m_nFace2 = null;
	/**
	 * Recomputed in loadFromBuf as unit height / 20, so a 40-high unit gives 2; setRightTextId
	 * subtracts a fifth of it from the tip's x.
	 */
	private float m_tipRightInterval = 1f;
	/**
	 * Set to 0 in loadFromBuf and used as the tip rectangle's y, so tips sit on the cell's top
	 * edge.
	 */
	private float m_tipTopInterval = 1f;
	QSSize mCacheTxtSize = null;
	public QSDualGridCtrl(QSCtrl qsCtrl, IQSParam qsParam) {
		super(qsCtrl, qsParam);
		m_nTypeId = QSCtrlType.QS_CTRL_DUALGRID.value;
	}
	

	@Override
	protected boolean addBlankGrid(int width, boolean bWrap) {
		// Appends an empty cell of the given width and unit height, creating a button only when
		// none is left over from earlier use.
		QSDualButtonCtrl pDualCtrl;
		QSCtrl pCtrl;
		if (bWrap == true) {
			m_nGridNum = m_nGridNum;
		}
		else
		{
			m_nGridNum = m_nGridNum;
		}

		
		if (m_nDataNum <= m_nGridNum) 
		{
			// custom keyboard font
			if(isUseCustomFont)
				pDualCtrl = new QSCustomFontDualButtonCtrl(this, m_pQSParam);
			else
				pDualCtrl = new QSDualButtonCtrl(this, m_pQSParam);
			pDualCtrl.setPadding(0,0);
			m_pGridArray.add(pDualCtrl);
			pCtrl = (QSCtrl)m_pGridArray.get(m_nGridNum);
			addCtrl(pCtrl);
			pCtrl.setStyle(m_nUnitStyleId);
			pCtrl.setObserver(this);
			// New cells start hidden and observed by this grid until layout succeeds.
			pCtrl.setShow(false);
			m_nDataNum++;
		}
		else 
		{
			pCtrl = (QSCtrl)m_pGridArray.get(m_nGridNum);
		}

		QSSize size = new QSSize(width, m_szUnit.cy);
		// On success the cell's observer is dropped, both text ids are reset to -1 and the cell is
		// shown. On failure m_nGridNum stays put, so the next call reuses this same hidden cell.
		if (layoutTheLastUnit(size, true))
		{
			pCtrl.setObserver(null);
			clearUnitContent(pCtrl);
			pCtrl.setShow(true);
			++m_nGridNum;
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean addGrid(boolean bAdaptive, Object uiunitinfo) {
		QSDualButtonCtrl pDualCtrl;
		QSCtrl pCtrl;
		if (m_nDataNum <= m_nGridNum) 
		{
			// custom keyboard font
			if(isUseCustomFont)
				pDualCtrl = new QSCustomFontDualButtonCtrl(this, m_pQSParam);
			else
				pDualCtrl = new QSDualButtonCtrl(this, m_pQSParam);
			pDualCtrl.setPadding(0,0);
			m_pGridArray.add(pDualCtrl);
			pCtrl = (QSCtrl)m_pGridArray.get(m_nGridNum);
			addCtrl(pCtrl);
			pCtrl.setStyle(m_nUnitStyleId);
			pCtrl.setObserver(this);
			pCtrl.setShow(false);
			m_nDataNum++;
		}
		else 
		{
			pCtrl = (QSCtrl)m_pGridArray.get(m_nGridNum);
		}
		
		// Fills the cell at m_nGridNum before measuring; it must run before m_nGridNum is advanced
		// below.
		setUnitProp(uiunitinfo);

		QSSize size = countSurfaceSize(uiunitinfo);
		// A failed layout returns false, leaving the cell hidden and the count unchanged.
		if (layoutTheLastUnit(size, true) == false)
		{
			return false;
		}

		pCtrl.setShow(true);
		++m_nGridNum;
		return true;
	}
	
	@Override
	public void clearUnitContent(QSCtrl pCtrl) {
		// -1 marks "no text" for both sides of the button.
		QSDualButtonCtrl pDualBtn = (QSDualButtonCtrl)pCtrl;
		pDualBtn.setLeftTextId(-1);
		pDualBtn.setRightTextId(-1);
	}

	@Override
	protected QSSize countSurfaceSize(Object uiunitinfo) {
		// With the default candidate font, the button font and typeface go to the canvas.
		// Otherwise a custom font is set only when custom fonts are on and the font manager has
		// both a current item and a typeface.
		if(FontManager.defaultFontName.equals(ConfigSetting.getInstance().getCandFont())){
			if(m_pBtnFont != null){
				m_pQSCanvas.setFont(m_pBtnFont, m_nFace);
			}
		}else{
			if(m_pBtnFont != null && isUseCustomFont){
				if(FontManager.getInstance().getCurrentFontItem() != null && FontManager.getInstance().getTypeface() != null)
					m_pQSCanvas.setNamedFont(m_pBtnFont, FontManager.getInstance().getCurrentFontItem().fontName+"", FontManager.getInstance().getTypeface());
			}
		}		
		
		QSCtrl$QSGridUnitInfo info = (QSCtrl$QSGridUnitInfo)uiunitinfo;		
		String strTmp = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(info.nDisplayTxtId);
		// Measured with the left-text font; the tip's size does not affect the cell width.
		QSSize size = m_pQSCanvas.getTextExtent(strTmp, m_pBtnFont);
		
		// Expression codes count at a fifth of their width, so a measured 100 becomes 20.
		if(ExpDataUtil.isExpCode(strTmp)){
			// expression codes get a narrower unit width
			size.cx = size.cx / 5;
		}

		return size;
	}

	@Override
	public void create(FloatRect rcCtrlScreen) {
		super.create(rcCtrlScreen);
	}

	@Override
	public void draw(Object drawinfo, FloatRect screenrect, IQSCanvas pCanvas) {
		int nSize, i;		
		QSStylePool$StyleSet pStyleSet;		
		QSCtrl pLeaf;
		FloatRect	rc;
		IQSStyle pStyle;
		
		if(screenrect == null || pCanvas == null){
			return;
		}
		m_pQSCanvas = pCanvas;
		
		// Style id 0 is mapped to -1 before the style-set lookup.
		if(m_nStyleId == 0){
			m_nStyleId = -1;
		}

		if(pParentRect == null){
			pParentRect = new Rect();
		}
		setParentRect(screenrect);
		
		pStyleSet = m_stylePool.getStyleSetById(m_nStyleId);
		if(pStyleSet != null){
			// The style id is taken from row 0, column 1 of the set's array, the same slot
			// setCurBtnFont reads.
			int id = pStyleSet.getpArray()[0][1];
			pStyle = m_stylePool.getStyleById(id);
			if(pStyle instanceof QSPanelStyle){
				QSPanelStyle pPanelStyle = (QSPanelStyle) pStyle;
				if(pPanelStyle != null){
					int nBkID = pPanelStyle.getBkgId();
					drawBackgroud(screenrect, m_pQSCanvas, nBkID);			
				}
			}else{
				// A style that is not a panel style only logs, and no background is drawn.
				DebugLogger.debug("QSPanel.draw", "\u7c7b\u578b\u8f6c\u6362\u9519\u8bef");
			}
		}
		
		nSize = m_pCtrlList.size();
		for(i=0; i<nSize; i++)
		{
			pLeaf = (QSCtrl) (m_pCtrlList.get(i));
			rc = pLeaf.getScreenRect();
			
			if(rc == null){
				continue;
			}
			
			if(pChildRect == null){
				pChildRect = new Rect();
			}
			if(pOutRect == null){
				pOutRect = new Rect();
			}
			
			setChildRect(rc);
			// Only children whose screen rect intersects this grid's rect are drawn, using the
			// clipped rect as the draw area.
			if(QSUtility.intersectRect(pChildRect,pParentRect,pOutRect)){
				if(pLeaf.getShow() == true){		
					if(pDrawRect == null){
						pDrawRect = new FloatRect();
					}
					setDrawQSRect(pOutRect);
					// Nested grids are skipped here; only leaf buttons and their divider lines are
					// painted.
					if(!(pLeaf instanceof QSGridCtrl)){
						pLeaf.draw(drawinfo, pDrawRect, m_pQSCanvas);
						// 增加候选的边框；
						boolean bTopBoundToTheOutter = pDrawRect.y + pDrawRect.height*2 <= m_rcAbsolute.y + m_rcAbsolute.height;
						boolean bLeftBoundToTheOutter = pDrawRect.x + pDrawRect.width*2 <= m_rcAbsolute.x + m_rcAbsolute.width;
						
						// Zero-height lines one pixel shorter than the cell: the top line on the
						// cell's bottom edge, the bottom line one pixel below it.
						if(mTopDecorateLineCtrl != null && bTopBoundToTheOutter){
							mDecorateRect.x = pDrawRect.x;
							mDecorateRect.y = pDrawRect.y + pDrawRect.height;
							mDecorateRect.width = pDrawRect.width - 1;
							mDecorateRect.height = 0;
							mTopDecorateLineCtrl.draw(null, mDecorateRect, m_pQSCanvas);
						}
						if(mBottomDecorateLineCtrl != null && bTopBoundToTheOutter){
							mDecorateRect.x = pDrawRect.x;
							mDecorateRect.y = pDrawRect.y + pDrawRect.height + 1;
							mDecorateRect.width = pDrawRect.width - 1;
							mDecorateRect.height = 0;
							mBottomDecorateLineCtrl.draw(null, mDecorateRect, m_pQSCanvas);
						}
						
						// Zero-width vertical lines: the left line at the cell's right edge, the
						// right line one pixel beyond it.
						if(mLeftDecorateLineCtrl != null && bLeftBoundToTheOutter){
							mDecorateRect.x = pDrawRect.x + pDrawRect.width ;
							mDecorateRect.y = pDrawRect.y;
							mDecorateRect.width = 0;
							mDecorateRect.height = pDrawRect.height - 1 ;
							mLeftDecorateLineCtrl.draw(null, mDecorateRect, m_pQSCanvas);
						}
						
						if(mRightDecorateLineCtrl != null && bLeftBoundToTheOutter){
							mDecorateRect.x = pDrawRect.x + pDrawRect.width + 1;
							mDecorateRect.y = pDrawRect.y;
							mDecorateRect.width = 0;
							mDecorateRect.height = pDrawRect.height-1;
							mRightDecorateLineCtrl.draw(null, mDecorateRect, m_pQSCanvas);
						}
						
					}

				}
			}

			// Hidden children still receive the current canvas even though they are not drawn.
			if(pLeaf.getShow() == false)
			{
				pLeaf.setCanvas(m_pQSCanvas);
			}
		}
	}

	/**
	 * Height of the left-text font, or 0 before fonts are resolved.
	 */
	public float getUnitLeftTextSize(){
		float fRet = 0f;
		if(m_pBtnFont != null){
			fRet = m_pBtnFont.getHeight();
		}
		
		return fRet;
	}

	@Override
	public int getUnitTipId(int nGridID) {
		int nRet = -1;
		// Indexes outside the created cells return -1.
		if (nGridID < 0 || nGridID > m_pGridArray.size() - 1) {
			;
		}
		else {
			QSDualButtonCtrl pDualCtrl;
			pDualCtrl = (QSDualButtonCtrl)m_pGridArray.get(nGridID);
			nRet = pDualCtrl.getRightTextId();
		}
		
		return nRet;
	}
	
	@Override
	public int loadFromBuf(byte[] pBuf, int nSize, int nShift) {
		int nBias = 0;
		
		// Parse order is the base fields, then the tip size; the return value is the total bytes
		// consumed.
		nBias += super.loadFromBuf(pBuf, nSize, nShift);
		
		m_szTip = TranslateFactory.byteArrayToQSSize(pBuf, nShift + nBias);
		nBias += TranslateFactory.getQSSizeLen();
		
		// Fonts are resolved from m_nUnitStyleId once the buffer has been read.
		setCurBtnFont();	
		
		m_tipRightInterval = m_szUnit.cy / 20;
		m_tipTopInterval = 0;
			
		return nBias;
	}

	@Override
	public void moveGrid(int nID) {
		QSDualButtonCtrl pCtrl;
		QSCtrl pCtrlUnit;
		QSCtrl$QSDualGridUnitInfo uinfo;

		// Makes sure a cell exists at m_nGridNum before shifting; unlike addGrid, the new cell is
		// shown at once.
		if (m_nDataNum <= m_nGridNum)
		{
			// custom keyboard font
			if(isUseCustomFont)
				pCtrl = new QSCustomFontDualButtonCtrl(this, m_pQSParam);
			else
				pCtrl = new QSDualButtonCtrl(this, m_pQSParam);
			pCtrl.setPadding(0,0);
			m_pGridArray.add(pCtrl);
			pCtrlUnit = (QSCtrl)m_pGridArray.get(m_nGridNum);
			addCtrl(pCtrlUnit);
			pCtrlUnit.setStyle(m_nUnitStyleId);
			pCtrlUnit.setObserver(this);
			pCtrlUnit.setShow(true);
			m_nDataNum++;
		}

		// Copies backwards so each source is read before it is overwritten. With m_nGridNum 3 and
		// nID 1 it copies 2 to 3, then 1 to 2, and slot 1 keeps its old content for the caller to
		// replace.
		for (int i = m_nGridNum; i > nID; i--) {
			pCtrl = (QSDualButtonCtrl)m_pGridArray.get(i-1); 
			uinfo = new QSCtrl$QSDualGridUnitInfo(this);
			uinfo.nDisplayTxtId = pCtrl.getDisplayTextId();
			uinfo.nDisplayTipId = pCtrl.getRightTextId();
			uinfo.pStringItemArray = pCtrl.m_pStringItemArray;
			uinfo.nStringItemNum = pCtrl.m_nStringNum;
			uinfo.nExFlag = pCtrl.getExFlag();
			setUnitProp(i, uinfo);
		}

		++m_nGridNum;
	}

	@Override
	public void reLayoutGrid(int nID) {
		QSDualButtonCtrl pLeaf;
		QSSize szUnit;
		QSCtrl$QSDualGridUnitInfo uinfo;

		// 计算文字显示大小

		int i = nID;
		
		// Layout type 1 uses layoutUnitBy8421 and expandPage(3, 1); every other type uses auto
		// layout and expandPage(2, 1). When a cell does not fit, the page is expanded and i--
		// retries the same cell.
		if (m_eGridLayoutType != 1)
		{
			for (; i < m_nGridNum; i++) 
			{
				pLeaf = (QSDualButtonCtrl) m_pGridArray.get(i);
				uinfo = new QSCtrl$QSDualGridUnitInfo(this);
				pLeaf.setShow(true);
				uinfo.nDisplayTxtId = pLeaf.getDisplayTextId();
				szUnit = countSurfaceSize(uinfo);
				if(layoutUnitByAuto(i, szUnit, true) == false){
					this.expandPage(2, 1);
					i--;
				}
			}
			// Sizes and borders are recomputed only after every cell from nID on has been placed.
			fitAbsRect(2);
			calcGridBorder();
		}
		else
		{
			for (; i < m_nGridNum; i++)
			{
				pLeaf = (QSDualButtonCtrl) m_pGridArray.get(i);
				uinfo = new QSCtrl$QSDualGridUnitInfo(this);
				pLeaf.setShow(true);
				uinfo.nDisplayTxtId = pLeaf.getDisplayTextId();
				szUnit = countSurfaceSize(uinfo);
				if(layoutUnitBy8421(i, szUnit) == false)
				{
					this.expandPage(3, 1);
					i--;
				}
			}
			fitAbsRect(3);
			calcGridBorder();
		}
	}
	
	@Override
	public void setCurBtnFont() {
		// Resolves the left and right fonts from the unit style, and each typeface only when its
		// font was found.
		QSStylePool$StyleSet styleset = m_stylePool.getStyleSetById(m_nUnitStyleId);
		if(styleset != null){
			m_pBtnStyle = m_stylePool.getStyleById(styleset.getpArray()[0][1]);
			if(m_pBtnStyle != null){
				IQSFontPool pFontPool = m_pQSParam.getPoolMgr().getFontPool();
				m_pBtnFont = pFontPool.getFontById(((QSDualButtonStyle)m_pBtnStyle).getLeftTextFont());
				m_pBtnFont2 = pFontPool.getFontById(((QSDualButtonStyle)m_pBtnStyle).getRightTextFont());
				if(m_pBtnFont != null){
					m_nFace = pFontPool.getTypeface(m_pBtnFont.getTypefaceName());
				}
				if(m_pBtnFont2 != null){
					m_nFace2 = pFontPool.getTypeface(m_pBtnFont2.getTypefaceName());
				}			
			}
		}
	}
	
	@Override
	public void setFontScale(float fScale) {
		super.setFontScale(fScale);	
		// Fonts are fetched again after the base class applies the scale.
		setCurBtnFont();

	}

	/**
	 * Places the tip as a square the size of the tip font's height in the cell's top-right corner:
	 * x = client width - height - interval/5. Width 60, height 12 and interval 2 give x 47.6.
	 * Without a tip font nothing changes, not even the tip id.
	 */
	public void setRightTextId(QSDualButtonCtrl pCtrl, int nDisplayTip){
		if(m_pBtnFont2 != null){
			float textHeight = m_pBtnFont2.getHeight();
			
			FloatRect rect = pCtrl.getClientRect();
			float rightWidth = rect.getWidth() - textHeight - m_tipRightInterval / 5;
			pCtrl.setRightTextRect(new FloatRect(rightWidth, m_tipTopInterval, textHeight, textHeight));
			pCtrl.setRightTextId(nDisplayTip);
			pCtrl.invalidateRect(null);
		}
	}
	
	@Override
	public void setUnitProp(int nID, Object uiunitinfo) {
		// The range admits m_nGridNum itself, the slot moveGrid has just filled.
		if (nID >= 0 && nID <= m_nGridNum)
		{
			QSCtrl$QSDualGridUnitInfo info = (QSCtrl$QSDualGridUnitInfo) uiunitinfo;
			QSDualButtonCtrl pCtrl = (QSDualButtonCtrl)m_pGridArray.get(nID);
			pCtrl.setLeftTextId(info.nDisplayTxtId);
			pCtrl.setRightTextId(info.nDisplayTipId);
			pCtrl.setExFlag(info.nExFlag);
			pCtrl.setKeyInfor(info.pStringItemArray, info.nStringItemNum);
			// The cell now reports to m_pNotify instead of the grid.
			pCtrl.setObserver(m_pNotify);
		}
	}
	
	@Override
	protected void setUnitProp(Object uiunitinfo) {
		QSCtrl$QSDualGridUnitInfo info = (QSCtrl$QSDualGridUnitInfo)uiunitinfo;
			
		// Always fills the next unused cell at m_nGridNum.
		QSDualButtonCtrl pCtrl = (QSDualButtonCtrl)m_pGridArray.get(m_nGridNum);
		pCtrl.setFkgRect(m_rcFkg);
		pCtrl.setLeftTextId(info.nDisplayTxtId);
		pCtrl.setRightTextId(info.nDisplayTipId);
		pCtrl.setSourceTextId(info.nSourceTextId);
		pCtrl.setCustomKeyTextId(info.nCustomKeyTextId);
		pCtrl.setExFlag(info.nExFlag);
		pCtrl.setKeyInfor(info.pStringItemArray, info.nStringItemNum);
		
		// The provisional tip rect is measured with no font at the m_szTip origin; setUnitRect
		// later replaces it via setRightTextId when a tip font exists.
		if(info.nDisplayTipId != -1){

			String strTmp = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(info.nDisplayTipId);
				
			QSSize szText = m_pQSCanvas.getTextExtent(strTmp, null);
			
			pCtrl.setRightTextRect(new FloatRect(m_szTip.cx, m_szTip.cy, szText.cx, szText.cy));
		}
		
		pCtrl.setObserver(m_pNotify);		
	}
	
	@Override
	protected void setUnitRect(int nID, FloatRect up_rc, QSSize szOut) {
		QSDualButtonCtrl pCtrl = (QSDualButtonCtrl)m_pGridArray.get(nID);
		
		// When the text is wider than the cell, the offset is negative and the text is scaled to
		// fit between two intervals. Width 60, interval 5 and text 80 give a scale of 0.625, x 5
		// and width 50. Otherwise text 40 is centred at scale 1 with x 10.
		float fLeftX = up_rc.width - m_szTxtInterval.cx - m_szTxtInterval.cx;
		float fOffsetX = (up_rc.width - szOut.cx)/2f;
		float fOffsetY = (m_szUnit.cy - szOut.cy)/2;
		// Edits the object returned by getLeftTextRect in place, with no setter call.
		FloatRect rc = pCtrl.getLeftTextRect();
		if(fOffsetX < 0){
			pCtrl.setTextScale(fLeftX / (float)szOut.cx);
			rc.x = m_szTxtInterval.cx;
			rc.y = fOffsetY;
			rc.width = fLeftX;
			rc.height = szOut.cy;

		}else{
			pCtrl.setTextScale(1f);

			rc.x = fOffsetX;
			rc.y = fOffsetY;
			rc.width = szOut.cx;
			rc.height = szOut.cy;
		}
		pCtrl.setClientRect(up_rc);
		// The tip is placed after the client rect is set, because its x depends on the client
		// width.
		setRightTextId(pCtrl, pCtrl.getRightTextId());
	}

	@Override
	protected void setUnitRect(FloatRect up_rc, QSSize szOut) {
		// Same placement as the indexed variant, applied to the cell at m_nGridNum and with the
		// left rect written back explicitly.
		QSDualButtonCtrl pCtrl = (QSDualButtonCtrl)m_pGridArray.get(m_nGridNum);

		float fLeftX = up_rc.width - m_szTxtInterval.cx - m_szTxtInterval.cx;
		float fOffsetX = (up_rc.width - szOut.cx)/2f;
		float fOffsetY = (m_szUnit.cy - szOut.cy)/2;

		FloatRect rc = pCtrl.getLeftTextRect();
		if(fOffsetX < 0){
			pCtrl.setTextScale(fLeftX / (float)szOut.cx);
			rc.x = m_szTxtInterval.cx;
			rc.y = fOffsetY;
			rc.width = fLeftX;
			rc.height = szOut.cy;
			pCtrl.setLeftTextRect(rc);
		}else{
			pCtrl.setTextScale(1f);
			rc.x = fOffsetX;
			rc.y = fOffsetY;
			rc.width = szOut.cx;
			rc.height = szOut.cy;
			pCtrl.setLeftTextRect(rc);
		}
		
		pCtrl.setClientRect(up_rc);
		
		setRightTextId(pCtrl, pCtrl.getRightTextId());
	}

	@Override
	public void setUnitTipId(int nID, int nTipId) {
		// Out-of-range ids are ignored; otherwise the tip is repositioned with the new id.
		if (nID >= 0 && nID <= m_pGridArray.size() - 1) {
			QSDualButtonCtrl pCtrl = (QSDualButtonCtrl)m_pGridArray.get(nID);
			setRightTextId(pCtrl, nTipId);
			m_pQSCanvas.restore();
		}
	}
	
}

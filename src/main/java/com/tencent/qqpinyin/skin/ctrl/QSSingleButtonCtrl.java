/*
 * Implements a button control that shows one text string inside its own text rectangle, on top of
 * the button drawing done by QSButtonCtrl. The control is filled either from a binary record
 * through loadFromBuf or in code through create and createSampleData. All styles, fonts, strings
 * and render objects are referred to by integer ids and looked up through the pool manager of
 * m_pQSParam. At draw time the base button is drawn first, and then the text is drawn with the
 * color and font of the current sub style. setTextFont derives a new style set whose single-button
 * styles use another typeface.
 */
package com.tencent.qqpinyin.skin.ctrl;

import android.graphics.Color;

import com.tencent.qqpinyin.skin.common.QSStylePool;
import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSFont;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.render.QSBrush;
import com.tencent.qqpinyin.skin.render.QSBrush.QSBrushType;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.util.TranslateFactory;

import java.util.Objects;

public class QSSingleButtonCtrl extends QSButtonCtrl{
	/**
	 * 要显示的文字的string
	 */
	protected int m_nTextId;
	
	/**
	 * 显示文字的区域
	 */
	protected FloatRect m_rcText;
	
	/**
	 * Font id that overrides the style's text font in drawButtonText; -1 means the style's own
	 * font is used, and setFontId changes it.
	 */
	int mUsedFontId = -1;
	
	/**
	 * 用于复制Ctrl
	 */
	public static void clone(QSButtonCtrl pDestCtrl, QSButtonCtrl pSrcCtrl) {
		// Copies only when both controls are single buttons. Otherwise nothing is copied, not even
		// the base fields. The text rectangle is copied into a new FloatRect, so the two controls
		// never share it.
		if (pDestCtrl instanceof QSSingleButtonCtrl && pSrcCtrl instanceof QSSingleButtonCtrl) {
			
			QSButtonCtrl.clone(pDestCtrl, pSrcCtrl);
			
			((QSSingleButtonCtrl)pDestCtrl).m_nTextId = ((QSSingleButtonCtrl)pSrcCtrl).m_nTextId;
			((QSSingleButtonCtrl)pDestCtrl).m_rcText = new FloatRect( ((QSSingleButtonCtrl)pSrcCtrl).m_rcText );
		}
	}

	public QSSingleButtonCtrl(QSCtrl pParentCtrl, IQSParam pQSParam) {
		super(pParentCtrl, pQSParam);
		
		// -1 marks that no text string is set until create, setTextId or loadFromBuf supplies one.
		m_nTextId = -1;
		
		m_rcText = new FloatRect();
		
		m_nTypeId = IQSCtrl.QSCtrlType.QS_CTRL_BUTTON_SINGLE.value;
	}
	
	@Override
	public int calcSize() {
		// Covers only this class's serialized part: one int slot for the text id followed by one
		// rectangle; loadFromBuf adds the base record length to it.
		return TranslateFactory.getIntOrBoolLen() + TranslateFactory.getQSRectLen();
	}
	
	/**
	 * 创建按钮Ctrl
	 */
	public void create(int nStringPoolId, FloatRect pAbsoluteRect, int nDisPlayString) {
		m_nTextId = nDisPlayString;

		// The cast binds before the division, so fractions are dropped first: a 90.5 x 60
		// rectangle gives 90 / 3 = 30 and 60 / 3 = 20.
		int nWidth = (int) pAbsoluteRect.width / 3;
		int nHeigh = (int) pAbsoluteRect.height / 3;

		// The text band spans the full width at x 0 and occupies the middle third vertically: a 90
		// x 60 button gets a text rect of (0, 20, 90, 20).
		m_rcText.x = 0.0f;
		m_rcText.y = nHeigh;
		m_rcText.width = pAbsoluteRect.width;
		m_rcText.height = nHeigh;

		// Two string items point at the same display string and differ only in their nCharBits
		// value.
		m_nStringNum = 2;

		m_pStringItemArray = new QSCtrl$QSStringItem[m_nStringNum];

		m_pStringItemArray[0] = new QSCtrl$QSStringItem(this);
		m_pStringItemArray[0].nCharBits = android.R.attr.cacheColorHint;
		m_pStringItemArray[0].nTextId = nDisPlayString;

		m_pStringItemArray[1] = new QSCtrl$QSStringItem(this);
		m_pStringItemArray[1].nCharBits = -android.R.attr.dial;
		m_pStringItemArray[1].nTextId = nDisPlayString;

		// The second rectangle is built from the thirds computed above, (30, 20, 30, 20) in the 90
		// x 60 example.
		super.create(pAbsoluteRect, new FloatRect(nWidth, nHeigh, nWidth, nHeigh));

	}
	
	public void createSampleData() {
		
		QSSingleButtonStyle pNormalStyle = new QSSingleButtonStyle(m_pQSParam);
		QSSingleButtonStyle pSelStyle = new QSSingleButtonStyle(m_pQSParam);
		QSSingleButtonStyle pDisableStyle = new QSSingleButtonStyle(m_pQSParam);
		
		//normal
		QSPen pPen = new QSPen(m_pQSParam);
		pPen.create(Color.rgb(0, 0, 0), 1);
		
		// Each render object is registered in the render pool and is referred to only by the
		// returned id, so the pen and brush must be added before the round rectangle that takes
		// their ids.
		int nPenId = m_pQSParam.getPoolMgr().getRenderPool().addRender(pPen);
		
		QSBrush pBrush = new QSBrush( m_pQSParam );
		pBrush.create(QSBrushType.QS_BRUSH_SOLID, Color.rgb(192, 192, 192));
		
		int nBrushId = m_pQSParam.getPoolMgr().getRenderPool().addRender(pBrush);
		
		QSRoundRect pFkg = new QSRoundRect(m_pQSParam);
		pFkg.create(nPenId, nBrushId);
		
		// The background id stays -1 for all three styles, so only the foreground round rectangle
		// is set.
		int nBackGroundId = -1;
		
		int nFkgId = m_pQSParam.getPoolMgr().getRenderPool().addRender(pFkg);
		
		pNormalStyle.create(nFkgId, nBackGroundId);
		
		pNormalStyle.setTextColor(Color.rgb(0, 0, 0));
		
		
		//select
		pPen = new QSPen(m_pQSParam);
		
		pPen.create(Color.rgb(255, 255, 255), 1);
		
		nPenId = m_pQSParam.getPoolMgr().getRenderPool().addRender(pPen);
		
		pBrush = new QSBrush( m_pQSParam );
		pBrush.create(QSBrushType.QS_BRUSH_SOLID, Color.rgb(64, 64, 64));
		
		nBrushId = m_pQSParam.getPoolMgr().getRenderPool().addRender(pBrush);
		
		pFkg = new QSRoundRect(m_pQSParam);
		pFkg.create(nPenId, nBrushId);
		
		nBackGroundId = -1;
		
		nFkgId = m_pQSParam.getPoolMgr().getRenderPool().addRender(pFkg);
		
		pSelStyle.create(nFkgId, nBackGroundId);
		
		pSelStyle.setTextColor(Color.rgb(255, 255, 255));
		
		//disable
		pPen = new QSPen(m_pQSParam);
		
		pPen.create(Color.rgb(0, 0, 0), 1);
		
		nPenId = m_pQSParam.getPoolMgr().getRenderPool().addRender(pPen);
		
		pBrush = new QSBrush( m_pQSParam );
		pBrush.create(QSBrushType.QS_BRUSH_SOLID, Color.rgb(192, 192, 192));
		
		nBrushId = m_pQSParam.getPoolMgr().getRenderPool().addRender(pBrush);
		
		pFkg = new QSRoundRect(m_pQSParam);
		pFkg.create(nPenId, nBrushId);
		
		nBackGroundId = -1;
		
		nFkgId = m_pQSParam.getPoolMgr().getRenderPool().addRender(pFkg);
		
		pDisableStyle.create(nFkgId, nBackGroundId);
		
		pDisableStyle.setTextColor(Color.rgb(160, 160, 160));
		
		// The styles are added to the pool only after they are fully configured, and the returned
		// ids fill the style set below.
		int nNormalStyle = m_pQSParam.getPoolMgr().getStylePool().addStyle(pNormalStyle);
		int nSelStyle = m_pQSParam.getPoolMgr().getStylePool().addStyle(pSelStyle);
		int nDisableStyle = m_pQSParam.getPoolMgr().getStylePool().addStyle(pDisableStyle);
		
		// QSStylePool$StyleSet is an inner class and needs a QSStylePool instance. requireNonNull throws if
		// the pool is null.
		QSStylePool$StyleSet styleSet = Objects.requireNonNull((QSStylePool) m_pQSParam.getPoolMgr().getStylePool()).new QSStylePool$StyleSet();
		
		styleSet.nLen = 3;
		styleSet.pArray = new int[3][2];
		// 状态标志与对应的风格ID
		styleSet.pArray[0][0] = 33554432;
		styleSet.pArray[0][1] = nNormalStyle;
		
		styleSet.pArray[1][0] = 16777216;
		styleSet.pArray[1][1] = nSelStyle;
		
		styleSet.pArray[2][0] = 67108864;
		styleSet.pArray[2][1] = nDisableStyle;
		
		// The new set id replaces m_nStyleSetId, so the per-state styles now come from these three
		// entries.
		m_nStyleSetId = ((QSStylePool) m_pQSParam.getPoolMgr().getStylePool()).addStyleSet(styleSet);
		
	}
	
	@Override
	public void draw(Object pBmp, FloatRect pAbsoluteRect, IQSCanvas pCanvas) {
		
		// The bitmap argument is discarded, so the base draw always receives null.
		pBmp = null;
		
		super.draw(pBmp, pAbsoluteRect, pCanvas);
		
		// m_nSubStyleId is used as it stands; unlike getQSFont, draw does not resolve it first,
		// and if the pool returns no style, drawButtonText returns false without drawing text.
		IQSStyle pQsStyle = m_pQSParam.getPoolMgr().getStylePool().getStyleById(m_nSubStyleId);
		
		drawButtonText(pQsStyle);
	}
	
	@Override
	protected boolean drawButtonText(IQSStyle pQsStyle) {

		QSSingleButtonStyle pSingleBtnStyle = (QSSingleButtonStyle) pQsStyle;

		if (pSingleBtnStyle == null) {
			return false;
		}

		int nFont = 0;
		
		nFont = pSingleBtnStyle.getTextFontId();
		// A font set through setFontId takes precedence over the style's font for every state.
		if(mUsedFontId != -1) {
			nFont = mUsedFontId;
		}
		
		int nColor = pSingleBtnStyle.getTextColor();

		// The text is drawn inside m_rcText in the style's text color, and 0 is passed as the last
		// argument.
		return super.drawTextByCanvas(m_rcText, m_nTextId, nColor, nFont, 0);

	}
	
	/**
	 * 使用displayString反查相应的按钮控件
	 */
	public QSSingleButtonCtrl findSingleButtonByDisplyText(String displayText) {
		// Uses exact, case-sensitive equality with the pool string for m_nTextId, and returns this
		// control only on a match; otherwise it returns null, including when the id has no string.
		if (displayText == null) {
			return null;
		}
		String dpStr = m_StringPool.getStringPtr( m_nTextId );
		
		if ( dpStr == null || !displayText.equals( dpStr ) ) {
			return null;
		}

		return this;
	}
	
	@Override
	public int getDisplayTextId() {
		return m_nTextId;
	}
	
	public IQSFont getQSFont() {
		
		// Resolves the sub style from the current state on first use and caches it in
		// m_nSubStyleId, so later calls skip findSubstyleId until the id is -1 again.
		if (m_nSubStyleId == -1) {

			m_nSubStyleId = findSubstyleId(m_nState);
		}
		
		IQSStyle pStyle = m_pQSParam.getPoolMgr().getStylePool().getStyleById(m_nSubStyleId);
		
		if (pStyle == null) {
			return null;
		}
		
		QSSingleButtonStyle pBtnStyle = (QSSingleButtonStyle) pStyle;
		
		int nFontId = pBtnStyle.getTextFontId();
		
		// Returns the pool font for the style's font id; mUsedFontId is not consulted here.
		IQSFont pFont = (IQSFont) m_poolMgr.getFontPool().getFontById(nFontId);
		
		return pFont;
	}
	
	public int getStyleSetId() {
		return m_nStyleSetId;
	}
	
	/**
	 * 取文字string的ID
	 */
	public int getTextId() {
		return m_nTextId;
	}
	
	@Override
	public int loadFromBuf(byte[] pData, int nSize, int nStartOffset) {
		
		int nLen = 0;
		
		// The base record is read first, and its length gives the start of this class's fields: a
		// base length of 40 puts the text id at nStartOffset + 40.
		nLen = super.loadFromBuf(pData, nSize, nStartOffset);
		
		int nBufSize = nLen + calcSize();
		
		int nStart = nStartOffset + nLen;
		
		// The check runs after the base read and covers the base plus this class's fields; on
		// failure it returns 0, and the text id and rect keep their previous values.
		if (pData == null || nSize < nBufSize) {
			
			return 0;
		}
		
		m_nTextId = TranslateFactory.byteArrayToInt(pData, nStart);
		
		nStart += TranslateFactory.getIntOrBoolLen();
		
		m_rcText = TranslateFactory.byteArrayToQSRect(pData, nStart);
		
		// Returns the bytes consumed by the base and this class together, so the caller can step
		// to the next record.
		return nBufSize;
	}
	
	@Override
	public void resize(float fXScale, float fYScale) {
		// The text rect is scaled before the base resize, and scaling is skipped when m_rcText is
		// null.
		if (m_rcText != null) {
			resizeRect(m_rcText, fXScale, fYScale);
		}
		
		super.resize(fXScale, fYScale);
	}
	
	public void setFontId(int fontId) {
		mUsedFontId = fontId;
	}
	
	public void setStyle(QSSingleButtonStyle pStyle) {
		m_nSubStyleId = m_pQSParam.getPoolMgr().getStylePool().addStyle( pStyle );
	}
	
	public void setTextFont(String path) {

		if (m_pQSParam != null) {
			
			QSStylePool$StyleSet pSet = m_pQSParam.getPoolMgr().getStylePool().getStyleSetById(m_nStyleSetId);
			
			QSStylePool$StyleSet pNewSet = pSet == null ? null : (QSStylePool$StyleSet) ( m_pQSParam.getPoolMgr().getStylePool().cloneStyleSet(pSet));
			
			// Entries whose style is missing or is not a QSSingleButtonStyle keep their original
			// style id in the new set.
			for(int i = 0; pNewSet != null && i < pNewSet.getnLen(); i++) {
				IQSStyle pStyle = (IQSStyle) m_pQSParam.getPoolMgr().getStylePool().getStyleById(pNewSet.getpArray()[i][1]);
				if (pStyle != null && pStyle instanceof QSSingleButtonStyle) {
					QSSingleButtonStyle pSingleBtnStyle = QSSingleButtonStyle.clone( 
							(QSSingleButtonStyle) pStyle);
					
					// The style copy gets a new font entry with the given typeface, and its new
					// style id replaces the entry in the new set.
					pSingleBtnStyle.setFontTypeFaceName(path);

					int nStyleId = m_pQSParam.getPoolMgr().getStylePool().addStyle( pSingleBtnStyle );
					
					pNewSet.getpArray()[i][1] = nStyleId;
				}
			}
			
			// No style set was found for m_nStyleSetId, so nothing is added and the control keeps
			// its current styles.
			if (pNewSet == null) {
				return;
			}
			
			int nStyleSetId = m_pQSParam.getPoolMgr().getStylePool().addStyleSet(pNewSet);

			// The control switches to the newly added set through the inherited setStyle(int).
			setStyle(nStyleSetId);
		}
	}
	
	/**
	 * 设置文字string为显示string的ID
	 */
	public void setTextId(int nTextId) {
		m_nTextId = nTextId;
	}
	
	/**
	 * 设置文字的显示区域
	 */
	public void setTextRect(float fx, float fy, float fWidth, float fHeight) {
		m_rcText.x = fx;
		m_rcText.y = fy;
		m_rcText.width = fWidth;
		m_rcText.height = fHeight;
	}
	
	/**
	 * 设置文字的显示区域
	 */
	public void setTextRect(FloatRect pRect) {
		FloatRect.copy( m_rcText, pRect);
	}
	
	@Override
	public void updateCtrl() {
		super.updateCtrl();

		// The text rect goes through changeRect after the base update.
		changeRect(m_rcText);
	}
}

/*
 * Button control that draws its text entries and can swap a custom image in for chosen strings.
 * draw lets the parent class draw with null data, then looks up the sub-style by m_nSubStyleId and
 * passes it to drawButtonText. Each id in m_pArrayTextId is resolved to a string. If the string is
 * in iconString, m_pCustomRender draws an image for it; otherwise the parent class draws the text.
 * The icon list is built fresh for each call and dropped afterwards.
 */
package com.tencent.qqpinyin.skin.ctrl;

import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCustomRender;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.render.QSCustomRender;

import java.util.ArrayList;
import java.util.List;

public class QSCustomButtonCtrl extends QSMultiButtonCtrl {

	protected List iconString;
	protected IQSCustomRender m_pCustomRender;
	public QSCustomButtonCtrl(QSCtrl parent, IQSParam pQsParam) {
		super(parent, pQsParam);
        iconString = null;
        m_pCustomRender = new QSCustomRender();
	}
	 private void initIconString()
	   {
		   iconString = new ArrayList();
	}

	public void draw(Object oData, FloatRect rcWorkArea, IQSCanvas pCanvas) {
		super.draw(null, rcWorkArea, pCanvas);

		/* 绘制文字 */
		drawButtonText(m_pQSParam.getPoolMgr().getStylePool().getStyleById(
				m_nSubStyleId));
	}

	@Override
	public boolean drawButtonText(IQSStyle pStyle) {
		boolean bResult = false;
		if (m_pCustomRender != null) {
			String sText;
			// The pooled style must be a QSCustomButtonStyle, or the cast throws; a null style
			// returns false.
			QSCustomButtonStyle pCustomStyle = (QSCustomButtonStyle) pStyle;
			if (pCustomStyle == null)
				return bResult;

			initIconString();
			for (int index = 0; index < m_pArrayTextId.length; index++) {
				sText = m_pQSParam.getPoolMgr().getStringPool().getStringPtr(
						m_pArrayTextId[index]);
				if (this.iconString.contains(sText)) {
					m_pCustomRender.drawCustomImg(this, pCustomStyle, sText,
							m_pQSCanvas, m_pQSParam);
				} else {
					// This runs once for each entry that is not an icon, each time with the whole
					// style.
					super.drawButtonText(pStyle);
				}
			}

			// The list exists only for the length of one call.
			this.iconString = null;
		}
		// Returns true even when no renderer is set; only a null style gives false.
		return true;
	}

}

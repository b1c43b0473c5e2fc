/*
 * Recolors the skin's drawing resources to a hue, saturation and brightness. The one-int
 * changeColorize splits a packed color into red, green and blue with QSColorUtil, converts it to
 * HSL and passes the result to the three-int overload. That overload acts only when a value
 * differs from the stored ones, then calls colorizeClrAll. colorizeClrAll loads the values into
 * the shared colorize object from m_pParam and walks the render and style pools, where
 * colorizeRender and colorizeStyle recolor each entry by its type.
 */
package com.tencent.qqpinyin.skinmanager;

import com.tencent.qqpinyin.skin.ctrl.QSDualButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSMultiButtonStyle;
import com.tencent.qqpinyin.skin.ctrl.QSSingleButtonStyle;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSRender;
import com.tencent.qqpinyin.skin.interfaces.IQSSkinManager;
import com.tencent.qqpinyin.skin.interfaces.IQSStyle;
import com.tencent.qqpinyin.skin.qstypedef.QSRgbQuad;
import com.tencent.qqpinyin.skin.render.QSBrush;
import com.tencent.qqpinyin.skin.render.QSGradientBrush;
import com.tencent.qqpinyin.skin.render.QSImage;
import com.tencent.qqpinyin.skin.render.QSPen;

public class QSSkinManager implements IQSSkinManager
{

protected boolean		m_bReserved		= false;
/**
 * These colorize values start at 0, so a first call of changeColorize(0, 0, 0) sees no change and
 * recolors nothing.
 */
protected int			m_lBrightness;
protected int			m_nHue;
protected int			m_nSat;
protected IQSParam		m_pParam;

public QSSkinManager(IQSParam pParam)
{
	this.m_pParam = pParam;
}

public int calcSize()
{
	return 0;
}

public boolean changeColorize(int nRGB)
{
	QSRgbQuad rgb = new QSRgbQuad();
	rgb.rgbRed = QSColorUtil.getRValue(nRGB);
	rgb.rgbGreen = QSColorUtil.getGValue(nRGB);
	rgb.rgbBlue = QSColorUtil.getBValue(nRGB);
	// The converted values come back in the quad's red, green and blue fields, which are passed on
	// as hue, saturation and brightness in that order.
	QSRgbQuad hsl = QSColorUtil.rgbToHsl(rgb);
	return this.changeColorize(hsl.rgbRed, hsl.rgbGreen, hsl.rgbBlue);
}

public boolean changeColorize(int nHue, int nSat, int lBrightness)
{
	if (this.m_nHue != nHue || this.m_nSat != nSat || this.m_lBrightness != lBrightness)
	{
		this.m_nHue = nHue;
		this.m_nSat = nSat;
		this.m_lBrightness = lBrightness;
		this.colorizeClrAll();
		int nWindowNum = this.m_pParam.getLayoutMgr().getWindowCount();
		for (int i = 0; i < nWindowNum; i++)
		{
			this.m_pParam.getLayoutMgr().getWindowByIndex(i);
			// TODO 更换皮肤后更新当前窗口
		}
	}
	return true;
}

protected boolean colorizeClrAll()
{
	// This must run before the loops, because every colorizeClr call below reads its values from
	// this shared colorize object.
	this.m_pParam.getColorize().setColorize(this.m_nHue, this.m_nSat, this.m_lBrightness);
	int nRenderNum = this.m_pParam.getPoolMgr().getRenderPool().getIdCount();
	// Pool ids run from 1 to the count inclusive; a null entry makes colorizeRender return false,
	// which is ignored here.
	for (int i = 1; i <= nRenderNum; i++)
	{
		this.colorizeRender(this.m_pParam.getPoolMgr().getRenderPool().getRenderById(i));
	}
	int nStyleNum = this.m_pParam.getPoolMgr().getStylePool().getStyleCount();
	for (int i = 1; i <= nStyleNum; i++)
	{
		this.colorizeStyle(this.m_pParam.getPoolMgr().getStylePool().getStyleById(i));
	}
	return true;
}

protected boolean colorizeRender(IQSRender pRender)
{
	if (pRender == null)
	{
		return false;
	}
	// The render type code picks the class to cast to, and codes 2 and 3 share the pen path. Any
	// other code leaves the render as is and still returns true, and an object is recolored only
	// if its own getColorize flag is set.
	int rType = pRender.getRenderType();
	switch (rType)
	{
	case 0:
		QSBrush pBrush = (QSBrush) pRender;
		if (pBrush == null || !pBrush.getColorize())
		{
			break;
		}
		pBrush.colorizeClr(this.m_pParam.getColorize());
		break;
	case 1:
		QSGradientBrush pGradientBrush = (QSGradientBrush) pRender;
		if (pGradientBrush == null || !pGradientBrush.getColorize())
		{
			break;
		}
		pGradientBrush.colorizeClr(this.m_pParam.getColorize());
		break;
	case 2:
	case 3:
		QSPen pPen = (QSPen) pRender;
		if (pPen == null || !pPen.getColorize())
		{
			break;
		}
		pPen.colorizeClr(this.m_pParam.getColorize());
		break;
	case 6:
		QSImage pImage = (QSImage) pRender;
		if (pImage == null || !pImage.getColorize())
		{
			break;
		}
		pImage.colorizeClr(this.m_pParam.getColorize());
		break;
	}
	return true;
}

protected boolean colorizeStyle(IQSStyle pStyle)
{
	if (pStyle == null)
	{
		return false;
	}
	// Codes 528, 544 and 560 select single, dual and multi button styles. A single-button style is
	// recolored only when isTextColorize is true, dual and multi styles always are, and other
	// codes are left alone.
	int styleID = pStyle.getType();
	switch (styleID)
	{
	case 528:
		QSSingleButtonStyle pSingleBtn = (QSSingleButtonStyle) pStyle;
		if (pSingleBtn == null || !pSingleBtn.isTextColorize())
		{
			break;
		}
		pSingleBtn.colorizeClr(this.m_pParam.getColorize());
		break;
	case 544:
		QSDualButtonStyle pDoubleBtn = (QSDualButtonStyle) pStyle;
		if (pDoubleBtn == null)
		{
			break;
		}
		pDoubleBtn.colorizeClr(this.m_pParam.getColorize());
		break;
	case 560:
		QSMultiButtonStyle pMultilBtn = (QSMultiButtonStyle) pStyle;
		if (pMultilBtn == null)
		{
			break;
		}
		pMultilBtn.colorizeClr(this.m_pParam.getColorize());
		break;
	}
	return true;
}

public int loadFromBuf(byte[] pBuffer, int lBufLen, int lNameID)
{
	return 0;
}

public boolean reloadSkin()
{
	return true;
}
}

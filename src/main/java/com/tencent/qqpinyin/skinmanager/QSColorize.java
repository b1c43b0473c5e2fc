/*
 * Recolors skin colors by giving a source color a configured hue and saturation, and optionally
 * forcing its lightness. Two settings are kept, each a hue, a saturation and a brightness: a
 * colorization from setColorize and a base colorization from setBaseColorize; loadFromBuf fills
 * both from a serialized buffer. colorizeClr applies the colorization when any of its values is
 * non-zero, otherwise the base one if any of its values is non-zero, otherwise it copies the
 * source. The colorization path also rescales lightness, first undoing the previous brightness and
 * then applying the current one.
 */
package com.tencent.qqpinyin.skinmanager;

import com.tencent.qqpinyin.skin.interfaces.IQSColorize;
import com.tencent.qqpinyin.skin.qstypedef.QSRgbQuad;
import com.tencent.qqpinyin.util.TranslateFactory;

/**
 * skin底层类
 */
public class QSColorize implements IQSColorize {

	protected int m_cHue; // hue of Colorization color
	protected int m_cSat; // saturation of Colorization color
	protected int m_cBaseHue; // hue of base colorization color
	protected int m_cBaseSat; // saturation of base colorization color
	protected int m_cOldSat;
	protected int m_cOldHue;
	protected int m_lBrightness; // brightness of Colorization color
	protected int m_lBaseBrightness; // brightness of basecolorzation color
	/**
	 * Brightness in force before the latest setColorize or setBaseColorize call. Both setters
	 * write it, so the later call wins.
	 */
	protected int m_lOldBrightness;
	protected int m_nClrTrans; // this color will be translated
	
	private int getLow8bit(int x) {
		return (x & 0x00ff);
	}

	/**
	 * 计算ColorConvert在内存序列化中的字节长度。
	 * 
	 * @return ColorConvert在内存序列化中的字节长度。
	 */
	@Override
	public int calcSize() {
		// Four char-sized hue and saturation fields plus three int fields: both brightnesses and
		// m_nClrTrans.
		return (TranslateFactory.getCharLen() * 4
				+ TranslateFactory.getIntOrBoolLen() * 3);
	}

	/**
	 * 位图着色，此处不做处理。
	 * 
	 * @param clrBase
	 *            目标颜色
	 * @param pColorArray
	 *            颜色源位图
	 * @param Content
	 *            明显颜色
	 * @return 始终返回false
	 */
	@Override
	public boolean colorizeBitmapClr(int clrBase, int[] pColorArray,
			boolean Content) {
		return false;
	}

	/**
	 * 通过指定基准颜色，计算目标颜色着色到clrSrc，并保存到新的颜色clrDst。
	 * 
	 * @param clrSrc
	 *            颜色源
	 * @param clrDst
	 *            目标颜色
	 * @param Content
	 *            明显颜色
	 * @return 用来判断着色是否成功
	 */
	@Override
	public boolean colorizeClr(QSRgbQuad clrSrc, QSRgbQuad clrDst, boolean Content) {
		QSRgbQuad hslColor;
		if (m_cHue != 0 || m_cSat != 0 || m_lBrightness != 0) {
			hslColor = QSColorUtil.rgbToHsl(new QSRgbQuad(clrSrc.rgbBlue,
					clrSrc.rgbGreen, clrSrc.rgbRed, clrSrc.rgbAlpha));
			// 当显示的颜色时才做亮度调节
			if(Content)
			{
				// With Content set, the source lightness is replaced by a value mapped from the
				// brightness setting, and 0 maps to 0x96. Examples: 5 gives 75, 13 (the setters'
				// minimum) gives 91, 30 gives 120, 100 gives 150, 180 gives 108 and 255 gives 127.
				if(m_lBrightness == 0)
				{
					hslColor.rgbBlue = 0x96;
				}
				else
				{
					if(m_lBrightness<10)
					{
						hslColor.rgbBlue = getLow8bit(m_lBrightness * 15);
					}
					else if(m_lBrightness>=10 && m_lBrightness<20)
					{
						hslColor.rgbBlue = getLow8bit(m_lBrightness * 7);
					}
					else if(m_lBrightness>=20 && m_lBrightness<40)
					{
						hslColor.rgbBlue = getLow8bit(m_lBrightness * 4);
					}
					else if(m_lBrightness>=40 && m_lBrightness<150)
					{
						hslColor.rgbBlue = getLow8bit((int)(m_lBrightness * 1.5));
					}
					else if(m_lBrightness>=150 && m_lBrightness<200)
					{
						hslColor.rgbBlue = getLow8bit((int)(m_lBrightness * 0.6));
					}
					else
					{
						hslColor.rgbBlue = getLow8bit((int)(m_lBrightness * 0.5));
					}
				}
			}
			// Only lightness is taken from the source; hue and saturation come from the target.
			hslColor.rgbRed = m_cHue;
			hslColor.rgbGreen = m_cSat;

			int temp = hslColor.rgbBlue;
			// Lightness is first divided back out of the previous brightness, then scaled by the
			// current one. While the previous brightness is 0, the first step leaves it as it is.
			hslColor.rgbBlue = countBrightnessSrc(m_lOldBrightness, hslColor.rgbBlue);
			
			hslColor.rgbBlue = countBrightnessDst(hslColor.rgbBlue, m_lBrightness);

			QSRgbQuad rst = QSColorUtil.hslToRgb(hslColor);

			clrDst.rgbAlpha = rst.rgbAlpha;
			clrDst.rgbBlue = rst.rgbBlue;
			clrDst.rgbGreen = rst.rgbGreen;
			clrDst.rgbRed = rst.rgbRed;
		} else {
			// Base path: same lightness mapping, but without the old/new brightness rescaling.
			if (m_cBaseHue != 0 || m_cBaseSat != 0 || m_lBaseBrightness != 0) {
				hslColor = QSColorUtil.rgbToHsl(new QSRgbQuad(clrSrc.rgbBlue,
						clrSrc.rgbGreen, clrSrc.rgbRed, clrSrc.rgbAlpha));
				
				if(Content)
				{
					if(m_lBaseBrightness == 0)
					{
						hslColor.rgbBlue = 0x96;
					}
					else
					{
						if(m_lBaseBrightness<10)
						{
							hslColor.rgbBlue = getLow8bit(m_lBaseBrightness * 15);
						}
						else if(m_lBaseBrightness>=10 && m_lBaseBrightness<20)
						{
							hslColor.rgbBlue = getLow8bit(m_lBaseBrightness * 7);
						}
						else if(m_lBaseBrightness>=20 && m_lBaseBrightness<40)
						{
							hslColor.rgbBlue = getLow8bit(m_lBaseBrightness * 4);
						}
						else if(m_lBaseBrightness>=40 && m_lBaseBrightness<150)
						{
							hslColor.rgbBlue = getLow8bit((int)(m_lBaseBrightness * 1.5));
						}
						else if(m_lBaseBrightness>=150 && m_lBaseBrightness<200)
						{
							hslColor.rgbBlue = getLow8bit((int)(m_lBaseBrightness * 0.6));
						}
						else
						{
							hslColor.rgbBlue = getLow8bit((int)(m_lBaseBrightness * 0.5));
						}
					}
				}
				
				hslColor.rgbRed = m_cBaseHue;
				hslColor.rgbGreen = m_cBaseSat;

				QSRgbQuad rst = QSColorUtil.hslToRgb(hslColor);

				clrDst.rgbAlpha = rst.rgbAlpha;
				clrDst.rgbBlue = rst.rgbBlue;
				clrDst.rgbGreen = rst.rgbGreen;
				clrDst.rgbRed = rst.rgbRed;
			}
			else
			{
				clrDst.rgbAlpha = clrSrc.rgbAlpha;
				clrDst.rgbBlue = clrSrc.rgbBlue;
				clrDst.rgbGreen = clrSrc.rgbGreen;
				clrDst.rgbRed = clrSrc.rgbRed;
			}
		}
		return true;
	}

	/**
	 * 按目标亮度调整亮度值，结果取低8位。
	 */
	public int countBrightnessDst(int src, int brg) {
		int x;
		// Brightness 128 leaves a value almost unchanged and 255 pushes it to white: src 100 gives
		// 101 at 128 and 255 at 255. Below 128 the value scales linearly, so src 100 at 64 gives
		// 50. Results outside 0..255 wrap through the low byte.
		if (brg >= 128)
			x = (src + brg) * 2 - 255 - src * brg / 127;
		else
			x = src * brg / 128;

		x = getLow8bit(x);

		return x;
	}
	
	/**
	 * 按原亮度还原亮度值。
	 * 
	 * @param obrg
	 * @param src
	 * @return
	 */
	int countBrightnessSrc(int obrg, int src)
	{
		int x;
		// Inverse of countBrightnessDst for the same brightness: with obrg 64, src 50 gives back
		// 100. Brightness 0 and 254 would divide by zero, so both return src unchanged, and a
		// result under 10 also falls back to src. No low-byte masking is applied here.
		if(obrg>=128 && obrg!=254)
			x=(src-2*obrg+255)*127/(254-obrg);
		else if(obrg==0 || obrg==254)
			x=src;
		else
		{
			x=src*128/obrg;
			if(x<10)
				x=src;
		}
		return x;
	}

	/**
	 * 从内存序列化中获取ColorConvert。
	 * 
	 * @param pBuf内存序列化数据
	 * @param nLen数据的长度
	 * @param nIndex偏移量
	 * @return 从内存序列化中获取ColorConvert在内存序列化中的字节长度。
	 */
	@Override
	public int loadFromBuf(byte[] pBuf, int nLen, int nIndex) {
		int len = calcSize();
		// 如果数据不足
		if (len > nLen || pBuf == null) {
			len = 0;
		} else {
			m_cHue = TranslateFactory.byteArrayToChar(pBuf, nIndex);
			nIndex += 1;
			m_cSat = TranslateFactory.byteArrayToChar(pBuf, nIndex);
			nIndex += 1;
			m_cBaseHue = TranslateFactory.byteArrayToChar(pBuf, nIndex);
			nIndex += 1;
			m_cBaseSat = TranslateFactory.byteArrayToChar(pBuf, nIndex);
			nIndex += 1;
			m_lBrightness = TranslateFactory.byteArrayToInt(pBuf, nIndex);
			nIndex += 4;
			m_lBaseBrightness = TranslateFactory.byteArrayToInt(pBuf, nIndex);
			nIndex += 4;
			m_nClrTrans = TranslateFactory.byteArrayToInt(pBuf, nIndex);
		}
		return len;
	}

	/**
	 * 保存基准色
	 * 
	 * @param nHue
	 *            hue of Colorization color
	 * @param nSat
	 *            saturation of Colorization color
	 * @param lBrightness
	 *            brightness of Colorization color
	 * @return void
	 */
	@Override
	public void setBaseColorize(int nHue, int nSat, int lBrightness) {
		m_cBaseHue = nHue;
		m_cBaseSat = nSat;
		m_lOldBrightness = m_lBaseBrightness;
		m_lBaseBrightness = lBrightness;
		// Keeps the base brightness at 13 or more, so the mapping in colorizeClr never receives
		// 1..12 from this setter.
		if (m_lBaseBrightness < 13)
			m_lBaseBrightness = 13;
	}

	/**
	 * @param clrTrans
	 *            this color will be translated
	 * @return void
	 */
	@Override
	public void setBitmapTransClr(int clrTrans) {
		m_nClrTrans = clrTrans;
	}

	/**
	 * 保存理论色
	 * 
	 * @param nHue
	 *            hue of Colorization color
	 * @param nSat
	 *            saturation of Colorization color
	 * @param lBrightness
	 *            brightness of Colorization color
	 * @return void
	 */
	@Override
	public void setColorize(int nHue, int nSat, int lBrightness) {

		m_cHue = nHue;
		m_cSat = nSat;

		// Keeps the brightness being replaced so that colorizeClr can undo it through
		// countBrightnessSrc.
		m_lOldBrightness = m_lBrightness;
		m_lBrightness = lBrightness;
		if (m_lBrightness < 13)
			m_lBrightness = 13;
	}

}

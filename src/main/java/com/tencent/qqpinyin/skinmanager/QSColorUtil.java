/*
 * Color helpers for the skin code. They split and pack ints whose low byte is red, then green,
 * then blue, with alpha on top. They also convert QSRgbQuad colors between RGB and an HSL form in
 * which hue, saturation and lightness each run 0..HSLMAX. rgbToHsl works in rounded integer
 * arithmetic; hslToRgb works in floats and calls hueToRgb once per channel.
 */
package com.tencent.qqpinyin.skinmanager;

import com.tencent.qqpinyin.skin.qstypedef.QSRgbQuad;

public class QSColorUtil {
	public static final int HSLMAX = 255;
	/**
	 * Hue given to greys, where max equals min and hue has no meaning; it is two thirds of HSLMAX.
	 */
	public static final int HSLUNDEFINED = 170;
	public static final int RGBMAX = 255;

	/**
	 * 获取颜色中的alpha
	 * 
	 * @param color
	 * @return
	 *         alpha值
	 */
	public static int getAValue(int color) {
		// Each getter shifts its byte down to 0..255. For example, 0x00123456
		// gives blue 0x12 and red 0x56.
		return ((color >>> 24) & 0xff);
	}

	/**
	 * 获取颜色中的blue
	 * 
	 * @param color
	 * @return
	 *         blue值
	 */
	public static int getBValue(int color) {
		return ((color >>> 16) & 0xff);
	}

	/**
	 * 获取颜色中的green
	 * 
	 * @param color
	 * @return
	 *         green值
	 */
	public static int getGValue(int color) {
		return ((color >>> 8) & 0xff);
	}

	/**
	 * 获取颜色中的red
	 * 
	 * @param color
	 * @return
	 *         red值
	 */
	public static int getRValue(int color) {
		return ((color)&0xff);
	}

	/**
	 * 将HSL值转换成rgb值。
	 * 
	 * @param rgba
	 *            被转换的rgb值
	 * @return
	 *         转换后的rgb值
	 */
	public static QSRgbQuad hslToRgb(QSRgbQuad rgba) {
		float h, sl, l;
		float v, m;
		int r, g, b;

		// Hue is read from rgbRed, saturation from rgbGreen and lightness from rgbBlue, each
		// 0..255; hue is then scaled to degrees.
		h = rgba.rgbRed * 360.0f / 255.0f; /* h []=(0, 360) */
		sl = rgba.rgbGreen / 255.0f; /* [] = (0,1) */
		l = rgba.rgbBlue / 255.0f; /* []=(0,1) */

		v = (l <= 0.5) ? (l * (1.0f + sl)) : (l + sl - l * sl);
		m = 2.0f * l - v;

		if (sl == 0.0f) {
			// 无饱和度时为灰色
			g = (int) (l * 255.0f);
			b = g;
			r = g;
		} else {
			// Red samples 120 degrees ahead of green and blue 120 behind, so hue 0 gives red at v
			// and both green and blue at m.
			r = (int) (hueToRgb(m, v, h + 120.0f) * 255.0f);
			g = (int) (hueToRgb(m, v, h) * 255.0f);
			b = (int) (hueToRgb(m, v, h - 120.0f) * 255.0f);
		}

		return new QSRgbQuad(b, g, r, 0);
	}

	public static float hueToRgb(float v1, float v2, float vH) {
		// One wrap is enough because callers pass hue within -120..480. The result ramps from v1
		// to v2 over 0..60, stays at v2 until 180, falls back to v1 by 240 and stays at v1 beyond
		// that.
		if (vH > 360) {
			vH -= 360;
		} else if (vH < 0) {
			vH += 360;
		}
		if (vH < 60) {
			return v1 + (v2 - v1) * vH / 60;
		} else if (vH < 180) {
			return v2;
		} else if (vH < 240) {
			return v1 + (v2 - v1) * (240 - vH) / 60;
		} else
			return v1;
	}

	public static int max(int a, int b) {
		return (a) > (b) ? (a) : (b);
	}

	public static int min(int a, int b) {
		return (a) < (b) ? (a) : (b);
	}

	// / qsRgb -> qRgba
	public static int qsARgb(int a, int r, int g, int b) {
		// Each argument must be 0..255; a larger value spills into the neighbouring byte.
		return ((a << 24) | (b << 16) | (g << 8) | ((r)));
	}

	// / qsRgb -> qRgb
	public static int qsRgb(int r, int g, int b) {
		return (0xff000000 | (b << 16) | (g << 8) | (r));
	}

	/**
	 * 将rgb值转换为HSL值。
	 * 
	 * @param rgba
	 * @return
	 */
	public static QSRgbQuad rgbToHsl(QSRgbQuad rgba) {
		int h, sl, l;
		int maxVal, minVal, delta;
		int rDelta, gDelta, bDelta;
		int r = rgba.rgbRed;
		int g = rgba.rgbGreen;
		int b = rgba.rgbBlue;

		maxVal = max(max(r, g), b);
		minVal = min(min(r, g), b);

		// Adding half the divisor before dividing rounds the result. Pure red 255,0,0 gives l =
		// 65280/510 = 128, then sl = 255 and, with gDelta = bDelta = 42, hue 0.
		l = ((((maxVal + minVal) * HSLMAX) + RGBMAX) / (2 * RGBMAX));

		if (maxVal == minVal) {
			sl = 0;
			h = HSLUNDEFINED;
		} else {
			if (l <= (HSLMAX / 2))
				sl = (((maxVal - minVal) * HSLMAX) + ((maxVal + minVal) / 2))
						/ (maxVal + minVal);
			else
				sl = (((maxVal - minVal) * HSLMAX) + ((2 * RGBMAX - maxVal - minVal) / 2))
						/ (2 * RGBMAX - maxVal - minVal);

			delta = maxVal - minVal;
			// Each delta is the channel's distance from max, scaled to one sixth of the hue range
			// and rounded.
			rDelta = (((maxVal - r) * (HSLMAX / 6)) + (delta / 2)) / delta;
			gDelta = (((maxVal - g) * (HSLMAX / 6)) + (delta / 2)) / delta;
			bDelta = (((maxVal - b) * (HSLMAX / 6)) + (delta / 2)) / delta;

			if (r == maxVal) {
				h = bDelta - gDelta;
			} else if (g == maxVal) {
				h = (HSLMAX / 3) + rDelta - bDelta;
			} else {
				h = ((2 * HSLMAX) / 3) + gDelta - rDelta;
			}

			if (h > HSLMAX)
				h -= HSLMAX;
		}

		return new QSRgbQuad(l, sl, h, (int)rgba.rgbAlpha);
	}

	/**
	 * 将int类型的颜色转换为QSRgbQuad类型的颜色。
	 * 
	 * @param color
	 * @return QSRgbQuad
	 */
	public static QSRgbQuad rgbToRgbquad(int color) {

		QSRgbQuad rgbq = new QSRgbQuad();
		rgbq.rgbRed = QSColorUtil.getRValue(color);
		rgbq.rgbGreen = QSColorUtil.getGValue(color);
		rgbq.rgbBlue = QSColorUtil.getBValue(color);
		rgbq.rgbAlpha = QSColorUtil.getAValue(color);
		return rgbq;
	}

	/**
	 * 将QSRgbQuad类型的颜色转换为int类型的颜色。
	 * 
	 * @param rgl
	 * @return int类型的颜色
	 */
	int RgbQuattoRgb(QSRgbQuad rgl) {
		return QSColorUtil.qsRgb(rgl.rgbRed, rgl.rgbGreen, rgl.rgbBlue);
	}
}

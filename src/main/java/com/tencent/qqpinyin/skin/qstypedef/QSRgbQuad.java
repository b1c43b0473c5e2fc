/*
 * Mutable colour holder; the constructor takes its four channels in blue, green, red, alpha order.
 */
package com.tencent.qqpinyin.skin.qstypedef;

public class QSRgbQuad {
	public QSRgbQuad() {}
	public QSRgbQuad(int rgbBlue,int rgbGreen,int rgbRed,int rgbAlpha) {
		this.rgbBlue = rgbBlue;
		this.rgbGreen = rgbGreen;
		this.rgbRed = rgbRed;
		this.rgbAlpha = rgbAlpha;
	}
	public int rgbBlue;
	public int rgbGreen;
	public int rgbRed;
	public int rgbAlpha;
}

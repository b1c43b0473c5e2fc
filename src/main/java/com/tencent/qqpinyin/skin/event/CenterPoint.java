package com.tencent.qqpinyin.skin.event;

/**
 * 中心点
 *
 */
public final class CenterPoint {

	/**
	 * center point x
	 */
	public int cx;

	/**
	 * center point y
	 */
	public int cy;

	public CenterPoint() {
	}

	/**
	 * Arguments are x then y, stored in cx and cy.
	 */
	public CenterPoint(int x, int y) {
		this.cy = y;
		this.cx = x;
	}
	
	@Override
	public final String toString() {
		return "[ cx >> " + cx + " cy >> " + cy + " ]";
	}

}

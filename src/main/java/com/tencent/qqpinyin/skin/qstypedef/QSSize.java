/*
 * Mutable size pair; the constructor stores x in cx and y in cy.
 */
package com.tencent.qqpinyin.skin.qstypedef;

public class QSSize {

	public QSSize() {}

	public QSSize(int x , int y) {
		cx = x;
		cy = y;
	}

	public int cx;

	public int cy;
}

/*
 * Mutable integer point with public x and y; equality compares both coordinates.
 */
package com.tencent.qqpinyin.skin.qstypedef;

public class QSPoint {

	public QSPoint() {}

	public QSPoint(int x , int y) {
		this.x = x;
		this.y = y;
	}

	

	/**
	 * Copies p's coordinates into this point instead of returning a new object; p must be
	 * non-null.
	 */
	public void clone(QSPoint p) {
		this.x = p.x;
		this.y = p.y;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		return (this == obj) 
				|| ((obj instanceof QSPoint)
				&& (this.x == ((QSPoint) obj).x)
		        && this.y == ((QSPoint) obj).y);
	}

	@Override
	public String toString() {
		return "QSPoint [x=" + this.x + ", y=" + this.y + "]";
	}


	public int x;
	public int y;
	
	
	public void setX(int x) {this.x = x;}
	public void setY(int y) {this.y = y;}
	public int getX() {return x;}
	public int getY() {return y;}

}

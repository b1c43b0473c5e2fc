/*
 * A named shape outlined by a list of integer points, with Coordinate as a mutable x, y pair.
 */
package com.tencent.qqpinyin.skin.data.api;

import java.util.List;

public interface Shape {

	public String getShapeName();

	public static class Coordinate {
		public int x;
		public int y;

		/**
		 * The no-argument form leaves x and y at 0.
		 */
		public Coordinate() {

		}

		public Coordinate(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	public List<Coordinate> getPoints();

}

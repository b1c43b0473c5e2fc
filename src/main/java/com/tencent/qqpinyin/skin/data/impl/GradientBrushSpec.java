/*
 * Brush shape data holding a name, a type, a style and an ordered list of color stops. Each stop
 * is a Coordinate whose x holds the color and whose y holds the ratio. getShapeName reports the
 * type field, not the name.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.data.api.Shape;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class GradientBrushSpec implements Shape {
	private String name;
	private String type;
	private String style;
	private List<Shape.Coordinate> points = new ArrayList<Coordinate>();

	@Override
	public String toString() {
		StringBuffer pointSb = new StringBuffer();
		for (Shape.Coordinate cp : points) {
			pointSb.append("color=[" + cp.x + "]" + ("ratio =[" + cp.y + "]"));
			pointSb.append("\n");
		}
		return "name >> " + name + " " + ("type >> " + type)
				+ (" " + "style >> " + style) + " "
				+ ("pointList >> " + pointSb.toString());

	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getShapeName() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * Returns the live list itself, so changes a caller makes show up in this spec.
	 */
	@Override
	public List<Shape.Coordinate> getPoints() {
		return this.points;
	}

	/**
	 * The color text is turned into an int by ColorBlendUtils.parseHexColor, and the ratio text
	 * goes through UiUtils.parseIntOrZero. Stops keep the order in which they are added.
	 */
	public void addPoint(String color, String ratio) {
		Coordinate cp = new Coordinate();
		int c = ColorBlendUtils.parseHexColor(color);
		cp.x = c;
		cp.y = UiUtils.parseIntOrZero(ratio);
		this.points.add(cp);
	}

	/**
	 * For a color already in int form; only the ratio text is parsed.
	 */
	public void addPoint(int color, String ratio) {
		Coordinate cp = new Coordinate();
		cp.x = color;
		cp.y = UiUtils.parseIntOrZero(ratio);
		this.points.add(cp);
	}
}

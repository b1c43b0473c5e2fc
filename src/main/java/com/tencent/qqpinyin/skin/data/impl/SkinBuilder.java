/*
 * Fluent builder for a StyleSpec. The constructor creates one GradientBrushSpec and one StyleSpec
 * named after the style. Each call writes into one of these two objects and returns this for
 * chaining. build attaches the brush to the style and returns that same StyleSpec.
 */
package com.tencent.qqpinyin.skin.data.impl;

public class SkinBuilder {
	GradientBrushSpec header;
	StyleSpec shape;
	public SkinBuilder(String style) {
		header = new GradientBrushSpec();
		shape = new StyleSpec();
		shape.setName(style);
	}

	/**
	 * Every call returns the same StyleSpec instance, so builder calls made after build still
	 * change the object already returned.
	 */
	public StyleSpec build() {
		shape.setBrushData(header);
		return shape;
	}



	/**
	 * The int named color becomes the pen width and i becomes the pen color; type sets the pen
	 * style.
	 */
	public SkinBuilder addKey(String type, int color, int i) {
		PenStyleSpec pen = new PenStyleSpec();
		pen.setColor(i);
		pen.setStyle(type);
		pen.setWidth(color);
		shape.setPenData(pen);
		return this;
	}



	/**
	 * Passes i and j straight to setCorner on the style.
	 */
	public SkinBuilder setSize(int i, int j) {
		shape.setCorner(i, j);

		return this;
	}

	/**
	 * start is stored as the brush name, end as the brush style and type as the brush type.
	 */
	public SkinBuilder setHeader(String start, String end, String type) {
		header.setType(type);
		header.setStyle(end);
		header.setName(start);
		return this;
	}

	/**
	 * The color goes in as decimal text, so 255 becomes "255" and 0xFF000000 becomes "-16777216".
	 */
	public SkinBuilder setHeaderKey(int index, int color) {
		header.addPoint(index, String.valueOf(color));
		return this;
	}

	public SkinBuilder addLine(int width, int height, int x, int y) {
		SkinGeometry geometry = new SkinGeometry();
		geometry.setName("line");
		geometry.setSize(width, height);
		geometry.setOffset(x, y);
		shape.setFillData(geometry);
		return this;
	}



	/**
	 * t needs at least two entries for the x and y offsets, or indexing throws
	 * ArrayIndexOutOfBoundsException; i goes to setBlue.
	 */
	public SkinBuilder addShape(int[] t, int i, int color) {
		ShadowSpec s = new ShadowSpec();
		s.setBlue(i);
		s.setColor(color);
		s.setOffset(t[0], t[1]);
		shape.setShadowData(s);
		return this;
	}

	/**
	 * The given name is stored as the style thickness, not as its name.
	 */
	public SkinBuilder setName(String name) {
		shape.setThickness(name);
		return this;
	}
}

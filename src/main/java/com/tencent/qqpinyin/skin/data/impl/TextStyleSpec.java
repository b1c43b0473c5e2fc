/*
 * Plain text-style value whose getters rename its fields for the Label interface: getText returns
 * the name, getFontSize the depth and getFontName the source. The constructors set only the name,
 * or the name with width and height; the other fields stay 0 or null until their setters run.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.data.api.Label;

public class TextStyleSpec implements Label {
	private int width;
	private int height;
	private String name;
	private int depth;
	private String source;

	public TextStyleSpec() {
	}

	public TextStyleSpec(String text) {
		name = text;
	}

	public TextStyleSpec(String text, int w, int h) {
		this.name = text;
		this.height = h;
		this.width = w;
	}

	@Override
	public String getText() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getWidth() {
		return width;
	}

	public void setWidth(int w) {
		this.width = w;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setHeight(int h) {
		this.height = h;
	}

	@Override
	public int getFontSize() {
		return depth;
	}

	public void setDepth(int size) {
		this.depth = size;
	}

	@Override
	public String getFontName() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

}

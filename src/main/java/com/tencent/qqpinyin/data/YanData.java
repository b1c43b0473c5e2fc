package com.tencent.qqpinyin.data;

import android.graphics.RectF;

public class YanData {

	//坐标
	private RectF rectF;
	//内容
	private String content;
	/**
	 * @return the rectF
	 */
	public RectF getRectF() {
		// Returns the stored RectF itself, so changing it changes this object's coordinates.
		return rectF;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param rectF the rectF to set
	 */
	public void setRectF(RectF rectF) {
		this.rectF = rectF;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	
	
	
}

/*
 * Declares one drawable skin element that can be scaled, drawn onto an IQSCanvas within a clip
 * rectangle, and asked for its kind and the id of its shadow.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface IQSRender extends IQSSerialize {

	/**
	 * Kind codes returned by getRenderType, one per drawable form.
	 */
	public static int QS_RENDER_BRUSH = 0;
	public static int QS_RENDER_GRADIENT_BRUSH = 1;
	public static int QS_RENDER_PEN = 2;
	public static int QS_RENDER_SHADOW_PEN = 3;
	public static int QS_RENDER_ROUND_RECT = 4;
	public static int QS_RENDER_NORMAL_RECT = 5;
	public static int QS_RENDER_IMG = 6;
	public static int QS_RENDER_POLYGON = 7;
	public static int QS_RENDER_PATH = 8;
	public static int QS_RENDER_GIF = 9;
	public static int QS_RENDER_COUNT = 10;
	public static int QS_RENDER_GRADIENT_PEN = 11;
	
	public void resize(float scaleX, float scaleY);
	
	public boolean render(IQSCanvas pCanvas, FloatRect oClipRect, Object pWindowScale);

	public int getRenderType();
	
	public int getShadowId();
}

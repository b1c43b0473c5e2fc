/*
 * Maps a BoxState to an int, returns Dimensions for a short argument, sets a float origin, and has
 * a prepare step.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.render.BoxState;

public interface SkinRenderer {
	public int getRenderState(BoxState state);
	public void prepare();
	public Dimensions getDimension(short direct);
	public void setOrigin(float x, float y);
}

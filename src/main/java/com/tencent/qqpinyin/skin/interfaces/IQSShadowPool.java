/*
 * Pools shadows: addShadow takes the concrete QSShadow, while getShadowById returns the IQSShadow
 * view and is keyed by a short id.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.render.QSShadow;

public interface IQSShadowPool extends IQSSerialize {

	public boolean initialize();
	
	public void terminate();
	
	public boolean uninitialize();
	
	public IQSShadow getShadowById(short siShadowId);
	
	public int addShadow(QSShadow pOneShadow);
	
	public void resize(float fScaleX, float fScaleY);
}

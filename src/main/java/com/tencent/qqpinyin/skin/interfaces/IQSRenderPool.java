/*
 * Keeps IQSRender objects addressed by int id, with initialize, terminate and uninitialize around
 * adding, lookup, counting and scaling.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSRenderPool extends IQSSerialize {

	public int getIdCount();
	
	public boolean initialize();
	
	public void terminate();
	
	public boolean uninitialize();
	
	public IQSRender getRenderById(int nRenderId);
	
	public int addRender(IQSRender pOneRender);
	
	public void resize(float fScaleX, float fScaleY);
}

/*
 * Gathers a skin's resource pools behind one object. After init gets an IQSParam and a Context,
 * callers read the image, string, style, font, render, shadow and custom-render pools and the
 * control-render map from it, and setters swap any of the seven pools.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.content.Context;

import com.tencent.qqpinyin.skin.common.QSCtrlRenderMap;

public interface IQSPoolMgr extends IQSSerialize {

	public boolean init(IQSParam param, Context context);
	
	public QSCtrlRenderMap getCtrlRenderMap();
	
	public IQSImagePool getImagePool();
	
	public IQSStringPool getStringPool();
	
	public IQSStylePool getStylePool();
	
	public IQSFontPool getFontPool();
	
	public IQSRenderPool getRenderPool();
	
	public IQSShadowPool getShadowPool();
	
	public IQSCustomRenderPool getCostumRenderPool();
	
	public void setImagePool(IQSImagePool pool);
	
	public void setStringPool(IQSStringPool pool);
	
	public void setStylePool(IQSStylePool pool);
	
	public void setFontPool(IQSFontPool pool);
	
	public void setRenderPool(IQSRenderPool pool);
	
	public void setShadowPool(IQSShadowPool pool);
	
	public void setCostumRenderPool(IQSCustomRenderPool pool);
}

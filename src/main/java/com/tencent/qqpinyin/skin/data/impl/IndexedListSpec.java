/*
 * List-style label data that builds a MultiButtonCtrl and supplies one text and one icon rect per
 * row. The row count comes from getHeight in the base data, so both arrays cover indices 0 to
 * height-1.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.ctrl.MultiButtonCtrl;
import com.tencent.qqpinyin.skin.data.api.LabelElement;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class IndexedListSpec extends ControlItemData implements LabelElement {
	
	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		MultiButtonCtrl result = new MultiButtonCtrl(parent, skinBase);
		result.loadConfig(this);
		return result;
	}

	/**
	 * With a height of 3 this returns getText(0), getText(1) and getText(2); a height of 0 gives
	 * an empty array.
	 */
	@Override
	public String[] getLabels() {
		int size = this.getHeight();
		
		String[] texts = new String[size];
		
		for (int i=0 ; i<size ; i++) {
			texts[i] = getText(i);
		}
		
		return texts;
	}
	
	@Override
	public FloatRect[] getLabelIcons() {
		int size = this.getHeight();
		
		FloatRect[] rectArray = new FloatRect[size];
		
		for (int i=0 ; i<size ; i++) {
			rectArray[i] = getRect(i);
		}
		
		return rectArray;
	}
	
	
	@Override
	public boolean isVisible() {
		return  super.isVisible();
	}

}

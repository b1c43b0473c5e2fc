/*
 * Abstract panel control built on AbstractCtrl. Subclasses must lay out, count, look up and select
 * controls, report keyboard type, mode and flag, bind a GridLayout, and supply a KeyboardLayout
 * and SkinComponents. The remaining members have fixed defaults.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.ctrl.AbstractCtrl;
import com.tencent.qqpinyin.skin.data.api.GridLayout;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.keyboard.KeyboardLayout;

public abstract class SkinPanelBase extends AbstractCtrl {
	public abstract void layoutPanel();
	public abstract IQSCtrl getControlAt(int position);
	public abstract void setItemCount(int count);
	
	/**
	 * Empty, so a panel ignores releaseLayout unless a subclass overrides it.
	 */
	@Override
	public void releaseLayout() {
	}
	/**
	 * These three default to null, so callers must check for null unless a subclass overrides
	 * them.
	 */
	public FloatRect getPanelBounds() { return null;}
	public IQSCtrl getDefaultControl() { return null;}
	public IQSCtrl[] getControls() {return null;}
	public abstract void setSelectedIndex(int idx);
	public abstract int getKeyboardType();
	public abstract int getKeyboardMode();
	public abstract int getKeyboardFlag();
	public abstract void bindStyle(GridLayout layout);
	public abstract KeyboardLayout getPanelStyle();
	
	/**
	 * Offsets default to 0, and getScale below also returns 0, so a length multiplied by the
	 * default scale comes out 0.
	 */
	public float getOffsetX() {
		return 0;
	}
	
	public float getOffsetY() {
		return 0;
	}
	
	public float getScale() {
		return 0;
	}
	
	public abstract SkinComponents getEventTarget();
}

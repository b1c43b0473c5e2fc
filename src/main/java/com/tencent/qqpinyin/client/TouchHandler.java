/*
 * create picks the multi-pointer handler on SDK level 5 and above and the single-pointer one
 * below. setKeyboardView must be called before handleTouch, because both subclasses call into
 * keyboardView.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;

public abstract class TouchHandler {
	
	protected SkinPanelBase keyboardView = null;
	
	private static final int sdkVersion = Build.VERSION.SDK_INT;
	
	protected TouchHandler() {
	}
			
	public static TouchHandler create(Context inputView) {
		if (sdkVersion >= 5)
			return new MultiTouchHandler(inputView);
		else
			return new SingleTouchHandler();
	}
	
	public abstract boolean handleTouch(MotionEvent event);
	
	public void setKeyboardView(SkinPanelBase keyboardView) {
		this.keyboardView = keyboardView;
	}
}

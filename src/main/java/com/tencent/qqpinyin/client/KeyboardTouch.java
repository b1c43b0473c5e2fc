/*
 * Base for touch adapters that feed MotionEvents into an IQSKeyboard through ctrlProc. getInstance
 * picks the implementation by SDK level, and the keyboard must be set before events arrive.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;

public abstract class KeyboardTouch {

	private static final int version = Build.VERSION.SDK_INT;

	protected IQSKeyboard mKeyboard = null;

	protected KeyboardTouch() {
	}

	/**
	 * SDK 5 and above gets the multi-pointer adapter, which needs a Context for display density.
	 */
	public static KeyboardTouch getInstance(Context context) {
		return version >= 5 ? new KeyboardTouchAboveAPI5(context)
				: new KeyboardTouchBelowAPI5();
	}

	public IQSKeyboard getmKeyboard() {
		return mKeyboard;
	}

	public abstract boolean onTouchEvent(MotionEvent event);

	public void setmKeyboard(IQSKeyboard mKeyboard) {
		this.mKeyboard = mKeyboard;
	}

}

/*
 * A GridView that tracks which layout phase it is in with one flag. Each measure pass clears the
 * flag before measuring, and each layout pass sets it before laying out children. Code that calls
 * isOnMeasure() during a pass therefore sees the phase already entered.
 */
package com.tencent.qqpinyin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 记录当前是否已经过 onMeasure 进入 onLayout 阶段的 GridView。
 */
public class NoRepeatGridView extends GridView {

	/**
	 * Starts false, so any read before the first layout pass returns false.
	 */
	private boolean isOnMeasure = false;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public NoRepeatGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public NoRepeatGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoRepeatGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public NoRepeatGridView(Context context) {
		super(context);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Cleared before super.onMeasure, so adapter views built while measuring see false.
		isOnMeasure = false;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Set before super.onLayout, so views built while laying out see true. It stays true until
		// the next measure pass.
		isOnMeasure = true;
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * onMeasure 时置为 false，onLayout 时置为 true。
	 */
	public boolean isOnMeasure() {
		return isOnMeasure;
	}

}

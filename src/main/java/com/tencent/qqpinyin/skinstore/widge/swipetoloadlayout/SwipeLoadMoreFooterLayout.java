/*
 * A FrameLayout that takes the load-more trigger and indicator callbacks and does nothing on any
 * of them, so it shows its children unchanged; each constructor chains to the three-argument
 * FrameLayout one.
 */
package com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLoadMoreFooterLayout extends FrameLayout implements LoadMoreTrigger, LoadMoreIndicator {

	public SwipeLoadMoreFooterLayout(Context context) {
		this(context, null);
	}

	public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onPrepare() {

	}

	@Override
	public void onMove(int y, boolean isComplete) {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onRelease() {

	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onReset() {

	}
}

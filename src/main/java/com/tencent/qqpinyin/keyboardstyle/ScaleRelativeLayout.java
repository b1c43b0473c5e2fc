/*
 * A RelativeLayout that rescales itself and its whole subtree just before each measure pass,
 * delegating to a DefaultScaleStrategy created on first use. Because the strategy skips a view
 * whose stored ratios, floating flag and orientation are unchanged, a repeated measure costs only
 * one comparison at this root.
 */
package com.tencent.qqpinyin.keyboardstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 在每次测量前按当前缩放比例缩放自身及所有子View的RelativeLayout
 */
public class ScaleRelativeLayout extends RelativeLayout implements ScaleStrategy{
	private ScaleStrategy mScaleStrategy;
	
	public ScaleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScaleRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Scaling first lets the updated layout params and padding take effect in this same
		// measure pass rather than the next one.
		scale(this);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void scale(View rootView) {
		if(mScaleStrategy==null)
		{
			mScaleStrategy = new DefaultScaleStrategy();
		}
		mScaleStrategy.scale(rootView);
	}
}

package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.os.Bundle;

/**
 * Tip over the candidate clear key of the digit and qwerty keyboards: the box covers the key
 * ("left", "top", "right", "bottom" of data), with the key's glyph on the left and the hint beside
 * it. TipsManager.setLocation puts the popup at the key's corner, less the stroke.
 */
public class ClearTips extends QTipsView {

	public ClearTips(Context context) {
		super(context);
		mHintString = TipsManager.TIPS_HINT[TipsManager.TIPS_CLEAR_QWERTY];
		mTargetString = TipsManager.TIPS_TARGET[TipsManager.TIPS_CLEAR_QWERTY];
	}

	@Override
	protected void onPreAnalysis(Bundle data) {
		float left = data.getFloat("left");
		float top = data.getFloat("top");
		float right = data.getFloat("right");
		float bottom = data.getFloat("bottom");
		data.putInt("x", (int) left - mStrokeWidth);
		data.putInt("y", (int) top - mStrokeWidth);
		data.putFloat("w", right - left);
		data.putFloat("h", bottom - top);
		data.putFloat("targetX", left + (bottom - top) / 2f);
		data.putFloat("targetY", top + (bottom - top) * 0.7f);
	}

	@Override
	protected void onPostAnalysis(Bundle data) {
		mTarget.text = mTargetString;
		mHint.text = mHintString;
		mHint.x = mRealHeight;
		mHint.y = mRealHeight * 0.6f;
		mHint.size = mRealHeight / 3;
	}
}

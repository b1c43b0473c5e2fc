/*
 * Hint bubble for the toolbar item: it takes its target and hint text from TipsManager's tables
 * and, before analysis, turns the anchor's right/top in the Bundle into a popup offset and an
 * inner rectangle sized from 242 by 59 units scaled by QSInputMgr's factors.
 */
package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.os.Bundle;

import com.tencent.qqpinyin.skin.platform.QSInputMgr;

public class ToolBarTips extends QTipsView {
	
	/**
	 * Unscaled size, multiplied by mAbsFactorX and mAbsFactorY in onPreAnalysis.
	 */
	public static final int STANDERD_INNER_W = 242;
	public static final int STANDERD_INNER_H = 59;
	
	
	public ToolBarTips(Context context) {
		super(context);
		mHintString = TipsManager.TIPS_HINT[TipsManager.TIPS_TOOLBAR];
		mTargetString = TipsManager.TIPS_TARGET[TipsManager.TIPS_TOOLBAR];
	}


	@Override
	protected void onPostAnalysis(Bundle data) {
		mTarget.text = mTargetString;
		mHint.text = mHintString;
		// The hint is placed at 42% of the width and 60% of the height, with its size set to a
		// third of the real height.
		mHint.x = (float) (0.42 * mRealWidth);
		mHint.y = mRealHeight * 0.6f;
		mHint.size = mRealHeight / 3;
	}

	@Override
	protected void onPreAnalysis(Bundle data) {
		float right = data.getFloat("right");
		float top = data.getFloat("top");
		
		float inner_width = STANDERD_INNER_W * QSInputMgr.mAbsFactorX;
		float inner_height = STANDERD_INNER_H  * QSInputMgr.mAbsFactorY;
		
		// Both x and y use the original top, so they must be computed before "top" is rewritten
		// below. For example, right 1000, a factor of 1.5 and a stroke of 2 give an inner width of
		// 363 and x = 633.
		data.putInt("x", (int)(right - inner_width - mStrokeWidth * 2));
		data.putInt("y", (int)top);
		
		data.putFloat("left", right - inner_width - mStrokeWidth);
		data.putFloat("bottom", top + inner_height + mStrokeWidth);
		data.putFloat("top", top + mStrokeWidth);
		data.putFloat("right", right - mStrokeWidth);
		
		data.putFloat("w", inner_width);
		data.putFloat("h", inner_height);
		
		// The target offset (220, 40 units, scaled) is added to the same popup x/y written above.
		float target_x = (218 + 2) * QSInputMgr.mAbsFactorX;
		float target_y = (38 + 2) * QSInputMgr.mAbsFactorY;
		
		data.putFloat("targetX", (int)(right - inner_width - mStrokeWidth * 2) + target_x);
		data.putFloat("targetY", (int)top + target_y);
		

	}

}

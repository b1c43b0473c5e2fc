/*
 * Runs one frame of the bar animation for VoiceWavePanel. Below 0.95 of the animated fraction,
 * each of the 20 bars is interpolated from barStart toward barHeights. From 0.95 on, the bars snap
 * to a copy of barHeights, and only barBounds is repainted.
 */
package com.tencent.qqpinyin.voice;

import android.animation.ValueAnimator;

final class VoiceWaveAnimListener implements ValueAnimator.AnimatorUpdateListener {

	final VoiceWavePanel panel;

	VoiceWaveAnimListener(VoiceWavePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		float fraction = ((Float) animation.getAnimatedValue()).floatValue();
		if (fraction < 0.95f) {
			for (int j = 0; j < 20; j++) {
				float f1 =
						panel.barStart[j]
						+ (panel.barHeights[j] - panel.barStart[j]) * fraction;
				panel.barCurrent[j] = f1;
			}
		} else {
			panel.barCurrent = (float[]) panel.barHeights.clone();
		}
		panel.invalidate(panel.barBounds);
	}
}

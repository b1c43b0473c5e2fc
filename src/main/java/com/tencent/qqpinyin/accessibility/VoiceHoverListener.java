/*
 * A hover listener whose branches do nothing. It returns true for every hover event, which marks
 * each one as consumed, so the view's own hover handling does not run.
 */
package com.tencent.qqpinyin.accessibility;

import android.view.MotionEvent;
import android.view.View;

final class VoiceHoverListener implements View.OnHoverListener
{
	private final ViewAccessibilityProvider outer;

	VoiceHoverListener(ViewAccessibilityProvider viewAccessibilityProvider)
	{
		outer = viewAccessibilityProvider;
	}

	public boolean onHover(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:

                break;

            case MotionEvent.ACTION_HOVER_MOVE:


                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                break;
        }

        return true;
    }
}

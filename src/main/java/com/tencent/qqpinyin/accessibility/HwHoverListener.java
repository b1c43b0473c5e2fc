/*
 * Lets a view that was built for touch input react to hover. Each hover event is fed to the view's
 * onTouchEvent under the matching touch action.
 */
package com.tencent.qqpinyin.accessibility;

import android.view.MotionEvent;
import android.view.View;

// Translates hover events into the matching touch events
final class HwHoverListener implements View.OnHoverListener
{
	private final ViewAccessibilityProvider outer;

	HwHoverListener(ViewAccessibilityProvider viewAccessibilityProvider)
	{
		outer = viewAccessibilityProvider;
	}

	public boolean onHover(View v, MotionEvent event)
    {
        boolean handled = false;
		switch (event.getAction()) {			
			case MotionEvent.ACTION_HOVER_ENTER: {
				// setAction changes the event object that was passed in, not a copy.
				event.setAction(MotionEvent.ACTION_DOWN);
				v.onTouchEvent(event);
				handled = true;
			} break;
			
			case MotionEvent.ACTION_HOVER_MOVE: {            	
				event.setAction(MotionEvent.ACTION_MOVE);
				v.onTouchEvent(event);
				handled = true;
			} break;
			
			case MotionEvent.ACTION_HOVER_EXIT: {            
				event.setAction(MotionEvent.ACTION_UP);
				v.onTouchEvent(event);
				handled = true;
			} break;
        }

        // Any other hover action returns false, which leaves it to the view's default hover
        // handling.
        return handled;
    }
}

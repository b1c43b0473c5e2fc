/*
 * Forwards single-pointer down, move and up events to keyboardView.handleEvent as codes 1, 2 and 3
 * under pointer id 0, after notifying the animator. Other actions are ignored.
 */
package com.tencent.qqpinyin.client;

import android.view.MotionEvent;

import com.tencent.qqpinyin.skin.geometry.PixelPoint;

public class SingleTouchHandler extends TouchHandler {

	@Override
	public boolean handleTouch(MotionEvent event)
	{
		dispatchEvent(event);
		return true;
	}

	private void dispatchEvent(MotionEvent event)
	{
		keyboardView.getEventTarget().getAnimator().onTouchDown();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				keyboardView.handleEvent(0, 1, 0, new PixelPoint((int)event.getX(), (int)event.getY()));
				break;

			case MotionEvent.ACTION_MOVE:
				keyboardView.handleEvent(0, 2, 0, new PixelPoint((int)event.getX(), (int)event.getY()));
				break;

			case MotionEvent.ACTION_UP:
				keyboardView.handleEvent(0, 3, 0, new PixelPoint((int)event.getX(), (int)event.getY()));
				break;
		}
	}
}

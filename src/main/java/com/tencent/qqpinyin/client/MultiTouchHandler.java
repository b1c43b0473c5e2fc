/*
 * Turns Android multi-pointer events into keyboardView.handleEvent calls, each with a pointer id
 * (the Android id plus 10), a numeric event code and a position. Each pointer's DOWN position
 * stays in activePointers until that pointer lifts or the gesture is cancelled. Moves are
 * forwarded only once they are far enough from that stored position. New pointers are ignored
 * while voice input is recording, and events with 10 or more pointers are dropped.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.voice.VoiceInputManager;

import java.util.HashMap;
import java.util.Map;

public class MultiTouchHandler extends TouchHandler
{
	/**
	 * Keyed by offset pointer id. Holds each pointer's DOWN position, not its latest one.
	 */
	private Map<Integer, PixelPoint> activePointers = new HashMap<Integer, PixelPoint>(10);
	private int activePointerId = -1;
	private final int minMoveDistanceSq;
	private Handler handler;

	public MultiTouchHandler(Context context) {
		// Squared threshold in pixels, rounded. Density 2 gives 800, about 28 px of travel.
		minMoveDistanceSq = (int) (context.getResources().getDisplayMetrics().density *  400.0f + 0.5f);
		
	}

	@Override
	public boolean handleTouch(MotionEvent event)
	{
		dispatchEvent(event);
		return true;
	}

	private void dispatchEvent(MotionEvent event)
	{
		keyboardView.getEventTarget().getAnimator().onTouchDown();
		if (event.getPointerCount() < 10)
		{
			int pointerIndex = event.getActionIndex();
			// For ACTION_MOVE the action index is 0, so the position taken is that of the first
			// pointer.
			int action = event.getActionMasked();
			final int pointerId = event.getPointerId(pointerIndex)+10;
			final PixelPoint point = new PixelPoint();
			point.x = (int)event.getX(pointerIndex);
			point.y = (int)event.getY(pointerIndex);

			switch (action) {
			// 单击事件
			case MotionEvent.ACTION_DOWN:
				if(!VoiceInputManager.create(keyboardView.getEventTarget()).isRecording()){
					activePointers.put(pointerId, point);
					keyboardView.handleEvent(pointerId, 1, 0, point);
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				if(!VoiceInputManager.create(keyboardView.getEventTarget()).isRecording()){
					this.activePointers.put(pointerId, point);
					this.keyboardView.handleEvent(pointerId, 1, 0, point);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (isMovedEnough(pointerId, point))
					this.keyboardView.handleEvent(pointerId, 2, 0, point);

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				this.keyboardView.handleEvent(pointerId, 3, 0, point);
				this.activePointers.remove(pointerId);
				break;

			case MotionEvent.ACTION_CANCEL:
				// Each tracked pointer's stored position is sent with code 507, all under the id
				// taken from this event.
				for(Map.Entry<Integer, PixelPoint> entry : activePointers.entrySet()){
					this.keyboardView.handleEvent(pointerId, 507, 0, entry.getValue());
				}
				activePointers.clear();
			    keyboardView.getEventTarget().getSkinResources().clearListeners();
				break;

			case 255:
				this.keyboardView.handleEvent(pointerId, 505, 0, point);
				break;

				// 先释放，25ms 后再发送抬起事件
			case 100:
				
				// Sends the up code, then 506 at the pointer's stored DOWN position if one exists,
				// then 505 at that same position 25 ms later.
				this.keyboardView.handleEvent(pointerId, 3, 0, point);
				PixelPoint pt = activePointers.get(pointerId);
				activePointers.remove(pointerId);
				if(pt != null){
					point.x = pt.x;
					point.y = pt.y;
				}
				this.keyboardView.handleEvent(pointerId, 506, 0, point);
				// Created lazily on first use; it posts to the looper of the thread that handles
				// the touch.
				if(handler == null)
					handler = new Handler();
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						keyboardView.handleEvent(pointerId, 505, 0, point);
					}
					
				}, 25);
				break;
			}
		}
	}

	private boolean isMovedEnough(int pointerId, PixelPoint currentPos)
	{
		// A pointer with no stored DOWN position, such as one ignored during recording, always
		// counts as moved.
		PixelPoint lastPos = activePointers.get(pointerId);
		if (lastPos != null)
		{
			return ((currentPos.x - lastPos.x) * (currentPos.x - lastPos.x) + (currentPos.y - lastPos.y) * (currentPos.y - lastPos.y)) >= minMoveDistanceSq;
		}

		return true;
	}
}

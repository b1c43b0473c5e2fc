/*
 * Turns multi-pointer MotionEvents into keyboard ctrlProc calls per pointer, with id 10 plus the
 * pointer id and codes 1 down, 2 move, 3 up. Each pointer's down point is cached, and moves are
 * forwarded only once the pointer is far enough from it.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.voice.VoiceLongManager;

import java.util.HashMap;
import java.util.Map;

public class KeyboardTouchAboveAPI5 extends KeyboardTouch {

	/**
	 * 400 dp rounded to pixels but compared with the squared distance; at density 2 it is 800, so
	 * a move passes after about 28.3 px.
	 */
	private final int SLIDE_MAX_DISTANCE;
	private Map keyDownCache = new HashMap(10);
	int nowDownIndex = -1;

	public KeyboardTouchAboveAPI5(Context context) {
		SLIDE_MAX_DISTANCE = (int) (400
				* context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private void dealOnTouchEventAboveAPI5(MotionEvent me) {
		int count = me.getPointerCount();
		// Events carrying 10 or more pointers are dropped.
		if (count >= 10) {
			return;
		}
		int index = getActionIndex(me);

		int actionMask = getActionMasked(me);
		// 5 and 6 are ACTION_POINTER_DOWN and ACTION_POINTER_UP; a move with several fingers is
		// reported under the index of the most recent press.
		if(actionMask == MotionEvent.ACTION_DOWN || actionMask == 5){
			nowDownIndex = index;
		}else if(count > 1 && nowDownIndex < count){
			//有多指操作时，手指Move，找到按下的地方的index
			if(actionMask == MotionEvent.ACTION_MOVE){
				index = nowDownIndex;
			}
		}

		final int id = 10 + me.getPointerId(index);

		QSPoint pt = new QSPoint((int) me.getX(index), (int) me.getY(index));

		switch (actionMask) {

		case MotionEvent.ACTION_DOWN:
		case 5:

			// While voice input is on, presses are neither cached nor forwarded.
			if (VoiceLongManager.getInstance() != null
					&& VoiceLongManager.getInstance().isVoiceOn()) {
				return;
			}
			// Entries are overwritten by the next down of the same id and never removed.
			keyDownCache.put(id, pt);
			mKeyboard.ctrlProc(id, 1, 0, pt);
			break;

		case MotionEvent.ACTION_UP:
		case 6:

			mKeyboard.ctrlProc(id, 3, 0, pt);
			break;

		case MotionEvent.ACTION_MOVE:

			if (isVaildSlide(id,pt)) {

				mKeyboard.ctrlProc(id, 2, 0, pt);
			}
			break;
		}

	}

	private int getActionIndex(MotionEvent me) {
		return me == null ? -1 : (me.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	}

	private int getActionMasked(MotionEvent me) {
		return me == null ? -1 : (me.getAction() & MotionEvent.ACTION_MASK);
	}

	private boolean isVaildSlide(int id,QSPoint pt) {

		QSPoint oldPt = (QSPoint) keyDownCache.get(id);

		boolean valid = true;
		// A pointer with no cached down point always counts as a valid slide.
		if (oldPt != null) {
			valid = (pt.x - oldPt.x) * (pt.x - oldPt.x)
					+ (pt.y - oldPt.y) * (pt.y - oldPt.y) >= SLIDE_MAX_DISTANCE;
		}

		return valid;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		dealOnTouchEventAboveAPI5(me);
		return true;
	}

}

/*
 * Single-touch adapter that forwards down, move and up to ctrlProc with id 0 and codes 1, 2 and 3,
 * with no distance filter.
 */
package com.tencent.qqpinyin.client;

import android.view.MotionEvent;

import com.tencent.qqpinyin.skin.qstypedef.QSPoint;

public class KeyboardTouchBelowAPI5 extends KeyboardTouch{

	private void dealOnTouchEventBelowAPI5(MotionEvent me) {
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mKeyboard.ctrlProc(0, 1, 0, new QSPoint(
					(int) me.getX(), (int) me.getY()));
			break;

		case MotionEvent.ACTION_UP:
			mKeyboard.ctrlProc(0, 3, 0, new QSPoint(
					(int) me.getX(), (int) me.getY()));
			break;

		case MotionEvent.ACTION_MOVE:

			mKeyboard.ctrlProc(0, 2, 0, new QSPoint(
					(int) me.getX(), (int) me.getY()));
			break;
		}

	}

	/**
	 * Always returns true, so the event is reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		dealOnTouchEventBelowAPI5(me);
		return true;
	}
}

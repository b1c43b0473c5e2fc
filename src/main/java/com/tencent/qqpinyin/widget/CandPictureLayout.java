/*
 * Watches touches on this layout for a leftward swipe and reports it to the cloud candidate
 * manager. On down it records the raw X and the touch slop and notifies the manager; on up, a
 * leftward move beyond the slop is reported as a slide. setQSParam supplies the manager, so it
 * must come before touches while tracking is on.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.tencent.qqpinyin.screenstyle.QQLinearLayout;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public class CandPictureLayout extends QQLinearLayout {
	/**
	 * When false, touches go straight to the default dispatch with no swipe tracking.
	 */
	boolean visibility = true;
	private CloudCandManager mCloudMgr;
	
	public CandPictureLayout(Context context) 
	{
		super(context);
	}

	public CandPictureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setQSParam(IQSParam skin)
	{
		mCloudMgr = skin.getCloudCandMgr();
		visibility   = true;
	}
	
	public void setTouchVisibility(boolean visibility)
	{
		this.visibility = visibility;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * Touch slop in pixels, reread on each down.
	 */
	int scale ;
	float mCurRawX;
	float mRawX ;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(!visibility)
			return super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRawX = ev.getRawX();
			scale = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			mCloudMgr.onTouchStart();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			mCurRawX = ev.getRawX();
			// 向左滑动超过阈值
			if(mRawX - mCurRawX > scale){
				mCloudMgr.onSlideLeft();
			}
			break;
		default:
			break;
		}
		// Down at 300 with slop 16, then a move at 280: 20 > 16, so true is returned and children
		// no longer get the event.
		mCurRawX = ev.getRawX();
		if(mRawX - mCurRawX > scale){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}

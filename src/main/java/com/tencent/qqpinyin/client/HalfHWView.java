/*
 * Adds a candidate strip on top of a handwriting panel: touches in the top candidateHeight pixels
 * are sent to the candidate view, and everything else goes on to the inherited stroke handling.
 * setParams and setViewXY must run first, because the touch path reads mParams, candidateHeight
 * and hwX. Down and up events are copied so a move or up can be compared with the original down.
 * In one-hand mode with transparency at 0, touches do no handwriting and an up only restarts the
 * transparency animation.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

public class HalfHWView extends HWView{
	private static final short PTCOUNTINMAX = 10;
	private static final short PTCOUNTOUT = 2;
	Context mContext = null;
	private boolean isKeyboardAcceptUp = false;
	private boolean isCandidateAcceptUp = false;
	private IQSParam  mParams;
	private MotionEvent mDownEvent;
	private MotionEvent mUpEvent;

	int screenWidth;
	int keyboardWidth;
	int keyboardHeight;
	int candidateWidth;
	int candidateHeight;
	float hwX;
	float hwY;
	public HalfHWView(Context context) {
		super(context);
		mContext = context;	
	}
	/**
	 * Always false while one-hand mode is open; otherwise true for y from 0 up to, but not
	 * including, candidateHeight.
	 */
	public boolean isPointInCandidate(MotionEvent event){
		boolean result = false;
		if(!OneHandManager.getIsOpen()){
			int y  = (int) event.getY();
			if( y >= 0 && y<candidateHeight)
			{
				result = true;
			}
		}
		return result;
	}
	/**
	 * Sends a copy with the given action, shifting x by hwX into the candidate view's coordinates.
	 */
	private void onCandidateTouchEvent(MotionEvent event,int action){
		MotionEvent ev = MotionEvent.obtain(event);
		ev.setAction(action);	
		ev.setLocation(event.getX()+ hwX, event.getY());
		mParams.getViewManager().getCandidateView().dispatchTouchEvent(ev);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (OneHandManager.getIsOpen()&& OneHandManager.getTransparen() < OneHandManager.fullTransparent && OneHandManager.getTransparen() == 0.0f ) {
			if (mKeyboard != null&& event.getAction() == MotionEvent.ACTION_UP) {
				mKeyboard.getParam().getOneHandManager().stopTransAnimationTimerTask();
				mKeyboard.getParam().getOneHandManager().startTransAnimationTimerTask();
			}
		} else {
			switch (action){
			case  MotionEvent.ACTION_DOWN:{	
				if(mDownEvent != null){
					mDownEvent.recycle();
				}	
				mDownEvent = MotionEvent.obtain(event);
				if (OneHandManager.getIsOpen() && mKeyboard != null	&& event.getAction() == MotionEvent.ACTION_DOWN) {
					mKeyboard.getParam().getOneHandManager().stopTransAnimationTimerTask();
				}
				// Only forwarded when fewer than 2 points are stored, so a touch during an
				// unfinished character stays handwriting.
				if(getPtCount() < PTCOUNTOUT && isPointInCandidate(event)) {
					onCandidateTouchEvent(event, action);
					isCandidateAcceptUp = true;
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				if(isCandidateAcceptUp){
					if(!isConsideredSingleTap(mDownEvent, event)){
						mParams.getViewManager().getToolbarView().dispatchWindowFocusChanged(false);
					}
				}
				
				// A drag of a third of the candidate height along either axis stops the toolbar
				// timer; with height 120 that is 40 pixels. mDownEvent must exist, so a down must
				// come first.
				if (event.getRawY() - mDownEvent.getRawY() >= candidateHeight / 3 || event.getRawY() - mDownEvent.getRawY() <= -candidateHeight / 3) {
                    mParams.getViewManager().getToolbarView().stopTimerTask();
                }

                if (event.getRawX() - mDownEvent.getRawX() >= candidateHeight / 3 || event.getRawX() - mDownEvent.getRawX() <= -candidateHeight / 3) {
                      mParams.getViewManager().getToolbarView().stopTimerTask();
                }
				break;
			}
			case MotionEvent.ACTION_UP:{
				MotionEvent motionevent = MotionEvent.obtain(event);
				if(mUpEvent != null)
				{
					mUpEvent.recycle();
				}
				mUpEvent = motionevent;
				if(isCandidateAcceptUp){
					// A tap inside the strip is delivered as a click and returns before super, so
					// it never becomes ink.
					if(isConsideredSingleTap(mDownEvent, event) && isPointInCandidate(event)){
						onCandidateTouchEvent(event,action);
						isCandidateAcceptUp = false;
						resetView();
						return true;
					}else if (!isConsideredSingleTap(mDownEvent, event)&&isPointInCandidate(event)){
						MotionEvent ev = MotionEvent.obtain(event);
						// A drag ending in the strip is sent at (0,0), which onCandidateTouchEvent
						// turns into (hwX, 0).
						ev.setLocation(0, 0);
						onCandidateTouchEvent(ev,action);
						isCandidateAcceptUp = false;
					}else{
						onCandidateTouchEvent(event,action);
						isCandidateAcceptUp = false;
					}
				}				
				break;
			}
			default:
				break;
			}
		super.onTouchEvent(event);	
		}
		return true;
	}
	@Override
	public void setHWKeyboard(IQSKeyboard kb) {
		mKeyboard = kb;			
	}
	public void setParams(IQSParam params){
		mParams = params;
	}
	
	/**
	 * Caches sizes and the handwriting rect origin from the keyboard and candidate control. Does
	 * nothing until a keyboard is set.
	 */
	public void setViewXY(QSCandCtrl candCtrl){
		if( null == mKeyboard ){
			return;
		}
		
		screenWidth = this.mRect.width();
		keyboardWidth = (int)mKeyboard.getKeyboardWidth();
		keyboardHeight = (int)mKeyboard.getKeyboardHeight();
		candidateWidth =(int) candCtrl.getCandWidth();
		candidateHeight = (int)candCtrl.getCandHeight();	
		hwX =this.mKeyboard.getHWRect().x;
		hwY = this.mKeyboard.getHWRect().y;		
	}	
}

/*
 * Builds one toolbar button whose touch handling drives its ToolbarView's timer task and can
 * switch the keyboard into one-hand mode. A down event records the raw touch point and starts the
 * timer. Each move is measured against that point: a drift of a fifth of the button height, or
 * repeated sideways moves, stops the timer, and an upward swipe of a third of the height calls the
 * one-hand manager. setToolbarView and setQSParam must be called before any touch arrives, since
 * onTouchEvent uses both without null checks.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;

class ToolbarButton extends Button{
	private static int mBgColor;
	private static final int ROUND_RECT_RADII = 5;
	// data
	private int mId;

	private int mHeight;

    private ToolbarView mToolbarView = null;

	private Context context;

	private static final String TAG = "ToolbarButton";

	/**
	 * Raw screen position of the last down event; every move check measures its distance from this
	 * point.
	 */
	private QSPoint mDownPoint = new QSPoint();

	/**
	 * Counts moves that checkNewPoint judged mainly horizontal since the last down; it is reset on
	 * each down.
	 */
	private int mCancelCount = 0;
	
	static{
		mBgColor = 0;
	}

	public ToolbarButton(Context context, String name, Typeface font, int id) {
		super(context);

		this.context = context;

		mId = id;
		setText(name);
		setTypeface(font);
		
		// config button view
		setPadding(0, 0, 0, 0);
		// mBgColor is 0, a fully transparent colour, so the button has no visible fill unless
		// setColors gives it one.
		setBackgroundColor(mBgColor);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setSoundEffectsEnabled(false);
	}
	
	private IQSParam mQSParam;
	
	/**
	 * True when the horizontal distance from the down point beats the vertical one and exceeds 1
	 * px, e.g. down (100,200) and now (110,203) gives 10 > 3, so true.
	 */
	private boolean checkNewPoint(int x, int y){
	    float offsetX = Math.abs(mDownPoint.x - x);
        float offsetY = Math.abs(mDownPoint.y - y);
        if (offsetX > offsetY && offsetX > 1.0f) 
            return true;
        else 
            return false;
	}
	
	public int getButtonHeight(){
		return mHeight;
	}
	
	public int getDataId(){
		return mId;
	}

	/**
	 * Index 0 matches the pressed state and index 1 the unpressed one; setColors registers a
	 * drawable only for index 0, so the rounded fill shows only while pressed.
	 */
	private static final int[][] state = new int[][] {
        new int[] { android.R.attr.state_pressed },
        new int[] { -android.R.attr.state_pressed }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                mCancelCount = 0;
                mToolbarView.setTranslateToOneHand(false);
                mDownPoint.x = (int)event.getRawX();
                mDownPoint.y = (int)event.getRawY();
                mQSParam.getOneHandManager().setToolbarEvent(false);
                mToolbarView.initHandler();
                mToolbarView.initTimer();
                mToolbarView.startTimerTask();
                // Returning false on down for id 100, after the timer has started, tells Android
                // this view takes no further events of the gesture, so it never reaches the move
                // or up handling.
                if (mId == 100) {
                    return false;
                }
            }
            // a down event also runs the move checks
            case MotionEvent.ACTION_MOVE:{
                if (checkNewPoint((int)event.getRawX(), (int)event.getRawY())) 
                	mCancelCount++;
                // After five sideways moves the timer stops, even if each move stayed within the
                // fifth-of-height drift limit.
                if (mCancelCount >= 5)
                	mToolbarView.stopTimerTask();
                // 不规则滑动取消TimerTask/
                if (event.getRawY() - mDownPoint.y >= getHeight()/5
                        || event.getRawY() - mDownPoint.y <= -getHeight()/5){
                	mToolbarView.stopTimerTask();
                }
                if (event.getRawX() - mDownPoint.x >= getHeight()/5
                        || event.getRawX() - mDownPoint.x <= -getHeight()/5){
                	mToolbarView.stopTimerTask();
                }
                //上滑进入单手模式
                if (event.getRawY() - mDownPoint.y  <= -getHeight()/3 
                        && (event.getRawX() - mDownPoint.x  <= getHeight()/3) 
                        && event.getRawX() - mDownPoint.x >= -getHeight()/3)
                {
                    mToolbarView.stopTimerTask();
                    // Both flags guard against calling oneHand again for the same swipe, because
                    // moves keep arriving after the switch.
                    if (!OneHandManager.getIsOpen() && !mQSParam.getOneHandManager().isToolbarEvent())
                    {
                        if (mQSParam.getAdjustKvManager().isWindowShow())/// KeyboardAdjust正在显示中，取消任何操作
                        {
                            return super.onTouchEvent(event);
                        }
                        if (!ConfigSetting.getInstance().getIsTipsShowed(4)) {
                            mQSParam.getViewManager().hideKeyEasterPopupWin();
                            mQSParam
                                    .getOneHandManager().oneHand();
                            mToolbarView.setTranslateToOneHand(true);
                        }else {
                            // When tip 4 has been shown, the raw swipe point is stored and written
                            // back before the switch.
                            ConfigSetting.getInstance().setOneHandX((int)event.getRawX());
                            ConfigSetting.getInstance().setOneHandY((int)event.getRawY());
                            ConfigSetting.getInstance().writeBack();
                            mQSParam.getViewManager().hideKeyEasterPopupWin();
                            mQSParam.getOneHandManager().oneHand();
                            mToolbarView.setTranslateToOneHand(true);
                        }
                    }
                    
                }
            }
            break;
            case MotionEvent.ACTION_UP:{
                mToolbarView.stopTimerTask();
                break;
            }
        } 
        return super.onTouchEvent(event);
    }


	public void setColors(int textColor, int strokeColor, int bgColor){
		setTextColor(textColor);
		if (mId != 100) {
			StateListDrawable bg = new StateListDrawable();
			// android:state_pressed
			ShapeDrawable bgshape = new ShapeDrawable( new RoundRectShape(new float[] { ROUND_RECT_RADII, ROUND_RECT_RADII,
					ROUND_RECT_RADII, ROUND_RECT_RADII, ROUND_RECT_RADII, ROUND_RECT_RADII, 
					ROUND_RECT_RADII, ROUND_RECT_RADII }, null, null) );
			bgshape.getPaint().setColor(bgColor);
			bgshape.getPaint().setColor(bgColor);
			bg.addState(state[0], bgshape);
			setBackgroundDrawable(bg);
		}
	}
	
	public void setQSParam(IQSParam qsParam){
		mQSParam = qsParam;
	}

	public void setToolbarView(ToolbarView toolbarView){
		mToolbarView = toolbarView;
	}

	public void updateHeight(int h){
		mHeight = h;
		
		// Text is a third of the height in pixels, e.g. h = 60 gives 20 px text and, for ids other
		// than 100, an integer width of 60*19/20 = 57.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeight / 3);
		setGravity(Gravity.CENTER );

		float width = h;
		if (mId != 100) {
			width = h * 19 / 20;
		}
		setLayoutParams(new LinearLayout.LayoutParams((int)width, h));
		invalidate();
	}
	
}

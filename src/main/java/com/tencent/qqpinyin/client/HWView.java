/*
 * Captures finger strokes on a handwriting panel, draws them as smoothed ink and hands the
 * collected points to a trace listener for recognition. onTouchEvent drives the
 * touchDown/touchMove/touchUp helpers, which extend one Path for drawing and copy every sampled
 * event into a fixed array shared until reset. Lifting the finger starts a countdown; a new touch
 * before it expires cancels it, so several strokes gather into one submission. When the countdown
 * ends, submit packs all points into a char array for the listener, reset clears the state, and
 * the candidate may be spoken when accessibility is on.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.accessibility.AccessibilityUtils;
import com.tencent.qqpinyin.accessibility.ViewAccessibilityProvider;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.skin.interfaces.IQSEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSTraceListener;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.TextCorrectUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HWView extends View
{
	
	private String TAG = "QQInput::HWView"; 
	public enum HWState
	{
		HW_IDLE,
		HW_ACTIVE,
		HW_WAITING
	};
	private final Rect mInvalidRect = new Rect();
	/**
	 * Capacity of mTouchEvents; addPoint keeps one slot free, so at most 499 events are stored.
	 */
	private final int mPtNum = 500;
	private float mGestureStrokeWidth = 8f;
	private  int mInvalidateExtraBorder = 10;
	private float mX, mY;
	private float mCurveEndX, mCurveEndY;
	/**
	 * Number of filled slots in mTouchEvents, including stroke-end markers; reset sets it back to
	 * zero.
	 */
	private short mPtCount = 0;
	private Paint mPaint;
	private HWState mState;
	private boolean mIsStroke;
	private List mPoints;
	private Path mPath;
	private CountDownTimer mTimer;
	private MotionEvent[] mTouchEvents;
	private int mWaitingTime = 600;
	private IQSTraceListener mTraceListener;
	private Rect mHwPanelRect;
    private Rect mSymbolPanelRect;
	boolean isTimerRunning = false;
	private boolean mIsSymbolAreaActive;
	// Marker event appended after each stroke (x = 0xFFFF)
	private MotionEvent mStrokeEndEvent;
	private boolean isMove;
	private int mStrokeColor;
	/**
	 * Minimum movement in pixels, on either axis, before touchMove records a new point.
	 */
	private int mSamplePointThreshold = 2;
	private boolean mIsSymbol;
	private int mHwScreenType;
	private boolean mIsVisiable = true;

	public IQSKeyboard mKeyboard;

	Rect mRect = new Rect();
	
	Context mContext;
	/**
	 * Squared pixel distance used as the tap limit: a radius of 30 pixels, since 30 * 30 = 900.
	 */
	private int mSingleTapSquare = 900 ;
	public HWView(Context context) {
		super(context);
		mContext = context;
		mIsSymbol = true;
		mPath = new Path();
		mTouchEvents = new MotionEvent[mPtNum];
		mStrokeEndEvent = MotionEvent.obtain(0L, 0L, 0, 65535.0F, 0.0F, 0);
		CreateNewTimer();
		mHwPanelRect = new Rect();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeMiter(1F);
		mPaint.setAntiAlias(true);
		mPaint.setFlags(1);
		mPaint.setDither(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		setStrokeWidth(mGestureStrokeWidth);
		mPtCount = 0;
		mState = HWState.HW_IDLE;
		mIsStroke = false;
		mPoints = new ArrayList();
	}	
	/**
	 * The tick interval equals the duration, so onTick does nothing useful and only onFinish
	 * matters, running mWaitingTime ms after start. Order in onFinish matters: submit must read
	 * the points before reset clears them.
	 */
	private void CreateNewTimer()
	{
		mTimer = new CountDownTimer(mWaitingTime, mWaitingTime)
		{
			public void onTick(long millisUntilFinished)
			{
			}

			@Override
			public void onFinish()
			{
				isTimerRunning = false;
				submit();
				reset();
				invalidate(mRect);
				if (Build.VERSION.SDK_INT >= 14) {
					if (mKeyboard != null) {
						AccessibilityManager accessibilityManager = (AccessibilityManager) mContext
								.getSystemService(Context.ACCESSIBILITY_SERVICE);
						if (accessibilityManager.isEnabled()) {
							IMCandItem item = new IMCandItem();
							IQSEngine engine = mKeyboard.getParam()
									.getEngineMgr().getCurrentEngine();
							if (engine != null) {
								// Reads a cached candidate from the current engine into item so
								// its text can be spoken. English text is spoken as is, and other
								// text is first passed through AccessibilityUtils.
								engine.candGetCacheItem(2, 0, item);

								String tempStr = item.mCandBuffer;
								if (TextCorrectUtil
										.strIsEnglish(item.mCandBuffer)) {
									tempStr = item.mCandBuffer;
								} else {
									tempStr = AccessibilityUtils.getInstance()
											.getAccessibilityDis(
													item.mCandBuffer);
								}
								if (Build.VERSION.SDK_INT >= 14) {
									mKeyboard.getParam()
											.getAccessibilityProviderManager()
											.speak(tempStr);
								}
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Stores a copy of the event, so later setLocation calls on the caller's event do not change
	 * stored points. When the array is full the event is dropped and false is returned; callers
	 * ignore the result.
	 */
	private boolean addPoint(MotionEvent motionevent)
	{
		if(mPtCount >= mPtNum - 1)
		{
			return false;
		}
		else
		{
			mTouchEvents[mPtCount] = MotionEvent.obtain(motionevent);
			mPtCount++;			
			return true;
		}
	}

	/**
	 * Once a stroke is accepted, mIsStroke stays true until reset. Before that, the stroke counts
	 * only if the most recent stored point lies inside mHwPanelRect.
	 */
	private boolean isStroke()
	{
		if(mIsStroke)
		{
			return true;
		}
		else
		{
			if(mPtCount >= mTouchEvents.length)
			{
				return false;
			}
			else
			{
				MotionEvent motionevent = mTouchEvents[mPtCount - 1];
				return mHwPanelRect.contains((int)motionevent.getX(), (int)motionevent.getY());
			}
		}
	}

	/**
	 * Clears all stroke data and returns to idle. The MotionEvent copies in mTouchEvents are not
	 * cleared here; later strokes overwrite them.
	 */
	final void reset()
	{
		isMove = false;
		mPtCount = 0;
		mState = HWState.HW_IDLE;
		mIsStroke = false;
		mIsSymbol = true;
		mPath.rewind();
		mPoints.clear();
	}

	/**
	 * Needs at least 3 stored events, markers included; smaller sets are dropped. Coordinates are
	 * cut to int and then to char. With mPtCount 4 the array holds 10 chars: x,y pairs at 0 to 7
	 * and the terminator pair at 8 and 9.
	 */
	final void submit()
	{
		if(mPtCount >= 3)
		{
			char ptArray[] = new char[mPtCount * 2 + 2];
			for(int i = 0; i < mPtCount; i++)
			{
				ptArray[i * 2] = (char)(int)mTouchEvents[i].getX();
				ptArray[i * 2 + 1] = (char)(int)mTouchEvents[i].getY();
			}

			// The point list is terminated by a 0xFFFF pair
			ptArray[mPtCount * 2] = '\uFFFF';
			ptArray[mPtCount * 2 + 1] = '\uFFFF';
			if(mTraceListener != null)
			{
				mTraceListener.onTraceReco(ptArray, 1);
			}
		}
	}

	/**
	 * Starts a new subpath at the touch point and returns a small dirty rectangle around it,
	 * padded by mInvalidateExtraBorder.
	 */
	private Rect touchDown(MotionEvent motionevent)
	{
		isMove = false;
		float x = motionevent.getX();
		float y = motionevent.getY();
		mX = x;
		mY = y ;
		mPath.moveTo(x, y);
		int strokeSize = mInvalidateExtraBorder;
		mInvalidRect.set((int) x - strokeSize, (int) y - strokeSize, (int) x + strokeSize, (int) y
				+ strokeSize);
		
		mCurveEndX = x;
		mCurveEndY = y ;
		addPoint(motionevent);
		return mInvalidRect;
	}

	/**
	 * Coordinates at or past the view edges are pulled back inside mRect by the stroke width (or
	 * half of it). The event itself is moved, so the stored point matches what is drawn.
	 */
	private Rect touchMove(MotionEvent motionevent)
	{
		float x = motionevent.getX();
		float y = motionevent.getY();

		if (x <= getLeft() || x >= getRight()) {
			if (x <= getLeft()) {
				x = mRect.left + mGestureStrokeWidth;
			}

			if (x >= getRight()) {
				x = mRect.right - mGestureStrokeWidth / 2;
			}

			motionevent.setLocation(x, y);
		}
		if (y <= getTop() || y >= getBottom()) {
			
			if (y <= getTop()) {
				y = mRect.top + mGestureStrokeWidth;
			}

			if (y >= getBottom()) {
				y = mRect.bottom - mGestureStrokeWidth / 2;
			}

			motionevent.setLocation(x, y);
		}

		float prevX = mX;
		float prevY = mY;
		float dx = Math.abs(x - prevX);
		float dy = Math.abs(y - prevY);
		// Smooths the ink by drawing a quadratic curve that uses the previous point as control and
		// ends halfway to the new point. For previous (10,10) and new (20,30), the curve ends at
		// (15,20). Returns null when the move is below the threshold, so nothing is recorded or
		// redrawn.
		if (dx >= mSamplePointThreshold || dy >= mSamplePointThreshold) {
			// The dirty rectangle covers the old curve end, the control point and the new curve
			// end, each padded by the border.
			Rect rect = mInvalidRect;
			int border = mInvalidateExtraBorder;
			rect.set((int) mCurveEndX - border, (int) mCurveEndY - border, (int) mCurveEndX
					+ border, (int) mCurveEndY + border);

			float cX = mCurveEndX = (x + prevX) / 2;
			float cY = mCurveEndY = (y + prevY) / 2;
			mPath.quadTo(prevX, prevY, cX, cY);

			rect.union((int) prevX - border, (int) prevY - border, (int) prevX + border,
					(int) prevY + border);

			rect.union((int) cX - border, (int) cY - border, (int) cX + border, (int) cY + border);

			mX = x;
			mY = y;
			addPoint(motionevent);
			isMove = true;
			return rect;
		}
		return null;
		
	}

	/**
	 * Closes the stroke by appending mStrokeEndEvent. Inside the view, the final point is joined
	 * to the path and stored too. A touch with no recorded move adds a dot to mPoints, because the
	 * path alone would show nothing for a single tap.
	 */
	private void touchUp(MotionEvent motionevent)
	{
		float x = motionevent.getX();
		float y = motionevent.getY();
		
		if (x <= getLeft() || x >= getRight()) {
            if (x <= getLeft()) {
                x = getLeft() + mGestureStrokeWidth;
            }
            if (x >= getRight()) {
                x = getRight() - mGestureStrokeWidth / 2;
            }
            motionevent.setLocation(x, y);
            // When the lift is outside the edges, only the marker is stored, not the clamped lift
            // point.
            addPoint(mStrokeEndEvent);
        } else if (y <= getTop() || y >= getBottom()) {

            if (y <= getTop()) {
                y = getTop() + mGestureStrokeWidth;
            }
            if (y >= getBottom()) {
                y = getBottom() - mGestureStrokeWidth / 2;
            }
            motionevent.setLocation(x, y);
            addPoint(mStrokeEndEvent);
        } else {
            mPath.quadTo(mX, mY, motionevent.getX(), motionevent.getY());
            addPoint(motionevent);
            addPoint(mStrokeEndEvent);
            if (isMove == false) {
                mPoints.add(new PointF(mX, mY));
            }
        }
		
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(mPath != null)
		{
			// Dots from tap-only strokes are drawn first, then the whole accumulated path with the
			// same paint.
			for(Iterator iterator = mPoints.iterator(); iterator.hasNext();)
			{
				PointF pointf = (PointF)iterator.next();
				canvas.drawPoint(pointf.x, pointf.y, mPaint);
			}

			canvas.drawPath(mPath, mPaint);
		}
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

	}

	/**
	 * The view's size comes from the handwriting panel rectangle, and the parent's measure specs
	 * are ignored.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mHwPanelRect != null) {
			setMeasuredDimension(mHwPanelRect.width(), mHwPanelRect.height());
		} else {
			setMeasuredDimension(1, 1);
		}

	}

	public HWState getHWState()
	{
		return mState;
	}

	public short getPtCount()
	{
		return mPtCount;
	}
	/**
	 * Compares the squared distance between two events against mSingleTapSquare. For a move of 20
	 * by 20 pixels, 400 + 400 = 800 < 900, so it counts as a tap.
	 */
	public boolean isConsideredSingleTap(MotionEvent motionevent, MotionEvent motionevent1)
	{
		int i = (int)motionevent1.getX() - (int)motionevent.getX();
		int j = (int)motionevent1.getY() - (int)motionevent.getY();
		int k = i * i + j * j;
		return k < mSingleTapSquare;
	}

	public boolean isHWTimerRunning()
	{
		return isTimerRunning;
	}

	/**
	 * Works out the bounding box of the stored points, skipping stroke-end markers by their x
	 * value. Returns true when the box's squared diagonal exceeds mSingleTapSquare, meaning the
	 * ink spans more than a tap.
	 */
	public boolean isMaxOut() {
		boolean result = false;
		float minX, minY, maxX, maxY;
		if (mTouchEvents == null || mTouchEvents.length == 0
				|| mTouchEvents[0] == null) {
			return result;
		}
		maxX = mTouchEvents[0].getX();
		minX = mTouchEvents[0].getX();
		maxY = mTouchEvents[0].getY();
		minY = mTouchEvents[0].getY();
		for (int i = 0; i < mPtCount; i++) {
			if (mTouchEvents[i].getX() == mStrokeEndEvent.getX()) {
				continue;
			}
			if (mTouchEvents[i].getX() > maxX) {
				maxX = mTouchEvents[i].getX();
			}
			if (mTouchEvents[i].getX() < minX) {
				minX = mTouchEvents[i].getX();
			}
			if (mTouchEvents[i].getY() > maxY) {
				maxY = mTouchEvents[i].getY();
			}
			if (mTouchEvents[i].getY() < minY) {
				minY = mTouchEvents[i].getY();
			}
		}
		float dimens = (maxX - minX) * (maxX - minX) + (maxY - minY)
				* (maxY - minY);
		if (dimens > mSingleTapSquare) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	@Override	
	public boolean onTouchEvent(MotionEvent motionevent)
	{
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_DOWN: {
                 // A new touch cancels any pending submission, so this stroke joins the ones still
                 // waiting.
                 mTimer.cancel();
                 isTimerRunning = false;
                 mState = HWState.HW_ACTIVE;
                 Rect rect = touchDown(motionevent);
                 if(isStroke())
                 {
                         // The first accepted down only marks the stroke as active. Later downs in
                         // the same character repaint the dot region.
                         if(!mIsStroke)
                         {
                                 mIsStroke = true;
                         }
                         else
                                 if(rect != null)
                                 {
                                         invalidate(rect);
                                 }
                 } else
                 {
                         reset();
                 }
                 break;
        }
        case MotionEvent.ACTION_UP: {
                 // Up and move are ignored unless a down set HW_ACTIVE. This stops a stray up from
                 // starting the timer twice.
                 if(mState == HWState.HW_ACTIVE)
                 {
                         mState = HWState.HW_WAITING;
                         touchUp(motionevent);
                         invalidate(mRect);
                         if(isStroke())
                         {
                                 isTimerRunning = true;
                                 mTimer.start();
                         } else
                         {
                                 reset();
                         }
                 }
                 break;
        }
        case MotionEvent.ACTION_CANCEL: {
                 // Cancel closes the stroke like an up but does not start the timer or change
                 // state.
                 touchUp(motionevent);
                 break;
        }
        case MotionEvent.ACTION_MOVE: {
                 if(mState == HWState.HW_ACTIVE)
                 {
                         Rect rect1 = touchMove(motionevent);
                         if(isStroke())
                         {
                                 if(!mIsStroke)
                                 {
                                         invalidate(mRect);
                                         mIsStroke = true;
                                 } else
                                         if(rect1 != null)
                                         {
                                                 invalidate(rect1);
                                         }
                         } else
                         {
                                 reset();
                         }
                 }
                 break;
        }
        default:
        }
		
		return true;
	}

	public void resetView() {
		reset();
		invalidate(mRect);
	}

	/**
	 * Both rectangles start at 0,0 and take the keyboard's handwriting width and height. If
	 * getHWRect returns null, right and bottom keep their previous values.
	 */
	public void setHWKeyboard(IQSKeyboard hWKeyboard) {
		mKeyboard = hWKeyboard;
		FloatRect qsRect = hWKeyboard.getHWRect();

		mHwPanelRect.top = 0;
		mHwPanelRect.left = 0;

		if (qsRect != null) {
			mHwPanelRect.right = (int) qsRect.width;
			mHwPanelRect.bottom = (int) qsRect.height;
		}

		mRect.top = 0;
		mRect.left = 0;
		if (qsRect != null) {
			mRect.right = (int) qsRect.width;
			mRect.bottom = (int) qsRect.height;
		}
	}
	
	public void setHover(ViewAccessibilityProvider hover) {
		if (Build.VERSION.SDK_INT < 14) {
			return;
		}
		if (null != hover) 
		{
			hover.setHwOnHoverListener(this);
		}
	}

	/**
	 * mRect takes the given rect's right and bottom as its size but is anchored at 0,0, while
	 * mHwPanelRect keeps the full copy used by isStroke.
	 */
	public void setHwPanelRect(Rect rect) {
		if (rect != null) {
			mHwPanelRect = new Rect(rect.left, rect.top, rect.right, rect.bottom);
		
			mRect.top = 0;
			mRect.left = 0;
			mRect.right = rect.right;
			mRect.bottom = rect.bottom;
		}
	}

	public void setListener(IQSTraceListener traceListener) {
		mTraceListener = traceListener;
	}
	
	public void setScreenType(int screenType) {
		mHwScreenType = screenType;
	}

	public void setStrokeColor(int paramInt) {
		this.mPaint.setColor(paramInt);
	}

	/**
	 * Scales the width by screen density and derives the repaint border from it. At width 8 and
	 * density 2 the stroke is 16 pixels and the border is 15, never below 1.
	 */
	public void setStrokeWidth(float paramFloat) {
		float f = paramFloat * this.mContext.getResources().getDisplayMetrics().density;
		this.mGestureStrokeWidth = f;
		this.mInvalidateExtraBorder = Math.max(1, ((int) this.mGestureStrokeWidth) - 1);
		mPaint.setStrokeWidth(f);
	}

	/**
	 * A new timer is built only when the value changes. The next ACTION_UP starts the new one.
	 */
	public void setWaitTime(int timer) {
		if (mWaitingTime != timer) {
			mWaitingTime = timer;
			CreateNewTimer();
		}
	}

}

/*
 * Relative layout that decides, while dispatching touches, when to take a gesture away from its
 * children and hand it to a game-board move listener. A press held still for 500 ms sets the
 * intercepting flag and vibrates for 100 ms; a drag beyond the slop also sets it when child clicks
 * are ignored. onInterceptTouchEvent then claims the stream and passes events, with the down
 * point, to the listener. onTouchEvent keeps forwarding them until up or cancel clears the flag.
 * The long-press timer is started only when a listener is set.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.content.Context;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.widget.GameLayoutContainer;

public class LongPressRelativeLayout extends RelativeLayout{
  private boolean intercepting = false;
  /**
   * Static, so it is computed once when the class loads and shared by all instances.
   */
  private static float touchSlop = SkinColorUtils.dpToPx(4f);
  private PointF downPoint = new PointF();
  private PointF currentPoint = new PointF();
  /**
   * Runs for 500 ms and ticks every 100 ms, checking whether the finger has moved too far to count
   * as a long press.
   */
  private CountDownTimer longPressTimer = new CountDownTimer(500, 100) {
    @Override
    public void onTick(long millisUntilFinished) {
      onLongPressTick(false);
    }

    @Override
    public void onFinish() {
      onLongPressTick(true);
    }
  };
  GameLayoutContainer.OnGameBoardMoveListener moveListener;
  boolean ignoreChildClick = false;

  /**
   * 点击移动是否大于touchSlop
   */
  private boolean isMovedBeyondSlop(){
    // Differences are truncated to int before squaring; a move of (3.7, 2) px counts as 9 + 4 =
    // 13, which stays within a slop of 8 px (64).
    int touchSlop = (int) (downPoint.x - currentPoint.x);
    int xOffset = touchSlop * touchSlop;
    touchSlop = (int) (downPoint.y - currentPoint.y);
    int yOffset = touchSlop * touchSlop ;
    float slop = LongPressRelativeLayout.touchSlop ;
    return xOffset +yOffset > slop * slop;
  }

  public void setListener(GameLayoutContainer.OnGameBoardMoveListener listener) {
    this.moveListener = listener;
  }

  /**
   * Any tick that sees movement beyond the slop cancels the timer, so onFinish never runs and no
   * long press fires.
   */
  private void onLongPressTick(boolean finish) {
    if (finish) {
      if (!isMovedBeyondSlop()) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        setIntercept(true);
      }
    } else {
      if (isMovedBeyondSlop()) {
        longPressTimer.cancel();
      }
    }
  }

  /**
   * 是否拦截子View
   */
  public synchronized void setIntercept(boolean intercept) {
    if (intercept) {
      longPressTimer.cancel();
    }
    intercepting = intercept;
  }

  /**
   * 设置 可拖拽, 并且拖拽时, 忽略子View的点击事件
   */
  public void setCanDragIgnoreChildClickEvent(boolean ignoreChildClick) {
    this.ignoreChildClick = ignoreChildClick;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (moveListener != null) {
          // Cancelling before starting restarts a pending timer from the full 500 ms for the new
          // press.
          longPressTimer.cancel();
          longPressTimer.start();
          // Raw screen coordinates keep the points comparable even if this layout moves during the
          // drag.
          downPoint = new PointF(ev.getRawX(), ev.getRawY());
          currentPoint.x = ev.getRawX();
          currentPoint.y = ev.getRawY();
        }
        // Each new gesture starts without interception, whether or not a listener is set.
        intercepting = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (moveListener != null) {
          currentPoint.x = ev.getRawX();
          currentPoint.y = ev.getRawY();
        }
        if (ignoreChildClick && isMovedBeyondSlop()) {
          setIntercept(true);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        longPressTimer.cancel();
        break;
    }
    // Always continues with normal dispatch, which is what calls onInterceptTouchEvent.
    return super.dispatchTouchEvent(ev);
  }

  public boolean isIntercepting() {
    return intercepting;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true takes the gesture from the children, who receive a cancel, and routes the
    // following events to onTouchEvent; with no listener, the flag alone intercepts nothing.
    if (intercepting) {
      if (moveListener != null) {
        moveListener.onGameBoardMoveEvent(ev, downPoint);
        return true;
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

  public LongPressRelativeLayout(Context context) {
    super(context);
  }

  public LongPressRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LongPressRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every event reaching this view goes to the listener together with the original down point.
    if (moveListener != null) {
      moveListener.onGameBoardMoveEvent(event, downPoint);
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        longPressTimer.cancel();
        break;
      case MotionEvent.ACTION_CANCEL:
        // Clearing the flag on up or cancel ends the takeover, so the next gesture reaches the
        // children again.
        intercepting = false;
        break;
      case MotionEvent.ACTION_UP:
        intercepting = false;
        break;
    }
    return super.onTouchEvent(event);
  }
}

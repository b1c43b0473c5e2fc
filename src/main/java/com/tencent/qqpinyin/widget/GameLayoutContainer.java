/*
 * Detects a long press on the container and, once it fires, takes over the touch stream and hands
 * it to a registered listener so the board can be dragged. dispatchTouchEvent records the down and
 * current raw positions and drives a 500 ms timer. The timer's ticks cancel it if the finger has
 * strayed, and its finish vibrates and sets the intercept flag. With the flag set,
 * onInterceptTouchEvent claims the gesture, and both it and onTouchEvent forward events to the
 * listener until an up or cancel clears the flag. While attached, the container also listens on
 * the event bus for a flag that hides the top tip.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.event.OneShotFlag;
import com.tencent.qqpinyin.settings.SettingsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameLayoutContainer extends RelativeLayout{

    /**
     * Movement slop in pixels, converted from 4 dp once when the class loads.
     */
    private static float sMaxDistance;

    private OnGameBoardMoveListener mListener;

    private PointF mDownPoint = new PointF();
    private PointF mCurrentPoint = new PointF();

    private boolean mIntercept = false;

    /**
     * Ticks every 100 ms to abandon the press as soon as the finger moves, and finishes after 500
     * ms to trigger it.
     */
    private CountDownTimer mLongClickTimer = new CountDownTimer(500L, 100L) {
        @Override
        public void onTick(long l) {
            checkForLongClick(false);
        }

        @Override
        public void onFinish() {
            checkForLongClick(true);
        }
    };

    public GameLayoutContainer(Context context) {
        super(context);
    }

    public GameLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Runs on the main thread; a fired flag hides the tip view and records the setting so the tip
     * stays hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameKeyboardEventChange(OneShotFlag flag) {
        if (flag.isFired()) {
            findViewById(R.id.iv_tip_top).setVisibility(View.GONE);
            SettingsManager.getInstance().hideGameTopTip();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    // Cancelling before starting gives each new press the full 500 ms.
                    mLongClickTimer.cancel();
                    mLongClickTimer.start();
                    // A fresh point is made on each press, so a listener that kept the previous
                    // one still sees the old position.
                    mDownPoint = new PointF(ev.getRawX(), ev.getRawY());
                    mCurrentPoint.x = ev.getRawX();
                    mCurrentPoint.y = ev.getRawY();
                }
                // Each new gesture begins unclaimed, even when no listener is set.
                mIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mListener != null) {
                    mCurrentPoint.x = ev.getRawX();
                    mCurrentPoint.y = ev.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLongClickTimer.cancel();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Once a long press has fired, returning true takes the gesture from the children; this
        // event and later ones go to the listener.
        if (mIntercept && mListener != null) {
            mListener.onGameBoardMoveEvent(event, mDownPoint);
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null) {
            mListener.onGameBoardMoveEvent(event, mDownPoint);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLongClickTimer.cancel();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing here ends the drag, so the next gesture goes to the children again.
                mIntercept = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * While ticking, a move cancels the timer so it never finishes; on finish, a still finger
     * vibrates for 100 ms and turns interception on.
     */
    private void checkForLongClick(boolean fired) {
        if (fired) {
            if (!isMoved()) {
                ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
                setIntercept(true);
            }
        } else {
            if (isMoved()) {
                mLongClickTimer.cancel();
            }
        }
    }

    private boolean isMoved() {
        final int deltaX = (int) (mDownPoint.x - mCurrentPoint.x);
        final int deltaY = (int) (mDownPoint.y - mCurrentPoint.y);
        // Compares squared lengths to avoid a square root. Example: with an 8px slop, a drift of
        // 3px by 3px gives 18, under 64, so it is not a move. Deltas are truncated to whole pixels
        // first.
        int distance = deltaX * deltaX + deltaY * deltaY;
        float slopSquare = sMaxDistance * sMaxDistance;
        return distance > slopSquare;
    }

    public void setListener(OnGameBoardMoveListener listener) {
        mListener = listener;
    }

    /**
     * Turning interception on also stops the pending timer so it cannot fire again for this press.
     */
    public synchronized void setIntercept(boolean intercept) {
        if (intercept) {
            mLongClickTimer.cancel();
        }
        mIntercept = intercept;
    }

    static {
        sMaxDistance = SkinStyleUtils.dpToPx(QQPYInputMethodApplication.getAppContext(), 4.0F);
    }

    public interface OnGameBoardMoveListener {
        void onGameBoardMoveEvent(MotionEvent event, PointF downPoint);
    }
}

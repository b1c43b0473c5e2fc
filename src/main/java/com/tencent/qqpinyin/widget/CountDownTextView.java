/*
 * A TextView that shows a label followed by a count of remaining seconds, counting down once per
 * second through an Android CountDownTimer and telling an optional listener when it reaches zero.
 * The label and duration come from setTextAndSecond, so it must be called before startDownTimer.
 * Each start builds a new timer from those fields. cancelDownTimer only stops the timer and leaves
 * the last shown text in place.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountDownTextView extends TextView {

    private CountDownTimer mCountDownTimer;
    private OnCountDownTimerListener OnCountDownTimerListener;

    public interface OnCountDownTimerListener {
        void onFinish();
    }

    private int mMillis;
    private String mLable;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shows the starting count right away from the whole seconds in mMillis, e.g. 5100 ms shows 5.
     */
    private void createCountDownTimer() {
        /*
         * 参数一：总时间
         * 参数二：间隔时间
         */
        setSecond(mMillis / 1000);
        mCountDownTimer = new CountDownTimer(mMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 每过一秒调用一次
                int second = (int) (millisUntilFinished / 1000);
                setSecond(second);
            }

            @Override
            public void onFinish() {
                // 计时完毕时触发
                setSecond(0);
                if (OnCountDownTimerListener != null) {
                    OnCountDownTimerListener.onFinish();
                }
            }
        };
    }

    /**
     * The extra 100 ms keeps the truncated first tick at the full count, e.g. 3 seconds becomes
     * 3100 ms, and about 3050 ms left still shows 3 rather than 2.
     */
    public void setTextAndSecond(String text, int second) {
        // 多加100毫秒余量
        this.mMillis = second * 1000 + 100;
        this.mLable = text;
    }

    /**
     * At zero or below only the label is shown; otherwise the label, a space and the number, e.g.
     * "Resend 3". A null label is appended as the text "null".
     */
    private void setSecond(int second) {
        StringBuilder sb = new StringBuilder();
        sb.append(mLable);
        if (second > 0) {
            sb.append(" ").append(second);
        }
        setText(sb.toString());
    }

    public void setDownTimerListener(OnCountDownTimerListener listener) {
        this.OnCountDownTimerListener = listener;
    }

    /**
     * Builds the timer from the current mMillis and label at start time, so values set by
     * setTextAndSecond take effect on the next start.
     */
    public void startDownTimer() {
        createCountDownTimer();
        mCountDownTimer.start();
    }

    /**
     * Does nothing if no timer has been started yet.
     */
    public void cancelDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

}

/*
 * Builds the switch track from two optional drawables and can raise the measured height to a set
 * minimum. With both drawables, a state list shows the on drawable while checked and the off one
 * otherwise. With only one, that one is used in every state.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A Switch whose track has one drawable for on and one for off, and whose height can be given a
 * minimum, as the keyboard's sound and vibration panels draw it in the skin's colours.
 */
public class QSwitch extends Switch {

    private Drawable trackOn;
    private Drawable trackOff;
    private int switchMinHeight;

    public QSwitch(Context context) {
        super(context);
    }

    public QSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTrackOnDrawable(Drawable drawable) {
        trackOn = drawable;
        updateTrack();
    }

    public void setTrackOffDrawable(Drawable drawable) {
        trackOff = drawable;
        updateTrack();
    }

    private void updateTrack() {
        if (trackOn == null || trackOff == null) {
            setTrackDrawable(trackOn != null ? trackOn : trackOff);
            return;
        }
        StateListDrawable track = new StateListDrawable();
        track.addState(new int[] {android.R.attr.state_checked}, trackOn);
        // The empty state set matches any state, so it must come after the checked entry or it
        // would win every time.
        track.addState(new int[] {}, trackOff);
        setTrackDrawable(track);
    }

    public void setSwitchMinHeight(int height) {
        switchMinHeight = height;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize keeps the minimum within the parent's limit; the default minimum of 0 never
        // changes the height.
        if (getMeasuredHeight() < switchMinHeight) {
            setMeasuredDimension(getMeasuredWidth(),
                    resolveSize(switchMinHeight, heightMeasureSpec));
        }
    }
}

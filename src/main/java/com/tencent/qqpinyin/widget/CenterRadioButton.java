/*
 * Radio button that paints an extra drawable at its intrinsic size, centred over the normal button
 * drawing. It keeps that drawable's state in step with the button's checked, pressed and other
 * drawable states.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CenterRadioButton extends RadioButton {
    public CenterRadioButton(Context context) {
        super(context);
    }

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Drawable mDr = null;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mDr != null) {
            final int height = mDr.getIntrinsicHeight();
            final int width = mDr.getIntrinsicWidth();
            final int top = (getHeight() - height) / 2;
            final int left = (getWidth() - width) / 2;
            final int right = left + width;
            final int bottom = top + height;
            // Bounds are set only while empty, so the drawable stays where it was first placed
            // even if the button is resized later.
            if(mDr.getBounds().isEmpty()) {
                mDr.setBounds(left , top, right , bottom);
            }
            mDr.draw(canvas);
        }
    }

    public void setCenterDrawable(Drawable dr) {
        this.mDr = dr;
        // dr must not be null, because its statefulness is checked at once.
        if(mDr.isStateful()) {
            mDr.setState(getDrawableState());
        }
    }
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if((mDr != null) && mDr.isStateful()) {
            mDr.setState(getDrawableState());
        }
    }

    private static final String TAG = "radiobt";
    private static final boolean debug = false;
}

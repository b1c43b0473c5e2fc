/*
 * Shows the floating-keyboard tip as a full-window overlay that stretches one picture over the
 * keyboard and closes on tap. The constructor reads the visible window frame and the keyboard's
 * rectangle once; onMeasure sizes the view to that frame, onDraw decodes the picture lazily and
 * scales it into the keyboard rectangle, and detaching recycles it.
 */
package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;

/**
 * The floating/one-hand keyboard tip of TipsManager: fills the visible window and shows the tip
 * picture over the keyboard. A tap closes it as a user dismissal.
 */
public final class FloatingTipView extends View {
    private final Rect windowFrame = new Rect();
    private final Rect keyboardRect = new Rect();
    private Bitmap picture;

    public FloatingTipView(Context context, IQSParam param) {
        super(context);
        // With a null param or no keyboard view, both rects stay empty, so the view measures 0 by
        // 0 and draws nothing.
        View keyboard = param != null ? param.getViewManager().getKeyboardView() : null;
        if (keyboard != null) {
            keyboard.getWindowVisibleDisplayFrame(windowFrame);
            int[] location = new int[2];
            // For example, a keyboard at screen y 1500 under a frame top of 60 gets a rect top of
            // 1440.
            keyboard.getLocationOnScreen(location);
            // The keyboard in the coordinates of this view, which starts at the frame's top.
            keyboardRect.set(location[0] - windowFrame.left, location[1] - windowFrame.top,
                    location[0] - windowFrame.left + keyboard.getWidth(),
                    location[1] - windowFrame.top + keyboard.getHeight());
        }
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            TipsManager.getInstance(null).hidePopupWindowFloating(false);
        }
        // Returning true for every action claims the down event, which is what lets the later up
        // reach this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keyboardRect.isEmpty()) {
            return;
        }
        if (picture == null) {
            picture = BitmapFactory.decodeResource(getResources(), R.drawable.float_tips_one);
        }
        if (picture != null) {
            // A null source rect scales the whole bitmap into keyboardRect, without keeping its
            // aspect ratio.
            canvas.drawBitmap(picture, null, keyboardRect, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (picture != null) {
            picture.recycle();
            // Clearing the field makes a reattached view decode again instead of drawing a
            // recycled bitmap.
            picture = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored.
        setMeasuredDimension(windowFrame.width(), windowFrame.height());
    }
}

package com.tencent.qqpinyin.skinstore.widge.bubbleview;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window holding a bubble view. Besides the usual PopupWindow calls it can place the
 * bubble next to an anchor with its arrow pointing at it (showArrowTo) and close itself after a
 * delay.
 */
public class BubblePopupWindow extends PopupWindow {

    private final View contentView;
    private final BubbleStyle bubbleView;
    private int padding;
    private int offset;
    private int anchorOffsetX;
    private int anchorOffsetY;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public BubblePopupWindow(View contentView, BubbleStyle bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.contentView = contentView;
        this.bubbleView = bubbleView;
        // A background lets touches outside reach setOutsideTouchable.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * The arrow's distance along its side, as in BubbleStyle.setArrowPosDelta.
     */
    public void setArrowPosition(int delta) {
        bubbleView.setArrowPosDelta(delta);
    }

    /**
     * The smallest distance showArrowTo keeps between the bubble and the window's edges.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * The gap showArrowTo leaves between the arrow's tip and the anchor.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * A shift applied to the anchor's position when showArrowTo places the bubble.
     */
    public void setAnchorOffset(int x, int y) {
        anchorOffsetX = x;
        anchorOffsetY = y;
    }

    /**
     * Shows the bubble beside the anchor, on the side the arrow points away from (an arrow pointing
     * down puts the bubble above), with the arrow aimed at the anchor's centre. gap is added to the
     * offset set with setOffset, and shift moves the bubble along the anchor's side.
     */
    public void showArrowTo(View anchor, BubbleStyle.ArrowDirection direction, int gap, int shift) {
        bubbleView.setArrowDirection(direction);
        bubbleView.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.TargetCenter);
        bubbleView.setArrowTo(anchor);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int anchorX = location[0] + anchorOffsetX;
        int anchorY = location[1] + anchorOffsetY;
        int distance = offset + gap;
        int x;
        int y;
        switch (direction) {
            case Up:
                x = anchorX + (anchor.getWidth() - width) / 2 + shift;
                y = anchorY + anchor.getHeight() + distance;
                break;
            case Left:
                x = anchorX + anchor.getWidth() + distance;
                y = anchorY + (anchor.getHeight() - height) / 2 + shift;
                break;
            case Right:
                x = anchorX - width - distance;
                y = anchorY + (anchor.getHeight() - height) / 2 + shift;
                break;
            default:
                x = anchorX + (anchor.getWidth() - width) / 2 + shift;
                y = anchorY - height - distance;
                break;
        }
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        if (frame.width() > 0) {
            x = Math.max(frame.left + padding, Math.min(x, frame.right - padding - width));
        }
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * Closes the popup after the delay, unless it is shown or dismissed again before then.
     */
    public void dismissDelayed(long delayMillis) {
        contentView.removeCallbacks(dismissRunnable);
        contentView.postDelayed(dismissRunnable, delayMillis);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        contentView.removeCallbacks(dismissRunnable);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        contentView.removeCallbacks(dismissRunnable);
        super.dismiss();
    }
}

/*
 * Wraps a TextView so that it is drawn as a bubble, handing all bubble state to a BubbleImpl
 * created in the constructor. Padding set on the view goes to the bubble, which writes the view's
 * real padding back through the Host callback. Setters that change the arrow's direction or height
 * re-apply padding, because those change the room kept around the text. The other setters only
 * redraw. The getSuperPadding methods report the padding the bubble stored.
 */
package com.tencent.qqpinyin.skinstore.widge.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text view drawn as a bubble, such as a tip pointing at a key or a button.
 */
public class BubbleTextView extends TextView implements BubbleStyle, PaddedBubbleView {

    private BubbleImpl bubble;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bubble = new BubbleImpl(this, new BubbleImpl.Host() {
            @Override
            public void setRealPadding(int left, int top, int right, int bottom) {
                // Calls TextView's setPadding directly, skipping this class's override, so the
                // real padding the bubble asks for is not routed back into the bubble again.
                BubbleTextView.super.setPadding(left, top, right, bottom);
            }
        });
        // Re-applies padding now that the bubble exists, since any padding set during the super
        // constructor bypassed it.
        bubble.applyPadding();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // The super constructor sets padding before the bubble exists.
        if (bubble == null) {
            super.setPadding(left, top, right, bottom);
        } else {
            bubble.setPadding(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bubble is drawn first so that the text is painted on top of it.
        bubble.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bubble shape depends on the view's size, so a resize must trigger a redraw.
        invalidate();
    }

    @Override
    public void setArrowDirection(ArrowDirection direction) {
        bubble.arrowDirection = direction;
        // Direction decides which side needs extra room for the arrow, so padding is recomputed,
        // not just redrawn.
        bubble.applyPadding();
    }

    @Override
    public void setArrowHeight(float height) {
        bubble.arrowHeight = height;
        bubble.applyPadding();
    }

    @Override
    public float getArrowHeight() {
        return bubble.arrowHeight;
    }

    @Override
    public void setArrowWidth(float width) {
        bubble.arrowWidth = width;
        // Width only changes the drawn arrow, not the room kept for it, so a redraw is enough.
        invalidate();
    }

    @Override
    public float getArrowWidth() {
        return bubble.arrowWidth;
    }

    @Override
    public void setArrowPosPolicy(ArrowPosPolicy policy) {
        bubble.arrowPosPolicy = policy;
        invalidate();
    }

    @Override
    public void setArrowPosDelta(float delta) {
        bubble.arrowPosDelta = delta;
        invalidate();
    }

    @Override
    public void setArrowTo(View target) {
        bubble.arrowTarget = target;
        invalidate();
    }

    @Override
    public void setFillColor(int color) {
        bubble.fillColor = color;
        invalidate();
    }

    @Override
    public void setCornerRadius(float radius) {
        bubble.cornerRadius = radius;
        invalidate();
    }

    @Override
    public void setBorderWidth(float width) {
        bubble.borderWidth = width;
        invalidate();
    }

    @Override
    public void setShadow(boolean enabled, int radius, int offsetY, int color) {
        bubble.setShadow(enabled, radius, offsetY, color);
    }

    @Override
    public int getSuperPaddingLeft() {
        // Returns the padding stored by the bubble, which can differ from getPaddingLeft once
        // arrow and shadow room is added.
        return bubble.paddingLeft;
    }

    @Override
    public int getSuperPaddingTop() {
        return bubble.paddingTop;
    }

    @Override
    public int getSuperPaddingRight() {
        return bubble.paddingRight;
    }

    @Override
    public int getSuperPaddingBottom() {
        return bubble.paddingBottom;
    }
}

/*
 * Draws one dot per item of the attached ViewFlow, centred in the padded area: first every dot in
 * the inactive paint, then a dot in the active paint on top at the current position. The flow
 * drives it through onScrolled, whose horizontal offset divided by the flow's width gives a
 * fractional position, so the active dot slides between neighbours. The position from onSwitched
 * is used only while that width is 0. The measured size follows from the dot count, radius and
 * spacing.
 */
package com.tencent.qqpinyin.widget.flowview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a {@link ViewFlow}, one per real item: the dot of the item shown is filled,
 * the others are drawn as rings, and the filled dot follows the flow while it scrolls.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewFlow viewFlow;
    private int currentScroll;
    private int flowWidth;
    private int currentPosition;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp and the gap 6 dp, so dot centres are 12 dp apart.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 6 * density;
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(0xFFFFFFFF);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(0x66FFFFFF);
    }

    public void setFillColor(int color) {
        activePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        inactivePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        // The width is 0 if the flow has not been laid out yet; onScrolled reads it again.
        flowWidth = view.getWidth();
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewFlow != null ? viewFlow.getViewsCount() : 0;
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        currentScroll = h;
        flowWidth = viewFlow != null ? viewFlow.getWidth() : 0;
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        int count = getCount();
        // The modulo maps a looping flow's position back to a real item: position 7 with 5 items
        // gives dot 2.
        currentPosition = count > 0 ? position % count : 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count <= 0) {
            return;
        }
        float step = 2 * radius + spacing;
        float total = count * 2 * radius + (count - 1) * spacing;
        // With 3 dots at density 1, total = 18 + 12 = 30 px; in a 100 px view with no padding the
        // centres are at 38, 50 and 62.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, inactivePaint);
        }
        float position = currentPosition;
        if (flowWidth > 0) {
            float exact = (float) currentScroll / flowWidth;
            // Adding count and taking the modulo again keeps the position in [0, count) for
            // negative scrolls: a scroll of -100 with width 100 and 4 items gives (-1 + 4) % 4 =
            // 3.
            position = ((exact % count) + count) % count;
            if (position > count - 1) {
                // Between the last dot and the first: stay on the nearer one.
                position = position - (count - 1) < 0.5f ? count - 1 : 0;
            }
        }
        canvas.drawCircle(left + position * step, cy, radius, activePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // The +1 makes up for the cast truncating the float sum, and max(0, count - 1) keeps an
        // empty flow from subtracting a gap.
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * spacing + 1);
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }
}

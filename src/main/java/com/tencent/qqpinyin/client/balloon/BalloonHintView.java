/*
 * View that measures itself to BalloonHint.popupWidth by the hint's body height and lets the hint
 * draw on its canvas.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class BalloonHintView extends View {
    private BalloonHint hint;

    public void setBalloonHint(BalloonHint hint) {
        this.hint = hint;
        invalidate();
    }

    public BalloonHintView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The hint must be set before measuring, because its height is read here.
        setMeasuredDimension(BalloonHint.popupWidth, hint.getBodyTotalHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        hint.onDraw(canvas);
    }
}

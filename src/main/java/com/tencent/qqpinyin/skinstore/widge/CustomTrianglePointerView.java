/*
 * Draws a thin round-capped line along the top edge with a V-shaped notch that dips to the bottom
 * edge near the right side, all sized from the current width and height.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

public class CustomTrianglePointerView extends View {


    public CustomTrianglePointerView(Context context) {
        super(context);
        init();
    }

    public CustomTrianglePointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTrianglePointerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomTrianglePointerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    private Paint paint;
    private Path path;
    private int pointerSize;

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x66969CA6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        path = new Path();
        pointerSize = AutoLayoutResolver.scaleHeight(10f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt on every draw, so size changes need no extra handling.
        path.reset();
        path.moveTo(0, 0);
        // The notch starts at this fraction of the width and each side spans width*15/1080; at
        // 1080 px wide it runs from x 930 down to 945 at the bottom and back up at 960.
        float startX = getWidth() * 0.8611111f;
        path.lineTo(startX, 0);
        float top = getWidth() * 15.0f / 1080.0f;
        path.lineTo(startX + top, getHeight());
        path.lineTo(startX + (top * 2), 0);
        path.lineTo(getWidth(), 0);
        canvas.drawPath(path, paint);
    }
}

/*
 * Image span that centres its drawable vertically against the surrounding text. getSize reports
 * the drawable's width and sets line metrics as tall as the drawable but raised by a quarter of
 * the font height. draw centres the drawable in the line's top-to-bottom space.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 用于和文字一起居中，适用于更多状况
 */
public class CenterAlignImageSpan extends ImageSpan {
    public CenterAlignImageSpan(Drawable b) {
        super(b);
    }

    public CenterAlignImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            // Example with a 40 px drawable and a 20 px font: drHeight is 20, ascent becomes -25
            // and descent 15, which is 40 px in all.
            int drHeight = (rect.bottom - rect.top) / 2;
            int top = drHeight - fontHeight / 4;
            int bottom = drHeight + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The drawable's bounds must already be set and start at x 0, since right serves as the
        // width.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        int transy = top + (bottom - top - d.getBounds().bottom) / 2;//这里应该已经居中了
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transy -= paint.getFontMetricsInt().descent;
        }
        // Save and restore keep the translation from shifting anything drawn after the span.
        canvas.save();
        canvas.translate(x, transy);
        d.draw(canvas);
        canvas.restore();
    }
}

/*
 * Draws a tip bubble: a translucent dark rounded rectangle, an optional blue stroke and two
 * centred text lines, all from fields filled in outside this class. paint, bgRect, strokeRect and
 * both TextSpec objects must be set before the view draws, since onDraw uses them without checks.
 */
package com.tencent.qqpinyin.tip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class TipBackgroundView extends View {
    private static Context appContext;
    /**
     * Static, so one stroke width is shared by every instance.
     */
    public static int strokeWidth;

    public class TextSpec {
        Typeface typeface;
        float textSize;
        float x;
        float y;
        String text;
    }

    protected int timeValue;
    protected int timeUnit = 0;

    public TipBackgroundView(Context context) {
        super(context);
    }

    public int getRealWidth() {
        return realWidth;
    }

    public int getRealHeight() {
        return realHeight;
    }

    /**
     * Maps unit and value to one count: unit 1 gives 50 × value, unit 2 adds 10 first (value 3
     * gives 650), unit 3 adds 60 (value 2 gives 3100), and any other unit gives 0.
     */
    public int getTime() {
        if (timeUnit == 1) {
            return 50 * timeValue;
        }
        else if (timeUnit == 2) {
            return 50 * (timeValue + 10);
        }
        if (timeUnit == 3) {
            return 50 * (timeValue + 60);
        }

        return 0;
    }

    protected float cornerRadius;

    protected int realWidth;
    protected int realHeight;

    protected int alpha;
    protected int strokeAlpha;

    protected Paint paint;
    protected RectF bgRect;
    protected RectF strokeRect;

    protected TextSpec primaryText;
    protected TextSpec secondaryText;

    @Override
    protected void onDraw(final Canvas canvas) {

        paint.reset();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);

        // The stroke is drawn only when its alpha is non-zero; strokeAlpha 0x80 yields colour
        // 0x8067c4fa.
        if (strokeAlpha != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor((strokeAlpha << 24) | 0x67c4fa);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius + (strokeWidth / 2), paint);
        }

        // A text alpha of 0 skips both lines; the alpha set here carries into drawText, which
        // changes only style, size, typeface and alignment.
        if (alpha != 0) {
            paint.setColor(0xffffffff);
            paint.setAlpha(alpha);

            drawText(canvas, primaryText);
            drawText(canvas, secondaryText);

        }
    }

    private void drawText(final Canvas canvas, final TextSpec textSpec) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(textSpec.typeface);
        paint.setTextSize(textSpec.textSize);

        canvas.drawText(textSpec.text, textSpec.x, textSpec.y, paint);
    }
}

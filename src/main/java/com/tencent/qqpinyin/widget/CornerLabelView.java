package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A triangular label in the top-right corner of an item ("NEW", "APP" …): the corner is filled
 * with the fill colour and the text runs along the diagonal. In night mode the colours are dimmed.
 */
public class CornerLabelView extends View {

    private static final float NIGHT_DIM = 0.6f;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int fillColor = 0xFFFE3D3D;
    private int textColor = Color.WHITE;
    private String text1 = "";
    private boolean nightMode;

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setText1(String text) {
        text1 = text == null ? "" : text;
        invalidate();
    }

    public void setNightMode(boolean night) {
        nightMode = night;
        invalidate();
    }

    private int shade(int color) {
        if (!nightMode) {
            return color;
        }
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * NIGHT_DIM),
                (int) (Color.green(color) * NIGHT_DIM), (int) (Color.blue(color) * NIGHT_DIM));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        int size = Math.min(w, h);
        // The triangle's cathetus is the whole side; the band the text sits in is its outer half.
        path.reset();
        path.moveTo(w - size, 0);
        path.lineTo(w, 0);
        path.lineTo(w, size);
        path.close();
        fillPaint.setColor(shade(fillColor));
        canvas.drawPath(path, fillPaint);

        if (text1.length() > 0) {
            textPaint.setColor(shade(textColor));
            textPaint.setTextSize(size * 0.2f);
            float band = size * 0.7f;
            canvas.save();
            // Rotate around the point where the text's baseline crosses the diagonal band.
            float cx = w - band / 2f;
            float cy = band / 2f;
            canvas.rotate(45, cx, cy);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text1, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
            canvas.restore();
        }
    }
}

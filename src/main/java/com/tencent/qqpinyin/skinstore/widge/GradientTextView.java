/*
 * Paints the text with a two-color linear gradient while the view is selected and the change flag
 * is on, and in the plain text color otherwise.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView {
    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private boolean change = true;

    /**
     * Takes effect on the next draw; this setter does not request one.
     */
    public void setChange(boolean change) {
        this.change = change;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (change && isSelected()) {
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), getHeight(), Color.parseColor("#2ccff2"), Color.parseColor("#1fa2d0"), Shader.TileMode.CLAMP));
        } else {
            // The shader lives on the shared text paint, so it must be cleared here or the
            // gradient would remain after deselection.
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}

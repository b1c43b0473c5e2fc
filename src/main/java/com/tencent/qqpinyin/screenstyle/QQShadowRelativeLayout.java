/*
 * Paints a blurred rectangular or round shadow inside this scaled relative layout's own bounds,
 * beneath its children. onMeasure runs the parent measure, then reserves room for the shadow as
 * padding on the chosen sides and stores the shape's rectangle in shadowBounds. onDraw rebuilds
 * the paint from the current fields and draws the shape there, and the setters request a new
 * layout and draw so both steps see new values.
 */
package com.tencent.qqpinyin.screenstyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import com.tencent.qqpinyin.R;


/**
 * 阴影布局
 */

public class QQShadowRelativeLayout extends QQRelativeLayout {

    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF shadowBounds = new RectF();

    private int shadowColor = Color.TRANSPARENT;
    private float shadowRadius = 0;
    private float shadowDx = 0;
    private float shadowDy = 0;
    // 阴影所在的边，按位：0x1 左、0x10 上、0x100 右、0x1000 下
    private int shadowSides = 4369;
    // 形状：1 矩形、16 圆形
    private int shapeType = 1;

    public QQShadowRelativeLayout(Context context) {
        this(context, null);
    }

    public QQShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is set only after the parent measure, so children measured in this pass still
        // use the earlier padding; setPadding asks for another layout when it changes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float shadowRadius = this.shadowRadius;
        float width = getMeasuredWidth(), height = getMeasuredHeight(), padding = getWidth();
        int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;
        float dx = shadowRadius;
        float dy = shadowRadius;
        float maxWidth = width;
        float maxHeight = height;

        // Each set side reserves the radius as padding; left and top also move the shape's edge in
        // by the radius, right and bottom pull it back from the measured size. With the default
        // 4369 (0x1111) all four apply: 200x100 with radius 10 gives padding 10 all round and
        // bounds 10,10 to 190,90.
        if ((shadowSides & 0x1) == 0x1) {
            paddingLeft = (int) shadowRadius;
            dx += 0;
        } else
            dx = 0.0f;

        if ((shadowSides & 0x10) == 0x10) {
            paddingTop = (int) shadowRadius;
            dy += 0;
        } else
            dy = 0.0f;

        if ((shadowSides & 0x100) == 0x100) {
            paddingRight = (int) shadowRadius;
            maxWidth = getMeasuredWidth() - shadowRadius;
        }

        if ((shadowSides & 0x1000) == 0x1000) {
            paddingBottom = (int) shadowRadius;
            maxHeight = getMeasuredHeight() - shadowRadius;
        }


        // If the Y has changed from default, add the difference to the total padding
        if (shadowDy != 0) {
            // Offsets only widen right and bottom: dy 4 in the example above makes bottom padding
            // 14 and the bottom edge 86.
            maxHeight -= shadowDy;
            paddingBottom += (int) shadowDy;
        }

        // If the X has changed from default, add the difference to the total padding
        if (shadowDx != 0) {
            maxWidth -= shadowDx;
            paddingRight += (int) shadowDx;
        }

        shadowBounds.left = dx;
        shadowBounds.top = dy;
        shadowBounds.right = maxWidth;
        shadowBounds.bottom = maxHeight;
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePaint();
        // super.onDraw runs first and children are drawn after onDraw, so the shape lies under
        // them; 1 draws the rectangle, 16 a circle as wide as the shorter side, any other value
        // nothing.
        if (shapeType == 1) {
            canvas.drawRect(shadowBounds, shadowPaint);
        } else if (shapeType == 16) {
            canvas.drawCircle(shadowBounds.centerX(), shadowBounds.centerY(), Math.min(shadowBounds.width(), shadowBounds.height()) / 2f, shadowPaint);
        }
    }


    public void setShadow(int shadowColor, float shadowRadius, float dx, float dy) {
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        requestLayout();
        postInvalidate();
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        requestLayout();
        postInvalidate();
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        requestLayout();
        postInvalidate();
    }


    private void initAttributes(AttributeSet attrs) {
        // Shadow layers on shapes render under a software layer, and a ViewGroup skips onDraw
        // unless setWillNotDraw(false) is called.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        if (attributes != null) {
            // Indexes 0 to 5 are positions in the ShadowLayout styleable. dpToPx(0) returns 0.5,
            // so an unset radius is 0.5px, which truncates to 0 padding.
            this.shadowColor = attributes.getColor(0, ContextCompat.getColor(getContext(), android.R.color.black));
            this.shadowRadius = attributes.getDimension(3, dpToPx(0));
            this.shadowDx = attributes.getDimension(1, dpToPx(0));
            this.shadowDy = attributes.getDimension(2, dpToPx(0));
            this.shadowSides = attributes.getInt(5, 4369);
            this.shapeType = attributes.getInt(4, 1);
            attributes.recycle();
        }

        updatePaint();
    }

    private void updatePaint() {
        // The paint's own colour is transparent, so only the shadow layer shows.
        shadowPaint.reset();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    private float dpToPx(float value) {
        return value * getContext().getResources().getDisplayMetrics().density + 0.5f;
    }
}

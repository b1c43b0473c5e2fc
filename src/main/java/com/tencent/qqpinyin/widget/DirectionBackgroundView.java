/*
 * Draws a cross-shaped background: a vertical bar and a horizontal bar crossing at the centre,
 * filled with the bar colour and outlined with a 2 px stroke. The outer ends and inner corners are
 * rounded. Bar sizes come from XML attributes multiplied by keyboard dimensions; the corner radius
 * and colours come straight from the attributes or the defaults. onDraw fills four arms, the
 * centre square and four concave fillets where the arms meet, then strokes the outline in eight
 * pieces, alternating fillet arcs and arm outlines. The colour setters only change fields that
 * onDraw copies into the paints, so a new colour appears on the next redraw.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.util.UiUtils;

/**
 * 十字形方向背景：横竖两条圆角边条，带描边。
 */
public class DirectionBackgroundView extends View {
    /** 底色 */
    private int mBarColor = 0xff000000;
    /** 边框描边色彩 */
    private int mStrokeColor = 0x7f969ca6;

    // 预设值
    /** 竖条的宽度 */
    private static final int Default_BarWidth = 100;
    /** 横条的高度 */
    private static final int Default_BarHeight = 100;
    /** 边条的圆角 */
    private static final int Default_BarCornerRadius = 5;
    /**
     * Fallback colours used when the XML attributes are absent.
     */
    private static final int Default_BarColor = 0xff000000;
    
    private static final int Default_StrokeColor = 0x7f969ca6;


    /** 竖条的宽度 */
    private int mBarWidth = Default_BarWidth;
    /** 横条的高度 */
    private int mBarHeight = Default_BarHeight;

    /** 边条的圆角 */
    private int mBarCornerRadius = Default_BarCornerRadius;

    /**
     * mPaint fills the bars; mStrokePaint draws the 2 px outline.
     */
    private Paint mPaint;
    private Paint mStrokePaint;

    public DirectionBackgroundView(final Context context) {
        super(context);
        // Only this constructor tints the stroke colour for night mode. The XML constructor reads
        // the colour without tinting.
        mStrokeColor = NightModeFilter.tintColor(mStrokeColor);
        initView();
    }

    public DirectionBackgroundView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DirectionBackgroundView);
        // Read only for the floating flag and recycled right after.
        final TypedArray qqTypeArray = context.obtainStyledAttributes(attrs,
                R.styleable.QQBaseLayout);

        this.mBarWidth = typedArray.getDimensionPixelOffset(R.styleable.DirectionBackgroundView_barWidth, Default_BarWidth);
        this.mBarHeight = typedArray.getDimensionPixelOffset(R.styleable.DirectionBackgroundView_barHeight, Default_BarHeight);
        boolean isFloating = qqTypeArray.getBoolean(R.styleable.QQBaseLayout_floating, false);
        qqTypeArray.recycle();
        // Floating in landscape scales the width by the keyboard width and the height by the
        // keyboard height; otherwise the factors are swapped. The compound assignment narrows back
        // to int. With a fractional factor, a 10 px width times 2.5 becomes 25, and 10 times 2.45
        // becomes 24.
        if (isFloating && AppContext.getActiveContext().getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.mBarWidth *= UiUtils.getKeyboardWidth(getContext());
            this.mBarHeight *= UiUtils.getKeyboardHeight(getContext());
        } else {
            this.mBarWidth *= UiUtils.getKeyboardHeight(getContext());
            this.mBarHeight *= UiUtils.getKeyboardWidth(getContext());
        }
        // The corner radius is used in pixels as read, without the keyboard factor.
        this.mBarCornerRadius = typedArray.getDimensionPixelOffset(R.styleable.DirectionBackgroundView_barCornerRadius,
                Default_BarCornerRadius);
        this.mBarColor = typedArray.getColor(R.styleable.DirectionBackgroundView_barColor, Default_BarColor);
        this.mStrokeColor = typedArray.getColor(R.styleable.DirectionBackgroundView_strokeColor, Default_StrokeColor);
        typedArray.recycle();

        initView();
    }

    /** 设置底色 */
    public void setBarColor(int barColor) {
        // Neither setter invalidates the view; the value takes effect on the next onDraw.
        mBarColor = barColor;
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
    }

    /**
     * Paints are created once. onDraw resets their colour, style and filter on every draw.
     */
    private final void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mBarColor);

        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setColor(mStrokeColor);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // top is the vertical bar, centred across the width and spanning the height inside the
        // padding; left is the horizontal bar, centred down the height. Both are inset 2 px so the
        // stroke stays inside the view. A width of 300 with a bar width of 100 gives top.left 102
        // and top.right 200. The centring uses integer division, so a width of 301 gives the same
        // values.
        RectF top = new RectF();
        RectF left = new RectF();
        top.left = (getWidth() - mBarWidth) / 2 + 2;
        top.top = getPaddingTop() + 2;
        top.right = top.left + mBarWidth - 2;
        top.bottom = getHeight() - getPaddingBottom() - 2;

        left.left = getPaddingLeft() + 2;
        left.top = (getHeight() - mBarHeight) / 2 + 2;
        left.right = getWidth() - getPaddingRight() - 2;
        left.bottom = left.top + mBarHeight - 2;

        // The night mode filter is fetched on every draw, so a mode change appears on the next
        // redraw.
        mPaint.setColorFilter(NightModeFilter.getColorFilter());
        mStrokePaint.setColorFilter(NightModeFilter.getColorFilter());

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBarColor);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(mStrokeColor);
        mStrokePaint.setStrokeWidth(2);
        Path path = new Path();
        // Upper arm, from the top of the vertical bar down to the top of the horizontal bar. The
        // radii pairs run top-left, top-right, bottom-right, bottom-left, so only the outer
        // corners are rounded. Their radius is the corner radius less the 2 px inset, which is 3
        // for the default 5.
        RectF rectTemp = new RectF(top.left, top.top, top.right, left.top);
        path.addRoundRect(rectTemp, new float[]{
                mBarCornerRadius - 2, mBarCornerRadius - 2, 
                mBarCornerRadius - 2, mBarCornerRadius - 2, 
                0, 0, 
                0, 0 
        }, Path.Direction.CCW);
        canvas.drawPath(path, mPaint);
        path.reset();

        // Right arm, from the vertical bar's right edge to the end of the bar, rounded on its
        // right corners.
        rectTemp = new RectF(top.right, left.top, left.right, left.bottom);
        path.addRoundRect(rectTemp, new float[]{
                0, 0, 
                mBarCornerRadius - 2, mBarCornerRadius - 2, 
                mBarCornerRadius - 2, mBarCornerRadius - 2, 
                0, 0 
        }, Path.Direction.CCW);
        canvas.drawPath(path, mPaint);
        path.reset();

        // Lower arm, rounded on its bottom corners.
        rectTemp = new RectF(top.left, left.bottom, top.right, top.bottom);
        path.addRoundRect(rectTemp, new float[]{
                0, 0, 
                0, 0, 
                mBarCornerRadius - 2, mBarCornerRadius - 2, 
                mBarCornerRadius - 2, mBarCornerRadius - 2 
        }, Path.Direction.CCW);
        canvas.drawPath(path, mPaint);
        path.reset();

        // Left arm, rounded on its left corners.
        rectTemp = new RectF(left.left, left.top, top.left, left.bottom);
        path.addRoundRect(rectTemp, new float[]{
                mBarCornerRadius - 2, mBarCornerRadius - 2, 
                0, 0, 
                0, 0, 
                mBarCornerRadius - 2, mBarCornerRadius - 2 
        }, Path.Direction.CCW);
        canvas.drawPath(path, mPaint);

        // Centre square where the bars cross, which the four arm rectangles leave empty.
        rectTemp = new RectF(top.left, left.top, top.right, left.bottom);
        canvas.drawRect(rectTemp, mPaint);
        path.reset();
        // Concave fillet at the inner corner above the right arm. A quarter arc of radius
        // mBarCornerRadius, drawn in the square outside the corner, runs from (top.right + r,
        // left.top) to (top.right, left.top - r). It is closed back through the corner point, so
        // the filled area smooths the join.
        rectTemp = new RectF(top.right, left.top - (mBarCornerRadius * 2), top.right
                + (mBarCornerRadius * 2), left.top);
        path.arcTo(rectTemp, 90, 90);
        path.lineTo(top.right, left.top);
        path.lineTo(top.right + mBarCornerRadius, left.top);
        path.close();
        canvas.drawPath(path, mPaint);
        path.reset();

        // The next three fillets are left open. Filling closes a contour implicitly, so they fill
        // the same way as the closed one.
        rectTemp = new RectF(top.right, left.bottom, top.right + (mBarCornerRadius * 2), left.bottom
                + (mBarCornerRadius * 2));
        path.arcTo(rectTemp, 180, 90);
        path.lineTo(top.right, left.bottom);
        path.lineTo(top.right, left.bottom + mBarCornerRadius);
        canvas.drawPath(path, mPaint);
        path.reset();

        rectTemp = new RectF(top.left - (mBarCornerRadius * 2), left.bottom, top.left, left.bottom
                + (mBarCornerRadius * 2));
        path.arcTo(rectTemp, 270, 90);
        path.lineTo(top.left, left.bottom);
        path.lineTo(top.left - mBarCornerRadius, left.bottom);
        canvas.drawPath(path, mPaint);
        path.reset();

        rectTemp = new RectF(top.left - (mBarCornerRadius * 2), left.top - (mBarCornerRadius * 2),
                top.left, left.top);
        path.arcTo(rectTemp, 0, 90);
        path.lineTo(top.left, left.top);
        path.lineTo(top.left, left.top - mBarCornerRadius);
        canvas.drawPath(path, mPaint);

        // Outline drawing starts at the upper-left fillet, the same arc as the last filled fillet,
        // and goes clockwise round the cross. Each piece ends where the next begins, so the
        // separate strokes join into one outline.
        path = new Path();
        rectTemp = new RectF(top.left - (mBarCornerRadius * 2), left.top - (mBarCornerRadius * 2),
                top.left, left.top);
        path.arcTo(rectTemp, 0, 90);
        canvas.drawPath(path, mStrokePaint);
        path.reset();
        // Upper arm outline: up the left edge, round both top corners and down the right edge to
        // the next fillet.
        path.moveTo(top.left, left.top - mBarCornerRadius);
        path.lineTo(top.left, top.top + mBarCornerRadius);
        rectTemp = new RectF(top.left, top.top, top.left + (mBarCornerRadius * 2), top.top
                + (mBarCornerRadius * 2));
        path.arcTo(rectTemp, 180, 90);
        path.lineTo(top.right - mBarCornerRadius, top.top);
        rectTemp = new RectF(top.right - (mBarCornerRadius * 2), top.top, top.right, top.top
                + (mBarCornerRadius * 2));
        path.arcTo(rectTemp, 270, 90);
        path.lineTo(top.right, left.top - mBarCornerRadius);
        canvas.drawPath(path, mStrokePaint);
        path.reset();

        rectTemp = new RectF(top.right, left.top - (mBarCornerRadius * 2), top.right
                + (mBarCornerRadius * 2), left.top);
        path.arcTo(rectTemp, 90, 90);
        canvas.drawPath(path, mStrokePaint);
        path.reset();

        // Right arm outline: along the top edge, round the end and back along the bottom edge to
        // the lower-right fillet.
        path.moveTo(top.right + mBarCornerRadius, left.top);
        path.lineTo(left.right - mBarCornerRadius, left.top);
        rectTemp = new RectF(left.right - (mBarCornerRadius * 2), left.top, left.right, left.top
                + (mBarCornerRadius * 2));
        path.arcTo(rectTemp, 270, 90);
        path.lineTo(left.right, left.bottom - mBarCornerRadius);
        rectTemp = new RectF(left.right - (mBarCornerRadius * 2), left.bottom - (mBarCornerRadius * 2),
                left.right, left.bottom);
        path.arcTo(rectTemp, 0, 90);
        path.lineTo(top.right + mBarCornerRadius, left.bottom);
        canvas.drawPath(path, mStrokePaint);
        path.reset();

        rectTemp = new RectF(top.right, left.bottom, top.right + (mBarCornerRadius * 2), left.bottom
                + (mBarCornerRadius * 2));
        path.arcTo(rectTemp, 180, 90);
        canvas.drawPath(path, mStrokePaint);
        path.reset();

        // Lower arm outline: down the right edge, round the bottom corners and up the left edge.
        path.moveTo(top.right, left.bottom + mBarCornerRadius);
        path.lineTo(top.right, top.bottom - mBarCornerRadius);
        rectTemp = new RectF(top.right - (mBarCornerRadius * 2), top.bottom - (mBarCornerRadius * 2),
                top.right, top.bottom);
        path.arcTo(rectTemp, 0, 90);
        path.lineTo(top.left + mBarCornerRadius, top.bottom);
        rectTemp = new RectF(top.left, top.bottom - (mBarCornerRadius * 2), top.left
                + (mBarCornerRadius * 2), top.bottom);
        path.arcTo(rectTemp, 90, 90);
        path.lineTo(top.left, left.bottom + mBarCornerRadius);
        canvas.drawPath(path, mStrokePaint);
        path.reset();

        rectTemp = new RectF(top.left - (mBarCornerRadius * 2), left.bottom, top.left, left.bottom
                + (mBarCornerRadius * 2));
        path.arcTo(rectTemp, 270, 90);
        canvas.drawPath(path, mStrokePaint);
        path.reset();

        // Left arm outline: along the bottom edge, round the end and back along the top edge to
        // the starting fillet.
        path.moveTo(top.left - mBarCornerRadius, left.bottom);
        path.lineTo(left.left + mBarCornerRadius, left.bottom);
        rectTemp = new RectF(left.left, left.bottom - (mBarCornerRadius * 2), left.left
                + (mBarCornerRadius * 2), left.bottom);
        path.arcTo(rectTemp, 90, 90);
        path.lineTo(left.left, left.top + mBarCornerRadius);
        rectTemp = new RectF(left.left, left.top, left.left + (mBarCornerRadius * 2), left.top
                + (mBarCornerRadius * 2));
        path.arcTo(rectTemp, 180, 90);
        path.lineTo(top.left - mBarCornerRadius, left.top);
        canvas.drawPath(path, mStrokePaint);
        super.onDraw(canvas);

    }
}

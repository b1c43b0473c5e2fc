/*
 * Holds the bubble's style in package fields that the owning view writes directly, and turns that
 * style into both the real padding and a drawn outline. applyPadding and draw make the same choice
 * of sides: shadow room on all four and arrow room on the side the arrow points to. This keeps the
 * children inside the drawn body, inset by the content padding; padding rounds the arrow height
 * up, while drawing uses it unrounded. draw builds a rounded rect for the body, joins an arrow
 * triangle to it, fills the result with an optional shadow and strokes an optional border. The
 * arrow's centre along its side comes from the position policy and is then held away from the
 * corners.
 */
package com.tencent.qqpinyin.skinstore.widge.bubbleview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

/**
 * The state and drawing shared by the bubble views: each view forwards its BubbleStyle calls here,
 * sets its real padding from applyPadding and calls draw before drawing its content.
 */
class BubbleImpl {

    /**
     * Lets the owning view set its real padding without going through its own setPadding override.
     */
    interface Host {
        void setRealPadding(int left, int top, int right, int bottom);
    }

    private final View view;
    private final Host host;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Reused buffers for getLocationOnScreen, so the target lookup allocates nothing on each draw.
     */
    private final int[] selfLocation = new int[2];
    private final int[] targetLocation = new int[2];

    BubbleStyle.ArrowDirection arrowDirection = BubbleStyle.ArrowDirection.Down;
    BubbleStyle.ArrowPosPolicy arrowPosPolicy = BubbleStyle.ArrowPosPolicy.TargetCenter;
    float arrowWidth;
    float arrowHeight;
    float arrowPosDelta;
    float cornerRadius;
    float borderWidth;
    int borderColor = 0x1F000000;
    int fillColor = 0xFFFFFFFF;
    boolean shadowEnabled;
    int shadowRadius;
    int shadowOffsetY;
    int shadowColor;
    View arrowTarget;
    /**
     * Content padding as callers set it, without the shadow or arrow room.
     */
    int paddingLeft, paddingTop, paddingRight, paddingBottom;

    BubbleImpl(View view, Host host) {
        this.view = view;
        this.host = host;
        // Defaults in dp: an arrow 12 wide and 6 high, and corners of radius 4.
        arrowWidth = dp(12);
        arrowHeight = dp(6);
        cornerRadius = dp(4);
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        // ViewGroups skip onDraw by default. Turning drawing on lets the view paint the bubble.
        view.setWillNotDraw(false);
        // Padding set before this object existed, such as padding from XML applied by the super
        // constructor, becomes the content padding.
        paddingLeft = view.getPaddingLeft();
        paddingTop = view.getPaddingTop();
        paddingRight = view.getPaddingRight();
        paddingBottom = view.getPaddingBottom();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }

    void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        applyPadding();
    }

    /**
     * Real padding = content padding + shadow room on every side + the arrow's height on its side.
     */
    void applyPadding() {
        int shadow = shadowEnabled ? shadowRadius : 0;
        // With content padding 10, shadow radius 4, an arrow height of 6.5 (rounded up to 7) and
        // the arrow pointing Down, the real padding is 14, 14, 14 and 21.
        int arrow = (int) Math.ceil(arrowHeight);
        int left = paddingLeft + shadow;
        int top = paddingTop + shadow;
        int right = paddingRight + shadow;
        int bottom = paddingBottom + shadow;
        switch (arrowDirection) {
            case Left:
                left += arrow;
                break;
            case Up:
                top += arrow;
                break;
            case Right:
                right += arrow;
                break;
            case Down:
                bottom += arrow;
                break;
            default:
                break;
        }
        host.setRealPadding(left, top, right, bottom);
        // Padding, shadow or arrow room may have changed the drawn shape, so the view is
        // repainted.
        view.invalidate();
    }

    void setShadow(boolean enabled, int radius, int offsetY, int color) {
        shadowEnabled = enabled;
        shadowRadius = radius;
        shadowOffsetY = offsetY;
        shadowColor = color;
        if (enabled) {
            // Paint shadows are drawn only in software.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        applyPadding();
    }

    void draw(Canvas canvas) {
        int shadow = shadowEnabled ? shadowRadius : 0;
        // The body starts as the view's bounds inset by the shadow radius on every side. A new
        // rect is allocated on each draw.
        RectF body = new RectF(shadow, shadow, view.getWidth() - shadow, view.getHeight() - shadow);
        switch (arrowDirection) {
            case Left:
                body.left += arrowHeight;
                break;
            case Up:
                body.top += arrowHeight;
                break;
            case Right:
                body.right -= arrowHeight;
                break;
            case Down:
                body.bottom -= arrowHeight;
                break;
            default:
                break;
        }
        // Nothing is drawn when the view is too small to hold the shadow and arrow room.
        if (body.width() <= 0 || body.height() <= 0) {
            return;
        }
        path.reset();
        path.addRoundRect(body, cornerRadius, cornerRadius, Path.Direction.CW);
        // With direction None, or an arrow of zero width or height, the outline stays a plain
        // rounded rect.
        if (arrowDirection != BubbleStyle.ArrowDirection.None && arrowWidth > 0 && arrowHeight > 0) {
            addArrow(body);
        }
        fillPaint.setColor(fillColor);
        if (shadowEnabled) {
            // The shadow is set on the fill paint only, so the border stroke casts no shadow.
            fillPaint.setShadowLayer(shadowRadius, 0, shadowOffsetY, shadowColor);
        } else {
            fillPaint.clearShadowLayer();
        }
        canvas.drawPath(path, fillPaint);
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawPath(path, borderPaint);
        }
    }

    private void addArrow(RectF body) {
        // When vertical is true, the arrow's centre is measured along x between body.left and
        // body.right; otherwise it is measured along y between top and bottom.
        boolean vertical = arrowDirection.isVertical();
        float start = vertical ? body.left : body.top;
        float end = vertical ? body.right : body.bottom;
        float half = arrowWidth / 2f;
        float center = arrowCenter(start, end, vertical);
        // The arrow's base stays on the straight part of the side, clear of the corners.
        float min = start + cornerRadius + half;
        float max = end - cornerRadius - half;
        // For a side running from 0 to 100, with corner radius 4 and arrow width 12, the centre is
        // held within 10..90, so a requested 95 becomes 90. A side too short for that range puts
        // the arrow at its middle.
        center = min > max ? (start + end) / 2f : Math.max(min, Math.min(max, center));
        Path arrow = new Path();
        switch (arrowDirection) {
            case Left:
                arrow.moveTo(body.left, center - half);
                arrow.lineTo(body.left - arrowHeight, center);
                arrow.lineTo(body.left, center + half);
                break;
            case Up:
                arrow.moveTo(center - half, body.top);
                arrow.lineTo(center, body.top - arrowHeight);
                arrow.lineTo(center + half, body.top);
                break;
            case Right:
                arrow.moveTo(body.right, center - half);
                arrow.lineTo(body.right + arrowHeight, center);
                arrow.lineTo(body.right, center + half);
                break;
            // Down, and any other direction that reaches this branch, draws the arrow below the
            // body.
            default:
                arrow.moveTo(center - half, body.bottom);
                arrow.lineTo(center, body.bottom + arrowHeight);
                arrow.lineTo(center + half, body.bottom);
                break;
        }
        arrow.close();
        // The union merges the triangle with the body, so the fill and the border follow one
        // outline, with no line across the arrow's base.
        path.op(arrow, Path.Op.UNION);
    }

    private float arrowCenter(float start, float end, boolean vertical) {
        switch (arrowPosPolicy) {
            case SelfBegin:
                // The delta is measured from the side's start to the arrow's near edge: with start
                // 0, delta 8 and width 12, the centre is 14.
                return start + arrowPosDelta + arrowWidth / 2f;
            case SelfEnd:
                return end - arrowPosDelta - arrowWidth / 2f;
            case TargetCenter:
                // A missing target, or one with zero width (for example before layout), falls back
                // to the middle of the side plus the delta.
                if (arrowTarget != null && arrowTarget.getWidth() > 0) {
                    view.getLocationOnScreen(selfLocation);
                    arrowTarget.getLocationOnScreen(targetLocation);
                    // Subtracting the two screen positions gives the target's centre in this
                    // view's coordinates: a target at screen x 300 with width 40, over a view at
                    // screen x 250, gives 300 + 20 - 250 = 70.
                    float target = vertical
                            ? targetLocation[0] + arrowTarget.getWidth() / 2f - selfLocation[0]
                            : targetLocation[1] + arrowTarget.getHeight() / 2f - selfLocation[1];
                    return target + arrowPosDelta;
                }
                return (start + end) / 2f + arrowPosDelta;
            default:
                return (start + end) / 2f + arrowPosDelta;
        }
    }
}

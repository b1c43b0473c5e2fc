/*
 * Paints the crop overlay in three layers on each draw. First comes a fill in the dim colour,
 * clipped to everything outside the crop shape. Then an optional grid divides the crop rectangle
 * into thirds, and an optional rectangular frame goes on top. The rectangle arrives through
 * setCropRect, and each appearance setter calls invalidate so the next frame uses the new value;
 * nothing is painted while the rectangle is empty.
 */
package com.tencent.qqpinyin.skinstore.widge.ucrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the crop window over the image: the area outside it dimmed, its frame and, if enabled,
 * a 3x3 grid. The window itself is set by UCropView from the image view's crop bounds.
 */
public class OverlayView extends View {

    /**
     * Holds a copy of the last rectangle passed to setCropRect, in this view's coordinates. It
     * starts empty, which suppresses all drawing.
     */
    private final RectF cropRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    /**
     * ARGB fill for the area outside the crop shape; the high byte is its alpha, so the image
     * stays visible beneath.
     */
    private int dimmedColor = 0x8C000000;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private boolean freestyleCropEnabled;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStrokeWidth(1);
    }

    void setCropRect(RectF rect) {
        // set copies the coordinates, so later changes to the caller's RectF do not move the
        // overlay until it calls again.
        cropRect.set(rect);
        invalidate();
    }

    public void setFreestyleCropEnabled(boolean enabled) {
        freestyleCropEnabled = enabled;
    }

    public boolean isFreestyleCropEnabled() {
        return freestyleCropEnabled;
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropRect.isEmpty()) {
            return;
        }
        canvas.save();
        clipPath.reset();
        // In circle mode the hole is the largest circle that fits the rectangle, centred in it;
        // the grid and frame below stay rectangular.
        if (circleDimmedLayer) {
            clipPath.addCircle(cropRect.centerX(), cropRect.centerY(),
                    Math.min(cropRect.width(), cropRect.height()) / 2, Path.Direction.CW);
        } else {
            clipPath.addRect(cropRect, Path.Direction.CW);
        }
        // DIFFERENCE leaves only pixels outside the hole drawable, so drawColor dims around the
        // crop. save and restore confine this clip to the fill; without them the grid and frame
        // would be clipped away too.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawColor(dimmedColor);
        canvas.restore();
        if (showCropGrid) {
            for (int i = 1; i < 3; i++) {
                // Example: left 0 and width 300 give vertical lines at 100 and 200; the horizontal
                // lines use top and height the same way.
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
        }
        // Drawn last so the frame lies over the ends of the grid lines.
        if (showCropFrame) {
            canvas.drawRect(cropRect, framePaint);
        }
    }
}

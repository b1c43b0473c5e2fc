/*
 * Draws handwriting ink into an offscreen ARGB_4444 bitmap, which draw then paints onto the view's
 * canvas. Each move or up point extends the current Path with a quadratic curve and repaints the
 * path into the bitmap. It then posts an invalidate for only the region around the new segment.
 * The strokes list records finished paths for hasStrokes, and setInkAlpha(0) clears both bitmap
 * and list. setBrush must run before touch, draw or alpha calls, since each uses the brush's
 * Paint.
 */
package com.tencent.qqpinyin.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tencent.qqpinyin.handwrite.brush.BrushEffect;
import com.tencent.qqpinyin.night.NightModeFilter;

import java.util.ArrayList;

public class HwInkPainter extends HwRenderer {
    private BrushEffect brush = null;
    private HWView view;
    private ArrayList<Path> strokes = new ArrayList<Path>();
    private Point lastPoint = new Point();

    public boolean fadeEnabled = false;
    PathMeasure pathMeasure = new PathMeasure();
    Path path = new Path();

    /**
     * A 2x2 placeholder until resize gives the real size; the shared canvas always draws into the
     * current bitmap.
     */
    private Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_4444);
    private Canvas canvas = new Canvas(bitmap);

    public HwInkPainter(Context context, HWView view) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        this.view = view;
    }

    @Override
    public void resize(Rect r) {
        // A new, blank bitmap is made only when the size changes and both sides are positive, so
        // ink drawn before is dropped.
        if (bitmap.getWidth() != r.width() || bitmap.getHeight() != r.height()) {
            if (r.width() > 0 && r.height() > 0) {
                bitmap = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_4444);
                canvas.setBitmap(bitmap);
            }
        }
    }

    @Override
    public void setBrush(BrushEffect brush) {
        this.brush = brush;
        this.brush.getPaint().setAntiAlias(true);
        this.brush.getPaint().setStyle(Paint.Style.STROKE);
        this.brush.getPaint().setStrokeCap(Paint.Cap.ROUND);
        this.brush.getPaint().setStrokeJoin(Paint.Join.ROUND);
        updateColorFilter();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing with the brush paint applies its alpha and night-mode color filter to the whole
        // ink layer at once.
        canvas.drawBitmap(bitmap, 0, 0, brush.getPaint());
    }

    @Override
    public void setInkAlpha(int alpha) {
        // An opaque color with DST_OUT makes every pixel fully transparent, erasing all ink; any
        // other alpha only changes how the layer is drawn.
        if (alpha == 0) {
            int color = Color.argb(255, 0, 0, 0);
            canvas.drawColor(color, PorterDuff.Mode.DST_OUT);
            path.reset();
            strokes.clear();
        } else {
            brush.getPaint().setAlpha(alpha);
        }
    }

    private void invalidateStroke(boolean full, Point newPoint) {
        // update the bit map with the new path stroke
        canvas.drawPath(path, brush.getPaint());

        // then invalidate the region around the new segment
        int diameter = (lastPoint.x - newPoint.x > 0 ? lastPoint.x - newPoint.x : -1 * (lastPoint.x - newPoint.x));
        // The invalidated square has the larger of the two coordinate differences as its side and
        // is padded by the brush width. For example, from (10,10) to (30,20) with width 4: side
        // 20, middle (20,15), Rect(6,1,34,29).
        int l = (lastPoint.y - newPoint.y > 0 ? lastPoint.y - newPoint.y : -1 * (lastPoint.y - newPoint.y));
        diameter = diameter > l ? diameter : l;
        Point mid = new Point((lastPoint.x + newPoint.x) / 2, (lastPoint.y + newPoint.y) / 2);
        Rect r = new Rect(mid.x - diameter / 2 - brush.getWidth(), mid.y - diameter / 2 - brush.getWidth(), mid.x
            + diameter / 2 + brush.getWidth(), mid.y + diameter / 2 + brush.getWidth());
        // postInvalidate lets this run from a thread other than the UI thread.
        view.postInvalidate(r.left, r.top, r.right, r.bottom);
    }

    @Override
    public void addTouchPoint(int x, int y, int action) {
        // An x of -1 is skipped entirely.
        if (x == -1)
            return;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A fresh Path per stroke keeps paths already stored in strokes from changing.
                path = new Path();
                path.moveTo(x, y);
                lastPoint.x = x;
                lastPoint.y = y;
                // Each new stroke restores full opacity, undoing an earlier setInkAlpha value.
                brush.getPaint().setAlpha(255);
                if (fadeEnabled)
                    fadeOut();
                break;
            case MotionEvent.ACTION_UP:
                // lastPoint is the control point and the midpoint is the end; on up the path ends
                // halfway to the final touch point.
                path.quadTo(lastPoint.x, lastPoint.y, ((lastPoint.x + x) / 2), ((lastPoint.y + y) / 2));
                invalidateStroke(fadeEnabled, new Point(x, y));
                strokes.add(path);
                break;
            case MotionEvent.ACTION_MOVE:
                // Ending each curve at the midpoint while using the previous point as control
                // gives a smooth join between segments.
                path.quadTo(lastPoint.x, lastPoint.y, ((lastPoint.x + x) / 2), ((lastPoint.y + y) / 2));
                invalidateStroke(fadeEnabled, new Point(x, y));
                lastPoint.x = x;
                lastPoint.y = y;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean hasStrokes() {
        return strokes.size() >= 1;
    }

    @Override
    public void setEffectEnabled(boolean enable) {
        fadeEnabled = enable;
    }

    private void fadeOut() {
        // DST_OUT with alpha 0x25 (37/255) removes about 15% of each pixel's alpha, so older ink
        // grows fainter with each new stroke.
        canvas.drawColor(0x25000000, PorterDuff.Mode.DST_OUT);
        view.postInvalidate();
    }

    @Override
    public void updateColorFilter() {
        // Needs a brush to be set, or it throws.
        brush.getPaint().setColorFilter(NightModeFilter.getColorFilter());
    }
}

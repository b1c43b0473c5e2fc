/*
 * Keeps one crop box for a CropImageView and turns touches into box edits. setup must run first,
 * since it sets the matrix, image bounds and box that every other method reads. It stores the
 * given cropRect itself, so each move or resize writes into the caller's RectF. getHit classifies
 * a view-space touch, and handleMotion scales the drag into bitmap pixels for moveBy or growBy.
 * Both clamp the box to the image, then rebuild drawRect, the box in view pixels, and redraw the
 * view.
 */
package com.tencent.qqpinyin.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop box drawn over the image of a CropImageView. The box is kept in bitmap coordinates
 * (cropRect) and shown through the image matrix (matrix), so it follows the picture; the user
 * moves it, or drags an edge to resize it.
 */
public class CropHighlightView {

    /**
     * The flags are distinct bits, so getHit can OR several edges together; an edge hit keeps the
     * GROW_NONE bit, so a left-edge hit returns 3, not 2.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 2;
    public static final int GROW_RIGHT_EDGE = 4;
    public static final int GROW_TOP_EDGE = 8;
    public static final int GROW_BOTTOM_EDGE = 16;
    public static final int MOVE = 32;

    /**
     * HIT_SLOP and HANDLE_RADIUS are view pixels; MIN_SIZE is bitmap pixels because growBy applies
     * it to cropRect.
     */
    private static final float HIT_SLOP = 20F;
    private static final float MIN_SIZE = 25F;
    private static final float HANDLE_RADIUS = 12F;

    public enum HighlightMode {
        None, Move, Grow
    }

    private final View view;
    private final Bitmap overlay;
    /**
     * A copy of the image matrix taken in setup; after changing it, call invalidate so drawRect
     * matches.
     */
    public Matrix matrix;
    public Rect drawRect;
    public boolean focused;
    private RectF cropRect;
    private RectF imageRect;
    private boolean circle;
    private boolean maintainAspect;
    private float aspectRatio;
    private HighlightMode mode = HighlightMode.None;

    private final Paint focusPaint = new Paint();
    private final Paint noFocusPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint handlePaint = new Paint();

    public CropHighlightView(View view) {
        this(view, null);
    }

    public CropHighlightView(View view, Bitmap overlay) {
        this.view = view;
        this.overlay = overlay;
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle,
            boolean maintainAspect) {
        // A circle needs equal width and height, so it always keeps its aspect ratio.
        if (circle) {
            maintainAspect = true;
        }
        this.matrix = new Matrix(m);
        this.cropRect = cropRect;
        this.imageRect = new RectF(imageRect);
        this.maintainAspect = maintainAspect;
        this.circle = circle;
        // The ratio is fixed from the starting box; a 400 by 200 box gives 2, and growBy holds it
        // from then on.
        this.aspectRatio = cropRect.width() / cropRect.height();
        this.drawRect = computeLayout();

        focusPaint.setARGB(125, 50, 50, 50);
        // Both dimming paints are the same grey, so focus does not change the shade drawn in draw.
        noFocusPaint.setARGB(125, 50, 50, 50);
        outlinePaint.setStrokeWidth(3F);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.WHITE);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(Color.WHITE);
        mode = HighlightMode.None;
    }

    /**
     * The crop box in bitmap pixels.
     */
    public Rect getCropRect() {
        // Casting truncates each edge, so 10.7 becomes 10.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right,
                (int) cropRect.bottom);
    }

    private Rect computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
                Math.round(r.bottom));
    }

    /**
     * Only recomputes drawRect; it does not redraw the view.
     */
    public void invalidate() {
        drawRect = computeLayout();
    }

    public void setMode(HighlightMode mode) {
        // Redraws only when the mode changes, since draw shows handles only in Grow mode.
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /**
     * Which part of the box a touch at (x, y) on the view grabs: edges (ORed GROW_* flags), the
     * inside (MOVE) or nothing (GROW_NONE).
     */
    public int getHit(float x, float y) {
        Rect r = computeLayout();
        int retval = GROW_NONE;
        if (circle) {
            float distX = x - r.centerX();
            float distY = y - r.centerY();
            int distanceFromCenter = (int) Math.sqrt(distX * distX + distY * distY);
            // For a circle, a touch within HIT_SLOP of the rim grabs the edge on the dominant
            // axis. With radius 100, distance 110 grabs an edge, 50 gives MOVE and 130 gives
            // GROW_NONE.
            int radius = r.width() / 2;
            int delta = distanceFromCenter - radius;
            if (Math.abs(delta) <= HIT_SLOP) {
                if (Math.abs(distY) > Math.abs(distX)) {
                    retval = distY < 0 ? GROW_TOP_EDGE : GROW_BOTTOM_EDGE;
                } else {
                    retval = distX < 0 ? GROW_LEFT_EDGE : GROW_RIGHT_EDGE;
                }
            } else if (distanceFromCenter < radius) {
                retval = MOVE;
            }
            return retval;
        }
        // An edge counts only near the box along the other axis, so a touch far above the box in
        // line with its left side grabs nothing.
        boolean verticalCheck = y >= r.top - HIT_SLOP && y < r.bottom + HIT_SLOP;
        boolean horizontalCheck = x >= r.left - HIT_SLOP && x < r.right + HIT_SLOP;
        // With left at 100, a touch at x 110 is 10 away, under 20, so LEFT is ORed in; near a
        // corner two edges are set.
        if (Math.abs(r.left - x) < HIT_SLOP && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < HIT_SLOP && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < HIT_SLOP && horizontalCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < HIT_SLOP && horizontalCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        // MOVE applies only when no edge was grabbed and the touch is inside.
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /**
     * Moves the box (MOVE) or the grabbed edges by a distance given in view pixels.
     */
    public void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        // A zero-sized box would divide by zero in the scale factors below.
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        // Converts view pixels to bitmap pixels: a 400-pixel-wide crop shown 200 wide gives xScale
        // 2, so a 10-pixel drag becomes 20.
        float xScale = cropRect.width() / r.width();
        float yScale = cropRect.height() / r.height();
        if (edge == MOVE) {
            moveBy(dx * xScale, dy * yScale);
            return;
        }
        // Drag along an axis the grabbed edges do not control is dropped.
        if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0) {
            dx = 0;
        }
        if (((GROW_TOP_EDGE | GROW_BOTTOM_EDGE) & edge) == 0) {
            dy = 0;
        }
        // growBy grows both sides equally, so dragging the left edge left by 10 view pixels at
        // scale 2 becomes +20 per side, 40 in all.
        growBy(((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * dx * xScale,
                ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * dy * yScale);
    }

    private void moveBy(float dx, float dy) {
        // The old position is kept so the union repaints both where the box was and where it is
        // now.
        Rect invalRect = new Rect(drawRect);
        cropRect.offset(dx, dy);
        // The box stays inside the image.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left),
                Math.max(0, imageRect.top - cropRect.top));
        // After pushing right of the image's left and top, this pulls the box back left of its
        // right and bottom edges; left at -5 was first offset by +5.
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right),
                Math.min(0, imageRect.bottom - cropRect.bottom));
        drawRect = computeLayout();
        invalRect.union(drawRect);
        // Widens the repainted area by 10 pixels each side to cover the outline stroke that
        // straddles the box edge.
        invalRect.inset(-10, -10);
        view.invalidate(invalRect);
    }

    /**
     * Grows the box by dx on the left and right and dy on top and bottom, keeping the aspect
     * ratio when asked to and the box inside the image.
     */
    private void growBy(float dx, float dy) {
        if (maintainAspect) {
            if (dx != 0) {
                // With aspect 2, growing dx by 10 sets dy to 5.
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }
        RectF r = new RectF(cropRect);
        // Only growth is capped: with image width 500 and box 480, dx 20 would reach 520, so dx
        // becomes 10.
        if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2F;
            if (maintainAspect) {
                dy = dx / aspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (maintainAspect) {
                dx = dy * aspectRatio;
            }
        }
        r.inset(-dx, -dy);
        if (r.width() < MIN_SIZE) {
            r.inset(-(MIN_SIZE - r.width()) / 2F, 0F);
        }
        // Height's minimum follows the ratio: at aspect 2 it is 12.5.
        float heightMin = maintainAspect ? MIN_SIZE / aspectRatio : MIN_SIZE;
        if (r.height() < heightMin) {
            r.inset(0F, -(heightMin - r.height()) / 2F);
        }
        // Any overflow is shifted back onto one side; the size is left unchanged.
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0F);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0F, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }
        // Writes into the shared RectF in place.
        cropRect.set(r);
        drawRect = computeLayout();
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        canvas.save();
        Path path = new Path();
        // Unfocused boxes get only a black outline, with no dimming or handles.
        if (!focused) {
            outlinePaint.setColor(Color.BLACK);
            canvas.drawRect(drawRect, outlinePaint);
        } else {
            Rect viewDrawingRect = new Rect();
            view.getDrawingRect(viewDrawingRect);
            if (circle) {
                float width = drawRect.width();
                float height = drawRect.height();
                path.addCircle(drawRect.left + width / 2, drawRect.top + height / 2, width / 2,
                        Path.Direction.CW);
            } else {
                path.addRect(new RectF(drawRect), Path.Direction.CW);
            }
            // The area outside the box is dimmed.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            // Dims everything outside the box path, which the DIFFERENCE clip excludes.
            canvas.drawRect(viewDrawingRect, focused ? focusPaint : noFocusPaint);
            // Drops the clip so the overlay and outline inside the box are not hidden by it.
            canvas.restore();
            canvas.save();
            if (overlay != null) {
                canvas.drawBitmap(overlay, null, drawRect, null);
            }
            // The outline paint is shared and may have been set to black by the unfocused branch.
            outlinePaint.setColor(Color.WHITE);
            canvas.drawPath(path, outlinePaint);
            if (mode == HighlightMode.Grow) {
                // Handles in the middle of each edge show where the box can be dragged.
                canvas.drawCircle(drawRect.left, drawRect.centerY(), HANDLE_RADIUS, handlePaint);
                canvas.drawCircle(drawRect.right, drawRect.centerY(), HANDLE_RADIUS, handlePaint);
                canvas.drawCircle(drawRect.centerX(), drawRect.top, HANDLE_RADIUS, handlePaint);
                canvas.drawCircle(drawRect.centerX(), drawRect.bottom, HANDLE_RADIUS, handlePaint);
            }
        }
        canvas.restore();
    }
}

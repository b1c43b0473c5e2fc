package com.tencent.qqpinyin.activity.usercenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Portrait crop view: a fixed crop box (the highlight) over a picture that the user drags with
 * one finger and zooms with two. The picture always covers the box. The base matrix fits the
 * bitmap into the view; the supplementary matrix holds the user's moves, and both can be saved
 * (getMatrixs) and restored (restoreMatrices) to resume a crop.
 */
public class CropPortraitView extends ImageView {

    public interface ErrorListener {
        void onCropError();
    }

    public HighlightView highlight;
    public Activity activity;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private Bitmap bitmap;
    private Rect drawRect;
    private Rect bitmapRect;
    /** The smallest zoom at which the picture still covers the box. */
    private float scaleFactor = 1F;
    private ErrorListener errorListener;
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    private int lastPointerCount;

    public CropPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale() * detector.getScaleFactor();
                        scale = Math.max(scaleFactor, Math.min(scale, scaleFactor * 4F));
                        zoomTo(scale, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Shows the bitmap fitted into the view; with reset set, the user's moves are dropped.
     */
    public void setBitmap(Bitmap bitmap, boolean reset) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        if (reset) {
            suppMatrix.reset();
        }
        fitBaseMatrix();
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Fits the bitmap into the view again and centres it on the given axes.
     */
    public void initHighlight(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        fitBaseMatrix();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getDisplayMatrix().mapRect(rect);
        float deltaX = horizontal ? (getWidth() - rect.width()) / 2 - rect.left : 0;
        float deltaY = vertical ? (getHeight() - rect.height()) / 2 - rect.top : 0;
        suppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Drops the highlight and the user's moves. Touches no view state, so it may run off the
     * main thread.
     */
    public void resetView() {
        highlight = null;
        suppMatrix.reset();
        scaleFactor = 1F;
    }

    public void restoreMatrices(Matrix base, Matrix supp) {
        baseMatrix.set(base);
        suppMatrix.set(supp);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * The base and supplementary matrices, in this order.
     */
    public Matrix[] getMatrixs() {
        return new Matrix[] {new Matrix(baseMatrix), new Matrix(suppMatrix)};
    }

    public void setDrawRect(Rect rect) {
        this.drawRect = rect;
    }

    public void setBitmapRect(Rect rect) {
        this.bitmapRect = rect;
    }

    /**
     * Sets the smallest zoom and zooms in to it at once when the picture is smaller.
     */
    public void setScaleFactor(float factor) {
        this.scaleFactor = factor;
        if (getScale() < factor) {
            float cx = drawRect != null ? drawRect.exactCenterX() : getWidth() / 2F;
            float cy = drawRect != null ? drawRect.exactCenterY() : getHeight() / 2F;
            zoomTo(factor, cx, cy);
        }
    }

    public void setHighlightView(HighlightView view) {
        this.highlight = view;
        invalidate();
    }

    private void fitBaseMatrix() {
        baseMatrix.reset();
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float scale = Math.min(getWidth() / w, getHeight() / h);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - w * scale) / 2F, (getHeight() - h * scale) / 2F);
    }

    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float cx, float cy) {
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, cx, cy);
        keepBoxCovered();
    }

    private void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        keepBoxCovered();
    }

    /**
     * Pulls the picture back so that no part of the box lies outside it.
     */
    private void keepBoxCovered() {
        if (bitmap != null) {
            Rect box = drawRect != null ? drawRect : new Rect(0, 0, getWidth(), getHeight());
            RectF rect = new RectF(bitmapRect != null ? new RectF(bitmapRect)
                    : new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            getDisplayMatrix().mapRect(rect);
            float dx = 0;
            float dy = 0;
            if (rect.left > box.left) {
                dx = box.left - rect.left;
            } else if (rect.right < box.right) {
                dx = box.right - rect.right;
            }
            if (rect.top > box.top) {
                dy = box.top - rect.top;
            } else if (rect.bottom < box.bottom) {
                dy = box.bottom - rect.bottom;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(getDisplayMatrix());
        if (highlight != null) {
            highlight.notifyChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || highlight == null) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // A change in the number of fingers starts a new drag from the current focus point.
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    panBy(x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (highlight != null) {
                highlight.draw(canvas);
            }
        } catch (RuntimeException e) {
            // Drawing a recycled bitmap fails; the screen tells the user and closes.
            if (errorListener != null) {
                errorListener.onCropError();
            }
        }
    }
}

package com.tencent.qqpinyin.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows one bitmap through two matrices: the base matrix fits the bitmap into
 * the view, the supplementary matrix holds the user's pan and zoom on top of it.
 */
public abstract class ImageViewTouchBase extends ImageView {

    protected BitmapDrawable displayedImage = new BitmapDrawable((Resources) null, (Bitmap) null);
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Drops the highlights the subclass draws over the image.
     */
    public abstract void clearHighlights();

    public void setSourceBitmap(Bitmap bitmap) {
        displayedImage = new BitmapDrawable(getResources(), bitmap);
        setImageDrawable(displayedImage);
        suppMatrix.reset();
        fitBaseMatrix();
        setImageMatrix(getDisplayMatrix());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (displayedImage.getBitmap() != null) {
            fitBaseMatrix();
            setImageMatrix(getDisplayMatrix());
        }
    }

    /**
     * Scales the bitmap to fit inside the view and centres it.
     */
    private void fitBaseMatrix() {
        Bitmap bitmap = displayedImage.getBitmap();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        baseMatrix.reset();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float scale = Math.min(viewWidth / w, viewHeight / h);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    protected Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The user's zoom on top of the fitted size; 1 means the bitmap just fits the view.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Zooms by the given factor around the given point.
     */
    protected void onZoom(float scale, float centerX, float centerY) {
        suppMatrix.postScale(scale, scale, centerX, centerY);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Moves the image by the given distance.
     */
    protected void onTranslate(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    public void panBy(float deltaX, float deltaY) {
        onTranslate(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise pulls it
     * back so that no empty band shows at an edge.
     */
    public void centerImage() {
        Bitmap bitmap = displayedImage.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getDisplayMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (rect.height() < viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() < viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        panBy(deltaX, deltaY);
    }
}

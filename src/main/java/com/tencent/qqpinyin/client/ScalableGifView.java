/*
 * Draws the GIF decoder's current frame scaled to fill at most 75% of a FloatRect in each
 * direction, keeping its aspect ratio and centering it. setRect must be called first: without a
 * rect the view measures 0 by 0 and draws nothing. onMeasure ignores the parent's specs. onDraw
 * computes the fitted size and setShowDimension turns it into displayRect. leftValue and topValue
 * are only stored for callers.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.widget.gifview.GifView;

public class ScalableGifView extends GifView {
    private FloatRect rect = null;
    private int leftValue = 0;
    private int topValue = 0;
    private Rect displayRect = null;

    public ScalableGifView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (rect == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension((int) rect.width, (int) rect.height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a decoder exists; the first frame is fetched lazily and kept in
        // currentImage.
        if (gifDecoder == null) {
            return;
        }

        if (currentImage == null) {
            currentImage = gifDecoder.getImage();
        }
        if (currentImage == null) {
            return;
        }
        if (rect == null) {
            return;
        }

        int width = currentImage.getWidth();
        int height = currentImage.getHeight();
        // Guards the divisions below against an empty frame.
        if (width * height <= 0) {
            return;
        }

        // The smaller factor wins so both sides fit; a 200 by 100 rect and an 80 by 40 frame both
        // give 1.875, so the frame is shown at 150 by 75 in displayRect (25, 12, 175, 87).
        float scaleW = rect.width * 0.75f / width;
        float scaleH = rect.height * 0.75f / height;

        float scale = (scaleW > scaleH) ? scaleH : scaleW;
        setShowDimension((int) (currentImage.getWidth() * scale), (int) (currentImage.getHeight() * scale));
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (showWidth != -1) {
            canvas.drawBitmap(currentImage, null, displayRect, null);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setShowDimension(int width, int height) {
        // Without a rect this does nothing and displayRect keeps its previous value.
        if (rect != null) {
            this.showWidth = width;
            this.showHeight = height;
            this.displayRect = new Rect();
            this.displayRect.left = (int) ((rect.width - width) / 2);
            this.displayRect.top = (int) ((rect.height - height) / 2);
            this.displayRect.right = (int) ((rect.width + width) / 2);
            this.displayRect.bottom = (int) ((rect.height + height) / 2);
        }
    }

    public int getGifWidth() {
        return gifDecoder != null ? gifDecoder.width : -1;
    }

    public int getGifHeight() {
        return gifDecoder != null ? gifDecoder.height : -1;
    }

    public FloatRect getRect() {
        return rect;
    }

    public void setRect(FloatRect rect) {
        this.rect = rect;
    }

    public void setLeftValue(int leftValue) {
        this.leftValue = leftValue;
    }

    public void setTopValue(int topValue) {
        this.topValue = topValue;
    }

    public int getLeftValue() {
        return leftValue;
    }

    public int getTopValue() {
        return topValue;
    }

    public Bitmap getImageFromGifDecoder() {
        if (gifDecoder != null) {
            return gifDecoder.getImage();
        } else {
            return null;
        }
    }

    public void recycleGif() {
        if (gifDecoder != null) {
            gifDecoder.free();
        }
    }
}

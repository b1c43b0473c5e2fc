package com.tencent.qqpinyin.anim;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.qqpinyin.bitmap2.BitmapLoader;

/**
 * One animated sprite of a key press: a bitmap drawn centred on (x + offsetX, y + offsetY), scaled,
 * rotated by rotate degrees and faded by alpha (0..1). The animator drives these values by
 * property name ("alpha", "offsetX", "offsetY", "rotate", "scaleX", "scaleY"), so each has a
 * setter.
 */
public class KeyAnimHolder {
    private float x;
    private float y;
    private float offsetX;
    private float offsetY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotate;
    private float alpha = 1f;
    private Bitmap bitmap;
    private ObjectAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public KeyAnimHolder(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Loads the sprite image from a file path; a null path, or a file that cannot be decoded,
     * leaves the holder with nothing to draw.
     */
    public void setBitmap(String path) {
        this.bitmap = path == null ? null : BitmapLoader.loadFile(path);
    }

    public void setAnimator(ObjectAnimator animator) {
        this.animator = animator;
    }

    /**
     * True while the animator is started and not yet ended.
     */
    public boolean isRunning() {
        return animator != null && animator.isStarted();
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || alpha <= 0f) {
            return;
        }
        float cx = x + offsetX;
        float cy = y + offsetY;
        int save = canvas.save();
        canvas.translate(cx, cy);
        canvas.rotate(rotate);
        canvas.scale(scaleX, scaleY);
        paint.setAlpha(Math.max(0, Math.min(255, (int) (alpha * 255))));
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restoreToCount(save);
    }
}

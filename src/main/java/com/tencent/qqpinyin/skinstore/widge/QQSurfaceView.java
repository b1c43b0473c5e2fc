/*
 * Renders a Drawable onto its surface from a background thread, once when setDrawable is called
 * and again each time the surface is created, so a drawable set before the surface exists still
 * appears. After a drawable is drawn and posted, previewDrawn becomes true and the listener is
 * told. Each constructor registers the view as its holder's callback, which is what makes
 * surfaceCreated run.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class QQSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Drawable drawable;
    private boolean previewDrawn = false;

    public QQSurfaceView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
    }

    public QQSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
    }

    public QQSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holder = getHolder();
        holder.addCallback(this);
    }

    public QQSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawAsync(drawable);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * The drawable is captured per call; lockCanvas gives null while no surface is available, in
     * which case nothing is drawn and the surfaceCreated pass draws it later.
     */
    private void drawAsync(final Drawable drawable) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Canvas canvas = holder.lockCanvas();
                // With no drawable, the locked canvas is released unchanged.
                if (canvas != null && drawable == null)
                    holder.unlockCanvasAndPost(canvas);
                if (canvas != null && drawable != null) {
                    // A Drawable paints within its own bounds, so they need to be set before it is
                    // passed in.
                    drawable.draw(canvas);
                    //绘制结束后解锁显示在屏幕上
                    holder.unlockCanvasAndPost(canvas);
                    onPreviewDrawFinished();
                }
            }
        });
        thread.setName("QQSurfaceTask");
        thread.start();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawAsync(this.drawable);
    }

    /**
     * Runs on the drawing thread, not the UI thread, so listeners must switch threads before
     * touching views.
     */
    private void onPreviewDrawFinished() {
        previewDrawn = true;
        PreviewDrawCompleteListener listener = this.listener;
        if (listener != null)
            listener.onPreviewDrawComplete();
    }

    private PreviewDrawCompleteListener listener;

    public void setOnPreviewDrawCompleteListener(PreviewDrawCompleteListener listener) {
        this.listener = listener;
    }

    public boolean getPreviewStatus() {
        return this.previewDrawn;
    }

    public interface PreviewDrawCompleteListener {
        void onPreviewDrawComplete();
    }
}

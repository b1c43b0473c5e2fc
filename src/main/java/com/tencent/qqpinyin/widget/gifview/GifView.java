/*
 * Shows an animated GIF in a view. setGifImage hands the stream to a GifDecoder, which reports
 * back through parseOk. The first decoded frame becomes the drawn image and triggers a relayout,
 * and a later report with index -1 starts a Player thread when there are two or more frames. The
 * Player writes each frame into currentImage and posts an invalidate to the main looper. The
 * paused flag holds that thread, and release or detaching from the window ends it.
 */
package com.tencent.qqpinyin.widget.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF decoded by {@link GifDecoder}: the first frame shows as soon as it is decoded, and a
 * player thread then steps through the frames with their delays. By default the GIF draws at its
 * own size; {@link #setShowDimension} scales it into a box of the given size.
 */
public class GifView extends View implements GifAction {

    /**
     * Null before the first setGifImage and after release; while null, onMeasure asks for a 1×1
     * content area and onDraw draws nothing.
     */
    protected GifDecoder gifDecoder;
    protected Bitmap currentImage;
    /**
     * -1 means draw at the GIF's own size; setShowDimension sets both sizes and rect together, so
     * a value other than -1 implies rect is set.
     */
    protected int showWidth = -1;
    protected int showHeight = -1;
    protected Rect rect;

    /**
     * Read by the Player thread on each loop; while true it polls every 50 ms and does not advance
     * frames, so the picture holds.
     */
    private volatile boolean paused;
    /**
     * A Player keeps looping only while it is still this field's value, so clearing the field
     * stops the thread at its next check.
     */
    private Player player;

    /**
     * Bound to the main looper because invalidate and requestLayout must run on the UI thread, and
     * the Player thread does not.
     */
    private final Handler redrawHandler = new Handler(Looper.getMainLooper());
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    /**
     * The GIF's size is only known once the first frame arrives, so onMeasure must run again.
     */
    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
            invalidate();
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Replaces the GIF shown with the one read from the stream, which is closed when read. */
    public void setGifImage(InputStream is) {
        // The old player is stopped and the old decoder freed before the new one starts.
        release();
        paused = false;
        gifDecoder = new GifDecoder(is, this);
        gifDecoder.start();
    }

    /** Scales the GIF into a width × height box; zero or negative sizes are ignored. */
    public void setShowDimension(int width, int height) {
        if (width > 0 && height > 0) {
            showWidth = width;
            showHeight = height;
            rect = new Rect(0, 0, width, height);
            requestLayout();
        }
    }

    public int getGifWidth() {
        return gifDecoder != null ? gifDecoder.width : -1;
    }

    public int getGifHeight() {
        return gifDecoder != null ? gifDecoder.height : -1;
    }

    /** Plays the frames again after {@link #showPlaceholder()}. */
    public void showAnimation() {
        paused = false;
        startPlayer();
    }

    /** Holds the animation on the GIF's first frame. */
    public void showPlaceholder() {
        paused = true;
        if (gifDecoder != null) {
            // Rewinds the decoder so getImage yields the first frame, which stays on screen
            // because paused keeps the Player from calling next.
            gifDecoder.reset();
            currentImage = gifDecoder.getImage();
        }
        redrawHandler.post(redraw);
    }

    /** Stops playing and frees the decoded frames. */
    public void release() {
        Player p = player;
        player = null;
        if (p != null) {
            p.interrupt();
        }
        if (gifDecoder != null) {
            gifDecoder.free();
            gifDecoder = null;
        }
        currentImage = null;
        // A null token drops every pending redraw, relayout and queued startPlayer, so none of
        // them runs for a freed decoder.
        redrawHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void parseOk(boolean parseStatus, int frameIndex) {
        GifDecoder decoder = gifDecoder;
        if (!parseStatus || decoder == null) {
            return;
        }
        if (frameIndex == 1) {
            currentImage = decoder.getImage();
            redrawHandler.post(relayout);
        } else if (frameIndex == -1 && decoder.getFrameCount() > 1 && !paused) {
            // Posted so that startPlayer runs on the main thread, like its other callers that read
            // and write player.
            redrawHandler.post(new Runnable() {
                @Override
                public void run() {
                    startPlayer();
                }
            });
        }
    }

    private void startPlayer() {
        GifDecoder decoder = gifDecoder;
        if (player != null || decoder == null || !decoder.parseOk() || decoder.getFrameCount() <= 1) {
            return;
        }
        player = new Player(decoder);
        player.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 100×50 GIF with 8 px padding on every side asks for 116×66; under an AT_MOST
        // 80 width spec, resolveSize gives a width of 80.
        int w;
        int h;
        if (gifDecoder == null) {
            w = 1;
            h = 1;
        } else if (showWidth == -1) {
            w = gifDecoder.width;
            h = gifDecoder.height;
        } else {
            w = showWidth;
            h = showHeight;
        }
        w += getPaddingLeft() + getPaddingRight();
        h += getPaddingTop() + getPaddingBottom();
        w = Math.max(w, getSuggestedMinimumWidth());
        h = Math.max(h, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gifDecoder == null) {
            return;
        }
        if (currentImage == null) {
            currentImage = gifDecoder.getImage();
        }
        if (currentImage == null || currentImage.isRecycled()) {
            return;
        }
        int saveCount = canvas.getSaveCount();
        canvas.save();
        // Moves the bitmap inside the padding that onMeasure added; restoreToCount undoes the
        // move.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        if (showWidth == -1) {
            canvas.drawBitmap(currentImage, 0, 0, null);
        } else {
            canvas.drawBitmap(currentImage, null, rect, null);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!paused) {
            startPlayer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Player p = player;
        player = null;
        if (p != null) {
            p.interrupt();
        }
    }

    /** Steps through the decoder's frames, each shown for its own delay, until stopped. */
    private class Player extends Thread {
        private final GifDecoder decoder;

        Player(GifDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public void run() {
            // The loop stops when the view cleared or replaced its player, or when setGifImage
            // swapped in a different decoder.
            while (player == this && gifDecoder == decoder) {
                if (paused) {
                    sleepFor(50);
                    continue;
                }
                GifFrame frame = decoder.next();
                if (frame == null || frame.image == null) {
                    return;
                }
                currentImage = frame.image;
                redrawHandler.post(redraw);
                sleepFor(frame.delay);
            }
        }

        private void sleepFor(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // An interrupt while still the current player clears the field so the loop ends;
                // if another Player has already taken over, the field is left alone.
                player = player == this ? null : player;
            }
        }
    }
}

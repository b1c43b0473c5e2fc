/*
 * Draws handwriting ink into an offscreen ARGB_4444 bitmap on one worker thread, and draw() copies
 * that bitmap onto the host view's canvas. addTouchPoint stamps each event with the enqueue time
 * and queues a StrokeTask. The task extends a smoothed quadratic path and stamps the brush tip at
 * fixed arc-length steps, with speed-based alpha when brushEffect is 1 and a fixed scale
 * otherwise. Each pass unions a dirty rect, invalidates it and keeps it in pendingRects. When a
 * stroke begins with effects on and earlier strokes exist, flush fades the whole bitmap and
 * repaints every kept rect. setBrush must run before the first point is drawn.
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
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tencent.qqpinyin.handwrite.brush.BrushEffect;
import com.tencent.qqpinyin.night.NightModeFilter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class EffectCanvas extends HwRenderer {

    /**
     * The factory is static, so the numbered thread names count up across all instances, each of
     * which creates one single-thread executor.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "EffectCanvas #" + counter.getAndIncrement());
        }
    };

    /**
     * Stays null until setBrush; every drawing step reads its width, height or min scale, so a
     * point drawn before setBrush fails.
     */
    private BrushEffect brushTip = null;
    /**
     * The same Paint is handed to the brush when stamping and is used in draw() to copy the
     * bitmap. Its alpha and night-mode color filter therefore affect what reaches the screen. Each
     * ACTION_DOWN resets the alpha to 255.
     */
    private Paint paint;

    /**
     * 已画笔画数量
     */
    private int strokeCount = 0;

    /**
     * 效果是否开启
     */
    private boolean effectEnabled = false;

    /**
     * 书写效果
     */
    private int brushEffect = 0;

    /**
     * 绘制步长
     */
    private int stepSize = 2;
    /**
     * This is the value drawPlain passes in drawDot's alpha slot. It is recomputed on every call:
     * 0.75 when brushEffect is 2, otherwise 1.0.
     */
    private float tipScale = 1f;

    /**
     * 速度与透明度的衰减参数
     */
    float decayCoeff = -0.24f;
    /**
     * alpha = exp(decayCoeff * speed^decayPower). Speed 0 gives 1. Speed 1 px/ms gives exp(-0.24)
     * ≈ 0.79. Speed 4 gives 4^0.69 ≈ 2.60, and exp(-0.62) ≈ 0.54.
     */
    float decayPower = 0.69f;
    /**
     * The largest change in speed allowed per millisecond of interval; drawWithPressure clamps any
     * faster change to this.
     */
    float maxStepRatio = 0.04f;

    /**
     * 最后点的速度
     */
    float lastSpeed = 0f;

    /**
     * invalidRects keeps growing across flushes so every fade pass repaints all earlier ink. Only
     * setInkAlpha(0) clears it.
     */
    ArrayList<Rect> invalidRects = new ArrayList<Rect>();
    /**
     * Holds the dirty rects drawn since the last flush; flush moves them into invalidRects.
     */
    ArrayList<Rect> pendingRects = new ArrayList<Rect>();

    /**
     * 画笔画的路径
     */
    private Path strokePath = new Path();

    /**
     * 笔画路径表
     */
    private ArrayList<Path> strokePaths = new ArrayList<Path>();
    /**
     * 可以计算弧长等的类
     */
    private PathMeasure pathMeasure = new PathMeasure();

    /**
     * 已经绘制的路径长度
     */
    private float distanceDrawn = 0;

    /**
     * 上次绘制时路径的总长
     */
    private float lastLength = 0;

    /**
     * 当前绘制点
     */
    private float[] currentPos = new float[2];

    /**
     * 前一个Touch点
     */
    private float[] prevPos = new float[2];

    /**
     * 当前绘制点的切线
     */
    private float[] tanPos = new float[2];

    /**
     * 上次绘制时间点
     */
    long lastTime = 0;

    /**
     * 脏区域
     */
    Rect dirtyRect = new Rect();

    /**
     * 缓存的画布位图
     */
    private Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_4444);

    /**
     * 简单包装的画布
     */
    private Canvas canvas;

    /**
     * 代表宿主View, 用于获取相关信息
     */
    private HWView view;

    /**
     * 画笔工作线程
     */
    private ExecutorService executor;

    public EffectCanvas(Context context, HWView view) {
        // This canvas and its draw filter belong to the 2x2 placeholder bitmap until resize
        // replaces both.
        canvas = new Canvas(bitmap);
        // With clearBits 0 and setBits AA|FILTER, the filter forces anti-aliasing and bitmap
        // filtering on every draw to this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint = new Paint();
        // Must follow the Paint creation, because updateColorFilter writes into paint.
        updateColorFilter();
        executor = Executors.newSingleThreadExecutor(threadFactory);
        this.view = view;
        // The brush effect is read once here; later changes on the view do not reach this
        // renderer.
        brushEffect = this.view.getBrushEffect();
        // Sets the stamp spacing to ceil(density / 2) pixels. Density 1.0 or 1.5 gives 1, density
        // 2.75 gives 2 and density 3.0 gives 2.
        stepSize = (int) Math.ceil(context.getResources().getDisplayMetrics().density / 2);
    }

    /**
     * One queued touch event. It mutates the outer class's stroke state (path, distances, speed),
     * so tasks must run one at a time and in order, which the single-thread executor provides.
     */
    class StrokeTask implements Runnable {
        int x, y, mode, action;
        int[] pos = new int[2];
        long time;
        boolean isLastSegment = false;

        /**
         * @param x      x坐标
         * @param y      y坐标
         * @param mode   绘制模式, 为2时标记为末段
         * @param action MotionEvent的类型
         * @param time   事件时间戳
         */
        StrokeTask(final int x, final int y, int mode, int action, long time) {
            this.x = x;
            this.y = y;
            this.mode = mode;
            this.action = action;
            this.time = time;
        }

        @Override
        public void run() {
            if (mode == 2) isLastSegment = true;
            else isLastSegment = false;

            // The (-1, 0) marker is the only thing that raises strokeCount. handleAction then
            // returns early for x == -1 in every handled action, so the marker draws nothing.
            if (x == -1 && y == 0) {
                strokeCount++;
            }
            handleAction(x, y, action, time);
        }

        /**
         * DOWN starts a new path, MOVE extends it and UP finishes it; any other action type is
         * ignored.
         */
        private void handleAction(final int x, final int y, int action, long time) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (x == -1) return;

                    paint.setAlpha(255);

                    lastTime = time;
                    distanceDrawn = 0;
                    lastLength = 0;
                    strokePath.reset();
                    strokePath.moveTo(x, y);
                    prevPos[0] = x;
                    prevPos[1] = y;
                    currentPos[0] = x;
                    currentPos[1] = y;

                    // The fade runs before the new stroke's first dot, so earlier ink dims while
                    // the new stroke starts at full strength. It is skipped when nothing has been
                    // counted yet.
                    if (strokeCount > 0 && effectEnabled)
                        flush();
                    // The path holds only a moveTo, so its length is 0 and the draw call below
                    // stamps just the starting dot.
                    pathMeasure.setPath(strokePath, false);

                    // 1: 按速度衰减的书写效果
                    if (brushEffect == 1)
                        drawWithPressure(0, false);
                    else
                        drawPlain();

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (x == -1) return;

                    long interval = time - lastTime;
                    currentPos[0] = x;
                    currentPos[1] = y;
                    // This is midpoint smoothing. The previous touch point becomes the control
                    // point, and the curve ends halfway to the new point. For example, prev
                    // (10,10) and new (20,30) curve to (15,20). The path therefore never reaches
                    // the final UP point itself.
                    strokePath.quadTo(prevPos[0], prevPos[1], (x + prevPos[0]) / 2, (y + prevPos[1]) / 2);
                    // PathMeasure works on a snapshot of the path, so it has to be reset after
                    // every append or getLength and getPosTan would see the old curve.
                    pathMeasure.setPath(strokePath, false);

                    if (brushEffect == 1)
                        drawWithPressure(interval, true);
                    else
                        drawPlain();
                    strokePaths.add(strokePath);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (x == -1) return;

                    long interval = time - lastTime;
                    currentPos[0] = x;
                    currentPos[1] = y;
                    strokePath.quadTo(prevPos[0], prevPos[1], (x + prevPos[0]) / 2, (y + prevPos[1]) / 2);
                    pathMeasure.setPath(strokePath, false);

                    if (brushEffect == 1)
                        drawWithPressure(interval, false);
                    else
                        drawPlain();
                    // prevPos is updated only after drawing, because the quadTo above needs the
                    // old point as its control point.
                    prevPos[0] = x;
                    prevPos[1] = y;

                    // 间隔超过100ms时重置速度计算的起点
                    if (interval > 100) {
                        lastTime = time;
                        lastLength = pathMeasure.getLength();
                    }
                    break;
                }
            }

        }

        /**
         * 按书写速度计算每一步的透明度并绘制
         *
         * @param interval    此段时间
         * @param midComplete 是否绘制收笔效果
         */
        private void drawWithPressure(long interval, boolean midComplete) {
            // A fresh Rect is needed each call because the previous one now belongs to
            // pendingRects.
            dirtyRect = new Rect();
            float length = pathMeasure.getLength();
            float distance = length - lastLength;
            float speed;
            if (interval == 0) // 避免DOWN时除0
                speed = 0;
            else {
                speed = computeSpeed(distance, interval); // px per ms
                // Example: lastSpeed 0 and a raw speed of 2 px/ms over 20 ms give accel 0.1, which
                // is above 0.04. The speed is clamped to 0 + 0.04 * 20 = 0.8.
                float accel = (speed - lastSpeed) / interval;
                if (Math.abs(accel) > maxStepRatio) {
                    float sign = accel > 0 ? 1 : -1;
                    speed = lastSpeed + sign * maxStepRatio * interval;
                }
            }

            float alpha = (float) Math.exp(decayCoeff * Math.pow(speed, decayPower));
            float lastAlpha = (float) Math.exp(decayCoeff * Math.pow(lastSpeed, decayPower));

            // The first call for a stroke stamps the start point and moves distanceDrawn one step
            // ahead. Dirty rects span from the point to point + brush size.
            if (distanceDrawn == 0) { // 画笔初始的起始点
                drawDot(prevPos[0], prevPos[1], alpha);
                distanceDrawn += stepSize;
                dirtyRect.union(new Rect((int) prevPos[0],
                        (int) prevPos[1],
                        (int) prevPos[0] + brushTip.getWidth(),
                        (int) prevPos[1] + brushTip.getHeight()));
            }
            // Example: length 11, distanceDrawn 2 and step 2 give floor(4.5) = 4 dots, at 2, 4, 6
            // and 8. distanceDrawn ends at 10, and the leftover carries to the next call. Alpha
            // ramps from lastAlpha toward alpha as step/steps, so the last dot stops short of
            // alpha.
            float steps = (float) Math.floor((length - distanceDrawn) / stepSize); // 这样保证每次加的步长不多于stepSize
            float alphaDiff = alpha - lastAlpha;
            for (float step = 0; step < steps; ++step, distanceDrawn += stepSize) {
                pathMeasure.getPosTan(distanceDrawn, currentPos, tanPos);
                drawDot(currentPos[0], currentPos[1], step / steps * alphaDiff + lastAlpha);
                dirtyRect.union(new Rect((int) currentPos[0],
                        (int) currentPos[1],
                        (int) currentPos[0] + brushTip.getWidth(),
                        (int) currentPos[1] + brushTip.getHeight()));
            }
            // On UP, this stamps a fading tail backward from the path end. Example: alpha 0.8, min
            // scale 0.3 and step 2 give toDraw = 100 px, capped at the path length. That is 50
            // dots, with alpha falling by 0.01 each.
            if (midComplete && alpha > brushTip.getMinScale()) {
                float toDraw = (alpha - brushTip.getMinScale()) * 100 * stepSize;
                if (toDraw > length) toDraw = length;
                float drawn = 0;
                steps = toDraw / stepSize;
                for (; drawn < steps; ++drawn) {
                    pathMeasure.getPosTan(length - drawn * stepSize, currentPos, tanPos);
                    drawDot(currentPos[0], currentPos[1], alpha - 0.01f * drawn);
                }
            }

            view.postInvalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
            pendingRects.add(dirtyRect);
            // Storing the speed makes the next call ramp from this alpha and clamp acceleration
            // against this speed.
            lastSpeed = speed;
        }

        private void drawPlain() {
            dirtyRect = new Rect();
            // Stamping walks from distanceDrawn up to and including the full length. Example:
            // length 7, distanceDrawn 2 and step 2 give dots at 2, 4 and 6, and distanceDrawn ends
            // at 8.
            float distance = pathMeasure.getLength();

            if (distanceDrawn == 0) {
                drawDot(prevPos[0], prevPos[1], 1);
                dirtyRect.union(new Rect((int) prevPos[0],
                        (int) prevPos[1],
                        (int) prevPos[0] + brushTip.getWidth(),
                        (int) prevPos[1] + brushTip.getHeight()));
                distanceDrawn += stepSize;
            }

            if (brushEffect == 2)
                tipScale = 0.75f;
            else
                tipScale = 1.0f;

            while (distanceDrawn <= distance) {
                pathMeasure.getPosTan(distanceDrawn, currentPos, tanPos);
                drawDot(currentPos[0], currentPos[1], tipScale);
                dirtyRect.union(new Rect((int) currentPos[0],
                        (int) currentPos[1],
                        (int) currentPos[0] + brushTip.getWidth(),
                        (int) currentPos[1] + brushTip.getHeight()));
                distanceDrawn += stepSize;
            }
            view.postInvalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
            pendingRects.add(dirtyRect);
        }
    }

    /**
     * Gives speed in px per ms. drawWithPressure handles interval 0 before calling, so the
     * fallback of 1 is not reached from there.
     */
    private static float computeSpeed(float distance, long interval) {
        if (interval == 0)
            return 1;
        return distance / interval;
    }

    private void drawDot(float x, float y, float alpha) {
        brushTip.draw(canvas, paint, x, y, alpha);
    }

    private void flush() {
        // DST_OUT with source alpha 0x25 (37/255) keeps about 85.5% of each pixel's alpha. After
        // five flushes, old ink is near 0.855^5 ≈ 46% of its strength.
        canvas.drawColor(0x25000000, PorterDuff.Mode.DST_OUT);
        invalidRects.addAll(pendingRects);
        pendingRects.clear();
        try {
            // The fade touched the whole bitmap, but only these accumulated areas hold ink, so
            // each one is invalidated; any exception ends the loop silently.
            for (Rect rect : invalidRects) {
                view.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void resize(Rect rect) {
        // A zero or negative size is ignored. A real size change replaces the bitmap, which drops
        // all existing ink.
        if (rect.width() <= 0 || rect.height() <= 0)
            return;
        if (bitmap.getWidth() != rect.width() || bitmap.getHeight() != rect.height()) {
            bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    public void setBrush(BrushEffect brushTip) {
        this.brushTip = brushTip;
        updateColorFilter();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn at the origin with the shared paint, so the ink alpha and color filter apply here.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public void setInkAlpha(int alpha) {
        // Zero means erase: the erase is queued on the worker. Any other value changes the paint
        // alpha at once, on the caller's thread.
        if (alpha == 0) {
            // Queued on the worker so the erase runs after the points already queued.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // DST_OUT with a fully opaque source clears every pixel to transparent.
                    canvas.drawColor(Color.argb(255, 0, 0, 0), PorterDuff.Mode.DST_OUT);
                    pendingRects.clear();
                    invalidRects.clear();
                    // Resetting the count makes hasStrokes false and stops the next DOWN from
                    // running flush.
                    strokeCount = 0;
                    view.postInvalidate();
                }
            });
        } else
            paint.setAlpha(alpha);
    }

    @Override
    public void addTouchPoint(int x, int y, int action) {
        // The timestamp is taken here, at enqueue time, so speeds follow when events arrive rather
        // than when the worker handles them.
        StrokeTask task;
        if (action == MotionEvent.ACTION_DOWN && effectEnabled)
            task = new StrokeTask(x, y, 2, action, System.currentTimeMillis());
        else
            task = new StrokeTask(x, y, 1, action, System.currentTimeMillis());

        executor.execute(task);
    }

    @Override
    public boolean hasStrokes() {
        // This is true only after at least one (-1, 0) marker has run since the last clear.
        return strokeCount >= 1;
    }

    @Override
    public void setEffectEnabled(boolean enabled) {
        // Read twice: when a DOWN is queued (to choose its mode) and when that DOWN runs (to
        // decide on flush).
        effectEnabled = enabled;
    }

    @Override
    public void updateColorFilter() {
        paint.setColorFilter(NightModeFilter.getColorFilter());
    }
}

/*
 * A full-screen view for choosing a height level by dragging a horizontal dashed line, with a
 * "恢复默认" button drawn as the thumb. progress is a distance in pixels from the view's bottom edge,
 * and level i sits at maxLevel × levelRatios[i]; findLevelIndex and the drag clamps treat index 0
 * as the highest position. onTouchEvent updates progress, currentLevel and the pressed and
 * dragging flags, reports to the LevelSliderListener and invalidates, while onDraw paints from
 * those fields alone. setMaxLevel and setProgress should come before setLevels, which derives
 * currentLevel from them. setLevels must run before any draw or touch, because both read
 * levelRatios.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

/**
 * 拖动调节高度的滑块视图，带"恢复默认"按钮
 */
public final class LevelSlider extends View {
    private boolean dragging = false;// 是否拖动状态
    /**
     * Pixel distance of the line from the bottom of the view; the line is drawn at getHeight() -
     * progress.
     */
    private int progress; // 当前进度
    private int maxLevel;// 最大的进度
    private RectF thumbRect;// 滑块区域
    private float touchStartX, touchStartY;  // 触摸点坐标
    private float lastTouchX, lastTouchY;

    private float thumbWidth;// 滑块宽度
    private float trackHeight;//固定指示条高度
    private float cornerRadius; //底部选择条圆角
    private Paint paint;
    /**
     * One ratio of maxLevel per level, expected in descending order; level i sits maxLevel ×
     * levelRatios[i] pixels above the bottom.
     */
    private float[] levelRatios = null;// 等级比例
    private int currentLevel = 0; // 当前等级

    private LevelSliderListener listener;
    /**
     * Index of the ratio exactly equal to 1.0; if no ratio matches, it keeps its previous value, 0
     * at first.
     */
    private int defaultLevel = 0;// 默认的键盘高度等级
    private int pendingOffset = 0;

    /**
     * True while a touch that began on the thumb has not moved off it or too far; releasing then
     * restores the default.
     */
    private boolean pressed = false;
    /**
     * Copy of the last ACTION_DOWN event, used as the origin for the movement check while pressed.
     */
    MotionEvent lastDownEvent = null;
    
    private SkinHost skinStyle;  // 计算尺寸用
    
    /**
     * Half-side of the drag hit square, as a multiple of thumbWidth.
     */
    private float touchScale = 1.5f; // 触摸点扩大倍数

    private float screenWidth;
    private float screenHeight;
    
    public LevelSlider(Context context, SkinHost skinStyle) {
        super(context);
        
        this.skinStyle = skinStyle;
        
        // Sizes are given in design units (100, 18, 3) and scaled by the base size over
        // ImeSkinController.designWidth.
        this.thumbWidth = this.skinStyle.getRenderContext().getBaseSize() * 100 / ImeSkinController.designWidth;
        this.trackHeight = this.skinStyle.getRenderContext().getBaseSize() * 18 / ImeSkinController.designWidth;
        this.cornerRadius = this.skinStyle.getRenderContext().getBaseSize() * 3 / ImeSkinController.designWidth;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setColorFilter(NightMode.getColorFilter());

        dragging = false;
        thumbRect = new RectF();
        progress = 0;
        // getWidth() and getHeight() are still 0 here, so the rect stays degenerate until
        // onSizeChanged recomputes it.
        updateThumbRect();
       
        pendingOffset = 0;
        listener = null;

        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    // 更新滑块位置
    private void updateThumbRect() {
        // The thumb is 0.8 of a third of the view width, centered horizontally, and its top and
        // bottom both scale with progress. Example: progress 500 gives top = height − 170 and
        // bottom = height − 90, an 80 px tall thumb.
        thumbRect.left = (getWidth() - getWidth() * 0.33333334f * 0.8f) / 2f;
        thumbRect.right = thumbRect.left + getWidth() * 0.33333334f * 0.8f;
        thumbRect.top = getHeight() - progress * 1.7f / 5f;
        thumbRect.bottom = getHeight() - progress * 0.2f / 5f - progress * 0.7f / 5f;
    }

    // 设置监听器
    public final void setListener(LevelSliderListener listener) {
        this.listener = listener;
    }

    public final void setScreenSize(float screenWidth, float screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    // 设置进度
    public final void setProgress(int progress) {
        // No clamping here: callers must keep progress within the range the levels cover.
        this.progress = progress;
        updateThumbRect();
    }

    // 获取进度
    public final int getProgress() {
        return this.progress;
    }

    // 设置最大进度
    public final void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    // 设置等级比例
    public final void setLevels(float[] levelRatios) {
        // The array is copied element by element, so later changes by the caller do not reach the
        // slider.
        this.levelRatios = new float[levelRatios.length];
        for (int i = 0; i < levelRatios.length; i++) {
            this.levelRatios[i] = levelRatios[i];
            
            // Exact float comparison: only a ratio of precisely 1.0 marks the default level.
            if(this.levelRatios[i] == 1.0f)
                defaultLevel = i;
        }
        // Needs maxLevel and progress to be set beforehand, since findLevelIndex reads both.
        currentLevel = findLevelIndex();
    }

    // 根据当前进度获取 下标等级
    public final int findLevelIndex() {
        // Each pair of adjacent level positions is split at its midpoint: the upper half belongs
        // to level i, the lower half to i+1. Example: maxLevel 1000 and ratios {1.2, 1.0, 0.8}
        // give positions 1200, 1000 and 800, so progress 1150 returns 0, 1050 returns 1 and 950
        // returns 1. Values above the first position or below the last clamp to the end indices.
        int value = progress;
        if (value >= (int) (maxLevel * levelRatios[0])) {
            return 0;
        }
        if (value <= (int) (maxLevel * levelRatios[levelRatios.length - 1])) {
            return levelRatios.length - 1;
        }
        for (int i = 0; i < levelRatios.length - 1; i++) {
            int posNext = (int) (maxLevel * levelRatios[i + 1]);
            int posCur = (int) (maxLevel * levelRatios[i]);
            int differLen = (posCur - posNext) / 2;
            if (value > posNext + differLen && value <= posCur) {
                return i;
            }
            if (value >= posNext && value <= posNext + differLen) {
                return i + 1;
            }
        }
        // Reached only when no pair brackets the value, as happens with ratios that are not in
        // descending order.
        return -1;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Thumb geometry depends on the view size, so it is rebuilt when the size becomes known or
        // changes.
        updateThumbRect();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the screen size regardless of the parent, using display metrics unless
        // setScreenSize replaced them.
        setMeasuredDimension((int) screenWidth, (int) screenHeight);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:  // 按下
                // The copy outlives this callback, because the passed event may be recycled after
                // dispatch.
                lastDownEvent = MotionEvent.obtain(event);
                float actionX = event.getX(), actionY = event.getY();
                dragging = false;
                pressed = false;
                // A press on the thumb is treated as a restore tap, not the start of a drag.
                if (thumbRect.contains(actionX, actionY)) {
                    pressed = true;
                }else{
                    // Otherwise a drag starts only inside a square of half-side thumbWidth ×
                    // touchScale around the tag's top center. Outside that square neither flag is
                    // set, so the later ACTION_UP reports onTap.
                    float cx = getWidth() / 2;
                    float cy = getHeight() - progress + pendingOffset;
                    RectF target = new RectF();
                    target.left = cx - thumbWidth*touchScale;
                    target.top = cy - thumbWidth*touchScale;
                    target.right = cx + thumbWidth*touchScale;
                    target.bottom = cy + thumbWidth*touchScale;

                    if (!target.contains((int)event.getRawX(), (int)event.getRawY())) {
                        break;
                    }
                    dragging = true;
                    pendingOffset = 0;
                    touchStartX = lastTouchX = x;
                    touchStartY = lastTouchY = y;
                    currentLevel = findLevelIndex();
                    if (listener != null) {
                    }
                }


                invalidate();
                break;
            case MotionEvent.ACTION_UP:  // 抬起
                // Restore: progress goes to maxLevel, the position of a 1.0 ratio, and
                // currentLevel goes to defaultLevel.
                if(pressed){
                    pressed = false;
                    progress =  maxLevel;
                    currentLevel = defaultLevel;
                    if(listener != null){
                        listener.onRestore();
                    }
                    updateThumbRect();
                    invalidate();
                }else if (dragging) {
                    dragging = false;
                    pendingOffset = 0;
                    // Snaps to the exact position of the level reached while dragging.
                    progress =  (int)(maxLevel * levelRatios[currentLevel]);
                    if (listener != null) {
                        listener.onDragEnd();
                    }
                    updateThumbRect();
                    invalidate();
                } else {
                    // A touch that was neither a press on the thumb nor a drag counts as a tap.
                    if (listener != null) {
                        listener.onTap();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:  // 移动
                if(pressed){ // 还原
                    float px = event.getX(), py = event.getY();
                    if(!thumbRect.contains(px, py)){
                        pressed = false;
                    }
                    // Squared distances are compared, which avoids a square root; for example, a
                    // 140 px wide thumb cancels the press after 20 px of movement.
                    if((event.getRawX() - lastDownEvent.getRawX())*(event.getRawX() - lastDownEvent.getRawX()) +
                            (event.getRawY() - lastDownEvent.getRawY()) * (event.getRawY() - lastDownEvent.getRawY()) >=
                            thumbRect.width() / 7 * thumbRect.width() / 7){
                        pressed = false;
                    }
                }else if (dragging) {
                    updateThumbRect();
                    float dx = Math.abs(x - lastTouchX);
                    float dy = Math.abs(y - lastTouchY);
                    // downPos is the highest allowed progress (level 0) and upPos is the lowest
                    // (the last level).
                    float downPos = maxLevel * levelRatios[0];
                    float upPos = maxLevel * levelRatios[levelRatios.length - 1];
                    // A finger at or below the lowest level's line pins progress there, and
                    // lastTouch is updated so the next move is measured from this point.
                    if (y >= getHeight() - upPos) { // 移到最低等级
                        if (progress != (int) upPos) {
                            progress = (int) upPos;
                            currentLevel = levelRatios.length - 1;
                            invalidate();
                        }
                        lastTouchX = x;
                        lastTouchY = y;
                        break;
                    }
                    if (y <= getHeight() - downPos) { // 移到最高等级
                        if (progress != (int) downPos) {
                            progress = (int) downPos;
                            currentLevel = 0;
                            invalidate();
                        }
                        lastTouchX = x;
                        lastTouchY = y;
                        break;
                    }
                    // Moves of 5 px or less leave lastTouch unchanged, so small moves accumulate
                    // until they pass the threshold.
                    if (dy > 5) { // 纵向移动超过阈值
                        float delta = y - lastTouchY;
                        // Moving the finger down (positive delta) lowers progress, because the
                        // line sits at getHeight() − progress from the top; the result is then
                        // clamped to the level range.
                        progress = (int) (progress + -delta);
                        if (delta > 0) { // 向下滑动
                            if (progress < (int) upPos) {
                                progress = (int) upPos;
                            }
                        } else { // 向上滑动
                            if (progress > (int) downPos) {
                                progress = (int) downPos;
                            }
                        }
                        // currentLevel follows the midpoint rule during the move, and ACTION_UP
                        // later snaps progress to it.
                        currentLevel = findLevelIndex();
                        if (listener != null) {
                            listener.onDragging();
                        }
                        lastTouchX = x;
                        lastTouchY = y;
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float cx = getWidth() / 2;
        float cy = getHeight() - progress + pendingOffset;
        // The shaded area below and the dashed line both start at lineY.
        float lineY = getHeight() - progress;

          // 绘制背景条
          paint.setColor(0x4c000000);
          paint.setStyle(Paint.Style.FILL);
          canvas.drawRect(0, lineY, getWidth(), getHeight() , paint);
          paint.setStrokeWidth(2);
          paint.setColor(Color.TRANSPARENT);
          paint.setStyle(Paint.Style.STROKE);
         
          // Line colour: red while dragging at the top or bottom level, blue while dragging
          // elsewhere, light grey when idle.
          if((currentLevel == 0 || currentLevel == levelRatios.length - 1)&& dragging) {
              PathEffect effects = new DashPathEffect(new float[] {10, 10,10,10}, 1);
              paint.setPathEffect(effects);
              paint.setColor(0xFFEF4343);
              canvas.drawLine(0, lineY, getWidth() , lineY, paint);
          }else{
              if (dragging) {
                  Path path = new Path();
                  path.moveTo(0, lineY);
                  path.lineTo(getWidth(), lineY);
                  PathEffect effects = new DashPathEffect(new float[] {10, 10,10,10}, 1);
                  paint.setPathEffect(effects);
                  paint.setColor(0xFF63D4F6);
                  paint.setStrokeWidth(2);
                  canvas.drawPath(path, paint);
                  paint.setPathEffect(null);
              } else {
                  Path path = new Path();
                  path.moveTo(0, lineY);
                  path.lineTo(getWidth(), lineY);
                  PathEffect effects = new DashPathEffect(new float[] {10, 10,10,10}, 1);
                  paint.setPathEffect(effects);
                  paint.setColor(0xFFF4F4F4);
                  paint.setStrokeWidth(2);
                  canvas.drawPath(path, paint);
                  paint.setPathEffect(null);
              }
          }

        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);

        // 跟随进度的标签
        Path trianglePath = new Path();
        RectF triangleRect;
        // The tag gets no colour of its own, so it is filled with the line colour chosen above; it
        // hangs below the line, thumbWidth wide and trackHeight tall.
        triangleRect = new RectF(cx - thumbWidth / 2, cy, thumbWidth / 2 + cx, trackHeight + cy);

        // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // bottom corners are rounded.
        trianglePath.addRoundRect(triangleRect, new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius }, Path.Direction.CCW);

        canvas.drawPath(trianglePath, paint);

        // 滑块绘制
        int textSize = (int)thumbRect.height() / 3;
        int color = pressed ? 0xFF4D5B6F : 0xFF30425A;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRoundRect(thumbRect, 10, 10, paint);

        paint.setColor(0x66FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRoundRect(thumbRect, 10, 10, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);

        String text = "恢复默认";
        paint.setTextSize(textSize);
        // Text size is a third of the thumb height, so the label grows with progress; its measured
        // width centers it horizontally.
        float textW = paint.measureText(text);
        paint.setTextAlign(Paint.Align.LEFT);
        float x = thumbRect.left + (thumbRect.width() - textW) / 2f;
        // ascent() is negative, so subtracting it moves the baseline down by the ascent, which
        // centers the text vertically in the thumb.
        float y = (int) (thumbRect.top + (thumbRect.height() - paint.getTextSize()) / 2.0f - paint.ascent());
        canvas.drawText(text, x, y, paint);
    }

    // 拖动监听器
    public interface LevelSliderListener {

        // 拖动释放
        void onDragEnd();

        // 拖动中
        void onDragging();
        // 点击屏幕
        void onTap();
        // 还原
        void onRestore();
    }

}

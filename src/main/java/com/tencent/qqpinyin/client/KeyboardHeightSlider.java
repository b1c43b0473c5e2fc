/*
 * A full-screen overlay that lets the user drag the keyboard's top edge to pick a height from a
 * table of scale factors, plus a button that restores the default height. The caller sets the
 * default and current heights and then the scale table, which reads both to find the starting
 * index. The table must be set before the view draws or gets a drag, since onDraw and the move
 * handling both index it. onTouchEvent turns a thumb drag into a new keyboardHeight, snaps it to a
 * table entry on release, and reports each stage through AdjustListener. onDraw paints the shaded
 * area, edge line, thumb and button from the same shared state.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;

public class KeyboardHeightSlider extends View {

    private SkinComponents skinProvider;
    private float startX;
    private float startY;
    private float contentWidth;
    private float contentHeight;
    /**
     * Position of the last applied move. Moves of 5 px or less are not recorded here, so they add
     * up until one passes the threshold.
     */
    private float lastX;
    private float lastY;
    /**
     * Bounds of the reset button, not the thumb. updateSliderRect recomputes it whenever the view
     * size or keyboardHeight changes.
     */
    private RectF sliderRect;

    private Paint paint;
    /**
     * True while a thumb drag is in progress. ACTION_DOWN sets at most one of this and
     * resetPressed.
     */
    private boolean pressed = false;
    private int keyboardHeight;
    private int defaultKeyboardHeight;
    private float thumbWidth;
    private float thumbHeight;
    private float cornerRadius;
    private float[] scaleTable = null;
    /**
     * Index into scaleTable nearest the current height; drawing reads it and release snaps to it.
     */
    private int currentIndex = 0;
    private int defaultIndex = 0;
    private int offsetY = 0;

    private boolean resetPressed = false;
    private AdjustListener adjustListener;
    /**
     * Copy of the DOWN event, used to measure how far the finger has moved while the reset button
     * is held.
     */
    MotionEvent lastEvent = null;

    /**
     * Half-side of the thumb's square hit area, as a multiple of thumbWidth.
     */
    private float hitScale = 1.5f;


    public KeyboardHeightSlider(Context context, SkinComponents skinProvider) {
        super(context);
        this.skinProvider = skinProvider;
        init();
    }

    public void init() {
        // Sizes scale with screen height over ImeSkinController.designHeight. At twice the design
        // height the thumb is 200 by 36 with corner radius 6.
        thumbWidth =  (skinProvider.getInputController().getDisplayHeight()* 100 / ImeSkinController.designHeight);
        thumbHeight =  (skinProvider.getInputController().getDisplayHeight() * 18 / ImeSkinController.designHeight);
        cornerRadius =  (skinProvider.getInputController().getDisplayHeight()* 3 / ImeSkinController.designHeight);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setColorFilter(NightMode.getColorFilter());
        pressed = false;
        sliderRect = new RectF();
        keyboardHeight = 0;
        // getWidth() and getHeight() are still 0 before layout, so this first rectangle is
        // degenerate; onSizeChanged recomputes it once the view is sized.
        updateSliderRect();

        offsetY = 0;
        adjustListener = null;
        // The measured size comes from the full screen size rather than the parent's constraints;
        // setSize can replace it before measuring.
        int[] contentSize = ScreenAspectChecker.getScreenSize(getContext(), false);
        contentWidth = contentSize[0];
        contentHeight = contentSize[1];
    }

    /**
     * Places the reset button at 80% of a third of the view width, centred horizontally, from 0.34
     * to 0.18 of keyboardHeight above the bottom edge. Example: width 1080, height 1000 and
     * keyboardHeight 500 give left 396, right 684, top 830 and bottom 910.
     */
    private void updateSliderRect() {
        sliderRect.left = (getWidth() - getWidth() * 0.33333334f * 0.8f) / 2;
        sliderRect.right = sliderRect.left + getWidth() * 0.33333334f * 0.8f;
        sliderRect.top = (getHeight() - keyboardHeight * 1.7f / 5);
        sliderRect.bottom = getHeight() - keyboardHeight * 0.2f / 5 - keyboardHeight * 0.7f / 5;
    }

    public void setAdjustListener(AdjustListener adjustListener){
        this.adjustListener = adjustListener;
    }

    public void setSize(float width, float height) {
        this.contentWidth = width;
        this.contentHeight = height;
    }

    public void setKeyboardHeight(int height) {
        // currentIndex is not updated here; setScaleTable or the next drag start re-derives it.
        this.keyboardHeight = height;
        updateSliderRect();
    }

    public int getKeyboardHeight() {
        return this.keyboardHeight;
    }

    public void setKeyboardDefaultHeight(int height) {
        this.defaultKeyboardHeight = height;
    }


    public void setScaleTable(float[] value){
        // Copies the values and records as defaultIndex the last entry exactly equal to 1.0. If no
        // entry is 1.0, defaultIndex keeps its earlier value.
        scaleTable = new float[value.length];
        for (int i = 0; i < value.length; i++) {
            scaleTable[i] = value[i];
            if(scaleTable[i] == 1.0f ){
                defaultIndex = i ;
            }
        }
        currentIndex = getCurrentIndexInScaleTable();
    }

    //通过当前高度来获取索引
    public int getCurrentIndexInScaleTable(){
        // Treats the table as descending. A height at or above the first entry's value maps to 0,
        // and one at or below the last entry's value maps to the last index. Otherwise each pair
        // of neighbours is split at its midpoint, and the upper half goes to the larger entry.
        // Example: default 1000 and table {1.2, 1.0, 0.8} map 1150 to 0 and 1050 to 1. The result
        // is -1 if no range matches.
        int start = 0;
        int end = 0;
        int index = -1;
        if(keyboardHeight >= (int)(defaultKeyboardHeight * scaleTable[0]) ){
            index = 0;
        }else if(keyboardHeight <= (int)(defaultKeyboardHeight * scaleTable[scaleTable.length - 1]) ){
            index = scaleTable.length - 1;
        }else{
            for (int i = 0; i < scaleTable.length-1; i++) {
                start =  (int)(defaultKeyboardHeight * scaleTable[i + 1]);
                end =  (int)(defaultKeyboardHeight * scaleTable[i]);
                int middleValue = (end - start) / 2;
                if(keyboardHeight > start + middleValue && keyboardHeight <= end){
                    index = i;
                    break;
                }
                if(keyboardHeight >= start && keyboardHeight <= start + middleValue ){
                    index = i + 1;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSliderRect();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored; the view always takes contentWidth by contentHeight.
        setMeasuredDimension((int) contentWidth, (int) contentHeight);
    }


    /**
     * Returns true for every event, so touches are never passed on to views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        float x = e.getX();
        float y = e.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastEvent = MotionEvent.obtain(e);
                float _x = e.getX();
                float _y = e.getY();
                pressed = false;
                resetPressed = false;
                // The reset button is checked first, so a touch inside it never starts a drag,
                // even when it also falls in the thumb's hit area.
                if (sliderRect.contains(_x, _y)) {
                    resetPressed = true;
                    invalidate();
                } else if (isInThumb(e)) {
                    pressed = true;
                    offsetY = 0;
                    lastX = startX = x;
                    lastY = startY = y;
                    // Re-derived because setKeyboardHeight may have changed the height without
                    // touching currentIndex.
                    currentIndex = getCurrentIndexInScaleTable();
                    if(adjustListener != null){
                        adjustListener.onDragStart();
                    }
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                 // Release on the button restores the default height and index. Release after a
                 // drag snaps the height to the table entry at currentIndex. Any other release is
                 // reported as onTouchUp.
                 if (resetPressed) {
                    resetPressed = false;
                    keyboardHeight = defaultKeyboardHeight;
                    currentIndex = defaultIndex;
                    if(adjustListener != null){
                        adjustListener.onReset();
                    }
                    updateSliderRect();
                    invalidate();
                } else if (pressed) {
                    pressed = false;
                    offsetY = 0;
                    // Example: default 1000 with currentIndex 1 in {1.2, 1.0, 0.8} turns a drag
                    // ending at 1060 into 1000.
                    keyboardHeight = (int)(defaultKeyboardHeight * scaleTable[currentIndex]);
                    if(adjustListener != null){
                        adjustListener.onDragEnd();
                    }
                    updateSliderRect();
                    invalidate();
                }else{
                    if(adjustListener != null){
                        adjustListener.onTouchUp();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if(resetPressed){
                    float _x = e.getX();
                    float _y = e.getY();
                    if(!sliderRect.contains(_x,_y)){
                        resetPressed = false;
                    }
                    // Squared raw distance from the DOWN point. The press is dropped once the
                    // finger travels a seventh of the button width, about 41 px for a 288 px wide
                    // button, even if it is still inside the button.
                    float distance = (e.getRawX() - lastEvent.getRawX() ) * (e.getRawX() - lastEvent.getRawX()) + (e.getRawY() - lastEvent.getRawY()) * (e.getRawY() - lastEvent.getRawY());
                    if(distance >= sliderRect.width() / 7.0f * sliderRect.width() / 7.0f){
                        resetPressed = false;
                    }
                }else if (pressed) {

                    updateSliderRect();
                    float rangX = Math.abs(x - lastX);
                    float rangY = Math.abs(y - lastY);

                    // maxHeight uses the last table entry and minHeight the first. keyboardTop and
                    // keyboardBottom are the edge y positions at those two heights, and a finger
                    // beyond either pins the height without the 5 px threshold.
                    float maxHeight = defaultKeyboardHeight * scaleTable[scaleTable.length - 1];
                    float minHeight = defaultKeyboardHeight * scaleTable[0];
                    float keyboardTop = getHeight() - maxHeight;
                    float keyboardBottom = getHeight() - minHeight;

                    // The finger is at or below the edge for the last entry, so height and index
                    // are pinned to that entry. The view redraws only when the value actually
                    // changes.
                    if(y >= keyboardTop){ //小于最小值的时候
                        if (keyboardHeight != (int)maxHeight) {
                            keyboardHeight = (int)maxHeight;
                            currentIndex = scaleTable.length - 1;
                            invalidate();
                        }
                        lastX = x;
                        lastY = y;
                    }else if(y <= keyboardBottom){ //大于最大值的时候
                        if (keyboardHeight != (int)minHeight) {
                            keyboardHeight = (int)minHeight;
                            currentIndex = 0;
                            invalidate();
                        }
                        lastX = x;
                        lastY = y;
                    }else if (rangY > 5) {
                        float dis = y - lastY;
                        keyboardHeight += -dis;
                        // Then the height is clamped in the direction of travel. Moving down keeps
                        // it at or above the last entry's height, and moving up keeps it at or
                        // below the first entry's.
                        if( dis > 0 ){
                            if(keyboardHeight < (int)maxHeight){
                                keyboardHeight = (int)maxHeight;
                            }
                        }else{
                            if(keyboardHeight > (int)minHeight){
                                keyboardHeight = (int)minHeight;
                            }
                        }
                        // Keeps the index current during the drag, so the line colour and the snap
                        // on release both use it.
                        currentIndex = getCurrentIndexInScaleTable();
                        if(adjustListener != null){
                            adjustListener.onDragUpdate();
                        }
                        lastX = x;
                        lastY = y;
                        invalidate();
                    }
                }
                break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawTrack(canvas);
        // Drawn after the track so the button sits on top of the shaded keyboard area.
        drawResetButton(canvas);
    }

    private void drawTrack(Canvas canvas) {
        float x = getWidth() / 2;
        // The keyboard's top edge; the thumb hangs below this y.
        float y = (getHeight() - keyboardHeight + offsetY);
        float top_y = getHeight() - keyboardHeight;

        //绘制浮层
        paint.setColor(0x4c000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, top_y, getWidth(), getHeight(), paint);

        //绘制虚线
        paint.setStrokeWidth(2);
        paint.setColor(0x0000);
        paint.setStyle(Paint.Style.STROKE);

        // At either end of the table during a drag the edge line is red. Otherwise it is blue
        // while dragging and light grey at rest.
        if((currentIndex == 0 || currentIndex == scaleTable.length - 1 ) && pressed){
            DashPathEffect effect = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
            paint.setPathEffect(effect);
            paint.setColor(0xffef4343);
            canvas.drawLine(0, top_y, getWidth(), top_y, paint);
        }else{
            paint.setColor(pressed ? 0xff63d4f6 : 0xfff4f4f4);
            Path path = new Path();
            path.moveTo(0, top_y);
            path.lineTo(getWidth(), top_y);
            DashPathEffect effect = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
            paint.setPathEffect(effect);
            paint.setStrokeWidth(2);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
        paint.setPathEffect(null);

        //绘制滑块
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        RectF rectF = new RectF(x - thumbWidth / 2, y, x + thumbWidth / 2, y + thumbHeight);
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two bottom corners are rounded.
        float[] rectF2 = new float[] {0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        path.addRoundRect(rectF, rectF2, Path.Direction.CCW);
        canvas.drawPath(path, paint);

    }

    private void drawResetButton(Canvas canvas) {


        // The cast applies before the division. An 80 px tall button gives text size 26.
        int textSize = (int) sliderRect.height() / 3;

        int bgColor = resetPressed ? 0xff4d5b6f : 0xff30425a;
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(sliderRect, 10, 10, paint);

        paint.setColor(0x66ffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRoundRect(sliderRect, 10, 10, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(1);
        paint.setTextSize(textSize);
        String string = "恢复默认";
        float stringWidth = paint.measureText(string);
        paint.setTextAlign(Paint.Align.LEFT);
        // Baseline that centres the text box vertically. ascent() is negative, so subtracting it
        // moves the baseline down from the box top.
        int y = (int) (sliderRect.top + (sliderRect.height() - paint.getTextSize()) / 2 - paint.ascent());
        canvas.drawText(string, sliderRect.left + (sliderRect.width() - stringWidth) / 2, y, paint);
    }

    /**
     * The hit area is a square centred on the middle of the keyboard's top edge, with half-side
     * thumbWidth * hitScale; thumbWidth 200 gives a 600 px square. The test uses the event's raw
     * screen coordinates.
     */
    private boolean isInThumb(MotionEvent e) {
        float x = getWidth() / 2;
        float y = (getHeight() - keyboardHeight + offsetY);
        RectF rectF = new RectF();
        rectF.left = x - (thumbWidth * hitScale);
        rectF.top = y - (thumbWidth * hitScale);
        rectF.right = x + (thumbWidth * hitScale);
        rectF.bottom = y + (thumbWidth * hitScale);
        return rectF.contains((int) e.getRawX(), (int) e.getRawY());
    }

    /**
     * onTouchEvent calls onDragStart on a DOWN on the thumb and onDragUpdate for each applied
     * move. onDragEnd comes after the snap on release, onReset after the default is restored, and
     * onTouchUp for a release that was neither.
     */
    public interface AdjustListener {
        void onDragStart();
        void onDragUpdate();
        void onDragEnd();
         void onTouchUp();
         void onReset();
    }

}

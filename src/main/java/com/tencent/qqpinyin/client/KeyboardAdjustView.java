/*
 * Draws an overlay for resizing the keyboard by dragging: a 30% black band over the current
 * keyboard height, a dashed line along its top edge with a tab hanging from it, and a centred
 * reset button near the bottom. Touching the tab lets the finger move the height between the
 * largest and smallest heights, which are keyboardDefaultHeight times the two ends of scaleTable.
 * On release the height snaps to the nearest table entry. The owner must set the default height,
 * the current height and the scale table before the view draws or is touched, and receives drag,
 * tap and reset events through AdjustListener.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.SkinPlatform;

public class KeyboardAdjustView extends View {

    public static final String TAG = "KeyboardAdjustView";

    private boolean dragging = false;
    private float tabWidth;
    private float tabHeight;
    private float tabRadius;
    private Paint paint;

    private float screenWidth;
    private float screenHeight;

    private RectF resetRect;
    private int keyboardHeight;
    private AdjustListener adjustListener;

    private int keyboardDefaultHeight; // 键盘默认高度
    /**
     * Height factors ordered from largest at index 0 to smallest at the end, as
     * getCurrentIndexInScaleTable and the drag limits assume; setScaleTable stores a copy.
     */
    private float[] scaleTable = null;
    /**
     * Index of the table entry nearest the current height; it picks the line colour and the height
     * a drag snaps to on release.
     */
    private int currentIndex = 0;
    /**
     * Index of the last entry equal to exactly 1.0f, used by the reset button; stays 0 if no entry
     * matches.
     */
    private int defaultIndex = 0;

    private float downX;
    private float downY;
    /**
     * Pointer position at the last applied height change; small moves are measured from here, so
     * they add up until one exceeds 5 px.
     */
    private float lastX;
    private float lastY;
    /**
     * Added to the tab's top in drawing and hit testing; every shown path sets it to 0.
     */
    private int dragOffset = 0;

    private boolean resetPressed = false;
    /**
     * Copy of the latest ACTION_DOWN event, the origin for the reset button's move-cancel
     * distance.
     */
    MotionEvent downEvent = null;

    /**
     * Half the hit box side as a multiple of tabWidth, so the touch area is larger than the drawn
     * tab.
     */
    private float tabHitScale = 1.5f;

    private IQSParam skin;

    public KeyboardAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public KeyboardAdjustView(Context context, IQSParam skin) {
        super(context);
        this.skin = skin;

        initView();
    }

    public void initView() {

        // Tab size scales with screen width relative to SkinPlatform.BASE_WIDTH, taking 100, 18
        // and 3 base units for width, height and corner radius; without a skin the display width
        // is used.
        if (skin != null) {
            tabWidth = skin.getPlatform().getScreenWidth() * 100 / SkinPlatform.BASE_WIDTH;
            tabHeight = skin.getPlatform().getScreenWidth() * 18 / SkinPlatform.BASE_WIDTH;

            tabRadius = skin.getPlatform().getScreenWidth() * 3 / SkinPlatform.BASE_WIDTH;
        } else {
            int displayWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
            tabWidth = displayWidth * 100 / SkinPlatform.BASE_WIDTH;
            tabHeight = displayWidth * 18 / SkinPlatform.BASE_WIDTH;
            tabRadius = displayWidth * 3 / SkinPlatform.BASE_WIDTH;
        }

        // One shared Paint serves every drawing step, and each step sets its own colour, style and
        // stroke before use.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(2);
        paint.setColorFilter(NightModeFilter.getColorFilter());

        dragging = false;

        resetRect = new RectF();
        keyboardHeight = 0;

        // Before layout getWidth and getHeight are 0, so this rect is a placeholder until
        // onSizeChanged recomputes it.
        updateResetRect();

        dragOffset = 0;

        adjustListener = null;

        // Default measured size, which setScreenSize can replace.
        screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    private void updateResetRect() {
        // The button is 80% of a third of the view width, centred, and spans from 0.34 to 0.18 of
        // the keyboard height above the bottom: width 1080 and height 600 give left 396, right 684
        // and a 96 px tall rect.
        resetRect.left = (getWidth() - getWidth() * (1f / 3) * 0.8f) / 2;
        resetRect.right = resetRect.left + getWidth() * (1f / 3) * 0.8f;
        resetRect.top = getHeight() - 1.7f * keyboardHeight / 5;
        resetRect.bottom = getHeight() - 0.2f * keyboardHeight / 5 - 0.7f * keyboardHeight / 5;
    }

    public void setAdjustListener(AdjustListener listener) {
        adjustListener = listener;
    }

    public void setScreenSize(float screenWidth, float screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public void setKeyboardHeight(int height) {
        // The reset button is anchored to the keyboard height, so it moves here; currentIndex is
        // not recalculated.
        keyboardHeight = height;
        updateResetRect();
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardDefaultHeight(int defaultHeight) {
        this.keyboardDefaultHeight = defaultHeight;
    }

    public void setScaleTable(float[] table) {
        // A null table throws here and an empty one throws later on scaleTable[0]; currentIndex is
        // derived from keyboardHeight and keyboardDefaultHeight, so set those first.
        this.scaleTable = new float[table.length];
        for (int i = 0; i < table.length; i++) {
            this.scaleTable[i] = table[i];
            if (scaleTable[i] == 1.0f) {
                defaultIndex = i;
            }
        }
        currentIndex = getCurrentIndexInScaleTable();
    }

    // 当前高度在比例表中对应的下标
    public int getCurrentIndexInScaleTable() {
        // Heights at or beyond either end map to that end. Between adjacent entries the nearer one
        // wins, with the midpoint going to the smaller height: default 600 and table {1.2, 1.0,
        // 0.8} give 720, 600 and 480, so 700 maps to 0 and 650 to 1. Returns -1 when no adjacent
        // pair brackets the height.
        if (keyboardHeight >= (int) (keyboardDefaultHeight * scaleTable[0])) {
            return 0;
        }
        if (keyboardHeight <= (int) (keyboardDefaultHeight * scaleTable[scaleTable.length - 1])) {
            return scaleTable.length - 1;
        }
        for (int i = 0; i < scaleTable.length - 1; i++) {

            int value2 = (int) (keyboardDefaultHeight * scaleTable[i + 1]);
            int value1 = (int) (keyboardDefaultHeight * scaleTable[i]);
            int offset = (value1 - value2) / 2;

            if (keyboardHeight > value2 + offset && keyboardHeight <= value1) {
                return i;
            }
            if (keyboardHeight >= value2 && keyboardHeight <= value2 + offset) {
                return i + 1;
            }

        }
        return -1;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset button geometry depends on the view size, so it is recomputed whenever layout
        // changes that size.
        updateResetRect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view always asks for screenWidth by screenHeight.
        setMeasuredDimension((int) screenWidth, (int) screenHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed by returning true, so this view receives the whole gesture.
        int action = event.getAction();
        float currentX = event.getX();
        float currentY = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downEvent = MotionEvent.obtain(event);
                float willX = event.getX();
                float willY = event.getY();

                dragging = false;
                resetPressed = false;
                // The reset button takes priority over the tab where the two overlap.
                if (resetRect.contains(willX, willY)) {
                    resetPressed = true;
                    invalidate();
                } else {
                    if (isTabTouched(event)) {
                        dragging = true;
                        dragOffset = 0;

                        lastX = currentX;
                        downX = currentX;
                        lastY = currentY;
                        downY = currentY;

                        // Refreshed at drag start because setKeyboardHeight does not update it.
                        currentIndex = getCurrentIndexInScaleTable();
                        if (adjustListener != null) {
                            adjustListener.onDragStart();
                        }
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (resetPressed) {
                    willX = event.getX();
                    willY = event.getY();
                    if (!resetRect.contains(willX, willY)) {
                        resetPressed = false;
                    }
                    // The press is also cancelled once the finger has moved, in raw screen
                    // coordinates, at least a seventh of the button width from the down point;
                    // comparing squared distances avoids a square root. A 288 px button gives
                    // about 41 px.
                    if (((event.getRawX() - downEvent.getRawX()) * (event.getRawX() - downEvent.getRawX()))
                            + ((event.getRawY() - downEvent.getRawY()) * (event.getRawY() - downEvent.getRawY())) >= (resetRect.width() / 7)
                            * resetRect.width() / 7) {
                        resetPressed = false;
                    }
                } else {
                    if (dragging) {
                        updateResetRect();
                        final float slop = Math.abs(currentY - lastY);

                        // min and max are named by screen position: min is the largest height and
                        // max the smallest, so top is the highest Y the keyboard edge may reach
                        // and bottom the lowest.
                        final float min = keyboardDefaultHeight * scaleTable[0]; // top
                        final float max = keyboardDefaultHeight * scaleTable[scaleTable.length - 1]; // bottom

                        final float bottom = getHeight() - max;
                        final float top = getHeight() - min;

                        // At or below the lowest edge the height snaps to the smallest, at or
                        // above the highest edge to the largest; neither case fires onDrag.
                        if (currentY >= bottom) {
                            if (keyboardHeight != (int)max) {
                                keyboardHeight = (int) max;
                                currentIndex = scaleTable.length - 1;
                                invalidate();
                            }
                            lastX = currentX;
                            lastY = currentY;
                        } else if (currentY <= top) {
                            if (keyboardHeight != (int)min) {
                                keyboardHeight = (int) min;
                                currentIndex = 0;
                                invalidate();
                            }
                            lastX = currentX;
                            lastY = currentY;
                        } else if (slop > 5) {
                            float value = currentY - lastY;
                            keyboardHeight += -value;
                            // Moving down can only shrink the height, so it is clamped to the
                            // smallest; moving up is clamped to the largest.
                            if (value > 0) {
                                if (keyboardHeight < (int) max) {
                                    keyboardHeight = (int) max;
                                }
                            } else {
                                if (keyboardHeight > (int) min) {
                                    keyboardHeight = (int) min;
                                }
                            }

                            currentIndex = getCurrentIndexInScaleTable();
                            if (adjustListener != null) {
                                adjustListener.onDrag();
                            }

                            lastX = currentX;
                            lastY = currentY;

                            invalidate();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (resetPressed) {
                    resetPressed = false;
                    // Reset restores the default height and defaultIndex without consulting the
                    // table.
                    keyboardHeight = keyboardDefaultHeight;
                    currentIndex = defaultIndex;
                    if (adjustListener != null) {
                        adjustListener.onResetPress();
                    }

                    updateResetRect();
                    invalidate();
                } else if (dragging) {
                    dragging = false;
                    dragOffset = 0;
                    // Snaps to the entry chosen during the drag: with the example table, 650
                    // becomes index 1 and so 600.
                    keyboardHeight = (int) (keyboardDefaultHeight * scaleTable[currentIndex]);

                    if (adjustListener != null) {
                        adjustListener.onDragEnd();
                    }
                    updateResetRect();
                    invalidate();
                } else {
                    // Any other release counts as a tap, including a reset press cancelled by
                    // moving and a down outside both targets.
                    if (adjustListener != null) {
                        adjustListener.onTap();
                    }
                }
                break;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.drawHandle(canvas);
        this.drawResetButton(canvas);
    }

    /**
     * Shades the keyboard area, draws a dashed line across its top edge, then fills the tab below
     * that line in the line's colour.
     */
    private void drawHandle(Canvas canvas) {

        final float centerX = getWidth() / 2;
        final float top = getHeight() - keyboardHeight + dragOffset;
        final float top2 = getHeight() - keyboardHeight;

        paint.setColor(0x4C000000); // 30%黑色
        paint.setStyle(Style.FILL);
        canvas.drawRect(0, top2, getWidth(), getHeight(), paint);

        paint.setStrokeWidth(2);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Style.STROKE);
        int color;
        // Red is used only while dragging at either end of the table; otherwise the line is light
        // grey, or blue while dragging between the ends.
        if (currentIndex == 0 || currentIndex == scaleTable.length - 1) { // 最大的比例或最小比例
            if (dragging) {
                // Dashes and gaps are each 10 px, with a phase of 1.
                DashPathEffect dpe = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
                paint.setPathEffect(dpe);
                color = 0xffef4343; // 红色
                paint.setColor(color);
                canvas.drawLine(0, top2, getWidth(), top2, paint);
            } else {
                color = 0xfff4f4f4; // 浅灰色
                paint.setColor(color);
                Path path0 = new Path();
                path0.moveTo(0, top2);
                path0.lineTo(getWidth(), top2);
                DashPathEffect dpe = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
                paint.setPathEffect(dpe);
                paint.setStrokeWidth(2);
                canvas.drawPath(path0, paint);
                paint.setPathEffect(null);
            }
        } else {
            if (dragging) {
                color = 0xff63d4f6; // 蓝色
            } else {
                color = 0xfff4f4f4; // 浅灰色
            }
            paint.setColor(color);
            Path path0 = new Path();
            path0.moveTo(0, top2);
            path0.lineTo(getWidth(), top2);
            DashPathEffect dpe = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
            paint.setPathEffect(dpe);
            paint.setStrokeWidth(2);
            canvas.drawPath(path0, paint);
            paint.setPathEffect(null);
        }

        paint.setPathEffect(null);
        paint.setStyle(Style.FILL);

        Path path = new Path();
        // The radii are x,y pairs clockwise from top-left, so only the bottom two corners are
        // rounded; since dragOffset is 0, top equals top2.
        path.addRoundRect(new RectF(centerX - tabWidth / 2, top, centerX + tabWidth / 2, tabHeight + top), new float[]{
                0, 0, 0, 0, tabRadius, tabRadius, tabRadius, tabRadius}, Direction.CCW);
        canvas.drawPath(path, paint);

    }

    private void drawResetButton(Canvas canvas) {
        // Label size is a third of the button height, so a 96 px tall button gets 32 px text.
        final int textSize = (int) resetRect.height() / 3;

        int fillcolor;
        if (resetPressed) {
            fillcolor = 0xff4d5b6f;
        } else {
            fillcolor = 0xff30425a;
        }
        paint.setColor(fillcolor);
        paint.setStyle(Style.FILL);
        // Fill first, then a 4 px border in 40% white over the same rect.
        canvas.drawRoundRect(resetRect, 10, 10, paint);

        int color = 0x66ffffff;
        paint.setColor(color);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRoundRect(resetRect, 10, 10, paint);

        paint.setStyle(Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        paint.setTextSize(textSize);
        String reset = "恢复默认";
        float textWidth = paint.measureText(reset);
        paint.setTextAlign(Align.LEFT);
        // x centres the measured text width; y centres the text box vertically and subtracts the
        // negative ascent to reach the baseline.
        canvas.drawText(reset, resetRect.left + (resetRect.width() - textWidth) / 2, (int) (resetRect.top
                + (resetRect.height() - paint.getTextSize()) / 2 - paint.ascent()), paint);
    }

    private boolean isTabTouched(MotionEvent event) {
        // The hit box is a square 3 × tabWidth wide, centred on the middle of the keyboard's top
        // edge, so tabHeight plays no part: tabWidth 100 gives 300 × 300. The event's raw screen
        // coordinates are tested, truncated to ints.
        final float height1 = getWidth() / 2;
        final float height = getHeight() - keyboardHeight + dragOffset;
        RectF TabRect = new RectF();
        TabRect.left = height1 - tabWidth * tabHitScale;
        TabRect.top = height - tabWidth * tabHitScale;
        TabRect.right = height1 + tabWidth * tabHitScale;
        TabRect.bottom = height + tabWidth * tabHitScale;
        return TabRect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public boolean isTapGesture(MotionEvent eventDown, MotionEvent eventUp) {
        // True only when both events exist, the up comes within the long-press timeout of the
        // down, and the pointer moved less than 30 px in view coordinates, that is, a squared
        // distance under 900.
        boolean ret = false;
        if (eventUp != null && eventDown != null) {
            if (eventUp.getEventTime() - eventDown.getEventTime() <= ViewConfiguration.getLongPressTimeout()) {
                final int slop = 3 * 10;
                final int deltaX = (int) eventUp.getX() - (int) eventDown.getX();
                final int deltaY = (int) eventUp.getY() - (int) eventDown.getY();
                if ((deltaX * deltaX + deltaY * deltaY) < (slop * slop)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Callbacks from onTouchEvent, each fired only when a listener is set: onDragStart on grabbing
     * the tab, onDrag after each applied change between the limits, onDragEnd after the snap,
     * onResetPress after a reset, onTap for other releases.
     */
    public interface AdjustListener {
        public void onDragStart();

        public void onDrag();

        public void onDragEnd();

        public void onTap();

        public void onResetPress();
    }
}

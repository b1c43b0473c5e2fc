/*
 * Draws an overlay over the floating keyboard: a translucent frame with dashed sides, eight drag
 * handles, and two centre buttons (restore the default size, adjust transparency), and turns
 * touches into resizing or moving the keyboard. computeLayout reads the display size, skin metrics
 * and the saved size ratios from SettingsManager, then fills the frame rectangle bounds, the
 * handle sizes and the pixel size limits. On ACTION_DOWN onTouchEvent picks a handle into
 * activeEdge. Each ACTION_MOVE passes an incremental delta to resizeBy, whose
 * moveLeft/Right/Top/Bottom helpers clamp a side and set edgeFlags bits. On ACTION_UP the frame
 * becomes rounded ratios that applySizeRatio saves before recomputing the layout. onDraw paints
 * from bounds, activeEdge and edgeFlags, and drags on the keyboard body are forwarded to the
 * candidate client.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

/**
 * Touch state and geometry live in fields shared by the drawing, hit-test and resize methods, so a
 * change to bounds is seen by all of them on the next invalidate. activeEdge has package access
 * and alphaPressed is public, so other classes can read or reset them.
 */
class KeyboardResizeView extends View {
    private SkinComponents skinComponents;
    /**
     * Display height minus the window top. It is the measured view height and the lowest y the
     * frame's bottom may reach.
     */
    private float viewHeight;
    private float viewWidth;
    /**
     * Always the full display width. It is the divisor that turns the final frame width into the
     * saved width ratio.
     */
    private float baseWidth;
    /**
     * Portrait: (88 + skin base height) times the skin scale. Landscape: the skin's landscape
     * height. It is the divisor for the saved height ratio, and in portrait it is also the basis
     * of the height limits.
     */
    private float baseHeight;
    /**
     * A pixel width rather than a factor: baseWidth times the saved width ratio, so 1080 * 0.75
     * gives 810. Together with heightScale it fixes the aspect ratio that corner drags keep, and
     * syncBoundsWithKeyboard uses both as the frame size.
     */
    private float widthScale;
    private float heightScale;
    /**
     * Size basis for the two centre buttons. Portrait uses 0.75 of the base width and height;
     * landscape uses half the width and the full height.
     */
    private float handleBaseWidth;
    private float handleBaseHeight;
    private float handleSizeA;
    private float handleSizeB;
    /**
     * Length of each side handle bar. It is also the half-length of that handle's touch box, so
     * the touch box is twice the drawn bar.
     */
    private float handleLength;
    /**
     * Arm length of the L-shaped corner handles. It also sets how far the handle touch boxes reach
     * past the frame line.
     */
    private float cornerSize;
    /**
     * Thickness of the handle bars, drawn inside the frame.
     */
    private float edgeThickness;
    private float cornerRadius;
    /**
     * Smallest y the frame's top may reach: the height of the keyboard control's bounds. moveTop
     * and updateEdgeFlags clamp to it and set the top flag there.
     */
    private float topLimit;
    private Context viewContext;
    /**
     * Stays true only while the finger that went down on the reset button stays on it and has not
     * travelled a fifth of its width. It selects the pressed colour and, on ACTION_UP, the reset
     * action.
     */
    private boolean resetPressed = false;
    public boolean alphaPressed = false;
    /**
     * The handle grabbed by the current gesture. outside means none, and kv means the keyboard
     * body, which drags the window instead of resizing it.
     */
    FloatingKeyboardController.SnapEdge activeEdge = FloatingKeyboardController.SnapEdge.outside;
    /**
     * Set once the finger has travelled at least 5 px from the down point. A tap on the keyboard
     * body without travel closes the overlay on ACTION_UP.
     */
    private boolean moved = false;

    /**
     * Sizes the reset button applies. In portrait the code uses topRatio as the width ratio and
     * bottomRatio as the height ratio (0.75 and 0.75). In landscape it uses leftRatio as the width
     * and rightRatio as the height (0.5 and 1).
     */
    private float leftRatio = 0.5f;  //默认横屏键盘宽度
    private float rightRatio = 1f;   //默认横屏键盘高度
    private float topRatio = 0.75f;  //默认竖屏键盘宽度
    private float bottomRatio = 0.75f; //默认竖屏键盘高度
    //贴边标志：0x1左 0x10右 0x100上 0x1000下
    private int edgeFlags = 0;
    private boolean extraFlag = false;
    /**
     * outlineColor is the idle frame colour. activeColor repaints the sides around a grabbed
     * handle whose side is free, and dimColor repaints sides whose edgeFlags bit is set.
     */
    int outlineColor = 0xfff4f4f4;
    int activeColor = 0xff63d4f6;
    int dimColor = 0xffef4343;

    //键盘大小限制，竖屏情况及默认值
    private float maxWidthRatio = 0.9f;  //竖屏最大宽度
    /**
     * Initial values only; computeLayout overwrites all four ratios for the current orientation.
     */
    private float minWidthRatio = 0.4f;
    private float maxHeightRatio = 0.9f;  //竖屏最大高度
    private float minHeightRatio = 0.5f;
    /**
     * Pixel limits for the frame. They stay zero until computeLayout derives them from the ratios
     * below.
     */
    private float maxWidth = 0;
    private float minWidth = 0;
    private float maxHeight = 0;
    private float minHeight = 0;



    /**
     * Last raw pointer position. It is overwritten after every move, so dx and dy in onTouchEvent
     * are per-event deltas, not totals since the down.
     */
    private PixelPoint downPoint = new PixelPoint(0,0);
    /**
     * Frame rectangle in view coordinates, set from the keyboard window position. Every draw call,
     * hit test and saved position is derived from it.
     */
    private RectF bounds;
    /**
     * Copy of the ACTION_DOWN event. Its raw coordinates measure the total travel that cancels a
     * button press and sets moved.
     */
    private MotionEvent downEvent = null;

    /**
     * Runs computeLayout right away, because drawing, measuring and touch handling all read the
     * sizes and limits it sets.
     */
    public KeyboardResizeView(Context context, SkinComponents skinComponents) {
        super(context);
        this.skinComponents = skinComponents;
        this.viewContext = context;
        bounds = new RectF();
        computeLayout();
    }

    private void computeLayout() {
        viewWidth = skinComponents.getInputController().getDisplayWidth();
        // Subtracts the window top so the view covers only the area from the window top down.
        viewHeight = skinComponents.getInputController().getDisplayHeight() - skinComponents.getInputController().getWindowTop();

        int orientation = skinComponents.getContext().getResources().getConfiguration().orientation;
        float margin;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait base height adds 88 to the skin's base height before scaling. Example: base
            // height 400 at scale 2 gives (88 + 400) * 2 = 976.
            baseHeight = ((88f + skinComponents.getSkinMetrics().getBaseHeight()) * skinComponents.getSkinMetrics().getScale());
            baseWidth = viewWidth;

            // Current keyboard size in pixels from the saved portrait ratios. Example: width 1080
            // with ratio 0.75 gives widthScale 810.
            widthScale = baseWidth * SettingsManager.getInstance().getOneHandPortWidth();
            heightScale = baseHeight * SettingsManager.getInstance().getOneHandPortHeight();

            handleBaseWidth = baseWidth * 0.75f;
            handleBaseHeight = baseHeight * 0.75f;
            // Handle sizes scale with the display width in portrait and with the view height in
            // landscape.
            margin = viewWidth;
        } else {
            baseHeight = skinComponents.getSkinMetrics().getLandscapeHeight();
            baseWidth = viewWidth;

            widthScale = baseWidth * SettingsManager.getInstance().getOneHandLandWidth();
            heightScale = baseHeight * SettingsManager.getInstance().getOneHandLandHeight();
            handleBaseWidth = baseWidth * 0.5f;
            handleBaseHeight = baseHeight * 1;
            margin = viewHeight;
        }

        // Read before the keyboard-type adjustments, which change only heightScale.
        topLimit = skinComponents.getKeyboardState().getControl().getBounds().getHeight();

        // Two keyboard types get their own height. Type 30 scales the saved height by 1.165, so
        // 400 px becomes 466. Type 34 takes its height from the candidate bar height.
        if (skinComponents.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
            heightScale *= 1.165f;
        } else if (skinComponents.getThemeLoader().getCurrentPanel().getKeyboardType() == 34) {
            heightScale = skinComponents.getAnimator().getCurrentCandidate().getCandHeight() * (1 + ImeSkinController.designDensity);
        }

        // Must run after widthScale and heightScale are final, including the keyboard-type
        // adjustments above, because the frame size is taken from them.
        syncBoundsWithKeyboard();
        // A fresh layout starts with no side marked as clamped.
        edgeFlags = 0;

        // Each size is a fixed design-unit count scaled by margin / designHeight. handleLength is
        // therefore 63 units and edgeThickness 9 units of that scale.
        handleSizeA = 60 * margin / ImeSkinController.designHeight;
        handleSizeB = 60 * margin / ImeSkinController.designHeight;
        handleLength = 63 * margin / ImeSkinController.designHeight;
        cornerSize = 49 * margin / ImeSkinController.designHeight;
        edgeThickness = 9 * margin / ImeSkinController.designHeight;
        cornerRadius = 3 * margin / ImeSkinController.designHeight;

        //键盘大小的最大最小值
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxWidthRatio = 0.9f;
            minWidthRatio = 0.62f;
            maxHeightRatio = 0.9f;
            minHeightRatio = 0.5f;

            // Portrait limits: width from the view width, height from baseHeight. Example: width
            // 1080 gives maxWidth 972 and minWidth 669.6, and baseHeight 976 gives maxHeight 878.4
            // and minHeight 488.
            maxWidth = viewWidth * maxWidthRatio;
            minWidth = viewWidth * minWidthRatio;
            maxHeight = baseHeight * maxHeightRatio;
            minHeight = baseHeight * minHeightRatio;
        } else {
            maxWidthRatio = 0.9f;
            minWidthRatio = 0.4f;
            maxHeightRatio = 0.74f;
            minHeightRatio = 0.54f;

            maxWidth = viewWidth * maxWidthRatio;
            minWidth = viewWidth * minWidthRatio;
            // Landscape height limits come from the view height, not baseHeight. Example: view
            // height 1000 allows heights from 540 to 740.
            maxHeight = viewHeight * maxHeightRatio;
            minHeight = viewHeight * minHeightRatio;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the translucent fill first, then the buttons, then the frame and handles
        // painted on top.
        drawBackground(canvas);
        drawButtons(canvas);
        drawFrame(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // Fills only the frame rectangle with a translucent colour. The night-mode colour filter
        // is applied like every other paint in this view.
        Paint paint = new Paint();
        paint.setColor(0x4c192131);
        paint.setStyle(Paint.Style.FILL);


        paint.setColorFilter(NightModeFilter.getColorFilter());
        canvas.drawRect(bounds, paint);
    }

    /** 恢复默认尺寸与调整透明度按钮 */
    private void drawButtons(Canvas canvas) {
        // Corner radius and stroke width scale with screen density, so the buttons look the same
        // across screens.
        float scale = ScreenScaler.getDensity();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColorFilter(NightModeFilter.getColorFilter());
        float radius = 10 * scale;
        // One text size for both labels: a sixth of the reset button width. Example: a 270 px wide
        // button gives 45 px text.
        int reusetTextSize = (int)getResetRect().width() / 6;

        // The fill colour is lighter while the button is pressed.
        int color = resetPressed ? 0xff4d5b6f : 0xff30425a;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(getResetRect(), radius, radius, paint);

        // A translucent white outline stroke is drawn over the same rounded rectangle.
        color = 0x66ffffff;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * scale);
        canvas.drawRoundRect(getResetRect(), radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(1);
        paint.setTextSize(reusetTextSize);
        // The label is centred horizontally from its measured width. For the baseline, the text's
        // height is centred in the button and ascent (negative) is subtracted, which moves the
        // baseline down by the text's ascent.
        float measureTextWidth = paint.measureText("恢复默认");
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("恢复默认", getResetRect().left + (getResetRect().width() - measureTextWidth) / 2, (int)(getResetRect().top
                        + (getResetRect().height() - paint.getTextSize()) / 2 - paint.ascent()), paint);
        
        // The alpha button repeats the reset button's three passes (fill, outline, label), using
        // alphaPressed for the pressed colour.
        color = alphaPressed ? 0xff4d5b6f : 0xff30425a;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(getAlphaRect(), radius, radius, paint);

        color = 0x66ffffff;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * scale);
        canvas.drawRoundRect(getAlphaRect(), radius, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(1);
        paint.setTextSize(reusetTextSize);
        measureTextWidth = paint.measureText("透明度调节");
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("透明度调节", getAlphaRect().left + (getAlphaRect().width() - measureTextWidth) / 2, (int)(getAlphaRect().top
                + (getAlphaRect().height() - paint.getTextSize()) / 2 - paint.ascent()), paint);
    }

    /** 绘制键盘位置上的框与矩形 */
    private void drawFrame(Canvas canvas) {
        // The idle outline and all eight handles are always painted first. The blocks below paint
        // over parts of them in the active or dim colour.
        drawDashedEdge(canvas, outlineColor, FloatingKeyboardController.SnapEdge.top);
        drawDashedEdge(canvas, outlineColor, FloatingKeyboardController.SnapEdge.right);
        drawDashedEdge(canvas, outlineColor, FloatingKeyboardController.SnapEdge.left);
        drawDashedEdge(canvas, outlineColor, FloatingKeyboardController.SnapEdge.bottom);
        drawHandle(canvas, outlineColor, FloatingKeyboardController.SnapEdge.top);
        drawHandle(canvas, outlineColor, FloatingKeyboardController.SnapEdge.left);
        drawHandle(canvas, outlineColor, FloatingKeyboardController.SnapEdge.right);
        drawHandle(canvas, outlineColor, FloatingKeyboardController.SnapEdge.bottom);
        drawHandle(canvas, outlineColor, FloatingKeyboardController.SnapEdge.leftop);
        drawHandle(canvas, outlineColor, FloatingKeyboardController.SnapEdge.rightop);
        drawHandle(canvas, outlineColor, FloatingKeyboardController.SnapEdge.rightbottom);
        drawHandle(canvas, outlineColor, FloatingKeyboardController.SnapEdge.leftbottom);

        // The active colour is used only when a handle is grabbed (not outside or kv) and none of
        // its sides has a flag bit set. A corner repaints the whole frame. A side repaints itself
        // and its two neighbouring sides, with the handles on them.
        if (activeEdge != FloatingKeyboardController.SnapEdge.outside && activeEdge != FloatingKeyboardController.SnapEdge.kv) {
            //绘制活动的拖动点
            if (activeEdge == FloatingKeyboardController.SnapEdge.rightop && ((edgeFlags & 0x0110) == 0)) {
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftbottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightbottom);
            } else if (activeEdge == FloatingKeyboardController.SnapEdge.leftop && ((this.edgeFlags & 0x0101) == 0)) {
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftbottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightbottom);
            } else if (activeEdge == FloatingKeyboardController.SnapEdge.leftbottom && ((this.edgeFlags & 0x1001) == 0)) {
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftbottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightbottom);
            } else if (activeEdge == FloatingKeyboardController.SnapEdge.rightbottom && ((this.edgeFlags & 0x1010) == 0)) {
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftbottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightbottom);
            } else if (activeEdge == FloatingKeyboardController.SnapEdge.top && ((this.edgeFlags & 0x0100) == 0)) {
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightop);
            } else if (activeEdge == FloatingKeyboardController.SnapEdge.left && ((this.edgeFlags & 0x0001) == 0)) {
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftop);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftbottom);
            } else if (activeEdge == FloatingKeyboardController.SnapEdge.right && ((this.edgeFlags & 0x0010) == 0)) {
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.top);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightbottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightop);
            } else if (activeEdge == FloatingKeyboardController.SnapEdge.bottom && ((this.edgeFlags & 0x1000) == 0)) {
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawDashedEdge(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.bottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.left);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.right);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.leftbottom);
                drawHandle(canvas, activeColor, FloatingKeyboardController.SnapEdge.rightbottom);
            }
        }
        // Sides at a limit are repainted in dimColor. The first eight cases cover a grabbed handle
        // whose own side is flagged and mirror the active-colour shapes. If none of them matches,
        // the later cases look only at edgeFlags.
        if (activeEdge == FloatingKeyboardController.SnapEdge.rightop && ((this.edgeFlags & 0x0110) != 0)) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftbottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightbottom);
        } else if (activeEdge == FloatingKeyboardController.SnapEdge.leftop && ((this.edgeFlags & 0x0101) != 0)) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftbottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightbottom);
        } else if (activeEdge == FloatingKeyboardController.SnapEdge.leftbottom && ((this.edgeFlags & 0x1001) != 0)) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftbottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightbottom);
        } else if (activeEdge == FloatingKeyboardController.SnapEdge.rightbottom && ((this.edgeFlags & 0x1010) != 0)) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftbottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightbottom);
        } else if (activeEdge == FloatingKeyboardController.SnapEdge.top && ((this.edgeFlags & 0x0100) != 0)) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightop);
        } else if (activeEdge == FloatingKeyboardController.SnapEdge.left && ((this.edgeFlags & 0x0001) != 0)) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftop);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftbottom);
        } else if (activeEdge == FloatingKeyboardController.SnapEdge.right && ((this.edgeFlags & 0x0010) != 0)) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightbottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightop);
        } else if (activeEdge == FloatingKeyboardController.SnapEdge.bottom && ((this.edgeFlags & 0x1000) != 0)) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftbottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightbottom);
        } else if ((this.edgeFlags & 0x1000) != 0 && (this.edgeFlags & 0x1) != 0 ){
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftbottom);
        } else if ((this.edgeFlags & 0x1000) != 0 && (this.edgeFlags & 0x10) != 0 ){
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightbottom);
        } else if ((this.edgeFlags & 0x0100) != 0 && (this.edgeFlags & 0x10) != 0 ){
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.rightop);
        } else if ((this.edgeFlags & 0x0100) != 0 && (this.edgeFlags & 0x1) != 0 ){
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.leftop);
        } else if ((this.edgeFlags & 0x0001) != 0 ) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.left);
        }else if ((this.edgeFlags & 0x0010) != 0 ) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.right);
        }else if ((this.edgeFlags & 0x0100) != 0 ) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.top);
        }else if ((this.edgeFlags & 0x1000) != 0 ) {
            drawDashedEdge(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
            drawHandle(canvas, dimColor, FloatingKeyboardController.SnapEdge.bottom);
        }


    }


    /**
     * 绘制关节处控制点
     * @param canvas 画布
     * @param color 颜色
     * @param edge 边位置
     */
    private void drawHandle(Canvas canvas, int color, FloatingKeyboardController.SnapEdge edge) {
        // Builds the path for all eight handles on every call and draws only the one for edge. For
        // any other edge value, such as outside or kv, nothing is drawn.
        RectF bounds = this.bounds;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setColorFilter(NightModeFilter.getColorFilter());

        Path topPath = new Path();
        // A top bar of handleLength centred on the top side, edgeThickness deep, hanging inward
        // from the frame line.
        RectF topRect = new RectF(bounds.left + bounds.width()/2 - this.handleLength/2, bounds.top,
                bounds.left + bounds.width()/2 + this.handleLength/2, bounds.top + this.edgeThickness);
        // addRoundRect takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. Here only the two bottom corners, on the inner side, are rounded. The left,
        // right and bottom bars below round only their inner corners in the same way.
        float topRoundSize[] = {0, 0, 0, 0, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius};
        topPath.addRoundRect(topRect, topRoundSize, Path.Direction.CCW);

        Path leftPath = new Path();
        RectF leftRect  = new RectF(bounds.left, bounds.top + bounds.height()/2 - this.handleLength/2,
                bounds.left + this.edgeThickness, bounds.top + bounds.height()/2 + this.handleLength/2);
        float leftRoundSize[] = {0, 0, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, 0, 0};
        leftPath.addRoundRect(leftRect, leftRoundSize, Path.Direction.CCW);

        Path rightPath = new Path();
        RectF rightRect = new RectF(bounds.right - this.edgeThickness, bounds.top + bounds.height()/2 - this.handleLength/2,
                bounds.right, bounds.top + bounds.height()/2 + this.handleLength/2);
        float rightRoundSize[] = {this.cornerRadius, this.cornerRadius, 0, 0, 0, 0, this.cornerRadius, this.cornerRadius};
        rightPath.addRoundRect(rightRect, rightRoundSize, Path.Direction.CCW);

        Path bottomPath = new Path();
        RectF bottomRect  = new RectF(bounds.left + bounds.width()/2 - this.handleLength/2, bounds.bottom - this.edgeThickness,
                bounds.left + bounds.width()/2 + this.handleLength/2, bounds.bottom );
        float bottomRoundSize[] = {this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, 0, 0, 0, 0};
        bottomPath.addRoundRect(bottomRect, bottomRoundSize, Path.Direction.CCW);

        Path leftopPath = new Path();
        // Each corner handle is two arms of cornerSize along the two sides, plus a small square
        // where the arms meet. That square is edgeThickness + cornerRadius / 2 on a side and fills
        // the inner angle. Only the corner facing the inside of the frame is rounded.
        RectF leftopRect = new RectF(bounds.left, bounds.top, bounds.left + this.cornerSize, bounds.top + this.edgeThickness);
        float leftopRoundSize[] = {0, 0, 0, 0, this.cornerRadius, this.cornerRadius, 0, 0};
        leftopPath.addRoundRect(leftopRect, leftopRoundSize, Path.Direction.CCW);
        leftopRect = new RectF(bounds.left, bounds.top, bounds.left + this.edgeThickness, bounds.top + this.cornerSize);
        leftopPath.addRoundRect(leftopRect, leftopRoundSize, Path.Direction.CCW);
        leftopRect = new RectF(bounds.left, bounds.top, bounds.left + this.edgeThickness + this.cornerRadius/2, bounds.top + this.edgeThickness  + this.cornerRadius/2);
        leftopPath.addRoundRect(leftopRect, leftopRoundSize, Path.Direction.CCW);

        Path rightopPath = new Path();
        // This corner and the two below repeat the top-left corner's layout, mirrored to the
        // top-right, bottom-left and bottom-right of the frame.
        RectF rightopRect = new RectF(bounds.right - this.cornerSize, bounds.top, bounds.right, bounds.top + this.edgeThickness);
        float rightopRoundSize[] = {0, 0, 0, 0, 0, 0, this.cornerRadius, this.cornerRadius};
        rightopPath.addRoundRect(rightopRect, rightopRoundSize, Path.Direction.CCW);
        rightopRect = new RectF(bounds.right - this.edgeThickness, bounds.top, bounds.right, bounds.top + this.cornerSize);
        rightopPath.addRoundRect(rightopRect, rightopRoundSize, Path.Direction.CCW);
        rightopRect = new RectF(bounds.right - this.edgeThickness - this.cornerRadius/2, bounds.top, bounds.right, bounds.top + this.edgeThickness  + this.cornerRadius/2);
        rightopPath.addRoundRect(rightopRect, rightopRoundSize, Path.Direction.CCW);

        Path leftbottomPath = new Path();
        RectF leftbottomRect = new RectF(bounds.left, bounds.bottom - this.edgeThickness, bounds.left + this.cornerSize, bounds.bottom);
        float leftbottomRoundSize[] = {0, 0, this.cornerRadius, this.cornerRadius, 0, 0, 0, 0};
        leftbottomPath.addRoundRect(leftbottomRect, leftbottomRoundSize, Path.Direction.CCW);
        leftbottomRect = new RectF(bounds.left, bounds.bottom - this.cornerSize, bounds.left + this.edgeThickness, bounds.bottom);
        leftbottomPath.addRoundRect(leftbottomRect, leftbottomRoundSize, Path.Direction.CCW);
        leftbottomRect = new RectF(bounds.left, bounds.bottom - this.edgeThickness -  + this.cornerRadius/2, bounds.left + this.edgeThickness + this.cornerRadius/2, bounds.bottom);
        leftbottomPath.addRoundRect(leftbottomRect, leftbottomRoundSize, Path.Direction.CCW);

        Path rightbottomPath = new Path();
        RectF rightbottomRect = new RectF(bounds.right - this.cornerSize, bounds.bottom - this.edgeThickness, bounds.right, bounds.bottom);
        float rightbottomRoundSize[] = {this.cornerRadius, this.cornerRadius, 0, 0, 0, 0, 0, 0};
        rightbottomPath.addRoundRect(rightbottomRect, rightbottomRoundSize, Path.Direction.CCW);
        rightbottomRect = new RectF(bounds.right - this.edgeThickness, bounds.bottom - this.cornerSize, bounds.right, bounds.bottom );
        rightbottomPath.addRoundRect(rightbottomRect, rightbottomRoundSize, Path.Direction.CCW);
        rightbottomRect = new RectF(bounds.right - this.edgeThickness - this.cornerRadius/2, bounds.bottom - this.edgeThickness - this.cornerRadius/2, bounds.right, bounds.bottom );
        rightbottomPath.addRoundRect(rightbottomRect, rightbottomRoundSize, Path.Direction.CCW);

        switch (edge) {
            case top:
                canvas.drawPath(topPath, paint);
                break;
            case left:
                canvas.drawPath(leftPath, paint);
                break;
            case bottom:
                canvas.drawPath(bottomPath, paint);
                break;
            case right:
                canvas.drawPath(rightPath, paint);
                break;
            case leftop:
                canvas.drawPath(leftopPath, paint);
                break;
            case rightop:
                canvas.drawPath(rightopPath, paint);
                break;
            case leftbottom:
                canvas.drawPath(leftbottomPath, paint);
                break;
            case rightbottom:
                canvas.drawPath(rightbottomPath, paint);
                break;
            default:
                break;
        }
    }

    /** 绘制某一边的虚线 */
    private void drawDashedEdge(Canvas canvas, int color, FloatingKeyboardController.SnapEdge edge) {
        RectF bounds = this.bounds;
        // A 2 px stroke with 10 px dashes and 10 px gaps.
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setPathEffect(new DashPathEffect(new float[]{10,10,10,10}, 1));
        paint.setColorFilter(NightModeFilter.getColorFilter());

        switch (edge) {
            case top:
                // Each line is inset 1 px from its side, so the 2 px stroke falls inside bounds
                // instead of being split across the edge.
                canvas.drawLine(bounds.left, bounds.top + 1, bounds.right, bounds.top + 1, paint);
                break;
            case left:
                canvas.drawLine(bounds.left + 1, bounds.top, bounds.left + 1, bounds.bottom, paint);
                break;
            case bottom:
                canvas.drawLine(bounds.left, bounds.bottom - 1, bounds.right, bounds.bottom - 1, paint);
                break;
            case right:
                canvas.drawLine(bounds.right - 1, bounds.top, bounds.right - 1, bounds.bottom, paint);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes the display width and the height
        // below the window top, so the overlay can cover the whole area the keyboard may move in.
        setMeasuredDimension((int)viewWidth, (int)(viewHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_MOVE and ACTION_UP set dx and dy. The body-drag block at the end therefore
        // sees zero for ACTION_DOWN and other actions.
        float dx = 0;
        float dy = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A copy is kept because the framework may reuse the event object after this call,
                // and later moves compare against the down position.
                downEvent = MotionEvent.obtain(event); //备份down值
                moved = false;
                skinComponents.getCandidateClient().setIgnoreLayout(true);
                downPoint.x = (int)event.getRawX();
                downPoint.y = (int)event.getRawY();
                // A touch outside both the keyboard window and every handle touch box closes the
                // overlay and resets downPoint to the origin.
                if (isOutsideKeyboard(event)) {
                    FloatingKeyboardController.dismissFullView(false);
                    downPoint = new PixelPoint(0,0);
                }
                // Both press flags are cleared first, so one gesture can press only the button
                // under the finger. The button tests use view-local coordinates.
                resetPressed = false;
                alphaPressed = false;
                if(isInResetButton(event)) {
                    resetPressed = true;
                }

                if(isInAlphaButton(event)) {
                    alphaPressed = true;
                }
                //判断四角，防止覆盖
                if (isOnLeftTopCorner(event)) {
                    activeEdge = FloatingKeyboardController.SnapEdge.leftop;
                } else if (isOnRightTopCorner(event)) {
                    activeEdge = FloatingKeyboardController.SnapEdge.rightop;
                } else if (isOnLeftBottomCorner(event)) {
                    activeEdge = FloatingKeyboardController.SnapEdge.leftbottom;
                } else if (isOnRightBottomCorner(event)) {
                    activeEdge = FloatingKeyboardController.SnapEdge.rightbottom;
                } else //判断四边
                if (isOnLeftHandle(event)) {
                    activeEdge = FloatingKeyboardController.SnapEdge.left;
                } else if (isOnRightHandle(event)) {
                    activeEdge = FloatingKeyboardController.SnapEdge.right;
                } else if (isOnTopHandle(event)) {
                    activeEdge = FloatingKeyboardController.SnapEdge.top;
                } else if (isOnBottomHandle(event)) {
                    activeEdge = FloatingKeyboardController.SnapEdge.bottom;
                } else if(!isOutsideKeyboard(event)) { //其他地方且在有效范围内
                    activeEdge = FloatingKeyboardController.SnapEdge.kv;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta since the previous event, not since the down, because downPoint is moved
                // forward after each move.
                dx = event.getRawX() - downPoint.x;
                dy = event.getRawY() - downPoint.y;

                // A free side follows every move. Once its flag bit is set (the side hit a limit),
                // it keeps resizing only while the finger is still inside that handle's touch box,
                // so dragging away from a clamped side does nothing.
                if (activeEdge == FloatingKeyboardController.SnapEdge.left) {
                    if ((edgeFlags & 0x0001) == 0) {
                        resizeBy(dx, dy);
                    }else if(isOnLeftHandle(event)) {
                        resizeBy(dx, dy);
                    }
                } else if (activeEdge == FloatingKeyboardController.SnapEdge.right) {
                    if ((edgeFlags & 0x0010) == 0) {
                        resizeBy(dx, dy);
                    }else if(isOnRightHandle(event)){
                        resizeBy(dx, dy);
                    }
                } else if (activeEdge == FloatingKeyboardController.SnapEdge.top) {
                    if ((edgeFlags & 0x0100) == 0) {
                        resizeBy(dx, dy);
                    }else if(isOnTopHandle(event)){
                        resizeBy(dx, dy);
                    }
                } else if (activeEdge == FloatingKeyboardController.SnapEdge.bottom) {
                    if ((edgeFlags & 0x1000) == 0) {
                       resizeBy(dx, dy);
                    }else if(isOnBottomHandle(event)){
                        resizeBy(dx, dy);
                    }
                } else if (activeEdge == FloatingKeyboardController.SnapEdge.leftop) {
                    if ((edgeFlags & 0x0101) == 0) {
                        resizeBy(dx, dy);
                    }else if(isOnLeftTopCorner(event)){
                        resizeBy(dx, dy);
                    }
                } else if (activeEdge == FloatingKeyboardController.SnapEdge.rightop) {
                    if ((edgeFlags & 0x0110) == 0) {
                        resizeBy(dx, dy);
                    }else if(isOnRightTopCorner(event)){
                        resizeBy(dx, dy);
                    }
                } else if (activeEdge == FloatingKeyboardController.SnapEdge.leftbottom) {
                    if ((edgeFlags & 0x1001) == 0) {
                        resizeBy(dx, dy);
                    }else if(isOnLeftBottomCorner(event)){
                        resizeBy(dx, dy);
                    }
                } else if (activeEdge == FloatingKeyboardController.SnapEdge.rightbottom) {
                    if ((edgeFlags & 0x1010) == 0) {
                        resizeBy(dx, dy);
                    }else if(isOnRightBottomCorner(event)){
                        resizeBy(dx, dy);
                    }
                }
                // Stored after resizing, so the next ACTION_MOVE delta starts from this event.
                downPoint.x = (int)event.getRawX();
                downPoint.y = (int)event.getRawY();

                //当手指按下且移开时的处理
                if (resetPressed && !isInResetButton(event)) {    //点击按钮，移出去后不执行
                    resetPressed = false;
                }
                if (alphaPressed && !isInAlphaButton(event)) {
                    alphaPressed = false;
                }
                //当手指移动操作
                if (resetPressed && (!isInResetButton(event) || ((event.getRawX() - downEvent.getRawX()) * (event.getRawX() - downEvent.getRawX()) + (event.getRawY() - downEvent.getRawY())
                        * (event.getRawY() - downEvent.getRawY())) >= (getResetRect().width() / 5 * getResetRect().width() / 5 ))) {
                    resetPressed = false;
                }
                if (alphaPressed && (!isInAlphaButton(event) || ((event.getRawX() - downEvent.getRawX()) * (event.getRawX() - downEvent.getRawX()) + (event.getRawY() - downEvent.getRawY())
                        * (event.getRawY() - downEvent.getRawY())) >= (getAlphaRect().width() / 5 * getAlphaRect().width() / 5))) {
                    alphaPressed = false;
                }

                // 25 is 5 px squared, so any travel of 5 px or more counts as a move.
                if (((event.getRawX() - downEvent.getRawX()) * (event.getRawX() - downEvent.getRawX()) + (event.getRawY() - downEvent.getRawY())
                        * (event.getRawY() - downEvent.getRawY())) >= 25 ) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Delta of the last segment only. It is applied below before the size is saved.
                dx = event.getRawX() - downPoint.x;
                dy = event.getRawY() - downPoint.y;

                downPoint.x = (int)event.getRawX();
                downPoint.y = (int)event.getRawY();

                // All side flags are cleared, so the frame loses its dim colouring once the finger
                // lifts.
                edgeFlags = edgeFlags & 0x00;
                if (resetPressed && isInResetButton(event)) {      //点击按钮
                    // A frame top below the view height is saved as the view height, so the stored
                    // y stays inside the view.
                    if(bounds.top > viewHeight) {
                        skinComponents.getCandidateClient().setPosition((int) bounds.left, (int) viewHeight);
                    } else {
                        skinComponents.getCandidateClient().setPosition((int) bounds.left, (int) bounds.top);
                    }


                    // The position is set first. applySizeRatio then saves the default ratios
                    // together with the current bounds position, and computeLayout rebuilds the
                    // frame at the default size.
                    if (skinComponents.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        applySizeRatio(topRatio, bottomRatio);
                    } else {
                        applySizeRatio(leftRatio, rightRatio);
                    }

                    skinComponents.getCandidateClient().dimKeyboard();

                    resetPressed = false;
                    activeEdge = FloatingKeyboardController.SnapEdge.outside;
                    FloatingKeyboardController.dismissFullView(false);
                } else if (alphaPressed && isInAlphaButton(event)) {
                    resetPressed = false;
                    activeEdge = FloatingKeyboardController.SnapEdge.outside;
                    FloatingKeyboardController.dismissFullView(false);
                    skinComponents.getCandidateClient().showAlphaPopup();
                } else {
                    resetPressed = false;
                    alphaPressed = false;
                    // Ends a handle drag. The last delta is applied, then width and height are
                    // turned into ratios rounded to two decimals. Example: 810 / 1080 gives 0.75.
                    if (activeEdge != FloatingKeyboardController.SnapEdge.outside && activeEdge != FloatingKeyboardController.SnapEdge.kv) {
                        resizeBy(dx, dy);
                        edgeFlags &= 0x00;
                        float widthRatio = Math.round(bounds.width() / baseWidth * 100) / 100f;
                        float heightPx = bounds.height();
                        // Keyboard type 30 draws its height 1.165 times the saved ratio, so the
                        // factor is removed before saving. Example: 466 px becomes 400 px, and
                        // with baseHeight 800 the saved ratio is 0.5.
                        if (skinComponents.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
                            heightPx /= 1.165f;
                        }
                        float heightRatio = Math.round(heightPx / baseHeight * 100) / 100f;


                        // The window is moved to the frame's top-left before the new ratios are
                        // saved, which recomputes the layout.
                        skinComponents.getCandidateClient().setPosition((int) bounds.left, (int) bounds.top);
                        applySizeRatio(widthRatio, heightRatio);


                        activeEdge = FloatingKeyboardController.SnapEdge.outside;
                    } else if(!moved && activeEdge == FloatingKeyboardController.SnapEdge.kv){
                        activeEdge = FloatingKeyboardController.SnapEdge.outside;
                        FloatingKeyboardController.dismissFullView(false);
                    }
                }
                break;
        }
        // While the body is grabbed and the overlay is shown, every event goes to the candidate
        // client, which moves the keyboard. The frame is then reloaded from the new window
        // position, and the side flags are recomputed so sides touching the screen edges are
        // dimmed.
        if (activeEdge == FloatingKeyboardController.SnapEdge.kv && FloatingKeyboardController.isFullViewShowing()) {
            skinComponents.getCandidateClient().dispatchDragEvent(this, event);
            syncBoundsWithKeyboard();
            updateEdgeFlags(dx, dy);
            if (event.getAction() == MotionEvent.ACTION_UP)  {
                edgeFlags = edgeFlags & 0x00;
            }
        }

        // Every event except ACTION_DOWN triggers a redraw. A press colour set on down therefore
        // appears only with the next event.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            invalidate();
        }

        // Every event is consumed, so touches on the overlay never reach views beneath it.
        return true;
    }

    /**
     * Sides move by one delta. Corners use only dx: the width is clamped, and the height follows
     * the fixed aspect ratio heightScale / widthScale from the last layout, so dy is ignored for
     * corners.
     */
    private void resizeBy(float dx, float dy) {
        switch (activeEdge) {
            case top:
                moveTop(dy);
                break;
            case bottom:
                moveBottom(dy);
                break;
            case left:
                moveLeft(dx);
                break;
            case right:
                moveRight(dx);
                break;
            case leftop:
                // For the left corners a positive dx moves the left edge right and shrinks the
                // width. The clamps keep the left edge on screen, the width within the display
                // width, and the width at or above minWidth.
                if(bounds.left + dx < 0) {
                    dx = -bounds.left;
                }

                if(bounds.width() - dx >= viewWidth) {
                    dx = bounds.width() - viewWidth;
                }

                if (bounds.width() - dx <= minWidth) {
                    dx = bounds.width() - minWidth;
                }

                // Height change matched to the width change. If it would break maxHeight or
                // minHeight, dx is recomputed from the allowed height change. Example: with
                // widthScale 810 and heightScale 600, dx = 40 gives tempDy of about 29.6.
                float tempDy = (dx * heightScale / widthScale);
                if (bounds.height() - tempDy >= maxHeight) {
                    tempDy = bounds.height() - maxHeight;
                    dx = tempDy * widthScale / heightScale;
                }

                if (bounds.height() - tempDy <= minHeight) {
                    dx = (bounds.height() - minHeight) * widthScale / heightScale;
                }

                moveLeft(dx);
                // Moves the top so that height equals width * heightScale / widthScale. Example: a
                // 770 px wide frame with ratio 600/810 targets 570.4 px, so a 600 px tall frame
                // moves its top down by 29.6.
                moveTop(bounds.height() - bounds.width() * heightScale / widthScale);
                break;
            case rightop:
                // For the right corners a positive dx grows the width. The right edge is clamped
                // to the view width and the width to at least minWidth. moveRight then applies the
                // maxWidth clamp.
                if(bounds.right + dx >= viewWidth) {
                    dx = viewWidth - bounds.right;
                }

                if (bounds.width() + dx <= minWidth) {
                    dx = minWidth - bounds.width();
                }

                tempDy = (dx * heightScale / widthScale);
                if (bounds.height() + tempDy >= maxHeight) {
                    tempDy = maxHeight - bounds.height();
                    dx = tempDy * widthScale / heightScale;
                }

                if (bounds.height() + tempDy <= minHeight) {
                    dx = (minHeight - bounds.height()) * widthScale / heightScale;
                }
                moveRight(dx);
                moveTop(bounds.height() - bounds.width() * heightScale / widthScale);
                break;
            case leftbottom:
                if(bounds.left + dx < 0) {
                    dx = -bounds.left;
                }

                if(bounds.width() - dx >= viewWidth) {
                    dx = bounds.width() - viewWidth;
                }

                if (bounds.width() - dx <= minWidth) {
                    dx = bounds.width() - minWidth;
                }
                tempDy = (dx * heightScale / widthScale);
                if (bounds.height() - tempDy >= maxHeight) {
                    tempDy = bounds.height() - maxHeight;
                    dx = tempDy * widthScale / heightScale;
                }

                if (bounds.height() - tempDy <= minHeight) {
                    dx = (bounds.height() - minHeight) * widthScale / heightScale;
                }
                moveLeft(dx);
                // The argument is the target height minus the current height, so the bottom edge
                // moves and the top stays fixed.
                moveBottom(-bounds.height() + bounds.width() * heightScale / widthScale);
                break;
            case rightbottom:
                if(bounds.right + dx >= viewWidth) {
                    dx = viewWidth - bounds.right;
                }

                if (bounds.width() + dx <= minWidth) {
                    dx = minWidth - bounds.width();
                }

                tempDy = (dx * heightScale / widthScale);

                if (bounds.height() + tempDy >= maxHeight) {
                    tempDy = maxHeight - bounds.height();
                    dx = tempDy * widthScale / heightScale;
                }

                if (bounds.height() + tempDy <= minHeight) {
                    dx = (minHeight - bounds.height()) * widthScale / heightScale;
                }

                moveRight(dx);
                // Same aspect-ratio step as the bottom-left corner, but after the right edge has
                // moved.
                moveBottom(-bounds.height() + bounds.width() * heightScale / widthScale);
                break;
            default:
                break;
        }
    }

    /**
     * Clamps are tried in order: the view bottom, then maxHeight, then minHeight, measured from
     * the fixed top. Any clamp sets the bottom bit. Free movement clears every bit in 0xf000,
     * which holds only the bottom flag.
     */
    private void moveBottom(float dy) {
        bounds.bottom += dy;
        if (bounds.bottom >= viewHeight - 1) {
            bounds.bottom = viewHeight - 1;
            edgeFlags |= 0x1000;
        } else if (bounds.height() >= maxHeight) {
            bounds.bottom = (bounds.top + maxHeight);
            edgeFlags |= 0x1000;
        } else if (bounds.height() <= minHeight) {
            bounds.bottom = (bounds.top + minHeight);
            edgeFlags |= 0x1000;
        } else {
            edgeFlags &= ~0xf000;
        }
    }

    /**
     * Works like moveBottom for the top edge. topLimit is checked first, then maxHeight and
     * minHeight measured from the fixed bottom. Free movement clears the 0xf00 group, which holds
     * the top flag.
     */
    private void moveTop(float dy) {
        bounds.top += dy;
        if(bounds.top <= topLimit) {
            bounds.top = topLimit;
            edgeFlags |= 0x0100;
        } else if(bounds.top < topLimit) {
            bounds.top = topLimit;
        } else if (bounds.height() >= maxHeight) {
            bounds.top = (bounds.bottom - maxHeight);
            edgeFlags |= 0x0100;
        } else if (bounds.height() <= minHeight) {
            bounds.top = (bounds.bottom - minHeight);
            edgeFlags |= 0x0100;
        } else {
            edgeFlags &= ~0xf00;
        }

    }

    /**
     * Reaching within 1 px of the view's right edge snaps the edge exactly to the view width. The
     * width limits are measured from the fixed left edge, and free movement clears the 0xf0 group.
     */
    private void moveRight(float dx) {
        bounds.right += dx;
        if (bounds.right >= viewWidth - 1) {
            bounds.right = viewWidth;
            edgeFlags |= 0x0010;
        } else if (bounds.width() >= maxWidth) {
            bounds.right = (bounds.left + maxWidth);
            edgeFlags |= 0x0010;
        } else if (bounds.width() <= minWidth) {
            bounds.right = (bounds.left + minWidth);
            edgeFlags |= 0x0010;
        } else {
            edgeFlags &= ~0xf0;
        }
    }

    /**
     * Uses a 2 px tolerance: a left edge at x ≤ 2 snaps to 0, and widths within 2 px of a limit
     * snap to that limit. Example: with minWidth 432, a width of 433 is set to exactly 432 and
     * flagged.
     */
    private void moveLeft(float dx) {
        bounds.left += dx;
        if (bounds.left <= 2) {
            bounds.left = 0;
            edgeFlags |= 0x0001;
        } else if (bounds.width() >= maxWidth - 2) {
            bounds.left = (bounds.right - maxWidth);
            edgeFlags |= 0x0001;
        } else if (bounds.width() <= minWidth + 2) {
            bounds.left = (bounds.right - minWidth);
            edgeFlags |= 0x0001;
        } else {
            edgeFlags &= ~0xf;
        }
    }

    /**
     * Used after body drags. Left wins over right: when the left edge touches, the right bit is
     * not checked. Both horizontal bits are cleared only when neither side touches. The vertical
     * pair works the same way with the top checked first. dx and dy are not read.
     */
    private void updateEdgeFlags(float dx, float dy) {
        //左右边
        if (bounds.left <= 0) {
            edgeFlags |= 0x0001;
        } else if (bounds.right >= viewWidth - 1) {
            edgeFlags |= 0x0010;
        } else {
            edgeFlags &= ~0xf0;
            edgeFlags &= ~0xf;
        }
        //上下边
        if(bounds.top <= topLimit) {
            edgeFlags |= 0x0100;
        } else if (bounds.bottom >= viewHeight - 1){
            edgeFlags |= 0x1000;
        } else {
            edgeFlags &= ~0xf000;
            edgeFlags &= ~0xf00;
        }

        invalidate();
    }

    private boolean isOutsideKeyboard(MotionEvent event) {
        int touchX = (int)(event.getRawX());
        int touchY = (int)(event.getRawY());
        int keyboardX = skinComponents.getCandidateClient().getWindowPosition().x;
        int keyboardY = skinComponents.getCandidateClient().getWindowPosition().y;

        // The keyboard area is the window position plus the keyboard view's width, and the
        // keyboard height plus the candidate view height, in raw screen coordinates with strict
        // bounds.
        if (touchX > keyboardX && touchX < keyboardX + skinComponents.getAnimator().getKeyboardView().getWidth()
                && touchY > keyboardY && touchY < keyboardY + skinComponents.getAnimator().getKeyboardView().getHeight() + skinComponents.getAnimator().getCandidateView().getHeight()) {
            return false;
        } else if(!isOnLeftHandle(event) && !isOnRightHandle(event) && !isOnTopHandle(event) && !isOnBottomHandle(event) && !isOnLeftTopCorner(event) && !isOnRightTopCorner(event) && !isOnLeftBottomCorner(event) && !isOnRightBottomCorner(event)) {
            return true;
        }

        return false;
    }

    /**
     * The frame takes the window's current top-left and always the layout-time size (widthScale by
     * heightScale). A body drag therefore moves the frame without changing its size.
     */
    private void syncBoundsWithKeyboard() {
        bounds.left = skinComponents.getCandidateClient().getWindowPosition().x;
        bounds.right = skinComponents.getCandidateClient().getWindowPosition().x + widthScale;
        bounds.top = skinComponents.getCandidateClient().getWindowPosition().y;
        bounds.bottom = skinComponents.getCandidateClient().getWindowPosition().y + heightScale;
    }

    private RectF getResetRect()
    {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        // Button width is a third of handleBaseWidth and height is 0.14 of handleBaseHeight. The
        // button sits just below the frame centre with a 0.08 * handleBaseHeight gap. Example: 810
        // by 600 gives a 270 by 84 button, 48 px below the centre.
        rect.left = bounds.left + bounds.width() / 2 - this.handleBaseWidth * (1f / 3) / 2;
        rect.right =  rect.left + this.handleBaseWidth * (1f / 3);
        rect.top = bounds.top + bounds.height() / 2 + this.handleBaseHeight * 0.08f;
        rect.bottom = rect.top + this.handleBaseHeight * 0.7f / 5;

        return rect;
    }

    private RectF getAlphaRect()
    {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        rect.left = bounds.left + bounds.width() / 2 - this.handleBaseWidth * (1f / 3) / 2;
        rect.right =  rect.left + this.handleBaseWidth * (1f / 3);
        // Mirror of the reset button, placed the same gap above the frame centre, so the two
        // buttons are 96 px apart in the 810 by 600 example.
        rect.bottom = bounds.top + bounds.height() / 2 - this.handleBaseHeight * 0.08f;
        rect.top = rect.bottom - this.handleBaseHeight * 0.7f / 5;

        return rect;
    }

    private boolean isInResetButton(MotionEvent event) {
        // Tested with view-local coordinates truncated to int. Because the view fills the area
        // from the window top, these match the frame's own coordinates.
        return getResetRect().contains((int)event.getX(), (int)event.getY());
    }

    private boolean isInAlphaButton(MotionEvent event) {
        return getAlphaRect().contains((int)event.getX(), (int)event.getY());
    }

    private boolean isOnLeftHandle(MotionEvent event) {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        // The touch box reaches cornerSize to each side of the left line and handleLength above
        // and below the frame's vertical centre. It is twice the length of the drawn bar.
        rect.left = bounds.left - this.cornerSize;
        rect.top = bounds.top + bounds.height() / 2 - this.handleLength;
        rect.right = bounds.left + this.cornerSize;
        rect.bottom = bounds.top + bounds.height() / 2 + this.handleLength;

        return rect.contains((int)event.getX(), (int)event.getY());
    }

    private boolean isOnRightHandle(MotionEvent event) {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        rect.left = bounds.right - this.cornerSize;
        rect.top = bounds.top + bounds.height() / 2 - this.handleLength;
        rect.right = bounds.right + this.cornerSize;
        rect.bottom = bounds.top + bounds.height() / 2 + this.handleLength;

        return rect.contains((int)event.getX(), (int)event.getY());
    }

    private boolean isOnBottomHandle(MotionEvent event) {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        rect.left = bounds.left + bounds.width() / 2 - this.handleLength;
        rect.top = bounds.bottom - this.cornerSize;
        rect.right = bounds.left + bounds.width() / 2 + this.handleLength;
        rect.bottom = bounds.bottom + this.cornerSize;

        return rect.contains((int)event.getX(), (int)event.getY());
    }

    private boolean isOnTopHandle(MotionEvent event) {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        rect.left = bounds.left + bounds.width() / 2 - this.handleLength;
        rect.top = bounds.top - this.cornerSize;
        rect.right = bounds.left + bounds.width() / 2 + this.handleLength;
        rect.bottom = bounds.top + this.cornerSize;

        return rect.contains((int)event.getX(), (int)event.getY());
    }

    private boolean isOnLeftTopCorner(MotionEvent event) {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        // Corner touch boxes reach cornerSize outside the frame and 1.5 cornerSize inside it. They
        // are larger than the drawn L and can overlap side boxes on small frames.
        rect.left = bounds.left - this.cornerSize;
        rect.top = bounds.top - this.cornerSize;
        rect.right = bounds.left + this.cornerSize * 3 / 2;
        rect.bottom = bounds.top + this.cornerSize * 3 / 2;

        return rect.contains((int)event.getX(), (int)event.getY());
    }

    private boolean isOnRightTopCorner(MotionEvent event) {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        rect.left = bounds.right - this.cornerSize * 3 / 2;
        rect.top = bounds.top - this.cornerSize;
        rect.right = bounds.right + this.cornerSize;
        rect.bottom = bounds.top + this.cornerSize * 3 / 2;

        return rect.contains((int)event.getX(), (int)event.getY());
    }

    private boolean isOnLeftBottomCorner(MotionEvent event) {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        rect.left = bounds.left - this.cornerSize;
        rect.top = bounds.bottom - this.cornerSize * 3 / 2;
        rect.right = bounds.left + this.cornerSize * 3 / 2;
        rect.bottom = bounds.bottom + this.cornerSize;

        return rect.contains((int)event.getX(), (int)event.getY());
    }

    private boolean isOnRightBottomCorner(MotionEvent event) {
        RectF rect = new RectF();
        RectF bounds = this.bounds;

        rect.left = bounds.right - this.cornerSize * 3 / 2;
        rect.top = bounds.bottom - this.cornerSize * 3 / 2;
        rect.right = bounds.right + this.cornerSize;
        rect.bottom = bounds.bottom + this.cornerSize;

        return rect.contains((int)event.getX(), (int)event.getY());
    }

    private void applySizeRatio(float widthRatio, float heightRatio) {
        // The ratios and the frame's top-left are saved under the current orientation, so portrait
        // and landscape keep separate sizes.
        if(skinComponents.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            SettingsManager.getInstance().setOneHandPortWidth(widthRatio);
            SettingsManager.getInstance().setOneHandPortHeight(heightRatio);
            SettingsManager.getInstance().setOneHandPortX((int) bounds.left);
            SettingsManager.getInstance().setOneHandPortY((int) bounds.top);
        } else {
            SettingsManager.getInstance().setOneHandLandWidth(widthRatio);
            SettingsManager.getInstance().setOneHandLandHeight(heightRatio);
            SettingsManager.getInstance().setOneHandLandX((int) bounds.left);
            SettingsManager.getInstance().setOneHandLandY((int) bounds.top);
        }

        // Once the settings are written, the toolboard cache is cleared, a refresh broadcast is
        // sent through the expression panel, and the panel is revealed so the keyboard takes the
        // new size.
        GameBoardView.positionAuto = true;
        SettingsManager.getInstance().hasPendingWrites(0x11);
        ToolboardManager.clearBoardCache();
        skinComponents.getExpressionPanel().sendRefreshBroadcast();
        skinComponents.getCandidateClient().revealPanel();

        // computeLayout reloads the ratios just saved, which gives new widthScale, heightScale,
        // limits and a frame synced to the window. The extra sync and invalidate make sure the new
        // frame is what gets drawn next.
        computeLayout();
        syncBoundsWithKeyboard();
        invalidate();
    }

    /**
     * Saves only the frame's top-left for the current orientation and leaves the saved size ratios
     * unchanged.
     */
    public void savePosition() {

        if(skinComponents.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            SettingsManager.getInstance().setOneHandPortX((int) bounds.left);
            SettingsManager.getInstance().setOneHandPortY((int) bounds.top);
        } else {
            SettingsManager.getInstance().setOneHandLandX((int) bounds.left);
            SettingsManager.getInstance().setOneHandLandY((int) bounds.top);
        }

        SettingsManager.getInstance().hasPendingWrites(0x11);
    }
}

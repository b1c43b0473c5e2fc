/*
 * Draws the handwriting recognition-mode label with a tinted down-arrow icon near the bottom-left
 * of the panel, and splits touches between three targets. A DOWN in the top band goes to the
 * candidate view through dispatchTouch. A DOWN in textBounds presses the indicator, so a matching
 * UP opens the mode dialog. Other events reach the handwriting view through the superclass.
 * updateLayout needs a keyboard from setHWKeyboard, and it computes the band height, offsets,
 * colors, typeface and text metrics that onTouchEvent and drawIndicator read; drawing also needs
 * params from setParams and visible set by showIndicator.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.brush.BrushManager;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.data.api.ColorSource;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.UiUtils;

/**
 * 手写引擎的识别模式切换指示器.
 *
 */
public class HwModeIndicator extends HWView {
    /**
     * Context
     */
    Context context = null;
    /**
     * 是否被DOWN事件touch过
     */
    private boolean wasTouched = false;
    /**
     * DOWN事件是否落在上部区域内
     */
    private boolean touchOnIndicator = false;
    /**
     * 移动事件是否有效果
     */
    private boolean moveAllowed = false;
    /**
     * Down事件
     */
    private MotionEvent downEvent;
    /**
     * Up事件
     */
    private MotionEvent upEvent;
    /**
     * 字体资源文件路径
     */
    private String fontPath = "skins/gray/QSIndicator.ttf";
    /**
     * Indicator字体
     */
    private Typeface typeface;
    /**
     * 默认的字体
     */
    private Typeface defaultTypeface;
    /**
     * 默认的皮肤参数
     */
    private int defaultWidth = 106;
    /**
     * 默认的皮肤参数
     */
    private int defaultHeight = 78;
    /**
     * 默认字号
     */
    private int defaultFontSize = 32;
    /**
     * 坐标偏移量
     */
    private int offsetTop = 7;
    /**
     * 坐标偏移量
     */
    private int offsetLeft = 5;

    /**
     * 两个Label间的距离
     */
    private int spacing = 10;
    /**
     * 显示的文字
     */
    private String singleLabel = "单字";
    /**
     * 显示的文字
     */
    private String overlapLabel = "叠写";
    /**
     * 显示的文字
     */
    private String writeLabel = "书写";
    /**
     * 显示的文字
     */
    private String connectLabel = "连写";
    /**
     * 当前应该显示的文字
     */
    private String currentLabel = singleLabel;
    /**
     * indicator的SkinComponents
     */
    private SkinComponents skin;
    /**
     * indicator实际的宽度
     */
    float indicatorWidth = defaultWidth;
    /**
     * indicator实际的高度
     */
    float indicatorHeight = defaultHeight;
    /**
     * 字号
     */
    float fontSize = defaultFontSize;
    /**
     * 显示的文本距左边的距离
     */
    float textX = 0;
    /**
     * 显示的文本距顶端的高度
     */
    float textY = 0;


    /**
     * 左右偏移量,当前未使用.
     */
    float margin = 0;
    /**
     * 居中偏移量,当前未使用.
     */
    float padding = 0;

    /**
     * 裁剪区域的宽度
     */
    int hitWidth;
    /**
     * 键盘的尺寸参数
     */
    int keyboardWidth;
    /**
     * 键盘的尺寸参数
     */
    int keyboardHeight;
    /**
     * 键盘视图的宽度
     */
    int viewWidth;
    /**
     * 上部区域的高度
     */
    int viewHeight;
    /**
     * 面板的横向偏移
     */
    float offsetX;
    /**
     * 面板的纵向偏移
     */
    float offsetY;

    /**
     * 下拉图标大小
     */
    Rect iconSize = new Rect(0, 0, 12, 16);
    /**
     * 下拉图标的绘制区域
     */
    Rect iconRect;
    /**
     * 文本绘制的安全区
     */
    Rect textBounds = new Rect();

    /**
     * 绘制文本和图标
     */
    Paint textPaint = new Paint();

    /**
     * 是否处于被按下状态
     */
    private boolean pressed = false;
    /**
     * 正常情况下的颜色
     */
    private int normalColor;
    /**
     * 被按下时的颜色
     */
    private int pressedColor;
    /**
     * 按下时指示器的图标
     */
    private Bitmap pressedBitmap;
    /**
     * 正常情况下的指示器
     */
    private Bitmap normalBitmap;
    /**
     * 当前view指示器是否可见
     */
    private boolean visible = false;

    /**
     * Supplies the animator and component registry that dispatchTouch, the MOVE branch and
     * drawIndicator dereference, so setParams must run before those; the skin passed to the
     * constructor serves the balloon, the candidate view size and the context.
     */
    private SkinComponents params;


    /**
     * Loads the fallback indicator typeface from the fontPath asset once; updateLayout starts from
     * it and may replace it with the managed QSIndicator face for some skins.
     */
    public HwModeIndicator(Context context, SkinComponents skin) {
        super(context, skin);
        this.skin = skin;
        this.context = context;
        defaultTypeface = Typeface.createFromAsset(this.context.getAssets(), fontPath);
    }

    /**
     * Routes each event by where its DOWN landed: touchOnIndicator and moveAllowed mark a gesture
     * that began in the band, pressed marks one that began on the indicator, and the UP and MOVE
     * branches read these flags. Every path returns true, so this view keeps receiving the rest of
     * each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // MotionEvent.obtain keeps a copy because the delivered event may be recycled by
                // the framework; the previous copy is recycled first, and isSmallMove later
                // compares UP and MOVE events against this one.
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                // Touches in the band above are forwarded to the candidate view, and only while
                // getPtCount() is below 2. The band test comes first, so a point in both areas
                // goes to the candidate view.
                if (getPtCount() < 2 && isInBand(event)) {
                    dispatchTouch(event, MotionEvent.ACTION_DOWN);
                    pressed = false;
                    touchOnIndicator = true;
                    moveAllowed = true;
                    return true;
                } else if (getPtCount() < 2 && isInsideIndicator(event)) {
                    // A DOWN on the indicator only sets the pressed look; it is consumed here and
                    // never starts a stroke in the handwriting view.
                    pressed = true;
                    touchOnIndicator = false;
                    moveAllowed = false;
                    invalidate();
                    return true;
                } else {
                    // Neither area: pressed and moveAllowed are cleared and the DOWN falls through
                    // to the handwriting view as the start of a stroke.
                    pressed = false;
                    moveAllowed = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The local copy shadows the field of the same name and replaces the stored UP
                // after the old one is recycled.
                MotionEvent upEvent = MotionEvent.obtain(event);
                if (this.upEvent != null) {
                    this.upEvent.recycle();
                }
                this.upEvent = upEvent;
                EmojiMultiplierBalloon balloonHint = skin.getBalloonDisplay();
                // While the horizontal balloon popup is showing, every UP goes to the candidate view
                // so the popup can finish, wherever the DOWN landed.
                if (balloonHint != null && balloonHint.isHorizontalMode() && balloonHint.isPopupShowing()) {
                    dispatchTouch(event, MotionEvent.ACTION_UP);
                    touchOnIndicator = false;
                    clearAndRedraw();
                    return true;
                } else if (touchOnIndicator) {
                    // A small move that ends inside the band is forwarded as a tap on the
                    // candidate view.
                    if (isSmallMove(downEvent, event) && isInBand(event)) {
                        dispatchTouch(event, MotionEvent.ACTION_UP);
                        touchOnIndicator = false;
                        clearAndRedraw();
                        return true;
                    } else if (!isSmallMove(downEvent, event)) {
                        // A longer drag that ends in the band is sent with its location reset to
                        // (0, 0), so after the shift in dispatchTouch the candidate view gets x =
                        // offsetX and y = the skin scale rather than the real point; a drag ending
                        // below the band is forwarded at its real position.
                        if (isInBand(event)) {
                            MotionEvent movedEvent = MotionEvent.obtain(event);
                            movedEvent.setLocation(0, 0);
                            dispatchTouch(movedEvent, MotionEvent.ACTION_UP);
                            touchOnIndicator = false;
                        } else {
                            dispatchTouch(event, MotionEvent.ACTION_UP);
                            touchOnIndicator = false;
                        }
                    } else {
                        // A small move that ends outside the band is still forwarded, so the
                        // candidate view gets an UP for the DOWN it was sent.
                        dispatchTouch(event, MotionEvent.ACTION_UP);
                        touchOnIndicator = false;
                    }
                } else if (isInsideIndicator(event) && pressed) {
                    toggleMode(event, MotionEvent.ACTION_UP);
                    pressed = false;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once a gesture that began in the band moves beyond the small-move limit, the
                // panel view is told its window lost focus; this repeats on each such MOVE.
                if (touchOnIndicator && !isSmallMove(downEvent, event)) {
                    params.getAnimator().getPanelView().dispatchWindowFocusChanged(false);
                }
                EmojiMultiplierBalloon balloonHint2 = skin.getBalloonDisplay();
                if (balloonHint2 != null && balloonHint2.isHorizontalMode() && balloonHint2.isPopupShowing()) {
                    dispatchTouch(event, MotionEvent.ACTION_MOVE);
                    return true;
                } else if (isInBand(event) && moveAllowed) {
                    dispatchTouch(event, MotionEvent.ACTION_MOVE);
                    return true;
                } else if (pressed && isInsideIndicator(event)) {
                    return true;
                } else if (pressed) {
                    invalidate();
                    pressed = false;
                }
                break;
            }
            default:
                break;
        }
        // Except where a branch returns, the event also reaches the handwriting view, including
        // UPs already forwarded to the candidate view.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * 将事件转发给候选视图.
     *
     * @param event
     * @param action
     */
    private void dispatchTouch(MotionEvent event, int action) {
        // Sends a copy of the event with the given action to the candidate view, shifting x by
        // offsetX and y by the skin scale cut to an integer; for example, with offsetX 10 and
        // scale 2, a touch at (40, 30) arrives at (50, 32).
        MotionEvent e = MotionEvent.obtain(event);
        e.setAction(action);
        int statusBarHeight = (int) SkinManager.getInstance().getSkinScale();
        e.setLocation(event.getX() + offsetX, event.getY() + statusBarHeight);
        params.getAnimator().getCandidateView().dispatchTouchEvent(e);
    }

    @Override
    public void setHWKeyboard(SkinPanelBase keyboard) {
        // The keyboard field is inherited; cached bitmaps are dropped so drawIndicator reloads and
        // retints them from the new keyboard's skin.
        this.keyboard = keyboard;
        releaseBitmaps();
    }

    /**
     * 清除已经获取的位图.
     */
    private void releaseBitmaps() {
        // Each check skips a bitmap that is already null or recycled, so a second call does
        // nothing.
        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
            pressedBitmap.recycle();
            pressedBitmap = null;
        }
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
            normalBitmap = null;
        }

    }

    public void setParams(SkinComponents params) {
        this.params = params;
    }

    /**
     * 检测指定的点是否在indicator的上部区域内
     *
     * @param event
     * @return
     */
    public boolean isInBand(MotionEvent event) {
        // Floating mode has no band, so every touch stays with the indicator and handwriting view.
        // Only y is tested, against [0, viewHeight); viewHeight is 0 until updateLayout runs, so
        // before then no point is in the band.
        if (FloatingKeyboardController.isFloatingEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        return y >= 0 && y < viewHeight;
    }

    /**
     * 根据键盘和屏幕状态更新布局.
     */
    public void updateLayout() {
        // Without a keyboard nothing is recomputed and every layout field keeps its previous
        // value.
        if (keyboard == null) {
            return;
        }

        hitWidth = clipRect.width();
        this.keyboardWidth = (int) keyboard.getOffsetY();
        this.keyboardHeight = (int) keyboard.getOffsetX();
        int statusBarHeight = (int) SkinManager.getInstance().getSkinScale();
        viewWidth = skin.getAnimator().getCandidateView().getWidth();
        viewHeight = skin.getAnimator().getCandidateView().getHeight();
        // When the candidate view is not yet laid out, a height of 85 scaled units is used.
        // Orientation 1 (portrait) and floating mode use scaleHeight. For example, scaleHeight 2.0
        // gives 170.
        if (viewHeight == 0) {
            if (skin.getContext().getResources().getConfiguration().orientation == 1
                    || FloatingKeyboardController.isFloatingEnabled()) {
                viewHeight = (int) (ImeSkinController.scaleHeight * 85);
            } else {
                viewHeight = (int) (ImeSkinController.scaleWidth * 85);
            }
        }

        // This pairs with the y offset added in dispatchTouch. With a height of 170 and a scale of
        // 2, the band becomes [0, 168), which maps to candidate view y [2, 170).
        viewHeight -= statusBarHeight;

        // offsetX is the x shift dispatchTouch adds when forwarding to the candidate view.
        offsetX = keyboard.getPanelBounds().x;
        offsetY = keyboard.getPanelBounds().y;
        // Any open mode dialog is closed before the recognition mode is reloaded from the setting
        // for the current orientation, so the label matches the stored mode.
        dismissModeDialog();
        if (skin.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setReconginazeMode(SettingsManager.getInstance().getHwRecognizeLand());
        } else {
            setReconginazeMode(SettingsManager.getInstance().getHwRecognizePort());
        }
        // Colors come first and metrics last, because updateMetrics puts the chosen typeface on
        // textPaint before reading its font metrics for textY.
        updateColors();
        typeface = defaultTypeface;
        // The managed QSIndicator face is used when BoardSwitches.defaultSkinActive is set, for
        // custom skins of config version 2 or later and for dark skins, and is loaded on a cache
        // miss; other skins keep the asset face.
        if (BoardSwitches.defaultSkinActive || (SkinManager.isCustomSkin && SkinManager.getInstance().getCustomSkinConfig().getVersion() >= 2)
                || SkinManager.getInstance().isDarkSkin()) {
            typeface = TypefaceManager.getTypeface("QSIndicator");
            if (typeface == null)
                typeface = TypefaceManager.loadTypeface("QSIndicator", context);
        }
        updateMetrics();
        BrushManager.reapplyBrush(skin);

    }

    /**
     * 更新颜色.
     */
    private void updateColors() {
        // Colors are chosen in order: the simple skin config, then the toolboard skin for custom
        // or dark skins, then a fixed pair in which the pressed color differs from the normal one
        // only in its alpha byte.
        ColorSource skinConfig = SkinManager.getInstance().getSkinConfig();
        ToolboardSkin mToolBoardSkin = UiUtils.getToolBoardView(context);
        if (skinConfig != null && SkinManager.isSimpleSkin) {
            normalColor = skinConfig.getNormalColor();
            pressedColor = skinConfig.getPressedColor();
        } else if (mToolBoardSkin != null
                && (SkinManager.isCustomSkin || SkinManager.getInstance().isDarkSkin())) {
            normalColor = mToolBoardSkin.getIconColor();
            pressedColor = mToolBoardSkin.getIndicatorPressedColor();
        } else {
            normalColor = 0xFF3C4048;
            pressedColor = 0x7F3C4048;
        }
        // 位图染色
        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
            // Cached bitmaps are retinted in place so a skin change shows without reloading them;
            // drawIndicator loads any that are missing.
            pressedBitmap = BitmapHelper.tintBitmap(pressedBitmap, pressedColor);
        }
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap = BitmapHelper.tintBitmap(normalBitmap, normalColor);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    /**
     * 绘制当前类型的指示器.
     *
     * @param canvas
     */
    public void drawIndicator(Canvas canvas) {
        // A hidden indicator draws nothing; a visible one needs iconRect from updateMetrics and
        // params from setParams.
        if (!visible) {
            return;
        }
        // Mode codes 1, 3 and 5 select their labels; every other value shows the connect label.
        if (reconginazeMode == 1) {
            currentLabel = singleLabel;
        } else if (reconginazeMode == 3) {
            currentLabel = overlapLabel;
        } else if (reconginazeMode == 5) {
            currentLabel = writeLabel;
        } else {
            currentLabel = connectLabel;
        }
        Bitmap bitmap = null;
        textPaint.setStyle(Paint.Style.FILL);
        if (pressed) {
            // The skin bitmap is loaded and tinted lazily, once per state, and cached until
            // releaseBitmaps or a recycle clears it.
            if (pressedBitmap == null || pressedBitmap.isRecycled()) {
                pressedBitmap = BitmapHelper.tintBitmap(
                        params.getComponentRegistry().getImageManager().loadSkinBitmap("keyboard_hw_mode.png"),
                        pressedColor);
            }
            bitmap = pressedBitmap;
            textPaint.setColor(pressedColor);
        } else {
            if (normalBitmap == null || normalBitmap.isRecycled()) {
                normalBitmap = BitmapHelper.tintBitmap(
                        params.getComponentRegistry().getImageManager().loadSkinBitmap("keyboard_hw_mode.png"),
                        normalColor);
            }
            bitmap = normalBitmap;
            textPaint.setColor(normalColor);
        }
        textPaint.setTypeface(typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(currentLabel, textX, textY,
                textPaint);
        // 下箭头的位置
        int l = (int) (textX + textPaint.measureText(currentLabel, 0, currentLabel.length()) / 2) + 2;
        // The arrow sits 2 px right of the centered label's right edge and is centered vertically
        // in textBounds; for example, textX 60 with a 40 px label gives l = 82, and a textBounds
        // top of 100, height 117 and icon height 24 give b = 146.
        int b = textBounds.top + (textBounds.height() - iconRect.height()) / 2;
        iconRect.offsetTo(l, b);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, iconRect, textPaint);
        }

    }

    @Override
    public void showModeDialog(SkinComponents skin) {
        super.showModeDialog(skin);
    }

    /**
     * 更新测量值
     */
    private void updateMetrics() {
        // Scales the default sizes by the screen's minimum scale and anchors the text box to the
        // panel bottom; with scale 1.5, width 106 becomes 159, height 78 becomes 117, offY is 10
        // and offX 7, so textBounds spans x 7 to 166 and ends 10 px below panelRect.bottom.
        float scale = ScreenScaler.getMinScale();

        indicatorWidth = defaultWidth * scale;
        indicatorHeight = defaultHeight * scale;
        fontSize = defaultFontSize * scale;
        int offY = (int) (offsetTop * scale);
        int offX = (int) (offsetLeft * scale);
        textBounds = new Rect(offX, (int) (panelRect.bottom - indicatorHeight + offY),
                (int) (indicatorWidth + offX), (int) (panelRect.bottom + offY));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics mf = textPaint.getFontMetrics();
        // 文字垂直居中
        textY = (textBounds.bottom + textBounds.top - mf.descent - mf.ascent) / 2;
        textX = textBounds.centerX();
        // The 12 by 16 icon size is scaled the same way, to 18 by 24 at scale 1.5; drawIndicator
        // only moves this rect.
        iconRect = new Rect(0, 0, (int) (iconSize.right * scale),
                (int) (iconSize.bottom * scale));

    }

    /**
     * 检测手势动作是否在指示器内部.
     *
     * @param event 手势的Motion event
     * @return
     */
    public boolean isInsideIndicator(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Both edges are inclusive. Before updateMetrics, textBounds is the empty rect at the
        // origin, so only (0, 0) passes.
        if (textBounds.left <= x && x <= textBounds.right && textBounds.top <= y
                && y <= textBounds.bottom) {
            return true;
        }
        return false;
    }

    /**
     * 切换手写识别的输入模式.
     *
     * @param event
     * @param actionUp
     */
    private void toggleMode(MotionEvent event, int actionUp) {
        showModeDialog(skin);
    }

    @Override
    protected void onModeChanged() {
        // Redraws so drawIndicator picks the label for the new mode.
        invalidate();
    }

    /**
     * 隐藏指示器
     */
    public void hideIndicator() {
        visible = false;
        // Only the textBounds area is redrawn, the area that holds the label.
        invalidate(textBounds);
    }

    /**
     * 显示指示器.
     */
    public void showIndicator() {
        visible = true;
        invalidate(textBounds);
    }

    /**
     * 若控件可见,刷新该view.
     */
    public void refreshIfVisible() {
        if (visible) {
            // Colors are refreshed before the redraw so a skin change made while visible shows at
            // once; while hidden this call does nothing.
            updateColors();
            invalidate(textBounds);
        }
    }

}

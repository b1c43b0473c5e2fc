/*
 * Shows a three-cell popup above an anchor rectangle for an emoji item so the user can pick a
 * multiplier, and reports the pick to a BalloonListener. attach() stores the context and skin
 * host, reads styling from the skin and creates one reusable PopupWindow around a
 * BalloonTouchView. showAtMode() then picks the multiplier set, sizes the body and records the
 * anchor, and refreshPosition() places the window. Touch callbacks map a point to cell 0–2 in
 * selectedIndex, and draw() repaints with that cell highlighted, as either a vertical stack of
 * rows or, in horizontal mode, three side-by-side cells with a downward arrow at the anchor.
 * Releasing over a cell writes its multiplier into the PhraseItem and closes the popup.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.custom_skin.util.SkinColorUtils;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.ctrl.ButtonStateCtrl;
import com.tencent.qqpinyin.skin.ctrl.IndexedCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl;
import com.tencent.qqpinyin.skin.interfaces.DrawElement;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ItemList;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.render.BoxState;
import com.tencent.qqpinyin.skin.render.GroupedRenderer;
import com.tencent.qqpinyin.skin.render.QSPen;
import com.tencent.qqpinyin.skin.render.QSRoundRect;
import com.tencent.qqpinyin.toolboard.BoardSwitches;

import java.io.IOException;

/**
 * Implements PopupWindow.OnDismissListener so dismissal reaches listener.onClosed(), and
 * BalloonRenderer so the touch view, which is handed this instance through setBalloonHint(this),
 * can forward touches, draws and its height request. Geometry fields are recomputed by setScale()
 * and showAtMode(), and whichever runs last wins.
 */
public class EmojiMultiplierBalloon implements PopupWindow.OnDismissListener, BalloonRenderer {

    /**
     * Static, so every instance shares it; set from the input controller's display width in
     * attach() and, in landscape, again in setScale(). It is the popup width and the right-hand
     * limit for portrait placement in computeXHorizontal() and computeXVertical().
     */
    public static int screenWidth;

    /**
     * Base pixel sizes at scale 1; the constructor multiplies the two text sizes by the screen
     * density, and setScale() rebuilds all of them except leftPad and topPadding from the same
     * base numbers.
     */
    public int textSize = 32;
    public int smallTextSize = 30;
    public int gap = 10;
    public int leftPad = 0;
    public int topPadding = 8;
    /**
     * Body height without the arrow; showAtMode() and setScale() replace it with 300, or 80 in
     * horizontal mode, times scaleY.
     */
    public int bodyHeight = 300;
    public int shadowGap = 10;
    public int arrowHeight = 13;
    public int arrowWidth = 60;
    public int iconSize = 28;

    private Paint fillPaint;
    private Paint textPaint;
    private Paint smallTextPaint;
    private Paint dividerPaint;
    private Paint bgPaint;
    private Paint highPaint;
    private Paint gradientPaint;
    private Context context;
    private SkinComponents host;
    private BalloonTouchView balloonView;
    private PopupWindow popupWindow;
    /**
     * Gap kept between the body and the allowed edge when the body is pushed in from the left or
     * right edge.
     */
    private int sidePadding = 12;
    /**
     * selectedIndex is the live cell under the finger, -1 when none; lastSelected is only the
     * fallback drawItems() highlights when there is no live selection.
     */
    private int lastSelected = -1;
    private int selectedIndex;
    /**
     * False until showPopup() runs; while false draw() paints only a fully transparent rectangle.
     */
    private boolean shown = false;
    private boolean moved = false;
    /**
     * Full drawn height: body plus arrow plus, when the skin supplies it, room for its icon or
     * background image; vertical placement and touch offsets subtract it.
     */
    private int totalHeight;
    private int shadowExtent;
    /**
     * Mirrors FloatingKeyboardController.isFloatingEnabled(); when true, offsetTop and offsetLeft
     * hold the candidate window position and edge limits are measured from there.
     */
    private boolean useCustomOffset;
    private int offsetTop;
    private int offsetLeft;
    /**
     * Set by refreshSettings(); fullscreenMode can only be true in landscape, when the input
     * service reports fullscreen.
     */
    private boolean landscape;
    private boolean fullscreenMode;
    private int screenY;
    /**
     * Skin scale read in showPopup(); onTouchMove() subtracts it too, so touch offsets use the
     * same top as the window.
     */
    private float topInset;
    private int lineColor;
    private int textColor;
    private int selectedTextColor;
    private int backgroundColor;
    private int selectedBgColor;
    private HomeKeyWatcher homeKeyReceiver;
    private boolean horizontalMode;
    private BalloonListener listener;
    private int bodyWidth = 200;
    private float scaleX;
    private float scaleY;
    /**
     * Corner radii of the body; setScale() sets them to 8 times scaleX and scaleY.
     */
    private float cornerRadiusX = 8.0f;
    private float cornerRadiusY = 8.0f;
    /**
     * Skin-derived styling, rebuilt on each successful loadSkinResources(); drawBackground() reads
     * it without a null check, so that load must have produced one before the first shown draw.
     */
    private BalloonStyle skinInfo;
    private View anchorView;
    private FloatRect anchor;
    /**
     * Window positions of the anchor view and the keyboard view, filled by getLocationInWindow()
     * in showAtMode(); hostLocation's y also has the skin scale added.
     */
    private int[] anchorLocation;
    private PhraseItem emojiItem;
    /**
     * Parallel arrays: label i is drawn in cell i and value i is what a release on cell i sends.
     * Every assignment gives both three entries, matching the three cells drawItems() draws.
     */
    private String[] multiplierLabels;
    private int[] multiplierValues;
    /**
     * ScreenScaler.getMinScale(); sizes the emoji bitmaps and, in the constructor only, the text
     * sizes.
     */
    private float density;
    /**
     * Window x of the arrow tip, recomputed at the start of each shown draw() before any path is
     * built, since every path builder and the highlight in drawItems() read it.
     */
    private float arrowCenterX;
    private int[] hostLocation;

    /**
     * Starts with the default multiplier set and integer-truncated text sizes, e.g. a density of
     * 1.5 gives textSize 48 and smallTextSize 45. Paints are created here; typefaces, alignment
     * and night-mode filters are applied later in attach().
     */
    public EmojiMultiplierBalloon() {
        scaleX = 1.0f;
        scaleY = 1.0f;
        anchorLocation = new int[2];
        shadowExtent = 0;
        homeKeyReceiver = null;
        multiplierLabels = new String[] {"\u00d7 100", "\u00d7 10 ", "\u00d7 3  "};
        multiplierValues = new int[] {100, 10, 3};
        bgPaint = new Paint();
        gradientPaint = new Paint();
        highPaint = new Paint();
        selectedIndex = -1;
        arrowCenterX = 0.0f;
        hostLocation = new int[2];
        density = ScreenScaler.getMinScale();
        textSize *= density;
        smallTextSize *= density;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallTextPaint.setTextSize(smallTextSize);
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(1.0f);
    }

    /**
     * Must run before showAtMode(): it stores the context and skin host that later steps
     * dereference, loads skin styling, and builds the PopupWindow and touch view only when none
     * exists yet, so repeated calls reuse the same window.
     */
    public void attach(Context context, SkinComponents skinHost) {
        this.context = context;
        host = skinHost;
        loadSkinResources();

        if (popupWindow == null) {
            balloonView = new BalloonTouchView(context);
            popupWindow = new PopupWindow(balloonView);
            popupWindow.setOutsideTouchable(true);
            // Transparent background so only what draw() paints is visible; the animation style
            // applies when the window shows and dismisses.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setAnimationStyle(R.style.balloon_anim_style);
            popupWindow.setOnDismissListener(this);
        }

        // The shared width is refreshed on every attach.
        screenWidth = skinHost.getInputController().getDisplayWidth();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        smallTextPaint.setTypeface(Typeface.DEFAULT);
        smallTextPaint.setTextAlign(Paint.Align.CENTER);

        // The text, background, highlight and gradient paints each take the current night-mode
        // filter here.
        textPaint.setColorFilter(NightModeFilter.getColorFilter());
        smallTextPaint.setColorFilter(NightModeFilter.getColorFilter());
        bgPaint.setColorFilter(NightModeFilter.getColorFilter());
        gradientPaint.setColorFilter(NightModeFilter.getColorFilter());
        highPaint.setColorFilter(NightModeFilter.getColorFilter());

        // Reads floating, landscape and fullscreen state now so positioning has values even before
        // the first show.
        refreshSettings();
    }

    /**
     * Vertical layout; the same as showAtMode(..., false).
     */
    public void showAt(FloatRect anchor, View anchorView, PhraseItem item) {
        showAtMode(anchor, anchorView, item, false);
    }

    /**
     * Prepares one showing: picks the multiplier set, sizes the body, starts a home-key watcher
     * that cancels the balloon, records anchor and window positions, resets the selection and
     * caches colours. It does not show the window; refreshPosition() does that afterwards with the
     * anchor stored here.
     */
    public void showAtMode(FloatRect anchor, View anchorView, PhraseItem item, boolean horizontal) {
        horizontalMode = horizontal;
        // The editor check is read once per show and decides the multiplier set below.
        boolean isQQEditor = ExpressionInputController.isQqEditor();
        refreshSettings();
        emojiItem = item;

        // Two specific item codes get their own middle value, and the editor check changes the
        // first and sometimes the middle value; e.g. other codes give 100, 10, 3, or 99, 9, 3 when
        // the check is true. Each branch ends with 3.
        if ("1F339".equalsIgnoreCase(item.text)) {
            if (isQQEditor) {
                multiplierLabels = new String[] {"\u00d7 99 ", "\u00d7 9 ", "\u00d7 3  "};
                multiplierValues = new int[] {99, 9, 3};
            } else {
                multiplierLabels = new String[] {"\u00d7 99 ", "\u00d7 11 ", "\u00d7 3  "};
                multiplierValues = new int[] {99, 11, 3};
            }
        } else if ("1F44D".equalsIgnoreCase(item.text)) {
            if (isQQEditor) {
                multiplierLabels = new String[] {"\u00d7 99", "\u00d7 32 ", "\u00d7 3  "};
                multiplierValues = new int[] {99, 32, 3};
            } else {
                multiplierLabels = new String[] {"\u00d7 100", "\u00d7 32 ", "\u00d7 3  "};
                multiplierValues = new int[] {100, 32, 3};
            }
        } else if (isQQEditor) {
            multiplierLabels = new String[] {"\u00d7 99", "\u00d7 9 ", "\u00d7 3  "};
            multiplierValues = new int[] {99, 9, 3};
        } else {
            multiplierLabels = new String[] {"\u00d7 100", "\u00d7 10 ", "\u00d7 3  "};
            multiplierValues = new int[] {100, 10, 3};
        }

        // Same formula as setScale(); at scale 1 the body is 200 wide and 300 high vertically, or
        // 420 wide and 80 high horizontally. Rows are bodyHeight/3 high and horizontal cells
        // bodyWidth/3 wide.
        bodyWidth = (int) ((horizontal ? 420 : 200) * scaleX);
        bodyHeight = (int) ((horizontal ? 80 : 300) * scaleY);

        // Horizontal mode reverses both arrays the same way so labels and values stay paired and
        // the smallest multiplier is leftmost: {100, 10, 3} becomes {3, 10, 100}.
        if (horizontal) {
            reverseRange(multiplierValues, 0, multiplierValues.length);
            reverseRange(multiplierLabels, 0, multiplierLabels.length);
        }

        // A new watcher per show; a home press or long press cancels the balloon, and onCancel()
        // stops the watcher.
        homeKeyReceiver = new HomeKeyWatcher(context);
        homeKeyReceiver.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                EmojiMultiplierBalloon.this.onCancel();
            }

            @Override
            public void onHomeLongPressed() {
                EmojiMultiplierBalloon.this.onCancel();
            }
        });
        homeKeyReceiver.startWatch();

        this.anchor = anchor;
        this.anchorView = anchorView;
        moved = false;

        // Window coordinates; the anchor location feeds x placement and the keyboard location is
        // the reference for touch translation in onTouchMove().
        View contentView = host.getAnimator().getKeyboardView();
        anchorView.getLocationInWindow(anchorLocation);
        contentView.getLocationInWindow(hostLocation);
        // The skin scale, truncated to int, is added to the keyboard's window y.
        hostLocation[1] += (int) SkinManager.getInstance().getSkinScale();

        // With a skin icon image its spacing plus height is added, e.g. spacing 4 and height 6
        // with bodyHeight 300 and arrowHeight 13 give 323; otherwise 313. This replaces what
        // setScale() computed.
        if (skinInfo != null && skinInfo.getIconImage() != null) {
            shadowExtent = (int) (skinInfo.getIconImage().getSpacing() + skinInfo.getIconImage().getHeight());
            totalHeight = bodyHeight + arrowHeight + shadowExtent;
        } else {
            totalHeight = bodyHeight + arrowHeight;
        }

        // Selection and colours are refreshed per show, since the skin or default-skin switch may
        // change between shows.
        resetSelection();
        lineColor = getLineColor();
        textColor = getTextColor();
        selectedTextColor = getSelectedTextColor();
        backgroundColor = getBackgroundColor();
        selectedBgColor = getSelectedBgColor();
    }

    /**
     * Release: if the finger is over a valid cell, its multiplier is written into emojiItem.kind
     * and passed to listener.onSelected(); the balloon closes either way.
     */
    @Override
    public void onTouchUp() {
        // The range check keeps -1 or any larger index from reaching the value array.
        if (emojiItem != null && selectedIndex >= 0 && selectedIndex < multiplierValues.length) {
            emojiItem.kind = multiplierValues[selectedIndex];
            if (listener != null) {
                listener.onSelected(emojiItem, emojiItem.kind);
            }
        }
        onCancel();
    }

    /**
     * Touch-down uses type 1, which gets no coordinate translation and is hit-tested directly
     * against the body.
     */
    @Override
    public void onTouchDown(Point point) {
        updateSelection(point, 1);
        balloonView.invalidate();
    }

    /**
     * Ignored unless the popup is showing. The touch type says which frame the point comes from: 2
     * and 0 are shifted into the balloon's frame, 3 is used only in horizontal mode, and other
     * types pass through. The point is modified in place before hit testing.
     */
    @Override
    public void onTouchMove(Point point, int touchType) {
        if (!isPopupShowing()) {
            return;
        }
        // Type 3 moves only count in horizontal mode.
        if (touchType == 3 && !horizontalMode) {
            return;
        }

        switch (touchType) {
        case 2:
            // The popup top showPopup() computes for vertical mode; y is shifted by the gap
            // between the keyboard's window top and that top, or, when floating, by offsetTop
            // minus its non-negative part.
            final int verticalMove = (int) (anchorLocation[1] + anchor.y - totalHeight + arrowHeight - topInset);
            point.x += anchorLocation[0];
            if (useCustomOffset) {
                point.y += offsetTop - Math.max(verticalMove, 0);
            } else {
                point.y += hostLocation[1] - verticalMove;
            }
            moved = true;
            break;
        // Horizontal only: x gains the floating window's left offset, or in docked portrait
        // without fullscreen the user's left adjustment from SettingsManager.
        case 3:
            if (!horizontalMode) {
                break;
            }
            if (useCustomOffset) {
                point.x += offsetLeft;
            } else if (!fullscreenMode && !landscape) {
                point.x += SettingsManager.getInstance().getAdjustLeft();
            }
            moved = true;
            break;
        // y gains the balloon height plus the difference between the anchor height and the anchor
        // view's height.
        case 0:
            point.x += anchorLocation[0];
            point.y += totalHeight + (int) anchor.height - anchorView.getHeight();
            moved = true;
            break;
        default:
            break;
        }

        updateSelection(point, touchType);
        balloonView.invalidate();
    }

    @Override
    public void onOutside() {
        onCancel();
    }

    /**
     * Before showPopup() only a transparent rectangle is painted. Afterwards the arrow x is
     * computed first, because the background paths and highlights depend on it, then the
     * background and then the cells are drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        // Turns on anti-aliasing and bitmap filtering for everything drawn in this call.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (!shown) {
            fillPaint.reset();
            fillPaint.setAlpha(0);
            canvas.drawRect(new RectF(0, 0, bodyWidth, totalHeight), fillPaint);
        } else {
            fillPaint.setAlpha(255);
            fillPaint.setAntiAlias(true);
            bgPaint.setAlpha(0);
            bgPaint.setAntiAlias(true);
            bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Rebuilt each frame, so a shader set by drawBackground() does not carry over to the
            // next frame.
            gradientPaint = new Paint();
            gradientPaint.setStrokeWidth(1.0f);
            gradientPaint.setAntiAlias(true);

            // Horizontal mode takes the arrow x from computeXVertical(). Vertical mode centres the
            // arrow on the anchor and nudges it half a corner radius inward when the anchor lies
            // within half a body width of either edge of the anchor view.
            if (horizontalMode) {
                arrowCenterX = computeXVertical();
            } else {
                float adjustedX = anchor.x;
                int parentWidth = anchorView.getWidth();

                if (anchor.x + anchor.width / 2.0F < bodyWidth / 2) {
                    adjustedX += cornerRadiusX / 2.0f;
                } else if (anchor.x + anchor.width / 2.0F + bodyWidth / 2 > parentWidth) {
                    adjustedX = anchor.x - cornerRadiusX / 2.0f;
                }

                // Made into a window x by adding the anchor view's left, e.g. anchor.x 500, width
                // 100, no nudge and anchorLocation[0] 0 give 550.
                arrowCenterX = adjustedX + anchor.width / 2.0F + anchorLocation[0];
            }

            drawBackground(canvas);
            drawContent(canvas);
        }
    }

    /**
     * Draws the three cells: the highlight shape behind the active cell, then each cell's emoji
     * bitmap and label. The first and last cells round only their outer corners, middle cells are
     * plain rectangles, and the cell over the arrow also takes the arrow triangle so the highlight
     * fills it.
     */
    private void drawItems(Canvas canvas) {
        highPaint.setColor(selectedBgColor);
        // With no live selection the remembered index is used; -1 leaves every cell unhighlighted.
        int activeIndex = selectedIndex == -1 ? lastSelected : selectedIndex;
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        Path path = new Path();

        // Vertical icons are 55.5 * density px (300 * 37 / 200), horizontal ones 44 * density px;
        // e.g. density 2 gives 111 or 88.
        float bitmapSize = 300.0F * density * 37.0F / 200.0F;
        if (horizontalMode) {
            bitmapSize = 44.0F * density;
        }

        // Decoded and scaled once per frame and reused for all three cells; null only skips the
        // icons.
        Bitmap iconBitmap = loadIcon(bitmapSize);

        for (int i = 0; i < 3; i++) {
            // Horizontal labels use 28/32 of textSize in integer math (32 gives 28); vertical row
            // 0 uses smallTextSize and the other rows textSize.
            if (horizontalMode) {
                int value = textSize * 28 / 32;
                textPaint.setTextSize(value);
            } else {
                if (i == 0) {
                    textPaint.setTextSize(smallTextSize);
                } else {
                    textPaint.setTextSize(textSize);
                }
            }

            if (i == activeIndex) {
                textPaint.setColor(selectedTextColor);
                path.reset();

                RectF rect;
                float[] radii;
                // radii holds x/y pairs for top-left, top-right, bottom-right and bottom-left, so
                // the last horizontal cell rounds its right corners and the bottom vertical row
                // its bottom corners.
                if (i == 2) {
                    if (horizontalMode) {
                        rect = new RectF(
                                getAnchorX() + bodyWidth * i / 3 + getHorizontalOffset(), topPadding,
                                getAnchorX() + (i + 1) * bodyWidth / 3 + getHorizontalOffset(),
                                bodyHeight + topPadding);

                        radii = new float[8];
                        radii[0] = 0.0F;
                        radii[1] = 0.0F;
                        radii[2] = cornerRadiusX;
                        radii[3] = cornerRadiusY;
                        radii[4] = cornerRadiusX;
                        radii[5] = cornerRadiusY;
                        radii[6] = 0.0F;
                        radii[7] = 0.0F;
                        path.addRoundRect(rect, radii, Path.Direction.CCW);
                    } else {
                        // The bottom vertical row is the one touching the arrow, so its highlight
                        // also takes the arrow triangle.
                        rect = new RectF(getAnchorX() + getHorizontalOffset(), i * bodyHeight / 3 + topPadding,
                                getAnchorX() + bodyWidth + getHorizontalOffset(),
                                bodyHeight + topPadding);
                        radii = new float[8];
                        radii[0] = 0.0F;
                        radii[1] = 0.0F;
                        radii[2] = 0.0F;
                        radii[3] = 0.0F;
                        radii[4] = cornerRadiusX;
                        radii[5] = cornerRadiusY;
                        radii[6] = cornerRadiusX;
                        radii[7] = cornerRadiusY;
                        path.addRoundRect(rect, radii, Path.Direction.CCW);

                        path.moveTo(arrowCenterX + getHorizontalOffset() - arrowWidth / 2,
                                bodyHeight + topPadding);
                        path.lineTo(arrowCenterX + getHorizontalOffset(),
                                bodyHeight + arrowHeight + topPadding);
                        path.lineTo(arrowCenterX + getHorizontalOffset() + arrowWidth / 2,
                                bodyHeight + topPadding);
                    }
                } else if (i == 0) {
                    // The first cell rounds its left corners horizontally or its top corners
                    // vertically.
                    if (horizontalMode) {
                        rect = new RectF(getAnchorX() + getHorizontalOffset(),
                                topPadding,
                                getAnchorX() + bodyWidth / 3 + getHorizontalOffset(),
                                bodyHeight + topPadding);
                        radii = new float[8];
                        radii[0] = cornerRadiusX;
                        radii[1] = cornerRadiusY;
                        radii[2] = 0.0F;
                        radii[3] = 0.0F;
                        radii[4] = 0.0F;
                        radii[5] = 0.0F;
                        radii[6] = cornerRadiusX;
                        radii[7] = cornerRadiusY;
                        path.addRoundRect(rect, radii, Path.Direction.CCW);
                    } else {
                        rect = new RectF(getAnchorX() + getHorizontalOffset(), topPadding,
                                getAnchorX() + bodyWidth + getHorizontalOffset(),
                                bodyHeight / 3 + topPadding);
                        radii = new float[8];
                        radii[0] = cornerRadiusX;
                        radii[1] = cornerRadiusY;
                        radii[2] = cornerRadiusX;
                        radii[3] = cornerRadiusY;
                        radii[4] = 0.0F;
                        radii[5] = 0.0F;
                        radii[6] = 0.0F;
                        radii[7] = 0.0F;
                        path.addRoundRect(rect, radii, Path.Direction.CCW);
                    }
                } else {
                    // Middle cell, with no rounded corners.
                    if (horizontalMode) {
                        path.addRect(new RectF(
                                getAnchorX() + bodyWidth * i / 3 + getHorizontalOffset(), topPadding,
                                getAnchorX() + (i + 1) * bodyWidth / 3 + getHorizontalOffset(),
                                bodyHeight + topPadding), Path.Direction.CCW);
                    } else {
                        path.addRect(new RectF(getAnchorX() + getHorizontalOffset(),
                                i * bodyHeight / 3 + topPadding, getAnchorX() + bodyWidth + getHorizontalOffset(),
                                (i + 1) * bodyHeight / 3 + topPadding), Path.Direction.CCW);
                    }
                }

                // In horizontal mode the arrow belongs to the cell that lies above the anchor
                if (horizontalMode && i == (int) ((arrowCenterX - getAnchorX()) / (bodyWidth / 3))) {
                    // e.g. arrowCenterX 300, getAnchorX() 100 and bodyWidth 420 give (300 - 100) /
                    // 140 = 1, so the middle cell carries the arrow.
                    path.moveTo(arrowCenterX + getHorizontalOffset() - arrowWidth / 2, bodyHeight + topPadding);
                    path.lineTo(arrowCenterX + getHorizontalOffset(), bodyHeight + arrowHeight + topPadding);
                    path.lineTo(arrowCenterX + getHorizontalOffset() + arrowWidth / 2, bodyHeight + topPadding);
                }

                // Label colour is set per cell before drawing, so only the highlighted cell's
                // label uses the selected colour.
                canvas.drawPath(path, highPaint);
            } else {
                textPaint.setColor(textColor);
            }

            String text = multiplierLabels[i];
            float textWidth = textPaint.measureText(text);
            // With iconSize 28 the gap between icon and label is 8 px; it scales with iconSize.
            float iconTextSpacing = iconSize * 8 / 28;
            float totalWidth = bitmapSize + textWidth + iconTextSpacing;

            // Vertical rows: the icon starts iconSize px in from the body's left and is centred on
            // the row middle at i * bodyHeight/3 + bodyHeight/6.
            float iconLeft = getAnchorX() + getHorizontalOffset() + iconSize;
            float iconHalfHeight = bitmapSize / 2.0f;
            float iconTop = i * bodyHeight / 3 + bodyHeight / 6 + topPadding - iconHalfHeight;
            float iconRight = getAnchorX() + getHorizontalOffset() + iconSize + bitmapSize;
            float iconBottom = topPadding + bodyHeight * 1.0F / 6.0F + iconHalfHeight + bodyHeight * i / 3;

            // Horizontal cells centre icon, gap and label together, e.g. a 140 px cell holding 88
            // + 8 + 40 px of content starts the icon 2 px in.
            if (horizontalMode) {
                iconLeft = getAnchorX() + getHorizontalOffset();
                iconLeft = iconLeft + (bodyWidth / 3 - totalWidth) / 2.0f;
                iconLeft = iconLeft + i * bodyWidth / 3;
                iconTop = topPadding + (bodyHeight - bitmapSize) / 2.0f;
                iconBottom = iconTop + bitmapSize;
                iconRight = iconLeft + bitmapSize;
            }

            if (iconBitmap != null) {
                canvas.drawBitmap(iconBitmap, null, new Rect((int) iconLeft, (int) iconTop, (int) iconRight, (int) iconBottom), null);
            }

            // Labels are centre-aligned (attach() sets Align.CENTER), so x is the label's middle;
            // y centres the glyph box on the row or cell middle using the font metrics read at the
            // start.
            float textX;
            float textY;
            if (horizontalMode) {
                textX = iconRight + (iconTextSpacing + textWidth) / 2.0f;
                textY = topPadding + bodyHeight / 2 - (fm.top + fm.bottom) / 2.0f;
            } else {
                // Vertical labels start 3.5 * iconSize px from the body's left edge.
                textX = getAnchorX() + getHorizontalOffset() + iconSize * 3.5f + textPaint.measureText(text) / 2.0f;
                textY = i * bodyHeight / 3 + bodyHeight / 6 + topPadding - (fm.top + fm.bottom) / 2.0f;
            }

            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    /**
     * Items with order 1 are decoded from files under ExpressionInputController.getExpFolder();
     * others come from app assets under expression/emoji/. The bitmap is scaled so its width
     * equals targetSize and the unscaled one is recycled when scaling made a new one. Returns null
     * when decoding fails or opening the asset throws.
     */
    private Bitmap loadIcon(float targetSize) {
        Bitmap icon = null;
        String assetPath = "expression/emoji/" + emojiItem.code;
        if (emojiItem.order == 1) {
            assetPath = ExpressionInputController.getExpFolder() + emojiItem.code;
        }

        try {
            Bitmap original;
            if (emojiItem.order == 1) {
                original = BitmapFactory.decodeFile(assetPath);
            } else {
                original = BitmapFactory.decodeStream(context.getAssets().open(assetPath));
            }

            if (original == null) {
                return null;
            }
            // e.g. a 160 px wide source with targetSize 88 gives scale 0.55.
            float scale = targetSize / original.getWidth();
            icon = ExpressionBitmapCache.scaleBitmap(original, scale);
            if (original != null && original != icon) {
                original.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return icon;
    }

    /**
     * Only the cells; draw() paints the background before this.
     */
    private void drawContent(Canvas canvas) {
        drawItems(canvas);
    }

    /**
     * Returns 0 in every branch, so adding it to coordinates elsewhere changes nothing; at either
     * edge it also sets leftPad to 0.
     */
    private int getHorizontalOffset() {
        int parentWidth = anchorView.getWidth();
        if (anchor.x + anchor.width / 2.0F - 0 < bodyWidth / 2) {
            leftPad = 0;
            return 0;
        } else if (anchor.x + anchor.width / 2.0F + bodyWidth / 2 + 0 > parentWidth) {
            leftPad = 0;
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Left x of the body. Horizontal mode delegates to computeXHorizontal(). Vertical mode centres
     * the body on the anchor, e.g. anchor.x 500, width 100, bodyWidth 200 and anchorLocation[0] 0
     * give 450; near an edge it is pinned sidePadding from that edge, shifted by the floating
     * window x or, in portrait, the user's left adjustment.
     */
    private float getAnchorX() {
        float result = 0.0F;
        if (horizontalMode) {
            result = computeXHorizontal();
        } else {
            int parentWidth = anchorView.getWidth();
            int orientation = host.getContext().getResources().getConfiguration().orientation;
            boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
            // Left-edge case: the anchor centre is less than half a body width from the anchor
            // view's left.
            if (anchor.x + anchor.width / 2.0F < bodyWidth / 2) {
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    result = sidePadding + anchorLocation[0];
                } else if (isPortrait) {
                    result = sidePadding + SettingsManager.getInstance().getAdjustLeft();
                } else {
                    result = sidePadding + 0;
                }
            } else if (anchor.x + anchor.width / 2.0F + bodyWidth / 2 > parentWidth) {
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    result = anchorLocation[0] + parentWidth - bodyWidth - sidePadding;
                } else if (isPortrait) {
                    result = parentWidth - bodyWidth + SettingsManager.getInstance().getAdjustLeft() - sidePadding;
                } else {
                    result = parentWidth - bodyWidth - sidePadding;
                }
            } else {
                result = anchorLocation[0] + anchor.x + (anchor.width - bodyWidth) / 2.0F;
            }
        }
        return result;
    }

    /**
     * Left x of the body in horizontal mode. Away from edges the body is centred on the anchor.
     * Near the left edge it tries, in order, to centre the anchor in the first cell, to leave just
     * room for half the arrow plus a corner, and finally to sit on the left bound; the right edge
     * mirrors this with the last cell. Bounds come from the floating offset when floating, else
     * from the view or screen width and, in portrait, the user's left adjustment.
     */
    private float computeXHorizontal() {
        int parentWidth = host.getAnimator().getKeyboardView().getWidth();
        float result = 0.0F;
        float anchorX = anchorLocation[0] + anchor.x + anchor.width / 2.0F;

        if (useCustomOffset) {
            if (anchorX < bodyWidth / 2 + offsetLeft) {
                float leftBound = offsetLeft + sidePadding;
                // bodyWidth/3/2 is integer division: 420 gives 70, so with anchorX 100 and
                // leftBound 12 the body starts at 30.
                float clickLeft = anchorX - bodyWidth / 3 / 2;
                float clickHigh = anchorX - arrowWidth / 2 - cornerRadiusX;
                if (clickLeft >= leftBound) {
                    result = clickLeft;
                } else if (clickHigh >= leftBound) {
                    result = clickHigh;
                } else {
                    result = leftBound;
                }
            } else if (bodyWidth / 2 + anchorX > parentWidth + offsetLeft) {
                float rightBound = parentWidth + offsetLeft - bodyWidth - sidePadding;
                float clickLeft = anchorX - (bodyWidth - bodyWidth / 3 / 2);
                float clickHigh = anchorX - (bodyWidth - arrowWidth / 2 - cornerRadiusX);
                if (clickLeft <= rightBound) {
                    result = clickLeft;
                } else if (clickHigh <= rightBound) {
                    result = clickHigh;
                } else {
                    result = rightBound;
                }
            } else {
                result = anchorLocation[0] + anchor.x + (anchor.width - bodyWidth) / 2.0F;
            }
        } else {
            // Outside landscape the whole screen width is the right limit, not the keyboard
            // view's.
            if (!landscape) {
                parentWidth = screenWidth;
            }
            if (anchorX < bodyWidth / 2) {
                float leftBound = landscape ? sidePadding + 0 : SettingsManager.getInstance().getAdjustLeft() + sidePadding;
                float clickLeft = anchorX - bodyWidth / 3 / 2;
                float clickHigh = anchorX - arrowWidth / 2 - cornerRadiusX;
                if (clickLeft >= leftBound) {
                    result = clickLeft;
                } else if (clickHigh >= leftBound) {
                    result = clickHigh;
                } else {
                    result = leftBound;
                }
            } else if (bodyWidth / 2 + anchorX > parentWidth) {
                float rightBound = landscape ? parentWidth - bodyWidth - sidePadding : parentWidth - bodyWidth + SettingsManager.getInstance().getAdjustLeft() - sidePadding;
                // e.g. bodyWidth 420, anchorX 1000, a 1080 px keyboard view in landscape,
                // sidePadding 12: rightBound 648, clickLeft 650 is too far right, clickHigh 1000 -
                // 382 = 618 fits, so the body starts at 618.
                float clickLeft = anchorX - (bodyWidth - bodyWidth / 3 / 2);
                float clickHigh = anchorX - (bodyWidth - arrowWidth / 2 - cornerRadiusX);
                if (clickLeft <= rightBound) {
                    result = clickLeft;
                } else if (clickHigh <= rightBound) {
                    result = clickHigh;
                } else {
                    result = rightBound;
                }
            } else {
                result = anchorLocation[0] + anchor.x + (anchor.width - bodyWidth) / 2.0F;
            }
        }

        return result;
    }

    /**
     * Arrow tip x for horizontal mode. It equals the anchor centre unless the anchor is so near an
     * edge that neither centring the first or last cell nor fitting half the arrow plus a corner
     * stays inside the bound; then the arrow is clamped to the nearest x that still clears the
     * body's corner. Bounds match computeXHorizontal().
     */
    private float computeXVertical() {
        int parentWidth = host.getAnimator().getKeyboardView().getWidth();
        float result = 0.0F;
        float anchorX = anchorLocation[0] + anchor.x + anchor.width / 2.0F;

        if (useCustomOffset) {
            if (anchorX < bodyWidth / 2 + offsetLeft) {
                float leftBound = offsetLeft + sidePadding;
                float clickLeft = anchorX - bodyWidth / 3 / 2;
                float clickHigh = anchorX - arrowWidth / 2;
                // e.g. anchorX 40, leftBound 12, bodyWidth 420, arrowWidth 60, corner 8: clickLeft
                // -30 and 10 - 8 = 2 are both below 12, so the arrow goes to 12 + 30 + 8 = 50.
                if (clickLeft < leftBound && clickHigh - cornerRadiusX < leftBound) {
                    result = leftBound + arrowWidth / 2 + cornerRadiusX;
                } else {
                    result = anchorX;
                }
            } else if (bodyWidth / 2 + anchorX > parentWidth + offsetLeft) {
                float rightBound = parentWidth + offsetLeft - bodyWidth - sidePadding;
                float clickLeft = anchorX - (bodyWidth - bodyWidth / 3 / 2);
                // Unlike the left branch, clickHigh here is an offset from the body's left, so
                // anchorX - (clickHigh - cornerRadiusX) is the body's left when the arrow sits
                // just inside the right corner.
                float clickHigh = bodyWidth - arrowWidth / 2;
                if (clickLeft > rightBound && anchorX - (clickHigh - cornerRadiusX) > rightBound) {
                    result = rightBound + bodyWidth - arrowWidth / 2 - cornerRadiusX;
                } else {
                    result = anchorX;
                }
            } else {
                result = anchorX;
            }
        } else {
            if (!landscape) {
                parentWidth = screenWidth;
            }
            if (anchorX < bodyWidth / 2) {
                float leftBound = landscape ? sidePadding + 0 : SettingsManager.getInstance().getAdjustLeft() + sidePadding;
                float clickLeft = anchorX - bodyWidth / 3 / 2;
                float clickHigh = anchorX - arrowWidth / 2;
                if (clickLeft < leftBound && clickHigh - cornerRadiusX < leftBound) {
                    result = leftBound + arrowWidth / 2 + cornerRadiusX;
                } else {
                    result = anchorX;
                }
            } else if (bodyWidth / 2 + anchorX > parentWidth) {
                float rightBound = landscape ? parentWidth - bodyWidth - sidePadding : parentWidth - bodyWidth + SettingsManager.getInstance().getAdjustLeft() - sidePadding;
                float clickLeft = anchorX - (bodyWidth - bodyWidth / 3 / 2);
                float clickHigh = bodyWidth - arrowWidth / 2;
                if (clickLeft > rightBound && anchorX - (clickHigh - cornerRadiusX) > rightBound) {
                    result = rightBound + bodyWidth - arrowWidth / 2 - cornerRadiusX;
                } else {
                    result = anchorX;
                }
            } else {
                result = anchorX;
            }
        }

        return result;
    }

    /**
     * Rounded rectangle from getAnchorX() across bodyWidth, plus a downward triangle arrowWidth
     * wide whose tip is arrowHeight below the body at arrowCenterX.
     */
    private Path buildBodyPath() {
        Path path = new Path();
        RectF rect = new RectF(getAnchorX() + getHorizontalOffset(), 0 + topPadding,
                getAnchorX() + bodyWidth + getHorizontalOffset(), bodyHeight + topPadding);
        float[] radii = new float[8];
        radii[0] = cornerRadiusX;
        radii[1] = cornerRadiusY;
        radii[2] = cornerRadiusX;
        radii[3] = cornerRadiusY;
        radii[4] = cornerRadiusX;
        radii[5] = cornerRadiusY;
        radii[6] = cornerRadiusX;
        radii[7] = cornerRadiusY;
        path.addRoundRect(rect, radii, Path.Direction.CCW);

        path.moveTo(arrowCenterX + getHorizontalOffset() - arrowWidth / 2, bodyHeight + topPadding);
        path.lineTo(arrowCenterX + getHorizontalOffset(), bodyHeight + arrowHeight + topPadding);
        path.lineTo(arrowCenterX + getHorizontalOffset() + arrowWidth / 2, bodyHeight + topPadding);
        return path;
    }

    /**
     * Shows or moves the popup after showAtMode(); does nothing until an anchor view has been set.
     * showPopup() does not use the point passed to it for placement.
     */
    public void refreshPosition() {
        if (anchorView != null) {
            showPopup(new Point((int) anchor.x, (int) anchor.y));
        }
    }

    /**
     * Needs the window, the touch view and the anchor view. Sets shown, hands this instance to the
     * view, notifies onShow(), then computes the window top, e.g. anchor top 900, totalHeight 313,
     * arrowHeight 13 and skin scale 0 give 600 vertically, while horizontal gives 900 - 88 + 1 =
     * 813. The window spans the screen width at x 0.
     */
    private void showPopup(Point pos) {
        if (popupWindow == null || balloonView == null || anchorView == null) {
            return;
        }

        shown = true;
        balloonView.setBalloonHint(this);
        if (listener != null) {
            listener.onShow();
        }

        topInset = SkinManager.getInstance().getSkinScale();
        int top = 0;

        // Horizontal mode ignores totalHeight and the skin scale, using only the body height and
        // top padding.
        if (horizontalMode) {
            top = (int) (anchorLocation[1] + anchor.y - (bodyHeight + topPadding) + 1);
        } else {
            top = (int) (anchorLocation[1] + anchor.y - totalHeight + arrowHeight - topInset);
        }

        // Screen y of the input view is stored in screenY.
        int[] screenLocation = new int[2];
        host.getAnimator().getInputView().getLocationOnScreen(screenLocation);
        screenY = screenLocation[1];

        // A showing window is moved and resized with update(), and so is one whose anchor has no
        // live window token, since showAtLocation() needs that token; otherwise the window is
        // sized and shown.
        if (popupWindow.isShowing() || anchorView.getWindowToken() == null || !anchorView.getWindowToken().isBinderAlive()) {
            popupWindow.update(0, top, screenWidth, getViewHeight());
        } else {
            popupWindow.setWidth(screenWidth);
            popupWindow.setHeight(getViewHeight());
            popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, 0, top);
        }
    }

    /**
     * Body shape grown by strokeWidth on every side with a widened arrow; drawBackground() fills
     * it under the body so a rim of that width shows around it.
     */
    private Path buildOutlinePath(int strokeWidth) {
        Path path = new Path();
        RectF rect = new RectF(getAnchorX() + getHorizontalOffset() - strokeWidth, topPadding - strokeWidth,
                getAnchorX() + bodyWidth + getHorizontalOffset() + strokeWidth,
                bodyHeight + topPadding + strokeWidth);
        float[] radii = new float[8];
        radii[0] = cornerRadiusX;
        radii[1] = cornerRadiusY;
        radii[2] = cornerRadiusX;
        radii[3] = cornerRadiusY;
        radii[4] = cornerRadiusX;
        radii[5] = cornerRadiusY;
        radii[6] = cornerRadiusX;
        radii[7] = cornerRadiusY;
        path.addRoundRect(rect, radii, Path.Direction.CCW);

        path.moveTo(arrowCenterX + getHorizontalOffset(), bodyHeight + arrowHeight + topPadding + strokeWidth);
        path.lineTo(arrowCenterX + getHorizontalOffset() - arrowWidth / 2 - strokeWidth,
                bodyHeight + topPadding + strokeWidth);
        path.lineTo(arrowCenterX + getHorizontalOffset() + arrowWidth / 2 + strokeWidth,
                bodyHeight + topPadding + strokeWidth);
        return path;
    }

    /**
     * Body shape with corners 1.2 times larger and the bottom raised 1 px, used only to cast the
     * skin's shadow.
     */
    private Path buildShadowPath() {
        Path path = new Path();
        RectF rect = new RectF(new RectF(getAnchorX() + getHorizontalOffset(), 0 + topPadding,
                getAnchorX() + bodyWidth + getHorizontalOffset(), bodyHeight + topPadding - 1));
        float[] radii = new float[8];
        radii[0] = cornerRadiusX * 1.2F;
        radii[1] = cornerRadiusY * 1.2F;
        radii[2] = cornerRadiusX * 1.2F;
        radii[3] = cornerRadiusY * 1.2F;
        radii[4] = cornerRadiusX * 1.2F;
        radii[5] = cornerRadiusY * 1.2F;
        radii[6] = cornerRadiusX * 1.2F;
        radii[7] = cornerRadiusY * 1.2F;
        path.addRoundRect(rect, radii, Path.Direction.CCW);

        path.moveTo(arrowCenterX + getHorizontalOffset(), bodyHeight + arrowHeight + topPadding - 1);
        path.lineTo(arrowCenterX + getHorizontalOffset() - arrowWidth / 2, bodyHeight + topPadding - 1);
        path.lineTo(arrowCenterX + getHorizontalOffset() + arrowWidth / 2, bodyHeight + topPadding - 1);
        return path;
    }

    /**
     * Rebuilds the metrics from their base numbers; under the fold layout the given scales are
     * further multiplied by the ScreenScaler width and height ratios. Text sizes use the smaller
     * scale, e.g. scaleX 1.5 and scaleY 1.2 give textSize (int)(32 * 1.2) = 38.
     */
    public void setScale(float xScale, float yScale) {
        if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
            scaleX = xScale * ScreenScaler.getWidthRatio();
            scaleY = yScale * ScreenScaler.getHeightRatio();
        } else {
            scaleX = xScale;
            scaleY = yScale;
        }

        density = ScreenScaler.getMinScale();
        gap = (int) (10.0f * scaleX);
        textSize = (int) (32.0f * (scaleX > scaleY ? scaleY : scaleX));
        smallTextSize = (int) (30.0f * (scaleX > scaleY ? scaleY : scaleX));
        iconSize = (int) (28.0f * scaleX);
        arrowHeight = (int) (13.0f * scaleY);
        arrowWidth = (int) (60.0f * scaleX);
        shadowGap = (int) (10.0f * scaleY);

        // Uses the mode of the last showAtMode(); showAtMode() recomputes these itself after
        // picking the mode.
        bodyWidth = (int) ((horizontalMode ? 420 : 200) * scaleX);
        bodyHeight = (int) ((horizontalMode ? 80 : 300) * scaleY);

        sidePadding = (int) (12.0f * scaleX);
        cornerRadiusX = 8.0f * scaleX;
        cornerRadiusY = 8.0f * scaleY;

        textPaint.setTextSize(textSize);

        // Here the extra height is the skin background image's spacing plus height, scaled by
        // scaleY; showAtMode() replaces this total with its own.
        if (skinInfo != null && skinInfo.getBackgroundImage() != null) {
            totalHeight = bodyHeight + arrowHeight + (int) ((skinInfo.getBackgroundImage().getSpacing() +
                    skinInfo.getBackgroundImage().getHeight()) * scaleY);
        } else {
            totalHeight = bodyHeight + arrowHeight;
        }

        // In landscape the shared screen width is refreshed and the touch view laid out again.
        Context context = host.getContext();
        if (context != null && context.getResources() != null &&
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = host.getInputController().getDisplayWidth();
            if (balloonView != null) {
                balloonView.requestLayout();
            }
        }
    }

    /**
     * Painted back to front: the skin shadow, an optional border gradient outline, an optional
     * fading outline, the opaque body fill, a translucent tint over the body, then the dividers.
     * Later layers cover the inside of earlier ones, so only the outlines' rims remain visible
     * around the body.
     */
    private void drawBackground(Canvas canvas) {
        Path bodyPath = buildBodyPath();
        Path outlinePath = buildShadowPath();
        BoxState stateInfo = skinInfo.getBackgroundImage();

        if (stateInfo != null) {
            // Shadow radius is 1.4 times the state's spacing and its offsets are the state's width
            // and height; e.g. spacing 5 gives radius 7.
            int shadowColor = com.tencent.qqpinyin.util.ColorBlendUtils.setAlpha(stateInfo.getCount(), 38);
            float radius = stateInfo.getSpacing() * 1.4f;
            bgPaint.setShadowLayer(radius, stateInfo.getWidth(), stateInfo.getHeight(), shadowColor);
        }

        canvas.drawPath(outlinePath, bgPaint);

        if (skinInfo.getBorderWidths() != null) {
            Shader shader = new LinearGradient(0, 0, 0, totalHeight, skinInfo.getBorderWidths(),
                    skinInfo.getSpacings(), Shader.TileMode.CLAMP);
            gradientPaint.setShader(shader);
            // When getBorderColor() is 0 the outline grows by 2 px; otherwise that value is used
            // as the grow amount.
            if (skinInfo.getBorderColor() == 0) {
                canvas.drawPath(buildOutlinePath(2), gradientPaint);
            } else {
                canvas.drawPath(buildOutlinePath(skinInfo.getBorderColor()), gradientPaint);
            }
        }

        if (skinInfo.getGradientColors() != null) {
            int baseColor = skinInfo.getGradientColors()[0];
            // First gradient colour, opaque for the top 60% of totalHeight and fading to the same
            // colour with zero alpha at the bottom, since masking with 0xffffff clears the alpha
            // byte.
            Shader shader = new LinearGradient(0, 0, 0, totalHeight,
                    new int[] {baseColor, baseColor, baseColor & 0xffffff},
                    new float[] {0.0f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);
            gradientPaint.setShader(shader);
            canvas.drawPath(buildOutlinePath(1), gradientPaint);
        }

        // The body fill covers the inner part of both outlines.
        fillPaint.setColor(backgroundColor);
        canvas.drawPath(bodyPath, fillPaint);

        fillPaint.setColor(NightModeFilter.tintColor(SkinColorUtils.withAlpha(-1, 0.2f)));
        canvas.drawPath(bodyPath, fillPaint);

        drawDividers(canvas);
    }

    /**
     * Two lines split the body into thirds: vertical lines in horizontal mode, horizontal lines
     * otherwise; e.g. bodyWidth 420 puts them 140 and 280 px from the body's left.
     */
    private void drawDividers(Canvas canvas) {
        dividerPaint.setColor(lineColor);
        final int count = 3;
        int index = 1;

        while (index < count) {
            if (horizontalMode) {
                canvas.drawLine(getAnchorX() + bodyWidth * index / 3 + getHorizontalOffset(), topPadding,
                        getAnchorX() + bodyWidth * index / 3 + getHorizontalOffset(),
                        topPadding + bodyHeight, dividerPaint);
            } else {
                canvas.drawLine(getAnchorX() + getHorizontalOffset(),
                        topPadding + index * bodyHeight / 3,
                        getAnchorX() + bodyWidth + getHorizontalOffset(),
                        topPadding + index * bodyHeight / 3, dividerPaint);
            }
            ++index;
        }
    }

    /**
     * Turns a point already in balloon coordinates into selectedIndex, or -1 outside. Horizontal
     * mode checks x against the body and y against a band that depends on the touch type, then
     * divides x by the cell width. Vertical mode checks y (except for type 2) and x, then divides
     * y by the row height.
     */
    private void updateSelection(Point pos, int touchType) {
        int anchorTop = anchorLocation[1];
        float anchorY = anchor.y;
        int bodyBottom = totalHeight;
        float anchorHeight = anchor.height;
        int arrowTop = arrowHeight;
        // Centred body left used by the vertical x test; it does not include the edge pinning
        // getAnchorX() applies.
        int anchorStart = (int) (anchorLocation[0] + anchor.x + (anchor.width - bodyWidth) / 2.0f);

        if (horizontalMode) {
            final int topThreshold = topPadding;
            int anchorX = (int) getAnchorX();

            if (touchType == 2) {
                if (pos.x < anchorX || pos.x > bodyWidth + anchorX) {
                    selectedIndex = -1;
                    clearSelection();
                    return;
                }

                // For type 2 y may reach down through the arrow, up to bodyHeight + topPadding +
                // arrowHeight.
                if (pos.y < topThreshold || pos.y > bodyHeight + topPadding + arrowHeight) {
                    selectedIndex = -1;
                    clearSelection();
                    return;
                }
            } else {
                if (pos.x < anchorX || pos.x > bodyWidth + anchorX) {
                    selectedIndex = -1;
                    clearSelection();
                    return;
                }

                // For type 3 only an upper limit applies: any y up to arrowHeight counts.
                if (touchType == 3) {
                    if (pos.y > arrowHeight) {
                        selectedIndex = -1;
                        clearSelection();
                        return;
                    }
                } else if (pos.y < topThreshold || pos.y > bodyHeight + topPadding + arrowHeight) {
                    selectedIndex = -1;
                    clearSelection();
                    return;
                }
            }

            // Cell width uses integer division, e.g. bodyWidth 420 gives 140, so x 300 px past the
            // body's left picks cell 2; x exactly at the right edge gives 3, which becomes -1.
            selectedIndex = (int) ((pos.x - anchorX) / (float) (bodyWidth / 3));
            if (selectedIndex > 2) {
                selectedIndex = -1;
            }
        } else {
            // Type 2 skips the y test, so y below the body gives 3 or more and then -1, while y
            // slightly above topPadding truncates toward zero and picks row 0.
            if (touchType != 2 &&
                    (pos.y < topPadding || pos.y > topPadding + bodyHeight)) {
                selectedIndex = -1;
                clearSelection();
                return;
            }

            if (pos.x < anchorStart) {
                selectedIndex = -1;
                clearSelection();
                return;
            }

            if (pos.x > anchorStart + bodyWidth) {
                selectedIndex = -1;
                clearSelection();
                return;
            }

            // e.g. bodyHeight 300 and topPadding 8: y 250 gives 242 / 100 = row 2.
            selectedIndex = (int) ((pos.y - topPadding) / (float) (bodyHeight / 3));
            if (selectedIndex > 2) {
                selectedIndex = -1;
            }
        }

        clearSelection();
    }

    private void clearSelection() {
    }

    /**
     * Run per show so a new balloon starts with nothing highlighted.
     */
    private void resetSelection() {
        lastSelected = -1;
        selectedIndex = -1;
    }

    /**
     * Clears the selection, stops the home-key watcher if it is running and dismisses the window,
     * which then reports onClosed() through onDismiss(). Each step is null-guarded, so it can run
     * before attach().
     */
    @Override
    public void onCancel() {
        selectedIndex = -1;
        lastSelected = -1;
        if (homeKeyReceiver != null && homeKeyReceiver.isWatching()) {
            homeKeyReceiver.stopWatch();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * e.g. totalHeight 313 and topPadding 8 give 329.
     */
    public int getBodyBottom() {
        return totalHeight + topPadding * 2;
    }

    /**
     * Height the window gets: body height plus anchor height in horizontal mode, otherwise
     * getBodyBottom() plus anchor height, e.g. 329 + 120 = 449.
     */
    @Override
    public int getViewHeight() {
        if (horizontalMode) {
            return (int) (bodyHeight + anchor.height);
        }
        return (int) (getBodyBottom() + anchor.height);
    }

    /**
     * False before attach() has created the window.
     */
    public boolean isPopupShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    /**
     * Reads balloon styling from two skin controls into a new BalloonStyle. Each lookup goes
     * control name, registry entry, indexed or state control, round-rect item, then its brush, pen
     * and dimension entries, stopping quietly at the first null or wrong type. With no host or
     * skin info the previous skinInfo stays.
     */
    public void loadSkinResources() {
        if (host == null || host.getSkinInfo() == null) {
            return;
        }

        skinInfo = new BalloonStyle();
        SkinPanelHost panelHost = host.getSkinInfo();
        // First control: its panel brush and its balloon button's state give shadow, rotation,
        // border, gradient, corner, colour and icon values.
        PanelCtrl tipsCtrl = panelHost.findControl("all_all_sp_tips");

        if (tipsCtrl != null) {
            String ctrlId = tipsCtrl.getName();
            ItemList itemList = host.getComponentRegistry().getItemList();
            ElementRegistry elementRegistry = host.getComponentRegistry().getElementRegistry();

            // The panel's drawing element is the second entry of the bitmask's first pair.
            ElementRegistryImpl.Bitmask bitmask = host.getComponentRegistry().getElementRegistry().lookup(ctrlId);
            if (bitmask != null) {
                LayoutItem layoutItem = elementRegistry.get(bitmask.pairs[0][1]);
                if (layoutItem != null && layoutItem instanceof IndexedCtrl) {
                    DrawElement element = itemList.getItem(((IndexedCtrl) layoutItem).getLevel());
                    if (element != null && element instanceof QSRoundRect) {
                        GroupedRenderer grouped = (GroupedRenderer) itemList.getItem(((QSRoundRect) element).getBrushId());
                        if (grouped != null) {
                            skinInfo.setShadowColors(grouped.getPrimaryCodes());
                            skinInfo.setShadowSizes(grouped.getPrimaryWeights());
                        }
                    }
                }
            }

            IQSCtrl balloonCtrl = tipsCtrl.findChildByName("balloon_sp");
            if (balloonCtrl != null && balloonCtrl instanceof SingleButtonCtrl) {
                SingleButtonCtrl buttonCtrl = (SingleButtonCtrl) balloonCtrl;
                bitmask = host.getComponentRegistry().getElementRegistry().lookup(buttonCtrl.getName());
                if (bitmask != null) {
                    // The button's state control comes from findValue() with a fixed key; another
                    // key selects a second state further down.
                    LayoutItem stateItem = elementRegistry.get(bitmask.findValue(33554432));
                    if (stateItem != null && stateItem instanceof ButtonStateCtrl) {
                        ButtonStateCtrl stateCtrl = (ButtonStateCtrl) stateItem;
                        DrawElement drawElement = itemList.getItem(stateCtrl.getLevel());
                        if (drawElement != null && drawElement instanceof QSRoundRect) {
                            QSRoundRect roundRect = (QSRoundRect) drawElement;
                            GroupedRenderer grouped = (GroupedRenderer) itemList.getItem(roundRect.getBrushId());

                            if (grouped != null) {
                                skinInfo.setRotations(grouped.getPrimaryCodes());
                                skinInfo.setShadowRadii(grouped.getPrimaryWeights());
                                // Secondary and tertiary brush data are optional and only
                                // overwrite when present.
                                if (grouped.getSecondaryCodes() != null) {
                                    skinInfo.setBorderWidths(grouped.getSecondaryCodes());
                                }
                                if (grouped.getSecondaryWeights() != null) {
                                    skinInfo.setSpacings(grouped.getSecondaryWeights());
                                }
                                if (grouped.getTertiaryCodes() != null) {
                                    skinInfo.setGradientColors(grouped.getTertiaryCodes());
                                }
                                if (grouped.getTertiaryWeights() != null) {
                                    skinInfo.setCornerRadii(grouped.getTertiaryWeights());
                                }
                            }

                            // The pen colour feeds both the background colour and the line
                            // spacing.
                            QSPen pen = (QSPen) itemList.getItem(roundRect.getPenId());
                            if (pen != null) {
                                skinInfo.setBgColor(pen.getColor());
                                skinInfo.setLineSpacing(pen.getColor());
                            }

                            // The round rect's height, narrowed to short, is the key for the
                            // dimension lookup.
                            BoxState state = (BoxState) host.getComponentRegistry().getFontHelper()
                                    .getDimension((short) roundRect.getHeight());
                            if (state != null) {
                                skinInfo.setIconImage(state);
                            }
                        }

                        // The state's frame index becomes the style's text size.
                        skinInfo.setTextSize(stateCtrl.getFrameIndex());
                    }
                }
            }
        }

        // Second control; its border widths, spacings, gradient colours and corner radii overwrite
        // the first control's whenever both provide them, because it is read later.
        PanelCtrl lpTipsCtrl = panelHost.findControl("all_all_lp_tips");
        if (lpTipsCtrl != null) {
            String ctrlId = lpTipsCtrl.getName();
            ItemList itemList = host.getComponentRegistry().getItemList();
            ElementRegistry elementRegistry = host.getComponentRegistry().getElementRegistry();

            ElementRegistryImpl.Bitmask bitmask = host.getComponentRegistry().getElementRegistry().lookup(ctrlId);
            if (bitmask != null) {
                LayoutItem layoutItem = elementRegistry.get(bitmask.pairs[0][1]);
                if (layoutItem != null && layoutItem instanceof IndexedCtrl) {
                    DrawElement element = itemList.getItem(((IndexedCtrl) layoutItem).getLevel());
                    if (element != null && element instanceof QSRoundRect) {
                        QSRoundRect roundRect = (QSRoundRect) element;
                        GroupedRenderer grouped = (GroupedRenderer) itemList.getItem(roundRect.getBrushId());

                        if (grouped != null) {
                            skinInfo.setTextColors(grouped.getPrimaryCodes());
                            skinInfo.setWidthRatios(grouped.getPrimaryWeights());
                        }

                        // The round rect's radii, truncated to int, become the style size.
                        skinInfo.setSize(new PixelPoint((int) roundRect.getRadiusX(), (int) roundRect.getRadiusY()));
                    }
                }
            }

            IQSCtrl balloonCtrl = lpTipsCtrl.findChildByName("balloon_lp");
            if (balloonCtrl != null && balloonCtrl instanceof SingleButtonCtrl) {
                SingleButtonCtrl buttonCtrl = (SingleButtonCtrl) balloonCtrl;
                bitmask = host.getComponentRegistry().getElementRegistry().lookup(buttonCtrl.getName());
                if (bitmask != null) {
                    LayoutItem stateItem = elementRegistry.get(bitmask.findValue(33554432));
                    if (stateItem != null && stateItem instanceof ButtonStateCtrl) {
                        ButtonStateCtrl stateCtrl = (ButtonStateCtrl) stateItem;
                        DrawElement drawElement = itemList.getItem(stateCtrl.getLevel());

                        if (drawElement != null && drawElement instanceof QSRoundRect) {
                            QSRoundRect roundRect = (QSRoundRect) drawElement;
                            GroupedRenderer grouped = (GroupedRenderer) itemList.getItem(roundRect.getBrushId());

                            if (grouped != null) {
                                skinInfo.setFontSizes(grouped.getPrimaryCodes());
                                skinInfo.setLineRatios(grouped.getPrimaryWeights());
                                if (grouped.getSecondaryCodes() != null) {
                                    skinInfo.setBorderWidths(grouped.getSecondaryCodes());
                                }
                                if (grouped.getSecondaryWeights() != null) {
                                    skinInfo.setSpacings(grouped.getSecondaryWeights());
                                }
                                if (grouped.getTertiaryCodes() != null) {
                                    skinInfo.setGradientColors(grouped.getTertiaryCodes());
                                }
                                if (grouped.getTertiaryWeights() != null) {
                                    skinInfo.setCornerRadii(grouped.getTertiaryWeights());
                                }
                            }

                            // The pen colour feeds both the border colour and the alpha value.
                            QSPen pen = (QSPen) itemList.getItem(roundRect.getPenId());
                            if (pen != null) {
                                skinInfo.setBorderColor(pen.getColor());
                                skinInfo.setAlpha(pen.getColor());
                            }

                            BoxState state = (BoxState) host.getComponentRegistry().getFontHelper()
                                    .getDimension((short) roundRect.getHeight());
                            if (state != null) {
                                skinInfo.setBackgroundImage(state);
                            }
                        }

                        skinInfo.setPaddingLeft(stateCtrl.getFrameIndex());
                    }

                    // A second state of the same button supplies the max-lines value and the
                    // border image.
                    LayoutItem bgItem = elementRegistry.get(bitmask.findValue(16777216));
                    if (bgItem != null && bgItem instanceof ButtonStateCtrl) {
                        ButtonStateCtrl bgCtrl = (ButtonStateCtrl) bgItem;
                        DrawElement bgElement = itemList.getItem(bgCtrl.getLevel());

                        if (bgElement != null && bgElement instanceof QSRoundRect) {
                            QSRoundRect roundRect = (QSRoundRect) bgElement;
                            GroupedRenderer grouped = (GroupedRenderer) itemList.getItem(roundRect.getBrushId());

                            if (grouped != null) {
                                skinInfo.setMaxLines(roundRect.getLineWidth());
                            }

                            BoxState state = (BoxState) host.getComponentRegistry().getFontHelper()
                                    .getDimension((short) roundRect.getHeight());
                            if (state != null) {
                                skinInfo.setBorderImage(state);
                            }
                        }

                        // With the default skin a fixed value replaces the control's frame index.
                        if (BoardSwitches.defaultSkinActive) {
                            skinInfo.setPaddingTop(-13395457);
                        } else {
                            skinInfo.setPaddingTop(bgCtrl.getFrameIndex());
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives onShow, onSelected and onClosed; when null, selections and closes are not reported.
     */
    public void setListener(BalloonListener listener) {
        this.listener = listener;
    }

    /**
     * When detached while showing, a pending selection is still committed; the balloon is
     * dismissed here only when a listener received it.
     */
    @Override
    public void onDetach() {
        if (!isPopupShowing()) {
            return;
        }
        if (emojiItem != null && selectedIndex >= 0 && selectedIndex < multiplierValues.length) {
            emojiItem.kind = multiplierValues[selectedIndex];
            if (listener != null) {
                listener.onSelected(emojiItem, emojiItem.kind);
                onCancel();
            }
        }
    }

    /**
     * Re-read on each attach and show: floating offsets come from the candidate window position,
     * landscape from the active context's configuration, and fullscreen from the input service,
     * falling back to false when it is missing or throws.
     */
    private void refreshSettings() {
        useCustomOffset = FloatingKeyboardController.isFloatingEnabled();
        if (useCustomOffset && host != null && host.getCandidateClient() != null) {
            offsetTop = host.getCandidateClient().getWindowPosition().y;
            offsetLeft = host.getCandidateClient().getWindowPosition().x;
        }

        if (AppContext.getActiveContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            if (host.getInputController() != null && host.getInputController().getInputService() != null) {
                try {
                    // onEvaluateFullscreenMode() reports whether the input method would run
                    // fullscreen.
                    fullscreenMode = host.getInputController().getInputService().onEvaluateFullscreenMode();
                } catch (Exception e) {
                    e.printStackTrace();
                    fullscreenMode = false;
                }
            } else {
                fullscreenMode = false;
            }
        } else {
            landscape = false;
            fullscreenMode = false;
        }
    }

    /**
     * onShow() comes from showPopup(), onSelected() with the chosen multiplier from a release or
     * detach, and onClosed() from each dismissal.
     */
    public interface BalloonListener {
        void onShow();
        void onSelected(PhraseItem item, int multiplier);
        void onClosed();
    }

    /**
     * PopupWindow calls this on each dismissal, whether from onCancel() or otherwise.
     */
    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Reverses arr[fromIndex..toIndex) in place, clamping the range to the array and ignoring
     * null; e.g. {100, 32, 3} over 0..3 becomes {3, 32, 100}.
     */
    private static void reverseRange(int[] arr, int fromIndex, int toIndex) {
        if (arr == null) return;
        int start = fromIndex < 0 ? 0 : fromIndex;
        int end = Math.min(arr.length, toIndex);
        // Swaps from both ends inward; the middle element of an odd-length range stays put.
        for (int i = end - 1; i > start; i--, start++) {
            int temp = arr[i];
            arr[i] = arr[start];
            arr[start] = temp;
        }
    }

    /**
     * Same reversal for object arrays, used on the label array.
     */
    private static void reverseRange(Object[] arr, int fromIndex, int toIndex) {
        if (arr == null) return;
        int start = fromIndex < 0 ? 0 : fromIndex;
        int end = Math.min(arr.length, toIndex);
        for (int i = end - 1; i > start; i--, start++) {
            Object temp = arr[i];
            arr[i] = arr[start];
            arr[start] = temp;
        }
    }

    public boolean isHorizontalMode() {
        return horizontalMode;
    }

    /**
     * Divider colour: a fixed tinted colour with the default skin, otherwise the toolboard theme
     * colour at 30% alpha.
     */
    private int getLineColor() {
        return BoardSwitches.defaultSkinActive
                ? NightModeFilter.tintColor(-3354409)
                : SkinColorUtils.withAlpha(
                        SkinManager.getInstance().getToolboardConfig().getThemeColor(), 0.3F);
    }

    /**
     * Label colour: a fixed tinted colour with the default skin, otherwise the theme colour.
     */
    private int getTextColor() {
        return BoardSwitches.defaultSkinActive
                ? NightModeFilter.tintColor(-12828600)
                : SkinManager.getInstance().getToolboardConfig().getThemeColor();
    }

    /**
     * With a custom skin the selected label keeps the normal label colour.
     */
    private int getSelectedTextColor() {
        return BoardSwitches.defaultSkinActive
                ? NightModeFilter.tintColor(-1)
                : getTextColor();
    }

    /**
     * With a custom skin the highlight reuses the divider colour.
     */
    private int getSelectedBgColor() {
        return BoardSwitches.defaultSkinActive
                ? NightModeFilter.tintColor(-11885057)
                : getLineColor();
    }

    /**
     * Body fill: a fixed tinted colour with the default skin, otherwise the primary toolboard
     * colour forced to alpha 255.
     */
    private int getBackgroundColor() {
        return BoardSwitches.defaultSkinActive
                ? NightModeFilter.tintColor(-1)
                : SkinColorUtils.withAlphaValue(
                        SkinManager.getInstance().getToolboardConfig().getPrimaryColor(), 255);
    }

}

/*
 * Draws groups of text items, which may contain inline emoji images loaded from assets, as rounded
 * tiles, and turns touches on those tiles into commits, long-press events or release callbacks.
 * The constructor reads colours and orientation, builds the paints and derives layout metrics from
 * the keyboard view. Callers then add groups and use layoutRow to get row positions. Each item's
 * bounds, read through getBounds, must be set before onDraw or a touch uses them. onTouchEvent
 * records the pressed item on down and dispatches on up; the Callback supplies the display mode
 * and the commend test, and receives clicks and long-press events.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.EmotionAddActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.KeyHint;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YanGridView extends View {

    public static int DEFAULT_COLUMNS = 3;

    /**
     * Receives clicks and long-press events; its getDisplayMode value picks the drawing style and
     * the touch path on every draw and every touch event.
     */
    private Callback<String> listener;
    private int viewHeight;
    public boolean showEmpty;
    private String emptyText;
    private int normalFillColor;
    private int selectedFillColor;
    private int normalStrokeColor;
    private int commendStrokeColor;
    private int commendFillColor;
    private int addIconTint;
    private int textColor;
    private float cornerRadius;
    private float tipSize;
    /**
     * Overwritten in the constructor with scale / 1.5.
     */
    private float emojiScale = 1.5F;

    protected Context context;
    protected TextPaint textPaint;
    private Paint tipPaint;
    protected Paint bitmapPaint;
    public boolean portrait;
    protected Paint headerPaint;
    protected Paint hintPaint;
    protected int emptyTextColor;
    /**
     * Item under the current press. It picks the selected fill colour in onDraw and drawItem, and
     * is cleared after up, cancel or a fired long press.
     */
    private KeyHint selectedItem = null;

    /**
     * Each inner list is one group, in drawing order; onDraw stops at the first null or empty
     * group.
     */
    protected List<List<KeyHint>> groups = new ArrayList<>();
    protected SkinComponents panel;
    protected float scale = 1.0f;
    public int viewWidth;
    public int gridAreaHeight;
    protected boolean hasAdd;
    private int gridMinWidth;
    private int gridHeight;
    public int gridBottom;
    private int minViewWidth;
    /**
     * Set when the long press fires, so that the following ACTION_UP only resets it instead of
     * also clicking.
     */
    private boolean longPressHandled = false;
    private RectF tempRect = new RectF();
    /**
     * Copied with obtain on down, because the framework reuses the original event object;
     * isMovedBeyondSlop measures movement from it.
     */
    private MotionEvent downEvent = null;
    public int rowTop;
    /**
     * The three margins start in unscaled units and are multiplied by scale in
     * updateLayoutMetrics.
     */
    private int verticalMargin = 12;
    private int leftMargin = 9;
    private int topMargin = 12;
    private Bitmap headerBitmap;
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            YanGridView.this.onLongPress();
        }
    };
    /**
     * Divisor for gridMinWidth.
     */
    private int columnCount = 4;

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setHasAdd(boolean hasAdd) {
        this.hasAdd = hasAdd;
    }

    public YanGridView(Context context, SkinComponents panel, Callback<String> listener) {
        super(context);
        this.panel = panel;
        this.context = context;
        this.listener = listener;
        // All pixel sizes below are multiplied by this screen scale.
        scale = ScreenScaler.getMinScale();
        emptyText = context.getResources().getString(R.string.exp_yan_photo_empty);
        cornerRadius = 4 * scale;

        // The default skin gets opaque white tiles; other skins get translucent white so the skin
        // background shows through, with a darker overlay composited for the pressed tile.
        if (BoardSwitches.isDefaultSkinActive()) {
            normalFillColor = NightModeFilter.tintColor(0xFFFFFFFF);
            selectedFillColor = NightModeFilter.tintColor(ColorBlendUtils.compositeOver(0xFFFFFFFF, 0x7FCCD0D7));
        } else {
            normalFillColor = NightModeFilter.tintColor(0x99FFFFFF);
            selectedFillColor = NightModeFilter.tintColor(ColorBlendUtils.compositeOver(0x99FFFFFF, 0x1A000000));
        }
        normalStrokeColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0xFF969CA6, 0.5f));
        commendStrokeColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0xFF3399FF, 0.5f));
        commendFillColor = NightModeFilter.tintColor(0xFF3399FF);
        addIconTint = NightModeFilter.tintColor(0xFF3C4048);
        textColor = NightModeFilter.tintColor(0xFF3C4048);
        tipSize = 38 * scale;

        // Example: at scale 1.5 this is 1.0, so emoji images are drawn at their asset pixel size;
        // at scale 3 they are doubled.
        emojiScale = scale / 1.5F;
        //update the portrait mode
        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        // A floating keyboard counts as portrait whatever the device orientation is.
        portrait = panel.getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT || isFloating;

        initPaints();
        // portrait must be set before this call, because computeGridHeight reads it to pick the
        // grid bottom.
        updateLayoutMetrics();
        loadEmptyTextColor();
    }

    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(32 * scale);

        tipPaint = new Paint();
        tipPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        headerPaint = new Paint();
        headerPaint.setAntiAlias(true);
        headerPaint.setTextSize(32 * scale);


        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(32 * scale);
    }

    /**
     * Reads the keyboard view's current size, so it only gives useful values once that view has
     * been laid out. Example with width 1080 and scale 1: verticalMargin is 12, minViewWidth 1080
     * - 60 = 1020, gridMinWidth (1020 - 60) / 4 = 240.
     */
    public void updateLayoutMetrics() {
        View mainView = panel.getAnimator().getKeyboardView();

        viewWidth = mainView.getWidth();
        viewHeight = mainView.getHeight();
        // Runs before the margins are scaled, so computeGridHeight works with the margin values as
        // they stand at this point and applies scale itself.
        computeGridHeight();
        // The grid area holds three rows.
        gridHeight = gridAreaHeight / 3;
        leftMargin *= scale;
        topMargin *= scale;
        verticalMargin *= scale;
        minViewWidth = mainView.getWidth() - (verticalMargin * 5);
        gridMinWidth = (minViewWidth - (verticalMargin * 5)) / columnCount;
    }

    /**
     * skinType stays 0 when there is no panel or no current panel. For type 34 the bottom is a
     * multiple of the panel view height. Otherwise it is a fraction of the keyboard view height,
     * with integer division first in portrait. Example, portrait, height 600, scale 1: gridBottom
     * = 600 / 6 * 5 = 500, and the area is 500 - (24 + 42 + 40) = 394.
     */
    private void computeGridHeight() {
        SkinComponents local = panel;
        int skinType = 0;
        if (local != null && local.getThemeLoader().getCurrentPanel() != null) {
            skinType = this.panel.getThemeLoader().getCurrentPanel().getKeyboardType();
        }
        if (skinType == 34) {
            if (portrait) {
                gridBottom = (int) (panel.getAnimator().getPanelView().getHeight() * 4.3F);
            } else {
                gridBottom = (int) (panel.getAnimator().getPanelView().getHeight() * 3.0F);
            }

            gridAreaHeight = (int) ((gridBottom - (verticalMargin * 2 + (topMargin * 3.5) + 40d) * scale));
        } else {
            if (portrait) {
                gridBottom = panel.getAnimator().getKeyboardView().getHeight() / 6 * 5;
            } else {
                gridBottom = (int) (panel.getAnimator().getKeyboardView().getHeight() / 6.2F * 5);
            }
            gridAreaHeight = (int) ((gridBottom - (verticalMargin * 2 + (topMargin * 3.5) + 40d) * scale));
        }
    }

    public void addGroup(List<KeyHint> group) {
        groups.add(group);
    }

    public float measureTextWidth(String text) {
        return measureContent(text, null);
    }

    public int getGridHeight() {
        return gridHeight;
    }

    /**
     * Sums segment widths. Segments containing "Emoji:" take the name after the first six
     * characters and read only the PNG header, through inJustDecodeBounds, scaled by emojiScale.
     * Other segments are measured with textPaint at its current size. A missing asset is logged
     * and adds 0.
     */
    private int measureContent(String text, List<String> textSegs) {
        int textLen = 0;
        if (textSegs == null) {
            textSegs = YanPageView.splitEmojiText(text);
        }
        for (String seg : textSegs) {
            if (seg.contains("Emoji:")) {
                String emojiResName = seg.substring(6);
                if (!TextUtils.isEmpty(emojiResName)) {
                    BitmapFactory.Options checkOptions = new BitmapFactory.Options();
                    checkOptions.inJustDecodeBounds = true;
                    String assetsFilePath = "expression/emoji/" + emojiResName + ".png";
                    try (InputStream in = context.getAssets().open(assetsFilePath)) {
                        BitmapFactory.decodeStream(in, null, checkOptions);
                        int resourceWidth = (int) (checkOptions.outWidth * emojiScale);
                        textLen += resourceWidth;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                textLen += (int) (textPaint.measureText(seg));
            }
        }
        return textLen;
    }

    /**
     * Centres the measured content in rect. Example baseline: top 0, height 100, font top -30,
     * bottom 8 gives centreY (100 - 8 - 30) / 2 = 31 and baseline 31 + 30 = 61.
     */
    private void drawContent(Canvas canvas, String text, RectF rect, boolean isAddIcon) {
        if (rect == null) {
            return;
        }
        List<String> textSegs = YanPageView.splitEmojiText(text);
        int textLen = measureContent(text, textSegs);
        float viewLeft = rect.left + (rect.width() - textLen) / 2f;
        //compute baseline to center text vertically
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        float centreY = rect.top + ((rect.bottom - rect.top) -
                fontMetrics.bottom + fontMetrics.top) / 2f;
        float baseline = (int) (centreY - fontMetrics.top);
        int deltaLen = 0;
        // deltaLen advances the x position by each segment drawn so far.
        for (String seg : textSegs) {

            if (seg.contains("Emoji:")) {
                String emojiResName = seg.substring(6);
                if (TextUtils.isEmpty(emojiResName)) {
                    continue;
                }
                Bitmap inBitmap, outBitmap;
                String assetsFilePath = "expression/emoji/" + emojiResName +
                        ".png";
                try (InputStream in = context.getAssets().open(assetsFilePath)) {
                    // Unlike measureContent this decodes the full image, then scales it by
                    // emojiScale and centres it vertically in rect.
                    inBitmap = BitmapFactory.decodeStream(in);
                    int resourceWidth = (int) (inBitmap.getWidth() * emojiScale);
                    int resourceHeight = (int) (inBitmap.getHeight() * emojiScale);
                    outBitmap = Bitmap.createScaledBitmap(inBitmap, resourceWidth, resourceHeight, false);

                    float top = rect.top + (rect.height() - outBitmap.getHeight()) / 2.0f;
                    // The night filter is set on the shared textPaint here and cleared again
                    // before plain text is drawn.
                    textPaint.setColorFilter(NightModeFilter.getColorFilter());
                    canvas.drawBitmap(outBitmap, viewLeft + deltaLen, top, textPaint);
                    deltaLen += outBitmap.getWidth();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Text may use the tile width minus 32*scale of padding.
                float avlForColumn = rect.width() - 32 * scale;
                float currentSegWidth = textPaint.measureText(seg);
                // For add tiles the icon is drawn in place of each text segment.
                if (isAddIcon) {
                    drawAddIcon(canvas, rect);
                } else {
                    textPaint.setColorFilter(null);
                    // When the text would overflow, it is cut with an ellipsis to the available
                    // width and re-centred by its cut width. The method then returns, so later
                    // segments are not drawn.
                    if (deltaLen + currentSegWidth > avlForColumn) {
                        String drawText = TextUtils.ellipsize(seg, textPaint, avlForColumn,
                                TextUtils.TruncateAt.END).toString();
                        float drawLen2 = textPaint.measureText(drawText);
                        viewLeft = rect.left + (rect.width() - drawLen2) / 2;//align the ellipsized text in center
                        canvas.drawText(drawText, viewLeft + deltaLen, baseline, textPaint);
                        return;
                    } else {
                        canvas.drawText(seg, viewLeft + deltaLen, baseline, textPaint);
                    }
                }
                deltaLen += (int) (currentSegWidth);
            }
        }
    }

    /**
     * Decodes the add icon, scales it to 40x40 at the current scale, tints it, and centres it in
     * rect. The two intermediate bitmaps are recycled after drawing.
     */
    private void drawAddIcon(Canvas canvas, RectF rect) {
        bitmapPaint.setColorFilter(NightModeFilter.getColorFilter());
        Bitmap addIconBmp = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_face_panel_add_yan);
        Bitmap scaledBmp = ExpressionBitmapCache.scaleBitmapToSize(addIconBmp, scale, 40, 40);
        Bitmap templateBitmap = BitmapHelper.tintBitmap(scaledBmp, addIconTint);
        float left = rect.left + ((rect.width() - templateBitmap.getWidth()) / 2.0f);
        float top = rect.top + ((rect.height() - templateBitmap.getHeight()) / 2.0f);
        canvas.drawBitmap(templateBitmap, left, top, bitmapPaint);
        BitmapHelper.recycleBitmap(addIconBmp);
        BitmapHelper.recycleBitmap(scaledBmp);
    }

    /**
     * Walks the groups in order, skipping null or empty ones, and returns the first item whose
     * bounds contain the point; no further group is searched after a hit. Returns null when
     * nothing matches or bounds are null.
     */
    private KeyHint findItemAt(float x, float y) {
        KeyHint result = null;
        int groupCount = this.groups.size();
        for (int i = 0; i < groupCount; i++) {
            List<KeyHint> groupCol = this.groups.get(i);
            if (groupCol == null || groupCol.size() == 0) {
                continue;
            }
            if (result != null) {
                return result;
            }
            for (KeyHint item : groupCol) {
                RectF rect = item.getBounds();
                if (rect != null && rect.contains(x, y)) {
                    result = item;
                    break;
                }
            }
        }

        return result;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getVerticalMargin() {
        return verticalMargin;
    }

    public int getGridMinWidth() {
        return gridMinWidth;
    }

    public int getMinViewWidth() {
        return minViewWidth;
    }

    public int getmWidth() {
        return viewWidth;
    }


    /**
     * With no groups, only the empty message is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = this.groups.size();
        if (size == 0) {
            drawEmptyView(canvas);
        } else {
            int index = 0;
            int displayStyle = this.listener.getDisplayMode();
            for (List<KeyHint> itemList : this.groups) {
                if (itemList == null || itemList.isEmpty()) {
                    // A null or empty group ends drawing, so later groups are not painted.
                    return;
                }

                // When the first group holds only the add tile, the empty message is drawn above
                // it.
                if (hasAdd && index == 0 && itemList.size() == 1 && showEmpty) {
                    drawEmptyView(canvas);
                }

                for (KeyHint item : itemList) {
                    RectF rect = item.getBounds();
                    // The half-pixel inset keeps the 1px stroke inside the item bounds.
                    tempRect.set(rect.left + 0.5f, rect.top + 0.5f,
                            rect.right - 0.5f, rect.bottom - 0.5f);
                    // Display mode 0, and the add tile in any mode, gets a plain fill with a grey
                    // outline; other modes go through drawItem for commend styling.
                    if (displayStyle == 0 || item.selected) {
                        int normalColor = (selectedItem != null &&
                                item.equals(selectedItem)) ? selectedFillColor : normalFillColor;
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.setColor(normalColor);
                        canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, textPaint);

                        textPaint.setStyle(Paint.Style.STROKE);
                        textPaint.setColor(normalStrokeColor);
                        textPaint.setStrokeWidth(1);
                        canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, textPaint);
                    } else {
                        drawItem(canvas, item);
                    }
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setColor(textColor);
                    // The item's selected flag marks the add tile, so it is passed as isAddIcon.
                    drawContent(canvas, item.getText(), tempRect, item.selected);

                }

                index++;
            }
        }
    }

    /**
     * A commend item gets a 2px stroke, others 1px, and the rect is inset by half the stroke so it
     * stays within bounds. Every item here is outlined with the commend stroke colour, commend or
     * not.
     */
    private void drawItem(Canvas canvas, KeyHint item) {
        RectF rect = item.getBounds();
        boolean isCommend = listener.isCommend(item.getText());
        float strokeWidth = isCommend ? 2 : 1;
        float delta = strokeWidth / 2;
        tempRect.set(rect.left + delta, rect.top + delta,
                rect.right - delta, rect.bottom - delta);
        int normalColor = (selectedItem != null &&
                item.equals(selectedItem)) ? selectedFillColor : normalFillColor;
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(normalColor);
        canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, textPaint);

        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(commendStrokeColor);
        textPaint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, textPaint);
        // Fills a corner triangle with legs of tipSize along the bottom and right edges, following
        // the rounded corner through an arc of radius cornerRadius - strokeWidth, then draws the
        // tip bitmap flush with the bottom-right corner. Example at scale 1: radius 4 - 2 = 2 and
        // legs of 38.
        if (isCommend) {
            Bitmap tipBmp = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_exp_commend_tips_selected);
            int w = tipBmp.getWidth();
            int h = tipBmp.getHeight();
            Path path = new Path();

            int r = (int) (cornerRadius - strokeWidth);
            path.addArc(new RectF(tempRect.right - 2 * r, tempRect.bottom - 2 * r, tempRect.right, tempRect.bottom), 0, 90);
            path.lineTo(tempRect.right - r, tempRect.bottom);
            path.lineTo(tempRect.right - tipSize, tempRect.bottom);
            path.lineTo(tempRect.right, tempRect.bottom - tipSize);
            path.lineTo(tempRect.right, tempRect.bottom - r);
            path.close();
            tipPaint.setColor(commendFillColor);
            tipPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, tipPaint);
            canvas.drawBitmap(tipBmp, tempRect.right - w, tempRect.bottom - h, tipPaint);
        }
    }

    protected void setEmptyContent(String text, Bitmap emptyBitmap) {
        emptyText = text;
        headerBitmap = emptyBitmap;
    }

    /**
     * Centres the message in a band 370*scale tall at the top of the view. Its width is measured
     * before the text size is set below, so it uses the size from initPaints, which is the same
     * 32*scale.
     */
    private void drawEmptyView(Canvas canvas) {
        float textWidth = headerPaint.measureText(emptyText);
        Paint.FontMetricsInt fontMetrics = headerPaint.getFontMetricsInt();

        //Text:Center vertically
        int headerHeight = (int) (370 * scale);

        int centerY = (headerHeight - fontMetrics.bottom + fontMetrics.top) / 2;
        //shift the baseline slightly down
        int baseline = centerY - fontMetrics.top + (int) (3 * scale);

        headerPaint.setTextSize(32 * scale);
        //fallback position with text only
        float textLeft = (viewWidth - textWidth) / 2;
        headerPaint.setStyle(Paint.Style.FILL);
        headerPaint.setColor(emptyTextColor);
        //text and icon
        int pad = (int) (4 * scale);
        // With an icon, the icon and the text are centred together as one unit, and the text
        // starts after the icon plus pad.
        if (headerBitmap != null) {
            float startOfCombination = (viewWidth - (headerBitmap.getWidth() + textWidth)) / 2;
            float iconTop = (headerHeight - headerBitmap.getHeight()) / 2;
            canvas.drawBitmap(headerBitmap, startOfCombination, iconTop, null);
            textLeft = startOfCombination + headerBitmap.getWidth() + pad;
        }
        canvas.drawText(emptyText, textLeft, baseline, headerPaint);
    }

    /**
     * On the default skin, the resource colour is night-tinted. Otherwise the resource colour is
     * replaced by the toolboard skin's colour when that config exists, and is not tinted.
     */
    protected void loadEmptyTextColor() {
        if (BoardSwitches.defaultSkinActive) {
            emptyTextColor = ContextCompat.getColor(context, R.color.empty_recent_normal);
            emptyTextColor = NightModeFilter.tintColor(emptyTextColor);
        } else {
            emptyTextColor = ContextCompat.getColor(context, R.color.empty_recent_normal);
            ToolboardSkin toolboardConfig = SkinManager.getInstance().getToolboardConfig();
            if (toolboardConfig != null) {
                emptyTextColor = toolboardConfig.getEmptyTextColor();
            }
        }
    }

    /**
     * Runs from the posted runnable. Only an ordinary, non-add item sends event code 1 to the
     * listener and marks the press handled; the pressed item is cleared in both cases.
     */
    private void onLongPress() {
        if (this.groups.size() > 0 && (this.selectedItem != null)) {
            if (!selectedItem.selected) {
                this.listener.onItemEvent(1, this, this.selectedItem.getText());
                longPressHandled = true;
            }
            this.selectedItem = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read on each event, so a mode change between down and up changes which path the up
        // takes.
        int styleIndex = this.listener.getDisplayMode();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downEvent = MotionEvent.obtain(event);
            selectedItem = findItemAt(event.getX(), event.getY());
            // The long press is only scheduled in display mode 0 and when no earlier long press is
            // still waiting for its ACTION_UP.
            if (!longPressHandled && styleIndex == 0) {
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
            invalidate();
            // Returning true on down keeps the later events of this gesture coming to this view.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!longPressHandled) {
                removeCallbacks(longPressRunnable);
            }

            selectedItem = null;
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving farther than the slop cancels the pending long press, but the pressed item is
            // kept.
            if (!longPressHandled && isMovedBeyondSlop(event)) {
                removeCallbacks(longPressRunnable);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // After a fired long press the up only resets the flag, so no click follows it.
            if (!longPressHandled) {
                removeCallbacks(longPressRunnable);

                if (styleIndex == 0) {
                    this.handleClick(event);
                } else {
                    this.handleRelease(event);
                }
                invalidate();
            } else {
                longPressHandled = false;
            }
            downEvent = null;
        }
        return false;
    }

    /**
     * Compares squared distance with 900, so the slop is 30 px. Example: dx 20 and dy 25 give 400
     * + 625 = 1025, which counts as moved. With no down event recorded it always reports moved.
     */
    private boolean isMovedBeyondSlop(MotionEvent currentEvent) {
        if (downEvent != null) {
            int touchSlop = 900;
            int downX = (int) downEvent.getX();
            int downY = (int) downEvent.getY();
            int x = (int) currentEvent.getX();
            int y = (int) currentEvent.getY();
            int deltaX = downX - x;
            int deltaY = downY - y;
            int distanceSquare = (deltaX * deltaX + deltaY * deltaY);
            if (distanceSquare > touchSlop) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Used outside mode 0. Any ordinary item pressed on down is reported to the listener, wherever
     * the finger is lifted.
     */
    private void handleRelease(MotionEvent event) {
        if ((this.selectedItem != null) && (!this.selectedItem.selected)) {
            this.listener.onItemClick(this.selectedItem.getText());
        }
        this.selectedItem = null;
    }

    /**
     * Acts only when the up lands on the same item as the down. The add tile closes the board,
     * logs, and opens EmotionAddActivity. Other items are committed through the expression panel,
     * pushed to recents, and logged with a pair of events chosen by the editor's package name.
     */
    private void handleClick(MotionEvent event) {
        if ((this.selectedItem != null) && (this.selectedItem.equals(findItemAt(event.getX(), event.getY())))) {
            if (selectedItem.selected) {
                ToolboardManager.dismissBoard();
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b295");
                EmotionAddActivity.start(context);
                selectedItem = null;
                return;
            }
            String name = selectedItem.getText();
            this.panel.getExpressionPanel().commitEmojiText(name);
            YanRecentsManager.getInstance(context).push(name);

            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b62");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");

            // Stays empty when there is no EditorInfo, which selects the last logging branch.
            String editorPackageName = "";
            EditorInfo info = ExpressionInputController.getEditorInfo();
            if (info != null) {
                editorPackageName = info.packageName;
            }

            if (ExpressionInputController.isWeixinPackage(editorPackageName)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b135");
            } else if (ExpressionInputController.isQqPackage(editorPackageName)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b138");
            } else {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b141");
            }
        }
        this.selectedItem = null;
    }

    /**
     * rowTop is topMargin, plus index thirds of the grid area, plus verticalMargin times
     * referIndex. Example with topMargin 12, area 394, margin 12: index 0, not last, gives 12 + 0
     * - 12 = 0; index 1, not last, gives 12 + 131 + 0 = 143; index 2, last, gives 12 + 262 + 24 =
     * 298.
     */
    public void layoutRow(boolean isLastRow, int index, int size) {
        int referIndex = isLastRow ? index : index - 1;
        rowTop = topMargin +
                (gridAreaHeight * index) / 3 +
                verticalMargin * referIndex;

        // When the only group holds just the add tile and size is 0, the row is moved down to
        // gridBottom.
        if (hasAdd && size == 0 && CollectionUtils.count(groups) == 1) {
            Iterator<List<KeyHint>> iterator = groups.iterator();
            if (iterator.hasNext() && CollectionUtils.count(iterator.next()) == 1) {
                rowTop = gridBottom;
            }
        }
    }

    /**
     * getDisplayMode 0 selects plain tiles with tap-to-commit and long press; other values select
     * commend styling and release callbacks. onItemEvent receives code 1 from the long press, with
     * this view.
     */
    public static abstract interface Callback<T> {
        public abstract boolean isCommend(T paramT);

        public abstract void onItemClick(T paramT);

        public abstract void onItemEvent(int paramInt, View paramView, T paramT);

        public abstract int getDisplayMode();
    }
}

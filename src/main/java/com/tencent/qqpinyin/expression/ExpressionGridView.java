/*
 * Draws a grid of expression cells and turns touches on them into commits or callbacks; each cell
 * is a rounded rectangle with centered text that may mix plain characters and emoji images loaded
 * from assets. The constructor picks colors, reads the screen scale and orientation, then sizes
 * the layout from the keyboard view. Rows and their cell bounds come from outside through addRow
 * and are read by onDraw and findItemAt. The callback's getMode chooses between two modes: a click
 * mode with plain borders, long press and a direct commit of the text, and another mode that
 * outlines each cell, marks recommended ones with a corner triangle and reports releases through
 * onItemTapped. Touch state is held in pressedItem, downEvent and longPressFired, which
 * onTouchEvent and the delayed long-press runnable share.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.KeyHint;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.ColorBlendUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情格子面板控件
 */
public class ExpressionGridView extends View {

    /**
     * Width of the keyboard view, captured in computeLayout; drawEmptyText centers its message
     * across it.
     */
    public int viewWidth;
    public int contentHeight; // 内容高度
    /**
     * Derived in computeCellSize from contentHeight minus the scaled margin sum; divided by 3 to
     * give rowHeight and also used by updateRowTop.
     */
    public int cellHeight; // 三行格子区域的总高度
    /**
     * Must be set before computeLayout runs, because computeCellSize picks its height factor from
     * it.
     */
    public boolean portrait; // 竖屏或浮动

    public static int defaultColumns = 3;
    protected Paint paint;
    /**
     * When true, onDraw shows only the empty message even if rows are present.
     */
    protected boolean suspended;

    /**
     * Output of updateRowTop, read directly by callers.
     */
    public int rowTop;
    private int rowHeight;
    private Paint pathPaint;
    private int textColor;
    private int emptyTextColor;

    private int columnCount = 4;
    /**
     * Margins start as unscaled pixel counts until computeLayout multiplies them by scale in
     * place.
     */
    private int verticalMargin = 12;
    private int leftMargin = 9;
    private int topMargin = 12;

    private int minViewWidth;
    private int gridMinWidth;

    protected Context context;
    /**
     * Cell under the finger from ACTION_DOWN; it is drawn with selectedBgColor and cleared on
     * release, cancel or long press.
     */
    private KeyHint pressedItem = null;
    private int normalBgColor; // 正常情况下的背景颜色
    private int selectedBgColor; // 按下状态下的背景颜色
    private int borderColor; // 正常情况下的边框颜色
    private int selectedBorderColor; // 按下状态下的边框颜色
    private int tipColor; // 提示图标的颜色
    private float cornerRadius; // 圆角半径
    private float tipSize; // 提示图标的大小

    /**
     * Each inner list is one row of cells. Cells need bounds before drawing, because onDraw reads
     * getBounds without a null check, while findItemAt skips null bounds.
     */
    protected List<List<KeyHint>> rows = new ArrayList<>();
    private float scale = 1.0F; // 缩放比例
    /**
     * Emoji bitmaps are scaled by this factor both when measuring and when drawing, so the
     * centered width matches what is painted.
     */
    private float emojiScale = 1.5F;

    /**
     * Set by onLongPress so that the following ACTION_UP only clears it instead of also clicking.
     */
    private boolean longPressFired = false;

    protected String emptyText = "「 没有推荐颜文字喔 」"; // 没有推荐颜文字时的提示文字

    /**
     * Scratch rectangle reused for every cell; drawItem overwrites it with its own inset, and the
     * text is then centered in whichever inset was set last.
     */
    private RectF cellRect = new RectF(); // 格子绘制区域
    /**
     * Copy of the last ACTION_DOWN, kept so isMoved can measure distance from it; obtain is needed
     * because the framework recycles the original event.
     */
    private MotionEvent downEvent = null;

    protected SkinComponents host;
    private ItemCallback<String> callback;

    /**
     * Posted with the long-press timeout on ACTION_DOWN and removed on cancel, on a large move or
     * on an early release, so it runs only while the finger stays down.
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            onLongPress();
        }
    };

    public ExpressionGridView(Context context, SkinComponents host, int columnCount,
            ItemCallback<String> callback) {
        super(context);

        this.host = host;
        this.context = context;
        this.callback = callback;

        // Screen scale drives text size, corner radius, tip size and margins; with a scale of 1.5,
        // emojiScale becomes 1.0 and emoji keep their asset size.
        scale = ScreenScaler.getMinScale();
        emojiScale = scale / 1.5f;

        // The default skin uses opaque white cells; other skins use translucent white, and the
        // pressed color is translucent black composited over it.
        if (BoardSwitches.isDefaultSkinActive()) {

            this.normalBgColor = NightModeFilter.tintColor(0xffffffff); // 纯白色
            this.selectedBgColor = NightModeFilter
                    .tintColor(ColorBlendUtils.compositeOver(0xffffffff, 0x7FCCD0D7));
        } else {

            int pinnedDocBtnNormalBgColor = 0x99FFFFFF;
            int pinnedDocBtnPressedBgColor = 0x1A000000;

            this.normalBgColor = NightModeFilter.tintColor(pinnedDocBtnNormalBgColor);
            this.selectedBgColor = NightModeFilter
                    .tintColor(ColorBlendUtils.compositeOver(pinnedDocBtnNormalBgColor, pinnedDocBtnPressedBgColor));
        }

        // Border colors are the stroke gray and the recommend blue at half alpha, each passed
        // through the night-mode tint.
        int pinnedDocBtnNormalStrokeColor = 0xFF969CA6;
        this.borderColor = NightModeFilter.tintColor(
                ColorBlendUtils.multiplyAlpha(pinnedDocBtnNormalStrokeColor, 0.5f));
        int emojiRecommendColor = 0xFF3399FF;
        this.selectedBorderColor = NightModeFilter
                .tintColor(ColorBlendUtils.multiplyAlpha(emojiRecommendColor, 0.5f));

        tipColor = NightModeFilter.tintColor(emojiRecommendColor);

        cornerRadius = 4.0F * scale;

        tipSize = 38.0F * scale;

        // A floating keyboard counts as portrait for sizing.
        boolean isFullKeyboard = FloatingKeyboardController.isFloatingEnabled();
        portrait = host.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT
                || isFullKeyboard;

        // Order matters: the paint must exist before any measuring, and computeLayout reads the
        // portrait flag set just above.
        initPaints();
        computeLayout();
        loadColors();
    }

    protected void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(32.0F * scale);

        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
    }

    /**
     * Reads the keyboard view's current width, so before that view is laid out the width is 0 and
     * the derived widths go negative (-60 and -30 with margins of 12). Example at scale 1 and
     * width 1080: minViewWidth = 1080 - 60 = 1020, gridMinWidth = (1020 - 60) / 4 = 240.
     */
    public void computeLayout() {
        View mainView = host.getAnimator().getKeyboardView();
        viewWidth = mainView.getWidth();

        // Runs before the margins are scaled, so computeCellSize sees the raw margins of 12 and
        // scales their sum itself.
        computeCellSize();
        rowHeight = cellHeight / 3;

        leftMargin *= scale;
        topMargin *= scale;
        verticalMargin *= scale;

        minViewWidth = mainView.getWidth() - verticalMargin * 5;
        gridMinWidth = (minViewWidth - verticalMargin * 5) / columnCount;
    }

    /**
     * 计算每一行的top距离
     * 
     * @param delta
     * @param rowIndex
     */
    public void updateRowTop(boolean delta, int rowIndex) {
        // Passing delta as true counts one more vertical gap per row. Example with cellHeight 300,
        // topMargin and verticalMargin 12, rowIndex 2: delta false gives 200 + 12 + 12 = 224, and
        // delta true gives 200 + 12 + 24 = 236.
        int i = delta ? rowIndex : rowIndex - 1;
        rowTop = ((cellHeight * rowIndex) / 3) + topMargin + verticalMargin * i;
    }

    private void computeCellSize() {
        int styleId = 0;
        // Without a host or a current panel, the style stays 0 and the ordinary branch applies.
        if (host != null && host.getThemeLoader().getCurrentPanel() != null) {
            styleId = host.getThemeLoader().getCurrentPanel().getKeyboardType();
        }
        // Keyboard type 34 makes the content several times the keyboard view's height; every other
        // type uses about five sixths of it.
        if (styleId == 34) {
            if (portrait) {
                contentHeight = (int) (4.3F * host.getAnimator().getKeyboardView().getHeight());
            } else {
                contentHeight = (int) (3f * host.getAnimator().getKeyboardView().getHeight());
            }
            cellHeight = (int) (contentHeight
                    - (verticalMargin * 2 + topMargin * 3.5 + 40.0) * scale);
        } else {
            if (portrait) {
                // Integer math: a height of 600 gives 600 / 6 * 5 = 500; landscape divides by 6.2
                // instead, giving 483 after truncation.
                contentHeight = host.getAnimator().getKeyboardView().getHeight() * 1 / 6 * 5;
            } else {
                contentHeight = (int) (host.getAnimator().getKeyboardView().getHeight() * 1 / 6.2f
                        * 5);
            }
            // With raw margins of 12, the subtracted amount is (24 + 42 + 40) * scale, so 500
            // becomes 394 at scale 1 and rowHeight becomes 394 / 3 = 131.
            cellHeight = (int) (contentHeight
                    - (verticalMargin * 2 + topMargin * 3.5 + 40.0) * scale);
        }
    }

    /**
     * 添加一行
     * 
     * @param items
     *            行里每一格的文字
     */
    public void addRow(List<KeyHint> items) {

        // The list is stored as given; rows are drawn and hit tested in insertion order.
        rows.add(items);
    }

    public float measureText(String str) {
        return measureWidth(str, null);
    }

    /**
     * Sums the widths of the pieces from YanPageView.splitEmojiText. A piece containing the Emoji:
     * marker uses the characters after index 6 as an asset name and adds that PNG's width times
     * emojiScale, decoding bounds only. Any other piece adds the paint's text width. A missing
     * asset is logged and adds nothing, and the running total is truncated to int at each step.
     */
    private int measureWidth(String str, List<String> s) {
        List<String> sList = null;
        if (s == null) {
            sList = YanPageView.splitEmojiText(str);
        } else {
            sList = s;
        }
        int width = 0;
        for (String i : sList) {
            if (i.contains("Emoji:")) {
                String emojiName = i.substring(6);
                if (!TextUtils.isEmpty(emojiName)) {
                    String strFileName = "expression/emoji/" + emojiName + ".png";
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try (InputStream is = context.getAssets().open(strFileName)) {
                        BitmapFactory.decodeStream(is, null, options);
                        int w = (int) (options.outWidth * emojiScale);
                        width += w;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                width = (int) (width + paint.measureText(i));
            }
        }
        return width;
    }

    /**
     * Height of one row, a third of cellHeight.
     */
    public int getGridHeight() {

        return rowHeight;
    }

    /**
     * 画文字,自动处理emoji
     * 
     * @param canvas
     * @param str
     * @param seg
     */
    private void drawTextWithEmoji(Canvas canvas, String str, RectF seg) {
        // Without bounds nothing is drawn.
        if (null == seg) {
            return;
        }

        List<String> sList = YanPageView.splitEmojiText(str);
        // Passing the already split list avoids splitting twice; the measured width then centers
        // the whole run horizontally.
        int width = measureWidth(str, sList);
        float x = seg.left + (seg.width() - width) / 2;

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Baseline that centers the font's top-to-bottom box vertically. Example: top 0, height
        // 100, metrics.top -30, metrics.bottom 8 gives (100 - 8 - 30) / 2 + 30 = 61.
        float y = (int) (seg.top + (seg.bottom - seg.top - metrics.bottom + metrics.top) / 2
                - metrics.top);
        int offset = 0;
        for (String i : sList) {

            if (i.contains("Emoji:")) {

                String emojiName = i.substring(6);
                if (!TextUtils.isEmpty(emojiName)) {

                    String strFileName = "expression/emoji/" + emojiName + ".png";
                    try (InputStream ios = context.getAssets().open(strFileName)) {

                        // Each emoji is decoded and scaled on every draw, centered vertically on
                        // its own height, and advances the pen by its scaled width.
                        Bitmap bitmap = BitmapFactory.decodeStream(ios);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                                (int) (bitmap.getWidth() * emojiScale),
                                (int) (bitmap.getHeight() * emojiScale), false);
                        float y2 = seg.top + (seg.height() - scaledBitmap.getHeight()) / 2;

                        // The night-mode color filter applies to emoji bitmaps only; it is cleared
                        // for text so the glyphs keep textColor.
                        paint.setColorFilter(NightModeFilter.getColorFilter());
                        canvas.drawBitmap(scaledBitmap, x + offset, y2, paint);
                        offset += scaledBitmap.getWidth();

                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            } else {

                paint.setColorFilter(null);
                canvas.drawText(i, x + offset, y, paint);
                offset += paint.measureText(i);
            }

        }
    }

    /**
     * Scans rows in order and returns the first cell whose bounds contain the point. The hit is
     * returned once the next non-empty row is reached, or after the loop ends. Null or empty rows
     * are skipped, and null means no cell was hit.
     */
    private KeyHint findItemAt(float x, float y) {
        KeyHint resItem = null;
        int rowCount = this.rows.size();
        for (int i = 0; i < rowCount; i++) {
            List<KeyHint> row = this.rows.get(i);
            if (row == null || row.size() == 0) {
                continue;
            }
            if (resItem != null) {
                return resItem;
            }
            for (KeyHint item : row) {
                RectF bounds = item.getBounds();
                if (bounds != null && bounds.contains(x, y)) {
                    resItem = item;
                    break;
                }
            }
        }
        return resItem;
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
        return this.viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no rows, or while suspended, the message is drawn instead of cells.
        if (rows.size() == 0 || suspended) {
            drawEmptyText(canvas);
            return;
        }

        int mode = callback.getMode();

        for (List<KeyHint> row : rows) { // 行
            // Rows after the first null or empty row are never drawn, though findItemAt still
            // searches them.
            if (row == null || row.isEmpty()) { // 遇到空行则停止绘制
                break;
            }
            for (KeyHint cell : row) { // 每列
                RectF bounds = cell.getBounds();
                // 每边缩小0.5像素
                cellRect.set(bounds.left + .5f, bounds.top + .5f, bounds.right - .5f,
                        bounds.bottom - .5f);

                // Click mode insets cells by half a pixel so the 1px gray stroke stays inside the
                // bounds.
                if (mode == 0) {
                    /**
                     * 1. 背景、边框
                     */
                    int bgColor = (pressedItem != null && cell.equals(pressedItem)) ? selectedBgColor
                            : normalBgColor;
                    paint.setStyle(Style.FILL);
                    paint.setColor(bgColor);
                    canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);

                    paint.setStyle(Style.STROKE);
                    paint.setColor(borderColor);
                    paint.setStrokeWidth(1);
                    canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);
                } else {

                    drawItem(canvas, cell); // 画每个表情格子
                }

                /**
                 * 2. 文字, 处理emoji
                 */
                paint.setStyle(Style.FILL);
                paint.setColor(textColor);
                // Text is centered in cellRect, which drawItem may have inset differently.
                drawTextWithEmoji(canvas, cell.getText(), cellRect);
            }
        }
    }

    /**
     * 画每个表情格子（包括背景、边框及推荐提示图标）
     *
     * @param canvas
     * @param cell
     */
    private void drawItem(Canvas canvas, KeyHint cell) {
        RectF bounds = cell.getBounds();
        boolean recommended = callback.isRecommended(cell.getText());
        // 缩小1/2线宽
        float sw = recommended ? 2.0f : 1.0f; // 描边线宽
        // Insets by half the stroke width so the stroke stays within the cell: 1px for recommended
        // cells with a 2px stroke, 0.5px otherwise.
        float offset = sw / 2;
        cellRect.set(bounds.left + offset, bounds.top + offset, bounds.right - offset,
                bounds.bottom - offset);
        /**
         * 1. 背景、边框
         */
        int bgColor = (pressedItem != null && cell.equals(pressedItem)) ? selectedBgColor
                : normalBgColor;
        paint.setStyle(Style.FILL);
        paint.setColor(bgColor);
        canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);

        paint.setStyle(Style.STROKE);
        // In this mode every cell gets the blue outline, and recommended cells get it twice as
        // wide.
        paint.setColor(selectedBorderColor);
        paint.setStrokeWidth(sw);
        canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);

        /**
         * 2. 角上小三角
         */
        if (recommended) {
            // The icon bitmap is decoded from resources on each draw of each recommended cell.
            Bitmap bmp = android.graphics.BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_exp_commend_tips_selected);

            int bmpW = bmp.getWidth(); // 小图标的尺寸
            int bmpH = bmp.getHeight();

            // Radius of the corner arc, the corner radius less the stroke; at scale 1 with a 2px
            // stroke it is 4 - 2 = 2.
            int iSW = (int) ((cornerRadius - sw)); // 调整弧度与线宽
            Path path = new Path();
            // The path follows the rounded bottom-right corner, runs left along the bottom edge to
            // tipSize from the corner, goes diagonally up to the right edge at tipSize above the
            // bottom, and closes back down, giving a filled triangle with a rounded tip.
            path.addArc(new RectF(cellRect.right - iSW * 2, cellRect.bottom - iSW * 2, cellRect.right,
                    cellRect.bottom), 0.0F, 90.0F);

            path.lineTo(cellRect.right - iSW, cellRect.bottom);
            path.lineTo(cellRect.right - tipSize, cellRect.bottom);
            path.lineTo(cellRect.right, cellRect.bottom - tipSize);
            path.lineTo(cellRect.right, cellRect.bottom - iSW);
            path.close();

            pathPaint.setColor(tipColor);
            pathPaint.setStyle(Style.FILL);
            canvas.drawPath(path, pathPaint);

            // The icon sits flush with the bottom-right corner, drawn over the triangle.
            canvas.drawBitmap(bmp, cellRect.right - bmpW, cellRect.bottom - bmpH, pathPaint);
        }

    }

    /**
     * Replaces the message drawn when there are no rows or the view is suspended.
     */
    protected void setEmptyTextStr(String str) {

        emptyText = str;
    }

    private void drawEmptyText(Canvas canvas) {
        float width = paint.measureText(emptyText);
        // Centered horizontally across viewWidth. Vertically it is centered in the height of three
        // rows plus the margin sum, using the font metrics the same way as drawTextWithEmoji.
        float x = (viewWidth - width) / 2;
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // 垂直居中
        int y = (int) ((rowHeight * 3 + (verticalMargin * 2 + topMargin * 3.5)
                - metrics.bottom - metrics.top) / 2);
        paint.setStyle(Style.FILL);
        paint.setColor(emptyTextColor);
        canvas.drawText(emptyText, x, y, paint);
    }

    private void loadColors() {

        textColor = NightModeFilter.tintColor(0xff3c4048); // 表情文字颜色

        // With a third-party skin and no toolboard config, emptyTextColor stays 0, which is fully
        // transparent.
        if (BoardSwitches.defaultSkinActive) { // 自有皮肤

            emptyTextColor = NightModeFilter
                    .tintColor(ContextCompat.getColor(context, R.color.empty_recent_normal));
        } else { // 第三方皮肤

            ToolboardSkin skin = SkinManager.getInstance().getToolboardConfig();
            if (skin != null) {
                emptyTextColor = skin.getEmptyTextColor();
            }
        }
    }

    /**
     * Runs on the UI thread through postDelayed. Clearing pressedItem drops the highlight on the
     * next redraw and keeps the coming release from committing.
     */
    private void onLongPress() {

        if (rows.size() > 0) {
            longPressFired = true;
            if (pressedItem != null) {
                callback.onItemAction(2, this, pressedItem.getText());
            }
            pressedItem = null;
        }
    }

    /**
     * 触摸
     * 
     * @param event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The mode is read on every event, so a mode change mid-gesture affects later events.
        int mode = callback.getMode();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downEvent = MotionEvent.obtain(event);
            pressedItem = findItemAt(event.getX(), event.getY());
            // 需要长按
            if (!longPressFired && mode == 0) {
                // Long press is armed only in click mode, and not while an earlier long press's
                // flag is still set.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
            invalidate();
            // Consuming ACTION_DOWN makes the view receive the rest of the gesture.
            return true; // all event
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!longPressFired) {
                removeCallbacks(longPressRunnable);
            }
            pressedItem = null;
            invalidate();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving more than 30px cancels the pending long press, but pressedItem remains and
            // the release is still judged by position.
            if (!longPressFired && isMoved(event)) {
                removeCallbacks(longPressRunnable);
            }
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // After a long press the release only resets the flag; no click or tap is sent.
            if (longPressFired) {
                longPressFired = false;
            } else {
                removeCallbacks(longPressRunnable);
                // Click mode needs the finger to lift on the same cell; the other mode reports the
                // pressed cell wherever the finger lifts.
                if (mode == 0) {
                    onItemClicked(event);
                } else {
                    onItemReleased(event);
                }
                invalidate();
            }
            downEvent = null;
        }
        // ACTION_UP and any other action return false.
        return false;
    }

    /**
     * 移动距离是否超过30像素
     * 
     * @param event
     *            当前事件
     * @return true:已经移动;false:未移动
     */
    private boolean isMoved(MotionEvent event) {

        // Compares the squared distance with 900, that is 30 pixels, without taking a square root.
        // Example: dx 20 and dy 25 give 400 + 625 = 1025, so the touch has moved. Without a
        // recorded down event, any move counts.
        if (downEvent != null) {
            int downX = (int) downEvent.getX();
            int downY = (int) downEvent.getY();
            int moveX = (int) event.getX();
            int moveY = (int) event.getY();
            int dx = downX - moveX;
            int dy = downY - moveY;
            return dx * dx + dy * dy > 900;
        }
        return true;
    }

    private void onItemReleased(MotionEvent event) {

        // Reports the cell pressed on ACTION_DOWN; the release position is not consulted.
        if (pressedItem != null) {
            callback.onItemTapped(pressedItem.getText());
        }
        pressedItem = null;
    }

    private void onItemClicked(MotionEvent event) {
        if (pressedItem != null) {
            // Press and release must hit the same cell, so sliding off the cell cancels the
            // commit.
            if (pressedItem.equals(findItemAt(event.getX(), event.getY()))) {
                String item = pressedItem.getText();
                // Commits the text, records it in the recents list, then logs usage events.
                host.getExpressionPanel().commitEmojiText(item);

                /** * 处理最近使用颜文字 ** */
                YanRecentsManager manager = YanRecentsManager.getInstance(context);
                manager.push(item);

                PingbackLogger.getInstance(
                        QQPYInputMethodApplication.getApplictionContext()).log("b62");

                PingbackLogger.getInstance(
                        QQPYInputMethodApplication.getApplictionContext())
                        .log("b132");
                // 按当前应用分别统计
                EditorInfo ei = ExpressionInputController.getEditorInfo();
                // When no editor info is available, the package name stays empty and falls through
                // to the last branch.
                String pkgName = "";
                if (ei != null) {
                    pkgName = ei.packageName;
                }
                // Logs a different pair of events depending on which app's editor is active.
                if (ExpressionInputController.isWeixinPackage(pkgName)) {
                    PingbackLogger.getInstance(
                            QQPYInputMethodApplication.getApplictionContext())
                            .log("b133");
                    PingbackLogger.getInstance(
                            QQPYInputMethodApplication.getApplictionContext())
                            .log("b135");
                } else if (ExpressionInputController.isQqPackage(pkgName)) {
                    PingbackLogger.getInstance(
                            QQPYInputMethodApplication.getApplictionContext())
                            .log("b136");
                    PingbackLogger.getInstance(
                            QQPYInputMethodApplication.getApplictionContext())
                            .log("b138");
                } else {
                    PingbackLogger.getInstance(
                            QQPYInputMethodApplication.getApplictionContext())
                            .log("b139");
                    PingbackLogger.getInstance(
                            QQPYInputMethodApplication.getApplictionContext())
                            .log("b141");
                }
            }
        }
        // Cleared whether or not a commit happened.
        pressedItem = null;
    }

    /**
     * 表情面板点击的回调接口
     * 
     */
    public static interface ItemCallback<T> {

        /**
         * 查询当前的交互模式
         * 
         * @return 0: 点击模式; 其他值: 非点击模式
         */
        int getMode();

        /**
         * @param description
         *            字符串描述信息
         * @return 是否是推荐表情。
         * @desc 调用场景： 在{@link ExpressionGridView#drawItem}
         */
        boolean isRecommended(T description);

        /**
         * 表情点击事件的回调函数
         * 
         * @param item
         *            点击的的表情描述信息
         */
        void onItemTapped(T item);

        /**
         * 表情面板交互的回调接口
         * 
         * @param action
         *            交互类型, 长按某一个表情时为 2
         * @param view
         *            产生事件的 ExpressionGridView 对象。
         * @param item
         *            点击的的表情描述信息。
         * 
         * @desc 用户长按表情时的回调接口。
         */
        void onItemAction(int action, View view, T item);
    }

}

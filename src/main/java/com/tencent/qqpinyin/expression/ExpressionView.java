/*
 * Draws a panel of tappable text items as nine-patch tiles, each label centred in its tile and
 * able to embed emoji images taken from assets. The constructor fixes the panel height, inner
 * height and cell sizes from the skin's content or bottom view and the smaller skin scale factor.
 * Callers fill `rows` through addRow, and each region supplies its own bounds. onDraw repaints
 * every region, using the pressed background for the item that onTouchEvent recorded on
 * ACTION_DOWN. On ACTION_UP over that same item, the label is committed through the expression
 * manager, pushed to the recents list and counted in pingback stats; with no rows, a centred
 * placeholder sentence is drawn instead.
 */
package com.tencent.qqpinyin.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.HintRegion;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.report.sogou.CategoryStats;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class ExpressionView extends View {
    private Paint paint;
    /**
     * padding, gap and topPadding start as unscaled units and become pixels once the constructor
     * multiplies them by density.
     */
    private int padding = 12;
    private int cellHeight;
    private int contentWidth;
    private int gap = 9;
    private int topPadding = 12;
    /**
     * Region found under the finger on ACTION_DOWN, cleared on ACTION_UP or ACTION_CANCEL; onDraw
     * compares each region to it with equals to choose the pressed background.
     */
    private HintRegion pressedItem = null;
    private int textColor;
    private int emptyTextColor;
    private Context context;
    /**
     * One inner list per row, appended by addRow; the lists are kept by reference, so later
     * changes to them appear on the next draw.
     */
    private List<List<HintRegion>> rows = new ArrayList<List<HintRegion>>();
    private float density = 1.0f;
    /**
     * Decoded once in the constructor; each cell picks one by pressed state and night skin, then
     * draws it as a nine-patch.
     */
    private Bitmap bgNormal, bgNightNormal,bgPressed,bgNightPressed;
    private int cellWidth, columnCount = 4;
    /**
     * density / 1.5, so at density 1.5 emoji assets keep their native size and at density 3 they
     * are drawn at double size.
     */
    private float emojiScale = 1.5f;
    public int innerHeight;
    public static int ROW_COUNT = 3;

    public boolean portrait;

    /*
     * 控工具盘宽度
     */
    public int viewWidth;
    public int panelHeight;
    protected SkinHost skin;
    public int indicatorX;

    public ExpressionView(Context context, SkinHost skin) {
        super(context);
        this.skin = skin;
        this.context = context;

        // The smaller of the two skin scale factors is used so scaled sizes fit both axes.
        this.density = Math.min(ImeSkinController.scaleWidth,
                ImeSkinController.scaleHeight);
        emojiScale = density / 1.5f;

        boolean floatingEnable = FloatingKeyboardController
                .isFloatingEnabled();
        // Orientation value 1 is portrait; a floating keyboard is also laid out as portrait.
        portrait = (this.context.getResources().getConfiguration().orientation == 1)
                || floatingEnable;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // For example, density 2 gives a 64-pixel text size, which is also used for the
        // empty-state text.
        paint.setTextSize((32 * density));

        bgNormal = BitmapFactory.decodeResource(getResources(),
                R.drawable.yan_bg);
        bgNightNormal = BitmapFactory.decodeResource(getResources(),
                R.drawable.yan_night_bg);
        bgPressed = BitmapFactory.decodeResource(getResources(),
                R.drawable.yan_bg_press);
        bgNightPressed = BitmapFactory.decodeResource(getResources(),
                R.drawable.yan_night_bg_press);

        View ctv = skin.getViewManager().getContentView();

        viewWidth = ctv.getWidth();

        int layoutType = 0;
        if (skin != null && skin.getLayoutManager().getCurrentLayout() != null) {
            layoutType = skin.getLayoutManager().getCurrentLayout().getType();
        }
        // Layout type 34 in portrait bases the height on the bottom view times 4.3; every other
        // case uses five sixths of the content view height.
        if (layoutType == 34) {
            if (portrait) {
                panelHeight = (int) (skin.getViewManager().getBottomView()
                        .getHeight() * 4.3f);
            } else {
                panelHeight = (int) (skin.getViewManager().getContentView()
                        .getHeight() * 1 / 6.2f * 5.0f);
            }
            innerHeight = (int) (panelHeight - (padding * 2 + topPadding * 3.5 + (double) 40) * density);
        } else {


            if (portrait) {
                // Integer arithmetic divides before multiplying, so a 601-pixel content view gives
                // 601 / 6 = 100 and then 500.
                panelHeight = skin.getViewManager().getContentView().getHeight() * 1 / 6 * 5;
            } else {
                panelHeight = (int) (skin.getViewManager().getContentView().getHeight() * 1 / 6.2f * 5.0f);
            }

        }
        // Uses padding and topPadding before they are scaled, multiplying the sum by density once:
        // (24 + 42 + 40) × 2 = 212, so a 500-pixel panel gives 288 and cellHeight 96. It must stay
        // ahead of the scaling lines below or density would be applied twice.
        innerHeight = (int) (panelHeight - (padding * 2 + topPadding * 3.5 + (double) 40) * density);
        cellHeight = innerHeight / 3;
        // Compound assignment truncates back to int, so 9 × 1.5 gives 13.
        gap *= density;
        topPadding *= density;
        padding *= density;
        // With a width of 1080 and a padding of 24, contentWidth is 960 and cellWidth is (960 −
        // 120) / 4 = 210.
        contentWidth = ctv.getWidth() - padding * 5;
        cellWidth = (contentWidth - padding * 5) / columnCount;

    }

    /**
     * Only stores indicatorX in the public field. For example, innerHeight 288, rowIndex 2, left
     * true and padding and topPadding both 24 give height 192, offset 216 and indicatorX 2 × 24 +
     * 216 = 264.
     */
    public final void setIndicatorPosition(boolean left, int rowIndex) {

        int leftIndex = left ? rowIndex : rowIndex - 1;
        final int height = (innerHeight * rowIndex) / 3;
        int offset = (height + topPadding);
        indicatorX = leftIndex * padding + offset;
    }

    /**
     * Does not call invalidate, so callers must trigger a redraw themselves.
     */
    public final void addRow(List<HintRegion> regions) {
        rows.add(regions);
    }




    /**
     * Passing null makes measureMixedWidth split the text itself; emoji segments count at their
     * scaled image width.
     */
    public final float measureText(String text) {
        return measureMixedWidth(text, null);

    }

    public final int getCellHeight() {
        return cellHeight;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colours are re-read on every draw, so skin and night-mode changes take effect
        // without rebuilding the view.
        if (SkinPanelState.isNightSkin()) {
            textColor = context.getResources().getColor(
                    R.color.yan_text_night_skin_color);
        } else {
            textColor = context.getResources().getColor(R.color.yan_text_color);
        }
        textColor = NightMode.applyToColor(textColor);
        ToolboardStyle toolBoardSkin = SkinManager.getInstance().getToolboardSkin();
        if (toolBoardSkin != null) {
            // When no toolboard skin is present, emptyTextColor keeps its previous value, which is
            // 0 until first set.
            this.emptyTextColor = toolBoardSkin.getCoverColor();
        }
        int rowCount = rows.size();
        if (rowCount == 0) {
            String emptyText = "「 您还没有使用过颜文字喔 」";
            float emptyTextWidth = paint.measureText(emptyText);
            float x = (viewWidth - emptyTextWidth) / 2;
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // Centres the text vertically in a band of height cellHeight × 3 + 2 × padding +
            // topPadding. The baseline is (band − (bottom − top)) / 2 − top, and top is negative,
            // so this moves the baseline down.
            int baseline = (cellHeight * 3 + padding * 2 + topPadding - fontMetrics.bottom + fontMetrics.top) / 2
                    - fontMetrics.top;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(this.emptyTextColor);
            canvas.drawText(emptyText, x, baseline, paint);

            return;
        }
        for (int index = 0; index < rowCount; ++index) {
            List<HintRegion> regions = rows.get(index);
            // Reaching a null or empty row ends drawing entirely, so rows after it are not
            // painted.
            if (regions == null || regions.size() == 0) {
                return;
            }
            int size = regions.size();
            for (int index2 = 0; index2 < size; ++index2) {
                HintRegion region = regions.get(index2);
                RectF rectF = region.getBounds();
                Bitmap bitmap;
                if (pressedItem != null && region.equals(pressedItem)) {
                    if (SkinPanelState.isNightSkin()) {
                        bitmap = bgNightPressed;
                    } else {
                        bitmap = bgPressed;
                    }

                } else {
                    if (SkinPanelState.isNightSkin()) {
                        bitmap = bgNightNormal;
                    } else {
                        bitmap = bgNormal;
                    }
                }
                if (null != bitmap && !bitmap.isRecycled()) {
                    // A new NinePatch and Paint are built for every cell on every draw, using the
                    // chunk stored in the decoded bitmap; the NightMode colour filter tints the
                    // tile.
                    NinePatch ninePatch = new NinePatch(bitmap,
                            bitmap.getNinePatchChunk(), null);
                    Paint ppp = new Paint();
                    ppp.setColorFilter(NightMode.getColorFilter());
                    ninePatch.setPaint(ppp);
                    ninePatch.draw(canvas, rectF);
                }
                paint.setStyle(Paint.Style.FILL);

                paint.setColor(textColor);
                String text = region.getLabel();
                drawMixedText(canvas, text, rectF);
            }
        }

    }

    /**
     * Sums segment widths into an int. An emoji segment decodes only the bounds of
     * expression/emoji/<name>.png and adds outWidth × emojiScale, while a text segment adds the
     * paint width, truncated at each step. A missing asset logs the exception and adds nothing.
     */
    private int measureMixedWidth(String text, List<String> textList) {
        int width = 0;
        List<String> list = (textList == null ? splitEmojiText(text)
                : textList);
        for (String str : list) {
            if (str.contains("Emoji:")) {
                str = str.substring("Emoji:".length());
                if (!TextUtils.isEmpty(str)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    str = "expression/emoji/" + str + ".png";
                    InputStream inStream = null;
                    try {
                        inStream = context.getAssets().open(str);
                        BitmapFactory.decodeStream(inStream,
                                null, options);
                        width = (int) (options.outWidth * emojiScale) + width;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inStream != null) {
                            try {
                                inStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                }
                continue;
            } else {
                width += paint.measureText(str);
            }
        }
        return width;
    }

    /**
     * Centres the whole mixed line horizontally from its measured width and centres the text
     * baseline in rectF. Each emoji is centred vertically on its own scaled height.
     */
    private void drawMixedText(Canvas canvas, String text, RectF rectF) {
        if (null == rectF) {
            return;
        }

        List<String> list = splitEmojiText(text);
        int width = measureMixedWidth(text, list);
        float startX = rectF.left + (rectF.width() - width) / 2;
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int baseline = (int) (rectF.top + (rectF.bottom - rectF.top
                - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        int offsetX = 0;
        for (String str : list) {
            if (str.contains("Emoji:")) {
                str = str.substring("Emoji:".length());
                if (!TextUtils.isEmpty(str)) {
                    InputStream inStream = null;
                    str = "expression/emoji/" + str + ".png";
                    try {
                        inStream = context.getAssets().open(str);
                        final Bitmap bitmap = BitmapFactory
                                .decodeStream(inStream);
                        // Every emoji asset is decoded and scaled again on each draw; offsetX
                        // advances by the scaled width, which matches the figure measureMixedWidth
                        // produced.
                        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap,
                                (int) (bitmap.getWidth() * emojiScale),
                                (int) (bitmap.getHeight() * emojiScale), false);
                        float emojiTop = rectF.top + (rectF.height() - bitmap2.getHeight()) / 2;
                        // The NightMode filter is set for emoji bitmaps and cleared before text,
                        // so text is drawn only in textColor, which already has night mode
                        // applied.
                        paint.setColorFilter(NightMode.getColorFilter());
                        canvas.drawBitmap(bitmap2, startX + offsetX, emojiTop,
                                paint);
                        offsetX += bitmap2.getWidth();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (inStream != null) {
                            try {
                                inStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                }
                continue;
            } else {
                paint.setColorFilter(null);
                canvas.drawText(str, startX + offsetX, baseline,
                        paint);
                offsetX += paint.measureText(str);
            }
        }
    }

    /**
     * Splits on pairs of 'Q': "abQsmileQcd" gives "ab", "Emoji:smile" and "cd". An empty pair "QQ"
     * adds nothing, and if no pair ever closes, the whole string is returned as one segment. The
     * string must be non-null.
     */
    public static List<String> splitEmojiText(String string) {
        final List<String> list = new ArrayList<String>();
        int prevIndex = 0;// 上一个Q之后的位置
        int currIndex = -1;// 当前起始Q之后的位置，-1表示还没有起始Q
        int i, iLen = string.length();
        for (i = 0; i < iLen; ++i) {
            if (string.charAt(i) == 'Q') {
                if (currIndex == -1) {
                    if (i > prevIndex) {
                        list.add(string.substring(prevIndex, i));
                    }
                    currIndex = i + 1;
                } else {
                    if (i > currIndex) {
                        list.add("Emoji:" + string.substring(currIndex, i));
                    }
                    prevIndex = i + 1;
                    currIndex = -1;
                }
            }
        }
        if (prevIndex == 0) {
            list.clear();
            list.add(string);
        } else if (prevIndex < iLen) {
            list.add(string.substring(prevIndex));
        }
        return list;
    }

    /**
     * Scans the rows in order and returns the first region whose bounds contain the point, or
     * null. Unlike onDraw, it skips null or empty rows rather than stopping at them.
     */
    private HintRegion findItemAt(float x, float y) {
        HintRegion find = null;
        int rowCount = rows.size();
        for (int index = 0; index < rowCount; ++index) {
            List<HintRegion> regions = rows.get(index);
            if (regions == null || regions.size() == 0) {
                continue;
            }
            if (find != null) {
                break;
            }
            for (final HintRegion region : regions) {
                RectF rectF = region.getBounds();
                if (rectF != null && rectF.contains(x, y)) {
                    find = region;
                    break;
                }
            }
        }
        return find;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN and ACTION_CANCEL return true; moves and ups fall through to false.
        boolean result = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedItem = findItemAt(event.getX(), event.getY());
            invalidate();
            // Every press sends event 5041 to the skin's event handler, whether or not it hit a
            // region.
            skin.getEventHandler().dispatch(
                    5041, null, null);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressedItem = null;
            invalidate();
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (pressedItem != null) {
                    HintRegion realItem = findItemAt(event.getX(), event.getY());
                    // A label is committed only when the finger lifts over the same region it went
                    // down on, so sliding off an item drops the selection.
                    if (pressedItem.equals(realItem)) {
                        String text = pressedItem.getLabel();
                        skin.getExpressionManager().commit(text);
                        YanRecentsManager inst = YanRecentsManager
                                .getInstance(context);
                        inst.push(text);

                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b62");
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");
                        // The target editor's package picks the pingback codes: one literal
                        // package name, then QQ packages through isQqPackage, then all others. A
                        // null EditorInfo counts as an empty package name.
                        EditorInfo ei = ExpressionInputController.getEditorInfo();  
                        String packageName = "";
                        if (ei == null) {
                        	packageName = "";
                        } else {
                        	packageName = ei.packageName;
                        }
                        
                        if ("com.tencent.mm".equals(packageName)) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b135");
                        } else if (ExpressionInputController.isQqPackage(packageName)) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b138");
                        } else {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b141");
                        }

                        CategoryStats.getInstance().recordCategoryClick();
                    }
                }
                // Cleared on every up, committed or not, so the pressed tile returns to normal on
                // the next draw.
                pressedItem = null;
                invalidate();
            }
            result = false;
        }

        return result;
    }

    public final int getGap() {
        return gap;
    }

    public final int getTopPadding() {
        return topPadding;
    }

    public final int getPadding() {
        return padding;
    }

    public final int getCellWidth() {
        return cellWidth;
    }

    public final int getContentWidth() {
        return contentWidth;
    }

    public final int getViewWidth() {
        return viewWidth;
    }

}

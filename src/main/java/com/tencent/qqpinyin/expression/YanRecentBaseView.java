/*
 * Draws rows of text items, which may embed emoji images loaded from the assets, as cells on a
 * canvas, and turns taps, long presses and releases on them into text commits, an add-screen
 * launch or callbacks. The constructor fixes the layout metrics (cell height, spacing, insets and
 * widths) from the keyboard or candidate view size and the screen density. Callers fill rows
 * through addRow with items whose bounds they have already set, and they read those metrics back
 * through the getters to place them. onDraw and onTouchEvent share pressedItem, longPressFired and
 * downEvent, and both ask the Callback for the select mode, where 0 is the normal mode and any
 * other value is multi-select. When there are no rows, or when the hint is enabled and the first
 * row holds one item, a centered label is painted.
 */
package com.tencent.qqpinyin.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.EmotionAddActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.HintRegion;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.report.sogou.CategoryStats;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.ColorUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class YanRecentBaseView extends View {
    public static int defaultColumns = 3;

    protected Context context;
    protected SkinComponents skinHost;
    private Callback<String> callback;
    protected TextPaint textPaint;
    protected Paint labelPaint;
    protected Paint suffixPaint;
    private Paint bubblePaint;
    protected Paint iconPaint;
    public boolean isPortrait;
    /**
     * Divisor for cellWidth in the constructor, fixed here at four.
     */
    private int columns = 4;
    /**
     * padding, itemSpacing and topInset start as unscaled values, and the constructor multiplies
     * them by density only after contentHeight has been computed from their raw values.
     */
    private int padding = 12;
    private int itemSpacing = 9;
    private int contentWidth;
    private int cellWidth;
    private int itemHeight;
    private int topInset = 12;
    private int textColor;
    private int labelColor;
    /**
     * Item under the finger at ACTION_DOWN, drawn with the pressed background; cleared on up, on
     * cancel, or when the long-press runnable runs.
     */
    private HintRegion pressedItem = null;

    // 按键按下与抬起的图片
    private Bitmap bgNormal;
    private Bitmap bgNight;
    private Bitmap bgPressed;
    private Bitmap bgNightPressed;

    /**
     * Items grouped by row in drawing order; each item already carries its bounds, and this view
     * never computes them.
     */
    protected List<List<HintRegion>> rows = new ArrayList<>();

    /**
     * Result of updateOffset, in pixels, for callers that scroll to a row.
     */
    public int scrollOffset;
    public int baseHeight;
    public int contentHeight;

    public int viewWidth;
    private int viewHeight;

    /**
     * The smaller of the skin's width and height scales; text sizes, insets and icon sizes are all
     * multiplied by it.
     */
    private float density = 0;
    /**
     * Set to density / 1.5 in the constructor, so at density 1.5 emoji bitmaps keep their decoded
     * size and at density 3 they are doubled.
     */
    private float emojiScale = 1.5f;
    /**
     * True once the long-press runnable has delivered a long press; the following ACTION_UP only
     * clears it and skips the click handling.
     */
    private boolean longPressFired = false;
    /**
     * hintReady and showHint must both be true, together with a first row holding exactly one
     * item, for the hint label to be drawn in onDraw.
     */
    public boolean hintReady ;
    protected boolean showHint;
    protected String emptyText = "「 您还没有使用过颜文字喔 」";

    private int tintColor ;

    /**
     * Copy of the ACTION_DOWN event, used as the origin for the move-distance check that cancels a
     * pending long press.
     */
    private MotionEvent downEvent = null;

    public YanRecentBaseView(Context context, SkinComponents skinHost, Callback<String> callback) {
        super(context);
        this.skinHost = skinHost;
        this.context = context;
        this.callback = callback;
        this.density = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
        this.emojiScale = density / 1.5f;

        // 是否为竖屏或悬浮键盘
        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        // isPortrait selects the height multipliers below, so a floating keyboard is laid out like
        // portrait even in landscape.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || isFloating) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        // Must follow the density assignment, because initPaints multiplies every text size by
        // density.
        initPaints();

        bgNormal = BitmapFactory.decodeResource(this.getResources(), R.drawable.yan_bg);
        bgNight = BitmapFactory.decodeResource(this.getResources(), R.drawable.yan_night_bg);
        bgPressed = BitmapFactory.decodeResource(this.getResources(), R.drawable.yan_bg_press);
        bgNightPressed = BitmapFactory.decodeResource(this.getResources(), R.drawable.yan_night_bg_press);

        // The keyboard view size is read once here; everything derived from it keeps these values
        // afterwards.
        viewWidth = skinHost.getAnimator().getKeyboardView().getWidth();
        viewHeight = skinHost.getAnimator().getKeyboardView().getHeight();

        // 布局类型为34时按候选栏高度计算
        int skinType = 0;
        if (skinHost != null && skinHost.getThemeLoader().getCurrentPanel() != null)
            skinType = skinHost.getThemeLoader().getCurrentPanel().getKeyboardType();
        // Example for keyboard type 34 in portrait: a candidate view 100 px high gives baseHeight
        // 430, and in landscape 300.
        if (skinType == 34) {
            if (isPortrait) {
                // 竖屏模式 高度为候选栏高度的4.3倍
                int candidateHeight = skinHost.getAnimator().getCandidateView().getHeight();
                this.baseHeight = (int) (4.3f * candidateHeight);
            } else {
                // 横屏模式 高度为候选栏高度的3倍
                int candidateHeight = skinHost.getAnimator().getCandidateView().getHeight();
                this.baseHeight = (int) (3.0f * candidateHeight);
            }

            // Subtracts two paddings, three and a half top insets and 40, all in unscaled units
            // times density; with baseHeight 430 and density 1.5 this is 430 - (24 + 42 + 40) *
            // 1.5 = 430 - 159 = 271.
            this.contentHeight = (int) (this.baseHeight - ((this.padding * 2 + this.topInset * 3.5 + 40.0) * this.density));
        } else {
            // 按视图高度的比例计算高度
            if (isPortrait) {
                // Integer arithmetic: viewHeight 600 gives 600 / 6 = 100, times 5 = 500; the
                // landscape branch divides by 6.2f, giving about 483.87, truncated to 483.
                this.baseHeight = viewHeight * 1 / 6 * 5;
            } else {
                this.baseHeight = (int) (viewHeight * 1 / 6.2f * 5);
            }

            this.contentHeight = (int) (this.baseHeight - ((this.padding * 2 + this.topInset * 3.5 + 40.0) * this.density));
        }
        // The content area holds three rows, so contentHeight 271 gives an item height of 90.
        itemHeight = contentHeight / 3;
        // Scaling happens only after contentHeight is computed; moving these lines above that
        // formula would apply density twice to padding and topInset.
        itemSpacing = (int) (itemSpacing * density);
        topInset = (int) (topInset * density);
        padding = (int) (padding * density);
        // Example with a 1080 px keyboard and density 1.5: padding becomes 18, contentWidth 1080 -
        // 90 = 990, and cellWidth (990 - 90) / 4 = 225.
        contentWidth = viewWidth - (padding * 5);
        cellWidth = (contentWidth - (5 * padding)) / columns;

        // The night skin is checked before the default-skin flag; for other skins the label takes
        // the toolboard cover color when a toolboard style exists, and otherwise keeps the
        // resource color.
        if (SkinPanelState.isNightSkin()) {
            textColor = this.context.getResources().getColor(R.color.yan_text_night_skin_color);
            labelColor = this.context.getResources().getColor(R.color.empty_recent_night);
            labelColor = NightMode.applyToColor(labelColor);
        } else if (SkinPanelState.defaultSkinFound) {
            textColor = this.context.getResources().getColor(R.color.yan_text_color);
            labelColor = this.context.getResources().getColor(R.color.empty_recent_normal);
            labelColor = NightMode.applyToColor(labelColor);
        } else {
            textColor = this.context.getResources().getColor(R.color.yan_text_color);
            labelColor = this.context.getResources().getColor(R.color.empty_recent_normal);
            ToolboardStyle toolboardStyle = SkinManager.getInstance().getToolboardSkin();
            if (toolboardStyle != null) {
                labelColor = toolboardStyle.getCoverColor();
            }
        }

    }

    /**
     * The hint is drawn only after both this method and setShowHint(true) have been called.
     */
    public final void enableHint() {
        this.hintReady = true;
    }

    public final void setShowHint(boolean show) {
        this.showHint = show;
    }

    /**
     * Runs from the constructor, so an override in a subclass executes before that subclass's own
     * field initializers have run.
     */
    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(32.0f * density);
        // Only textPaint and bubblePaint get the night-mode color filter; the label color is
        // instead passed through NightMode.applyToColor in the constructor.
        textPaint.setColorFilter(NightMode.getColorFilter());

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColorFilter(NightMode.getColorFilter());

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(32.0f * density);

        suffixPaint = new Paint();
        suffixPaint.setAntiAlias(true);
        suffixPaint.setTextSize(32.0f * density);

        // Tint for the add icon; here the default-skin flag is tested before the night skin, so
        // when both hold the default-skin tint wins, the opposite order from the constructor's
        // color choice.
        tintColor = Color.parseColor("#576579");
        SkinManager manager = SkinManager.getInstance();
        ToolboardStyle style = manager.getToolboardSkin();
        if (SkinPanelState.defaultSkinFound) {
            tintColor = NightMode.applyToColor(Color.parseColor("#576579"));
        } else if (SkinPanelState.isNightSkin()) {
            tintColor = NightMode.applyToColor(Color.parseColor("#bbc3d0"));
        } else {
            if (style != null) tintColor = ColorUtils.boostAlpha(style.getCoverColor());
        }
    }

    /**
     * Stores the given list itself and does not request a redraw.
     */
    public void addRow(List<HintRegion> icons) {
        rows.add(icons);
    }

    /**
     * Width in whole pixels of the text with its emoji images, computed by measureSegments at the
     * current textPaint size and emojiScale.
     */
    public final float measureWidth(String text) {
        return measureSegments(text, null);
    }

    public final int getItemHeight() {
        return itemHeight;
    }

    /**
     * When segments is non-null, it is used instead of splitting the text again; drawSegments
     * passes its own split so the text is split once per draw.
     */
    private int measureSegments(String text, List<String> segments) {
        int width = 0;
        if (segments == null) {
            segments = YanPageView.splitEmojiText(text);
        }
        for (String segment : segments) {
            // The emoji name is everything after the first six characters, the length of the
            // marker when it leads the segment.
            if (segment.contains("Emoji:")) {
                String emojiName = segment.substring(6);
                if (!TextUtils.isEmpty(emojiName)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes only the image dimensions, so measuring allocates no pixel memory.
                    options.inJustDecodeBounds = true;
                    String path = "expression/emoji/" + emojiName + ".png";
                    try (InputStream stream = context.getAssets().open(path)) {
                        BitmapFactory.decodeStream(stream, null, options);
                        width += (int) (options.outWidth * emojiScale);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The running total is truncated after each text segment, so widths 10.7 and 20.6
                // sum to 30, not 31.
                width = (int) (textPaint.measureText(segment) + width);
            }
        }
        return width;
    }

    /**
     * Draws one cell label centered in bounds, laying emoji images and text segments left to
     * right; when recent is true, each text segment is replaced by a tinted add icon centered in
     * the cell.
     */
    private void drawSegments(Canvas canvas, String text, RectF bounds, boolean recent) {
        if (bounds == null) {
            return;
        }
        List<String> segments = YanPageView.splitEmojiText(text);
        int emojiOffset = 0;
        int totalWidth = measureSegments(text, segments);
        // Horizontal start that centers the measured width: a 225 px cell with a 125 px label
        // starts 50 px in from the left.
        float left = bounds.left + (bounds.width() - totalWidth) / 2.0f;
        float top = bounds.top;
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        // Vertical baseline that centers the font box: for bounds from 0 to 90 with ascent -40 and
        // descent 10, (90 - 10 - 40) / 2 = 20, and 20 + 40 gives a baseline of 60.
        float baseY = (int) (top + (bounds.bottom - bounds.top - metrics.bottom
                + metrics.top) / 2.0f - metrics.top);
        for (String segment : segments) {
            if (segment.contains("Emoji:")) {
                String emojiName = segment.substring(6);
                if (!TextUtils.isEmpty(emojiName)) {
                    String path = "expression/emoji/" + emojiName + ".png";
                    try (InputStream stream = context.getAssets().open(path)) {
                        Bitmap raw = BitmapFactory.decodeStream(stream);
                        // Scales by emojiScale without filtering, then centers the image
                        // vertically in the cell.
                        Bitmap scaled = Bitmap.createScaledBitmap(raw, (int) (raw.getWidth() * emojiScale), (int) (raw.getHeight() * emojiScale), false);
                        float drawY = bounds.top + (bounds.height() - scaled.getHeight()) / 2.0f;
                        canvas.drawBitmap(scaled, left + emojiOffset, drawY, textPaint);
                        emojiOffset += scaled.getWidth();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                float textWidth = textPaint.measureText(segment);
                // The add icon is centered in the whole cell, not at the running offset;
                // emojiOffset still advances by the width of the text it replaces.
                if (recent) {
                    Bitmap raw = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_third_fav_add);
                    Bitmap scaled = ExpImageCache.scaleBitmapTo(raw, density, 40, 40);
                    Bitmap overlay = BitmapDrawableUtils.tintBitmap(scaled, tintColor);
                    float drawX = (bounds.left + (bounds.width() - overlay.getWidth()) / 2.0f);
                    float drawY = (bounds.top + (bounds.height() - overlay.getHeight()) / 2.0f);
                    canvas.drawBitmap(overlay, drawX, drawY, iconPaint);

                    BitmapDrawableUtils.recycleBitmap(raw);
                    BitmapDrawableUtils.recycleBitmap(scaled);
                } else {
                    // Leaves 16 * density on each side; a 225 px cell at density 1.5 allows 177 px
                    // of text.
                    float maxWidth = bounds.width() - 32.0F * this.density;
                    if ((float)emojiOffset + textWidth > maxWidth) {
                        String ellipsized = TextUtils.ellipsize(segment, this.textPaint, maxWidth, TextUtils.TruncateAt.END).toString();
                        float ellipsizedWidth = this.textPaint.measureText(ellipsized);
                        canvas.drawText(ellipsized, bounds.left + (bounds.width() - ellipsizedWidth) / 2.0F + (float)emojiOffset, baseY, this.textPaint);
                        // After an ellipsized segment nothing further is drawn, so later emoji or
                        // text segments of this label are dropped.
                        return;
                    } else {
                        canvas.drawText(segment, left + (float) emojiOffset, baseY, textPaint);
                    }
                }
                emojiOffset += (int) (textWidth);
            }
        }
    }

    /**
     * Returns the first item, scanning rows in order, whose bounds contain the point, or null;
     * rows that are null or empty are skipped, and once a match is found the remaining rows are
     * skipped.
     */
    private HintRegion findItemAt(float x, float y) {
        HintRegion best = null;
        for (List<HintRegion> row : rows) {
            if (row == null || row.size() == 0 || best != null) {
                continue;
            }
            for (HintRegion icon : row) {
                RectF region = icon.getBounds();
                if (region != null && region.contains(x, y)) {
                    best = icon;
                    break;
                }
            }
        }
        return best;
    }

    public final int getItemSpacing() {
        return itemSpacing;
    }

    public final int getTopInset() {
        return topInset;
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

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no rows, only the empty-state label is drawn.
        if (rows.size() == 0) {
            drawEmptyText(canvas);
            return;
        }

        int selectMode = callback.getSelectMode();
        for (int i = 0; i < rows.size(); i++) {
            List<HintRegion> row = rows.get(i);
            // Stops at the first null or empty row, so no row after it is drawn.
            if (row == null || row.isEmpty()) {
                break;
            }

            // Draws the hint label beside a lone first item when the hint is enabled and ready.
            if (showHint && i == 0 && row.size() == 1 && hintReady) {
                drawEmptyText(canvas);
            }

            for (HintRegion item : row) {
                RectF bounds = item.getBounds();
                // In multi-select mode, items whose visible flag is set take the else branch and
                // get the normal nine-patch background.
                if (selectMode != 0 && !item.visible) {
                    RectF frame1 = item.getBounds();
                    float stroke = 1.0f * density;
                    // The Callback decides from the item label whether the cell shows the selected
                    // style.
                    if (callback.isHighlighted(item.getLabel())) {
                        // 选中
                        if (SkinPanelState.isNightSkin()) {
                            bubblePaint.setColor(0xFF1C1F26);
                            bubblePaint.setStyle(Paint.Style.FILL);
                            RectF frame2 = item.getBounds();
                            canvas.drawRoundRect(frame2, 4.0f, 4.0f, bubblePaint);
                        } else {
                            bubblePaint.setColor(0xB2FFFFFF);
                            bubblePaint.setStyle(Paint.Style.FILL);
                            RectF frame2 = item.getBounds();
                            canvas.drawRoundRect(frame2, 4.0f, 4.0f, bubblePaint);
                        }

                        Bitmap tickBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_exp_commend_tips_selected);
                        float tickWidth = tickBitmap.getWidth();
                        float tickHeight = tickBitmap.getHeight();

                        // Builds the bottom-right corner badge: a quarter arc in a 6-pixel square,
                        // then a right triangle whose legs run 54 pixels along the bottom and
                        // right edges, in raw pixels not scaled by density.
                        Path p = new Path();
                        p.addArc(new RectF(frame1.right - 6, frame1.bottom - 6, frame1.right, frame1.bottom), 0, 90);
                        p.lineTo(frame1.right - 3, frame1.bottom);
                        p.lineTo(frame1.right - 54, frame1.bottom);
                        p.lineTo(frame1.right, frame1.bottom - 54);
                        p.lineTo(frame1.right, frame1.bottom - 3);
                        p.close();
                        bubblePaint.setColor(0xFF4F9DFD);
                        bubblePaint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(p, bubblePaint);

                        // The tick image is aligned to the bottom-right corner of the cell, on top
                        // of the badge.
                        canvas.drawBitmap(tickBitmap, frame1.right - tickWidth, frame1.bottom - tickHeight, bubblePaint);
                        bubblePaint.setColor(0xFF4F9DFD);
                        bubblePaint.setStyle(Paint.Style.STROKE);
                        bubblePaint.setStrokeWidth(stroke);
                        // The rectangle grows by half the stroke width on each side, so the
                        // centered stroke's inner edge lies on the cell bounds.
                        RectF frame2 = new RectF(frame1.left - stroke * 0.5f, frame1.top - stroke * 0.5f,
                                frame1.right + stroke * 0.5f, frame1.bottom + stroke * 0.5f);
                        canvas.drawRoundRect(frame2, 4.0f, 4.0f, bubblePaint);
                    } else {
                        // 未选中
                        if (SkinPanelState.isNightSkin()) {
                            bubblePaint.setColor(0xFF323742);
                            bubblePaint.setStyle(Paint.Style.FILL);
                            RectF frame2 = item.getBounds();
                            canvas.drawRoundRect(frame2, 4.0f, 4.0f, bubblePaint);
                        } else {
                            bubblePaint.setColor(0xB2F9FCFD);
                            bubblePaint.setStyle(Paint.Style.FILL);
                            RectF frame2 = item.getBounds();
                            canvas.drawRoundRect(frame2, 4.0f, 4.0f, bubblePaint);
                        }

                        bubblePaint.setColor(0x4C4F9DFD);
                        bubblePaint.setStyle(Paint.Style.STROKE);
                        bubblePaint.setStrokeWidth(stroke);
                        RectF frame2 = new RectF(frame1.left - stroke * 0.5f, frame1.top - stroke * 0.5f,
                                frame1.right + stroke * 0.5f, frame1.bottom + stroke * 0.5f);
                        canvas.drawRoundRect(frame2, 4.0f, 4.0f, bubblePaint);
                    }
                }
                // 非多选状态
                else {
                    // Normal mode: the pressed item gets the pressed nine-patch and the others the
                    // plain one, each with a night-skin variant.
                    Bitmap selectedBg = bgNormal ;
                    if (pressedItem != null && item.equals(pressedItem)) {
                        if (SkinPanelState.isNightSkin()) {
                            selectedBg = bgNightPressed ;
                        } else {
                            selectedBg = bgPressed;
                        }
                    } else {
                        if (SkinPanelState.isNightSkin()) {
                            selectedBg = bgNight ;
                        } else {
                            selectedBg = bgNormal;
                        }
                    }
                    // A recycled bitmap is skipped, leaving the cell without a background; the
                    // nine-patch chunk comes from the decoded resource.
                    if (selectedBg != null && !selectedBg.isRecycled()) {
                        NinePatch ninePatch = new NinePatch(selectedBg, selectedBg.getNinePatchChunk(), null);
                        Paint p = new Paint();
                        p.setColorFilter(NightMode.getColorFilter());
                        ninePatch.setPaint(p);
                        ninePatch.draw(canvas, bounds);
                    }
                }

                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(textColor);
                // The item's visible flag is passed as the recent flag, so such items show the add
                // icon instead of their label text.
                drawSegments(canvas, item.getLabel(), bounds, item.visible);
            }
        }
    }

    protected final void setEmptyText(String text) {
        emptyText = text;
    }

    /**
     * Draws emptyText centered horizontally and vertically within the three-row area.
     */
    private void drawEmptyText(Canvas canvas) {

        // 文本中含图标字符时分三段绘制
        if (!TextUtils.isEmpty(emptyText) && emptyText.contains(SkinStoreConstants.IconGlyphs.iconGlyph12)) {
            String regex = SkinStoreConstants.IconGlyphs.iconGlyph12;
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(emptyText);

            if (matcher.find()) {  // 确保字符串中包含匹配的文本
                String leftText = emptyText.substring(0, matcher.start());
                String glyphText = matcher.group();
                String rightText = emptyText.substring(matcher.end());

                // Centering uses the width of the whole text at labelPaint's current size,
                // although the middle part is drawn at 30 * density.
                float emptyTextWidth = labelPaint.measureText(emptyText);
                float startX = (viewWidth - emptyTextWidth) / 2.0f;
                Paint.FontMetricsInt metrics = labelPaint.getFontMetricsInt();
                // Centers the font box in itemHeight * 3 + padding * 2 + topInset * 3.5; with 90,
                // 18 and 18 that height is 369, and with ascent -30 and descent 8 the baseline is
                // (369 - 8 + 30) / 2 = 195.
                int baseY = (int)((itemHeight * 3 + padding * 2 + (topInset * 3.5) - metrics.bottom - metrics.top) / 2.0);
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setColor(labelColor);
                canvas.drawText(leftText, startX, baseY, labelPaint);

                //中间标识文字
                float midX = startX + labelPaint.measureText(leftText);
                float newSize = 30.0f * density;
                labelPaint.setTextSize(newSize);
                Paint.FontMetricsInt midFontMetrics = labelPaint.getFontMetricsInt();
                int baseYMid = (int)((itemHeight * 3 + padding * 2 + (topInset * 3.5) - midFontMetrics.bottom - midFontMetrics.top) / 2.0);
                canvas.drawText(glyphText, midX, baseYMid, labelPaint);

                //右边标识文字
                float rightX = midX + labelPaint.measureText(glyphText);
                float newSizeRight = 32.0f * density;
                suffixPaint.setTextSize(newSizeRight);
                suffixPaint.setColor(labelColor);
                Paint.FontMetricsInt rightFontMetrics = suffixPaint.getFontMetricsInt();
                int baseYRight = (int)((itemHeight * 3 + padding * 2 + (topInset * 3.5) - rightFontMetrics.bottom - rightFontMetrics.top) / 2.0);
                canvas.drawText(rightText, rightX, baseYRight, suffixPaint);

                return ;
            }
        }


        // Resets the size because the split branch leaves labelPaint at 30 * density.
        labelPaint.setTextSize(32.0f * density);
        float emptyTextWidth = labelPaint.measureText(emptyText);
        float startX = (viewWidth - emptyTextWidth) / 2.0f;
        Paint.FontMetricsInt metrics = labelPaint.getFontMetricsInt();
        int baseY = (int)((itemHeight * 3 + padding * 2 + (topInset * 3.5) - metrics.bottom - metrics.top) / 2.0);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(labelColor);
        canvas.drawText(emptyText, startX, baseY, labelPaint);
    }

    @SuppressLint({"ClickableViewAccessibility", "Recycle"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for down, cancel and move so later events of the gesture keep arriving; up
        // and any other action return false.
        int selectMode = callback.getSelectMode();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // obtain makes a copy, since the framework may reuse the passed event after this call
            // returns.
            downEvent = MotionEvent.obtain(event);
            pressedItem = findItemAt(event.getX(), event.getY());
            // 仅在非多选状态下触发长按
            if (!longPressFired && selectMode == 0) {
                // Long press is scheduled only in normal mode; in multi-select mode a press
                // produces only a release callback.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!longPressFired) {
                removeCallbacks(longPressRunnable);
            }
            pressedItem = null;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!longPressFired) {
                boolean move = false;
                if (downEvent != null) {
                    int x1 = (int) downEvent.getX();
                    int y1 = (int) downEvent.getY();
                    int x2 = (int) event.getX();
                    int y2 = (int) event.getY();
                    // Cancels the long press once the finger travels more than 30 raw pixels: a
                    // move of (20, 25) gives 400 + 625 = 1025, which exceeds 900.
                    if ((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) > 30 * 30) {
                        move = true;
                    }
                } else {
                    // With no recorded down event, any move cancels the pending long press.
                    move = true;
                }
                if (move) {
                    removeCallbacks(longPressRunnable);
                }
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!longPressFired) {
                    removeCallbacks(longPressRunnable);
                    // 非多选状态
                    if (selectMode == 0) {
                        if (pressedItem != null) {
                            HintRegion releasedItem = findItemAt(event.getX(), event.getY());
                            // A click counts only when the release lands on the same item that was
                            // pressed, so sliding off a cell cancels it.
                            if (pressedItem.equals(releasedItem)) {
                                // + 号的item
                                if (pressedItem.visible) {
                                    ToolboardManager.dismissBoard();
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b295");
                                            EmotionAddActivity.start(context);
                                        }
                                    }, 300);
                                } else {
                                    String text = pressedItem.getLabel();
                                    // Commits the label through the expression panel and hands the
                                    // same text to YanRecentsManager.
                                    this.skinHost.getExpressionPanel().commitEmojiText(text);

                                    YanRecentsManager.getInstance(context).push(text);

                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b62");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");
                                    // The pair of logged events depends on the target app: one
                                    // fixed package name, packages accepted by isQqPackage, or any
                                    // other; a null EditorInfo counts as the last case.
                                    EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
                                    String packageName = editorInfo == null ? "" : editorInfo.packageName;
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

                                    // 记录普通点击
                                    CategoryStats.getInstance().recordCategoryClick();
                                }
                            }
                        }
                        pressedItem = null;
                    }
                    else {
                        // In multi-select mode a release is reported for non-visible items whether
                        // or not the finger is still on the pressed item.
                        if (pressedItem != null && !pressedItem.visible) {
                            callback.onItemReleased(pressedItem.getLabel());
                        }
                        pressedItem = null;
                    }
                    invalidate();
                } else {
                    // The long press already handled this gesture, so the release only re-arms the
                    // next one.
                    longPressFired = false;
                }
                downEvent = null;
            }
            return false;
        }
        return true;
    }

    /**
     * Computes the pixel offset of row index: with contentHeight 271, topInset 18, padding 18,
     * index 2 and adjust false, 542 / 3 = 180, plus 18, plus 1 * 18, gives 216.
     */
    public final void updateOffset(boolean adjust, int index, int position) {
        int offset = adjust ? index : index - 1;
        scrollOffset = this.contentHeight * index / 3 + this.topInset + offset * padding;
        // On position 0 with the hint enabled, a single row holding a single item makes the offset
        // the full baseHeight instead.
        if (showHint && position == 0) {
            boolean isOnlyOneHint = ListUtils.size(rows) == 1;
            if (isOnlyOneHint) {
                for (List<HintRegion> icons : rows) {
                    boolean isOnlyOneIcon = ListUtils.size(icons) == 1;
                    if (isOnlyOneIcon) {
                        scrollOffset = baseHeight;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs after the long-press timeout unless a cancel, move or up removed it; it calls back only
     * for items without the visible flag and then clears pressedItem, so the following ACTION_UP
     * commits nothing.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (rows.size() > 0) {
                if (pressedItem != null && !pressedItem.visible) {
                    callback.onItemLongPress(YanRecentBaseView.this, pressedItem.getLabel());
                    longPressFired = true;
                }
                pressedItem = null;
            }
        }
    };

    /**
     * Host hooks: isHighlighted picks the selected style in multi-select mode, onItemReleased and
     * onItemLongPress receive the item label, and getSelectMode is read at each draw and touch.
     */
    public interface Callback<T> {
        boolean isHighlighted(T item);

        void onItemReleased(T item);

        void onItemLongPress(View view, T item);

        int getSelectMode();
    }
}

/*
 * Draws one page of text items as rounded cells and turns taps on them into committed text. The
 * constructor fixes colors, scale and orientation, then updateLayout sizes the panel from the
 * keyboard or candidate view. Callers add rows of KeyHint whose bounds already give each cell's
 * rectangle. onDraw paints each cell and its text, drawing segments wrapped in a pair of 'Q'
 * characters as emoji bitmaps loaded from assets. A touch that goes down and up on the same item
 * commits its text, records it as recent and logs usage events.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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

public class YanPageView extends View {

    public static int defaultColumns = 3;
    public int viewWidth;
    private int columns = 4;// default
    /**
     * Margins start in unscaled units. updateLayout multiplies them by scale in place, so
     * afterwards they hold pixels, and each further call scales them again.
     */
    private int verticalMargin = 12;
    private int leftMargin = 9;
    private int topMargin = 12;
    private int minViewWidth;
    private int gridMinWidth;
    private int gridHeight;
    /**
     * Item under the current finger-down, compared with equals in onDraw to pick the pressed fill;
     * it is null when nothing is pressed.
     */
    private KeyHint pressedItem = null;
    /**
     * Each inner list is one row. onDraw stops at the first null or empty row, while findItemAt
     * skips past it.
     */
    private List<List<KeyHint>> rows = new ArrayList<List<KeyHint>>();
    private float scale = 1.0f;
    private float emojiScale = 1.5f;
    private String emptyText;
    private Context context;
    protected SkinComponents host;
    private RectF cellRect = new RectF();

    private float cornerRadius;
    private int normalColor;
    private int strokeColor;
    private int textColor;
    private int selectedColor;
    private int emptyTextColor;

    public boolean portrait;

    public YanPageView(Context context, SkinComponents host) {
        super(context);
        this.host = host;
        this.context = context;
        emptyText = context.getResources().getString(R.string.exp_yan_photo_empty);
        scale = ScreenScaler.getMinScale();

        cornerRadius = 4.0f * scale;
        // The default skin uses an opaque white base and other skins a translucent white base.
        // Each pressed color is that base combined with a second color through compositeOver, and
        // every color passes through the night-mode tint.
        if (BoardSwitches.isDefaultSkinActive()) {
            normalColor = NightModeFilter.tintColor(0xffffffff);
            selectedColor = NightModeFilter.tintColor(ColorBlendUtils.compositeOver(0xffffffff, 0x7fccd0d7));
        } else {
            normalColor = NightModeFilter.tintColor(0x99ffffff);
            selectedColor = NightModeFilter.tintColor(ColorBlendUtils.compositeOver(0x99ffffff, 0x1a000000));
        }
        strokeColor = NightModeFilter.tintColor(ColorBlendUtils.multiplyAlpha(0xff969ca6, 0.5f));
        textColor = NightModeFilter.tintColor(0xff3c4048);

        // emptyTextColor stays 0, which is fully transparent, when no toolboard skin is available.
        ToolboardSkin skin = SkinManager.getInstance().getToolboardConfig();
        if (skin != null) {
            emptyTextColor = skin.getTextColor();
        }
        // Emoji assets are scaled by scale / 1.5. At a screen scale of 1.5 they are drawn at their
        // asset size, and at 3.0 twice as large.
        emojiScale = scale / 1.5f;

        boolean isOneSplit = FloatingKeyboardController.isFloatingEnabled();
        // Floating keyboard mode counts as portrait even in landscape orientation. This must be
        // set before updateLayout below, because computeGridHeight reads it.
        portrait = (host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                || isOneSplit;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(32f * scale);

        updateLayout();
    }

    public int panelHeight;
    public int availableHeight;
    public int expandedHeight;

    /**
     * Height of the area for the given number of rows: a third of panelHeight per row, plus the
     * top margin, plus one vertical gap per row, or one fewer gap when not expanded. For example,
     * panelHeight 600, 3 rows and margins of 12 give 648 expanded and 636 collapsed.
     */
    public void updateExpandedHeight(boolean isExpanded, int lines) {
        expandedHeight = (panelHeight * lines / 3) + topMargin + verticalMargin * (isExpanded ? lines : (lines - 1));
    }

    /**
     * computeGridHeight runs before the margins are scaled, so on the first call it sees unscaled
     * margins and applies scale to them itself. gridMinWidth takes five more margins off the
     * reduced width and splits the rest among columns; width 1080 and margin 18 give 990, then
     * (990 - 90) / 4 = 225.
     */
    public void updateLayout() {
        View animator = host.getAnimator().getKeyboardView();

        viewWidth = animator.getWidth();
        computeGridHeight();
        gridHeight = panelHeight / 3;
        leftMargin = (int) (leftMargin * scale);
        topMargin = (int) (topMargin * scale);
        verticalMargin = (int) (verticalMargin * scale);

        minViewWidth = animator.getWidth() - verticalMargin * 5;
        gridMinWidth = (minViewWidth - verticalMargin * 5) / columns;
    }

    private void computeGridHeight() {
        int adType = 0;
        // Without a current panel, adType stays 0 and the general branch below is used.
        if (host != null && host.getThemeLoader().getCurrentPanel() != null) {
            adType = host.getThemeLoader().getCurrentPanel().getKeyboardType();
        }
        // Theme type 0x22 sizes the portrait panel from the candidate view height instead of the
        // container height.
        if (adType == 0x22) {
            if (portrait) {
                availableHeight = (int) (host.getAnimator().getCandidateView().getHeight() * 4.3f);
            } else {
                availableHeight = (int) (host.getAnimator().getKeyboardView().getHeight() * 1 / 6.2f * 5f);
            }
            panelHeight = (int) (availableHeight
                    - (verticalMargin * 2 + topMargin * 3.5 + 40.0) * scale);
            return;
        }
        if (portrait) {
            // Integer arithmetic truncates after the division: a keyboard height of 700 gives 116
            // * 5 = 580, whereas the landscape branch divides by 6.2 in float.
            availableHeight = host.getAnimator().getKeyboardView().getHeight() * 1 / 6 * 5;
        } else {
            availableHeight = (int) (host.getAnimator().getKeyboardView().getHeight() * 1 / 6.2f * 5f);
        }
        // Subtracts two vertical margins, three and a half top margins and 40 units, all times
        // scale. With margins of 12 and scale 1 that is 106, leaving 474 from 580.
        panelHeight = (int) (availableHeight
                - (verticalMargin * 2 + topMargin * 3.5 + 40.0) * scale);
    }

    public void addRow(List<KeyHint> items) {
        rows.add(items);
    }

    /**
     * Width in pixels of the text, with each emoji segment counted at its scaled asset width.
     */
    public float measureText(String text) {
        return measureParts(text, null);
    }

    public int getGridHeight() {
        return gridHeight;
    }

    private Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int lines = rows.size();
        // With no rows, the empty message is centered horizontally across viewWidth and vertically
        // within the height of three grid rows plus margins. The baseline formula puts the middle
        // of the font's top-to-bottom span at the middle of that height.
        if (lines == 0) {
            // set empty text
            float emptyStartX = (viewWidth - paint.measureText(emptyText)) / 2.0f;
            Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
            int heightSum = gridHeight * 3 + verticalMargin * 2 + topMargin;
            int emptyStartY = (heightSum - metrics.bottom + metrics.top) / 2 - metrics.top;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(emptyTextColor);
            canvas.drawText(emptyText, emptyStartX, emptyStartY, paint);
            return;
        }

        for (int i = 0; i < lines; i++) {
            List<KeyHint> row = rows.get(i);
            // Rows after the first null or empty one are not drawn.
            if (row == null || row.size() == 0) {
                break;
            }

            int columns = row.size();
            RectF bounds = null;
            for (int column = 0; column < columns; column++) {
                KeyHint item = row.get(column);
                bounds = item.getBounds();
                // Cells come from each item's own bounds, not from this view's margins. The
                // half-pixel inset keeps the 1-pixel stroke inside those bounds.
                cellRect.set(bounds.left + 0.5f, bounds.top + 0.5f, bounds.right - 0.5f, bounds.bottom - 0.5f);

                boolean pressed = pressedItem != null && item.equals(pressedItem);

                // fill
                int fillColor = pressed ? selectedColor : normalColor;
                // The paint is shared by all drawing, so style and color are reset before each
                // fill, stroke and text pass.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);

                // stroke
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                paint.setStrokeWidth(1f);
                canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, paint);

                // draw text
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);

                drawTextWithEmoji(canvas, item.getText(), cellRect);
            }
        }
    }

    /**
     * Splits text into plain parts and parts prefixed "Emoji:" for names enclosed between two 'Q'
     * characters, so "aQ12Qb" yields "a", "Emoji:12", "b". Every 'Q' acts as a delimiter. An empty
     * pair is dropped, so "QQ" yields an empty list.
     */
    public static List<String> splitEmojiText(String text) {
        List<String> list = new ArrayList<String>();
        int lastPosition = 0;
        int start = -1;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == 'Q') {
                if (start == -1) {
                    // 起始符号（注意，可能同时也是结束符号）
                    if (i > lastPosition) {
                        String part = text.substring(lastPosition, i);
                        list.add(part);
                    }
                    start = i + 1;
                } else {
                    // 结束符号
                    if (i > start) {
                        String emoji = text.substring(start, i);
                        list.add("Emoji:" + emoji);
                    }
                    lastPosition = i + 1;
                    start = -1;
                }
            }
        }
        // No closing 'Q' was ever seen, so the whole input is returned as one plain part; for
        // example, "aQ12" stays "aQ12".
        if (lastPosition == 0) {
            list.clear();
            list.add(text);
        } else if (lastPosition < text.length()) {
            String last = text.substring(lastPosition);
            list.add(last);
        }
        return list;
    }

    /**
     * Uses the given split when one is supplied, so drawTextWithEmoji does not split the text
     * twice.
     */
    private int measureParts(String text, List<String> list) {
        if (list == null) {
            list = splitEmojiText(text);
        }
        int width = 0;

        for (String part : list) {
            if (part.contains("Emoji:")) {
                // substring(6) strips the six-character "Emoji:" prefix to get the asset name.
                String emoji = part.substring(6);
                if (!TextUtils.isEmpty(emoji)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the image size is read here, not its pixels.
                    options.inJustDecodeBounds = true;
                    String path = "expression/emoji/" + emoji + ".png";
                    try {
                        InputStream in = context.getAssets().open(path);
                        try {
                            BitmapFactory.decodeStream(in, null, options);
                        } finally {
                            in.close();
                        }
                        // Truncating to int matches the scaled bitmap width that drawTextWithEmoji
                        // draws with. An asset that fails to open adds nothing to the width.
                        width += (int) (options.outWidth * emojiScale);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                width += paint.measureText(part);
            }
        }

        return width;
    }

    private void drawTextWithEmoji(Canvas canvas, String text, RectF bounds) {
        if (bounds == null) {
            return;
        }
        List<String> list = splitEmojiText(text);
        int textWidth = measureParts(text, list);

        // Centers the combined width in the cell and places the text baseline so the font's
        // vertical span is centered in the cell height.
        float startX = bounds.left + (bounds.width() - textWidth) / 2;
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int startY = (int) (bounds.top + (bounds.bottom - bounds.top - metrics.bottom + metrics.top) / 2 - metrics.top);
        int width = 0;
        // 记录已从startX绘制的宽度

        for (String part : list) {
            if (part.contains("Emoji:")) {
                // 表情
                String emoji = part.substring(6);
                if (!TextUtils.isEmpty(emoji)) {
                    String path = "expression/emoji/" + emoji + ".png";
                    try {
                        InputStream is = context.getAssets().open(path);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(is);
                        } finally {
                            is.close();
                        }
                        // The emoji is decoded and scaled on every draw, and its top is centered
                        // in the cell independently of the text baseline.
                        int targetWidth = (int) (bitmap.getWidth() * emojiScale);
                        int targetHeight = (int) (bitmap.getHeight() * emojiScale);
                        bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);

                        float top = bounds.top + (bounds.height() - bitmap.getHeight()) / 2.0f;
                        // The shared paint carries the night-mode color filter for bitmaps and has
                        // it cleared before text, so text colors are not filtered.
                        paint.setColorFilter(NightModeFilter.getColorFilter());
                        canvas.drawBitmap(bitmap, startX + width, top, paint);
                        width += bitmap.getWidth();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 文本
                paint.setColorFilter(null);
                canvas.drawText(part, startX + width, startY, paint);
                // width accumulates what has been drawn, so the next part starts right after it.
                width += paint.measureText(part);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on down keeps the following up and cancel events coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedItem = findItemAt(event.getX(), event.getY());
            refresh();
            // Notifies the host message handler with code 5041 on every press, whether or not an
            // item was hit.
            host.getMessageHandler().handleCallback(5041, null, null);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressedItem = null;
            refresh();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Commits only when the finger lifts over the same item it went down on; lifting
            // elsewhere just clears the pressed state.
            if (pressedItem != null) {
                KeyHint item = findItemAt(event.getX(), event.getY());
                if (pressedItem.equals(item)) {
                    String code = pressedItem.getText();
                    host.getExpressionPanel().commitEmojiText(code);
                    YanRecentsManager.getInstance(context).push(code);

                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b62");
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");
                    
                    // Usage events are logged after the text is committed and pushed to recents.
                    // One pair is logged for packages matched by isWeixinPackage, another for
                    // isQqPackage, and a third otherwise.
                    EditorInfo ei = ExpressionInputController.getEditorInfo();
                    // A missing EditorInfo becomes an empty package name, so the package checks
                    // never receive null.
                    String pkgName = (ei == null) ? "" : ei.packageName;

                    if (ExpressionInputController.isWeixinPackage(pkgName)) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b135");
                    } else if (ExpressionInputController.isQqPackage(pkgName)) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b138");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
                        
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b141");
                    }

                }
            }
            pressedItem = null;
            refresh();
        } else {
            return false;
        }
        return false;
    }

    private void refresh() {
        invalidate();
    }

    /**
     * Returns the first item whose bounds contain the point, scanning rows in order. Empty rows
     * are skipped, and a hit ends the scan at the next non-empty row or at the end of the rows.
     */
    private KeyHint findItemAt(float x, float y) {
        KeyHint hit = null;
        int lines = rows.size();
        for (int i = 0; i < lines; i++) {
            List<KeyHint> row = rows.get(i);
            if (row == null || row.size() == 0) {
                continue;
            }
            if (hit != null) {
                return hit;
            }
            for (KeyHint item : row) {
                RectF bounds = item.getBounds();
                if (bounds != null && bounds.contains(x, y)) {
                    hit = item;
                    break;
                }
            }
        }
        return hit;
    }

    /**
     * Returns the keyboard view width captured by the last updateLayout.
     */
    public int getmWidth() {
        return viewWidth;
    }

    public int getMinViewWidth() {
        return minViewWidth;
    }

    public int getGridMinWidth() {
        return gridMinWidth;
    }

    /**
     * These margin getters return values already multiplied by scale once updateLayout has run.
     */
    public int getVerticalMargin() {
        return verticalMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

}

/*
 * Holds and draws the cloud candidate row and turns taps on it into text commits. setCloudCand
 * builds one CandidateItem per word, lays them out left to right with the style's paint, and
 * reports a content rect as wide as the first item only to the rect listener. drawItems also draws
 * just that first item, as an emoji bitmap or as text, and sets emojiAllowed as a side effect.
 * handleEvent finds the tapped item from view coordinates plus scroll offset. A press highlights
 * the item; a release commits it through the expression panel, a direct commit or IMAdaptSogou,
 * then commitCandidate logs, counts and clears. setStyle must come before setCloudCand for layout
 * to happen, and setRectListener must come before any update, because updateContentRect calls the
 * listener without a null check.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.ctrl.AbstractCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudCandCtrl extends AbstractCtrl {

    private IQSCanvas canvasWrapper;
    private List<CandidateItem> items;
    private float itemWidth = defaultItemWidth;//初始化默认项宽
    private float itemHeight = defaultItemHeight;//初始化行高
    private Paint paint = null;
    /**
     * -1 means not captured yet; updatePaint stores the style colour's alpha here once, and
     * drawItems scales it for pressed items.
     */
    private int baseAlpha = -1;//透明度
    /**
     * Null when no style is set, otherwise as wide as the first item only, matching the single
     * item drawItems draws.
     */
    private FloatRect contentRect = null;//该矩形描述整个候选区的范围
    private boolean extended = false;//是在扩展区，还是浮动区
    private CloudCandStyle style = null;//皮肤数据
    private CloudCandManager.CloudRectListener rectListener = null;
    /**
     * Written by each drawItems call: true only when the first item has an empty yinjie and is a
     * multi-frame emoji. handleEvent reads it to choose the emoji commit path.
     */
    private boolean emojiAllowed;
    /**
     * Through the scaled itemWidth field, this is the horizontal padding added to every item after
     * the first in layoutItems, not a fixed item width.
     */
    public static float defaultItemWidth = 37;//默认项宽

    public static float defaultItemHeight = 68;//行高

    public CloudCandCtrl(SkinComponents host) {
        super();
        this.host = host;
        this.canvasWrapper = host.getCanvas();
        this.items = new ArrayList<CandidateItem>();
        this.paint = new Paint();
        resetItemSize();//初始化默认尺寸
    }


    public void setRectListener(CloudCandManager.CloudRectListener listener) {
        this.rectListener = listener;
    }

    //初始化
    private void resetItemSize() {
        this.itemWidth = defaultItemWidth;
        this.itemHeight = defaultItemHeight;
    }

    @Override
    public int handleEvent(int type, int action, int scrollX, Object data) {
        if (data instanceof PixelPoint) {
            //找到点击的那个候选项
            CandidateItem triggedItem = findItemAt(scrollX, (PixelPoint) data);
            /*
             * 先清所有候选项的点击标志，然后根据点击情况设置当前点击的候选项点击标志
             */
            clearSelection();
            if (triggedItem != null) {
                if (action == 1)//按下
                {
                    host.getInputClient().playKeyFeedback(true, null, 5);
                    triggedItem.setState(CandidateItem.STATE_SELECTED);
                } else if (action == 3) {
                    // An item with no text is ignored and nothing is committed.
                    if (triggedItem.getText() == null) {
                        return 0;
                    }
                    if (extended) {
                        host.getMessageHandler().handleCallback(1013, 225, 100);
                    }
                    String text = triggedItem.getText();
                    String emojiCode = EmojiRepository.getEmojiCode(text);
                    boolean isReset;

                    // The emoji path needs emojiAllowed, which depends on what the last draw
                    // showed, and it is never taken in the extended area.
                    if (!TextUtils.isEmpty(emojiCode) && !extended && emojiAllowed) {
                        host.getExpressionPanel().commitExpByCode(emojiCode);
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b299");
                        EmojiManager.logEmojiShow();
                        isReset = false;
                    } else {

                        if (host.getCloudCandidates().isSuspended()) {
                            host.getInputController().commitString(text);
                            // A suspended row's text is committed as is, the suspension ends and
                            // isReset stays false.
                            host.getCloudCandidates().setSuspended(false);
                            isReset = false;
                        } else {
                            String yjPos = triggedItem.getYinjie();
                            // The item's yinjie string is handed over as the chosen cloud
                            // candidate position before the suggestion is picked.
                            IMAdaptSogou.getInstance().setCloudCanPos(UiUtils.parseIntOrZero(yjPos));//设置选中的云候选位置
                            // handleSpecialKey returns false for yinjie codes -3, -4 and -5, so
                            // commitCandidate skips the reset pingbacks for them.
                            isReset = handleSpecialKey(triggedItem.getYinjie());
                            // The committed text is what pickCloudSuggestion returns, not
                            // necessarily the shown word, and commitCandidate counts this returned
                            // length.
                            text = IMAdaptSogou.getInstance().pickCloudSuggestion(text);
                            host.getInputController().commitString(text);
                        }
                    }
                    // isClickCand is false because every branch above has already committed, so
                    // commitCandidate only logs, counts and clears.
                    commitCandidate(isReset, text, false);

                }
            }
        }
        return 0;
    }

    /**
     * Parses yinjie as an integer code. Code -4 logs pingbacks chosen by the host package, in
     * order of checks: WeChat, then QQ, then neither. Codes -3 and -5 only return false. Any other
     * number, and any text that throws NumberFormatException (including null), returns true.
     */
    private boolean handleSpecialKey(String yinji) {
        boolean isReset = true;

        try {
            int code = Integer.valueOf(yinji);
            switch (code) {
                case -4:
                    isReset = false;
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b412");
                    EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
                    String packageName;
                    // With no EditorInfo the empty package name fails both checks, so the neither
                    // branch logs.
                    if (editorInfo == null) {
                        packageName = "";
                    } else {
                        packageName = editorInfo.packageName;
                    }

                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");
                    if (!ExpressionInputController.isWeixinPackage(packageName)) {
                        //如果不是微信

                        if (!ExpressionInputController.isQqPackage(packageName)) {
                            //如果也不是QQ

                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b141");
                            break;
                        }

                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b138");
                        break;
                    }

                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b135");
                    break;

                case -3:
                case -5:
                    isReset = false;
                    break;

                default:
                    break;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return isReset;
    }

    //找到点击的候选项
    private CandidateItem findItemAt(int scrollX, PixelPoint point) {
        CandidateItem triggedItem = null;
        int itemNum = items.size();
        for (int i = 0; i < itemNum; i++) {
            CandidateItem item = items.get(i);//从候选项列表依次取
            if (item != null) {
                //遍历候选项，坐标转换为相对坐标判断点是否在当前候选项内
                if (item.getRect().containsPoint(point.x + scrollX, point.y)) {
                    triggedItem = item;//找到了
                }
            }
        }
        return triggedItem;
    }

    //绘制
    public void draw(Canvas canvas) {
        if (items.isEmpty())//没有候选项的话，不绘制
            return;
        drawItems(canvas);//绘制候选项
    }


    //设置候选项，同时更新rect
    public void setCloudCand(List<CloudCandTask.PinyinItem> words) {
        items.clear();
        int numItem = words.size();
        for (int i = 0; i < numItem; i++) {
            CandidateItem newItem = new CandidateItem();
            String word = words.get(i).getWord();
            int textId = host.getComponentRegistry().getKeyValueStore().getIntOrDefault(word, 5);
            newItem.setText(word);
            newItem.setTextId(textId);
            newItem.setId(i);
            newItem.setYinjie(words.get(i).getYinJie());
            items.add(newItem);
        }
        updateContentRect();
    }

    //设置风格
    public void setStyle(CloudCandStyle style) {
        // A null style is ignored. Resetting baseAlpha makes updatePaint capture the alpha of the
        // new colour. Layout is not redone here.
        if (style != null) {
            this.style = style;
            baseAlpha = -1;//重置透明度
            updatePaint();
        }
    }

    /*布局候选项，也就是设置每个候选项的矩形位置*/
    private void layoutItems() {
        int itemNum = items.size();
        float top = 0f;
        float left = 0f;
        for (int i = 0; i < itemNum; i++) {
            CandidateItem item = items.get(i);
            String words = item.getText();
            float itemWidth;
            itemWidth = paint.measureText(words);
            // A multi-frame emoji without yinjie takes its width from the emoji size instead of
            // the measured text.
            if (TextUtils.isEmpty(item.yinjie) && EmojiRepository.isMultiFrame(item.getText())) {
                itemWidth = EmojiRepository.getEmojiHeightByName(item.getText());
            }
            FloatRect rect;
            if (i == 0) {
                if (host.getAnimator().isPopupShowing()) {
                    rect = new FloatRect(left, top, itemWidth + paint.measureText("0"), itemHeight);
                } else {
                    rect = new FloatRect(left, top, itemWidth, itemHeight);
                }
            } else {
                rect = new FloatRect(left, top, itemWidth + this.itemWidth, itemHeight);
            }
            item.setRect(rect);
            left = left + rect.width;
        }
    }

    //更新画笔数据
    private void updatePaint() {
        paint.setAntiAlias(true);
        // Text size = style font size × minimum screen scale × user candidate font scale.
        paint.setTextSize(style.getFontSize() * ScreenScaler.getMinScale() *
                SettingsManager.getInstance().getCandidateFontScale());
        paint.setColor(style.getIconColor());
        if (baseAlpha == -1) {
            baseAlpha = paint.getAlpha();//第一次时，保存透明度
        }
        paint.setTypeface(style.getTextTypeface());
        // Centre alignment makes the x passed to drawText the item's horizontal centre.
        paint.setTextAlign(Paint.Align.CENTER);
    }


    //清除候选项的选中状态
    public void clearSelection() {
        Iterator<CandidateItem> iter = items.iterator();
        while (iter.hasNext()) {
            iter.next().setState(CandidateItem.STATE_DEFAULT);
        }
    }

    //取第pos候选项的左边界
    private float sumWidthBefore(int pos) {
        float width = 0;
        if (pos == 1) {
            FloatRect itemRect = items.get(0).getRect();
            if (itemRect != null) {
                width = itemRect.width;
            }
        } else {
            for (int i = 0; i < pos; i++) {
                FloatRect itemRect = items.get(i).getRect();
                if (itemRect == null) {
                    continue;
                }
                width += itemRect.width;
            }
        }
        return width;
    }

    private void updateContentRect() {
        contentRect = null;
        if (style != null) {
            layoutItems();//先布局,算出的个itemrect

            int itemNum = items.size();
            // Clamps to 0 or 1 items: an empty list gives width 0, and any longer list gives just
            // the first item's width.
            int pos = (itemNum <= 1 ? itemNum : 1);
            float width = sumWidthBefore(pos);
            contentRect = new FloatRect(0, 0, width, itemHeight);
        }
        // With no style the listener receives null.
        rectListener.setCloudRect(contentRect);//同步整个候选区
    }


    @Override
    public void setPosition(float scalex, float scaley) {
        itemWidth = defaultItemWidth * scalex;
        itemHeight = defaultItemHeight * scaley;

    }


    //绘制
    private void drawItems(Canvas canvas) {
        if (canvasWrapper != null) {
            if (canvasWrapper.getCanvas() != canvas) {
                canvasWrapper.bindCanvas(canvas);//不一致则绑定到canvas
            }
        } else {
            canvasWrapper = new QSCanvas(canvas);//为空，就new一个
        }
        int itemNum = items.size();
        if (itemNum > 1) itemNum = 1;
        FloatRect pointRect = new FloatRect();
        setEmojiAllowed(false);
        paint.setColorFilter(NightModeFilter.getColorFilter());
        for (int i = 0; i < itemNum; i++) {
            CandidateItem item = items.get(i);
            String words = item.getText();
            FloatRect r = item.getRect();
            pointRect.x = r.x;
            pointRect.y = r.y;
            pointRect.width = r.width;
            pointRect.height = r.height;
            if (item.getState() == CandidateItem.STATE_DEFAULT) {
                paint.setAlpha(baseAlpha);
            } else {
                paint.setAlpha((int) (baseAlpha * 0.5));
            }
            // Subtracting (bottom + top) / 2 from the rect's centre y gives a baseline that
            // centres the glyphs vertically.
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            if (i == 0) {
                //第一项绘制图标
                boolean isInPinyin = false;
                if (TextUtils.isEmpty(item.getYinjie())) {
                    isInPinyin = EmojiRepository.isMultiFrame(words);
                }
                setEmojiAllowed(isInPinyin);
                if (isInPinyin) {
                    // The emoji bitmap is rebuilt on every draw, scaled to 85% and centred. For
                    // example, a 100×100 bitmap in a 120×100 rect is drawn 85×85 at (17.5, 7.5).
                    // It is recycled right after drawing, and the early return ends the draw.
                    Bitmap emojiBitmap = EmojiRepository.composeEmojiBitmap(EmojiRepository.getEmojiCode(words));
                    final float COEFFICIENT = 0.85f;
                    if (emojiBitmap != null) {
                        float finallyHeight = emojiBitmap.getHeight() * COEFFICIENT;
                        float finallyWidth = emojiBitmap.getWidth() * COEFFICIENT;
                        float xPercent = (pointRect.width - finallyWidth) / 2;
                        float yPercent = (pointRect.height - finallyHeight) / 2;
                        canvasWrapper.drawBitmapMasked(xPercent, yPercent, finallyWidth, finallyHeight
                                , emojiBitmap);
                        emojiBitmap.recycle();
                    }
                    return;
                }

                if (host.getAnimator().isPopupShowing()) {
                    // While the popup shows, the text is shifted left by half the width of "0". A
                    // separate paint then draws "0" at 70% text size near the rect's top right,
                    // using the space layoutItems reserved.
                    canvas.drawText(words, pointRect.x + pointRect.width / 2 - paint.measureText("0") / 2, pointRect.y + pointRect.height / 2 - (fontMetrics.bottom + fontMetrics.top) / 2, paint);
                    Paint twoRep = new Paint();
                    twoRep.setAntiAlias(true);
                    twoRep.setTextSize((float) (paint.getTextSize() * 0.7));
                    twoRep.setColor(style.getIconColor());
                    twoRep.setTypeface(style.getTextTypeface());
                    twoRep.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText("0", pointRect.width - paint.getTextSize() / 2, twoRep.getTextSize(), twoRep);
                } else {
                    canvas.drawText(words, pointRect.x + pointRect.width / 2, pointRect.y + pointRect.height / 2 - (fontMetrics.bottom + fontMetrics.top) / 2, paint);
                }
            } else {
                canvas.drawText(words, pointRect.x + pointRect.width / 2, pointRect.y + pointRect.height / 2 - (fontMetrics.bottom + fontMetrics.top) / 2, paint);
            }
        }
    }

    /**
     * Redoes layout and notifies the listener, even though the flag itself only affects
     * handleEvent.
     */
    public void setExtended(boolean isExtended) {
        extended = isExtended;
        updateContentRect();
    }

    @Override
    public void reset() {
        // Only empties the list; contentRect and the listener keep their last values until the
        // next update.
        items.clear();
    }

    public void setEmojiAllowed(boolean emojiAllowed) {
        this.emojiAllowed = emojiAllowed;
    }


    /**
     * With isClickCand true the passed text is ignored: the first item is picked and committed
     * here, and nothing happens if the list is empty. In every case text must be non-null, since
     * its length feeds the daily word count. The reset pingbacks depend on the compact state, and
     * candidates are then cleared and composing refreshed.
     */
    public void commitCandidate(boolean isReset, String text, boolean isClickCand) {
        if (isClickCand) {
            if (items == null || items.size() == 0) {
                return;
            }
            CandidateItem item = items.get(0);
            String words = item.getText();
            IMAdaptSogou.getInstance().setCloudCanPos(UiUtils.parseIntOrZero(item.getYinjie()));//设置选中的云候选位置
            text = IMAdaptSogou.getInstance().pickCloudSuggestion(words);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
            host.getInputController().commitString(text);
        }
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b201");
        if (isReset) {
            if (host.getCloudCandidates().isCompact()) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b204");
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b203");
            } else {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b208");
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b207");
            }
        }
        WordStatistics.getInstance().addTodayCount(Integer.valueOf(text.length()));
        host.getAnimator().clearCandidates();
        host.getMessageHandler().handleCallback(5034, 5034, 0);
        host.getAnimator().refreshComposing();
    }


    /**
     * One word in the row. The rect stays null until layoutItems runs, and state switches between
     * SELECTED while pressed and DEFAULT.
     */
    private class CandidateItem {
        /**
         * id:用来唯一标示一个candidateItem；<br/>
         * textId:候选项缓存词ID
         */
        private int id;
        private FloatRect rect = null;
        private int textId = -1;
        private String text = null;
        private String yinjie = null;
        private int state = STATE_DEFAULT;
        public static final int STATE_SELECTED = 1;
        public static final int STATE_DEFAULT = 2;

        @Override
        public String toString() {
            return "CtrlInfo [id=" + id + ", textId=" + textId + ", content=" + text + ", yinjie=" + yinjie + "]";
        }

        private CandidateItem() {
        }

        private void setId(int id) {
            this.id = id;
        }

        private void setRect(FloatRect rect) {
            this.rect = rect;
        }

        private void setTextId(int shortId) {
            this.textId = shortId;
        }

        private void setText(String content) {
            this.text = content;
        }

        private void setYinjie(String yinjie) {
            this.yinjie = yinjie;
        }

        private void setState(int state) {
            this.state = state;
        }

        private FloatRect getRect() {
            return rect;
        }


        private String getText() {
            return text;
        }

        private String getYinjie() {
            return yinjie;
        }

        private int getState() {
            return state;
        }

    }

}

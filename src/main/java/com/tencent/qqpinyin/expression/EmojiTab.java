/*
 * Shows one tab of emoji as a grid inside the expression panel, built from a PhraseGroup. getView
 * inflates the layout and sets up the grid, and it must run before onModeChanged, which returns
 * early until mRecyclerView exists. onModeChanged filters the items with isEmojiSupported, then
 * builds or refreshes the adapter, and each cell loads its image through ExpressionBitmapCache. A
 * tap commits one emoji and may show a one-off hint balloon; a long press opens a multiplier
 * balloon whose pick commits the emoji several times. While either balloon shows, grid and pager
 * scrolling are off, and they come back on close. The tab titled "hot" can reload its items from
 * EmojiRecommendDao and shows a closable header carrying the stored hot title.
 */
package com.tencent.qqpinyin.expression;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon;
import com.tencent.qqpinyin.client.balloon.BalloonHintPopup;
import com.tencent.qqpinyin.data.PhraseGroup;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.expression.db.EmojiRecommendDao;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.adapter.recycler.GridSpacingItemDecoration;
import com.tencent.qqpinyin.skinstore.adapter.recycler.SingleLayoutAdapter;
import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.CommonViewHolder;
import com.tencent.qqpinyin.skinstore.adapter.recycler.wrapper.HeaderFooterAdapter;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EmojiTab extends BaseExpressionController implements View.OnClickListener {
    /**
     * Static, so it is shared by every EmojiTab. It is created once, by the first showHotBalloon
     * call, and reads skinProvider through the instance that created it.
     */
    private static Runnable dismissBalloonTask;
    /**
     * Wraps the SingleLayoutAdapter so the hot header can be added and removed. It stays null
     * until the first onModeChanged call that gets past its guards.
     */
    private HeaderFooterAdapter<PhraseItem> adapter;
    private EmojiMultiplierBalloon balloon;
    private View hotCloseButton;
    private View hotHeader;
    private TextView hotTitle;
    private BalloonHintPopup hotBalloon;
    /**
     * Hot timestamp at the last reload. It starts at 0, so the first onModeChanged on the hot tab
     * reloads unless the stored timestamp is also 0.
     */
    private long lastHotTime;
    private LayoutInflater mInflater;
    /**
     * Set by getView: true in portrait or when the floating keyboard is enabled.
     */
    public boolean mIsPortrait;
    private RecyclerView mRecyclerView;
    public SkinComponents mToolBoard;
    private View.OnClickListener mTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int displayCount;
            PhraseItem data = (PhraseItem) v.getTag();
            if (data == null) {
                return;
            }
            // The hint balloon needs non-empty item text, a non-empty sSearchText, a stored hot
            // count above 0 and sInitialized. displayCount is read only when the two text checks
            // pass. Each showing lowers the count by one and clears sInitialized, so a count of 3
            // allows at most three showings, each needing sInitialized set again.
            if (!TextUtils.isEmpty(data.text) && !TextUtils.isEmpty(ExpressionPanel.sSearchText) && (displayCount = SettingsManager.getInstance().getHotCount()) > 0 && ExpressionPanel.sInitialized) {
                EmojiTab.this.showHotBalloon(v, data);
                SettingsManager.getInstance().setHotCount(displayCount - 1);
                ExpressionPanel.sInitialized = false;
            }
            // sSearchText is updated after the check, so the check sees the text of the previous
            // tap. The first tap after sSearchText is empty never shows the hint.
            ExpressionPanel.sSearchText = data.text;
            EmojiTab.this.skinProvider.getExpressionPanel().commitExp(data);
            EmojiManager.logEmojiShowing(true);
            // Runs after the commit on every tap, whether or not the hint showed.
            EmojiTab.this.mToolBoard.getMessageHandler().handleCallback(5041, null, null);
        }
    };
    /**
     * Returning true consumes the long press, so the click listener does not also commit the same
     * emoji.
     */
    private View.OnLongClickListener mTagLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PhraseItem data = (PhraseItem) v.getTag();
            if (data != null) {
                EmojiTab.this.showBalloon(v, data);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b488");
            }
            return true;
        }
    };
    /**
     * Taken from ScreenScaler.getMinScale in getView. It scales the grid spacing, the emoji
     * bitmaps and the shake distance.
     */
    private float density;
    private List<PhraseItem> emojis;
    private PhraseGroup tabData;
    private String tabName;

    public EmojiTab(SkinComponents toolBoard) {
        super(toolBoard);
        this.mToolBoard = toolBoard;
        // Called from the constructor so mInflater exists before getView inflates anything.
        onHide();
    }

    public EmojiTab(SkinComponents toolBoard, PhraseGroup group) {
        super(toolBoard);
        this.mToolBoard = toolBoard;
        this.tabData = group;
        this.tabName = group.getTitle();
        this.emojis = group.getItems();
        // Keeps the group so the hot tab can fall back to its items when the recommendation store
        // is empty.
        onHide();
    }

    @Override
    protected void onHide() {
        super.onHide();
        // The inflater is rebuilt on each hide from the toolboard's current context.
        this.mInflater = LayoutInflater.from(this.mToolBoard.getContext());
    }

    @Override
    public View getView() {
        int layout;
        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        this.density = ScreenScaler.getMinScale();
        // Orientation 1 is portrait.
        boolean isPortrait = this.mToolBoard.getContext().getResources().getConfiguration().orientation == 1;
        this.mIsPortrait = this.mToolBoard.getContext().getResources().getConfiguration().orientation == 1 || isFloating;
        // The landscape layout is used only in landscape with the floating keyboard off.
        if (!isPortrait && !isFloating) {
            layout = R.layout.panel_emoji_tab_land;
        } else {
            layout = R.layout.panel_emoji_tab;
        }
        ViewGroup view = (ViewGroup) this.mInflater.inflate(layout, (ViewGroup) null, false);
        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.gv_emoji_tab);
        // Seven columns, or fourteen when the fold layout applies. The manager orientation 1 is
        // vertical.
        int spanCount = 7;
        if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
            spanCount = 14;
        }
        ScrollableGridLayoutManager layoutManager = new ScrollableGridLayoutManager(this.context, spanCount, 1, false);
        this.mRecyclerView.setLayoutManager(layoutManager);
        // Spacing is scaled by density and truncated. With density 2 in portrait, rows are 80 px
        // apart and columns 44 px; in landscape, columns are 12 px apart.
        int spaceWidth = (isPortrait || isFloating) ? 22 : 6;
        float f = this.density;
        GridSpacingItemDecoration itemDecoration = GridSpacingItemDecoration.builder().verticalSpacing((int) (40.0f * f)).horizontalSpacing((int) (spaceWidth * f)).includeEdge(false).build();
        this.mRecyclerView.addItemDecoration(itemDecoration);
        return view;
    }

    @Override
    public void onModeChanged(int orientation) {
        // Needs getView to have run and an emoji list. A tab made with the one-argument
        // constructor has no list, so this always returns for it.
        if (this.mRecyclerView == null || this.emojis == null) {
            return;
        }
        ((ScrollableGridLayoutManager) this.mRecyclerView.getLayoutManager()).setScrollEnabled(true);
        if ("hot".equals(this.tabName)) {
            long newHotTime = SettingsManager.getInstance().getHotTimestamp();
            // Reloads only when the stored timestamp has changed, and falls back to the group's
            // own items when the store returns nothing.
            if (this.lastHotTime != newHotTime) {
                List<PhraseItem> list = EmojiRecommendDao.getInstance(this.context).loadAll();
                if (CollectionUtils.isNotEmpty(list)) {
                    this.emojis = list;
                } else {
                    this.emojis = this.tabData.getItems();
                }
                this.lastHotTime = newHotTime;
            }
        }
        final boolean isWeixinEditor = ExpressionInputController.isWeixinEditor();
        final boolean isQQEditor = ExpressionInputController.isQqEditor();
        final int apiVersion = Build.VERSION.SDK_INT;
        // A new filtered list is built on each call, so a change in editor or API level takes
        // effect on the next mode change.
        List<PhraseItem> allowEmojis = new ArrayList<>();
        for (PhraseItem emoji : this.emojis) {
            if (isEmojiSupported(apiVersion, isWeixinEditor, isQQEditor, emoji)) {
                allowEmojis.add(emoji);
            }
        }
        // The first pass builds the adapter and returns without onShow. Later passes swap the
        // items and post a scroll back to the top.
        if (this.adapter == null) {
            SingleLayoutAdapter<PhraseItem> adaptor = new SingleLayoutAdapter<PhraseItem>(this.context, R.layout.panel_emoji_gridview_item, allowEmojis) {
                @Override
                protected void convert(CommonViewHolder holder, PhraseItem item, int position) {
                    ImageView emojiImg = (ImageView) holder.getView(R.id.panel_emoji_gridview_item_iv);
                    emojiImg.setColorFilter(NightModeFilter.getColorFilter());
                    emojiImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    View view = holder.getView(R.id.panel_emoji_gridview_item);
                    Drawable drawable = ContextCompat.getDrawable(this.context, R.drawable.panel_expression_emoji_item_bg);
                    drawable.setColorFilter(NightModeFilter.getColorFilter());
                    view.setTag(item);
                    view.setSoundEffectsEnabled(false);
                    view.setOnClickListener(EmojiTab.this.mTagClickListener);
                    view.setOnLongClickListener(EmojiTab.this.mTagLongClickListener);
                    DeprecatedViewHelper.setBackground(view, drawable);
                    // Bundled emoji come from assets; order 1 items are files under the expression
                    // folder. The same path string is the cache key, so asset and file entries
                    // never share a key.
                    String path = "expression/emoji/" + item.code;
                    if (item.order == 1) {
                        path = ExpressionInputController.getExpFolder() + item.code;
                    }
                    Bitmap bitmap = ExpressionBitmapCache.getInstance().getBitmap(path);
                    if (bitmap == null) {
                        try {
                            Bitmap bitmapOrigin;
                            // The scale is density / 1.12; for example, density 2.24 gives 2.0.
                            // The scaled copy is cached, and the decoded original is recycled when
                            // scaling made a new bitmap.
                            float scale = EmojiTab.this.density / 1.12f;
                            if (item.order == 1) {
                                bitmapOrigin = BitmapFactory.decodeFile(path);
                            } else {
                                bitmapOrigin = BitmapFactory.decodeStream(this.context.getAssets().open(path));
                            }
                            if (scale == 1.0f) {
                                bitmap = bitmapOrigin;
                            } else {
                                bitmap = ExpressionBitmapCache.scaleBitmap(bitmapOrigin, scale);
                                if (bitmapOrigin != null && bitmapOrigin != bitmap) {
                                    bitmapOrigin.recycle();
                                }
                            }
                            // A failed decode leaves nothing cached, so the next bind of this path
                            // tries again.
                            if (bitmap != null) {
                                ExpressionBitmapCache.getInstance().putBitmap(path, bitmap);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    emojiImg.setImageBitmap(bitmap);
                }
            };
            this.adapter = new HeaderFooterAdapter<>(adaptor);
            updateHotHeader();
            this.mRecyclerView.setAdapter(this.adapter);
            return;
        }
        updateHotHeader();
        this.adapter.setItems(allowEmojis);
        onShow();
    }

    /**
     * On the hot tab, a non-empty stored title adds the header once, reusing the view if it was
     * already inflated, and refreshes its tint and text. An empty title removes any header that is
     * present. Other tabs are left alone.
     */
    private void updateHotHeader() {
        if ("hot".equals(this.tabName)) {
            String hotTitle = SettingsManager.getInstance().getHotTitle();
            if (!TextUtils.isEmpty(hotTitle)) {
                if (this.adapter.getHeaderCount() == 0) {
                    if (this.hotHeader == null) {
                        this.hotHeader = this.mInflater.inflate(R.layout.include_emoji_hot_header, (ViewGroup) this.mRecyclerView, false);
                        this.hotCloseButton = this.hotHeader.findViewById(R.id.iv_emoji_hot_close);
                        this.hotTitle = (TextView) this.hotHeader.findViewById(R.id.tv_emoji_hot_title);
                    }
                    this.adapter.addHeaderView(this.hotHeader);
                }
                applyNightTheme();
                this.hotCloseButton.setOnClickListener(this);
                this.hotTitle.setText(hotTitle);
                return;
            }
            View view = this.hotHeader;
            if (view != null && this.adapter.getHeaderCount() > 0) {
                this.adapter.clearHeaders(view);
            }
        }
    }

    /**
     * A null or unknown compatibility level (hint) always returns false. Levels 4 and 5 are
     * checked against the running device's level, not against apiVersion.
     */
    public static boolean isEmojiSupported(int apiVersion, boolean isWeixinEditor, boolean isQQEditor, PhraseItem emoji) {
        // Three branches. Example: with apiVersion 23 and neither editor flag, the second branch
        // applies, so hints "0" and "1" pass. With apiVersion 21 and no flags, only "1" passes
        // outright, and "0" is rejected. Hint "2" passes only when the first editor flag is set.
        if (isWeixinEditor) {
            if ("1".equals(emoji.hint) || "2".equals(emoji.hint)) {
                return true;
            }
            if ("0".equals(emoji.hint) && apiVersion >= 23) {
                return true;
            }
            if ("3".equals(emoji.hint) && apiVersion >= 24) {
                return true;
            }
            if ("4".equals(emoji.hint) && Build.VERSION.SDK_INT >= 26) {
                return true;
            }
            if ("5".equals(emoji.hint) && Build.VERSION.SDK_INT >= 28) {
                return true;
            }
        } else if (isQQEditor || apiVersion >= 23) {
            if ("0".equals(emoji.hint) || "1".equals(emoji.hint)) {
                return true;
            }
            if ("3".equals(emoji.hint) && apiVersion >= 24) {
                return true;
            }
            if ("4".equals(emoji.hint) && Build.VERSION.SDK_INT >= 26) {
                return true;
            }
            if ("5".equals(emoji.hint) && Build.VERSION.SDK_INT >= 28) {
                return true;
            }
        } else if ("1".equals(emoji.hint)) {
            return true;
        } else {
            if ("3".equals(emoji.hint) && apiVersion >= 24) {
                return true;
            }
            if ("4".equals(emoji.hint) && Build.VERSION.SDK_INT >= 26) {
                return true;
            }
            if ("5".equals(emoji.hint) && Build.VERSION.SDK_INT >= 28) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs hotHeader, hotTitle and hotCloseButton inflated. updateHotHeader calls it only after
     * that is done.
     */
    private void applyNightTheme() {
        this.hotHeader.findViewById(R.id.view_hot_head).getBackground().setColorFilter(NightModeFilter.getColorFilter());
        this.hotHeader.findViewById(R.id.ll_emoji_hot_title).getBackground().setColorFilter(NightModeFilter.getColorFilter());
        this.hotTitle.setTextColor(NightModeFilter.tintColor(-11165441));
        ((ImageView) this.hotCloseButton).setColorFilter(NightModeFilter.getColorFilter());
        this.hotHeader.findViewById(R.id.view_hot_foot).getBackground().setColorFilter(NightModeFilter.getColorFilter());
    }

    @Override
    public void onDismiss() {
        // Both balloons are cancelled before the base dismissal so neither outlives the panel.
        EmojiMultiplierBalloon balloonHint2 = this.balloon;
        if (balloonHint2 != null && balloonHint2.isPopupShowing()) {
            this.balloon.onCancel();
        }
        BalloonHintPopup balloonHintPopup = this.hotBalloon;
        if (balloonHintPopup != null && balloonHintPopup.isShowing()) {
            this.hotBalloon.onCancel();
        }
        super.onDismiss();
    }

    @Override
    public void onShow() {
        if (this.mRecyclerView == null) {
            return;
        }
        // Posted so the scroll runs after any pending layout from the new items.
        this.mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                EmojiTab.this.mRecyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clearing the stored title keeps updateHotHeader from adding the header back. The grid
        // slides up by the header height over 100 ms, then the header is removed and a 200 ms
        // shake runs. With density 2 the shake dips to -12 px; because it starts from 0, it also
        // undoes the slide's offset.
        if (v.getId() == R.id.iv_emoji_hot_close) {
            SettingsManager.getInstance().setHotTitle("");
            int height = this.hotHeader.getHeight();
            final ObjectAnimator animator = ObjectAnimator.ofFloat(this.mRecyclerView, "translationY", 0.0f, -height);
            animator.setDuration(100L);
            final ObjectAnimator shake = ObjectAnimator.ofFloat(this.mRecyclerView, "translationY", 0.0f, (-6.0f) * this.density, 0.0f);
            shake.setDuration(200L);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Removal is posted after the slide ends so the adapter changes outside the
                    // animation callback.
                    EmojiTab.this.mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            EmojiTab.this.adapter.clearHeaders(EmojiTab.this.hotHeader);
                            EmojiTab.this.adapter.notifyDataSetChanged();
                            shake.start();
                        }
                    });
                }
            });
            animator.start();
        }
    }

    /**
     * Sends the emoji repeated count times. A count of 0 or below sends an empty list.
     */
    private void sendEmoji(PhraseItem emoji, boolean isAutoClose) {
        List<PhraseItem> emojis2 = new ArrayList<>();
        for (int i = 0; i < emoji.count; i++) {
            emojis2.add(emoji);
        }
        this.skinProvider.getExpressionPanel().commitExpressions(emojis2, isAutoClose);
    }

    public void showBalloon(final View anchor, final PhraseItem data) {
        // Any long press sets the hot count to 0, so the tap hint balloon does not appear
        // afterwards.
        int displayCount = SettingsManager.getInstance().getHotCount();
        if (displayCount > 0) {
            SettingsManager.getInstance().setHotCount(0);
        }
        // The multiplier balloon is shared through skinProvider and created once when none is
        // stored. A balloon already showing is cancelled before it is reused.
        this.balloon = this.skinProvider.getBalloonDisplay();
        if (this.balloon == null) {
            this.balloon = new EmojiMultiplierBalloon();
            this.skinProvider.setBalloonDisplay(this.balloon);
        }
        EmojiMultiplierBalloon balloonHint2 = this.balloon;
        if (balloonHint2 != null && balloonHint2.isPopupShowing()) {
            this.balloon.onCancel();
        }
        this.balloon.attach(this.skinProvider.getContext(), this.skinProvider);
        View keyboardView = this.mToolBoard.getAnimator().getKeyboardView();
        Rect r = new Rect();
        anchor.getGlobalVisibleRect(r);
        // Raises the top by 1.65 cell heights; for example, top 500 and height 100 give 335. The
        // balloon is shown over that area.
        r.top = (int) (r.top - (r.height() * 1.65f));
        this.balloon.setListener(new EmojiMultiplierBalloon.BalloonListener() {
            @Override
            public void onShow() {
                // Marks the cell and freezes grid and pager scrolling until onClosed undoes both.
                anchor.setSelected(true);
                ((ScrollableGridLayoutManager) EmojiTab.this.mRecyclerView.getLayoutManager()).setScrollEnabled(false);
                EmojiTab.this.skinProvider.getExpressionPanel().getViewPager().setScrollable(false);
            }

            @Override
            public void onClosed() {
                anchor.setSelected(false);
                ((ScrollableGridLayoutManager) EmojiTab.this.mRecyclerView.getLayoutManager()).setScrollEnabled(true);
                EmojiTab.this.skinProvider.getExpressionPanel().getViewPager().setScrollable(true);
            }

            @Override
            public void onSelected(PhraseItem itemData, int position) {
                // The chosen position becomes the repeat count, so picking position 10 sends ten
                // copies and logs position 10.
                itemData.count = position;
                EmojiTab.this.sendEmoji(itemData, true);
                EmojiTab.logPingback(position, false);
                EmojiManager.logEmojiShow();
            }
        });
        BaseBoardPanel baseBoardPanel = ToolboardManager.getCurrentBoard();
        if (baseBoardPanel != null) {
            baseBoardPanel.onBalloonHint(this.balloon);
        }
        this.balloon.showAt(new FloatRect(r), keyboardView, data);
        this.balloon.refreshPosition();
    }

    /**
     * Only positions 3, 10, 11, 32, 99 and 100 are logged; any other position logs nothing. The
     * active flag picks the other code of each pair.
     */
    public static void logPingback(int position, boolean active) {
        switch (position) {
            case 3:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(active ? "b522" : "b489");
                return;
            case 10:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(active ? "b523" : "b490");
                return;
            case 11:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(active ? "b525" : "b492");
                return;
            case 32:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(active ? "b526" : "b493");
                return;
            case 99:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(active ? "b527" : "b494");
                return;
            case 100:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(active ? "b524" : "b491");
                return;
            default:
                return;
        }
    }

    /**
     * Lets balloons freeze vertical scrolling: canScrollVertically is false while the flag is off,
     * whatever the grid contents.
     */
    private static class ScrollableGridLayoutManager extends GridLayoutManager {
        private boolean scrollEnabled = true;

        public ScrollableGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        public void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            return this.scrollEnabled && super.canScrollVertically();
        }
    }

    private void showHotBalloon(final View anchor, final PhraseItem data) {
        // The hint balloon is the shared overlay from skinProvider, created once when none is
        // stored, and cancelled if it is already showing.
        this.hotBalloon = this.skinProvider.getBalloonOverlay();
        if (this.hotBalloon == null) {
            this.hotBalloon = new BalloonHintPopup();
            this.skinProvider.setBalloonOverlay(this.hotBalloon);
        }
        BalloonHintPopup balloonHintPopup = this.hotBalloon;
        if (balloonHintPopup != null && balloonHintPopup.isShowing()) {
            this.skinProvider.setBalloonOverlay(this.hotBalloon);
            this.hotBalloon.onCancel();
        }
        if (dismissBalloonTask == null) {
            dismissBalloonTask = new Runnable() {
                @Override
                public void run() {
                    if (EmojiTab.this.skinProvider.getBalloonOverlay() != null && EmojiTab.this.skinProvider.getBalloonOverlay().isShowing()) {
                        EmojiTab.this.skinProvider.getBalloonOverlay().onCancel();
                    }
                }
            };
        }
        // Placed like the multiplier balloon, 1.65 anchor heights above the cell's top.
        this.hotBalloon.attach(this.skinProvider.getContext(), this.skinProvider);
        View keyboardView = this.mToolBoard.getAnimator().getKeyboardView();
        Rect r = new Rect();
        anchor.getGlobalVisibleRect(r);
        r.top = (int) (r.top - (r.height() * 1.65f));
        this.hotBalloon.setListener(new EmojiMultiplierBalloon.BalloonListener() {
            @Override
            public void onShow() {
                ((ScrollableGridLayoutManager) EmojiTab.this.mRecyclerView.getLayoutManager()).setScrollEnabled(false);
                EmojiTab.this.skinProvider.getExpressionPanel().getViewPager().setScrollable(false);
            }

            @Override
            public void onClosed() {
                ((ScrollableGridLayoutManager) EmojiTab.this.mRecyclerView.getLayoutManager()).setScrollEnabled(true);
                EmojiTab.this.skinProvider.getExpressionPanel().getViewPager().setScrollable(true);
            }

            @Override
            public void onSelected(PhraseItem itemData, int position) {
                // Any selection in the hint balloon sets the hot count to 0, which stops later
                // hints.
                if (SettingsManager.getInstance().getHotCount() > 0) {
                    SettingsManager.getInstance().setHotCount(0);
                }
            }
        });
        BaseBoardPanel baseBoardPanel = ToolboardManager.getCurrentBoard();
        if (baseBoardPanel != null) {
            baseBoardPanel.onBalloonHint(this.balloon);
        }
        this.hotBalloon.showAt(new FloatRect(r), keyboardView, data);
        this.hotBalloon.refreshPosition();
        // Pending dismissals on this anchor are removed first, so repeated taps on the same cell
        // restart the 3000 ms timer rather than stacking calls.
        Runnable runnable = dismissBalloonTask;
        if (runnable != null) {
            anchor.removeCallbacks(runnable);
            anchor.postDelayed(dismissBalloonTask, 3000L);
        }
    }
}

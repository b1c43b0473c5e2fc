/*
 * Shows chat-bubble styles in a keyboard tool panel, with a tab strip and a swipeable pager of
 * two-column grids: one page per category, plus a favorites page at position 0 when the manager
 * supplies a favorites category. Data comes from the BubbleManager singleton, either at
 * construction if it is already loaded or later through EventBus events. Each rebuild in
 * initTitleBar recreates the tabs, pages and pager adapter together, so with favorites present a
 * tab's view id equals its pager position. Tapping a bubble downloads it, or for a locked item
 * opens a share dialog that reports back through onResult. The favorites page has an edit mode in
 * which items are marked through their selected and downloading flags and removed by the delete
 * bar.
 */
package com.tencent.qqpinyin.chat_bubble.view;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleAlign;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleMode;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleShape;
import com.tencent.qqpinyin.chat_bubble.flags.BubbleDataLoadedEvent;
import com.tencent.qqpinyin.chat_bubble.flags.VisibilityFlags;
import com.tencent.qqpinyin.chat_bubble.module.BubbleCategory;
import com.tencent.qqpinyin.chat_bubble.module.BubbleItem;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ReportCache;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.DonutProgress;
import com.tencent.qqpinyin.skinstore.widge.GridSpacingDecoration;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.util.share.ShareCallback;
import com.tencent.qqpinyin.widget.QQCheckableRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ShareCallback so the share dialog opened in startDownload can report its outcome to
 * onResult.
 */
public class ChatBubbleBoard extends BaseBoardPanel implements ShareCallback {
    /**
     * Toolboard config read again on every initTitleBar and used for the tab strip, tab items and
     * error tip; the delete bar and dividers use the inherited theme instead.
     */
    private ToolboardSkin theme2;
    private ViewGroup container;
    private ChatBubbleToolbar toolbar;
    private ViewPager viewPager;
    /**
     * Pages in pager order, cleared and refilled on each rebuild; the delete bar, edit-mode exit
     * and long-click handlers all treat index 0 as the favorites page.
     */
    private List<RecyclerView> pageRecyclers = new ArrayList<>();
    private ArrayList<BubbleCategory> bubbleCategories;
    private BubbleItem selectedBubble;
    /**
     * Set of favorite ids from the manager, used as the unlocked set; null until data is loaded,
     * and isUnlocked then reports every id as locked.
     */
    private Set<String> unlockedIds;
    /**
     * Favorites category; its item list is the same list handed to page 0's adapter, so edits made
     * here show after a notify on that adapter.
     */
    private BubbleCategory currentCategory;
    private BitmapDrawable loadingDrawable;
    /**
     * View id of the checked tab, or -1 when none is checked, for example right after a rebuild.
     */
    private int selectedIndex;
    private RadioGroup tabGroup;
    private HorizontalScrollView bottomScrollView;
    private View bottomLine, deleteButton;
    private LinearLayout networkErrorView;
    private ImageView errorIconView;
    private TextView errorTextView;
    /**
     * Created lazily on the first locked-bubble tap and reused for later ones.
     */
    private BubbleShareDialog downloadDialog;
    /**
     * Bubble waiting for a share result; set before the dialog is shown and cleared in onResult
     * whatever the outcome.
     */
    private BubbleItem downloadingBubble;

    public ChatBubbleBoard(ToolboardManager toolboardManager, SkinComponents skinComponents) {
        super(26, toolboardManager, skinComponents);
        // panelView must be inflated before hideBoard() looks up child views, and those views must
        // exist before initPanel() binds the toolbar and builds tabs.
        panelView = LayoutInflater.from(context).inflate(R.layout.chat_bubble_board_layout, null);
        // Registration comes before initPanel so a BubbleDataLoadedEvent posted after loadAsync is
        // not missed.
        EventBus.getDefault().register(this);
        hideBoard();

        initPanel();
    }

    /**
     * Despite its name, only looks up and caches child views of panelView; every id must exist in
     * the inflated layout, or the first later use of that field throws.
     */
    private void hideBoard() {
        viewPager = (ViewPager) panelView.findViewById(R.id.viewpager);
        toolbar = (ChatBubbleToolbar) panelView.findViewById(R.id.chatbubble_toolbar);
        tabGroup = (RadioGroup) panelView.findViewById(R.id.rg_classes);
        container = (ViewGroup) panelView.findViewById(R.id.rl_container);

        networkErrorView = (LinearLayout) panelView.findViewById(R.id.ll_network_error);
        bottomLine = (View) panelView.findViewById(R.id.bottom_line);
        errorIconView = (ImageView) panelView.findViewById(R.id.iv_error_icon);
        errorTextView = (TextView) panelView.findViewById(R.id.tv_error_text);
        bottomScrollView = (HorizontalScrollView) panelView.findViewById(R.id.hs_bottom_scroll);
        deleteButton = panelView.findViewById(R.id.chatbubble_toolbar_delete);
    }

    /**
     * A null set means data is not loaded yet, so force-share items stay locked until
     * loadDataFromManager fills it.
     */
    private boolean isUnlocked(String id) {
        if (unlockedIds == null) {
            return false;
        }
        return unlockedIds.contains(id);
    }

    /**
     * Both data events snapshot the manager again and fully rebuild tabs and pages, because
     * categories may have been added or removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleDataInitComplete(BubbleDataLoadedEvent event) {
        loadDataFromManager();
        initTitleBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleDataChange(BubbleMode event) {
        loadDataFromManager();
        initTitleBar();
    }

    /**
     * Favorite and unlock changes only rebind the existing pages through showBoard; no tabs or
     * pages are added or removed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleFavoriteDataChange(BubbleAlign event) {
        showBoard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleUnlockDataChange(BubbleShape event) {
        showBoard();
    }

    /**
     * A visible flag logs a pingback and closes the board; otherwise the pages are refreshed and
     * an install-failure toast is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBubbleInstallComplete(VisibilityFlags flags) {
        if (flags.visible) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b955");
            ToolboardManager.dismissBoard();
        } else {
            showBoard();
            ToastUtil.getInstance(skinHost).show((CharSequence) context.getString(R.string.bubble_install_fail_token), 0);
        }
    }

    /**
     * Does not rebuild anything: it hides the network error when at least one page exists and
     * rebinds every page, which redraws locks, progress and badges.
     */
    private void showBoard() {
        if (!pageRecyclers.isEmpty()) {
            networkErrorView.setVisibility(View.INVISIBLE);
        }

        for (RecyclerView recyclerView : pageRecyclers) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The loading drawable is read from assets after the data step; on IOException it stays null
     * and previews get a null placeholder and error image.
     */
    @Override
    public void initPanel() {
        super.initPanel();

        // Loads synchronously when data is already cached. Otherwise the BubbleDataLoadedEvent event later
        // calls loadDataFromManager() and initTitleBar().
        if (BubbleManager.getInstance().isLoaded()) {
            loadDataFromManager();
        } else {
            BubbleManager.getInstance().loadAsync();
        }

        try {
            InputStream is = context.getAssets().open("bubble/loading.png");
            loadingDrawable = new BitmapDrawable(context.getResources(), is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The toolbar must be bound before initTitleBar, whose later calls to setEditMode change
        // the toolbar's visibility.
        toolbar.bind(skinHost, boardListener);
        initTitleBar();

        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b932");
    }


    /**
     * Only a positive share result adds the bubble to favorites, which also unlocks it, and starts
     * its download.
     */
    @Override
    public void onResult(boolean result) {
        if (result) {
            BubbleManager.getInstance().addFavorite(downloadingBubble);
            BubbleManager.getInstance().downloadAsync(downloadingBubble);
        }
        downloadingBubble = null;
    }

    /**
     * Tab ids are assigned in order: favorites 0, categories 1..n, and the more button n+1. With
     * three categories the ids are 0,1,2,3 and the more button is 4, while pages are the favorites
     * page (if any) followed by the three category pages.
     */
    private void initTitleBar() {
        theme2 = SkinManager.getInstance().getToolboardConfig();
        DeprecatedViewHelper.setBackground(tabGroup, new ColorDrawable(theme2.getBarBackgroundColor()));
        LayoutInflater inflater = LayoutInflater.from(context);
        bottomLine.setBackgroundColor(theme2.getBottomLineColor());

        int id = 0;
        int defaultFocusId = -1;

        // Views, checked state and pages are all dropped first so a rebuild never leaves duplicate
        // tabs or pages. No tab is selected until selectTab checks the new one.
        tabGroup.removeAllViews();
        tabGroup.clearCheck();
        selectedIndex = -1;
        pageRecyclers.clear();

        View.OnClickListener tabClickListener = createTabClickListener();
        // Returns the next free id, 1, for the first category tab.
        id = addFavoriteEntry(inflater, id, tabClickListener);

        // Adds the favorites page only when currentCategory is non-null; without it each category
        // page sits one position lower than its tab id.
        addFavoriteTab();

        // The stored id "-1" puts focus on the favorites tab, id 0; the adapter also treats
        // category id "-1" as the favorites list.
        String currentCategoryId = BubbleManager.getInstance().getSelectedBubbleId();
        if ("-1".equals(currentCategoryId)) {
            defaultFocusId = 0;
        }

        if (bubbleCategories != null) {
            networkErrorView.setVisibility(View.INVISIBLE);

            for (BubbleCategory category : bubbleCategories) {
                RecyclerView page = createBubblePage(category);
                pageRecyclers.add(page);

                QQCheckableRelativeLayout btn = createTextItem(inflater, id++, category.getTypeName());
                btn.setOnClickListener(tabClickListener);
                btn.setCheckableDrawable(theme2.getCheckedDrawable());

                tabGroup.addView(btn);

                if (category.getTypeId().equals(currentCategoryId)) {
                    defaultFocusId = btn.getId();
                }
            }

            // The more button takes the id after the last category but has no page; its own
            // listener opens an activity instead of moving the pager.
            addMoreButton(inflater, id);

            // With categories present, focus falls to the first category (id 1) when no category
            // matched and the favorite tab (0) was not the last one shown.
            if (defaultFocusId < 0) {
                defaultFocusId = 1;
            }
        } else if (!NetworkStateBroadcastReceiver.isNetworkAvailable()) {

            if (currentCategory == null || currentCategory.getDetails().isEmpty()) {
                errorIconView.setColorFilter(theme2.getTipIconColor());
                errorTextView.setTextColor(theme2.getTipTextColor());
                networkErrorView.setVisibility(View.VISIBLE);
            } else {
                networkErrorView.setVisibility(View.INVISIBLE);
            }
        } else {
            networkErrorView.setVisibility(View.INVISIBLE);
        }

        // A fresh adapter over the refilled list replaces the old one, so stale pages from an
        // earlier build are not shown.
        ChatBubblePagerAdapter adapter = new ChatBubblePagerAdapter(pageRecyclers);
        viewPager.setAdapter(adapter);
        setupPageListener();

        // A matched category, for example the third with tab id 3, checks that tab and moves the
        // pager to page 3; focus of 0 or -1 only checks the favorites tab and leaves the pager on
        // its current page.
        selectTab(defaultFocusId > 0 ? defaultFocusId : 0);
        if (defaultFocusId > 0) {
            viewPager.setCurrentItem(defaultFocusId, true);
        }

        // Issued after selectTab, so this reset is the last scroll request the tab strip receives
        // in a rebuild.
        bottomScrollView.smoothScrollTo(0, 0);

        // isSupportedType and getTitle return nothing; they restyle and wire the delete bar and
        // color the divider lines with the current theme.
        isSupportedType();

        getTitle();
    }


    /**
     * Both dividers get the theme divider color and a height of exactly 1 pixel, set by editing
     * their existing layout params.
     */
    private void getTitle() {
        //上下分割线
        View topLine = panelView.findViewById(R.id.top_divide_line);
        topLine.setBackgroundColor(theme.getDividerColor());
        topLine.getLayoutParams().height = 1;
        View bottomLine = panelView.findViewById(R.id.bottom_divide_line);
        bottomLine.setBackgroundColor(theme.getDividerColor());
        bottomLine.getLayoutParams().height = 1;
    }

    /**
     * Styles the delete bar shown in favorites edit mode and wires its delete and cancel actions;
     * it runs on every rebuild, so the listeners are replaced each time.
     */
    private void isSupportedType() {

        // 删除按钮栏
        DeprecatedViewHelper.setBackground(deleteButton,
                new ColorDrawable(theme.getDeleteBarColor()));


        final TextView delText = (TextView) panelView.findViewById(R.id.tv_delete);
        final ImageView delIcon = (ImageView) panelView.findViewById(R.id.iv_exp_fav_icon);
        final View delLayout = panelView.findViewById(R.id.ll_exp_fav_del);

        delText.setText(R.string.exp_del);

        final ColorStateList delIconStateList = DrawableFactory.createPressedColorList(theme.getTextColor(), theme.getPressedColor());
        delText.setTextColor(delIconStateList);

        TextView cancelTv = (TextView) panelView.findViewById(R.id.tv_cancel);
        cancelTv.setTextColor(theme.getCancelTextColor());
        delText.setText(R.string.exp_del);

        // The pressed color comes from the same state list as the text, falling back to the normal
        // color when no pressed state is defined.
        int normalColor = delIconStateList.getDefaultColor();
        int pressedColor = delIconStateList.getColorForState(new int[]{android.R.attr.state_pressed}, normalColor);

        float scale = ScreenScaler.getMinScale();
        delIcon.setImageDrawable(DrawableFactory.createPressedSelector(new ExpressionPanel.IconDrawable(context, R.drawable.ic_face_panel_del, normalColor,
                scale), new ExpressionPanel.IconDrawable(context, R.drawable.ic_face_panel_del, pressedColor, scale)));

        // Deletes the marked favorites, leaves edit mode and rebinds page 0; the toast appears
        // only when at least one item was removed.
        delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean removed = removeSelectedBubbles();
                setEditMode(false);
                pageRecyclers.get(0).getAdapter().notifyDataSetChanged();
                if (removed) {
                    ToastUtil.getInstance(skinHost).show((CharSequence) "已删除", 1);
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });

    }

    /**
     * Leaves edit mode and rebinds only page 0, since only favorites items carry edit marks.
     */
    private void exitEditMode() {
        setEditMode(false);
        pageRecyclers.get(0).getAdapter().notifyDataSetChanged();
    }

    private void addMoreButton(LayoutInflater inflater, int id) {
        QQCheckableRelativeLayout btn = createMoreItem(inflater, id);
        btn.setCheckableDrawable(theme2.getCheckedDrawable());
        btn.setOnClickListener(createMoreClickListener());

        tabGroup.addView(btn);
    }

    /**
     * The favorites page alone gets a long-click handler; it reads the item position from the tag
     * set in onBindViewHolder and uses the delete bar's visibility as the edit-mode test.
     */
    private void addFavoriteTab() {
        if (currentCategory != null) {
            // Clears any edit marks left from the previous build, so the rebuilt favorites page
            // starts outside edit mode.
            setEditMode(false);
            RecyclerView favPage = buildBubblePage(currentCategory, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = (int) v.getTag();

                    if (deleteButton.getVisibility() == View.INVISIBLE) {
                        // The first long click enters edit mode, which resets every item and flags
                        // each one selected, then marks the pressed item; the whole page is
                        // rebound because every item changed.
                        setEditMode(true);
                        boolean deleteStatus = currentCategory.getDetails().get(pos).isDownloading();
                        currentCategory.getDetails().get(pos).setDownloading(!deleteStatus);
                        pageRecyclers.get(0).getAdapter().notifyDataSetChanged();
                    } else {
                        // In edit mode a long click only toggles this item's mark, so a
                        // single-item rebind is enough.
                        boolean deleteStatus = currentCategory.getDetails().get(pos).isDownloading();
                        currentCategory.getDetails().get(pos).setDownloading(!deleteStatus);
                        pageRecyclers.get(0).getAdapter().notifyItemChanged(pos);
                    }

                    return true;
                }
            });
            pageRecyclers.add(favPage);
        }
    }

    /**
     * On favorites items the selected flag means the item is in edit mode and the downloading flag
     * means it is marked for deletion; both are reset for every item, then the delete bar and
     * toolbar swap visibility.
     */
    private void setEditMode(boolean editMode) {
        if (currentCategory != null) {
            for (BubbleItem item : currentCategory.getDetails()) {
                item.setDownloading(false);
                item.setSelected(editMode);
            }
        }

        deleteButton.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        toolbar.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Collects matches first and removes them after the loop, because removing inside the for-each
     * would throw ConcurrentModificationException. It removes from the favorites category's own
     * list, which showPanel later saves through saveFavorites.
     */
    private boolean removeSelectedBubbles() {
        ArrayList<BubbleItem> removedBubble = new ArrayList<>();
        boolean removed = false;
        ArrayList<BubbleItem> list = currentCategory.getDetails();
        for (BubbleItem item : list) {
            if (item.isSelected() && item.isDownloading()) {
                item.setDownloading(false);
                item.setSelected(false);
                removedBubble.add(item);
            }
        }

        list.removeAll(removedBubble);
        if (removedBubble.size() > 0) {
            removed = true;
        }

        return removed;
    }

    /**
     * Takes the current id, gives it to the favorites tab and returns id + 1 for the next tab.
     */
    private int addFavoriteEntry(LayoutInflater inflater, int id, View.OnClickListener tabClickListener) {
        QQCheckableRelativeLayout btn = createFavoriteItem(inflater, id++);
        btn.setCheckableDrawable(theme2.getCheckedDrawable());
        btn.setOnClickListener(tabClickListener);

        tabGroup.addView(btn);
        return id;
    }

    private QQCheckableRelativeLayout createMoreItem(LayoutInflater inflater, int id) {
        QQCheckableRelativeLayout btn = (QQCheckableRelativeLayout) inflater.inflate(R.layout.chat_bubble_bottom_more, tabGroup, false);
        btn.setId(id);

        ImageView imageView = (ImageView) btn.findViewById(R.id.iv_more);
        imageView.setImageDrawable(theme2.getMoreDrawable());
        return btn;
    }

    /**
     * Sound effects are turned off on both the tab and its label.
     */
    private QQCheckableRelativeLayout createTextItem(LayoutInflater inflater, int id, String name) {
        QQCheckableRelativeLayout btn = (QQCheckableRelativeLayout) inflater.inflate(R.layout.chat_bubble_bottom_text, tabGroup, false);
        btn.setId(id);
        TextView textView = (TextView) btn.findViewById(R.id.tv_bottom_item);
        textView.setText(name);
        textView.setTextColor(theme2.getNormalColor());
        textView.setGravity(Gravity.CENTER);
        textView.setSoundEffectsEnabled(false);
        btn.setSoundEffectsEnabled(false);
        return btn;
    }

    /**
     * The favorites tab icon is a bitmap from assets, tinted through the toolboard theme.
     */
    private QQCheckableRelativeLayout createFavoriteItem(LayoutInflater inflater, int id) {
        QQCheckableRelativeLayout btn = (QQCheckableRelativeLayout) inflater.inflate(R.layout.chat_bubble_bottom_favorite_item, tabGroup, false);
        btn.setId(id);
        ImageView imageView = (ImageView) btn.findViewById(R.id.iv_bottom_favorite);
        Bitmap favoritBitmap = HandwriteBitmapUtils.loadAssetBitmap("expression/emoji_cate/history.png", context);
        imageView.setImageDrawable(theme2.getTintedDrawable(favoritBitmap));

        return btn;
    }

    /**
     * Ids of -1 are ignored. The pager is moved first; the resulting onPageSelected also calls
     * selectTab, which returns early once this id is already selected.
     */
    private View.OnClickListener createTabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == -1) return;

                viewPager.setCurrentItem(viewId, true);
                selectTab(viewId);
            }
        };
    }

    /**
     * Calls for the already-selected id do nothing, so double calls from click and page change
     * report once. The previous tab is unchecked before the new one is checked.
     */
    private void selectTab(int viewId) {
        if (viewId != -1 && viewId == selectedIndex) return;

        if (selectedIndex != -1) {
            setTabChecked(selectedIndex, false);
        }
        if (viewId != -1) {
            setTabChecked(viewId, true);
        }
        selectedIndex = viewId;

        if (viewId > 0) {
            if (this.bubbleCategories != null) {
                // Category tab ids start at 1, so tab 2 reports bubbleCategories[1].
                BubbleCategory bubbleCategory = this.bubbleCategories.get(viewId - 1);
                if (bubbleCategory != null) {
                    ReportCache.getInstance().recordPrimary(bubbleCategory.getTypeId(), bubbleCategory.getTypeName());
                }
            }
        } else if (viewId == 0) {
            // 收藏页pingback上报
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b934");
        }
    }

    /**
     * Checks the tab and keeps it in view. If its screen left edge is at 10 px or less, the strip
     * scrolls so one tab width shows before it, for example left 300 and width 100 gives 200. If
     * its right edge comes within half a tab of the toolbar's right edge, the strip scrolls so one
     * tab width shows after it, for example right 900, width 100 and toolbar 720 gives 280.
     */
    private void setTabChecked(int viewId, boolean checked) {
        QQCheckableRelativeLayout radio = (QQCheckableRelativeLayout) tabGroup.findViewById(viewId);
        radio.setChecked(checked);

        int[] position = new int[2];
        radio.getLocationOnScreen(position);
        if (position[0] <= 10) { // left scroll

            int scrollTo = radio.getLeft() - radio.getWidth();
            bottomScrollView.smoothScrollTo(scrollTo, 0);

        } else if (position[0] + radio.getWidth() >= toolbar.getWidth() - radio.getWidth() / 2) { // right scroll

            int scrollTo = radio.getRight() + radio.getWidth() - toolbar.getWidth();
            bottomScrollView.smoothScrollTo(scrollTo, 0);

        } else {
            bottomScrollView.requestChildFocus(radio, radio);

        }
    }

    /**
     * Opens the full bubble list activity and logs a pingback; the board itself is not changed.
     */
    private View.OnClickListener createMoreClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BubbleListActivity.start(context);

                // 点击更多跳转气泡列表，pingback上报
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b935");
            }
        };
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change leaves favorites edit mode before the new tab is checked.
                exitEditMode();
                selectTab(position);
                String currentCategoryId;
                // Position 0 is the favorite category when it exists. Any other position maps to
                // bubbleCategories[position - 1], or [position] when there is no favorite page.
                if (position == 0 && currentCategory != null) {
                    currentCategoryId = currentCategory.getTypeId();
                } else {
                    currentCategoryId = bubbleCategories.get(currentCategory != null ? position - 1 : position).getTypeId();
                }
                // Persists the category id so the next rebuild in initTitleBar can focus the same
                // tab.
                BubbleManager.getInstance().setSelectedBubbleId(currentCategoryId);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Category pages get no long-click listener, so only the favorites page can enter edit mode.
     */
    private RecyclerView createBubblePage(final BubbleCategory category) {
        return buildBubblePage(category, null);
    }

    /**
     * Builds a two-column grid page whose adapter shares the category's item list. Spacing is 20
     * multiplied by UiUtils.getKeyboardWidth(context) and truncated to an int, and the spacing
     * includes the outer edges.
     */
    private RecyclerView buildBubblePage(final BubbleCategory category, View.OnLongClickListener longClickListener) {
        RecyclerView page = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.bubble_recyclerview_layout, null, false);
        page.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);

        int spacing = (int) (UiUtils.getKeyboardWidth(context) * 20.0F);
        page.addItemDecoration(GridSpacingDecoration.builder()
                .setSpacing(spacing)
                .setIncludeEdge(true)
                .build());
        page.setLayoutManager(layoutManager);
        BubbleAdapter adapter = new BubbleAdapter(category.getDetails(), category.getTypeId());
        adapter.setLongClickListener(longClickListener);
        page.setAdapter(adapter);

        return page;
    }

    /**
     * The board background is drawn on the root container rather than on the panel view.
     */
    @Override
    protected void applyBackground(Drawable drawable) {
        DeprecatedViewHelper.setBackground(container, drawable);
    }

    /**
     * Restores the toolbar's input view, unregisters from EventBus, leaves edit mode and saves
     * favorites. After this no bubble events reach the board; the constructor is the only place
     * shown that registers.
     */
    @Override
    public void showPanel() {
        toolbar.restoreInputView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        setEditMode(false);
        BubbleManager.getInstance().saveFavorites();
    }

    /**
     * The base class hides the panel first; then the toolbar suppresses its input view.
     */
    @Override
    public void hidePanel() {
        super.hidePanel();
        toolbar.suppressInputView();
    }

    /**
     * Only snapshots manager state into fields and changes no views, so each caller must follow it
     * with initTitleBar to show the data.
     */
    private void loadDataFromManager() {
        bubbleCategories = BubbleManager.getInstance().getBubbles();
        selectedBubble = BubbleManager.getInstance().getCurrentBubble();
        unlockedIds = BubbleManager.getInstance().getFavoriteIds();
        currentCategory = BubbleManager.getInstance().getFavoriteCategory();
    }

    /**
     * Locked force-share bubbles go to the share dialog. Any other bubble has its progress set to
     * 5 so bindProgress shows the ring straight away, all pages are rebound, and the download
     * starts. Offline taps only toast.
     */
    private void onBubbleClicked(BubbleItem item) {
        if (NetworkStateBroadcastReceiver.isNetworkAvailable()) {
            if (item.isForceShare() && !isUnlocked(item.getId())) {
                startDownload(item);
            } else {
                item.setSortIndex(5);
                showBoard();
                BubbleManager.getInstance().downloadAsync(item);
            }
        } else {
            ToastUtil.getInstance(skinHost).show((CharSequence) context.getResources().getString(R.string.no_network_message), 0);
        }
    }

    /**
     * Checks the network a second time, through DictConfigClient. downloadingBubble is set before
     * binding so onResult can use it once the dialog finishes.
     */
    private void startDownload(BubbleItem item) {
        if (DictConfigClient.isNetworkAvailable(context)) {
            if (downloadDialog == null) {
                downloadDialog = new BubbleShareDialog(context, skinHost);
            }

            downloadingBubble = item;
            downloadDialog.bindBubble(item, this);
            downloadDialog.show(skinHost.getAnimator().getKeyboardView());
        } else {
            ToastUtil.getInstance(skinHost).show((CharSequence) context.getString(R.string.network_error_toast_text), 0);
        }
    }

    // 气泡列表的适配器
    private class BubbleAdapter extends RecyclerView.Adapter<BubbleViewHolder> {
        private List<BubbleItem> bubbles;
        private String categoryId;
        private View.OnLongClickListener longClickListener;

        public BubbleAdapter(List<BubbleItem> bubbles, String categoryId) {
            super();
            this.bubbles = bubbles;
            this.categoryId = categoryId;
        }

        public void setLongClickListener(View.OnLongClickListener listener) {
            this.longClickListener = listener;
        }

        @Override
        public BubbleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_item_layout, parent, false);
            return new BubbleViewHolder(v);
        }

        /**
         * Each bind runs four steps: red badge, lock, progress and preview. Outside edit mode a
         * click downloads or unlocks the bubble and clears its effect, which drops the badge on
         * the next bind. In edit mode the click toggles the deletion mark. Both paths record the
         * item in ReportCache, and any exception is only printed.
         */
        @Override
        public void onBindViewHolder(final BubbleViewHolder holder, int position) {
            final BubbleItem item = bubbles.get(position);
            bindRedBadge(holder, item);
            bindLock(holder, item);
            bindProgress(holder, item);
            bindPreview(holder, item);
            holder.touchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!item.isSelected()) {
                            onBubbleClicked(item);
                            item.clearSpecialEffect();
                        } else {
                            if (item.isDownloading()) {
                                item.setDownloading(false);
                                holder.setDeleteVisible(false);
                            } else {
                                item.setDownloading(true);
                                holder.setDeleteVisible(true);
                            }
                        }

                        ReportCache.getInstance().recordPrimary(item.getId(), item.getName());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.touchView.setOnLongClickListener(this.longClickListener);
            // The bind position is stored as the tag so the favorites long-click handler can find
            // the item.
            holder.touchView.setTag(position);
        }

        /**
         * Paths that do not start with "http" are resolved by BubbleManager and loaded from a
         * local file; others load from the URL; an empty path shows the loading drawable. The
         * delete overlay is drawn only for favorites items in edit mode.
         */
        private void bindPreview(final BubbleViewHolder holder, final BubbleItem item) {
            String url = item.getPicPath();
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http")) {
                    url = BubbleManager.getInstance().getBubblePath(url);
                    Glide.with(context)
                            .load(new File(url))
                            .placeholder(loadingDrawable)
                            .error(loadingDrawable)
                            .disallowHardwareConfig()
                            .dontAnimate()
                            .into(holder.previewView);
                } else {
                    Glide.with(context)
                            .load(url)
                            .placeholder(loadingDrawable)
                            .error(loadingDrawable)
                            .disallowHardwareConfig()
                            .dontAnimate()
                            .into(holder.previewView);
                }
            } else {
                holder.previewView.setImageDrawable(loadingDrawable);
            }

            if (item.isSelected() && "-1".equals(this.categoryId)) {
                holder.setDeleteVisible(item.isDownloading());
            } else {
                holder.hideDeleteIcon();
            }
        }

        /**
         * sortIndex carries download progress: a negative value hides the ring, 0 to 99 shows it
         * at that value (42 draws 42), and 100 hides it and resets the value to -1 so later binds
         * keep it hidden.
         */
        private void bindProgress(BubbleViewHolder holder, BubbleItem item) {
            if (item.getSortIndex() >= 0) {
                if (item.getSortIndex() == 100) {
                    holder.loadingContainer.setVisibility(View.INVISIBLE);
                    item.setSortIndex(-1);
                } else {
                    holder.loadingContainer.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(item.getSortIndex());
                }
            } else {
                holder.loadingContainer.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * An item that is not locked has its force-share flag cleared, so it stays unlocked on
         * later binds even if the unlocked set changes.
         */
        private void bindLock(BubbleViewHolder holder, BubbleItem item) {
            if (item.isForceShare() && !isUnlocked(item.getId())) {
                holder.lockView.setVisibility(View.VISIBLE);
            } else {
                item.clearForceShare();
                holder.lockView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Badges items whose effect is active and that are not favorites. The badge is an
         * orange-to-red horizontal gradient with a white stroke, sized by the keyboard height
         * factor: corner value 8 and stroke width 1 before scaling.
         */
        private void bindRedBadge(BubbleViewHolder holder, BubbleItem item) {
            if (item.isEffectActive() && !BubbleManager.getInstance().isFavorite(item.getId())) {
                float dp = UiUtils.getKeyboardHeight(context);
                GradientDrawable drawable = DrawableFactory.createHorizontalGradientWithStroke(new int[]{0xFFFF7E00, 0xFFF03939}, 8 * dp, 0xFFFFFFFF, (int)(1 * dp));
                holder.redDotView.setImageDrawable(drawable);
                holder.redDotView.setVisibility(View.VISIBLE);
            } else {
                holder.redDotView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return bubbles == null ? 0 : bubbles.size();
        }
    }

    /**
     * Caches the item's views and gives the touch overlay and loading container rounded
     * backgrounds with a radius of 24 times the keyboard height factor, truncated to an int.
     */
    private class BubbleViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewView;
        private ImageView redDotView;
        private ImageView lockView;
        private DonutProgress progressView;
        private FrameLayout loadingContainer;
        private ImageView touchView;
        private ImageView deleteView;

        public BubbleViewHolder(View itemView) {
            super(itemView);
            previewView = (ImageView) itemView.findViewById(R.id.iv_preview);
            redDotView = (ImageView) itemView.findViewById(R.id.iv_red_dot);
            lockView = (ImageView) itemView.findViewById(R.id.iv_lock);
            progressView = (DonutProgress) itemView.findViewById(R.id.pb_loadding);
            loadingContainer = (FrameLayout) itemView.findViewById(R.id.loading_container);
            touchView = (ImageView) itemView.findViewById(R.id.touch_view);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);

            float dp = UiUtils.getKeyboardHeight(context);
            float radius = (int) (24 * dp);
            touchView.setImageDrawable(DrawableFactory.createColorSelector(0, 0x33000000, radius));
            DeprecatedViewHelper.setBackground(loadingContainer,
                    DrawableFactory.createRoundedRect(0x33000000, radius));
        }

        /**
         * true draws the marked state: a layered icon, deferred with post when the view has not
         * been measured yet so its insets use real sizes. false does not hide the view; it draws a
         * lighter outline without the flag. hideDeleteIcon is what hides it.
         */
        public void setDeleteVisible(boolean visible) {
            float dp = UiUtils.getKeyboardHeight(context);
            final float smartUdk = (float) (24 * dp);

            if (visible) {
                final int offset = (int) (46 * dp);
                int width = deleteView.getWidth();
                int height = deleteView.getHeight();

                if (height == 0 || width == 0) {
                    // 尺寸未测量完成时，等布局后再绘制
                    deleteView.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = deleteView.getWidth();
                            int height = deleteView.getHeight();

                            showDeleteIcon(smartUdk, offset, width, height);
                            deleteView.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    showDeleteIcon(smartUdk, offset, width, height);
                    deleteView.setVisibility(View.VISIBLE);
                }

            } else {
                GradientDrawable shadow = DrawableFactory.createRoundedRectWithStroke(0, smartUdk, 0xCC3399FF, 2);
                DeprecatedViewHelper.setBackground(deleteView, shadow);
                deleteView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Stacks an outline, a blue corner block and the delete flag. The insets push layers 1 and
         * 2 into the bottom-right square of size offset: with width and height 200 and offset 46,
         * both start at 154,154. The radii array rounds only the top-left and bottom-right corners
         * of the block.
         */
        private void showDeleteIcon(float radius, int offset, int width, int height) {
            GradientDrawable shadow = DrawableFactory.createRoundedRectWithStroke(0, radius, 0xFF3399FF, 3);
            GradientDrawable derbaseColor = DrawableFactory.createRoundedRectRadii(0xFF3399FF,
                    new float[]{radius, radius, 0, 0, radius, radius, 0, 0});
            Drawable derbase = context.getResources().getDrawable(R.drawable.icon_bubble_delete_flag);

            LayerDrawable drawable = new LayerDrawable(new Drawable[]{shadow, derbaseColor, derbase});
            drawable.setLayerInset(1, width - offset, height - offset, 0, 0);
            drawable.setLayerInset(2, width - offset, height - offset, 0, 0);

            DeprecatedViewHelper.setBackground(deleteView, drawable);
        }

        /**
         * Hides the overlay completely, used for items outside favorites edit mode.
         */
        public void hideDeleteIcon() {
            deleteView.setVisibility(View.INVISIBLE);
        }
    }
}

/*
 * Shows the quick-phrase tool panel: a tree from QuickPhraseManager, root to category to theme to
 * phrase, with one ViewPager page per category and a horizontal top bar of category names kept in
 * step with the pager. The stored send mode picks the page layout. Grid pages hold themes, and
 * their taps queue phrase sends through uiHandler. Two-list pages hold themes and their phrases,
 * and phrase taps commit directly. The page, theme and phrase indices and two per-id maps of last
 * choices are shared by the listeners, saved to the manager in showPanel and restored by
 * initPanel. Locked kind-1 themes open a share popup instead of sending.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.activity.VoiceSettingActivity;
import com.tencent.qqpinyin.activity.guide.SplashActivity;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.quickphrase.PhraseData;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.VisibilityEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.expression.ExpressionSharePopup;
import com.tencent.qqpinyin.expression.ExpressionSharePopup.ShareListener;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.quickphrase.DIYThemeActivity;
import com.tencent.qqpinyin.quickphrase.PhraseCallback;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.report.sogou.QuickPhraseReport;
import com.tencent.qqpinyin.screenstyle.QQAutoShadowLayout;
import com.tencent.qqpinyin.screenstyle.QQLinearLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleStyle;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpViewPager;
import com.tencent.qqpinyin.tip.AutoDismissPopupWindow;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.ShadowDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The board is also the click listener for the back, mode, more and empty-page add buttons; its
 * onClick routes them by view id.
 */
public class QuickPhraseBoard extends BaseBoardPanel implements View.OnClickListener {

    SkinComponents host;
    PhraseData phraseRoot;
    ExpressionSharePopup shareHelper;
    RecyclerView topBarList;
    PopupWindow modePopup;
    TextView modeBtn;
    ImageView backButton2;
    Bitmap downArrowBitmap;
    Bitmap flippedArrowBitmap;
    Drawable redDotDrawable;
    int dividerColor;
    int lineColor;
    int accentColor;
    int textColor;
    int screenWidth;
    int screenHeight;
    int cachedWidth;
    int cachedHeight;
    View moreBtn;
    TextView moreBtnText;
    /**
     * Pending counts fetched from the manager in initPanel, keyed by theme id. isNewPhrase reads
     * only whether an entry is present: a kind-1 theme with no entry counts as locked, whatever
     * value others hold.
     */
    private HashMap<String, Integer> usedPhraseMap;
    /**
     * Pending times fetched in initPanel, keyed by category or theme id. shouldReport compares an
     * entry with the item's own timestamp, so a missing or different value keeps the red dot
     * showing and the setPendingTime calls happening.
     */
    private HashMap<String, Long> phraseTimestampMap;
    private final int spanCount = 6;
    /**
     * Delay step in milliseconds for sendPhrases: send i is queued i × 300 ms after the tap, so a
     * five-send burst runs at 0, 300, 600, 900 and 1200 ms.
     */
    private final int delayPerPhrase = 300;
    /**
     * These three ids follow the index setters: setThemeIndex stores the theme id here,
     * setPageIndex stores the category id in currentThemeId, and setPhraseIndex stores the phrase
     * id in currentSubPhraseId.
     */
    String currentPhraseId;
    String currentThemeId;
    String currentSubPhraseId;
    QuickPhraseManager quickPhraseManager;
    /**
     * Set in initSizes to the smaller of screenWidthPx and screenHeightPx; it multiplies the
     * paddings, icon gaps, popup offsets and shadow size built on this board.
     */
    float baseScale;
    float screenWidthPx;
    float screenHeightPx;
    /**
     * The defaults 6 and 8 are replaced in initSizes by 6 × baseScale and 8 × baseScale; the grid
     * decoration uses itemPadding on every side and 2 × itemSpacing above first-row cells.
     */
    int itemPadding = 6;
    int itemSpacing = 8;
    ImageView redDot;
    int tipWidth = 60;
    int gapSize;
    AutoDismissPopupWindow tipPopup = null;
    /**
     * Turned on when a phrase is committed while QuickPhraseManager.isMatched() is true, from
     * either uiHandler or detailPhraseListener; showPanel passes it to QuickPhraseManager.reset.
     */
    boolean needsRefresh = false;
    int titleBgColor;
    int nightTint;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the board. sendPhrases posts what-1 messages that each hold one phrase text.
     * Handling one commits the text, logs by the manager's selected index 1, 2 or 3 (other values
     * log nothing) and then sends the editor action, so every repeat in a burst gets its own
     * action. showPanel removes what-1 messages, dropping repeats not yet handled.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String text = (String) msg.obj;
            host.getInputController().commitString(text);
            if (QuickPhraseManager.getInstance().isMatched()) {
                needsRefresh = true;
            }
            if (QuickPhraseManager.getInstance().getSelectedIndex() == 1) {
                PingbackLogger.getInstance(context).log("b824");
            } else if (QuickPhraseManager.getInstance().getSelectedIndex() == 2) {
                PingbackLogger.getInstance(context).log("b825");
            } else if (QuickPhraseManager.getInstance().getSelectedIndex() == 3) {
                PingbackLogger.getInstance(context).log("b826");
            }
            sendEnterKey();
        }
    };

    Drawable diyIconDrawable;

    /**
     * Runs for swipes and for setCurrentItem calls from topBarListener; ViewPager reports
     * onPageSelected only when the page actually changes.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int selectedItemPosition, float arg1,
                                   int arg2) {

        }

        @Override
        public void onPageSelected(int selectedItemPosition) {
            // setPageIndex must come first, because getCurrentCategory, the theme setters and
            // getCurrentTheme below all read pageIndex.
            setPageIndex(selectedItemPosition);
            PhraseData category = getCurrentCategory();
            if (category == null) {
                return;
            }
            // Viewing a category with a fresh timestamp records it as pending, the same step
            // initPanel and topBarListener take.
            if (shouldReport(category)) {
                quickPhraseManager.setPendingTime(category.getId(), category.getTimestamp());
            }
            String categoryId = category.getId();
            List<PhraseData> themes = category.getChildren();
            int themeCount = themes.size();
            // Picks the theme to show: the saved theme index for this category, set to 0 when out
            // of range, then the first unlocked theme found walking forward from it with
            // wrap-around. Example: four themes, saved index 2, themes 2 and 3 locked, theme 0
            // unlocked, so the walk checks 2, 3, 0 and stops at 0. If every theme is locked, the
            // saved index stays.
            int themeIndex = getSavedThemeIndex(categoryId);
            if (themeIndex < 0 || themeIndex >= themes.size()) {
                themeIndex = 0;
            }
            setThemeIndex(themeIndex);
            for (int i = 0; i < themeCount; i++) {
                int index = (themeIndex + i) % themeCount;
                PhraseData theme = themes.get(index);
                if (!isNewPhrase(theme)) {
                    setThemeIndex(index);
                    break;
                }
            }
            if (getCurrentTheme() != null) {
                // Restores the phrase last picked in that theme from phraseIndexMap, or 0 if none
                // was saved.
                setPhraseIndex(getSavedPhraseIndex(getCurrentTheme().getId()));
            }
            // The top bar follows the pager here, so a swipe also moves the highlighted category
            // and scrolls it into view.
            topBarAdapter.setSelectedPosition(selectedItemPosition);
            topBarAdapter.notifyDataSetChanged();
            topBarList.smoothScrollToPosition(selectedItemPosition);
        }
    };

    /**
     * Handles taps in the grid pages. The arguments are the page index and the theme's index
     * within its category, since GridAdapter has already removed the one-cell offset of the "创作"
     * cell on page 0.
     */
    PhraseCallback phraseSendListener = new PhraseCallback() {

        @Override
        public void accept(Object adapter, int selectedItemPosition, final int viewCommonPosition) {
            final PhraseData phraseData = phraseRoot.getChild(selectedItemPosition).getChild(
                    viewCommonPosition);
            final String phraseDataId = phraseData.getId();
            // A locked theme is not sent; the share popup opens, and a completed share, successful
            // or not, calls resetPendingCount for it and rebinds the grid.
            if (isNewPhrase(phraseData)) {
                ShareListener l = new ShareListener() {
                    @Override
                    public void onShare(int shareChannel, boolean isSuccess) {
                        logModePingback(shareChannel, isSuccess);
                        quickPhraseManager.resetPendingCount(phraseData.getId());
                        ((GridAdapter) adapter).notifyDataSetChanged();
                    }
                };
                PingbackLogger.getInstance(context).log("b677");
                showShareDialog(true, l);
                return;
            }
            if (phraseData.isPlaceholder()) {
                PingbackLogger.getInstance(context).log("b855");
            }
            PhraseData currentTheme = getCurrentTheme();
            // The current theme changes only when the tapped one differs, and its saved phrase
            // index is restored. Tapping the current theme again keeps the phrase index that the
            // last send advanced, so repeated taps walk through its phrases.
            if (currentTheme == null || !phraseDataId.equals(currentTheme.getId())) {
                setPageIndex(selectedItemPosition);
                setThemeIndex(viewCommonPosition);
                setPhraseIndex(getSavedPhraseIndex(phraseDataId));
            }
            // Send modes 0, 2 and 3 give one, five and three sends in sendPhrases. Mode 4 belongs
            // to the two-list pages and, like any other value, sends nothing here.
            int sendMode = SettingsManager.getInstance().getQuickPhraseSendMode();
            switch (sendMode) {
                case 0:
                    PingbackLogger.getInstance(context).log("b689");
                    sendPhrases(0);
                    break;
                case 2:
                    PingbackLogger.getInstance(context).log("b692");
                    sendPhrases(2);
                    break;
                case 3:
                    PingbackLogger.getInstance(context).log("b690");
                    sendPhrases(3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles taps on the right-hand phrase list of the two-list pages. The middle argument is the
     * theme index that DetailPhraseAdapter carries as its type and is not used; the last is the
     * tapped row. The phrase is committed directly rather than through uiHandler, so showPanel's
     * removeMessages never cancels it.
     */
    PhraseCallback detailPhraseListener = new PhraseCallback() {
        @Override
        public void accept(Object adapter, int categoryCommonIndex, int positonInCurrentPage) {
            DetailPhraseAdapter leftThemeAdapter = (DetailPhraseAdapter) adapter;
            PingbackLogger.getInstance(context).log("b688");
            // The row's text comes from the tapped adapter, while the ids and names in the report
            // come from the current category and theme indices.
            PhraseData theme = leftThemeAdapter.getItem(positonInCurrentPage);
            PhraseData currentTheme = getCurrentTheme();
            if (currentTheme == null) {
                return;
            }
            // A placeholder current theme adds one click and one package count to
            // QuickPhraseReport and logs two more events further down.
            if (currentTheme.isPlaceholder()) {
                QuickPhraseReport.getInstance().addQuickPhraseClick(currentTheme.getId(),
                        currentTheme.getName(), currentTheme.getChildCount());
            }
            if (currentTheme.isPlaceholder()) {
                QuickPhraseReport.getInstance().addDiyPackageCount(ExpressionInputController.getEditorPackage(), 1);
            }
            host.getInputController().commitString(theme.getName());
            if (QuickPhraseManager.getInstance().isMatched()) {
                needsRefresh = true;
            }
            if (QuickPhraseManager.getInstance().getSelectedIndex() == 1) {
                PingbackLogger.getInstance(context).log("b824");
            } else if (QuickPhraseManager.getInstance().getSelectedIndex() == 2) {
                PingbackLogger.getInstance(context).log("b825");
            } else if (QuickPhraseManager.getInstance().getSelectedIndex() == 3) {
                PingbackLogger.getInstance(context).log("b826");
            }
            if (currentTheme.isPlaceholder()) {
                PingbackLogger.getInstance(context).log("b855");
                PingbackLogger.getInstance(context).log("b856");
            }
            // Report record for one detail send. sendMode is fixed at 4 and count at 1, and
            // phraseId becomes 0 for a placeholder phrase. phraseName keeps at most 20 characters,
            // so a 25-character phrase is cut to its first 20. A JSONException only prints its
            // trace and skips the logKeyValue call.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cateId", getCurrentCategory().getId());
                jsonObject.put("cateName", getCurrentCategory().getName());
                jsonObject.put("themeId", currentTheme.getId());
                jsonObject.put("themeName", currentTheme.getName());
                if (theme.isPlaceholder()) {
                    jsonObject.put("phraseId", 0);
                } else {
                    jsonObject.put("phraseId", theme.getId());
                }
                jsonObject.put("phraseName", theme.getName().length() > 20 ? theme.getName().substring(0, 20) : theme.getName());
                jsonObject.put("package", ExpressionInputController.getEditorPackage());
                jsonObject.put("sendMode", 4);
                jsonObject.put("sendTime", System.currentTimeMillis());
                jsonObject.put("count", 1);
                com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue("c169", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The editor action follows the commit. The tapped row then becomes the phrase index
            // and is saved under the current theme's id in phraseIndexMap.
            sendEnterKey();
            setPhraseIndex(positonInCurrentPage);
        }
    };

    /**
     * panelView and the manager must be set before initPanel, which looks up views in panelView and
     * reads from the manager.
     */
    public QuickPhraseBoard(ToolboardManager manager, SkinComponents host) {
        super(21, manager, host);
        this.host = host;
        this.panelView = LayoutInflater.from(context)
                .inflate(R.layout.panel_quick_phrase, null);
        this.quickPhraseManager = QuickPhraseManager.getInstance();
        initPanel();
    }

    /**
     * Portrait or floating mode uses the scales as reported, and other cases swap them. baseScale
     * is the smaller of the two, so at 1.5 the padding is 9 px, the spacing 12 px and the gap 6
     * px. The colours and bitmaps set here are read by initPanel, so this must run before the views
     * are set up.
     */
    private void initSizes() {
        int orientation = AppContext.getActiveContext().getResources().getConfiguration().orientation;
        PointF scale = ScreenScaler.getScreenScale();
        if (orientation == Configuration.ORIENTATION_PORTRAIT || FloatingKeyboardController.isFloatingEnabled()) {
            screenWidthPx = scale.x;
            screenHeightPx = scale.y;
        } else {
            screenWidthPx = scale.y;
            screenHeightPx = scale.x;
        }
        baseScale = Math.min(screenWidthPx, screenHeightPx);
        itemPadding = (int)(6.0f * baseScale);
        itemSpacing = (int)(8.0f * baseScale);
        gapSize = (int) (4.0f * baseScale);
        screenWidth = theme.getScreenWidth();
        screenHeight = theme.getScreenHeight();
        int alphaColor = ColorBlendUtils.multiplyAlpha(0xFF969CA6, 0.5f);
        titleBgColor = NightModeFilter.tintColor(alphaColor);
        nightTint = NightModeFilter.tintColor(0xFFCCD0D7);
        cachedWidth = this.screenWidth;
        cachedHeight = this.screenHeight;

        dividerColor = theme.getDividerColor();
        accentColor = theme.getAccentColor();
        lineColor = theme.getLineColor();
        textColor = theme.getTextColor();
        // Two tinted arrows for the mode button: the resource as it is, and a copy rotated 180
        // degrees that initPanel uses for the button's selected state while the send-mode menu is
        // open.
        downArrowBitmap = BitmapHelper.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.quick_phrase_down_arrow), theme.getArrowColor());
        flippedArrowBitmap = BitmapHelper.tintBitmap(BitmapHelper.rotateBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.quick_phrase_down_arrow), 180.0f), theme.getArrowColor());

        // Tinted with the selected text colour. Grid pages show it beside the "创作" cell, and every
        // left-list holder gets it, made visible only on the "创作" row.
        diyIconDrawable = BitmapHelper.createResourceDrawable(context,
                R.drawable.quick_phrase_diy_icon, theme.getSelectedTextColor());
    }

    /**
     * Builds the board; it runs from the constructor and again for each VisibilityEvent. The order
     * matters. initSizes must precede the view setup because it fills the colours and bitmaps used
     * there. The page, theme and phrase indices must be restored before the pager adapters are
     * built, since buildPages reads the current category and theme to pick each page's first
     * selection.
     */
    @Override
    public void initPanel() {
        super.initPanel();
        if(SettingsManager.getInstance().isPhraseGuidePending()){
            SettingsManager.getInstance().setPhraseGuidePending(false);
        }

        quickPhraseManager.applyLoadedData();
        initSizes();

        viewPager = (ExpViewPager) panelView.findViewById(R.id.viewpager);
        viewPager.setScrollable(true);
        topBarList = (RecyclerView) panelView.findViewById(R.id.top_bar_list);
        topBarList.setHorizontalFadingEdgeEnabled(true);
        topBarList.setFadingEdgeLength(20);
        View topBar = panelView.findViewById(R.id.top_bar);
        TextView title = (TextView) panelView
                .findViewById(R.id.title);
        View topBarTopLine = panelView.findViewById(R.id.top_bar_top_line);
        View topBarBottomLine = panelView.findViewById(R.id.top_bar_bottom_line);
        View bottomBarTopLine = panelView.findViewById(R.id.bottom_bar_top_line);
        View bottomBar = panelView.findViewById(R.id.bottom_bar);
        View bottomBarRightline = panelView.findViewById(R.id.bottom_bar_right_line);
        modeBtn = (TextView) panelView.findViewById(R.id.mode_btn);
        moreBtn = panelView.findViewById(R.id.more_btn);
        moreBtnText = (TextView) panelView.findViewById(R.id.more_btn_tv);

        redDot = (ImageView) panelView.findViewById(R.id.iv_red_dot);
        backButton2 = (ImageView) panelView.findViewById(R.id.back_btn);
        moreBtn.setOnClickListener(this);
        modeBtn.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        topBarTopLine.setBackgroundColor(dividerColor);
        topBarBottomLine.setBackgroundColor(dividerColor);
        bottomBarRightline.setBackgroundColor(lineColor);

        backButton2.setImageDrawable(theme.getBackIcon(baseScale));
        title.setTextColor(theme.getTitleColor());
        moreBtnText.setTextColor(theme.getMoreTextColor());

        // The red dot on the more button follows a setting that onClick clears when the more
        // button is tapped.
        if (SettingsManager.getInstance().isQuickPhraseRedDotShown()) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }

        Drawable bg;
        if (BoardSwitches.defaultSkinActive) {
            bg = new ColorDrawable(NightModeFilter.tintColor(0xFFFFFFFF));
        } else {
            bg = theme != null ? new ColorDrawable(theme.getTopBarBackground()) : null;
        }
        DeprecatedViewHelper.setBackground(topBar, bg);
        int bottomBarColor = theme.getBottomBarColor();
        int bottomBarLineColor = theme.getBottomLineColor();

        bottomBarTopLine.setBackgroundColor(bottomBarLineColor);
        bottomBar.setBackgroundColor(bottomBarColor);
        float minScale = ScreenScaler.getMinScale();
        updateSendModeText(SettingsManager.getInstance().getQuickPhraseSendMode());

        // refreshData runs before the tree and both pending maps are fetched, so the board is
        // built from the reloaded data.
        quickPhraseManager.refreshData();
        phraseRoot = quickPhraseManager.getRootData();
        usedPhraseMap = quickPhraseManager.getPendingCounts();
        phraseTimestampMap = quickPhraseManager.getPendingTimes();
        // Restored in the order page, theme, phrase because each setter looks its item up under
        // the indices set before it; for example, setThemeIndex finds its theme inside the
        // category at pageIndex. An index that no longer fits falls back to 0.
        setPageIndex(quickPhraseManager.getPhraseIndex());
        setThemeIndex(quickPhraseManager.getWordIndex());
        setPhraseIndex(quickPhraseManager.getCharIndex());
        themeIndexMap = quickPhraseManager.getUsageCounts();
        phraseIndexMap = quickPhraseManager.getSubUsageCounts();
        // Both adapters build all their pages at once. buildPages gives mode 1 grid pages and any
        // other mode two-list pages. So send mode 4 shows gridPagerAdapter's two-list pages, and
        // modes 0, 2 and 3 show detailPagerAdapter's grids. showRepeatMenu swaps between the two.
        gridPagerAdapter = new PhrasePagerAdapter(context, phraseRoot, 0);
        detailPagerAdapter = new PhrasePagerAdapter(context, phraseRoot, 1);
        if (SettingsManager.getInstance().getQuickPhraseSendMode() != 4) {
            viewPager.setAdapter(detailPagerAdapter);
        } else {
            viewPager.setAdapter(gridPagerAdapter);
        }

        DeprecatedViewHelper.setBackground(modeBtn, theme.getModeButtonBackground(minScale));
        Drawable normalIcon = new BitmapDrawable(context.getResources(),
                downArrowBitmap);
        Drawable pressedIcon = new BitmapDrawable(context.getResources(),
                downArrowBitmap);
        Drawable selectedIcon = new BitmapDrawable(context.getResources(),
                flippedArrowBitmap);
        // The normal and pressed states show the down arrow and the selected state shows the
        // rotated one. onClick selects modeBtn before opening the menu, and the menu's dismiss
        // listener clears it.
        StateListDrawable arrowDrawable = DrawableFactory.createPressedSelectedSelector(normalIcon,
                pressedIcon, selectedIcon);

        modeBtn.setCompoundDrawablePadding((int) (4.0f * baseScale));
        modeBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        modeBtn.setTextColor(theme.getArrowColor());
        // The page is restored before the change listener is added, so this jump does not run
        // onPageSelected's theme search.
        viewPager.setCurrentItem(getPageIndex());
        viewPager.addOnPageChangeListener(pageChangeListener);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The cast relies on the list's default item animator. With change animations off, the
        // notifyItemChanged calls from setSelectedPosition rebind in place without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) topBarList.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        topBarList.setLayoutManager(manager);
        // Built from phraseRoot's children, the same categories that number the pager's pages, so
        // a top-bar position is a page index.
        topBarAdapter = new TopBarAdapter(phraseRoot.getChildren());
        topBarAdapter.setSelectedPosition(getPageIndex());
        topBarList.setAdapter(topBarAdapter);
        topBarList.scrollToPosition(getPageIndex());
        topBarAdapter.setListener(topBarListener);
        SettingsManager.getInstance().markQuickPhraseSeen();
        // The tip needs the more button's window position and a window token, so it waits for the
        // first layout pass.
        moreBtn.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        SettingsManager.getInstance().setQuickPhraseUpdating(false);
        // The category shown at start is recorded as pending, as onPageSelected does for later
        // pages.
        if (getCurrentCategory() != null) {
            if (shouldReport(getCurrentCategory())) {
                quickPhraseManager.setPendingTime(getCurrentCategory().getId(),
                        getCurrentCategory().getTimestamp());
            }
        }

        // Stored in a field that TopBarAdapter.createHolder reads for each top-bar item, besides
        // being set on the more button's dot here.
        redDotDrawable = DrawableFactory.createRoundedRectWithStroke(NightModeFilter.tintColor(0xffff3838),
                AutoLayoutResolver.scaleDimension(11f, 1080),
                NightModeFilter.tintColor(0x80ffffff),
                AutoLayoutResolver.scaleDimension(2f, 1080));
        redDot.setImageDrawable(redDotDrawable);
    }

    @Override
    protected void applyBackground(Drawable bg) {
        // panelView is assigned in the constructor only after the base constructor returns, so a
        // call made before then finds it null and is skipped.
        if (panelView != null) {
            DeprecatedViewHelper.setBackground(panelView.findViewById(R.id.v_quick_phrase_bg), bg);
        }
    }

    ExpViewPager viewPager;
    TopBarAdapter topBarAdapter;
    AutoDismissPopupWindow detailPopup;

    PhrasePagerAdapter gridPagerAdapter;
    PhrasePagerAdapter detailPagerAdapter;
    /**
     * Gets the tapped category position as its third argument and marks that category pending when
     * shouldReport allows. setCurrentItem then runs onPageSelected if the page changes, and the
     * selection update below keeps the bar right when it does not.
     */
    PhraseCallback topBarListener = new PhraseCallback() {
        @Override
        public void accept(Object adapter, int selectedItemPosition, int viewCommonPosition) {
            if (shouldReport(phraseRoot.getChild(viewCommonPosition))) {
                quickPhraseManager.setPendingTime(phraseRoot.getChild(viewCommonPosition).getId(),
                        phraseRoot.getChild(viewCommonPosition).getTimestamp());
            }
            viewPager.setCurrentItem(viewCommonPosition);
            topBarAdapter.setSelectedPosition(viewCommonPosition);
            topBarAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Current position in the tree: pageIndex picks the category, themeIndex a theme inside it and
     * phraseIndex a phrase inside that theme. Change them through the setters, which keep the id
     * fields and the two index maps in step.
     */
    int pageIndex = 0;
    int themeIndex = 0;
    int phraseIndex = 0;
    /**
     * themeIndexMap maps a category id to its last theme index and also holds the page index under
     * the key "-1". phraseIndexMap maps a theme id to its last phrase index. initPanel replaces
     * both with the manager's maps, and showPanel copies every entry back.
     */
    public Map<String, Integer> themeIndexMap = new HashMap<String, Integer>();
    public Map<String, Integer> phraseIndexMap = new HashMap<String, Integer>();

    /**
     * Horizontal list of category names. selected is the highlighted position, and taps report the
     * position to listener, which initPanel sets to topBarListener.
     */
    class TopBarAdapter extends RecyclerView.Adapter {
        List<PhraseData> items;
        TopBarAdapter self;
        public int selected;
        PhraseCallback listener;
        private View selectedView;

        public TopBarAdapter(List<PhraseData> items) {
            this.items = items;
            self = this;
        }

        public class TopBarHolder extends RecyclerView.ViewHolder {
            View container;
            TextView title;
            ImageView redDot;

            public TopBarHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                title = (TextView) itemView.findViewById(R.id.text);
                redDot = (ImageView) itemView.findViewById(R.id.iv_red_dot);
            }
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int index;
                try {
                    // The position tag set in bindView is read back; a view without it unboxes
                    // null into int, throws, and the click is ignored.
                    index = (Integer) arg0
                            .getTag(R.id.container);
                } catch (Exception e) {
                    return;
                }
                listener.accept(self, 0, index);
            }
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindView((TopBarHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public TopBarHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.magic_package_cate_list_item, parent, false);
            TopBarHolder holder = new TopBarHolder(v);
            DeprecatedViewHelper.setBackground(holder.container, theme.getCardBackground(baseScale));
            holder.container.setOnClickListener(itemClickListener);
            holder.title.setTextColor(theme.getTextColor());
            holder.redDot.setImageDrawable(redDotDrawable);
            return holder;
        }

        public void bindView(TopBarHolder holder, int position) {
            holder.container
                    .setTag(R.id.container, position);
            holder.title.setText(items.get(position).getName());
            // INVISIBLE rather than GONE keeps the dot's space in the item layout whether or not
            // it shows.
            holder.redDot.setVisibility(shouldReport(items.get(position)) ? View.VISIBLE : View.INVISIBLE);
            if (selected == position) {
                holder.container.setSelected(true);
                selectedView = holder.container;
            } else {
                holder.container.setSelected(false);
            }
        }

        /**
         * Notifies both the old and the new position so the old item loses its highlight; with
         * equal positions only one rebind is requested.
         */
        public void setSelectedPosition(int pos) {
            int oldpos = selected;
            selected = pos;
            if (oldpos != pos) {
                notifyItemChanged(oldpos);
            }
            notifyItemChanged(pos);
        }


        public void setListener(PhraseCallback phraseCallback) {
            this.listener = phraseCallback;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Grid of theme cells for one category page; type is the page index. On page 0 the list starts
     * with a synthetic "创作" cell, so cell positions there are one ahead of the category's theme
     * indices.
     */
    class GridAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<PhraseData> items;
        private PhraseCallback listener;
        GridAdapter self;
        private int type;

        public GridAdapter(int type, List<PhraseData> items) {
            this.items = items;
            this.type = type;
            self = this;
        }

        public class GridHolder extends RecyclerView.ViewHolder {
            public View root;
            public TextView label;
            public ImageView lock;

            public GridHolder(View v) {
                super(v);
                this.root = v;
                label = (TextView) v.findViewById(R.id.text);
                lock = (ImageView) v.findViewById(R.id.img);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindView((GridHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Each holder gets a lock icon tinted with the arrow colour and a pressed-state
         * background, and its clicks go to this adapter's onClick.
         */
        public GridHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.quick_phrase_simple_grid_item, parent, false);
            GridHolder holder = new GridHolder(v);
            holder.lock.setImageDrawable(BitmapHelper.createResourceDrawable(context,
                    R.drawable.quick_phrase_lock, theme.getArrowColor()));

            DeprecatedViewHelper.setBackground(v, DrawableFactory.createPressedSelector(theme.getListBackground(baseScale),
                    theme.getItemBackground(baseScale)));
            holder.root.setOnClickListener(this);

            return holder;
        }

        /**
         * Holders are recycled, so ordinary cells explicitly clear the drawable and reset the
         * colour; otherwise a holder that last showed the "创作" cell would keep its icon and
         * colour.
         */
        public void bindView(GridHolder holder, int position) {
            String label = items.get(position).getName();
            holder.root.setTag(R.id.id_view_position, position);
            holder.label.setText(label);

            // 首项为“创作”入口，设置图标和颜色
            if (type == 0 && position == 0) {
                holder.label.setCompoundDrawablePadding((int) (6.0f * baseScale));
                holder.label.setCompoundDrawablesWithIntrinsicBounds(diyIconDrawable, null, null, null);
                holder.label.setTextColor(theme.getSelectedTextColor());
            } else {
                holder.label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.label.setTextColor(theme.getItemTextColor());
            }

            // 设置锁图标
            if (isNewPhrase(items.get(position))) {
                holder.lock.setVisibility(View.VISIBLE);
            } else {
                holder.lock.setVisibility(View.INVISIBLE);
            }
        }

        public void setListener(PhraseCallback listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * On page 0, cell 0 runs hideBoard and cell n reports theme n − 1; for example, tapping
         * position 3 reports theme 2. Other pages report the position unchanged, and the page
         * index goes out as the middle argument.
         */
        @Override
        public void onClick(View arg0) {
            Integer index;
            try {
                index = (Integer) arg0.getTag(R.id.id_view_position);
            } catch (Exception e) {
                return;
            }
            if (type == 0) {
                if (index == 0) {
                    hideBoard();
                } else if (listener != null) {
                    listener.accept(self, type, index - 1);
                }
            } else {
                if (listener != null) {
                    listener.accept(self, type, index);
                }
            }
        }
    }

    /**
     * Left list of the two-list pages, holding one category's themes; type is the page index, and
     * on page 0 the list starts with the "创作" row. selectedIndex is kept as a list position, not a
     * theme index.
     */
    class DetailThemeAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<PhraseData> items;
        private PhraseCallback listener;
        DetailThemeAdapter self;
        int type;
        int selectedIndex;

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * Converts a theme index to a list position. On page 0 it adds 1 to skip the "创作" row, so
         * theme 0 becomes row 1 and −1 becomes row 0. On other pages the value is used as it is.
         */
        public void setSelectedIndex(int selectedIndex) {
            if (type == 0) {
                if (selectedIndex == 0) {
                    this.selectedIndex = 1;
                } else {
                    this.selectedIndex = selectedIndex + 1;
                }
            } else {
                this.selectedIndex = selectedIndex;
            }
        }

        public DetailThemeAdapter(int type, List<PhraseData> items) {
            this.items = items;
            self = this;
            this.type = type;
        }

        /**
         * Swaps in a new list without notifying; refreshPage calls notifyDataSetChanged after it.
         */
        public void setData(int type, List<PhraseData> items) {
            this.items = items;
            this.type = type;
        }

        public class DetailThemeHolder extends RecyclerView.ViewHolder {
            public View root;
            QQLinearLayout btn;
            TextView label;
            ImageView addIcon;
            ImageView lockIcon;

            public DetailThemeHolder(View v) {
                super(v);
                this.root = v;
                btn = (QQLinearLayout) v.findViewById(R.id.btn);
                addIcon = (ImageView) v.findViewById(R.id.add_btn_iv);
                label = (TextView) v.findViewById(R.id.text);
                lockIcon = (ImageView) v.findViewById(R.id.img);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindView((DetailThemeHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public DetailThemeHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.quick_phrase_detail_left_list_item, parent, false);
            DetailThemeHolder holder = new DetailThemeHolder(v);
            holder.root.setOnClickListener(this);
            holder.lockIcon.setImageDrawable(BitmapHelper.createResourceDrawable(context,
                    R.drawable.quick_phrase_lock, theme.getArrowColor()));
            holder.label.setTextColor(theme.getItemTextColor());
            holder.addIcon.setImageDrawable(diyIconDrawable);

            DeprecatedViewHelper.setBackground(holder.btn, theme.getDetailLeftBackground(baseScale));
            holder.btn.setPadding(0, 0, 0, 0);
            return holder;
        }

        /**
         * A row is highlighted when its position equals the stored list position, so callers must
         * pass setSelectedIndex a theme index, not a row. The label colour is reset on every bind
         * because a recycled holder may have shown the "创作" row.
         */
        public void bindView(DetailThemeHolder holder, int position) {
            String label = items.get(position).getName();
            holder.root.setTag(R.id.id_view_position, position);
            holder.label.setText(label);
            holder.btn.setSelected(position == selectedIndex);

            // 锁图标
            if (isNewPhrase(items.get(position))) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.INVISIBLE);
            }
            // diy
            if (type == 0 && position == 0) {
                holder.addIcon.setVisibility(View.VISIBLE);
                holder.label.setTextColor(theme.getSelectedTextColor());
            } else {
                holder.addIcon.setVisibility(View.GONE);
                holder.label.setTextColor(theme.getItemTextColor());
            }
            holder.btn.requestLayout();
            holder.label.requestLayout();
        }

        public void setListener(PhraseCallback listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Uses the same mapping as GridAdapter: on page 0, row 0 runs hideBoard and row n reports
         * theme n − 1. The page index goes out as the middle argument.
         */
        @Override
        public void onClick(View arg0) {
            Integer index;
            try {
                index = (Integer) arg0.getTag(R.id.id_view_position);
            } catch (Exception e) {
                return;
            }
            if (type == 0) {
                if (index == 0) {
                    hideBoard();
                } else if (listener != null) {
                    listener.accept(self, type, index - 1);
                }
            } else {
                if (listener != null) {
                    listener.accept(self, type, index);
                }
            }
        }
    }

    /**
     * Right list of the two-list pages, holding one theme's phrases; type holds that theme's index
     * and is passed through as the listener's middle argument.
     */
    class DetailPhraseAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<PhraseData> items;
        private PhraseCallback listener;
        DetailPhraseAdapter self;
        private int type;

        public DetailPhraseAdapter(int type, List<PhraseData> items) {
            this.items = items;
            this.type = type;
            self = this;
        }

        public void setData(int type, List<PhraseData> items) {
            this.items = items;
            this.type = type;
        }

        public class DetailPhraseHolder extends RecyclerView.ViewHolder {
            public View root;
            TextView label;
            View bottomLine;

            public DetailPhraseHolder(View v) {
                super(v);
                this.root = v;
                label = (TextView) v.findViewById(R.id.text);
                bottomLine = v.findViewById(R.id.bottom_line);
            }
        }

        /**
         * detailPhraseListener reads the tapped phrase through this method.
         */
        public PhraseData getItem(int index) {
            return items.get(index);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindView((DetailPhraseHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public DetailPhraseHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.quick_phrase_detail_right_list_item, parent, false);
            DetailPhraseHolder holder = new DetailPhraseHolder(v);
            holder.root.setOnClickListener(this);
            holder.bottomLine.setBackgroundColor(lineColor);
            holder.label.setTextColor(theme.getItemTextColor());
            DeprecatedViewHelper.setBackground(holder.root, theme.getDetailRightBackground(baseScale));
            return holder;
        }

        public void bindView(DetailPhraseHolder holder, int position) {
            String label = items.get(position).getName();
            holder.root.setTag(R.id.id_view_position, position);
            holder.label.setText(label);
        }

        public void setListener(PhraseCallback listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View arg0) {
            Integer index;
            try {
                index = (Integer) arg0.getTag(R.id.id_view_position);
            } catch (Exception e) {
                return;
            }
            if (listener != null) {
                listener.accept(self, type, index);
            }
        }
    }

    /**
     * Gives each item a width in a 6-span grid: 3 spans for names longer than 6 characters, 2
     * otherwise. Then it walks the rows, widening pairs to 3 + 3 where two items would leave a row
     * short. Example: name lengths 3, 8, 4, 5, 2 give spans 2, 3, 2, 2, 2. At j = 0 the pair sums
     * to 5 and becomes 3, 3. At j = 2 three items remain, 2 + 2 + 2, left as they are. Rows: 3 +
     * 3, then 2 + 2 + 2.
     */
    private int[] computeSpans(List<PhraseData> items) {
        int itemCount = items.size();
        int[] spans = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            String word = items.get(i).getName();
            if (word.length() > 6) {
                spans[i] = 3;
            } else {
                spans[i] = 2;
            }
        }
        // Widen neighbouring items so that the rows of the 6-span grid are filled.
        int j = 0;
        // Cases at row start j. A lone last item is left as it is, and a last pair becomes 3 + 3.
        // With three left, a pair summing 5, or 2 + 2 before a 3, becomes 3 + 3. Otherwise a pair
        // summing 6 is a full row, and a pair summing 5 widens to 3 + 3. A 2 + 2 before a 3
        // becomes 3 + 3 so the 3 starts the next row, and 2 + 2 + 2 fills a row of three.
        while (j < itemCount) {
            if (j + 1 == itemCount) {
                break;
            } else if (j + 2 == itemCount) {
                spans[j] = 3;
                spans[j + 1] = 3;
                break;
            } else if (j + 3 == itemCount) {
                if (spans[j] + spans[j + 1] == 5) {
                    spans[j] = 3;
                    spans[j + 1] = 3;
                } else if (spans[j] + spans[j + 1] == 4 && spans[j + 2] == 3) {
                    spans[j] = 3;
                    spans[j + 1] = 3;
                }
                break;
            } else if (spans[j] + spans[j + 1] == 6) {
                j += 2;
            } else if (spans[j] + spans[j + 1] == 5) {
                spans[j] = 3;
                spans[j + 1] = 3;
                j += 2;
            } else if (spans[j] + spans[j + 1] == 4 && spans[j + 2] == 3) {
                spans[j] = 3;
                spans[j + 1] = 3;
                j += 2;
            } else {
                j += 3;
            }
        }

        return spans;
    }

    /**
     * Holds one prebuilt page per category; mode 1 builds grid pages and any other mode two-list
     * pages. Pages are built once in the constructor, so a changed tree needs new adapters, which
     * initPanel creates each time it runs.
     */
    public class PhrasePagerAdapter extends PagerAdapter {
        int mode;
        PhraseData rootData;
        ArrayList<View> pages = new ArrayList<View>();
        Context context;
        LayoutInflater inflater;

        /**
         * @param mode 0: detail mode, 1: simple mode
         */
        public PhrasePagerAdapter(Context ctx, PhraseData root, int mode) {
            this.mode = mode;
            inflater = LayoutInflater.from(ctx);
            this.rootData = root;
            this.context = ctx;
            buildPages();
        }

        /**
         * Re-syncs a built two-list page to a theme index. The left list gets a fresh list, the
         * shifted selection and a scroll to it, and the right list gets the chosen theme's
         * phrases. Grid adapters return at once. showRepeatMenu calls this on the two-list adapter
         * after switching to mode 4, passing the current page and theme.
         */
        public void refreshPage(int i, int selectIndex) {
            if (mode == 1) return;
            if (i < pages.size()) {
                View v = pages.get(i);
                RecyclerView themeList = (RecyclerView) v.findViewById(R.id.theme_list);
                RecyclerView phraseList = (RecyclerView) v.findViewById(R.id.phrase_list);
                if (themeList == null || phraseList == null) {
                    return;
                }
                DetailThemeAdapter leftThemeAdapter = (DetailThemeAdapter) themeList.getAdapter();
                DetailPhraseAdapter rightPhraseAdapter = (DetailPhraseAdapter) phraseList.getAdapter();
                List<PhraseData> refreshThemes;
                if (i == 0) {
                    // the first page starts with the "创作" entry
                    refreshThemes = new ArrayList<PhraseData>();
                    // A new "创作" entry with id "0" is put in front again, matching the list
                    // buildPages gave page 0.
                    refreshThemes.add(new PhraseData("0", "创作", 0L));
                    refreshThemes.addAll(rootData.getChild(i).getChildren());
                } else {
                    refreshThemes = rootData.getChild(i).getChildren();
                }
                if (leftThemeAdapter != null) {
                    leftThemeAdapter.setSelectedIndex(selectIndex);
                    leftThemeAdapter.setData(i, refreshThemes);
                    leftThemeAdapter.notifyDataSetChanged();
                    themeList.smoothScrollToPosition(leftThemeAdapter.getSelectedIndex());
                }
                if (rightPhraseAdapter != null) {
                    // The right list indexes the category's own children with the unshifted theme
                    // index and records that index as the adapter's type.
                    rightPhraseAdapter.setData(selectIndex, rootData.getChild(i).getChild(selectIndex).getChildren());
                    rightPhraseAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Inflates one view per category in order, so page i belongs to category i. An empty
         * category gets the add layout; otherwise mode 1 gives a grid of themes and other modes
         * the two lists. Page 0 gets a synthetic "创作" entry (id "0", timestamp 0) in front.
         * isCurrentPage marks the category at pageIndex, whose two-list page opens on the current
         * theme.
         */
        public void buildPages() {
            View v;
            int categoryCount = rootData.getChildCount();
            for (int i = 0; i < categoryCount; i++) {
                PhraseData category = rootData.getChild(i);
                List<PhraseData> pageData = category.getChildren();
                PhraseData currentCategoryData = getCurrentCategory();
                boolean isCurrentPage = false;
                if (currentCategoryData != null) {
                    if (category.getId().equals(currentCategoryData.getId())) {
                        isCurrentPage = true;
                    }
                }
                if (pageData.isEmpty()) {
                    /* empty view*/
                    v = inflater.inflate(R.layout.quick_phrase_empty_layout, null);
                    final QQAutoShadowLayout container_bg = (QQAutoShadowLayout) v.findViewById(R.id.container_bg);
                    final View add_btn = v.findViewById(R.id.add_btn);
                    final ImageView btn_icon = (ImageView) v.findViewById(R.id.add_btn_iv);
                    TextView empty_tv = (TextView) v.findViewById(R.id.empty_tv);
                    empty_tv.setTextColor(theme.getEmptyTextColor());
                    theme.applyAddButtonStyle(container_bg, add_btn, btn_icon, baseScale);
                    // The add button's click goes to the board's onClick, which runs hideBoard for
                    // the add_btn id.
                    add_btn.setOnClickListener(QuickPhraseBoard.this);
                } else {
                    if (mode == 1) {
                        /* simple view*/
                        v = inflater.inflate(R.layout.quick_phrase_simple_layout, null);
                        RecyclerView grid = (RecyclerView) v.findViewById(R.id.grid);
                        GridLayoutManager manager = new GridLayoutManager(context, 6);
                        List<PhraseData> itemData;
                        if (i == 0) {
                            itemData = new ArrayList<PhraseData>();
                            itemData.add(new PhraseData("0", "创作", 0L));
                            itemData.addAll(pageData);
                        } else {
                            itemData = pageData;
                        }
                        final int[] spans = computeSpans(itemData);
                        // maxRow is how many leading cells get the larger top offset. With more
                        // than two items it is 2 if any of the first three spans is 3, otherwise
                        // 3; with two or fewer, all of them. Spans 3, 3, 2 give 2, and spans 2, 2,
                        // 2 give 3.
                        int currentItemSpan = spans.length;
                        if (currentItemSpan > 2) {
                            if (spans[0] == 3 || spans[1] == 3 || spans[2] == 3) {
                                currentItemSpan = 2;
                            } else {
                                currentItemSpan = 3;
                            }
                        }
                        final int maxRow = currentItemSpan;
                        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return spans[position];
                            }
                        });
                        grid.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                // With baseScale 1.5, itemPadding is 9 px on every side, and the
                                // first maxRow cells get 2 × itemSpacing = 24 px on top instead.
                                outRect.left = itemPadding;
                                outRect.right = itemPadding;
                                outRect.bottom = itemPadding;
                                outRect.top = itemPadding;
                                if (parent.getChildAdapterPosition(view) < maxRow) {
                                    outRect.top = itemSpacing * 2;
                                } else {
                                    outRect.top = itemPadding;
                                }
                            }
                        });

                        grid.setLayoutManager(manager);
                        GridAdapter rightPhraseAdapter = new GridAdapter(i, itemData);
                        grid.setAdapter(rightPhraseAdapter);
                        rightPhraseAdapter.setListener(phraseSendListener);
                    } else {
                        v = inflater.inflate(R.layout.quick_phrase_detail_layout, null);
                        RecyclerView themeList = (RecyclerView) v.findViewById(R.id.theme_list);
                        RecyclerView phraseList = (RecyclerView) v.findViewById(R.id.phrase_list);
                        DeprecatedViewHelper.setBackground(phraseList, theme.getListBackground(baseScale));
                        DeprecatedViewHelper.setBackground(themeList, theme.getListBackground(baseScale));

                        LinearLayoutManager manager = new LinearLayoutManager(context);
                        LinearLayoutManager manager2 = new LinearLayoutManager(context);
                        manager.setOrientation(LinearLayoutManager.VERTICAL);
                        themeList.setLayoutManager(manager);
                        manager2.setOrientation(LinearLayoutManager.VERTICAL);
                        phraseList.setLayoutManager(manager2);
                        themeList.setVerticalFadingEdgeEnabled(true);
                        phraseList.setVerticalFadingEdgeEnabled(true);
                        themeList.setFadingEdgeLength(20);
                        phraseList.setFadingEdgeLength(20);
                        /* detail view*/
                        List<PhraseData> leftData;
                        // leftCreateTab is a blank PhraseData that serves as the right list's
                        // source when no theme qualifies below.
                        PhraseData leftCreateTab;
                        PhraseData mangaDisplayTab;
                        if (i == 0) {
                            leftData = new ArrayList<PhraseData>();
                            leftData.add(new PhraseData("0", "创作", 0L));
                            leftData.addAll(pageData);
                        } else {
                            leftData = pageData;
                        }
                        // set adapters.
                        DetailThemeAdapter leftThemeAdapter = new DetailThemeAdapter(i, leftData);
                        themeList.setAdapter(leftThemeAdapter);
                        leftCreateTab = new PhraseData();
                        mangaDisplayTab = leftCreateTab;
                        int displayIndex = -1;
                        // On the current page the current theme is shown unless it is locked.
                        // Otherwise, or on any other page, the first unlocked theme in the
                        // category is used; for example, themes locked, open, open give index 1.
                        // With none unlocked, displayIndex stays −1.
                        if (isCurrentPage) {
                            PhraseData current = getCurrentTheme();
                            if (current != null && !isNewPhrase(current)) {
                                mangaDisplayTab = current;
                                displayIndex = getThemeIndex();
                            }
                        }
                        if (displayIndex == -1) {
                            int size = pageData.size();
                            for (int k = 0; k < size; k++) {
                                if (!isNewPhrase(pageData.get(k))) {
                                    mangaDisplayTab = pageData.get(k);
                                    displayIndex = k;
                                    break;
                                }
                            }
                        }
                        // set the left selected item.
                        leftThemeAdapter.setSelectedIndex(displayIndex);
                        // An index of −1 becomes row 0, the "创作" row, on page 0 and matches no row
                        // elsewhere; the right list is then built from the blank tab's children.
                        themeList.scrollToPosition(displayIndex);
                        DetailPhraseAdapter rightPhraseAdapter = new DetailPhraseAdapter(displayIndex, mangaDisplayTab.getChildren());
                        phraseList.setAdapter(rightPhraseAdapter);
                        rightPhraseAdapter.setListener(detailPhraseListener);
                        // Receives the page index and the theme index, since DetailThemeAdapter
                        // has already removed page 0's offset. A locked theme opens the share
                        // popup, and a completed share calls resetPendingCount and moves the
                        // indices to that theme with phrase 0. An unlocked theme is highlighted
                        // and gets a new right-list adapter. It then becomes current, and its
                        // saved phrase index is restored.
                        leftThemeAdapter.setListener(new PhraseCallback() {
                            @Override
                            public void accept(Object adapter, final int categoryCommonIndex,
                                               final int positonInCurrentPage) {
                                final DetailThemeAdapter leftThemeAdapter = (DetailThemeAdapter) adapter;
                                leftThemeAdapter.notifyDataSetChanged();
                                final PhraseData theme = rootData.getChild(categoryCommonIndex).getChild(positonInCurrentPage);
                                if (isNewPhrase(theme)) {
                                    ShareListener l = new ShareListener() {
                                        @Override
                                        public void onShare(int shareChannel, boolean isSuccess) {
                                            logModePingback(shareChannel, isSuccess);
                                            quickPhraseManager.resetPendingCount(theme.getId());
                                            setPageIndex(categoryCommonIndex);
                                            setThemeIndex(positonInCurrentPage);
                                            setPhraseIndex(0);
                                        }
                                    };
                                    PingbackLogger.getInstance(context).log("b677");
                                    showShareDialog(true, l);
                                } else {
                                    leftThemeAdapter.setSelectedIndex(positonInCurrentPage);
                                    DetailPhraseAdapter rightPhraseAdapter = new DetailPhraseAdapter(positonInCurrentPage,
                                            theme.getChildren());
                                    rightPhraseAdapter.setListener(detailPhraseListener);
                                    phraseList.setAdapter(rightPhraseAdapter);
                                    rightPhraseAdapter.notifyDataSetChanged();
                                    setPageIndex(categoryCommonIndex);
                                    setThemeIndex(positonInCurrentPage);
                                    PhraseData currentTheme = getCurrentTheme();
                                    if (currentTheme != null) {
                                        setPhraseIndex(getSavedPhraseIndex(currentTheme.getId()));
                                    }
                                }
                            }

                        });
                    }
                }
                pages.add(v);

            }
        }

        @Override
        public int getCount() {
            return rootData.getChildCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt page instead of inflating one, and destroyItem only detaches it,
            // so the same view object returns each time its position is shown.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so attached pages are removed and added again.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Besides saving the selection, this drops queued sends and closes the mode menu, share, tip
     * and detail popups. It also resets the manager with needsRefresh and unregisters from the
     * event bus, undoing hidePanel's registration.
     */
    @Override
    public void showPanel() {
        super.showPanel();
        // Drops sends still waiting in uiHandler; within 300 ms of a mode-2 tap that is up to the
        // last four of the five.
        uiHandler.removeMessages(1);
        // Writes the page, theme and phrase indices and both per-id index maps back to the manager
        // before saveSelection, so the next initPanel can restore them.
        quickPhraseManager.setPhraseIndex(getPageIndex());
        quickPhraseManager.setWordIndex(getThemeIndex());
        quickPhraseManager.setCharIndex(getPhraseIndex());
        for(String key : themeIndexMap.keySet()) {
            quickPhraseManager.setUsageCount(key, themeIndexMap.get(key));
        }
        for(String key : phraseIndexMap.keySet()) {
            quickPhraseManager.setSubUsageCount(key, phraseIndexMap.get(key));
        }
        quickPhraseManager.saveSelection();

        if (modePopup != null && modePopup.isShowing()) {
            modePopup.dismiss();
        }

        quickPhraseManager.applyLoadedData();
        if (shareHelper != null) {
            shareHelper.dismissPopup();
        }

        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }

        if (detailPopup != null && detailPopup.isShowing()) {
            detailPopup.dismiss();
        }

        SettingsManager.getInstance().hasPendingWrites(17);
        QuickPhraseManager.getInstance().reset(needsRefresh);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each VisibilityEvent rebuilds the whole board on the main thread by running initPanel again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickPhraseUpdateEvent(VisibilityEvent event) {
        initPanel();
    }

    @Override
    public void hidePanel() {
        super.hidePanel();
        PingbackLogger.getInstance(context).log("b823");
        // On the first hide, guide step 0 moves to 1. At step 1 the tip is shown and the step
        // moves to 2 only when findItemIndex for 21, the id this board passes to its base
        // constructor, returns -1. Otherwise the step stays at 1 and is checked again on later
        // hides.
        int guideStep = SettingsManager.getInstance().getPhraseGuideStep();
        if (guideStep < 1) {
            SettingsManager.getInstance().setPhraseGuideStep(guideStep + 1);
        } else if (guideStep == 1) {
            if (VoiceSettingActivity.findItemIndex(21, new ArrayList<>()) == -1) {
                InputController.getInstance(host).showQuickPhraseTip(host);
                SettingsManager.getInstance().setPhraseGuideStep(guideStep + 1);
            }
        }


        // With no categories, or only one named "我的", the board registers for VisibilityEvent
        // before asking for a forced database reload, so the resulting event can rerun initPanel.
        // isRegistered keeps repeated hides from registering twice.
        if (phraseRoot.getChildCount() == 0 || (phraseRoot.getChildCount() == 1 && phraseRoot.getChild(0).getName().equals("我的"))) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(this.context).updateAndForceLoadDB();
        }
    }

    /**
     * A theme is locked only if its kind is 1 and usedPhraseMap has no entry for its id; null and
     * other kinds are never locked. Locked themes show a lock icon and open the share popup
     * instead of sending.
     */
    public boolean isNewPhrase(PhraseData theme) {
        if (theme == null) return false;
        if (theme.getKind() == 1) {
            return usedPhraseMap.get(theme.getId()) == null;
        } else {
            return false;
        }
    }

    /**
     * True for a flag-1 item whose timestamp, in seconds, is at most 604800 s (7 × 86400) old and
     * whose id has no stored pending time or one different from its timestamp. Example: timestamp
     * T and now T + 700000 s give false, whatever the map holds. It drives the top-bar red dots
     * and the setPendingTime calls.
     */
    public boolean shouldReport(PhraseData theme) {
        if (theme == null) return false;
        if (theme.flag == 1) {
            if(System.currentTimeMillis() / 1000 - theme.getTimestamp() > 604800) {
                return false;
            }
            if (phraseTimestampMap.get(theme.getId()) == null) {
                return true;
            } else {
                return phraseTimestampMap.get(theme.getId()).longValue() != theme.getTimestamp();
            }
        } else {
            return false;
        }
    }

    /**
     * Queues the current phrase count times through uiHandler: 1 by default, 5 for mode 2, and 3
     * for modes 1 and 3. Before queuing it logs one report with count 1 and the mode, and adds
     * count to the placeholder counter. It returns at once when there is no current theme or
     * selected phrase.
     */
    private void sendPhrases(int mode) {
        int count = 1;
        switch (mode) {
            case 1:
                count = 3;
                break;
            case 2:
                /*发送5次*/
                count = 5;
                break;
            case 3:
                /*重复发送3次*/
                count = 3;
                break;
        }

        PhraseData theme = getCurrentTheme();
        if (theme == null) return;
        if (getSelectedPhrase() == null) return;

        if (theme.isPlaceholder()) {
            QuickPhraseReport.getInstance().addQuickPhraseClick(theme.getId(), theme.getName(), theme.getChildCount());
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cateId", getCurrentCategory().getId());
            jsonObject.put("cateName", getCurrentCategory().getName());
            jsonObject.put("themeId", theme.getId());
            jsonObject.put("themeName", theme.getName());
            if (getSelectedPhrase().isPlaceholder()) {
                jsonObject.put("phraseId", 0);
            } else {
                jsonObject.put("phraseId", getSelectedPhrase().getId());
            }
            jsonObject.put("phraseName", getSelectedPhrase().getName().length() > 20 ? getSelectedPhrase().getName().substring(0, 20) : getSelectedPhrase().getName());
            jsonObject.put("package", ExpressionInputController.getEditorPackage());
            jsonObject.put("sendMode", mode);
            jsonObject.put("sendTime", System.currentTimeMillis());/*sendTime:timestamp*/
            jsonObject.put("count", 1);
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue("c169", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The placeholder counter grows by the full burst size, for example 5 for mode 2.
        if (theme.isPlaceholder()) {
            QuickPhraseReport.getInstance().addDiyPackageCount(ExpressionInputController.getEditorPackage(),
                    count);
        }
        for (int i = 0; i < count; i++) {
            PhraseData selected = getSelectedPhrase();
            if (selected == null) {
                return;
            }
            Message m = new Message();
            m.obj = selected.getName();
            if (theme.isPlaceholder()) {
                PingbackLogger.getInstance(context).log("b856");
            }
            m.what = 1;
            // 连发按钮
            uiHandler.sendMessageDelayed(m, i * delayPerPhrase);
            // Modes 1 and 2 step to the next phrase between sends, and mode 3 repeats one phrase.
            // Example: four phrases at index 2 in mode 2 send phrases 2, 3, 0, 1, 2 from 0 to 1200
            // ms, while mode 3 sends phrase 2 three times. Each message keeps the text read when
            // it was queued.
            if (i < count - 1) {
                if (mode == 1 || mode == 2) {
                    setPhraseIndex((getPhraseIndex() + 1) % theme.getChildCount());
                }
            }
        }
        // One more step after the burst, so the next tap starts after the last phrase sent: index
        // 3 in both examples above.
        setPhraseIndex((getPhraseIndex() + 1) % theme.getChildCount());
    }

    private void updateSendModeText(int mode) {
        setSendModeLabel(mode, true);
    }

    /**
     * Modes 0, 2, 3 and 4 map to their labels; any other mode leaves text null, which leaves the
     * button's text empty.
     */
    private void setSendModeLabel(int mode, boolean invalidate) {
        String text = null;
        switch (mode) {
            case 0:
                text = context.getResources().getString(R.string.quick_phrase_send_once);
                break;
            case 2:
                text = context.getResources().getString(R.string.quick_phrase_send_5);
                break;
            case 3:
                text = context.getResources().getString(R.string.quick_phrase_send_repeat);
                break;
            case 4:
                text = context.getResources().getString(R.string.quick_phrase_detail_send);
                break;

        }
        modeBtn.setText(text);
    }

    /**
     * Builds a fixed share entry whose preview image path is skin/preview.png under the app data
     * directory. It then shows one reused ExpressionSharePopup over the keyboard view with the
     * given listener. With no network only a toast appears, and the listener never runs.
     */
    public void showShareDialog(boolean isDetailMode,
                                ShareListener l) {
        ExpInfo pic = new ExpInfo();
        pic.expPkgId = "4";
        pic.expName = context.getResources().getString(R.string.quick_phrase_detail_share_qq_title);
        // 分享的简介
        pic.longDesc = context.getResources().getString(R.string.quick_phrase_detail_share_qq_content);
        pic.expType = 3;

        // 预览图, 需要发送的图片的路径
        String skinDir = FileUtils.getAppDataDir(context);
        pic.iconUrl2 = skinDir + File.separator + "skin" + File.separator + "preview.png";

        pic.author = "QQ输入法";


        // 分享组件弹出框
        if (DictConfigClient.isNetworkAvailable(context)) {
            if (shareHelper == null) {
                shareHelper = new ExpressionSharePopup(context, host);
            }
            shareHelper.setDetailMode(isDetailMode);
            shareHelper.setShareListener(l);
            shareHelper.setHintEnabled(true);
            shareHelper.showSharePopup(host.getAnimator().getKeyboardView(), pic);
        } else {
            ToastUtil.getInstance(host)
                    .show((CharSequence) context.getString(R.string.network_error_toast_text), 0);
        }
    }

    /**
     * Sends an editor action after a commit when an input connection exists. For one listed editor
     * package it hides the keyboard window and performs action 6 (IME_ACTION_DONE). For editors
     * matched by isWeixinEditor or isQqEditor it performs action 4 (IME_ACTION_SEND), and
     * elsewhere it does nothing. A null EditorInfo leaves the package name empty, so only the
     * second test can apply.
     */
    private void sendEnterKey() {
        if (host.getInputController().getInputConnection() != null) {
            String s = "";
            if (ExpressionInputController.getEditorInfo() != null) {
                s = ExpressionInputController.getEditorInfo().packageName;
            }
            if (s.equals("com.tencent.tmgp.sgame")) {
                host.getInputController().getInputService().hideWindow();
                host.getInputController().getInputConnection().performEditorAction(6);
            } else {
                if (ExpressionInputController.isWeixinEditor() || ExpressionInputController.isQqEditor()) {
                    host.getInputController().getInputConnection().performEditorAction(4);
                }
            }
        }
    }

    /**
     * Shows the four-item send-mode menu near the mode button, closing any open one first. Item 1
     * picks mode 4 and items 2 to 4 pick modes 0, 2 and 3. The menu closes after a pick, and its
     * dismiss listener clears modeBtn's selection and refreshes the label.
     */
    private void showRepeatMenu(View attachTo) {
        if (modePopup != null && modePopup.isShowing()) {
            modePopup.dismiss();
        }
        View menuView = LayoutInflater.from(context).inflate(R.layout.quick_phrase_repeat_dialog_layout, null);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pager adapter is swapped by the mode stored before this click, so this must
                // run before the switch below saves the new mode. Only a change between mode 4 and
                // the others swaps. Picking item 1 from a grid mode shows the two-list pages,
                // refreshed to the current page and theme, and picking items 2 to 4 from mode 4
                // shows the grids.
                if (v.getId() == R.id.list_item1) {
                    if (SettingsManager.getInstance().getQuickPhraseSendMode() != 4) {
                        viewPager.setAdapter(gridPagerAdapter);
                        viewPager.setCurrentItem(getPageIndex());
                        gridPagerAdapter.refreshPage(getPageIndex(), getThemeIndex());
                    }
                } else {
                    if (SettingsManager.getInstance().getQuickPhraseSendMode() == 4) {
                        viewPager.setAdapter(detailPagerAdapter);
                        viewPager.setCurrentItem(getPageIndex());
                    }
                }
                switch (v.getId()) {
                    case R.id.list_item1:
                        SettingsManager.getInstance().setQuickPhraseSendMode(4);
                        if (modePopup != null && modePopup.isShowing()) {
                            modePopup.dismiss();
                        }
                        break;
                    case R.id.list_item2:
                        SettingsManager.getInstance().setQuickPhraseSendMode(0);
                        if (modePopup != null && modePopup.isShowing()) {
                            modePopup.dismiss();
                        }
                        break;
                    case R.id.list_item3:
                        SettingsManager.getInstance().setQuickPhraseSendMode(2);
                        if (modePopup != null && modePopup.isShowing()) {
                            modePopup.dismiss();
                        }
                        break;
                    case R.id.list_item4:
                        SettingsManager.getInstance().setQuickPhraseSendMode(3);
                        if (modePopup != null && modePopup.isShowing()) {
                            modePopup.dismiss();
                        }
                        break;
                }
                updateSendModeText(SettingsManager.getInstance().getQuickPhraseSendMode());
            }
        };


        // 菜单背景阴影设置
        int shadowCenterColor = theme.getMenuShadowColor();
        int shadowColor = theme.getMenuShadowRadius();
        int shadowSize = (int) (6.0f * baseScale);
        int shadowOffset = (int) (3.0f * screenHeightPx);
        int selectColor = NightModeFilter.tintColor(com.tencent.qqpinyin.custom_skin.util.SkinColorUtils.withAlpha(0xffffffff, 0.2f));
        float radius = shadowSize;
        // The top item's radii fill only the first four values and the bottom item's only the last
        // four; the two middle items use all zeros.
        float[] shape8 = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        float[] shape8_2 = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        int menuBgColor = theme.getMenuBackgroundColor();


        TextView tvSend1 = (TextView) menuView.findViewById(R.id.list_item1);
        tvSend1.setTextColor(theme.getMenuTextColor());
        DeprecatedViewHelper.setBackground(tvSend1, DrawableFactory.createSelectedSelector(
                DrawableFactory.createRoundedRectRadii(selectColor, shape8),
                DrawableFactory.createRoundedRectRadii(menuBgColor, shape8)));
        tvSend1.setOnClickListener(listener);
        TextView tvSend2 = (TextView) menuView.findViewById(R.id.list_item2);
        tvSend2.setTextColor(theme.getMenuTextColor());
        DeprecatedViewHelper.setBackground(tvSend2, DrawableFactory.createSelectedSelector(
                DrawableFactory.createRoundedRectRadii(selectColor, shape8_2),
                new ColorDrawable(menuBgColor)));
        tvSend2.setOnClickListener(listener);
        TextView tvSend3 = (TextView) menuView.findViewById(R.id.list_item3);
        tvSend3.setTextColor(theme.getMenuTextColor());
        DeprecatedViewHelper.setBackground(tvSend3, DrawableFactory.createSelectedSelector(
                DrawableFactory.createRoundedRectRadii(selectColor, shape8_2),
                new ColorDrawable(menuBgColor)));
        tvSend3.setOnClickListener(listener);
        TextView tvSend4 = (TextView) menuView.findViewById(R.id.list_item4);
        tvSend4.setTextColor(theme.getMenuTextColor());
        float[] shape8_3 = new float[]{0, 0, 0, 0, radius, radius, radius, radius};

        DeprecatedViewHelper.setBackground(tvSend4, DrawableFactory.createSelectedSelector(
                DrawableFactory.createRoundedRectRadii(selectColor, shape8_3),
                DrawableFactory.createRoundedRectRadii(menuBgColor, shape8_3)));
        tvSend4.setOnClickListener(listener);

        ShadowDrawable shadowDrawable = new ShadowDrawable(1, shadowColor, shadowCenterColor, shadowSize,
                0x33000000, shadowSize, 0, shadowOffset);
        shadowDrawable.setRect((int) (5 * screenWidthPx), (int) (1),
                (int) (205 * screenWidthPx), (int) (320 * screenHeightPx));
        shadowDrawable.setListItemCount(4);
        DeprecatedViewHelper.setBackground(menuView, shadowDrawable);

        int sendMode = SettingsManager.getInstance().getQuickPhraseSendMode();
        if (sendMode == 4) {
            tvSend1.setSelected(true);
        } else if (sendMode == 0) {
            tvSend2.setSelected(true);
        } else if (sendMode == 2) {
            tvSend3.setSelected(true);
        } else if (sendMode == 3) {
            tvSend4.setSelected(true);
        }


        // The menu size scales with the screen factors: with screenWidthPx 1.5 the width is 315
        // px.
        int width = (int) (210.0f * screenWidthPx);
        int height = (int) (330.0f * screenHeightPx);
        View rootview = host.getAnimator().getInputView();


        modePopup = new PopupWindow(menuView, width, height, false);
        modePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        // With outside touches enabled and a background drawable set, a tap outside closes the
        // menu, which then runs the dismiss listener.
        modePopup.setOutsideTouchable(true);
        // 设置是否可获得焦点
        modePopup.setFocusable(true);
        modePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        if (modePopup != null && !modePopup.isShowing()) {
            modePopup.setWidth(width);
            modePopup.setHeight(height);

            int[] rootLoc = new int[2];
            rootview.getLocationInWindow(rootLoc);
            int[] btnLoc = new int[2];
            attachTo.getLocationInWindow(btnLoc);
            // The menu is shown only while the input view has a window token.
            if (rootview.getWindowToken() == null) {
                return;
            }
            // Centres the menu under the button, then shifts it left by 10 × baseScale; its top is
            // 82 × baseScale below the input view. Example: button at x 600, width 100, root x 0,
            // menu width 315 and baseScale 1.5 give 600 + 50 − 157 − 15 = 478.
            float xPos = btnLoc[0] + rootLoc[0] + attachTo.getWidth() / 2 - width / 2 - 10 * baseScale;
            float yPos = rootLoc[1] + 82 * baseScale;
            modePopup.showAtLocation(rootview, Gravity.LEFT | Gravity.TOP, (int) xPos, (int) yPos);

            setSendModeLabel(SettingsManager.getInstance().getQuickPhraseSendMode(), false);
            modePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    modeBtn.setSelected(false);
                    updateSendModeText(SettingsManager.getInstance().getQuickPhraseSendMode());
                }
            });
        }
    }

    /**
     * Logs only successful shares, one event per channel 1 to 5; failures and other channels log
     * nothing.
     */
    private void logModePingback(int shareChannel, boolean isSuccess) {
        switch (shareChannel) {
            case 1:
                if (isSuccess) {
                    PingbackLogger.getInstance(context).log("b678");
                }
                break;
            case 2:
                if (isSuccess) {
                    PingbackLogger.getInstance(context).log("b679");
                }
                break;
            case 3:
                if (isSuccess) {
                    PingbackLogger.getInstance(context).log("b680");
                }
                break;
            case 4:
                if (isSuccess) {
                    PingbackLogger.getInstance(context).log("b681");
                }
                break;
            case 5:
                if (isSuccess) {
                    PingbackLogger.getInstance(context).log("b682");
                }
                break;

        }
    }

    /**
     * Opens DIYThemeActivity through startDiyThemeActivity. Without a current user it shows a
     * toast, starts login and hides the keyboard window at once. The activity opens and the two
     * events log only on login success, and a login error does nothing. With a user it opens, logs
     * and hides straight away.
     */
    public void hideBoard() {
        if (UserManager.getInstance().getCurrentUser() == null) {
            Toast.makeText(context, "创作需要先登录哦", Toast.LENGTH_SHORT).show();
            AccountManager.getInstance(context).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    startDiyThemeActivity(context);
                    com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c162"});
                    com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c84"});
                }

                @Override
                public void handleLoginError(int code, String message) {
                }
            });
            host.getInputController().getInputService().hideWindow();
        } else {
            startDiyThemeActivity(context);
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c162"});
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c84"});
            host.getInputController().getInputService().hideWindow();
        }
    }

    /**
     * Passes from = 2. FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not
     * an activity, and FLAG_ACTIVITY_CLEAR_TASK clears the task it lands in first.
     */
    public static void startDiyThemeActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DIYThemeActivity.class);
        intent.putExtra("from", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Routes the board's buttons by id. Add runs hideBoard, and back closes the board through
     * ToolboardManager. Mode selects the button and opens the menu. More logs an event, opens the
     * phrase store and hides the keyboard window.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_btn) {
            hideBoard();
        } else if (id == R.id.back_btn) {
            ToolboardManager.dismissBoard();
        } else if (id == R.id.mode_btn) {
            modeBtn.setSelected(true);
            showRepeatMenu(modeBtn);
        } else if (id == R.id.more_btn) {
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c168"});
            SplashActivity.openQuickPhraseStore(context);
            host.getInputController().getInputService().hideWindow();
            // Clears the red dot setting that initPanel reads.
            SettingsManager.getInstance().setQuickPhraseRedDotShown(false);
        }
    }

    /**
     * Fires on the first layout pass after it is added and then removes itself, so each initPanel call
     * tries the tip only once.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            showTranslateTip(host, moreBtn, context.getString(R.string.quick_phrase_more_tips));
            moreBtn.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    };


    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Returns the category at pageIndex, or null when the lookup throws, as for an index past the
     * end; callers check for null.
     */
    public PhraseData getCurrentCategory() {
        try {
            return phraseRoot.getChild(pageIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores pageIndex and its category id. If the lookup throws, both fall back to page 0, the id
     * only when a category exists. The final index is also saved under the key "-1" of
     * themeIndexMap, so setPageIndex(5) with three categories leaves page 0 and "-1" mapped to 0.
     */
    public void setPageIndex(int pageIndex) {
        try {
            this.pageIndex = pageIndex;
            this.currentThemeId = phraseRoot.getChild(pageIndex).getId();
        } catch (Exception e) {
            e.printStackTrace();
            this.pageIndex = 0;
            if (phraseRoot.getChildCount() != 0) {
                this.currentThemeId = phraseRoot.getChild(0).getId();
            }
            pageIndex = 0;
        }
        putThemeIndex("-1", pageIndex);
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    /**
     * Returns the theme at pageIndex and themeIndex, or null when the lookup throws.
     */
    public PhraseData getCurrentTheme() {
        try {
            return phraseRoot.getChild(pageIndex).getChild(themeIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the theme index, its id in currentPhraseId, and the index in themeIndexMap under the
     * category's id. When the lookup throws, the index falls back to 0, and it is saved only if
     * that first theme exists.
     */
    public void setThemeIndex(int viewCommonPosition) {
        try {
            this.themeIndex = viewCommonPosition;
            this.currentPhraseId = phraseRoot.getChild(pageIndex).getChild(themeIndex).getId();
            PhraseData categoryData = getCurrentCategory();
            if (categoryData != null) {
                putThemeIndex(categoryData.getId(), viewCommonPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            themeIndex = 0;
            PhraseData categoryData = phraseRoot.getChild(pageIndex);
            if (categoryData != null) {
                PhraseData theme = categoryData.getChild(themeIndex);
                if (theme != null) {
                    this.currentPhraseId = theme.getId();
                    putThemeIndex(categoryData.getId(), themeIndex);
                }
            }
        }
    }

    public int getPhraseIndex() {
        return phraseIndex;
    }

    /**
     * Returns the phrase at the three indices, or null when any lookup throws; sendPhrases stops
     * when this is null.
     */
    public PhraseData getSelectedPhrase() {
        try {
            return phraseRoot.getChild(pageIndex).getChild(themeIndex).getChild(phraseIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the phrase index, its id, and the index in phraseIndexMap under the theme's id. On
     * failure it falls back to phrase 0, recorded only when that phrase exists. So a saved index
     * that no longer fits a smaller theme resets to 0 here.
     */
    public void setPhraseIndex(int phraseIndex) {
        try {
            this.phraseIndex = phraseIndex;
            PhraseData theme = phraseRoot.getChild(pageIndex).getChild(themeIndex);
            this.currentSubPhraseId = theme.getChild(this.phraseIndex).getId();
            putPhraseIndex(theme.getId(), phraseIndex);
        } catch (Exception e) {
            Log.d("QuickPhrase", "", e);
            this.phraseIndex = 0;
            PhraseData categoryData = phraseRoot.getChild(pageIndex);
            if (categoryData != null) {
                PhraseData theme = categoryData.getChild(themeIndex);
                if (theme != null) {
                    PhraseData phrase = theme.getChild(this.phraseIndex);
                    if (phrase != null) {
                        this.currentSubPhraseId = phrase.getId();
                        putPhraseIndex(theme.getId(), this.phraseIndex);
                    }
                }
            }
        }
    }

    public void putThemeIndex(String themeId, int index) {
        themeIndexMap.put(themeId, index);
    }

    /**
     * Returns 0 for a category with no saved theme; onPageSelected still checks the value against
     * the current theme count.
     */
    public Integer getSavedThemeIndex(String themeId) {
        Integer result = themeIndexMap.get(themeId);
        if (result == null) {
            return 0;
        } else {
            return result;
        }
    }

    public void putPhraseIndex(String themeId, int index) {
        phraseIndexMap.put(themeId, index);
    }

    /**
     * The key is a theme id, since putPhraseIndex stores by theme id; an unknown id gives 0, the
     * first phrase.
     */
    public Integer getSavedPhraseIndex(String phraseId) {
        Integer result = phraseIndexMap.get(phraseId);
        if (result == null) {
            return 0;
        } else {
            return result;
        }
    }

    /**
     * Shows a bubble tip above the anchor and returns whether it was shown. It is skipped unless
     * the hardware keyboard is hidden, and also when a tip is already open, the text is empty, or
     * the input view has no window token.
     */
    public boolean showTranslateTip(SkinComponents host, View anchor, String tip) {
        if (context.getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES) {
            return false;
        }
        if (tipPopup != null && tipPopup.isShowing()) {
            return false;
        }

        // 空内容
        if (TextUtils.isEmpty(tip)) {
            return false;
        }

        long len = StringHelper.getDisplayLength((CharSequence) tip);
        float scale = ScreenScaler.getMinScale();

        View tipView = LayoutInflater.from(context).inflate(R.layout.translate_set_tip_layout, null);
        BubbleTextView tipText = (BubbleTextView) tipView.findViewById(R.id.text);
        tipText.setArrowDirection(BubbleStyle.ArrowDirection.Down);
        tipText.setArrowWidth(14.0f * scale);
        tipText.setArrowHeight(8.0f * scale);
        tipText.setCornerRadius(6.0f * scale);
        tipText.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.TargetCenter);
        tipText.setArrowTo(anchor);
        tipText.setFillColor(NightModeFilter.tintColor(0xff3399ff));
        tipText.setText(tip);
        // 提示用白色
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28.0f * scale);
        tipText.setTextColor(NightModeFilter.tintColor(0xffffffff));
        // 屏幕适配
        int padding = (int) (7 * scale);
        tipText.setShadow(true, padding, (int) (3 * scale), 0x4c3399ff);

        // Width is 2 × padding + (display length × 28 + 40) × scale and height is 2 × padding + 72
        // × scale. With scale 1 and display length 10, the 7 px padding gives 334 by 86.
        int width = padding * 2 + (int) ((len * 28L + 40) * scale);
        int height = padding * 2 + (int) (72.0f * scale);
        tipPopup = new AutoDismissPopupWindow(tipView, width, height, false);
        tipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        tipPopup.setOutsideTouchable(true);
        tipPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));


        View root = host.getAnimator().getInputView();
        int sWidth = root.getWidth();
        int[] rootLoc = new int[2];
        root.getLocationInWindow(rootLoc);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        loc[0] += rootLoc[0];
        loc[1] += rootLoc[1];

        // Right-aligns the bubble with the anchor's right edge; if it would pass the input view's
        // right edge, it moves in to 10 × scale from that edge. yPos puts the bubble's bottom 17 ×
        // scale below the anchor's top.
        int xPos = loc[0] + anchor.getWidth() - width;
        if (xPos + width > sWidth) {
            xPos = sWidth - width - (int) (10.0f * scale);
        }
        int yPos = (int) ((float) (loc[1] - height) + 17.0f * scale);
        if (root.getWindowToken() == null) {
            return false;
        }
        tipPopup.showAtLocation(root, Gravity.LEFT | Gravity.TOP, xPos, yPos);
        return true;
    }
}

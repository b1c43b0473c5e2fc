/*
 * Builds the clipboard tool-board panel. It shows either a closed view with an open button or,
 * once the clip setting is on, a two-page ViewPager whose pages are the root views of a
 * LocalClipPanel (page 0) and a HalfScreenClipPanel (page 1). The constructor always runs
 * hideBoard first, which looks up every view, registers the listeners and picks colors from the
 * night-mode filter or the skin theme; showBoard and initTitleBar both read those fields. Page
 * changes from swipes, tab clicks or selectTab reach switchTab through the pager listener.
 * switchTab starts or pauses the panels, recolors the tab labels and logs a pingback unless
 * selectTab asked for the switch.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class ClipBoardPanel extends BaseBoardPanel {
    /**
     * Index of the page last handled by switchTab; it stays -1 until the first selection, so
     * switching to page 0 is not skipped as a repeat.
     */
    private int currentTab;
    private ViewPager viewPager;
    private TextView openButton;
    private ImageView closeButton;
    private ImageView settingsButton;
    private TextView closeDetailText;
    private TextView cloudClipText;
    private View cloudClipLine;
    private TextView localClipText;
    private View localClipLine;
    private View closeLayout;
    /**
     * Tab label and icon colors, filled by hideBoard; both stay 0 when the default skin is not
     * active and no theme is set.
     */
    private int selectedColor;
    private int normalColor;
    /**
     * Panel whose root view is page 0; it is created only in getTitle, so it is null while the
     * board is closed.
     */
    private LocalClipPanel cloudPanel;
    /**
     * Panel whose root view is page 1; it is also null until getTitle runs.
     */
    private HalfScreenClipPanel localPanel;
    private View cloudClipTab;
    private View localClipTab;

    /**
     * Kept so that getTitle can build the clip panels and the settings click can reach the
     * animator and input controller.
     */
    private SkinComponents skinHost2;

    public ClipBoardPanel(ToolboardManager toolboardManager,
                          SkinComponents skinHost) {
        super(16, toolboardManager,
                skinHost);
        // pendingTab starts at 0, so the first page change logs its pingback.
        this.currentTab = -1;
        this.pendingTab = 0;
        this.skinHost2 = skinHost;

        panelView = LayoutInflater.from(context).inflate(
                R.layout.panel_clip, null);

        // hideBoard must run before either branch, because it fills every view field and color
        // that showBoard and initTitleBar read.
        hideBoard();
        // The saved clip-open setting chooses between the live pager and the closed view with its
        // open button.
        if (SettingsManager.getInstance().isClipOpen()) {
            showBoard();
        } else {
            initTitleBar();
        }
    }

    @Override
    protected void applyBackground(Drawable expDrawable) {
        if (panelView != null) {
            View bgView = (View) panelView.findViewById(R.id.v_clip_board_bg);
            View topPanel = (View)panelView.findViewById(R.id.ll_clip_top_panel);
            DeprecatedViewHelper.setBackground(bgView, expDrawable);
            // With neither the default skin nor a theme, shadeDrawable stays null and null is
            // passed as the top panel's background.
            Drawable shadeDrawable=null;
            if(BoardSwitches.defaultSkinActive){
                shadeDrawable=new ColorDrawable(NightModeFilter.tintColor(0xFFFFFFFF));
            }else if(theme!=null){
                shadeDrawable=new ColorDrawable(theme.getButtonTextColor());
            }
            DeprecatedViewHelper.setBackground(topPanel, shadeDrawable);
        }
    }

    // 1 or 2 when the tab switch was requested through selectTab, which skips the pingback once
    private int pendingTab;
    /**
     * Called from onPageSelected with the new page index. Page 0 starts cloudPanel, pauses
     * localPanel and closes its floating panel; any other page unpauses and starts localPanel and
     * hides the cloud overlay. A call for the page that is already current does nothing.
     */
    private void switchTab(int newTab) {
        if (currentTab != newTab) {
            currentTab = newTab;
            if (currentTab == 0) {
                // pendingTab 1 means selectTab(0) asked for this switch, so the b223 pingback is
                // skipped once and the marker is cleared; swipes and tab clicks leave it at 0 and
                // are logged.
                if (pendingTab != 1) {
                    PingbackLogger
                            .getInstance(QQPYInputMethodApplication
                                    .getApplictionContext()).log(
                                    "b223");
                } else {
                    pendingTab = 0;
                }
                cloudPanel.start();
                localPanel.setPaused(true);
                localPanel.dismissFloatingPanel();
                // Page 0 highlights the local_clip label and underline, and page 1 highlights the
                // cloud_clip ones, matching the tab click handlers below.
                localClipText.setTextColor(selectedColor);
                cloudClipText.setTextColor(normalColor);
                localClipLine.setVisibility(View.VISIBLE);
                cloudClipLine.setVisibility(View.INVISIBLE);
            } else {
                if (pendingTab != 2) {
                    PingbackLogger
                            .getInstance(QQPYInputMethodApplication
                                    .getApplictionContext()).log(
                                    "b224");
                } else {
                    pendingTab = 0;
                }
                localPanel.setPaused(false);
                localPanel.start();
                cloudPanel.hideOverlay();
                cloudClipText.setTextColor(selectedColor);
                localClipText.setTextColor(normalColor);
                localClipLine.setVisibility(View.INVISIBLE);
                cloudClipLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes the page from code. It sets pendingTab (1 for page 0, 2 for any other page) before
     * setCurrentItem so that switchTab skips the pingback. It does nothing when viewPager is null.
     */
    public void selectTab(int tab) {
        if (viewPager != null) {
            if (tab == 0) {
                pendingTab = 1;
            } else {
                pendingTab = 2;
            }
            viewPager.setCurrentItem(tab);
        }
    }

    /**
     * Runs once from the constructor whatever the open setting is: it resolves the colors, binds
     * all views and installs the click and page listeners. With the default skin, selectedColor is
     * the tinted 0xFF3399FF, normalColor is the tinted 0xFF666A78, and lineColor keeps its tinted
     * default.
     */
    private void hideBoard() {

        int lineColor = NightModeFilter.tintColor(0xFFBFC5D1);
        if(BoardSwitches.isDefaultSkinActive()){
            selectedColor = NightModeFilter.tintColor(0xFF3399FF);
            normalColor = NightModeFilter.tintColor(0xFF666A78);
        }else if(theme!=null){
            normalColor=theme.getTextColor();
            selectedColor = theme.getSelectedTextColor();
            lineColor=theme.getLineColor();
        }
        
        panelView.findViewById(R.id.v_clip_top_line).setBackgroundColor(lineColor);
        panelView.findViewById(R.id.v_clip_bottom_line).setBackgroundColor(lineColor);
        this.closeButton = (ImageView) panelView
                .findViewById(R.id.iv_clip_close);
        closeButton.setOnClickListener(tabClickListener);
        this.settingsButton = (ImageView) panelView
                .findViewById(R.id.iv_clip_settings);
        settingsButton.setOnClickListener(tabClickListener);

        cloudClipTab = panelView.findViewById(R.id.cloud_clip);
        cloudClipTab.setOnClickListener(tabClickListener);
        localClipTab=panelView.findViewById(R.id.local_clip);
        localClipTab.setOnClickListener(tabClickListener);

        cloudClipText = (TextView) panelView.findViewById(R.id.cloud_clip_text);
        cloudClipLine = panelView.findViewById(R.id.cloud_clip_line);
        localClipText = (TextView) panelView.findViewById(R.id.local_clip_text);
        localClipLine = panelView.findViewById(R.id.local_clip_line);

        // Both underlines share selectedColor; switchTab only toggles which one is visible.
        localClipLine.setBackgroundColor(selectedColor);
        cloudClipLine.setBackgroundColor(selectedColor);

        closeLayout = (View) panelView.findViewById(R.id.clip_close_layout);
        openButton = (TextView) panelView.findViewById(R.id.clip_open_btn);
        // Saves the open setting before building the pager, so panels built later go straight into
        // showBoard.
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsManager.getInstance().setClipOpen(true);
                showBoard();
            }
        });
        closeDetailText = (TextView) panelView
                .findViewById(R.id.clip_close_detail_text);
        viewPager = (ViewPager) panelView.findViewById(R.id.clip_viewPager);
        // Clearing first leaves only the listener added here on the pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showBoard() {
        getTitle();
    }

    /**
     * Closed state: hides the pager, shows the close layout and tints its text, the icons and the
     * open button. Only the constructor calls it.
     */
    private void initTitleBar() {
        viewPager.setVisibility(View.GONE);
        closeLayout.setVisibility(View.VISIBLE);
        closeDetailText.setTextColor(normalColor);

        applyIconTint(normalColor,selectedColor);

        openButton.setTextColor(NightModeFilter.tintColor(0xFF95A5B9));
        openButton.getBackground().setColorFilter(
                NightModeFilter.getColorFilter());
    }

    /**
     * Builds one ColorStateList and applies it to the settings and close icons. ColorStateList
     * returns the color of the first state set that matches, so pressed, selected or checked give
     * selectedColor, and the trailing empty set, which matches anything, gives normalColor. The
     * empty set must stay last.
     */
    private void applyIconTint(int normalColor,int selectedColor){
        float scale = ScreenScaler.getMinScale();

        int[][] defaultStates = new int[][] {
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_selected },
                new int[] { android.R.attr.state_checked },
                new int[] { }
        };
        int[] defaultColors = new int[] {
                selectedColor,
                selectedColor,
                selectedColor,
                normalColor
        };

        ColorStateList stateSettings = new ColorStateList(defaultStates, defaultColors);
        // Icons are scaled by the smallest screen scale factor from ScreenScaler.
        Drawable expressionSettings = BitmapHelper.createScaledTintListDrawable(context, R.drawable.ic_clip_board_settings, stateSettings,scale,60,60);
        settingsButton.setImageDrawable(expressionSettings);
        Drawable backNormal = BitmapHelper.createScaledTintListDrawable(context, R.drawable.toolbar_left_close, stateSettings,scale,60,60);
        closeButton.setImageDrawable(backNormal);
    }

    /**
     * Opens the live board: shows the pager, builds both panels, sets page 0 as current and starts
     * cloudPanel. Each call creates new panel instances and a new adapter.
     */
    private void getTitle() {
        viewPager.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.GONE);
        localPanel = new HalfScreenClipPanel(skinHost2);
        cloudPanel = new LocalClipPanel(skinHost2, this);

        List<View> views = new ArrayList<View>();
        // List order fixes the page index: cloudPanel's view is page 0 and localPanel's is page 1,
        // and switchTab and the tab clicks depend on this order.
        views.add(cloudPanel.getRootView());
        views.add(localPanel.getRootView());
        ClipBoardAdapter adapter = new ClipBoardAdapter(views);
        viewPager.setAdapter(adapter);

        // Sets the page-0 label and underline look directly here instead of through switchTab.
        localClipLine.setVisibility(View.VISIBLE);
        cloudClipLine.setVisibility(View.INVISIBLE);
        viewPager.setCurrentItem(0);
        cloudPanel.start();
        int noDataColor;
        // The default skin uses a tinted gray for the empty-state text; other skins reuse
        // selectedColor.
        if(BoardSwitches.isDefaultSkinActive()){
            noDataColor=NightModeFilter.tintColor(0xFF9A9CA6);
        }else{
            noDataColor=selectedColor;
        }
        cloudPanel.setNoDataColor(noDataColor);
        localPanel.setTextColor(noDataColor);
        applyIconTint(normalColor,selectedColor);

        localClipText.setTextColor(selectedColor);
        cloudClipText.setTextColor(normalColor);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * hideBoard registers it on the buttons and tabs.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_clip_close:
                    // localPanel is null while the board is closed, so the close button still
                    // works in that state.
                    if (localPanel != null) {
                        localPanel.setPaused(true);
                    }
                    ToolboardManager.dismissBoard();
                    break;
                // Leaves the keyboard: dismisses the board, the popup and the input view, logs
                // b225, then opens FullScreenClipActivity with NEW_TASK and CLEAR_TOP.
                case R.id.iv_clip_settings:
                    ToolboardManager.dismissBoard();
                    skinHost2.getAnimator().dismissPopup();
                    skinHost2.getInputController().hideInputView();
                    PingbackLogger
                            .getInstance(QQPYInputMethodApplication
                                    .getApplictionContext()).log(
                                    "b225");
                    Intent intent = new Intent();
                    intent.setClass(context, FullScreenClipActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ExpressionInputController.placeholder();
                    break;
                case R.id.iv_clip_delete:
                    // The delete confirmation is offered only on page 0, and only after getTitle
                    // has built cloudPanel.
                    if (cloudPanel != null && currentTab == 0) {
                        cloudPanel.showDeleteConfirm();
                    }
                    break;
                case R.id.cloud_clip:
                    // Tab clicks only move the pager; switchTab then runs through onPageSelected,
                    // and because these clicks keep pendingTab at 0 the pingback is logged.
                    if (currentTab != 1) {
                        viewPager.setCurrentItem(1);
                    }
                    break;
                case R.id.local_clip:
                    if (currentTab != 0) {
                        viewPager.setCurrentItem(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void showPanel() {
        if(cloudPanel!=null){
            cloudPanel.dismissDialog();
        }

        super.showPanel();
    }
}

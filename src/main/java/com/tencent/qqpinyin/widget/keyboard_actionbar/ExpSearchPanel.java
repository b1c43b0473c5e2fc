/*
 * Shows an expression search panel in place of the keyboard toolbar: a search box with search and
 * delete buttons, a strip of recent search tags in a container over the keyboard view, and a popup
 * window whose content comes from a result client. onResume, and later refresh, build everything
 * in a fixed order: colours, then the inflated panel with its listeners and search bar, then the
 * popup. setSearchVisible moves the panel into or out of parent and locks input while the panel is
 * requested visible. The search button, tag clicks and the search bar all lead to performSearch,
 * which posts the popup display. dismissPopup, hidePanel and onStateChanged keep the tag
 * container, popup and keyboard layout in step.
 */
package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.bu.permission.AppContext;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.expression.db.ExpSearchDb;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.widge.horizontal.HListView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.ExpressionPanel.IconDrawable;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.widget.CustomServiceDialog;

import java.util.List;

/**
 * Action bar panel for expression search. It shows the search box, the
 * recent search tags above the keyboard and a popup window with the
 * search results.
 */

public class ExpSearchPanel extends BaseActionBarView implements com.tencent.qqpinyin.client.ExpSearchPanel.ExpSearchPanelListener {

    /**
     * Rebuilt by each initSearchPanel call, which also replaces every view field looked up inside
     * it.
     */
    private View panelView;// the panel view to show search tags and search box
    private View topLine;// top line of the panel
    private View bottomLine;// bottom line of the panel
    private View leftLine;// left line of the panel
    private View rightLine;// right line of the panel


    private EditText searchBox;// search box to input keyword.
    private View searchBarLayout;// container of search bar
    private View searchTagsLayout;// container of smile search tags
    private TextView searchBarText;// search bar showing search key words
    private ImageView searchClearButton;// clear the search result and return to search
    // tag container
    private ImageView doutuSearchIcon;// search icon of doutu(表情包搜索)
    private TextView cancelButton;// cancel button of the search bar
    private FrameLayout panelContainer;// container of smile tag panel
    private HListView tagList;// smile tag list view

    private TextView searchButton;// search button

    private QuickAdapter<DouTuManager.SearchTagItem> tagAdapter;// recent tag adapter
    private PopupWindow tagPopup;// popup window for show search result
    /**
     * Pressed/selected colour list set by updateColors; it stays null until updateColors sees
     * either the default skin or a toolboard config.
     */
    private ColorStateList textColors;// text color of the text view
    /**
     * Set by updateColors from the same source as textColors; the tips row, delete bar and search
     * bar reuse it.
     */
    private int backgroundColor;
    /**
     * Captured from parent in onResume; every inflation and drawable here uses it, so onResume
     * must run before the init methods.
     */
    private Context panelContext;
    /**
     * Text the search box is refilled with when attach shows the panel; only setSearchText writes
     * it.
     */
    private CharSequence searchText;
    /**
     * When false, tryShow refuses to show the panel.
     */
    private boolean searchEnabled = true;

    // content of the search result popup
    private com.tencent.qqpinyin.client.ExpSearchPanel popupClient;

    /**
     * Re-read from SkinManager in several methods; null makes those methods fall back to default
     * colours.
     */
    private ToolboardSkin skinConfig;// tool board skin configs

    private ImageView deleteButton;// delete button
    private TextView cancelText;// Cancel delete button
    private View deleteTitleBar;// delete panel

    private TextView deleteText;// collect button text of the delete panel

    private View tipsLayout; // layout of tips view.
    private TextView tipsOkButton; // OK tips button.
    private ImageView tipsCancelButton; // Cancel button
    private TextView tipsText; // tips text
    private CustomServiceDialog serviceDialog;//ask for open crazy doutu searching

    @Override
    public int getType() {
        return 1000;
    }

    @Override
    public boolean accepts(int actionId) {
        return actionId != 1002;
    }

    /**
     * Colours come first because the tips row, delete bar and search bar read textColors and
     * backgroundColor; then new panel views and a new popup are built.
     */
    @Override
    public void refresh() {
        // update text color of the view.
        updateColors();
        initSearchPanel();
        initPopup();
    }

    @Override
    public void onResume() {
        // The tag container is added on top of the keyboard view, which must be a FrameLayout for
        // this cast, and stays hidden until showPanel. The build order matches refresh, and each
        // call adds a new container.
        panelContext = parent.getContext();
        panelContainer = new FrameLayout(panelContext);
        ((FrameLayout)skin.getAnimator().getKeyboardView()).addView(panelContainer);
        panelContainer.setVisibility(ViewGroup.GONE);
        updateColors();
        initSearchPanel();
        initPopup();

    }

    @Override
    public void onStartInput(EditorInfo attribute) {

    }


    /**
     * Reopens the panel with the text saved by setSearchText; before onResume has built panelView
     * and searchBox, setSearchVisible returns without doing anything.
     */
    @Override
    public void attach(SkinComponents skin, ViewGroup parent) {
        super.attach(skin, parent);
        setSearchVisible(true, searchText);
    }

    /**
     * Hides through setSearchVisible(false, ...); see there for the case where parent is already
     * empty.
     */
    @Override
    public void dismiss(boolean animate) {
        setSearchVisible(false, "");
    }

    /**
     * Returns false before initialization and while searchEnabled is false. Otherwise it opens the
     * panel with an empty box and returns true, even when the panel was already showing.
     */
    @Override
    public boolean tryShow() {
        if (!initialized) {
            return false;
        }
        if (searchEnabled) {
            setSearchVisible(true, "");
            return true;
        }
        return false;
    }

    /**
     * setSearchVisible uses the same lookup of exp_search_container under parent to decide whether
     * the visible state changes.
     */
    @Override
    public boolean isPanelShowing() {
        return parent != null && parent.findViewById(R.id.exp_search_container) != null;
    }

    /**
     * A new skin closes the panel rather than restyling it; onThemeChanged restyles in place.
     */
    @Override
    public void onSkinChanged() {
        if (!initialized) {
            return;
        }
        dismiss(true);
    }

    @Override
    public void onThemeChanged() {
        if (!initialized) {
            return;
        }
        updateColors();
        applySearchBarTheme();

    }
    @Override
    public void onDestroy() {
        if (!initialized) {
            return;
        }
        dismiss(true);
    }

    /**
     * Only the panel views are re-inflated; colours and popup keep their current values, and
     * whatever parent holds is left untouched.
     */
    @Override
    public void onRebuild() {
        if (!initialized) {
            return;
        }
        initSearchPanel();
    }

    public void setSearchText(CharSequence text) {
        this.searchText = text;
    }

    /**
     * Shows or hides the panel in parent and keeps the input lock, session state and docking in
     * step. The XOR below decides: visible requested while exp_search_container is absent means
     * show, hidden requested while it is present means hide, and the other two cases change no
     * views but still reapply the lock. Example: called with true while already shown,
     * stateChanged is false, so only the tip countdown and setInputLocked(true) run.
     */
    private void setSearchVisible(final boolean visible, CharSequence data) {
        // Calls made before onResume are dropped entirely, including the input unlock further
        // down.
        if (panelView == null||searchBox == null) {
            return;
        }

        // Hiding when parent is already empty only releases the input lock (visible is false here)
        // and skips everything else.
        if (!visible && parent.getChildCount() == 0) {
            if (skin.getInputController() != null) {
                skin.getInputController().setInputLocked(visible);
            }
            return;
        }

        // Countdown for the service dialog, run on every show request whether or not the panel
        // changes. With a delay of 2, the first two requests store 1 and then 0, and the third
        // opens the dialog, which then turns the tip off.
        if(visible&&SettingsManager.getInstance().isCrazyDoutuTipEnabled()&&ExpressionInputController.isExpressionAllowed()){
            int count = SettingsManager.getInstance().getCrazyDoutuTipDelay();
            if(count>0){
                count--;
                SettingsManager.getInstance().setCrazyDoutuTipDelay(count);
            }else{
                showServiceDialog(panelContext,skin);
            }
        }

        boolean stateChanged = (parent.findViewById(R.id.exp_search_container)!=null)^visible;
        if (stateChanged && visible) {
            // Pulls parent down through a negative bottom margin of one skin-scale unit,
            // truncated: scale 2.0 gives -2. The cast needs parent's layout params to be
            // RelativeLayout ones.
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)parent.getLayoutParams();
            rl.bottomMargin = (int)((-1)*SkinManager.getInstance().getSkinScale());
            // Matches the panel width to the keyboard view; a null params object leaves the
            // inflated width.
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) panelView.getLayoutParams();
            if (fl != null) {
                fl.width = skin.getAnimator().getKeyboardView().getWidth();
                panelView.setLayoutParams(fl);
            }
            // The bar showing the last keyword is hidden so the editable box is what shows.
            if(searchBarLayout!=null){
                searchBarLayout.setVisibility(View.GONE);
            }

            // Re-inflates the tag strip for the current orientation and floating mode before
            // showPanel fills it with tags.
            setupTagList();
            showPanel(panelContext, panelView);
            // The toolbar is hidden while the panel takes its place.
            skin.getAnimator().getToolbar().setVisibility(ViewGroup.GONE);
            skin.getAnimator().getKeyboardView().invalidate();
            // Hide the bottom line by default.
            bottomLine.setVisibility(View.GONE);
            // set background of the panel.
            panelView.setBackgroundColor(backgroundColor);
            // With prefilled text the search button takes the pressed colour as a fixed colour;
            // empty text keeps the full state list. afterTextChanged applies the same rule while
            // typing.
            ColorStateList list = textColors;
            int pressedColor = list.getColorForState(
                    new int[]{android.R.attr.state_pressed}, list.getDefaultColor());
            if (TextUtils.isEmpty(data)) {
                searchButton.setTextColor(textColors);
            } else {
                searchButton.setTextColor(pressedColor);
            }

            // color configured by skin package.
            skinConfig = SkinManager.getInstance().getToolboardConfig();

            // Border lines by skin. The default skin shows top, left and right. Another skin with
            // a toolboard config shows only the bottom. Another skin without one keeps top as
            // inflated and hides left and right.
            if(BoardSwitches.isDefaultSkinActive()){
                topLine.setVisibility(View.VISIBLE);
            }else if(skinConfig!=null){
                bottomLine.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
            }
            leftLine.setVisibility(BoardSwitches.isDefaultSkinActive() ? View.VISIBLE : View.GONE);
            rightLine.setVisibility(BoardSwitches.isDefaultSkinActive() ? View.VISIBLE : View.GONE);

            // The panel replaces whatever parent held, and parent is made visible again because
            // the hide path sets it GONE.
            panelView.setVisibility(View.VISIBLE);
            parent.removeAllViews();
            parent.setVisibility(View.VISIBLE);
            parent.addView(panelView);

            skin.getMessageHandler().handleCallback(7001, 0, 0);

            // setText fires afterTextChanged, so the delete button and the search button label
            // follow the new text before focus is requested.
            searchBox.setText(data);
            if(TextUtils.isEmpty(data)){
                searchBox.setSelection(0);
            }else{
                // The cursor goes to the end of the text, capped at index 20: for a 25-character
                // keyword it sits after the 20th character.
                searchBox.setSelection(Math.min(data.length(),20));//强制要求输入的表情描述在20个字以内
            }
            searchBox.requestFocus();
        } else if (stateChanged) {
            if (skin != null) {
                skin.getMessageHandler().handleCallback(5034, 0, 0);
            }
            // Hide order: parent is emptied and hidden, then hidePanel hides the tag container and
            // closes any result popup, then the toolbar returns.
            parent.removeAllViews();
            parent.setVisibility(View.GONE);

            hidePanel();
            panelView.setVisibility(View.GONE);

            skin.getAnimator().getToolbar().setVisibility(View.VISIBLE);
            skin.getAnimator().getKeyboardView().invalidate();
            skin.getMessageHandler().handleCallback(7002, 0, 0);
        }
        // Runs on every call, changed or not: input is locked and the session marked active
        // exactly while the panel is requested visible.
        if (skin.getInputController() != null) {
            skin.getInputController().setInputLocked(visible);
            skin.getViewConfig().setSessionActive(visible);
        }

        // Only on a real change are the symbol panel and animator refreshed. In floating mode the
        // candidate docking follows visible from a posted task, so it runs after the current
        // message finishes.
        if (stateChanged) {
            skin.getAnimator().showSymbolPanel();
            skin.getAnimator().onResume();

            if(FloatingKeyboardController.isFloatingEnabled()&&parent != null) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        skin.getCandidateClient().setDocked(visible);
                    }
                });
            }
        }
    }

    /**
     * The default skin uses fixed night-tinted colours, and another skin uses its toolboard
     * config. With neither, textColors and backgroundColor keep their previous values.
     */
    private void updateColors() {
        // update text color
        skinConfig = SkinManager.getInstance().getToolboardConfig();
        if(BoardSwitches.isDefaultSkinActive()){
            int norColor = NightModeFilter.tintColor(0xff3c4048);
            int selColor = NightModeFilter.tintColor(0xff3399ff);
            textColors = DrawableFactory.createPressedSelectedColorList(norColor, selColor);
            backgroundColor = NightModeFilter.tintColor(0xffffffff);

        }else if(skinConfig!=null){
            textColors = DrawableFactory.createPressedSelectedColorList(skinConfig.getTextColor(), skinConfig.getSelectedTextColor());
            backgroundColor = skinConfig.getBackgroundColor();
        }

    }

    /**
     * Draws a filled rounded box with a 1-pixel stroke and a corner radius of 4 times the min
     * screen scale (scale 1.5 gives 6). Night mode reaches the background through a colour filter
     * and reaches the text, hint and cursor through tinted colours. panelView and searchBox must
     * already be set.
     */
    private void styleSearchBox() {
        float m = ScreenScaler.getMinScale();
        Drawable drawable = DrawableFactory.createRoundedRectWithStroke(0xffffffff, 4 * m,
                0xffc0c5c9, 1);
        DeprecatedViewHelper.setBackground(searchBox, drawable);
        searchBox.getBackground().setColorFilter(NightModeFilter.getColorFilter());
        searchBox.setTextColor(NightModeFilter.tintColor(0xff3c4048));
        searchBox.setHintTextColor(NightModeFilter.tintColor(0x99969ca6));
        UiUtils.setCursorColor(searchBox,NightModeFilter.tintColor(0xff3399ff));

        ImageView searchIcon = (ImageView)panelView.findViewById(R.id.iv_search_box_icon);
        float scale = ScreenScaler.getMinScale();
        int color = NightModeFilter.tintColor(0xffa2a5aa);
        Drawable searchDrawable = BitmapHelper.createTintedDrawableFromResource(panelContext, R.drawable.ic_face_search_icon, color, scale);
        searchIcon.setImageDrawable(searchDrawable);
    }

    /**
     * Inflates a fresh panel without attaching it to parent, then wires border colours, search box
     * styling and listeners, the search and delete buttons, and finally the search bar.
     */
    private void initSearchPanel() {
        panelView = LayoutInflater.from(panelContext).inflate(R.layout.include_exp_search_panel,
                parent, false);
        topLine = panelView.findViewById(R.id.v_top_line);
        bottomLine = panelView.findViewById(R.id.v_bottom_line);
        leftLine = panelView.findViewById(R.id.v_left_line);
        rightLine = panelView.findViewById(R.id.v_right_line);

        // Set color of the border lines.
        int color = NightModeFilter.tintColor(0xffbfc5d1);
        // Non-default skins get a translucent border colour instead.
        if(!BoardSwitches.isDefaultSkinActive()) {
            color = NightModeFilter.tintColor(0x26000000);
        }
        topLine.setBackgroundColor(color);
        bottomLine.setBackgroundColor(color);
        leftLine.setBackgroundColor(color);
        rightLine.setBackgroundColor(color);

        searchBox = (EditText)panelView.findViewById(R.id.et_exp_search_box);

        styleSearchBox();
        searchButton = (TextView)panelView.findViewById(R.id.tv_exp_search_button);
        ImageView searchIcon = (ImageView)panelView.findViewById(R.id.iv_search_box_icon);
        deleteButton = (ImageView)panelView.findViewById(R.id.iv_search_delete);

        float scale = ScreenScaler.getMinScale();
        int color2 = NightModeFilter.tintColor(0xffa2a5aa);
        Drawable searchDrawable = BitmapHelper.createTintedDrawableFromResource(panelContext, R.drawable.ic_face_search_icon, color2, scale);
        searchIcon.setImageDrawable(searchDrawable);

        int startColor = NightModeFilter.tintColor(0x4c494d4f);
        int endColor = NightModeFilter.tintColor(0xe6494d4f);
        Drawable delDrawable = BitmapHelper.createStatefulDrawableFromResource(panelContext, R.drawable.ic_face_close_search, startColor, endColor);
        deleteButton.setImageDrawable(delDrawable);
        deleteButton.setVisibility(View.GONE);

        searchBox.setLongClickable(false);

        // Tapping or focusing the box closes the result popup, so typing goes back to the box.
        searchBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        searchBox.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dismissPopup();
                }
            }
        });

        // Keeps the box from opening a full-screen extract editor in landscape.
        searchBox.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Empty text turns the search button into a cancel label and hides delete. Non-empty
            // text shows delete and a search label in the fixed pressed colour. When the text
            // becomes empty outside an active touch, the toolbar is hidden again and the tag
            // container reshown, so clearing the box returns to the tag strip.
            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s.toString());
                deleteButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                int rid = empty ? R.string.cancel : R.string.cate_dict_search;
                searchButton.setText(rid);
                ColorStateList list = textColors;
                int pressedColor = list.getColorForState(
                        new int[]{android.R.attr.state_pressed}, list.getDefaultColor());
                if(empty) {
                    searchButton.setTextColor(textColors);
                } else {
                    searchButton.setTextColor(pressedColor);
                }
                if (empty && !skin.getAnimator().isTouchActive()) {
                    if (skin.getAnimator().getToolbar() != null) {
                        skin.getAnimator().getToolbar().setVisibility(ViewGroup.GONE);
                    }
                    showPanel(panelContext, panelView);
                }
            }
        });

        // One button serves as both search and cancel, depending on the box text. The checks run
        // in order: offline with any text shows the network toast, so offline whitespace-only text
        // gets that toast rather than the empty one. Online whitespace-only text shows the empty
        // toast. Both stop before any state changes.
        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String key = searchBox.getText().toString();
                if (!DictConfigClient.isNetworkAvailable(panelContext) && !TextUtils.isEmpty(key)) {
                    ToastUtil.makeText(panelContext, R.string.exp_search_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.isEmpty(key)
                        && TextUtils.isEmpty(key.trim())) {
                    ToastUtil.makeText(panelContext, R.string.exp_search_empty_tips , Toast.LENGTH_SHORT).show();
                    return;
                }

                // From here the tips, tool board and symbol panel are closed in both branches.
                if (skin != null) {
                    skin.getMessageHandler().handleCallback(5034, 0, 0);
                }

                InputController.getInstance(null).dismissAllTips();

                ToolboardManager.dismissBoard();
                skin.getAnimator().hideSymbolPanel();

                // An empty key acts as cancel: the hint is cleared and the keyboard is reset by
                // type, type 30 detaching the current panel and type 34 re-preparing the layout,
                // as dismissPopup does; other types change nothing. Without a theme loader or
                // current panel it stops here.
                if(TextUtils.isEmpty(key)) {
                    skin.getAnimator().setHintText(false , "");
                    if (skin.getThemeLoader() == null || skin.getThemeLoader().getCurrentPanel() == null) {
                        return;
                    }

                    final int itemCount = skin.getThemeLoader().getCurrentPanel().getKeyboardType();
                    if (itemCount == 30) {
                        skin.getAnimator().detachPanel(skin.getThemeLoader().getCurrentPanel());
                    } else if (itemCount == 34) {
                        skin.getAnimator().prepareLayout();
                    }

                    if(FloatingKeyboardController.isFloatingEnabled()){
                        skin.getCandidateClient().scheduleRefresh();
                    }
                    return;
                }

                // One of two pingback codes is logged depending on isCrazyDoutuOpened. The popup
                // is then sized to the keyboard width and computePopupHeight before performSearch
                // shows it.
                if (SettingsManager.getInstance().isCrazyDoutuOpened()) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b416");
                } else {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b372");
                }
                int popupWidth = skin.getAnimator().getKeyboardView().getWidth();
                int popupHeight = computePopupHeight();
                tagPopup.setWidth(popupWidth);
                tagPopup.setHeight(popupHeight);
                performSearch(key, null);
            }
        });

        // Clearing the box fires afterTextChanged, which hides the delete button and may reshow
        // the tag strip.
        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (skin != null) {
                    skin.getMessageHandler().handleCallback(5034, 0, 0);
                }
                InputController.getInstance(null).dismissAllTips();
                skin.getAnimator().hideSymbolPanel();
                searchBox.setText("");
            }
        });
        initSearchBar();
    }

    /**
     * Rebuilds the tag strip inside panelContainer on each show: portrait or floating mode uses
     * one layout, landscape another. Width starts as the keyboard width. It becomes candidate
     * width plus toolbar width when a candidate controller reports a positive width, e.g.
     * (int)600.5 + 120 = 720, and goes back to the keyboard width under a fold layout. Height is
     * the keyboard height.
     */
    private void setupTagList() {
        final View anchor = skin.getAnimator().getKeyboardView();
        final View popupAnchor = skin.getAnimator().getKeyboardView();
        boolean isFloating = FloatingKeyboardController.isFloatingEnabled();
        final View view = LayoutInflater.from(panelContext).inflate((skin.getContext().getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT
                || isFloating ) ?  R.layout.view_exp_tag_recent : R.layout.view_exp_tag_recent_land, panelContainer, false);
        panelContainer.removeAllViews();
        int width = popupAnchor.getWidth();
        CandidateController candidateController = skin.getAnimator().getCurrentCandidate();
        if (candidateController != null && candidateController.getCandWidth() > 0) {
            width = (int) candidateController.getCandWidth() + skin.getAnimator().getToolbar().getWidth();
        }
        if(DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())){
            width = skin.getAnimator().getKeyboardView().getWidth();
        }
        int height = popupAnchor.getHeight();
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, height);
        // Top margin is half the skin scale, truncated: scale 3.0 gives 1.
        fl.topMargin = (int)(SkinManager.getInstance().getSkinScale()/2);
        panelContainer.addView(view, fl);
        tagList = (HListView)view.findViewById(R.id.hlv_smile_tag_selection);
        ImageView expand = (ImageView)view.findViewById(R.id.iv_smile_tag_expand);
        if(skin != null) {
            // The expand icon is the skin bitmap tool_expand.png scaled by the min screen scale to
            // 60 by 60. The default skin tints it between two fixed colours; other skins tint it
            // with textColors.
            Bitmap bitmap = skin.getComponentRegistry().getImageManager().loadSkinBitmap("tool_expand.png");
            bitmap = ExpressionBitmapCache.scaleBitmapToSize(bitmap, ScreenScaler.getMinScale(), 60, 60);
            Drawable drawable;
            if(BoardSwitches.isDefaultSkinActive()) {
                int norColor = 0xff303030;
                int sourceDefaultColor = NightModeFilter.tintColor(norColor);
                int destTargetColor = NightModeFilter.tintColor(0xff3399ff);
                drawable = BitmapHelper.createStatefulTintDrawable(panelContext, bitmap, sourceDefaultColor, destTargetColor);
            } else {
                drawable = BitmapHelper.createTintListDrawable(panelContext, bitmap, textColors);
            }
            expand.setImageDrawable(drawable);
        }

        // Built once and kept in the field, so it keeps the anchor captured on the first call. It
        // serves the tag items, whose view tag is their SearchTagItem, and the expand button. A
        // view without a tag searches with an empty key, which shows the tag page. When offline, a
        // non-empty key only produces a toast.
        if (tagClickListener == null) {
            tagClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DouTuManager.SearchTagItem tag = (DouTuManager.SearchTagItem)v.getTag();
                    String key = tag == null ? "" : tag.tag;
                    if (!DictConfigClient.isNetworkAvailable(skin.getContext()) && !TextUtils.isEmpty(key)) {
                        ToastUtil.makeText(skin.getContext(), R.string.exp_search_net_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int popupWidth = anchor.getWidth();
                    int popupHeight = computePopupHeight();
                    tagPopup.setWidth(popupWidth);
                    tagPopup.setHeight(popupHeight);
                    performSearch(key, tag);
                    // The pingback code depends on both isCrazyDoutuOpened and tag.enabled; a
                    // click without a tag logs nothing.
                    if(tag != null) {
                        if (SettingsManager.getInstance().isCrazyDoutuOpened()) {
                            PingbackLogger.getInstance(panelContext).log(tag.enabled ? "b418" : "b417");
                        } else {
                            PingbackLogger.getInstance(panelContext).log(tag.enabled ? "b378" : "b373");
                        }
                    }
                }
            };
        }
        expand.setOnClickListener(tagClickListener);

        // A new adapter on every call; refreshRecentTags fills it when showPanel runs.
        tagAdapter = new QuickAdapter<DouTuManager.SearchTagItem>(panelContext, R.layout.view_exp_tag_recent_item) {

            @Override
            protected void convert(AdapterHelper helper, DouTuManager.SearchTagItem item, int position) {
                bindTag(helper, item, position);
            }

            protected void bindTag(AdapterHelper helper, DouTuManager.SearchTagItem item, int position) {
                // The start spacer shows only before the first tag and the end spacer only after
                // the last, so a single tag gets both.
                helper.setVisible(R.id.v_tag_margin_start, helper.getPosition()==0);
                // Tag colours are rebuilt for every bound item from the current skin.
                Pair<ColorStateList, Drawable> pp = getTagColors(panelContext);
                helper.setText(R.id.tv_smile_search_recent_tag, item.tag);
                helper.setTextColor(R.id.tv_smile_search_recent_tag, (ColorStateList)pp.first);
                helper.setBackground(R.id.tv_smile_search_recent_tag, (Drawable)pp.second);
                helper.setTag(R.id.tv_smile_search_recent_tag, item);
                helper.setOnClickListener(R.id.tv_smile_search_recent_tag, tagClickListener);
                helper.setVisible(R.id.v_tag_margin_end, helper.getPosition()==getCount()-1);
            }
        };
        tagList.setAdapter(tagAdapter);
    }

    /**
     * Shared click handler for tags and the expand button; null until the first setupTagList.
     */
    private OnClickListener tagClickListener;
    /**
     * Popup height in pixels. By default it is two keyboard-view heights (anchor and popupAnchor
     * are the same view), less the skin scale, plus the fullscreen padding: keyboard 300, scale 2
     * and padding 0 give 598. Only with the hard keyboard hidden, current panel type 34 and no
     * active touch is it replaced by a fixed ratio of the keyboard height.
     */
    private int computePopupHeight() {
        final View anchor = skin.getAnimator().getKeyboardView();
        final View popupAnchor = skin.getAnimator().getKeyboardView();
        int height = (int) (anchor.getHeight() + popupAnchor.getHeight()-SkinManager.getInstance().getSkinScale());
        height+=skin.getAnimator().getInputView().getFullscreenPadding();
        Context context = AppContext.getActiveContext();
        if (context == null || context.getResources() == null || context.getResources().getConfiguration() == null){
            return height;
        }
        int hardKeyboardHidden = context.getResources().getConfiguration().hardKeyboardHidden;
        int screenOrientation = context.getResources().getConfiguration().orientation;

        if (hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES ) {
            return height;
        }

        PanelManager panelManager = skin.getThemeLoader();
        if (panelManager == null) {
            return height;
        }

        SkinPanelBase skinPanel = panelManager.getCurrentPanel();
        if (skinPanel == null || 34 != skinPanel.getKeyboardType()) {
            return height;
        }

        if (skin.getAnimator().isTouchActive()) {
            return height;
        }
        // Portrait adds 726/345 of the keyboard height and landscape 546/280, in integer maths.
        // Portrait 345 gives 345 + 726 = 1071, and 300 gives 300 + 631. Padding and skin scale are
        // not applied on this path.
        if(screenOrientation==Configuration.ORIENTATION_PORTRAIT){
            int size =anchor.getHeight();
            height = popupAnchor.getHeight() + size*726/345;
        }else{
            int size =anchor.getHeight();
            height = popupAnchor.getHeight() + size*546/280;
        }
        // The extra height beyond the keyboard, height minus the keyboard height, is passed along
        // with the keyboard width as the cursor position.
        skin.getAnimator().setCursorPosition(anchor.getWidth(), height-skin.getAnimator().getKeyboardView().getHeight());
        return height;
    }

    /**
     * Closes the delete bar and the result popup; a failure to dismiss is only logged. The
     * keyboard is reset by type (30 detaches, 34 prepares the layout) only when a popup was
     * showing, so a call with no popup leaves the keyboard alone.
     */
    public void dismissPopup() {
        if (!initialized) {
            return;
        }
        if (deleteTitleBar != null) {
            deleteTitleBar.setVisibility(View.GONE);
        }
        if (tagPopup != null && tagPopup.isShowing()) {
            try {
                tagPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (skin.getThemeLoader() == null || skin.getThemeLoader().getCurrentPanel() == null) {
                return;
            }

            final int itemCount = skin.getThemeLoader().getCurrentPanel().getKeyboardType();
            if (itemCount == 30) {
                skin.getAnimator().detachPanel(skin.getThemeLoader().getCurrentPanel());
            } else if (itemCount == 34) {
                skin.getAnimator().prepareLayout();
            }
        }
    }

    /**
     * Creates a fresh result client and a popup sized match_parent by wrap_content; both sizes are
     * overridden with setWidth/setHeight before each show. The popup is not focusable and needs no
     * input method, so the search box keeps receiving keys, and clipping is off so it may extend
     * past the window bounds. This object is registered as the client's listener.
     */
    private void initPopup() {
        popupClient = new com.tencent.qqpinyin.client.ExpSearchPanel(panelContext);
        View popupView = popupClient.getView();
        tagPopup = new PopupWindow(popupView, -1, -2);
        tagPopup.setClippingEnabled(false);
        tagPopup.setFocusable(false);
        tagPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupClient.setListener(this);
        tagPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // Every dismissal releases the client's content. An active panel of type 34 is also
            // removed unless a touch is active.
            @Override
            public void onDismiss() {
                popupClient.release();
                SkinPanelBase panel = skin.getAnimator().getActivePanel();
                if (panel != null && panel.getKeyboardType() == 34) {
                    if (skin.getAnimator().isTouchActive()) {
                        return;
                    }
                    skin.getAnimator().removePanel(null);
                }
            }
        });
    }

    /**
     * The default skin, or a missing toolboard config, gets the fixed palette; otherwise the skin
     * text colour serves as both base and fill colour.
     */
    public Pair<ColorStateList, Drawable> getTagColors(Context context) {
        if(BoardSwitches.isDefaultSkinActive()) {
            return defaultTagColors(context);
        }
        skinConfig = SkinManager.getInstance().getToolboardConfig();
        if(skinConfig!=null){
            return buildTagColors(context,skinConfig.getTextColor(),skinConfig.getTextColor());
        }else {
            return defaultTagColors(context);
        }
    }

    /**
     * Radius is (int)(30 × min scale) and stroke (int)(2 × scale + 0.5), so scale 1.5 gives radius
     * 45 and stroke 3 (3.5 truncated). The stroke is colorBase at half alpha in both states. The
     * fill is colorSpace at 0.05 alpha normally and 0.2 when pressed. The text list pairs
     * colorBase at 0.8 alpha with full colorBase.
     */
    private Pair<ColorStateList, Drawable> buildTagColors(Context context,int colorBase,int colorSpace) {
        float m = ScreenScaler.getMinScale();
        float textColorAlpha = 0.8f;
        float strokeColorAlpha = 0.5f;
        float normalColorAlpha = 0.05f;
        int strokeColorWidth = 2;
        int r = (int) (10 * 3 * m);
        int strokeWidth = (int) ((float) strokeColorWidth * m + 0.5f);
        ColorStateList tColor = DrawableFactory.createPressedSelectedColorList(ColorBlendUtils.multiplyAlpha(colorBase, textColorAlpha), colorBase);
        int strokeNorColor = ColorBlendUtils.multiplyAlpha(colorBase, strokeColorAlpha);
        int normalColor = ColorBlendUtils.multiplyAlpha(colorSpace, normalColorAlpha);
        Drawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(normalColor, r, strokeNorColor, strokeWidth);
        int strokePressedColor = ColorBlendUtils.multiplyAlpha(colorBase, strokeColorAlpha);
        float pressedAlpha = 0.2f;
        int pressedColor = ColorBlendUtils.multiplyAlpha(colorSpace, pressedAlpha);
        Drawable pressedDrawable = DrawableFactory.createRoundedRectWithStroke(pressedColor, r, strokePressedColor, strokeWidth);
        Drawable bg = DrawableFactory.createPressedSelector(normalDrawable, pressedDrawable);
        return Pair.create(tColor, bg);
    }

    /**
     * Same geometry as buildTagColors with fixed colours, each passed through the night-mode tint;
     * fill, stroke and text colour differ between the normal and pressed states.
     */
    private Pair<ColorStateList, Drawable> defaultTagColors(Context context) {
        float m = ScreenScaler.getMinScale();
        int strokeColorWidth = 2;
        int r = (int) (10 * 3 * m);
        int strokeWidth = (int) ((float) strokeColorWidth * m + 0.5f);
        int norColor = 0xff3399ff;
        int selColor = 0xcc3399ff;
        ColorStateList tColor = DrawableFactory.createPressedSelectedColorList(NightModeFilter.tintColor(norColor), NightModeFilter.tintColor(selColor));
        int startColor = 0x26ffffff;
        int endColor = 0x7f3399ff;
        int normalColor = NightModeFilter.tintColor(startColor);
        int strokeNorColor = NightModeFilter.tintColor(endColor);
        Drawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(normalColor, r, strokeNorColor, strokeWidth);
        int pressedStartColor = 0x7fffffff;
        int pressedEndColor = 0xff3399ff;
        int pressedColor = NightModeFilter.tintColor(pressedStartColor);
        int strokePressedColor = NightModeFilter.tintColor(pressedEndColor);
        Drawable pressedDrawable = DrawableFactory.createRoundedRectWithStroke(pressedColor, r, strokePressedColor, strokeWidth);
        Drawable bg = DrawableFactory.createPressedSelector(normalDrawable, pressedDrawable);
        return Pair.create(tColor, bg);
    }

    /**
     * Looks up, styles and hides the favourite tips row in the current panelView. It runs each
     * time before the tips show, so listeners and colours follow the latest panel. textColors must
     * be set, since its default colour is read.
     */
    private void initTipsView() {
        if (panelView == null) {
            return;
        }

        tipsLayout = (View)panelView.findViewById(R.id.ll_show_tips);

        Context context = QQPYInputMethodApplication.getApplictionContext();
        TextView promptText = (TextView) panelView.findViewById(R.id.tv_show_tips);
        int promptColor = NightModeFilter.tintColor(context.getResources().getColor(R.color.expression_top_tab_tv_sel));
        promptText.setTextColor(promptColor);

        TextView yesButton = (TextView) panelView.findViewById(R.id.tv_tips_ok);
        int yesColor = NightModeFilter.tintColor(0xffffffff);
        yesButton.setTextColor(yesColor);
        yesButton.getBackground().setColorFilter(NightModeFilter.getColorFilter());

        View verticalLine = (View) panelView.findViewById(R.id.v_tips_vertical_line);
        int lineStartColor = 0xffd1d7de;
        int lineEndColor = NightModeFilter.tintColor(lineStartColor);
        verticalLine.setBackgroundColor(lineEndColor);

        tipsOkButton = (TextView)panelView.findViewById(R.id.tv_tips_ok);
        tipsText = (TextView)panelView.findViewById(R.id.tv_show_tips);
        tipsCancelButton = (ImageView)panelView.findViewById(R.id.iv_tips_cancel);
        tipsText.setText(R.string.third_exp_collect_tips);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only hides the tips. OK also opens the delete bar and restores the
                // selection for the ExpItem that showFavoriteTips stored on the OK button.
                switch (v.getId()) {
                    case R.id.iv_tips_cancel:
                        hideTips();
                        break;
                    case R.id.tv_tips_ok:
                        hideTips();
                        showDeleteBar();
                        ExpItem searchItem = (ExpItem)v.getTag();
                        if (searchItem != null) {
                            popupClient.restoreSelection(searchItem);
                        }
                        break;
                    default :
                        break;
                }
            }
        };
        float scale = ScreenScaler.getMinScale();
        IconDrawable cancelDrawable = new IconDrawable(panelContext, R.drawable.ic_face_panel_close_fav, textColors.getDefaultColor(), scale);
        tipsCancelButton.setImageDrawable(cancelDrawable);
        tipsCancelButton.setOnClickListener(listener);
        tipsOkButton.setOnClickListener(listener);
        tipsLayout.setBackgroundColor(backgroundColor);
        tipsLayout.setVisibility(View.GONE);
        tipsText.setTextColor(textColors.getDefaultColor());
    }

    /**
     * Shows the delete bar of the search panel.
     */
    public void showDeleteBar() {
        // Looks up the bar views on every call, since panelView may have been rebuilt. The action
        // label is exp_collect: the action view calls favoriteSelected, cancel calls
        // clearSelection, and both hide the bar.
        if (!initialized) {
            return;
        }
        if (panelView == null) {
            return;
        }
        deleteTitleBar = (View) panelView.findViewById(R.id.ll_deleteTitleBar);
        deleteText = (TextView) panelView.findViewById(R.id.tv_delete);
        cancelText = (TextView) panelView.findViewById(R.id.tv_cancel);
        TextView verticalLine = (TextView) panelView.findViewById(R.id.tv_delete_verticalLine);
        ImageView cancelDrawable = (ImageView) panelView.findViewById(R.id.iv_exp_fav_icon);
        View delPanel = (View) panelView.findViewById(R.id.ll_exp_fav_del);

        int lineStartColor = 0xffd1d7de;
        int lineEndColor = NightModeFilter.tintColor(lineStartColor);
        verticalLine.setBackgroundColor(lineEndColor);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_exp_fav_del:
                        popupClient.favoriteSelected();
                        deleteTitleBar.setVisibility(View.GONE);
                        break;
                    case R.id.tv_cancel:
                        popupClient.clearSelection();
                        deleteTitleBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };

        deleteText.setText(R.string.exp_collect);
        float scale = ScreenScaler.getMinScale();

        skinConfig = SkinManager.getInstance().getToolboardConfig();
        // Icon colours come from the skin text colour list, or from a resource list when there is
        // no config. The normal state uses the list's default colour; the other state uses its
        // pressed colour, falling back to the default.
        ColorStateList colors = skinConfig != null ? skinConfig.getTextColorList()
                : panelContext.getResources().getColorStateList(R.color.express_top_button_txt_color);
        int startColor = colors.getDefaultColor();
        int endColor = colors.getColorForState(new int[]{android.R.attr.state_pressed}, startColor);
        cancelDrawable.setImageDrawable(DrawableFactory.createPressedSelectedCheckedSelector(
                new IconDrawable(panelContext, R.drawable.ic_face_panel_press_fav, startColor, scale),
                new IconDrawable(panelContext, R.drawable.ic_face_panel_press_fav, endColor, scale))
        );

        delPanel.setOnClickListener(listener);
        cancelText.setOnClickListener(listener);

        skinConfig = SkinManager.getInstance().getToolboardConfig();
        // Labels follow the same choice; without a config the action label gets one fixed resource
        // colour and cancel gets the state list.
        if(skinConfig !=null) {
            deleteText.setTextColor(skinConfig.getTextColorList());
            cancelText.setTextColor(skinConfig.getTextColorList());
        }else{
            int color = panelContext.getResources().getColor(R.color.expression_top_tab_tv_sel);
            deleteText.setTextColor(color);
            cancelText.setTextColor(panelContext.getResources().getColorStateList(R.color.express_top_button_txt_color));
        }
        deleteTitleBar.setBackgroundColor(backgroundColor);
        deleteTitleBar.setVisibility(View.VISIBLE);
    }


    /**
     * initTipsView hides the row, so showing it must come afterwards; the item is then attached to
     * the OK button for its click handler.
     */
    public void showFavoriteTips(ExpItem searchItem) {
        if (!initialized) {
            return;
        }
        initTipsView();
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.VISIBLE);
        }
        tipsOkButton.setTag(searchItem);
    }

    public void hideTips() {
        if (!initialized) {
            return;
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the adapter content with the merged tag list from the search database; before
     * setupTagList has created the adapter, the list is read and discarded.
     */
    private void refreshRecentTags() {
        ExpSearchDb db = ExpSearchDb.getInstance(panelContext);
        List<DouTuManager.SearchTagItem> tags = db.getMergedSearchTags();
        if (tagAdapter != null) {
            tagAdapter.replaceAll(tags);
        }
    }

    /**
     * Reports how the tag strip is scrolled. It returns 0 when the strip is hidden, or when it has
     * items and both ends are visible. It returns 1 when the last item is visible and its right
     * edge is within the list, and -1 at the start with the first child flush at left 0. Every
     * other case, including clipped ends, returns 2. Example: 5 tags with positions 2 to 4
     * visible, and child 2 ending at 700 in a 720-wide list, gives 1.
     */
    public int getTagScrollState() {
        if (tagList != null && tagList.getVisibility()==View.VISIBLE) {
            int last = tagList.getCount()-1;
            int count = tagList.getCount();
            if(count>0&&tagList.getLastVisiblePosition()==last&&tagList.getFirstVisiblePosition()==0){
                return 0;
            }else if (tagList.getLastVisiblePosition()==last) {
                View v = tagList.getChildAt(last-tagList.getFirstVisiblePosition());
                if (v == null || tagList.getWidth() < v.getRight()) {
                    return 2;
                } else {
                    return 1;
                }
            } else if (tagList.getFirstVisiblePosition() == 0 ) {
                View v = tagList.getChildAt(0);
                if (v == null || v.getLeft() != 0) {
                    return 2;
                } else {
                    return -1;
                }
            }
            return 2;
        }
        return 0;
    }

    /**
     * Hides the tag container and closes any result popup, with the keyboard reset that
     * dismissPopup does.
     */
    public void hidePanel() {
        if (!initialized) {
            return;
        }
        panelContainer.setVisibility(ViewGroup.GONE);
        dismissPopup();
    }

    /**
     * Tags are refreshed before the container shows, and the current candidate view is collapsed
     * and refreshed.
     */
    public void showPanel(Context context, View panelView) {
        if (!initialized) {
            return;
        }
        refreshRecentTags();
        panelContainer.setVisibility(ViewGroup.VISIBLE);
        if(skin.getAnimator().getCurrentCandidate()!=null){
            skin.getAnimator().getCurrentCandidate().setExpandState(false);
            skin.getAnimator().getCurrentCandidate().refreshState();
        }
    }

    /**
     * Whitespace-only text counts as empty; with no box built yet it also reports empty.
     */
    public boolean isSearchEmpty(){
        if(searchBox!=null){
            return TextUtils.isEmpty(searchBox.getText().toString().trim());
        }
        return true;
    }

    /**
     * Posted to parent's queue so it runs after the current click or state change finishes. A
     * non-empty key is shown in the search bar and a search started; an empty key shows the tag
     * page. Any exception is logged and the hint cleared.
     */
    private void performSearch(final String key, final DouTuManager.SearchTagItem tag) {
        parent.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // The keyboard's state changes first: that closes an earlier result popup, so
                    // it must not run after the new one is shown.
                    skin.getAnimator().hideKeyboard();
                    int[] loc = new int[2];
                    // The client's current view is set again before each show. The popup goes at
                    // the top-left point from getPopupLocation, in parent's window.
                    tagPopup.setContentView(popupClient.getView());
                    getPopupLocation(loc);
                    tagPopup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT,
                            loc[0], loc[1]);
                    if (!TextUtils.isEmpty(key)) {
                        setSearchBarText(key);
                        popupClient.openSearch(skin, key, tag);
                    } else {
                        popupClient.showTagPage(skin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    skin.getAnimator().setHintText(false, "");
                }
            }
        });
    }

    /**
     * Keyboard view position in its window, moved down by the truncated skin scale: a view at (0,
     * 1200) with scale 2.5 gives (0, 1202). outLoc needs at least two entries.
     */
    private void getPopupLocation(int[] outLoc) {
        final View popupAnchor = skin.getAnimator().getKeyboardView();
        popupAnchor.getLocationInWindow(outLoc);
        outLoc[1] += (int)SkinManager.getInstance().getSkinScale();
    }

    /**
     * Listener callback that reloads the recent tags.
     */
    @Override
    public void onDataChanged() {
        if (!initialized) {
            return;
        }
        refreshRecentTags();
    }

    /**
     * The keyword is kept as the view's tag as well; tapping the bar later reads it back to reopen
     * the search box with the same text.
     */
    public void setSearchBarText(String text) {
        if (!initialized) {
            return;
        }
        searchBarLayout.setVisibility(View.VISIBLE);

        searchBarText.setText(text);
        searchBarText.setTag(text);

    }

    /**
     * Restyles the search bar in place. The tag frame uses the scale truncated to int: scale 1.8
     * gives radius 4 and stroke 1, and scale 0.9 gives 0 for both. The search frame below uses the
     * float scale. initSearchBar's views must exist.
     */
    private void applySearchBarTheme() {
        float scale = ScreenScaler.getMinScale();
        if(searchBarLayout != null) {
            searchBarLayout.setBackgroundColor(backgroundColor);
            int intScale = (int) scale;
            Drawable searchBarDrawable = DrawableFactory.createRoundedRectWithStroke(0, (float) (intScale * 4), Color.parseColor("#d4d4d4"), intScale * 1);
            searchBarDrawable.setColorFilter(NightModeFilter.getColorFilter());
            DeprecatedViewHelper.setBackground(searchTagsLayout, searchBarDrawable);

            // cancelButton keeps its colours while textColors is unset.
            if (textColors != null) {
                cancelButton.setTextColor(textColors);
            }
        }

        searchBarText.setBackgroundColor(NightModeFilter.tintColor(0xffebf2f8));
        searchBarText.setTextColor(NightModeFilter.tintColor(0xff474d59));
        searchClearButton.setBackgroundColor(NightModeFilter.tintColor(0xffd8e9f9));
        int startColor = 0xff566376;
        int endColor = NightModeFilter.tintColor(startColor);
        Drawable closeDrawable = BitmapHelper.createTintedDrawableFromResource(panelContext, R.drawable.ic_face_panel_close_fav, endColor, 0.7f * scale);
        searchClearButton.setImageDrawable(closeDrawable);

        View flFrame = panelView.findViewById(R.id.fl_exp_search_frame);
        GradientDrawable smallFrame = DrawableFactory.createRoundedRectWithStroke(0xffffffff, 4 * scale, 0xffc0c5c9, 1);
        DeprecatedViewHelper.setBackground(flFrame, smallFrame);
        flFrame.getBackground().setColorFilter(NightModeFilter.getColorFilter());

        int color = NightModeFilter.tintColor(0xffa2a5aa);
        Drawable searchDrawable = BitmapHelper.createTintedDrawableFromResource(panelContext, R.drawable.ic_face_search_icon, color, scale);
        doutuSearchIcon.setImageDrawable(searchDrawable);
    }

    /**
     * Init the search bar, include search text view
     * and cancel button.
     */
    private void initSearchBar() {
        searchBarLayout = (View)panelView.findViewById(R.id.ll_exp_search_bar);

        // The frame background comes from the layout and only gets the night filter here;
        // applySearchBarTheme then replaces it with a drawn frame.
        View flFrame = panelView.findViewById(R.id.fl_exp_search_frame);
        flFrame.getBackground().setColorFilter(NightModeFilter.getColorFilter());

        searchBarText = (TextView)panelView.findViewById(R.id.tv_exp_search_bar);
        searchBarText.setBackgroundColor(NightModeFilter.tintColor(0xffebf2f8));
        searchBarText.setTextColor(NightModeFilter.tintColor(0xff474d59));

        searchClearButton = (ImageView)panelView.findViewById(R.id.iv_exp_search_clear);
        searchClearButton.setBackgroundColor(NightModeFilter.tintColor(0xffd8e9f9));
        int clearColor = NightModeFilter.tintColor(0xff566376);
        float scale = ScreenScaler.getMinScale();
        Drawable clearDrawable = BitmapHelper.createTintedDrawableFromResource(panelContext, R.drawable.ic_face_panel_close_fav, clearColor, 0.7f * scale);
        searchClearButton.setImageDrawable(clearDrawable);

        doutuSearchIcon = (ImageView)panelView.findViewById(R.id.iv_doutu_search_icon);
        cancelButton = (TextView)panelView.findViewById(R.id.tv_exp_search_cancel);
        searchTagsLayout = panelView.findViewById(R.id.ll_search_tags);
        int color = NightModeFilter.tintColor(0xffa2a5aa);
        Drawable searchDrawable = BitmapHelper.createTintedDrawableFromResource(panelContext, R.drawable.ic_face_search_icon, color, scale);
        doutuSearchIcon.setImageDrawable(searchDrawable);
        applySearchBarTheme();

        // The bar starts hidden; setSearchBarText shows it after a search.
        searchBarLayout.setVisibility(View.GONE);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the bar or its frame reopens the search box with the stored keyword.
                // Clear hides the bar; while the client has an active search it empties the box
                // and shows the tag page, otherwise it reopens an empty search box and closes the
                // popup. Cancel hides the bar, clears the hint and closes the popup.
                switch (v.getId()) {
                    case R.id.tv_exp_search_bar:
                    case R.id.fl_exp_search_frame:
                        Object tag = searchBarText.getTag();
                        String text = tag == null ? "" : (String)tag;
                        setSearchVisible(true, text);
                        break;
                    case R.id.iv_exp_search_clear:
                        searchBarLayout.setVisibility(View.GONE);
                        searchBarText.setText("");

                        if(popupClient.isSearchActive()) {
                            searchBox.setText("");
                            performSearch("",null);
                        }  else {
                            setSearchVisible(true, "");
                            dismissPopup();
                        }
                        break;
                    case R.id.tv_exp_search_cancel:
                        searchBarLayout.setVisibility(View.GONE);
                        searchBarText.setText("");
                        skin.getAnimator().setHintText(false, "");
                        dismissPopup();
                        break;
                    default :
                        break;
                }
            }
        };
        cancelButton.setOnClickListener(listener);
        flFrame.setOnClickListener(listener);
        searchBarText.setOnClickListener(listener);
        searchClearButton.setOnClickListener(listener);
    }

    /**
     * While input is locked, which setSearchVisible does while the panel is requested visible, the
     * popup is closed and the tag container takes the toolbar's place.
     */
    public void onStateChanged() {
        if (!initialized) {
            return;
        }
        // The search panel may not be initialized yet.
        if (searchBox == null) {
            return;
        }
        if (skin.getInputController().isInputLocked()) {
            dismissPopup();
            skin.getAnimator().getToolbar().setVisibility(ViewGroup.GONE);
            panelContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the container of the search tags.
     */
    public void hideContainer() {
        if (!initialized) {
            return;
        }
        panelContainer.setVisibility(View.GONE);
    }

    public EditText getSearchBox() {
        return searchBox;
    }

    /**
     * Runs the search button's click handler, so empty text cancels and other text searches just
     * as a tap would.
     */
    public void triggerSearch() {
        if(initialized) {
            searchButton.performClick();
        }
    }


    /**
     * Replaces any earlier dialog with a new one bound to the keyboard view's window token, with
     * no title and no closing on outside touches. The OK pressed fill blends a fixed translucent
     * colour into its normal fill. Cancel uses a stroke at 60 percent of a fixed colour's alpha.
     * After showing, the tip setting is turned off, so setSearchVisible's countdown opens the
     * dialog at most once until that setting is enabled again.
     */
    private void showServiceDialog(final Context context, final SkinComponents skin) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if(serviceDialog!=null){
            serviceDialog.dismiss();
            serviceDialog = null;
        }
        serviceDialog = new CustomServiceDialog(context, skin.getAnimator().getKeyboardView().getWindowToken());
        serviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View tipsView = inflater.inflate(R.layout.dialog_crazy_doutu_open_tips, null, false);
        serviceDialog.setContentView(tipsView);
        serviceDialog.setCanceledOnTouchOutside(false);

        // Corner radii are 5 dp for the dialog body and 3 dp for the buttons.
        int r = DensityUtils.dp2px(context, 5f);
        DeprecatedViewHelper.setBackground(tipsView.findViewById(R.id.v_crazy_doutu_open_tips_container), DrawableFactory.createRoundedRect(0xffffffff, r));

        TextView cancel = (TextView) tipsView.findViewById(R.id.tv_crazy_doutu_open_tips_cancel);
        TextView ok = (TextView) tipsView.findViewById(R.id.tv_crazy_doutu_open_tips_ok);

        int r1 = DensityUtils.dp2px(context, 3f);
        int colorAlpha30 = 0x1A000000;
        int colorNor = 0xff3399ff;
        int colorPressed = ColorBlendUtils.blendColors(colorAlpha30, colorNor);
        DeprecatedViewHelper.setBackground(ok, DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createRoundedRect(colorNor, r1), DrawableFactory.createRoundedRect(colorPressed, r1)));
        int colorWhitePressed = ColorBlendUtils.blendColors(colorAlpha30, 0xffffffff);
        int colorAlpha = 0xff969ca6;
        int strokeColor = ColorBlendUtils.multiplyAlpha(colorAlpha, 0.6f);
        Drawable normalD = DrawableFactory.createRoundedRectWithStroke(0xffffffff, r1, strokeColor, 2);
        Drawable pressedD = DrawableFactory.createRoundedRectWithStroke(colorWhitePressed, r1, strokeColor, 2);
        DeprecatedViewHelper.setBackground(cancel, DrawableFactory.createPressedSelectedCheckedSelector(normalD, pressedD));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissServiceDialog();
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepting saves the setting, closes the search and tool boards, clears the board
                // cache, then redraws toolbar item 24. A failure in that last step is only logged.
                SettingsManager.getInstance().setCrazyDoutuOpened(true);
                String content = context.getResources().getString(R.string.tips_crazy_doutu_tips_opend);
                ToastUtil.getInstance(null).show(content, Toast.LENGTH_SHORT);
                dismissServiceDialog();
                dismiss(false);
                ToolboardManager.dismissBoard();
                ToolboardManager.clearBoardCache();

                try {
                    skin.getAnimator().getToolbar().refreshItem(24);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        serviceDialog.show();
        SettingsManager.getInstance().setCrazyDoutuTipEnabled(false);
    }

    /**
     * The field is cleared only when the dialog is showing; a dialog closed some other way stays
     * referenced until the next showServiceDialog replaces it.
     */
    public void dismissServiceDialog() {
        if (null != serviceDialog && serviceDialog.isShowing()) {
            serviceDialog.dismiss();
            serviceDialog = null;
        }
    }

}

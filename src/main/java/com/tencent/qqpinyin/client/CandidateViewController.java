package com.tencent.qqpinyin.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityFeedback;
import com.tencent.qqpinyin.accessibility.CandidateAccessibilityProvider;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.client.balloon.BalloonPanel;
import com.tencent.qqpinyin.client.balloon.EmojiCountPopup;
import com.tencent.qqpinyin.custom_skin.util.SkinStyleUtils;
import com.tencent.qqpinyin.eggs.EasterEggManager;
import com.tencent.qqpinyin.eggs.EggText;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.expression.db.SearchTagDb;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.handwrite.brush.BrushFactory;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.night.NightModeListener;
import com.tencent.qqpinyin.screenstyle.ScreenHelper;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMInfoContext;
import com.tencent.qqpinyin.settings.BytePair;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CandExpPanel;
import com.tencent.qqpinyin.skin.core.TypefaceManager;
import com.tencent.qqpinyin.skin.ctrl.GridPanel;
import com.tencent.qqpinyin.skin.ctrl.NumberGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.ToolbarCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.BaseCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.InputContext;
import com.tencent.qqpinyin.skin.interfaces.InputSink;
import com.tencent.qqpinyin.skin.interfaces.PopupController;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinPanel;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.widge.horizontal.HListView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.tips.TipManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardStyle;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.ColorUtils;
import com.tencent.qqpinyin.voice.VoiceInputController;

import java.io.FileInputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

public final class CandidateViewController implements ExpSearchPanel.Listener, NightModeListener, PopupController, Observer {
    public static float scaleFactor = 1.0F;
    private LayoutInflater inflater;
    /**
     * Popup whose content is symbolFrame (symbol view, symbol grid, symbol toolbar grid);
     * dismissListener is attached to it, so every dismissal clears symbol state and, in state 34,
     * restores the keyboard container size.
     */
    PopupWindow symbolPopup;
    private BalloonPanel balloonPanel;
    /**
     * Only reset by resetAllViews in this class.
     */
    private PanelView panelCtrl;
    private PopupWindow touchPopup;
    /**
     * Content of suggestPopup; showSuggestTip skins it from a BaseCtrl and measures it to size the
     * popup, and hideSuggestTip hides it without closing the popup.
     */
    private SkinCanvasView suggestView;
    private PopupWindow suggestPopup;
    /**
     * Overlay window holding handWriteHelper, created on the first removeControl that has a helper
     * and then reused with the moveBounds size.
     */
    private PopupWindow handWritePopup;
    private HandwriteTouchView handWriteView;
    SkinHost skinHost;
    private QQPYInputMethodService inputService;
    /**
     * Current retry timer from startRetryTimer; replaced on every restart and cleared when a retry
     * gives up the old one.
     */
    private CountDownTimer retryTimer;
    private int state;
    private InputView inputView;
    private TextView searchDeleteButton;
    private View bottomLine;
    private View topLine;
    private View leftLine;
    private View rightLine;
    /**
     * Created once by onResumeHandwrite and installed on the keyboard view; it removes itself on
     * the first message it handles.
     */
    private RefreshHandler refreshHandler;
    /**
     * Created lazily on the first setFlagText(true) and reused for every later expand view.
     */
    View.OnClickListener expandClickListener;
    View searchBar;
    private Typeface iconTypeface;
    private View searchTagsLayout;
    private TextView searchCancelView;
    TextView searchBarText;
    private View tipsLayout;
    private TextView tipsCancelView;
    private TextView tipsText;
    private TextView tipsOkView;
    private View deleteBar;
    private TextView deleteText;
    private TextView cancelText;
    private TextView doutuSearchIcon;
    private TextView searchClearView;
    private HListView tagList;
    /**
     * Held only for getFloatValues and setFloatValues; nothing else here reads it.
     */
    private float[] panelWeights;
    /**
     * Bottom-left child of rootFrame that holds the recent-tag list; visible while the search
     * panel is open and hidden by hideSearchPanel and bindSymbolGrid.
     */
    private FrameLayout recentTagContainer;
    PopupWindow searchPopup;
    /**
     * Rebuilt on every setFlagText(true); before the first one it is null, so refreshTagAdapter
     * does nothing.
     */
    private QuickAdapter<DouTuManager.SearchTagItem> tagAdapter;
    private ToolbarViewNew toolbar;
    private TextView searchButton;
    ExpSearchPanel expSearchPanel;
    /**
     * Host for searchPanel inside the InputView layout. Methods treat a child count above zero as
     * "search panel open" to choose the search container over rootFrame as the popup anchor and to
     * report a non-zero getHeight.
     */
    FrameLayout searchContainer;
    /**
     * Set through setLocked; while true, clearing the search text does not hide the toolbar or
     * re-show the recent tags.
     */
    private boolean searchEmpty;
    /**
     * Text colors for the search button, cancel view and tips, chosen by refreshColors from the
     * skin type and never left null after it runs.
     */
    private ColorStateList textColors;
    /**
     * Background color for the search panel, delete bar and tips bar; a toolboard skin with no
     * style keeps the value from an earlier refreshColors call.
     */
    private int accentColor;
    /**
     * Half-screen overlay created by setPageIndex(MODE_TWO) and shown by showToolbar only in state
     * 34; showToolbar does nothing until it exists.
     */
    HandWritePanelView multiPanel;
    private PopupWindow multiPanelPopup;
    /**
     * Handwriting helper overlay created by setPageIndex(MODE_PORTRAIT); removeControl shows it in
     * handWritePopup for state 30.
     */
    private IconIndicatorView handWriteHelper;
    EditText searchBox;
    private View searchPanel;
    protected ToolboardStyle toolboardStyle;
    /**
     * Set by setSkinController, but only when keyboardView exists; its getState() value (30, 34
     * and others) selects popup placements throughout the class.
     */
    SkinPanel currentPanel;
    private KeyboardView keyboardView;
    Candidate1View candidateView;
    private Candidate1View multiCandView;
    private Candidate1View subCandView;
    private FrameLayout multiCandContainer;
    private PopupWindow multiCandPopup;
    private LinearLayout hintContainer;
    private SymbolView symbolView;
    /**
     * Holds keyboardView (and singleCandGrid between onPause and onStart). Its layout params equal
     * the panel size, except while setSize shrinks it for a popup in state 34.
     */
    FrameLayout keyboardContainer = null;
    /**
     * Egg animation popup; null means not prepared. hideGif sets it back to null so the next
     * prepareEggGif rebuilds it with a new home-key watcher.
     */
    private PopupWindow hintPopup = null;
    private GifSkinView gifView = null;
    /**
     * When true, prepareEggGif refreshes the gif view instead of loading the file at the resolved
     * path.
     */
    private boolean useEmptyGif = false;
    private ScrollGridView multiCandGrid = null;
    private FrameLayout.LayoutParams multiCandParams = null;
    private HorizontalScrollGridView subCandGrid = null;
    private FrameLayout.LayoutParams subCandParams = null;
    private ScrollGridView singleCandGrid = null;
    private FrameLayout.LayoutParams singleCandParams = null;
    /**
     * The candidate strip; locateAnchor reads its window location, so every popup placed with
     * locateAnchor follows it.
     */
    FrameLayout rootFrame = null;
    private HorizontalScrollGridView candidateGrid = null;
    private PopupWindow cloudPopup = null;
    private FrameLayout.LayoutParams candidateParams = null;
    private FrameLayout symbolFrame = null;
    private HorizontalScrollGridView symbolToolGrid = null;
    private FrameLayout.LayoutParams symbolToolParams = null;
    private ScrollGridView symbolGrid = null;
    private FrameLayout.LayoutParams symbolParams = null;
    Context context = null;
    /**
     * Title of the egg last loaded into gifView, compared so that a repeat of the same title skips
     * reloading; hideGif clears it so the next prepare reloads.
     */
    private String gifPath = "";
    private AccessibilityFeedback accessibilityFeedback = null;
    private LevelSlider levelSlider = null;
    private FrameLayout levelSliderFrame = null;
    private PopupWindow levelSliderPopup = null;
    private FrameLayout.LayoutParams levelSliderParams = null;
    /**
     * Watches the home key while the egg popup exists so a home press or long press hides the
     * animation.
     */
    private HomeKeyWatcher homeKeyMonitor = null;
    /**
     * True while the suggestion view is hidden by hideSuggestTip or shown empty by showKeyboard.
     * showCandidates and hideCandidates do nothing while it is set, and the next showSuggestTip on a
     * showing popup clears it.
     */
    private boolean suppressCandPopup = false;
    /**
     * Last controller passed to setCandidate; hideBalloon re-applies it to restore the strip after
     * the symbol popup closes.
     */
    CandidateController candidateController = null;
    /**
     * Shared by both places that build symbolPopup. Clears the symbol view and symbol state,
     * announces closing when accessibility exists, undoes the state-34 shrink done by
     * setBalloonSymbol, and restores the floating alpha that setBalloonSymbol raised to 255.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public final void onDismiss() {
            symbolView.clear();
            skinHost.getSymbolState().reset();
            if (skinHost.getAccessibility() != null) {
                skinHost.getAccessibility().speak(context.getString(R.string.closesymbol));
            }
            if (currentPanel.getState() == 34) {
                restoreKeyboardSize();
            }
            if (FloatingKeyboardController.isFloatingEnabled()) {
                setCandidateAlpha(FloatingKeyboardController.getAlpha());
            }
        }
    };
    /**
     * Set by onAcceptMove; refreshSkinLayout does its work only while it is set and clears it
     * first, so a second call does nothing.
     */
    private boolean deferredRefresh = false;
    /**
     * Makes the next showSuggestTip on an already showing suggestion popup dismiss and re-show it
     * instead of only updating it. Set when the search panel opens or closes, by markPending, and
     * cleared whenever the popup is shown.
     */
    private boolean pendingReshow = false;
    /**
     * While true, candidateView's height is matched to the multi-candidate or symbol popup when
     * one opens and reset to 0 when it closes.
     */
    private boolean expMode = false;
    /**
     * Starts from the stored setting; setToolbarExpanded writes both this field and the setting.
     */
    private boolean toolbarExpanded = SettingsManager.getInstance().isToolbarExpanded();
    /**
     * Counts timer starts since showToolbar last reset it; startRetryTimer stops restarting once
     * it exceeds 30.
     */
    private int retryCount = 0;
    /**
     * Size of the handwriting overlay, computed by removeControl and read later by its posted
     * runnable.
     */
    private Rect moveBounds = null;
    /**
     * Rectangle of the panel passed to removeControl; the posted positioning runnable uses its x
     * and y.
     */
    private FloatRect anchorRect = null;

    /**
     * Launches a HalfScreenLayoutThread on this controller; the retry timer calls it once the
     * keyboard window is ready.
     */
    private void startHalfScreenThread() {
        new HalfScreenLayoutThread(this).start();
    }

    /**
     * Shows searchPopup with the search panel's view; the caller sets width and height first, as
     * the search button does with computeSearchPopupHeight. Any exception during showing is
     * printed and the search panel is closed through setFlagText(false, "").
     */
    private void showSearchResult(String keyword) {
        try {
            int[] location = new int[2];
            searchPopup.setContentView(expSearchPanel.getView());
            locateAnchor(location);
            int orientation = skinHost.getContext().getResources().getConfiguration().orientation;
            // Orientation 1 is portrait. Docked and not portrait: gravity 83 (BOTTOM|LEFT) pins
            // the popup to the window's bottom-left; otherwise gravity 51 (TOP|LEFT) places it at
            // the anchor from locateAnchor.
            if (!FloatingKeyboardController.isFloatingEnabled() && orientation != 1) {
                searchPopup.showAtLocation(searchContainer, 83, 0, 0);
            } else {
                searchPopup.showAtLocation(searchContainer, 51, location[0], location[1]);
            }
            // A keyword is shown in the hint bar and used to search tags; an empty keyword loads
            // the default tag list instead.
            if (!TextUtils.isEmpty(keyword)) {
                setHint(keyword);
                expSearchPanel.showSearchTags(skinHost, keyword);
            } else {
                expSearchPanel.showSearchTags(skinHost);
            }
            // Dismisses the half-screen panel popup if it is showing, so it does not sit over the
            // results.
            refreshSearchLayout();
        } catch (Exception e) {
            e.printStackTrace();
            setFlagText(false, "");
        }
    }

    // Height of the search result popup; with a hidden hardware keyboard in half-screen mode it is scaled up.
    private int computeSearchPopupHeight() {
        // Starts from keyboard plus candidate strip minus the skin scale; e.g. keyboard 600, strip
        // 120 and scale 2.0 give (int) 718.
        int height = (int) (keyboardContainer.getHeight() + rootFrame.getHeight()
                - SkinManager.getInstance().getSkinScale());
        Context appContext = QQPYInputMethodApplication.getAppContext();
        if (appContext != null && appContext.getResources() != null
                && appContext.getResources().getConfiguration() != null) {
            int hardKeyboardHidden = appContext.getResources().getConfiguration().hardKeyboardHidden;
            int orientation = appContext.getResources().getConfiguration().orientation;
            // hardKeyboardHidden 2 is HARDKEYBOARDHIDDEN_YES. Only a state-34 panel with the
            // symbol popup closed gets the scaled height.
            if (hardKeyboardHidden == 2) {
                InputSink layoutManager = skinHost.getLayoutManager();
                if (layoutManager != null) {
                    SkinPanel panel = layoutManager.getCurrentSlot();
                    if (panel != null && 34 == panel.getState() && (symbolPopup == null || !symbolPopup.isShowing())) {
                        // Integer math, multiply before divide: a portrait keyboard of 345 px and
                        // a 120 px strip give 345*726/345+120 = 846; a landscape keyboard of 280
                        // px gives 546+120 = 666.
                        if (orientation == 1) {
                            height = keyboardContainer.getHeight() * 726 / 345 + rootFrame.getHeight();
                        } else {
                            height = keyboardContainer.getHeight() * 546 / 280 + rootFrame.getHeight();
                        }
                        // Side effect: the keyboard container is resized so that it and the
                        // candidate view fill the new height. restoreKeyboardSize sets it back to the panel
                        // size.
                        setSize(keyboardContainer.getWidth(), height - candidateView.getHeight());
                    }
                }
            }
        }
        return height;
    }

    /**
     * Must run before init, which reads skinHost at once for the balloon listener, toolbar skin
     * and accessibility.
     */
    public final void setSkinHost(SkinHost skinHost) {
        this.skinHost = skinHost;
    }

    /**
     * Creates every view and popup this controller manages and returns true. rootFrame gets its
     * children in draw order (candidate view, toolbar, candidate grid, a gone TextView, recent-tag
     * container), then the keyboard container, symbol popup, multi-candidate popup and search
     * popup are built, colors and the search panel are set up, and accessibility providers are
     * bound through onDestroy on API 14+.
     */
    public final boolean init(Context context) {
        this.context = context;
        candidateView = new Candidate1View(context);
        // Candidate and key alpha start from the floating-keyboard alpha so a floating keyboard
        // opens translucent.
        candidateView.setOneHandAlpha(FloatingKeyboardController.getAlpha());
        rootFrame = new FrameLayout(this.context);
        candidateGrid = new HorizontalScrollGridView(this.context);
        EmojiCountPopup balloonListener = skinHost.getBalloonListener();
        if (balloonListener != null) {
            candidateGrid.setBalloon(balloonListener);
        }
        candidateGrid.setHorizontalScrollBarEnabled(false);
        candidateGrid.setHorizontalFadingEdgeEnabled(true);
        candidateGrid.setFadingEdgeLength(20);
        suggestView = new SkinCanvasView(context);
        // Gone placeholder handed to the toolbar's bindSkin; it joins rootFrame only above SDK 11.
        TextView hiddenView = new TextView(context);
        hiddenView.setVisibility(8);
        inflater = LayoutInflater.from(context);
        toolbar = (ToolbarViewNew) inflater.inflate(R.layout.toolbar_action_view_layout, null);
        toolbar.bindSkin(skinHost, hiddenView);
        rootFrame.addView(candidateView);
        rootFrame.addView(toolbar);
        rootFrame.addView(candidateGrid);
        if (Build.VERSION.SDK_INT > 11) {
            rootFrame.addView(hiddenView);
        }
        recentTagContainer = new FrameLayout(context);
        // WRAP_CONTENT in both directions with gravity 83 (BOTTOM|LEFT) keeps the tag strip at the
        // strip's bottom-left corner; showRecentTags later rewrites width and height.
        FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(-2, -2, 83);
        rootFrame.addView(recentTagContainer, tagParams);
        recentTagContainer.setVisibility(8);
        // A suggestion popup from an earlier init that is still showing is hidden (view gone,
        // suppressCandPopup set) before the field is replaced.
        if (suggestPopup != null && suggestPopup.isShowing()) {
            hideSuggestTip();
        }
        suggestPopup = new PopupWindow(suggestView);
        // -2 is WRAP_CONTENT, so the window size follows the suggestion view; showSuggestTip still
        // sets an explicit height from the measured view.
        suggestPopup.setWindowLayoutMode(-2, -2);
        panelCtrl = new PanelView(context);
        // The Context passed to init must be the input method service itself, or this cast throws
        // ClassCastException.
        inputService = (QQPYInputMethodService) context;
        singleCandGrid = new ScrollGridView(this.context);
        singleCandGrid.setVerticalScrollBarEnabled(false);
        keyboardContainer = new FrameLayout(this.context);
        keyboardView = new KeyboardView(context);
        keyboardView.setKeyAlpha(FloatingKeyboardController.getAlpha());
        keyboardContainer.addView(keyboardView);
        keyboardContainer.setContentDescription(this.context.getString(R.string.default_null));
        symbolView = new SymbolView(this.context);
        symbolFrame = new FrameLayout(this.context);
        symbolToolGrid = new HorizontalScrollGridView(this.context);
        symbolToolGrid.setHorizontalScrollBarEnabled(false);
        symbolToolGrid.setHorizontalFadingEdgeEnabled(true);
        symbolToolGrid.setFadingEdgeLength(20);
        symbolGrid = (ScrollGridView) inflater.inflate(R.layout.customscrollview, null);
        symbolPopup = new PopupWindow(symbolFrame);
        // Mode 2 is INPUT_METHOD_NOT_NEEDED, so the popup never asks for the soft input.
        symbolPopup.setInputMethodMode(2);
        // Transparent background; clipping disabled lets the symbol popup extend past the screen
        // edge when placed near it.
        symbolPopup.setBackgroundDrawable(new ColorDrawable(0));
        symbolPopup.setClippingEnabled(false);
        symbolPopup.setOnDismissListener(dismissListener);
        symbolFrame.addView(symbolView);
        symbolFrame.addView(symbolGrid);
        symbolFrame.addView(symbolToolGrid);
        multiCandView = new Candidate1View(this.context);
        subCandView = new Candidate1View(this.context);
        multiCandGrid = (ScrollGridView) inflater.inflate(R.layout.customscrollview, null);
        subCandGrid = new HorizontalScrollGridView(this.context);
        subCandGrid.setHorizontalScrollBarEnabled(false);
        multiCandContainer = new FrameLayout(this.context);
        multiCandPopup = new PopupWindow(multiCandContainer);
        multiCandPopup.setClippingEnabled(true);
        multiCandPopup.setInputMethodMode(2);
        // Sets the window type for the candidate popup through AppUtils.
        AppUtils.setAppWindowType(multiCandPopup);
        multiCandPopup.setBackgroundDrawable(new ColorDrawable(0));
        multiCandPopup.setClippingEnabled(false);
        // setCandidateRange shrinks keyboardContainer with setSize in state 34; this restores the
        // panel size when the popup goes away.
        multiCandPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                if (currentPanel != null && currentPanel.getState() == 34) {
                    restoreKeyboardSize();
                }
            }
        });
        multiCandContainer.addView(multiCandView);
        multiCandContainer.addView(multiCandGrid);
        multiCandContainer.addView(subCandView);
        multiCandContainer.addView(subCandGrid);
        // Shared layout params, one per grid; each bind rewrites their margins from the grid
        // bounds before setLayoutParams.
        candidateParams = new FrameLayout.LayoutParams(-2, -2, 83);
        singleCandParams = new FrameLayout.LayoutParams(-2, -2, 51);
        multiCandParams = new FrameLayout.LayoutParams(-2, -2, 51);
        subCandParams = new FrameLayout.LayoutParams(-2, -2, 51);
        symbolParams = new FrameLayout.LayoutParams(-2, -2, 51);
        symbolToolParams = new FrameLayout.LayoutParams(-2, -2, 51);
        // InputView is inflated from the service's layout inflater; setPanel and setCandidates
        // below place keyboardContainer and rootFrame inside it.
        inputView = (InputView) inputService.getLayoutInflater().inflate(R.layout.inputview, null);
        expSearchPanel = new ExpSearchPanel(this.context);
        View searchContentView = expSearchPanel.getView();
        // Width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT), overwritten before each show; not
        // focusable, so the search box keeps receiving keyboard input.
        searchPopup = new PopupWindow(searchContentView, -1, -2);
        searchPopup.setClippingEnabled(false);
        searchPopup.setFocusable(false);
        searchPopup.setInputMethodMode(2);
        expSearchPanel.setListener(this);
        searchPopup.setOnDismissListener(new SearchPopupDismissListener(this));
        inputView.setPanel(keyboardContainer);
        inputView.setCandidates(rootFrame);
        inputView.setSkinHost(skinHost);
        searchContainer = (FrameLayout) inputView.findViewById(R.id.exp_search_panel);
        // Must precede initSearchPanel, which reads iconTypeface, textColors and accentColor set
        // here.
        refreshColors();
        initSearchPanel();
        // Binds the accessibility providers to the views built above.
        if (Build.VERSION.SDK_INT >= 14) {
            onDestroy();
        }
        return true;
    }

    /**
     * Closes the search result list: hides the delete bar and dismisses searchPopup. If the popup
     * was showing, the overlay for the current slot is shown again: state 30 re-shows the
     * handwriting helper through removeControl and state 34 the half-screen panel through
     * showToolbar. Runs on search box click and focus and from hideSearchPanel.
     */
    @Override
    public final void onShow() {
        if (deleteBar != null) {
            deleteBar.setVisibility(8);
        }
        if (searchPopup != null && searchPopup.isShowing()) {
            try {
                // A failing dismiss is printed and ignored so the slot overlay is still restored.
                searchPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (skinHost.getLayoutManager() != null && skinHost.getLayoutManager().getCurrentSlot() != null) {
                int slotState = skinHost.getLayoutManager().getCurrentSlot().getState();
                if (slotState == 30) {
                    removeControl(skinHost.getLayoutManager().getCurrentSlot());
                } else if (slotState == 34) {
                    showToolbar();
                }
            }
        }
    }

    @Override
    public final void setPageIndex(int mode) {
        if (mode == HWView.MODE_PORTRAIT && handWriteHelper == null) {
            handWriteHelper = new IconIndicatorView(context, skinHost);
            // accessibilityFeedback is assigned by onDestroy, which init calls on API 14+.
            if (accessibilityFeedback.getToolbarProvider() != null) {
                handWriteHelper.applyLayout(accessibilityFeedback.getToolbarProvider());
            }
        } else if (mode == HWView.MODE_TWO && multiPanel == null) {
            multiPanel = new HandWritePanelView(context, skinHost);
        } else if (mode == HWView.MODE_LANDSCAPE && handWriteView == null) {
            handWriteView = new HandwriteTouchView(context, skinHost);
            handWriteView.setSkinManager(skinHost);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            // RelativeLayout rules 6 and 8 are ALIGN_TOP and ALIGN_BOTTOM, so the touch view spans
            // the keyboard panel's height at full width.
            params.addRule(6, R.id.candkeyboradpanel);
            params.addRule(8, R.id.candkeyboradpanel);
            inputView.addView(handWriteView, params);
        }
        applyHandwriteSettings(mode);
    }

    /**
     * Styles the search box as a rounded rectangle with a 1 px stroke, all colors passed through
     * NightMode; re-run on orientation change so a night-mode switch is picked up.
     */
    private void applySearchBoxTheme() {
        EditText box = this.searchBox;
        float radius = SkinStyleUtils.dpToPx(inputService, 6.0F);
        GradientDrawable drawable = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE; the corner radius is 6 dp converted to pixels.
        drawable.setShape(0);
        drawable.setCornerRadius(radius);
        drawable.setColor(NightMode.applyToColor(-1));
        drawable.setStroke(1, NightMode.applyToColor(-2829100));
        ViewUtils.setBackground(box, drawable);
        this.searchBox.setTextColor(NightMode.applyToColor(-11115705));
        this.searchBox.setHintTextColor(NightMode.applyToColor(-3881788));
        AppUtils.setCursorColor(this.searchBox, NightMode.applyToColor(-13395457));
        ((TextView) searchPanel.findViewById(R.id.tv_search_box_icon))
                .setTextColor(NightMode.applyToColor(-6117974));
    }

    /**
     * Inflates the search panel without attaching it (setFlagText(true) attaches it), finds its
     * children and installs listeners. rebuildSearchPanel calls it again, which replaces every
     * search field with new views.
     */
    private void initSearchPanel() {
        searchPanel = inflater.inflate(R.layout.include_exp_search_panel, searchContainer, false);
        topLine = searchPanel.findViewById(R.id.v_top_line);
        bottomLine = searchPanel.findViewById(R.id.v_bottom_line);
        leftLine = searchPanel.findViewById(R.id.v_left_line);
        rightLine = searchPanel.findViewById(R.id.v_right_line);
        searchBox = (EditText) searchPanel.findViewById(R.id.et_exp_search_box);
        applySearchBoxTheme();
        searchButton = (TextView) searchPanel.findViewById(R.id.tv_exp_search_button);
        TextView searchIcon = (TextView) searchPanel.findViewById(R.id.tv_search_box_icon);
        searchDeleteButton = (TextView) searchPanel.findViewById(R.id.tv_search_delete);
        searchIcon.setTypeface(iconTypeface);
        searchDeleteButton.setTypeface(iconTypeface);
        searchIcon.setText(SkinStoreConstants.IconFont.SEARCH);
        searchIcon.setTextColor(NightMode.applyToColor(-6117974));
        searchDeleteButton.setText(SkinStoreConstants.IconFont.DELETE);
        // The delete icon stays gone until the box has text.
        searchDeleteButton.setVisibility(8);
        // Long press is disabled so the box shows no text-selection menu.
        searchBox.setLongClickable(false);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onShow();
            }
        });
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    onShow();
                }
            }
        });
        // 0x10000000 is IME_FLAG_NO_EXTRACT_UI, so no full-screen extract editor opens for the
        // box.
        searchBox.setImeOptions(268435456);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}

            @Override
            public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public final void afterTextChanged(Editable editable) {
                // Each edit flips the button: empty text shows the cancel label in normal colors,
                // any text shows the search label in the pressed color and reveals the delete
                // icon.
                boolean empty = TextUtils.isEmpty(editable.toString());
                searchDeleteButton.setVisibility(empty ? 8 : 0);
                int textRes = empty ? R.string.cancel : R.string.cate_dict_search;
                searchButton.setText(textRes);
                // The pressed-state color of textColors, falling back to its default, serves as
                // the highlight for non-empty text.
                int pressedColor = textColors.getColorForState(new int[]{android.R.attr.state_pressed},
                        textColors.getDefaultColor());
                if (empty) {
                    searchButton.setTextColor(textColors);
                } else {
                    searchButton.setTextColor(pressedColor);
                }
                // When the box becomes empty and setLocked has not set searchEmpty, the toolbar
                // gives way to the recent tags again.
                if (empty && !searchEmpty) {
                    if (toolbar != null) {
                        toolbar.setVisibility(8);
                    }
                    CandidateViewController controller = CandidateViewController.this;
                    QQPYInputMethodService service = inputService;
                    View panel = searchPanel;
                    controller.showRecentTags();
                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Checks run in order: offline with text shows a network toast; text of only
                // spaces ("  ") shows the empty-search toast; otherwise the click proceeds. So an
                // empty box works as cancel even offline.
                String keyword = searchBox.getText().toString();
                if (!DictConfigClient.isNetworkAvailable(context) && !TextUtils.isEmpty(keyword)) {
                    Toast.makeText(context, R.string.exp_search_net_error, 0).show();
                } else if (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(keyword.trim())) {
                    Toast.makeText(context, R.string.exp_search_empty_tips, 0).show();
                } else {
                    if (skinHost != null) {
                        // Event 5034 goes out, then tips, the toolboard and suggestion popups are
                        // cleared before either branch runs.
                        skinHost.getEventDispatcher().sendEvent(5034, 0, 0);
                    }
                    TipManager.getInstance(null).dismissAll();
                    ToolboardManager.dismissBoard();
                    hideSuggestAndCloudPopup();
                    // Empty text closes the search panel and brings back the overlay for state 30
                    // or state 34, as onShow does.
                    if (TextUtils.isEmpty(keyword)) {
                        setFlagText(false, "");
                        if (skinHost.getLayoutManager() != null && skinHost.getLayoutManager().getCurrentSlot() != null) {
                            int slotState = skinHost.getLayoutManager().getCurrentSlot().getState();
                            if (slotState == 30) {
                                removeControl(skinHost.getLayoutManager().getCurrentSlot());
                            } else if (slotState == 34) {
                                showToolbar();
                            }
                            // A floating keyboard's candidate display is refreshed because the
                            // strip height changed.
                            if (FloatingKeyboardController.isFloatingEnabled()) {
                                skinHost.getCandidateDisplay().refresh();
                            }
                        }
                    } else {
                        // The pingback id depends on whether expression search is enabled.
                        if (SettingsManager.getInstance().isExpSearch()) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b416");
                        } else {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b372");
                        }
                        // Width follows the keyboard container; computeSearchPopupHeight can also
                        // resize that container in state 34, so it runs before the popup is shown.
                        int width = keyboardContainer.getWidth();
                        int height = computeSearchPopupHeight();
                        searchPopup.setWidth(width);
                        searchPopup.setHeight(height);
                        showSearchResult(keyword);
                    }
                }
            }
        });
        // Clearing the box triggers afterTextChanged, which switches the button back to cancel and
        // may re-show the recent tags.
        searchDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (skinHost != null) {
                    skinHost.getEventDispatcher().sendEvent(5034, 0, 0);
                }
                TipManager.getInstance(null).dismissAll();
                hideSuggestAndCloudPopup();
                searchBox.setText("");
            }
        });
        searchBar = searchPanel.findViewById(R.id.ll_exp_search_bar);
        View searchFrame = searchPanel.findViewById(R.id.fl_exp_search_frame);
        // Tints the frame's background drawable with the night-mode filter.
        searchFrame.getBackground().setColorFilter(NightMode.getColorFilter());
        searchBarText = (TextView) searchPanel.findViewById(R.id.tv_exp_search_bar);
        searchBarText.setBackgroundColor(NightMode.applyToColor(-1314056));
        searchBarText.setTextColor(NightMode.applyToColor(-12104359));
        searchClearView = (TextView) searchPanel.findViewById(R.id.tv_exp_search_clear);
        searchClearView.setBackgroundColor(NightMode.applyToColor(-2561543));
        searchClearView.setTextColor(NightMode.applyToColor(-11115658));
        doutuSearchIcon = (TextView) searchPanel.findViewById(R.id.tv_doutu_search_icon);
        searchCancelView = (TextView) searchPanel.findViewById(R.id.tv_exp_search_cancel);
        searchTagsLayout = searchPanel.findViewById(R.id.ll_search_tags);
        doutuSearchIcon.setTypeface(iconTypeface);
        doutuSearchIcon.setText(SkinStoreConstants.IconFont.SEARCH);
        searchClearView.setTypeface(iconTypeface);
        searchClearView.setText(SkinStoreConstants.IconFont.CLEAR);
        applyNightTheme();
        // The hint bar stays hidden until setHint fills it.
        searchBar.setVisibility(8);
        // One listener serves the cancel view, frame, hint bar and clear icon.
        SearchBarClickListener listener = new SearchBarClickListener(this);
        searchCancelView.setOnClickListener(listener);
        searchFrame.setOnClickListener(listener);
        searchBarText.setOnClickListener(listener);
        searchClearView.setOnClickListener(listener);
    }

    /**
     * Chooses textColors and accentColor for the current skin: default skin, night skin, or the
     * toolboard style of a custom skin. Then loads the QSIcon typeface through TypefaceManager,
     * loading it only when the cache lookup returns null.
     */
    private void refreshColors() {
        if (SkinPanelState.isDefault) {
            textColors = buildDefaultColors();
            // The fixed color is parsed first and then passed through NightMode, so night mode
            // darkens it as well.
            accentColor = Color.parseColor("#ebf2f8");
            accentColor = NightMode.applyToColor(accentColor);
        } else if (SkinPanelState.isNightSkin()) {
            int selectedColor = context.getResources().getColor(R.color.expression_top_tab_tv_sel);
            int nightColor = context.getResources().getColor(R.color.yan_text_night_skin_color);
            int selected = NightMode.applyToColor(selectedColor);
            textColors = DrawableFactory.createTextColorList(NightMode.applyToColor(nightColor), selected, selected,
                    selected);
            accentColor = Color.parseColor("#4a505c");
            accentColor = NightMode.applyToColor(accentColor);
        } else {
            // With no toolboard style, textColors and accentColor keep the values from an earlier
            // call; only a textColors that is still null falls back to defaults below.
            toolboardStyle = SkinManager.getInstance().getToolboardSkin();
            if (toolboardStyle != null) {
                textColors = DrawableFactory.createPressedColorList(toolboardStyle.getTextColor(),
                        toolboardStyle.getPressedTextColor());
                accentColor = toolboardStyle.getBackgroundColor();
            }
        }
        if (textColors == null) {
            textColors = buildDefaultColors();
        }
        iconTypeface = TypefaceManager.getTypeface("QSIcon");
        if (iconTypeface == null) {
            iconTypeface = TypefaceManager.loadTypeface("QSIcon", inputService);
        }
    }

    /**
     * Default tab colors: the unselected color is the first argument and the selected color fills
     * the other three, both passed through NightMode.
     */
    private ColorStateList buildDefaultColors() {
        int selectedColor = context.getResources().getColor(R.color.expression_top_tab_tv_sel);
        int unselectedColor = context.getResources().getColor(R.color.expression_top_tab_tv_unsel);
        int selected = NightMode.applyToColor(selectedColor);
        return DrawableFactory.createTextColorList(NightMode.applyToColor(unselectedColor), selected, selected,
                selected);
    }

    @Override
    public final int getHeight() {
        return searchContainer != null && searchContainer.getChildCount() > 0 ? searchContainer.getHeight() : 0;
    }

    @Override
    public final void setFlagText(boolean show, CharSequence text) {
        int gone = 8;
        if (this.searchPanel != null && searchBox != null) {
            if (!show && searchContainer.getChildCount() == 0) {
                if (skinHost.getRenderContext() != null) {
                    skinHost.getRenderContext().setSearchPanelShown(show);
                }
            } else {
                // `>` binds tighter than `^`, so this is show XOR "panel open": e.g. show=true
                // with an empty container gives true, show=true with the panel already open gives
                // false.
                boolean changed = show ^ searchContainer.getChildCount() > 0;
                if (show) {
                    ((RelativeLayout.LayoutParams) searchContainer.getLayoutParams()).bottomMargin = (int) SkinManager
                            .getInstance().getSkinScale() * -1;
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.searchPanel.getLayoutParams();
                    if (layoutParams != null) {
                        // The panel is made as wide as the keyboard view.
                        layoutParams.width = keyboardView.getWidth();
                        this.searchPanel.setLayoutParams(layoutParams);
                    }
                    if (searchBar != null) {
                        searchBar.setVisibility(8);
                    }
                    // Every open inflates a new tag view, list and adapter; the container is
                    // emptied first so it holds just one.
                    View tagView = inflater.inflate(R.layout.view_exp_tag_recent, recentTagContainer, false);
                    tagList = (HListView) tagView.findViewById(R.id.hlv_smile_tag_selection);
                    TextView expandView = (TextView) tagView.findViewById(R.id.tv_smile_tag_expand);
                    Typeface typeface = TypefaceManager.getTypeface("QSIndicator");
                    expandView.setTypeface(typeface == null ? TypefaceManager.loadTypeface("QSIndicator", inputService)
                            : typeface);
                    // A private-use code point drawn with the QSIndicator typeface.
                    expandView.setText(String.valueOf('\ue014'));
                    expandView.setTextColor(textColors);
                    if (expandClickListener == null) {
                        expandClickListener = new TagExpandClickListener(this);
                    }
                    expandView.setOnClickListener(expandClickListener);
                    tagAdapter = new SearchTagAdapter(this, inputService);
                    tagList.setAdapter(tagAdapter);
                    recentTagContainer.removeAllViews();
                    recentTagContainer.addView(tagView);
                    QQPYInputMethodService service = inputService;
                    View panel = this.searchPanel;
                    showRecentTags();
                    toolbar.setVisibility(8);
                    bottomLine.setVisibility(8);
                    this.searchPanel.setBackgroundColor(accentColor);
                    int pressedColor = textColors.getColorForState(new int[]{android.R.attr.state_pressed},
                            textColors.getDefaultColor());
                    // A prefilled search text shows the button in its pressed color, matching the
                    // text watcher's rule for non-empty text.
                    if (TextUtils.isEmpty(text)) {
                        searchButton.setTextColor(textColors);
                    } else {
                        searchButton.setTextColor(pressedColor);
                    }
                    toolboardStyle = SkinManager.getInstance().getToolboardSkin();
                    // Custom skins with a toolboard style show the bottom line at 25% alpha of the
                    // text color and hide the top line; the default skin shows the top line and
                    // the night skin neither.
                    if (!SkinPanelState.isNightSkin() && !SkinPanelState.isDefault) {
                        if (toolboardStyle != null) {
                            int lineColor = SkinStyleUtils.withAlpha(NightMode.applyToColor(toolboardStyle.getTextColor()),
                                    0.25F);
                            bottomLine.setBackgroundColor(lineColor);
                            bottomLine.setVisibility(0);
                            topLine.setVisibility(8);
                        }
                    } else {
                        topLine.setVisibility(SkinPanelState.isNightSkin() ? 8 : 0);
                    }
                    // Side lines appear only for bordered skins.
                    leftLine.setVisibility(SkinPanelState.isBorderedSkin() ? 0 : 8);
                    rightLine.setVisibility(SkinPanelState.isBorderedSkin() ? 0 : gone);
                    this.searchPanel.setVisibility(0);
                    // Clearing before adding keeps exactly one child, which is what the
                    // child-count checks elsewhere rely on.
                    searchContainer.removeAllViews();
                    searchContainer.setVisibility(0);
                    searchContainer.addView(this.searchPanel);
                    // 7001 is sent on open and 7002 on close.
                    skinHost.getEventDispatcher().sendEvent(7001, 0, 0);
                    searchBox.setText(text);
                    if (TextUtils.isEmpty(text)) {
                        searchBox.setSelection(0);
                    } else {
                        // Cursor at the end, capped at 20: a 25-character text puts it at 20, a
                        // 5-character one at 5.
                        searchBox.setSelection(Math.min(text.length(), 20));
                    }
                    // Focusing the box fires its focus listener, which runs onShow.
                    searchBox.requestFocus();
                } else {
                    if (skinHost != null) {
                        skinHost.getEventDispatcher().sendEvent(5034, 0, 0);
                    }
                    // Closing sends 5034, empties the container, hides the recent tags
                    // (hideSearchPanel also runs onShow) and brings the toolbar back.
                    searchContainer.removeAllViews();
                    searchContainer.setVisibility(8);
                    hideSearchPanel();
                    this.searchPanel.setVisibility(8);
                    toolbar.setVisibility(0);
                    skinHost.getEventDispatcher().sendEvent(7002, 0, 0);
                }
                // Both contexts are updated only when a render context exists.
                if (skinHost.getRenderContext() != null) {
                    skinHost.getRenderContext().setSearchPanelShown(show);
                    skinHost.getInputContext().setSearchMode(show);
                }
                if (changed) {
                    pendingReshow = true;
                    // With the symbol popup open, a SuggestReshowRunnable is posted to rootFrame
                    // so it runs after this layout pass.
                    if (symbolPopup != null && symbolPopup.isShowing() && rootFrame != null) {
                        rootFrame.post(new SuggestReshowRunnable(this));
                    }
                    if (FloatingKeyboardController.isFloatingEnabled()) {
                        // The floating candidate display is re-laid out after the container change
                        // has been laid out.
                        searchContainer.post(new Runnable() {
                            @Override
                            public final void run() {
                                skinHost.getCandidateDisplay().relayout();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public final void showSearchPanel() {
        if (searchBox != null && skinHost.getRenderContext().isExpSearchShown()) {
            onShow();
            toolbar.setVisibility(8);
            recentTagContainer.setVisibility(0);
        }
    }

    /**
     * Recolors the search bar and its sub-views for night mode. The search-bar block runs only
     * once searchBar exists; the rest expects initSearchPanel to have run.
     */
    private void applyNightTheme() {
        if (searchBar != null) {
            searchBar.setBackgroundColor(accentColor);
            // The cast binds before the multiply: scale 1.7 gives radius 1*4 = 4 and stroke 1.
            float scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
            Drawable drawable = DrawableFactory.createRoundedRectWithStroke(0, (int) scale * 4,
                    Color.parseColor("#d4d4d4"), (int) scale * 1);
            drawable.setColorFilter(NightMode.getColorFilter());
            ViewUtils.setBackground(searchTagsLayout, drawable);
            if (textColors != null) {
                searchCancelView.setTextColor(textColors);
            }
        }
        searchBarText.setBackgroundColor(NightMode.applyToColor(-1314056));
        searchBarText.setTextColor(NightMode.applyToColor(-12104359));
        searchClearView.setBackgroundColor(NightMode.applyToColor(-2561543));
        searchClearView.setTextColor(NightMode.applyToColor(-11115658));
        searchPanel.findViewById(R.id.fl_exp_search_frame).getBackground()
                .setColorFilter(NightMode.getColorFilter());
        doutuSearchIcon.setTextColor(NightMode.applyToColor(-6117974));
    }

    @Override
    public final void setHint(String hint) {
        searchBar.setVisibility(0);
        searchBarText.setText(hint);
        searchBarText.setTag(hint);
    }

    @SuppressLint("InflateParams")
    public final void showRecentTags() {
        refreshTagAdapter();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recentTagContainer.getLayoutParams();
        layoutParams.width = (int) (AppUtils.getWidthScale(QQPYInputMethodApplication.getAppContext()) * 100.0F
                + toolbar.getWidth());
        layoutParams.height = toolbar.getHeight();
        recentTagContainer.setPadding(toolbar.getPaddingLeft(), 0, 0, 0);
        recentTagContainer.setLayoutParams(layoutParams);
        recentTagContainer.setVisibility(0);
        if (candidateController != null) {
            candidateController.setTempMode(false);
            candidateController.refreshCandidates();
        }
    }

    private void refreshTagAdapter() {
        // Fills the adapter from the merged tags in SearchTagDb; before the first
        // setFlagText(true) there is no adapter and nothing happens.
        List<DouTuManager.SearchTagItem> tags = SearchTagDb.getInstance(inputService).getMergedTags();
        if (tagAdapter != null) {
            tagAdapter.replaceAll(tags);
        }
    }

    /**
     * Hides the recent tags, then onShow closes any open search results.
     */
    private void hideSearchPanel() {
        recentTagContainer.setVisibility(8);
        onShow();
    }

    /**
     * Hides the suggestion view without dismissing its popup and sets suppressCandPopup, so cloud
     * popup placement stops until showSuggestTip reuses the popup.
     */
    private void hideSuggestTip() {
        PopupWindow window = suggestPopup;
        if (window != null && window.getContentView() != null) {
            if (suggestView.getVisibility() == 0) {
                suggestView.setVisibility(8);
            }
            suppressCandPopup = true;
        }
    }

    @Override
    public final InputView getInputView() {
        return inputView;
    }

    @Override
    public final void onDestroy() {
        accessibilityFeedback = skinHost.getAccessibility();
        if (accessibilityFeedback.getKeyboardProvider() == null) {
            accessibilityFeedback.init(context);
        }
        if (accessibilityFeedback.getKeyboardProvider() != null) {
            keyboardView.setAccessibility(accessibilityFeedback.getKeyboardProvider());
        }
        if (accessibilityFeedback.getKeyboardProvider() != null) {
            singleCandGrid.setAccessibilityProvider(accessibilityFeedback.getKeyboardProvider());
        }
        if (accessibilityFeedback.getCandidateProvider() != null) {
            candidateView.setAccessibilityProvider(accessibilityFeedback.getCandidateProvider());
        }
        if (accessibilityFeedback.getCandidateProvider() != null) {
            candidateGrid.setAccessibilityProvider(accessibilityFeedback.getCandidateProvider());
        }
        if (accessibilityFeedback.getToolbarProvider() != null && handWriteHelper != null) {
            handWriteHelper.applyLayout(accessibilityFeedback.getToolbarProvider());
        }
    }

    @Override
    public final void onPause() {
        if (keyboardContainer.indexOfChild(singleCandGrid) == -1) {
            keyboardContainer.addView(singleCandGrid);
        }
    }

    @Override
    public final void onStart() {
        if (keyboardContainer.indexOfChild(singleCandGrid) != -1) {
            keyboardContainer.removeView(singleCandGrid);
        }
    }

    @Override
    public final void prepareEggGif(FloatRect bounds, EggText eggText) {
        Rect rect = new Rect();
        keyboardView.getWindowVisibleDisplayFrame(rect);
        if (hintPopup == null) {
            gifView = new GifSkinView(context);
            hintContainer = new LinearLayout(context);
            hintContainer.measure(rect.width(), rect.height());
            hintContainer.addView(gifView);
            hintPopup = new PopupWindow(hintContainer);
            hintPopup.setBackgroundDrawable(new ColorDrawable(0));
            hintPopup.setTouchable(false);
            hintPopup.setWidth(rect.width());
            hintPopup.setHeight(rect.height());
            homeKeyMonitor = new HomeKeyWatcher(context);
            homeKeyMonitor.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public final void onHomePressed() {
                    hideGif();
                }

                @Override
                public final void onHomeLongPressed() {
                    hideGif();
                }
            });
            homeKeyMonitor.startWatch();
        }
        // Only a new title resolves and loads a file; a title whose path is null is still
        // remembered, so repeating it skips the lookup.
        if (!gifPath.equals(eggText.getTitle())) {
            String path = EasterEggManager.getInstance().resolveStaticPath(eggText.getTitle());
            if (path != null) {
                try {
                    if (useEmptyGif) {
                        gifView.refresh();
                    } else {
                        FileInputStream stream = new FileInputStream(path);
                        gifView.setGifImage(stream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Recorded even when loading failed, so the same title is not retried until hideGif
            // clears it.
            gifPath = eggText.getTitle();
        }
        gifView.setBounds(bounds);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) bounds.width, (int) bounds.height);
        // top is the distance from the popup's top to the keyboard: e.g. frame height 2000, input
        // view 800, strip 120 and no search panel give 1320.
        int paddingLeft = inputView.getPaddingLeft();
        int top = rect.height() - inputView.getHeight() + candidateView.getHeight() + getHeight();
        if (FloatingKeyboardController.isFloatingEnabled()) {
            // A floating keyboard measures from the input view's top padding instead.
            top = inputView.getPaddingTop() + candidateView.getHeight();
        }
        gifView.setOffsetX(paddingLeft);
        gifView.setOffsetY(top);
        // Right and bottom margins take the rest of the frame: width 1080, no padding, bounds x
        // 100 and width 200 leave a right margin of 780.
        params.setMargins((int) (paddingLeft + bounds.x), (int) (top + bounds.y),
                (int) (rect.width() - (paddingLeft + bounds.x + bounds.width)),
                (int) (rect.height() - (top + bounds.y + bounds.height)));
        gifView.setLayoutParams(params);
    }

    @Override
    public final void showEggGif() {
        Rect rect = new Rect();
        keyboardView.getWindowVisibleDisplayFrame(rect);
        if (hintPopup != null) {
            if (!hintPopup.isShowing()) {
                hintPopup.showAtLocation(inputView, 51, 0, -rect.height() + inputView.getHeight());
            } else {
                hintContainer.requestLayout();
            }
            if (gifView != null) {
                gifView.setVisibility(0);
            }
        }
    }

    @Override
    public final float[] getFloatValues() {
        return panelWeights;
    }

    @Override
    public final void setFloatValues(float[] panelWeights) {
        this.panelWeights = panelWeights;
    }

    @Override
    public final void hideGif() {
        if (homeKeyMonitor != null && homeKeyMonitor.isWatching()) {
            homeKeyMonitor.stopWatch();
        }
        if (hintPopup != null) {
            gifPath = "";
            gifView.release();
            if (hintPopup.isShowing()) {
                hintPopup.dismiss();
            }
            hintPopup = null;
        }
    }

    @Override
    public final void hideGifView() {
        if (gifView != null && gifView.getVisibility() == 0) {
            gifView.setVisibility(4);
        }
    }

    @Override
    public final HorizontalScrollGridView getHorizontalGridView() {
        return candidateGrid;
    }

    /**
     * Clears the drawing state of every candidate, symbol, keyboard and suggestion view that
     * exists.
     */
    public final void resetAllViews() {
        if (keyboardView != null) {
            keyboardView.clearCanvas();
        }
        if (candidateGrid != null) {
            candidateGrid.resetCanvas();
        }
        if (candidateView != null) {
            candidateView.resetQSCanvas();
        }
        if (multiCandView != null) {
            multiCandView.resetQSCanvas();
        }
        if (subCandView != null) {
            subCandView.resetQSCanvas();
        }
        if (multiCandGrid != null) {
            multiCandGrid.resetCanvas();
        }
        if (subCandGrid != null) {
            subCandGrid.resetCanvas();
        }
        if (singleCandGrid != null) {
            singleCandGrid.resetCanvas();
        }
        if (symbolView != null) {
            symbolView.reset();
        }
        if (symbolToolGrid != null) {
            symbolToolGrid.resetCanvas();
        }
        if (symbolGrid != null) {
            symbolGrid.resetCanvas();
        }
        if (panelCtrl != null) {
            panelCtrl.reset();
        }
        if (suggestView != null) {
            suggestView.clearCanvas();
        }
    }

    @Override
    public final void setSkinController(SkinPanel panel) {
        if (keyboardView != null) {
            keyboardView.setSkin(panel);
            this.currentPanel = panel;
        }
        keyboardContainer.setLayoutParams(new FrameLayout.LayoutParams((int) panel.getWidth(), (int) panel.getHeight()));
    }

    /**
     * Temporary resize while popups cover the keyboard in state 34; restoreKeyboardSize restores the panel
     * size.
     */
    @Override
    public final void setSize(int width, int height) {
        keyboardContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    @Override
    public final void restoreKeyboardSize() {
        keyboardContainer.setLayoutParams(new FrameLayout.LayoutParams((int) currentPanel.getWidth(),
                (int) currentPanel.getHeight()));
    }

    /**
     * Shows a number grid in the candidate grid's place. With no numberCtrl, one is built from the
     * panel's "pnl_symbol" control (or its root control), using the symbol grid's skin key and
     * candidateController's candidate rectangle; when that control is not a SymbolPanelCtrl,
     * nothing changes. A supplied numberCtrl gets width and height 0.
     */
    public final void bindSymbolGrid(SkinPanel panel, NumberGridCtrl numberCtrl) {
        int height;
        int width;
        if (numberCtrl == null) {
            numberCtrl = new NumberGridCtrl(skinHost);
            IQSCtrl ctrl = panel.findChildByName("pnl_symbol");
            if (ctrl == null) {
                ctrl = panel.getControl();
            }
            if (ctrl == null || !(ctrl instanceof SymbolPanelCtrl)) {
                return;
            }
            SymbolPanelCtrl symbolCtrl = (SymbolPanelCtrl) ctrl;
            IQSCtrl leftArrow = symbolCtrl.findChildByName("symbol_left_line");
            IQSCtrl rightArrow = symbolCtrl.findChildByName("symbol_right_line");
            GridPanel symbolGridPanel = symbolCtrl.getSymbolGrid();
            numberCtrl.setArrows(leftArrow, rightArrow, null, null);
            numberCtrl.setSkinKey(symbolGridPanel.getSkinKey());
            height = (int) candidateController.getCandRect().height;
            width = (int) candidateController.getCandRect().width;
            numberCtrl.copyBounds(candidateController.getCandRect());
            numberCtrl.setViewHeight((float) height);
            numberCtrl.setViewWidth(width);
            numberCtrl.setViewWidth(candidateController.getCandBounds());
            numberCtrl.layoutItems();
        } else {
            width = 0;
            height = 0;
        }
        // The toolbar, candidate view and tag strip are hidden so only the grid shows in the
        // strip.
        toolbar.setVisibility(8);
        candidateView.setVisibility(8);
        recentTagContainer.setVisibility(8);
        candidateGrid.setVisibility(0);
        skinHost.getRenderContext().invalidateLayer();
        candidateGrid.setWidth(width);
        candidateGrid.setHeight(height);
        candidateGrid.setQSGridCtrl(numberCtrl);
        if (Build.VERSION.SDK_INT >= 14) {
            CandidateAccessibilityProvider provider = accessibilityFeedback.getCandidateProvider();
            if (provider != null) {
                provider.bindControl(numberCtrl, candidateGrid);
            }
        }
        // Margins reset to the top-left of the strip.
        candidateParams.leftMargin = 0;
        candidateParams.topMargin = 0;
        candidateGrid.setLayoutParams(candidateParams);
        candidateGrid.measure(-2, -2);
        candidateGrid.requestLayout();
        rootFrame.invalidate();
    }

    @Override
    public final CandidateController getCurrentCandidate() {
        return candidateController;
    }

    @Override
    public final void setCandidate(CandidateController controller) {
        this.candidateController = controller;
        if (candidateView != null) {
            if (controller.getCandCount() > 0 && skinHost != null && skinHost.getRenderContext() != null) {
                // In row layout, when the first candidate cannot take focus the candidate control
                // is focused; column layout does the same check only on SDK 7 or lower.
                if (!controller.isColumnLayout()) {
                    if (!controller.canFocus(controller.getCandAt(0), controller.getCandCtrl())) {
                        controller.focusCtrl((IQSCtrl) controller.getCandCtrl());
                    }
                } else if (Build.VERSION.SDK_INT <= 7
                        && !controller.canFocusGrid(controller.getCandAt(0), controller.getCandCtrl())) {
                    controller.focusGrid(controller.getCandCtrl());
                }
                hideSearchPanel();
                toolbar.setVisibility(8);
                candidateView.setVisibility(0);
                candidateGrid.setVisibility(0);
                skinHost.getRenderContext().invalidateLayer();
                GridPanel grid = controller.getCandCtrl();
                if (grid != null) {
                    if (accessibilityFeedback != null && accessibilityFeedback.getCandidateProvider() != null
                            && accessibilityFeedback.getCandidateProvider() != null) {
                        accessibilityFeedback.getCandidateProvider().setFocusCandidate(controller);
                    }
                    FloatRect bounds = grid.getCtrlBounds();
                    // The grid's bounds become margins and size of the shared candidateParams, so
                    // the scroll view covers the control's area.
                    candidateParams.leftMargin = (int) bounds.x;
                    candidateParams.topMargin = (int) bounds.y;
                    candidateParams.rightMargin = grid.getRightMargin();
                    candidateParams.bottomMargin = 0;
                    candidateGrid.setWidth((int) bounds.width);
                    candidateGrid.setHeight((int) bounds.height);
                    candidateGrid.setLayoutParams(candidateParams);
                    controller.setCandCtrl(grid);
                    grid.prepareLayout();
                    candidateGrid.setQSGridCtrl(grid);
                    // An overflowing grid is scrolled to its overflow offset; otherwise bit
                    // 0x1000000 of resetGridScroll scrolls the candidate grid back to 0.
                    if (grid.getOverflowWidth() > 0) {
                        candidateGrid.scrollTo(grid.getOverflowWidth(), 0);
                    } else {
                        resetGridScroll(16777216);
                    }
                }
            } else {
                candidateGrid.setQSGridCtrl((IQSCtrl) null);
                candidateGrid.setVisibility(8);
                if (accessibilityFeedback != null && accessibilityFeedback.getCandidateProvider() != null) {
                    accessibilityFeedback.getCandidateProvider().clearFocus();
                }
                candidateGrid.setVisibility(4);
                // && binds tighter than ||: the toolbar hides when a hardware keyboard is exposed
                // (hardKeyboardHidden 1) or when the engine count is 5 and the composition is
                // non-empty; otherwise the search panel or the toolbar shows.
                if (skinHost != null && skinHost.getRenderContext().getService().getResources().getConfiguration()
                        .hardKeyboardHidden == 1 || skinHost != null && skinHost.getInputContext() != null
                        && skinHost.getInputContext().getEngineCount() == 5
                        && skinHost.getInputContext().getEngine() != null
                        && skinHost.getInputContext().getEngine().getSession() != null
                        && skinHost.getInputContext().getEngine().getSession().GetComp().mLen > 0L) {
                    toolbar.setVisibility(8);
                } else if (skinHost.getRenderContext().isExpSearchShown()) {
                    showSearchPanel();
                } else {
                    toolbar.refreshLayout();
                    toolbar.setVisibility(0);
                }
                GridPanel grid = controller.getCandCtrl();
                if (grid != null) {
                    FloatRect bounds = grid.getCtrlBounds();
                    // The toolbar gets the grid width plus a scaled left offset: width ratio 0.9
                    // and panel left 40 give 36, so a 1000 px grid makes a 1036 px toolbar.
                    Rect toolbarRect = skinHost.getGroupManager().findControl("all_p_all_toolbar").getPanelRect();
                    int offset;
                    if (toolbarRect != null) {
                        SettingsManager settings = SettingsManager.getInstance();
                        // The ratio is the one-hand width for the orientation when floating, else
                        // the adjust-width setting.
                        offset = (int) ((FloatingKeyboardController.isFloatingEnabled()
                                ? inputService.getResources().getConfiguration().orientation == 1
                                        ? settings.getOneHandPortWidth() : settings.getOneHandLandWidth()
                                : settings.getAdjustWidthResize()) * toolbarRect.left);
                    } else {
                        offset = 0;
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (offset + bounds.width), -2, 83);
                    toolbar.setLayoutParams(params);
                }
                candidateView.setVisibility(0);
                candidateView.setCand(controller);
                // Without an exposed hardware keyboard the strip spans the width at the
                // controller's candidate height; with one it wraps its content.
                if (skinHost.getRenderContext().getService().getResources().getConfiguration().hardKeyboardHidden != 1) {
                    rootFrame.setLayoutParams(new FrameLayout.LayoutParams(-1, (int) controller.getCandHeight()));
                } else {
                    rootFrame.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
                }
            }
            rootFrame.invalidate();
            EmojiCountPopup balloonListener = skinHost.getBalloonListener();
            if (balloonListener != null && balloonListener.isShowing()) {
                balloonListener.onOtherAction();
            }
        }
    }

    @Override
    public final View getCandidateView() {
        return keyboardContainer;
    }

    @Override
    public final View getPopupView() {
        return rootFrame;
    }

    @Override
    public final View getOverlayView() {
        return suggestView;
    }

    @Override
    public final Candidate1View getCandidate1View() {
        return candidateView;
    }

    @Override
    public final IconIndicatorView getCandidateLayout() {
        return handWriteHelper;
    }

    @Override
    public final View getMultiCandContainer() {
        return multiCandContainer;
    }

    @Override
    public final void setCandidateRange(CandidateController multiCand, boolean showMulti, CandidateController subCand,
            boolean showSub, boolean keepSub) {
        // resetCandidatePopup sets the popup to null, so its views are rebuilt here with the same
        // setup as in init.
        if (multiCandPopup == null) {
            multiCandView = new Candidate1View(context);
            subCandView = new Candidate1View(context);
            multiCandGrid = (ScrollGridView) LayoutInflater.from(context).inflate(R.layout.customscrollview, null);
            subCandGrid = new HorizontalScrollGridView(context);
            subCandGrid.setHorizontalScrollBarEnabled(false);
            multiCandContainer = new FrameLayout(context);
            multiCandPopup = new PopupWindow(multiCandContainer);
            multiCandPopup.setClippingEnabled(true);
            multiCandPopup.setInputMethodMode(2);
            multiCandPopup.setBackgroundDrawable(new ColorDrawable(0));
            multiCandPopup.setClippingEnabled(false);
            AppUtils.setAppWindowType(multiCandPopup);
            multiCandPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    if (currentPanel != null && currentPanel.getState() == 34) {
                        restoreKeyboardSize();
                    }
                }
            });
            multiCandContainer.addView(multiCandView);
            multiCandContainer.addView(multiCandGrid);
            multiCandContainer.addView(subCandView);
            multiCandContainer.addView(subCandGrid);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            if (multiCandView != null) {
                multiCandView.setAccessibilityProvider(accessibilityFeedback.getHoverProvider());
            }
            if (multiCandGrid != null) {
                multiCandGrid.setAccessibilityProvider(accessibilityFeedback.getHoverProvider());
            }
            if (subCandGrid != null) {
                subCandGrid.setAccessibilityProvider(accessibilityFeedback.getHoverProvider());
            }
        }
        if (showMulti && multiCand != null) {
            multiCandView.setVisibility(0);
            multiCandGrid.setVisibility(0);
            IQSCtrl topArrow = multiCand.findChildByName("multiCand_top_line");
            IQSCtrl bottomArrow = multiCand.findChildByName("multiCand_bottom_line");
            IQSCtrl leftArrow = multiCand.findChildByName("multiCand_left_line");
            IQSCtrl rightArrow = multiCand.findChildByName("multiCand_right_line");
            multiCandView.setCand(multiCand);
            if (multiCandGrid != null) {
                GridPanel grid = multiCand.getCandCtrl();
                if (grid != null) {
                    FloatRect bounds = grid.getCtrlBounds();
                    multiCandParams.leftMargin = (int) bounds.x;
                    multiCandParams.topMargin = (int) bounds.y;
                    // Adding 0.5 before the cast rounds: 99.6 becomes 100 rather than 99.
                    multiCandGrid.setWidth((int) (bounds.width + 0.5F));
                    multiCandGrid.setHeight((int) (bounds.height + 0.5F));
                    multiCandGrid.setLayoutParams(multiCandParams);
                    multiCand.setCandCtrl(grid);
                    grid.prepareLayout();
                    multiCandGrid.setQSGridCtrl(grid);
                    multiCandGrid.setQSGridCtrl(multiCand);
                    if (accessibilityFeedback != null && accessibilityFeedback.getHoverProvider() != null) {
                        accessibilityFeedback.getHoverProvider().setRoot(multiCand);
                    }
                    grid.setArrows(leftArrow, rightArrow, topArrow, bottomArrow);
                }
                // A newly shown multi-candidate list starts scrolled to the top.
                multiCandGrid.scrollTo(0, 0);
                multiCandGrid.invalidate();
            }
        } else {
            multiCandView.setVisibility(8);
            multiCandGrid.setVisibility(8);
            if (accessibilityFeedback != null && accessibilityFeedback.getHoverProvider() != null) {
                accessibilityFeedback.getHoverProvider().hideAll();
            }
        }
        if (subCand != null) {
            subCandView.setCand(subCand);
        }
        if (showSub && subCand != null) {
            subCandView.setVisibility(0);
            subCandGrid.setVisibility(0);
            if (subCandGrid != null) {
                GridPanel grid = subCand.getCandCtrl();
                int scrollY = 0;
                if (grid != null) {
                    FloatRect bounds = grid.getCtrlBounds();
                    subCandParams.leftMargin = (int) bounds.x;
                    subCandParams.topMargin = (int) bounds.y;
                    subCandGrid.setWidth((int) bounds.width);
                    subCandGrid.setHeight((int) bounds.height);
                    subCandGrid.setLayoutParams(subCandParams);
                    subCand.setCandCtrl(grid);
                    grid.prepareLayout();
                    subCandGrid.setQSGridCtrl(grid);
                    if (accessibilityFeedback != null && accessibilityFeedback.getHoverProvider() != null) {
                        accessibilityFeedback.getHoverProvider().setHoverCandidate(subCand);
                    }
                    // Three children means the keepSub path detached the side grid earlier; it is
                    // attached again before binding.
                    if (multiCandContainer.getChildCount() == 3) {
                        multiCandContainer.addView(subCandGrid);
                    }
                    // Scrolls so the focused item's page shows. perPage = content/step; e.g.
                    // content 500 and step 100 give 5. Focus 7: pageStart 500*(7/5) = 500,
                    // remainder 2, offset (2-1)*100+500 = 600. Focus 10: remainder 0, offset
                    // 1000-100 = 900. The content must hold at least one step, or the division
                    // throws.
                    int focused = grid.indexOfFocused();
                    int step = grid.getStepWidth();
                    int content = (int) grid.getContentWidth();
                    int perPage = content / step;
                    if (focused < perPage) {
                        scrollY = 0;
                    } else {
                        int pageStart = content * (focused / perPage);
                        scrollY = focused % perPage == 0 ? pageStart - step : (focused % perPage - 1) * step + pageStart;
                    }
                }
                // The result is applied as the horizontal scroll.
                subCandGrid.scrollTo(scrollY, 0);
            }
        } else if (keepSub) {
            multiCandContainer.removeView(subCandGrid);
            subCandView.setVisibility(0);
            subCandGrid.setVisibility(0);
        } else {
            subCandView.setVisibility(8);
            subCandGrid.setVisibility(8);
            if (accessibilityFeedback != null && accessibilityFeedback.getHoverProvider() != null) {
                accessibilityFeedback.getHoverProvider().hideSub();
            }
        }
        if (!showMulti && !showSub && !keepSub) {
            resetCandidatePopup();
        } else {
            // In exp mode the candidate view grows to the popup height.
            if (expMode) {
                candidateView.setHeight(multiCandPopup.getHeight());
                candidateView.forceLayout();
                candidateView.measure(-2, -2);
                candidateView.requestLayout();
            }
            multiCandContainer.measure(-2, -2);
            multiCandPopup.setWidth(multiCandContainer.getMeasuredWidth());
            // Floating, not state 34: popup sized to the display's portrait height at the display
            // position. State 34: keyboard container shrunk, popup over the keyboard bottom-left,
            // or at the anchor when floating. Otherwise: at the anchor. An already showing popup
            // is only updated.
            if (FloatingKeyboardController.isFloatingEnabled() && currentPanel.getState() != 34) {
                multiCandPopup.setHeight(multiCandContainer.getMeasuredHeight());
                if (!multiCandPopup.isShowing()) {
                    multiCandPopup.setHeight((int) skinHost.getCandidateDisplay().getPortraitHeight());
                    multiCandPopup.showAtLocation(candidateView, 51, skinHost.getCandidateDisplay().getPosition().x,
                            skinHost.getCandidateDisplay().getPosition().y);
                    if (Build.VERSION.SDK_INT >= 14) {
                        skinHost.getAccessibility().speak(context.getString(R.string.opencand));
                    }
                } else {
                    multiCandPopup.update(multiCandPopup.getWidth(),
                            (int) skinHost.getCandidateDisplay().getPortraitHeight());
                }
            } else if (currentPanel != null && currentPanel.getState() == 34) {
                multiCandPopup.setHeight(multiCandContainer.getMeasuredHeight());
                int[] location = new int[2];
                locateAnchor(location);
                if (!multiCandPopup.isShowing()) {
                    int topPadding = (int) SkinManager.getInstance().getSkinScale();
                    // The keyboard container shrinks to popup height minus the strip less its skin
                    // offset: 900 - (120 - 2) = 782; the dismiss listener restores it.
                    setSize(multiCandPopup.getWidth(),
                            multiCandPopup.getHeight() - (candidateView.getHeight() - topPadding));
                    if (FloatingKeyboardController.isFloatingEnabled()) {
                        multiCandPopup.showAtLocation(candidateView, 51, location[0] + 0, location[1] + 0);
                    } else {
                        multiCandPopup.showAtLocation(keyboardView, 83, 0, 0);
                    }
                    if (Build.VERSION.SDK_INT >= 14) {
                        skinHost.getAccessibility().speak(context.getString(R.string.opencand));
                    }
                } else {
                    multiCandPopup.update(multiCandPopup.getWidth(), multiCandPopup.getHeight());
                }
            } else {
                multiCandPopup.setHeight(multiCandContainer.getMeasuredHeight());
                int[] location = new int[2];
                locateAnchor(location);
                if (!multiCandPopup.isShowing()) {
                    multiCandPopup.showAtLocation(candidateView, 51, location[0] + 0, location[1] + 0);
                    if (Build.VERSION.SDK_INT >= 14) {
                        skinHost.getAccessibility().speak(context.getString(R.string.opencand));
                    }
                } else {
                    multiCandPopup.update(multiCandPopup.getWidth(), multiCandPopup.getHeight());
                }
            }
            // Any search result list is closed once the popup is up.
            hideSearchPanel();
        }
    }

    @Override
    public final void showMultiCand(CandidateController controller) {
        setCandidateRange(controller, true, null, true, false);
    }

    @Override
    public final void showSubCand(CandidateController controller) {
        setCandidateRange(null, false, controller, false, true);
    }

    @Override
    public final void bindSingleCand(CandidateController controller) {
        if (controller != null) {
            IQSCtrl topArrow = controller.findChildByName("singleCand2_top_line");
            IQSCtrl bottomArrow = controller.findChildByName("singleCand2_bottom_line");
            GridPanel grid = controller.getCandCtrl();
            if (grid != null) {
                FloatRect bounds = grid.getCtrlBounds();
                singleCandParams.leftMargin = (int) bounds.x;
                singleCandParams.topMargin = (int) bounds.y;
                singleCandGrid.setWidth((int) bounds.width);
                singleCandGrid.setHeight((int) bounds.height);
                singleCandGrid.setLayoutParams(singleCandParams);
                controller.setCandCtrl(grid);
                grid.prepareLayout();
                singleCandGrid.setQSGridCtrl(grid);
                // Same page rule, vertical: content 300 and step 60 give 5 per page; focus 12
                // gives pageStart 600 and offset (2-1)*60+600 = 660.
                int focused = grid.indexOfFocused();
                int step = grid.getStepHeight();
                int content = (int) grid.getContentHeight();
                int perPage = content / step;
                int scrollY;
                if (focused < perPage) {
                    scrollY = 0;
                } else {
                    int pageStart = content * (focused / perPage);
                    scrollY = focused % perPage == 0 ? pageStart - step : (focused % perPage - 1) * step + pageStart;
                }
                if (accessibilityFeedback != null && accessibilityFeedback.getKeyboardProvider() != null) {
                    accessibilityFeedback.getKeyboardProvider().setFocusCandidate(controller);
                }
                grid.setArrows(null, null, topArrow, bottomArrow);
                singleCandGrid.scrollTo(0, scrollY);
                singleCandGrid.invalidate();
            }
        }
    }

    public final void resetState() {
        state = 0;
    }

    @Override
    public final void resetCandidatePopup() {
        if (multiCandGrid != null) {
            multiCandGrid.clearSelection();
            multiCandGrid.scrollTo(0, 0);
        }
        if (subCandGrid != null) {
            subCandGrid.clearSelection();
            subCandGrid.scrollTo(0, 0);
        }
        if (multiCandPopup != null && multiCandPopup.isShowing()) {
            multiCandPopup.dismiss();
            multiCandPopup = null;
            System.gc();
            if (Build.VERSION.SDK_INT >= 14) {
                skinHost.getAccessibility().speakPanelState(skinHost);
            }
        }
        // Exp mode gives back the height borrowed from the popup.
        if (candidateView != null && expMode) {
            candidateView.setHeight(0);
            candidateView.forceLayout();
            candidateView.measure(-2, -2);
            candidateView.requestLayout();
        }
    }

    @Override
    public final void onResume() {
        if (singleCandGrid != null) {
            singleCandGrid.clearSelection();
        }
    }

    @Override
    public final ScrollGridView getScrollGridView() {
        return singleCandGrid;
    }

    @Override
    public final void setCandidatePair(CandidateController controller, IQSCtrl topArrow, IQSCtrl bottomArrow) {
        if (singleCandGrid != null) {
            GridPanel grid = controller.getCandCtrl();
            if (grid != null) {
                FloatRect bounds = grid.getCtrlBounds();
                singleCandParams.leftMargin = (int) bounds.x;
                singleCandParams.topMargin = (int) bounds.y;
                singleCandGrid.setWidth((int) bounds.width);
                singleCandGrid.setHeight((int) bounds.height);
                singleCandGrid.setLayoutParams(singleCandParams);
                grid.prepareLayout();
                singleCandGrid.setQSGridCtrl(grid);
                if (accessibilityFeedback != null && accessibilityFeedback.getKeyboardProvider() != null) {
                    accessibilityFeedback.getKeyboardProvider().setFocusCandidate(controller);
                }
                grid.setArrows(null, null, topArrow, bottomArrow);
                singleCandGrid.requestLayout();
                singleCandGrid.invalidate();
                if (SettingsManager.getInstance().isKeyboardHandwriting() && handWriteView != null) {
                    handWriteView.setScrollRect(bounds);
                }
            }
        }
    }

    @Override
    public final void showCandidates() {
        if (candidateView != null && candidateView.isShown() && candidateView.getWindowToken() != null
                && suggestPopup != null && !suppressCandPopup && skinHost != null
                && !skinHost.getUIState().getPanel().isBlocking()) {
            int[] location = new int[2];
            // An open search panel becomes the anchor, so popups sit above it instead of the
            // strip.
            if (searchContainer != null && searchContainer.getChildCount() > 0) {
                searchContainer.getLocationInWindow(location);
            } else {
                locateAnchor(location);
            }
            InputContext inputContext = skinHost.getInputContext();
            if (inputContext != null && inputContext.getEngine() != null
                    && inputContext.getEngine().getSession() != null) {
                IMInfoContext infoContext = inputContext.getEngine().getSession().GetInfoContext();
                if (infoContext != null) {
                    long mFlag = infoContext.mFlag;
                    // Returns early when the panel state is not 2 or 31 (or 4 while the pinyin
                    // lock is on), or when bit 4 of the info flag is set.
                    if (currentPanel != null && (currentPanel.getState() != 2 && currentPanel.getState() != 31
                            && (!IMAdaptSogou.getInstance().getlPinyinLockState() || currentPanel.getState() != 4)
                            || (mFlag & 4L) != 0L)) {
                        return;
                    }
                }
            }
            CandExpPanel cloudPanel = skinHost.getCloudCandidates();
            if (cloudPanel != null) {
                // A non-expandable panel only moves the suggestion popup so its bottom meets the
                // anchor.
                if (!cloudPanel.isExpandable()) {
                    suggestPopup.update(location[0], location[1] - suggestPopup.getHeight(), suggestPopup.getWidth(),
                            suggestPopup.getHeight());
                } else {
                    cloudPanel.setWidth(candidateView.getMeasuredWidth());
                    cloudPanel.setupLayout();
                    RelativeLayout layout = cloudPanel.getRootLayout();
                    if (layout != null) {
                        if (cloudPopup == null) {
                            cloudPopup = new PopupWindow(layout);
                        } else {
                            cloudPopup.setContentView(layout);
                        }
                        Rect rect = new Rect();
                        candidateView.getWindowVisibleDisplayFrame(rect);
                        // Float math: a 1080 px strip gives 1080*137/288 = 513.75, cast to 513.
                        cloudPopup.setWidth((int) (candidateView.getWidth() * 137 / 288.0F));
                        cloudPopup.setHeight(cloudPanel.getBaseHeight());
                        if (!cloudPopup.isShowing()) {
                            // Gravity 53 is TOP|RIGHT, so x counts from the right edge: frame
                            // width minus anchor x minus strip width puts the popup's right edge
                            // on the strip's right edge; y puts its bottom on the anchor.
                            cloudPopup.showAtLocation(candidateView, 53,
                                    rect.width() - location[0] - candidateView.getWidth(),
                                    location[1] - cloudPanel.getBaseHeight());
                        } else {
                            layout.requestLayout();
                            layout.invalidate();
                        }
                        suggestPopup.update(location[0], location[1] - suggestPopup.getHeight(),
                                suggestPopup.getWidth(), suggestPopup.getHeight());
                    }
                }
            }
        }
    }

    @Override
    public final void hideCandidates() {
        if (candidateView != null && candidateView.isShown() && candidateView.getWindowToken() != null
                && suggestPopup != null && !suppressCandPopup && skinHost != null
                && !skinHost.getUIState().getPanel().isBlocking()) {
            int[] location = new int[2];
            if (searchContainer != null && searchContainer.getChildCount() > 0) {
                searchContainer.getLocationInWindow(location);
            } else {
                locateAnchor(location);
            }
            InputContext inputContext = skinHost.getInputContext();
            if (inputContext != null && inputContext.getEngine() != null
                    && inputContext.getEngine().getSession() != null) {
                IMInfoContext infoContext = inputContext.getEngine().getSession().GetInfoContext();
                if (infoContext != null) {
                    long mFlag = infoContext.mFlag;
                    if (currentPanel != null && (currentPanel.getState() != 2 && currentPanel.getState() != 31
                            && (!IMAdaptSogou.getInstance().getlPinyinLockState() || currentPanel.getState() != 4)
                            || (mFlag & 4L) != 0L)) {
                        return;
                    }
                }
            }
            CandExpPanel cloudPanel = skinHost.getCloudCandidates();
            if (cloudPanel != null) {
                cloudPanel.setWidth(candidateView.getMeasuredWidth());
                cloudPanel.setupLayout();
                RelativeLayout layout = cloudPanel.getTipLayout();
                if (layout != null) {
                    if (cloudPopup == null) {
                        cloudPopup = new PopupWindow(layout, -2, -2);
                    } else {
                        cloudPopup.setContentView(layout);
                    }
                    Rect rect = new Rect();
                    candidateView.getWindowVisibleDisplayFrame(rect);
                    cloudPopup.setWidth(candidateView.getWidth());
                    cloudPopup.setHeight(cloudPanel.getMaxHeight());
                    // Shows only when it fits above (anchor y 600 with max 400 fits; 300 does not)
                    // or when the anchor y is 0 or less.
                    if (location[1] - cloudPanel.getMaxHeight() >= 0 || location[1] <= 0) {
                        if (!cloudPopup.isShowing()) {
                            cloudPopup.showAtLocation(candidateView, 53,
                                    rect.width() - location[0] - candidateView.getWidth(),
                                    location[1] - cloudPanel.getMaxHeight());
                        } else {
                            layout.requestLayout();
                            layout.invalidate();
                        }
                        suggestPopup.update(location[0], location[1] - suggestPopup.getHeight(),
                                suggestPopup.getWidth(), suggestPopup.getHeight());
                    }
                }
            }
        }
    }

    /**
     * Shows the suggestion popup with a hidden, empty view so its window exists; suppressCandPopup
     * makes the next showSuggestTip make it visible and skin it.
     */
    @Override
    public final void showKeyboard() {
        if (!suggestPopup.isShowing()) {
            suggestView.setVisibility(8);
            int[] location = new int[2];
            if (searchContainer != null && searchContainer.getChildCount() > 0) {
                searchContainer.getLocationInWindow(location);
            } else {
                locateAnchor(location);
            }
            // Placed so its bottom meets the anchor.
            suggestPopup.showAtLocation(candidateView, 51, location[0], location[1] - suggestPopup.getHeight());
            suppressCandPopup = true;
            pendingReshow = false;
        }
    }

    @Override
    public final void showSuggestTip(BaseCtrl ctrl) {
        if (candidateView.isShown() && candidateView.getWindowToken() != null && suggestView != null) {
            if (ctrl.getTag() != null && ctrl.getTag().length() != 0) {
                if (suggestPopup != null) {
                    if (!suggestPopup.isShowing()) {
                        suggestView.setSkin(ctrl);
                        suggestView.startSkin();
                        suggestView.measure(-2, -2);
                        suggestPopup.setHeight(suggestView.getMeasuredHeight());
                        if (FloatingKeyboardController.isFloatingEnabled()) {
                            IntPoint position = skinHost.getCandidateDisplay().getPosition();
                            skinHost.getCandidateDisplay().getSize();
                            // Floating: when the skin is taller than the display's y, that height
                            // becomes the stored one-hand y for the orientation and the display is
                            // restored, e.g. skin 150 and y 100 store 150.
                            if (suggestView.getSkinHeight() > position.y) {
                                if (skinHost.getContext().getResources().getConfiguration().orientation == 1) {
                                    SettingsManager.getInstance().setOneHandPortY(suggestView.getSkinHeight());
                                } else {
                                    SettingsManager.getInstance().setOneHandLandY(suggestView.getSkinHeight());
                                }
                                skinHost.getCandidateDisplay().restore();
                            }
                        }
                        int[] location = new int[2];
                        if (searchContainer != null && searchContainer.getChildCount() > 0) {
                            searchContainer.getLocationInWindow(location);
                        } else {
                            locateAnchor(location);
                        }
                        pendingReshow = false;
                        suggestPopup.showAtLocation(candidateView, 51, location[0],
                                location[1] - suggestPopup.getHeight());
                        // Search results are closed after the suggestion appears.
                        hideSearchPanel();
                    } else {
                        if (this.suppressCandPopup) {
                            suggestView.setVisibility(0);
                            suggestView.setSkin(ctrl);
                        }
                        suggestView.startSkin();
                        suggestView.requestLayout();
                        suggestView.invalidate();
                        // Captured before the flag is cleared so the check below still sees that
                        // the popup was hidden.
                        boolean wasSuppressed = this.suppressCandPopup;
                        if (suggestView.isSkinReady() || wasSuppressed) {
                            if (FloatingKeyboardController.isFloatingEnabled()) {
                                IntPoint position = skinHost.getCandidateDisplay().getPosition();
                                skinHost.getCandidateDisplay().getSize();
                                if (suggestView.getSkinHeight() > position.y) {
                                    if (skinHost.getContext().getResources().getConfiguration().orientation == 1) {
                                        SettingsManager.getInstance().setOneHandPortY(suggestView.getSkinHeight());
                                    } else {
                                        SettingsManager.getInstance().setOneHandLandY(suggestView.getSkinHeight());
                                    }
                                    skinHost.getCandidateDisplay().restore();
                                }
                            }
                            suggestView.measure(-2, -2);
                            suggestPopup.setHeight(suggestView.getMeasuredHeight());
                            // Input mode 30 makes the popup ignore touches so they reach the
                            // window behind it.
                            if (skinHost.getInputContext().getEngine().getInputMode() == 30) {
                                suggestPopup.setTouchable(false);
                            } else {
                                suggestPopup.setTouchable(true);
                            }
                            int[] location = new int[2];
                            if (searchContainer != null && searchContainer.getChildCount() > 0) {
                                searchContainer.getLocationInWindow(location);
                            } else {
                                locateAnchor(location);
                            }
                            // Dismissing and re-showing lets a popup follow an anchor that moved
                            // with the search panel; otherwise update moves it in place.
                            if (pendingReshow) {
                                pendingReshow = false;
                                suggestPopup.dismiss();
                                suggestPopup.showAtLocation(candidateView, 51, location[0],
                                        location[1] - suggestPopup.getHeight());
                            } else {
                                suggestPopup.update(location[0], location[1] - suggestPopup.getHeight(),
                                        suggestPopup.getWidth(), suggestPopup.getHeight());
                                suggestView.refresh();
                            }
                        }
                        this.suppressCandPopup = false;
                    }
                }
            } else {
                hideSuggestAndCloudPopup();
            }
        }
    }

    /**
     * Window location of the strip with y moved down by the skin scale cast to int: location (0,
     * 500) and scale 2.5 give (0, 502).
     */
    private void locateAnchor(int[] location) {
        rootFrame.getLocationInWindow(location);
        location[1] += (int) SkinManager.getInstance().getSkinScale();
    }

    @Override
    public final void hideSuggestAndCloudPopup() {
        if (suggestPopup != null && suggestPopup.isShowing()) {
            hideSuggestTip();
            dismissCloudPopup();
        }
    }

    @Override
    public final void dismissCloudPopup() {
        CandExpPanel cloudPanel = skinHost.getCloudCandidates();
        if (cloudPanel != null && cloudPopup != null && cloudPopup.isShowing()) {
            cloudPanel.reset();
            cloudPopup.dismiss();
        }
    }

    @Override
    public final boolean isSuggestShown() {
        return skinHost.getCloudCandidates() != null && cloudPopup != null && cloudPopup.isShowing();
    }

    /**
     * Flag bits used here and in relayoutGrids and resetGridScroll: 0x1000 multi-candidate grid,
     * 0x10000 side grid, 0x100 symbol grid, 0x1000000 candidate grid, 1 single grid, 0x10 symbol
     * toolbar. Grids inside a closed popup are skipped.
     */
    @Override
    public final void onCandidateMove(int flags) {
        if ((flags & 0x1000) != 0 && multiCandPopup != null && multiCandPopup.isShowing()) {
            multiCandGrid.selectNone();
            // Also logs the current slot's usage, so the layout manager and its slot must exist.
            reportPanelUsage(skinHost.getLayoutManager().getCurrentSlot().getState(),
                    skinHost.getLayoutManager().getCurrentSlot().getFlags());
        }
        if ((0x10000 & flags) != 0 && multiCandPopup != null && multiCandPopup.isShowing()) {
            subCandGrid.selectNone();
        }
        if ((flags & 0x100) != 0 && symbolPopup != null && symbolPopup.isShowing()) {
            symbolGrid.selectNone();
        }
    }

    /**
     * Logs one pingback per panel state. In states 2 and 14, flag bit 1 is checked before bit 2,
     * so flags 3 log the bit-1 id; states not listed log nothing.
     */
    private static void reportPanelUsage(int panelState, int panelFlags) {
        if (panelState == 2) {
            if ((panelFlags & 1) != 0) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b86");
            } else if ((panelFlags & 2) != 0) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b85");
            }
        } else if (panelState == 14) {
            if ((panelFlags & 1) != 0) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b92");
            } else if ((panelFlags & 2) != 0) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b91");
            }
        } else if (panelState == 31) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b87");
        } else if (panelState == 5) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b88");
        } else if (panelState == 4) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b90");
        } else if (panelState == 30 || panelState == 34) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b89");
        }
    }

    @Override
    public final void releaseCandidateMove(int flags) {
        if ((flags & 0x1000) != 0 && multiCandPopup != null && multiCandPopup.isShowing()) {
            multiCandGrid.enableTouchMode();
            reportPanelUsage(skinHost.getLayoutManager().getCurrentSlot().getState(),
                    skinHost.getLayoutManager().getCurrentSlot().getFlags());
        }
        if ((0x10000 & flags) != 0 && multiCandPopup != null && multiCandPopup.isShowing()) {
            subCandGrid.enableTouchMode();
        }
        if ((flags & 0x100) != 0 && symbolPopup != null && symbolPopup.isShowing()) {
            symbolGrid.enableTouchMode();
        }
    }

    @Override
    public final void relayoutGrids(int flags) {
        if ((0x1000000 & flags) != 0 && candidateGrid != null) {
            candidateGrid.forceLayout();
            candidateGrid.measure(-2, -2);
            candidateGrid.requestLayout();
            candidateGrid.invalidate();
        }
        if ((flags & 0x1000) != 0 && multiCandPopup != null && multiCandPopup.isShowing()) {
            multiCandGrid.forceLayout();
            multiCandGrid.measure(-2, -2);
            multiCandGrid.requestLayout();
            multiCandGrid.invalidate();
        }
        if ((0x10000 & flags) != 0) {
            if (multiCandPopup != null && multiCandPopup.isShowing()) {
                subCandGrid.forceLayout();
                subCandGrid.measure(-2, -2);
                subCandGrid.requestLayout();
                subCandGrid.invalidate();
            } else if (subCandGrid != null) {
                subCandGrid.forceLayout();
                subCandGrid.measure(-2, -2);
            }
        }
        if ((flags & 1) != 0) {
            singleCandGrid.forceLayout();
            singleCandGrid.measure(-2, -2);
            singleCandGrid.requestLayout();
            singleCandGrid.invalidate();
        }
        if ((flags & 0x10) != 0 && symbolPopup != null && symbolPopup.isShowing()) {
            symbolToolGrid.forceLayout();
            symbolToolGrid.measure(-2, -2);
            symbolToolGrid.requestLayout();
            symbolToolGrid.invalidate();
        }
        if ((flags & 0x100) != 0 && symbolPopup != null && symbolPopup.isShowing()) {
            symbolGrid.forceLayout();
            symbolGrid.measure(-2, -2);
            symbolGrid.requestLayout();
            symbolGrid.invalidate();
        }
    }

    @Override
    public final View getKeyboardView() {
        return symbolFrame;
    }

    @Override
    public final void setBalloonSymbol(SkinPanel panel, String keyword) {
        if (symbolPopup == null) {
            Context viewContext = context;
            symbolView = new SymbolView(viewContext);
            Context frameContext = context;
            symbolFrame = new FrameLayout(frameContext);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            Context gridContext = context;
            symbolToolGrid = new HorizontalScrollGridView(gridContext);
            symbolToolGrid.setHorizontalScrollBarEnabled(false);
            symbolToolGrid.setHorizontalFadingEdgeEnabled(true);
            symbolToolGrid.setFadingEdgeLength(20);
            symbolGrid = (ScrollGridView) layoutInflater.inflate(R.layout.customscrollview, null);
            FrameLayout frame = symbolFrame;
            symbolPopup = new PopupWindow(frame);
            symbolPopup.setInputMethodMode(2);
            symbolPopup.setOnDismissListener(dismissListener);
            symbolPopup.setBackgroundDrawable(new ColorDrawable(0));
            symbolPopup.setClippingEnabled(false);
            symbolFrame.addView(symbolView);
            symbolFrame.addView(symbolToolGrid);
            symbolFrame.addView(symbolGrid);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            if (symbolGrid != null) {
                symbolGrid.setAccessibilityProvider(accessibilityFeedback.getSymbolProvider());
            }
            if (symbolToolGrid != null) {
                symbolToolGrid.setAccessibilityProvider(accessibilityFeedback.getSymbolProvider());
            }
            if (symbolView != null) {
                symbolView.setAccessibilityProvider(accessibilityFeedback.getSymbolProvider());
            }
        }
        symbolView.setCtrl(panel);
        symbolView.measure(-2, -2);
        symbolPopup.setWidth(symbolView.getMeasuredWidth());
        symbolPopup.setHeight(symbolView.getMeasuredHeight());
        int[] location = new int[2];
        locateAnchor(location);
        IQSCtrl ctrl = panel.findChildByName("pnl_symbol");
        if (ctrl == null) {
            ctrl = panel.getControl();
        }
        if (ctrl != null && ctrl instanceof SymbolPanelCtrl) {
            SymbolPanelCtrl symbolCtrl = (SymbolPanelCtrl) ctrl;
            symbolToolGrid.clearSelection();
            if (ctrl != null) {
                ctrl.handleEvent(5000, keyword, Integer.valueOf(0));
            }
            // 16 is the 0x10 toolbar-grid bit; relayoutGrids acts on it only while the popup is
            // already showing.
            relayoutGrids(16);
            IQSCtrl topArrow = symbolCtrl.findChildByName("symbol_top_line");
            IQSCtrl bottomArrow = symbolCtrl.findChildByName("symbol_bottom_line");
            IQSCtrl leftArrow = symbolCtrl.findChildByName("symbol_left_line");
            IQSCtrl rightArrow = symbolCtrl.findChildByName("symbol_right_line");
            GridPanel grid = symbolCtrl.getSymbolGrid();
            if (grid != null) {
                FloatRect bounds = grid.getCtrlBounds();
                symbolParams.leftMargin = (int) bounds.x;
                symbolParams.topMargin = (int) bounds.y;
                symbolGrid.setWidth((int) bounds.width);
                symbolGrid.setHeight((int) bounds.height);
                symbolGrid.setLayoutParams(symbolParams);
                symbolCtrl.setCandCtrl(grid);
                grid.prepareLayout();
                symbolGrid.setQSGridCtrl(grid);
                grid.setArrows(leftArrow, rightArrow, topArrow, bottomArrow);
            }
            symbolGrid.scrollTo(0, 0);
            int scrollX = 0;
            ToolbarCtrl toolbarCtrl = symbolCtrl.getToolbar();
            if (toolbarCtrl != null && toolbarCtrl.getGrid() != null) {
                GridPanel toolGrid = toolbarCtrl.getGrid();
                int focused = toolGrid.indexOfFocused();
                int step = toolGrid.getStepWidth();
                int content = (int) toolGrid.getContentWidth();
                int perPage = content / step;
                if (focused < perPage) {
                    scrollX = 0;
                } else {
                    int pageStart = content * (focused / perPage);
                    scrollX = focused % perPage == 0 ? pageStart - step : (focused % perPage - 1) * step + pageStart;
                }
                IQSCtrl toolLeftArrow = toolbarCtrl.findChildByName("toolbar_left_line");
                IQSCtrl toolRightArrow = toolbarCtrl.findChildByName("toolbar_right_line");
                if (toolGrid != null) {
                    FloatRect bounds = toolGrid.getCtrlBounds();
                    // With a page-cycle button the toolbar grid reaches down to the button's
                    // bottom: grid y 10, button y 40 and height 30 give height 60.
                    SingleButtonCtrl pageButton = (SingleButtonCtrl) toolbarCtrl.findElement("\\key_pagecycle", 1);
                    if (pageButton != null) {
                        FloatRect buttonBounds = pageButton.getBounds();
                        float x = bounds.x;
                        float y = bounds.y;
                        float width = bounds.width;
                        float buttonY = buttonBounds.y;
                        float height = buttonBounds.height + buttonY - bounds.y;
                        bounds = new FloatRect(x, y, width, height);
                    }
                    symbolToolParams.leftMargin = (int) bounds.x;
                    symbolToolParams.topMargin = (int) bounds.y;
                    symbolToolGrid.setHeight((int) bounds.height);
                    // The inset on the left is mirrored on the right: toolbar x 0 width 1000 and
                    // grid x 50 give width 900.
                    int inset = (int) (bounds.x - toolbarCtrl.getBounds().x);
                    symbolToolGrid.setWidth((int) toolbarCtrl.getBounds().width - inset * 2);
                    symbolToolGrid.setLayoutParams(symbolToolParams);
                    toolbarCtrl.setCandCtrl(toolGrid);
                    toolGrid.prepareLayout();
                    // Passes (items-1)/perPage, the zero-based page of the last item: 23 items
                    // with content 500 and step 100 give 22/5 = 4.
                    toolGrid.dispatchEvent(0, 1026,
                            (toolGrid.getItemCount() - 1) / (int) (toolGrid.getContentWidth() / toolGrid.getStepWidth()),
                            Integer.valueOf(2));
                    toolGrid.dispatchEvent(0, 1046, 0, Integer.valueOf(2));
                    symbolToolGrid.setQSGridCtrl(toolGrid);
                    toolGrid.setArrows(toolLeftArrow, toolRightArrow, null, null);
                }
            }
            symbolToolGrid.scrollTo(scrollX, 0);
            if (symbolPopup != null && !symbolPopup.isShowing() && candidateView.getWindowToken() != null) {
                if (expMode) {
                    candidateView.setHeight(symbolPopup.getHeight());
                    candidateView.forceLayout();
                    candidateView.measure(-2, -2);
                    candidateView.requestLayout();
                }
                // Three placements: floating outside state 34 fills the display's portrait height
                // below the strip; floating in state 34 shows below the strip, shortened to the
                // visible frame if needed; docked shows at the strip's bottom and in state 34
                // first shrinks the keyboard container to the popup.
                int topPadding = (int) SkinManager.getInstance().getSkinScale();
                if (FloatingKeyboardController.isFloatingEnabled() && currentPanel.getState() != 34) {
                    int offset = candidateView.getHeight() - topPadding;
                    symbolPopup.setHeight((int) skinHost.getCandidateDisplay().getPortraitHeight() - offset);
                    symbolPopup.showAtLocation(candidateView, 51, skinHost.getCandidateDisplay().getPosition().x,
                            offset + skinHost.getCandidateDisplay().getPosition().y);
                } else if (FloatingKeyboardController.isFloatingEnabled() && currentPanel.getState() == 34) {
                    Rect rect = new Rect();
                    skinHost.getViewManager().getAnchorView().getWindowVisibleDisplayFrame(rect);
                    if (skinHost.getCandidateDisplay().getPosition().y + candidateView.getHeight()
                            + symbolPopup.getHeight() > rect.height()
                            && skinHost.getCandidateDisplay().getPosition().y + symbolPopup.getHeight() < rect.height()) {
                        symbolPopup.setHeight(rect.height() - skinHost.getCandidateDisplay().getPosition().y
                                - candidateView.getHeight());
                    } else {
                        symbolPopup.setHeight(symbolPopup.getHeight());
                    }
                    symbolPopup.showAtLocation(candidateView, 51, skinHost.getCandidateDisplay().getPosition().x,
                            skinHost.getCandidateDisplay().getPosition().y + candidateView.getHeight());
                } else {
                    if (currentPanel.getState() == 34) {
                        setSize(symbolPopup.getWidth(), symbolPopup.getHeight());
                    }
                    // locateAnchor added the skin scale and it is taken off here, so y is the
                    // strip's top plus the candidate height.
                    symbolPopup.showAtLocation(candidateView, 51, location[0],
                            location[1] + candidateView.getHeight() - topPadding);
                }
                if (Build.VERSION.SDK_INT >= 14) {
                    skinHost.getAccessibility().speak(context.getString(R.string.opensymbol));
                }
                // The strip is drawn opaque while the symbol popup is open; the dismiss listener
                // restores the floating alpha.
                setCandidateAlpha(255);
            }
        }
    }

    @Override
    public final boolean isSymbolShowing() {
        return symbolPopup != null && symbolPopup.isShowing();
    }

    @Override
    public final void showCtrlBalloon(int x, int y, IQSCtrl ctrl) {
        if (skinHost.getBalloonView() == null) {
            balloonPanel = new BalloonPanel();
        } else {
            balloonPanel = skinHost.getBalloonView();
        }
        if (balloonPanel != null && balloonPanel.isShowing()) {
            balloonPanel.onOtherAction();
        }
        if (ctrl != null && ctrl.getParent() != null && balloonPanel != null) {
            balloonPanel.attach(context, skinHost);
            balloonPanel.show(ctrl.getName(), ctrl.getParent().getTag(), x, y);
            balloonPanel.showPopup();
        }
    }

    @Override
    public final void hideBalloon() {
        if (symbolToolGrid != null) {
            symbolToolGrid.clearSelection();
        }
        if (symbolGrid != null) {
            symbolGrid.clearSelection();
        }
        if (symbolPopup != null && symbolPopup.isShowing()) {
            symbolPopup.dismiss();
            System.gc();
            if (Build.VERSION.SDK_INT >= 14) {
                skinHost.getAccessibility().speakPanelState(skinHost);
            }
        }
        if (candidateView != null && expMode) {
            candidateView.setHeight(0);
            candidateView.forceLayout();
            candidateView.measure(-2, -2);
            candidateView.requestLayout();
        }
        if (candidateController != null) {
            setCandidate(candidateController);
        }
    }

    /**
     * Picks the mode from the high byte of the stored pair: 34 gives MODE_TWO, 30 gives
     * MODE_PORTRAIT, keyboard handwriting (with a value other than 12) gives MODE_LANDSCAPE,
     * anything else MODE_NONE. Then recolors and refreshes the input view.
     */
    public final void refreshHandWrite() {
        int mode = BytePair.of(SettingsManager.getInstance()).getHigh();
        int handwriting = SettingsManager.getInstance().isKeyboardHandwriting() && mode != 12 ? 1 : 0;
        int none = HWView.MODE_NONE;
        applyHandwriteSettings(mode == 34 ? HWView.MODE_TWO : mode == 30 ? HWView.MODE_PORTRAIT
                : handwriting != 0 ? HWView.MODE_LANDSCAPE : none);
        refreshColors();
        inputView.refresh();
        applyNightTheme();
    }

    /**
     * For a real mode, reloads flagged brushes on the calling thread and copies pen style, stroke
     * type, recognition region for the orientation, conversion range and waiting time into the
     * view for that mode, if it exists. MODE_NONE reloads brushes on a new thread.
     */
    private void applyHandwriteSettings(int hwMode) {
        if (hwMode != HWView.MODE_NONE) {
            if (BrushFactory.reloading) {
                BrushFactory.refreshBrushes(skinHost);
                BrushFactory.reloading = false;
                SettingsManager.getInstance().hasPendingWrites(16);
            }
            SettingsManager settings = SettingsManager.getInstance();
            int orientation = skinHost.getContext().getResources().getConfiguration().orientation;
            if (handWriteHelper != null && hwMode == HWView.MODE_PORTRAIT) {
                handWriteHelper.setPenStyle(settings.getHwPaintStyle(), settings.getHwStrokeWidth(),
                        settings.getHwStrokeColor());
                handWriteHelper.setStrokeType(settings.getHwRecoRange());
                if (orientation == 1) {
                    handWriteHelper.setRecognizePort(settings.getHwRecognizePort());
                } else {
                    handWriteHelper.setRecognizePort(settings.getHwRecognizeLand());
                }
                handWriteHelper.setRecognizeRange(settings.getHwChineseConversion());
                handWriteHelper.setWaitingTime(settings.getHwWaitingTime());
            }
            if (multiPanel != null && hwMode == HWView.MODE_TWO) {
                multiPanel.setPenStyle(settings.getHwPaintStyle(), settings.getHwStrokeWidth(),
                        settings.getHwStrokeColor());
                multiPanel.setStrokeType(settings.getHwRecoRange());
                if (orientation == 1) {
                    multiPanel.setRecognizePort(settings.getHwRecognizePort());
                } else {
                    multiPanel.setRecognizePort(settings.getHwRecognizeLand());
                }
                multiPanel.setRecognizeRange(settings.getHwChineseConversion());
                multiPanel.setWaitingTime(settings.getHwWaitingTime());
            }
            if (handWriteView != null && hwMode == HWView.MODE_LANDSCAPE) {
                handWriteView.setPenStyle(settings.getHwPaintStyle(), settings.getHwStrokeWidth(),
                        settings.getHwStrokeColor());
                handWriteView.setStrokeType(settings.getHwRecoRange());
                if (orientation == 1) {
                    handWriteView.setRecognizePort(settings.getHwRecognizePort());
                } else {
                    handWriteView.setRecognizePort(settings.getHwRecognizeLand());
                }
                handWriteView.setRecognizeRange(settings.getHwChineseConversion());
                handWriteView.setWaitingTime(settings.getHwWaitingTime());
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    if (BrushFactory.reloading) {
                        BrushFactory.refreshBrushes(skinHost);
                        BrushFactory.reloading = false;
                        SettingsManager.getInstance().hasPendingWrites(16);
                    }
                }
            }).start();
        }
    }

    @Override
    public final void dismissHandwritePopup() {
        if (touchPopup != null && touchPopup.isShowing()) {
            touchPopup.dismiss();
        }
    }

    @Override
    public final void onAcceptMove() {
        deferredRefresh = true;
        refreshSkinLayout();
    }

    @Override
    public final void refreshSkinLayout() {
        if (deferredRefresh) {
            deferredRefresh = false;
            skinHost.getEventDispatcher().sendEvent(6004, null, null);
            if (suggestPopup != null && suggestPopup.isShowing()) {
                candidateView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        int[] location = new int[2];
                        locateAnchor(location);
                        suggestPopup.update(location[0], location[1] - suggestPopup.getHeight(),
                                suggestPopup.getWidth(), suggestPopup.getHeight());
                    }
                }, 100L);
            }
            if (FloatingKeyboardController.isFloatingEnabled()) {
                skinHost.getCandidateDisplay().onLayoutChanged();
            }
            if (isSearchPanelDue() && multiPanelPopup != null && !multiPanelPopup.isShowing()) {
                showToolbar();
            } else if (isSearchPanelDue() && multiPanelPopup != null && multiPanelPopup.isShowing()) {
                refreshSearchLayout();
                showToolbar();
            }
        }
    }

    @Override
    public final void markPending() {
        pendingReshow = true;
    }

    @Override
    public final void resetGridScroll(int flags) {
        if ((0x1000000 & flags) != 0 && candidateGrid != null) {
            candidateGrid.scrollTo(0, 0);
        }
        if ((flags & 0x1000) != 0 && multiCandGrid != null) {
            multiCandGrid.scrollTo(0, 0);
        }
        if ((0x10000 & flags) != 0 && subCandGrid != null) {
            subCandGrid.scrollTo(0, 0);
        }
        if ((flags & 1) != 0 && singleCandGrid != null) {
            singleCandGrid.scrollTo(0, 0);
        }
        if ((flags & 0x10) != 0) {
            HorizontalScrollGridView toolGrid = symbolToolGrid;
        }
        if ((flags & 0x100) != 0 && symbolGrid != null) {
            symbolGrid.scrollTo(0, 0);
        }
    }

    @Override
    public final void setExpMode(boolean expMode) {
        this.expMode = expMode;
        if (expMode) {
            setFlagText(false, "");
        }
    }

    @Override
    public final boolean isExpMode() {
        return expMode;
    }

    /**
     * Clears the toolbar's static state, closes the level slider and the voice popup.
     */
    public final void resetToolbarState() {
        ToolbarViewNew toolbarView = this.toolbar;
        ToolbarViewNew.clearState();
        hideScreenStyle();
        VoiceInputController.getInstance(skinHost).dismissPopup();
    }

    @Override
    public final ToolbarViewNew getToolbarView() {
        return toolbar;
    }

    @Override
    public final void showToolbar() {
        int landscape = 1;
        if (currentPanel != null && currentPanel.getState() == 34 && skinHost.getRenderContext().isKeyboardVisible()
                && !isSymbolShowing() && (multiCandPopup == null || !multiCandPopup.isShowing())
                && (!FloatingKeyboardController.isFloatingEnabled() || !FloatingKeyboardController.isDragging())
                && (!FloatingKeyboardController.isFloatingEnabled() || !TipManager.getInstance(null).isPopupShowing())
                && (Build.VERSION.SDK_INT < 14 || !skinHost.getAccessibility().isTouchExplorationEnabled())
                && multiPanel != null) {
            multiPanel.bindPanel(currentPanel);
            int statusBarHeight = skinHost.getRenderContext().getStatusBarHeight();
            Point point = new Point();
            int[] screenSize = ScreenAspectChecker.getScreenSize(skinHost.getContext(), false);
            point.x = screenSize[0];
            point.y = screenSize[1];
            // e.g. a 1080x2340 screen with an 80 px status bar gives a 1080x2260 popup.
            Rect rect = new Rect(0, 0, point.x, point.y - statusBarHeight);
            multiPanel.setBounds(rect);
            if (candidateController != null) {
                multiPanel.setCandidate(candidateController);
            }
            if (multiPanelPopup == null) {
                multiPanelPopup = new PopupWindow(context);
                multiPanelPopup.setWidth(rect.width());
                multiPanelPopup.setHeight(rect.height());
                multiPanelPopup.setBackgroundDrawable(new ColorDrawable(0));
                multiPanelPopup.setOutsideTouchable(true);
                multiPanelPopup.setFocusable(false);
                multiPanelPopup.setClippingEnabled(false);
                multiPanelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public final void onDismiss() {}
                });
                // Shrinks the popup when multiPanel asks. Action 4 (ACTION_OUTSIDE) is consumed;
                // other events return false so the panel still receives them.
                multiPanelPopup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View view, MotionEvent event) {
                        boolean handled = false;
                        if (multiPanel != null && multiPanel.shouldShrink(event)) {
                            toggleMultiPanelPopup(false);
                        }
                        return event.getAction() == 4 ? true : handled;
                    }
                });
                multiPanelPopup.setContentView(multiPanel);
            } else {
                multiPanelPopup.setWidth(rect.width());
                multiPanelPopup.setHeight(rect.height());
                multiPanelPopup.setContentView(multiPanel);
            }
            if (ImeSkinController.inputActive && keyboardView != null && keyboardView.isShown()
                    && skinHost.getRenderContext().isKeyboardVisible() && keyboardView.getWindowToken() != null
                    && candidateView.getWindowToken() != null) {
                if (context.getResources().getConfiguration().orientation != 2) {
                    landscape = 0;
                }
                int offsetY;
                if (!FloatingKeyboardController.isFloatingEnabled() && landscape == 0) {
                    int topPadding = (int) SkinManager.getInstance().getSkinScale();
                    // Docked portrait offset: scale 2, candidate height 122, designDensity 0.5,
                    // popup 2260 and no search panel give 2 + ((int)(120*1.5 - 2260) - 1) = -2079.
                    float candHeight = candidateController.getCandHeight() - topPadding;
                    offsetY = (getHeight() > 0 ? 0 : topPadding)
                            + ((int) (candHeight * (1.0F + ImeSkinController.designDensity) - rect.height()) - 1
                            + getHeight());
                } else {
                    offsetY = 0;
                }
                if (multiPanelPopup != null && !multiPanelPopup.isShowing()) {
                    // The view manager prepares its overlay before each first show.
                    skinHost.getViewManager().prepareOverlay();
                    if (FloatingKeyboardController.isFloatingEnabled()) {
                        multiPanelPopup.showAtLocation(skinHost.getViewManager().getTopView(), 51, 0, 0);
                    } else if (landscape != 0) {
                        multiPanelPopup.showAtLocation(skinHost.getViewManager().getAnchorView(), 83, 0, 0);
                    } else {
                        multiPanelPopup.showAtLocation(skinHost.getViewManager().getTopView(), 51, 0, offsetY);
                    }
                } else {
                    // An open popup is moved and resized in place.
                    multiPanelPopup.update(0, offsetY, rect.width(), rect.height());
                }
                updateScreenStyleButtons();
            } else {
                // Resetting the count before starting gives the retry sequence its full length.
                retryCount = 0;
                startRetryTimer(100, 100);
            }
        }
    }

    // Retries showing the half-screen panel until the keyboard window is ready (at most about 30 times).
    private void startRetryTimer(final int millisInFuture, final int countDownInterval) {
        // Each start fires onFinish after 100 ms. On success, in state 34 the popup is re-sized
        // and shown, and the half-screen thread starts either way. On failure the timer is dropped
        // and restarted. It expects showToolbar to have created multiPanelPopup.
        retryTimer = new CountDownTimer(100L, 100L) {
            @Override
            public final void onTick(long millisUntilFinished) {}

            @Override
            public final void onFinish() {
                int landscape = 1;
                if (ImeSkinController.inputActive && keyboardView != null && keyboardView.isShown()
                        && skinHost.getRenderContext().isKeyboardVisible() && keyboardView.getWindowToken() != null
                        && candidateView.getWindowToken() != null) {
                    if (currentPanel != null && currentPanel.getState() == 34) {
                        updateScreenStyleButtons();
                        int statusBarHeight = skinHost.getRenderContext().getStatusBarHeight();
                        Point point = new Point();
                        int[] screenSize = ScreenAspectChecker.getScreenSize(skinHost.getContext(), false);
                        point.x = screenSize[0];
                        point.y = screenSize[1];
                        Rect rect = new Rect(0, 0, point.x, point.y - statusBarHeight);
                        multiPanel.setBounds(rect);
                        if (candidateController != null) {
                            multiPanel.setCandidate(candidateController);
                        }
                        multiPanelPopup.setWidth(rect.width());
                        multiPanelPopup.setHeight(rect.height());
                        skinHost.getViewManager().prepareOverlay();
                        if (FloatingKeyboardController.isFloatingEnabled()) {
                            multiPanelPopup.showAtLocation(skinHost.getViewManager().getTopView(), 51, 0, 0);
                        } else if ((context.getResources().getConfiguration().orientation != 2 ? 0 : landscape) != 0) {
                            int[] screenLocation = new int[2];
                            skinHost.getViewManager().getAnchorView().getLocationOnScreen(screenLocation);
                            multiPanelPopup.showAtLocation(skinHost.getViewManager().getAnchorView(), 83, 0, 0);
                        } else {
                            int topPadding = (int) SkinManager.getInstance().getSkinScale();
                            float candHeight = candidateController.getCandHeight() - topPadding;
                            int offsetY = (getHeight() > 0 ? 0 : topPadding) + ((int) (candHeight
                                    * (1.0F + ImeSkinController.designDensity) - rect.height()) - 1
                                    + getHeight());
                            multiPanelPopup.showAtLocation(skinHost.getViewManager().getTopView(), 51, 0, offsetY);
                        }
                    }
                    startHalfScreenThread();
                } else {
                    if (retryTimer != null) {
                        retryTimer.cancel();
                        retryTimer = null;
                    }
                    if (retryCount <= 30) {
                        startRetryTimer(millisInFuture, countDownInterval);
                    }
                }
            }
        };
        retryCount++;
        retryTimer.start();
    }

    @Override
    public final void refreshSearchLayout() {
        if (multiPanelPopup != null && multiPanelPopup.isShowing()) {
            multiPanel.hide();
            multiPanel.reset();
            multiPanelPopup.dismiss();
        }
    }

    /**
     * In state 30, re-shows the handwriting helper when its popup exists but is closed.
     */
    public final void restoreHandWritePopup() {
        if (currentPanel != null && currentPanel.getState() == 30 && handWritePopup != null
                && !handWritePopup.isShowing()) {
            removeControl(currentPanel);
        }
    }

    @Override
    public final void toggleMultiPanelPopup(boolean shrink) {
        if (multiPanelPopup != null && multiPanelPopup.isShowing()) {
            if (shrink && multiPanelPopup.getWidth() > 1) {
                multiPanel.hide();
                multiPanelPopup.update(1, 1);
            } else if (multiPanelPopup.getWidth() <= 1) {
                refreshSearchLayout();
                showToolbar();
            }
        }
    }

    @Override
    public final HandWritePanelView getMultiPanel() {
        return multiPanel;
    }

    @Override
    public final boolean isMultiPanelShowing() {
        return multiPanelPopup != null ? multiPanelPopup.isShowing() : false;
    }

    @Override
    public final void setToolbarExpanded(boolean toolbarExpanded) {
        this.toolbarExpanded = toolbarExpanded;
        SettingsManager.getInstance().setToolbarExpanded(toolbarExpanded);
        SettingsManager.getInstance().hasPendingWrites(1);
    }

    @Override
    public final boolean isSearchPanelDue() {
        return currentPanel != null && currentPanel.getState() == 34;
    }

    @Override
    public final void refreshHalfScreen() {
        if (isSearchPanelDue()) {
            showToolbar();
        }
    }

    /**
     * Keeps the screen-style buttons consistent: state 30 with a visible keyboard enables
     * full-screen and disables half-screen, state 34 the reverse.
     */
    private void updateScreenStyleButtons() {
        if (currentPanel != null && currentPanel.getState() == 30 && skinHost.getRenderContext().isKeyboardVisible()) {
            IQSCtrl fullScreenButton = currentPanel.findChildByName("btn_tofullscreen");
            if (fullScreenButton != null) {
                fullScreenButton.setEnabled(true);
            }
            IQSCtrl halfScreenButton = currentPanel.findChildByName("btn_tohalfscreen");
            if (halfScreenButton != null) {
                halfScreenButton.setEnabled(false);
            }
        } else if (currentPanel != null && currentPanel.getState() == 34) {
            IQSCtrl fullScreenButton = currentPanel.findChildByName("btn_tofullscreen");
            if (fullScreenButton != null) {
                fullScreenButton.setEnabled(false);
            }
            IQSCtrl halfScreenButton = currentPanel.findChildByName("btn_tohalfscreen");
            if (halfScreenButton != null) {
                halfScreenButton.setEnabled(true);
            }
        }
    }

    @Override
    public final void removeControl(SkinPanel panel) {
        if (skinHost.getRenderContext().isKeyboardVisible()) {
            updateScreenStyleButtons();
            int topPadding = (int) SkinManager.getInstance().getSkinScale();
            int candHeight = (int) (candidateController.getCandHeight() - topPadding);
            moveBounds = new Rect();
            anchorRect = panel.getRect();
            moveBounds.top = 0;
            moveBounds.left = 0;
            // A panel without a rectangle leaves the overlay 0x0.
            if (anchorRect != null) {
                moveBounds.right = (int) anchorRect.width;
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    moveBounds.bottom = (int) skinHost.getCandidateDisplay().getBottomOf(anchorRect);
                } else {
                    // Candidate height 122 minus scale 2 plus a 600 px panel give a bottom of 720.
                    moveBounds.bottom = (int) (candHeight + anchorRect.height);
                }
            }
            if (handWriteHelper != null) {
                handWriteHelper.bindPanel(panel);
                handWriteHelper.setBounds(moveBounds);
                handWriteHelper.setCandidate(candidateController);
                locateAnchor(new int[2]);
                if (handWritePopup == null) {
                    handWritePopup = new PopupWindow(context);
                    // The first popup wraps its content; later calls set the moveBounds size.
                    handWritePopup.setWidth(-2);
                    handWritePopup.setHeight(-2);
                    handWritePopup.setBackgroundDrawable(new ColorDrawable(0));
                    handWritePopup.setContentView(handWriteHelper);
                    AppUtils.setOverlayWindowType(handWritePopup);
                } else {
                    handWritePopup.setWidth(moveBounds.width());
                    handWritePopup.setHeight(moveBounds.height());
                    handWritePopup.setContentView(handWriteHelper);
                }
                if (candidateView != null) {
                    candidateView.post(new Runnable() {
                        @Override
                        public final void run() {
                            int portrait = 1;
                            int topOffset = 0;
                            if (skinHost.getRenderContext().isKeyboardVisible() && candidateView.getWindowToken() != null) {
                                if (context.getResources().getConfiguration().orientation != 1) {
                                    portrait = 0;
                                }
                                int padding = (int) SkinManager.getInstance().getSkinScale();
                                int candTop = (int) (candidateController.getCandHeight() - padding);
                                // Floating: the panel's offset is added to the display position,
                                // and y also to the candidate height.
                                if (FloatingKeyboardController.isFloatingEnabled()) {
                                    if (handWritePopup != null && !handWritePopup.isShowing()) {
                                        handWritePopup.showAtLocation(candidateView, 51,
                                                (int) anchorRect.x + skinHost.getCandidateDisplay().getPosition().x,
                                                (int) (candTop + (anchorRect.y
                                                        + skinHost.getCandidateDisplay().getPosition().y)));
                                    } else {
                                        handWritePopup.update(
                                                (int) anchorRect.x + skinHost.getCandidateDisplay().getPosition().x,
                                                (int) (anchorRect.y + skinHost.getCandidateDisplay().getPosition().y
                                                        + candTop), moveBounds.width(), moveBounds.height());
                                    }
                                } else if (portrait != 0) {
                                    // Docked portrait: y is search panel height plus panel y, plus
                                    // the skin scale when no search panel is open; x adds the
                                    // adjust-left setting.
                                    int searchHeight = getHeight();
                                    if (searchHeight <= 0) {
                                        topOffset = padding;
                                    }
                                    if (handWritePopup != null && !handWritePopup.isShowing()) {
                                        handWritePopup.showAtLocation(candidateView, 51,
                                                (int) anchorRect.x + SettingsManager.getInstance().getAdjustLeft(),
                                                searchHeight + (topOffset + (int) anchorRect.y));
                                    } else {
                                        handWritePopup.update(
                                                (int) anchorRect.x + SettingsManager.getInstance().getAdjustLeft(),
                                                searchHeight + (topOffset + (int) anchorRect.y), moveBounds.width(),
                                                moveBounds.height());
                                    }
                                } else if (handWritePopup != null && !handWritePopup.isShowing()) {
                                    // Landscape: gravity 83 (BOTTOM|LEFT) with y measured up from
                                    // the bottom.
                                    handWritePopup.showAtLocation(candidateView, 83, (int) anchorRect.x,
                                            (int) (candidateController.getCandHeight() - anchorRect.y));
                                } else {
                                    handWritePopup.update((int) anchorRect.x,
                                            candidateView.getHeight() - (int) anchorRect.y, moveBounds.width(),
                                            moveBounds.height());
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public final void dismissHandwriteHelper() {
        if (candidateView != null) {
            candidateView.post(new Runnable() {
                @Override
                public final void run() {
                    if (handWritePopup != null && handWritePopup.isShowing()) {
                        try {
                            handWriteHelper.hide();
                            handWriteHelper.reset();
                            handWritePopup.dismiss();
                        } catch (Exception e) {}
                    }
                }
            });
        }
    }

    public final LevelSlider getLevelSlider() {
        return levelSlider;
    }

    /**
     * Closes the search panel and shows the screen-size slider at the anchor's bottom-left,
     * building it once. Any key on the slider closes it. The slider spans the screen width down to
     * the panel's bottom, knows the panel and base heights, and offers nine levels from 1.2 to
     * 0.8.
     */
    public final void showHandWriteHelper() {
        setFlagText(false, "");
        if (levelSlider == null) {
            levelSlider = new LevelSlider(context, skinHost);
            levelSliderFrame = new FrameLayout(context);
            levelSliderParams = new FrameLayout.LayoutParams(-2, -2, 51);
            levelSliderPopup = new PopupWindow(levelSliderFrame);
            levelSliderFrame.addView(levelSlider);
            levelSliderFrame.setLayoutParams(levelSliderParams);
            levelSliderPopup.setInputMethodMode(2);
            View.OnKeyListener keyListener = new View.OnKeyListener() {
                @Override
                public final boolean onKey(View view, int keyCode, KeyEvent event) {
                    hideScreenStyle();
                    return true;
                }
            };
            levelSlider.setOnKeyListener(keyListener);
        }
        ScreenHelper.getInstance();
        ScreenHelper.getScreenSize(context);
        float baseHeight;
        int statusBarHeight;
        if (skinHost.getContext().getResources().getConfiguration().orientation == 2) {
            baseHeight = ImeSkinController.landscapeHeight;
            statusBarHeight = skinHost.getRenderContext().getStatusBarHeight();
        } else {
            baseHeight = ImeSkinController.portraitHeight;
            statusBarHeight = skinHost.getRenderContext().getStatusBarHeight();
        }
        SettingsManager.getInstance().reloadConfig();
        int panelHeight = keyboardView.getHeight() + candidateView.getHeight();
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        int[] location = new int[2];
        rootFrame.getLocationOnScreen(location);
        // Panel bottom on screen minus the status bar: top 1400, keyboard 600 plus strip 120 and
        // status 80 give 2040.
        int bottom = location[1] + panelHeight - statusBarHeight;
        levelSlider.setSize(widthPixels, bottom);
        levelSlider.setPanelHeight(panelHeight);
        levelSlider.setBaseHeight((int) baseHeight);
        levelSlider.setScaleLevels(new float[]{1.2F, 1.15F, 1.1F, 1.05F, 1.0F, 0.95F, 0.9F, 0.85F, 0.8F});
        levelSlider.measure(-2, -2);
        levelSliderFrame.measure(-2, -2);
        levelSliderPopup.setWidth(levelSliderFrame.getMeasuredWidth());
        levelSliderPopup.setHeight(levelSliderFrame.getMeasuredHeight());
        if (!levelSliderPopup.isShowing()) {
            levelSliderPopup.showAtLocation(skinHost.getViewManager().getAnchorView(), 83, 0, 0);
        } else {
            levelSliderPopup.update(levelSliderPopup.getWidth(), levelSliderPopup.getHeight());
        }
    }

    /**
     * Dismisses the slider and, in state 30, re-shows the handwriting helper.
     */
    public final void hideScreenStyle() {
        if (levelSliderPopup != null && levelSliderPopup.isShowing()) {
            levelSliderPopup.dismiss();
            if (skinHost.getLayoutManager().getCurrentSlot().getState() == 30) {
                removeControl(skinHost.getLayoutManager().getCurrentSlot());
            }
        }
    }

    public static void resetStatic() {}

    @Override
    public final HandwriteTouchView getHandwriteView() {
        return handWriteView;
    }

    @Override
    public final SkinPanel getCurrentControl() {
        return currentPanel;
    }

    @Override
    public final void update(Observable observable, Object data) {
        if (data != null && data instanceof Pair) {
            Pair pair = (Pair) data;
            switch ((Integer) pair.first) {
                case 1:
                    {
                        EditText box = this.searchBox;
                        String second = (String) pair.second;
                        if (box != null) {
                            Editable text = box.getText();
                            if (text != null) {
                                int selectionStart = box.getSelectionStart();
                                int selectionEnd = box.getSelectionEnd();
                                if (selectionStart == selectionEnd) {
                                    text.insert(selectionStart, second);
                                    break;
                                }
                                // A selection is replaced whichever way it runs: 5..2 with "ab"
                                // replaces 2..5 and puts the cursor at 4.
                                int min = Math.min(selectionStart, selectionEnd);
                                text.replace(min, Math.max(selectionStart, selectionEnd), second);
                                box.setSelection(second.length() + min);
                            }
                        }
                        break;
                    }
                case 2:
                    {
                        EditText box = this.searchBox;
                        if (box != null) {
                            Editable text = box.getText();
                            if (text != null) {
                                int selectionStart = box.getSelectionStart();
                                int selectionEnd = box.getSelectionEnd();
                                if (selectionStart == selectionEnd) {
                                    // A collapsed cursor deletes one character before it; at 0
                                    // nothing happens.
                                    if (selectionStart > 0) {
                                        text.delete(selectionStart - 1, selectionStart);
                                    }
                                    break;
                                }
                                int min = Math.min(selectionStart, selectionEnd);
                                text.delete(min, Math.max(selectionStart, selectionEnd));
                                box.setSelection(min);
                            }
                        }
                        break;
                    }
                case 3:
                    {
                        // Blank text (including only spaces) gives a toast instead of a search
                        // click.
                        if (isSearchTextEmpty()) {
                            Toast.makeText(context, R.string.exp_search_empty_tips, 0).show();
                            break;
                        }
                        searchButton.performClick();
                        break;
                    }
                case 4:
                    {
                        EditText box = this.searchBox;
                        if (box != null) {
                            // Moves left from the selection's far end: selection 3..6 becomes a
                            // cursor at 5; at 0 nothing moves.
                            int max = Math.max(box.getSelectionStart(), box.getSelectionEnd());
                            if (max > 0) {
                                max--;
                                box.setSelection(max);
                            }
                        }
                        break;
                    }
                case 5:
                    {
                        EditText box = this.searchBox;
                        if (box != null) {
                            // Moves right from the selection's near end: 3..6 becomes 4; at the
                            // end nothing moves.
                            int min = Math.min(box.getSelectionStart(), box.getSelectionEnd());
                            if (min < box.length()) {
                                min++;
                                box.setSelection(min);
                            }
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    @Override
    public final void onResumeHandwrite() {
        if (handWriteHelper != null) {
            handWriteHelper.pause();
        }
        if (keyboardView != null) {
            if (refreshHandler == null) {
                refreshHandler = new RefreshHandler();
            }
            keyboardView.setHandler(refreshHandler);
        }
    }

    @Override
    public final void setKeyboardDrawEnabled(boolean enabled) {
        // Turns keyboard drawing on or off.
        keyboardView.setDrawEnabled(enabled);
    }

    @Override
    public final void setKeyboardAlpha(int alpha) {
        keyboardView.setKeyAlpha(alpha);
        keyboardView.invalidate();
    }

    @Override
    public final void setCandidateAlpha(int alpha) {
        candidateView.setOneHandAlpha(alpha);
        candidateView.invalidate();
    }

    /**
     * Returns a text color list and a pressed-state background for a button, from the default
     * style, a fixed color for night skins, or the toolboard text color; a custom skin without a
     * style falls back to the default.
     */
    public final Pair<ColorStateList, Drawable> buildButtonStyle(Context context) {
        Pair<ColorStateList, Drawable> pair;
        if (SkinPanelState.isDefault) {
            pair = createDefaultStyle(context);
        } else if (SkinPanelState.isNightSkin()) {
            int normalColor = Color.parseColor("#ff4f9dfd");
            int fillColor = Color.parseColor("#ff4f9dfd");
            pair = createStyle(context, NightMode.applyToColor(normalColor), NightMode.applyToColor(fillColor));
        } else {
            toolboardStyle = SkinManager.getInstance().getToolboardSkin();
            pair = toolboardStyle != null
                    ? createStyle(context, toolboardStyle.getTextColor(), toolboardStyle.getTextColor())
                    : createDefaultStyle(context);
        }
        return pair;
    }

    /**
     * Text colors are the color at 80% alpha and at full alpha. Both backgrounds use corner value
     * 60 and a 0.5 dp stroke at 50% alpha; the fill is 5% alpha normally and 20% for the pressed
     * drawable.
     */
    private static Pair<ColorStateList, Drawable> createStyle(Context context, int normalColor, int fillColor) {
        int strokeWidth = DensityUtils.dpToPx(context, 0.5F);
        ColorStateList list = DrawableFactory.createPressedColorList(ColorUtils.withAlpha(normalColor, 0.8F),
                normalColor);
        int strokeColor = ColorUtils.withAlpha(normalColor, 0.5F);
        GradientDrawable drawable = DrawableFactory.createRoundedRectWithStroke(ColorUtils.withAlpha(fillColor, 0.05F), 60,
                strokeColor, strokeWidth);
        int pressedStrokeColor = ColorUtils.withAlpha(normalColor, 0.5F);
        return Pair.create(list,
                DrawableFactory.createPressedSelector(drawable,
                        DrawableFactory.createRoundedRectWithStroke(ColorUtils.withAlpha(fillColor, 0.2F), 60,
                                pressedStrokeColor, strokeWidth)));
    }

    /**
     * Same build as createStyle with fixed ARGB colors, each passed through NightMode.
     */
    private static Pair<ColorStateList, Drawable> createDefaultStyle(Context context) {
        int strokeWidth = DensityUtils.dpToPx(context, 0.5F);
        int pressedColor = Color.parseColor("#cc4f9dfd");
        int normalColor = Color.parseColor("#ff4f9dfd");
        ColorStateList list = DrawableFactory.createPressedColorList(NightMode.applyToColor(pressedColor),
                NightMode.applyToColor(normalColor));
        int fillColor = Color.parseColor("#26ffffff");
        int strokeColor = Color.parseColor("#7f4f9dfd");
        GradientDrawable drawable = DrawableFactory.createRoundedRectWithStroke(NightMode.applyToColor(fillColor), 60,
                NightMode.applyToColor(strokeColor), strokeWidth);
        int pressedFillColor = Color.parseColor("#7fffffff");
        int pressedStrokeColor = Color.parseColor("#7f4f9dfd");
        return Pair.create(list,
                DrawableFactory.createPressedSelector(drawable,
                        DrawableFactory.createRoundedRectWithStroke(NightMode.applyToColor(pressedFillColor), 60,
                                NightMode.applyToColor(pressedStrokeColor), strokeWidth)));
    }

    /**
     * Sets up and shows the bar over the search panel: cancel clears the result selection, delete
     * favorites the selected items, and both hide the bar. Text colors follow the toolboard style,
     * else the night or default resources; onShow hides the bar again.
     */
    public final void setupDeleteBar() {
        if (searchPanel != null) {
            deleteBar = searchPanel.findViewById(R.id.ll_deleteTitleBar);
            deleteText = (TextView) searchPanel.findViewById(R.id.tv_delete);
            cancelText = (TextView) searchPanel.findViewById(R.id.tv_cancel);
            ((TextView) searchPanel.findViewById(R.id.tv_delete_verticalLine))
                    .setBackgroundColor(NightMode.applyToColor(-3024930));
            String collectText = inputService.getResources()
                    .getString(R.string.exp_collect, SkinStoreConstants.IconFont.COLLECT);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.tv_cancel:
                            expSearchPanel.clearSelection();
                            deleteBar.setVisibility(8);
                            break;
                        case R.id.tv_delete:
                            expSearchPanel.favoriteSelected();
                            deleteBar.setVisibility(8);
                            break;
                        default:
                            break;
                    }
                }
            };
            deleteText.setTypeface(iconTypeface);
            deleteText.setText(collectText);
            deleteText.setOnClickListener(listener);
            cancelText.setOnClickListener(listener);
            toolboardStyle = SkinManager.getInstance().getToolboardSkin();
            if (toolboardStyle != null) {
                deleteText.setTextColor(toolboardStyle.getButtonTextColor());
                cancelText.setTextColor(toolboardStyle.getButtonTextColor());
            } else if (SkinPanelState.isNightSkin()) {
                ColorStateList colorStateList = inputService.getResources()
                        .getColorStateList(R.color.express_top_button_txt_color_night);
                deleteText.setTextColor(colorStateList);
                cancelText.setTextColor(inputService.getResources()
                        .getColorStateList(R.color.express_top_button_txt_color_night));
            } else {
                int color = inputService.getResources().getColor(R.color.expression_top_tab_tv_sel);
                deleteText.setTextColor(color);
                cancelText.setTextColor(inputService.getResources()
                        .getColorStateList(R.color.express_top_button_txt_color));
            }
            deleteBar.setBackgroundColor(accentColor);
            deleteBar.setVisibility(0);
        }
    }

    @Override
    public final void showCollectTips(ExpItem item) {
        if (searchPanel != null) {
            tipsLayout = searchPanel.findViewById(R.id.ll_show_tips);
            Context appContext = QQPYInputMethodApplication.getAppContext();
            ((TextView) searchPanel.findViewById(R.id.tv_show_tips))
                    .setTextColor(NightMode.applyToColor(appContext.getResources()
                            .getColor(R.color.expression_top_tab_tv_sel)));
            TextView okView = (TextView) searchPanel.findViewById(R.id.tv_tips_ok);
            okView.setTextColor(NightMode.applyToColor(-1));
            okView.getBackground().setColorFilter(NightMode.getColorFilter());
            searchPanel.findViewById(R.id.v_tips_vertical_line)
                    .setBackgroundColor(NightMode.applyToColor(-3024930));
            tipsOkView = (TextView) searchPanel.findViewById(R.id.tv_tips_ok);
            tipsText = (TextView) searchPanel.findViewById(R.id.tv_show_tips);
            tipsCancelView = (TextView) searchPanel.findViewById(R.id.tv_tips_cancel);
            String tips = inputService.getString(R.string.third_exp_collect_tips, SkinStoreConstants.IconFont.TIPS);
            tipsText.setTypeface(iconTypeface);
            tipsText.setText(tips);
            tipsCancelView.setTypeface(iconTypeface);
            tipsCancelView.setText(SkinStoreConstants.IconFont.CLOSE);
            CollectTipsClickListener listener = new CollectTipsClickListener(this);
            tipsCancelView.setOnClickListener(listener);
            tipsOkView.setOnClickListener(listener);
            tipsLayout.setBackgroundColor(accentColor);
            tipsLayout.setVisibility(8);
            tipsCancelView.setTextColor(textColors.getDefaultColor());
            tipsText.setTextColor(textColors.getDefaultColor());
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(0);
        }
        tipsOkView.setTag(item);
    }

    @Override
    public final void hideTips() {
        if (tipsLayout != null) {
            tipsLayout.setVisibility(8);
        }
    }

    @Override
    public final void onTagsChanged() {
        refreshTagAdapter();
    }

    @Override
    public final View getRootView() {
        return searchContainer;
    }

    /**
     * Re-inflates the search panel; the new one shows only after the next setFlagText(true).
     */
    public final void rebuildSearchPanel() {
        initSearchPanel();
    }

    /**
     * Closes expression popups only while the input view shows.
     */
    public final void dismissExpressionPopups() {
        if (skinHost.getRenderContext().getService().isInputViewShown()) {
            if (expSearchPanel != null) {
                expSearchPanel.onHide();
            }
            ToolboardManager.dismissBoard();
            VoiceInputController.getInstance(skinHost).dismissPopup();
        }
    }

    @Override
    public final boolean isSearchTextEmpty() {
        return searchBox != null ? TextUtils.isEmpty(searchBox.getText().toString().trim()) : true;
    }

    @Override
    public final void onOrientationChanged() {
        refreshColors();
        applySearchBoxTheme();
        applyNightTheme();
        InputSink layoutManager = skinHost.getLayoutManager();
        if (layoutManager != null) {
            SkinPanel panel = layoutManager.getCurrentSlot();
            if (panel != null && 30 == panel.getState()) {
                handWriteHelper.refreshLayout();
            }
            if (multiPanel != null) {
                multiPanel.refreshSkin();
            }
            if (handWriteHelper != null) {
                handWriteHelper.refreshSkin();
            }
            if (handWriteView != null) {
                handWriteView.refreshSkin();
            }
        }
        skinHost.getKeyboardManager().getKeyboard().refreshNightMode();
    }

    @Override
    public final void setLocked(boolean searchEmpty) {
        this.searchEmpty = searchEmpty;
    }

    // 0: tag list not shown or fully visible, 1: scrolled to the end, -1: at the start, 2: in between.
    @Override
    public final int getOrientation() {
        int result = 0;
        if (tagList != null && tagList.getVisibility() == 0) {
            int count = tagList.getCount();
            int lastIndex = count - 1;
            // Empty lists and lists not fully in view go on to the checks; a visible list showing
            // every item stays 0.
            if (count <= 0 || tagList.getLastVisiblePosition() != lastIndex || tagList.getFirstVisiblePosition() != 0) {
                if (tagList.getLastVisiblePosition() == lastIndex) {
                    // getChildAt counts from the first visible item: 10 items with 6..9 visible
                    // read child 3 for the last item.
                    View childAt = tagList.getChildAt(lastIndex - tagList.getFirstVisiblePosition());
                    result = childAt != null && tagList.getWidth() >= childAt.getRight() ? 1 : 2;
                } else if (tagList.getFirstVisiblePosition() == 0) {
                    View childAt = tagList.getChildAt(0);
                    result = childAt != null && childAt.getLeft() == 0 ? -1 : 2;
                } else {
                    result = 2;
                }
            }
        }
        return result;
    }

    /**
     * One-shot handler: on its first message it detaches itself from the keyboard view and resumes
     * the handwriting helper.
     */
    private final class RefreshHandler extends Handler {
        private RefreshHandler() {}

        @Override
        public final void handleMessage(Message message) {
            keyboardView.setHandler((Handler) null);
            handWriteHelper.resume();
        }
    }
}

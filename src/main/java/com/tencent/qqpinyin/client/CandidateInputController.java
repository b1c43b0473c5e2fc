/*
 * Owns the views and popup windows of the keyboard's input area, and moves candidate, symbol,
 * composition, handwriting and action-bar content between them as the host calls its InputViewHost
 * methods. init must run after setSkinComponents. It builds the candidate container (first-choice
 * view, toolbar and a scrolling grid), the keyboard container, the symbol window and the
 * full-candidate window. Show methods then take a GridCtrl out of a skin control, copy its
 * previous bounds into reused layout params and hand it to one of the grid views. Most popups are
 * placed from computeWindowLocation, the candidate container's window position pushed down by the
 * skin scale, with separate paths when FloatingKeyboardController reports the floating keyboard or
 * the panel is keyboard type 34. Edits that arrive through Observer.update are applied to the
 * search box or the translator's EditText.
 */
package com.tencent.qqpinyin.client;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.ClipboardMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityFeedbackManager;
import com.tencent.qqpinyin.accessibility.CandidateAccessibilityProvider;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.chat_bubble.ctrl.ChatBubbleActionBarController;
import com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon;
import com.tencent.qqpinyin.client.balloon.InputModeBalloon;
import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.event.PageSize;
import com.tencent.qqpinyin.event.ResultEvent;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.easter2.EasterManager;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.brush.BrushManager;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.mode.KeyboardModeTracker;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeListener;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMInfoContext;
import com.tencent.qqpinyin.settings.BytePair;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.ctrl.ButtonStateCtrl;
import com.tencent.qqpinyin.skin.ctrl.CandidateToolbarCtrl;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;
import com.tencent.qqpinyin.easter2.EggPeriod;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinControl;
import com.tencent.qqpinyin.skin.interfaces.SkinItem;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.DefaultInputController;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.CrazyDouTuCache;
import com.tencent.qqpinyin.thirdexp.ExpCrazyDouTuData;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdexp.ExpTabHelper;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.EmojiModeRepository;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.bean.EmojiModeBean;
import com.tencent.qqpinyin.translator.EditTextSpanHelper;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.UiUtils;
import com.tencent.qqpinyin.util.WindowUtil;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import com.tencent.qqpinyin.voice.VoiceManager;
import com.tencent.qqpinyin.widget.keyboard_actionbar.CrazyDoutuPanel;
import com.tencent.qqpinyin.widget.keyboard_actionbar.EmojiModeBar;
import com.tencent.qqpinyin.widget.keyboard_actionbar.ExpSearchPanel;
import com.tencent.qqpinyin.widget.keyboard_actionbar.KeyboardActionbarViewGroup;
import com.tencent.qqpinyin.widget.keyboard_actionbar.ToolItem;

import org.greenrobot.eventbus.EventBus;

import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class CandidateInputController implements NightModeListener, InputViewHost,
        Observer {

    public static float scale = 1f;
    private SymbolView symbolPanel;
    private LayoutInflater inflater;
    private PopupWindow symbolWindow;           // 符号面板窗口
    /**
     * Set on each showBalloon call, to the shared balloon from skinComponents or to a new one.
     */
    private InputModeBalloon balloonController;
    private PanelCtrlView auxPanel;
    private PopupWindow hintWindow;
    private ComposeView compositionView;
    private PopupWindow compositionWindow;
    private PopupWindow handwriteWindow;
    private HandwriteTouchView handwriteView;
    private SkinComponents skinComponents;
    private QQPYInputMethodService inputService;
    /**
     * Non-null while a handwriting-panel retry is pending. scheduleHandwriteRetry returns early
     * while it is set, so at most one retry timer runs at a time.
     */
    private CountDownTimer retryTimer;
    private int pendingValue;
    private InvalidateHandler invalidateHandler;
    private InputView inputView;
    private float[] floatValues;
    private ToolbarViewNew toolbarView;
    private KeyboardActionbarViewGroup actionbarView;
    private boolean actionbarEnabled;
    private ExpSearchPanel searchActionItem;
    private ToolItem toolItem;
    private CrazyDoutuPanel crazyDouTuItem;
    private EmojiModeBar emojiModeItem;
    /**
     * Query last handed to setTextVisible and "" when none. A repeat of the same non-empty query
     * is ignored, and cancelExpSearch builds the tag it cancels from this value.
     */
    private String currentExpQuery;
    /**
     * Query of the emoji request in flight. setEmojiQuery cancels it before starting another, and
     * hiding emoji mode resets it.
     */
    private String currentEmojiQuery;
    private ChatBubbleActionBarController chatBubbleItem;
    /**
     * Set when a server picture search came back empty or without an active query. While set,
     * setTextVisible skips the cached preview and showCrazyDouTuPreview returns null. A later
     * non-empty result or a hide clears it.
     */
    private boolean crazyDouTuSuppressed;
    private HWView handwritePanel;
    private PopupWindow handwritePanelWindow;
    private HwModeIndicator penView;
    PopupWindow clipTipWindow;
    /**
     * Set by addPanel. The dismiss listeners, onResume, showSymbolPanel, removePanel(null) and the
     * handwriting code read its type without a null check, so they rely on addPanel having run.
     */
    private SkinPanelBase currentKeyboard;
    private SkinKeyboardView keyboardView;
    private Candidate1View mainCandidateView;   // 总会显示的 首选条项
    private Candidate1View leftCandidateView;   // 左候选
    private Candidate1View rightCandidateView;  // 右候选
    private FrameLayout candPopupLayout;        // 根布局
    private PopupWindow candPopupWindow;        // 全候选窗口
    private LinearLayout gifLayout;
    private FrameLayout keyboardContainer = null;
    private PopupWindow gifPopupWindow = null;
    private ScalableGifView gifView = null;     // gif图形表情
    private boolean gifPaused = false;
    private ScrollGridView multiCandGrid = null;
    private FrameLayout.LayoutParams multiCandParams = null;
    private HorizontalScrollGridView secondCandGrid = null;
    private FrameLayout.LayoutParams secondCandParams = null;
    private ScrollGridView keyboardGrid = null;
    private FrameLayout.LayoutParams keyboardGridParams = null;
    private FrameLayout candidateContainer = null;
    private HorizontalScrollGridView mainCandGrid = null;   // 主候选条横向滚动的
    private PopupWindow cloudCandWindow = null;
    private FrameLayout.LayoutParams mainCandParams = null;
    private FrameLayout symbolContainer = null;
    private HorizontalScrollGridView symbolGrid = null;
    private FrameLayout.LayoutParams symbolGridParams = null;
    private ScrollGridView symbolScrollGrid = null;
    private FrameLayout.LayoutParams symbolFrameParams = null;
    private HorizontalScrollGridView bottomCandGrid = null;
    private FrameLayout.LayoutParams bottomCandParams = null;
    private Context context = null;
    /**
     * Name of the gif item last loaded into gifView. onTouchMove resets it so the next
     * prepareDynamic loads again even for the same item.
     */
    private String currentImagePath = "";
    private AccessibilityFeedbackManager accessibilityManager = null;
    private KeyboardHeightSlider floatingPanel = null;
    private FrameLayout floatingContainer = null;
    private PopupWindow floatingWindow = null;
    private FrameLayout.LayoutParams floatingParams = null;
    private HomeKeyWatcher homeKeyWatcher = null;
    /**
     * Set when the composition window is shown empty or dismissed while holding content. While
     * set, showCandidates does nothing, and the next addControl on a showing window makes the view
     * visible, rebinds its context, forces refreshComposePopup and clears the flag.
     */
    private boolean candidateShowPending = false;
    /**
     * Set by the controller once a panel switch has updated every view.
     */
    private boolean panelReady = false;
    /**
     * True while a password field's symbol panel shows the number pad in the candidate area.
     */
    private boolean symbolKeyboardActive = false;
    /**
     * Last controller passed to showCandidate. hideSymbolPanel shows it again, and
     * showSymbolCandidates, detachPanel and the handwriting panel read its bounds and height, so
     * those paths need showCandidate to have run first.
     */
    CandidateController currentCand = null;

    // 关闭符号面板时的复位处理
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        // Attached to symbolWindow both in init and in showSymbolPanel's rebuild, so this reset
        // runs on every dismissal of the symbol popup, including hideSymbolPanel's.
        @Override
        public void onDismiss() {
            symbolPanel.refreshSymbolPanel();
            // The clipboard resume, the container resize and the panel-closed event happen only
            // when the voice board is not up. The accessibility announcement and the alpha and
            // page-size resets below happen in every case.
            if (!VoiceInputManager.create(skinComponents).isVoiceBoardShowing()) {
                skinComponents.getClipboard().resume();
                // For type 34, showSymbolPanel fixed keyboardContainer to the popup's size through
                // setCursorPosition. removePanel(null) sizes it back from currentKeyboard's
                // offsets.
                if (currentKeyboard.getKeyboardType() == 34) {
                    removePanel(null);
                }
                EventBus.getDefault().post(new ResultEvent(symbolWindow, false));
            }

            if (skinComponents.getAccessibilityHelper() != null) {
                skinComponents.getAccessibilityHelper().speak(context.getString(R.string.closesymbol));
            }

            // 浮动键盘，关闭符号面板后，复位
            if (FloatingKeyboardController.isFloatingActive()) {
                // showSymbolPanel raised the first-choice view to alpha 255. This puts back the
                // floating keyboard's alpha.
                setMaxCount(FloatingKeyboardController.getAlphaValue());
            }
            EventBus.getDefault().post(new PageSize(PageSize.defaultWidth, PageSize.defaultScale));
        }
    };

    /**
     * Raised by onHardKeyboardChanged and consumed once by applyHardKeyboardChange, which clears
     * it before doing any work.
     */
    private boolean hardKeyboardChanged = false;
    /**
     * When true, the next refreshComposePopup dismisses the composition window and shows it again
     * at a freshly computed spot, instead of updating it in place. showSymbolPanel() sets it, and
     * the paths that show the window clear it.
     */
    private boolean pendingCandUpdate = false;
    private boolean isHardKeyboard = false;            //硬键盘
    /**
     * Read from the settings when the object is built and afterwards changed only by
     * setHandwriteOn, which also writes the setting.
     */
    private boolean handwriteOn = SettingsManager.getInstance().isKeyboardHandwriting();
    /**
     * Retries made by scheduleHandwriteRetry. onSkinChanged resets it before the first one, and
     * rescheduling stops once it passes 30.
     */
    private int retryCount = 0;
    /**
     * Built by detachPanel: it starts at 0,0, is as wide as the keyboard and reaches the
     * keyboard's bottom plus the candidate height.
     */
    private Rect hwPanelRect = null;
    private FloatRect hwKeyboardBounds = null;
    /**
     * Scratch array reused by refreshComposePopup for the composition window's anchor.
     */
    int[] loc = new int[2];

    /**
     * 设置数据层组件引用
     *
     * @param skinComponents 皮肤服务组件
     */
    public void setSkinComponents(SkinComponents skinComponents) {
        // Must be called before init, because init reads the balloon, toolbar, input view, action
        // bar and accessibility helpers from these components.
        this.skinComponents = skinComponents;
    }

    /**
     * Builds every view and popup once and returns true. The context must be the input-method
     * service itself, since it is cast to QQPYInputMethodService below.
     */
    public boolean init(Context context_) {
        context = context_;

        mainCandidateView = new Candidate1View(context_);
        mainCandidateView.setOneHandAlpha(FloatingKeyboardController.getAlphaValue());

        // 生成容器 FrameLayout
        candidateContainer = new FrameLayout(context);

        mainCandGrid = new HorizontalScrollGridView(context);

        EmojiMultiplierBalloon balloonHint = skinComponents.getBalloonDisplay();
        if (balloonHint != null) {
            mainCandGrid.setEmojiBalloonHint(balloonHint);
        }
        mainCandGrid.setHorizontalScrollBarEnabled(false);
        mainCandGrid.setHorizontalFadingEdgeEnabled(true);
        mainCandGrid.setFadingEdgeLength(20);

        compositionView = new ComposeView(context_);

        inflater = LayoutInflater.from(context_);
        toolbarView = (ToolbarViewNew) inflater.inflate(R.layout.toolbar_action_view_layout, candidateContainer,
                false);
        toolbarView.init(skinComponents); // 建立数据引用

        // ---------------------- 容器 FrameLayout addview -----------------------------------
        candidateContainer.addView(mainCandidateView);//首选条 （处于最下方）
        candidateContainer.addView(toolbarView);      //toolbar （处于中间）
        candidateContainer.addView(mainCandGrid);     //（处于最上方）

        // compositionWindow is null on a first init. On a repeated init a window that is still
        // showing sets candidateShowPending before being replaced.
        if (compositionWindow != null) {

            if (compositionWindow.isShowing()) {
                flagCandidateShown();
            }
        }

        // The window wraps its content. addControl and refreshComposePopup later set its height
        // from the measured composition view.
        compositionWindow = new PopupWindow(compositionView);//候选浮窗
        compositionWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        auxPanel = new PanelCtrlView(context_);

        // The same context doubles as the service. Its inflater builds inputView, and its
        // resources give the orientation for several checks.
        inputService = (QQPYInputMethodService) context_;

        keyboardGrid = new ScrollGridView(this.context);
        keyboardGrid.setVerticalScrollBarEnabled(false);
        keyboardContainer = new FrameLayout(this.context);
        keyboardView = new SkinKeyboardView(context_);
        keyboardView.setOneHandAlpha(FloatingKeyboardController.getAlphaValue());

        keyboardContainer.addView(keyboardView);
        keyboardContainer.setContentDescription(this.context.getString(R.string.default_null));
        symbolPanel = new SymbolView(this.context);
        symbolContainer = new FrameLayout(this.context);
        // With splitting off, a multi-touch gesture in the symbol container goes to one child
        // only.
        symbolContainer.setMotionEventSplittingEnabled(false);
        symbolGrid = new HorizontalScrollGridView(this.context);
        symbolGrid.setHorizontalScrollBarEnabled(false);
        symbolGrid.setHorizontalFadingEdgeEnabled(true);
        symbolGrid.setFadingEdgeLength(20);
        bottomCandGrid = new HorizontalScrollGridView(this.context);
        bottomCandGrid.setHorizontalScrollBarEnabled(false);
        bottomCandGrid.setHorizontalFadingEdgeEnabled(true);
        bottomCandGrid.setFadingEdgeLength(20);

        symbolScrollGrid = (ScrollGridView) inflater.inflate(R.layout.customscrollview, null);
        // Clipping disabled lets the popup extend past the screen edges. The transparent
        // background keeps it from drawing a frame of its own.
        symbolWindow = new PopupWindow(symbolContainer);
        symbolWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        symbolWindow.setBackgroundDrawable(new ColorDrawable(0));
        symbolWindow.setClippingEnabled(false);
        symbolWindow.setOnDismissListener(dismissListener);
        // Later children draw above earlier ones. symbolGrid therefore lies over symbolScrollGrid,
        // and both lie over symbolPanel.
        symbolContainer.addView(symbolPanel);
        symbolContainer.addView(symbolScrollGrid);
        symbolContainer.addView(symbolGrid);
        leftCandidateView = new Candidate1View(this.context);
        rightCandidateView = new Candidate1View(this.context);

        multiCandGrid = (ScrollGridView) inflater.inflate(R.layout.customscrollview, null);

        secondCandGrid = new HorizontalScrollGridView(this.context);
        secondCandGrid.setHorizontalScrollBarEnabled(false);

        candPopupLayout = new FrameLayout(this.context);

        // The full-candidate popup. showExtendedCandidates builds an identical one if
        // dismissCandidatePopup has nulled this field.
        candPopupWindow = new PopupWindow(candPopupLayout);
        candPopupWindow.setClippingEnabled(false);
        candPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        UiUtils.setPopupWindowSystemOverlay(candPopupWindow);
        candPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // showExtendedCandidates shrinks keyboardContainer for type 34 through setCursorPosition.
        // Closing the popup gives the container its normal size back.
        candPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (currentKeyboard != null && currentKeyboard.getKeyboardType() == 34) {
                    removePanel(null);
                }
            }

        });
        candPopupLayout.addView(leftCandidateView);
        candPopupLayout.addView(multiCandGrid);
        candPopupLayout.addView(rightCandidateView);
        candPopupLayout.addView(secondCandGrid);

        // Each grid gets one params object that the show methods change and reattach on every
        // call. A margin a call does not overwrite keeps its earlier value. Only mainCandParams is
        // bottom-anchored.
        mainCandParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
        keyboardGridParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        multiCandParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        secondCandParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        symbolFrameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        symbolGridParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        bottomCandParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        // The candidate and keyboard containers built above become the two halves of the inflated
        // input view.
        inputView = (InputView) inputService.getLayoutInflater().inflate(R.layout.inputview, null);
        inputView.setKeyboardView(keyboardContainer);
        inputView.setCandidateView(candidateContainer);
        inputView.setParams(skinComponents);
        inputView.setOneHandAlpha(FloatingKeyboardController.getAlphaValue());

        // The translation bar sits above the candidate bar and shows while the translator is on.
        TranslateManager.getInstance().createView(inflater, candidateContainer, skinComponents);
        TranslateManager.getInstance().setHandler(translateHandler);
        View translateBar = TranslateManager.getInstance().getLayout();
        // The translation bar's visibility follows the translator state at init. Adding it at
        // index 0 puts it ahead of the other children of the candidate-keyboard panel.
        translateBar.setVisibility(DefaultInputController.isTranslatorActive() ? View.VISIBLE : View.GONE);
        ((ViewGroup) inputView.findViewById(R.id.candkeyboradpanel)).addView(translateBar, 0);

        // The action bar stays hidden until one of its items is shown through showView.
        actionbarView = (KeyboardActionbarViewGroup) inputView.findViewById(R.id.exp_search_panel);
        actionbarView.setVisibility(View.GONE);
        actionbarView.setSkinComponents(skinComponents);

        toolItem = new ToolItem();
        toolItem.attach(skinComponents, actionbarView);

        // The clipboard strip starts only when the setting is on and the privacy agreement has
        // been given.
        if (SettingsManager.getInstance().isClipboardEnabled() && PrivacyStateUtils.isPrivacyAgreed(inputService)) {
            // 初始化剪贴板
            skinComponents.getAnimator().initClipboard(true);
        }

        // updateKeyboard needs the accessibility helper and the views built above, so it runs
        // last.
        if (Build.VERSION.SDK_INT >= 14) {
            updateKeyboard();
        }
        VoiceManager.getInstance().bindView(skinComponents);
        return true;
    }

    /**
     * A translation result (message 2) becomes the editor's composing text; the bar's OK button
     * finishes it.
     */
    private final Handler translateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // A message with what == 2 carries a String. The 1 puts the cursor after the new
                // composing text, as InputConnection.setComposingText defines.
                skinComponents.getInputController().getInputConnection().setComposingText((String) msg.obj, 1);
            }
        }
    };

    /**
     * Only closes a popup that the search item has open. Nothing else is reset here.
     */
    @Override
    public void onReset() {
        ExpSearchPanel panel = searchActionItem;
        if (panel != null) {
            panel.dismissPopup();
        }
    }

    /**
     * Builds each handwriting view the first time its mode is asked for, then reuses it.
     * updateHandwriteMode then reloads brushes when needed and applies the settings to the view of
     * that mode.
     */
    @Override
    public void setMode(int mode) {
        if (mode == HWView.MODE_PEN) {
            if (penView == null) {
                penView = new HwModeIndicator(context, skinComponents);
                // accessibilityManager is set by updateKeyboard during init, so the pen mode needs
                // init to have run.
                if (accessibilityManager.getToolbarProvider() != null) {
                    penView.setHover(accessibilityManager.getToolbarProvider());
                }
            }

        } else if (mode == HWView.MODE_PANEL) {
            if (handwritePanel == null) {
                handwritePanel = new HWView(context, skinComponents);
            }

        } else if (mode == HWView.MODE_TOUCH) {
            if (handwriteView == null) {
                handwriteView = new HandwriteTouchView(context, skinComponents);
                handwriteView.setId(12345);

                handwriteView.setParams(skinComponents);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The touch view takes the same vertical span as the candidate-keyboard panel,
                // covering both the candidate bar and the keyboard.
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.candkeyboradpanel);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.candkeyboradpanel);
                inputView.addView(handwriteView, lp);
            }
        }

        updateHandwriteMode(mode);
    }

    /**
     * Returns the action bar's height while it holds any item and 0 otherwise. onResume and
     * prepareDynamic add it as an extra vertical offset.
     */
    @Override
    public int getState() {
        if (actionbarView != null && actionbarView.getChildCount() > 0) {
            return actionbarView.getHeight();
        }
        return 0;
    }

    /**
     * Does nothing without an action bar. The tool item is built on demand, told whether the blink
     * state shows, then added or removed.
     */
    @Override
    public void setFlags(boolean shows, boolean isBinkShowing) {
        if (actionbarView == null) {
            return;
        }
        if (toolItem == null) {
            toolItem = new ToolItem();
        }
        toolItem.setBinkShowing(isBinkShowing);
        if (shows) {
            actionbarView.showView(toolItem);
        } else {
            actionbarView.hideView(toolItem);
        }
    }

    /**
     * Updates the search item's text before showing or hiding it, so a hidden item still keeps the
     * latest text.
     */
    @Override
    public void setHintText(boolean shows, CharSequence text) {
        if (actionbarView == null) {
            return;
        }
        if (searchActionItem == null) {
            searchActionItem = new ExpSearchPanel();
        }

        searchActionItem.setSearchText(text);
        if (shows) {
            actionbarView.showView(searchActionItem);
        } else {
            actionbarView.hideView(searchActionItem);
        }
    }

    /**
     * Needs init to have run, since actionbarView is dereferenced without a check.
     */
    public void applyEditorInfo(EditorInfo editorInfo) {
        actionbarView.setEditorInfo(editorInfo);
    }

    /**
     * False until the chat-bubble item has been created, then whatever its panel reports.
     */
    @Override
    public boolean isKeyboardShown() {
        return chatBubbleItem == null ? false : chatBubbleItem.isPanelShowing();
    }

    /**
     * Toggles the chat-bubble item. showSymbolPanel() then only marks the composition window for a
     * fresh show, and onResume moves a showing symbol window below the changed action bar.
     */
    @Override
    public void setCandidateVisible(boolean shows) {
        if (chatBubbleItem == null) {
            chatBubbleItem = new ChatBubbleActionBarController();
        }

        if (shows) {
            actionbarView.showView(chatBubbleItem);
        } else {
            actionbarView.hideView(chatBubbleItem);
        }
        showSymbolPanel();
        onResume();
    }

    /**
     * Drives the picture-search item from the query. Without network everything is cleared. A new
     * query first shows cached data, unless suppressed or already showing, then asks the server.
     * The server's result, after template replacement, shows or hides the item.
     */
    @Override
    public void setTextVisible(boolean shows, final String query) {
        if (actionbarView == null) {
            return;
        }
        if (crazyDouTuItem == null) {
            crazyDouTuItem = new CrazyDoutuPanel();
        }
        // 检查网络
        if (!DictConfigClient.isNetworkAvailable(context)) {
            // Without network the item, query and cache url are all cleared, even when shows is
            // true.
            clearExpSearch();
            return;
        }
        if (shows) {
            // 同一query，不处理
            if (!TextUtils.isEmpty(currentExpQuery) && currentExpQuery.equals(query)) {
                // The same non-empty query as last time sends no second request. An empty
                // currentExpQuery never matches.
                return;
            }
            currentExpQuery = query;
            // 先展示缓存
            if (!crazyDouTuSuppressed && !isExpSearchActive()) {
                // The cached preview is skipped while suppressed or already showing, so an active
                // panel is not replaced by cached data.
                crazyDouTuItem.setActionUrl(query, true);
                ExpCrazyDouTuData data = CrazyDouTuCache.getInstance(context).buildData(query);
                actionbarView.showView(crazyDouTuItem);
                crazyDouTuItem.bindCrazyData(data, false);
            }
            // 请求服务端
            crazyDouTuItem.setActionUrl(query, false);
            // The network result comes back through the parser below. parseResult runs before
            // onResult.
            CrazyDouTuCache.getInstance(context).search(query, new JsonDataParser<ExpCrazyDouTuData>() {

                // Walks data.items once and records the index and template of each type-6 item
                // whose expItemId has a local template. It stops once as many matches as templates
                // have been found. Example: items [type 1, type 6 id a, type 6 id b] with
                // templates {a} gives one replacement at index 1, and the loop ends there.
                @Override
                public ExpCrazyDouTuData parseResult(ExpCrazyDouTuData data) throws AppException {
                    // 用本地模板替换类型为6的条目
                    if (data != null && CollectionUtils.isNotEmpty(data.items)) {
                        // The template map comes from the query captured by this callback, not
                        // from currentExpQuery, which may have changed since.
                        Map<String, ExpItem> templates =
                                CrazyDouTuCache.getInstance(CandidateInputController.this.context).buildItemMap(query);
                        if (CollectionUtils.isNotEmpty(templates)) {
                            // Counts down on each match. Reaching zero ends the walk, because no
                            // further template could apply.
                            int remaining = CollectionUtils.size(templates);
                            List<Pair<Integer, ExpItem>> replacements = new ArrayList<>();
                            int index = 0;
                            for (ExpItem item : data.items) {
                                if (item.expType == 6) {
                                    ExpItem template = templates.get(item.expItemId);
                                    if (template != null) {
                                        remaining--;
                                        replacements.add(Pair.create(Integer.valueOf(index), template));
                                    }
                                }
                                if (remaining == 0) {
                                    break;
                                }
                                index++;
                            }
                            // Replacements are applied after the loop, so the list is not changed
                            // while the for-each iterator walks it.
                            if (CollectionUtils.isNotEmpty(replacements)) {
                                for (Pair<Integer, ExpItem> pair : replacements) {
                                    data.items.set(pair.first, pair.second);
                                }
                            }
                        }
                    }
                    return super.parseResult(data);
                }

                @Override
                public void onResult(ExpCrazyDouTuData data) {
                    super.onResult(data);
                    // A result is shown only if the query is still set and input is active.
                    // Otherwise it hides the item and sets crazyDouTuSuppressed, which stops
                    // cached previews until a later success or hide.
                    if (data != null && CollectionUtils.isNotEmpty(data.items) && !TextUtils.isEmpty(currentExpQuery)
                            && ImeSkinController.inputActive) {
                        crazyDouTuSuppressed = false;
                        actionbarView.showView(crazyDouTuItem);
                        crazyDouTuItem.bindCrazyData(data, true);
                    } else {
                        actionbarView.hideView(crazyDouTuItem);
                        crazyDouTuSuppressed = true;
                    }
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    // A cancelled request, for example one stopped by cancelExpSearch, leaves the
                    // item as it is. Other errors hide it but, unlike an empty result, do not set
                    // the suppression flag.
                    if (e != null && e.type == AppException.ErrorType.CANCEL) {
                        return;
                    }
                    actionbarView.hideView(crazyDouTuItem);
                }
            });
        } else {
            // Hiding also clears the suppression, so the next query gets its cached preview again.
            clearExpSearch();
            crazyDouTuSuppressed = false;
        }
    }

    /**
     * Asks the item whether its panel shows, through isPanelShowing. isCrazyDouTuShowing below
     * asks a different method, isShowingPanel.
     */
    public boolean isExpSearchActive() {
        return crazyDouTuItem != null && crazyDouTuItem.isPanelShowing();
    }

    @Override
    public boolean isCrazyDouTuShowing() {
        return crazyDouTuItem != null && crazyDouTuItem.isShowingPanel();
    }

    /**
     * Needs crazyDouTuItem and actionbarView to exist. setTextVisible creates the item before it
     * can reach here, and hideToolbar checks it first. It also marks the composition window for a
     * fresh show.
     */
    private void clearExpSearch() {
        if (context != null) {
            CrazyDouTuCache.getInstance(context).clearLastSearchUrl();
        }
        currentExpQuery = "";
        crazyDouTuItem.setActionUrl("", false);
        actionbarView.hideView(crazyDouTuItem);
        showSymbolPanel();
    }

    @Override
    public void cancelExpSearch() {
        // Cancels requests tagged with a url built from currentExpQuery, then hides through
        // setTextVisible(false, ""), which also clears the suppression flag.
        if (!(TextUtils.isEmpty(currentExpQuery))) {
            String crazyUrl = "https://api.ime.example/api/chatpic/tpl_search?text=" + currentExpQuery;
            RequestManager.getInstance().cancelByTag(crazyUrl);
        }
        if (context != null) {
            CrazyDouTuCache.getInstance(context).clearLastSearchUrl();
        }
        setTextVisible(false, "");
    }

    /**
     * The category is applied on every call. Hiding also empties currentEmojiQuery, so the next
     * setEmojiQuery always sends a request, even for the same text.
     */
    @Override
    public void setEmojiModeActive(boolean shows, int category) {
        if (emojiModeItem == null) {
            emojiModeItem = new EmojiModeBar();
        }
        emojiModeItem.setMode(category);
        if (shows) {
            actionbarView.showView(emojiModeItem);
            emojiModeItem.refresh();
        } else {
            currentEmojiQuery = "";
            actionbarView.hideView(emojiModeItem);
        }
    }

    /**
     * Ignored unless the emoji item is in emoji mode. The previous query's request is cancelled
     * first. An empty query clears the item's data and sends nothing.
     */
    public void setEmojiQuery(final String query) {
        if (!isEmojiModeActive()) {
            return;
        }
        if (!TextUtils.isEmpty(currentEmojiQuery) && currentEmojiQuery.equals(query)) {
            return;
        }
        EmojiModeRepository.cancel(currentEmojiQuery);
        if (TextUtils.isEmpty(query)) {
            currentEmojiQuery = "";
            emojiModeItem.setEmojiBean((EmojiModeBean) null);
            return;
        }
        currentEmojiQuery = query;
        EmojiModeRepository.request(context, query, new JsonDataParser<EmojiModeBean>() {

            // Builds the single "text" parameter from the query.
            @Override
            public List<KeyValue> getParams() {
                String encodedQuery = "";
                // Pipe characters are removed, then the text is URL-encoded as UTF-8. For editors
                // that ExpressionInputController flags, EmojiManager.convertSoftbankChars converts
                // the query first. Any failure sends an empty text.
                if (!TextUtils.isEmpty(query)) {
                    try {
                        encodedQuery =
                                URLEncoder.encode((ExpressionInputController.isWeixinEditor()
                                        ? EmojiManager.convertSoftbankChars(query) : query)
                                        .replaceAll("\\|", ""), "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        encodedQuery = "";
                    }
                }
                List<KeyValue> paramsList = new ArrayList<>();
                paramsList.add(new KeyValue("text", encodedQuery));
                return paramsList;
            }

            @Override
            public void onResult(EmojiModeBean data) {
                super.onResult(data);
                // Results that arrive after emoji mode ended are dropped. The result is not
                // checked against currentEmojiQuery.
                if (data != null && isEmojiModeActive()) {
                    emojiModeItem.setEmojiBean(data);
                }
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
            }
        });
    }

    @Override
    public boolean isEmojiModeActive() {
        if (emojiModeItem != null) {
            return emojiModeItem.isEmojiMode();
        }
        return false;
    }

    @Override
    public boolean isShowing() {
        if (emojiModeItem != null) {
            return emojiModeItem.isPanelShowing();
        }
        return false;
    }

    /**
     * Moves a showing symbol window below the candidate container. The work is posted so that it
     * reads heights after the current layout pass. Passing -1 for width and height to
     * PopupWindow.update keeps the window's size.
     */
    @Override
    public void onResume() {
        if (symbolWindow != null && symbolWindow.isShowing()) {
            if (candidateContainer == null) {
                return;
            }
            candidateContainer.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    computeWindowLocation(location);
                    // Floating keyboard: the window follows the candidate client's origin plus the
                    // container height. Example for a type other than 34: origin y 300, container
                    // 120, action bar 0 and skin scale 2 give y = 300 + 120 + 0 - 2 = 418.
                    if (FloatingKeyboardController.isFloatingActive()) {
                        if (currentKeyboard.getKeyboardType() == 34) {
                            symbolWindow.update(skinComponents.getCandidateClient().getWindowPosition().x,
                                    skinComponents.getCandidateClient().getWindowPosition().y + candidateContainer.getHeight(),
                                    -1, -1);
                        } else {
                            int topOffset = (int) SkinManager.getInstance().getSkinScale();
                            symbolWindow.update(skinComponents.getCandidateClient().getWindowPosition().x,
                                    skinComponents.getCandidateClient().getWindowPosition().y + candidateContainer.getHeight()
                                            + getState() - topOffset, -1, -1);
                        }
                    } else {
                        // Docked: computeWindowLocation already includes the skin-scale shift, so
                        // only the container height is added.
                        symbolWindow.update(location[0], location[1] + candidateContainer.getHeight(), -1, -1);
                    }
                }
            });
        }
    }

    /**
     * Only notifies the search item of a state change.
     */
    @Override
    public void hideKeyboard() {
        if (searchActionItem != null) {
            searchActionItem.onStateChanged();
        }
    }

    @Override
    public void setStatusText(final String text) {
        if (searchActionItem != null) {
            searchActionItem.setSearchBarText(text);
        }
    }

    public void hideSearchPanel() {
        if (searchActionItem != null) {
            searchActionItem.hidePanel();
        }
    }

    /**
     * Sets candidateShowPending only when the composition window holds content. It is called just
     * before the window is dismissed or replaced.
     */
    private void flagCandidateShown() {
        if (compositionWindow == null || compositionWindow.getContentView() == null) {
            return;
        }
        candidateShowPending = true;
    }

    @Override
    public InputView getInputView() {
        return inputView;
    }

    /**
     * Initialises the accessibility helper when it has no keyboard provider yet, then hands each
     * provider that exists to the views that use it. It also sets accessibilityManager, which many
     * later methods dereference.
     */
    @Override
    public void updateKeyboard() {
        accessibilityManager = skinComponents.getAccessibilityHelper();
        if (accessibilityManager.getKeyboardProvider() == null) {
            accessibilityManager.init(context);
        }
        if (accessibilityManager.getKeyboardProvider() != null) {
            keyboardView.setAccessibilityProvider(accessibilityManager.getKeyboardProvider());
        }
        if (accessibilityManager.getKeyboardProvider() != null) {
            keyboardGrid.setAccessibilityProvider(accessibilityManager.getKeyboardProvider());
        }
        if (accessibilityManager.getCandidateProvider() != null) {
            mainCandidateView.setAccessibilityProvider(accessibilityManager.getCandidateProvider());
        }
        if (accessibilityManager.getCandidateProvider() != null) {
            mainCandGrid.setAccessibilityProvider(accessibilityManager.getCandidateProvider());
        }
        if (accessibilityManager.getToolbarProvider() != null && penView != null) {
            penView.setHover(accessibilityManager.getToolbarProvider());
        }

    }

    /**
     * keyboardGrid is added to the container only once, since adding a view that already has a
     * parent throws, and then shown.
     */
    @Override
    public void updateCandidateView() {
        if (keyboardContainer.indexOfChild(keyboardGrid) == -1) {
            keyboardContainer.addView(keyboardGrid);
        }
        keyboardGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Hides keyboardGrid without detaching it, so updateCandidateView can show it again.
     */
    @Override
    public void updateToolbar() {
        if (keyboardContainer.indexOfChild(keyboardGrid) != -1) {
            keyboardGrid.setVisibility(View.GONE);
        }
    }

    /**
     * The same add-once pattern as updateCandidateView, for the bottom candidate grid.
     */
    @Override
    public void updateLayout() {
        if (keyboardContainer.indexOfChild(bottomCandGrid) == -1) {
            keyboardContainer.addView(bottomCandGrid);
        }
        bottomCandGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTouchDown() {
        if (keyboardContainer.indexOfChild(bottomCandGrid) != -1) {
            bottomCandGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up a full-window popup that does not take touches, for playing an egg gif over the
     * keyboard. The popup and a home-key watcher are created together on first use, and pressing
     * home tears both down through onTouchMove. The gif is reloaded only when the item name
     * changes.
     */
    @Override
    public void prepareDynamic(FloatRect bounds, EggPeriod gifItem, SkinComponents components) {
        Rect rect = new Rect();
        keyboardView.getWindowVisibleDisplayFrame(rect);
        if (gifPopupWindow == null) {
            gifView = new ScalableGifView(context);
            gifLayout = new LinearLayout(context);
            gifLayout.measure(rect.width(), rect.height());
            gifLayout.addView(gifView);
            gifPopupWindow = new PopupWindow(gifLayout);
            gifPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            gifPopupWindow.setTouchable(false);
            gifPopupWindow.setWidth(rect.width());
            gifPopupWindow.setHeight(rect.height());
            homeKeyWatcher = new HomeKeyWatcher(context);
            homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
                @Override
                public void onHomePressed() {
                    onTouchMove();
                }

                @Override
                public void onHomeLongPressed() {
                    onTouchMove();
                }
            });
            homeKeyWatcher.startWatch();
        }
        // currentImagePath starts as "" and onTouchMove resets it, so the first call after
        // creation or teardown always loads.
        if (!currentImagePath.equals(gifItem.getName())) {
            loadGif(gifItem);
            currentImagePath = gifItem.getName();
        }
        gifView.setRect(bounds);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) bounds.width, (int) bounds.height);
        int paddingLeft = inputView.getPaddingLeft();
        // The gif's top in window coordinates: window height minus input-view height, plus the
        // first-choice view and action bar heights. Example: frame 2000, input view 800, candidate
        // 100 and action bar 0 give 1300.
        int top = rect.height() - inputView.getHeight() + mainCandidateView.getHeight() + getState();
        // On the floating keyboard the top is measured inside the input view instead: its top
        // padding plus the candidate height.
        if (FloatingKeyboardController.isFloatingActive()) {
            top = inputView.getPaddingTop() + mainCandidateView.getHeight();
        }
        gifView.setLeftValue(paddingLeft);
        gifView.setTopValue(top);
        float left = paddingLeft;
        int leftMargin = (int) (bounds.x + left);
        float topValue = top;
        // The margins place the view at bounds inside the full-window layout. Continuing the
        // example with bounds.y 50 gives a top margin of 1350, and the bottom margin is what is
        // left of the frame height.
        params.setMargins(leftMargin, (int) (bounds.y + topValue), (int) (rect.width() - (left + bounds.x + bounds.width)),
                (int) (rect.height() - (topValue + bounds.y + bounds.height)));
        gifView.setLayoutParams(params);
    }

    /**
     * A missing resource path leaves gifView with its earlier content. Errors while opening the
     * file are printed and otherwise ignored.
     */
    private void loadGif(EggPeriod gifItem) {
        String path = EasterManager.getInstance().getResourcePath(gifItem.getName());
        if (path == null) {
            return;
        }
        try {
            if (gifPaused) {
                gifView.showPlaceholder();
            } else {
                FileInputStream stream = new FileInputStream(path);
                gifView.setGifImage(stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until prepareDynamic has created the popup. A hidden popup is shown anchored at
     * x 0 and y equal to the input-view height minus the frame height. A showing one only re-lays
     * out its content.
     */
    @Override
    public void onTouchUp() {
        Rect candctlRect = new Rect();
        keyboardView.getWindowVisibleDisplayFrame(candctlRect);
        PopupWindow gif = gifPopupWindow;
        if (gif == null) {
            return;
        }
        if (!gif.isShowing()) {
            showPopup(gifPopupWindow, inputView, Gravity.LEFT | Gravity.TOP, 0,
                    -candctlRect.height() + inputView.getHeight());
        } else {
            gifLayout.requestLayout();
        }
        if (gifView != null) {
            gifView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public float[] getTouchPoints() {
        return floatValues;
    }

    @Override
    public void setTouchPoints(float[] points) {
        this.floatValues = points;
    }

    /**
     * Tears the gif down: stops the home watcher, releases gifView, dismisses and drops the popup,
     * and clears currentImagePath. The next prepareDynamic then rebuilds everything.
     */
    @Override
    public void onTouchMove() {
        if (homeKeyWatcher != null && homeKeyWatcher.isWatching()) {
            homeKeyWatcher.stopWatch();
        }

        if (gifPopupWindow != null) {
            currentImagePath = "";
            gifView.release();
            if (gifPopupWindow.isShowing()) {
                gifPopupWindow.dismiss();
            }
            gifPopupWindow = null;
        }
    }

    /**
     * Hides the gif without releasing it, so onTouchUp can show it again.
     */
    @Override
    public void onTouchCancel() {
        if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
            gifView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public HorizontalScrollGridView getHorizontalGrid() {
        return mainCandGrid;
    }

    /**
     * Clears the drawn state of every view this class owns. Each view is null-checked, so this
     * also works before init.
     */
    @Override
    public void resetCandidateViews() {
        if (keyboardView != null) {
            keyboardView.clear();
        }

        if (mainCandGrid != null) {
            mainCandGrid.resetCanvas();
        }

        if (mainCandidateView != null) {
            mainCandidateView.resetQSCanvas();
        }

        if (leftCandidateView != null) {
            leftCandidateView.resetQSCanvas();
        }

        if (rightCandidateView != null) {
            rightCandidateView.resetQSCanvas();
        }

        if (multiCandGrid != null) {
            multiCandGrid.resetCanvas();
        }

        if (secondCandGrid != null) {
            secondCandGrid.resetCanvas();
        }

        if (keyboardGrid != null) {
            keyboardGrid.resetCanvas();
        }
        if (symbolPanel != null) {
            symbolPanel.reset();
        }

        if (symbolGrid != null) {
            symbolGrid.resetCanvas();
        }
        if (bottomCandGrid != null) {
            bottomCandGrid.resetCanvas();
        }
        if (symbolScrollGrid != null) {
            symbolScrollGrid.resetCanvas();
        }
        if (auxPanel != null) {
            auxPanel.clear();
        }

        if (compositionView != null) {
            compositionView.clearCanvas();
        }
    }

    /**
     * Records the new keyboard and tells KeyboardModeTracker whether it is type 12.
     */
    @Override
    public void addPanel(SkinPanelBase keyboard) {
        if (keyboardView != null) {
            keyboardView.setKeyboard(keyboard);
            this.currentKeyboard = keyboard;
            KeyboardModeTracker.getInstance().setNumberMode(this.currentKeyboard.getKeyboardType() == 12);
            inputView.setKeyboard(keyboard);
        }
        ViewGroup.LayoutParams layoutParams = keyboardContainer.getLayoutParams();
        // A fixed size from setCursorPosition or removePanel is kept only while the voice board
        // shows and the height is positive. Otherwise the container goes back to wrap_content.
        if (layoutParams == null || layoutParams.height <= 0
                || !VoiceInputManager.create(skinComponents).isVoiceBoardShowing()) {
            keyboardContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Fixes keyboardContainer to width by height, then re-places the composition window on the
     * next frame.
     */
    @Override
    public void setCursorPosition(int width, int height) {
        keyboardContainer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        postCompositionRefresh();
    }

    /**
     * Sizes keyboardContainer with getOffsetY as its width and getOffsetX as its height. With a
     * null panel it reads currentKeyboard, which must then be set.
     */
    @Override
    public void removePanel(SkinPanelBase panel) {
        if (panel != null) {
            keyboardContainer.setLayoutParams(
                    new FrameLayout.LayoutParams((int) panel.getOffsetY(), (int) panel.getOffsetX()));
        } else {
            keyboardContainer.setLayoutParams(new FrameLayout.LayoutParams((int) currentKeyboard.getOffsetY(),
                    (int) currentKeyboard.getOffsetX()));
        }
        postCompositionRefresh();
    }

    /**
     * Posted so it runs after the new container size has been laid out. It forces a composition
     * refresh only while the first-choice view is on screen, and prints and ignores any exception.
     */
    private void postCompositionRefresh() {
        mainCandidateView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isViewOnScreen(mainCandidateView)) {
                        refreshComposePopup(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True when the view is shown and its global visible rectangle overlaps the display rectangle
     * from the input controller. Example: a view at (0,1800)-(1080,1900) on a 1080 by 2000 display
     * overlaps, so this returns true.
     */
    public boolean isViewOnScreen(View view) {
        if (view == null) {
            return false;
        }
        if (!view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.intersect(new Rect(0, 0, skinComponents.getInputController().getDisplayWidth(),
                skinComponents.getInputController().getDisplayHeight()));
    }

    /**
     * Puts a number pad into mainCandGrid in place of the first-choice view and toolbar. With no
     * gridCtrl it builds a NumberPadCtrl styled from the panel's symbol control and sized to
     * currentCand's bounds. A gridCtrl passed in is shown at width and height 0.
     */
    public void showSymbolCandidates(SkinPanelBase panel, NumberPadCtrl gridCtrl) {
        int height;
        int width;
        if (gridCtrl == null) {
            gridCtrl = new NumberPadCtrl(null, skinComponents);
            // pnl_symbol is preferred, with the panel's first control as the fallback. Without a
            // SymbolPanelCtrl the method returns before changing any view.
            IQSCtrl ctrl = panel.findChildByName("pnl_symbol");
            if (ctrl == null) {
                ctrl = panel.getControlAt(0);
            }
            if (ctrl == null) {
                return;
            }
            if (!(ctrl instanceof SymbolPanelCtrl)) {
                return;
            }
            SymbolPanelCtrl symbolCtrl = (SymbolPanelCtrl) ctrl;
            IQSCtrl leftLine = symbolCtrl.findChildByName("symbol_left_line");
            IQSCtrl rightLine = symbolCtrl.findChildByName("symbol_right_line");
            GridCtrl grid = symbolCtrl.getGridCtrl();
            gridCtrl.setSubCtrls(leftLine, rightLine, null, null);
            gridCtrl.setStyleKey(grid.getStyleKey());
            // currentCand must have been set by showCandidate, because its bounds size the pad.
            height = (int) currentCand.getBounds().height;
            width = (int) currentCand.getBounds().width;
            gridCtrl.copyStyleFrom(currentCand.getBounds());
            gridCtrl.setViewHeight((float) height);
            gridCtrl.setViewWidth((float) width);
            gridCtrl.reflowRows();
        } else {
            height = 0;
            width = 0;
        }
        toolbarView.setVisibility(View.GONE);
        mainCandidateView.setVisibility(View.GONE);
        if (searchActionItem != null) {
            searchActionItem.hideContainer();
        }
        mainCandGrid.setVisibility(View.VISIBLE);
        skinComponents.getInputController().getInputService().setCandidatesVisible(true);
        mainCandGrid.setWidth(width);
        mainCandGrid.setHeight(height);
        mainCandGrid.setQSGridCtrl(gridCtrl);
        if (Build.VERSION.SDK_INT >= 14) {
            CandidateAccessibilityProvider provider = accessibilityManager.getCandidateProvider();
            if (provider != null) {
                provider.attachPanelControl(panel, gridCtrl, mainCandGrid);
            }
        }
        // Only the left and top margins are reset. The right margin set by showCandidate stays on
        // the shared params.
        FrameLayout.LayoutParams params = this.mainCandParams;
        params.leftMargin = 0;
        params.topMargin = 0;
        mainCandGrid.setLayoutParams(params);
        mainCandGrid.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainCandGrid.requestLayout();
        candidateContainer.invalidate();
    }

    @Override
    public CandidateController getCurrentCandidate() {
        return currentCand;
    }

    /**
     * Has two layouts. With candidates, the first-choice view stays and mainCandGrid takes the
     * candidate grid at its previous bounds. With none, the grid is cleared and hidden and the
     * toolbar is shown instead. Either way cand becomes currentCand and a showing emoji balloon is
     * cancelled.
     */
    @Override
    public void showCandidate(CandidateController cand) {
        this.currentCand = cand;
        if (mainCandidateView != null) {
            SkinComponents components;
            if (cand.getCandCount() > 0 && (components = skinComponents) != null && components.getInputController() != null) {
                // A single-row candidate keeps its grid as a child of control 0, adding it as a
                // unique control when that fails. On platform level 7 or lower, a multi-row
                // candidate has the grid taken out instead.
                if (!cand.isMultiRow()) {
                    if (!cand.addToChild(cand.getCtrl(0), cand.getCandGrid())) {
                        cand.addUniqueCtrl((IQSCtrl) cand.getCandGrid());
                    }
                } else if (Build.VERSION.SDK_INT <= 7 && !cand.removeFromChild(cand.getCtrl(0), cand.getCandGrid())) {
                    cand.removeCtrl(cand.getCandGrid());
                }
                hideSearchPanel();
                toolbarView.setVisibility(View.GONE);
                mainCandidateView.setVisibility(View.VISIBLE);
                mainCandGrid.setVisibility(View.VISIBLE);
                skinComponents.getInputController().getInputService().setCandidatesVisible(true);
                GridCtrl grid = cand.getCandGrid();
                if (grid != null) {
                    if (accessibilityManager != null && accessibilityManager.getCandidateProvider() != null
                            && accessibilityManager.getCandidateProvider() != null) {
                        accessibilityManager.getCandidateProvider().setCandidateController(cand);
                    }
                    // The grid's previous bounds become the margins and size of mainCandGrid. The
                    // bottom margin is zeroed because these params are bottom-anchored.
                    FloatRect bounds = grid.getPrevBounds();
                    mainCandParams.leftMargin = (int) bounds.x;
                    mainCandParams.topMargin = (int) bounds.y;
                    mainCandParams.rightMargin = grid.getRightMargin();
                    mainCandParams.bottomMargin = 0;
                    mainCandGrid.setWidth((int) bounds.width);
                    mainCandGrid.setHeight((int) bounds.height);
                    mainCandGrid.setLayoutParams(mainCandParams);
                    // The grid is detached from cand and its cells reset before mainCandGrid takes
                    // it.
                    cand.removeCtrl(grid);
                    grid.resetCells();
                    mainCandGrid.setQSGridCtrl(grid);
                    // A positive overflow width scrolls the grid to that offset. Otherwise
                    // setPageIndex with bit 0x1000000 scrolls mainCandGrid back to 0.
                    if (grid.getOverflowWidth() > 0) {
                        mainCandGrid.scrollTo(grid.getOverflowWidth(), 0);
                    } else {
                        setPageIndex(0x1000000);
                    }
                }
            } else {
                // With no candidates, the grid is emptied and finally left INVISIBLE, so it keeps
                // its space in the layout.
                mainCandGrid.setQSGridCtrl(null);
                mainCandGrid.setVisibility(View.GONE);
                if (accessibilityManager != null && accessibilityManager.getCandidateProvider() != null) {
                    accessibilityManager.getCandidateProvider().reset();
                }
                mainCandGrid.setVisibility(View.INVISIBLE);
                // While input is locked the toolbar stays hidden, and only the search item is
                // notified, through hideKeyboard.
                if (skinComponents.getInputController().isInputLocked()) {
                    hideKeyboard();
                } else {
                    toolbarView.refreshToolbarState();
                    toolbarView.setVisibility(View.VISIBLE);
                }
                // The toolbar is sized to the candidate grid's width plus the toolbar control's
                // left padding, scaled by the current width factor.
                GridCtrl grid = cand.getCandGrid();
                if (grid != null) {
                    FloatRect bounds = grid.getPrevBounds();
                    Rect padding = skinComponents.getSkinInfo().findControl("all_p_all_toolbar").getStyleRect();
                    int leftPadding;
                    if (padding != null) {
                        SettingsManager settings = SettingsManager.getInstance();
                        // The factor is the one-hand width for the current orientation when
                        // floating, else the adjusted width. Example: factor 0.8, padding.left 20
                        // and a grid 600 wide give a toolbar 616 wide.
                        float factor = FloatingKeyboardController.isFloatingActive()
                                ? inputService.getResources().getConfiguration().orientation
                                        == Configuration.ORIENTATION_PORTRAIT
                                        ? settings.getOneHandPortWidth() : settings.getOneHandLandWidth()
                                : settings.getAdjustWidthResize();
                        leftPadding = (int) (padding.left * factor);
                    } else {
                        leftPadding = 0;
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (bounds.width + leftPadding),
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
                    toolbarView.setLayoutParams(params);
                }
                mainCandidateView.setVisibility(View.VISIBLE);
                mainCandidateView.setCand(cand);
                mainCandidateView.invalidate();
                // Only the empty case fixes the container's height, to the candidate height. The
                // candidate case keeps whatever params the container already had.
                candidateContainer.setLayoutParams(
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) cand.getCandHeight()));
            }
            candidateContainer.invalidate();
            mainCandidateView.invalidate();
            EmojiMultiplierBalloon balloonHint = skinComponents.getBalloonDisplay();
            if (balloonHint != null && balloonHint.isPopupShowing()) {
                balloonHint.onCancel();
            }
        }
    }

    /**
     * Returns the inner SkinKeyboardView. getKeyboardView below returns its container, which also
     * holds keyboardGrid and bottomCandGrid.
     */
    @Override
    public View getPanelView() {
        return keyboardView;
    }

    @Override
    public View getKeyboardView() {
        return keyboardContainer;
    }

    @Override
    public View getCandidateView() {
        return candidateContainer;
    }

    @Override
    public View getStatusView() {
        return compositionView;
    }

    @Override
    public Candidate1View getFirstCandidateView() {
        return mainCandidateView;
    }

    @Override
    public HwModeIndicator getModeIndicator() {
        return penView;
    }

    @Override
    public View getOverlayView() {
        return candPopupLayout;
    }

    @Override
    public PopupWindow getCandidatePopup() {
        return candPopupWindow;
    }

    /**
     * Shows the full-candidate popup. Its left part is leftCandidateView with the vertical
     * multiCandGrid, its right part rightCandidateView with the horizontal secondCandGrid.
     * keepRight keeps the right part visible without rebinding its grid. With nothing to show the
     * popup is dismissed. Otherwise it is measured, then shown or resized, with separate placement
     * for floating, type 34 and other keyboards.
     */
    @Override
    public void showExtendedCandidates(CandidateController leftCand, boolean showLeft, CandidateController rightCand,
            boolean showRight, int offsetX, int offsetY, boolean keepRight) {
        // dismissCandidatePopup sets candPopupWindow to null once it has dismissed it, so the
        // first call after a dismissal builds the popup and all its views again here.
        if (candPopupWindow == null) {
            leftCandidateView = new Candidate1View(context);
            rightCandidateView = new Candidate1View(context);
            this.multiCandGrid = (ScrollGridView) LayoutInflater.from(context)
                    .inflate(R.layout.customscrollview, null);
            this.secondCandGrid = new HorizontalScrollGridView(context);
            this.secondCandGrid.setHorizontalScrollBarEnabled(false);
            candPopupLayout = new FrameLayout(context);
            candPopupWindow = new PopupWindow(candPopupLayout);
            candPopupWindow.setClippingEnabled(false);
            candPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            candPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            UiUtils.setPopupWindowSystemOverlay(candPopupWindow);
            candPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (currentKeyboard != null && currentKeyboard.getKeyboardType() == 34) {
                        removePanel(null);
                    }
                }
            });
            candPopupLayout.addView(leftCandidateView);
            candPopupLayout.addView(this.multiCandGrid);
            candPopupLayout.addView(rightCandidateView);
            candPopupLayout.addView(this.secondCandGrid);
        }
        // Providers are attached on every call because the views may have just been rebuilt.
        if (Build.VERSION.SDK_INT >= 14) {
            if (leftCandidateView != null) {
                leftCandidateView.setAccessibilityProvider(accessibilityManager.getCandListProvider());
            }
            if (multiCandGrid != null) {
                multiCandGrid.setAccessibilityProvider(accessibilityManager.getCandListProvider());
            }
            if (secondCandGrid != null) {
                secondCandGrid.setAccessibilityProvider(accessibilityManager.getCandListProvider());
            }
        }
        // leftCand must be non-null for the left part to show. A null leftCand hides it even when
        // showLeft is true.
        if (showLeft && leftCand != null) {
            leftCandidateView.setVisibility(View.VISIBLE);
            this.multiCandGrid.setVisibility(View.VISIBLE);
            IQSCtrl topLine = leftCand.findChildByName("multiCand_top_line");
            IQSCtrl bottomLine = leftCand.findChildByName("multiCand_bottom_line");
            IQSCtrl leftLine = leftCand.findChildByName("multiCand_left_line");
            IQSCtrl rightLine = leftCand.findChildByName("multiCand_right_line");
            leftCandidateView.setCand(leftCand);
            if (this.multiCandGrid != null) {
                GridCtrl grid = leftCand.getCandGrid();
                if (grid != null) {
                    FloatRect bounds = grid.getPrevBounds();
                    multiCandParams.leftMargin = (int) bounds.x;
                    multiCandParams.topMargin = (int) bounds.y;
                    // Adding 0.5 rounds the float size to the nearest pixel instead of truncating
                    // it: a width of 299.6 becomes 300.
                    this.multiCandGrid.setWidth((int) (bounds.width + 0.5F));
                    this.multiCandGrid.setHeight((int) (bounds.height + 0.5F));
                    this.multiCandGrid.setLayoutParams(multiCandParams);
                    leftCand.removeCtrl(grid);
                    grid.resetCells();
                    this.multiCandGrid.setQSGridCtrl(grid);
                    this.multiCandGrid.setQSCandCtrl(leftCand);
                    if (accessibilityManager != null && accessibilityManager.getCandListProvider() != null) {
                        accessibilityManager.getCandListProvider().setCandControls(leftCand);
                    }
                    // The four separator lines found above are handed to the grid, which takes
                    // over the drawing of the left panel's edges.
                    grid.setSubCtrls(leftLine, rightLine, topLine, bottomLine);
                }
                this.multiCandGrid.scrollTo(0, 0);
                this.multiCandGrid.invalidate();
            }
        } else {
            leftCandidateView.setVisibility(View.GONE);
            this.multiCandGrid.setVisibility(View.GONE);
            if (accessibilityManager != null && accessibilityManager.getCandListProvider() != null) {
                accessibilityManager.getCandListProvider().clearCandPanel();
            }
        }
        // rightCand is bound to its view even when its part stays hidden. A later keepRight call
        // then shows this latest binding.
        if (rightCand != null) {
            rightCandidateView.setCand(rightCand);
        }
        if (showRight && rightCand != null) {
            rightCandidateView.setVisibility(View.VISIBLE);
            this.secondCandGrid.setVisibility(View.VISIBLE);
            if (this.secondCandGrid != null) {
                GridCtrl grid = rightCand.getCandGrid();
                int scrollY;
                if (grid != null) {
                    FloatRect bounds = grid.getPrevBounds();
                    secondCandParams.leftMargin = (int) bounds.x;
                    secondCandParams.topMargin = (int) bounds.y;
                    this.secondCandGrid.setWidth((int) bounds.width);
                    this.secondCandGrid.setHeight((int) bounds.height);
                    this.secondCandGrid.setLayoutParams(secondCandParams);
                    rightCand.removeCtrl(grid);
                    grid.resetCells();
                    this.secondCandGrid.setQSGridCtrl(grid);
                    if (accessibilityManager != null && accessibilityManager.getCandListProvider() != null) {
                        accessibilityManager.getCandListProvider().setExpandControls(rightCand);
                    }
                    // The layout built here holds four children. With only three, secondCandGrid
                    // is missing from it and is added back.
                    if (candPopupLayout.getChildCount() == 3) {
                        candPopupLayout.addView(this.secondCandGrid);
                    }
                    // Scrolls horizontally, despite the variable name, so the focused cell is
                    // visible. Example: content 600 and cells 100 give 6 per page. Focus 8 gives
                    // 600 + (2 - 1) × 100 = 700, focus 12 gives 1200 - 100 = 1100, and focus below
                    // 6 stays at 0.
                    int focused = grid.indexOfFocused();
                    int cellWidth = grid.getTotalWidth();
                    int contentWidth = (int) grid.getContentWidth();
                    // The division needs getTotalWidth to be positive, and the page arithmetic
                    // below needs at least one cell per page.
                    int perPage = contentWidth / cellWidth;
                    if (focused < perPage) {
                        scrollY = 0;
                    } else {
                        int pageOffset = focused / perPage * contentWidth;
                        int remainder = focused % perPage;
                        scrollY = remainder == 0 ? pageOffset - cellWidth : (remainder - 1) * cellWidth + pageOffset;
                    }
                } else {
                    scrollY = 0;
                }
                this.secondCandGrid.scrollTo(scrollY, 0);
            }
        } else if (keepRight) {
            // keepRight shows the right part as last bound. Only rightCandidateView may have been
            // rebound, through setCand above.
            rightCandidateView.setVisibility(View.VISIBLE);
            this.secondCandGrid.setVisibility(View.VISIBLE);
        } else {
            rightCandidateView.setVisibility(View.GONE);
            this.secondCandGrid.setVisibility(View.GONE);
            if (accessibilityManager != null && accessibilityManager.getCandListProvider() != null) {
                accessibilityManager.getCandListProvider().clearExpandPanel();
            }
        }
        // With no part left to show, the popup is closed. Its null-out happens later, in the
        // posted dismissal.
        if (!showLeft && !showRight && !keepRight) {
            dismissCandidatePopup();
        } else {
            // With a hardware keyboard, the first-choice view takes the popup's height.
            if (isHardKeyboard) {
                mainCandidateView.setHeight(candPopupWindow.getHeight());
                mainCandidateView.forceLayout();
                mainCandidateView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mainCandidateView.requestLayout();
            }
            candPopupLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            candPopupWindow.setWidth(candPopupLayout.getMeasuredWidth());
            // Floating keyboard of a type other than 34: a newly shown popup gets the client's
            // visible height and opens at the client's origin. A popup already showing is resized
            // to that height.
            if (FloatingKeyboardController.isFloatingActive() && this.currentKeyboard.getKeyboardType() != 34) {
                candPopupWindow.setHeight(candPopupLayout.getMeasuredHeight());
                if (!candPopupWindow.isShowing()) {
                    candPopupWindow.setHeight((int) skinComponents.getCandidateClient().getVisibleHeight());
                    showPopup(candPopupWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP,
                            skinComponents.getCandidateClient().getWindowPosition().x,
                            skinComponents.getCandidateClient().getWindowPosition().y);
                    if (Build.VERSION.SDK_INT >= 14) {
                        skinComponents.getAccessibilityHelper().speak(context.getString(R.string.opencand));
                    }
                } else {
                    PopupWindow window = candPopupWindow;
                    window.update(window.getWidth(), (int) skinComponents.getCandidateClient().getVisibleHeight());
                }
            } else {
                SkinPanelBase keyboard = this.currentKeyboard;
                // Type 34: keyboardContainer shrinks to the popup's width and to its height minus
                // (first-choice height minus skin scale). Example: popup 900, candidate 120 and
                // scale 2 leave 782.
                if (keyboard != null && keyboard.getKeyboardType() == 34) {
                    candPopupWindow.setHeight(candPopupLayout.getMeasuredHeight());
                    int[] location = new int[2];
                    computeWindowLocation(location);
                    if (!candPopupWindow.isShowing()) {
                        int topOffset = (int) SkinManager.getInstance().getSkinScale();
                        setCursorPosition(candPopupWindow.getWidth(),
                                candPopupWindow.getHeight() - (mainCandidateView.getHeight() - topOffset));
                        if (FloatingKeyboardController.isFloatingActive()) {
                            showPopup(candPopupWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP,
                                    location[0] + offsetX, location[1] + offsetY);
                        } else {
                            // Docked type 34 anchors the popup's bottom-left to the first-choice
                            // view at offset (0, 1). Floating type 34 uses the computed location
                            // plus the caller's offsets.
                            showPopup(candPopupWindow, mainCandidateView, Gravity.LEFT | Gravity.BOTTOM, 0, 1);
                        }
                        if (Build.VERSION.SDK_INT >= 14) {
                            skinComponents.getAccessibilityHelper().speak(context.getString(R.string.opencand));
                        }
                    } else {
                        PopupWindow window = candPopupWindow;
                        window.update(window.getWidth(), candPopupWindow.getHeight());
                    }
                } else {
                    // Other keyboards show the popup at the computed location plus the caller's
                    // offsets, or only resize it when it already shows.
                    candPopupWindow.setHeight(candPopupLayout.getMeasuredHeight());
                    int[] location = new int[2];
                    computeWindowLocation(location);
                    if (!candPopupWindow.isShowing()) {
                        showPopup(candPopupWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP,
                                location[0] + offsetX, location[1] + offsetY);
                        if (Build.VERSION.SDK_INT >= 14) {
                            skinComponents.getAccessibilityHelper().speak(context.getString(R.string.opencand));
                        }
                    } else {
                        PopupWindow window = candPopupWindow;
                        window.update(window.getWidth(), candPopupWindow.getHeight());
                    }
                }
            }
            hideSearchPanel();
        }
    }

    /**
     * Shows only the left part. keepRight is false, so the right part shows only when showRight is
     * true, and rightCand is null, so the right part is not rebound.
     */
    @Override
    public void showHorizontalCandidates(CandidateController cand, boolean showRight, int offsetX, int offsetY) {
        showExtendedCandidates(cand, true, null, showRight, offsetX, offsetY, false);
    }

    /**
     * leftCand is null, so the left part is always hidden whatever showLeft says. keepRight makes
     * the right part visible, and only rightCandidateView is rebound to cand.
     */
    @Override
    public void showSecondaryRow(CandidateController cand, boolean showLeft, int offsetX, int offsetY) {
        showExtendedCandidates(null, showLeft, cand, false, offsetX, offsetY, true);
    }

    /**
     * The vertical version of the focus scroll in showExtendedCandidates. Example: content 400 and
     * cells 80 give 5 per page. Focus 7 gives 400 + (2 - 1) × 80 = 480, and focus 10 gives 800 -
     * 80 = 720.
     */
    private int computeScrollY(GridCtrl grid) {
        int focused = grid.indexOfFocused();
        int cellHeight = grid.pickBounds();
        int contentHeight = (int) grid.getContentHeight();
        int perPage = contentHeight / cellHeight;
        int scrollY;
        if (focused < perPage) {
            scrollY = 0;
        } else {
            // Needs at least one row per page. A content height below one cell makes perPage 0 and
            // this division throw.
            int pageOffset = focused / perPage * contentHeight;
            int remainder = focused % perPage;
            if (remainder == 0) {
                scrollY = pageOffset - cellHeight;
            } else {
                remainder--;
                scrollY = pageOffset + remainder * cellHeight;
            }
        }
        return scrollY;
    }

    /**
     * x and y are not used. The grid is detached from cand, handed to keyboardGrid at its previous
     * bounds and scrolled vertically so the focused cell shows.
     */
    @Override
    public void showAuxCandidates(CandidateController cand, int x, int y) {
        if (cand == null) {
            return;
        }
        IQSCtrl topLine = cand.findChildByName("singleCand2_top_line");
        IQSCtrl bottomLine = cand.findChildByName("singleCand2_bottom_line");
        GridCtrl grid = cand.getCandGrid();
        if (grid != null) {
            FloatRect bounds = grid.getPrevBounds();
            keyboardGridParams.leftMargin = (int) bounds.x;
            keyboardGridParams.topMargin = (int) bounds.y;
            keyboardGrid.setWidth((int) bounds.width);
            keyboardGrid.setHeight((int) bounds.height);
            keyboardGrid.setLayoutParams(keyboardGridParams);
            cand.removeCtrl(grid);
            grid.resetCells();
            keyboardGrid.setQSGridCtrl(grid);
            int scrollY = computeScrollY(grid);
            if (accessibilityManager != null && accessibilityManager.getKeyboardProvider() != null) {
                accessibilityManager.getKeyboardProvider().setCandidateHost(cand);
            }
            grid.setSubCtrls(null, null, topLine, bottomLine);
            keyboardGrid.scrollTo(0, scrollY);
            keyboardGrid.invalidate();
        }
    }

    @Override
    public void clearPendingValue() {
        pendingValue = 0;
    }

    /**
     * Selection and scroll are cleared first, so the popup opens at the top next time. The
     * dismissal itself is posted, and candPopupWindow becomes null only when it runs.
     */
    @Override
    public void dismissCandidatePopup() {
        if (multiCandGrid != null) {
            multiCandGrid.clearSelection();
            multiCandGrid.scrollTo(0, 0);
        }
        if (secondCandGrid != null) {
            secondCandGrid.clearSelection();
            secondCandGrid.scrollTo(0, 0);
        }
        if (candPopupWindow != null && candPopupWindow.isShowing()) {
            candPopupLayout.post(new Runnable() {
                @Override
                public void run() {
                    WindowUtil.dismissPopupSafely(candPopupWindow);
                    candPopupWindow = null;
                    System.gc();
                }
            });
            if (Build.VERSION.SDK_INT >= 14) {
                skinComponents.getAccessibilityHelper().announceSymbolPanel(skinComponents);
            }
        }
        // Gives the first-choice view back the zero height that it had before
        // showExtendedCandidates stretched it for the hardware keyboard.
        if (mainCandidateView != null && isHardKeyboard) {
            mainCandidateView.setHeight(0);
            mainCandidateView.forceLayout();
            mainCandidateView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainCandidateView.requestLayout();
        }
    }

    @Override
    public void clearCandidates() {
        if (keyboardGrid != null) {
            keyboardGrid.clearSelection();
        }
        if (bottomCandGrid != null) {
            bottomCandGrid.clearSelection();
        }
    }

    @Override
    public ScrollGridView getScrollGrid() {
        return keyboardGrid;
    }

    /**
     * Unlike the other show methods, this leaves the grid attached to cand. Only the right
     * separator line is handed over.
     */
    @Override
    public void showCandidateFor(CandidateController cand, IQSCtrl rightLine) {
        GridCtrl grid = cand.getCandGrid();
        if (grid != null && bottomCandGrid != null) {
            FloatRect bounds = grid.getPrevBounds();
            bottomCandParams.leftMargin = (int) bounds.x;
            bottomCandParams.topMargin = (int) bounds.y;
            bottomCandGrid.setWidth((int) bounds.width);
            bottomCandGrid.setHeight((int) bounds.height);
            bottomCandGrid.setLayoutParams(bottomCandParams);
            grid.resetCells();
            bottomCandGrid.setQSGridCtrl(grid);
            grid.setSubCtrls(null, rightLine, null, null);
            bottomCandGrid.requestLayout();
            bottomCandGrid.invalidate();
            return;
        }
    }

    /**
     * Like showAuxCandidates, but without detaching the grid from cand or scrolling it.
     */
    @Override
    public void showCandidateBetween(CandidateController cand, IQSCtrl topLine, IQSCtrl bottomLine) {
        if (keyboardGrid != null) {
            GridCtrl grid = cand.getCandGrid();
            if (grid == null) {
                return;
            }
            FloatRect bounds = grid.getPrevBounds();
            keyboardGridParams.leftMargin = (int) bounds.x;
            keyboardGridParams.topMargin = (int) bounds.y;
            keyboardGrid.setWidth((int) bounds.width);
            keyboardGrid.setHeight((int) bounds.height);
            keyboardGrid.setLayoutParams(keyboardGridParams);
            grid.resetCells();
            keyboardGrid.setQSGridCtrl(grid);
            if (accessibilityManager != null && accessibilityManager.getKeyboardProvider() != null) {
                accessibilityManager.getKeyboardProvider().setCandidateHost(cand);
            }
            grid.setSubCtrls(null, null, topLine, bottomLine);
            keyboardGrid.requestLayout();
            keyboardGrid.invalidate();
            // With keyboard handwriting on, the touch handwriting view learns where this candidate
            // grid lies.
            if (SettingsManager.getInstance().isKeyboardHandwriting()) {
                if (handwriteView != null) {
                    handwriteView.setLeftCandRect(bounds);
                }
            }
        }
    }

    /**
     * Repositions the composition window and, when cloud candidates stay visible, shows the cloud
     * popup beside it. It runs only while the first-choice view is attached and shown, the
     * composition window exists, candidateShowPending is clear and the keyboard-state control is
     * inactive.
     */
    @Override
    public void showCandidates() {
        if (mainCandidateView != null && mainCandidateView.isShown() && mainCandidateView.getWindowToken() != null
                && compositionWindow != null && !candidateShowPending) {
            // The anchor is the action bar when it holds items and the candidate container
            // otherwise. The composition window sits right above it.
            if (skinComponents != null && !skinComponents.getKeyboardState().getControl().isActive()) {
                int[] location = new int[2];
                if (actionbarView != null && actionbarView.getChildCount() > 0) {
                    actionbarView.getLocationInWindow(location);
                } else {
                    computeWindowLocation(location);
                }
                ImeSessionHolder holder = skinComponents.getViewConfig();
                if (holder != null && holder.getSession() != null && holder.getSession().getContext() != null) {
                    IMInfoContext infoContext = holder.getSession().getContext().GetInfoContext();
                    if (infoContext != null) {
                        long mFlag = infoContext.mFlag;
                        SkinPanelBase keyboard = this.currentKeyboard;
                        // Returns early unless the keyboard is null, or its type is 2, 31, or 4
                        // with the pinyin lock state on. Even then, a set bit 4 in the
                        // info-context flag returns early too.
                        if (keyboard != null && (keyboard.getKeyboardType() != 2 && this.currentKeyboard.getKeyboardType() != 31
                                && (!IMAdaptSogou.getInstance().getlPinyinLockState()
                                        || this.currentKeyboard.getKeyboardType() != 4)
                                || (mFlag & 4L) != 0L)) {
                            return;
                        }
                    }
                }
                CloudCandManager cloudCandFacade = skinComponents.getCloudCandidates();
                if (cloudCandFacade == null) {
                    return;
                }
                // Without the keep-visible state only the composition window is moved.
                if (!cloudCandFacade.isKeepVisible()) {
                    PopupWindow window = compositionWindow;
                    window.update(location[0], location[1] - window.getHeight(), compositionWindow.getWidth(),
                            compositionWindow.getHeight());
                    return;
                }
                cloudCandFacade.setWidth(mainCandidateView.getMeasuredWidth());
                RelativeLayout layout = cloudCandFacade.getLayout();
                if (layout != null) {
                    if (cloudCandWindow == null) {
                        cloudCandWindow = new PopupWindow(layout);
                    } else {
                        cloudCandWindow.setContentView(layout);
                    }
                    Rect rect = new Rect();
                    mainCandidateView.getWindowVisibleDisplayFrame(rect);
                    // The cloud popup is 137/288 of the first-choice view's width: 576 pixels
                    // become 274. Its height comes from the cloud candidate manager.
                    cloudCandWindow.setWidth((int) (mainCandidateView.getWidth() * 137 / 288.0F));
                    cloudCandWindow.setHeight(cloudCandFacade.getHeight());
                    if (!cloudCandWindow.isShowing()) {
                        // The x offset is the frame width minus the anchor's x minus the view
                        // width. Example: frame 1080, x 0 and width 1080 give 0. The y offset puts
                        // the popup one cloud height above the anchor.
                        showPopup(cloudCandWindow, mainCandidateView, Gravity.RIGHT | Gravity.TOP,
                                rect.width() - location[0] - mainCandidateView.getWidth(),
                                location[1] - cloudCandFacade.getHeight());
                    }
                    PopupWindow window = compositionWindow;
                    window.update(location[0], location[1] - window.getHeight(), compositionWindow.getWidth(),
                            compositionWindow.getHeight());
                }
                return;
            }
        }
    }

    /**
     * Shows the composition window with its view GONE at the usual spot. It sets
     * candidateShowPending, so the next addControl makes the view visible and binds its context,
     * and it clears pendingCandUpdate.
     */
    @Override
    public void showEmptyComposition() {
        if (!compositionWindow.isShowing()) {
            compositionView.setVisibility(View.GONE);
            int[] location = new int[2];
            if (actionbarView != null && actionbarView.getChildCount() > 0) {
                actionbarView.getLocationInWindow(location);
            } else {
                computeWindowLocation(location);
            }
            PopupWindow window = compositionWindow;
            showPopup(window, mainCandidateView, Gravity.LEFT | Gravity.TOP, location[0],
                    location[1] - window.getHeight());
            candidateShowPending = true;
            pendingCandUpdate = false;
        }
    }

    @Override
    public void addControl(SkinControl commboard) {
        if (mainCandidateView.isShown() && mainCandidateView.getWindowToken() != null) {
            if (compositionView != null) {
                // An empty skin name means there is nothing to compose, so the window is dismissed
                // instead.
                if (commboard.getSkinName() == null || commboard.getSkinName().length() == 0) {
                    dismissPopup();
                    return;
                }
                if (compositionWindow == null) {
                    return;
                }
                hideSearchPanel();
                dismissClipTip();

                // On first showing, the context is bound and the view measured so the window's
                // height is known before it is placed above the anchor.
                if (!compositionWindow.isShowing()) {
                    compositionView.setContext(commboard);
                    compositionView.invalidateCompose();
                    compositionView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    compositionWindow.setHeight(compositionView.getMeasuredHeight());

                    // On the floating keyboard, a composition taller than the floating window's y
                    // stores that height for the current orientation and moves the window to the
                    // saved one-hand x and y. Example: window y 50 with composition 80 triggers
                    // the move.
                    if (FloatingKeyboardController.isFloatingActive()) {
                        IntPoint origin = skinComponents.getCandidateClient().getWindowPosition();
                        skinComponents.getCandidateClient().requestRefresh();
                        if (compositionView.getCompCtrlHeight() > origin.y) {
                            int leftOffset, topOffset;
                            if (skinComponents.getContext().getResources().getConfiguration().orientation
                                    == Configuration.ORIENTATION_PORTRAIT) {
                                SettingsManager.getInstance().setPortraitCompHeight(compositionView.getCompCtrlHeight());
                                leftOffset = SettingsManager.getInstance().getOneHandPortX();
                                topOffset = SettingsManager.getInstance().getOneHandPortY();
                            } else {
                                SettingsManager.getInstance().setLandscapeCompHeight(compositionView.getCompCtrlHeight());
                                leftOffset = SettingsManager.getInstance().getOneHandLandX();
                                topOffset = SettingsManager.getInstance().getOneHandLandY();
                            }
                            skinComponents.getCandidateClient().setPosition(leftOffset, topOffset);
                        }
                    }
                    // The anchor is chosen as in showCandidates: the action bar when it holds
                    // items, else the candidate container.
                    int[] location = new int[2];
                    if (actionbarView != null && actionbarView.getChildCount() > 0) {
                        actionbarView.getLocationInWindow(location);
                    } else {
                        computeWindowLocation(location);
                    }
                    pendingCandUpdate = false;
                    showPopup(compositionWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP, location[0],
                            location[1] - compositionWindow.getHeight());
                } else {
                    // Later calls redraw in place. A pending show from showEmptyComposition or a
                    // dismissal also makes the view visible, rebinds the context and forces the
                    // refresh.
                    if (candidateShowPending) {
                        compositionView.setVisibility(View.VISIBLE);
                        compositionView.setContext(commboard);
                    }
                    compositionView.invalidateCompose();
                    compositionView.requestLayout();
                    compositionView.invalidate();
                    refreshComposePopup(candidateShowPending);
                    candidateShowPending = false;
                }
            }
            return;
        }
    }

    /**
     * Writes the candidate container's window position into location, with y pushed down by the
     * skin scale cast to int. Example: a container at (0,1200) with scale 2.5 gives (0,1202).
     */
    private void computeWindowLocation(int[] location) {
        candidateContainer.getLocationInWindow(location);
        location[1] += (int) SkinManager.getInstance().getSkinScale();
    }

    /**
     * 取消候选及面板
     */
    @Override
    public void dismissPopup() {
        // flagCandidateShown runs before the dismissal, while the window still has its content.
        // The clip tip is closed even when the composition window was already hidden.
        if (compositionWindow != null) {
            if (compositionWindow.isShowing()) {
                flagCandidateShown();
                compositionWindow.dismiss();
                hideCandidates();
            }
            dismissClipTip();
        }
    }

    /**
     * 取消云候选提示
     */
    @Override
    public void hideCandidates() {
        // Without a cloud candidate manager, nothing is dismissed, even if cloudCandWindow shows.
        CloudCandManager cloudCandFacade = skinComponents.getCloudCandidates();
        if (cloudCandFacade == null) {
            return;
        }
        if (cloudCandWindow != null && cloudCandWindow.isShowing()) {
            cloudCandFacade.dismiss();
            cloudCandWindow.dismiss();
        }
    }

    /**
     * 查询云候选popup是否已经show
     */
    @Override
    public boolean isPopupShowing() {
        // True only while the cloud candidate manager exists and its popup is on screen.
        return (skinComponents.getCloudCandidates() != null && cloudCandWindow != null && cloudCandWindow.isShowing());
    }

    @Override
    public void initClipboard(boolean stable) {
        // Same filters as the service's clip listener: the candidate clipboard setting, and no
        // text that the expression panel itself just copied.
        if (!SettingsManager.getInstance().isCandClipOpen() || skinComponents.getClipboard() == null) {
            return;
        }
        ClipData clip = null;
        try {
            // Reads through ClipboardMonitor's getPrimaryClip. Any exception leaves clip null and
            // ends the method below.
            clip = ClipboardMonitor.getPrimaryClip((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty clip, or a first item without text, leaves the clipboard strip unchanged.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString();
        if (!text.equals(ExpressionInputController.getLastText())) {
            skinComponents.getClipboard().setText(text, stable);
        }
    }

    /**
     * Reuses one PopupWindow but builds a new TextView content each time, 172 by 48 dp with 26 dp
     * text. Example: at density 3 the text is 516 by 144, the window 516 by 143 and the font 78
     * pixels.
     */
    @Override
    public void showClipTip() {
        if (clipTipWindow == null) {
            clipTipWindow = new PopupWindow(context);
        }
        TextView textView = new TextView(context);
        if (ExpressionInputController.isWeixinCommentEditor()) {
            textView.setText(R.string.clip_weixin_friends_tip);
        } else {
            textView.setText(R.string.clip_cand_tip);
        }
        float x = ScreenScaler.getDensity();
        // Sizes come from ScreenScaler's density, so they scale with the screen.
        int width = (int) (172.0F * x);
        int height = (int) (48.0F * x);
        textView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        textView.setGravity(Gravity.CENTER);
        FrameLayout v = new FrameLayout(context);
        v.addView(textView);
        clipTipWindow.setContentView(v);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26.0F * x);
        clipTipWindow.setWidth(width);
        clipTipWindow.setHeight(height - 1);
        clipTipWindow.setBackgroundDrawable(null);

        float[] r = new float[8];
        r[0] = 0;
        r[1] = 0;
        r[3] = r[2] = x * 6.0F;
        r[4] = 0;
        r[5] = 0;
        r[6] = 0;
        r[7] = 0;

        // The background follows the tool board's balloon color. The text color is the fixed
        // default unless the toolbar's btn_q state element below is a ButtonStateCtrl.
        int color = UiUtils.getToolBoardView(context).getBalloonBackgroundColor();
        int letterColor = -12828600;
        PanelCtrl toolbar = skinComponents.getSkinInfo().findControl("all_p_all_toolbar");
        if (toolbar != null) {
            SingleButtonCtrl buttonQ = (SingleButtonCtrl) toolbar.findChildByName("btn_q");
            LayoutItem item = skinComponents.getComponentRegistry().getElementRegistry()
                    .get(buttonQ.findStateIndex(33554432));
            if (item != null && item instanceof ButtonStateCtrl) {
                letterColor = ((ButtonStateCtrl) item).getTextColor();
            }
        }
        // The default skin gets the rounded background with a one-pixel stroke. Other skins get it
        // without the stroke.
        DeprecatedViewHelper.setBackground(textView,
                BoardSwitches.isDefaultSkinActive()
                        ? DrawableFactory.createRoundedRectRadiiWithStroke(color, r, -4209199, 1)
                        : DrawableFactory.createRoundedRectRadii(color, r));
        textView.setTextColor(letterColor);

        int[] location = new int[2];
        // The tip sits right above the candidate container, where the composition window would go.
        computeWindowLocation(location);
        showPopup(clipTipWindow, candidateContainer, Gravity.LEFT | Gravity.TOP, location[0],
                location[1] - clipTipWindow.getHeight());
    }

    /**
     * popup显示
     */
    private void showPopup(PopupWindow popupWindow, View parentView, int gravity, int x, int y) {
        WindowUtil.showPopupSafely(popupWindow, parentView, gravity, x, y);
    }

    /**
     * Safe to call at any time: it acts only on a showing tip.
     */
    public void dismissClipTip() {
        if (clipTipWindow != null && clipTipWindow.isShowing()) {
            clipTipWindow.dismiss();
        }
    }

    /**
     * 按位掩码取消各候选网格的选中状态
     *
     * @param chg 位掩码，决定处理哪些区域
     */
    @Override
    public void setCursor(int chg) {
        // Bits 0x1000 and 0x10000 act on the full-candidate grids and 0x100 on the symbol scroll
        // grid, each only while its popup shows. The 0x1000 case also logs a pingback for the
        // current panel.
        if ((chg & 0x1000) != 0) {
            if (candPopupWindow != null && candPopupWindow.isShowing()) {
                multiCandGrid.selectNone();
                setCandidateFontLevel(skinComponents.getThemeLoader().getCurrentPanel().getKeyboardType(),
                        skinComponents.getThemeLoader().getCurrentPanel().getKeyboardMode());
            }
        }

        if ((0x10000 & chg) != 0) {
            if (candPopupWindow != null && candPopupWindow.isShowing()) {
                secondCandGrid.selectNone();
            }
        }

        if ((chg & 0x100) != 0) {
            if (symbolWindow != null && symbolWindow.isShowing()) {
                symbolScrollGrid.selectNone();
            }
        }
    }

    // 按键盘类型上报展开候选的统计
    private void setCandidateFontLevel(int candidateFontLevel, int selectLevel) {
        // The first argument is the keyboard type and the second its mode. For types 2 and 14,
        // mode bit 1 wins over bit 2. Types 31, 5, 4, 30 and 34 log regardless of mode, and other
        // types log nothing.
        if (candidateFontLevel == 2) {
            if ((selectLevel & 1) != 0) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b86");
            } else if ((selectLevel & 2) != 0) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b85");
            }
        } else if (candidateFontLevel == 14) {
            if ((selectLevel & 1) != 0) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b92");
            } else if ((selectLevel & 2) != 0) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b91");
            }
        } else if (candidateFontLevel == 31) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b87");
        } else if (candidateFontLevel == 5) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b88");
        } else if (candidateFontLevel == 4) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b90");
        } else if (candidateFontLevel == 30 || candidateFontLevel == 34) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b89");
        }
    }

    /**
     * 用于触屏
     *
     * @param chg 位掩码
     */
    @Override
    public void setTouchMode(int chg) {
        // Same bits and guards as setCursor, but switches each grid to touch mode instead of
        // clearing its selection.
        if ((chg & 0x1000) != 0) {
            if (candPopupWindow != null && candPopupWindow.isShowing()) {
                multiCandGrid.enableTouchMode();
                setCandidateFontLevel(skinComponents.getThemeLoader().getCurrentPanel().getKeyboardType(),
                        skinComponents.getThemeLoader().getCurrentPanel().getKeyboardMode());
            }
        }

        if ((0x10000 & chg) != 0) {
            if (candPopupWindow != null && candPopupWindow.isShowing()) {
                secondCandGrid.enableTouchMode();
            }
        }

        if ((chg & 0x100) != 0) {
            if (symbolWindow != null && symbolWindow.isShowing()) {
                symbolScrollGrid.enableTouchMode();
            }
        }
    }

    /**
     * 按位掩码重新布局各候选网格
     *
     * @param change 位掩码
     */
    @Override
    public void setSkinIndex(int change) {
        // Bits: 0x1000000 mainCandGrid, 1 keyboardGrid, 0x1000 multiCandGrid and 0x10000
        // secondCandGrid in the full-candidate popup, 0x10 symbolGrid and 0x100 symbolScrollGrid
        // in the symbol window. Each grid is forced through measure and layout again.
        if ((0x1000000 & change) != 0) {
            if (mainCandGrid != null) {
                mainCandGrid.forceLayout();
                mainCandGrid.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mainCandGrid.requestLayout();
                mainCandGrid.invalidate();
            }
        }

        if ((change & 0x1000) != 0) {
            if (candPopupWindow != null && candPopupWindow.isShowing()) {
                multiCandGrid.forceLayout();
                multiCandGrid.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                multiCandGrid.requestLayout();
                multiCandGrid.invalidate();
            }
        }

        // While the full-candidate popup is hidden, secondCandGrid is still re-measured, but no
        // layout or redraw is requested.
        if ((0x10000 & change) != 0) {
            if (candPopupWindow != null && candPopupWindow.isShowing()) {
                secondCandGrid.forceLayout();
                secondCandGrid.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                secondCandGrid.requestLayout();
                secondCandGrid.invalidate();
            } else if (secondCandGrid != null) {
                secondCandGrid.forceLayout();
                secondCandGrid.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        if ((change & 1) != 0) {
            keyboardGrid.forceLayout();
            keyboardGrid.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            keyboardGrid.requestLayout();
            keyboardGrid.invalidate();
        }

        if ((change & 0x10) != 0) {
            if (symbolWindow != null && symbolWindow.isShowing()) {
                symbolGrid.forceLayout();
                symbolGrid.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                symbolGrid.requestLayout();
                symbolGrid.invalidate();
            }
        }
        if ((change & 0x100) != 0) {
            if (symbolWindow != null && symbolWindow.isShowing()) {
                symbolScrollGrid.forceLayout();
                symbolScrollGrid.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                symbolScrollGrid.requestLayout();
                symbolScrollGrid.invalidate();
            }
        }
    }

    @Override
    public View getSymbolView() {
        return symbolContainer;
    }

    /**
     * 显示符号面板
     *
     * @param panelTemplate 符号面板
     * @param subPanel      子面板
     */
    @Override
    public void showSymbolPanel(SkinPanelBase panelTemplate, String subPanel) {
        // Rebuilds the window and its views, with the same settings and listener as init, when the
        // window is missing.
        if (symbolWindow == null) {
            symbolPanel = new SymbolView(context);
            symbolContainer = new FrameLayout(context);
            LayoutInflater inflater_ = LayoutInflater.from(context);
            symbolGrid = new HorizontalScrollGridView(context);
            symbolGrid.setHorizontalScrollBarEnabled(false);

            symbolGrid.setHorizontalFadingEdgeEnabled(true);
            symbolGrid.setFadingEdgeLength(20);
            symbolScrollGrid = (ScrollGridView) inflater_.inflate(R.layout.customscrollview, null);
            symbolWindow = new PopupWindow(symbolContainer);
            symbolWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            symbolWindow.setOnDismissListener(dismissListener);
            symbolWindow.setBackgroundDrawable(new ColorDrawable(0));
            symbolWindow.setClippingEnabled(false);

            symbolContainer.addView(symbolPanel);
            symbolContainer.addView(symbolGrid);
            symbolContainer.addView(symbolScrollGrid);
        }
        // Each view gets the symbol accessibility provider on every call, including views that
        // were just rebuilt.
        if (Build.VERSION.SDK_INT >= 14) {
            if (symbolScrollGrid != null) {
                symbolScrollGrid.setAccessibilityProvider(accessibilityManager.getSymbolProvider());
            }
            if (symbolGrid != null) {
                symbolGrid.setAccessibilityProvider(accessibilityManager.getSymbolProvider());
            }
            if (symbolPanel != null) {
                symbolPanel.setAccessibilityProvider(accessibilityManager.getSymbolProvider());
            }
        }

        // 修改PopupWindow window大小
        symbolPanel.setSymbol(panelTemplate);
        // The window takes the template's size before the control lookup, so an early return below
        // still leaves it resized.
        symbolWindow.setWidth((int) (panelTemplate.getBounds().getWidth()));
        symbolWindow.setHeight((int) (panelTemplate.getBounds().getHeight()));

        final int[] location = new int[2];
        computeWindowLocation(location);
        IQSCtrl commc = panelTemplate.findChildByName("pnl_symbol");
        if (commc == null) {
            commc = panelTemplate.getControlAt(0);
        }
        if (commc == null) {
            return;
        }
        if (commc instanceof SymbolPanelCtrl) {
            SymbolPanelCtrl s = (SymbolPanelCtrl) commc;
            symbolGrid.clearSelection();
            if (commc != null) {
                // subPanel is handed to the control before its grids are read, so the grids read
                // below reflect that sub-panel.
                commc.handleCallback(5000, subPanel, Integer.valueOf(0));
            }
            // 16 is bit 0x10, which re-lays out symbolGrid while the window shows.
            setSkinIndex(16);
            IQSCtrl topLine = s.findChildByName("symbol_top_line");
            IQSCtrl bottomLine = s.findChildByName("symbol_bottom_line");
            IQSCtrl leftLine = s.findChildByName("symbol_left_line");
            IQSCtrl rightLine = s.findChildByName("symbol_right_line");

            GridCtrl grid = s.getGridCtrl();

            if (grid != null) {
                FloatRect r = grid.getPrevBounds();
                symbolFrameParams.leftMargin = (int) r.x;
                symbolFrameParams.topMargin = (int) r.y;
                symbolScrollGrid.setWidth((int) r.width);
                symbolScrollGrid.setHeight((int) r.height);
                symbolScrollGrid.setLayoutParams(symbolFrameParams);

                // The grid leaves the skin control before symbolScrollGrid takes it, together with
                // the four separator lines.
                s.removeCtrl(grid);

                grid.resetCells();

                symbolScrollGrid.setQSGridCtrl(grid);
                grid.setSubCtrls(leftLine, rightLine, topLine, bottomLine);
            }
            symbolScrollGrid.scrollTo(0, 0);
            int leftx;
            CandidateToolbarCtrl t = s.getToolbarCtrl();
            if (t != null) {
                GridCtrl tggrid = t.getGridCtrl();
                // Same focus-scroll arithmetic as showExtendedCandidates, on the toolbar grid.
                // Example: content 600 and tabs 100 give 6 per page, and focus 9 gives leftx = 600
                // + 2 × 100 = 800.
                int flag = tggrid.indexOfFocused();
                int cellWidth = tggrid.getTotalWidth();
                int contentWidth = (int) tggrid.getContentWidth();
                int perPage = contentWidth / cellWidth;
                if (flag < perPage) {
                    leftx = 0;
                } else {
                    int pageOffset = flag / perPage * contentWidth;
                    int remainder = flag % perPage;
                    leftx = remainder == 0 ? pageOffset - cellWidth : pageOffset + (remainder - 1) * cellWidth;
                }

                IQSCtrl toolbarLeftLine = t.findChildByName("toolbar_left_line");
                IQSCtrl toolbarRightLine = t.findChildByName("toolbar_right_line");

                if (tggrid != null) {
                    FloatRect rr = tggrid.getPrevBounds();

                    // With a page-cycle button, the grid's height reaches down to that button's
                    // bottom edge. Example: grid y 10 with the button at y 40 and height 30 gives
                    // height 60.
                    SingleButtonCtrl pageCycleBtn = (SingleButtonCtrl) t.findChild("\\key_pagecycle", 1);
                    if (pageCycleBtn != null) {
                        FloatRect pageCycleBound = pageCycleBtn.getBounds();
                        rr = new FloatRect(rr.x, rr.y, rr.width, pageCycleBound.y + pageCycleBound.height - rr.y);
                    }
                    symbolGridParams.leftMargin = (int) rr.x;
                    symbolGridParams.topMargin = (int) rr.y;

                    symbolGrid.setHeight((int) rr.height);
                    // The width is the toolbar width minus twice the grid's inset from the
                    // toolbar's left. Example: toolbar x 0 and width 1080 with grid x 20 give
                    // 1040.
                    int bottomLeftX = (int) (rr.x - t.getBounds().x);
                    symbolGrid.setWidth((int) t.getBounds().width - bottomLeftX * 2);
                    symbolGrid.setLayoutParams(symbolGridParams);

                    t.removeCtrl(tggrid);

                    tggrid.resetCells();
                    // The value passed is the zero-based index of the page holding the last item.
                    // Example: 14 items at 6 per page gives (14 - 1) / 6 = 2.
                    tggrid.handleEvent(0, 1026, (tggrid.getItemCount() - 1)
                            / (int) (tggrid.getContentWidth() / tggrid.getTotalWidth()), Integer.valueOf(2));

                    tggrid.handleEvent(0, 1046, 0, Integer.valueOf(2));

                    symbolGrid.setQSGridCtrl(tggrid);
                    tggrid.setSubCtrls(toolbarLeftLine, toolbarRightLine, null, null);
                }
            } else {
                leftx = 0;
            }
            symbolGrid.scrollTo(leftx, 0);
            // Placement runs only when the window is not yet showing and the first-choice view is
            // attached. Later calls only refresh the content.
            if (symbolWindow != null && !symbolWindow.isShowing() && mainCandidateView.getWindowToken() != null) {
                if (isHardKeyboard) {
                    mainCandidateView.setHeight(symbolWindow.getHeight());
                    mainCandidateView.forceLayout();
                    mainCandidateView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mainCandidateView.requestLayout();
                }
                // The skin scale is cast to int once here and subtracted in every placement below.
                final int offset = (int) SkinManager.getInstance().getSkinScale();
                // Floating, type other than 34: the window gets the client's visible height minus
                // the candidate height and opens just below the candidate bar at the client's
                // origin.
                if (FloatingKeyboardController.isFloatingActive() && currentKeyboard.getKeyboardType() != 34) {
                    int candHeight = mainCandidateView.getHeight() - offset;
                    symbolWindow.setHeight((int) skinComponents.getCandidateClient().getVisibleHeight() - candHeight);
                    showPopup(symbolWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP,
                            skinComponents.getCandidateClient().getWindowPosition().x,
                            skinComponents.getCandidateClient().getWindowPosition().y + candHeight);
                } else if (FloatingKeyboardController.isFloatingActive() && currentKeyboard.getKeyboardType() == 34) {
                    // Floating type 34: the height is clamped so the window ends at the frame
                    // bottom. Example: frame 2000, origin y 1200, candidate 120 and window 700
                    // give 2020 > 2000 and 1900 < 2000, so the height becomes 680.
                    Rect rect = new Rect();
                    skinComponents.getAnimator().getKeyboardView().getWindowVisibleDisplayFrame(rect);
                    if (skinComponents.getCandidateClient().getWindowPosition().y + mainCandidateView.getHeight()
                            + symbolWindow.getHeight() > rect.height()
                            && skinComponents.getCandidateClient().getWindowPosition().y + symbolWindow.getHeight()
                                    < rect.height()) {
                        symbolWindow.setHeight(rect.height() - skinComponents.getCandidateClient().getWindowPosition().y
                                - mainCandidateView.getHeight());
                    } else {
                        symbolWindow.setHeight(symbolWindow.getHeight());
                    }
                    int originX = skinComponents.getCandidateClient().getWindowPosition().x;
                    int originY = skinComponents.getCandidateClient().getWindowPosition().y;
                    showPopup(symbolWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP, originX,
                            mainCandidateView.getHeight() + originY);
                } else if (currentKeyboard.getKeyboardType() == 34) {
                    setCursorPosition(symbolWindow.getWidth(), symbolWindow.getHeight());
                    mainCandidateView.post(new Runnable() {
                        @Override
                        public void run() {
                            computeWindowLocation(location);
                            showPopup(symbolWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP, location[0],
                                    location[1] + mainCandidateView.getHeight() - offset);
                        }
                    });
                } else {
                    // Other docked keyboards: the window opens just under the first-choice view,
                    // less the skin scale.
                    showPopup(symbolWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP, location[0],
                            location[1] + mainCandidateView.getHeight() - offset);
                }
                if (Build.VERSION.SDK_INT >= 14) {
                    skinComponents.getAccessibilityHelper().speak(context.getString(R.string.opensymbol));
                }
                // Full alpha for the first-choice view while symbols show. dismissListener puts
                // back the floating alpha.
                setMaxCount(255);
                EventBus.getDefault().post(new ResultEvent(symbolWindow, true));
            }
            return;
        }
    }

    @Override
    public boolean isSymbolShowing() {
        return (symbolWindow != null && symbolWindow.isShowing());
    }

    @Override
    public void showBalloon(int x, int y, IQSCtrl ctrl) {
        // The shared balloon from the components is used when present, otherwise a new one. A
        // showing balloon is always closed, and a new one only appears for a control drawn on a
        // canvas.
        if (skinComponents.getBalloonManager() == null) {
            balloonController = new InputModeBalloon();
        } else {
            balloonController = skinComponents.getBalloonManager();
        }
        if (balloonController != null && balloonController.isPopupShowing()) {
            balloonController.onCancel();
        }
        if (ctrl != null && ctrl.getCanvas() != null) {
            if (balloonController != null) {
                balloonController.init(context, skinComponents);
                balloonController.show(ctrl.getBounds(), ctrl.getCanvas().getView(), x, y);
                balloonController.refresh();
            }
            return;
        }
    }

    /**
     * Dismissing triggers dismissListener's reset. Afterwards showCandidate runs again for
     * currentCand so the candidate bar comes back.
     */
    @Override
    public void hideSymbolPanel() {
        if (symbolGrid != null) {
            symbolGrid.clearSelection();
        }
        if (symbolScrollGrid != null) {
            symbolScrollGrid.clearSelection();
        }
        if (symbolWindow != null && symbolWindow.isShowing()) {
            symbolWindow.dismiss();
            System.gc();
            if (Build.VERSION.SDK_INT >= 14) {
                skinComponents.getAccessibilityHelper().announceSymbolPanel(skinComponents);
            }
        }
        if (mainCandidateView != null && isHardKeyboard) {
            mainCandidateView.setHeight(0);
            mainCandidateView.forceLayout();
            mainCandidateView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainCandidateView.requestLayout();
        }
        if (currentCand != null) {
            showCandidate(currentCand);
        }
    }

    /**
     * Needs init to have run, since both the input view and the action bar are refreshed without a
     * check.
     */
    public void refreshHandwriteMode() {
        applyHandwriteMode();
        getInputView().refresh();
        actionbarView.refresh();
    }

    /**
     * The keyboard type is the high part of the settings' BytePair. Type 34 selects the panel, 30
     * the pen, and any other type the touch mode when keyboard handwriting is on and the type
     * isn't 12. Otherwise there is no mode.
     */
    private void applyHandwriteMode() {
        int keyboardType = BytePair.of(SettingsManager.getInstance()).getHigh();
        boolean touchHandwrite = SettingsManager.getInstance().isKeyboardHandwriting() && keyboardType != 12;
        int mode = HWView.MODE_NONE;
        if (keyboardType == 34) {
            mode = HWView.MODE_PANEL;
        } else if (keyboardType == 30) {
            mode = HWView.MODE_PEN;
        } else if (touchHandwrite) {
            mode = HWView.MODE_TOUCH;
        }
        updateHandwriteMode(mode);
    }

    /**
     * Reloads brushes once when BrushManager.needsReload is set, clearing the flag before the
     * reload. With a mode this runs on the calling thread, followed by the settings. With no mode
     * it runs on a named background thread.
     */
    private void updateHandwriteMode(int mode) {
        if (mode != HWView.MODE_NONE) {
            if (BrushManager.needsReload) {
                BrushManager.needsReload = false;
                BrushManager.refreshBrushes(skinComponents);
                SettingsManager.getInstance().hasPendingWrites(16);
            }
            applyHandwriteSettings(mode);
        } else {
            // 无手写模式时在后台线程同步手写设置
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (BrushManager.needsReload) {
                        BrushManager.needsReload = false;
                        BrushManager.refreshBrushes(skinComponents);
                        SettingsManager.getInstance().hasPendingWrites(16);
                    }
                }
            });
            thread.setName("HWUpdateSettingTask");
            thread.start();
        }
    }

    /**
     * Only the view matching mode is configured, and only if it exists. The recognition mode is
     * chosen by the current orientation.
     */
    private void applyHandwriteSettings(int mode) {
        SettingsManager settings = SettingsManager.getInstance();
        int orientation = skinComponents.getContext().getResources().getConfiguration().orientation;
        if (penView != null && mode == HWView.MODE_PEN) {
            penView.setBrushEffectSize(settings.getHwPaintStyle(), settings.getHwStrokeWidth(),
                    settings.getHwStrokeColor());
            penView.setReconginazeTarget(settings.getHwRecoRange());
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                penView.setReconginazeMode(settings.getHwRecognizePort());
            } else {
                penView.setReconginazeMode(settings.getHwRecognizeLand());
            }
            penView.setReconginazeVersion(settings.getHwChineseConversion());
            penView.setWaitTime(settings.getHwWaitingTime());
        }
        if (handwritePanel != null && mode == HWView.MODE_PANEL) {
            handwritePanel.setBrushEffectSize(settings.getHwPaintStyle(), settings.getHwStrokeWidth(),
                    settings.getHwStrokeColor());
            handwritePanel.setReconginazeTarget(settings.getHwRecoRange());
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                handwritePanel.setReconginazeMode(settings.getHwRecognizePort());
            } else {
                handwritePanel.setReconginazeMode(settings.getHwRecognizeLand());
            }
            handwritePanel.setReconginazeVersion(settings.getHwChineseConversion());
            handwritePanel.setWaitTime(settings.getHwWaitingTime());
        }
        if (handwriteView != null && mode == HWView.MODE_TOUCH) {
            handwriteView.setBrushEffectSize(settings.getHwPaintStyle(), settings.getHwStrokeWidth(),
                    settings.getHwStrokeColor());
            handwriteView.setReconginazeTarget(settings.getHwRecoRange());
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                handwriteView.setReconginazeMode(settings.getHwRecognizePort());
            } else {
                handwriteView.setReconginazeMode(settings.getHwRecognizeLand());
            }
            handwriteView.setReconginazeVersion(settings.getHwChineseConversion());
            handwriteView.setWaitTime(settings.getHwWaitingTime());
        }
    }

    @Override
    public void dismissAll() {
        if (hintWindow != null && hintWindow.isShowing()) {
            hintWindow.dismiss();
        }
    }

    /**
     * The argument is ignored. Every call raises the flag and applies it at once.
     */
    @Override
    public void onHardKeyboardChanged(boolean changed) {
        hardKeyboardChanged = true;
        applyHardKeyboardChange(0, 0);
    }

    /**
     * Works once per raised flag, and width and height are not used. The composition window is
     * re-placed 100 ms later, the floating client is told about the change, and the type-34
     * handwriting popup is refreshed.
     */
    @Override
    public void applyHardKeyboardChange(int width, int height) {
        if (hardKeyboardChanged) {
            hardKeyboardChanged = false;
            skinComponents.getMessageHandler().handleCallback(6004, null, null);
            if (compositionWindow != null && compositionWindow.isShowing()) {
                mainCandidateView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        computeWindowLocation(location);
                        compositionWindow.update(location[0], location[1] - compositionWindow.getHeight(),
                                compositionWindow.getWidth(), compositionWindow.getHeight());
                    }
                }, 100L);
            }
            if (FloatingKeyboardController.isFloatingActive()) {
                skinComponents.getCandidateClient().onConfigChanged();
            }
            // Type 34: a handwriting popup that exists but is hidden is shown through
            // onSkinChanged. One that shows is dismissed by onLayoutChanged and then shown afresh.
            if (isPanelActive()) {
                if (handwritePanelWindow != null && !handwritePanelWindow.isShowing()) {
                    onSkinChanged();
                    return;
                }
            }
            if (isPanelActive()) {
                if (handwritePanelWindow != null && handwritePanelWindow.isShowing()) {
                    onLayoutChanged();
                    onSkinChanged();
                }
            }
            return;
        }
    }

    /**
     * Only marks the composition window, so the next refreshComposePopup dismisses and shows it
     * again instead of updating it in place.
     */
    @Override
    public void showSymbolPanel() {
        pendingCandUpdate = true;
    }

    @Override
    public void scrollToNextPage(int type) {
        // Pages only grids whose window shows: 0x1000 the full candidate grid, 0x100 the symbol
        // grid.
        if ((type & 0x1000) != 0 && candPopupWindow != null && candPopupWindow.isShowing()) {
            multiCandGrid.scrollToNextPage();
        }
        if ((type & 0x100) != 0 && symbolWindow != null && symbolWindow.isShowing()) {
            symbolScrollGrid.scrollToNextPage();
        }
    }

    /**
     * Same bits and guards as scrollToNextPage, paging backwards.
     */
    @Override
    public void scrollToPrePage(int type) {
        if ((type & 0x1000) != 0 && candPopupWindow != null && candPopupWindow.isShowing()) {
            multiCandGrid.scrollToPrePage();
        }
        if ((type & 0x100) != 0 && symbolWindow != null && symbolWindow.isShowing()) {
            symbolScrollGrid.scrollToPrePage();
        }
    }

    /**
     * Scrolls the grids selected by the mask back to 0,0. The bits are 0x10000000 bottom,
     * 0x1000000 main, 0x1000 multi, 0x10000 second, 1 keyboard and 0x100 symbol scroll.
     */
    @Override
    public void setPageIndex(int mask) {
        if ((0x10000000 & mask) != 0) {
            if (bottomCandGrid != null) {
                bottomCandGrid.scrollTo(0, 0);
            }
        }
        if ((0x1000000 & mask) != 0) {
            if (mainCandGrid != null) {
                mainCandGrid.scrollTo(0, 0);
            }
        }
        if ((mask & 0x1000) != 0) {
            if (multiCandGrid != null) {
                multiCandGrid.scrollTo(0, 0);
            }
        }
        if ((0x10000 & mask) != 0) {
            if (secondCandGrid != null) {
                secondCandGrid.scrollTo(0, 0);
            }
        }
        if ((mask & 1) != 0) {
            if (keyboardGrid != null) {
                keyboardGrid.scrollTo(0, 0);
            }
        }
        if ((mask & 0x10) != 0) {
            HorizontalScrollGridView view = symbolGrid;
        }
        if ((mask & 0x100) != 0) {
            if (symbolScrollGrid != null) {
                symbolScrollGrid.scrollTo(0, 0);
            }
        }
    }

    /**
     * Connecting a hardware keyboard hides the floating window and closes the toolboard. It also
     * turns off the action-bar search and emoji settings, hides the hint and tool items, and
     * cancels picture search and emoji mode.
     */
    @Override
    public void setHardKeyboard(boolean hardKeyboard) {
        this.isHardKeyboard = hardKeyboard;
        if (hardKeyboard) {
            if (FloatingKeyboardController.isFloatingActive()) {
                skinComponents.getCandidateClient().hide();
            }
            IMAdaptSogou.getInstance().setIsHardKeyboard(true);
            getToolbar().closeToolboard();
            SettingsManager.getInstance().setActionbarSearchOn(false);
            SettingsManager.getInstance().setActionbarEmojiOn(false);
            setHintText(false, "");
            setFlags(false, false);
            cancelExpSearch();
            skinComponents.getAnimator().setEmojiModeActive(false, 0);
            // With keyboard handwriting on, board 15 of the toolbar's manager is closed as well.
            if (SettingsManager.getInstance().isKeyboardHandwriting()) {
                if (toolbarView != null && toolbarView.getToolboardManager() != null) {
                    toolbarView.getToolboardManager().closeBoard(15);
                }
            }
        } else {
            IMAdaptSogou.getInstance().setIsHardKeyboard(false);
        }
    }

    @Override
    public boolean isHardKeyboardMode() {
        return isHardKeyboard;
    }

    @Override
    public void dismissToolPanels() {
        toolbarView.closeToolboard();
        dismissKeyboardHeightSlider();
        VoiceInputManager.create(skinComponents).onDismiss();
    }

    @Override
    public ToolbarViewNew getToolbar() {
        return toolbarView;
    }

    /**
     * Shows the handwriting panel popup for type 34 while the input view shows and neither the
     * symbol nor the full-candidate popup is up. It stops when the floating keyboard is pinned or
     * shows a keyboard tip, when accessibility is active, or when voice is recording.
     */
    @Override
    public void onSkinChanged() {
        if (currentKeyboard != null && currentKeyboard.getKeyboardType() == 34
                && skinComponents.getInputController().isInputViewShown()) {
            if (!isSymbolShowing()) {
                if (candPopupWindow == null || !candPopupWindow.isShowing()) {
                    if (FloatingKeyboardController.isFloatingActive() && FloatingKeyboardController.isPinned()) {
                        return;
                    }
                    if (FloatingKeyboardController.isFloatingActive() && InputController.getInstance((SkinComponents) null).isKeyboardTipShowing()) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= 14
                            && skinComponents.getAccessibilityHelper().isAccessibilityActive()) {
                        return;
                    }
                    if (VoiceInputManager.create(skinComponents).isRecording()) {
                        return;
                    }
                    // Without a handwriting panel, built only by setMode with MODE_PANEL, nothing
                    // is shown.
                    if (handwritePanel != null) {
                        handwritePanel.setHWKeyboard(this.currentKeyboard);
                        // The window top is subtracted from the screen height to give the panel's
                        // available rect.
                        int statusBarHeight = skinComponents.getInputController().getWindowTop();
                        Point point = new Point();
                        int[] screenSize = ScreenAspectChecker.getScreenSize(skinComponents.getContext(), false);
                        point.x = screenSize[0];
                        point.y = screenSize[1];
                        if (currentCand != null) {
                            handwritePanel.setViewXY(currentCand);
                        }
                        // Created once. It is not focusable, so the editor keeps focus, and it is
                        // outside-touchable, so touches outside reach the interceptor below.
                        if (handwritePanelWindow == null) {
                            handwritePanelWindow = new PopupWindow(context);
                            handwritePanelWindow.setBackgroundDrawable(new ColorDrawable(0));
                            handwritePanelWindow.setOutsideTouchable(true);
                            handwritePanelWindow.setFocusable(false);
                            handwritePanelWindow.setClippingEnabled(false);
                            handwritePanelWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                            // A touch that the panel reports as outside shrinks the popup to 1 by
                            // 1 instead of dismissing it. ACTION_OUTSIDE events are consumed, and
                            // other events continue to the panel.
                            handwritePanelWindow.setTouchInterceptor(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    if (handwritePanel != null && handwritePanel.isOutsideTouch(event)) {
                                        shrinkHandwritePanel(true);
                                    }
                                    return event.getAction() == MotionEvent.ACTION_OUTSIDE;
                                }
                            });
                        }
                        handwritePanelWindow.setContentView(handwritePanel);
                        // The popup is shown only when input is active and both the keyboard and
                        // first-choice views are attached. Otherwise it falls through to the retry
                        // below.
                        if (ImeSkinController.inputActive) {
                            if (keyboardView != null && keyboardView.isShown()
                                    && skinComponents.getInputController().isInputViewShown()
                                    && keyboardView.getWindowToken() != null
                                    && mainCandidateView.getWindowToken() != null) {
                                boolean landscape = context.getResources().getConfiguration().orientation
                                        == Configuration.ORIENTATION_LANDSCAPE;
                                // The rect is the screen minus the window top, trimmed to the
                                // parent's height when that differs. Example: a 1080 by 2340
                                // screen with top 80 gives 1080 by 2260, and a parent 2200 tall
                                // makes it 1080 by 2200.
                                Rect rect = new Rect(0, 0, point.x, point.y - statusBarHeight);
                                int height = ((ViewGroup) inputView.getParent()).getHeight();
                                if (height != 0 && height != screenSize[1]) {
                                    rect.bottom = height;
                                }
                                handwritePanel.setHwPanelRect(rect);
                                handwritePanelWindow.setWidth(rect.width());
                                handwritePanelWindow.setHeight(rect.height());
                                if (handwritePanelWindow != null && !handwritePanelWindow.isShowing()) {
                                    // The animator prepares the panel, through
                                    // prepareHandwritePopup, before it is shown.
                                    skinComponents.getAnimator().prepareHandwritePopup();
                                    // Floating or portrait anchors the popup's top-left to the
                                    // candidate view. Landscape anchors its bottom-left to the
                                    // keyboard view.
                                    if (FloatingKeyboardController.isFloatingActive()) {
                                        showPopup(handwritePanelWindow,
                                                skinComponents.getAnimator().getCandidateView(),
                                                Gravity.LEFT | Gravity.TOP, 0, 0);
                                    } else if (landscape) {
                                        showPopup(handwritePanelWindow,
                                                skinComponents.getAnimator().getKeyboardView(),
                                                Gravity.LEFT | Gravity.BOTTOM, 0, 0);
                                    } else {
                                        showPopup(handwritePanelWindow,
                                                skinComponents.getAnimator().getCandidateView(),
                                                Gravity.LEFT | Gravity.TOP, 0, 0);
                                    }
                                } else {
                                    handwritePanelWindow.update(0, 0, rect.width(), rect.height());
                                }
                                updateScreenSwitchButtons();
                                // A successful show cancels any pending retry, then starts the
                                // rect watcher.
                                if (retryTimer != null) {
                                    retryTimer.cancel();
                                    retryTimer = null;
                                }
                                startHandwriteRectWatcher();
                                return;
                            }
                        }
                        // Not ready yet: the retry count restarts and a 100 ms retry is scheduled,
                        // unless one is already pending.
                        retryCount = 0;
                        scheduleHandwriteRetry(100, 100);
                    }
                    return;
                }
            }
            return;
        }
    }

    // 短时间内检测手写面板区域是否变化，变化则重新显示
    private void startHandwriteRectWatcher() {
        // Ticks every 500 ms for 2 s and recomputes the rect the same way as onSkinChanged. On any
        // size change it calls onSkinChanged, which updates the showing popup, and stops. Any
        // exception, such as inputView having no parent, also stops it.
        new CountDownTimer(2000L, 500L) {
            @Override
            public void onTick(long millisUntilFinished) {
                int statusBarHeight = skinComponents.getInputController().getWindowTop();
                Point point = new Point();
                int[] screenSize = ScreenAspectChecker.getScreenSize(skinComponents.getContext(), false);
                point.x = screenSize[0];
                point.y = screenSize[1];
                Rect rect = new Rect(0, 0, point.x, point.y - statusBarHeight);
                try {
                    int height = ((ViewGroup) inputView.getParent()).getHeight();
                    if (height != 0 && height != screenSize[1]) {
                        rect.bottom = height;
                    }
                    if (handwritePanel != null && (handwritePanel.getHwPanelRect().height() != rect.height()
                            || handwritePanel.getHwPanelRect().width() != rect.width())) {
                        onSkinChanged();
                        cancel();
                    }
                } catch (Exception e) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    // 视图未就绪时延迟重试显示手写面板
    private void scheduleHandwriteRetry(final int millis, final int interval) {
        // millis and interval are only passed on, and each timer lasts 100 ms. Once the views are
        // ready, onSkinChanged runs. Otherwise retryTimer is cleared and another try is scheduled
        // while retryCount is at most 30, which gives up to 31 tries.
        if (retryTimer != null) {
            return;
        }
        retryTimer = new CountDownTimer(100L, 100L) {
            @Override
            public void onFinish() {
                if (ImeSkinController.inputActive && keyboardView != null && keyboardView.isShown()
                        && skinComponents.getInputController().isInputViewShown()
                        && keyboardView.getWindowToken() != null && mainCandidateView.getWindowToken() != null) {
                    onSkinChanged();
                } else {
                    if (retryTimer != null) {
                        retryTimer.cancel();
                        retryTimer = null;
                    }
                    if (retryCount <= 30) {
                        scheduleHandwriteRetry(millis, interval);
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        retryCount++;
        retryTimer.start();
    }

    /**
     * Clears the ink and releases the recognition engine before dismissing, so a later show starts
     * clean.
     */
    @Override
    public void onLayoutChanged() {
        if (handwritePanelWindow != null && handwritePanelWindow.isShowing()) {
            handwritePanel.clearWriting();
            handwritePanel.releaseEngine();
            handwritePanelWindow.dismiss();
        }
    }

    /**
     * Type 30 only: re-places the pen handwriting popup over the current keyboard.
     */
    public void refreshFullHandwrite() {
        if (currentKeyboard != null && currentKeyboard.getKeyboardType() == 30) {
            detachPanel(currentKeyboard);
        }
    }

    /**
     * shrink collapses a showing popup to 1 by 1 after clearing the ink. A call on a popup already
     * at width 1 or less, whatever the flag, dismisses it and rebuilds it through onSkinChanged.
     */
    @Override
    public void shrinkHandwritePanel(boolean shrink) {
        if (handwritePanelWindow != null && handwritePanelWindow.isShowing()) {
            if (shrink && handwritePanelWindow.getWidth() > 1) {
                handwritePanel.clearWriting();
                handwritePanelWindow.update(1, 1);
            } else if (handwritePanelWindow.getWidth() <= 1) {
                onLayoutChanged();
                onSkinChanged();
            }
        }
    }

    @Override
    public HWView getHandwritePanel() {
        return handwritePanel;
    }

    @Override
    public boolean isTouchActive() {
        if (handwritePanelWindow != null) {
            return handwritePanelWindow.isShowing();
        }
        return false;
    }

    /**
     * Also writes the setting through SettingsManager.
     */
    @Override
    public void setHandwriteOn(boolean on) {
        this.handwriteOn = on;
        SettingsManager.getInstance().setKeyboardHandwriting(on);
        SettingsManager.getInstance().hasPendingWrites(1);
    }

    @Override
    public boolean isPanelActive() {
        return currentKeyboard != null && currentKeyboard.getKeyboardType() == 34;
    }

    @Override
    public void prepareLayout() {
        if (isPanelActive()) {
            onSkinChanged();
        }
    }

    /**
     * Type 30 shows the full-screen button and hides the half-screen one, and type 34 does the
     * opposite. Only the type-30 case requires the input view to show.
     */
    private void updateScreenSwitchButtons() {
        if (currentKeyboard != null && currentKeyboard.getKeyboardType() == 30
                && skinComponents.getInputController().isInputViewShown()) {
            IQSCtrl fullButton = this.currentKeyboard.findChildByName("btn_tofullscreen");
            if (fullButton != null) {
                fullButton.setShown(true);
            }
            IQSCtrl halfButton = this.currentKeyboard.findChildByName("btn_tohalfscreen");
            if (halfButton != null) {
                halfButton.setShown(false);
            }
        } else {
            if (currentKeyboard != null && currentKeyboard.getKeyboardType() == 34) {
                IQSCtrl fullButton = this.currentKeyboard.findChildByName("btn_tofullscreen");
                if (fullButton != null) {
                    fullButton.setShown(false);
                }
                IQSCtrl halfButton = this.currentKeyboard.findChildByName("btn_tohalfscreen");
                if (halfButton != null) {
                    halfButton.setShown(true);
                }
            }
        }
    }

    /**
     * Places the pen handwriting popup over the given keyboard. Its rect is the keyboard's width
     * by its height plus the candidate height minus the skin scale, or ends at the bottom reported
     * by the candidate client when floating. currentCand must be set. The show or update is posted
     * so it runs after layout.
     */
    @Override
    public void detachPanel(SkinPanelBase keyboard) {
        if (!skinComponents.getInputController().isInputViewShown()) {
            return;
        }
        updateScreenSwitchButtons();
        int topOffset = (int) SkinManager.getInstance().getSkinScale();
        int candHeight = (int) currentCand.getHeight();
        PointF scalePoint = ScreenScaler.getScreenScale();
        // A zero candidate height falls back to 85 times the screen scale: the x scale in docked
        // landscape, the y scale otherwise.
        if (candHeight == 0) {
            if (skinComponents.getContext().getResources().getConfiguration().orientation
                    != Configuration.ORIENTATION_PORTRAIT && !FloatingKeyboardController.isFloatingActive()) {
                candHeight = (int) (scalePoint.x * 85.0F);
            } else {
                candHeight = (int) (scalePoint.y * 85.0F);
            }
        }
        // Example: keyboard height 700, candidate 120 and skin scale 2 give a rect bottom of 700 +
        // 118 = 818.
        int extraHeight = candHeight - topOffset;
        this.hwPanelRect = new Rect();
        this.hwKeyboardBounds = keyboard.getBounds();
        hwPanelRect.top = 0;
        hwPanelRect.left = 0;
        if (hwKeyboardBounds != null) {
            hwPanelRect.right = (int) hwKeyboardBounds.width;
            if (FloatingKeyboardController.isFloatingActive()) {
                this.hwPanelRect.bottom = (int) skinComponents.getCandidateClient().getOffsetFor(this.hwKeyboardBounds);
            } else {
                this.hwPanelRect.bottom = (int) (this.hwKeyboardBounds.height + extraHeight);
            }
        }
        if (penView != null) {
            penView.setHWKeyboard(keyboard);
            this.penView.setHwPanelRect(this.hwPanelRect);
            this.penView.updateLayout();
            computeWindowLocation(new int[2]);
            // The first window wraps its content. Later calls size it to hwPanelRect.
            if (handwriteWindow == null) {
                handwriteWindow = new PopupWindow(context);
                handwriteWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                handwriteWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                handwriteWindow.setBackgroundDrawable(new ColorDrawable(0));
                handwriteWindow.setContentView(this.penView);
                UiUtils.setPopupWindowToast(handwriteWindow);
            } else {
                handwriteWindow.setWidth(this.hwPanelRect.width());
                handwriteWindow.setHeight(this.hwPanelRect.height());
                handwriteWindow.setContentView(this.penView);
            }
            if (mainCandidateView != null) {
                // Re-checks that the input view shows and the first-choice view is attached,
                // because either can change before the post runs.
                mainCandidateView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (skinComponents.getInputController().isInputViewShown()
                                && mainCandidateView.getWindowToken() != null) {
                            boolean portrait = context.getResources().getConfiguration().orientation
                                    == Configuration.ORIENTATION_PORTRAIT;
                            int topOffset = (int) SkinManager.getInstance().getSkinScale();
                            int extraHeight = (int) (currentCand.getHeight() - topOffset);
                            int[] location = new int[2];
                            computeWindowLocation(location);
                            // Floating: the keyboard's offset plus the client's origin, with y
                            // also moved down by the candidate height minus the skin scale.
                            if (FloatingKeyboardController.isFloatingActive()) {
                                if (handwriteWindow != null && !handwriteWindow.isShowing()) {
                                    showPopup(handwriteWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP,
                                            (int) hwKeyboardBounds.x + skinComponents.getCandidateClient().getWindowPosition().x,
                                            (int) (hwKeyboardBounds.y + skinComponents.getCandidateClient().getWindowPosition().y
                                                    + extraHeight));
                                } else {
                                    handwriteWindow.update(
                                            (int) hwKeyboardBounds.x + skinComponents.getCandidateClient().getWindowPosition().x,
                                            (int) (hwKeyboardBounds.y + skinComponents.getCandidateClient().getWindowPosition().y
                                                    + extraHeight), hwPanelRect.width(), hwPanelRect.height());
                                }
                            } else if (portrait) {
                                // Docked portrait: x adds the saved floating left, y adds the
                                // candidate container's window y.
                                if (handwriteWindow != null && !handwriteWindow.isShowing()) {
                                    showPopup(handwriteWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP,
                                            (int) hwKeyboardBounds.x + SettingsManager.getInstance().getFloatingLeft(),
                                            (int) hwKeyboardBounds.y + location[1]);
                                } else {
                                    handwriteWindow.update(
                                            (int) hwKeyboardBounds.x + SettingsManager.getInstance().getFloatingLeft(),
                                            (int) hwKeyboardBounds.y + location[1], hwPanelRect.width(),
                                            hwPanelRect.height());
                                }
                            } else if (handwriteWindow != null && !handwriteWindow.isShowing()) {
                                // Docked landscape anchors the popup's bottom edge. A first show
                                // takes y from currentCand's height, while an update uses the
                                // first-choice view's height.
                                showPopup(handwriteWindow, mainCandidateView, Gravity.LEFT | Gravity.BOTTOM,
                                        (int) hwKeyboardBounds.x,
                                        (int) (currentCand.getHeight() - hwKeyboardBounds.y));
                            } else {
                                handwriteWindow.update((int) hwKeyboardBounds.x,
                                        mainCandidateView.getHeight() - (int) hwKeyboardBounds.y,
                                        hwPanelRect.width(), hwPanelRect.height());
                            }
                            return;
                        }
                    }
                });
            }
        }
    }

    /**
     * Posted, so that it runs after pending layout. Clears the ink, releases the engine and
     * dismisses the pen popup. Exceptions are ignored.
     */
    @Override
    public void finishLayout() {
        if (mainCandidateView == null) {
            return;
        }
        mainCandidateView.post(new Runnable() {
            @Override
            public void run() {
                if (handwriteWindow != null && handwriteWindow.isShowing()) {
                    try {
                        penView.clearWriting();
                        penView.releaseEngine();
                        handwriteWindow.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public KeyboardHeightSlider getFloatingPanel() {
        return floatingPanel;
    }

    /**
     * Hides the search hint and builds the height-slider popup once. Any key on it dismisses it.
     * It then sizes the slider and shows it at the keyboard view's bottom-left, or resizes it if
     * it already shows.
     */
    public void showKeyboardHeightSlider() {
        setHintText(false, "");
        if (floatingPanel == null) {
            floatingPanel = new KeyboardHeightSlider(context, skinComponents);
            floatingContainer = new FrameLayout(context);
            floatingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
            this.floatingWindow = new PopupWindow(floatingContainer);
            floatingContainer.addView(floatingPanel);
            floatingContainer.setLayoutParams(floatingParams);
            this.floatingWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            // Any key event, whatever the key, closes the slider and is consumed.
            View.OnKeyListener keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    dismissKeyboardHeightSlider();
                    return true;
                }
            };
            floatingPanel.setOnKeyListener(keyListener);
        }
        ScreenScaler.getInstance().init(context);
        float defaultHeight;
        int statusBarHeight;
        if (skinComponents.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            defaultHeight = ImeSkinController.landscapeHeight;
            statusBarHeight = skinComponents.getInputController().getWindowTop();
        } else {
            defaultHeight = ImeSkinController.portraitHeight;
            statusBarHeight = skinComponents.getInputController().getWindowTop();
        }
        SettingsManager.getInstance().reloadConfig();
        int keyboardHeight = keyboardView.getHeight() + mainCandidateView.getHeight();
        int screenWidth = ScreenAspectChecker.getScreenSize(context, false)[0];
        int[] location = new int[2];
        candidateContainer.getLocationOnScreen(location);
        // The keyboard's bottom edge relative to the window top. Example: container at screen y
        // 1400, keyboard 700 + 120 and window top 80 give 2140.
        int y = location[1] + keyboardHeight - statusBarHeight;
        floatingPanel.setSize(screenWidth, y);
        floatingPanel.setKeyboardHeight(keyboardHeight);
        floatingPanel.setKeyboardDefaultHeight((int) defaultHeight);
        // The scale choices run from 1.2 down to 0.8 in steps of 0.05.
        floatingPanel.setScaleTable(new float[]{1.2F, 1.15F, 1.1F, 1.05F, 1.0F, 0.95F, 0.9F, 0.85F, 0.8F});
        floatingPanel.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        floatingContainer.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.floatingWindow.setWidth(floatingContainer.getMeasuredWidth());
        this.floatingWindow.setHeight(floatingContainer.getMeasuredHeight());
        if (!this.floatingWindow.isShowing()) {
            showPopup(this.floatingWindow, skinComponents.getAnimator().getKeyboardView(),
                    Gravity.LEFT | Gravity.BOTTOM, 0, 0);
        } else {
            PopupWindow window = this.floatingWindow;
            window.update(window.getWidth(), this.floatingWindow.getHeight());
        }
    }

    /**
     * After closing, a type-30 panel gets its pen popup placed again for the possibly new height.
     */
    public void dismissKeyboardHeightSlider() {
        if (floatingWindow != null && floatingWindow.isShowing()) {
            this.floatingWindow.dismiss();
            if (skinComponents.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
                detachPanel(skinComponents.getThemeLoader().getCurrentPanel());
            }
        }
    }

    @Override
    public PopupWindow getSecondaryPopup() {
        return cloudCandWindow;
    }

    @Override
    public HandwriteTouchView getHandwriteView() {
        return handwriteView;
    }

    /**
     * Acts only when the composition view has a context, has something to update or is forced, and
     * the first-choice view is attached. It re-measures, sets touchability, computes the anchor,
     * and then either shows the window afresh or updates it in place.
     */
    private void refreshComposePopup(boolean force) {
        if (compositionView.getComposeContext() != null && (compositionView.getUpdateFlag() || force)
                && mainCandidateView.getWindowToken() != null) {
            if (FloatingKeyboardController.isFloatingActive()) {
                IntPoint origin = skinComponents.getCandidateClient().getWindowPosition();
                skinComponents.getCandidateClient().requestRefresh();
                if (compositionView.getCompCtrlHeight() > origin.y) {
                    int leftOffset, topOffset;
                    if (skinComponents.getContext().getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_PORTRAIT) {
                        SettingsManager.getInstance().setPortraitCompHeight(compositionView.getCompCtrlHeight());
                        leftOffset = SettingsManager.getInstance().getOneHandPortX();
                        topOffset = SettingsManager.getInstance().getOneHandPortY();
                    } else {
                        SettingsManager.getInstance().setLandscapeCompHeight(compositionView.getCompCtrlHeight());
                        leftOffset = SettingsManager.getInstance().getOneHandLandX();
                        topOffset = SettingsManager.getInstance().getOneHandLandY();
                    }
                    skinComponents.getCandidateClient().setPosition(leftOffset, topOffset);
                }
            }
            compositionView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            compositionWindow.setHeight(compositionView.getMeasuredHeight());
            // A failed status lookup leaves mode at 0, which keeps the window touchable. Only
            // status 30 makes it non-touchable.
            int mode = 0;
            try {
                mode = skinComponents.getViewConfig().getSession().getStatus();
            } catch (Exception e) {
            }
            if (mode == 30) {
                compositionWindow.setTouchable(false);
            } else {
                compositionWindow.setTouchable(true);
            }
            // Same anchor rule as addControl, written into the shared loc array.
            if (actionbarView != null && actionbarView.getChildCount() > 0) {
                actionbarView.getLocationInWindow(this.loc);
            } else {
                computeWindowLocation(this.loc);
            }
            // A pending re-show dismisses the window and opens it again at the fresh spot. It
            // returns before resetCompose, and a bad token on show is printed and ignored.
            if (pendingCandUpdate) {
                pendingCandUpdate = false;
                compositionWindow.dismiss();
                try {
                    if (mainCandidateView.getWindowToken() != null) {
                        showPopup(compositionWindow, mainCandidateView, Gravity.LEFT | Gravity.TOP, this.loc[0],
                                this.loc[1] - compositionWindow.getHeight());
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
                return;
            }
            // In-place update: the window moves so its bottom touches the anchor, then the view's
            // compose state is reset.
            PopupWindow window = compositionWindow;
            int[] location = this.loc;
            window.update(location[0], location[1] - window.getHeight(), compositionWindow.getWidth(),
                    compositionWindow.getHeight());
            compositionView.resetCompose();
        }
    }

    @Override
    public SkinPanelBase getActivePanel() {
        return currentKeyboard;
    }

    /**
     * Takes a Pair of an Integer code and an optional text payload. The codes are 1 commit, 2
     * delete one back, 3 search or translate, 4 and 5 move the cursor, 6 set composing text, and 7
     * delete around the cursor from a "before;after" string. CharSequence payloads become String
     * first.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data != null && data instanceof Pair) {
            Pair pair = (Pair) data;
            if (pair.second instanceof CharSequence) {
                pair = new Pair<>(pair.first, ((CharSequence) pair.second).toString());
            }
            EditText text;
            // The target is the search box while input is locked, else the translator's EditText.
            // A null target drops the edit.
            if (skinComponents.getInputController().isInputLocked()) {
                text = searchActionItem.getSearchBox();
            } else {
                text = TranslateManager.getInstance().getEditText();
            }
            if (text == null) {
                return;
            }
            // pair.first must be a non-null Integer, because the switch unboxes it.
            switch ((Integer) pair.first) {
                case 1:
                    commitText(text, (String) pair.second);
                    break;
                case 2:
                    deleteBackward(text, 1);
                    break;
                case 3:
                    if (skinComponents.getInputController().isInputLocked()) {
                        // An empty search only shows a toast. A non-empty one starts the search.
                        if (isSearchTextEmpty()) {
                            ToastUtil.makeText(inputService, R.string.exp_search_empty_tips, 0).show();
                            break;
                        }
                        searchActionItem.triggerSearch();
                        break;
                    }
                    // Outside the locked state, code 3 translates only when the translator is on
                    // and holds input, and also logs a pingback. Otherwise it does nothing.
                    if (DefaultInputController.isTranslatorActive() && TranslateManager.getInstance().hasInput()) {
                        TranslateManager.getInstance().translate();
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b656");
                        return;
                    }
                    break;
                case 4:
                    moveCursorLeft(text);
                    break;
                case 5:
                    moveCursorRight(text);
                    break;
                case 6:
                    setComposingText(text, (String) pair.second);
                    break;
                case 7: {
                    if (pair.second == null) {
                        break;
                    }
                    // Exactly two parts are needed, such as "2;1" for two before and one after.
                    // Other shapes are ignored, and non-numeric parts throw NumberFormatException.
                    String[] parts = ((String) pair.second).split(";");
                    if (parts != null && parts.length == 2) {
                        deleteSurrounding(text, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Deletes count characters before the cursor, a selection, or a whole composing span. The
     * translator case sends a DEL key press to the EditText instead.
     */
    private void deleteBackward(EditText text, int count) {
        if (text == null) {
            return;
        }
        Editable editable = text.getText();
        if (editable == null) {
            return;
        }
        if (DefaultInputController.isTranslatorActive()) {
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
            text.dispatchKeyEvent(down);
            text.dispatchKeyEvent(up);
            return;
        }
        int selectionStart = text.getSelectionStart();
        int selectionEnd = text.getSelectionEnd();
        if (selectionStart == selectionEnd) {
            // With a caret that sits at the end of the first underline span, that span's text is
            // removed as a unit. Example: "abc" with a span over "bc" and the caret at 3 leaves
            // "a" with the caret at 1. clearSpans removes every span, not only that one.
            UnderlineSpan[] spans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
            if (spans != null && spans.length > 0) {
                UnderlineSpan span = spans[0];
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if (selectionEnd > 0 && selectionEnd == spanEnd) {
                    editable.clearSpans();
                    editable.delete(spanStart, spanEnd);
                    text.setSelection(spanStart);
                    text.setTextKeepState(editable);
                    return;
                }
            }
            // Otherwise up to count characters before the caret go, clamped at 0. A caret at 0
            // deletes nothing.
            if (selectionStart > 0) {
                int start = selectionStart - count;
                if (start < 0) {
                    start = 0;
                }
                editable.delete(start, selectionStart);
                text.setSelection(start);
            }
        } else {
            // A selection in either direction is deleted whole, and the caret moves to its start.
            int min = Math.min(selectionStart, selectionEnd);
            int max = Math.max(selectionStart, selectionEnd);
            int start = min;
            if (start < 0) {
                start = 0;
            }
            editable.delete(start, max);
            text.setSelection(start);
        }
        text.setTextKeepState(editable);
    }

    /**
     * Normalises the selection, then deletes up to before characters ahead of it and after
     * characters following it. Example: "hello world" with the caret at 5, before 2 and after 3
     * gives "hel world", then "helrld", with the caret at 3.
     */
    private void deleteSurrounding(EditText text, int before, int after) {
        if (text == null) {
            return;
        }
        Editable editable = text.getText();
        if (editable == null) {
            return;
        }
        int selectionStart = text.getSelectionStart();
        int selectionEnd = text.getSelectionEnd();
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        int deleted = 0;
        if (before > 0) {
            int start = selectionStart - before;
            if (start < 0) {
                start = 0;
            }
            editable.delete(start, selectionStart);
            deleted = selectionStart - start;
            text.setSelection(start);
        }
        // The end index shifts left by what the first step removed, and the range is clamped to
        // the text length.
        if (after > 0) {
            int start = selectionEnd - deleted;
            int end = after + start;
            editable.delete(start, end > editable.length() ? editable.length() : end);
        }
        text.setTextKeepState(editable);
    }

    /**
     * Inserts value at the caret, replaces the first composing span, or replaces a selection, then
     * puts the caret after the new text, clamped to the length.
     */
    private void commitText(EditText text, String value) {
        if (text == null) {
            return;
        }
        Editable editable = text.getText();
        if (editable == null) {
            return;
        }
        int selectionStart = text.getSelectionStart();
        int selectionEnd = text.getSelectionEnd();
        String before = editable.toString();
        if (selectionStart == selectionEnd) {
            // With a caret and an underline span, the first span's text is replaced and all spans
            // are cleared. Example: "ab" with a span over 0..2 and value "x" gives "x" with the
            // caret at 1.
            UnderlineSpan[] spans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
            if (spans != null && spans.length > 0) {
                UnderlineSpan span = spans[0];
                selectionStart = editable.getSpanStart(span);
                selectionEnd = editable.getSpanEnd(span);
                editable.clearSpans();
                editable.replace(selectionStart, selectionEnd, value);
            } else {
                editable.insert(selectionStart, value);
            }
            // When the text did not change, for example the same text replacing itself, the caret
            // goes to the old end instead.
            if (TextUtils.equals(before, editable.toString())) {
                text.setSelection(selectionEnd);
            } else {
                text.setSelection(Math.min(editable.length(), selectionStart + value.length()));
            }
        } else {
            int min = Math.min(selectionStart, selectionEnd);
            int max = Math.max(selectionStart, selectionEnd);
            editable.replace(min, max, value);
            int end = min + value.length();
            if (TextUtils.equals(before, editable.toString())) {
                text.setSelection(max);
            } else {
                text.setSelection(Math.min(editable.length(), end));
            }
        }
        text.setTextKeepState(editable);
    }

    /**
     * Collapses a selection and moves one step right from its smaller end. Example: a selection
     * 2..5 becomes a caret at 3. A caret at the end stays there.
     */
    private void moveCursorRight(EditText text) {
        if (text == null) {
            return;
        }
        int min = Math.min(text.getSelectionStart(), text.getSelectionEnd());
        if (min < text.length()) {
            min++;
            text.setSelection(min);
        }
    }

    /**
     * The mirror of moveCursorRight: it moves from the larger end. A selection 2..5 becomes a
     * caret at 4, and a caret at 0 stays.
     */
    private void moveCursorLeft(EditText text) {
        if (text == null) {
            return;
        }
        int max = Math.max(text.getSelectionStart(), text.getSelectionEnd());
        if (max > 0) {
            max--;
            text.setSelection(max);
        }
    }

    private void setComposingText(EditText text, String value) {
        if (text == null) {
            return;
        }
        Editable editable = text.getText();
        if (editable == null) {
            return;
        }
        // An empty value removes the text of the first composing span and leaves the cursor where
        // the span began. A non-empty value is handed to EditTextSpanHelper.
        if (TextUtils.isEmpty(value)) {
            // An empty value with no underline span changes nothing.
            UnderlineSpan[] spans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
            if (spans != null && spans.length > 0) {
                UnderlineSpan span = spans[0];
                int spanStart = editable.getSpanStart(span);
                int spanEnd = editable.getSpanEnd(span);
                if (spanStart != -1 && spanEnd != -1) {
                    editable.delete(spanStart, spanEnd);
                    text.setSelection(spanStart);
                    text.setTextKeepState(editable);
                }
                return;
            }
        } else {
            EditTextSpanHelper.replaceWithComposing(text, value, 1);
        }
    }

    /**
     * The invalidate handler is created once and installed on keyboardView. Its first message
     * uninstalls it, so each animation start arms it again.
     */
    @Override
    public void startAnimation() {
        if (penView != null) {
            penView.showIndicator();
        }
        if (keyboardView != null) {
            if (invalidateHandler == null) {
                invalidateHandler = new InvalidateHandler();
            }
            keyboardView.setInvalidateHandler(invalidateHandler);
        }
    }

    /**
     * True only between the start and the end of an animation running on inputView.
     */
    @Override
    public boolean isAnimating() {
        Animation animation = inputView != null ? inputView.getAnimation() : null;
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }

    @Override
    public void setAnimated(boolean drawWithCache) {
        keyboardView.setDrawWithCache(drawWithCache);
    }

    /**
     * Applies the alpha to the keyboard view and the input view and redraws the keyboard.
     * setMaxCount does the same for the first-choice view.
     */
    @Override
    public void setRowCount(int alpha) {
        keyboardView.setOneHandAlpha(alpha);
        inputView.setOneHandAlpha(alpha);
        keyboardView.invalidate();
    }

    /**
     * showSymbolPanel raises this to 255, and dismissListener puts back the floating keyboard's
     * alpha.
     */
    @Override
    public void setMaxCount(int alpha) {
        mainCandidateView.setOneHandAlpha(alpha);
        mainCandidateView.invalidate();
    }

    @Override
    public void showToolbar() {
        inputView.refreshKeyboardChild();
    }

    @Override
    public void showExpItem(ExpItem item) {
        if (searchActionItem != null) {
            searchActionItem.showFavoriteTips(item);
        }
    }

    @Override
    public void resetState() {
        if (searchActionItem != null) {
            searchActionItem.hideTips();
        }
    }

    @Override
    public void onRefresh() {
        if (searchActionItem != null) {
            searchActionItem.onRebuild();
        }
    }

    @Override
    public View getActionBarView() {
        return actionbarView;
    }

    public void detachActionbar() {
        actionbarView.clearItems();
    }

    /**
     * Does nothing while the input view is hidden. Otherwise it collapses the action bar and
     * closes the tool board and voice input.
     */
    public void refreshActionbar() {
        if (!skinComponents.getInputController().getInputService().isInputViewShown()) {
            return;
        }
        actionbarView.collapse();
        ToolboardManager.dismissBoard();
        VoiceInputManager.create(skinComponents).onDismiss();
    }

    @Override
    public boolean isSearchTextEmpty() {
        if (searchActionItem != null) {
            return searchActionItem.isSearchEmpty();
        }
        return true;
    }

    @Override
    public void onNightModeChanged() {
        actionbarView.applyNightMode();
        refreshHandwriteNightMode();
        // The bitmap cache is emptied before the keyboard and grids redraw for the new mode.
        skinComponents.getComponentRegistry().getBitmapCache().clear();
        keyboardView.onNightModeChanged();
        keyboardGrid.applyNightMode();
        mainCandidateView.invalidate();
        inputView.onNightModeChanged();
    }

    /**
     * Needs a theme loader. Without one, no handwriting view is refreshed.
     */
    private void refreshHandwriteNightMode() {
        PanelManager panelManager = skinComponents.getThemeLoader();
        if (panelManager != null) {
            SkinPanelBase panel = panelManager.getCurrentPanel();
            if (panel != null && 30 == panel.getKeyboardType() && this.penView != null) {
                this.penView.refreshIfVisible();
            }
            if (handwritePanel != null) {
                handwritePanel.applyNightMode();
            }
            if (penView != null) {
                penView.applyNightMode();
            }
            if (handwriteView != null) {
                handwriteView.applyNightMode();
            }
        }
    }

    @Override
    public void setActionbarEnabled(boolean enabled) {
        this.actionbarEnabled = enabled;
    }

    @Override
    public boolean isActionbarEnabled() {
        return actionbarEnabled;
    }

    @Override
    public int getSearchSelection() {
        if (searchActionItem != null) {
            return searchActionItem.getTagScrollState();
        }
        return 0;
    }

    /**
     * Shows cached picture-search data for query and returns the action bar, or returns null when
     * any gate fails. It clears currentExpQuery, so a following setTextVisible with the same query
     * is not skipped as a repeat.
     */
    @Override
    public View showCrazyDouTuPreview(String query) {
        if (!PrivacyStateUtils.isPrivacyAgreed(QQPYInputMethodApplication.getApplictionContext())) {
            return null;
        }
        if (actionbarView == null) {
            return null;
        }
        // An action bar that already holds any item blocks the preview.
        if (actionbarView != null && actionbarView.getChildCount() > 0) {
            return null;
        }
        if (Configuration.ORIENTATION_LANDSCAPE == inputService.getResources().getConfiguration().orientation) {
            return null;
        }
        // The preview needs portrait and the hardware keyboard hidden.
        if (inputService.getResources().getConfiguration().hardKeyboardHidden
                != Configuration.HARDKEYBOARDHIDDEN_YES) {
            return null;
        }
        if (isExpSearchActive()) {
            return null;
        }
        // Allowed when only the picture-search tab exists, or when both tabs show and voice
        // results do not.
        if (!ExpTabHelper.isCrazyDoutuTabOnly()
                && (!ExpTabHelper.isBothTabsShown() || VoiceManager.getInstance().isShowingResults())) {
            return null;
        }
        if (!ExpressionInputController.isExpressionAllowed()) {
            return null;
        }
        if (!DictConfigClient.isNetworkAvailable(context)) {
            return null;
        }
        if (crazyDouTuSuppressed) {
            return null;
        }
        currentExpQuery = "";
        if (crazyDouTuItem == null) {
            crazyDouTuItem = new CrazyDoutuPanel();
        }
        crazyDouTuItem.setActionUrl(query, true);
        ExpCrazyDouTuData data = CrazyDouTuCache.getInstance(context).buildData(query);
        this.actionbarView.showView(crazyDouTuItem);
        crazyDouTuItem.bindCrazyData(data, false);
        return this.actionbarView;
    }

    /**
     * Clears the search and its suppression only while the item's panel shows.
     */
    @Override
    public void hideToolbar() {
        if (crazyDouTuItem != null && crazyDouTuItem.isShowingPanel()) {
            clearExpSearch();
            crazyDouTuSuppressed = false;
        }
    }

    @Override
    public boolean isCandidateHostReady() {
        return panelReady;
    }

    @Override
    public void setPanelReady(boolean ready) {
        panelReady = ready;
    }

    @Override
    public boolean isSymbolKeyboardLocked() {
        return symbolKeyboardActive;
    }

    @Override
    public void setSymbolKeyboardActive(boolean active) {
        symbolKeyboardActive = active;
    }

    @Override
    public boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Re-places the composition window after its content changed.
     */
    @Override
    public void refreshComposing() {
        refreshComposePopup(false);
    }

    /**
     * Lets the handwriting panel take its offsets from the current candidate bar before it is
     * shown.
     */
    @Override
    public void prepareHandwritePopup() {
        if (handwritePanel != null && currentCand != null) {
            handwritePanel.setViewXY(currentCand);
        }
    }

    @Override
    public void release() {
    }

    /**
     * One-shot: the first message uninstalls this handler from keyboardView and refreshes penView,
     * which must exist by then.
     */
    private class InvalidateHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            keyboardView.setInvalidateHandler(null);
            penView.refreshIfVisible();
        }
    }
}

/*
 * Routes every event the keyboard skin reports, plus hardware key presses and engine results,
 * through one controller. That controller owns the active keyboard panel, the candidate bars and
 * the engine session. Skin controls call handleCtrlMessage with a numeric code, which either acts
 * directly or forwards to handleKey, handleKeyEvent or handleEvent. Those build StateHolder
 * records for dispatchEvent, which feeds the engine session and returns two flags: whether the key
 * was used and whether views must be refreshed. refreshViews and applyUpdateFlags then push
 * composition, candidates and committed text out, while updateInputState folds the engine state
 * back into inputFlags. switchInputMode, switchInputModeLight and switchKeyboard replace
 * currentState, stateStack and the candidate controllers, so most other methods assume an earlier
 * switch already set them.
 */
package com.tencent.qqpinyin.input;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.calculator.Calculator;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.HandwriteTouchView;
import com.tencent.qqpinyin.client.IconIndicatorView;
import com.tencent.qqpinyin.client.KeyGestureTracker;
import com.tencent.qqpinyin.client.LevelSlider;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.client.balloon.EmojiCountPopup;
import com.tencent.qqpinyin.composition.CharUtils;
import com.tencent.qqpinyin.crash.CrashHandler;
import com.tencent.qqpinyin.crash.DebugLogger;
import com.tencent.qqpinyin.data.ImeSyncController;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.eggs.EasterEggManager;
import com.tencent.qqpinyin.event.ValueEvent;
import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.ExpressionManager;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.report.sogou.DaBaiGouLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMInfoContext;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.BytePair;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.share.EmojiShareManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CandExpPanel;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView;
import com.tencent.qqpinyin.skin.ctrl.KeyCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.ctrl.MultiButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSAbstractCtrl;
import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.BalloonController;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.CandidateList;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputContext;
import com.tencent.qqpinyin.skin.interfaces.InputSink;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;
import com.tencent.qqpinyin.skin.interfaces.PopupController;
import com.tencent.qqpinyin.skin.layout2.KeyboardPanel;
import com.tencent.qqpinyin.skin.layout2.SoftKeyboardManager;
import com.tencent.qqpinyin.skin.platform.InputMethodBridge;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.platform.SkinPlatformController;
import com.tencent.qqpinyin.skin.transform.sound.SoundSkinManager;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandController;
import com.tencent.qqpinyin.task.CloudQueryTask;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.tips.TipManager;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.SoundPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.ObjectCache;
import com.tencent.qqpinyin.util.ChineseUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.InputEditorUtil;
import android.util.Pair;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.TimeLogger;
import com.tencent.qqpinyin.util.ZipUtil;
import com.tencent.qqpinyin.voice.VoiceInputController;
import com.tencent.qqpinyin.widget.QAlertDialog;
import org.greenrobot.eventbus.EventBus;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

/**
 * 输入消息处理中枢。
 * 它处理用户的按键、手势、皮肤控件的事件，并调度候选管理器表现。
 *
 * 输入状态输入的事件处理类
 *
 * 输入控制类
 *
 * Routes skin control events into the IME session, the candidate panel and the statistics
 * reporters, keeping the panel state (currentState, stateStack) and caps flags in step with each
 * key.
 *
 * Routes hardware keys to the candidate panels, the engine session and the composer. The low four
 * bits of inputFlags hold one state bit: 1, 2 or 4.
 */
public final class InputController implements CtrlListener
{
    /**
     * Receives the keyboard width and the chosen level in getViews when the landscape size slider
     * ends. This class never assigns it, so it must be set from outside before a resize finishes.
     */
    public SkinPlatformController platform;
    /**
     * Layout manager taken from the host in init. The switch methods ask it for the panel of a
     * (mode, flags) pair through getSlotAt. switchInputMode also stores the last pinyin and
     * English layouts in it through moveSlot and resizeSlot.
     */
    private InputSink inputState;
    /**
     * Engine provider. Both setSkinCallback and init assign it; switchInputMode and switchKeyboard
     * ask it for a session that matches the keyboard type and flags, and message 5038 re-reads the
     * current engine from it.
     */
    private InputContext skinCallback;
    /**
     * Engine proxy singleton fetched in setSkinCallback. It resets the handwriting commit,
     * converts candidate words to tone strings and opens the cloud streams that
     * requestCloudCandidates checks.
     */
    private IMProxy imProxy;
    /**
     * Candidate manager from init. getCandidate(state, slot, flags) returns the candidate
     * controller for a panel: slot 0 is the main bar and slot 1 the secondary bar. handleKeyEvent
     * code 226 asks for slots 4 and 5, or slot 3, when more candidates are opened.
     */
    private CandidateCache skinConfig;
    /** The skin context used by this controller. */
    SkinHost skinContext;
    /** Input connection controller wrapper. */
    private Composer composer;
    /**
     * Listener handed to imeHelper for key repeat. onCtrlEvent builds a ControlTrigger for the
     * English comma keys and an AlternatingTimer for the other repeatable keys; cancelRepeat drops
     * it.
     */
    Trigger composerView;
    /**
     * Comes from the host's getFontManager in init. Its getHandler() receives the composition text
     * as onEvent(text, selection caret, caret), and an empty string with two zeros clears it.
     * Almost every reset path guards the handler against null.
     */
    private SkinLayout candidateView;
    //编辑器信息
    private EditorInfo editorInfo;
    private SettingsManager settings;
    /**
     * Engine adapter singleton. Besides engine setup it holds static fields that key release
     * reads, such as the current engine type and mode that decide whether qwerty correction runs.
     */
    private IMAdaptSogou imAdapter;
	
    /**
     * Signed character count left by applyUpdateFlags after it compares the engine's commit buffer
     * with its history. Positive values are also queued in pendingKeys; onCursorMoved resets it to
     * 0.
     */
    private int retryCount = 0;
    /**
     * Text committed most recently. commitInput uses it for the auto-space rule, and
     * handleKey(String) compares it with the editor text before \key_clear. onCursorMoved checks
     * whether it ends with "@". Message 6002 either appends to it or replaces it.
     */
    private String lastCommit = "";
    
    /**
     * Holds one entry per committed chunk length. On a forward cursor move, onCursorMoved pops one
     * entry instead of resetting the composition, so moves caused by this class's own commits are
     * absorbed. updateInputState clears the queue when the engine reports state 1.
     */
    private Queue<Integer> pendingKeys;
    /**
     * Allows applyUpdateFlags to append one handwriting commit to a non-empty lastCommit. After
     * that append it stays false until message 6003 sets it true again.
     */
    private boolean enabled2 = true;
    
    /**
     * Cloud candidate controller, created lazily by requestCloudCandidates. While its searching
     * flag is set, hardware number-key and space candidate picks are blocked; handleEvent,
     * processInput and message 6000 clear the flag.
     */
    private CloudCandController pendingTask = null;
    /**
     * Passed as the last argument of startQuery. handleKeyEvent code 225 sets it false for the
     * length of one requestCloudCandidates call and then back to true.
     */
    private boolean cloudEnabled = false;
    /**
     * Set to the skin mode in init. updateInputState and refreshStateFlags later overwrite it with
     * the low four bits of inputFlags.
     */
    private int inputMode;
    // 输入区域零散属性集合。
    private int inputFlags;
    private int extraFlags;
    private int lastWidth;
    private int counter = 0;
    private boolean waiting = false;
    private boolean handled = false;
    /**
     * Panels in visiting order. switchInputMode and switchInputModeLight push the new panel;
     * popState and dispatchAction action 3 pop it to go back to the previous keyboard.
     */
    private Stack<AbstractPanel> stateStack = new Stack<>();
    private boolean[] keyFlags = new boolean[16];
    /**
     * dispatchEvent forwards anything to the engine only while this flag and a session are both
     * present; otherwise it reports (false, false).
     */
    private boolean acceptingInput = true;
    private ProgressDialog progressDialog = null;
    /**
     * Dialog that release and switchInputModeLight dismiss and drop when it is showing.
     */
    AlertDialog dialog;
	
    private PanelCtrl panelCtrl = null;
    /**
     * Main candidate controller (slot 0) for currentState. It is replaced on every keyboard
     * switch, on candidate expansion and by handleKeyEvent code 225, so callers must not keep a
     * reference across those calls.
     */
    private CandidateController candidatePanel;
    /**
     * Secondary candidate controller (slot 1). Bit 2 of the refreshViews and applyUpdateFlags
     * masks updates it.
     */
    private CandidateController secondaryCand;
    /**
     * Punctuation grid controller, created with (6, 0) only when the panel has a GridCtrl named
     * keyboard_punctuation, and set back to null otherwise. resetComposition pairs it again with
     * the panel's top and bottom line controls.
     */
    private CandidateController candViewSub;
    // 当前面板状态。
    AbstractPanel currentState;
    /** Flag indicating active state - cleared while backspace repeats. */
    private boolean active = true;
    /**
     * Popup panel control released by message 32.
     */
    private PanelCtrl subPanelCtrl = null;
    private boolean enabled = true;
    private boolean available = true;
    
    /**
     * Set by PackageCheckTask when the installed package archive holds two entries with one name.
     * Once it is true, handleCtrlMessage returns 1 for every message without acting.
     */
    private boolean dupPackage = false;
    
    /**
     * Language switch control pressed last, stored when its long press timer starts.
     */
    IQSCtrl currentCtrl = null;
    /**
     * Cleared by a backspace press while the engine is in state 5, or on handwriting panel 30
     * while the engine is in state 1. While it is false, handleKey(IQSCtrl) skips the early stop
     * of its backspace path; cancelRepeat sets it back to true.
     */
    private boolean associationEnabled = true;
    
    /**
     * Turns true when the long press timer of a language switch key finishes. From then on,
     * release only dismisses the balloon view, click does nothing and move repositions the balloon
     * view, until message 1011 or 5037 clears it.
     */
    boolean candidateShown = false;
    /**
     * Listener shared by both handwriting views, created once in initHandwrite.
     */
    private VoiceListener candidateManager;
    private HandwriteTouchView handwriteViewAlt;
    /**
     * Portrait handwriting layout bound by initHandwrite(30). handleCtrlMessage queues messages
     * while it animates, handleEvent and processInput replay them once it is not busy, and
     * handleKeyEvent code 4103 reports whether it is idle.
     */
    private IconIndicatorView clientSession;
    /**
     * True between starting the long press timer and cancelTimer, so cancelTimer cancels only a
     * timer that is running.
     */
    private boolean longPressActive = false;
    /** Input engine session. */
    private ImeSession imSession;
    private DebugLogger hwConfig;
    /** Punctuation marks. */
    private final String[] punctuations = {",",".","?","!",":",";",")","}","]"};
    /** Symbol characters. */
    private final String[] symbols = {"-", "_", "/", "\\", "@"};
    final String spaceStr = " ";
    final int initialMode = 1;
    final int modeTwo = 2;
    final int modeThree = 3;
    /** Flag for active composing state (composing text is active). */
    private boolean composing = false;
    
    /**
     * Set from message 5043's argument (1 means true). While it is false, the next 5043 first
     * finishes the handwriting composition that is in progress.
     */
    boolean handwriteReady = false;

    /**
     * Pending popup control. dismissPending and switchInputModeLight send it event 1021 once and
     * then drop it.
     */
    NumberGridCtrl msgTarget = null;
    
    /**
     * Timer built on the first language-key press and reused on every later press; its onFinish
     * marks the press as long.
     */
    private CountDownTimer longPressTimer = null;
    /**
     * Set when the quickface key is pressed with nothing composed, or on panel 34. While it is
     * set, handleEvent turns the next non-list event into a reset and handleKey(IQSCtrl) lets the
     * quickface key open its function. A "0" key or a commit of match kind 4 clears it.
     */
    private boolean candActive = false;
    /**
     * The queue for all messages
     */
    Queue<PendingEvent> pendingMessages = new LinkedList<PendingEvent>();
    // Control pressed most recently.
    private IQSCtrl pressedCtrl = null;
    private IQSCtrl heldCtrl = null;

    /**
     * Set by handwriting result event 3 when the first candidate was appended at once; the
     * quickface key on panel 34 clears it.
     */
    boolean candidatesShown = false;

    boolean suspended = false;

    /**
     * Runs on QTaskService after init. The result is OR-ed in, so once a duplicate has been found,
     * dupPackage stays true.
     */
    final class PackageCheckTask implements Runnable {
        @Override
        public final void run() {
            InputController controller = InputController.this;
            // Checks the archive the host's input service reports as its package resource path.
            controller.dupPackage |= hasDuplicateZipEntry(InputController.this.skinContext.getRenderContext().getInputService().getPackageResourcePath());
        }
    }

    /**
     * First text of the latest handwriting candidate list. A character key (engine index 70) that
     * arrives while handwriting is composing commits this text and empties it.
     */
    private CharSequence lastCandidateText = "";

    /**
     * Case bits (inputFlags & 0xf0) saved at the start of switchInputMode. They are restored when
     * leaving panel 12; every other switch falls back to the 0x10 state.
     */
    private int savedModeFlags = 16;
    /**
     * While true, switchInputMode records the new keyboard in the settings and clears activeFlag.
     * Message 6004 sets it false to re-apply the current panel without recording, and every
     * successful switch sets it true again.
     */
    private boolean editorChanged = true;
    /**
     * Marks that a case slot event already changed the case during the key. The next shift code
     * 233, 234 or 235 then only clears this flag and, except for 234, does not toggle the case
     * again.
     */
    boolean capsChanged = false;

    /**
     * Read by isActive. deactivate clears it, and so does switchInputMode when it records a
     * keyboard.
     */
    private boolean activeFlag = false;
    
    /**
     * Single-character candidate mode. handleKeyEvent code 4865 sets it from its Boolean argument.
     * updateInputState clears it unless the engine is in state 2 or temp mode 2 or 3, and the
     * expansion controls also clear it.
     */
    boolean singleWordMode = false;

    //未激活时每200毫秒重试一次
    Runnable delayedUpdate = new Runnable() {

        @Override
        public final void run() {
            // While active is false, which is while backspace repeats, the runnable re-posts
            // itself every 200 ms. Once cancelRepeat restores active, the secondary bar is shown
            // and delayScheduled is cleared so that applyUpdateFlags may schedule again.
            if (active) {
                skinContext.getViewManager().showSubCand(secondaryCand);
                delayScheduled = false;
            } else {
                skinContext.getViewManager().getScrollGridView().postDelayed(delayedUpdate, 200);
            }
        }
    };
    /** Flag indicating active delayed state. */
    private boolean delayScheduled = false;

    /**
     * Number of characters applyUpdateFlags expects the cursor to move back after a commit.
     * onCursorMoved resets the composition when a backward move differs from this number, and it
     * clears the count otherwise.
     */
    private int keyRepeatCount = 0;
    private int keyRepeatIndex = 0;
    final int messageCode = 1;
    private Handler uiHandler = null;
    /**
     * monitor the input worker thread waits on
     */
    private byte[] lock = null;
    /**
     * The task to do the input process.
     */
    private MessageLoopTask loopTask = null;
    /**
     * The working thread for input process.
     */
    private Thread workerThread = null;
    private boolean loopStarted = false;
    private boolean loopStopped = false;

    /**
     * Cancels the long press timer only while it counts, so repeated calls from release, move and
     * message 1016 do nothing extra.
     */
    private
    void cancelTimer() {
        if (longPressTimer != null && longPressActive) {
            longPressTimer.cancel();
            longPressActive = false;
        }
    }

    /**
     * Besides the engine provider, it fetches the proxy and adapter singletons, which init does
     * not. init then replaces skinCallback with the host's input engine, so this call must come
     * first for imProxy and imAdapter to be set.
     */
    public final void setSkinCallback(InputContext skincallback) {
        skinCallback = skincallback;
        imProxy = IMProxy.GetInstance();
        imAdapter = IMAdaptSogou.getInstance();
    }

    /**
     * Wires the collaborators from the host and must run before any message is handled. With a
     * null context it returns false and sets nothing, but the package archive check is queued
     * before that null check.
     */
    public final boolean init(SkinHost context,int skinMode) {
        skinContext = context;
        QTaskService.enqueue(new PackageCheckTask());
        pendingKeys = new LinkedList<Integer>();
        
        boolean init = false;
        if (skinContext != null) {
            composer = skinContext.getRenderContext();
            inputState = skinContext.getLayoutManager();
            skinConfig = skinContext.getCandidateManager();
            skinCallback = skinContext.getInputEngine();
            inputMode = skinMode;

            // Before API level 14 the initial repeat delay is a fixed 400 ms. The helper is
            // created here only when none exists, with a null listener that onCtrlEvent supplies
            // later.
            int duration;
            if (Build.VERSION.SDK_INT >= 14) {
                duration = skinContext.getAccessibility().getFeedbackDelay();
            } else {
                duration = 400;
            }
            if(imeHelper == null)
                imeHelper = new DelayTimer(duration, duration, null);
            candidateView = skinContext.getFontManager();
            settings = SettingsManager.getInstance();

            // Only handwriting modes prepare handwriting views. In landscape, the one-hand setting
            // turns mode 30 into the panel variant 34.
            if (skinMode == 30 || skinMode == 34) {
                //横屏且开启单手模式时使用面板手写
                if(skinContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    if(SettingsManager.getInstance().isOneHandLandOpen())
                    	initHandwrite(34);
                    else
                    	initHandwrite(skinMode);
                }
                else {
                	initHandwrite(skinMode);
				}
            }
            skinContext.getCloudCandidates().attach(skinContext);
            composer.getInputService();
            hwConfig = DebugLogger.getInstance();
            // Starts in the 0x10 case state, the same bit that updateFlags(16, false) restores
            // after a temporary capital.
            inputFlags = inputFlags | 0x10;
            init = true;
        }
        return init;
    }

    /**
     * Repeat timer shared by all repeatable keys. onCtrlEvent replaces it only when the needed
     * initial delay changes; cancelRepeat, release and switchInputModeLight stop it or detach its
     * listener.
     */
    DelayTimer imeHelper;
    /**
     * Binding strings compared with what the key mapper returns for a control's key id.
     * KEY_PREVIOUS_CHINESE and KEY_ENGLISH start the long press timer on press.
     */
    private static final String KEY_PREVIOUS_CHINESE = "\\switch_previous_chinese";
    private static final String KEY_ENGLISH = "\\method_qwerty_english";
    private static final String KEY_QUICKFACE = "\\key_quickface";
    private static final String KEY_CLEAR = "\\key_clear";
    /**
     * Extra candidate controller that message 32 releases and drops when the input view is torn
     * down.
     */
    private CandidateController extraCandidatePanel;
    /**
     * True only while message 5042 runs requestCloudCandidates. Then the request is skipped when
     * the suggestion bar is shown and the cloud tip is in none of its EXP, ALTERNATIVE or
     * CANDPICTURE states. It also rules out stream mode and the hint query.
     */
    private boolean busy = false;
    /**
     * Set when a control reports it took the touch (5021, 5030, 5035) and cleared on every new
     * press. While it is set, gesture messages 1003 to 1006 skip handleKey; a click (1002) still
     * runs unless a balloon is showing.
     */
    private boolean keyConsumed = false;
    /**
     * Panel stack that only message 5031 clears.
     */
    private Stack<AbstractPanel> panelStack = new Stack<>();
    private PanelCtrl popupCtrl = null;
    private PanelCtrl extraPopupCtrl = null;
    private boolean showAllowed = true;
    /**
     * Control of the latest press. When a later move lands on the \key_clear binding while this is
     * set, the open candidate panels close.
     */
    private IQSCtrl lastPressedCtrl;
    private boolean editorSwitched;
    /**
     * Mirrors the temporary handwriting mode and is written only by setTempHwMode. Many paths
     * treat true like handwriting panels 30 and 34.
     */
    private boolean candidatesEnabled;

    
    /** Flag indicating pending candidate clear requirement due to certain actions. */
    private boolean             pendingReset;
    
    final int                         imeUpdateTicks;

    public SkinPlatformController platformController;
    /**
     * Counts back-key downs in handleKeyEvent(int, KeyEvent, boolean); handleEvent resets it to 0
     * on every engine event.
     */
    private int cursorPosition = 0;
    final int defaultMode;
	private boolean skipEngineSetup = false;
	/**
	 * Mode last requested by a switch, stored as 30 instead of 34 when full-screen handwriting is
	 * off. The hardware path reads it: Shift+Space asks the layout for the next state after it,
	 * and mode 14 picks engine index 166 instead of 165. Mode 5 sends function keys to the engine.
	 */
	private int inputMode2;
	boolean keyboardFlag;

    /**
     * Becomes 2 after handleKeyEvent code 41, so arrow codes 37 to 40 pass 2 to setSelection and
     * code 36 passes true. Backspace, delete, copy, cut, paste and select-all set it back to 0.
     */
    private int pendingMode;
    private boolean paused = false;
	final int STATUS_COMMIT;
	boolean stateMouseFlag;

	private boolean imeEnabled = true;

	/**
	 * Together with candidatesEnabled, makes handleKey(IQSCtrl) call resetOnTextKey before any key
	 * runs.
	 */
	private boolean trackKeyInput;
	private boolean switchPending = false;
	private boolean languageSwitched = false;
	/**
	 * Length of the latest engine commit, stored by applyUpdateFlags.
	 */
	private int lastCommitSize = 0;

	final int updateFrequency;
	private boolean pendingFlag = false;

    private InputSink inputSink;

    private boolean flagK = false;
    /**
     * Binds the handwriting views for a panel mode. Mode 30 uses the portrait layout
     * (clientSession) and 34 the panel view (handwriteViewAlt); both share one listener. Other
     * modes change nothing, which lets switchInputMode call this for every panel.
     */
    private void initHandwrite(int pannelmode) {
        if (pannelmode == 30) {
            if (candidateManager == null) {
                candidateManager = new VoiceListener(skinContext);
            }
            skinContext.getViewManager().setHandwriteMode(HWView.MODE_PORTRAIT);
            clientSession = skinContext.getViewManager().getCandidateLayout();
            clientSession.setVoiceListener(candidateManager);
            clientSession.setSkinHost(skinContext);
        } else if(pannelmode == 34){
            if (candidateManager == null) {
                candidateManager = new VoiceListener(skinContext);
            }
        	skinContext.getViewManager().setPageIndex(HWView.MODE_PANEL);
        	handwriteViewAlt = skinContext.getViewManager().getHandwriteView();
        	handwriteViewAlt.setVoiceListener(candidateManager);
        	handwriteViewAlt.setSkinHost(skinContext);
        }
    }
	
	/**
	 * Listener for the landscape size slider that handleKeyEvent code 4611 starts. Drag end and
	 * restore both store findLevelIndex() + 1 as the skin size and re-lay out the views through
	 * getViews with the slider progress.
	 */
	private final class CandidateListener implements LevelSlider.LevelSliderListener {

        /**
         * Captured when the listener is built, so the host's view manager must be a
         * CandidateViewController at that time.
         */
        private CandidateViewController client = (CandidateViewController) skinContext.getViewManager();

        public CandidateListener() {
        }

        @Override
        public void onDragEnd() {
            client.showHandWriteHelper();
            client.getLevelSlider().getWidth();
            final int width = client.getLevelSlider().getProgress();
            settings.setSkinSize(client
                    .getLevelSlider().findLevelIndex() + 1);
            getViews(width);
        }

        @Override
        public void onDragging() {
            client.showHandWriteHelper();
        }
        
        @Override
        public void onTap() {
            client.hideScreenStyle();
        }

        @Override
        public void onRestore() {
            client.showHandWriteHelper();

            client.hideScreenStyle();
            client.getLevelSlider().getWidth();
            final int width = client.getLevelSlider().getProgress();
            settings.setSkinSize(client
                    .getLevelSlider().findLevelIndex() + 1);
            getViews(width);
        }
        
    }

    /**
     * Worker loop behind processInput. Each round refreshes every view, posts message 1 with the
     * latest payload and waits on owner.lock until processInput calls notifyAll. An interrupt
     * prints the stack and ends the thread.
     */
    final class MessageLoopTask extends MessageTask {
        Handler handler;
        Object payload;
        InputController owner;

        /**
         * processInput sets this before each wake-up so that the next posted message carries the
         * newest input.
         */
        public final void setPayload(Object payload) {
            this.payload = payload;
        }

        @Override
        public final void run() {
            try {
                while (true) {
                    // Mask 255 covers every part refreshViews knows: bit 1 main bar, bit 2
                    // secondary bar and bit 4 composition.
                    owner.refreshViews(255);
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = payload;
                    postMessage(message);
                    //发送后等待被唤醒再进行下一轮
                    synchronized (owner.lock) {
                        owner.lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        protected MessageLoopTask() {
            super(null, null);
        }
    }

    /**
     * Message captured while the handwriting layout animates, kept with the same code and
     * arguments that handleCtrlMessage received so it can be replayed.
     */
    final class PendingEvent {
        int code;
        Object arg1;
        Object arg2;

        public PendingEvent(int code, Object obj1, Object obj2) {
            this.code = code;
            arg1 = obj1;
            arg2 = obj2;
        }
    }


    /**
     * Entry point for skin messages. The meaning of arg0 and arg1 depends on the code, and the
     * result is 1 unless a case reports failure. Several cases call back into this method with
     * another code, for example 1011 calling 7001 or handleKey calling 1014, so changing one code
     * can affect others.
     */
    @Override
    public final int handleCtrlMessage(int msg, Object arg0, Object arg1)
    {
        int result = 1;
        if (dupPackage)
        {
            return result;
        }

        // While the expression panel is busy, events are queued and replayed later.
        if (currentState != null && clientSession != null
                && currentState.getState() == 30
                && clientSession.isAnimating())
        {
            // Replayed by handleEvent or processInput after handwriting result event 3 arrives and
            // the layout is no longer busy. A queued 1013 with argument 13 is replayed as 12.
            pendingMessages.add(new PendingEvent(msg, arg0, arg1));
            return result;
        }

        switch (msg)
        {
        // Teardown when the input view closes: it hides boards, releases popup and extra candidate
        // controllers and clears the object cache. The keyboard tracker is stopped under the same
        // condition message 5032 uses to start it, and the floating candidate display is hidden.
        case 32:
            ToolboardManager.hideAll();
            skinContext.getExpressionManager().clear();
            if (popupCtrl != null) {
              popupCtrl.release();
              popupCtrl = null;
            }
            if (extraPopupCtrl != null) {
              extraPopupCtrl.release();
              extraPopupCtrl = null;
            }
            ObjectCache.clear();
            if (extraCandidatePanel != null) {
              extraCandidatePanel.release();
              extraCandidatePanel = null;
            }
            SkinPanelState.reset();
            if ((SettingsManager.getInstance().getTrackerInterval() > 0
                    || SettingsManager.getInstance().getTrackerLimit() > 0)
                    && !FloatingKeyboardController.isFloatingEnabled()) {
              skinContext.getKeyboardLayout().stop();
            }
            if (FloatingKeyboardController.isFloatingEnabled()) {
              skinContext.getCandidateDisplay().hide();
            }
            break;
        case 1000:
        {
            // State value 1 of a control is its key id, which the key mapper turns into the
            // binding string compared below.
            int keyCode = ((IQSCtrl) arg0).getStateValue(1);
            String keyBinding = skinContext.getCtrlManager().getKeyMapper().getStringValue(keyCode);

            if (KEY_QUICKFACE.equals(keyBinding)) {
              skinContext.getViewManager().dismissCloudPopup();
            }
            // Without a session the temporary mode counts as 1, so the long press timer can still
            // start.
            short tempMode;
            if (imSession == null) {
              tempMode = 1;
            } else {
              tempMode = imSession.getContext().GetInfoContext().mTempMode;
            }
            // Only the two language switch keys get the long press timer, and not while the engine
            // temp mode is 2.
            if ((tempMode != 2) && (
              (KEY_PREVIOUS_CHINESE.equals(keyBinding)) ||
              (KEY_ENGLISH
              .equals(keyBinding))))
            {
              this.currentCtrl = ((IQSCtrl)arg0);

              // Long press on the language switch key opens the switch menu.
              if (this.longPressTimer == null)
              {
                // Built on the first press and restarted on each later one, with the platform long
                // press timeout as its length.
                this.longPressTimer = new CountDownTimer(
                  ViewConfiguration.getLongPressTimeout(),
                  ViewConfiguration.getLongPressTimeout()) {
                  @Override
                  public void onTick(long millisUntilFinished) {
                  }

                  @Override
                  public void onFinish()
                  {
                    // Marks the press as a long press; release, click and move read this flag.
                    InputController.this.candidateShown = true;
                  }
                };
              }
              this.longPressActive = true;
              this.longPressTimer.start();

              // A language key pressed during handwriting composing first leaves temp mode,
              // applies everything and resets, so the switch acts on committed text.
              if (this.composing) {
                this.composing = false;
                if (this.candidatesEnabled) {
                  setTempHwMode(false);
                }
                applyUpdateFlags(255);
                resetComposition();
              }
            }

            // A new press stops any repeat left over from the previous key before onCtrlEvent may
            // arm a new one.
            cancelRepeat();
            keyConsumed = false;
            IQSCtrl qsctrl = (IQSCtrl)arg0;
            this.lastPressedCtrl = qsctrl;
            // Slot listeners from the previous key are cleared before the balloon is prepared.
            if (skinContext.getSlotManager() != null) {
              skinContext.getSlotManager().clearListeners();
            }
            BalloonController bCtrl = skinContext.getBalloonManager();
            // Decides whether the key balloon shows the shifted face. In the lower state (0x10) it
            // does when no s_lower event is active, and in temporary caps (0x20) never. Otherwise
            // it does unless bit 0x80 is set with no s_capsLock event active.
            boolean balloonShifted;
            if ((this.inputFlags & 0x10) != 0) {
              balloonShifted =
                !skinContext.getSlotManager().hasEvent(
                skinContext.getCtrlManager().getKeyMapper().indexOfKey(
                "s_lower"));
            }
            else if ((this.inputFlags & 0x20) != 0) {
              balloonShifted = false;
            }
            else {
              balloonShifted = (this.inputFlags & 0x80) == 0
                || skinContext.getSlotManager().hasEvent(
                  skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_capsLock"));
            }
            bCtrl.prepare(this.currentState.getState(), this.currentState.getFlags(),
              qsctrl, balloonShifted);
            // Panels with flag bit 2 follow the balloon hint setting. Other panels show the
            // balloon without the hint, except panel 34, which shows none.
            if ((this.currentState.getFlags() & 0x2) != 0)
              bCtrl.show((IntPoint)arg1, qsctrl,
                SettingsManager.getInstance().isBallonHint());
            else if (this.currentState.getState() != 34) {
              bCtrl.show((IntPoint)arg1, qsctrl, false);
            }
            // Arms key repeat through onCtrlEvent before the sound, voice controller and gesture
            // tracker see the press.
            onCtrlEvent(msg, qsctrl);
            playCtrlSound((IQSCtrl)arg0);
            VoiceInputController.getInstance(skinContext).onKeyPressed(
              qsctrl, (IntPoint)arg1);
            KeyGestureTracker.getInstance(skinContext).onDown(
              qsctrl, (IntPoint)arg1);

            // The quickface key marks candActive on panel 34 or when the engine composition buffer
            // is empty; a composition that is in progress leaves it unset.
            if ((this.imSession != null) &&
              (this.imSession.getContext().GetComp() != null)) {
              String composingText = this.imSession.getContext().GetComp()
                .mCompBuffer;
              if ((KEY_QUICKFACE.equals(keyBinding)) &&
                ((this.currentState.getState() == 34) ||
                (TextUtils.isEmpty(composingText)) ||
                ((TextUtils.isEmpty(composingText)) &&
                (this.candidatePanel != null) &&
                (this.candidatePanel.getCandCount() > 0)))) {
                this.candActive = true;
              }
            }

            if ((qsctrl instanceof DualButtonCtrl)
              && "s_e_split".equals(((DualButtonCtrl)qsctrl).getName())) {
              PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
            }
        }
            break;
        // Release: stops the long press timer, and after a long press only dismisses the balloon
        // view and stops.
        case 1001:
        {
            cancelTimer();

            if ((this.candidateShown) &&
              (this.skinContext.getBalloonView().isShowing())) {
              this.skinContext.getBalloonView().dismiss();
              break;
            }

            int i = ((IQSCtrl)arg0).getStateValue(1);
            String keyBinding = this.skinContext.getCtrlManager().getKeyMapper()
              .getStringValue(i);
            if (keyBinding != null) {
              // An empty binding gives prefix 0, which fails the letter test below.
              char prefix = '\000';
              if (keyBinding.length() > 0)
                prefix = keyBinding.charAt(0);

              // Qwerty correction runs only for bindings starting with a lowercase letter, and
              // only when the adapter reports engine type 2 or 7, mode 131074 and correction on.
              // It receives both arguments and the panel's left padding.
              if (((IMAdaptSogou.mCurIMEType == 2) ||
                (IMAdaptSogou.mCurIMEType == 7)) &&
                (prefix >= 'a') && (prefix <= 'z') &&
                (IMAdaptSogou.mCurIMEMode == 131074) &&
                (this.imAdapter.mQwertyCorrectOn)) {
                this.imAdapter.correctKeyResponse(arg0,
                  arg1,
                  this.currentState.getLeftPadding());
              }
            }

            // Logs a language key release only when it was not a long press, and logs a second
            // time while the panel state is active.
            if ((keyBinding != null) &&
              (!this.candidateShown) &&
              ((KEY_PREVIOUS_CHINESE.equals(keyBinding)) ||
              (KEY_ENGLISH.equals(keyBinding)))) {
              PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
              if (SkinPanelState.active) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
              }
            }

            // Every release hides the key balloon, and onCtrlEvent with code 1001 stops any
            // repeat.
            this.skinContext.getBalloonManager().hide((IQSCtrl)arg0);
            if ((arg0 instanceof IQSCtrl)) {
              onCtrlEvent(msg, (IQSCtrl)arg0);
            }

            VoiceInputController.getInstance(this.skinContext).onTouchEnd();
            KeyGestureTracker.getInstance(this.skinContext).onUp(
              (IntPoint)arg1);
        }
            break;
        // Click. After a long press nothing happens. Otherwise the key runs, unless a control took
        // the touch while a balloon is showing.
        case 1002:
        {
            BalloonController bCtrl = this.skinContext.getBalloonManager();
            if (!this.candidateShown) {
              if (!this.keyConsumed) {
                handleKey((IQSCtrl)arg0);
                break;
              }
              if ((this.keyConsumed) && (!bCtrl.isShowing()))
                handleKey((IQSCtrl)arg0);
            }
        }
            break;
        // Gesture messages read different state value masks (16 here, 256, 4096 and 65536 below)
        // and run the binding found there; a consumed touch skips them.
        case 1003:
            if (!this.keyConsumed) {
              handleKey(this.skinContext.getCtrlManager()
                .getKeyMapper().getStringValue(((IQSCtrl)arg0).getStateValue(16)));
            }
            break;
        case 1004:
            if (!this.keyConsumed) {
              handleKey(this.skinContext.getCtrlManager()
                .getKeyMapper().getStringValue(((IQSCtrl)arg0).getStateValue(256)));
            }
            break;
        case 1005:
        {
            if (!this.keyConsumed) {
              String flickValue = this.skinContext.getCtrlManager()
                .getKeyMapper().getStringValue(((IQSCtrl)arg0).getStateValue(4096));
              // The 4096 value runs when flick input is enabled, when its string is punctuation,
              // or on panels without flag bit 2. On the English comma keys selectWord also runs,
              // which ends with the association toast.
              if ((SettingsManager.getInstance().isFlickInputEnabled()) ||
                (ChineseUtil.isPunctuation(this.skinContext.getCtrlManager().getKeyMapper().getStringValue(
                ((IQSCtrl)arg0).getStateValue(4096)))) ||
                ((this.currentState.getFlags() & 0x2) == 0))
              {
                handleKey(flickValue);
              }

              if (isCommaKey((IQSCtrl)arg0)) {
                selectWord(flickValue);
              }
            }
        }
            break;
        // The 65536 value follows the same rule without the punctuation exception.
        case 1006:
            if ((!this.keyConsumed) &&
              ((SettingsManager.getInstance().isFlickInputEnabled()) ||
              ((this.currentState.getFlags() & 0x2) == 0))) {
              handleKey(this.skinContext.getCtrlManager()
                .getKeyMapper().getStringValue(((IQSCtrl)arg0).getStateValue(65536)));
            }
            break;
        // Mode switch request, with arg0 as the mode and arg1 as the flags, both Integers. The
        // long press flag is cleared first, and the result is 0 when switchInputMode finds no
        // panel for them.
        case 1011:
        {
            if (this.candidateShown) {
              this.candidateShown = false;
            }

            boolean noPanel;
            // With the floating keyboard the panel is never counted as missing; otherwise noPanel
            // records whether a panel existed before the switch. That decides below whether the
            // floating display is reset.
            if ((FloatingKeyboardController.isFloatingEnabled()) &&
              (this.currentState != null)) {
              this.skinContext.getCandidateDisplay();
              int panelId = this.currentState.getState();
              this.currentState.getFlags();
              int mode = (Integer)arg0;
              ((Integer)arg1).intValue();
              FloatingKeyboardController.onModeChanged(panelId, mode);
              noPanel = false;
            } else {
              noPanel = this.currentState == null;
            }

            if ((this.skinContext != null) && (this.currentState != null)) {
              ExpressionManager expressionManager = this.skinContext.getExpressionManager();
              int panelId = this.currentState.getState();
              this.currentState.getFlags();
              int mode = (Integer)arg0;
              ((Integer)arg1).intValue();
              expressionManager.onModeChanged(panelId, mode);
            }

            // On success, accessibility announces the new mode on API 14 and up, the enter key
            // label and skin follow the editor, and updateInputMode re-derives the case state.
            if (switchInputMode(((Integer)arg0).intValue(),
              ((Integer)arg1).intValue()))
            {
              if (Build.VERSION.SDK_INT >= 14) {
                this.skinContext.getAccessibility().speakInputMethod(
                  (Integer)arg0,
                  (Integer)arg1);
              }
              InputEditorUtil.refreshActionLabel(this.editorInfo,
                this.skinContext, this.inputFlags, true);

              InputEditorUtil
                .updateSkinForInput(this.editorInfo, this.skinContext);

              updateInputMode();
            }
            else {
              result = 0;
            }
            // After any switch the low nibble is forced to 1 until the next updateInputState
            // derives it from the engine. Example: 0x14 becomes 0x11.
            this.inputFlags &= ~0xf;
            this.inputFlags |= 1;

            if (FloatingKeyboardController.isFloatingEnabled())
            {
              if ((!FloatingKeyboardController.isPinned()) &&
                (!noPanel))
              {
                this.skinContext.getCandidateDisplay().reset();
              }
              this.skinContext.getCandidateDisplay().refresh();
            }

            // Keyboard drawing stays off here; message 1017 turns it on again after
            // switchKeyboard.
            this.skinContext.getViewManager().setKeyboardDrawEnabled(false);
            // Engine type 14 is what toKeyboardType gives for 14, 26 and 1002. With flag bit 2 it
            // collapses the toolbar and lets the tip manager react to the editor.
            int keyboardType = toKeyboardType(((Integer)arg0).intValue());
            if ((keyboardType == 14) &&
              ((((Integer)arg1).intValue() & 0x2) != 0)) {
              this.skinContext.getViewManager().getToolbarView()
                .collapse();

              TipManager.getInstance(null).onEditorStart(this.skinContext, this.editorInfo);
            }

            // When text is still composing, message 7001 shows the search action on the enter key.
            if (this.composer != null && this.composer.isComposing()) {
              handleCtrlMessage(7001, Integer.valueOf(0), Integer.valueOf(0));
            }
            // Announces the engine keyboard type on the default event bus.
            EventBus.getDefault().post(new ValueEvent(keyboardType));
        }
            break;
        // Emoji commit path. When arg1 is the empty string, the emoji key of arg0 is looked up and
        // matching emojis are shown instead of committing. In every other case, arg0 is committed
        // as is and then logged.
        case 1012:
        {
            resetLockedInput();

            boolean emojiShown = false;
            if ("".equals(arg1))
            {
              List<WordEntry> list = EmojiCache
                .getEmojisByKey(this.skinContext.getTextManager().lookupEmojiKey((String)arg0));
              if (ListUtils.isNotEmpty(list)) {
                EmojiManager.logEmojiShowing(false);
                this.skinContext.getExpressionManager().showEmojis(list);
                emojiShown = true;
              }
            }
            else if ("".equals(arg1)) {
              IMCandItem candItem = this.candidatePanel.candItems.get(0);
              String lastEmoji;
              if (candItem != null) {
                lastEmoji = candItem.mCandBuffer;
              } else {
                lastEmoji = "";
              }
              resetComposition();
              List<WordEntry> lastEmojiList;
              if (!TextUtils.isEmpty(lastEmoji)) {
                String s = this.skinContext.getTextManager().lookupEmojiKey(lastEmoji);

                if (TextUtils.isEmpty(s)) {
                  this.composer.commitText(lastEmoji);
                  lastEmojiList = null;
                } else {
                  lastEmojiList = EmojiCache.getEmojisByKey(s);
                }
              } else {
                lastEmojiList = null;
              }

              List<WordEntry> list = EmojiCache
                .getEmojisByKey(this.skinContext.getTextManager()
                .lookupEmojiKey((String)arg0));
              if (ListUtils.isNotEmpty(list))
              {
                if (ListUtils.isNotEmpty(lastEmojiList)) {
                  list.addAll(0, lastEmojiList);
                }
                EmojiManager.logEmojiShowing(false);
                this.skinContext.getExpressionManager().showEmojis(list);
                emojiShown = true;
              }
            }

            if (!emojiShown)
              this.composer.commitText((String)arg0);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log((String)arg0);
        }
            break;
        // Function code for handleKeyEvent. The result is 0 when handleKeyEvent declines the code
        // or throws.
        case 1013:
            try {
              if (!handleKeyEvent(((Integer)arg0).intValue(), arg1))
                result = 0;
            }
            catch (Exception e) {
              e.printStackTrace();
              result = 0;
            }
            break;
        // Engine event for handleEvent: arg0 selects the dispatchEvent branch (1 hardware key, 2
        // soft key, 3 handwriting list, 100 reset) and arg1 is its payload.
        case 1014:
            result = handleEvent(((Integer)arg0).intValue(), arg1);
            break;
        // Hardware key. The StateHolder carries the key code in index and the KeyEvent in lockA,
        // and arg1 is true for key down. A NullPointerException leaves the result at 1. The
        // accessibility candidate provider is refreshed after every key on API 14 and up.
        case 1015:
        {
            StateHolder state = (StateHolder)arg0;
            try {
              if (handleKeyEvent(state.index,
                (KeyEvent)state.lockA,
                ((Boolean)arg1).booleanValue()))
                result = 1;
              else
                result = 0;
            } catch (NullPointerException e) {
            }
            if ((Build.VERSION.SDK_INT >= 14) &&
              (this.skinContext.getAccessibility().getCandidateProvider() != null)) {
              this.skinContext.getAccessibility().getCandidateProvider()
                .update(this.candidatePanel);
            }
        }
            break;
        // Move. Before a long press finishes, the balloon follows the finger unless the panel is
        // 34 or a gesture is being tracked. Handwriting panels 30 and 34 skip the gesture tracker.
        case 1016:
        {
            cancelTimer();

            if (!this.candidateShown) {
              int keyCode = ((IQSCtrl)arg0).getStateValue(16);
              String binding = this.skinContext.getCtrlManager().getKeyMapper()
                .getStringValue(keyCode);

              if ((this.currentState.getState() != 34) &&
                (!KeyGestureTracker.getInstance(this.skinContext).isTracking())) {
                this.skinContext.getBalloonManager().move((IntPoint)arg1);
              }

              VoiceInputController.getInstance(this.skinContext).onTouchMove(
                (IntPoint)arg1);

              if ((arg0 instanceof IQSCtrl))
              {
                onCtrlEvent(msg, (IQSCtrl)arg0);
              }
              if ((this.currentState.getState() != 30) &&
                (this.currentState.getState() != 34))
              {
                try
                {
                  KeyGestureTracker.getInstance(this.skinContext).onMove(
                    (IQSCtrl)arg0,
                    (IntPoint)arg1);
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }

              // Sliding onto the clear key closes an open, pinned or sub candidate panel and
              // resets the composition each time.
              if ((this.lastPressedCtrl != null) &&
                (KEY_CLEAR.equals(binding))) {
                if ((this.candidatePanel != null) &&
                  ((this.candidatePanel.isPanelOpen()) ||
                  (this.candidatePanel.isPanelPinned()))) {
                  if ((this.candidatePanel.isPanelPinned()) ||
                    (this.candidatePanel.isPanelOpen())) {
                    this.candidatePanel.setPanelOpen(false, null);
                    this.candidatePanel
                      .setPanelPinned(false);
                  }
                  resetComposition();
                }
                if ((this.candidatePanel != null) &&
                  (this.candidatePanel.isSubPanelOpen())) {
                  this.candidatePanel.setSubPanelOpen(false, null);
                  resetComposition();
                }
              }
              break;
            }
            // After a long press, only the balloon view moves to the touch point.
            this.skinContext.getBalloonView().showAt(new Point(((IntPoint)arg1).x,
              ((IntPoint)arg1).y), 0);
        }
            break;
        // Hard switch to keyboard type arg0, where arg1 true suppresses the toast; afterwards the
        // keyboard may draw again.
        case 1017:
            switchKeyboard(((Integer)arg0).intValue(), ((Boolean)arg1).booleanValue());
            this.skinContext.getViewManager().setKeyboardDrawEnabled(true);
            break;
        // 1018 and 1019 expose applyUpdateFlags and refreshViews with a bit mask. Callers send
        // 1019 first so the views are up to date before candidates and commits are applied.
        case 1018:
            applyUpdateFlags(((Integer)arg0).intValue());
            break;
        case 1019:
            refreshViews(((Integer)arg0).intValue());
            break;
        // Same handling as 1014.
        case 1021:
            result = handleEvent(((Integer)arg0).intValue(), arg1);
            break;
        // Commit from outside that skips the English association lookup (jumpDic true).
        case 1022:
            commitInput((String)arg0, false, true);
            break;
        // Shows a hint text in the main bar after clearing the composition; mask 1 refreshes only
        // that bar, and the grid scroll is reset.
        case 1048:
            resetComposition();
            if (this.candidatePanel != null) {
              this.candidatePanel.setHintText((String)arg0);
            }
            applyUpdateFlags(1);
            this.skinContext.getViewManager().resetGridScroll(16777216);
            break;
        // Clears composition and candidates while the calculator is enabled.
        case 1049:
            processPendingRequest();
            break;
        // Literal text from a symbol or text key in arg0. On English panel 14 it is committed
        // directly. Digits end the engine's successive input with an empty array; other text
        // passes the text plus a terminating NUL. "@" may switch to symbol mode when more than one
        // character already precedes the cursor.
        case 5020:
        {
            String text = (String)arg0;
            if (this.currentState.getState() == 14) {
              if (this.candidatesEnabled) {
                resetOnTextKey("");
              } else if (this.enabled && !this.settings.isQuickSymbolEnabled()) {
                resetComposition();
                if (this.candidatePanel != null) {
                  this.candidatePanel.resetView();
                }
              }
              commitInput(text, false, false);
              if (this.skinContext.getResourceManager().getSkinFont(text).kind == 4) {
                // ASCII digits are bytes 48 to 57. Only the first byte is checked, so "7a" counts
                // as a digit.
                byte[] bytes = text.getBytes();
                if (bytes[0] >= 48 && bytes[0] <= 57) {
                  this.imAdapter.endSuccessiveInput(new char[]{});
                } else {
                  this.imAdapter.endSuccessiveInput((text + '\0').toCharArray());
                }
                boolean quickSymbol = SettingsManager.getInstance().isQuickSymbolEnabled();
                String before = this.skinContext.getRenderContext().getTextAt(50);
                if (before != null && before.length() > 1) {
                  if ((this.currentState.getFlags() & 1) != 0 && text.equals("@")) {
                    switchToSymbolMode();
                    break;
                  }
                  if ((this.currentState.getFlags() & 2) != 0 && text.equals("@") && !quickSymbol) {
                    switchToSymbolMode();
                  }
                }
              }
              break;
            }
            // On other panels, a candidate pending under state bit 2 is committed first. If panel
            // 5 or 2 reports cancelPress() == -1, the text is dropped instead.
            if (this.candidatePanel != null && (this.inputFlags & 2) != 0) {
              if ((this.currentState.getState() == 5 || this.currentState.getState() == 2)
                  && this.candidatePanel.cancelPress() == -1) {
                break;
              }
              this.candidatePanel.commitSelected();
            }
            resetLockedInput();
            resetComposition();
            if (text.equals("@")) {
              String before = this.skinContext.getRenderContext().getTextAt(50);
              if (before != null && before.length() > 0) {
                switchToSymbolMode();
              }
            } else {
              byte[] bytes = text.getBytes();
              if (bytes[0] >= 48 && bytes[0] <= 57) {
                this.imAdapter.endSuccessiveInput(new char[]{});
              } else {
                this.imAdapter.endSuccessiveInput((text + '\0').toCharArray());
              }
            }
            // The skin resolves the text into a match. Kind 1 is a key code run as 1013, and kind
            // 2 an action for dispatchAction. Kind 3 is a mode switch through 1011 with the value
            // OR-ed with the candidate count, and kind 4 plain text committed as is.
            KeyTable.Match match = this.skinContext.getResourceManager().getSkinFont(text);
            switch (match.kind) {
              case 1:
                handleCtrlMessage(1013, Integer.valueOf(match.value), Integer.valueOf(0));
                break;
              case 2:
              {
                int value = match.value;
                Object extra = match.extra;
                dispatchAction(value);
                break;
              }
              case 3:
                handleCtrlMessage(1011, match.extra, Integer.valueOf(match.value | this.composer.getCandidateCount()));
                break;
              case 4:
              {
                ((InputMethodBridge)this.skinContext.getRenderContext()).commitPlain(text);
                this.lastCommit = text;
                if (this.candActive) {
                  this.candActive = false;
                }
                String composingText = this.imSession.getContext().GetComp().mCompBuffer;
                // A bare "0" with nothing composed on panel 2 or 14 refreshes the main bar.
                if ("0".equals(this.lastCommit) && TextUtils.isEmpty(composingText)
                    && (this.currentState.getState() == 2 || this.currentState.getState() == 14)) {
                  applyUpdateFlags(1);
                }
                break;
              }
              default:
                break;
            }
            // Any active lowercase, temporary caps or caps lock slot event marks the case as
            // already changed. A temporary capital without its slot event falls back to the 0x10
            // state.
            if (this.skinContext.getSlotManager().hasEvent(this.skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_lower"))
                || this.skinContext.getSlotManager().hasEvent(this.skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_lower_9"))) {
              this.capsChanged = true;
            }
            if ((this.inputFlags & 0x20) != 0) {
              if (!this.skinContext.getSlotManager().hasEvent(this.skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_capsTemp"))
                  && !this.skinContext.getSlotManager().hasEvent(this.skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_capsTemp_9"))) {
                updateFlags(16, false);
              } else {
                this.capsChanged = true;
              }
            }
            if (!this.skinContext.getSlotManager().hasEvent(this.skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_capsLock"))
                && !this.skinContext.getSlotManager().hasEvent(this.skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_capsLock_9"))) {
              break;
            }
            this.capsChanged = true;
        }
            break;
        // A control took the touch, so the following click or gesture does not reach handleKey.
        case 5021:
            this.keyConsumed = true;
            break;
        case 5022:
            // Gives the touch back only while a balloon is showing.
            if (this.skinContext.getBalloonManager().isShowing()) {
              this.keyConsumed = false;
            }
            break;
        // The control handles the key itself. English comma keys run selectWord with their 4096
        // value; other key controls play the sound and run handleKey at once.
        case 5030:
            this.keyConsumed = true;
            if (arg0 instanceof KeyCtrl) {
              if (isCommaKey((IQSCtrl)arg0)) {
                selectWord(this.skinContext.getCtrlManager().getKeyMapper().getStringValue(((IQSCtrl)arg0).getStateValue(4096)));
                break;
              }
              playCtrlSound((IQSCtrl)arg0);
              handleKey((IQSCtrl)arg0);
            }
            break;
        case 5031:
            if (this.panelStack != null) {
              this.panelStack.clear();
            }
            break;
        // Editor start. It stores the new editor info and sets editorSwitched when the input type
        // differs from the old one; a non-Boolean arg0 makes editorChanged true. Labels, skin and
        // case are then refreshed, and the keyboard tracker starts under the condition message 32
        // uses to stop it.
        case 5032:
            if (arg1 != null && arg1 instanceof EditorInfo) {
              if (this.editorInfo != null && !InputEditorUtil.isSameInputType(this.editorInfo, (EditorInfo)arg1)) {
                this.editorSwitched = true;
              }
              this.editorInfo = (EditorInfo)arg1;
            } else {
              this.editorInfo = null;
            }
            if (this.candidatePanel != null) {
              this.candidatePanel.setEditorInfo(this.editorInfo);
            }
            if (arg0 != null && arg0 instanceof Boolean) {
              this.editorChanged = (Boolean)arg0;
            } else {
              this.editorChanged = true;
            }
            InputEditorUtil.refreshActionLabel(this.editorInfo, this.skinContext, this.inputFlags, true);
            InputEditorUtil.updateSkinForInput(this.editorInfo, this.skinContext);
            updateInputMode();
            if (!FloatingKeyboardController.isFloatingEnabled()
                && (SettingsManager.getInstance().getTrackerInterval() > 0
                || SettingsManager.getInstance().getTrackerLimit() > 0)) {
              this.skinContext.getKeyboardLayout().start();
            }
            break;
        // Light switch that keeps the engine session; the result is 1 only when
        // switchInputModeLight found a panel.
        case 5033:
        {
            int handled = switchInputModeLight(((Integer)arg0).intValue(), ((Integer)arg1).intValue()) ? 1 : 0;
            InputEditorUtil.updateSkinForInput(this.editorInfo, this.skinContext);
            InputEditorUtil.refreshActionLabel(this.editorInfo, this.skinContext, this.inputFlags, true);
            result = handled;
        }
            break;
        // Releases the pinyin lock on panel 4 by restoring the lower case. An arg0 equal to 5034
        // also closes the main candidate panel, and the composition is reset in every case.
        case 5034:
            if ((this.imAdapter != null) &&
              (this.currentState != null) &&
              (this.imAdapter.getlPinyinLockState()) &&
              (this.currentState.getState() == 4)) {
              updateFlags(16, false);
            }
            if (((Integer)arg0).intValue() == 5034) {
              this.candidatePanel.setPanelOpen(false, null);
            }
            resetComposition();
            break;
        // Space-like control. It does nothing while the engine is in state 2 or 10; otherwise it
        // marks the touch consumed. With state bit 4, the key may commit under the space-commit
        // setting, code 12 clears, and the voice panel opens. With bit 1 clear, the key is handled
        // or handwriting composing is finished, then code 12 runs except on panel 5. With bit 1
        // set and bit 2 clear, only the voice panel opens.
        case 5035:
        {
            if (this.imSession != null) {
              short stateId = this.imSession.getContext().GetInfoContext().mStateId;
              if (stateId == 2 || stateId == 10) {
                break;
              }
            }
            keyConsumed = true;

            VoiceInputController voiceInputController = VoiceInputController
              .getInstance(this.skinContext);
            if ((this.inputFlags & 0x4) != 0) {
              if (this.settings.isSpaceCommitEnabled()) {
                handleKey((IQSCtrl)arg0);
              }
              handleKeyEvent(12, null);
              PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
              voiceInputController.showPanel(1);
              break;
            }
            if ((this.inputFlags & 0x1) == 0) {
              if (Build.VERSION.SDK_INT >= 14 && this.skinContext.getAccessibility().isTouchExplorationActive()
                  || this.currentState == null) {
                break;
              }
              if ((this.currentState.getState() != 30) &&
                (this.currentState.getState() != 34) &&
                (!this.candidatesEnabled))
              {
                if (this.currentState.getState() == 5 && this.candidatePanel.cancelPress() != -1) {
                  handleKey((IQSCtrl)arg0);
                  handleKeyEvent(12, null);
                } else {
                  handleKey((IQSCtrl)arg0);
                }
              }
              else if (this.composing) {
                applyUpdateFlags(255);
                try {
                  this.skinContext.getRenderContext()
                    .getInputConnection().finishComposingText();
                } catch (Exception e) {
                  e.printStackTrace();
                }
                this.imProxy.resetHWCommit();
                this.composing = false;
                if (this.candidatesEnabled)
                  setTempHwMode(false);
              }
              if (this.currentState.getState() != 5) {
                handleKeyEvent(12, null);
              }
              break;
            }
            if ((this.inputFlags & 0x2) == 0) {
              PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
              voiceInputController.showPanel(1);
            }
        }
            break;
        // Cancels the long press timer but leaves longPressActive as it is.
        case 5036:
            if (this.longPressTimer != null) {
              this.longPressTimer.cancel();
            }
            break;
        // Clears the long press flag so the next release and click act normally.
        case 5037:
            this.candidateShown = false;
            break;
        // Re-reads the engine and sets its option bits for panel type arg1 with mode flags arg0,
        // by the same rules as switchInputMode. For type 14, InputEditorUtil.getKeyboardType 1
        // sets 0x1000000 and 2 sets 0x200, and flag bit 1 chooses 0x400000 over 0x40. Type 2 sets
        // extended bit 8; all other types clear extended bits 8 and 4.
        case 5038:
            if (this.skinCallback != null) {
              this.imSession = this.skinCallback.getEngine();
              ImeSession imeSession = this.imSession;
              int flags = (Integer)arg0;
              int panelType = (Integer)arg1;
              if (panelType != 32) {
                if (panelType == 14) {
                  IMOption option = imeSession.getOption();
                  option.mFlag &= ~0x1000000L;
                  option.mFlagEx &= ~8L;
                  // Non-password editors get extended bit 0x20 and password editors lose it.
                  if (!isPasswordInput()) {
                    option.mFlagEx |= 0x20L;
                  }
                  else {
                    option.mFlagEx &= ~0x20L;
                  }
                  if ((flags & 0x2) != 0) {
                    switch (InputEditorUtil.getKeyboardType(this.editorInfo, this.skinContext)) {
                    case 1:
                      option.mFlag &= ~0x200L;
                      option.mFlag |= 0x1000000L;
                      break;
                    case 2:
                      option.mFlag &= ~0x1000000L;
                      option.mFlag |= 0x200L;
                      break;
                    case 4:
                      option.mFlag &= ~0x1000000L;
                      option.mFlag &= ~0x200L;
                      break;
                    default:
                      option.mFlag &= ~0x1000000L;
                      option.mFlag &= ~0x200L;
                      break;
                    }
                  }
                  else {
                    option.mFlag &= ~0x1000000L;
                    option.mFlag &= ~0x200L;
                  }

                  if ((flags & 0x1) != 0) {
                    option.mFlag |= 0x400000L;
                    option.mFlag &= ~0x40L;
                  } else {
                    option.mFlag &= ~0x400000L;
                    option.mFlag |= 0x40L;
                    option.mFlagEx &= ~4L;
                  }
                  imeSession.setOption(option);
                } else if (panelType == 2) {
                  IMOption option = imeSession.getOption();
                  option.mFlag &= ~0x1000000L;
                  option.mFlag &= ~0x200L;
                  if ((flags & 0x1) != 0) {
                    option.mFlagEx |= 8L;
                  } else {
                    option.mFlagEx |= 8L;
                    option.mFlagEx &= ~4L;
                  }
                  imeSession.setOption(option);
                } else {
                  IMOption option = imeSession.getOption();
                  option.mFlagEx &= ~8L;
                  option.mFlagEx &= ~4L;
                  imeSession.setOption(option);
                }
              } else {
                IMOption option = imeSession.getOption();
                option.mFlagEx &= ~8L;
                option.mFlagEx &= ~4L;
                imeSession.setOption(option);
              }

              // The new options take effect only after apply(), and the state is refreshed first
              // so the flags match the session.
              updateInputState();
              this.imSession.apply();
            }
            break;
        // Shows the handwriting overlay on every panel except 30, 34 and 12, bound to the current
        // panel and candidate. It is hidden first (visibility 8, View.GONE) so it stays hidden on
        // the excluded panels.
        case 5039:
        {
            this.skinContext.getViewManager().setHandwriteMode(HWView.DEFAULT_MODE);

            HandwriteTouchView handwriteTouchView = this.skinContext.getViewManager().getHandwriteView();
            if ((handwriteTouchView != null) &&
              (this.currentState != null)) {
              int i = this.currentState.getState();

              handwriteTouchView.setVisibility(8);

              if ((i != 30) && (i != 34) && (i != 12)) {
                handwriteTouchView.setVisibility(0);
                handwriteTouchView
                  .setListener(new VoiceListener(
                  this.skinContext));
                handwriteTouchView
                  .setPanel(this.currentState);

                handwriteTouchView.setOrigin(this.skinContext.getViewManager().getCurrentCandidate());

                handwriteTouchView.requestLayout();
              }
            }
        }
            break;
        case 5040:
        {
            HandwriteTouchView handwriteTouchView = this.skinContext.getViewManager()
              .getHandwriteView();
            if ((handwriteTouchView != null) && (handwriteTouchView.getVisibility() == 0)) {
              handwriteTouchView.setVisibility(8);
            }
        }
            break;
        // Plays the sound skin file for tag arg0 only when a sound skin is enabled.
        case 5041:
        {
            SoundSkinManager sound = SoundSkinManager.getInstance(this.composer.getInputService());

            if (sound.isEnabled()) {
              String path = sound.getSoundPath((String)arg0);

              this.skinContext.getSkinManager().playSound(path);
            }
        }
            break;
        // Cloud request from the skin, skipped while the emoji count balloon is enabled and
        // showing. busy is true only for the length of the call.
        case 5042:
        {
            EmojiCountPopup bCtrl = this.skinContext.getBalloonListener();

            if ((bCtrl != null) && (bCtrl.isEnabled()) &&
              (bCtrl.isShowing())) {
              this.busy = false;
              break;
            }
            this.busy = true;
            requestCloudCandidates();
            this.busy = false;
        }
            break;
        // Start of a handwriting input. If the previous one was still composing without being
        // marked ready, its text is finished and the handwriting commit reset. An arg0 of 1 marks
        // the new one ready, and composing starts in every case.
        case 5043:
            if ((!this.handwriteReady) && (this.composing)) {
              this.composing = false;
              applyUpdateFlags(255);
              try {
                this.skinContext.getRenderContext().getInputConnection().finishComposingText();
              } catch (Exception e) {
                e.printStackTrace();
              }
              this.imProxy.resetHWCommit();
            }
            if (((Integer)arg0).intValue() == 1)
              this.handwriteReady = true;
            else {
              this.handwriteReady = false;
            }
            this.composing = true;
            break;
        // End of handwriting composing. It leaves temp mode, resets the commit and composition,
        // refreshes and applies everything, then finishes the composing text in the editor.
        case 5044:
            if (this.composing) {
              this.composing = false;
              if (this.candidatesEnabled) {
                setTempHwMode(false);
              }
              this.imProxy.resetHWCommit();
              resetComposition();
              refreshViews(255);
              applyUpdateFlags(255);
              try {
                this.skinContext.getRenderContext().getInputConnection().finishComposingText();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            break;
        case 5045:
            switchToSymbolMode();
            break;
        case 5046:
        {
            resetComposition();

            PopupController viewManager = this.skinContext.getViewManager();
            if (viewManager != null) {
              ToolbarViewNew view = viewManager.getToolbarView();

              if (view != null) {
                view.setVisibility(0);
              }
            }
            if (this.candidatePanel != null)
              this.candidatePanel.resetView();
        }
            break;
        case 5100:
            this.skinContext.getCandidateDisplay().show();
            break;
        // Closes the main candidate panel if it is open or pinned, and its sub panel; these are
        // the same steps as sliding onto the clear key, without the reset.
        case 5101:
            if ((this.candidatePanel != null) &&
              ((this.candidatePanel.isPanelOpen()) ||
              (this.candidatePanel.isPanelPinned())) &&
              ((this.candidatePanel.isPanelPinned()) ||
              (this.candidatePanel.isPanelOpen()))) {
              this.candidatePanel.setPanelOpen(false, null);
              this.candidatePanel
                .setPanelPinned(false);
            }
            if ((this.candidatePanel != null) &&
              (this.candidatePanel.isSubPanelOpen()))
              this.candidatePanel.setSubPanelOpen(false, null);
            break;
        // Composition reset with arg1 taken as the new last commit; "null" is stored for a null
        // arg1. A running cloud search is marked finished.
        case 6000:
            resetComposition();
            this.lastCommit = String.valueOf(arg1);
            if (this.pendingTask != null) {
              this.pendingTask.searching = false;
            }
            break;
        // "add" appends arg0 to lastCommit and anything else replaces it. commitInput, handleKey
        // and applyUpdateFlags use the append form.
        case 6002:
            if (arg1 != null && "add".equals((String)arg1)) {
              this.lastCommit = this.lastCommit + (String)arg0;
              break;
            }
            this.lastCommit = (String)arg0;
            break;
        // Clears the last commit and allows the handwriting append in applyUpdateFlags again.
        case 6003:
            this.lastCommit = "";
            this.enabled2 = true;
            break;
        // Re-applies the current panel without recording it in the settings, because
        // switchInputMode skips recording while editorChanged is false; the flag is true again
        // afterwards.
        case 6004:
            this.editorChanged = false;
            if (this.currentState != null) {
              switchInputMode(this.currentState.getState(), this.currentState.getFlags());
            }

            InputEditorUtil.updateSkinForInput(this.editorInfo,
              this.skinContext);
            InputEditorUtil.refreshActionLabel(this.editorInfo,
              this.skinContext, this.inputFlags, true);

            updateInputMode();
            break;
        // Clears the composition and hands the control in arg1 to the account manager's primary
        // account trigger in non-dialog mode. Both space paths send this when the first candidate
        // is the contact import entry.
        case 6005:
        {
            IQSCtrl ctrl = (IQSCtrl)arg1;
            resetComposition();
            ContactTrigger trigger = (ContactTrigger)this.skinContext
              .getAccountManager().getPrimaryAccount();
            trigger.setCtrl(ctrl);
            trigger.setDialogMode(false);
            trigger.onTrigger();
        }
            break;
        // Opens the symbol panel through the skin action bound to that key name, unless the engine
        // status is 5.
        case 6006:
            if ((this.imSession != null) &&
              (this.imSession.getStatus() != 5)) {
              resetComposition();
              this.skinContext.getViewManager().setCandidate(
                this.candidatePanel);

              KeyTable.Match match = this.skinContext.getResourceManager().getSkinFont(
                "\\switch_symbol_\u5e38\u7528");

              int value = match.value;
              Object extra = match.extra;
              dispatchAction(value);
            }
            break;
        case 7001:
            // Shows a search action on the enter key for the current editor.
            if (this.editorInfo != null) {
              // A throwaway EditorInfo with actionId and imeOptions 3
              // (EditorInfo.IME_ACTION_SEARCH) only feeds refreshActionLabel. The stored editor
              // info is unchanged, and message 7002 restores the label from it.
              EditorInfo info = new EditorInfo();
              info.actionId = 3;
              info.imeOptions = 3;
              info.packageName = this.editorInfo.packageName;
              InputEditorUtil.refreshActionLabel(info, this.skinContext, this.inputFlags, false);
            }
            break;
        case 7002:
            InputEditorUtil.refreshActionLabel(this.editorInfo, this.skinContext, this.inputFlags, false);
            break;
        default:
            break;
      }

      return result;
   }


    /**
     * Stops the repeat timer and its trigger and restores the flags a repeating backspace changes:
     * active true, associationEnabled true, no delayed update pending. Nothing happens while
     * imeHelper is null.
     */
    private void cancelRepeat()
	{
		if(imeHelper != null)
		{
			imeHelper.cancel();
			imeHelper.cancelTrigger();
			composerView = null;
			associationEnabled = true;
			active = true;
			delayScheduled = false;
		}
	}


    /**
     * Splits the editor input type into class (low 4 bits) and variation (bits 4 to 11). Example:
     * TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD = 1 | 128 = 129 gives class 1 and variation
     * 128, so true; 144 is the visible password variation. A numeric password has class 2 and
     * gives false.
     */
    public final boolean isPasswordInput()
    {
        boolean flag = false;
        if (editorInfo != null)
        {
            final int i = editorInfo.inputType;
            final int j = i & 0xf;
            final int k = i & 0xff0;
            if (j == 1)
            {
                if (k == 128 || k == 144)
                    flag = true;
            }
        }
        return flag;
    }

    
    /**
     * Classify character.
     *
     * @param c the character
     */
    private int classifyChar(final String c)
    {
        // 1 punct, 2 symbol, 3 other
        for (String item : punctuations)
        {
            // Only exact matches count. "," gives 1, "@" gives 2, and "!!" or "a" give 3.
            if (item.equals(c))
            {
                return 1;
            }
        }
        for (String item : symbols)
        {
            if (item.equals(c))
            {
                return 2;
            }
        }
        return 3;
    }

    
    /**
     * Commit input, adjusting an auto-added space before punctuation and symbols.
     *
     * @param text the text
     * @param forceUpdate passed to the candidate state update
     * @param jumpDic skips the association lookup
     * @return true, if successful
     */
    private boolean commitInput(String text, boolean forceUpdate, boolean jumpDic)
    {
        // With English association on, an English panel with flag bit 2 outside password fields
        // first offers the text to the engine as a character event (index 70, lockA its first
        // character). If the engine takes it (result 1), nothing is committed here and false is
        // returned.
        if (currentState.getState() == 14
                && (this.currentState.getFlags() & 2) != 0 && !isPasswordInput()
                && SettingsManager.getInstance().isEnglishAssociation() && !jumpDic)
        {
        	StateHolder holder = new StateHolder();
            holder.value = 2;
            if (text != null && text.length() > 0)
            {
                holder.index = 70;
                holder.lockA = (int) text.charAt(0);
            }
            else
            {
                holder.index = 0;
                holder.lockA = 0;
            }
            holder.lockB = 0;
            int result = InputController.this.handleCtrlMessage(1014,
                    Integer.valueOf(2), holder);
            if (result == 1)
            {
                return false;
            }
        }
        
        // Shows the selected candidate before the text goes out; forceUpdate is passed through.
        if (candidatePanel != null)
        {
        	candidatePanel.showSelectedCand(forceUpdate);
        }
        
        int flag = currentState.getFlags();
        
        // Auto-space adjustment, active only with the setting on and either no flag bit 2 or
        // English association on.
        if (SettingsManager.getInstance().isAutoAddSpace()
                && ((flag & 0x2) == 0 || SettingsManager
                        .getInstance().isEnglishAssociation()))
        {
            if (!TextUtils.isEmpty(lastCommit)
                    && lastCommit.length() > 1)
            {
                // Takes the second-to-last character of lastCommit. With lastCommit "hi " that is
                // "i", class 3, so the rule continues; a punctuation character there stops it.
                String prev = lastCommit.substring(lastCommit
                        .length() - 2, lastCommit.length() - 2 + 1);
                int type = classifyChar(prev);
                // The editor text before the cursor must equal lastCommit and end with a space,
                // which means the automatic space is still in place.
                String c = composer.getTextAt(lastCommit.length());
                if (type != 1)
                {
                    if (c.equals(lastCommit)
                            && c.endsWith(" "))
                    {
                        // Example: lastCommit "hi " and text "," call composer.setComposingEnd(1),
                        // trim lastCommit to "hi" and turn the text into ", ". Text "-" gets the
                        // first two steps but no added space.
                        switch (classifyChar(text))
                        {
                            case 1:
                            {
                                // 标点。
                                composer
                                        .setComposingEnd(1);
                                
                                if (lastCommit != null
                                        && lastCommit
                                                .endsWith(" "))
                                {
                                    lastCommit = lastCommit
                                            .substring(
                                                    0,
                                                    lastCommit
                                                            .length() - 1);
                                }
                                text += " ";
                                break;
                            }
                            case 2:
                            {
                                // 符号。
                                composer.setComposingEnd(1);
                                
                                if (lastCommit != null
                                        && lastCommit
                                                .endsWith(" "))
                                {
                                    lastCommit = lastCommit
                                            .substring(
                                                    0,
                                                    lastCommit
                                                            .length() - 1);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }

        {
	        // The commit goes through 1012, but arg1 is "emoji", not the empty string, so no emoji
	        // lookup happens; then 6002 appends the text to lastCommit.
	        handleCtrlMessage(1012, text, "emoji");
			handleCtrlMessage(6002, text, "add");
        }
        
        // English panels with flag bit 1 reset the composition after every commit.
        if (currentState.getState() == 14
                && (currentState.getFlags() & 0x1) != 0)
        {
        	resetComposition();
        }
        
        return false;
    }

    
    /**
     * Handle input key.
     *
     * @param text the text
     * @return true, if successful
     */
    private boolean handleKey(String text)
    {
        // Handles a binding string. Plain text is committed; strings starting with a backslash are
        // commands, of which only \key_clear and \key_navigation_right act here. Returns true for
        // any non-null text, even when a branch returns early.
        boolean flag = false;
        if (text != null)
        {
        	// A "0" key ends the quickface candidate state.
        	if("0".equals(text) && candActive)
        	{
        		candActive = false;
        	}

            if (!text.startsWith("\\"))
            {
                // On English panel 14, text goes through commitInput and "@" may start symbol
                // mode; a pending reset without association clears composition and candidates
                // first.
                if (currentState.getState() == 14)
                {
                    if (pendingReset)
                    {
                    	if(!settings.isEnglishAssociation())
                    	{
                    		resetComposition();
                    		
                    		if(candidatePanel != null)
                    		{
                    			candidatePanel.resetCandidates();
                    		}
                    	}
                    }
                    
                    commitInput(text, false, false);
                    
                    if (text.equals("@"))
                    {
                        if (!SettingsManager.getInstance().isEnglishAssociation())
                        {
	                    	String s = skinContext.getRenderContext().getTextAt(50);
	
	                        if (s != null && s.length() > 1)
	                        {
	                            switchToSymbolMode();
	                        }
	                    }
                    }
                    return true;
                }
                
				// On other panels, state bit 4 clears the composition first.
				if((this.inputFlags & 4) != 0)
                {
                	resetComposition();
                }
                
				// With state bit 2, the selected candidate is committed before the text. If panel
				// 5 or 2 reports cancelPress() == -1, the key is swallowed instead.
				if(candidatePanel != null && (this.inputFlags & 2) != 0)
                {
					if((currentState.getState()==5 || 
							currentState.getState()==2 ) && 
								candidatePanel.cancelPress()==-1 )
					{
						return true;
					}
					
					if( (currentState.getFlags() & 1) != 0 )
					{
						PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b57");
					}
					else if( (currentState.getFlags() & 2) != 0 )
					{
						PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b56");
					}
					
                	candidatePanel.commitSelected();
                	resetComposition();
                }
				
                // A pending or selected emoji and a pending share candidate are dropped before the
                // text goes out.
                if(candidatePanel != null && (candidatePanel.isEmojiPending() || candidatePanel.isEmojiSelected()))
                {
                	if(candidatePanel.isEmojiSelected() || candidatePanel.isEmojiPending())
                    {
                    	candidatePanel.setEmojiPending(false, null);
                    	candidatePanel.setEmojiSelected(false);
                    }
                    resetComposition();
                }
                
                if (candidatePanel != null && candidatePanel.isEasterPending())
                {
                    candidatePanel.setEasterPending(false, null);
                    resetComposition();
                }
                
                // Any active case state marks the caps state as changed.
                if (skinContext.getSlotManager().hasEvent(
                        skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_lower"))
                        || skinContext.getSlotManager().hasEvent(
                                skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_lower_9")))
                {
                    capsChanged = true;
                }
                
                if (skinContext.getSlotManager().hasEvent(
                        skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_capsTemp"))
                        || skinContext.getSlotManager().hasEvent(
                                skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_capsTemp_9")))
                {
                    capsChanged = true;
                }
                
                if (skinContext.getSlotManager().hasEvent(
                        skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_capsLock"))
                        || skinContext.getSlotManager().hasEvent(
                                skinContext.getCtrlManager().getKeyMapper().indexOfKey("s_capsLock_9")))
                {
                    capsChanged = true;
                }
                
                {
	                // arg1 0 is not the empty string, so message 1012 commits the text without an
	                // emoji lookup, and 6002 appends it to lastCommit.
	                handleCtrlMessage(1012, text, 0);
	        		handleCtrlMessage(6002, text, "add");
                }

                // "@" after more than one character may start symbol mode; any other text resets
                // the composition.
                if (text.equals("@"))
                {
                    String s = skinContext.getRenderContext().getTextAt(50);
                    
                    if (s != null && s.length() > 1)
                    {
                        switchToSymbolMode();
                    }
                }
                else
                {
                	resetComposition();
                }
            }
            else
            {
                // \key_clear does nothing while a gesture is tracked. Otherwise it marks the
                // composing region and the last commit in the editor, finishes handwriting
                // composing, leaves temp mode and resets.
                if (text.equals("\\key_clear"))
                {
                	KeyGestureTracker sGestureTracker = KeyGestureTracker.getInstance(skinContext);
                	
                	if(sGestureTracker.isTracking())
                	{
                		return true;
                	}
                	
                	int lastState = currentState.getState();
                	int lastFlag = currentState.getFlags();

                    if (lastState == 2
                       	&& (lastFlag & 2) != 0)
                    {
                    	// report #b34
                    	PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b34");
                    }
                    else if( lastState == 2
                       	&& (lastFlag & 1) != 0)
                    {
                    	// report #b33
                    	PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b33");
                    }
                    
                	
                	if ((lastState == 14 && (lastFlag & 2) != 0)
	                    || lastState == 26
	                    || lastState == 30
	                    || lastState == 34)
                    {
	                    // On English panels with flag bit 2, panel 26 and handwriting panels, the
	                    // engine's composition length is passed to setComposingEnd.
	                    long len = imSession.getContext().GetComp().mLen;
	                    composer.setComposingEnd((int)len);
                    }
                    
                    // Without state bit 2, a lastCommit still directly before the cursor is passed
                    // to setComposingEnd by its length and then forgotten.
                    if((this.inputFlags & 2) == 0 )
                    {
                    	String s = composer.getTextAt(lastCommit.length());
                        if (s.equals(lastCommit))
                        {
                            composer
                                    .setComposingEnd(lastCommit.length());
                        	lastCommit = "";
                        }
                    }
                    
                    if (this.composing)
                    {
                        skinContext.getRenderContext().appendText("");
                        try
                        {
                            skinContext.getRenderContext().getInputConnection().finishComposingText();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        this.composing = false;
                    }
                    
                    if(this.candidatesEnabled)
                    {
                    	this.setTempHwMode(false);
                    }
                    
                    resetComposition();
                    
                    if(candidatePanel != null)
                    {
                    	if(candidatePanel.getCandType() == 0)
	                    {
	                    	candidatePanel.refreshCandidates();
	                        this.skinContext.getViewManager().setCandidate(candidatePanel);
	                    }
                    }
                    
                    InputEditorUtil.refreshActionLabel(editorInfo, skinContext, inputFlags, false);
                    this.skinContext.getViewManager().getKeyboardView().invalidate();
                    
                }
                
                // Right navigation on panel 5, or on panel 2 with flag bit 1, clears editor flag
                // position 22 and refreshes a type 0 main bar.
                if(currentState != null && text.equals("\\key_navigation_right") &&
        		(( (currentState.getFlags() & 1) != 0 && currentState.getState() == 2 ) || 
        		currentState.getState() == 5) )
                {
                	skinContext.getRenderContext().setFlagAtPosition(22,false);
                	
                	if(candidatePanel.getCandType() == 0)
                    {
                		candidatePanel.refreshCandidates();
                		this.skinContext.getViewManager().setCandidate(candidatePanel);
                    }
                }
            }
            flag = true;
        }
        return flag;
    }

    
    /** Check if the control is one of the English 26-key comma keys. */
    private static boolean isCommaKey(IQSCtrl ctrl) {
        if (ctrl == null) {
            return false;
        }
        
        if (!(ctrl instanceof DualButtonCtrl)) {
            return false;
        }
        
        DualButtonCtrl dualCtrl = (DualButtonCtrl) ctrl;
        String action = dualCtrl.getTag();
        
        // Compared case-insensitively, covering the portrait and landscape variants of both comma
        // keys.
        return "key_en_26_commaCharacter_portrait".equalsIgnoreCase(action) ||
               "key_en_26_commaAbc_portrait".equalsIgnoreCase(action) ||
               "key_en_26_commaCharacter_land".equalsIgnoreCase(action) ||
               "key_en_26_commaAbc_land".equalsIgnoreCase(action);
    }


    /**
     * Handles key press and release events, starting or stopping key repeat.
     */
    private boolean onCtrlEvent(int code, IQSCtrl ctrl)
    {
        // Press (1000) arms key repeat for repeatable keys. Move (1016) stops it once the finger
        // leaves the pressed control; any other code stops it. Always returns true.
        if(code == 1000)
        {
            pressedCtrl = ctrl;
            if(ctrl != null)
            {
                int acct = ctrl.getStateValue(1);
                String action = null;
                if (skinContext != null
                        && skinContext.getCtrlManager() != null
                        && skinContext.getCtrlManager().getKeyMapper() != null)
                    action = skinContext.getCtrlManager().getKeyMapper().getStringValue(acct);

                boolean isCommaKey = isCommaKey(ctrl);
                
                // Comma, backspace and space keys may arm even during a gesture; enter and left
                // navigation arm only when no gesture is tracked.
                if ((isCommaKey || (action != null && (action.equals("\\key_backspace") 
                        || action.equals("\\key_space")))) || !KeyGestureTracker.getInstance(skinContext).isTracking())
                {
                    if(action != null)
                    {
                        if(isCommaKey || action.equals("\\key_backspace") || action.equals("\\key_space") || action.equals("\\key_enter") 
                        		|| action.equals("\\key_navigation_left"))
                        {
                            // Space does not repeat when the long press setting is on.
                            if (!action.equals("\\key_space") || !SettingsManager.getInstance().isLongPress()) {

                            // Repeat interval for the AlternatingTimer: the accessibility hover
                            // delay on API 14 and up, otherwise 50 ms.
                            int modifier;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                                && skinContext != null 
                                && skinContext.getAccessibility() != null) {
                                modifier = skinContext.getAccessibility().getHoverDelay();
                            } else {
                                modifier = 50;
                            }

                            if (isCommaKey) {
                                composerView = new ControlTrigger(this, ctrl);
                            } else {
                                composerView = new AlternatingTimer(InputController.this, ctrl, modifier);
                            }

                        	// 长按时间initial interval
                            int m = 400;
                            if (Build.VERSION.SDK_INT>=14){//ICE_CREAM_SANDWICH
                            	if(skinContext != null && skinContext.getAccessibility() != null)
                            	{
                            		m = skinContext.getAccessibility().getFeedbackDelay();
                            	}
                                // Backspace gets a 250 ms initial delay when the feedback delay is
                                // the default 400 ms; other keys keep the feedback delay.
                                if(m == 400 && action.equals("\\key_backspace"))
                                {
                                    m = 250;
                                }
                            }
                            
                            // The timer is rebuilt only when the initial delay changes.
                            // markPending, setListener and arm then start it with the listener for
                            // this press.
                            if(imeHelper == null || imeHelper.getDelayMs() != m)
                            {
                                imeHelper = new DelayTimer(m, 50L, composerView);
                            }
                            imeHelper.markPending();
                            imeHelper.setListener(composerView);
                            imeHelper.arm();
                            
                            // While backspace repeats, active stays false, so applyUpdateFlags
                            // postpones the secondary bar through delayedUpdate.
                            if (action.equals("\\key_backspace"))
                            {
                                this.active = false;
                            }
                            
                            // Backspace during engine state 5, or any repeatable key on
                            // handwriting panel 30 in engine state 1, disables the association
                            // backspace stop in handleKey(IQSCtrl).
                            if (action.equals("\\key_backspace")
                                && imSession != null
                                && imSession.getContext().GetInfoContext().mStateId == 5)
                            {
                                this.associationEnabled = false;
                            }
                            else if (this.currentState.getState() == 30
                                && imSession.getContext().GetInfoContext().mStateId == 1)
                            {
                                this.associationEnabled = false;
                            }
                            }
                        }
                        else
                        {
                        	// Other keys detach the listener, so a timer still running triggers
                        	// nothing.
                        	imeHelper.setListener(null);
                        }
                    }
                }
            }
        }
        else if(code == 1016)
        {
            // Only repeatable keys react to moves, and space only while the long press setting is
            // off.
            if(pressedCtrl != null && ctrl != null)
            {
                int cId = pressedCtrl.getStateValue(1);
                
                String action = "";
                if (skinContext != null
                        && skinContext.getCtrlManager() != null
                        && skinContext.getCtrlManager().getKeyMapper() != null)
                    action = skinContext.getCtrlManager().getKeyMapper().getStringValue(cId);
                
                if( (!"\\key_space".equals(action) || !SettingsManager.getInstance().isLongPress() )&& action != null)
                {
                    if(action.equals("\\key_space") || action.equals("\\key_backspace") || action.equals("\\key_enter")
                    		|| action.equals("\\key_navigation_left"))
                    {
                        // Leaving the pressed control stops repeat. Enter and left navigation, or
                        // backspace during a gesture, then mark that control once with flag
                        // 0x2000000 and redraw it.
                        if(!pressedCtrl.equals(ctrl))
                        {
                            cancelRepeat();
                            
                            if((pressedCtrl.getStateFlags() & 0x2000000) != 0x2000000)
                            {
                                boolean canWork = false;
                                if(action.equals("\\key_enter") || action.equals("\\key_navigation_left"))
                                	canWork = true;
                                else if(action.equals("\\key_backspace"))
                                {
                                	KeyGestureTracker sGestureTracker = KeyGestureTracker.getInstance(skinContext);
                                	 
                                	canWork = sGestureTracker.isTracking();
                                }
                                
                                if(canWork)
                                {
                                	pressedCtrl.addFlag(0x2000000);
                                	
                                	if(pressedCtrl != null
                                		&& pressedCtrl.getCanvas() != null)
                                	{
	                                	pressedCtrl.getCanvas().invalidate();
                                	}
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // A move without a pressed control stops repeat.
                cancelRepeat();
            }
        }
        else
        {
            cancelRepeat();
        }
        return true;
    }


    /**
     * Sends one event to the engine and returns (handled, refresh): first becomes the caller's
     * result, and second tells handleEvent to refresh the views. Event 1 is a hardware key, 2 a
     * soft key, 3 a handwriting candidate list and 100 a reset. With no session both flags are
     * false.
     */
    private Pair<Boolean, Boolean> dispatchEvent(int event, Object obj)
    {
        Pair<Boolean, Boolean> result = new Pair<>(false, false);
        if(imSession != null && acceptingInput)
        {
            // On panel 12, only StateHolder events that are not character keys (index 70) reach
            // the engine; anything else resets and returns (false, false).
            if(currentState.getState() == 12)
            {
                if(!(obj instanceof StateHolder))
                {
                    resetComposition();
                    return new Pair<>(false, false);
                }
                if(((StateHolder) obj).index == 70)
                {
                    resetComposition();
                    return new Pair<>(false, false);
                }
            }
            switch(event)
            {
            case 1:
            {
                StateHolder holder = (StateHolder) obj;
                // processKey decides whether the engine wants the key, and only then does
                // encodeKey run. Code 514 gives (false, false); 515 gives refresh without handled,
                // except on panel 30.
                if(imSession.processKey(holder.value, holder.index, ((Integer) holder.lockA).intValue(), ((Integer) holder.lockB).intValue()))
                {
                    long ret = imSession.encodeKey(holder.value, holder.index, ((Integer) holder.lockA).intValue(),
                            ((Integer) holder.lockB).intValue(), holder.mode);
                    if(ret == 514L)
                        result = new Pair<>(Boolean.valueOf(false), Boolean.valueOf(false));
                    else if(ret == 515L)
                    {
                        if(currentState.getState() == 30)
                            result = new Pair<>(Boolean.valueOf(true), Boolean.valueOf(true));
                        else
                            result = new Pair<>(Boolean.valueOf(false), Boolean.valueOf(true));
                    }
                    else
                        result = new Pair<>(Boolean.valueOf(true), Boolean.valueOf(true));
                }
                break;
            }
            case 2:
            {
                int total = imSession.getStatus();
                StateHolder holder = (StateHolder) obj;
                boolean forceHandled;
                // Index 184 is what mapKeyCode gives for key 8. During handwriting, an active
                // composition is dropped from the engine commit, finished in the editor and reset,
                // returning (true, true). Without composing, the key is later reported as handled
                // whatever the engine says.
                if(holder.index == 184 && (total == 30 || total == 34 || candidatesEnabled))
                {
                    if(composing)
                    {
                        imSession.getContext().GetCommit().Clear();
                        skinContext.getRenderContext().appendText("");
                        try
                        {
                            skinContext.getRenderContext().getInputConnection().finishComposingText();
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                        resetComposition();
                        composing = false;
                        if(candidatesEnabled)
                            setTempHwMode(false);
                        result = new Pair<>(true, true);
                        break;
                    }
                    forceHandled = true;
                } else
                {
                    forceHandled = false;
                }
                if(imSession.processKey(holder.value, holder.index, ((Integer) holder.lockA).intValue(), ((Integer) holder.lockB).intValue()))
                {
                    // Index 165 or 164 with lockB 2 is a candidate pick, with lockA as the
                    // candidate index. The adapter's candidate type for it selects which events
                    // are logged.
                    if((holder.index == 165 || holder.index == 164) && ((Integer) holder.lockB).intValue() == 2)
                    {
                        MijiDialog viewHolder = (MijiDialog) skinContext.getAccountManager().getTertiaryAccount();
                        SettingsManager settingsManager = SettingsManager.getInstance();
                        int candidateType = imAdapter.getCandidateType((Integer) holder.lockA);
                        boolean pinyinSelecting = false;
                        if(candidateType == 128)
                        {
                            if(imSession != null)
                            {
                                IMContext context = imSession.getContext();
                                if(context != null)
                                {
                                    IMInfoContext infoContext = context.GetInfoContext();
                                    pinyinSelecting = infoContext != null && infoContext.mStateId == 5;
                                }
                            }
                            String eventKey = pinyinSelecting ? "b411" : "b410";
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(eventKey);
                            EditorInfo info = ExpressionInputController.getEditorInfo();
                            String packageName;
                            if(info == null)
                                packageName = "";
                            else
                                packageName = info.packageName;
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b132");
                            if("com.tencent.mm".equals(packageName))
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b135");
                            } else if(ExpressionInputController.isQqPackage(packageName))
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b138");
                            } else
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b141");
                            }
                        } else if(candidateType == 352)
                        {
                            if(skinContext.getInputRecorder().isEnabled())
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b204");
                            else
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b208");
                        }
                        String mCandBuffer;
                        // A lockA outside candItems gives no text, which skips the recorder and
                        // the two special-word checks below.
                        if(((Integer) holder.lockA).intValue() >= 0 && ((Integer) holder.lockA).intValue() < candidatePanel.candItems.size())
                            mCandBuffer = candidatePanel.candItems.get((Integer) holder.lockA).mCandBuffer;
                        else
                            mCandBuffer = null;
                        if(skinContext.getInputRecorder().isRecording() && mCandBuffer != null)
                            skinContext.getInputRecorder().record(mCandBuffer);
                        // When the picked text is the adapter's core-info word, the proxy's core
                        // version is shown in a dialog, the adapter is reset and (true, true) is
                        // returned.
                        if(mCandBuffer != null && imAdapter.showCoreInfo(mCandBuffer))
                        {
                            settingsManager.setShowCoreInfo(true);
                            viewHolder.showMessage(imProxy.getCoreVersion());
                            imAdapter.reset();
                            imAdapter.updateContext(imSession.getContext(), 0, 0, 0);
                            result = new Pair<>(true, true);
                            break;
                        }
                        // When the picked text is the adapter's crash-data word, a background
                        // thread copies the log and native crash files into one folder, zips it
                        // over any old zip and empties the folder.
                        if(mCandBuffer != null && imAdapter.copyDataFilesForCrash(mCandBuffer))
                        {
                            // collects the core logs and native crash files into one zip on external storage
                            new Thread(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    InputController.this.imAdapter.reset();
                                    InputController.this.imAdapter.updateContext(InputController.this.imSession.getContext(), 0, 0, 0);
                                    String logDir = StorageUtils.getSdcardPath() + "/AcmeSoft/PinyinInput/Log/corelog/";
                                    String debugDir = StorageUtils.getSdcardPath() + "/AcmeSoft/PinyinInput/Log/debugCorelog/";
                                    FileUtils.copyDirectoryContents(debugDir, QQPYInputMethodApplication.instance.getApplicationInfo().dataDir);
                                    FileUtils.copyFile(debugDir + "native_crash.txt", CrashHandler.nativeCrashPath);
                                    FileUtils.copyFile(debugDir + "activity_mini.txt", logDir + "activity_mini.txt");
                                    FileUtils.copyFile(debugDir + "activity.txt", logDir + "activity.txt");
                                    String zipPath = StorageUtils.getSdcardPath() + "/AcmeSoft/PinyinInput/Log/debugCorelog.zip";
                                    try
                                    {
                                        File file = new File(zipPath);
                                        if(file.isFile())
                                            file.delete();
                                        ZipUtil.zip(debugDir, zipPath);
                                    }
                                    catch(Exception exception)
                                    {
                                        exception.printStackTrace();
                                    }
                                    FileUtils.deleteDirectoryContents(debugDir, true);
                                }
                            }).start();
                        }
                        // While the core info dialog is still showing, a pick returns (false,
                        // false).
                        if(settingsManager.isShowCoreInfo() && viewHolder.dialog != null && viewHolder.dialog.isShowing())
                        {
                            result = new Pair<>(false, false);
                            break;
                        }
                    }
                    // Enter (152) and character (70) keys first release the pinyin lock and the
                    // mixed English state.
                    if(holder.index == 70 || holder.index == 152)
                        resetLockedInput();
                    long ret = imSession.encodeKey(holder.value, holder.index, ((Integer) holder.lockA).intValue(),
                            ((Integer) holder.lockB).intValue(), holder.mode);
                    if((total == 30 || total == 34) && obj instanceof List)
                    {
                        List list = (List) obj;
                        imSession.getContext().GetCommit().update(((CharSequence) list.get(0)).toString());
                    }
                    if((holder.index == 165 || holder.index == 184) && !imAdapter.haveComposingNative())
                        resetLockedInput();
                    if(holder.index == 165 && !TextUtils.isEmpty(DaBaiGouLogger.getInstance()
                            .getLog(DaBaiGouLogger.COMMIT_EDIT_INPUT_BACESPACE)))
                    {
                        String mCompBuffer = imSession.getContext().GetComp().mCompBuffer;
                        String editText = skinContext.getCandidateView().getEditor().getEditText();
                        if(TextUtils.isEmpty(mCompBuffer) && !TextUtils.isEmpty(editText))
                            DaBaiGouLogger.getInstance().putEditBaseSpaceLog(editText);
                    }
                    // In handwriting contexts, enter and character keys clear the composition view
                    // and the handwriting commit. A character key during composing commits
                    // lastCandidateText, and both keys leave temp mode. Candidate picks (165, 164)
                    // clear the view, leave temp mode with pendingReset set, and end composing.
                    if(total == 30 || total == 34 || candidatesEnabled)
                    {
                        if(holder.index != 165 && holder.index != 164)
                        {
                            if(holder.index == 152 || holder.index == 70)
                            {
                                if(candidateView.getHandler() != null)
                                {
                                    candidateView.getHandler().onEvent("", 0L, 0L);
                                    imProxy.resetHWCommit();
                                    imAdapter.reset();
                                    imAdapter.updateContext(imSession.getContext(), 0, 0, 0);
                                }
                                if(composing && holder.index == 70)
                                {
                                    composer.commitText(lastCandidateText.toString());
                                    lastCandidateText = "";
                                }
                                skinContext.getViewManager().hideSuggestAndCloudPopup();
                                if(candidatesEnabled)
                                    setTempHwMode(false);
                                if(composing)
                                    composing = false;
                            }
                        } else
                        {
                            if(candidateView.getHandler() != null)
                                candidateView.getHandler().onEvent("", 0L, 0L);
                            skinContext.getViewManager().hideSuggestAndCloudPopup();
                            if(candidatesEnabled)
                            {
                                setTempHwMode(false);
                                pendingReset = true;
                            }
                            composing = false;
                        }
                    }
                    // Result mapping: 514 gives (false, false), a forced handwriting delete (true,
                    // true), and panel 30 with its layout showing (false, false). Index 167 gives
                    // (true, false) and everything else (true, true).
                    if(ret == 514L)
                        result = new Pair<>(Boolean.valueOf(false), Boolean.valueOf(false));
                    else if(forceHandled)
                        result = new Pair<>(Boolean.valueOf(true), Boolean.valueOf(true));
                    else if(currentState.getState() == 30 && clientSession.isShowing())
                        result = new Pair<>(Boolean.valueOf(false), Boolean.valueOf(false));
                    else if(holder.index == 167)
                        result = new Pair<>(Boolean.valueOf(true), Boolean.valueOf(false));
                    else
                        result = new Pair<>(Boolean.valueOf(true), Boolean.valueOf(true));
                }
                break;
            }
            case 3:
            {
                // Handwriting result. In auto-commit-first mode or on panel 34, with engine info
                // flag bit 4, the first candidate is selected and appended at once. List element 0
                // becomes lastCandidateText. Open "more" and symbol views close, non-handwriting
                // panels enter temp mode, and the list goes to the engine.
                candidatesShown = false;
                if((SettingsManager.getInstance().isAutoCommitFirst() || currentState.getState() == 34)
                        && (imSession.getContext().GetInfoContext().mFlag & 4L) != 0L)
                {
                    IMCandItem imcanditem = new IMCandItem();
                    imSession.selectCandidate(2, 0, imcanditem);
                    String mCandBuffer = imcanditem.mCandBuffer;
                    skinContext.getRenderContext().appendText(mCandBuffer);
                    candidatesShown = true;
                }
                if(pendingReset)
                    pendingReset = false;
                suspended = true;
                List list1 = (List) obj;
                lastCandidateText = (CharSequence) list1.get(0);
                if(candidatePanel != null && (candidatePanel.isMoreShown() || candidatePanel.isMoreExpanded()))
                {
                    candidatePanel.showMore(false, null);
                    candidatePanel.setMoreExpanded(false);
                }
                if(candidatePanel != null && candidatePanel.isSymbolShown())
                {
                    candidatePanel.showSymbol(false, null);
                    resetComposition();
                }
                if(currentState.getState() != 34 && currentState.getState() != 30)
                    setTempHwMode(true);
                imSession.setCandidates(list1);
                result = new Pair<>(true, true);
                break;
            }
            case 100:
            {
                imSession.reset();
                result = new Pair<>(true, true);
                break;
            }
            default:
                break;
            }
        } else
        {
            result = new Pair<>(false, false);
        }
        return result;
    }


    // maps a key code to the engine's key id, 0 when the engine does not take it
    private int mapKeyCode(int keyCode)
    {
        // Returns 164 unless a case below changes it. Key 8 gives 184; 13 gives 152, or 164 in
        // handwriting composing, or 0 when neither state bit 2 nor composing holds. Key 230 gives
        // 150 or 2, 4098 gives 145 or 2, and 4107 gives 1 or 4107.
        int result = 164;
        switch(keyCode)
        {
        case 8:
            return 184;

        case 13:
            if((inputFlags & 2) == 0 && !composing)
                break;
            if(currentState != null && (currentState.getState() == 30 || currentState.getState() == 34) && composing)
                return result;
            return 152;

        // Space with state bit 2. On English panel 14 it gives 166 outside password fields when
        // not composing, else 164. Handwriting panels give 164 and end composing when space-commit
        // is on or text is composing, else 166. Panel 5 with no adapter candidates gives 0.
        case 32:
            if((inputFlags & 2) != 0)
            {
                if(currentState != null && currentState.getState() == 14)
                {
                    if(!isPasswordInput() && !composing)
                        result = settings.isSpaceSelectEnabled() ? 166 : 166;
                    return result;
                }
                if(currentState != null && (currentState.getState() == 30 || currentState.getState() == 34))
                {
                    if(settings.isSpaceCommitEnabled())
                    {
                        if(composing)
                            composing = false;
                        return result;
                    }
                    if(composing)
                    {
                        composing = false;
                        return result;
                    }
                    return 166;
                }
                if(currentState.getState() == 5 && imAdapter.getCandidatesInfo().getCount() <= 0)
                    result = 0;
                return result;
            }
            // Without state bit 2, space goes to the engine (164) only under state bit 4 with
            // candidates and space-commit on; otherwise it gives 0.
            if((inputFlags & 4) != 0 && currentState != null && candidatePanel.candItems.size() > 0 && settings.isSpaceCommitEnabled())
                return result;
            break;

        case 230:
            // Key 230 on panel 2 with flag bit 1 gives 2; elsewhere it is logged for panel 2 or 31
            // and gives 150.
            if(currentState != null && currentState.getState() == 2 && (currentState.getFlags() & 1) != 0)
                return 2;
            if(currentState != null && currentState.getState() == 2 && (currentState.getFlags() & 2) != 0)
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b390");
            else if(currentState != null && currentState.getState() == 31)
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b391");
            return 150;

        case 4098:
            if((inputFlags & 2) != 0)
                return 2;
            // With Chinese association on and nothing composing, any text before the cursor makes
            // the adapter associate with it.
            if(settings.isChineseAssn() && !skinContext.getRenderContext().isComposing())
            {
                String s = skinContext.getRenderContext().getTextAt(50);
                if(s != null && s.length() > 0)
                    imAdapter.setAssociateAt(true);
            }
            return 145;

        case 4107:
            return (inputFlags & 2) != 0 ? 1 : 4107;

        default:
            break;
        }
        return 0;
    }


    /**
     * Reduces a character to what the engine accepts. ASCII letters and digits pass unchanged and
     * the apostrophe becomes 138; the listed ASCII and full-width punctuation and everything else
     * become 0. Every call also sets CloudCandController.globalStop. Example: 'k' (107) stays 107
     * and '?' (63) becomes 0.
     */
    private static int filterKeyChar(int keychar)
    {
        CloudCandController.globalStop = true;
        switch(keychar)
        {
        case 33: // '!'
        case 44: // ','
        case 46: // '.'
        case 63: // '?'
        case 12290:
        case 65281:
        case 65292:
        case 65311:
            keychar = 0;
            break;

        case 39: // '\''
            keychar = 138;
            break;

        default:
            if(keychar >= 97 && keychar <= 122 || keychar >= 65 && keychar <= 90 || keychar >= 48 && keychar <= 57)
                break;
            keychar = 0;
            break;
        }
        return keychar;
    }


    /**
     * With associate true, flips and saves the English association setting and updates
     * auto-capitalization. Either way, the panel then gets event 501 with 33554432 when
     * association is on or 16777216 when off.
     */
    private void toggleEnglishMode(boolean associate)
    {
        if(associate)
        {
            settings.setEnglishAssociationAndCommit(!settings.isEnglishAssociation());
            settings.hasPendingWrites(1);
            InputEditorUtil.autoCapEnabled = settings.isEnglishAssociation();
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b8");
        }
        if(currentState != null)
        {
            if(settings.isEnglishAssociation())
                currentState.handleEvent(0, 501, 33554432, Boolean.valueOf(false));
            else
                currentState.handleEvent(0, 501, 16777216, Boolean.valueOf(false));
        }
    }


    /**
     * Shows one of two fixed toasts for association on or off, with 0 as the second argument.
     */
    private void showEnglishAssociateToast(boolean flag)
    {
        if(flag)
        {
            CharSequence charsequence = "\u5DF2\u5F00\u542F\u82F1\u6587\u8054\u60F3";
            int i = 0;
            SkinToastManager.getInstance(skinContext).showToast(charsequence, i);
            return;
        } else
        {
            CharSequence charsequence1 = "\u5DF2\u5173\u95ED\u82F1\u6587\u8054\u60F3";
            int j = 0;
            SkinToastManager.getInstance(skinContext).showToast(charsequence1, j);
            return;
        }
    }


    /**
     * Returns to the 0x10 case state unless it is already set.
     */
    private void applyDefaultFlags()
    {
        int i = 16;
        boolean flag = false;
        updateFlags(i, flag);
    }


    /**
     * Replaces the case bits (0xf0) with i and passes i to the panel. It is ignored when i has no
     * case bits or there is no panel, and when the bits are already set unless flag forces it.
     * Example: inputFlags 0x21 with updateFlags(16, false) becomes 0x11.
     */
    private void updateFlags(int i, boolean flag)
    {
        if((i & 0xf0) != 0 && (flag || (inputFlags & i) != i) && currentState != null)
        {
            inputFlags &= ~0xf0;
            inputFlags |= i;
            currentState.handleEvent(0, 501, i, Integer.valueOf(0));
        }
    }


	/**
	 * Full keyboard switch. It resizes, picks a panel and engine session, sets engine options and
	 * type, updates the state stack, rebuilds candidate controllers and views, and records the
	 * choice while editorChanged is true. Returns false when no panel fits mode and flags; then
	 * only association and settings are touched.
	 */
	private boolean switchInputMode(int mode, int flags) {
		SkinManager skinManager = SkinManager.getInstance();
		skinManager.setKeyboardSize(mode, flags);
		
		//处理浮动键盘
		if(FloatingKeyboardController.isFloatingEnabled())
			flags = (flags & (~0xf0000)) | 0x10000;
		
		// hide balloon when switch to other input type
		if(skinContext.getBalloonView() != null) {
			if(skinContext.getBalloonView().isShowing()) {
				skinContext.getBalloonView().dismiss();
				candidateShown = false;
			}
		}
		
		// A change of mode or flags on a known panel (state not -1) advances the easter egg cycle
		// and forces it; otherwise forcing is turned off.
		EasterEggManager eggManager = EasterEggManager.getInstance();
		boolean requestFlag = false;
		if(currentState != null) {
			int sd = currentState.getState();
			int df = currentState.getFlags();
			if(sd != -1) {
				if(mode!=sd) {
					requestFlag =  true;
				} else if(flags!=df) {
					requestFlag = true;
				}
			}
		}
		if(requestFlag) {
			eggManager.advanceCycle();
			eggManager.setForced(true);
		}
		else{
			eggManager.setForced(false);
		}
		if (mode == 12 || mode == 30 ||mode == 34 || (currentState != null && (currentState.getState() == 34 ||  currentState.getState() == 30))) {
			skinContext.getViewManager().refreshSearchLayout();
		}

		// 单字输入
		if ((inputFlags & 1) != 0)
			singleWordMode = false;

		boolean isT9SymbolKey = false;
		boolean result = false;

		// Leaving panel 12 restores the saved case bits at the end instead of resetting to 0x10.
		if (currentState!=null&&currentState.getState() == 12) {
			isT9SymbolKey = true;
		}

		savedModeFlags = inputFlags & 0xf0;
		inputMode2 = mode;
		// Without the full-screen handwriting setting, panel 34 is replaced by 30.
		if ((inputMode2 == 34) && !SettingsManager.getInstance().isHwFullOpen())
			inputMode2 = 30;
		
		AbstractPanel slot = null;
		int keyboardType = toKeyboardType(mode);
		slot = inputState.getSlotAt(inputMode2, flags);
		// In landscape, a missing panel 30 falls back to panel 34 with the same flags.
		if(null==slot && 30==inputMode2)
		{
			Configuration cfg = skinContext.getContext().getResources().getConfiguration();
			if(cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				slot = inputState.getSlotAt(34,flags);
			}
		}
		if (slot != null)
			initHandwrite(slot.getState());
		if (keyboardType == 14) {
			int inputType = 0;
			if (editorInfo != null)
				inputType = editorInfo.inputType & 0x00000ff0;
			if ((flags & 2) != 0 && 
					(inputType == 16 
							|| inputType == 128 || inputType == 144) ) {
				if (slot != null)
					slot.setState(keyboardType);
			} else {
				if (slot != null)
					slot.setState(keyboardType);
			}
		}

		if (skinContext != null && skinContext.getSlotManager() != null)
			skinContext.getSlotManager().clearListeners();

		// Engine session for the engine type. Options follow the mode: 14 as in message 5038, 2
		// sets extended bit 8, and all other modes clear extended bits 8 and 4.
		ImeSession session = skinCallback.getEngineFor(keyboardType, flags);
		if (session != null) {
			IMOption option;
			switch (mode) {
			case 14:
				option = session.getOption();
				option.mFlag &= ~0x1000000L;
				option.mFlagEx &= ~8L;
				if (!isPasswordInput()) {
					option.mFlagEx |= 0x20L;
				} else {
					option.mFlagEx &= ~0x20L;
				}
				if ((flags & 2) != 0) {
					switch (InputEditorUtil.getKeyboardType(editorInfo, skinContext)) {
					case 1:
						option.mFlag &= ~0x200L;
						option.mFlag |= 0x1000000L;
						break;
					case 2:
						option.mFlag &= ~0x1000000L;
						option.mFlag |= 0x200L;
						break;
					case 4:
						option.mFlag &= ~0x1000000L;
						option.mFlag &= ~0x200L;
						break;
					default:
						option.mFlag &= ~0x1000000L;
						option.mFlag &= ~0x200L;
						break;
					}
				} else {
					option.mFlag &= ~0x1000000L;
					option.mFlag &= ~0x200L;
				}
				if ((flags & 1) != 0) {
					option.mFlag |= 0x400000L;
					option.mFlag &= ~0x40L;
				} else {
					option.mFlag &= ~0x400000L;
					option.mFlag |= 0x40L;
					option.mFlagEx &= ~4L;
				}
				session.setOption(option);
				break;
			case 2:
				option = session.getOption();
				option.mFlag &= ~0x1000000L;
				option.mFlag &= ~0x200L;
				if ((flags & 1) != 0) {
					option.mFlagEx |= 8L;
				} else {
					option.mFlagEx |= 8L;
					option.mFlagEx &= ~4L;
				}
				session.setOption(option);
				break;
			case 32:
				option = session.getOption();
				option.mFlagEx &= ~8L;
				option.mFlagEx &= ~4L;
				session.setOption(option);
				break;

			default:
				option = session.getOption();
				option.mFlagEx &= ~8L;
				option.mFlagEx &= ~4L;
				session.setOption(option);
				break;
			}
			imSession = session;
			// Unless skipEngineSetup is set (it is cleared right after), the adapter gets a
			// keyboard kind from the low 16 flag bits and an engine type from the mode. Flag value
			// 1 gives kind 1, 2 gives kind 2, 4, 8 and 16 give kind 0, and anything else gives
			// kind 1.
			if(!skipEngineSetup) {
				int keyboardKind;
				switch (flags & 0xffff) {
				case 1:
					keyboardKind = 1;
					break;
				case 2:
					keyboardKind = 2;
					break;
				case 4:
				case 8:
				case 16:
					keyboardKind = 0;
					break;
				default:
					keyboardKind = 1;
					break;
				}
				imAdapter.setDoubleInputOn(false);
				int engineType;
				// Example: mode 4 gives engine type 7, 34 gives 5 and 12 gives -1. Mode 31 turns
				// double input on and falls through to type 2.
				switch (mode) {
				case 0:
				case 6:
				case 7:
				case 8:
				case 9:
					engineType = 2;
					break;
				case 2:
				case 3:
					engineType = 2;
					break;
				case 4:
					engineType = 7;
					break;
				case 5:
					engineType = 3;
					break;
				case 10:
				case 11:
				case 14:
				case 26:
				case 1002:
					engineType = 1;
					break;
				case 12:
					engineType = -1;
					break;
				case 30:
					engineType = 4;
					break;
				case 31:
					imAdapter.setDoubleInputOn(true);
					// fall through
				default:
					engineType = 2;
					break;
				case 32:
					engineType = 6;
					break;
				case 34:
					engineType = 5;
					break;
				}
				imSession.getTimestamp();
				imAdapter.setSogouIME(keyboardKind, engineType);
			}
			skipEngineSetup = false;
			updateInputState();
		} else
			imSession = null;

		if (isT9SymbolKey) {
			updateFlags(savedModeFlags, true);
		} else {
			updateFlags(16, false);
		}
		// Text keyboards reset the stack to the new panel alone. Other panels first remove an
		// earlier entry with the same state and low flag byte, so each such panel appears once.
		// Example: stack [A(2), B(12)] and a new panel 12 gives [A, new].
		if (slot != null) {
			if (isTextKeyboard(mode) ) {
				// 文本编辑键盘不加入状态回退栈中，直接清空跳转
				stateStack.clear();
				stateStack.push(slot);
			} else {
				boolean existed = false;
				int size = stateStack.size();
				if(size > 0) {
					AbstractPanel exSlot = null;
					for(int i = 0; i < size; i++) {
						if((stateStack.get(i).getState() == slot.getState()) && 
								((stateStack.get(i).getFlags()&0xff) == (slot.getFlags()&0xff))) {
							existed = true;
							exSlot = stateStack.get(i);
							break;
						}
					}
					//处于状态栈中的在重新加入时，将原始的去掉
					if(existed) {
						stateStack.remove(exSlot);
					}
				}
				 
				stateStack.push(slot);
			}
			currentState = slot;
			// The new panel gets the case bits and the candidate type for engine state 1, and
			// toggleEnglishMode(false) applies the association state.
			currentState.handleEvent(0, 501, inputFlags & 0xf0, Integer.valueOf(0));
			currentState.handleEvent(0, 501, 
					candTypeFor(1),
					Integer.valueOf(0));
			toggleEnglishMode(false);
			skinContext.getViewManager().setControl(currentState);
			// The old main bar is reset before its replacement is fetched for the new panel.
			if (candidatePanel != null) {
				candidatePanel.resetSession();
				candidatePanel.refreshCandidates();
				skinContext.getViewManager().setCandidate(candidatePanel);
			}
			candidatePanel = skinConfig.getCandidate(currentState.getState(), 0, currentState.getFlags());
			
			if (candidatePanel != null) {
				candidatePanel.refreshCandidates();
				candidatePanel.handleEvent(0, 501, 
						candTypeFor(1),
						Integer.valueOf(0));
				skinContext.getViewManager().setCandidate(candidatePanel);
				candidatePanel.setEditorInfo(editorInfo);
			}
			//sub candpanel
			if (secondaryCand != null)
				secondaryCand.refreshCandidates();
			secondaryCand = skinConfig.getCandidate(currentState.getState(), 1, currentState.getFlags());
			
			if (secondaryCand != null) {
				secondaryCand.refreshCandidates();
				secondaryCand.handleEvent(0, 501, 
						candTypeFor(1),
						Integer.valueOf(0));
			}
			skinContext.getViewManager().resetAllViews();
			skinContext.getViewManager().hideSuggestAndCloudPopup();
			
			if(candidateView.getHandler() != null)
				candidateView.getHandler().onEvent("", 0L, 0L);
			skinContext.getViewManager().resetCandidatePopup();
			skinContext.getViewManager().dismissExpressionPopups();
		
			hideImeStatusIcon();
			if(currentState.getState() == 14 || currentState.getState() == 1002) {
				updateEnToCnLabel();
			}
			
			// Panels with flag bit 1, and panel 30, get a punctuation grid when they contain a
			// GridCtrl named keyboard_punctuation. Its size is copied from
			// keyboard_punctuation_panel, and panel 12 shows sub panels instead of mode
			// candidates.
			if (((slot.getFlags() & 1) != 0) || (currentState.getState() == 30)) {
				
				IQSCtrl ctrl = currentState.findChildByName("keyboard_punctuation_panel");
				IQSCtrl ctrl1 = currentState.findChildByName("keyboard_punctuation");
				if (ctrl1 instanceof GridCtrl) {
					if (candViewSub == null) {
						candViewSub = new CandidateController(skinContext, 6, 0);
					}
					if (ctrl != null) {
						FloatRect r = candViewSub.getBounds();
						FloatRect rr = ctrl.getBounds();
						r.height = rr.height;
						r.width = rr.width;
					}
					skinContext.getViewManager().resetGridScroll(1);
					skinContext.getViewManager().onResume();
					
					candViewSub.setCandGrid((GridCtrl) ctrl1);
					
					if(currentState.getState() == 12)
						candViewSub.getSubPanels();
					else
						candViewSub.showCandidatesForMode();

					IQSCtrl ctrl2 = currentState.findChildByName("keyboard_top_line");
					IQSCtrl ctrl3 = currentState.findChildByName("keyboard_bottom_line");
					skinContext.getViewManager().setCandidatePair(candViewSub, ctrl2, ctrl3);					
				} else {
					skinContext.getViewManager().onStart();
					candViewSub = null;
				}
			} else {
				skinContext.getViewManager().dismissHandwriteHelper();
				skinContext.getViewManager().onStart();
				candViewSub = null;
			}
			// Recording. English mode 14 stores its low flags as the last English layout; when the
			// 65537 variant is missing it shows a toast and stores flags 2 instead. Modes 1 to 5,
			// 30, 31 and 34 store theirs as the last pinyin layout, with 31 stored as type 2.
			if(editorChanged)
			{
				recordKeyboardUse(mode, flags& 0xffff);
				int low = flags& 0xffff;
				if(mode==14)
				{
					if(low==1
							&&inputState.getSlotAt(14, 65537)==null)
					{
						Toast.makeText(skinContext.getContext(), R.string.no_t_enkeyboard, Toast.LENGTH_SHORT).show();
						this.inputState.resizeSlot(14, 2);
						settings.setLastSoftEnglishMethod(14, 2);
					}
					else
					{					
						this.inputState.resizeSlot(mode, low);
						settings.setLastSoftEnglishMethod(mode, low);
						
					}
				}
				int type = flags&0xffff;
				if(mode==31)
					type = 2;
				switch(mode)
				{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 30:
				case 31:
				case 34:
					this.inputState.moveSlot(mode, type);
					settings.setLastSoftPinyinMethod(mode, type);
					break;
				default:
				}		
				this.activeFlag = false;
			}
			this.editorChanged = true;
			settings.hasPendingWrites(1);

			skinContext.getLayoutManager().addSlot(currentState);
			
			// Handwriting, English and panel 4 layouts send event 2048 to the layout manager's
			// current slot.
			if (currentState.getState() == 30) {
				skinContext.getViewManager().removeControl(currentState);
				skinContext.getViewManager().onResumeHandwrite();
				skinContext.getLayoutManager().getCurrentSlot().handleEvent(0, 501, 
						2048, Integer.valueOf(0));
			} else if(currentState.getState() == 34) {
				skinContext.getViewManager().showToolbar();
				skinContext.getLayoutManager().getCurrentSlot().handleEvent(0, 501, 
						2048, Integer.valueOf(0));
			} else {
				skinContext.getViewManager().refreshSearchLayout();
				skinContext.getViewManager().dismissHandwriteHelper();
				if(currentState.getState() == 14) {
					skinContext.getLayoutManager().getCurrentSlot().handleEvent(0, 501, 
							2048, Integer.valueOf(0));
				} else if(currentState.getState() == 4) {
					skinContext.getLayoutManager().getCurrentSlot().handleEvent(0, 501, 
							2048, Integer.valueOf(0));
				}
			}
			
			// The handwriting overlay follows the keyboard handwriting setting through messages
			// 5039 and 5040.
			if(SettingsManager.getInstance().isKeyboardHandwriting()) {
				handleCtrlMessage(5039, null, null);
			} else {
				handleCtrlMessage(5040, null, null);
			}
			// Panel 12 suspends the touch handler view; leaving panel 12 resumes it after a delay.
			if(currentState!=null&&currentState.getState()==12) {
				skinContext.getTouchHandler().suspendShow();
			}
			if(isT9SymbolKey) {
				skinContext.getTouchHandler().resumeWithDelay();
			}
			result = true;
		} else{
			toggleEnglishMode(false);
			settings.hasPendingWrites(1);
			result = false;
		}
		
		return result;
	}

	
	/**
	 * 根据当前输入模式刷新英文和中文切换键Label
	 */
	private void updateEnToCnLabel() {
		// Writes the key index of the last pinyin method's label into the last element of the
		// btn_en2cn index array, using the method's high byte. Example: 0x0201 gives (0x0201 &
		// 0xff00) >> 8 = 2, so "拼"; unknown values keep "中".
		IQSCtrl ctrl = currentState.findChildByName("btn_en2cn");
		if(ctrl instanceof MultiButtonCtrl) {
			MultiButtonCtrl muBtnCtrl = (MultiButtonCtrl) ctrl;
			int[] indexs = muBtnCtrl.getIndices();
			String s = "中";
			int keyboardType = SettingsManager.getInstance().getLastSoftPinyinMethod();
			switch((keyboardType & 0xff00) >> 8) {
				case 2:
					s = "拼";
					break;
				case 4:
					s = "五";
					break;
				case 5:
					s = "笔";
					break;
				case 30:
				case 34:
					s = "写";
					break;
				case 31:
					s = "双";
					break;
				default:
					break;
			}
			int index = skinContext.getCtrlManager().getKeyMapper().indexOfKey(s);
			indexs[indexs.length - 1] = index;
		}
	}

	
	// 轻量级切换方法
	private boolean switchInputModeLight(int mode, int flags) {
		//处理浮动键盘
		if(FloatingKeyboardController.isFloatingEnabled())
			flags = (flags & (~0xf0000)) | 0x10000;

		// Light switch. It replaces the panel and candidate views but keeps the current engine
		// session, forcing its temp mode to 1 after dismissing popups, boards and voice. Returns
		// false when no panel fits, including landscape mode 1002, which gets through the first
		// check with a null panel and then also returns false.
		skinContext.getViewManager().hideBalloon();
		skinContext.getCloudCandidates().setVisible(false);
		BoardManager.dismissBoard();
		BoardManager.dismissHandwritePopup();
		VoiceInputController.getInstance(skinContext).dismissAll();
		
		inputMode2 = mode;
		ImeSession session = skinContext.getInputEngine().getEngine();
		if (session != null) {
			if( session.getContext().GetInfoContext().mTempMode != 1)
				session.getContext().GetInfoContext().mTempMode = 1;
		}
		
		if ((inputMode2 == 34) && !SettingsManager.getInstance().isHwFullOpen())
			inputMode2 = 30;
		
		AbstractPanel slot = inputState.getSlotAt(inputMode2, flags);
		if (slot == null) {
			if ((30 == inputMode2) && 
					(skinContext.getContext().getResources().getConfiguration().orientation 
							== Configuration.ORIENTATION_LANDSCAPE)) {
				
				slot = inputState.getSlotAt(
                        34, flags);
				if (slot == null) {
					return false;
				}
			} else if(!((inputMode2 == 1002) && 
					(skinContext.getContext().getResources().getConfiguration().orientation 
							== Configuration.ORIENTATION_LANDSCAPE))) {
				return false;
			}
		}
		
		if (skinContext != null && skinContext.getSlotManager() != null)
			skinContext.getSlotManager().clearListeners();
		
		if (slot != null) {
			final boolean isT9SymbolKey = isTextKeyboard(mode);
			if ( isT9SymbolKey ) {
				// 文本编辑键盘不加入状态回退栈中，直接清空跳转
				stateStack.clear();
				stateStack.push(slot);
			} else {
				boolean existed = false;
				int size = stateStack.size();
				if(size > 0) {
					AbstractPanel exSlot = null;
					for(int i = 0; i < size; i++) {
						if((stateStack.get(i).getState() == slot.getState()) &&
								((stateStack.get(i).getFlags()&0xff) == (slot.getFlags()&0xff))) {
							existed = true;
							exSlot = stateStack.get(i);
							break;
						}
					}
					//处于状态栈中的在重新加入时，将原始的去掉
					if(existed) {
						stateStack.remove(exSlot);
					}
				}
				 
				stateStack.push(slot);
			}
			currentState = slot;
			
			// Candidates are set up for the new panel before its controllers are fetched.
			skinConfig.setupCandidates(currentState.getState(), 0, currentState.getFlags());
			candidatePanel = skinConfig.getCandidate(currentState.getState(), 0, currentState.getFlags());
			
			if (candidatePanel != null) {
				candidatePanel.refreshCandidates();
				candidatePanel.handleEvent(0, 501, 
						candTypeFor(1),
						Integer.valueOf(0));
				skinContext.getViewManager().setCandidate(candidatePanel);
				candidatePanel.setEditorInfo(editorInfo);
			}
			
			//sub candpanel
			secondaryCand = skinConfig.getCandidate(currentState.getState(), 1, currentState.getFlags());
			
			if (secondaryCand != null) {
				secondaryCand.refreshCandidates();
				secondaryCand.handleEvent(0, 501, 
						candTypeFor(1),
						Integer.valueOf(0));
			}
			skinContext.getViewManager().resetAllViews();
			skinContext.getViewManager().hideSuggestAndCloudPopup();
			
			if(candidateView.getHandler() != null)
				candidateView.getHandler().onEvent("", 0L, 0L);
			skinContext.getViewManager().resetCandidatePopup();
			skinContext.getViewManager().dismissExpressionPopups();

			skinContext.getViewManager().hideBalloon();
			skinContext.getViewManager().refreshSearchLayout();
			skinContext.getViewManager().dismissHandwriteHelper();
			skinContext.getAccountManager().clearAccounts();
			skinContext.getBalloonManager().dismiss();
			
			// Key repeat is detached, and a showing dialog is dismissed.
			if(null != imeHelper) {
				imeHelper.cancelTrigger();
				imeHelper.setListener(null);
			}
			
			if(null != dialog && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			hideImeStatusIcon();
			
			recordKeyboardUse(mode, flags&0xffff);
			if(currentState.getState() == 14 || currentState.getState() == 1002) {
				updateEnToCnLabel();
			}
			
			// A pending popup control gets event 1021 once.
			if(msgTarget != null) {
				msgTarget.sendEvent(0, 1021, 0, null);
				msgTarget = null;
			}
			
			//处理标点符号
			if (((slot.getFlags() & 1) != 0) || (currentState.getState() == 30)) {
				IQSCtrl ctrl = currentState.findChildByName("keyboard_punctuation");
				if (ctrl instanceof GridCtrl) {
					if (candViewSub == null) {
						candViewSub = new CandidateController(skinContext, 6, 0);
					}
					skinContext.getViewManager().resetGridScroll(1);
					skinContext.getViewManager().onResume();
					
					candViewSub.setCandGrid((GridCtrl) ctrl);
					candViewSub.showCandidatesForMode();

					IQSCtrl ctrl2 = currentState.findChildByName("keyboard_top_line");
					IQSCtrl ctrl3 = currentState.findChildByName("keyboard_bottom_line");
					skinContext.getViewManager().setCandidatePair(candViewSub, ctrl2, ctrl3);					
				} else {
					skinContext.getViewManager().onStart();
					candViewSub = null;
				}
			} else {
				skinContext.getViewManager().onStart();
				candViewSub = null;
			}
			
			// Mask 239 (0xEF) applies every part except bit 16, so the engine commit buffer is not
			// committed a second time.
			refreshViews(255);
			applyUpdateFlags(239);

			// Candidates are hidden with callback 1025 unless the engine is in state 5 with an
			// empty main bar and association space-select off; panel 30 never hides them.
			boolean isCallCand = session != null ? session.getContext().GetInfoContext().mStateId == 5 : false;
			isCallCand = isCallCand && candidatePanel != null && candidatePanel.getCandCount() == 0 && (!SettingsManager.getInstance().isChineseAssnSpaceSel());
			isCallCand = !isCallCand ? true : false;
			
			boolean isHideCand = isCallCand && currentState.getState() != 30;
			if(isHideCand && candidatePanel != null)
				candidatePanel.getCandGrid().handleCallback(1025, null, Integer.valueOf(0));
			// The low nibble and then the case bits go to both bars and the panel.
			if(candidatePanel != null) {
				candidatePanel.handleEvent(0, 501,
						inputFlags & 0xf, Integer.valueOf(0));
			}
			
			if(secondaryCand != null) {
				secondaryCand.handleEvent(0, 501,
						inputFlags & 0xf, Integer.valueOf(0));
			}
			
			toggleEnglishMode(false);
			settings.hasPendingWrites(1);

			currentState.handleEvent(0, 501, 
					inputFlags & 0xf,
					Integer.valueOf(0));
			currentState.handleEvent(0, 501, 
					inputFlags & 0xf0,
					Integer.valueOf(0));
			skinContext.getViewManager().setControl(currentState);
			
			if (currentState.getState() == 30) {
				skinContext.getViewManager().removeControl(currentState);
			} else if(currentState.getState() == 34) {
				skinContext.getViewManager().showToolbar();
			} else {
				skinContext.getViewManager().refreshSearchLayout();
				skinContext.getViewManager().dismissHandwriteHelper();
			}
			
			skinContext.getBalloonManager().refresh();

			// Re-applies the single-word state through handleKeyEvent code 4865.
			handleCtrlMessage(1013, Integer.valueOf(4865), Boolean.valueOf(singleWordMode));
			
			skinContext.getKeyboardLayout().refresh();
			
			skinContext.getCandidateDisplay().refresh();
			skinContext.getViewManager().resetAllViews();
			return true;
		} else
			return false;
	}


    /**
     * Returns 1 when the panel is shown or the state is unknown, 0 when nothing applies, otherwise
     * the result of handleCtrlMessage.
     */
    private int dispatchAction(int state) {
        // Action 1 does nothing and 6 opens the symbol panel. 7 switches to the stored default
        // mode, 4 and 5 turn on flag bit 1 or 2 of the panel, and 3 goes back. 2 returns 0, and
        // unknown codes return 1.
        switch (state) {
            case 1:
                return 0;
            case 6:
                int tmpState = this.skinContext.getLayoutManager().getCurrentSlot().getPanelId();
                // Symbol panel flags are 65552 (0x10010) with the floating keyboard, else 16 OR
                // the candidate count value. Panel 30 without full screen uses slot 1001 when that
                // value is 65536; otherwise slot 1000.
                int stateFlags = FloatingKeyboardController.isFloatingEnabled() ? 65552 : 16 | composer.getCandidateCount();
                AbstractPanel pnl = composer.getCandidateCount() == 65536 && tmpState == 30 && !settings.isHwFullOpen() ?
                        this.inputState.getSlotAt(1001, stateFlags) : this.inputState.getSlotAt(1000, stateFlags);
                if (pnl == null) {
                    return 0;
                }
                if (tmpState == 4 && this.imAdapter.getlPinyinLockState()) {
                    updateFlags(16, false);
                }

                if ((!this.imAdapter.haveComposingNative())
                        || (tmpState == 5) || (tmpState == 4)) {
                    resetComposition();
                }
                updateInputMode();
                String ss;
                // Initial tab label: English panels take it from the editor keyboard type (1 "网址",
                // 2 "邮箱", other "英文"); every other panel uses "最近".
                switch (this.currentState.getState()) {
                    case 2:
                        ss = "最近";
                        break;
                    case 10:
                    case 14:
                    case 1002:
                        switch (InputEditorUtil.getKeyboardType(this.editorInfo,
                                this.skinContext)) {
                            case 1:
                                ss = "网址";
                                break;
                            case 2:
                                ss = "邮箱";
                                break;
                            case 4:
                                ss = "英文";
                                break;
                            default:
                                ss = "英文";
                                break;
                        }
                        break;
                    default:
                        ss = "最近";
                        break;
                }
                // Fall back step by step until a tab the panel actually offers is found
                while (!ss.equals("最近")) {
                    boolean match = false;
                    CandidateList ctrl = this.skinContext.getTextManager();
                    int n = ctrl.getSize();
                    for (int i = 0; i < n; i++) {
                        if (ss.equals(ctrl.getStringAt(i))) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        break;
                    }
                    // Example: if "网址" is missing from the tab list it becomes "英文", and if that
                    // is missing too, "最近" ends the loop.
                    if (ss.equals("英文")) {
                        ss = "最近";
                    } else if (ss.equals("网址")) {
                        ss = "英文";
                    } else if (ss.equals("邮箱")) {
                        ss = "英文";
                    } else {
                        ss = "最近";
                    }
                }

                try {
                    this.skinContext.getViewManager().showPanel(pnl, ss);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Password editors send -3 to the pnl_symbol control and bind the panel to
                // msgTarget in expression mode.
                if (this.isPasswordInput()) {
                    IQSCtrl symbolCtrl = pnl.findChildByName("pnl_symbol");
                    if (symbolCtrl != null && symbolCtrl instanceof SymbolPanelCtrl) {
                        ((SymbolPanelCtrl) symbolCtrl).handleCtrlMessage(-3,
                                Integer.valueOf(0), Integer.valueOf(0));
                    }
                }

                if (!this.skinContext.getViewManager().isExpMode() && this.isPasswordInput()) {
                    this.skinContext.getViewManager().setExpMode(true);
                    ((CandidateViewController) this.skinContext.getViewManager()).bindPanel(pnl,
                            this.msgTarget);
                } else {
                    this.skinContext.getViewManager().setExpMode(false);
                    this.skinContext.getViewManager().getKeyboardView().invalidate();
                }

                return 1;
            case 7:
                // Mode from the high byte of the stored settings pair, flags from its low byte OR
                // the candidate count.
                stateFlags = composer.getCandidateCount();
                BytePair modePair = BytePair.of(settings);
                int s1 = modePair.getHigh();
                stateFlags |= modePair.getLow();
                return handleCtrlMessage(1011, s1, stateFlags);
            case 4:
                if (this.currentState != null) {
                    // Example: flags 0x12 become (0x12 & ~2) | 1 = 0x11, and mode 2 is requested.
                    // A panel that already has bit 1 returns 0.
                    stateFlags = this.currentState.getFlags();
                    if ((stateFlags & 1) == 0) {
                        stateFlags = (stateFlags & -3) | 1;
                        return handleCtrlMessage(1011,
                                2, stateFlags);
                    }
                }
                return 0;
            case 5:
                if (this.currentState != null) {
                    stateFlags = this.currentState.getFlags();
                    if ((stateFlags & 2) == 0) {
                        // Example: flags 0x11 become (0x11 & ~1) | 2 = 0x12.
                        stateFlags = (stateFlags & -2) | 2;
                        return handleCtrlMessage(1011, 2,
                                stateFlags);
                    }
                }
                return 0;
            // Back action. Panel 29 stops selecting. English panels go to the layout's first slot,
            // or to mode 2 with flag 1 when there is none. Other panels pop themselves and switch
            // to the panel below, or to the stored default when the stack is empty.
            case 3:
                if (this.currentState != null && this.currentState.getState() == 29) {
                    skinContext.getRenderContext().setCursorPosition(android.R.id.stopSelectingText);
                }

                if (this.currentState != null &&
                        (this.currentState.getState() == 14 ||
                                this.currentState.getState() == 1002)) {
                    SoftKeyboardManager.KeyboardTypeItem firstSlot = inputState.getFirstSlot();
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b12");
                    if (firstSlot == null) {
                        return handleCtrlMessage(1011,
                                2, skinContext.getRenderContext().getCandidateCount() | 1);
                    }

                    if (firstSlot.typeId != 30) {
                        int typeId = firstSlot.typeId;
                    }
                    return handleCtrlMessage(1011, firstSlot.typeId,
                            skinContext.getRenderContext().getCandidateCount() | firstSlot.typeMode);
                }

                if (this.stateStack.size() > 0) {
                    this.stateStack.pop();
                }

                AbstractPanel topState = (this.stateStack.size() == 0) ? null : this
                        .stateStack.peek();
                if (topState != null) {
                    if (topState.getState() != 30) {
                        s1 = topState.getState();
                    }
                    return this.handleCtrlMessage(1011,
                            topState.getState(), skinContext.getRenderContext().getCandidateCount()
                                    | (topState.getFlags() & 0xff));
                }

                modePair = BytePair.of(settings);
                s1 = modePair.getHigh();
                if (s1 != 30) {
                    s1 = modePair.getHigh();
                }
                stateFlags = modePair.getHigh();
                int modeFlags = modePair.getLow();
                modeFlags |= composer.getCandidateCount();
                return this
                        .handleCtrlMessage(1011, stateFlags, modeFlags);
            // Action 2 returns 0 on every path.
            case 2:
                if (imSession != null) {
                    if (imSession.getContext().GetInfoContext().mStateId
                            == 2) {
                        if (this.currentState != null) {
                            if (this.currentState.getState() == 30 ||
                                    this.currentState.getState() == 34) {
                                if (this.currentState.getState() != 14 ||
                                        (this.currentState.getFlags() & 2) == 0) {
                                    return 0;
                                }
                            }
                        }
                    }
                }
                return 0;
            default:
                return 1;
        }
    }



    public final AbstractPanel getCurrentState() {
        return this.currentState;
    }


    /**
     * Pops without switching; null when the stack is empty.
     */
    public final AbstractPanel popState() {
        return this.stateStack.size() <= 0 ? null : this.stateStack.pop();
    }


    /**
     * Runs a function code, usually from message 1013. Returns true unless the code is unknown,
     * 4104, or 4103 while handwriting is idle. event is an extra argument whose meaning depends on
     * the code, such as 50 or 100 for 225.
     */
    private boolean handleKeyEvent(int keyCode, Object event) {
        boolean result = true;
        switch (keyCode) {
            case -1: {
                break;
            }
            // Backspace. A pending emoji or share candidate is dropped instead of deleting.
            // Otherwise KEYCODE_DEL is sent and handwriting panels reset the engine.
            case 8: {
                DaBaiGouLogger.getInstance().recordPkLog("backspace");
                if (candidatePanel != null
                        && (candidatePanel.isEmojiSelected() || candidatePanel.isEmojiPending())) {
                    if (candidatePanel.isEmojiSelected() || candidatePanel.isEmojiPending()) {
                        candidatePanel.setEmojiPending(false, null);
                        candidatePanel.setEmojiSelected(false);
                    }
                    resetComposition();
                    break;
                }
                if (candidatePanel != null && candidatePanel.isEasterPending()) {
                    candidatePanel.setEasterPending(false, null);
                    resetComposition();
                    break;
                }
                pendingMode = 0;
                composer.setSelection(KeyEvent.KEYCODE_DEL, 0);
                if (currentState.getState() == 30
                        || currentState.getState() == 34) {
                    handleCtrlMessage(1014, Integer.valueOf(100), Integer.valueOf(0));
                }
                break;
            }
            case 9: {
                composer.setSelection(KeyEvent.KEYCODE_TAB, 0);
                break;
            }
            // Clear. Handwriting composing is dropped from the engine commit and finished in the
            // editor; then composition and engine are reset, passing event through.
            case 12: {
                if (composing) {
                    IMContext oldContext = imSession.getContext();
                    oldContext.GetCommit().Clear();
                    skinContext.getRenderContext().appendText("");
                    composing = false;

                    if (candidatesEnabled) {
                        setTempHwMode(false);
                    }
                    try {
                        skinContext.getRenderContext().getInputConnection().finishComposingText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                resetComposition();
                handleCtrlMessage(1014, Integer.valueOf(100), event);
                break;
            }
            // Enter. It runs the editor action when editor info is known; otherwise it sends
            // KEYCODE_ENTER and ends successive input.
            case 13: {
                resetLockedInput();
                handleCtrlMessage(1014, Integer.valueOf(100), Integer.valueOf(0));
                if (editorInfo != null) {
                    InputEditorUtil.performEditorAction(editorInfo, composer);
                } else {
                    composer.setSelection(KeyEvent.KEYCODE_ENTER, 0);
                    char[] b = {};
                    imAdapter.endSuccessiveInput(b);
                }
                break;
            }
            case 16: {
                break;
            }
            // Space. With association space-select, a pending emoji is selected and sent, and a
            // pending share candidate is shared. During composing, the first adapter candidate is
            // committed into the engine context. Otherwise " " is committed unless the first
            // candidate is the contact import entry. Every path that gets this far ends successive
            // input and sets lastCommit to " ".
            case 32: {
                if (settings.isChineseAssnSpaceSel() && candidatePanel != null
                        && (candidatePanel.isEmojiPending() || candidatePanel.isEmojiSelected())) {
                    candidatePanel.setEmojiPending(false, null);
                    candidatePanel.setEmojiSelected(true);
                    String f = candidatePanel.getEmojiText();
                    skinContext.getExpressionManager().select(f);
                    String slot = EmojiCache.isMediaExpression(f) ? "" : "";
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(slot);
                    EmojiManager.logEmojiShowing(false);
                    break;
                }
                if (candidatePanel != null
                        && (candidatePanel.isEmojiPending() || candidatePanel.isEmojiSelected())) {
                    if (candidatePanel.isEmojiSelected() || candidatePanel.isEmojiPending()) {
                        candidatePanel.setEmojiPending(false, null);
                        candidatePanel.setEmojiSelected(false);
                    }
                    resetComposition();
                }
                if (settings.isChineseAssnSpaceSel() && candidatePanel != null && candidatePanel.isEasterPending()) {
                    String f = candidatePanel.getEasterText();
                    String meaning = candidatePanel.getEasterKey();
                    candidatePanel.setEasterPending(false, f);
                    EmojiShareManager shareManager = EmojiShareManager.getInstance();
                    shareManager.shareEmojiTo(f, meaning);
                    candidatePanel.setEasterPending(false, null);
                    resetComposition();
                    break;
                }
                if (candidatePanel != null && candidatePanel.isEasterPending()) {
                    candidatePanel.setEasterPending(false, null);
                    resetComposition();
                }
                if (composing) {
                    composing = false;
                    if (candidatesEnabled) {
                        setTempHwMode(false);
                    }
                    applyUpdateFlags(0xFF);
                    resetComposition();

                    if (settings.isChineseAssnSpaceSel()) {
                        IMContext iMContext = imSession.getContext();
                        String commit = imAdapter.getCandidatesInfo().words.get(0).toString();
                        iMContext.GetCommit().update(commit);
                        imAdapter.associate(commit);
                        imAdapter.updateContext(iMContext, 164, 0, 2);
                    }
                } else {
                    if (imSession != null
                            && imSession.getContext().GetInfoContext().mStateId != 1) {
                        handleCtrlMessage(1014, Integer.valueOf(100), Integer.valueOf(0));
                    }
                    if (candidatePanel.getCandGrid().getCtrlCount() > 0) {
                        if (settings.isChineseAssnSpaceSel()) {
                            IQSCtrl ctrl = candidatePanel.getCandGrid().getCtrl(0);
                            if (ctrl instanceof DualButtonCtrl) {
                                DualButtonCtrl buttonCtrl = (DualButtonCtrl) ctrl;
                                int id = buttonCtrl.getMode();
                                String text0 = skinContext.getCtrlManager().getKeyMapper()
                                        .getStringValue(buttonCtrl.getMode());
                                if (id >= 110000
                                        && text0.equals(skinContext.getContext().
                                                getString(R.string.contact_plugin_import_title))) {
                                    handleCtrlMessage(6005,
                                            skinContext.getCtrlManager().getKeyMapper().getStringValue(buttonCtrl.getLabelIndex()),
                                            buttonCtrl);
                                    DaBaiGouLogger.getInstance().recordPkLog("");
                                    updateInputMode();
                                    break;
                                }
                            }
                        }
                        resetComposition();
                    }
                    composer.commitText(" ");
                }
                DaBaiGouLogger.getInstance().recordPkLog("space");
                final char[] b = {};
                imAdapter.endSuccessiveInput(b);

                lastCommit = " ";
                updateInputMode();
                break;
            }
            case 35: {
                break;
            }
            case 36: {
                boolean selecting = (pendingMode == 2);
                composer.setFlagAtIndex(0, selecting);
                break;
            }
            case 37: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_LEFT, pendingMode);
                break;
            }
            case 38: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_UP, pendingMode);
                break;
            }
            case 39: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_RIGHT, pendingMode);
                break;
            }
            case 40: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_DOWN, pendingMode);
                break;
            }
            // Starts selection mode for the arrow codes 37 to 40.
            case 41: {
                pendingMode = 2;
                break;
            }
            case 46: {
                pendingMode = 0;
                composer.deleteSurrounding();
                break;
            }
            case 48: {
                pendingMode = 0;
                composer.setCursorPosition(android.R.id.copy);
                break;
            }
            case 49: {
                pendingMode = 0;
                composer.setCursorPosition(android.R.id.cut);
                break;
            }
            case 50: {
                pendingMode = 0;
                composer.setCursorPosition(android.R.id.paste);
                break;
            }
            case 51: {
                pendingMode = 0;
                composer.setCursorPosition(android.R.id.selectAll);
                break;
            }
            case 52: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_UP, 0);
                break;
            }
            case 53: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_DOWN, 0);
                break;
            }
            // Stops selecting and sends 1024 << 10 (1048576) to the panel.
            case 54: {
                composer.setCursorPosition(android.R.id.stopSelectingText);
                currentState.handleEvent(0, 501, 1024 << 10, Integer.valueOf(0));
                break;
            }
            case 57: {
                skinContext.getViewManager().resetGridScroll(1);
                skinContext.getViewManager().getInputView().refresh();
                if (skinContext.getViewManager().isSearchPanelDue()) {
                    skinContext.getViewManager().showToolbar();
                }
                break;
            }
            // Rotates 0x100, 0x200 and 0x400 in that order, then lets the panel return the final
            // flags; ignored under state bit 2. Example: 0x211 becomes 0x411 before the panel sees
            // it.
            case 224: {
                if ((inputFlags & 2) != 0)
                    break;
                if ((inputFlags & 0x100) != 0) {
                    inputFlags &= ~0x100;
                    inputFlags |= 0x200;
                }
                else if ((inputFlags & 0x200) != 0) {
                    inputFlags &= ~0x200;
                    inputFlags |= 0x400;
                }
                else if ((inputFlags & 0x400) != 0) {
                    inputFlags &= ~0x400;
                    inputFlags |= 0x100;
                }

                inputFlags = currentState.handleEvent(0, 501, 4, Integer.valueOf(inputFlags));
                break;
            }
            // Rebuilds the candidate controllers after an engine change and carries the emoji and
            // share state over to the new main bar. Event 50 resets the old bar first; event 100
            // skips drawing and the cloud request.
            case 225: {
                IMContext ctx = imSession.getContext();
                if (currentState.getState() != 34
                        && currentState.getState() != 30
                        && !candidatesEnabled) {
                    imAdapter.showFirstPage(ctx);
                }
                if (ctx.GetInfoContext().mFlag == 4L) {
                    imAdapter.updateQuicksymbol();
                }
                skinContext.getSlotManager().clearListeners();
                skinContext.getViewManager().onResume();
                boolean old = false;
                boolean waiting = false;
                boolean needClear = false;
                String text = "";
                String ctxt = "";
                skinContext.getCloudCandidates().setExpanded(false);
                if (candidatePanel != null) {
                    old = candidatePanel.isEmojiSelected();
                    waiting = candidatePanel.isEmojiPending();
                    text = candidatePanel.getEmojiText();
                    needClear = candidatePanel.isEasterPending();
                    ctxt = candidatePanel.getEasterText();
                    candidatePanel.detach();
                    if (event instanceof Integer
                            && (((Integer) event).intValue() == 50)) {
                        candidatePanel.reset();
                    }
                }
                candidatePanel = skinConfig.getCandidate(
                        currentState.getState(),
                        0,
                        currentState.getFlags());
                secondaryCand = skinConfig.getCandidate(
                        currentState.getState(),
                        1,
                        currentState.getFlags());
                candidatePanel.setEmojiSelected(old);
                candidatePanel.setEmojiPending(waiting, text);
                candidatePanel.setEmojiText(text);
                candidatePanel.setEasterPending(needClear, ctxt);
                boolean cloudDraw = true;
                if (event instanceof Integer
                        && (((Integer) event).intValue() == 100)) {
                    cloudDraw = false;
                }
                if (cloudDraw) {
                    handleCtrlMessage(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleCtrlMessage(1018, Integer.valueOf(3), Integer.valueOf(0));
                    // With no key or no composition, cloud popups and the composition view are
                    // hidden; otherwise cloud candidates are requested with cloudEnabled false for
                    // that call.
                    if (ctx.GetComp().mKeyLen == 0 || ctx.GetComp().mLen == 0
                            || candidatePanel.isCompositionSuppressed()) {
                        skinContext.getViewManager().hideSuggestAndCloudPopup();
                        cancelCloudTask();
                        candidatePanel.setComposingVisible(false);
                    } else {
                        cloudEnabled = false;
                        requestCloudCandidates();
                        cloudEnabled = true;
                    }
                    if (candidatePanel.getViewType() != 4) {
                        ImeSession mImeSession = skinContext
                                .getInputEngine()
                                .getEngine();
                        // The suggestion callback runs unless the engine is in state 5 with a type
                        // 0 bar and space-select off.
                        boolean doComposeSuggestionNeeded = mImeSession != null
                                && mImeSession.getContext().GetInfoContext().mStateId == 5
                                && candidatePanel.getViewType() == 0
                                        ? SettingsManager
                                                .getInstance()
                                                .isChineseAssnSpaceSel()
                                        : true;

                        if (doComposeSuggestionNeeded) {
                            candidatePanel
                                    .getCandGrid()
                                    .handleCallback(1025, null, Integer.valueOf(0));
                            int candMode = imSession.getStatus();
                            if (candMode == 30
                                    || candMode == 34
                                    || candidatesEnabled) {
                                if (composing) {
                                    showToneComposition();
                                }
                            }
                            skinContext.getViewManager().getInputView().refresh();
                        }
                    }
                }

                if (skinContext.getViewManager().isSearchPanelDue()) {
                    skinContext.getViewManager().showToolbar();
                }

                // In temp mode 2 with the keyword setting, the phrase control shows unselected and
                // the word control hides.
                if (ctx.GetInfoContext().mTempMode == 2
                        && settings.isKeyboardKeyWord()) {
                    IQSCtrl engCtrl = currentState
                            .findChildByName("s_expend_word_keyboard");
                    IQSCtrl numberCtrl = currentState
                            .findChildByName("s_expend_phrase_keyboard");

                    if (engCtrl != null) {
                        engCtrl.setShown(false);
                        engCtrl.releaseLayout();
                    }

                    if (numberCtrl != null) {
                        numberCtrl.setSelected(false);
                        numberCtrl.setShown(true);
                        numberCtrl.releaseLayout();
                    }

                }
                break;
            }
            // More candidates. Event 0 replaces the bars with slots 4 and 5 and sets word
            // expansion; event 1 replaces the secondary bar with slot 3, only while it is shown.
            case 226: {
                DaBaiGouLogger.getInstance().putLog(DaBaiGouLogger.COMMIT_FUNCTION_MORE, "more");
                if (currentState.getState() != 34
                        && currentState.getState() != 30
                        && !candidatesEnabled) {
                    imAdapter.showFirstPage(imSession.getContext());
                }
                if (imSession.getContext().GetInfoContext().mFlag == 4L) {
                    imAdapter.updateQuicksymbol();
                }
                if (currentState.getState() == 34
                        && skinContext.getViewManager().isMultiPanelShowing()) {
                    skinContext.getViewManager().refreshSearchLayout();
                }
                int candidatesInfoId = (Integer) event;
                if (candidatesInfoId == 0) {
                    if (candidatePanel == null) {
                        break;
                    }
                    IMContext ctx = imSession.getContext();
                    skinContext.getCloudCandidates().setExpanded(true);
                    boolean old = candidatePanel.isExpanded();
                    int candMode = skinContext.getInputEngine().getEngine().getStatus();
                    candidatePanel = skinConfig.getCandidate(
                            currentState.getState(),
                            4,
                            currentState.getFlags());
                    secondaryCand = skinConfig.getCandidate(
                            currentState.getState(),
                            5,
                            currentState.getFlags());
                    // On panel 2 with flag bit 1 and an s_expend_word control, word expansion is
                    // on except in temp mode 2 or 3. With flag bit 2 it is on except in temp mode
                    // 2. Elsewhere it is on, and the old expanded state is kept.
                    if (currentState.findChildByName("s_expend_word") != null
                            && (candidatePanel != null)
                            && (currentState != null)
                            && ((currentState.getFlags() & 1) != 0)
                            && currentState.getState() == 2
                            && (candMode != 30)) {
                        short tempMode = ctx.GetInfoContext().mTempMode;
                        if (tempMode != 2 && tempMode != 3) {
                            candidatePanel.setWordExpandState(singleWordMode, true);
                        } else {
                            candidatePanel.setWordExpandState(singleWordMode, false);
                        }
                    } else if ((candidatePanel != null) && (currentState != null)
                            && ((currentState.getFlags() & 2) != 0)
                            && (currentState.getState() == 2)
                            && (candMode != 30)) {
                        if (imSession.getContext().GetInfoContext().mTempMode == 2) {
                            candidatePanel.setWordExpandState(singleWordMode, false);
                        } else {
                            candidatePanel.setWordExpandState(singleWordMode, true);
                        }
                    } else if ((candidatePanel != null)) {
                        candidatePanel.setWordExpandState(singleWordMode, true);
                        candidatePanel.setEditorInfo(editorInfo);
                        candidatePanel.setExpanded(old);
                    }

                    handleCtrlMessage(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleCtrlMessage(1018, Integer.valueOf(3), Integer.valueOf(0));
                    if (ctx.GetComp().mKeyLen == 0 || ctx.GetComp().mLen == 0
                            || candidatePanel.isCompositionSuppressed()) {
                        skinContext.getViewManager().hideSuggestAndCloudPopup();
                        cancelCloudTask();
                        candidatePanel.setComposingVisible(false);
                    } else {
                        requestCloudCandidates();
                    }

                    if (candidatesEnabled) {
                        candidatePanel.enterFloatingMode();
                    }
                } else if (candidatesInfoId == 1) {
                    if (secondaryCand == null
                            || !secondaryCand.isShown()) {
                        break;
                    }
                    secondaryCand = skinConfig
                            .getCandidate(currentState.getState(),
                                    3,
                                    currentState.getFlags());
                    handleCtrlMessage(1019, Integer.valueOf(2), Integer.valueOf(0));
                    handleCtrlMessage(1018, Integer.valueOf(2), Integer.valueOf(0));
                }
                break;
            }
            // With the floating keyboard active, dismisses the board and shows the candidate
            // display; otherwise it clears the composing text.
            case 227: {
                if (skinContext.getViewManager().isMultiPanelShowing()) {
                    skinContext.getViewManager().refreshSearchLayout();
                }
                if (FloatingKeyboardController.isFloatingActive()) {
                    if (BoardManager.isShowing()) {
                        BoardManager.dismiss();
                    }
                    skinContext.getViewManager().getInputView().refresh();
                    skinContext.getCandidateDisplay().show();
                } else
                    composer.clearComposing();

                break;
            }
            // Shift release to lower case. It first consumes capsChanged. Panel 4 toggles the
            // pinyin lock and resets; other panels send the shift key. Either way the case becomes
            // 0x10.
            case 233: {
                if (capsChanged) {
                    capsChanged = false;
                    break;
                }
                final boolean resetNeeded = currentState.getState() == 4;

                if (resetNeeded) {
                    imAdapter.updatePinyinLock();
                    resetComposition();
                } else {
                    imAdapter.handleShiftKey();
                }
                updateFlags(16, false);
                if (resetNeeded) {
                    skinContext.getViewManager().getKeyboardView().invalidate();
                }
                break;
            }
            // After a slot-driven case change this returns to lower case; otherwise it sets caps
            // lock (128). Both send the shift key.
            case 234: {
                if (capsChanged == true) {
                    capsChanged = false;
                    imAdapter.handleShiftKey();
                    updateFlags(16, false);
                    break;
                } else {
                    imAdapter.handleShiftKey();
                    updateFlags(128, false);
                    break;
                }
            }
            // Caps lock. It consumes capsChanged first. Panel 4 resets and toggles the pinyin
            // lock, logging when locked; other panels send the shift key. The case becomes 128.
            case 235: {
                if (capsChanged) {
                    capsChanged = false;
                    break;
                }
                final boolean resetNeeded = currentState.getState() == 4;
                if (resetNeeded) {
                    resetComposition();
                    imAdapter.updatePinyinLock();
                    if (imAdapter.getlPinyinLockState())
                        // 拼音锁定
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                } else {
                    imAdapter.handleShiftKey();
                }
                updateFlags(128, false);
                if (resetNeeded) {
                    skinContext.getViewManager().getKeyboardView().invalidate();
                }
                break;
            }
            // Toggles English association, resetting the composition first in engine states 2 and
            // 5.
            case 236:
            case 237: {
                final short stateId = imSession.getContext().GetInfoContext().mStateId;
                if (imSession != null
                        && (stateId == 2 || stateId == 5)) {
                    resetComposition();
                }
                toggleEnglishMode(true);
                break;
            }
            // Opens an app-specific activity with new-task flags, resuming the view manager first
            // when the main bar is type 4.
            case 4102: {
                if (composer != null) {
                    if (composer.getInputService() != null) {
                        if (candidatePanel != null
                                && candidatePanel.getViewType() == 4) {
                            skinContext.getViewManager().onResume();
                        }
                        Intent intent = new Intent("com.tencent.qqpinyin.action.WEBSITEMGR");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        composer.getInputService().startActivity(intent);
                    }
                }
                break;
            }
            // True while the portrait handwriting layout is not idle.
            case 4103: {
                if (clientSession != null
                        && clientSession.getState() != HWView.HWState.HW_IDLE) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            }
            case 4104: {
                result = false;
                break;
            }
            // Selects all, then sends delete.
            case 4105: {
                composer.setCursorPosition(android.R.id.selectAll);
                composer.setSelection(KeyEvent.KEYCODE_DEL, 0);
                break;
            }
            case 4106: {
                break;
            }
            // 设置面板
            case 4610: {
                // Without a network connection an alert is shown over the root view; otherwise
                // SettingsActivity starts with new-task flags, which starting from a non-activity
                // context needs.
                final Context context = composer.getInputService();

                // 是否有网络连接
                if (!DictConfigClient.isNetworkAvailable(context)) {
                    QAlertDialog alertDialog = new QAlertDialog(context.getApplicationContext(),
                            context.getString(R.string.alert),
                            context.getString(R.string.no_network_message), 1);
                    alertDialog.setPareView(skinContext.getViewManager().getRootView());
                    alertDialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(composer.getInputService(),
                            SettingsActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                break;
            }
            // Keyboard resize. Handwriting panels and touch exploration refuse with a toast. With
            // the hardware keyboard hidden, landscape starts the level slider and portrait starts
            // resize on the keyboard layout.
            case 4611: {
                int type = skinContext.getLayoutManager().getCurrentSlot().getPanelType();
                if (type == 34 || type == 30) {
                    SkinToastManager.getInstance(skinContext).showToast("手写面板不支持键盘大小调节功能", 100);
                } else {
                    // 屏幕阅读无障碍 TalkBack模式，无法屏幕尺寸调节
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
                            !skinContext.getAccessibility().isTouchExplorationActive()) {
                        int hideType = skinContext.getContext().getResources().getConfiguration().hardKeyboardHidden;
                        int orientType = skinContext.getContext().getResources().getConfiguration().orientation;
                        // 横屏，启动横屏尺寸调节
                        if (hideType == Configuration.HARDKEYBOARDHIDDEN_YES && orientType == Configuration.ORIENTATION_LANDSCAPE) {
                            CandidateViewController view = ((CandidateViewController) skinContext
                                    .getViewManager());
                            view.showHandWriteHelper();
                            view.getLevelSlider()
                            .setListener(new CandidateListener());
                            // 竖屏，启动竖屏尺寸调节
                        } else if (hideType == Configuration.HARDKEYBOARDHIDDEN_YES && orientType == Configuration.ORIENTATION_PORTRAIT) {
                            skinContext.getKeyboardLayout().startResize();
                        }
                    } else {
                        SkinToastManager.getInstance(skinContext).showToast("TalkBack不支持键盘大小调节功能", 100);
                    }
                }
                break;
            }
            // Single-word mode. A Boolean on panel 2 with flag bit 1 sets the mode and shows the
            // word or phrase control. It stops when the engine is neither in state 2 nor temp mode
            // 3, or when the digit clear setting is on. A Boolean elsewhere only stores it, and an
            // Integer 4866 or 4867 runs updateExpendWords(true or false).
            case 4865: {
                if (event instanceof Boolean
                        && (currentState != null)
                        && ((currentState.getFlags() & 1) != 0)
                        && currentState.getState() == 2) {

                    boolean isBoolean = (Boolean) event;

                    singleWordMode = (Boolean) event;
                    IQSCtrl engCtrl = currentState
                            .findChildByName("s_expend_word_keyboard");
                    IQSCtrl numberCtrl = currentState
                            .findChildByName("s_expend_phrase_keyboard");
                    currentState.findChildByName("s_navigation");
                    ImeSession mImeSession = skinContext.getInputEngine().getEngine();
                    // 单字模式上报
                    if (singleWordMode == true) {
                        DaBaiGouLogger.getInstance().putLog(
                                DaBaiGouLogger.COMMIT_FUNCTION_SINGLEWORD,
                                "singleword");
                    }
                    short mktid = imSession.getContext().GetInfoContext().mTempMode;
                    if (imSession.getContext().GetInfoContext().mStateId != 2
                            && mktid != 3) {
                        break;
                    }
                    if (settings.isDigitClear() == true) {
                        break;
                    }
                    if (((mImeSession.getContext().GetInfoContext().mCandMode & 2L) != 0L)
                            && ((mImeSession.getContext()
                                    .GetInfoContext().mCandMode & 1L) != 0L)) {
                        if (numberCtrl != null) {
                            numberCtrl.setSelected(true);
                            numberCtrl.setShown(true);
                        }
                        if (engCtrl != null) {
                            engCtrl.setShown(false);
                        }
                    } else if (!isBoolean) {
                        if (numberCtrl != null) {
                            numberCtrl.setShown(true);
                            numberCtrl.setSelected(false);
                        }

                        if (engCtrl != null) {
                            engCtrl.setShown(false);
                        }
                    } else {
                        if (numberCtrl != null) {
                            numberCtrl.setShown(false);
                        }
                        if (engCtrl != null) {
                            engCtrl.setShown(true);
                            engCtrl.setSelected(true);
                        }
                    }
                } else if (event instanceof Boolean) {
                    singleWordMode = (Boolean) event;
                } else if (event instanceof Integer) {
                    int action = (Integer) event;
                    if (action == 4866) {
                        updateExpendWords(true);
                    } else if (action == 4867) {
                        updateExpendWords(false);
                    }
                }

                if (singleWordMode == true) {
                    DaBaiGouLogger.getInstance().putLog(
                            DaBaiGouLogger.COMMIT_FUNCTION_SINGLEWORD,
                            "singleword");
                }

                // The main bar is then fetched for view type 0 and again for its old view type and
                // refreshed, except on panel 2 with flag bit 2.
                if ((currentState != null)
                        && ((currentState.getFlags() & 2) != 0)
                        && (currentState.getState() == 2)) {
                    break;
                }
                int oldTotal = candidatePanel.getViewType();
                candidatePanel = skinConfig.getCandidate(
                        currentState.getState(),
                        0,
                        currentState.getFlags());

                if (candidatePanel != null) {
                    candidatePanel.refresh();
                    skinContext.getViewManager().setCandidate(candidatePanel);
                }

                if (candidatePanel != null) {
                    candidatePanel = skinConfig.getCandidate(
                            currentState.getState(), oldTotal,
                            currentState.getFlags());
                    candidatePanel.refresh();
                    handleCtrlMessage(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleCtrlMessage(1018, Integer.valueOf(3), Integer.valueOf(0));
                }
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }


	/**
	 * Runs one engine event, then refreshes. Cursor moves (index 147, 187 or 148) refresh only the
	 * composition (mask 4); other events update state, refresh and apply everything and reset the
	 * touch handler. A pending quickface state turns a non-list event into a reset with result 1.
	 */
	private int handleEvent(int event, Object param) {
		cursorPosition = 0;
		int result;
		if (!(param instanceof List<?>) && candActive) {
			candActive = false;
			resetComposition();
			result = 1;
		} else {
			Pair<Boolean, Boolean> retPair = dispatchEvent(event, param);

			if (retPair.second.booleanValue()) {
				boolean msgIsCursor = (param instanceof StateHolder) && (((StateHolder) param).index == 147 || ((StateHolder) param).index == 187 || ((StateHolder) param).index == 148);
				if (msgIsCursor) {
					refreshViews(4);
					applyUpdateFlags(4);
				} else {
					if (pendingTask != null) {
						pendingTask.searching = false;
					}
					updateInputState();
					refreshViews(255);
					applyUpdateFlags(255);
					skinContext.getTouchHandler().reset();
				}
			}
			// replay the queued events; a queued 1013 with argument 13 is replayed with 12
			if (currentState != null && clientSession != null && currentState.getState() == 30 && !clientSession.isBusy() && Integer.valueOf(event).intValue() == 3
					&& pendingMessages.size() != 0) {
				PendingEvent msg = null;
				while ((msg = pendingMessages.poll()) != null) {
					if (msg.code == 1013 && ((Integer) msg.arg1).intValue() == 13) {
						handleCtrlMessage(msg.code, Integer.valueOf(12), msg.arg2);
					} else {
						handleCtrlMessage(msg.code, msg.arg1, msg.arg2);
					}
				}
				pendingMessages.clear();
			}
			result = retPair.first.booleanValue() ? 1 : 0;
		}
		return result;
	}


	/**
	 * For English panels with flag bit 2, editor keyboard type 4 and auto keyboard on, the case
	 * follows the editor. No-suggestion inputs get 32 at a sentence end, else 16. Special text
	 * inputs get 128 and hide input. Autocorrect inputs get 32 at the end, else 16. The caps-lock
	 * or 64 case bits already set block the change.
	 */
	private void updateInputMode() {
		if (settings.isAutoKeyboardEnabled() && currentState != null && currentState.getState() == 14 && (currentState.getFlags() & 2) != 0
				&& 4 == InputEditorUtil.getKeyboardType(editorInfo, skinContext)) {
			if ((inputFlags & 1) != 0) {
				if (candidatePanel != null) {
					candidatePanel.setInputActive(false);
				}
				if (candidatePanel != null) {
					candidatePanel.setInputHidden(false);
				}
			}

			if (InputEditorUtil.isNoSuggestionsInput(editorInfo)) {
				if (inputFlags == 0 || (inputFlags & 0xf0) != 128) {
					if (InputEditorUtil.isAtSentenceEnd(composer)) {
						updateFlags(32, true);
						if (candidatePanel != null) {
							candidatePanel.setInputActive(true);
						}
					} else {
						updateFlags(16, true);
					}
				}
			} else if (InputEditorUtil.isSpecialTextInput(editorInfo)) {
				if (inputFlags == 0 || (inputFlags & 0xf0) != 64) {
					updateFlags(128, true);
					if (candidatePanel != null) {
						candidatePanel.setInputHidden(true);
					}
				}
			} else if (InputEditorUtil.isAutoCorrectInput(editorInfo) && (inputFlags == 0 || (inputFlags & 0xf0) != 128)) {
				if (InputEditorUtil.isEndOfInput(composer)) {
					updateFlags(32, true);
					if (candidatePanel != null) {
						candidatePanel.setInputActive(true);
					}
				} else {
					updateFlags(16, true);
				}
			}
		} else {
			if (candidatePanel != null) {
				candidatePanel.setInputActive(false);
			}
			if (candidatePanel != null) {
				candidatePanel.setInputHidden(false);
			}
		}
	}


	/**
	 * Drops temp handwriting, runs the word's skin value as a function code, then toasts the
	 * resulting association state.
	 */
	private void selectWord(String clickWord) {
		if (candidatesEnabled) {
			resetOnTextKey(clickWord);
		}
		handleCtrlMessage(1013, Integer.valueOf(skinContext.getResourceManager().getSkinFont(clickWord).value), Integer.valueOf(0));

		if (settings.isEnglishAssociation()) {
			showEnglishAssociateToast(true);
		} else {
			showEnglishAssociateToast(false);
		}
	}



	/**
	 * Handles a control by its binding. Special keys come first: backspace with a selection,
	 * enter, quickface, smile search, full and half screen. Logging and option bits follow, then
	 * dispatch by the skin match kind: 1 engine keys, 2 actions, 3 mode switches, 4 characters.
	 */
	private void handleKey(IQSCtrl ctrl) {
		int code = ctrl.getAttribute(1);
		String keyName = skinContext.getCtrlManager().getKeyMapper()
				.getStringValue(code);

		if (trackKeyInput || candidatesEnabled)
			resetOnTextKey(keyName);

		if ("\\key_backspace".equals(keyName)) {
			SettingsManager.getInstance()
					.setBackspaceUsed(true);
			// Backspace with an active selection only clears that selection
			if (skinContext.getEditState().isSelecting()) {
				resetComposition();
				candidatePanel.pickBounds();
				return;
			}
		}

		if ("\\key_enter".equals(keyName)) {
			composer.finishComposing();
		}

		// On panel 34 quickface shows the handwriting view. Elsewhere it opens its function only
		// when candActive is set and the input state is not busy.
		if ("\\key_quickface".equals(keyName)) {
			if (currentState.getType() == 34) {
				HandwriteTouchView touchView = skinContext
						.getViewManager().getHandwriteView();

				if (touchView != null) {
					touchView.show(skinContext);
				}
			} else if (!skinContext.getInputState().isBusy() && candActive) {
				resetComposition();
				handleFunctionKey(keyName);
			}
		} else if ("\\key_smile_search".equals(keyName)
				|| "\\key_smile_search_shuangpin".equals(keyName)
				|| "\\key_smile_search_stroke".equals(keyName)
				|| "\\key_smile_search_wubi".equals(keyName)) {
			resetComposition();
			handleFunctionKey(keyName);
		}

		PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b47");

		// The first backspace over a composition logs it with "#" and marks a segment start; the
		// next non-backspace key logs again and ends the segment.
		if (imSession != null) {
			String compBuffer = imSession.getContext().GetComp().mCompBuffer;
			if ("\\key_backspace".equals(keyName)
					&& !DaBaiGouLogger.isSegementStart
					&& !TextUtils.isEmpty(compBuffer)
					&& !TextUtils.isEmpty(keyName)) {
				DaBaiGouLogger.getInstance()
						.putEditBaseSpaceLog(compBuffer + "#");

				DaBaiGouLogger.isSegementStart = true;
			}

			if (!"\\key_backspace".equals(keyName)
					&& DaBaiGouLogger.isSegementStart) {
				DaBaiGouLogger.getInstance()
						.putEditBaseSpaceLog(compBuffer + "#");

				DaBaiGouLogger.isSegementStart = false;
			}

			if (TextUtils.isEmpty(compBuffer)
					&& !"\\key_backspace".equals(keyName)
					&& candidatePanel != null
					&& candidatePanel.getCandCount() > 0) {
				DaBaiGouLogger.getInstance()
						.recordPkLog("asso_retype");
			}

			// "0" with nothing composed on panels 2 or 14 is committed directly and stops here.
			if ("0".equals(keyName) && TextUtils.isEmpty(compBuffer)
					&& (currentState.getType() == 2
							|| currentState.getType() == 14)) {
				composer.commitText("0");

				resetComposition();

				applyUpdateFlags(1);

				return;
			}
		}

		// Full and half screen switch to panels 34 and 30 with flags equal to the candidate count
		// OR 0x10. Under touch exploration the key does nothing.
		if (keyName.equals("\\key_fullscreen")) {
			if (Build.VERSION.SDK_INT < 14 || !skinContext
					.getAccessibility().isTouchExplorationActive()) {
				skinContext.getViewManager().setToolbarExpanded(true);
				handleCtrlMessage(1011, Integer.valueOf(34),
						Integer.valueOf(skinContext
								.getRenderContext().getCandidateCount() | 0x10));

				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b77");
			} else {
				return;
			}
		} else if (keyName.equals("\\key_halfscreen")) {
			if (Build.VERSION.SDK_INT < 14 || !skinContext
					.getAccessibility().isTouchExplorationActive()) {
				skinContext.getViewManager().setToolbarExpanded(false);
				skinContext.getViewManager().refreshSearchLayout();
				handleCtrlMessage(1011, Integer.valueOf(30),
						Integer.valueOf(skinContext
								.getRenderContext().getCandidateCount() | 0x10));

				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b77");
			} else {
				return;
			}
		}

		handleKeyPress(keyName);

		TimeLogger.getInstance().recordEvent(keyName);

		// An empty binding falls back to the control's action id; s_a_switchEn becomes the English
		// method key.
		if (TextUtils.isEmpty(keyName)) {
			int action = ctrl.getActionId();

			if ("s_a_switchEn".equals(skinContext
					.getCtrlManager().getKeyMapper().getStringValue(action))) {
				keyName = "\\method_qwerty_english";
			} else {
				keyName = "";
			}
		}

		// On flag-1 panels or panel 34, quicksymbol clears option bit 0x200000, and quickface sets
		// it and clears extended bit 4.
		if (imSession != null
				&& ((currentState.getFlags() & 1) != 0 || currentState.getType() == 34)) {
			if (keyName.equals("\\key_quicksymbol")) {
				IMOption option = imSession.getOption();

				if ((option.mFlag & 0x200000L) == 2097152L) {
					option.mFlag &= ~0x200000L;
					imSession.setOption(option);
				}
			} else if (keyName.equals("\\key_quickface")) {
				if (currentState.getType() == 34) {
					candidatesShown = false;
					lastCommit = "";
				}

				IMOption option = imSession.getOption();
				if ((option.mFlag & 0x200000L) != 2097152L) {
					option.mFlag |= 0x200000L;
					option.mFlagEx &= ~4L;
					imSession.setOption(option);
				}
			}
		}

		KeyTable.Match match = skinContext.getResourceManager().getSkinFont(keyName);
		switch (match.kind) {
		case 1: {
			// Kind 1: the skin value is mapped to an engine index; 0 skips the engine.
			int action = mapKeyCode(match.value);
			boolean handled;
			if (imSession != null && action != 0) {
				StateHolder holder = new StateHolder();
				holder.value = 2;
				holder.index = action;

				// 164 becomes a pick of the current candidate (index 165, lockA current code,
				// lockB 2), and 166 picks with index 166. 145 uses lockA 2 and 4107 lockA 1.
				if (action == 164) {
					holder.index = 165;
					holder.lockA = candidatePanel.getCurrentCode();
					holder.lockB = 2;
				} else if (action == 166) {
					holder.lockA = candidatePanel.getCurrentCode();
					holder.lockB = 2;
				} else if (action == 145) {
					holder.lockA = 2;
					holder.lockB = 0;
				} else if (action == 4107) {
					holder.lockA = 1;
					holder.lockB = 0;
				} else {
					holder.lockA = 0;
					holder.lockB = 0;
				}

				// Space with candidates. A phrase flag on the first item stores its extend buffer,
				// and a contact import entry goes to message 6005. When the first item maps to an
				// emoji, the first space marks it pending; a space while it is pending or selected
				// records the emoji and resets the engine instead.
				if (match.value == 32) {
					if (candidatePanel.candItems.size() > 0) {
						IMCandItem cand = candidatePanel.candItems.get(0);
						if ((cand.mPhraseInfo & 0x10L) != 0L) {
							CandidateController.pendingExtendBuffer = candidatePanel.candItems
									.get(0).mExtendBuffer;
							CandidateController.extendBufferPending = true;
						}
						if (candidatePanel.getCandGrid().getCtrlCount() > 0 && settings.isPinCandEnabled()) {
							IQSCtrl ctrl2 = candidatePanel.getCandGrid()
									.getCtrl(0);
							if (ctrl2 instanceof DualButtonCtrl) {
								DualButtonCtrl dbc = (DualButtonCtrl) ctrl2;

								int keyCode = dbc.getMode();
								String word = skinContext
										.getCtrlManager().getKeyMapper()
										.getStringValue(dbc.getMode());

								if (keyCode >= 110000
										&& word.equals(skinContext.getContext()
												.getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
									handleCtrlMessage(
											6005,
											skinContext
													.getCtrlManager()
													.getKeyMapper()
													.getStringValue(dbc
															.getLabelIndex()), dbc);

									DaBaiGouLogger.getInstance()
											.recordPkLog("b49");
									break;
								}
							}
						}

						String keyword = cand.mCandBuffer;

						ImeSession imeSession = skinContext
								.getInputEngine().getEngine();
						boolean firstCand = imeSession.getContext() != null
								&& imeSession.getContext().GetComp() != null
								&& imeSession.getContext().GetComp().mSelCaret == 0L;

						if (firstCand
								&& (EmojiCache.hasKeyMapping(keyword) || candidatePanel.isEmojiPending() || candidatePanel
										.isEmojiSelected())) {
							if (candidatePanel.isEmojiPending() || candidatePanel.isEmojiSelected()) {
								candidatePanel.setEmojiPending(false, null);
								candidatePanel.setEmojiSelected(true);

								String emojiCode = candidatePanel.getEmojiText();
								skinContext.getEmojiHistory().add(emojiCode);

								boolean isMultiframe = EmojiCache
										.isMultiFrameByCode(emojiCode);

								String emojiUmeng = "b109";
								if (isMultiframe) {
									emojiUmeng = "b300";
								}

								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(emojiUmeng);

								EmojiManager.logEmojiShow();

								if (imSession != null) {
									imSession.reset();
									updateInputState();
								}
								candidatePanel.resetEmoji();

								handleCtrlMessage(1019,
										Integer.valueOf(255),
										Integer.valueOf(0));
								handleCtrlMessage(1018,
										Integer.valueOf(255),
										Integer.valueOf(0));
								break;
							}
							candidatePanel.setEmojiPending(true, keyword);
							candidatePanel.setEmojiSelected(false);
						} else if (candidatePanel.isEmojiSelected()
								|| candidatePanel.isEmojiPending()) {
							candidatePanel.setEmojiPending(false, null);
							candidatePanel.setEmojiSelected(false);
						}

						String refWrd = null;
						if (settings.isShareCandEnabled()
								&& candidatePanel.getCandGrid()
										.getCtrlCount() > 1) {
							IQSCtrl ctrl2 = candidatePanel.getCandGrid()
									.getCtrl(1);
							if (ctrl2 instanceof DualButtonCtrl) {
								DualButtonCtrl dbc = (DualButtonCtrl) ctrl2;

								refWrd = skinContext
										.getCtrlManager().getKeyMapper()
										.getStringValue(dbc.getMode());
							}
						}

						// Marks a share candidate pending when the first word has one and the
						// second item differs, or there is no second item with sharing on. A
						// pending share with the pin setting is shared and stops the key.
						if (EmojiShareManager.getInstance().hasEmoji(
								keyword)
								&& refWrd != null
								&& !refWrd.equals(keyword)) {
							candidatePanel.setEasterPending(true, keyword);

						} else if (EmojiShareManager.getInstance()
								.hasEmoji(keyword)
								&& refWrd == null
								&& settings.isShareCandEnabled()
								&& candidatePanel.getCandGrid().getCtrlCount() > 0) {
							candidatePanel.setEasterPending(true, keyword);
						} else if (candidatePanel.isEasterPending()
								&& settings.isPinCandEnabled()) {

							String keyword2 = candidatePanel.getEasterKeyword();
							String packageName = candidatePanel
									.getEasterExtra();

							candidatePanel.setEasterPending(false, keyword2);

							EmojiShareManager.getInstance()
									.shareEmojiTo(keyword2, packageName);

							candidatePanel.setEasterPending(false, null);

							resetComposition();
							break;
						} else if (candidatePanel.isEasterPending()) {
							candidatePanel.setEasterPending(false, null);
						}
					}

					if (candidatePanel.getCandGrid().getCtrlCount() > 0 && settings.isPinCandEnabled()) {
						IQSCtrl ctrl2 = candidatePanel.getCandGrid()
								.getCtrl(0);
						if (ctrl2 instanceof DualButtonCtrl) {
							DualButtonCtrl dbc = (DualButtonCtrl) ctrl2;

							int keyCode = dbc.getMode();
							String word = skinContext
									.getCtrlManager().getKeyMapper()
									.getStringValue(dbc.getMode());

							if (keyCode >= 110000
									&& word.equals(skinContext.getContext()
											.getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
								handleCtrlMessage(
										6005,
										skinContext
												.getCtrlManager()
												.getKeyMapper()
												.getStringValue(dbc
														.getLabelIndex()), dbc);
								break;
							}
						}
					}
				}

				// Backspace drops emoji state when the caret is not at the start, and a pending
				// share under state bit 4 or 2.
				if (match.value == 8) {
					ImeSession session2 = skinContext.getInputEngine().getEngine();

					boolean atStart = session2.getContext() != null
							&& session2.getContext().GetComp() != null
							&& session2.getContext().GetComp().mSelCaret == 0L;
					if (!atStart
							&& (candidatePanel.isEmojiSelected() || candidatePanel
									.isEmojiPending())) {
						candidatePanel.setEmojiPending(false, null);
						candidatePanel.setEmojiSelected(false);
					}

					if ((inputFlags & 4) != 0
							&& candidatePanel.isEasterPending()) {
						candidatePanel.setEasterPending(false, null);
					}

					if ((inputFlags & 2) != 0
							&& candidatePanel.isEasterPending()) {
						candidatePanel.setEasterPending(false, null);
					}
				}

				short stateId = -1;
				if (skinContext.getInputEngine() != null
						&& skinContext.getInputEngine()
								.getEngine() != null
						&& skinContext.getInputEngine()
								.getEngine().getContext() != null
						&& skinContext.getInputEngine()
								.getEngine().getContext()
								.GetInfoContext() != null) {
					stateId = skinContext.getInputEngine().getEngine()
							.getContext().GetInfoContext().mStateId;
				}

				// The engine took the key. Space, enter, backspace and clear are logged. A
				// backspace in engine state 1 with association enabled stops repeat and ends here.
				if (handleCtrlMessage(1014, Integer.valueOf(2), holder) == 1) {
					if (match.value == 32) {
						PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b49");
					}

					if (match.value == 13) {
						cancelRepeat();
						PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b50");
					}

					if (match.value == 32 || match.value == 13) {
						if (currentState.getType() == 2
								&& (currentState.getFlags() & 2) != 0) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b38");
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b36");

							if (stateId != 5) {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b39");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b40");
							}
						} else if (currentState.getType() == 2
								&& (currentState.getFlags() & 1) != 0) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b44");
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b42");

							if (stateId != 5) {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b45");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b46");
							}
						}
					}

					if (match.value == 8) {
						if (TextUtils.isEmpty(ctrl.getName())) {
							DaBaiGouLogger.getInstance()
									.recordPkLog("asso_backspace");
						} else {
							DaBaiGouLogger.getInstance()
									.recordPkLog("asso_close");
						}

						if (currentState.getType() == 2
								&& (currentState.getFlags() & 2) != 0) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b32");
						} else if (currentState.getType() == 2
								&& (currentState.getFlags() & 1) != 0) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b30");
						}
					}

					if (match.value == 12) {
						if (currentState.getType() == 2
								&& (currentState.getFlags() & 2) != 0) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b34");
						} else if (currentState.getType() == 2
								&& (currentState.getFlags() & 1) != 0) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b33");
						}
					}
					if (match.value == 8
							&& imSession != null
							&& imSession.getContext()
									.GetInfoContext().mStateId == 1
							&& associationEnabled) {
						cancelRepeat();
						if (match.value == 8) {
							if (currentState.getType() == 2
									&& (currentState.getFlags() & 2) != 0) {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b31");
							} else if (currentState.getType() == 2
									&& (currentState.getFlags() & 1) != 0) {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b29");
							}
						}
						if (match.value == 8
								&& candidatePanel != null
								&& (candidatePanel.isEmojiSelected() || candidatePanel
										.isEmojiPending())) {

							candidatePanel.setEmojiPending(false, null);
							candidatePanel.setEmojiSelected(false);
							resetComposition();
						}
						break;
					}
					handled = true;
				} else {
					handled = false;
				}

				// A backspace the engine refused while the first candidate has a phrase flag
				// resets the composition.
				if (match.value == 8 && !handled && hasPhraseFlag()) {
					resetComposition();
					handled = true;
				}

				if (currentState.getType() == 30
						&& match.value == 8
						&& imSession != null
						&& imSession.getContext()
								.GetInfoContext().mStateId == 1
						&& associationEnabled) {
					cancelRepeat();
				}
			} else {
				handled = false;
			}

			// A key the engine did not take runs as function code 1013; clear on panel 2 with flag
			// bit 1 is then logged.
			if (!handled
					&& handleCtrlMessage(1013, Integer.valueOf(match.value),
							Integer.valueOf(0)) == 1
					&& match.value == 12
					&& currentState.getType() == 2
					&& (currentState.getFlags() & 1) != 0) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b33");
			}

			if (match.value == 8) {
				if (currentState.getType() == 2
						&& (currentState.getFlags() & 2) != 0) {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b31");
					break;
				}
				if (currentState.getType() == 2
						&& (currentState.getFlags() & 1) != 0) {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b29");
				}
			}
			break;
		}
		// Kind 2 actions. On flag-1 panels with state bit 2, \switch_previous_chinese returns to
		// the previous pinyin method when its high byte is 2 and low bit set. It sends index 145
		// when engine info bit 4 is set, and otherwise switches language.
		case 2: {
			if (match.value == 6) {
				DaBaiGouLogger.getInstance().putSyllableFiltrate("符");
			}
			if (imSession != null
					&& keyName.startsWith("\\switch_")
					&& (inputFlags & 2) != 0) {
				if ((currentState.getFlags() & 1) != 0
						&& keyName.startsWith("\\switch_previous_chinese")) {
					int previousMethod = SettingsManager.getInstance()
							.getPreviousMethod();
					// Example: previous method 0x0201 gives idx 2 and previous 1.
					int idx = (previousMethod & 0xFF00) >> 8;
					int previous = previousMethod & 0xFF & 1;
					if (idx == 2 && previous != 0) {
						if ((imSession.getContext()
								.GetInfoContext().mFlag & 4L) != 0L) {
							dispatchAction(match.value);
							updateInputState();
							imSession.encodeKey(
									2, 145, 2, 0, -1);
						} else {
							languageSwitched = true;

							dispatchAction(match.value);

							updateInputState();

							imAdapter.switchLanguage();
							if (imAdapter.mSuperKeyboardOn
									&& IMProxy
											.isSuperMode(imAdapter.mSavedSuperIMEType)
									&& imAdapter
											.haveComposingNative()) {
								imProxy.handleInput(
										-221, 0,
										0);

								imAdapter
										.updateSuggestions();
							}

						}

						updateFlags(255, false);
						applyUpdateFlags(255);
						imAdapter.setSogouIME(1, 2);
						break;
					}
				}
				if (candidatePanel != null) {
					if ((currentState.getType() == 5 || currentState
							.getType() == 2)
							&& candidatePanel.cancelPress() == -1) {
						break;
					}

					composing = false;
					if (currentState.getType() != 30
							&& currentState.getType() != 34
							&& (!imAdapter
									.haveComposingNative()
									|| match.value != 6
									|| currentState.getType() == 5 || currentState
									.getType() == 4)) {
						candidatePanel.reset();
					}

					if (!imAdapter
							.haveComposingNative()
							|| match.value != 6
							|| currentState.getType() == 5
							|| currentState.getType() == 4) {
						resetComposition();
					}

					composing = true;
				}
			}

			if (currentState.getType() == 34
					&& skinContext.getViewManager().isPanelShown()) {
				skinContext.getViewManager().refreshSearchLayout();
			}

			if (match.value == 6) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b13");
			}
			dispatchAction(match.value);

			break;
		}
		// Kind 3 mode switches. The English key on panel 2 in engine state 2 or temp mode 3 may
		// switch to the first English slot when info bit 4 is set, or stay on the panel and send
		// index 156. In temp mode 2 it sends index 158.
		case 3: {
			if (keyName.equals("\\method_qwerty_english")) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b12");

				if (currentState.getType() == 2) {
					DaBaiGouLogger.getInstance().putSyllableFiltrate("英");
				} else {
					DaBaiGouLogger.getInstance().putSyllableFiltrate("中");
				}
				if (currentState.getType() == 2) {
					short tempMode = imSession.getContext()
							.GetInfoContext().mTempMode;
					if (imSession.getContext()
							.GetInfoContext().mStateId == 2
							|| tempMode == 3) {
						if (pendingTask != null) {
							pendingTask.stop();
						}
						if (tempMode == 3) {
							imSession.encodeKey(2, 158, 0, 0, -1);
						}

						if ((imSession.getContext().GetInfoContext().mFlag & 4L) != 0L) {
							if (skinContext.getLayoutManager().getFirstSlot().typeId == 14
									&& (skinContext.getLayoutManager()
											.getFirstSlot().typeMode & 1) != 0) {
								handleCtrlMessage(1011,
										Integer.valueOf(14), Integer
												.valueOf(skinContext
														.getRenderContext()
														.getCandidateCount() | 1));

								imSession.encodeKey(2, 145, 2, 0, -1);
								updateInputState();
								updateFlags(255, false);
								applyUpdateFlags(255);
								break;
							}
							if (skinContext.getLayoutManager().getFirstSlot().typeId == 14
									&& (skinContext.getLayoutManager()
											.getFirstSlot().typeMode & 2) != 0) {
								candidatePanel.reset();
								resetComposition();
								composing = true;
								handleCtrlMessage(1011,
										Integer.valueOf(14), Integer
												.valueOf(skinContext
														.getRenderContext()
														.getCandidateCount() | 2));

								updateInputState();
								updateFlags(255, false);
								applyUpdateFlags(255);

								break;
							}
						}

						imSession.encodeKey(2, 156, 0, 0,
								-1);
						if (candidatePanel != null) {
							candidatePanel.setAssociateHidden(true);
						}
						if (imSession.getContext()
								.GetInfoContext().mTempMode == 2
								&& settings
										.isExpandKeyboardEnabled()) {
							IQSCtrl wordc1 = currentState
									.findChildByName("s_expend_word_keyboard");
							IQSCtrl phrncl = currentState
									.findChildByName("s_expend_phrase_keyboard");
							if (wordc1 != null) {
								wordc1.setSelected(false);
								singleWordMode = false;
								wordc1.releaseLayout();
							}

							if (phrncl != null) {
								phrncl.setEnabled(false);
								phrncl.setSelected(true);
								phrncl.releaseLayout();
							}

						}

						updateFlags(255, false);
						applyUpdateFlags(255);
						break;
					} else if (tempMode == 2) {
						imSession.encodeKey(2, 158, 0, 0, -1);

						if (candidatePanel != null) {
							candidatePanel.setAssociateHidden(true);
						}

						if (settings.isExpandKeyboardEnabled()) {
							IQSCtrl wordc1 = currentState
									.findChildByName("s_expend_word_keyboard");
							IQSCtrl phrncl = currentState
									.findChildByName("s_expend_phrase_keyboard");
							if (wordc1 != null) {
								wordc1.setSelected(false);
								singleWordMode = false;
								wordc1.releaseLayout();
							}

							if (phrncl != null) {
								phrncl.setEnabled(true);
								phrncl.setSelected(true);
								phrncl.releaseLayout();
							}
						}
						updateFlags(255, false);
						applyUpdateFlags(255);
						break;
					}
				}

				// The low 16 bits of the match value are replaced with the stored English layout;
				// the high half is kept.
				BytePair pair2 = BytePair.ofType(settings, 2);
				match.value &= 0xFFFF0000;
				match.value |= pair2.getValue();
			}

			// The digit key on panel 2, or English panel 14 with flag bit 1, toggles engine temp
			// modes with indices 158 and 157 instead of switching panels.
			if (keyName.equals("\\method_digit_digit")) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b14");
				DaBaiGouLogger.getInstance().putSyllableFiltrate("数");

				if ((currentState.getType() == 2 || currentState.getType() == 14
						&& (currentState.getFlags() & 1) != 0)
						&& imSession != null) {
					short tempMode = imSession.getContext()
							.GetInfoContext().mTempMode;
					short stateid2 = imSession.getContext()
							.GetInfoContext().mStateId;

					if (tempMode == 3) {
						imSession.encodeKey(2, 158, 0, 0, -1);
						updateExpendWords(true);
						updateFlags(255, false);
						applyUpdateFlags(255);
						break;
					} else if (stateid2 == 2 || tempMode == 2) {
						if (pendingTask != null) {
							pendingTask.stop();
						}
						if (tempMode == 2) {
							imSession.encodeKey(2, 158, 0, 0, -1);
						}

						imSession.encodeKey(2, 157, 0, 0, -1);

						if (imSession.getContext()
								.GetInfoContext().mTempMode != 1) {
							updateExpendWords(false);
						} else {
							refreshStateFlags();
						}
						updateInputState();
						updateFlags(255, false);
						applyUpdateFlags(255);
						break;
					}

				}
			}

			// Before switching, a candidate pending under state bit 2 resets the bar; panel 5 or 2
			// returning cancelPress() == -1 drops the key.
			if (candidatePanel != null
					&& (inputFlags & 2) != 0) {
				if ((currentState.getType() == 5 || currentState
						.getType() == 2)
						&& candidatePanel.cancelPress() == -1) {
					break;
				}
				composing = false;
				if (currentState.getType() != 30
						&& currentState.getType() != 34) {
					candidatePanel.reset();
				}
				resetComposition();

				composing = true;
			}

			if (currentState.getType() == 34
					&& skinContext.getViewManager().isPanelShown()) {
				skinContext.getViewManager().refreshSearchLayout();
			}

			// Switches to match.extra with the value OR the candidate count.
			handleCtrlMessage(
					1011,
					match.extra,
					Integer.valueOf(match.value
							| composer.getCandidateCount()));
			break;
		}
		// Kind 4 characters, ignored while a multi panel shows. One-character keys the filter
		// keeps are committed directly on panel 1002 or non-association English panels, with the
		// case applied; elsewhere they become engine events. Caps lock without its slot event sets
		// lockA 142.
		case 4: {
			if (skinContext.getViewManager() != null
					&& skinContext.getViewManager().isMultiPanelShowing()) {
				break;
			}

			int keyChar = filterKeyChar(keyName.length() > 0 ? (int) keyName.charAt(0) : 0);

			int fixedMode = skinContext.getLayoutManager().getCurrentSlot()
					.getType();

			boolean consumed;
			if (keyName.length() == 1 && keyChar != 0) {

				StateHolder holder = new StateHolder();
				if (currentState.getType() == 1002
						|| currentState.getType() == 14 && (currentState
								.getFlags() & 1) == 0
						&& !settings.isEnglishAssociation()) {
					if ((inputFlags & 0x10) != 0) {
						if (skinContext
								.getSlotManager()
								.hasEvent(skinContext.getCtrlManager()
										.getKeyMapper().indexOfKey("s_lower"))
								|| skinContext
										.getSlotManager()
										.hasEvent(skinContext
												.getCtrlManager().getKeyMapper()
												.indexOfKey("s_lower_9"))) {
							keyName = keyName.toUpperCase();

							capsChanged = true;
						}
					} else if ((inputFlags & 0x20) != 0) {
						if (!skinContext
								.getSlotManager()
								.hasEvent(skinContext
										.getCtrlManager().getKeyMapper()
										.indexOfKey("s_capsTemp"))
								&& !skinContext
										.getSlotManager()
										.hasEvent(skinContext
												.getCtrlManager().getKeyMapper()
												.indexOfKey("s_capsTemp_9"))) {
							keyName = keyName.toUpperCase();

							applyDefaultFlags();
						} else {
							keyName = keyName.toUpperCase();

							capsChanged = true;
						}
					} else if ((inputFlags & 0x80) != 0) {
						if (!skinContext
								.getSlotManager()
								.hasEvent(skinContext
										.getCtrlManager().getKeyMapper()
										.indexOfKey("s_capsLock"))
								&& !skinContext
										.getSlotManager()
										.hasEvent(skinContext
												.getCtrlManager().getKeyMapper()
												.indexOfKey("s_capsLock_9"))) {
							keyName = keyName.toUpperCase();
						} else {
							capsChanged = true;
						}
					}
					if (pendingReset && !settings.isEnglishAssociation()) {

						resetComposition();
					}

					composer.commitText(keyName);

					refreshCandidates();

					lastCommit = keyName;
					break;
				} else if (currentState.getType() == 14) {
					char lower = keyName.toLowerCase().charAt(0);

					if (editorInfo != null
							&& currentState.getType() == 14
							&& (editorInfo.inputType & 0x0000000f) == EditorInfo.TYPE_CLASS_NUMBER
							&& (lower < '0' || lower > '9')) {
						break;
					}
					holder.value = 2;
					holder.index = keyChar;
					holder.lockA = 0;
					holder.lockB = 0;
					if (lower >= 'a' && lower <= 'z'
							|| lower >= '0' && lower <= '9') {
						if ((inputFlags & 0x10) != 0) {
							if (skinContext
									.getSlotManager()
									.hasEvent(skinContext
											.getCtrlManager().getKeyMapper()
											.indexOfKey("s_lower"))
									|| skinContext
											.getSlotManager()
											.hasEvent(skinContext
													.getCtrlManager()
													.getKeyMapper()
													.indexOfKey("s_lower_9"))) {
								capsChanged = true;
							}
						} else if ((inputFlags & 0x20) != 0) {
							if (skinContext
									.getSlotManager()
									.hasEvent(skinContext
											.getCtrlManager().getKeyMapper()
											.indexOfKey("s_capsTemp"))
									|| skinContext
											.getSlotManager()
											.hasEvent(skinContext
													.getCtrlManager()
													.getKeyMapper()
													.indexOfKey("s_capsTemp_9"))) {
								capsChanged = true;
							}
							if (candidatePanel.isInputActive()) {
								ImeSession session3 = skinContext
										.getInputEngine().getEngine();

								if (session3 != null) {
									session3.encodeKey(
											2,
											179, 3,
											0,
											-1);
								}
							}
						} else if ((inputFlags & 0x80) != 0) {
							if (!skinContext
									.getSlotManager()
									.hasEvent(skinContext
											.getCtrlManager().getKeyMapper()
											.indexOfKey("s_capsLock"))
									&& !skinContext
											.getSlotManager()
											.hasEvent(skinContext
													.getCtrlManager()
													.getKeyMapper()
													.indexOfKey("s_capsLock_9"))) {
								if (candidatePanel != null
										&& candidatePanel.is26PhraseMode()) {
									if (candidatePanel.is26PhraseMode()) {
										holder.lockA = 142;
									}
								} else {
									holder.lockA = 142;
								}
							} else {
								capsChanged = true;
							}
						}
					}
				} else {
					holder.value = 2;
					holder.index = keyChar;
					holder.lockA = 0;
					holder.lockB = 0;
					if ((inputFlags & 0x10) != 0) {
						if (skinContext
								.getSlotManager()
								.hasEvent(skinContext
										.getCtrlManager().getKeyMapper()
										.indexOfKey("s_lower"))
								|| skinContext
										.getSlotManager()
										.hasEvent(skinContext
												.getCtrlManager().getKeyMapper()
												.indexOfKey("s_lower_9"))) {
							capsChanged = true;
						}
					} else if ((inputFlags & 0x20) != 0) {
						if (skinContext
								.getSlotManager()
								.hasEvent(skinContext
										.getCtrlManager().getKeyMapper()
										.indexOfKey("s_capsTemp"))
								|| skinContext
										.getSlotManager()
										.hasEvent(skinContext
												.getCtrlManager().getKeyMapper()
												.indexOfKey("s_capsTemp_9"))) {
							capsChanged = true;
						}
						if (candidatePanel.isInputActive()) {
							ImeSession session3 = skinContext.getInputEngine()
									.getEngine();
							if (session3 != null) {
								session3.encodeKey(2, 179,
										3, 0, -1);
							}
						}
					} else if ((inputFlags & 0x80) != 0) {
						if (!skinContext
								.getSlotManager()
								.hasEvent(skinContext
										.getCtrlManager().getKeyMapper()
										.indexOfKey("s_capsLock"))
								&& !skinContext
										.getSlotManager()
										.hasEvent(skinContext
												.getCtrlManager()
												.getKeyMapper()
												.indexOfKey("s_capsLock_9"))) {
							if (candidatePanel != null
									&& candidatePanel.is26PhraseMode()) {
								if (candidatePanel.is26PhraseMode()) {
									holder.lockA = 142;
								}
							} else {
								holder.lockA = 142;
							}
						} else {
							capsChanged = true;
						}
					}
				}

				// Panel 12 never sends characters to the engine.
				if (fixedMode == 12) {
					consumed = false;
				} else if (handleCtrlMessage(1014, Integer.valueOf(2), holder) == 1) {
					consumed = true;
				} else {
					consumed = false;
				}
			} else {
				consumed = false;
			}

			// Not consumed. On panels other than 1002 and plain English, "," and "." on 14 go
			// through commitInput and "…" is committed directly. Other keys are offered as index
			// 70; a refused key is committed and ends successive input, digits as "num" plus NUL
			// and others as the character plus NUL.
			if (!consumed) {
				if (currentState.getType() != 1002
						&& (currentState.getType() != 14
								|| (currentState.getFlags() & 1) != 0
								|| settings.isEnglishAssociation())) {
					if (currentState.getType() == 14
							&& (TextUtils.equals(keyName, ",") || TextUtils
									.equals(keyName, "."))) {
						commitInput(keyName, true, false);
						break;
					}

					if (TextUtils.equals(keyName, "…")) {

						composer.commitText(keyName);

						lastCommit = keyName;

						resetComposition();

						updateFlags(1, false);
						break;
					}

					if ((inputFlags & 0x20) != 0) {
						keyName = keyName.toUpperCase();

						applyDefaultFlags();
					} else if ((inputFlags & 0x80) != 0) {
						keyName = keyName.toUpperCase();
					}

					StateHolder holder = new StateHolder();

					holder.value = 2;

					if (keyName != null && keyName.length() > 0) {
						holder.index = 70;

						holder.lockA = (int) keyName.charAt(0);
					} else {
						holder.index = 0;
						holder.lockA = 0;
					}

					holder.lockB = 0;

					ImeSession session4 = skinContext.getInputEngine()
							.getEngine();
					if (fixedMode == 2 && session4 != null) {
						IMContext context = session4.getContext();
						if (context != null && context.GetComp() != null
								&& context.GetComp().mLen > 0L) {
							int modeFlags = skinContext.getLayoutManager()
									.getCurrentSlot().getFlags();
							if ((modeFlags & 1) != 0) {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b44");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b42");

								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b45");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b46");

							} else if ((modeFlags & 2) != 0) {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b38");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b36");

								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b39");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b40");
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b56");

							}
						}
					}

					if (handleCtrlMessage(1014, Integer.valueOf(2), holder) != 1) {

						composer.commitText(keyName);

						DaBaiGouLogger.getInstance().recordPkLog(keyName);
						lastCommit = keyName;

						if (holder.index == 70) {
							if (fixedMode != 14 && fixedMode != 12
									|| !keyName.equals("@")) {
								if (CharUtils.isDigit(keyName.charAt(0))) {
									imAdapter.endSuccessiveInput(new char[] { 'n', 'u', 'm', '\0' });
								} else {
									cancelTimer();
									imAdapter.endSuccessiveInput(new char[] { keyName.toCharArray()[0], '\0' });
								}
							} else {
								String exchange = skinContext
										.getRenderContext().getTextAt(50);

								if (exchange != null
										&& exchange.length() > 1) {
									switchToSymbolMode();
								}
							}
						}

						refreshCandidates();

					}
					break;
				}

				// Panel 1002 and plain English panels commit the key, append it to lastCommit and
				// reset, unless "@" starts symbol mode.
				composer.commitText(keyName);
				handleCtrlMessage(6002, keyName, "add");
				String exchange = skinContext.getRenderContext().getTextAt(50);
				if (keyName.equals("@") && exchange != null && exchange.length() > 1) {
					switchToSymbolMode();
					break;
				}
				resetComposition();
			}
			break;
		}
		default:
			break;
		}
	}


	/**
	 * While the touch handler view is shown, clears composition and candidates.
	 */
	private void refreshCandidates() {
        if (skinContext.getTouchHandler().isShown()){
			resetComposition();
			candidatePanel.reset();
		}
	}


	/**
	 * Quickface with shortcut setting 2 commits "0". Shortcut 1, or smile search with its qwerty
	 * setting 1, selects expression board 1 and posts a switch of the toolbar to panel 13.
	 * Otherwise the flag text depends on an empty editor and landscape.
	 */
	private void handleFunctionKey(String str) {
		boolean opBoard = false;
		boolean z = false;
		boolean p = "\\key_quickface".equals(str);
		int shortcut = SettingsManager.getInstance().getSmile9Shortcut();
		if (p && shortcut == 2) {
			composer.commitText("0");
		} else {
			if (p && shortcut == 1) {
				SettingsManager.getInstance().setCurrentExpressBoardId(1);
				z = true;
				SettingsManager.getInstance().hasPendingWrites(16);
			}
			int intExtra = SettingsManager.getInstance().getQwerty26NewShortcut();
			if ("\\key_smile_search".equals(str) && intExtra == 1) {
				SettingsManager.getInstance().setCurrentExpressBoardId(1);
				z = true;
				SettingsManager.getInstance().hasPendingWrites(16);
			}
			if (z) {
				InputController.reportKeyAction(shortcut, intExtra, str);
				skinContext.getViewManager().setFlagText(opBoard, "");
				ToolbarViewNew toolbarView = skinContext.getViewManager().getToolbarView();
				if (toolbarView != null) {
					toolbarView.post(new Runnable() {
						@Override
						public final void run() {
							toolbarView.getController().switchPanel(13, false, false);
						}
					});
				}

			} else {
				opBoard = skinContext.getViewManager().isLandscape();
				z = skinContext.getRenderContext().isEmpty();
				if (z) {
					if (opBoard) {
						skinContext.getViewManager().setFlagText(!z, "");
					}
				} else if (!ExpressionInputController.isQqPinyinEditor()) {
					SettingsManager.getInstance().setLastExpressionKey(str);
					InputController.reportKeyAction(shortcut, intExtra, str);
					skinContext.getViewManager().setFlagText(!z, "");
				}
				if (FloatingKeyboardController.isFloatingEnabled()) {
					skinContext.getCandidateDisplay().refreshLayout();
				}
			}
		}
	}


	/**
	 * Quickface and smile search are logged only in mode 0; the other smile search keys always
	 * are, and each marks expressions as used.
	 */
	private static void reportKeyAction(int quickfaceMode, int smileMode, String key) {
		if ("\\key_quickface".equals(key)) {
			switch (quickfaceMode) {
			case 0:
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b386");
				SettingsManager.getInstance().setExpressionUsed(true);
				SettingsManager.getInstance().hasPendingWrites(16);
				break;
			}
		} else if ("\\key_smile_search".equals(key)) {
			switch (smileMode) {
			case 0:
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b388");
				SettingsManager.getInstance().setExpressionUsed(true);
				SettingsManager.getInstance().hasPendingWrites(16);
				break;
			}
		} else if ("\\key_smile_search_shuangpin".equals(key)) {
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b457");
			SettingsManager.getInstance().setExpressionUsed(true);
			SettingsManager.getInstance().hasPendingWrites(16);

		} else if ("\\key_smile_search_wubi".equals(key)) {
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b458");
			SettingsManager.getInstance().setExpressionUsed(true);
			SettingsManager.getInstance().hasPendingWrites(16);

		} else if ("\\key_smile_search_stroke".equals(key)) {
			SettingsManager.getInstance().setExpressionUsed(true);
			PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b509");
			SettingsManager.getInstance().hasPendingWrites(16);
		}
	}


	public final boolean isActive() {
		return activeFlag;
	}


	public final void deactivate() {
		activeFlag = false;
	}


	/**
	 * Expansion controls on panel 2 with flag bit 1, unless hidden. false hides both. true hides
	 * both and sends index 169 with 1 when the word control shows. When candidate mode bits 1 and
	 * 2 are both set, it shows both with phrase selected; otherwise it hides phrase and shows
	 * word.
	 */
	private void updateExpendWords(boolean refresh) {
		if (currentState != null) {
			if ((currentState.getFlags() & 1) != 0 && currentState.getState() == 2
					&& !settings.isExpandHidden()) {
				IQSCtrl singleWord = currentState.findChildByName("s_expend_word");
				IQSCtrl phraseWord = currentState
						.findChildByName("s_expend_phrase");
				if (!refresh) {
					if (singleWord != null && singleWord.isShown()) {
						singleWord.setShown(refresh);
						singleWord.releaseLayout();
					}
					if (phraseWord != null && phraseWord.isShown()) {
						phraseWord.setShown(refresh);
						phraseWord.releaseLayout();
					}
				} else {
					ImeSession engine = skinContext.getInputEngine()
							.getEngine();
					if (singleWord != null && singleWord.isShown()) {
						singleWord.setShown(refresh);
						singleWord.releaseLayout();
						if (phraseWord != null) {
							phraseWord.setShown(refresh);
							phraseWord.releaseLayout();
						}
						engine.encodeKey(2, 169, 1, 0, -1);
					} else if ((engine.getContext()
							.GetInfoContext().mCandMode & 2) != 0
							&& (engine.getContext()
									.GetInfoContext().mCandMode & 1) != 0) {
						if (phraseWord != null) {
							phraseWord.setShown(true);
							phraseWord.setSelected(true);
							singleWordMode = false;
							phraseWord.releaseLayout();
						}
						if (singleWord != null) {
							singleWord.setShown(true);
							singleWord.setSelected(false);
							singleWordMode = false;
							singleWord.releaseLayout();
						}
					} else {
						if (phraseWord != null) {
							phraseWord.setSelected(true);
							singleWordMode = false;
							phraseWord.setShown(false);
							phraseWord.releaseLayout();
						}
						if (singleWord != null) {
							singleWord.setShown(true);
							singleWord.setSelected(false);
							singleWordMode = false;
							singleWord.releaseLayout();
						}
					}
				}

			}
		}
	}


	/**
	 * Non-letter, non-digit keys refresh the case. Keys other than backspace and space close more
	 * and filter views. \key_phraseword and \key_singleword send index 169 with 2 or 1, and
	 * backspace in engine state 5 marks backward association.
	 */
	private void handleKeyPress(String str) {
		if (str != null && str.length() > 0) {
			// An empty key name is skipped, since its first character is read. Any key
			// that is not an ASCII letter or digit updates the input mode.
			char lower = str.toLowerCase().charAt(0);
            if ((lower < 'a' || lower > 'z') && (lower < '0' || lower > '9')) {
				updateInputMode();
			}

		}
		if (candidatePanel != null && !"\\key_backspace".equals(str)
				&& !"\\key_space".equals(str)) {
			if (candidatePanel.isMoreShown() || candidatePanel.isMorePending()) {
				candidatePanel.showMore(false, null);

				candidatePanel.setMorePending(false);
			}
			if (candidatePanel != null && candidatePanel.isFilterShown()) {
				candidatePanel.showFilter(false, null);
				resetComposition();
			}
		}
		// Left navigation on panel 5, or panel 2 with flag bit 1, clears editor flag position 21
		// and prepares a type 0 bar.
		if (currentState != null && str.equals("\\key_navigation_left")) {
			if (((currentState.getFlags() & 1) != 0 && currentState.getState() == 2)
					|| currentState.getState() == 5) {
				skinContext.getRenderContext().setFlagAtPosition(21, false);
				if (candidatePanel.getCandType() == 0) {
					candidatePanel.prepare();
					skinContext.getViewManager().setCandidate(candidatePanel);
				}

				if (currentState.getState() == 2) {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b93");
				} else if (currentState.getState() == 5) {
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b94");
				}
			}
		}

		IQSCtrl wordExp = currentState
				.findChildByName("s_expend_word_keyboard");
		IQSCtrl phraseExp = currentState
				.findChildByName("s_expend_phrase_keyboard");
		ImeSession engine = skinContext.getInputEngine().getEngine();
		if (str.equals("\\key_phraseword")) {
			engine.encodeKey(2, 169, 2, 0, -1);
			if (wordExp != null) {
				wordExp.setSelected(false);
				singleWordMode = false;
			}
			if (phraseExp != null) {
				phraseExp.setShown(true);
				phraseExp.setSelected(true);
			}
			handleCtrlMessage(1019, Integer.valueOf(255), Integer.valueOf(0));
			handleCtrlMessage(1018, Integer.valueOf(255), Integer.valueOf(0));
		} else if (str.equals("\\key_singleword")) {
			engine.encodeKey(2, 169, 1, 0, -1);
			if (wordExp != null) {
				wordExp.setSelected(true);
				singleWordMode = true;
			}
			if (phraseExp != null) {
				phraseExp.setSelected(false);
			}
			handleCtrlMessage(1019, Integer.valueOf(255), Integer.valueOf(0));
			handleCtrlMessage(1018, Integer.valueOf(255), Integer.valueOf(0));
			skinContext.getViewManager().showToolbar();
			cancelCloudTask();
		}
		if (imSession != null && str.equals("\\key_backspace")) {
			if (imSession.getContext()
					.GetInfoContext().mStateId == 5) {
				imAdapter.mIsBackAssn = true;
			}
		}
	}


	/**
	 * Mask bit 1 refreshes the main bar, using the suggestion scale when suggestions show, else
	 * the font setting. Bit 2 refreshes the secondary bar. Bit 4, or engine status 30, sends the
	 * composition to the view; handwriting composing shows tone text and an empty composition
	 * clears it.
	 */
	private void refreshViews(int flags) {
		if ((flags & 1) > 0 && candidatePanel != null) {
			if (skinContext.getViewManager().isSuggestShown()) {
				candidatePanel.getCandView().setTextSize(CandidateViewController.scaleFactor);
			} else {
				candidatePanel.getCandView().setTextSize(SettingsManager.getInstance().getCandidateFontScale());
			}
			candidatePanel.refresh();
		}
		if ((flags & 2) > 0 && secondaryCand != null) {
			secondaryCand.refresh();
		}
		if (imSession != null && ((flags & 4) > 0 || imSession.getStatus() == 30)
				&& candidateView.getHandler() != null) {
			IMContext context = imSession.getContext();
			int stateId = currentState.getState();
			if (context.GetComp().mLen > 0L) {
				int modeMask = currentState.getFlags();
				if (!(stateId == 14 && (modeMask & 2) != 0) && stateId != 30
						&& stateId != 34 && !candidatesEnabled) {
					String compBuffer = context.GetComp().mCompBuffer;
					if (stateId == 5) {
						// State 5 shows '？' as '＊', and '乛' as 'ㄥ' where the font cannot draw it
						compBuffer = compBuffer.replace('\uff1f', '\uff0a');
						if (!QSCanvas.isPaintableString("\u4e5b")) {
							compBuffer = compBuffer.replace('\u4e5b', '\u3125');
						}
					}
					candidateView.getHandler().onEvent(compBuffer,
							context.GetComp().mSelCaret, context.GetComp().mCaretPos);
				} else if ((stateId == 30 || stateId == 34 || candidatesEnabled) && composing) {
					showToneComposition();
				}
			} else {
				candidateView.getHandler().onEvent("", 0L, 0L);
				if (FloatingKeyboardController.isFloatingEnabled()) {
					skinContext.getCandidateDisplay().onCompositionCleared();
				}
			}
		}
	}


	/**
	 * With tones enabled, the focused candidate's id picks its word. Ids from 60000 up are
	 * converted by the proxy and shown whole, or cleared when conversion gives null; then mask 4
	 * applies.
	 */
	private void showToneComposition() {
		if (SettingsManager.getInstance().isToneEnabled()) {
			IQSCtrl ctrl = candidatePanel.getCandGrid().getFocused();
			int index;
			if (ctrl instanceof DualButtonCtrl) {
				index = ((DualButtonCtrl) ctrl).getMode();
			} else if (ctrl instanceof SingleButtonCtrl) {
				index = ((SingleButtonCtrl) ctrl).getKeyId();
			} else {
				index = 0;
			}
			String word = skinContext.getCtrlManager().getKeyMapper().getStringValue(index);
			if (index >= 60000 && word != null && word.length() >= 0) {
				String toned = imProxy.IMDictConvertToneStringBuffer(word);
				if (toned != null) {
					candidateView.getHandler().onEvent(toned, 0L, toned.length());
				} else {
					candidateView.getHandler().onEvent("", 0L, 0L);
				}
				applyUpdateFlags(4);
			}
		}
	}


	/**
	 * Bit 1 places the main bar by its type. Bit 2 handles the secondary bar outside status 30.
	 * Bit 4 requests cloud candidates in status 3 or 31 and updates the composition view. Bit 16
	 * commits engine text. Finally, temp modes 3, 2 and 1 send 504 with 1, 2 or 4.
	 */
	private void applyUpdateFlags(int i) {
		if (imSession != null) {
			IMContext imcontext = imSession.getContext();
			if ((i & 1) > 0 && candidatePanel != null) {
				if (candidatePanel.getCandType() == 0) {
					skinContext.getViewManager().setCandidate(candidatePanel);
				} else if (candidatePanel.getCandType() == 4) {
					if ((imcontext.GetCand1().mFlag & 16) != 0) {
						skinContext.getViewManager().removeCandidate(
								candidatePanel);
					} else {
						skinContext.getViewManager().onAttach();
					}
				}
			}
			if ((i & 2) > 0 && imSession.getStatus() != 30) {
				if (secondaryCand != null) {
					if (secondaryCand.getCandType() == 1) {
						skinContext.getViewManager().setMarginLeft(1);
						if ((imcontext.GetCand2().mFlag & 16) != 0) {
							// While backspace repeats (active false), the secondary bar waits for
							// delayedUpdate, scheduled once and polling every 200 ms.
							if (active) {
								skinContext.getViewManager().selectCandidate(
										secondaryCand);
							} else if (!delayScheduled) {
								delayScheduled = true;
								skinContext.getViewManager()
										.getScrollGridView()
										.postDelayed(delayedUpdate, 200L);
							}
						} else if (candViewSub != null) {
							IQSCtrl topLine = currentState
									.findChildByName("keyboard_top_line");
							IQSCtrl bottomLine = currentState
									.findChildByName("keyboard_bottom_line");
							View gridview = skinContext.getViewManager()
									.getScrollGridView();
							if (gridview != null) {
								gridview.removeCallbacks(delayedUpdate);
							}
							skinContext.getViewManager().setCandidatePair(
									candViewSub, topLine, bottomLine);
						}
					} else if (secondaryCand.getCandType() == 5) {
						skinContext.getViewManager().setMarginLeft(0x10000);

						skinContext.getViewManager().setCandidateRange(
								candidatePanel, true, secondaryCand, true,
								false);
					} else if (secondaryCand.getCandType() == 3) {
						if ((imcontext.GetCand2().mFlag & 16) != 0) {
							skinContext.getViewManager().updateCandidate(
									secondaryCand);
						} else {
							skinContext.getViewManager().onAttach();
						}
					}
				}
			}
			if ((i & 4) > 0) {
				if (imSession.getStatus() == 3
						|| imSession.getStatus() == 31) {
					if (imcontext.GetComp().mKeyLen == 0
							|| imcontext.GetComp().mLen == 0
							|| candidatePanel.isTempHintShown()) {
						skinContext.getViewManager().showToolbar();
						cancelCloudTask();
						candidatePanel.setTempHintShown(false);
					} else {
						requestCloudCandidates();
					}
				}
				if (candidateView.getHandler() != null) {
					if ((imcontext.GetComp().mFlag & 16) != 0) {
						if (candidateView.getHandler().isActive()) {
							short shortHan = skinContext.getInputEngine()
									.getEngine().getContext()
									.GetInfoContext().mTempMode;
							long longHan = skinContext.getInputEngine()
									.getEngine().getContext()
									.GetInfoContext().mFlag;
							if (!(shortHan == 4 || shortHan == 1)
									|| longHan == 4) {
								candidateView.getHandler().onUpdate();
							}
						}
						skinContext.getViewManager().setControl(candidateView.getHandler());
					} else {
						skinContext.getViewManager().hideKeyboard();
						skinContext.getViewManager().onHide();
					}
				}
			}
			// Panels other than 14 and 26, and any panel in temp mode, commit the engine buffer
			// directly; English panels compare it with the composition history instead.
			if ((i & 16) > 0) {
				if (!((currentState.getState() == 14
						|| currentState.getState() == 26 ? true : false)
						&& !candidatesEnabled)) {
					// Direct commit. Handwriting composing appends the text unless the composer is
					// composing. Otherwise text with a matching emoji shows quick emojis instead
					// of being committed. Statistics count only non-handwriting commits, and
					// lastCommit gains one handwriting append while enabled2 allows it.
					if (imcontext.GetCommit().getCommitBuffer().length() > 0) {
						ImeSyncController.state++;
						String commitBuf = imcontext.GetCommit()
								.getCommitBuffer();
						if (candidatePanel == null
								|| !candidatePanel.isEmojiSelected()) {
							int i2 = currentState.getState();
							int j2 = currentState.getFlags();
							if (i2 == 2) {
								if ((j2 & 2) != 0) {
									PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b35");
									PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b28",
											commitBuf.length());
								} else if ((j2 & 1) != 0) {
									PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b41");
									PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b27",
											commitBuf.length());
								}
							}
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).logClickData();
							if ((i2 == 30 || i2 == 34 || candidatesEnabled)
									&& composing) {
								if (!composer.isComposing()) {
									composer.appendText(commitBuf);
								}
							} else {
                                List<WordEntry> emojiList = EmojiCache.getEmojisByKey(skinContext.getTextManager().toEmojiKey(commitBuf));
                                if (ListUtils.isNotEmpty(emojiList)) {
                                    EmojiManager.logEmojiShowing(false);
                                    skinContext.getExpressionManager().setQuickEmojis(emojiList);
                                    handleCtrlMessage(6002, commitBuf, "add");
                                } else {
                                    composer.commitText(commitBuf);
                                }
							}
							imAdapter.resetSuperKeyboardState();
							if (candidatePanel.isMorePending()
									&& SettingsManager.getInstance()
											.isKeepExtended()
									&& candidatePanel.getRowCount() == 1) {
								candidatePanel.setMorePending(true);
								candidatePanel.refreshCandidates();
							}
							if (i2 == 2
									|| i2 == 31
									|| (imAdapter.getlPinyinLockState() && i2 == 4)) {
								PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b201");
								CandExpPanel cloudCandi = skinContext
										.getCloudCandidates();
								if (cloudCandi != null
										&& cloudCandi.hasCandidates()) {
									if (cloudCandi.isCandidateShown()) {
										if (cloudCandi.isCloudResult()) {
											PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b204");
										} else {
											PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b208");
										}
									}
									if (cloudCandi.isCandidateSelected()) {
										if (cloudCandi.isCloudResult()) {
											PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b205");
										} else {
											PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b209");
											PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b210");
										}
									}
									String s2 = "b203";
									if (!cloudCandi.isCloudResult()) {
										s2 = "b207";
									}
									PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(s2);
									cloudCandi.setLastWord((String) null);
								}
							}
							if (!((i2 == 30 || i2 == 34 || candidatesEnabled)
									&& composing)) {
								WordStatistics
										.getInstance()
										.addTodayCount(
												Integer.valueOf(commitBuf
														.length()));
								DaBaiGouLogger.getInstance().putLog(
										DaBaiGouLogger.COMMIT_SCREEN_STR,
										commitBuf);
								DaBaiGouLogger.getInstance()
										.recoreScSxSsSfLog();
							}
						}
						lastCommitSize = commitBuf.length();
						if ((currentState.getState() == 30 || currentState
								.getState() == 34)
								&& enabled2
								&& ChineseUtil.isNotEmpty(lastCommit)) {
							lastCommit += commitBuf;
							enabled2 = false;
						} else {
							lastCommit = commitBuf;
						}
						if ((imcontext.GetInfoContext().mFlag & 4) != 0) {
							skinContext.getTextManager().onCommitted(0, commitBuf);
						}
						keyRepeatCount = 0;
					}
					PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).resetClickData();
				} else if (imcontext.GetComp().mHistoryLen > imcontext
						.GetCommit().getCommitBuffer().length()) {
					keyRepeatCount = (int) (imcontext.GetComp().mHistoryLen - imcontext
							.GetCommit().getCommitBuffer().length());
					composer.setComposingEnd((int) (imcontext.GetComp().mHistoryLen - imcontext
							.GetCommit().getCommitBuffer().length()));
					retryCount = (int) (imcontext.GetCommit()
							.getCommitBuffer().length() - imcontext.GetComp().mHistoryLen);
					if (retryCount > 0) {
						pendingKeys.add(retryCount);
					}
				} else {
					// Find how much of the committed history matches and commit only the rest
					String s4 = null;
					// Finds the longest history prefix the commit starts with. Example: commit
					// "abcdef" with history "abcx" (length 4) matches "abc" at k = 1.
					// setComposingEnd gets 1, "def" is committed, and 3 is queued for
					// onCursorMoved.
					int k = -1;
					if (!imcontext.GetCommit().getCommitBuffer()
							.startsWith(imcontext.GetComp().mHistoryBuffer)) {
						for (int i1 = 1; i1 < imcontext.GetComp().mHistoryLen; i1++) {
							if (imcontext.GetCommit()
									.getCommitBuffer()
									.startsWith(
											imcontext.GetComp().mHistoryBuffer
													.substring(
															0,
															(int) (imcontext
																	.GetComp().mHistoryLen - i1)))) {
								s4 = imcontext.GetCommit().getCommitBuffer()
										.substring(
												(int) (imcontext.GetComp().mHistoryLen - i1));
								k = i1;
								break;
							}
						}

					} else {
						k = 0;
						s4 = imcontext.GetCommit().getCommitBuffer()
								.substring((int) imcontext.GetComp().mHistoryLen);
					}
					if (k > 0) {
						composer.setComposingEnd(k);
						keyRepeatCount = k;
						retryCount = 0 - k;
					} else if (k == 0) {
						retryCount = 0;
						keyRepeatCount = 0;
					} else {
						keyRepeatCount = (int) imcontext.GetComp().mHistoryLen;
						composer.setComposingEnd((int) imcontext.GetComp().mHistoryLen);
						retryCount = 0 - (int) imcontext.GetComp().mHistoryLen;
						s4 = imcontext.GetCommit().getCommitBuffer();
					}
					if (s4 != null && s4.length() > 0) {
						ImeSyncController.state++;
						lastCommit = imSession.getContext().GetCommit()
								.getCommitBuffer();
						retryCount = s4.length();
						if (retryCount > 0) {
							pendingKeys.add(retryCount);
						}
						if (candidatePanel == null
								|| !candidatePanel.isEmojiSelected()) {
							composer.commitText(s4);
						}
						if ((imcontext.GetInfoContext().mFlag & 4) != 0) {
							skinContext.getTextManager().onCommitted(0, s4);
						}
					}
				}
			}
			// Only a type 0 main bar reports the temp mode to the panel.
			short shorthan = imSession.getContext()
					.GetInfoContext().mTempMode;
			if (candidatePanel != null
					&& candidatePanel.getCandType() == 0) {
				if (shorthan == 3) {
					currentState.handleEvent(0, 504, 1, Integer.valueOf(0));
				} else if (shorthan == 2) {
					currentState.handleEvent(0, 504, 2, Integer.valueOf(0));
				} else if (shorthan == 1) {
					currentState.handleEvent(0, 504, 4, Integer.valueOf(0));
				}
			}
		}
	}


	/**
	 * Derives the low nibble from the engine: temp mode 2 or 3, or state 2, gives 2; state 1 gives
	 * 1 and empties pendingKeys; anything else gives 4. Example: 0x11 in state 2 becomes 0x12. A
	 * type 4 bar with composition flag bit 16 clear then runs code 225 with 100.
	 */
	private void updateInputState() {
		if (imSession == null) {
			return;
		}
		IMContext session = imSession.getContext();
		inputMode = inputFlags & 15;
		int flags = inputFlags & -16;
		int stateId = session.GetInfoContext().mStateId;
		int displayMode = session.GetInfoContext().mTempMode;
		int imeState = stateId;
		if (displayMode == 2 || displayMode == 3 || imeState == 2) {
			flags |= 2;
		} else if (imeState == 1) {
			flags |= 1;
			if (this.pendingKeys != null && this.pendingKeys.size() > 0) {
				this.pendingKeys.clear();
			}
			this.singleWordMode = false;
		} else {
			flags |= 4;
			this.singleWordMode = false;
		}
		if (flags != this.inputFlags) {
			this.inputFlags = flags;
		}
		if (this.candidatePanel != null && this.candidatePanel.getCandType() == 4
				&& (session.GetComp().mFlag & 16) == 0) {
			handleCtrlMessage(1013, Integer.valueOf(225), Integer.valueOf(100));
		}
		if (this.currentState != null) {
			this.currentState.handleEvent(0, 501, this.inputFlags, Integer.valueOf(0));
		}
		if (this.candidatePanel != null) {
			this.candidatePanel.handleEvent(0, 501, candTypeFor(imeState), Integer.valueOf(0));
		}
		if (this.secondaryCand != null) {
			this.secondaryCand.handleEvent(0, 501, candTypeFor(imeState), Integer.valueOf(0));
		}
	}


	/**
	 * Lighter form of updateInputState. The low nibble becomes 1 in engine state 1 and 0
	 * otherwise, and only the panel is told.
	 */
	private void refreshStateFlags() {
		if (this.imSession == null) {
			return;
		}
		IMContext session = this.imSession.getContext();
		this.inputMode = this.inputFlags & 15;
		int flags = this.inputFlags & -16;
		if (session.GetInfoContext().mStateId == 1) {
			flags |= 1;
		}
		if (flags != this.inputFlags) {
			this.inputFlags = flags;
		}
		if (this.currentState != null) {
			this.currentState.handleEvent(0, 501, this.inputFlags, Integer.valueOf(0));
		}
	}


	/**
	 * On panels 2, 3, 4, 31 and 5, maps '!', ',', '.' and '?' to 65281, 65292, 12290 and 65311.
	 * Any exception, such as a missing panel, returns the character unchanged.
	 */
	private char toFullWidth(char ch) {
		try {
			if (this.currentState.getState() == 2 || this.currentState.getState() == 3 ||
			    this.currentState.getState() == 4 || this.currentState.getState() == 31 ||
			    this.currentState.getState() == 5) {
				switch (ch) {
				case '!':
					ch = (char) 65281;
					break;
				case ',':
					ch = (char) 65292;
					break;
				case '.':
					ch = (char) 12290;
					break;
				case '?':
					ch = (char) 65311;
					break;
				}
			}
		} catch (Exception e) {
		}
		return ch;
	}


	/**
	 * Hardware key path. Menu (82) shows the menu and returns false, and volume keys (24, 25)
	 * adjust an open sound panel. Back (4) closes popups and boards first. Alt and shift (57 to
	 * 60) are declined. Centre (23) on a type 4 bar and any key while the menu shows are not
	 * consumed.
	 */
	private boolean handleKeyEvent(int keyCode, KeyEvent keyEvent, boolean keyDown) {
		boolean consumed = true;
		if (keyCode == 82) {
			if (this.skinContext.getBalloonView().isShowing()) {
				this.skinContext.getBalloonView().dismiss();
			}
			this.skinContext.getCandidateView().showMenu();
			return false;
		}
		// Volume keys adjust the sound panel while it is shown.
		if ((BoardManager.isShowing()) && BoardManager.getCurrentBoard() != null && BoardManager.getCurrentBoard().getBoardType() == 12) {
			SoundPanel sp = (SoundPanel) BoardManager.getCurrentBoard();
			if (keyCode == 24) {
				sp.adjustVolume(true);
				return true;
			} else if (keyCode == 25) {
				sp.adjustVolume(false);
				return true;
			}
		}
		if (keyCode == 4) {
			if (skinContext.getBalloonView().isShowing()) {
				skinContext.getBalloonView().dismiss();
			}
			BoardManager.dismissPopups();
			if (BoardManager.isShowing()) {
				BoardManager.hide();
			} else if (VoiceInputController.getInstance(skinContext).isPopupShowing()) {
				VoiceInputController.getInstance(skinContext).dismissPopup();
			} else if ((this.inputFlags & 2) == 0) {
				this.cursorPosition = 0;
				release();
				consumed = false;
			} else if (!composer.getInputService().isInputViewShown()) {
				this.cursorPosition = 0;
				release();
				consumed = false;
			} else {
				// Back under state bit 2 with the view shown: the first down is consumed, the
				// second down passes through, and the release after it resets the count and
				// releases.
				if (keyDown) {
					cursorPosition++;
				}
				if (this.cursorPosition >= 2) {
					if (!keyDown) {
						this.cursorPosition = 0;
						release();
					}
					consumed = false;
				}
			}
		} else if (keyCode == 57 || keyCode == 58 || keyCode == 59 || keyCode == 60) {
			return false;
		} else if (keyCode == 23
				&& this.candidatePanel.getCandType() == 4) {
			consumed = false;
		} else if (((keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20) && this.skinContext
				.getCandidateView().isMenuShown())
				|| this.skinContext.getCandidateView().isMenuShown()) {
			consumed = false;
		} else {
			boolean handled = false;
			if (keyCode == 59
					|| (keyCode == 62 && keyEvent.isShiftPressed())) {
				// Shift+Space switches to the next keyboard.
				int nextMode = this.inputState
						.getSlotState(this.inputMode2);
				if (nextMode == 0) {
					nextMode = this.settings.getDefaultSoftKeyboard();
				}
				composer.isCharAt(keyEvent.getMetaState());
				switchKeyboard(nextMode, false);
				updateKeyboardIcon(nextMode);
				handled = true;
			} else if (keyCode == 62 && keyEvent.isAltPressed()) {
				composer.isCharAt(keyEvent.getMetaState());
				if (this.currentState != null) {
					resetComposition();
					if (!this.composer.getInputService()
							.isInputViewShown()) {
						this.composer.getInputService().showWindow(true);
					}
					this.currentState.getState();
					handled = dispatchAction(6) > 0;
				}
			}
			if (!handled) {
				int imeState = 1;
				if (this.imSession != null) {
					imeState = this.imSession.getContext().GetInfoContext().mStateId;
				}
				int unicodeChar = keyEvent.getUnicodeChar();
				int shiftMode = ((QQPYInputMethodService) this.composer.getInputService()).getAltState();
				int keyChar = unicodeChar;
				// Alt state 1 or 2 uses the shifted character; in engine state 1, a character that
				// differs is committed full-width at once.
				if (shiftMode == 1 || shiftMode == 2) {
					keyChar = keyEvent.getUnicodeChar(2);
					if (imeState == 1 && keyChar != unicodeChar) {
						this.composer.commitText(String.valueOf(toFullWidth((char) keyChar)));
						this.lastCommit = String.valueOf(toFullWidth((char) keyChar));
						return true;
					}
				}
				if (keyChar != '1' && keyCode != 62 && keyCode != 67) {
					if (this.candidatePanel.isEmojiSelected() || this.candidatePanel.isEmojiPending()) {
						this.candidatePanel.setEmojiPending(false, null);
						this.candidatePanel.setEmojiSelected(false);
						resetComposition();
					}
					if (this.candidatePanel != null
							&& this.candidatePanel.isEasterPending()) {
						this.candidatePanel.setEasterPending(false, null);
						resetComposition();
					}
				}
				// Digits. In engine state 1, "1" commits a selected emoji or shares a pending
				// candidate, and other digits are committed. In other states, 1 up to the
				// candidate count picks that candidate.
				if (keyChar >= '0' && keyChar <= '9') {
					if (imeState == 1) {
						if (keyChar == '1' && this.candidatePanel.isEmojiSelected()) {
							String emoji = this.candidatePanel.getEmojiText();
							String eventId = EmojiCache.isCustomEmoji(emoji) ? "b300" : "b109";
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(eventId);
							EmojiManager.logEmojiShowing(false);
							this.skinContext.getExpressionManager().commitEmoji(emoji);
						} else if (keyChar == '1' && this.candidatePanel.isEasterPending()) {
							String candidate = this.candidatePanel.getEasterText();
							String bubbleId = this.candidatePanel.getEasterHint();
							this.candidatePanel.setEasterPending(false, candidate);
							EmojiShareManager.getInstance().shareEmojiTo(candidate, bubbleId);
							this.candidatePanel.setEasterPending(false, null);
							resetComposition();
						} else {
							this.composer.commitText(String.valueOf(toFullWidth((char) keyChar)));
						}
					} else if (keyChar > '0' && keyChar <= '9' && keyChar - '0' <= this.candidatePanel.getCandCount()) {
						int candIndex = ((DualButtonCtrl) this.candidatePanel.getCandGrid()
								.getCtrl(Integer.valueOf(keyChar - '0').intValue() - 1)).getMode();
						String candText = this.skinContext.getCtrlManager().getKeyMapper().getStringValue(candIndex);
						if (EmojiCache.isEmoji(candText)) {
							this.candidatePanel.setEmojiPending(true, candText);
							this.candidatePanel.setEmojiSelected(false);
						} else {
							if (EmojiCache.isDirectEmoji(candText)) {
								if (imeState == 2) {
									PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b108");
								} else {
									String eventId = EmojiCache.isCustomEmoji(candText) ? "b300" : "b109";
									PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(eventId);
								}
								this.candidatePanel.setEmojiPending(false, null);
								this.candidatePanel.setEmojiSelected(true);
								this.candidatePanel.setEmojiText(candText);
								EmojiManager.logEmojiShowing(false);
								this.skinContext.getExpressionManager().commitEmoji(candText);
								if (this.imSession != null) {
									this.imSession.reset();
									updateInputState();
								}
								this.candidatePanel.buildCandidates();
								handleCtrlMessage(1019, Integer.valueOf(255), Integer.valueOf(0));
								handleCtrlMessage(1018, Integer.valueOf(255), Integer.valueOf(0));
								return true;
							}
							if (EmojiShareManager.getInstance().hasEmoji(candText)) {
								this.candidatePanel.setEasterPending(true, candText);
							}
						}
						StateHolder selData = new StateHolder();
						int startIndex = this.candidatePanel.getLastCandIndex();
						if (startIndex >= 80000) {
							if (keyChar == '1' && this.pendingTask != null && this.pendingTask.searching) {
								return true;
							}
							startIndex = 0;
						}
						// Position of the chosen text among the first ten candidate items.
						int position = 1;
						// Finds the chosen text among the first ten items. Example: key '3' with
						// the text at candItems[2] gives position 3, then 4, and lockA = 4 + 0 - 2
						// = 2. Text not found gives lockA 10 + startIndex.
						if (this.candidatePanel.candItems.size() > 0) {
							for (int i = 0; i <= 9
									&& (this.candidatePanel.candItems.size() <= i
											|| !candText.equals(this.candidatePanel.candItems.get(i).mCandBuffer)); i++) {
								position++;
							}
						}
						selData.value = 2;
						selData.index = 165;
						position++;
						selData.lockA = position + startIndex - 2;
						selData.lockB = 2;
						handleCtrlMessage(1014, Integer.valueOf(1), selData);
					}
				} else {
					// When the filter gives 0, delete, centre, space and enter become 136, 130,
					// 137 and 135.
					int funcKey = filterKeyChar(keyChar);
					if (funcKey == 0) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_DEL:
							funcKey = 136;
							break;
						case KeyEvent.KEYCODE_DPAD_CENTER:
							funcKey = 130;
							break;
						case KeyEvent.KEYCODE_SPACE:
							funcKey = 137;
							break;
						case KeyEvent.KEYCODE_ENTER:
							funcKey = 135;
							break;
						}
					}
					// Outside engine state 1, the arrows and centre on a type 0 bar become
					// callbacks 5006, 5005, 5004, 5003 and 5007; left and right also cancel the
					// cloud task.
					if (this.candidatePanel != null
							&& this.candidatePanel.getCandType() != 4) {
						boolean navigated = false;
						if (this.imSession != null
								&& this.imSession.getContext().GetInfoContext().mStateId != 1
								&& this.candidatePanel != null
								&& (this.candidatePanel.getCandType() == 0 || this.candidatePanel
										.getCandType() == 4)) {
							switch (keyCode) {
							case 19:
								this.candidatePanel.handleCallback(5006, Integer.valueOf(0), Integer.valueOf(0));
								navigated = true;
								break;
							case 20:
								this.candidatePanel.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
								navigated = true;
								break;
							case 21:
								cancelCloudTask();
								if (this.candidatePanel.getCandType() != 4) {
									this.candidatePanel.handleCallback(5004, Integer.valueOf(0), Integer.valueOf(0));
									navigated = true;
									break;
								}
								navigated = false;
								break;
							case 22:
								cancelCloudTask();
								if (this.candidatePanel.getCandType() != 4) {
									this.candidatePanel.handleCallback(5003, Integer.valueOf(0), Integer.valueOf(0));
									navigated = true;
									break;
								}
								navigated = false;
								break;
							case KeyEvent.KEYCODE_DPAD_CENTER:
								this.candidatePanel.handleCallback(5007, Integer.valueOf(0), Integer.valueOf(0));
								navigated = true;
								break;
							}
						}
						if (navigated) {
							return true;
						}
					}
					// Shift with a capital letter is swallowed unless inputMode2 is 10.
					if (!(this.inputMode2 == 10 || !keyEvent.isShiftPressed() || keyEvent.getUnicodeChar() < 'A' || keyEvent
							.getUnicodeChar() > 'Z')) {
						return true;
					}
					if (this.candidatePanel != null
							&& this.candidatePanel.getCandType() == 4) {
						if ((keyEvent.getUnicodeChar() < 'a' || keyEvent.getUnicodeChar() > 'z')
								&& keyCode != 67
								&& (this.inputFlags & 1) != 0) {
							return true;
						}
						if (keyCode == 62) {
							handleCtrlMessage(1013, Integer.valueOf(225), Integer.valueOf(0));
							return true;
						}
					}
					if (funcKey == 137 && this.candidatePanel != null
							&& this.candidatePanel.isEasterPending()) {
						if (this.settings.isSpaceSelectEnabled()) {
							String candidate = this.candidatePanel.getEasterText();
							String bubbleId = this.candidatePanel.getEasterHint();
							this.candidatePanel.setEasterPending(false, candidate);
							EmojiShareManager.getInstance().shareEmojiTo(candidate, bubbleId);
							this.candidatePanel.setEasterPending(false, null);
							resetComposition();
							return true;
						} else if (this.candidatePanel != null
								&& this.candidatePanel.isEasterPending()) {
							this.candidatePanel.setEasterPending(false, null);
							resetComposition();
						}
					}
					if (funcKey == 137 && (this.candidatePanel.isEmojiSelected() || this.candidatePanel.isEmojiPending())) {
						if (this.settings.isSpaceSelectEnabled()) {
							PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b109");
							this.candidatePanel.setEmojiPending(false, null);
							this.candidatePanel.setEmojiSelected(true);
							EmojiManager.logEmojiShowing(false);
							this.skinContext.getExpressionManager().commitEmoji(this.candidatePanel.getEmojiText());
							if (this.imSession != null) {
								this.imSession.reset();
								updateInputState();
							}
							this.candidatePanel.buildCandidates();
							handleCtrlMessage(1019, Integer.valueOf(255), Integer.valueOf(0));
							handleCtrlMessage(1018, Integer.valueOf(255), Integer.valueOf(0));
							return true;
						} else {
							if (this.candidatePanel.isEmojiSelected() || this.candidatePanel.isEmojiPending()) {
								this.candidatePanel.setEmojiPending(false, null);
								this.candidatePanel.setEmojiSelected(false);
							}
							resetComposition();
						}
					}
					// In engine state 5, enter, or space without space-select, resets the engine
					// and passes the raw key to the composer.
					if ((funcKey == 137 || funcKey == 135) && imeState == 5) {
						KeyEvent wkeyevent = null;
						if (funcKey == 135) {
							wkeyevent = new KeyEvent(0, KeyEvent.KEYCODE_ENTER);
						} else if (!this.settings.isSpaceSelectEnabled()) {
							wkeyevent = new KeyEvent(0, 62);
						}
						if (wkeyevent != null) {
							handleCtrlMessage(1014, Integer.valueOf(100), Integer.valueOf(0));
							this.composer.handleKeyEvent(wkeyevent);
							return true;
						}
					}
					if (funcKey == 136
							&& this.candidatePanel != null && (this.candidatePanel.isEmojiSelected() || this.candidatePanel.isEmojiPending())) {
						if (this.candidatePanel.isEmojiSelected() || this.candidatePanel.isEmojiPending()) {
							this.candidatePanel.setEmojiPending(false, null);
							this.candidatePanel.setEmojiSelected(false);
						}
						resetComposition();
					} else if (funcKey == 136 && this.candidatePanel != null && this.candidatePanel.isEasterPending()) {
						this.candidatePanel.setEasterPending(false, null);
						resetComposition();
					} else {
						StateHolder selData = new StateHolder();
						if (funcKey <= 0 || funcKey > 9) {
							selData.value = 1;
							selData.index = funcKey;
							selData.lockA = 0;
							selData.lockB = 0;
						}
						boolean cloudBusy = false;
						// Space, comma and period pick the current candidate (index 166 on mode
						// 14, else 165) unless a cloud search is running.
						if ((funcKey == 137 || keyChar == ',' || keyChar == '.') && this.candidatePanel != null) {
							if (this.pendingTask != null
									&& this.pendingTask.searching) {
								cloudBusy = true;
							} else {
								selData.value = 2;
								selData.index = this.inputMode2 == 14 ? 166 : 165;
								selData.lockA = this.candidatePanel.getCurrentCode();
								selData.lockB = 2;
							}
						}
						boolean sent = false;
						if (!cloudBusy) {
							if (keyCode == 62
									&& this.candidatePanel.candItems.size() > 0) {
								String strEmojiTemp = this.candidatePanel.candItems.get(0).mCandBuffer.toString();
								if (EmojiCache.isEmoji(strEmojiTemp)) {
									this.candidatePanel.setEmojiPending(true, strEmojiTemp);
									this.candidatePanel.setEmojiSelected(false);
								} else if (EmojiShareManager.getInstance().hasEmoji(strEmojiTemp)) {
									this.candidatePanel.setEasterPending(true, strEmojiTemp);
								}
							}
							if (handleCtrlMessage(1014, Integer.valueOf(1), selData) == 1) {
								sent = true;
							}
						}
						// Fallback for keys not yet taken: a character event (index 0x46) with the
						// full-width character, or on mode 5 the function key.
						if (!sent) {
							StateHolder listen_state = new StateHolder();
							if (this.inputMode2 == 5 && funcKey != 0
									&& funcKey != 138
									&& imeState != 1) {
								listen_state.value = 1;
								listen_state.index = funcKey;
								listen_state.lockA = 0;
								listen_state.lockB = 0;
							} else {
								listen_state.value = 1;
								listen_state.index = 0x46;
								listen_state.lockA = (int) toFullWidth((char) keyChar);
								listen_state.lockB = 0;
							}
							if (handleCtrlMessage(1014, Integer.valueOf(1), listen_state) == 1) {
								sent = true;
							}
						}
						// Nothing took the key. Other visible characters are committed full-width.
						// Mode 5 returns digits unconsumed and passes delete, enter and space to
						// the composer; other modes leave the key unconsumed.
						if (!sent) {
							KeyEvent keyevent = null;
							if (funcKey == 136) {
								keyevent = new KeyEvent(0, KeyEvent.KEYCODE_DEL);
							} else if (funcKey == 137) {
								keyevent = new KeyEvent(0, KeyEvent.KEYCODE_SPACE);
							} else if (funcKey == 135) {
								keyevent = new KeyEvent(0, KeyEvent.KEYCODE_ENTER);
							}
							if (keyEvent.getUnicodeChar() != 0
									&& (keyEvent.getUnicodeChar() < '0' || keyEvent.getUnicodeChar() > '9')
									&& (keyEvent.getUnicodeChar() < 'a' || keyEvent.getUnicodeChar() > 'z')
									&& (keyEvent.getUnicodeChar() < 'A' || keyEvent.getUnicodeChar() > 'Z')) {
								this.composer.commitText("" + toFullWidth((char) keyEvent.getUnicodeChar()));
							} else {
								if (this.inputMode2 == 5) {
									if (keyEvent.getUnicodeChar() >= '0'
											&& keyEvent.getUnicodeChar() <= '9') {
										return false;
									}
									if (keyCode == 67
											|| keyCode == KeyEvent.KEYCODE_ENTER
											|| keyCode == KeyEvent.KEYCODE_SPACE) {
										this.composer.handleKeyEvent(keyevent);
									}
								}
								if (this.inputMode2 != 5
										|| funcKey == 0
										|| funcKey == 130
										|| funcKey == 138) {
									consumed = false;
								}
							}
						} else {
							if (this.candidatePanel != null
									&& this.candidatePanel.getCandType() == 4
									&& keyCode != 67) {
								handleCtrlMessage(1013, Integer.valueOf(225), Integer.valueOf(0));
							}
							if (keyEvent.isAltPressed()) {
								this.composer.isCharAt(keyEvent.getMetaState());
							}
						}
					}
				}
			}
		}
		return consumed;
	}


    /**
     * switch to a keyboard layout
     *
     * @param inputType indicating the new layout to switch to
     * @param silent true if no notice will popup
     */
    private void switchKeyboard(int inputType, boolean silent) {
        // dismiss active softboard window/popup, if any
        if (currentState != null && currentState.getState() == 34
                && skinContext.getViewManager().isMultiPanelShowing()) {
            skinContext.getViewManager().refreshSearchLayout();
        }

        // Unlike switchInputMode, this builds a fresh KeyboardPanel and new candidate controllers,
        // requests the engine with flags 8 and leaves stateStack alone. It resets the engine
        // through 1014/100 and records the keyboard with flags 8, so only the last mode is stored.
        // It toasts for mode 5 unless silent.
        if (currentState != null && currentState.getState() == 30) {
            skinContext.getViewManager().dismissHandwriteHelper();
        }

        BoardManager.dismissBoard();
        BoardManager.dismissHandwritePopup();
        VoiceInputController.getInstance(skinContext).dismissPopup();

        // set new state parameters
        inputMode2 = inputType;
        int imeMode = toKeyboardType(inputType);
        imSession = skinCallback.getEngineFor(imeMode, 8);

        // refresh engine option
        if (imSession != null) {
            if (editorInfo != null) {
                // URI editors get option bit 0x1000000 on modes 26 and 14; other editors clear it
                // on 14. Extended bit 4 is cleared in both cases.
                if ((editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) == EditorInfo.TYPE_TEXT_VARIATION_URI) {
                    if (inputType == 26 || inputType == 14) {
                        IMOption imeOption = imSession.getOption();
                        imeOption.mFlag |= 0x1000000L;
                        imeOption.mFlagEx &= ~4L;
                        imSession.setOption(imeOption);
                    }
                } else if (inputType == 14) {
                    IMOption imeOption = imSession.getOption();
                    imeOption.mFlag &= ~0x1000000L;
                    imeOption.mFlagEx &= ~4L;
                    imSession.setOption(imeOption);
                }
            } else {
                if (inputType == 26) {
                    IMOption imeOption = imSession.getOption();
                    imeOption.mFlag |= 0x1000000L;
                    imeOption.mFlagEx &= ~4L;
                    imSession.setOption(imeOption);
                } else if (inputType == 14) {
                    IMOption imeOption = imSession.getOption();
                    imeOption.mFlag &= ~0x1000000L;
                    imeOption.mFlagEx &= ~4L;
                    imSession.setOption(imeOption);
                }
            }
        } else {
            imSession = null;
        }

        // update input Callback State according to new mode.
        currentState = new KeyboardPanel(skinContext);
        currentState.getState().extFlags = composer.getCandidateCount() | 8;
        currentState.getState().keyboardMode = inputType;

        // initialize candidate view
        if (candidatePanel != null) {
            candidatePanel.detach();
            candidatePanel.resetCandidatesAll();
        }
        candidatePanel =
                skinConfig.createCandidatePanel(currentState.getState(), 0, currentState.getFlags());
        if (candidatePanel != null) {
            candidatePanel.resetCandidatesAll();
            candidatePanel
                    .handleEvent(0, 501, candTypeFor(1), 0);
            skinContext.getViewManager().setCandidate(candidatePanel);
            candidatePanel.setEditorInfo(editorInfo);
        }

        if (secondaryCand != null) {
            secondaryCand.resetCandidatesAll();
        }
        secondaryCand =
                skinConfig.createCandidatePanel(currentState.getState(), 1, currentState.getFlags());
        if (secondaryCand != null) {
            secondaryCand.resetCandidatesAll();
            secondaryCand
                    .handleEvent(0, 501, candTypeFor(1), 0);
        }
        skinContext.getViewManager().onResume();
        skinContext.getViewManager().hideBalloon();

        // clear preedit strings.
        if (candidateView.getHandler() != null) {
            candidateView.getHandler().onEvent("", 0L, 0L);
        }
        // notify skin manager
        skinContext.getViewManager().onStart();
        skinContext.getViewManager().hideBalloon();
        handleCtrlMessage(1014, 100, 0);

        // update status bar icon
        updateKeyboardIcon(inputType);

        // persistent data and notice
        recordKeyboardUse(inputType, 8);

        if (!silent && inputType == 5) {
            Toast
                    .makeText(skinContext.getContext(), com.tencent.qqpinyin.R.string.switch_keyboard_stroke_message,
                            200).show();
        }
        // this notify will be delivered to layout panel, and it will switch
        // layout view according to this changes.
        skinContext.getLayoutManager().addSlot(currentState);
        skinContext.getToolbar().refresh();

        skinContext.getKeyTimer().reset();

    }


    // make a candidate category with given raw string type
    private int candTypeFor(int t) {
        // Engine states 2 and 10 give 2, state 1 gives 1 (or 4 with a phrase flag on the first
        // candidate), and anything else gives 4.
        int type = 0;
        if (t == 2 || t == 10) {
            type = 2;
        } else if (t == 1) {
            type = hasPhraseFlag() ? 4 : 1;
        } else {
            type = 4;
        }
        return type;
    }


    // maps a keyboard mode to the engine mode requested from the input context
    private static int toKeyboardType(int mode) {
        // Example: 2 gives 3; 26 and 1002 give 14; 34 gives 30; 32 stays 32; an unlisted mode such
        // as 1 gives 0.
        switch (mode) {
            case 0:
            case 6:
            case 7:
            case 8:
            case 9:
            case 32:
                break;
            case 2:
                mode = 3;
                break;
            case 4:
                mode = 4;
                break;
            case 5:
                mode = 5;
                break;
            case 10:
                mode = 10;
                break;
            case 11:
                mode = 11;
                break;
            case 12:
                mode = 12;
                break;
            case 14:
            case 26:
            case 1002:
                mode = 14;
                break;
            case 30:
            case 34:
                mode = 30;
                break;
            case 31:
                mode = 31;
                break;
            default:
                mode = 0;
                break;
        }
        return mode;
    }


    /**
     * judge whether given mode is "TEXT / LATIN" keyboard.
     * 
     * @param candMode the keyboard mode to check
     * @return true if the keyboard usage is worth recording
     */
    private static boolean isTextKeyboard(int candMode) {
        // Modes 2, 4, 5, 14, 30, 31 and 34 count; they clear the state stack on a switch and are
        // the only modes recordKeyboardUse stores.
        switch (candMode) {
            default:
                return false;

            case 2:
            case 4:
            case 5:
            case 14:
            case 30:
            case 31:
            case 34:
                break;
        }
        return true;
    }


    // update status bar icon
    private void updateKeyboardIcon(int mode2) {
        // The chosen drawable id is passed to setSelectionEnd; unlisted modes keep the default
        // icon.
        int id = com.tencent.qqpinyin.R.drawable.syb_icon;
        Composer h = skinContext.getRenderContext();
        switch (mode2) {
            case 2:
                id = com.tencent.qqpinyin.R.drawable.py_icon;
                break;
            case 4:
                id = com.tencent.qqpinyin.R.drawable.wb_icon;
                break;
            case 5:
                id = com.tencent.qqpinyin.R.drawable.bh_icon;
                break;
            case 12:
                id = com.tencent.qqpinyin.R.drawable.num_icon;
                break;
            case 14:
                id = com.tencent.qqpinyin.R.drawable.en_icon;
                break;
            case 31:
                id = com.tencent.qqpinyin.R.drawable.shuang_icon;
                break;

            default:
                break;
        }
        h.setSelectionEnd(id);

    }


    private void hideImeStatusIcon() {
        skinContext.getRenderContext().getInputService().hideStatusIcon();

    }


    /**
     * Resets the input state and hides the input views and the dialog.
     */
    public final void release() {
        // clear buffered variables
        resetComposition();
        // Clears balloons, the candidate popup and key repeat, and drops a showing dialog; the
        // back key path calls this.
        skinContext.getViewManager().hideBalloon();
        skinContext.getViewManager().resetCandidatePopup();
        skinContext.getBalloonManager().resetBalloon();

        if (imeHelper != null) {
            imeHelper.cancel();
            imeHelper.setListener(null);
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }


    /**
     * Finishes the composition and clears the candidates while the calculator is enabled.
     */
    private void processPendingRequest() {
        // Only acts while the calculator is enabled.
        if (Calculator.getInstance().isEnabled()) {
            resetComposition();
            candidatePanel.resetCandidatesAll();
        }
    }

    /**
     * Clears the composition view when it shows text, the cloud list, popups and a non-empty main
     * bar. It then resets the engine and state, sends 504 with 4 to the panel, and clears temp
     * mode, composing and pendingReset.
     */
    private void resetComposition() {
        if (candidateView != null && candidateView.getHandler() != null) {
            String tmpStr = null;
            tmpStr = candidateView.getHandler().getTag();
            if (tmpStr != null && tmpStr.length() > 0)
                candidateView.getHandler().onEvent("", 0L, 0L);

            if (skinContext.getCloudCandidates() != null)
                skinContext.getCloudCandidates().clear();
        }

        if (skinContext != null && skinContext.getViewManager() != null) {
            skinContext.getViewManager().hideSuggestAndCloudPopup();
            if (candidatePanel != null && candidatePanel.getCandCount() > 0) {
                candidatePanel.resetCandidatesAll();
                final int type = candidatePanel.getCandType();
                if (type == 0) {
                    skinContext.getViewManager().setCandidate(candidatePanel);
                } else if (type == 4) {
                    skinContext.getViewManager().onResume();
                }
                if (candViewSub != null) {
                    if (currentState != null) {
                        final IQSCtrl top = currentState
                                .findChildByName("keyboard_top_line");
                        final IQSCtrl bottom = currentState
                                .findChildByName("keyboard_bottom_line");
                        skinContext.getViewManager().setCandidatePair(candViewSub, top, bottom);
                    }
                }
            }
        }

        if (imSession != null) {
            imProxy.resetHWCommit();
            imSession.reset();

            // update input views
            updateInputState();
        }

        if (currentState != null) {
            currentState.handleEvent(0, 504, 4, 0);
        }

        if (candidatesEnabled) {
            setTempHwMode(false);
        }

        if (composing) {
            composing = false;
        }

        if (pendingReset) {
            pendingReset = false;
        }
    }


    /**
     * Dismisses the pending popup control, if any.
     */
    public final void dismissPending() {
        // Sends event 1021 to a pending popup once, then drops it.
        if (msgTarget != null) {
            msgTarget.dispatchEvent(0, 1021, 0, null);
            msgTarget = null;
        }
    }


    /**
     * Stores the last used keyboard in the settings.
     * 
     * @param inputType keyboard mode
     * @param flags the engine flags the keyboard was switched with
     */
    private void recordKeyboardUse(int inputType, int flags) {
        // Example: (14, 8) stores last mode 14, (14, 2) stores kind 2 and (2, 1) stores kind 1;
        // modes 26 and 1002 store nothing.
        if (isTextKeyboard(inputType) && inputType != 1002
                && inputType != 26) {
            if (flags != 8 && flags != 4) {
                if (inputType == 14) {
                    settings.setLastKeyboardKind(2);
                } else {
                    settings.setLastKeyboardKind(1);
                }
            } else {
                settings.setLastKeyboardMode(inputType);
            }
        }

    }


    /**
     * Reacts to a cursor move in the editor while English input is active.
     * 
     * @param offset the distance the cursor moved
     */
    public final void onCursorMoved(int offset) {
        // On English panels with flag bit 2 (not after "@") and panel 26, while no repeat runs and
        // no symbol view shows, forward moves first use up queued commit lengths. A backward move
        // equal to keyRepeatCount is expected; any other move resets the composition.
        boolean afterAt = lastCommit.length() > 0
                ? lastCommit.substring(lastCommit.length() - 1, lastCommit.length()).equals("@")
                : false;
        if (currentState != null
                && (currentState.getState() == 14 && (currentState.getFlags() & 2) != 0 && !afterAt
                        || currentState.getState() == 26)
                && !imeHelper.isRunning() && !skinContext.getViewManager().isSymbolShowing()) {
            if (offset > 0) {
                if (pendingKeys.size() > 0) {
                    pendingKeys.poll().intValue();
                } else if (InputEditorUtil.getKeyboardType(editorInfo, skinContext) != 1 && !candidatesEnabled
                        && !skinContext.getTouchHandler().isShowing()) {
                    resetComposition();
                }
                keyRepeatCount = 0;
            } else if (-offset != keyRepeatCount) {
                resetComposition();
            } else {
                keyRepeatCount = 0;
            }
            retryCount = 0;
        }
        if (currentState != null && (currentState.getState() == 30 || currentState.getState() == 34)
                && this.lastCommitSize > 0) {
            int size = this.lastCommitSize;
        }
        updateInputMode();
    }


    /**
     * Requests cloud candidates for the current composition when the candidate bar allows it.
     */
    public final void requestCloudCandidates() {
        // Builds a cloud candidate request from the top five engine candidates on pinyin panels 2
        // and 31, when cloud pinyin is on and the candidate mode allows it. The stream query
        // returns early; otherwise an expression or alternative hint query may run. Every refusal
        // dismisses the cloud popup and cancels the task.
        CloudTipView.STATE state = skinContext.getCloudCandidates().getState();
        if (!skinContext.getViewManager().isSuggestShown() || !busy || state == CloudTipView.STATE.EXP
                || state == CloudTipView.STATE.ALTERNATIVE || state == CloudTipView.STATE.CANDPICTURE) {
            // Pinyin mode means a type 0 or 4 main bar on panel 2 or 31.
            boolean pinyinMode = (candidatePanel.getCandType() == 0 || candidatePanel.getCandType() == 4)
                    && currentState != null && (currentState.getState() == 2 || currentState.getState() == 31);
            CloudCandManager cloudManager = skinContext.getCloudCandidates();
            cloudManager.hideTip();
            cloudManager.showTip(null, false);
            cloudManager.setStarWord(false);
            // A running "more candidates" request is cancelled by its tag before a new one starts.
            if (RequestManager.getInstance()
                    .hasTag("http://config.example/input/android/exp/candidateMore?q=")) {
                RequestManager.getInstance()
                        .cancelByTagAndInterrupt("http://config.example/input/android/exp/candidateMore?q=", true);
            }
            if (imSession != null && imAdapter != null && currentState != null && pinyinMode
                    && settings.getUseCloudPinyin()) {
                IMContext context = imSession.getContext();
                short tempMode = context.GetInfoContext().mTempMode;
                // Cloud candidates need both candidate mode bits 1 and 2, a visible composition
                // view, and temp mode other than 2 and 4.
                boolean cloudCandMode = (context.GetInfoContext().mCandMode & 2L) != 0L
                        && (context.GetInfoContext().mCandMode & 1L) != 0L;
                if (!candidateView.getHandler().isHidden() && tempMode != 2 && tempMode != 4
                        && cloudCandMode) {
                    cloudManager.setDigitInput(false);
                    // A digits-only composition on panel 2 with flag bit 2 sets digit input and
                    // requests nothing.
                    if ((currentState.getFlags() & 2) != 0 && currentState.getState() == 2
                            && ChineseUtil.isDigitsOnly(context.GetComp().mCompBuffer)) {
                        cloudManager.setDigitInput(true);
                        cancelCloudTask();
                    } else {
                        cloudManager.prepareRequest();
                        new IMCandItem();
                        // The top five candidates are stripped of mispronunciation tips before
                        // they go to the query.
                        String raw0 = imAdapter.getCandidatesInfo().getItem(0).toString();
                        String cand0 = imAdapter.removeMispronounceTips(raw0);
                        String raw1 = imAdapter.getCandidatesInfo().getItem(1).toString();
                        String cand1 = imAdapter.removeMispronounceTips(raw1);
                        String raw2 = imAdapter.getCandidatesInfo().getItem(2).toString();
                        String cand2 = imAdapter.removeMispronounceTips(raw2);
                        String raw3 = imAdapter.getCandidatesInfo().getItem(3).toString();
                        String cand3 = imAdapter.removeMispronounceTips(raw3);
                        String raw4 = imAdapter.getCandidatesInfo().getItem(4).toString();
                        String cand4 = imAdapter.removeMispronounceTips(raw4);
                        String query = cloudManager.buildQuery(context.GetComp().mKeyBuffer);
                        String lastQuery = cloudManager.getLastQuery();
                        cloudManager.setRequestPending(query != null && (cand0.length() > 1 || lastQuery != null));
                        // The star word is handled only when nothing is fixed and the editor
                        // belongs to one specific package; otherwise it is treated as a normal
                        // word.
                        boolean starWord = cand0.equals("\u661f\u661f");
                        if (starWord) {
                            int fixedCount = IMAdaptSogou.getInstance().getComposer().getFixedCount();
                            EditorInfo info = ExpressionInputController.getEditorInfo();
                            String packageName = info == null ? "" : info.packageName;
                            if (fixedCount <= 0 && "com.tencent.mm".equals(packageName)) {
                                cloudManager.setStarWord(true);
                            } else {
                                starWord = false;
                            }
                        }
                        if (!starWord) {
                            long candMode = imSession.getContext().GetInfoContext().mCandMode;
                            boolean streamReady;
                            // Freedom mode uses the freedom stream. No segments, nothing fixed and
                            // not busy use the normal stream with stream mode on; other cases fall
                            // back to the freedom stream.
                            if (cloudManager.isCloudEnabled() && (2L & candMode) != 0L && (candMode & 1L) != 0L) {
                                if (cloudManager.isFreedomMode()) {
                                    streamReady = imProxy.getFreedomCloudStream();
                                    cloudManager.setStreamMode(false);
                                } else if (imAdapter.getComposer().getSegmentCount() <= 0
                                        && imAdapter.getComposer().getFixedCount() <= 0 && !busy) {
                                    streamReady = imProxy.getCloudStream();
                                    cloudManager.setStreamMode(true);
                                } else {
                                    streamReady = imProxy.getFreedomCloudStream();
                                    cloudManager.setStreamMode(false);
                                }
                            } else {
                                streamReady = false;
                            }
                            if (streamReady) {
                                if (pendingTask == null) {
                                    pendingTask = new CloudCandController(composer.getInputService(), skinContext);
                                }
                                pendingTask.stop();
                                pendingTask.startQuery(query, candidatePanel, cand0, cand1, cand2, cand3, cand4,
                                        false, false, cloudEnabled);
                                return;
                            }
                        }
                        // Without a stream, a hint query runs only when cloudEnabled is set,
                        // freedom mode is off and busy is false, and an expression keyword or
                        // alternative result applies.
                        boolean freedomMode = cloudManager.isFreedomMode();
                        boolean expressionHint = SettingsManager.getInstance().isExpressionHintEnabled();
                        boolean restricted = skinContext.getRenderContext().isComposing();
                        boolean showExpression;
                        if (EmojiCache.isKeyword(cand0) && expressionHint && !restricted) {
                            showExpression = true;
                        } else {
                            showExpression = false;
                        }
                        boolean showAlternative;
                        if (!starWord && !imProxy.getCloudAlternativeResult()) {
                            showAlternative = false;
                        } else {
                            showAlternative = true;
                        }
                        cloudManager.setRequestPending(showExpression || showAlternative);
                        cloudManager.hideTip();
                        if (cloudEnabled && !freedomMode && (showExpression || showAlternative) && !busy) {
                            if (pendingTask == null) {
                                pendingTask = new CloudCandController(composer.getInputService(), skinContext);
                            }
                            pendingTask.startQuery(query, candidatePanel, cand0, cand1, cand2, cand3, cand4,
                                    showExpression, showAlternative, cloudEnabled);
                        } else {
                            skinContext.getViewManager().dismissCloudPopup();
                            cancelCloudTask();
                        }
                    }
                } else {
                    skinContext.getViewManager().dismissCloudPopup();
                    cancelCloudTask();
                }
            } else {
                skinContext.getViewManager().dismissCloudPopup();
                cancelCloudTask();
            }
        }
    }


    /**
     * Stops and clears the task and its retry timer, then clears the shared busy and pending flags
     * even when there is no task.
     */
    private void cancelCloudTask() {
        if (pendingTask != null) {
            pendingTask.stop();
            pendingTask.clear();
            if (pendingTask.retryTimer != null) {
                pendingTask.retryTimer.cancel();
            }
        }
        CloudQueryTask.cloudBusy = false;
        CloudQueryTask.cloudPending = false;
    }


    // plays the key sound matching the pressed control
    private void playCtrlSound(IQSCtrl ctrl) {
        // Sound ids: backspace 7, space 6, enter 8, every other key 5; with a sound skin enabled,
        // the control's sound tag picks the file.
        int keyId = ctrl.getAttribute(1);
        String keyName = skinContext.getCtrlManager().getKeyMapper().getStringValue(keyId);
        if (skinContext.getSkinManager() != null) {
            SoundSkinManager soundSkin = SoundSkinManager.getInstance(composer.getInputService());
            boolean customSound = soundSkin.isEnabled();
            String soundFile = null;
            if (customSound) {
                soundFile = soundSkin.getSoundFile(((QSAbstractCtrl) ctrl).getSoundTag());
            }
            if (keyName.equals("\\key_backspace")) {
                skinContext.getSkinManager().playKeySound(keyName, 7, customSound, soundFile);
            } else if (keyName.equals("\\key_space")) {
                skinContext.getSkinManager().playKeySound(keyName, 6, customSound, soundFile);
            } else if (keyName.equals("\\key_enter")) {
                skinContext.getSkinManager().playKeySound(keyName, 8, customSound, soundFile);
            } else {
                skinContext.getSkinManager().playKeySound(keyName, 5, customSound, soundFile);
            }
        }
    }


    // hands the input to the worker thread and replays events queued during handwriting
    private int processInput(int inputType, Object arg) {
        // Like handleEvent, but a refresh wakes the worker thread with the new payload, starting
        // it the first time. After handwriting result event 3, queued messages are replayed.
        Pair<Boolean, Boolean> result = dispatchEvent(inputType, arg);
        if (result.second.booleanValue()) {
            if (pendingTask != null) {
                pendingTask.searching = false;
            }
            updateInputState();
            loopTask.setPayload(arg);
            if (workerThread.isAlive()) {
                loopTask.cancel();
                synchronized (lock) {
                    lock.notifyAll();
                }
            } else {
                workerThread.start();
            }
        }
        if (currentState.getState() == 30 && !clientSession.isBusy() && inputType == 3
                && pendingMessages.size() != 0) {
            while (true) {
                PendingEvent event = pendingMessages.poll();
                if (event == null) {
                    break;
                }
                if (event.code == 1013 && ((Integer) event.arg1).intValue() == 13) {
                    handleCtrlMessage(event.code, Integer.valueOf(12), event.arg2);
                    continue;
                }
                handleCtrlMessage(event.code, event.arg1, event.arg2);
            }
            pendingMessages.clear();
        }
        return result.first.booleanValue() ? 1 : 0;
    }


    /**
     * Re-lays out the input views for the given layout level.
     * 
     * @param layout the layout level for adjustment
     */
    public final void getViews(int layout) {
        // Applies the keyboard width with the chosen level, then resets views, clears the board
        // cache and reloads the panels.
        platform.applyLayout(skinContext.getViewManager().getKeyboardView().getWidth(), layout);
        skinContext.getViewManager().resetAllViews();
        BoardManager.clearCache();
        skinContext.getPanelController().reload();
    }


    /**
     * True when the first candidate's phrase info has bit 0x10.
     */
    private boolean hasPhraseFlag() {
        boolean hasPhrase = false;
        if (candidatePanel != null && candidatePanel.candItems.size() > 0) {
            if ((candidatePanel.candItems.get(0).mPhraseInfo & 0x10L) != 0L) {
                hasPhrase = true;
            }
        }
        return hasPhrase;
    }


    /**
     * Releases the pinyin lock of the wubi keyboard and resets the mixed English input.
     */
    private void resetLockedInput() {
        // Releases the pinyin lock on panel 4 first, then always resets the mixed English state.
        if (imAdapter.getlPinyinLockState() && currentState.getState() == 4) {
            updateFlags(16, false);
            imAdapter.resetForWubi();
        }
        imAdapter.resetForEngMixedInput();
    }


    /**
     * input rules that switch to a symbol mode, subject to some status checks.
     */
    private void switchToSymbolMode() {
        // Only with auto-symbol on and nothing composing: drops emoji state, lets the adapter
        // handle "@", and refreshes the main bar.
        if (settings.isAutoSymbolEnabled() && !composer.isComposing()) {
            candidatePanel.setEmojiPending(false, null);
            candidatePanel.setEmojiSelected(false);
            imAdapter.handleSymbolNum("@", true);
            updateInputState();
            refreshViews(1);
            applyUpdateFlags(1);
        }
    }


    /**
     * Switches the temporary handwriting mode of the engine and the views.
     * 
     * @param enabled true to enable the temporary handwriting mode
     */
    private void setTempHwMode(boolean enabled) {
        // The adapter is told only on a change; the proxy and render context get the value every
        // time.
        if (this.candidatesEnabled != enabled) {
            imAdapter.setTempHwIMEMode(enabled);
        }
        this.candidatesEnabled = enabled;
        imProxy.setTempHWInputing(enabled);
        skinContext.getRenderContext().setShowing(enabled);
    }


    /**
     * notify the logic of input method that a text key is inputting, so that the composition and
     * the predictions are cleared.
     * 
     * @param textKeyText text on the text input key
     */
    private void resetOnTextKey(String textKeyText) {
        // Clear, enter, backspace and space keep the composition; any other key ends composing and
        // temp mode, refreshes, applies everything and resets.
        if (!"\\key_clear".equals(textKeyText) && !"\\key_enter".equals(textKeyText)
                && !"\\key_backspace".equals(textKeyText) && !"\\key_space".equals(textKeyText)) {
            composing = false;
            if (candidatesEnabled) {
                setTempHwMode(false);
            }
            refreshViews(255);
            applyUpdateFlags(255);
            resetComposition();
            applyUpdateFlags(1);
        }
    }


    // returns true if the archive holds two entries with the same name
    static Boolean hasDuplicateZipEntry(String zipPath) {
        // Reads the archive entry by entry and stops at the first name already seen;
        // LinkedHashMap.put returns the earlier entry. Any exception leaves the current result, so
        // an unreadable file gives false.
        Boolean hasDuplication = false;
        LinkedHashMap<String, ZipEntry> map = new LinkedHashMap<String, ZipEntry>();
        try {
            FileInputStream fiz = new FileInputStream(zipPath);
            BufferedInputStream bis = new BufferedInputStream(fiz);
            ZipInputStream zis = new ZipInputStream(bis);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                ZipEntry old = map.put(entry.getName(), entry);
                if (old != null) {
                    hasDuplication = true;
                    break;
                }
                // close the input stream of current entry
                zis.closeEntry();
            }
            // close the whole input stream
            zis.close();
            // close the file stream
            fiz.close();
        } catch (Exception e) {
            ;
        }

        return hasDuplication;
    }
}

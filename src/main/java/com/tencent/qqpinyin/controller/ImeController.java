package com.tencent.qqpinyin.controller;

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
import android.support.v4.util.Pair;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.anim.AnimEvent;
import com.tencent.qqpinyin.calculator.Calculator;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.client.KeyboardHeightSlider;
import com.tencent.qqpinyin.client.KeyboardHeightSlider.AdjustListener;
import com.tencent.qqpinyin.client.SkinKeyboardView;
import com.tencent.qqpinyin.client.SwipeNavigator;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.data.ImeSetup;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.easter2.EasterManager;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.log.DiagnosticHelper;
import com.tencent.qqpinyin.crash.DebugLogger;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMInfoContext;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.KeyLayoutSize;
import com.tencent.qqpinyin.settings.Settings;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.loader.KeyboardUtils;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView;
import com.tencent.qqpinyin.skin.ctrl.AbstractCtrl;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.MultiButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SkinCtrlView;
import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.BalloonHost;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.PreferenceStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.keyboard.KeyboardPanel;
import com.tencent.qqpinyin.skin.keyboard.KeyboardManager;
import com.tencent.qqpinyin.skin.platform.DefaultInputController;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.transform.sound.SoundManager;
import com.tencent.qqpinyin.source.CandidateList;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.task.CloudRequestTask;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.SoundPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.ChineseUtil;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.TimeLogger;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoicePanelManager;
import com.tencent.qqpinyin.widget.QAlertDialog;
import com.tencent.qqpinyin.widget.keyboard_actionbar.PrivacyDialogs;
import org.greenrobot.eventbus.EventBus;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Switches keyboard panels, keeps a stack of the panels shown, and sets engine options for the
 * active panel type and flags.
 *
 * Routes skin control key presses to the input engine, the candidate view and keyboard switching,
 * and logs pingback events along the way.
 *
 * Routes hardware key events into the input engine and candidate bar. The methods return true when
 * the key was consumed and false when it should go on to the editor or the system.
 *
 * Routes keyboard, candidate and input-mode events between the skin panels, the candidate views
 * and the input engine.
 */
public class ImeController implements ControlCallback{
    private ControlProvider controlProvider;
    private SkinPanelHost candFactory;
    private ImeSession inputSession;
    private IMProxy imProxy;
    private IMContext imContext;
    private IMAdaptSogou imAdapter;
    private IQSCtrl currentCtrl;
    private VoiceResultHandler handWriteListener;
    private Queue<Integer> keyQueue;
    private CandidateController auxCandidates;
    private CandidateController candidateView;
    private CandidateController candidateViewN;
    private ImeSessionHolder skinListener;
    private int inputFlags;
    private int inputOptions;
    private EditorInfo editorInfo;
    private DiagnosticHelper imeLog;
    private int inputMode;
    private SettingsManager settings;
    public ImeSkinController platform;
    private HwModeIndicator hwModeIndicator;
    ActionCallback currentTask;
    ElapsedTimer helperWindow;
    AlertDialog alertDialog;
    private int inputType;
    /*** Skin Related ***/
    public SkinComponents host;
    private InputController composer;
    private PanelManager layoutFactory;
    private int commitCount = 0;
    private String lastCommitText = "";
    private boolean firstCommit = true;
    private CloudCandTask cloudTask = null;
    private boolean cloudPending = false;
    private int cursorOffset = 0;
    private boolean selecting = false;
    private boolean selectionChanged = false;
    /**
     * Panels in the order they were shown, most recent on top; no two entries share a panel type
     * and low flag byte.
     */
    private Stack<SkinPanelBase> keyboardStack = new Stack<SkinPanelBase>();
    private boolean dirty = true;

    private ProgressDialog progressDialog = null;

    private PanelCtrl popupCtrl = null;

    private PanelCtrl keyboardCtrl = null;

    private IQSCtrl activeCtrl = null;
    private boolean allowSwitch = true;
    private boolean longPressTriggered = false;
    private boolean adjustingKeyboard = false;
    private boolean canShowCandidates = true;
    private boolean enableSwipe = true;
    private boolean enabled = true;
    //安装包中是否有重复条目
    private boolean packageChecked = false;
    private final String[] trailingPunctuations = {",", ".", "?", "!", ":", ";", ")", "}", "]"};
    private final String[] connectorSymbols = {"-", "_", "/", "\\", "@"};
    final String space;
    final int firstType;
    final int secondType;
    final int thirdType;
    private boolean pendingSwitch;
    boolean handwriteActive;
    NumberPadCtrl numberPadCtrl;

    private CountDownTimer adjustTimer;
    private boolean suspended;
    Queue<PendingEvent> pendingEvents;
    private IQSCtrl pressedCtrl;
    private Handler animHandler;
    private IQSCtrl lastCtrl;
    boolean pendingCommit;
    boolean commitBlocked;

    private CharSequence composingChars;
    private int inputLimit;
    private boolean firstInput;

    private Handler delayHandler;
    boolean panelSwitched;
    private boolean panelLocked;
    boolean panelVisible;
    Runnable showCandidatesRunnable;
    private boolean showPending;
    private int lastX;
    private int lastY;
    final int stepSize;

    private Handler mainHandler;
    //线程同步锁
    private byte[] lockBytes;
    //处理键盘消息的线程任务
    private MessageLoopTask loopTask;
    //线程
    private Thread loopThread;
    private boolean loopStarted;
    private boolean loopPaused;
    private boolean loopStopped;

    private ControlProvider composition;
    private SkinPanelBase inputState;
    private CandidateController auxCadidateView;
    private int inputMode2;
    private String composingText = "";
    private boolean autoCommit2 = true;
    private CloudCandTask pendingTask = null;
    private int commitDelta = 0;
    private boolean committing = false;
    private PanelCtrl popupY = null;
    private PanelCtrl emojiPanel = null;
    private boolean ready = false;
    private final String[] commaSymbols = {",", ".", "?", "!", ":", ";", ")", "}", "]"};
    boolean flagI;
    private boolean autoSpaceOpen;
    Queue<PendingEvent> eventQueue;
    private IQSCtrl activeCtrl2;
    boolean busy;
    private boolean flagAu;
    private boolean composingActive;
    private boolean candidateActive;
    private boolean cloudEnabled;
    private Handler handler;
    private static final int LOOP_MSG = 1;
    private static final int MSG_POPUP = 0;
    private static final int POPUP_DELAY = 1500;
    /**
     * Symbols in this table replace an auto space without adding one after.
     */
    private final String[] symbolSeparators = new String[]{"-", "_", "/", "\\", "@"};

    private static final int P_COMMA = 1;
    private static final int P_SEPARATOR = 2;
    private static final int P_OTHER = 3;
    boolean ignoreNextShift;

    private boolean delayedPending;
    private boolean autoCommit=true;
    boolean candidatesShown=false;
    private boolean backspaceSuppressed = true;;

    private Queue<Integer> pendingKeys;

    private final String[] separatorSymbols = {"-", "_", "/", "\\", "@"};

    private int maxLength;

    private boolean keyboardSwitched;

    boolean expandMode;
    private CandidateController punctuationCandidate;
    private ImeSessionHolder engine;
    private int displayFlags;
    AlertDialog dialog;
    private PanelManager panelManager;
    private boolean started = false;
    boolean waiting;
    boolean extractViewShown;
    private CandidateController extraCandidates;
    private int lastOrientation;
    private DebugLogger logRecorder;
    private int lastKeyCode;
    private String lastInput = "";
    private int retryCount = 0;
    private boolean keyboardShown = false;
    private boolean inputViewShown = false;
    private boolean firstShow = true;
    private IQSCtrl focusedCtrl = null;
    private boolean switching = false;
    private boolean restarting = false;
    private boolean notifyEnabled = true;
    private boolean autoShow = true;
    private boolean composing;
    boolean modeChanged;
    boolean wordExpand;


    private int backCount = 0;
    private boolean keyboardVisible;

    Runnable hideCandidateTask;
    private int lastCommitShift;
    private int lastCommitLen;
    private boolean cloudEnabled2 = true;
    private int currentMode;

    /**
     * An event code with two untyped payloads; readers must know which types each code carries.
     */
    class PendingEvent{
        public PendingEvent(int code, Object arg1, Object arg2){
            this.code = code;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
        int code;
        Object arg1;
        Object arg2;
    }

    private class ScaleListener implements KeyboardHeightSlider.AdjustListener{
        /**
         * This initializer runs at construction, so host must be set (init called) first, and its
         * client must be a CandidateInputController or the cast throws. The client is captured
         * once.
         */
        private CandidateInputController client = (CandidateInputController) host.getAnimator();

        public ScaleListener(){}

        @Override
        public void onDragEnd() {
            // The panel is refreshed before its size is read, so the stored size matches the final
            // drag position.
            client.showKeyboardHeightSlider();
            int newKeyboardWidth = client.getFloatingPanel().getWidth();
            int newKeyboardHeight = client.getFloatingPanel().getKeyboardHeight();
            // The scale-table index is stored one-based: index 0 is saved as 1 and index 3 as 4.
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(newKeyboardWidth, newKeyboardHeight);
        }

        @Override
        public void onDragUpdate() {
            // Only the view follows the drag; nothing is saved until onDragEnd or onReset.
            client.showKeyboardHeightSlider();

        }

        @Override
        public void onTouchUp() {
            client.dismissKeyboardHeightSlider();

            handleCommand(5102);
        }

        @Override
        public void onReset() {
            // This does the same refresh and save as onDragEnd and the same hide and command as
            // onTouchUp.
            client.showKeyboardHeightSlider();
            client.dismissKeyboardHeightSlider();
            int newKeyboardWidth = client.getFloatingPanel().getWidth();
            int newKeyboardHeight = client.getFloatingPanel().getKeyboardHeight();
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(newKeyboardWidth, newKeyboardHeight);
            handleCommand(5102);
        }

        @Override
        public void onDragStart() {
        }
    }

    class MessageLoopTask extends BaseTask {

        Handler loopHandler;
        Object payload;
        ImeController controller;

        protected MessageLoopTask() {
            super(null, null);
        }

        public void setPayload(Object pl) {
            this.payload = pl;
        }

        // Posts the payload, then waits on the controller's lock until woken again.
        @Override
        public void run() {
            try {
                while (true) {
                    controller.updateCandidateStyle(255);

                    Message msg = loopHandler.obtainMessage();
                    msg.what = 0x1;
                    msg.obj = payload;
                    dispatchMessage(msg);
                    // The loop ends only on interrupt. controller, loopHandler and
                    // controller.lockBytes must be set before the thread runs: lockBytes starts
                    // null, and synchronizing on null throws NullPointerException. Each wake needs
                    // a notify on this same object, made while holding its monitor, and every wake
                    // sends one more message.
                    synchronized (controller.lockBytes) {
                        controller.lockBytes.wait();
                        // handler is set only after the first wait returns, so the first pass runs
                        // before this assignment.
                        handler = loopHandler;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

    }

    class PackageCheckTask implements Runnable {
        @Override
        public void run() {
            // OR-assignment: once a check reports true, later runs cannot clear it. The task reads
            // host when it runs, so host must be non-null by then.
            packageChecked |= checkZipDuplicateEntries(host.getInputController().getInputService().getPackageResourcePath());
        }

    }

    public ImeController() {
        space = " ";
        firstType = 1;
        secondType = 2;
        thirdType = 3;
        pendingSwitch = false;
        handwriteActive = false;
        numberPadCtrl = null;
        adjustTimer = null;
        suspended = false;
        eventQueue = new LinkedList<>();
        pressedCtrl = null;
        // The no-argument Handler binds to the Looper of the constructing thread, so this object
        // must be built on a thread that has one.
        animHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The static flag is set before the event is posted, so subscribers already see
                // it.
                SkinKeyboardView.animEnabled = true;
                EventBus.getDefault().post(new AnimEvent());
                super.handleMessage(message);
            }
        };
        lastCtrl = null;
        pendingCommit = false;
        commitBlocked = false;
        composingChars = "";
        inputLimit = 16;
        firstInput = true;
        // Any message on this handler triggers handleShift, whatever its content.
        delayHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                ImeController.this.handleShift();
                super.handleMessage(message);
            }
        };
        panelSwitched = false;
        panelLocked = false;
        panelVisible = false;
        showCandidatesRunnable = new Runnable() {
            @Override
            public void run() {
                // There is no retry limit: this reposts every 200 ms until backspaceSuppressed is
                // true. delayedPending stays true until the aux candidates are shown.
                if (ImeController.this.backspaceSuppressed) {
                    ImeController.this.host.getAnimator().showAuxCandidates(ImeController.this.auxCandidates, 0, 0);
                    ImeController.this.delayedPending = false;
                } else {
                    // Retry until candidates may be shown
                    ImeController.this.host.getAnimator().getCandidateView().postDelayed(ImeController.this.showCandidatesRunnable, 200L);
                }
            }
        };
        showPending = false;
        lastX = 0;
        lastY = 0;
        stepSize = 1;
        mainHandler = null;
        lockBytes = null;
        loopTask = null;
        loopThread = null;
        loopStarted = false;
        loopPaused = false;
        loopStopped = false;
    }

    /**
     * init later replaces inputSession with the host's session.
     */
    /**
     * The engine manager is built after this controller, so it is handed on here.
     */
    public void setEngineManager(ImeSessionHolder engineManager) {
        skinListener = engineManager;
    }

    public void setImeSession(ImeSession session) {
        inputSession = session;
        imProxy = IMProxy.GetInstance();
        imAdapter = IMAdaptSogou.getInstance();
    }

    /**
     * With a null host this returns false after only creating pendingKeys and queuing the package
     * check.
     */
    public boolean init(SkinComponents host, ControlCallback callback, IMContext context, int mode, int flags) {
        this.host = host;
        this.imContext = context;
        TaskExecutor.submit(new PackageCheckTask());
        pendingKeys = new LinkedList<>();
        if (this.host != null) {
            composer = this.host.getInputController();
            layoutFactory = this.host.getThemeLoader();
            composition = this.host.getKeyboardState();
            skinListener = this.host.getViewConfig();
            inputMode = mode;
            // Below API 14 the timer always uses 400 ms.
            int timerDuration = 400;
            if (Build.VERSION.SDK_INT >= 14) {
                timerDuration = this.host.getAccessibilityHelper().getDebounceDelay();
            }
            // The timer is built only on the first init, so later calls keep its first duration.
            if (helperWindow == null) {
                helperWindow = new ElapsedTimer(timerDuration, timerDuration, null);
            }
            candFactory = this.host.getSkinInfo();
            settings = SettingsManager.getInstance();
            // Mode 30 (half-screen handwriting) writes on the HwModeIndicator over the keyboard and
            // mode 34 (full-screen) on the handwriting panel. In landscape with the
            // half-handwriting setting on, mode 30 is also set up as 34.
            if (mode == 30 || mode == 34) {
                // Landscape may switch to the half-screen handwriting mode
                if (this.host.getContext().getResources().getConfiguration().orientation == 2
                        && SettingsManager.getInstance().useHalfHandwriteInLandscape()) {
                    initHandwriteMode(34);
                } else {
                    initHandwriteMode(mode);
                }
            }
            this.host.getCloudCandidates().init(this.host);
            imeLog = DiagnosticHelper.getInstance(composer.getInputService());
            // OR-assignment keeps any bits that are already set.
            inputFlags |= 0x10;
            // onStart runs last, after every field above has been assigned.
            onStart();
            return true;
        }
        return false;
    }

    /**
     * Values other than 30 and 34 change nothing. One listener is shared by both modes and created
     * only once.
     */
    private void initHandwriteMode(int mode) {
        if (mode == 30) {
            if (handWriteListener == null) {
                handWriteListener = new VoiceResultHandler(host);
            }
            host.getAnimator().setMode(HWView.MODE_PEN);
            hwModeIndicator = host.getAnimator().getModeIndicator();
            hwModeIndicator.setListener(handWriteListener);
            hwModeIndicator.setParams(host);
        } else if (mode == 34) {
            if (handWriteListener == null) {
                handWriteListener = new VoiceResultHandler(host);
            }
            host.getAnimator().setMode(HWView.MODE_PANEL);
            host.getAnimator().getHandwritePanel().setListener(handWriteListener);
        }
    }

    private void startLongPressTimer() {
        if (adjustTimer == null) {
            // The interval equals the system long-press timeout, so onFinish fires once after one
            // timeout. The timer is created once and reused, and start() restarts it.
            adjustTimer = new CountDownTimer(ViewConfiguration.getLongPressTimeout(), ViewConfiguration.getLongPressTimeout()) {
                @Override
                public void onFinish() {
                    // The popup needs both activeCtrl and currentCtrl, since its position is taken
                    // from currentCtrl. longPressTriggered is set and the log sent even with no
                    // popup.
                    if (ImeController.this.activeCtrl != null) {
                        ImeController.this.host.getAnimator().showBalloon(ImeController.this.inputState.getKeyboardType(), ImeController.this.inputState.getKeyboardMode(), ImeController.this.activeCtrl);
                    }
                    ImeController.this.longPressTriggered = true;
                    boolean switchState = BoardSwitches.defaultSkinActive;
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b211");
                }

                @Override
                public void onTick(long millisUntilFinished) {}
            };
        }
        adjustingKeyboard = true;
        adjustTimer.start();
    }

    private void cancelLongPressTimer() {
        CountDownTimer timer = this.adjustTimer;
        // Cancel only acts while adjustingKeyboard is true. onFinish does not clear the flag, so
        // it stays true after the timer has fired.
        if (timer != null && adjustingKeyboard) {
            timer.cancel();
            adjustingKeyboard = false;
        }
    }


    @Override
    public int handleCallback(int action, Object param1, Object param2) {
        int result = 1;
        if (packageChecked) {
            return 1;
        }
        // While keyboard type 30 is busy, events are queued for later; the recognizer's results
        // (VoiceResultHandler: 6003, 5043, 1014 with code 3) pass, and a result replays the queue.
        boolean hwResult = action == 6003 || action == 5043 || (action == 1014 && Integer.valueOf(3).equals(param1));
        if (inputState != null && hwModeIndicator != null && !hwResult) {
            if (inputState.getKeyboardType() == 30 && hwModeIndicator.isEngineBusy()) {
                eventQueue.add(new PendingEvent(action, param1, param2));
                return 1;
            }
        }
        switch (action) {
            case 1048:
                ToolboardManager.dismissBoard();
                finishComposition();
                host.getAnimator().getToolbar().closeToolboard();
                if (candidateView != null) {
                    candidateView.addTextCandidate((String) param1);
                }
                updateState(1);
                host.getAnimator().setPageIndex(16777216);
                break;

            case 1049:
                clearCandidatesIfShowing();
                break;

            case 1050:
                if (candidateView != null) {
                    try {
                        if (candidateView.getCandGrid().getCtrlCount() <= 0
                                || ((DualButtonCtrl) candidateView.getCandGrid().getCtrl(0)).getCandValue() == CandidateController.calculatorResultId) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                        }
                    } catch (Exception e) {
                    }
                    candidateView.addExpressionPair((String) param1, (String) param2);
                }

                updateState(1);
                Calculator.getInstance().setEnabled(true);
                host.getAnimator().setPageIndex(16777216);
                break;
            case 1051:
                if (candidateView != null) {
                    candidateView.addTipCand((String) param1);
                }

                updateState(1);
                Calculator.getInstance().setEnabled(false);
                host.getAnimator().setPageIndex(16777216);
                break;
            case 1018:
                updateState(((Integer) param1).intValue());
                break;
            case 1019:
                updateCandidateStyle(((Integer) param1).intValue());
                break;
            case 1000: {
                IQSCtrl ctrl = (IQSCtrl) param1;
                int ctrlVal = ctrl.getStateValue(1);
                String key = this.host.getComponentRegistry().getKeyValueStore().getStringAt(ctrlVal);
                short tmpMode = 1;
                if (TextUtils.equals("\\key_quickface", key)) {
                    this.host.getAnimator().hideCandidates();
                }

                if (this.inputSession != null) {
                    tmpMode = this.inputSession.getContext().GetInfoContext().mTempMode;
                }

                if (tmpMode != 2 && (TextUtils.equals("\\switch_previous_chinese", key) || TextUtils.equals("\\method_qwerty_english", key))) {
                    this.activeCtrl = ctrl;
                    if (this.adjustingKeyboard) {
                        this.setAdjusting(false);
                        if (this.candidateActive) {
                            this.setTempHwInputing(false);
                        }

                        this.updateState(255);
                        this.finishComposition();
                    }
                    this.startLongPressTimer();
                }

                cancelRepeat();
                this.committing = false;
                this.currentCtrl = ctrl;
                if (this.host.getSkinResources() != null) {
                    this.host.getSkinResources().clearListeners();
                }

                BalloonHost bv = this.host.getCandidateView();
                bv.showBalloon(this.inputState.getKeyboardType(), this.inputState.getKeyboardMode(), ctrl, this.shouldAutoCapitalize());
                boolean isSwipBorad = (this.inputState.getKeyboardMode() & 2) != 0;
                if (isSwipBorad) {
                    bv.showBalloonWithOptions((PixelPoint) param2, ctrl, true, SettingsManager.getInstance().isBallonHint());
                } else if (this.inputState.getKeyboardType() != 34) {
                    bv.showBalloonWithOptions((PixelPoint) param2, ctrl, true, false);
                }

                this.handleKeyEvent(action, ctrl);
                this.playKeySound(ctrl);

                VoiceInputManager.create(this.host).onKeyTouchDown(ctrl, (PixelPoint) param2);
                SwipeNavigator.getInstance(this.host).start(ctrl, (PixelPoint) param2);
                if (inputSession != null && inputSession.getContext().GetComp() != null) {
                    String strCompValue = inputSession.getContext().GetComp().mCompBuffer;
                    long flag = this.inputSession.getContext().GetInfoContext().mFlag;
                    if (TextUtils.equals("\\key_quickface", key)) {
                        if (this.inputState.getKeyboardType() == 34) {
                            this.autoSpaceOpen = true;
                        } else if (TextUtils.isEmpty(strCompValue) && flag != 4L) {
                            this.autoSpaceOpen = true;
                        }
                    }
                }

                this.logSplitButton(ctrl);
                break;
            }
            case 1001: {
                this.cancelLongPressTimer();
                if (this.handwriteActive && this.host.getBalloonManager().isPopupShowing()) {
                    this.host.getBalloonManager().onCancel();
                } else {
                    IQSCtrl ctrl = (IQSCtrl) param1;
                    int ctrlVal = ctrl.getStateValue(1);
                    String key = this.host.getComponentRegistry().getKeyValueStore().getStringAt(ctrlVal);
                    char keyChar = (key != null && key.length() > 0) ? key.charAt(0) : 0;
                    if (IMAdaptSogou.mCurIMEType == 2 || IMAdaptSogou.mCurIMEType == 7) {
                        if (keyChar >= 'a' && keyChar <= 'z' && IMAdaptSogou.mCurIMEMode == 131074 && this.imAdapter.mQwertyCorrectOn) {
                            this.imAdapter.correctKeyResponse(param1, param2, this.inputState.getOffsetX());
                        }
                    }

                    if (key != null && !this.handwriteActive && (TextUtils.equals("\\switch_previous_chinese", key) || TextUtils.equals("\\method_qwerty_english", key))) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    }

                    BalloonHost bx = this.host.getCandidateView();
                    bx.showBalloonFor((PixelPoint) param2, ctrl);
                    if (param1 instanceof IQSCtrl) {
                        this.handleKeyEvent(action, ctrl);
                    }

                    VoiceInputManager.create(this.host).onTouchUp();
                    SwipeNavigator.getInstance(this.host).end(ctrl, (PixelPoint) param2);
                }
                break;
            }
            case 1002: {
                BalloonHost bz = this.host.getCandidateView();
                if (!this.handwriteActive && (!this.committing || !bz.isBalloonShowing())) {
                    this.onKeyEvent((IQSCtrl) param1);
                }
                break;
            }
            case 1003:
                if (!this.committing) {
                    this.handleInput(this.host.getComponentRegistry().getKeyValueStore().getStringAt(((IQSCtrl) param1).getStateValue(16)), 16);
                }
                break;
            case 1004:
                if (!this.committing) {
                    this.handleInput(this.host.getComponentRegistry().getKeyValueStore().getStringAt(((IQSCtrl) param1).getStateValue(256)), 256);
                }
                break;
            case 1005:
                if (!this.committing) {
                    KeyValueStore kvs = this.host.getComponentRegistry().getKeyValueStore();
                    IQSCtrl ctrl = (IQSCtrl) param1;
                    String strCtrl = kvs.getStringAt(ctrl.getStateValue(4096));
                    if (SettingsManager.getInstance().getDigitKeyMode() != 1) {
                        this.logCandidateInput(strCtrl);
                        this.handleInput(strCtrl, 4096);
                    }

                    if (this.isCommaKey(ctrl)) {
                        this.handleInputText(strCtrl);
                    }
                }
                break;
            case 1006:
                if (!this.committing && (SettingsManager.getInstance().isFlickInputEnabled() || (this.inputState.getKeyboardMode() & 2) == 0)) {
                    this.handleInput(this.host.getComponentRegistry().getKeyValueStore().getStringAt(((IQSCtrl) param1).getStateValue(65536)), 65536);
                }
                break;
            case 1011: {
                if (this.handwriteActive) {
                    this.handwriteActive = false;
                }

                boolean imeBug = false;
                if (FloatingKeyboardController.isFloatingEnabled() && this.inputState != null) {
                    this.host.getCandidateClient().dismissOnModeChange(this.inputState.getKeyboardType(),
                            this.inputState.getKeyboardMode(), ((Integer) param1).intValue(),
                            ((Integer) param2).intValue());
                } else if (this.inputState == null) {
                    imeBug = true;
                }

                if (this.host != null && this.inputState != null) {
                    this.host.getExpressionPanel().onKeyEvent(this.inputState.getKeyboardType(),
                            this.inputState.getKeyboardMode(), ((Integer) param1).intValue(),
                            ((Integer) param2).intValue());
                }

                Integer keyboardType = (Integer) param1;
                Integer keyboardFlags = (Integer) param2;
                if (this.switchInputMode(keyboardType.intValue(), keyboardFlags.intValue())) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        this.host.getAccessibilityHelper().announceInputMode(keyboardType, keyboardFlags);
                    }

                    InputEditorHelper.updateEnterKeyLabel(this.editorInfo, this.host, this.inputFlags, true);
                    InputEditorHelper.updateSwitchState(this.editorInfo, this.host);
                    this.refreshCandidates();
                    result = 1;
                } else {
                    result = 0;
                }

                this.inputFlags &= -16;
                this.inputFlags |= 1;
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    if (!FloatingKeyboardController.isPopupShowing() && !imeBug) {
                        this.host.getAnimator().getKeyboardView().invalidate();
                    }

                    this.host.getAnimator().updateLayout();
                }

                this.host.getAnimator().setAnimated(false);
                int switchType = this.mapKeyType(keyboardType.intValue());
                if (switchType == 14 && (keyboardFlags.intValue() & 2) != 0) {
                    this.host.getAnimator().getToolbar().dismissTip();
                    com.tencent.qqpinyin.tip.InputController.getInstance((SkinComponents) null).showEditorTip(this.host, this.editorInfo);
                }

                if (this.composer != null && this.composer.isInputLocked()) {
                    this.handleCallback(7001, Integer.valueOf(0), Integer.valueOf(0));
                }

                org.greenrobot.eventbus.EventBus.getDefault().post(new com.tencent.qqpinyin.event.KeyboardTypeEvent(switchType));
                break;
            }
            case 1012: {
                List<PhraseItem> emojiEntries = null;
                boolean handleEntries = false;
                this.resetInputState();
                List<PhraseItem> entries;
                if ("".equals(param2)) {
                    entries = EmojiRepository.getEmojiListByName(this.host.getSkinDrawer().getStringValue((String) param1));
                    if (CollectionUtils.isNotEmpty(entries)) {
                        EmojiManager.logEmojiShow();
                        this.host.getExpressionPanel().commitExpList(entries);
                        handleEntries = true;
                    }
                } else if ("".equals(param2)) {
                    IMCandItem candItem = this.candidateView.candItems.get(0);
                    String expression = "";
                    if (candItem != null) {
                        expression = candItem.mCandBuffer;
                    }

                    this.finishComposition();
                    if (!TextUtils.isEmpty(expression)) {
                        String mappedExpression = this.host.getSkinDrawer().getStringValue(expression);
                        if (TextUtils.isEmpty(mappedExpression)) {
                            this.composer.commitString(expression);
                        } else {
                            emojiEntries = EmojiRepository.getEmojiListByName(mappedExpression);
                        }
                    }

                    entries = EmojiRepository.getEmojiListByName(this.host.getSkinDrawer().getStringValue((String) param1));
                    if (CollectionUtils.isNotEmpty(entries)) {
                        if (CollectionUtils.isNotEmpty(emojiEntries)) {
                            entries.addAll(0, emojiEntries);
                        }

                        EmojiManager.logEmojiShow();
                        this.host.getExpressionPanel().commitExpList(entries);
                        handleEntries = true;
                    }
                }

                if (!handleEntries) {
                    if ("clip_data".equals(param2)) {
                        ExpressionInputController.commitText(this.host, (String) param1);
                    } else {
                        this.composer.commitString((String) param1);
                    }
                }
                break;
            }
            case 1013:
                try {
                    result = this.handleKey(((Integer) param1).intValue(), param2) ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
                break;
            case 1014:
                result = this.dispatchEvent(((Integer) param1).intValue(), param2);
                break;
            case 1015: {
                GestureState state = (GestureState) param1;
                try {
                    result = this.handleKeyEvent(state.pressIndex, (KeyEvent) state.pressLock, ((Boolean) param2).booleanValue()) ? 1 : 0;
                } catch (NullPointerException e) {
                }

                if (Build.VERSION.SDK_INT >= 14 && this.host.getAccessibilityHelper().getCandidateProvider() != null) {
                    this.host.getAccessibilityHelper().getCandidateProvider().setCandidateController(this.candidateView);
                }
                break;
            }
            case 1016:
                this.cancelLongPressTimer();
                if (!this.handwriteActive) {
                    IQSCtrl ctrl = (IQSCtrl) param1;
                    int ctrlVal = ctrl.getStateValue(16);
                    String key = this.host.getComponentRegistry().getKeyValueStore().getStringAt(ctrlVal);
                    if (this.inputState.getKeyboardType() != 34 && !SwipeNavigator.getInstance(this.host).isSwiping()) {
                        this.host.getCandidateView().showBalloonAt((PixelPoint) param2);
                    }

                    VoiceInputManager.create(this.host).onTouchMove((PixelPoint) param2);
                    if (param1 instanceof IQSCtrl) {
                        this.handleKeyEvent(action, ctrl);
                    }

                    if (this.inputState.getKeyboardType() != 30 && this.inputState.getKeyboardType() != 34) {
                        try {
                            SwipeNavigator.getInstance(this.host).move((IQSCtrl) param1, (PixelPoint) param2);
                            if (this.candidateView != null && (this.candidateView.isEmojiPending() || this.candidateView.isEmojiSelected()) && (this.candidateView.isEmojiSelected() || this.candidateView.isEmojiPending())) {
                                this.candidateView.resetSession();
                                this.candidateView.refreshState();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (this.currentCtrl != null && TextUtils.equals("\\key_clear", key)) {
                        if (this.candidateView != null && (this.candidateView.isEmojiPending() || this.candidateView.isEmojiSelected())) {
                            if (this.candidateView.isEmojiSelected() || this.candidateView.isEmojiPending()) {
                                this.candidateView.setEmojiPending(false, null);
                                this.candidateView.setEmojiSelected(false);
                            }

                            this.finishComposition();
                        }

                        if (this.candidateView != null && this.candidateView.isEasterPending()) {
                            this.candidateView.setEasterPending(false, null);
                            this.finishComposition();
                        }
                    }
                } else {
                    PixelPoint point = (PixelPoint) param2;
                    this.host.getBalloonManager().onTouchMove(new Point(point.x, point.y), 0);
                }
                break;
            case 1017: {
                this.host.getAnimator().setAnimated(true);
                KeyboardManager.KeyboardEntry defaultStyle = this.layoutFactory.getDefaultStyle();
                int type = defaultStyle != null ? defaultStyle.keyCode : 0;
                ((Integer) param1).intValue();
                int newStyle = this.inputType;
                if (newStyle != 14) {
                    if (type != 31 && type != 4) {
                        newStyle = 2;
                    } else {
                        newStyle = type;
                    }
                }

                this.switchInputMode(newStyle, ((Boolean) param2).booleanValue());
                break;
            }
            case 1021:
                result = this.dispatchEventOnLoop(((Integer) param1).intValue(), param2);
                break;
            case 1022:
                this.commitText((String) param1, false, true);
                break;
            case 5020: {
                String commitText = (String) param1;
                if (this.inputState.getKeyboardType() == 14) {
                    if (this.candidateActive) {
                        this.resetForKey("");
                    } else if (this.cloudEnabled && !this.settings.isIntelligentOff()) {
                        this.finishComposition();
                        if (this.candidateView != null) {
                            this.candidateView.resetCandidates();
                        }
                    }
                    this.commitText(commitText, false, false);
                    KeyMapping.ParseResult parseResult = this.host.getSkinLayout().findResource(commitText);
                    if (parseResult.type == 4) {
                        byte[] bytes = commitText.getBytes();
                        if (bytes[0] >= 48 && bytes[0] <= 57) {
                            this.imAdapter.endSuccessiveInput(new char[0]);
                        } else {
                            this.imAdapter.endSuccessiveInput((commitText + '\u0000').toCharArray());
                        }

                        boolean isDoNotIntellect = SettingsManager.getInstance().isIntelligentOff();
                        String compText = this.host.getInputController().getTextBeforeCursorOrEmpty(50);
                        if (compText != null && compText.length() > 1) {
                            if ((this.inputState.getKeyboardMode() & 1) != 0 && commitText.equals("@")) {
                                this.updateCloudCandidates();
                            } else if ((this.inputState.getKeyboardMode() & 2) != 0 && commitText.equals("@") && !isDoNotIntellect) {
                                this.updateCloudCandidates();
                            }
                        }
                    }
                } else {
                    if (this.candidateView != null && (this.inputFlags & 2) != 0) {
                        if ((this.inputState.getKeyboardType() == 5 || this.inputState.getKeyboardType() == 2) && this.candidateView.cancelPress() == -1) {
                            break;
                        }
                        this.candidateView.showSelectedCand(false);
                    }

                    this.resetInputState();
                    this.finishComposition();
                    if (commitText.equals("@")) {
                        String compText = this.host.getInputController().getTextBeforeCursorOrEmpty(50);
                        if (compText != null && compText.length() > 0) {
                            this.updateCloudCandidates();
                        }
                    } else {
                        byte[] bytes = commitText.getBytes();
                        if (bytes[0] >= 48 && bytes[0] <= 57) {
                            this.imAdapter.endSuccessiveInput(new char[0]);
                        } else {
                            this.imAdapter.endSuccessiveInput((commitText + '\u0000').toCharArray());
                        }
                    }
                    this.handleSkinKey(commitText, (Integer) param2);
                }
                break;
            }
            case 5021:
                this.committing = true;
                break;
            case 5022:
                if (this.host.getCandidateView().isBalloonShowing()) {
                    this.committing = false;
                }
                break;
            case 5030: {
                this.committing = true;
                if (!(param1 instanceof com.tencent.qqpinyin.skin.ctrl.SkinCtrlView)) {
                    break;
                }
                IQSCtrl ctrl2 = (IQSCtrl) param1;
                if (isCommaKey(ctrl2)) {
                    this.handleInputText(this.host.getComponentRegistry().getKeyValueStore().getStringAt(ctrl2.getStateValue(4096)));
                } else {
                    this.playKeySound(ctrl2);

                    this.onKeyEvent(ctrl2);
                }

                break;
            }
            case 5032:
                if (param2 == null || !(param2 instanceof EditorInfo)) {
                    this.editorInfo = null;
                } else {
                    if (this.editorInfo != null && !InputEditorHelper.isSameInputType(this.editorInfo, (EditorInfo) param2)) {
                        this.setKeyboardVisible(true);
                    }

                    this.editorInfo = (EditorInfo) param2;
                }

                if (candidateView != null) {
                    candidateView.setEditorInfo(editorInfo);
                }
                if (param1 != null && param1 instanceof Boolean) {
                    this.flagAu = ((Boolean) param1).booleanValue();
                } else {
                    this.flagAu = true;
                }

                InputEditorHelper.updateEnterKeyLabel(this.editorInfo, this.host, this.inputFlags, true);
                InputEditorHelper.updateSwitchState(this.editorInfo, this.host);
                this.refreshCandidates();
                if (!FloatingKeyboardController.isFloatingEnabled() && (SettingsManager.getInstance().getAdjustLeft() > 0 ||
                        SettingsManager.getInstance().getAdjustRight() > 0)) {
                    this.host.getClientAdapter().applyLayout();
                }
                break;
            case 5033:
                result = this.showPanel(((Integer) param1).intValue(),
                        ((Integer) param2).intValue()) ? 1 : 0;
                InputEditorHelper.updateSwitchState(this.editorInfo, this.host);
                InputEditorHelper.updateEnterKeyLabel(this.editorInfo, this.host, this.inputFlags, true);
                break;
            case 5034:
                if (this.imAdapter != null && this.inputState != null && this.imAdapter.getlPinyinLockState() &&
                        this.inputState.getKeyboardType() == 4) {
                    this.applyKeyFlags(16);
                }

                if (((Integer) param1).intValue() == 5034) {
                    this.candidateView.setEmojiPending(false, null);
                }

                this.finishComposition();
                break;
            case 5035: {
                if (this.inputSession != null) {
                    short mStateId = this.inputSession.getContext().GetInfoContext().mStateId;
                    if (mStateId == 2 || mStateId == 10) {
                        break;
                    }
                }

                this.committing = true;
                if (com.tencent.qqpinyin.widget.keyboard_actionbar.ActionBarHelper.isShowing(this.host)) {
                    break;
                }

                VoiceInputManager voiceHandler = VoiceInputManager.create(this.host);
                int flags = this.inputFlags;
                if ((flags & 4) != 0) {
                    if (this.settings.isVoiceKeyInput()) {
                        this.onKeyEvent((IQSCtrl) param1);
                    }

                    this.handleKey(12, (Object) null);
                    if (voiceHandler.checkPermission()) {
                        voiceHandler.startVoice(1);
                    }
                    break;
                }

                if ((flags & 1) == 0) {
                    if (Build.VERSION.SDK_INT >= 14 && this.host.getAccessibilityHelper().isTalkBackActive()) {
                        break;
                    }

                    if (this.inputState == null) {
                        break;
                    }

                    if (this.inputState.getKeyboardType() != 30 && this.inputState.getKeyboardType() != 34 && !this.candidateActive) {
                        if (this.inputState.getKeyboardType() == 5) {
                            if (this.candidateView.cancelPress() == -1) {
                                this.onKeyEvent((IQSCtrl) param1);
                            } else {
                                this.onKeyEvent((IQSCtrl) param1);
                                this.handleKey(12, (Object) null);
                            }
                        } else {
                            this.onKeyEvent((IQSCtrl) param1);
                        }
                    } else if (this.adjustingKeyboard) {
                        this.updateState(255);

                        try {
                            this.host.getInputController().finishComposing();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.imProxy.resetHWCommit();
                        this.setAdjusting(false);
                        if (this.candidateActive) {
                            this.setTempHwInputing(false);
                        }
                    }

                    if (this.inputState.getKeyboardType() == 5) {
                        break;
                    }

                    this.handleKey(12, (Object) null);
                    break;
                }

                if ((flags & 2) == 0 && voiceHandler.checkPermission()) {
                    voiceHandler.startVoice(1);
                }
                break;
            }
            case 5036:
                if (this.adjustTimer != null) {
                    this.adjustTimer.cancel();
                }
                break;
            case 5037:
                this.handwriteActive = false;
                break;
            case 5038:
                if (this.skinListener != null) {
                    this.setImeSession(this.skinListener.getSession());
                    this.applyEngineOptions(this.inputSession,
                            ((Integer) param1).intValue(),
                            ((Integer) param2).intValue());
                    this.updateStateFlags();
                    this.inputSession.getTimestamp();
                }
                break;
            case 5042: {
                com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon bh = this.host.getBalloonDisplay();
                if (bh != null && bh.isPopupShowing() && bh.isHorizontalMode()) {
                    this.dirty = false;
                } else {
                    this.dirty = true;
                    this.updateCloudCandidates();
                    this.dirty = false;
                }
                break;
            }
            case 5043:
                if (!this.flagI && this.adjustingKeyboard) {
                    this.setAdjusting(false);
                    this.updateState(255);

                    try {
                        this.host.getInputController().finishComposing();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.imProxy.resetHWCommit();
                }

                if (((Integer) param1).intValue() == 1) {
                    this.flagI = true;
                } else {
                    this.flagI = false;
                }

                this.setAdjusting(true);
                break;
            case 5044:
                if (this.adjustingKeyboard) {
                    this.setAdjusting(false);
                    if (this.candidateActive) {
                        this.setTempHwInputing(false);
                    }

                    this.imProxy.resetHWCommit();
                    this.finishComposition();
                    this.updateCandidateStyle(255);
                    this.updateState(255);

                    try {
                        this.host.getInputController().finishComposing();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5045:
                this.updateCloudCandidates();
                break;
            case 5046: {
                this.finishComposition();
                InputViewHost root = this.host.getAnimator();
                if (root != null) {
                    ToolbarViewNew toolbar = root.getToolbar();
                    if (toolbar != null) {
                        toolbar.setVisibility(0);
                    }
                }

                if (this.candidateView != null) {
                    this.candidateView.resetCandidates();
                }
                break;
            }
            case 5051: {
                int type = this.layoutFactory.getPanelCount(this.inputType);
                boolean isOther = false;
                if (type == 0) {
                    type = this.settings.getDefaultSoftKeyboard();
                }

                this.switchInputMode(type, isOther);
                this.host.getAnimator().getToolbar().updateHardKeyboardIcon(23, type);
                break;
            }
            case 5052:
                IMProxy.GetInstance().IMEventHandler(2, 145, 2, 0, this.imContext, -1);
                this.updateCandidateStyle(1);
                this.updateState(1);
                break;
            case 5031:
                if (this.keyboardStack != null) {
                    this.keyboardStack.clear();
                }
                break;
            case 5039: {
                this.host.getAnimator().setMode(HWView.MODE_TOUCH);
                HandwriteTouchView hwView = this.host.getAnimator().getHandwriteView();
                if (hwView != null && this.inputState != null) {
                    int rowCount = this.inputState.getKeyboardType();
                    hwView.setVisibility(8);
                    if (rowCount != 30 && rowCount != 34 && rowCount != 12) {
                        hwView.setVisibility(0);
                        hwView.setListener(new VoiceResultHandler(this.host));
                        hwView.setKeyboard(this.inputState);
                        hwView.setCandidate(this.host.getAnimator().getCurrentCandidate());
                        hwView.requestLayout();
                    }
                }
                break;
            }
            case 5040: {
                HandwriteTouchView hwView = this.host.getAnimator().getHandwriteView();
                if (hwView != null && hwView.getVisibility() == 0) {
                    hwView.setVisibility(8);
                }
                break;
            }
            case 5041:
                this.notifySoundPlay(param1);
                break;
            case 5101:
                if (this.candidateView != null && (this.candidateView.isEmojiPending() || this.candidateView.isEmojiSelected()) &&
                        (this.candidateView.isEmojiSelected() || this.candidateView.isEmojiPending())) {
                    this.candidateView.setEmojiPending(false, null);
                    this.candidateView.setEmojiSelected(false);
                }

                if (this.candidateView != null && this.candidateView.isEasterPending()) {
                    this.candidateView.setEasterPending(false, null);
                }
                break;
            case 5100:
                this.host.getAnimator().dismissPopup();
                break;
            case 5102:
                break;
            case 6000:
                this.finishComposition();
                this.composingText = String.valueOf(param2);
                if (this.pendingTask != null) {
                    this.pendingTask.pending = false;
                }
                break;
            case 7001:
                if (this.editorInfo != null) {
                    EditorInfo copy = new EditorInfo();
                    copy.actionId = 3;
                    copy.imeOptions = 3;
                    copy.packageName = this.editorInfo.packageName;
                    InputEditorHelper.updateEnterKeyLabel(copy, this.host, this.inputFlags, false);
                }
                break;
            case 7002:
                InputEditorHelper.updateEnterKeyLabel(this.editorInfo, this.host, this.inputFlags, false);
                break;
            case 6002:
                if (param2 != null && "add".equals((String) param2)) {
                    this.composingText = this.composingText + (String) param1;
                } else {
                    this.composingText = (String) param1;
                }
                break;
            case 6003:
                this.composingText = "";
                this.autoCommit2 = true;
                break;
            case 6004:
                this.flagAu = false;
                if (this.inputState != null) {
                    this.switchInputMode(this.inputState.getKeyboardType(), this.inputState.getKeyboardMode());
                }

                InputEditorHelper.updateSwitchState(this.editorInfo, this.host);
                InputEditorHelper.updateEnterKeyLabel(this.editorInfo, this.host, this.inputFlags, true);
                this.refreshCandidates();
                break;
            case 6005: {
                IQSCtrl ctrl = (IQSCtrl) param2;
                this.finishComposition();
                ContactsPluginAction cs = (ContactsPluginAction) this.host.getSkinConfig().getDefaultResource();
                cs.setCtrl(ctrl);
                cs.setEnabled(false);
                cs.onTrigger();
                break;
            }
            case 6006:
                if (this.inputSession != null && this.inputSession.getStatus() != 5) {
                    this.finishComposition();
                    this.host.getAnimator().showCandidate(this.candidateView);
                    KeyMapping.ParseResult parseResult = this.host.getSkinLayout().findResource("\\switch_symbol_\u5e38\u7528");
                    this.switchKeyboard(parseResult.code, parseResult.payload);
                }
                break;
            case 32:
                ToolboardManager.clearBoardCache();
                this.host.getExpressionPanel().clearAdapter();
                if (this.popupY != null) {
                    this.popupY.releaseLayout();
                    this.popupY = null;
                }

                if (this.emojiPanel != null) {
                    this.emojiPanel.releaseLayout();
                    this.emojiPanel = null;
                }

                com.tencent.qqpinyin.thirdexp.ImageCache.release();
                if (this.candidateViewN != null) {
                    this.candidateViewN.releaseLayout();
                    this.candidateViewN = null;
                }

                com.tencent.qqpinyin.toolboard.SkinPanelState.reset();
                if ((SettingsManager.getInstance().getAdjustLeft() > 0
                        || SettingsManager.getInstance().getAdjustRight() > 0)
                        && !FloatingKeyboardController.isFloatingEnabled()) {
                    this.host.getClientAdapter().refreshBackground();
                }

                if (FloatingKeyboardController.isFloatingEnabled()) {
                    this.host.getAnimator().release();
                }
                break;
            default:
                break;
        }

        this.handleCommand(action);
        return result;
    }


    /**
     * Nothing is logged when inputState is null, when the input is empty or when it is a backslash
     * command. In rows 2 and 14, column bit 2 picks between two codes.
     */
    private void logCandidateInput(String input) {
        if (this.inputState == null) {
            return;
        }
        if (!TextUtils.isEmpty(input)) {
            if (input.startsWith("\\")) {
                return;
            }
            switch (this.inputState.getKeyboardType()) {
                case 2:
                    if ((inputState.getKeyboardMode() & 2) != 0) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b582");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b581");
                    }
                    break;
                case 4:
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b584");
                    break;
                case 14:
                    if ((inputState.getKeyboardMode() & 2) != 0) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b586");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b585");
                    }
                    break;
                case 31:
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b583");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * handle skin panel commands.
     *
     * @param cmd command to be handled
     */
    private void handleCommand(int cmd) {
        switch (cmd) {
            // This group always turns animation off, cancels a pending popup and stops the current
            // animation.
            case 1000:
            case 1016:
            case 5021:
            case 5043:
                SkinKeyboardView.animEnabled = false;
                animHandler.removeMessages(MSG_POPUP);
                platform.getCandidateController().getInputView().stopAnimation();
                return;
            case 1005:
            case 1011:
            case 5022:
            case 5034:
            case 5046:
            case 5047:
            case 5048:
            case 5049:
            case 5050:
            case 5102:
            case 6004:
                int row = -1;
                SkinKeyboardView.animEnabled = false;
                animHandler.removeMessages(MSG_POPUP);
                // Every command in this group first cancels any pending popup. A new one is
                // scheduled only if all of these hold: key animation is on, the keyboard is shown,
                // the state id is 1, no floating keyboard is shown, and the handwriting view is
                // absent or idle.
                if (settings.isPressAnimEnabled()
                        && host.getInputController().isInputViewShown()
                        ) {
                    if (!isStateChanged() && !FloatingKeyboardController.isFloatingActive()) {
                        if (platform.getCandidateController().getHandwriteView() == null
                                || platform.getCandidateController().getHandwriteView().getHWState() == HWView.HWState.HW_IDLE) {
                            if (inputState != null) {
                                row = inputState.getKeyboardType();
                            }
                            boolean orientationMatched = composer != null && composer.getOrientationMode() == 131072;
                            // The delayed popup is not scheduled when the orientation mode is
                            // 131072 or when the row is 34, 30, 12 or 14.
                            if (!orientationMatched && row != 34 && row != 30 && row != 12 && row != 14) {
                                platform.getCandidateController().getInputView().stopAnimation();
                                // Any running animation is stopped before MSG_POPUP is queued
                                // again. The handler delay is in milliseconds, so the popup fires
                                // 1.5 s later unless another command removes it first.
                                animHandler.sendEmptyMessageDelayed(MSG_POPUP, POPUP_DELAY);
                            } else {
                                if (SkinKeyboardView.animEnabled) {
                                    platform.getCandidateController().getInputView().stopAnimation();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    private boolean isStateChanged() {
        // A null session counts as unchanged. Otherwise any state id other than 1 counts as
        // changed.
        return inputSession == null ? false : inputSession.getContext().GetInfoContext().mStateId != 1;
    }


    /**
     * logging when user click split button.
     *
     * @param control button clicked.
     */
    private void logSplitButton(IQSCtrl control) {
        if (control instanceof DualButtonCtrl) {
            DualButtonCtrl dualButton = (DualButtonCtrl) control;
            String tag = dualButton.getTag();
            if ("s_e_split".equals(tag)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b261");
            }
        }
    }


    /**
     * Whether the current editor is a password field.
     *
     * @return true if the field is a password field, else returns false
     */
    public boolean isPasswordField() {
        if (editorInfo == null) {
            return false;
        }
        // Only the text class is checked. A field whose class is number gives false even if its
        // variation is a password one. A null editorInfo also gives false.
        int type = editorInfo.inputType & InputType.TYPE_MASK_CLASS;
        int v = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        return type == InputType.TYPE_CLASS_TEXT &&
                (v == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || v == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }


    /**
     * The flags are tested in order 0x10, 0x20, 0x80, so the first set bit decides the result.
     * With none of them set, the result is true.
     */
    private boolean shouldAutoCapitalize() {
        if ((inputFlags & 0x10) != 0) {
            return !host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_lower"));
        } else if ((inputFlags & 0x20) != 0) {
            return false;
        } else if ((inputFlags & 0x80) != 0) {
            return host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_capsLock"));
        }
        return true;
    }


    /**
     * res is used without a null check, so findResource must return a result for every key name.
     * The method always returns true.
     */
    private boolean handleSkinKey(String keyName, Integer gestureType) {
        KeyMapping.ParseResult res = host.getSkinLayout().findResource(keyName);
        switch (res.type) {
            case 1:
            {
                handleCallback(1013, Integer.valueOf(res.code), Integer.valueOf(0));
                break;
            }
            case 2:
            {
                switchKeyboard(res.code, res.payload);
                break;
            }
            case 3:
            {
                // The orientation mode is OR-ed into the key code, so the code must leave those
                // bits free.
                handleCallback(1011, res.payload, Integer.valueOf(res.code
                        | this.composer.getOrientationMode()));
                break;
            }
            case 4:
            {
                ((DefaultInputController) host.getInputController()).commitPlainString(keyName);
                // The raw key name becomes the last committed text. commitText and handleInput
                // later compare it with the text before the cursor.
                composingText = keyName;

                if (autoSpaceOpen) {
                    autoSpaceOpen = false;
                }
                // A lone "0" with an empty composition in rows 2 and 14 updates the state
                String mCompbuf = getCurrentSkinPanel().getContext().GetComp().mCompBuffer;
                // inputState is dereferenced here, so it must be non-null for type-4 keys.
                if ("0".equals(composingText) && TextUtils.isEmpty(mCompbuf) && (inputState.getKeyboardType() == 2 || inputState.getKeyboardType() == 14)) {
                    updateState(1);
                }
                break;
            }
            default:
                break;
        }
        if (host.getSkinResources().hasEvent(
                host.getComponentRegistry().getKeyValueStore().getInt("s_lower"))
                || host.getSkinResources().hasEvent(
                host.getComponentRegistry().getKeyValueStore().getInt("s_lower_9"))) {
            ignoreNextShift = true;
        }
        // With flag 0x20 set, applyKeyFlags(16) is called unless a temporary caps state is on. If
        // one is on, the next shift is ignored instead.
        if ((inputFlags & 0x20) != 0) {
            if (!host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_capsTemp"))
                    && !host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_capsTemp_9"))) {
                applyKeyFlags(16);
            } else {
                ignoreNextShift = true;
            }
        }
        if (host.getSkinResources().hasEvent(
                host.getComponentRegistry().getKeyValueStore().getInt("s_capsLock"))
                || host.getSkinResources().hasEvent(
                host.getComponentRegistry().getKeyValueStore().getInt("s_capsLock_9"))) {
            ignoreNextShift = true;
        }
        return true;
    }


    /**
     * Only an exact match of the whole string counts. Multi-character input, or input not in
     * either table, gives P_OTHER.
     */
    private int punctuationType(String input) {
        for (String symb : this.commaSymbols) {
            if (symb.equals(input)) {
                return P_COMMA;
            }
        }
        for (String symb : this.symbolSeparators) {
            if (symb.equals(input)) {
                return P_SEPARATOR;
            }
        }
        return P_OTHER;
    }


    /**
     * commit text to the connection, adjusting auto spaces around punctuation.
     *
     * @param input the text to commit
     * @param isSystemCand passed on to the candidate view when the text is shown as selected
     * @param isException skips the gesture event when true
     * @return always false
     */
    private boolean commitText(String input, boolean isSystemCand, boolean isException) {
        // The gesture event is built only in row 14 with column bit 2 set. It also requires a
        // non-password field, English prediction on, and isException false.
        if (inputState.getKeyboardType() == 14
                && (inputState.getKeyboardMode() & 2) != 0
                && !isPasswordField()
                && SettingsManager.getInstance().isEnglishAssociation()
                && !isException) {
            GestureState gs = new GestureState();
            gs.pressCount = 2;
            if (input != null && input.length() > 0) {
                gs.pressIndex = 70;
                // pressLock holds the UTF-16 code of the first character. Null or empty input sets
                // both pressIndex and pressLock to 0.
                gs.pressLock = (int) input.charAt(0);
            } else {
                gs.pressIndex = 0;
                gs.pressLock = 0;
            }
            gs.releaseLock = 0;
            // A result of 1 from event 1014 ends the commit here. The candidate view is not
            // updated, and events 1012 and 6002 are not sent for this input.
            if (handleCallback(1014, Integer.valueOf(2), gs) == 1) {
                {
                    return false;
                }
            }
        }
        if (candidateView != null) {
            candidateView.showSelectedCand(isSystemCand);
        }
        int columnCount2 = inputState.getKeyboardMode();
        if (SettingsManager.getInstance().isAutoAddSpace() && ((columnCount2 & 2) == 0 ||
                SettingsManager.getInstance().isEnglishAssociation())) {
            if (!TextUtils.isEmpty(composingText) && composingText.length() > 1) {
                // Takes the character just before the last one of composingText. For "ok " (length
                // 3) this is substring(1, 2), which is "k". The length > 1 check keeps the start
                // index from going negative.
                String send = composingText.substring(composingText.length() - 2, composingText.length() - 2 + 1);
                String original = composer.getTextBeforeCursorOrEmpty(composingText.length());
                boolean isStartWithComma = punctuationType(send) == P_COMMA;
                // Spacing is adjusted only when the text before the cursor still equals the last
                // committed text and that text ends with a space. A preceding comma-class
                // character also blocks the adjustment.
                if (!isStartWithComma && original.equals(composingText) && original.endsWith(" ")) {
                    switch (punctuationType(input)) {
                        // Comma-class input keeps a trailing space after itself, and the stored
                        // text loses its own trailing space. Separators below get the same trim
                        // but no added space.
                        case P_COMMA:
                            composer.sendSelection(1, 0);
                            if (composingText != null && composingText.endsWith(" ")) {
                                this.composingText = composingText.substring(0, composingText.length() - 1);
                            }
                            input = input + " ";
                            break;
                        case P_SEPARATOR:
                            composer.sendSelection(1, 0);
                            if (composingText != null && composingText.endsWith(" ")) {
                                this.composingText = composingText.substring(0, composingText.length() - 1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        handleCallback(1012, input, "emoji");
        handleCallback(6002, input, "add");
        if (inputState.getKeyboardType() == 14
                && (inputState.getKeyboardMode() & 1) != 0) {
            finishComposition();
        }
        // Every path through this method returns false, including the early return above.
        return false;
    }


    private boolean handleInput(String key, int count) {
        // A null key is rejected before any state changes. Every other path returns true.
        if (key == null) {
            return false;
        }
        if ("0".equals(key) && autoSpaceOpen) {
            autoSpaceOpen = false;
        }
        if (key.startsWith("\\")) {
            // The clear command acts only while swiping is not possible.
            if (key.equals("\\key_clear") && !SwipeNavigator.getInstance(host).canSwipe()) {
                int row = inputState.getKeyboardType();
                int col = inputState.getKeyboardMode();
                if (row == 2 && (col & 2) != 0) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b34");
                } else if (row == 2 && (col & 1) != 0) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b33");
                }
                if ((row == 14
                        && (col & 2) != 0)
                        || row == 26
                        || row == 30
                        || row == 34) {
                    // In these rows the composition length reported by the engine is passed to
                    // sendSelection before the stored text is checked.
                    long len = getCurrentSkinPanel().getContext().GetComp().mLen;
                    composer.sendSelection((int) len, 0);
                }
                // composingText is cleared only when input flag 2 is off and the text before the
                // cursor still equals it.
                if ((inputFlags & 2) == 0) {
                    String before = composer.getTextBeforeCursorOrEmpty(composingText.length());
                    if (before.equals(composingText)) {
                        composer.sendSelection(composingText.length(), 0);
                        composingText = "";
                    }
                }

                if (adjustingKeyboard) {
                    host.getInputController().commitText("", 1);
                    // Exceptions from finishComposing are caught, so the adjusting flag is always
                    // reset afterwards.
                    try {
                        host.getInputController().finishComposing();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setAdjusting(false);
                }
                if (candidateActive) {
                    setTempHwInputing(false);
                }

                finishComposition();

                if (candidateView != null && candidateView.getCandType() == 0) {
                    candidateView.refreshCandidates();
                    host.getAnimator().showCandidate(candidateView);
                }

                InputEditorHelper.updateEnterKeyLabel(editorInfo, host, inputFlags, false);
                host.getAnimator().getKeyboardView().invalidate();
            }
            if (inputState != null && key.equals("\\key_navigation_right")) {
                if (((inputState.getKeyboardMode() & 1) != 0
                        && inputState.getKeyboardType() == 2)
                        || (inputState.getKeyboardType() == 5)) {
                    host.getInputController().sendKeyWithShift(KeyEvent.KEYCODE_DPAD_RIGHT, false);
                    if (candidateView.getCandType() == 0) {
                        candidateView.refreshCandidates();
                        host.getAnimator().showCandidate(candidateView);
                    }
                }
            }
        } else {
            // Row 14 commits through commitText and returns early. The flag-driven finishing,
            // emoji, easter and caps handling below do not run for it.
            if (inputState.getKeyboardType() == 14) {
                if (cloudEnabled && !settings.isEnglishAssociation()) {
                    finishComposition();
                    if (candidateView != null) {
                        candidateView.resetCandidates();
                    }
                }

                commitText(key, false, false);
                if (key.equals("@") && !SettingsManager.getInstance().isEnglishAssociation()) {
                    String tmp = host.getInputController().getTextBeforeCursorOrEmpty(50);
                    if (!TextUtils.isEmpty(tmp) && tmp.length() > 1) {
                        enterSymbolMode();
                    }
                }
                return true;
            }
            if ((inputFlags & 4) != 0) {
                finishComposition();
            }
            if (candidateView != null && (inputFlags & 2) != 0) {
                if ((this.inputState.getKeyboardType() == 5
                        || this.inputState.getKeyboardType() == 2)
                        && candidateView.cancelPress() == -1) {
                    return true;
                }
                if ((inputState.getKeyboardMode() & 1) != 0) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b57");
                } else if ((inputState.getKeyboardMode() & 2) != 0) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b56");
                }
                candidateView.showSelectedCand(false);
                finishComposition();
            }
            if (candidateView != null && (candidateView.isEmojiPending() || candidateView.isEmojiSelected())) {
                if (candidateView.isEmojiSelected() || candidateView.isEmojiPending()) {
                    candidateView.resetSession();
                    candidateView.updateICloseState(true);
                }
                finishComposition();
            }
            if (candidateView != null
                    && candidateView.isEasterPending()) {
                candidateView.setEasterPending(false, null);
                finishComposition();
            }

            if (host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_lower"))
                    || host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_lower_9"))) {
                ignoreNextShift = true;
            }
            if (host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_capsTemp"))
                    || host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_capsTemp_9"))) {
                ignoreNextShift = true;
            }
            if (host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_capsLock"))
                    || host.getSkinResources().hasEvent(
                    host.getComponentRegistry().getKeyValueStore().getInt("s_capsLock_9"))) {
                ignoreNextShift = true;
            }

            handleCallback(1012, key, Integer.valueOf(0));
            handleCallback(6002, key, "add");
            // "@" enters symbol mode only when more than one character precedes the cursor,
            // checking at most 50. Unlike other keys, "@" never finishes the composition here.
            if (key.equals("@")) {
                String tmp = host.getInputController().getTextBeforeCursorOrEmpty(50);
                if (!TextUtils.isEmpty(tmp) && tmp.length() > 1) {
                    enterSymbolMode();
                }
            } else {
                finishComposition();
            }
        }
        return true;
    }

    /**
     * determine whether the control is the comma key.
     *
     * @param control to be determine.
     * @return true if the control is the comma key else returns false.
     */
    private boolean isCommaKey(IQSCtrl control) {
        // A null control fails the instanceof test as well. The tags are compared ignoring case.
        if (control == null || !(control instanceof DualButtonCtrl)) {
            return false;
        }
        DualButtonCtrl btn = (DualButtonCtrl) control;
        String tag = btn.getTag();
        return ("key_en_26_commaCharacter_portrait".equalsIgnoreCase(tag))
                || ("key_en_26_commaAbc_portrait".equalsIgnoreCase(tag))
                || ("key_en_26_commaCharacter_land".equalsIgnoreCase(tag))
                || ("key_en_26_commaAbc_land".equalsIgnoreCase(tag));

    }


    /**
     * Handles press and repeat events for one control. Event 1000 records the pressed control and
     * arms auto-repeat, event 1016 reacts when the pointer is over a control other than the
     * recorded one, and any other event id stops the repeat. Always returns true, so the event
     * counts as consumed in every path.
     */
    private boolean handleKeyEvent(int eventId, IQSCtrl ctrl) {
        if (eventId == 1000) {
            activeCtrl2 = ctrl;
            if (activeCtrl2 != null) {
                int value = activeCtrl2.getStateValue(1);
                String action = null;
                if (host != null && host.getComponentRegistry() != null && host.getComponentRegistry().getKeyValueStore() != null) {
                    action = host.getComponentRegistry().getKeyValueStore().getStringAt(value);
                }
                final boolean isCommaKey = isCommaKey(activeCtrl2);
                // Keys other than comma, backspace and space are consumed here without arming a
                // repeat while the swipe navigator can swipe.
                if (!isCommaKey && action != null && !action.equals("\\key_backspace") &&
                        !action.equals("\\key_space") && SwipeNavigator.getInstance(host).canSwipe()) {
                    return true;
                }
                if (action != null) {
                    // Only comma, backspace, space, enter and navigate-left repeat. For any other
                    // named key the existing timer is kept but its callback is cleared, so a
                    // running timer fires nothing.
                    if (isCommaKey || action.equals("\\key_backspace") || action.equals("\\key_space") ||
                            action.equals("\\key_enter") || action.equals("\\key_navigation_left")) {
                        if (action.equals("\\key_space") && SettingsManager.getInstance().isSpaceRepeatDisabled()) {
                            return true;
                        }
                        // Repeat interval in milliseconds. It stays 50 unless the accessibility
                        // helper is present on API 14 and up.
                        int delay = 50;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && host != null && host.getAccessibilityHelper() != null) {
                            delay = host.getAccessibilityHelper().getHoverDelay();
                        }
                        // Comma gets a delayed action instead of a toggle trigger. Only the toggle
                        // trigger receives the repeat interval.
                        currentTask = isCommaKey ? new DelayedKeyAction(ImeController.this, activeCtrl2) : new ToggleTrigger(ImeController.this, activeCtrl2, delay);
                        // Initial delay before repeating starts. When the accessibility helper
                        // still reports the 400 ms default, backspace starts sooner at 250 ms.
                        int duration = 400;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            if (host != null && host.getAccessibilityHelper() != null) {
                                duration = host.getAccessibilityHelper().getDebounceDelay();
                            }
                            if (duration == 400 && action.equals("\\key_backspace")) {
                                duration = 250;
                            }
                        }
                        // The timer is rebuilt only when its delay differs from the one just
                        // computed. Otherwise it is reused and only re-armed with the new
                        // callback.
                        if (helperWindow == null || helperWindow.getDurationMs() != duration) {
                            helperWindow = new ElapsedTimer(duration, 50L, currentTask);
                        }
                        helperWindow.setArmed(true);
                        helperWindow.setCallback(currentTask);
                        helperWindow.startTiming();

                        if (action.equals("\\key_backspace")) {
                            backspaceSuppressed = false;
                        }
                        // Backspace in state 5, and any repeatable key in row count 30 with state
                        // 1, block switching until cancelRepeat restores allowSwitch.
                        if (action.equals("\\key_backspace") && getCurrentSkinPanel() != null
                                && getCurrentSkinPanel().getContext().GetInfoContext().mStateId == 5) {
                            allowSwitch = false;
                        } else if (inputState.getKeyboardType() == 30 && getCurrentSkinPanel().getContext().GetInfoContext().mStateId == 1) {
                            allowSwitch = false;
                        }
                    } else {
                        helperWindow.setCallback(null);
                    }
                }
            }
            return true;
        }
        if (eventId == 1016) {
            // With no recorded control or no current control there is nothing to compare, so the
            // repeat is stopped.
            if (activeCtrl2 == null || ctrl == null) {
                cancelRepeat();
                return true;
            }
            int value2 = activeCtrl2.getStateValue(1);
            // Starts as an empty string, so a missing key table falls through to the
            // not-repeatable return below without cancelling.
            String action2 = "";
            if (host != null && host.getComponentRegistry() != null && host.getComponentRegistry().getKeyValueStore() != null) {
                action2 = host.getComponentRegistry().getKeyValueStore().getStringAt(value2);
            }
            // This check comes before cancelRepeat, so a space with repeat disabled leaves the
            // timer state untouched.
            if ("\\key_space".equals(action2) && SettingsManager.getInstance().isSpaceRepeatDisabled()) {
                return true;
            }
            if (action2 == null || (!action2.equals("\\key_space") && !action2.equals("\\key_backspace")
                    && !action2.equals("\\key_enter") && !action2.equals("\\key_navigation_left"))) {
                return true;
            }
            // Still over the same control, so the repeat keeps running.
            if (activeCtrl2.equals(ctrl)) {
                return true;
            }
            cancelRepeat();
            // Once flag 0x2000000 is set, later moves return here and the flag is not set again
            // and the canvas is not redrawn.
            if ((activeCtrl2.getPageCount() & 0x2000000) == 0x2000000) {
                return true;
            }
            boolean shouldCheckDisabledTrack = false;
            if ("\\key_enter".equals(action2) || "\\key_navigation_left".equals(action2)) {
                shouldCheckDisabledTrack = true;
            } else if ("\\key_backspace".equals(action2) && SwipeNavigator.getInstance(host).canSwipe()) {
                shouldCheckDisabledTrack = true;
            }
            if (shouldCheckDisabledTrack) {
                activeCtrl2.isFlagSet(0x2000000);
                if (activeCtrl2 != null && activeCtrl2.getCanvas() != null) {
                    activeCtrl2.getCanvas().restore();
                }
            }
            return true;
        }
        cancelRepeat();
        return true;
    }


    /**
     * Does nothing when no timer was ever created. Otherwise it cancels the timer, notifies its
     * callback and puts allowSwitch and backspaceSuppressed back to their default of true.
     */
    private void cancelRepeat() {
        if (helperWindow != null) {
            helperWindow.cancel();
            helperWindow.notifyCallback();
            currentTask = null;
            allowSwitch = true;
            backspaceSuppressed = true;
            delayedPending = false;
        }
    }


    /**
     * Routes an event to the input session and returns a pair of flags. Both are false when the
     * session is missing, when autoCommit is off, or when the event id is not 1, 2, 3 or 100 and
     * no branch matched.
     */
    private Pair<Boolean, Boolean> routeEvent(int eventId, Object data) {
        Pair<Boolean, Boolean> result = new Pair<>(false, false);
        if (inputSession == null) {
            return result;
        }
        if (!autoCommit) {
            return result;
        }
        // In row count 12 only GestureState data whose press index is not 70 gets through.
        // Anything else ends the composition, if one is active, and reports false, false.
        if (inputState.getKeyboardType() == 12) {
            if (!(data instanceof GestureState)) {
                if (composingActive) {
                    finishComposition();
                }
                return new Pair(false, false);
            }
            GestureState gestureState = (GestureState) data;
            if (gestureState.pressIndex == 70) {
                if (composingActive) {
                    finishComposition();
                }
                return new Pair(false, false);
            }
        }
        switch (eventId) {
            case 1:
                // Case 1 expects GestureState data with Integer pressLock and releaseLock. Other
                // types fail at the cast.
                GestureState gestureState2 = (GestureState) data;
                if (inputSession.processKey(gestureState2.pressCount, gestureState2.pressIndex,
                        (Integer) gestureState2.pressLock, ((Integer) gestureState2.releaseLock).intValue())) {
                    long keyResult = inputSession.encodeKey(gestureState2.pressCount, gestureState2.pressIndex,
                            (Integer) gestureState2.pressLock, ((Integer) gestureState2.releaseLock).intValue(), gestureState2.pressedId);
                    // Encode result 514 reports nothing handled. Result 515 reports the first flag
                    // only in row count 30.
                    if (keyResult == 514L) {
                        return new Pair(false, false);
                    }
                    if (keyResult == 515L) {
                        if (inputState.getKeyboardType() == 30) {
                            return new Pair(true, true);
                        }
                        return new Pair(false, true);
                    }
                    return new Pair(true, true);
                }
                break;
            case 2:
                int status = inputSession.getStatus();
                boolean handled = false;
                GestureState gestureState3 = (GestureState) data;
                // Index 184 counts as handled while the status is 30 or 34 or candidate input is
                // active.
                if (gestureState3.pressIndex == 184) {
                    if (status == 30 || status == 34 || candidateActive) {
                        handled = true;
                    }
                    if (handled) {
                        // While adjusting, the commit buffer is cleared and empty text is
                        // committed before the composition is finished. An exception from
                        // finishComposing is only logged, so the rest of the cleanup still runs.
                        if (adjustingKeyboard) {
                            inputSession.getContext().GetCommit().Clear();
                            host.getInputController().commitText("", 1);
                            try {
                                host.getInputController().finishComposing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finishComposition();
                            setAdjusting(false);
                            if (candidateActive) {
                                setTempHwInputing(false);
                            }
                            return new Pair(true, true);
                        }
                        handled = true;
                    }
                }
                if (inputSession.processKey(gestureState3.pressCount, gestureState3.pressIndex,
                        (Integer) gestureState3.pressLock, ((Integer) gestureState3.releaseLock).intValue())) {
                    // Indexes 165 and 164 with release lock 2 pick a candidate. The candidate text
                    // is read only when pressLock is a valid index into candItems, so the cloud
                    // submit and core-info check are skipped for out-of-range positions.
                    if ((gestureState3.pressIndex == 165 || gestureState3.pressIndex == 164)
                            && ((Integer) gestureState3.releaseLock).intValue() == 2) {
                        MijiInfoAction mijiAction = (MijiInfoAction) host.getSkinConfig().getPressedResource();
                        SettingsManager settingsManager = SettingsManager.getInstance();
                        String candidateMemo = null;

                        int candidateType = imAdapter.getCandidateType((Integer) gestureState3.pressLock);
                        logPingbackEvent(candidateType);
                        if ((Integer) gestureState3.pressLock >= 0 && (Integer) gestureState3.pressLock < candidateView.candItems.size()) {
                            candidateMemo = candidateView.candItems.get((Integer) gestureState3.pressLock).mCandBuffer;
                        }
                        if (host.getCloudCandidates().isReported() && candidateMemo != null) {
                            host.getCloudCandidates().setCurrentWord(candidateMemo);
                        }
                        // When the core-info check matches, the version dialog is shown and the
                        // adapter is reset and re-synced with the session context before
                        // returning.
                        if (candidateMemo != null && imAdapter.showCoreInfo(candidateMemo)) {
                            settingsManager.setCoreInfoShown(true);
                            mijiAction.showVersionDialog(imProxy.getCoreVersion());
                            imAdapter.reset();
                            imAdapter.updateContext(inputSession.getContext(), 0, 0, 0);
                            return new Pair(true, true);
                        } else if (settingsManager.isCoreInfoEnabled() && mijiAction.dialog != null && mijiAction.dialog.isShowing()) {
                            return new Pair(false, false);
                        }
                    }
                    // Indexes 70 and 152 reset the input state before the key is encoded.
                    if (gestureState3.pressIndex == 70 || gestureState3.pressIndex == 152) {
                        resetInputState();
                    }
                    long keyResult2 = inputSession.encodeKey(gestureState3.pressCount, gestureState3.pressIndex,
                            (Integer) gestureState3.pressLock, ((Integer) gestureState3.releaseLock).intValue(), gestureState3.pressedId);
                    if ((status == 30 || status == 34) && data instanceof List) {
                        List list = (List) data;
                        inputSession.getContext().GetCommit().update(((CharSequence) list.get(0)).toString());
                    }
                    // After indexes 165 and 184, the input state is reset only when the adapter
                    // has no composing text left.
                    if (gestureState3.pressIndex == 165 || gestureState3.pressIndex == 184) {
                        if (!imAdapter.haveComposingNative()) {
                            resetInputState();
                        }
                    }
                    if (status == 30 || status == 34 || candidateActive) {
                        if (gestureState3.pressIndex == 165 || gestureState3.pressIndex == 164) {
                            if (composition.getControl() != null) {
                                composition.getControl().recordEvent("", 0L, 0L);
                            }
                            host.getAnimator().dismissPopup();
                            if (candidateActive) {
                                setTempHwInputing(false);
                                cloudEnabled = true;
                            }
                            setAdjusting(false);
                        } else if (gestureState3.pressIndex == 152 || gestureState3.pressIndex == 70) {
                            if (composition.getControl() != null) {
                                composition.getControl().recordEvent("", 0L, 0L);
                                imProxy.resetHWCommit();
                                imAdapter.reset();
                                imAdapter.updateContext(inputSession.getContext(), 0, 0, 0);
                            }
                            // Index 70 while adjusting commits the buffered composing text, then
                            // empties it so it cannot be committed twice.
                            if (adjustingKeyboard && gestureState3.pressIndex == 70) {
                                composer.commitString(composingText.toString());
                                composingText = "";
                            }
                            host.getAnimator().dismissPopup();
                            if (candidateActive) {
                                setTempHwInputing(false);
                            }
                            if (adjustingKeyboard) {
                                setAdjusting(false);
                            }
                        }
                    }
                    // Result 514 is checked before handled, so it reports false, false even for a
                    // handled backspace.
                    if (keyResult2 == 514L) {
                        return new Pair(false, false);
                    }
                    if (handled) {
                        return new Pair(true, true);
                    }
                    if (inputState.getKeyboardType() == 30 && hwModeIndicator.isEngineBusy()) {
                        return new Pair(false, false);
                    }
                    // Index 167 reports only the first flag.
                    if (gestureState3.pressIndex == 167) {
                        return new Pair(true, false);
                    }
                    return new Pair(true, true);
                }
                break;
            // Case 3 expects a List whose first element is a CharSequence. That element becomes
            // composingText and the whole list becomes the session's candidates.
            case 3:
                busy = false;
                // When auto-commit applies, or in row count 34, and bit 4 of the info flag is set,
                // the candidate picked by selectCandidate(2, 0) is committed straight away and
                // busy is set.
                if ((SettingsManager.getInstance().isHandwritingAutoCommit() || inputState.getKeyboardType() == 34) && (inputSession.getContext().GetInfoContext().mFlag & 4) != 0) {
                    IMCandItem candidate = new IMCandItem();
                    inputSession.selectCandidate(2, 0, candidate);
                    host.getInputController().commitString(candidate.mCandBuffer);
                    busy = true;
                }
                if (cloudEnabled) {
                    cloudEnabled = false;
                }
                candidatesShown = true;
                composingText = String.valueOf(((List) data).get(0));
                if (candidateView != null && (candidateView.isEmojiPending() || candidateView.isEmojiSelected())) {
                    candidateView.setEmojiPending(false, null);
                    candidateView.setEmojiSelected(false);
                }
                if (candidateView != null && candidateView.isEasterPending()) {
                    candidateView.setEasterPending(false, null);
                    finishComposition();
                }
                // Row counts 34 and 30 do not switch to temporary handwriting input.
                if (!(inputState.getKeyboardType() == 34 || inputState.getKeyboardType() == 30)) {
                    setTempHwInputing(true);
                }
                inputSession.setCandidates((List) data);
                return new Pair(true, true);
            case 100:
                inputSession.getTimestamp();
                return new Pair(true, true);
        }
        return result;
    }


    /**
     * Logs usage events only for argument 128 and argument 352. Any other value logs nothing.
     */
    private void logPingbackEvent(int arg) {
        if (arg == 128) {
            String actionName;
            ImeSession inputSession2 = inputSession;
            boolean isSymbolActive=false;
            if (inputSession2!=null) {
                IMContext context = inputSession.getContext();
                if (context!=null) {
                    IMInfoContext infoContext = context.GetInfoContext();
                    if (infoContext!=null&&infoContext.mStateId == 5) {
                        isSymbolActive=true;
                    }
                }
            }
            // Which event is logged first depends on whether the session is in state 5. A missing
            // session, context or info context counts as not state 5.
            if (isSymbolActive) {
                actionName = "b411";
            } else {
                actionName = "b410";
            }
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(actionName);
            EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
            // With no editor info the package name is empty.
            String packageName = editorInfo == null ? "" : editorInfo.packageName;
            // The general event is logged first, followed by one pair of events chosen by the
            // package name.
            String eventCode = "b132";
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(eventCode);
            if (ExpressionInputController.isWeixinPackage(packageName)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
                eventCode = "b135";
            } else if (ExpressionInputController.isQqPackage(packageName)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
                eventCode = "b138";
            } else {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
                eventCode = "b141";
            }
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(eventCode);
        } else if (arg==352) {
            // For 352 the logged event depends on whether cloud candidates are connected.
            if (!host.getCloudCandidates().isCompact()) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b208");
            } else {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b204");
            }
        }
        return;
    }


    // Maps Android key codes to the engine's key codes.
    private int mapKeyCode(int arg) {
        // A return of 0 means the key has no engine mapping.
        switch (arg) {
            case KeyEvent.KEYCODE_DEL:
                return 184;
            case KeyEvent.KEYCODE_ENTER:
                return 135;
            case KeyEvent.KEYCODE_SEMICOLON:
                // Semicolon maps only while double input is on. Otherwise it is unmapped.
                if (imAdapter.getDoubleInputOn()) {
                    return 150;
                }
                return 0;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return 130;
            case KeyEvent.KEYCODE_SPACE:
                return 137;
            default:
                return 0;
        }
    }


    /**
     * Maps an action value to an engine key code, using the input flags, the row count and the
     * settings. A return of 0 means no mapping.
     */
    private int mapActionCode(int action) {
        if (action == 8) {
            return 184;
        } else if (action == 13) {
            // Action 13 maps only when input flag bit 2 is set or the keyboard is adjusting. It
            // maps to 164 only when adjusting in row count 30 or 34.
            if ((inputFlags & 2) != 0 || adjustingKeyboard) {
                if (inputState != null && (inputState.getKeyboardType() == 30 || inputState.getKeyboardType() == 34) && adjustingKeyboard) {
                    return 164;
                }
                return 152;
            }
        } else if (action == 32) {
            if ((inputFlags & 2) != 0) {
                if (inputState != null && inputState.getKeyboardType() == 14) {
                    // In row count 14 the result is 166 whether or not space-select is enabled. It
                    // is 164 for password fields or while adjusting.
                    if (!isPasswordField() && !adjustingKeyboard) {
                        if (settings.isSpaceSelectEnabled()) {
                            return 166;
                        }
                        return 166;
                    }
                    return 164;
                }
                if (inputState != null && (inputState.getKeyboardType() == 30 || inputState.getKeyboardType() == 34)) {
                    // This mapping has a side effect: in row counts 30 and 34 it ends adjusting
                    // mode before returning 164.
                    if (settings.isSpaceCommitEnabled()) {
                        if (adjustingKeyboard) {
                            setAdjusting(false);
                        }
                        return 164;
                    }
                    if (adjustingKeyboard) {
                        setAdjusting(false);
                        return 164;
                    }
                    return 166;
                }
                // Row count 5 with no candidates leaves space unmapped.
                if (inputState.getKeyboardType() == 5 && imAdapter.getCandidatesInfo().totalSize() <= 0) {
                    return 0;
                }
                return 164;
            }
            // Without bit 2, space maps to 164 only when bit 4 is set, candidates exist and
            // space-commit is enabled.
            if ((inputFlags & 4) != 0 && inputState != null && candidateView.candItems.size() > 0 && settings.isSpaceCommitEnabled()) {
                return 164;
            }
        } else if (action == 230) {
            // Row count 2 with state flag bit 1 returns 2 without logging. All other cases return
            // 150 after any logging.
            if (inputState != null && inputState.getKeyboardType() == 2 && (inputState.getKeyboardMode() & 1) != 0) {
                return 2;
            }
            if (inputState != null && inputState.getKeyboardType() == 2 && (inputState.getKeyboardMode() & 2) != 0) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b390");
            } else if (inputState != null && inputState.getKeyboardType() == 31) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b391");
            }
            return 150;
        } else if (action == 4098) {
            if ((inputFlags & 2) != 0) {
                return 2;
            }
            // Association is switched on only when input is not locked and up to 50 characters
            // before the cursor are non-empty.
            if (settings.isChineseAssn() && !host.getInputController().isInputLocked()) {
                String before = host.getInputController().getTextBeforeCursorOrEmpty(50);
                if (before != null && before.length() > 0) {
                    imAdapter.setAssociateAt(true);
                }
            }
            return 145;
        } else if (action == 4107) {
            if ((inputFlags & 2) != 0) {
                return 1;
            }
            // Without input flag bit 2, action 4107 is passed through unchanged.
            return 4107;
        }
        return 0;
    }


    /**
     * Maps a typed character: punctuation gives 0, the apostrophe 150,
     * ASCII letters and digits themselves, anything else 0.
     */
    private int filterInputChar(int ch) {
        // Set on every call, before the character is classified, including for characters that
        // return 0.
        CloudCandTask.cancelled = true;

        // The listed marks return 0 just like the final fallback. This return only skips the range
        // checks.
        if (ch == '!' || ch == ',' || ch == '.' || ch == '?' || ch == 12290 || ch == 65281 || ch == 65292 || ch == 65311) {
            return 0;
        }
        if (ch == '\'') {
            // 150 lies outside the letter and digit ranges, so it cannot be confused with a
            // passed-through character.
            return 150;
        }

        if ((ch >= 'a' && ch <= 'z')) {
            return ch;
        }

        if (ch >= 'A' && ch <= 'Z') {
            return ch;
        }

        if (ch >= '0' && ch <= '9') {
            return ch;
        }

        return 0;
    }


    /**
     * Cycles the letter case state 0x100 -> 0x200 -> 0x400 -> 0x100 unless bit 2 is set.
     */
    private void cycleModifierFlags() {
        // The bits are tested in order, so only the lowest set bit moves, e.g. 0x300 becomes
        // 0x200. If none of the three is set, no bit is added but the panel is still notified, and
        // its return value replaces inputFlags.
        if ((inputFlags & 2) == 0) {
            if ((inputFlags & 0x100) != 0) {
                inputFlags &= ~0x100;
                inputFlags |= 0x200;
            } else if ((inputFlags & 0x200) != 0) {
                inputFlags &= ~0x200;
                inputFlags |= 0x400;
            } else if ((inputFlags & 0x400) != 0) {
                inputFlags &= ~0x400;
                inputFlags |= 0x100;
            }

            inputFlags = inputState.handleEvent(0, 501, 4, Integer.valueOf(inputFlags));
        }
    }


    private void switchLanguage(boolean flag) {
        applyLanguage(flag, false);
    }


    /**
     * When value is true, Chinese mode is toggled and saved. The panel is then told the current
     * mode: 33554432 for Chinese, 16777216 otherwise. A null inputState still lets the toggle
     * happen.
     */
    private void applyLanguage(boolean value, boolean switch_mode) {
        if (value) {
            settings.setChineseMode(!settings.isChineseMode());
            settings.hasPendingWrites(1);
            InputEditorHelper.savedChineseMode = settings.isChineseMode();
            settings.setChineseMode(settings.isChineseMode());
        }

        if (inputState != null) {
            if (settings.isChineseMode()) {
                inputState.handleEvent(0, 501, 33554432, Boolean.valueOf(switch_mode));
            } else {
                inputState.handleEvent(0, 501, 16777216, Boolean.valueOf(switch_mode));
            }
        }
    }


    private void showEnglishAssocToast(boolean association) {
        if (association) {
            ToastUtil.getInstance(host).show((CharSequence) "已开启英文联想", 0);
        } else {
            ToastUtil.getInstance(host).show((CharSequence) "已关闭英文联想", 0);
        }
    }


    private void applyKeyFlags(int flag) {
        setKeyFlagGroup(flag, false);
    }


    private void setKeyFlagGroup(int flags, boolean resetFlag) {
        // Acts only when flags has a bit in 0xf0 and either resetFlag is true or not all of those
        // bits are already set. The whole 0xf0 group is replaced, e.g. inputFlags 0x110 with flags
        // 0x20 becomes 0x120. With a null panel nothing changes.
        if ((flags & 0xf0) != 0 && (resetFlag || (inputFlags & flags) != flags)) {
            SkinPanelBase panel = inputState;
            if (panel != null) {
                inputFlags &= ~0xf0;
                inputFlags |= flags;
                panel.handleEvent(0, 501, flags, Integer.valueOf(0));
            }
        }
    }


    /**
     * Requires the mode to match the panel's row count and the second argument to match its column
     * count. A null panel or a row count of -1 counts as unchanged.
     */
    private boolean isLayoutChanged(int inputType, int inputMode) {
        SkinPanelBase panel = inputState;
        if (panel != null) {
            final int curRow = panel.getKeyboardType();
            final int curCol = inputState.getKeyboardMode();

            if (curRow == -1)
                return false;

            if (inputType != curRow)
                return true;

            if (inputMode != curCol)
                return true;
        }
        return false;
    }


    private ImeSession getCurrentSkinPanel() {
        return inputSession;
    }


    private void setCurrentSkinPanel(ImeSession session) {
        inputSession = session;
    }


    /**
     * switch current layout to special mode
     *
     * @param mode  keyboard mode
     * @param flags keyboard configurations
     * @return keyboard layout is matched or not
     */
    private boolean switchInputMode(int mode, int flags) {
        SkinManager.getInstance().setKeyboardSize(mode, flags);

        if (FloatingKeyboardController.isFloatingEnabled()) {
            // In floating mode the 0xf0000 field is forced to 0x10000, e.g. 0x30002 becomes
            // 0x10002. setKeyboardSize above still receives the caller's flags.
            flags = flags & ~0xf0000 | 0x10000;
        }

        if (host.getBalloonManager() != null && host.getBalloonManager().isPopupShowing()) {
            host.getBalloonManager().onCancel();
            handwriteActive = false;
        }

        final EasterManager easter = EasterManager.getInstance();
        // isLayoutChanged compares against the outgoing panel, so this check has to run before
        // inputState is reassigned.
        if (!SettingsManager.getInstance().isFloatingDisabled() && isLayoutChanged(mode, flags)) {
            easter.incrementCount();
            easter.setForceSkip(true);
        } else {
            easter.setForceSkip(false);
        }

        if (mode == 12 || mode == 30 || mode == 34
                || (inputState != null && (inputState.getKeyboardType() == 34 || inputState.getKeyboardType() == 30))) {
            host.getAnimator().onLayoutChanged();
        }

        if ((inputFlags & 1) != 0) {
            expandMode = false;
        }

        // Both values describe the outgoing panel and must be read before inputState is replaced
        // further down.
        final boolean wasHandwriting = inputState != null && inputState.getKeyboardType() == 12;
        maxLength = (inputFlags & 0xf0);

        inputMode2 = mode;
        if (inputMode2 == 34 && !SettingsManager.getInstance().isHwFullOpen()) {
            inputMode2 = 30;
        }

        // ctrlId is derived from the requested mode, not from inputMode2, so a 34 that fell back
        // to 30 still maps as 34.
        int ctrlId = mapKeyType(mode);
        SkinPanelBase newPanel = layoutFactory.createPanel(inputMode2, flags, 0);

        // In landscape, a failed creation of panel 30 falls back to panel 34, while inputMode2
        // stays 30.
        if (newPanel == null && inputMode2 == 30
                && host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newPanel = layoutFactory.createPanel(34, flags, 0);
        }

        if (newPanel != null) {
            initHandwriteMode(newPanel.getKeyboardType());
        }

        if (ctrlId == 14) {
            int variation = editorInfo != null ? (editorInfo.inputType & 0xff0) : 0;
            if ((flags & 2) != 0 && (variation == 16 || variation == 128 || variation == 144)) {
                if (newPanel != null)
                    newPanel.setSelectedIndex(ctrlId);
            } else if (newPanel != null) {
                newPanel.setSelectedIndex(ctrlId);
            }
        }

        if (host != null && host.getSkinResources() != null) {
            host.getSkinResources().clearListeners();
        }

        ImeSession session = skinListener.getSessionAt(ctrlId, flags);

        if (session != null) {
            final int optionFlags = flags;
            if (mode == 32) {
                IMOption imo = session.getOption();
                imo.mFlagEx &= ~8L;
                imo.mFlagEx &= ~4L;
                session.setOption(imo);
            } else if (mode == 14) {
                IMOption imo = session.getOption();
                imo.mFlag &= ~0x1000000L;
                imo.mFlagEx &= ~8L;
                // Each branch reads the option, edits its flag bits and writes it back with
                // setOption before the session becomes current.
                if (!isPasswordField()) {
                    imo.mFlagEx |= 0x20L;
                } else {
                    imo.mFlagEx &= ~0x20L;
                }

                // Bit 2 of flags lets the editor's caps type pick 0x1000000 or 0x200. Without it,
                // or for caps type 4, both bits are cleared.
                if ((optionFlags & 2) != 0) {
                    int capsType = InputEditorHelper.getKeyboardType(editorInfo, host);
                    if (capsType != 4) {
                        switch (capsType) {
                            case 1:
                                imo.mFlag &= ~0x200L;
                                imo.mFlag |= 0x1000000L;
                                break;
                            case 2:
                                imo.mFlag &= ~0x1000000L;
                                imo.mFlag |= 0x200L;
                                break;
                            default:
                                imo.mFlag &= ~0x1000000L;
                                imo.mFlag &= ~0x200L;
                                break;
                        }
                    } else {
                        imo.mFlag &= ~0x1000000L;
                        imo.mFlag &= ~0x200L;
                    }
                } else {
                    imo.mFlag &= ~0x1000000L;
                    imo.mFlag &= ~0x200L;
                }

                // Bit 1 of flags selects 0x400000. Otherwise 0x40 is set and mFlagEx bit 4 is
                // cleared.
                if ((optionFlags & 1) != 0) {
                    imo.mFlag |= 0x400000L;
                    imo.mFlag &= ~0x40L;
                } else {
                    imo.mFlag &= ~0x400000L;
                    imo.mFlag |= 0x40L;
                    imo.mFlagEx &= ~4L;
                }
                session.setOption(imo);
            } else if (mode == 2) {
                IMOption imo = session.getOption();
                imo.mFlag &= ~0x1000000L;
                imo.mFlag &= ~0x200L;
                if ((optionFlags & 1) != 0) {
                    imo.mFlagEx |= 8L;
                } else {
                    imo.mFlagEx |= 8L;
                    imo.mFlagEx &= ~4L;
                }
                session.setOption(imo);
            } else {
                IMOption imo = session.getOption();
                imo.mFlagEx &= ~8L;
                imo.mFlagEx &= ~4L;
                session.setOption(imo);
            }

            setImeSession(session);
            // commitBlocked suppresses exactly one setSogouIME call and is cleared here. A switch
            // that finds no session leaves it set.
            if (!commitBlocked) {
                int sogouParam = mapModifierState(flags);
                final int sogouModeParam = toSogouMode(mode);
                getCurrentSkinPanel().getTimestamp();
                imAdapter.setSogouIME(sogouParam, sogouModeParam);
            }
            commitBlocked = false;

            updateStateFlags();
        } else {
            setImeSession(null);
        }

        // leaving handwriting restores the saved flag group, otherwise the default one is set
        if (wasHandwriting) {
            // maxLength holds the 0xf0 group saved before the switch. When that group was zero it
            // has no 0xf0 bit, so setKeyFlagGroup does nothing and the flags keep whatever the
            // session step left.
            setKeyFlagGroup(maxLength, true);
        } else {
            applyKeyFlags(0x10);
        }

        if (newPanel != null) {
            // Special key types discard the whole stack and start it again with the new panel
            // alone.
            if (isSpecialKeyType(mode)) {
                keyboardStack.clear();
                keyboardStack.push(newPanel);
            } else {
                int size = keyboardStack.size();
                if (size > 0) {
                    SkinPanelBase old = null;
                    for (int k = 0; k < size; k++) {
                        // Panels match when their row counts are equal and the low bytes of their
                        // column counts are equal. Only the first match is removed, so the stack
                        // keeps at most one entry per pair, with the newest on top.
                        if (keyboardStack.get(k).getKeyboardType() == newPanel.getKeyboardType()
                                && ((keyboardStack.get(k).getKeyboardMode() & 0xff) == (newPanel.getKeyboardMode() & 0xff))) {
                            old = keyboardStack.get(k);
                            break;
                        }
                    }

                    if (old != null) {
                        keyboardStack.remove(old);
                    }

                    keyboardStack.push(newPanel);

                } else {
                    keyboardStack.push(newPanel);
                }
            }

            // inputState must be assigned before the flag, candidate-mode and language events,
            // which all go to the new panel.
            inputState = newPanel;
            inputState.handleEvent(0, 501, (inputFlags & 0xf0), Integer.valueOf(0));
            inputState.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
            switchLanguage(false);

            host.getAnimator().addPanel(inputState);

            if (candidateView != null) {
                candidateView.resetSession();
                candidateView.resetCandidatesAll();
                host.getAnimator().showCandidate(candidateView);
            }

            candidateView = candFactory.createCandidate(inputState.getKeyboardType(), 0, inputState.getKeyboardMode());
            if (candidateView != null) {
                candidateView.resetCandidatesAll();
                candidateView.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
                host.getAnimator().showCandidate(candidateView);
                candidateView.setEditorInfo(editorInfo);
            }

            if (auxCandidates != null) {
                auxCandidates.resetCandidatesAll();
            }

            auxCandidates = candFactory.createCandidate(inputState.getKeyboardType(), 1, inputState.getKeyboardMode());
            if (auxCandidates != null) {
                auxCandidates.resetCandidatesAll();
                auxCandidates.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
            }

            host.getAnimator().dismissAll();
            host.getAnimator().resetState();

            if (composition.getControl() != null) {
                composition.getControl().recordEvent("", 0L, 0L);
            }

            host.getAnimator().showToolbar();
            host.getAnimator().showSymbolPanel();
            hideImeStatusIcon();

            if (inputState.getKeyboardType() == 14 || inputState.getKeyboardType() == 1002) {
                onStop();
            }

            // When the panel has a "keyboard_punctuation" GridCtrl, candidateViewN is created
            // once, reused, and sized to the punctuation panel. Otherwise it is dropped to null.
            if (inputState.getKeyboardType() == 34) {
                final IQSCtrl container = inputState.findChildByName("keyboard_punctuation_panel");
                final IQSCtrl punctuation = inputState.findChildByName("keyboard_punctuation");
                if (!(punctuation instanceof GridCtrl)) {
                    host.getAnimator().finishLayout();
                    host.getAnimator().updateToolbar();
                    host.getAnimator().onTouchDown();
                    candidateViewN = null;
                } else {
                    if (candidateViewN == null) {
                        candidateViewN = new CandidateController(null, host, 6, 0);
                    }
                    // take over the size of the punctuation panel
                    if (container != null) {
                        final FloatRect bounds = candidateViewN.getBounds();
                        final FloatRect rect = container.getBounds();
                        bounds.height = rect.height;
                        bounds.width = rect.width;
                    }
                    candidateViewN.setCandGrid((GridCtrl) punctuation);
                    final IQSCtrl keyboard_right_line = inputState.findChildByName("keyboard_right_line");
                    candidateViewN.showSymbolCandidates();
                    host.getAnimator().finishLayout();
                    host.getAnimator().updateToolbar();
                    host.getAnimator().updateLayout();
                    host.getAnimator().showCandidateFor(candidateViewN, keyboard_right_line);
                }
            } else if ((newPanel.getKeyboardMode() & 1) != 0 || inputState.getKeyboardType() == 30) {
                final IQSCtrl container = inputState.findChildByName("keyboard_punctuation_panel");
                final IQSCtrl punctuation = inputState.findChildByName("keyboard_punctuation");
                if (!(punctuation instanceof GridCtrl)) {
                    host.getAnimator().updateToolbar();
                    host.getAnimator().onTouchDown();
                    candidateViewN = null;
                } else {
                    if (candidateViewN == null) {
                        candidateViewN = new CandidateController(null, host, 6, 0);
                    }
                    // take over the size of the punctuation panel
                    if (container != null) {
                        final FloatRect bounds = candidateViewN.getBounds();
                        final FloatRect rect = container.getBounds();
                        bounds.height = rect.height;
                        bounds.width = rect.width;
                    }

                    candidateViewN.setCandGrid((GridCtrl) punctuation);
                    if (inputState.getKeyboardType() == 12) {
                        candidateViewN.getSubPanels();
                    } else {
                        candidateViewN.showCandidatesForMode();
                    }

                    final IQSCtrl keyboard = inputState.findChildByName("keyboard_top_line");
                    final IQSCtrl line2 = inputState.findChildByName("keyboard_bottom_line");
                    host.getAnimator().setPageIndex(1);
                    host.getAnimator().onTouchDown();
                    host.getAnimator().updateCandidateView();
                    host.getAnimator().showCandidateBetween(candidateViewN, keyboard, line2);
                }
            } else {
                host.getAnimator().finishLayout();
                host.getAnimator().updateToolbar();
                host.getAnimator().onTouchDown();
                candidateViewN = null;
            }

            // keyboardSwitched is false only until the first successful switch, so that first call
            // never persists anything. Only the low 16 bits of flags are stored, e.g. 0x10002 is
            // saved as 0x0002.
            if (keyboardSwitched) {
                int newFlags = (flags & 0xffff);
                persistLayout(mode, newFlags);
                setKeyboardFlag(mode, newFlags);
                saveKeyboardParam(mode, newFlags);
                setKeyboardVisible(false);
            }

            keyboardSwitched = true;

            settings.hasPendingWrites(1);

            host.getThemeLoader().addPanel(inputState);

            // The theme loader's control gets event 2048 for row counts 30, 34, 14 and 4 only.
            if (inputState.getKeyboardType() == 30) {
                host.getAnimator().detachPanel(inputState);
                host.getAnimator().startAnimation();
                host.getThemeLoader().getCurrentPanel().handleEvent(0, 501, 2048, Integer.valueOf(0));
            } else if (inputState.getKeyboardType() == 34) {
                host.getAnimator().onSkinChanged();
                host.getThemeLoader().getCurrentPanel().handleEvent(0, 501, 2048, Integer.valueOf(0));
            } else {
                host.getAnimator().onLayoutChanged();
                host.getAnimator().finishLayout();
                if (inputState.getKeyboardType() == 14) {
                    host.getThemeLoader().getCurrentPanel().handleEvent(0, 501, 2048, Integer.valueOf(0));
                } else if (inputState.getKeyboardType() == 4) {
                    host.getThemeLoader().getCurrentPanel().handleEvent(0, 501, 2048, Integer.valueOf(0));
                }
            }

            if (SettingsManager.getInstance().isKeyboardHandwriting()) {
                handleCallback(5039, null, null);
            } else {
                handleCallback(5040, null, null);
            }

            // Entering row 12 hides the clipboard, and leaving row 12 shows it. A switch from 12
            // to 12 does both, ending with it shown.
            if (inputState != null && inputState.getKeyboardType() == 12) {
                host.getClipboard().suspendShow();
            }

            if (wasHandwriting) {
                host.getClipboard().resumeWithDelay();
            }

            return true;
        }
        // Reached only when no panel could be created. inputState, the candidate views and
        // keyboardStack keep their old values, but the session, inputMode2 and the 0xf0 flag group
        // may already have changed. The language event is re-sent to the old panel without
        // toggling.
        switchLanguage(false);
        settings.hasPendingWrites(1);
        return false;
    }


    /**
     * Reads the engine option, changes its flag bits for the panel type and flags, and writes it
     * back with setOption; nothing applies until that call.
     */
    private void applyEngineOptions(ImeSession targetEngine, int panelFlags, int type) {
        // Type 32 and every type other than 14 and 2 get the same handling: only mFlagEx bits 8
        // and 4 are cleared.
        if (type != 32) {
            if (type == 14) {
                IMOption option = targetEngine.getOption();
                option.mFlag &= ~0x1000000L;
                // Type 14 always starts with mFlag bit 0x1000000 and mFlagEx bit 8 cleared.
                option.mFlagEx = ~8L & option.mFlagEx;
                if (!isPasswordField()) {
                    option.mFlagEx |= 0x20L;
                } else {
                    option.mFlagEx &= ~0x20L;
                }
                // With panel flag bit 2, the input kind picks at most one of mFlag bits 0x200 and
                // 0x1000000; kind 4, any other kind, and no bit 2 clear both.
                if ((panelFlags & 2) != 0) {
                    int inputKind = InputEditorHelper.getKeyboardType(editorInfo, host);
                    if (inputKind != 4) {
                        switch (inputKind) {
                            case 1:
                                option.mFlag &= ~0x200L;
                                option.mFlag |= 0x1000000L;
                                break;
                            case 2:
                                option.mFlag &= ~0x1000000L;
                                option.mFlag |= 0x200L;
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
                } else {
                    option.mFlag &= ~0x1000000L;
                    option.mFlag &= ~0x200L;
                }
                // Panel flag bit 1 selects mFlag 0x400000 over 0x40; without it 0x40 is set and
                // mFlagEx bit 4 is also cleared.
                if ((panelFlags & 1) != 0) {
                    option.mFlag |= 0x400000L;
                    option.mFlag &= ~0x40L;
                } else {
                    option.mFlag &= ~0x400000L;
                    option.mFlag |= 0x40L;
                    option.mFlagEx &= ~4L;
                }
                targetEngine.setOption(option);
            } else if (type == 2) {
                IMOption option = targetEngine.getOption();
                option.mFlag &= ~0x1000000L;
                option.mFlag &= ~0x200L;
                // Type 2 sets mFlagEx bit 8 either way; bit 1 only decides whether bit 4 is kept.
                if ((panelFlags & 1) != 0) {
                    option.mFlagEx = 8L | option.mFlagEx;
                } else {
                    option.mFlagEx = 8L | option.mFlagEx;
                    option.mFlagEx &= ~4L;
                }
                targetEngine.setOption(option);
            } else {
                IMOption option = targetEngine.getOption();
                option.mFlagEx = ~8L & option.mFlagEx;
                option.mFlagEx &= ~4L;
                targetEngine.setOption(option);
            }
        } else {
            IMOption option = targetEngine.getOption();
            option.mFlagEx = ~8L & option.mFlagEx;
            option.mFlagEx &= ~4L;
            targetEngine.setOption(option);
        }
    }


    private boolean showPanel(int switchMode, int flags) {
        // In floating mode bits 16 to 19 are replaced with 0x10000; for example 0x20012 becomes
        // 0x10012.
        if (FloatingKeyboardController.isFloatingActive()) {
            flags = flags & ~0xf0000 | 0x10000;
        }
        this.host.getAnimator().dismissAll();
        com.tencent.qqpinyin.tip.InputController.getInstance(this.host).dismissAllTips();
        ToolboardManager.dismissBoard();
        ToolboardManager.clearBoardCache();
        VoiceInputManager.create(this.host).dismissPanels();
        TranslateManager.getInstance().closeTranslate();
        MagicVoicePanelManager.hideFloatWindowAndNotify();
        ImeSessionHolder currentEngine = skinListener;
        if (currentEngine != null && currentEngine.getSession().getContext().GetInfoContext().mTempMode != 1) {
            currentEngine.getSession().getContext().GetInfoContext().mTempMode = 1;
        }
        int panelType = switchMode;
        // Type 34 falls back to type 30 when the wide keyboard is off.
        if (panelType == 34 && !SettingsManager.getInstance().isWideKeyboardEnabled()) {
            panelType = 30;
        }
        SkinPanelBase panel = layoutFactory.createPanel(panelType, flags, 0);
        if (panel == null) {
            // Orientation 2 is landscape; a type 30 panel that can't be built there is retried as
            // type 34.
            if (panelType == 30 && this.host.getContext().getResources().getConfiguration().orientation == 2) {
                panel = layoutFactory.createPanel(34, flags, 0);
                if (panel == null) {
                    return false;
                }
            } else if ((panelType != 1002 || this.host.getContext().getResources().getConfiguration().orientation != 2) && panel == null) {
                return false;
            }
        }
        SkinComponents imeHost = this.host;
        if (imeHost != null && imeHost.getSkinResources() != null) {
            this.host.getSkinResources().clearListeners();
        }
        if (panel != null) {
            // Depending on the switch mode, the stack is either reset to this panel alone or this
            // panel is moved to the top.
            if (isSpecialKeyType(switchMode)) {
                keyboardStack.clear();
                keyboardStack.push(panel);
            } else {
                int size = keyboardStack.size();
                if (size > 0) {
                    // Drop an earlier entry of the same panel type and layout before pushing it again
                    int index = 0;
                    SkinPanelBase duplicate;
                    while (true) {
                        if (index >= size) {
                            duplicate = null;
                            break;
                        }
                        // Only the low byte of the flags is compared; 0x101 and 0x001 count as the
                        // same layout, and only the first match is removed.
                        if (keyboardStack.get(index).getKeyboardType() == panel.getKeyboardType() && (keyboardStack.get(index).getKeyboardMode() & 0xff) == (panel.getKeyboardMode() & 0xff)) {
                            duplicate = keyboardStack.get(index);
                            break;
                        }
                        index++;
                    }
                    if (duplicate != null) {
                        keyboardStack.remove(duplicate);
                    }
                    keyboardStack.push(panel);
                } else {
                    keyboardStack.push(panel);
                }
            }
            inputState = panel;
            // prepare runs before both getCandidate calls, for the same type and flags.
            candFactory.setLayoutSize(inputState.getKeyboardType(), 0, inputState.getKeyboardMode());
            candidateView = candFactory.createCandidate(inputState.getKeyboardType(), 0, inputState.getKeyboardMode());
            CandidateController candidate = candidateView;
            if (candidate != null) {
                candidate.reset();
                // Both candidate bars are reset and given mode flags before any key refresh below.
                candidateView.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
                this.host.getAnimator().showCandidate(candidateView);
                candidateView.setEditorInfo(editorInfo);
            }
            auxCandidates = candFactory.createCandidate(inputState.getKeyboardType(), 1, inputState.getKeyboardMode());
            CandidateController secondary = auxCandidates;
            if (secondary != null) {
                secondary.reset();
                auxCandidates.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
            }
            this.host.getAnimator().resetCandidateViews();
            this.host.getAnimator().dismissPopup();
            if (composition.getControl() != null) {
                composition.getControl().recordEvent("", 0L, 0L);
            }
            this.host.getAnimator().dismissCandidatePopup();
            this.host.getAnimator().dismissToolPanels();
            this.host.getAnimator().hideSymbolPanel();
            this.host.getAnimator().onLayoutChanged();
            this.host.getAnimator().finishLayout();
            this.host.getSkinConfig().release();
            this.host.getCandidateView().hideBalloon();
            ElapsedTimer window = this.helperWindow;
            if (window != null) {
                // The callback is cleared after it is cancelled so the timer calls back nothing.
                window.notifyCallback();
                this.helperWindow.setCallback(null);
            }
            AlertDialog shownDialog = this.dialog;
            if (shownDialog != null && shownDialog.isShowing()) {
                this.dialog.dismiss();
                // The reference is dropped so a later switch doesn't dismiss the same dialog
                // again.
                this.dialog = null;
            }
            hideImeStatusIcon();
            // Only the low 16 bits go on, so the floating bits set above are not passed here.
            persistLayout(switchMode, flags & 0xffff);
            if (inputState.getKeyboardType() == 14 || inputState.getKeyboardType() == 1002) {
                onPinyinPanelShown();
            }
            // A floating control is told 1021 and released on every switch; a new one must be
            // attached afterwards.
            NumberPadCtrl ctrlToRelease = numberPadCtrl;
            if (ctrlToRelease != null) {
                ctrlToRelease.handleEvent(0, 1021, 0, null);
                numberPadCtrl = null;
            }
            // Type 34 shows punctuation at the side, types with flag bit 1 or type 30 show it
            // inline, and the rest hide it and drop the punctuation candidate.
            if (inputState.getKeyboardType() == 34) {
                IQSCtrl ctrl = inputState.findChildByName("keyboard_punctuation");
                if (ctrl instanceof GridCtrl) {
                    if (punctuationCandidate == null) {
                        // The punctuation candidate is built once and reused while panels keep a
                        // punctuation control.
                        punctuationCandidate = new CandidateController(null, this.host, 6, 0);
                    }
                    punctuationCandidate.setCandGrid((GridCtrl) ctrl);
                    IQSCtrl rightLine = inputState.findChildByName("keyboard_right_line");
                    punctuationCandidate.showSymbolCandidates();
                    this.host.getAnimator().finishLayout();
                    this.host.getAnimator().clearCandidates();
                    this.host.getAnimator().updateLayout();
                    this.host.getAnimator().showCandidateFor(punctuationCandidate, rightLine);
                }
            } else if ((panel.getKeyboardMode() & 1) == 0 && inputState.getKeyboardType() != 30) {
                this.host.getAnimator().clearCandidates();
                this.host.getAnimator().onTouchDown();
                this.host.getAnimator().updateToolbar();
                punctuationCandidate = null;
            } else {
                IQSCtrl ctrl = inputState.findChildByName("keyboard_punctuation");
                if (ctrl instanceof GridCtrl) {
                    if (punctuationCandidate == null) {
                        punctuationCandidate = new CandidateController(null, this.host, 6, 0);
                    }
                    this.host.getAnimator().setPageIndex(1);
                    this.host.getAnimator().clearCandidates();
                    this.host.getAnimator().updateCandidateView();
                    punctuationCandidate.setCandGrid((GridCtrl) ctrl);
                    punctuationCandidate.showCandidatesForMode();
                    IQSCtrl topLine = inputState.findChildByName("keyboard_top_line");
                    IQSCtrl bottomLine = inputState.findChildByName("keyboard_bottom_line");
                    this.host.getAnimator().showCandidateBetween(punctuationCandidate, topLine, bottomLine);
                } else {
                    this.host.getAnimator().clearCandidates();
                    this.host.getAnimator().onTouchDown();
                    this.host.getAnimator().updateToolbar();
                    punctuationCandidate = null;
                }
            }
            updateCandidateStyle(255);
            updateState(239);
            // 1025 is sent unless the engine is in state 5 with no candidates and the bar not
            // pinned; type 30 never gets it.
            if ((currentEngine != null && currentEngine.getSession().getContext().GetInfoContext().mStateId == 5 && candidateView.getCandCount() == 0
                    && !SettingsManager.getInstance().isCandidateBarPinned() ? 0 : 1) != 0 && inputState.getKeyboardType() != 30) {
                candidateView.getCandGrid().handleCallback(1025, null, Integer.valueOf(0));
            }
            CandidateController mainCand = candidateView;
            if (mainCand != null) {
                // The low nibble of displayFlags goes to the candidates; the panel gets both
                // nibbles separately, for example 0x23 as 0x3 and then 0x20.
                mainCand.handleEvent(0, 501, displayFlags & 0xf, Integer.valueOf(0));
            }
            CandidateController secondCand = auxCandidates;
            if (secondCand != null) {
                secondCand.handleEvent(0, 501, displayFlags & 0xf, Integer.valueOf(0));
            }
            switchLanguage(false);
            settings.setKeyboardState(1);
            inputState.handleEvent(0, 501, displayFlags & 0xf, Integer.valueOf(0));
            inputState.handleEvent(0, 501, displayFlags & 0xf0, Integer.valueOf(0));
            this.host.getAnimator().addPanel(inputState);
            if (inputState.getKeyboardType() == 30) {
                this.host.getAnimator().detachPanel(inputState);
            } else if (inputState.getKeyboardType() == 34) {
                this.host.getAnimator().prepareLayout();
            } else {
                this.host.getAnimator().onLayoutChanged();
                this.host.getAnimator().finishLayout();
            }
            this.host.getCandidateView().updateBalloon();
            handleCallback(1013, Integer.valueOf(4865), Boolean.valueOf(extractViewShown));
            this.host.getClientAdapter().onConfigChanged();
            this.host.getCandidateClient().onConfigChanged();
            // The panel is marked ready only after every view, guide and status update above.
            this.host.getAnimator().setPanelReady(true);
            return true;
        }
        return false;
    }


    /**
     * Returns 1 when a symbol panel is shown or the action is unknown, otherwise the dispatch
     * result or 0.
     */
    public int switchKeyboard(int action, Object arg) {
        switch (action) {
            case 1:
                break;
            case 2:
                {
                    ImeSessionHolder current = skinListener;
                    if (current != null && current.getSession().getContext().GetInfoContext().mStateId == 2) {
                        SkinPanelBase panel = inputState;
                        if (panel != null && (panel.getKeyboardType() == 30 || inputState.getKeyboardType() == 34) && (inputState.getKeyboardType() != 14 || (inputState.getKeyboardMode() & 2) == 0)) {
                            return 0;
                        }
                    }
                    break;
                }
            // Goes back: type 14 and 1002 follow panel history, other panels return to the panel
            // under them on the stack.
            case 3:
                {
                    SkinPanelBase panel = inputState;
                    if (panel != null && panel.getKeyboardType() == 29) {
                        host.getService().performContextAction(android.R.id.stopSelectingText);
                    }
                    SkinPanelBase shown = inputState;
                    if (shown != null && (shown.getKeyboardType() == 14 || inputState.getKeyboardType() == 1002)) {
                        KeyboardManager.KeyboardEntry record = layoutFactory.getDefaultStyle();
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("b12");
                        // With no enabled default keyboard, falls back to type 2 with the service flags plus bit 1.
                        if (record == null) {
                            return handleCallback(1011, Integer.valueOf(2), Integer.valueOf(host.getInputController().getOrientationMode() | 1));
                        }
                        if (record.keyCode != 30) {
                            int type = record.keyCode;
                        }
                        Integer integer = record.keyCode;
                        int serviceFlags = host.getInputController().getOrientationMode();
                        return handleCallback(1011, integer, Integer.valueOf(record.keyType | serviceFlags));
                    }
                    // Removes the current panel so the one below it becomes the target.
                    if (keyboardStack.size() > 0) {
                        keyboardStack.pop();
                    }
                    SkinPanelBase previous = null;
                    if (keyboardStack.size() != 0) {
                        previous = keyboardStack.peek();
                    }
                    if (previous != null) {
                        if (previous.getKeyboardType() != 30) {
                            previous.getKeyboardType();
                        }
                        Integer integer = previous.getKeyboardType();
                        int serviceFlags = host.getInputController().getOrientationMode();
                        // The earlier panel's low flag byte is combined with the service flags.
                        return handleCallback(1011, integer, Integer.valueOf(previous.getKeyboardMode() & 0xff | serviceFlags));
                    }
                    // With an empty stack, the preferred panel from settings is used.
                    KeyLayoutSize preference = KeyLayoutSize.fromSettings(settings);
                    if (preference.getPrimary() != 30) {
                        preference.getPrimary();
                    }
                    return handleCallback(1011, Integer.valueOf(preference.getPrimary()), Integer.valueOf(preference.getSecondary() | composer.getOrientationMode()));
                }
            case 4:
                {
                    SkinPanelBase panel = inputState;
                    if (panel != null) {
                        int panelFlags = panel.getKeyboardMode();
                        // Turns bit 1 on and bit 2 off, for example 0x12 becomes 0x11; if bit 1 is
                        // already set, nothing is dispatched.
                        if ((panelFlags & 1) == 0) {
                            return handleCallback(1011, Integer.valueOf(2), Integer.valueOf(panelFlags & ~2 | 1));
                        }
                    }
                    break;
                }
            case 5:
                {
                    SkinPanelBase panel = inputState;
                    if (panel != null) {
                        int panelFlags = panel.getKeyboardMode();
                        // Mirror of the case above: 0x11 becomes 0x12.
                        if ((panelFlags & 2) == 0) {
                            return handleCallback(1011, Integer.valueOf(2), Integer.valueOf(panelFlags & ~1 | 2));
                        }
                    }
                    break;
                }
            case 6:
                {
                    int currentType = host.getThemeLoader().getCurrentPanel().getKeyboardType();
                    int flags;
                    if (FloatingKeyboardController.isFloatingActive()) {
                        // 65552 is 0x10010: the floating bit 0x10000 plus bit 0x10 used in the
                        // other branch.
                        flags = 65552;
                    } else {
                        flags = composer.getOrientationMode() | 0x10;
                    }
                    int symbolType;
                    if (KeyboardUtils.isLandscapeMode(currentType, host.getThemeLoader().getCurrentPanel().getKeyboardMode())) {
                        symbolType = 1003;
                    } else if (currentType == 30 && !settings.isWideKeyboardEnabled()) {
                        symbolType = 1001;
                    } else {
                        symbolType = 1000;
                    }
                    // The choice is recorded before creation, so it is kept even if the panel
                    // can't be built.
                    settings.setKeyboardFlag(symbolType, flags);
                    SkinPanelBase symbolPanel = layoutFactory.createPanel(symbolType, flags, 0);
                    if (symbolPanel != null) {
                        if (currentType == 4 && imAdapter.getlPinyinLockState()) {
                            applyKeyFlags(16);
                        }
                        // Composing is cleared when there is no native composing or the type is 4
                        // or 5, except type 12 while stroke input is active.
                        if ((!imAdapter.haveComposingNative() || currentType == 5 || currentType == 4)
                                && (currentType != 12 || !Calculator.getInstance().isEnabled())) {
                            finishComposition();
                        }
                        refreshCandidates();
                        String text = resolveHintMode(getHintText());
                        try {
                            // A null pointer while showing the panel is only logged; the floating
                            // setup below still runs and 1 is returned.
                            host.getAnimator().showSymbolPanel(symbolPanel, text);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (isPasswordField()) {
                            IQSCtrl ctrl = symbolPanel.findChildByName("pnl_symbol");
                            if (ctrl != null && ctrl instanceof SymbolPanelCtrl) {
                                ((SymbolPanelCtrl) ctrl).handleCallback(-3, Integer.valueOf(0), Integer.valueOf(0));
                            }
                        }
                        if (!host.getAnimator().isSymbolKeyboardLocked() && isPasswordField()) {
                            host.getAnimator().setSymbolKeyboardActive(true);
                            ((CandidateInputController) host.getAnimator()).showSymbolCandidates(symbolPanel, numberPadCtrl);
                        } else {
                            host.getAnimator().setSymbolKeyboardActive(false);
                        }
                        return 1;
                    }
                    break;
                }
            case 7:
                {
                    int configFlags = composer.getOrientationMode();
                    KeyLayoutSize preference = KeyLayoutSize.fromSettings(settings);
                    int type = preference.getPrimary();
                    int preferredFlags = preference.getSecondary();
                    return handleCallback(1011, Integer.valueOf(type), Integer.valueOf(configFlags | preferredFlags));
                }
            default:
                return 1;
        }
        return 0;
    }


    public SkinPanelBase getCurrentPanel() {
        return inputState;
    }


    public SkinPanelBase popPanel() {
        // An empty stack gives null instead of EmptyStackException.
        if (keyboardStack.size() < 1) {
            return null;
        }
        return keyboardStack.pop();
    }


    public boolean handleKey(int keyCode, Object arg) {
        switch (keyCode) {
            case 8: {
                if ((candidateView != null)
                        && ((candidateView.isEmojiSelected()) || (candidateView.isEmojiPending()))) {
                    if ((candidateView.isEmojiSelected()) || (candidateView.isEmojiPending())) {
                        candidateView.setEmojiPending(false, null);
                        candidateView.setEmojiSelected(false);
                    }
                    finishComposition();
                    return true;
                }

                if ((candidateView != null) && (candidateView.isEasterPending())) {
                    candidateView.setEasterPending(false, null);
                    finishComposition();
                    return true;
                }

                inputMode2 = 0;
                composer.sendKeyAction(KeyEvent.KEYCODE_DEL, 0, 3);
                if ((inputState.getKeyboardType() == 30) || (inputState.getKeyboardType() == 34)) {
                    handleCallback(1014, Integer.valueOf(100), Integer.valueOf(0));
                }
                return true;
            }
            case 9: {
                composer.sendKeyAction(KeyEvent.KEYCODE_TAB, 0, 3);
                return true;
            }
            case 12: {
                if (adjustingKeyboard) {
                    getCurrentSkinPanel().getContext().GetCommit().Clear();
                    host.getInputController().commitText("", 1);
                    setAdjusting(false);
                    if (candidateActive) {
                        setTempHwInputing(false);
                    }
                    try {
                        host.getInputController().finishComposing();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SkinPanelBase panel = inputState;
                    if (panel != null && panel.getKeyboardType() == 12
                            && !settings.isCalculatorToastShown()
                            && SettingsManager.getInstance().isCalculatorEnabled()) {
                        ToastUtil.makeText(host.getContext(), com.tencent.qqpinyin.R.string.calculator_toast, 0).show();
                        settings.setCalculatorToastShown(true);
                    }
                }
                inputState.getKeyboardType();
                finishComposition();
                handleCallback(1014, Integer.valueOf(100), arg);
                return true;
            }
            case 13: {
                resetInputState();
                handleCallback(1014, Integer.valueOf(100), Integer.valueOf(0));
                EditorInfo info = editorInfo;
                if (info != null) {
                    InputEditorHelper.handleEnterKey(info, composer);
                } else {
                    composer.sendKeyAction(KeyEvent.KEYCODE_ENTER, 0, 3);
                    imAdapter.endSuccessiveInput(new char[] {});
                }
                return true;
            }
            case 35: {
                return true;
            }
            case 36: {
                boolean selecting = inputMode2 == 2;
                composer.sendKeyToIme(0, selecting);
                return true;
            }
            case 37: {
                composer.sendKeyAction(KeyEvent.KEYCODE_DPAD_LEFT, inputMode2, 3);
                return true;
            }
            case 38: {
                composer.sendKeyAction(KeyEvent.KEYCODE_DPAD_UP, inputMode2, 3);
                return true;
            }
            case 39: {
                composer.sendKeyAction(KeyEvent.KEYCODE_DPAD_RIGHT, inputMode2, 3);
                return true;
            }
            case 40: {
                composer.sendKeyAction(KeyEvent.KEYCODE_DPAD_DOWN, inputMode2, 3);
                return true;
            }
            case 41: {
                inputMode2 = 2;
                return true;
            }
            case 48: {
                inputMode2 = 0;
                composer.commitCode(android.R.id.copy);
                return true;
            }
            case 49: {
                inputMode2 = 0;
                composer.commitCode(android.R.id.cut);
                return true;
            }
            case 50: {
                inputMode2 = 0;
                composer.commitCode(android.R.id.paste);
                return true;
            }
            case 51: {
                inputMode2 = 0;
                composer.commitCode(android.R.id.selectAll);
                return true;
            }
            case 52: {
                composer.sendKeyAction(KeyEvent.KEYCODE_DPAD_UP, 0, 3);
                return true;
            }
            case 53: {
                composer.sendKeyAction(KeyEvent.KEYCODE_DPAD_DOWN, 0, 3);
                return true;
            }
            case 54: {
                composer.commitCode(android.R.id.stopSelectingText);
                inputState.handleEvent(0, 501, 1048576, Integer.valueOf(0));
                return true;
            }
            case 224: {
                cycleModifierFlags();
                return true;
            }
            case 225: {
                IMContext context = getCurrentSkinPanel().getContext();
                if (inputState.getKeyboardType() != 34 && inputState.getKeyboardType() != 30 && !candidateActive) {
                    imAdapter.showFirstPage(context);
                }
                if (context.GetInfoContext().mFlag == 4L) {
                    imAdapter.updateQuicksymbol();
                }
                host.getSkinResources().clearListeners();
                host.getAnimator().clearCandidates();
                host.getCloudCandidates().setExtended(false);
                // Carry the emoji and easter-egg state over to the new candidate views.
                boolean emojiSelected;
                boolean emojiPending;
                String emojiText;
                boolean easterPending;
                String easterText;
                if (candidateView != null) {
                    emojiSelected = candidateView.isEmojiSelected();
                    emojiPending = candidateView.isEmojiPending();
                    emojiText = candidateView.getEmojiText();
                    easterPending = candidateView.isEasterPending();
                    easterText = candidateView.getEasterText();
                    candidateView.resetSession();
                    if (arg instanceof Integer && ((Integer) arg).intValue() == 50) {
                        candidateView.resetCandidates();
                    }
                } else {
                    easterText = "";
                    easterPending = false;
                    emojiSelected = false;
                    emojiText = "";
                    emojiPending = false;
                }
                candidateView = candFactory.createCandidate(inputState.getKeyboardType(), 0, inputState.getKeyboardMode());
                auxCandidates = candFactory.createCandidate(inputState.getKeyboardType(), 1, inputState.getKeyboardMode());
                candidateView.setEmojiSelected(emojiSelected);
                candidateView.setEmojiPending(emojiPending, emojiText);
                candidateView.setEmojiText(emojiText);
                candidateView.setEasterPending(easterPending, easterText);
                boolean refresh;
                if (arg instanceof Integer) {
                    Integer code = (Integer) arg;
                    if (code.intValue() == 100) {
                        refresh = false;
                    } else if (code.intValue() == 200) {
                        candidateView.setEmojiPending(false, emojiText);
                        candidateView.setEasterPending(false, easterText);
                        refresh = false;
                    } else {
                        refresh = true;
                    }
                } else {
                    refresh = true;
                }
                if (refresh) {
                    handleCallback(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleCallback(1018, Integer.valueOf(3), Integer.valueOf(0));
                    if (context.GetComp().mKeyLen != 0L
                            && context.GetComp().mLen != 0L && !candidateView.isNumericInput()) {
                        notifyEnabled = false;
                        updateCloudCandidates();
                        notifyEnabled = true;
                    } else {
                        host.getAnimator().dismissPopup();
                        cancelCloudTask();
                        candidateView.hideAClose();
                    }
                    if (candidateView.getCandType() != 4) {
                        ImeSession session = host.getViewConfig().getSession();
                        if (!(session != null && session.getContext().GetInfoContext().mStateId == 5
                                && candidateView.getCandType() == 0
                                && !settings.isSpaceCommitEnabled())) {
                            candidateView.getCandGrid().handleCallback(1025, null, Integer.valueOf(0));
                            int keyboardId = getCurrentSkinPanel().getStatus();
                            if ((keyboardId == 30 || keyboardId == 34 || candidateActive) && adjustingKeyboard) {
                                host.getAnimator().refreshFullHandwrite();
                            }
                            host.getAnimator().getInputView().refresh();
                        }
                    }
                }
                if (host.getAnimator().isPanelActive()) {
                    host.getAnimator().onSkinChanged();
                }
                if (context.GetInfoContext().mTempMode == 2 && settings.isExpandPhraseEnabled()) {
                    IQSCtrl wordCtrl = inputState.findChildByName("s_expend_word_keyboard");
                    IQSCtrl phraseCtrl = inputState.findChildByName("s_expend_phrase_keyboard");
                    if (wordCtrl != null) {
                        wordCtrl.setShown(false);
                        wordCtrl.releaseLayout();
                    }
                    if (phraseCtrl != null) {
                        phraseCtrl.setSelected(false);
                        phraseCtrl.setShown(true);
                        phraseCtrl.releaseLayout();
                    }
                }
                return true;
            }
            case 226: {
                if (inputState.getKeyboardType() != 34 && inputState.getKeyboardType() != 30 && !candidateActive) {
                    imAdapter.showFirstPage(getCurrentSkinPanel().getContext());
                }
                if (inputState.getKeyboardType() == 34 && host.getAnimator().isTouchActive()) {
                    host.getAnimator().onLayoutChanged();
                }
                int boardIndex = (Integer) arg;
                if (boardIndex == 0) {
                    if (candidateView == null) {
                        return true;
                    }
                    IMContext context = getCurrentSkinPanel().getContext();
                    host.getCloudCandidates().setExtended(true);
                    boolean expanded = candidateView.isInputActive();
                    int keyboardId = host.getViewConfig().getSession().getStatus();
                    if (getCurrentSkinPanel().getContext().GetInfoContext().mFlag == 4L) {
                        imAdapter.updateQuicksymbol();
                        if (!settings.isQuickSymbolPingbackSent()) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                    .log("");
                        }
                        candidateView = candFactory.createCandidate(5, 4, inputState.getKeyboardMode());
                        auxCandidates = candFactory.createCandidate(5, 5, inputState.getKeyboardMode());
                    } else {
                        candidateView = candFactory.createCandidate(inputState.getKeyboardType(), 4, inputState.getKeyboardMode());
                        auxCandidates = candFactory.createCandidate(inputState.getKeyboardType(), 5, inputState.getKeyboardMode());
                    }
                    if (inputState.findChildByName("s_expend_word") != null && candidateView != null
                            && inputState != null && (inputState.getKeyboardMode() & 1) != 0
                            && inputState.getKeyboardType() == 2 && keyboardId != 30) {
                        short tempMode = context.GetInfoContext().mTempMode;
                        if (tempMode != 2 && tempMode != 3) {
                            candidateView.setWordExpandState(wordExpand, true);
                        } else {
                            candidateView.setWordExpandState(wordExpand, false);
                        }
                    } else if (candidateView != null && inputState != null && (inputState.getKeyboardMode() & 2) != 0
                            && inputState.getKeyboardType() == 2 && keyboardId != 30) {
                        if (getCurrentSkinPanel().getContext().GetInfoContext().mTempMode == 2) {
                            candidateView.setWordExpandState(wordExpand, false);
                        } else {
                            candidateView.setWordExpandState(wordExpand, true);
                        }
                    } else if (candidateView != null) {
                        candidateView.setWordExpandState(wordExpand, true);
                        candidateView.setEditorInfo(editorInfo);
                        candidateView.setInputActive(expanded);
                    }
                    handleCallback(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleCallback(1018, Integer.valueOf(3), Integer.valueOf(0));
                    if (context.GetComp().mKeyLen != 0L
                            && context.GetComp().mLen != 0L && !candidateView.isNumericInput()) {
                        updateCloudCandidates();
                    } else {
                        host.getAnimator().dismissPopup();
                        cancelCloudTask();
                        candidateView.hideAClose();
                    }
                    if (candidateActive) {
                        candidateView.hideAllExpands();
                    }
                    if (context.GetInfoContext().mFlag == 4L) {
                        imAdapter.updateQuicksymbol();
                    }
                } else if (boardIndex == 1) {
                    if (auxCandidates == null || !auxCandidates.isNavDisabled()) {
                        return true;
                    }
                    auxCandidates = candFactory.createCandidate(inputState.getKeyboardType(), 3, inputState.getKeyboardMode());
                    handleCallback(1019, Integer.valueOf(2), Integer.valueOf(0));
                    handleCallback(1018, Integer.valueOf(2), Integer.valueOf(0));
                }
                return true;
            }
            case 227: {
                if (host.getAnimator().isTouchActive()) {
                    host.getAnimator().onLayoutChanged();
                }
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    if (ToolboardManager.isAnyBoardShowing()) {
                        ToolboardManager.dismissBoard();
                    }
                    host.getAnimator().showToolbar();
                    host.getCandidateClient().shrinkPanel();
                    return true;
                }
                composer.hideInputView();
                return true;
            }
            case 233: {
                if (ignoreNextShift) {
                    ignoreNextShift = false;
                    return true;
                }

                boolean needLock = inputState.getKeyboardType() == 4;
                if (needLock) {
                    imAdapter.updatePinyinLock();
                    finishComposition();
                } else {
                    imAdapter.handleShiftKey();
                }
                applyKeyFlags(16);
                if (needLock) {
                    host.getAnimator().getKeyboardView().invalidate();
                }
                return true;
            }
            case 234: {
                if (ignoreNextShift) {
                    ignoreNextShift = false;
                    imAdapter.handleShiftKey();
                    applyKeyFlags(16);
                    return true;
                }

                imAdapter.handleShiftKey();
                applyKeyFlags(128);
                return true;
            }
            case 235: {
                if (ignoreNextShift) {
                    ignoreNextShift = false;
                    return true;
                }

                boolean needLock = inputState.getKeyboardType() == 4;
                if (needLock) {
                    finishComposition();
                    imAdapter.updatePinyinLock();
                    if (imAdapter.getlPinyinLockState()) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("");
                    }
                } else {
                    imAdapter.handleShiftKey();
                }
                applyKeyFlags(128);
                if (needLock) {
                    host.getAnimator().getKeyboardView().invalidate();
                }
                return true;
            }
            case 236:
            case 237: {
                short stateId = getCurrentSkinPanel().getContext().GetInfoContext().mStateId;
                if ((inputSession != null) && ((stateId == 2) || (stateId == 5))) {
                    finishComposition();
                }
                switchLanguage(true);
                return true;
            }
            case 4102: {
                InputController inputClient = composer;
                if (inputClient != null && inputClient.getInputService() != null) {
                    if (candidateView != null && candidateView.getCandType() == 4) {
                        host.getAnimator().clearCandidates();
                    }
                    Intent intent = new Intent("com.tencent.qqpinyin.action.WEBSITEMGR");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    composer.getInputService().startActivity(intent);
                }
                return true;
            }
            case 4103: {
                HwModeIndicator client = this.hwModeIndicator;
                return client != null && client.getHWState() != HWView.HWState.HW_IDLE;
            }
            case 4104: {
                return false;
            }
            case 4105: {
                composer.commitCode(android.R.id.selectAll);
                composer.sendKeyAction(KeyEvent.KEYCODE_DEL, 0, 3);
                return true;
            }
            case 4106: {
                return true;
            }
            case 4610: {
                openSettings();
                return true;
            }
            case 4611: {
                adjustKeyboardSize();
                return true;
            }
            case -1: {
                return true;
            }
            case 16: {
                return true;
            }
            case 32: {
                // Space: commit a pending emoji, easter egg or candidate before inserting a blank.
                if (settings.isSpaceCommitEnabled()) {
                    if ((candidateView != null)
                            && ((candidateView.isEmojiPending()) || (candidateView.isEmojiSelected()))) {
                        candidateView.setEmojiPending(false, null);
                        candidateView.setEmojiSelected(true);
                        String emojiText = candidateView.getEmojiText();
                        host.getExpressionPanel().commitExpByCode(emojiText);
                        String logText = EmojiRepository.isMultiFrameJson(emojiText) ? "" : "";
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log(logText);
                        EmojiManager.logEmojiShow();
                        return true;
                    }
                }
                if ((candidateView != null)
                        && ((candidateView.isEmojiPending()) || (candidateView.isEmojiSelected()))) {
                    if ((candidateView.isEmojiSelected()) || (candidateView.isEmojiPending())) {
                        candidateView.setEmojiPending(false, null);
                        candidateView.setEmojiSelected(false);
                    }
                    finishComposition();
                }
                if (settings.isSpaceCommitEnabled()) {
                    if ((candidateView != null) && (candidateView.isEasterPending())) {
                        String easterText = candidateView.getEasterText();
                        String easterKey = candidateView.getEasterHint();
                        candidateView.setEasterPending(false, easterText);
                        com.tencent.qqpinyin.easter.EasterManager.getInstance().sendEmoji(easterText, easterKey);
                        candidateView.setEasterPending(false, null);
                        finishComposition();
                        return true;
                    }
                }
                if ((candidateView != null) && (candidateView.isEasterPending())) {
                    candidateView.setEasterPending(false, null);
                    finishComposition();
                }
                if (settings.isSpaceCommitEnabled()) {
                    CandidateController pendingCand = candidateView;
                    if (pendingCand != null && pendingCand.isCountdownState(pendingCand.getCountdownText())) {
                        host.getInputController().commitString(candidateView.getCountdownText());
                        finishComposition();
                        return true;
                    }
                }
                candidateView.clearCountdown();
                if (adjustingKeyboard) {
                    setAdjusting(false);
                    if (candidateActive) {
                        setTempHwInputing(false);
                    }
                    updateState(255);
                    finishComposition();
                    if (settings.isSpaceCommitEnabled()) {
                        IMContext context = getCurrentSkinPanel().getContext();
                        String firstCandidate = imAdapter.getCandidatesInfo().words.get(0)
                                .toString();
                        context.GetCommit().update(firstCandidate);
                        imAdapter.associate(firstCandidate);
                        imAdapter.updateContext(context, 164, 0, 2);
                    }
                } else {
                    ImeSession session = inputSession;
                    if (session != null
                            && session.getContext().GetInfoContext().mStateId != 1) {
                        handleCallback(1014, Integer.valueOf(100), Integer.valueOf(0));
                    }
                    if (candidateView.getCandGrid().getSize() > 0) {
                        if (settings.isSpaceCommitEnabled()) {
                            IQSCtrl ctrl = candidateView.getCandGrid().getCtrl(0);
                            if (ctrl instanceof DualButtonCtrl) {
                                DualButtonCtrl candCtrl = (DualButtonCtrl) ctrl;
                                int textId = candCtrl.getMode();
                                String text = host.getComponentRegistry().getKeyValueStore().getStringAt(candCtrl.getMode());
                                if (textId >= 110000 && text.equals(host.getContext()
                                        .getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
                                    handleCallback(6005, host.getComponentRegistry().getKeyValueStore().getStringAt(candCtrl.getLabelIndex()), candCtrl);
                                    refreshCandidates();
                                    return true;
                                }
                            }
                        }
                        finishComposition();
                        composer.commitText(" ", 1);
                        composer.finishComposing();
                    } else {
                        composer.commitText(" ", 1);
                        composer.finishComposing();
                    }
                }
                imAdapter.endSuccessiveInput(new char[] {});
                lastInput = " ";
                refreshCandidates();
                return true;
            }
            case 46: {
                inputMode2 = 0;
                composer.sendSelection(0, 1);
                return true;
            }
            case 57: {
                host.getAnimator().setPageIndex(1);
                host.getAnimator().hideSymbolPanel();
                if (host.getAnimator().isPanelActive()) {
                    host.getAnimator().onSkinChanged();
                }
                return true;
            }
            case 4865: {
                boolean isBoolean = arg instanceof Boolean;
                if (isBoolean && inputState != null && (inputState.getKeyboardMode() & 1) != 0
                        && inputState.getKeyboardType() == 2) {
                    Boolean value = (Boolean) arg;
                    boolean showWord = value;
                    wordExpand = value;
                    IQSCtrl wordCtrl = inputState.findChildByName("s_expend_word_keyboard");
                    IQSCtrl phraseCtrl = inputState.findChildByName("s_expend_phrase_keyboard");
                    inputState.findChildByName("s_navigation");
                    ImeSession session = host.getViewConfig().getSession();
                    short tempMode = getCurrentSkinPanel().getContext().GetInfoContext().mTempMode;
                    if (getCurrentSkinPanel().getContext().GetInfoContext().mStateId != 2
                            && tempMode != 3) {
                        return true;
                    }
                    if (settings.isExpandSwitchLocked()) {
                        return true;
                    }
                    if ((session.getContext().GetInfoContext().mCandMode & 2L) != 0L
                            && (session.getContext().GetInfoContext().mCandMode & 1L) != 0L) {
                        if (phraseCtrl != null) {
                            phraseCtrl.setSelected(true);
                            phraseCtrl.setShown(true);
                        }
                        if (wordCtrl != null) {
                            wordCtrl.setShown(false);
                        }
                    } else if (!showWord) {
                        if (phraseCtrl != null) {
                            phraseCtrl.setShown(true);
                            phraseCtrl.setSelected(false);
                        }
                        if (wordCtrl != null) {
                            wordCtrl.setShown(false);
                        }
                    } else {
                        if (phraseCtrl != null) {
                            phraseCtrl.setShown(false);
                        }
                        if (wordCtrl != null) {
                            wordCtrl.setShown(true);
                            wordCtrl.setSelected(true);
                        }
                    }
                } else if (isBoolean) {
                    wordExpand = (Boolean) arg;
                } else if (arg instanceof Integer) {
                    int command = (Integer) arg;
                    if (command == 4866) {
                        updateExpendControls(true);
                    } else if (command == 4867) {
                        updateExpendControls(false);
                    }
                }
                if (inputState != null && (inputState.getKeyboardMode() & 2) != 0
                        && inputState.getKeyboardType() == 2) {
                    return true;
                }
                int candType = candidateView.getCandType();
                candidateView = candFactory.createCandidate(inputState.getKeyboardType(), 0, inputState.getKeyboardMode());
                if (candidateView != null) {
                    candidateView.refreshState();
                    host.getAnimator().showCandidate(candidateView);
                }
                if (candidateView != null) {
                    candidateView = candFactory.createCandidate(inputState.getKeyboardType(), candType, inputState.getKeyboardMode());
                    candidateView.refreshState();
                    handleCallback(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleCallback(1018, Integer.valueOf(3), Integer.valueOf(0));
                }
                return true;
            }
            default:
                return false;
        }
    }



    public int dispatchEvent(int code, Object payload) {
        // Reset on every dispatch, including the early return below.
        backCount = 0;
        // Any payload that is not a List, arriving while autoSpaceOpen is set, clears the flag,
        // finishes composition and reports the event handled without reaching routeEvent.
        if (!(payload instanceof List<?>) && autoSpaceOpen) {
            autoSpaceOpen = false;
            finishComposition();
            return 1;
        }

        // Main message processing
        Pair<Boolean, Boolean> ret = routeEvent(code, payload);
        // ret.second gates the UI refresh; ret.first alone decides the 1/0 return value.
        if (ret.second) {
            // For these three press indices only style 4 is refreshed; pendingTask, the state
            // flags and the clipboard are left untouched.
            if (payload instanceof GestureState
                && ((((GestureState) payload).pressIndex == 147) || (((GestureState) payload).pressIndex == 187) || (((GestureState) payload).pressIndex == 148))) {
                updateCandidateStyle(4);
                dispatchStateUpdate(4, payload);
            } else {
            	if (pendingTask != null) {
					pendingTask.pending = false;
                }
                updateStateFlags();

                // Update the UI display
                updateCandidateStyle(255);
                dispatchStateUpdate(255, payload);

                host.getClipboard().reset();
            }
        }
        if (inputState != null && hwModeIndicator != null
            && inputState.getKeyboardType() == 30 && !hwModeIndicator.isEngineBusy()
            && Integer.valueOf(code) == 3) {
            if (eventQueue.size()!= 0) {
                PendingEvent pe;
                while ((pe = eventQueue.poll()) != null) {
                	// For code 1013, arg1 must be a non-null Integer, since the cast unboxes it. A
                	// queued arg1 of 13 is replayed as 12.
                	if(pe.code==1013&&(Integer) pe.arg1==13){
                		handleCallback(pe.code, 12, pe.arg2);
                	}else{
                		handleCallback(pe.code, pe.arg1, pe.arg2);
                	}
                }

                // poll already emptied the queue, so this drops only events that handleEvent
                // queued during the drain.
                eventQueue.clear();
            }
        }

        if (ret.first) {
            return 1;
        }
        return 0;
    }


	public void refreshCandidates() {
		// If any check fails, the else branch clears both candidate-view states.
		if(settings.isHardKeyboardCandEnabled() && inputState != null && inputState.getKeyboardType()==14 && (inputState.getKeyboardMode()&0x2)!=0 &&
				InputEditorHelper.getKeyboardType(editorInfo, host)==4){
			// When bit 0x1 is set, both states are reset first so the editor-kind branch below
			// starts from a known state.
			if ((inputFlags & 0x1) != 0) {
				if(candidateView != null)
					candidateView.setInputActive(false);
				if(candidateView != null)
					candidateView.setInputHidden(false);

			}
			if (InputEditorHelper.isRichInput(editorInfo)) {
				// The group is re-applied unless the high nibble of inputFlags already equals
				// 0x80.
				if (inputFlags==0 || (inputFlags & 0xf0) != 0x80) {
					if (InputEditorHelper.isAfterSentenceEnd(composer)) {
						setKeyFlagGroup(32, true);
						if(candidateView != null)
							candidateView.setInputActive(true);
					} else {
						setKeyFlagGroup(16, true);
					}
				}
			} else if (InputEditorHelper.isVariantOne(editorInfo)) {
				if (inputFlags==0 || (inputFlags & 0xf0) != 0x40) {
					setKeyFlagGroup(0x80, true);
					if(candidateView != null)
						candidateView.setInputHidden(true);
				}
			} else if (InputEditorHelper.isVariantTwo(editorInfo)) {
				if (inputFlags==0 || (inputFlags & 0xf0) != 0x80) {
					if (InputEditorHelper.isSentenceEndAtCursor(composer)) {
						setKeyFlagGroup(32, true);
						if(candidateView != null)
							candidateView.setInputActive(true);
					} else {
						setKeyFlagGroup(16, true);
					}
				}
			}
		}else{
			if(candidateView != null)
				candidateView.setInputActive(false);
			if(candidateView != null)
				candidateView.setInputHidden(false);
		}
	}


    private void handleInputText(String translation) {
        if (candidateActive) {
            resetForKey(translation);
        }
        // findKey must return a key for translation, since its keyCode is read directly. Event
        // 1013 is sent whether or not candidateActive is set.
        handleCallback(1013, Integer.valueOf(host.getSkinLayout().findResource(translation).code), Integer.valueOf(0));
        if (settings.isAssocToastEnabled()) {
        	showEnglishAssocToast(true);
        }else {
        	showEnglishAssocToast(false);
        }
    }

	private boolean handleShift() {
		// Swallows exactly one shift: the flag is cleared and no key flags are applied.
		if (ignoreNextShift) {
			ignoreNextShift = false;
			return true;
		}
		boolean isHwKeyboardOpened =  false;
		// inputState must be non-null here, unlike the null-checked uses elsewhere.
		if (inputState.getKeyboardType() == 4) {
			isHwKeyboardOpened = true;
		}
		if (isHwKeyboardOpened) {
			// Composition is finished before the pinyin lock toggles, and the event is logged only
			// when the lock ends up on.
			finishComposition();
			imAdapter.updatePinyinLock();
			if (imAdapter.getlPinyinLockState()) {
				PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b392");
			}
		}else {
			imAdapter.handleShiftKey();
		}
		// Applied on both paths, while the keyboard redraw below runs only when the row count is
		// 4.
		applyKeyFlags(32);

		if (isHwKeyboardOpened) {
			host.getAnimator().getKeyboardView().invalidate();
		}
		return true;
	}


    /**
     * The key name is resolved first, then special keys are handled, then the parsed key type
     * decides the dispatch. Several branches return early and skip everything after them.
     */
    public void onKeyEvent(IQSCtrl ctrl) {
        int codeStateValue = 0;
        codeStateValue = ctrl.getStateValue(1);
        // The key's name comes from state value 1 through the string table; all checks below
        // compare against these names.
        String ctrlCode = host.getComponentRegistry().getKeyValueStore().getStringAt(codeStateValue);
        // handleKeyCommand does not end processing; the key still runs through everything below.
        if (adjustingKeyboard || candidateActive) {
            resetForKey(ctrlCode);
        }

        if ("\\key_backspace".equals(ctrlCode))
        {
            SettingsManager.getInstance().setBackspaceUsed(true);

            // With the clipboard active, backspace closes the composition and picks bounds instead
            // of deleting; setBackspaceUsed has already been recorded.
            boolean copyNew = host.getClipboard().isShown();
            if (copyNew)
            {
                finishComposition();
                candidateView.pickBounds();
                return;
            }
        }

        if ("\\key_enter".equals(ctrlCode)) {
            composer.commitSurroundingText();
        }


        if ("\\key_quickface".equals(ctrlCode))
        {
            // On row 34, the quick-face key attaches the handwriting view when one exists.
            if (inputState.getKeyboardType() == 34) {

                HandwriteTouchView touch = host.getAnimator().getHandwriteView();
                if (touch != null) {
                    touch.setParams(host);
                }

            } else {

                boolean selectCand = host.getCandidateView().isBalloonShowing();
                // Elsewhere, the quick-face key opens the toolbar only when no candidates are
                // showing and autoSpaceOpen is set.
                if (!selectCand && autoSpaceOpen) {
                    finishComposition();
                    handleToolbarKey(ctrlCode);
                }
            }

        } else if ("\\key_smile_search".equals(ctrlCode)) {

            finishComposition();
            handleToolbarKey(ctrlCode);

        } else if ("\\key_smile_search_shuangpin".equals(ctrlCode)) {

            if (inputSession != null) {
                IMContext imc = inputSession.getContext();
                int stateId = imc.GetInfoContext().mStateId;
                // Skipped while the engine state is 2.
                if (stateId != 2) {
                    finishComposition();
                    handleToolbarKey(ctrlCode);
                }
            }

        } else if ("\\key_smile_search_stroke".equals(ctrlCode)
                || "\\key_smile_search_wubi".equals(ctrlCode)) {

            finishComposition();
            handleToolbarKey(ctrlCode);

        } else if ("\\key_folded_merge_split".equals(ctrlCode)) {
            finishComposition();
            DisplayModeHelper.toggleFoldMode(host);

        } else if ("\\key_folded_switch_char_digit".equals(ctrlCode)) {

            finishComposition();
            DisplayModeHelper.switchToAltMode(host);

        }

        // b47 is logged for every key that gets this far; only the backspace-with-clipboard path
        // returned before it.
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b47");

        if (inputSession != null) {

            IMContext imc = inputSession.getContext();
            // mFlag must equal 4 exactly here, not merely have bit 4 set.
            if (imc.GetInfoContext().mFlag == 4L
                    && ("\\method_qwerty_english".equals(ctrlCode)
                    ||
                    "\\switch_previous_chinese".equals(ctrlCode))
                    && (inputState.getKeyboardMode() & 1) != 0)
            {
                finishComposition();
            }

            String mCompBuffer = inputSession.getContext().GetComp().mCompBuffer;
            // A bare "0" with nothing composed on rows 2 or 14 is written as text and ends the
            // key; it never reaches the parser. TextUtils.isEmpty also covers a null buffer.
            if ("0".equals(ctrlCode) && TextUtils.isEmpty(mCompBuffer)
                    && (inputState.getKeyboardType() == 2
                    || inputState.getKeyboardType() == 14)) {

                composer.commitString("0");
                finishComposition();
                updateState(1);

                return;
            }
        }

        if (ctrlCode.equals("\\key_fullscreen"))
        {
            // With the accessibility helper enabled the layout is not changed. Short-circuiting
            // keeps the helper from being queried below API level 14.
            if (Build.VERSION.SDK_INT >= 14 && host.getAccessibilityHelper().isAccessibilityActive()) {
                return;
            }
            SettingsManager.getInstance().setHwFullOpen(true);
            // Full screen requests 34 and half screen requests 30; both OR 0x10 into the
            // orientation mode.
            handleCallback(1011,
                    Integer.valueOf(34),
                    Integer.valueOf(host.getInputController().getOrientationMode() | 0x10));
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b77");
        }
        else if (ctrlCode.equals("\\key_halfscreen")) {
            if (Build.VERSION.SDK_INT >= 14 && host.getAccessibilityHelper().isAccessibilityActive()) {
                return;
            }
            SettingsManager.getInstance().setHwFullOpen(false);
            host.getAnimator().onLayoutChanged();
            handleCallback(1011,
                    Integer.valueOf(30),
                    Integer.valueOf(host.getInputController().getOrientationMode() | 0x10));
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b77");
        }
        else if (ctrlCode.equals("\\key_translate")) {
            // The clipboard text is read before finishComposition, then copied into the translator
            // field with the cursor placed at its end.
            String copyNew = host.getClipboard().getText();
            finishComposition();
            host.getInputController().setTranslatorEnabled(true);
            TranslateManager.getInstance().setTranslateOpen(true);
            TranslateManager.getInstance().getEditText().setText(copyNew);

            int currentLen = TranslateManager.getInstance().getEditText().length();
            TranslateManager.getInstance().getEditText().setSelection(currentLen);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b660");
        }

        // This runs for every key that did not return above, including the full-screen and
        // translate keys.
        onKeyInput(ctrlCode);

        TimeLogger.getInstance().recordEvent(ctrlCode);

        String key = ctrlCode;

        // a key without a code may still be the switch-to-English key
        if (TextUtils.isEmpty(ctrlCode))
        {
            int columnCount = ctrl.getColumnCount();

            if ("s_a_switchEn".equals(host.getComponentRegistry().getKeyValueStore().getStringAt(columnCount))) {
                key = "\\method_qwerty_english";
            } else {
                key = "";
            }
        }

        // Option bit changes apply only with a session and either column bit 0 set or row 34.
        if (inputSession != null
                && ((inputState.getKeyboardMode() & 1) != 0
                ||
                inputState.getKeyboardType() == 34))
        {
            if (key.equals("\\key_quicksymbol"))
            {
                IMOption option = inputSession.getOption();

                // 0x200000 equals 2097152, so this comparison tests that single bit. The option is
                // written back only when the bit actually changes.
                if ((option.mFlag & 0x200000L) == 2097152L)
                {
                    option.mFlag &= ~0x200000L;
                    inputSession.setOption(option);
                }

            }
            else if (key.equals("\\key_quickface")) {


                if (inputState.getKeyboardType() == 34) {
                    // On row 34, the quick-face key also clears the shown-candidates flag and the
                    // composing text.
                    candidatesShown = false;
                    composingText = "";
                }

                IMOption option = inputSession.getOption();
                // This is the same bit as in the quick-symbol branch, but set here instead of
                // cleared. Bit 4 of mFlagEx is cleared in the same write, so both changes reach
                // the session in one setOption call.
                if ((option.mFlag & 0x200000L) != 2097152L)
                {
                    option.mFlag = 0x200000L | option.mFlag;
                    option.mFlagEx &= ~4L;
                    inputSession.setOption(option);

                }
            }
        }

        // Only parse types 1 to 4 are handled; any other type does nothing.
        KeyMapping.ParseResult result = host.getSkinLayout().findResource(key);

        switch (result.type)
        {
            case 1:
            {
                boolean modifierPresent = false;

                // A mapped code of 0 skips gesture dispatch and goes straight to the 1013
                // fallback.
                int code = mapActionCode(result.code);

                if (inputSession != null && code != 0)
                {
                    GestureState gs = new GestureState();
                    gs.pressCount = 2;
                    gs.pressIndex = code;

                    // Code 164 is sent as 165 and, like 166, carries the current candidate code as
                    // pressLock. Codes 145 and 4107 carry fixed locks, and every other code sends
                    // zero locks.
                    if (code == 164)
                    {
                        gs.pressIndex = 165;
                        gs.pressLock = candidateView.getCurrentCode();
                        gs.releaseLock = 2;
                    }
                    else if (code == 166)
                    {
                        gs.pressLock = candidateView.getCurrentCode();
                        gs.releaseLock = 2;

                    } else if (code == 145) {
                        gs.pressLock = 2;
                        gs.releaseLock = 0;
                    } else if (code == 4107) {
                        gs.pressLock = 1;
                        gs.releaseLock = 0;
                    } else {
                        gs.pressLock = 0;
                        gs.releaseLock = 0;
                    }

                    if (result.code == 32)
                    {
                        // Only the first candidate item decides contact state; bit 0x10 of its
                        // phrase info selects its mExtendBuffer as contact info. contactPending is
                        // static, so the flag is shared by every user of CandidateController.
                        if (candidateView.candItems.size() > 0) {
                            IMCandItem object = candidateView.candItems.get(0);
                            if ((object.mPhraseInfo & 0x10L) != 0L) {
                                CandidateController.contactInfo = candidateView.candItems
                                        .get(0).mExtendBuffer;
                                CandidateController.contactPending = true;
                            } else {
                                CandidateController.contactPending = false;
                            }

                            if (candidateView.getCandGrid().getCtrlCount() > 0
                                    && settings.isSmartCandEnabled()) {

                                IQSCtrl ctrl2 = candidateView.getCandGrid().getCtrl(0);
                                if (ctrl2 instanceof DualButtonCtrl) {
                                    DualButtonCtrl dualCtrl2 = (DualButtonCtrl) ctrl2;
                                    int stateId = dualCtrl2.getMode();
                                    String viewKey = host.getComponentRegistry().getKeyValueStore()
                                            .getStringAt(dualCtrl2.getMode());
                                    if (stateId >= 110000
                                            && viewKey.equals(host.getContext()
                                                    .getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
                                        handleCallback(6005,
                                                host.getComponentRegistry().getKeyValueStore()
                                                        .getStringAt(dualCtrl2.getLabelIndex()),
                                                dualCtrl2);
                                        // This break leaves the whole switch. Once the contact
                                        // import event is sent, neither the 1014 dispatch nor the
                                        // 1013 fallback runs for this key.
                                        break;
                                    }
                                }
                            }

                            String candBuffer = object.mCandBuffer;
                            ImeSession session = host.getViewConfig().getSession();
                            boolean composingEmpty = session.getContext() != null
                                    && session.getContext().GetComp() != null
                                    && session.getContext().GetComp().mSelCaret == 0L;
                            // Emoji candidates take two presses while nothing is composed. The
                            // first press only records the candidate as pending, and processing
                            // continues below. The second press sends it through the expression
                            // sender, resets the session and leaves the switch.
                            if (composingEmpty
                                    && (EmojiRepository.isEmoji(candBuffer)
                                    || candidateView.isEmojiPending()
                                    || candidateView.isEmojiSelected()))
                            {
                                if (candidateView.isEmojiPending() || candidateView.isEmojiSelected()) {
                                    candidateView.setEmojiPending(false, null);
                                    candidateView.setEmojiSelected(true);
                                    String emoji = candidateView.getEmojiText();
                                    host.getExpressionPanel().commitExpByCode(emoji);
                                    // Animated emoji log b300; all others log b109.
                                    String action = EmojiRepository.isMultiFrameJson(emoji) ? "b300" : "b109";
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(action);
                                    EmojiManager.logEmojiShow();
                                    if (inputSession != null) {
                                        inputSession.getTimestamp();
                                        updateStateFlags();
                                    }
                                    candidateView.refreshCandidates();
                                    handleCallback(1019, Integer.valueOf(255), Integer.valueOf(0));
                                    handleCallback(1018, Integer.valueOf(255), Integer.valueOf(0));
                                    break;
                                }
                                candidateView.setEmojiPending(true, candBuffer);
                                candidateView.setEmojiSelected(false);
                            } else if (candidateView.isEmojiSelected()
                                    || candidateView.isEmojiPending()) {
                                candidateView.setEmojiPending(false, null);
                                candidateView.setEmojiSelected(false);
                            }

                            IQSCtrl ctrl3;
                            String secondLabel;
                            // The second candidate's label is looked up only when easter eggs are
                            // enabled and there are at least two candidate controls; otherwise it
                            // stays null.
                            if (settings.isEasterEggEnabled() && candidateView.getCandGrid().getCtrlCount() > 1
                                    && (ctrl3 = candidateView.getCandGrid().getCtrl(1)) instanceof DualButtonCtrl) {
                                DualButtonCtrl dualCtrl3 = (DualButtonCtrl) ctrl3;
                                secondLabel = host.getComponentRegistry().getKeyValueStore().getStringAt(dualCtrl3.getMode());
                            } else {
                                secondLabel = null;
                            }
                            // A keyword is armed as pending when the second candidate differs from
                            // it. It is also armed when there is no second label but at least one
                            // candidate control exists.
                            if (com.tencent.qqpinyin.easter.EasterManager.getInstance().hasItem(candBuffer) && secondLabel != null
                                    && !secondLabel.equals(candBuffer)) {
                                candidateView.setEasterPending(true, candBuffer);
                            } else if (com.tencent.qqpinyin.easter.EasterManager.getInstance().hasItem(candBuffer) && secondLabel == null
                                    && settings.isEasterEggEnabled()
                                    && candidateView.getCandGrid().getCtrlCount() > 0) {
                                candidateView.setEasterPending(true, candBuffer);
                            } else {
                                if (candidateView.isEasterPending() && settings.isSmartCandEnabled()) {
                                    // Keyword and extra are read before the pending state is
                                    // cleared. The trigger then finishes the composition and
                                    // leaves the switch without dispatching the key.
                                    String keyword = candidateView.getEasterText();
                                    String extra = candidateView.getEasterHint();
                                    candidateView.setEasterPending(false, keyword);
                                    com.tencent.qqpinyin.easter.EasterManager.getInstance().sendEmoji(keyword, extra);
                                    candidateView.setEasterPending(false, null);
                                    finishComposition();
                                    break;
                                }
                                if (candidateView.isEasterPending()) {
                                    candidateView.setEasterPending(false, null);
                                }
                            }

                            // A pending commit that the candidate view accepts is written straight
                            // to the editor, and the key ends here.
                            if (candidateView.isCountdownState(candidateView.getCountdownText())) {
                                host.getInputController().commitString(candidateView.getCountdownText());
                                finishComposition();
                                break;
                            }
                            if (!candidateView.checkGaokao(candBuffer)) {
                                candidateView.clearCountdown();
                            }
                        }

                        // This repeats the check above but also runs when there are no candidate
                        // items. When items exist and the earlier check matched, its break means
                        // this point is not reached.
                        if (candidateView.getCandGrid().getCtrlCount() > 0
                                && settings.isSmartCandEnabled())
                        {
                            IQSCtrl ctrl2 = candidateView
                                    .getCandGrid().getCtrl(0);
                            if (ctrl2 instanceof DualButtonCtrl)
                            {
                                DualButtonCtrl dualCtrl2 = (DualButtonCtrl)ctrl2;
                                int stateId = dualCtrl2.getMode();
                                String viewKey = host.getComponentRegistry().getKeyValueStore().getStringAt(dualCtrl2.getMode());
                                if (stateId >= 110000
                                        && viewKey
                                        .equals(host.getContext()
                                                .getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
                                    handleCallback(6005,
                                            host.getComponentRegistry().getKeyValueStore()
                                                    .getStringAt(dualCtrl2.getLabelIndex()),
                                            dualCtrl2);
                                    break;
                                }
                            }
                        }
                    }

                    if (result.code == 8)
                    {
                        ImeSession session = host.getViewConfig().getSession();
                        boolean composingEmpty = session.getContext() != null
                                && session.getContext().GetComp() != null
                                && session.getContext().GetComp().mSelCaret == 0L;
                        // This is the opposite condition from the code-32 path: emoji state is
                        // dropped only while something is still composed.
                        if (!composingEmpty
                                && (candidateView.isEmojiSelected()
                                ||
                                candidateView.isEmojiPending()))
                        {
                            candidateView.setEmojiPending(false, null);
                            candidateView.setEmojiSelected(false);
                        }

                        if ((inputFlags & 4) != 0
                                && candidateView.isEasterPending())
                        {
                            candidateView.setEasterPending(false, null);
                        }

                        if ((inputFlags & 2) != 0
                                && candidateView.isEasterPending())
                        {
                            candidateView.setEasterPending(false, null);
                        }
                    }

                    // The state is read before the key is dispatched below, so the logging after
                    // dispatch sees the engine state the key was pressed in. It stays -1 when any
                    // link of the chain is null, and -1 never equals 5, so that counts as the "not
                    // 5" case.
                    short acceptCand = -1;
                    if (host.getViewConfig() != null
                            && host.getViewConfig().getSession() != null
                            && host.getViewConfig().getSession().getContext() != null
                            && host.getViewConfig().getSession().getContext().GetInfoContext() != null)
                    {
                        acceptCand = host.getViewConfig().getSession().getContext().GetInfoContext().mStateId;
                    }

                    if (handleCallback(1014, Integer.valueOf(2), gs) == 1)
                    {
                        if (result.code == 32)
                        {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b49");
                        }

                        if (result.code == 13)
                        {
                            cancelRepeat();
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b50");
                        }

                        if (result.code == 32
                                || result.code == 13)
                        {
                            if (inputState.getKeyboardType() == 2
                                    && (inputState.getKeyboardMode() & 2) != 0)
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b38");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b36");
                                if (acceptCand != 5) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b39");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b40");
                                }
                            } else
                            if (inputState.getKeyboardType() == 2
                                    && (inputState.getKeyboardMode() & 1) != 0)
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b44");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b42");
                                if (acceptCand != 5) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b45");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b46");
                                }
                            }
                        }

                        if (result.code == 8)
                        {
                            // The cast assumes code-8 keys always come from a SkinCtrlView; any
                            // other IQSCtrl throws ClassCastException here.
                            SkinCtrlView skinPanelView = (SkinCtrlView)ctrl;
                            skinPanelView.getName();
                            if (inputState.getKeyboardType() == 2
                                    && (inputState.getKeyboardMode() & 2) != 0)
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b32");
                            }
                            else
                            if (inputState.getKeyboardType() == 2
                                    && (inputState.getKeyboardMode() & 1) != 0) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b30");
                            }
                        }

                        if (result.code == 12)
                        {
                            if (inputState.getKeyboardType() == 2
                                    && (inputState.getKeyboardMode() & 2) != 0)
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b34");
                            }
                            else
                            if (inputState.getKeyboardType() == 2
                                    && (inputState.getKeyboardMode() & 1) != 0) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b33");
                            }

                        }

                        if (result.code == 8)
                        {
                            if (inputSession != null
                                    && inputSession.getContext().GetInfoContext().mStateId == 1 && allowSwitch) {
                                cancelRepeat();
                                if (result.code == 8)
                                {
                                    if (inputState.getKeyboardType() == 2
                                            && (inputState.getKeyboardMode() & 2) != 0)
                                    {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b31");
                                    }
                                    else
                                    if (inputState.getKeyboardType() == 2
                                            && (inputState.getKeyboardMode() & 1) != 0) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b29");
                                    }

                                }

                                if (result.code == 8)
                                {
                                    if (candidateView != null
                                            && (candidateView.isEmojiSelected()
                                            ||
                                            candidateView.isEmojiPending()))
                                    {
                                        candidateView.setEmojiPending(false, null);
                                        candidateView.setEmojiSelected(false);
                                        finishComposition();
                                    }

                                }
                                // Leaving the switch here keeps the 1013 fallback and the b31/b29
                                // logging at the end of the case from running a second time for
                                // this key.
                                break;
                            }
                        }
                        // The key is marked handled so the 1013 fallback below is skipped.
                        modifierPresent = true;
                    }

                    // A code-8 key that no handler took still ends the composition while contact
                    // information is pending. It is then treated as handled.
                    if (result.code == 8
                            && !modifierPresent
                            &&
                            CandidateController.contactPending)
                    {
                        finishComposition();
                        modifierPresent = true;
                    }

                    if (inputState.getKeyboardType() == 30
                            && result.code == 8) {
                        if (inputSession != null
                                && inputSession.getContext().GetInfoContext().mStateId == 1 && allowSwitch) {
                            cancelRepeat();
                        }
                    }
                }

                // This is the fallback dispatch. It is also reached when there is no session or
                // mapActionCode returned 0, because the gesture block above is skipped entirely in
                // those cases.
                if (!modifierPresent
                        && handleCallback(1013,
                        Integer.valueOf(result.code),
                        Integer.valueOf(result.code)) == 1) {
                    if (result.code == 12
                            && inputState.getKeyboardType() == 2
                            && (inputState.getKeyboardMode() & 1) != 0) {

                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b33");
                    }

                }

                if (result.code == 8)
                {
                    if (inputState.getKeyboardType() == 2
                            && (inputState.getKeyboardMode() & 2) != 0) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b31");
                        break;
                    }
                    if (inputState.getKeyboardType() == 2
                            && (inputState.getKeyboardMode() & 1) != 0) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b29");
                    }

                }

                break;
            }

            case 2:
            {
                if (inputSession != null && key.startsWith("\\switch_")
                        && (inputFlags & 2) != 0)
                {
                    boolean swith = (inputState.getKeyboardMode() & 1) != 0;
                    if (swith
                            &&
                            key.startsWith("\\switch_previous_chinese"))
                    {
                        int tmode = SettingsManager.getInstance().getLanguageSwitchMode();
                        // The switch mode packs two fields: bits 8-15 must equal 2 and bit 0 of
                        // the low byte must be set. For example 0x0201 passes, since (0x0201 &
                        // 0xff00) >> 8 is 2 and 0x01 & 1 is 1. 0x0200 and 0x0301 do not pass.
                        if (((tmode & 0xff00) >> 8) == 2
                                && (tmode & 0xff & 1) != 0)
                        {
                            if ((inputSession.getContext().GetInfoContext().mFlag & 4L) != 0L)
                            {
                                switchKeyboard(result.code, result.payload);
                                updateStateFlags();
                                inputSession.encodeKey(2, 145, 2, 0, -1);
                            }
                            else
                            {
                                // This is the only shown path that sets commitBlocked, and it does
                                // so before the keyboard switch and language change.
                                commitBlocked = true;
                                switchKeyboard(result.code, result.payload);

                                updateStateFlags();
                                imAdapter.switchLanguage();

                                if (imAdapter.mSuperKeyboardOn
                                        &&
                                        IMProxy.isSuperMode(imAdapter.mSavedSuperIMEType))
                                {
                                    if (imAdapter.haveComposingNative()) {
                                        imProxy.handleInput(-221, 0, 0);
                                        imAdapter.updateSuggestions();
                                    }
                                }
                            }

                            updateCandidateStyle(255);
                            updateState(255);
                            imAdapter.setSogouIME(1, 2);
                            // The language toggle is complete here. The break skips the general
                            // switchKeyboard call below, so the keyboard is not switched twice.
                            break;
                        }
                    }


                    if (candidateView != null) {

                        // On rows 5 and 2, a cancelPress result of -1 ends the key here, before
                        // any keyboard switch.
                        boolean terminate = (inputState.getKeyboardType() == 5
                                || inputState.getKeyboardType() == 2)
                                && candidateView
                                .cancelPress() == -1;
                        if (terminate) {
                            break;
                        }
                        // enabled is cleared only around these composition-ending calls and set
                        // back to true right after them.
                        enabled = false;
                        if (inputState.getKeyboardType() != 30 && inputState.getKeyboardType() != 34
                                && (!imAdapter.haveComposingNative()
                                || result.code != 6
                                || inputState.getKeyboardType() == 5
                                || inputState.getKeyboardType() == 4)) {
                            candidateView.isSingleCandMode();
                        }
                        // Native composition survives only for code 6 on rows other than 5 and 4;
                        // every other switch ends the composition first.
                        if (!imAdapter.haveComposingNative()
                                || result.code != 6
                                || inputState.getKeyboardType() == 5
                                || inputState.getKeyboardType() == 4) {
                            finishComposition();
                        }
                        enabled = true;
                    }
                }

                if (inputState.getKeyboardType() == 34
                        && host.getAnimator().isTouchActive()) {
                    host.getAnimator().onLayoutChanged();
                }

                if (result.code == 6) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b13");
                }

                switchKeyboard(result.code, result.payload);
                break;
            }
            case 3:
            {
                if (key.equals("\\method_qwerty_english")) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b12");

                    if (inputState.getKeyboardType() == 2) {
                        // Both values are read once, before the commands below change engine
                        // state.
                        short tempStateId = getCurrentSkinPanel().getContext().GetInfoContext().mTempMode;
                        int flages = getCurrentSkinPanel().getContext().GetInfoContext().mStateId;

                        if (flages == 2
                                || tempStateId == 3) {
                            if (pendingTask != null) {
                                pendingTask.stop();
                            }
                            if (tempStateId == 3) {
                                // Temp mode 3 is left with command 158 before the other commands
                                // are sent.
                                getCurrentSkinPanel().encodeKey(2, 158, 0, 0, -1);
                            }

                            if ((getCurrentSkinPanel().getContext().GetInfoContext().mFlag
                                    & 4L) != 0L) {
                                // With engine flag bit 4 set, a previous keyboard of type 14
                                // decides the target. Flags bit 0 returns with orientation | 1 and
                                // command 145; flags bit 1 ends the composition and returns with
                                // orientation | 2.
                                if (host.getThemeLoader().getCurrentStyle().keyCode == 14
                                        &&
                                        (host.getThemeLoader().getCurrentStyle().keyType & 1) != 0)
                                {

                                    handleCallback(1011,
                                            Integer.valueOf(14),
                                            Integer.valueOf(
                                                    1 | host.getInputController()
                                                            .getOrientationMode()));
                                    getCurrentSkinPanel().encodeKey(2, 145, 2, 0, -1);

                                    updateStateFlags();
                                    updateCandidateStyle(255);
                                    updateState(255);
                                    break;
                                }

                                if (host.getThemeLoader().getCurrentStyle().keyCode == 14
                                        &&
                                        (host.getThemeLoader().getCurrentStyle().keyType & 2) != 0)
                                {

                                    candidateView.isSingleCandMode();
                                    finishComposition();
                                    enabled = true;
                                    handleCallback(1011,
                                          Integer.valueOf(14),
                                          Integer.valueOf(
                                                  host.getInputController()
                                                          .getOrientationMode() | 2));
                                    updateStateFlags();
                                    updateCandidateStyle(255);
                                    updateState(255);
                                    break;
                                }
                            }
                            getCurrentSkinPanel().encodeKey(2, 156, 0, 0, -1);
                            if (candidateView != null) {
                                candidateView.setExpandState(true);
                            }
                            // mTempMode is read again here because commands 158 and 156 above may
                            // have changed it.
                            if (getCurrentSkinPanel().getContext().GetInfoContext().mTempMode == 2
                                    && settings.isExpandKeyboardEnabled()) {
                                IQSCtrl wordKeybard = this.inputState
                                        .findChildByName("s_expend_word_keyboard");
                                IQSCtrl phraseKeybard = this.inputState
                                        .findChildByName("s_expend_phrase_keyboard");

                                if (wordKeybard != null) {
                                    wordKeybard.setShown(false);
                                    expandMode = false;
                                    wordKeybard
                                            .hitTest((FloatRect) null);
                                }

                                if (phraseKeybard != null) {
                                    phraseKeybard.setSelected(false);
                                    phraseKeybard.setShown(true);
                                    phraseKeybard
                                            .hitTest((FloatRect) null);
                                }

                            }

                            updateCandidateStyle(255);
                            updateState(255);
                            // This uses return rather than break: the key is fully handled, and
                            // the 1011 keyboard event at the end of this case must not follow.
                            return;
                        } else if (tempStateId == 2) {
                            // Temp mode 2 is left with command 158, and the phrase keyboard is
                            // then shown checked instead of unchecked.
                            getCurrentSkinPanel().encodeKey(2, 158, 0, 0, -1);
                            if (candidateView != null) {
                                candidateView.setExpandState(true);
                            }
                            if (settings.isExpandKeyboardEnabled()) {
                                IQSCtrl wordKeybard = this.inputState
                                        .findChildByName("s_expend_word_keyboard");
                                IQSCtrl phraseKeybard = this.inputState
                                        .findChildByName("s_expend_phrase_keyboard");

                                if (wordKeybard != null) {
                                    wordKeybard.setShown(false);
                                    expandMode = false;
                                    wordKeybard
                                            .hitTest((FloatRect) null);
                                }

                                if (phraseKeybard != null) {
                                    phraseKeybard.setSelected(true);
                                    phraseKeybard.setShown(true);
                                    phraseKeybard
                                            .hitTest((FloatRect) null);
                                }

                            }

                            updateCandidateStyle(255);
                            updateState(255);
                            return;
                        }
                    }

                    KeyLayoutSize layoutQwerty = KeyLayoutSize
                            .fromSettingsType(settings, 2);
                    // -65536 is 0xFFFF0000, so this keeps the high 16 bits of the parsed code and
                    // drops the low 16. For example 0x00030005 becomes 0x00030000 before the
                    // qwerty layout's secondary value is ORed in on the next lines.
                    result.code &= -65536;
                    int cc = result.code;
                    result.code = layoutQwerty.getSecondary() | cc;
                }

                if (key.equals("\\method_digit_digit")) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b14");
                    // The condition reads as: digit preference is 2 and the panel row is 2 or 14.
                    if (!(settings.getDigitPreference() != 2
                            || (inputState.getKeyboardType() != 2 && inputState
                            .getKeyboardType() != 14)))
                    {
                        if ((inputState.getKeyboardMode() & 1) != 0
                                && inputSession != null) {
                            int tempStateId = inputSession.getContext().GetInfoContext().mTempMode;
                            int stateId = inputSession.getContext().GetInfoContext().mStateId;
                            if (tempStateId == 3) {
                                inputSession.encodeKey(2, 158, 0, 0, -1);
                                updateExpendControls(true);

                                updateCandidateStyle(255);
                                updateState(255);
                                return;
                            } else if (stateId == 2
                                    || tempStateId == 2) {
                                if (pendingTask != null) {
                                    pendingTask.stop();
                                }

                                if (tempStateId == 2) {
                                    inputSession.encodeKey(2, 158, 0, 0, -1);
                                }

                                inputSession.encodeKey(2, 157, 0, 0, -1);

                                // Temp mode is read again after commands 158 and 157 to choose
                                // between the two refresh paths.
                                if (inputSession.getContext().GetInfoContext().mTempMode != 1) {
                                    updateExpendControls(false);
                                } else {
                                    updateStateLite();
                                }

                                updateStateFlags();
                                updateCandidateStyle(255);
                                updateState(255);
                                return;
                            }
                        }
                    }
                }

                // Unlike case 2, the composition is ended here only when inputFlags bit 2 is set,
                // and the native-composition exception does not apply.
                if (candidateView != null && (inputFlags & 2) != 0) {
                    boolean terminate = (inputState.getKeyboardType() == 5
                            || inputState.getKeyboardType() == 2)
                            && candidateView
                            .cancelPress() == -1;

                    if (terminate) {
                        break;
                    }

                    enabled = false;
                    if (inputState.getKeyboardType() != 30 && inputState.getKeyboardType() != 34) {
                        candidateView.isSingleCandMode();
                    }
                    finishComposition();
                    enabled = true;
                }

                if (inputState.getKeyboardType() == 34
                        && host.getAnimator().isTouchActive()) {
                    host.getAnimator().onLayoutChanged();
                }

                // payload becomes the first argument, and result.code, possibly rebuilt above for
                // the English key, is ORed with the orientation mode.
                handleCallback(1011,
                  result.payload,
                  Integer.valueOf(result.code | composer
                  .getOrientationMode()));

                break;
            }

            case 4:
            {
                if (host.getInputController() != null && host.getInputController().isInputLocked())
                     break;

                String controlCode = key;
                // An empty code is passed as 0. Only a single-character code with a non-zero
                // filtered value takes the gesture path below.
                int modifier = this.filterInputChar(controlCode.length() > 0 ? (int) controlCode.charAt(0) : 0);

                // This is the row count of the keyboard manager's current keyboard. The checks
                // below use it separately from inputState's row count.
                int stateId = host.getThemeLoader().getCurrentPanel().getKeyboardType();
                boolean modificationHandled;
                if (controlCode.length() == 1 && modifier != 0) {
                    GestureState gs = new GestureState();

                    // These rows commit characters straight to the editor instead of sending them
                    // to the engine.
                    if (inputState.getKeyboardType() == 1002
                            ||
                            inputState.getKeyboardType() == 14
                                    && (inputState.getKeyboardMode() & 1) == 0
                                    && !settings
                                    .isEnglishAssociation())
                    {
                        int flags = inputFlags;
                        if ((flags & 0x10) != 0) {
                            if (host.getSkinResources().hasEvent(
                                    host.getComponentRegistry().getKeyValueStore()
                                            .getInt("s_lower"))
                                    ||
                                    host.getSkinResources().hasEvent(
                                            host.getComponentRegistry().getKeyValueStore()
                                                    .getInt("s_lower_9"))) {
                                controlCode = controlCode.toUpperCase();
                                ignoreNextShift = true;
                            }
                        } else if ((flags & 0x20) != 0) {
                            if (!host.getSkinResources().hasEvent(
                                    host.getComponentRegistry().getKeyValueStore()
                                            .getInt("s_capsTemp"))
                                    &&
                                    !host.getSkinResources().hasEvent(
                                            host.getComponentRegistry().getKeyValueStore()
                                                    .getInt("s_capsTemp_9"))) {
                                controlCode = controlCode.toUpperCase();
                                // 16 is the same value as the 0x10 bit tested first in this chain.
                                applyKeyFlags(16);
                            } else {
                                controlCode = controlCode.toUpperCase();
                                ignoreNextShift = true;
                            }
                        } else if ((flags & 0x80) != 0) {
                            if (!host.getSkinResources().hasEvent(
                                    host.getComponentRegistry().getKeyValueStore()
                                            .getInt("s_capsLock"))
                                    &&
                                    !host.getSkinResources().hasEvent(
                                            host.getComponentRegistry().getKeyValueStore()
                                                    .getInt("s_capsLock_9"))) {
                                controlCode = controlCode.toUpperCase();
                            } else {
                                ignoreNextShift = true;
                            }
                        }

                        boolean capture = false;
                        // With cloud enabled and English prediction off, the running composition
                        // is ended before the character is written.
                        if (cloudEnabled && !settings.isEnglishAssociation()) {
                            capture = true;
                        }
                        if (capture) {
                            finishComposition();
                        }

                        composer.commitString(controlCode);
                        this.updateCloudCandidates();
                        composingText = controlCode;
                        break;

                    } else if (inputState.getKeyboardType() == 14) {
                        // The character is lowercased so uppercase letters also pass the letter
                        // range test below.
                        char c_begin = controlCode.toLowerCase()
                                .charAt(0);

                        // number-only editors accept digits only
                        if (editorInfo != null
                                && inputState.getKeyboardType() == 14
                                && (editorInfo.inputType & 15) == 2
                                && ('0' > c_begin || c_begin > '9')) {
                            // 15 is InputType.TYPE_MASK_CLASS and 2 is TYPE_CLASS_NUMBER. Any
                            // non-digit, including '.' and '-', is dropped here without committing
                            // anything.
                            break;
                        }

                        gs.pressCount = 2;
                        gs.pressIndex = modifier;
                        gs.pressLock = 0;
                        gs.releaseLock = 0;

                        // 97-122 is 'a'-'z' and 48-57 is '0'-'9'. Other characters keep the zero
                        // locks set above.
                        if ((c_begin >= 97 && c_begin <= 122)
                                || (c_begin >= 48 && c_begin <= 57))
                        {
                            int flags = inputFlags;
                            if ((flags & 0x10) != 0) {
                                if (host.getSkinResources().hasEvent(
                                        host.getComponentRegistry().getKeyValueStore()
                                                .getInt("s_lower"))
                                        ||
                                        host.getSkinResources().hasEvent(
                                                host.getComponentRegistry().getKeyValueStore()
                                                        .getInt("s_lower_9"))) {
                                    ignoreNextShift = true;
                                }

                            } else if ((flags & 0x20) != 0) {
                                if (host.getSkinResources().hasEvent(
                                        host.getComponentRegistry().getKeyValueStore()
                                                .getInt("s_capsTemp"))
                                        ||
                                        host.getSkinResources().hasEvent(
                                                host.getComponentRegistry().getKeyValueStore()
                                                        .getInt("s_capsTemp_9"))) {
                                    ignoreNextShift = true;
                                }
                                if (candidateView.isInputActive())
                                {
                                    // Command 179 is sent only when the candidate view reports
                                    // active input and a session exists.
                                    ImeSession is1 = host.getViewConfig().getSession();
                                    if (is1 != null)
                                        is1.encodeKey(2, 179, 3, 0, -1);
                                }

                            } else if ((flags & 0x80) != 0) {
                                if (!host.getSkinResources().hasEvent(
                                        host.getComponentRegistry().getKeyValueStore()
                                                .getInt("s_capsLock"))
                                        &&
                                        !host.getSkinResources().hasEvent(
                                                host.getComponentRegistry().getKeyValueStore()
                                                        .getInt("s_capsLock_9"))) {
                                    if (candidateView != null && candidateView.isInputHidden()) {
                                        if (candidateView.isInputHidden()) {
                                            gs.pressLock = 142;
                                        }
                                    } else
                                        gs.pressLock = 142;
                                } else
                                    ignoreNextShift = true;
                            }
                        }

                    } else {
                        gs.pressCount = 2;
                        gs.pressIndex = modifier;
                        gs.pressLock = 0;
                        gs.releaseLock = 0;

                        int flags = inputFlags;
                        if ((flags & 0x10) != 0) {
                            if (host.getSkinResources().hasEvent(
                                    host.getComponentRegistry().getKeyValueStore()
                                            .getInt("s_lower"))
                                    ||
                                    host.getSkinResources().hasEvent(
                                            host.getComponentRegistry().getKeyValueStore()
                                                    .getInt("s_lower_9"))) {
                                ignoreNextShift = true;
                            }

                        } else if ((flags & 0x20) != 0) {
                            if (host.getSkinResources().hasEvent(
                                    host.getComponentRegistry().getKeyValueStore()
                                            .getInt("s_capsTemp"))
                                    ||
                                    host.getSkinResources().hasEvent(
                                            host.getComponentRegistry().getKeyValueStore()
                                                    .getInt("s_capsTemp_9"))) {
                                ignoreNextShift = true;
                            }

                            if (candidateView.isInputActive())
                            {
                                ImeSession is1 = host.getViewConfig().getSession();
                                if (is1 != null)
                                    is1.encodeKey(2, 179, 3, 0, -1);
                            }
                        }
                        else if ((flags & 0x80) != 0) {
                            if (!host.getSkinResources().hasEvent(
                                    host.getComponentRegistry().getKeyValueStore()
                                            .getInt("s_capsLock"))
                                    &&
                                    !host.getSkinResources().hasEvent(
                                            host.getComponentRegistry().getKeyValueStore()
                                                    .getInt("s_capsLock_9"))) {
                                if (candidateView != null
                                        && candidateView.isInputHidden()) {
                                    if (candidateView.isInputHidden()) {
                                        gs.pressLock = 142;
                                    }
                                } else
                                    gs.pressLock = 142;
                            } else {
                                ignoreNextShift = true;
                            }

                        }
                    }

                    // In direct-commit modes, symbols bypass the engine unless the session state
                    // is 2. With no session the state is taken as -1, so the symbol is committed
                    // directly.
                    boolean directMode = inputState.getKeyboardType() == 1002 || (inputState.getKeyboardType() == 14
                            && (inputState.getKeyboardMode() & 1) == 0 && !settings.isEnglishAssociation());
                    boolean sym = com.tencent.qqpinyin.util.QStringUtil.isSymbol(controlCode);
                    ImeSession session = inputSession;
                    short sessionState = session != null ? session.getContext().GetInfoContext().mStateId : (short) -1;
                    if (directMode && sym && sessionState != 2)
                    {
                        composer.commitString(controlCode);
                        composingText = controlCode;
                        finishComposition();
                        updateCandidateStyle(1);
                        break;
                    }

                    // Keyboard row 12 never dispatches the gesture; the key goes to the fallback
                    // below.
                    if (stateId == 12) {
                        modificationHandled = false;
                    } else if (isDigitKey(ctrl, sym)) {
                        modificationHandled = false;
                    } else if (handleCallback(1014, Integer.valueOf(2), gs) == 1) {
                        modificationHandled = true;
                    } else {
                        modificationHandled = false;
                    }
                } else {
                    modificationHandled = false;
                }

                if (!modificationHandled) {
                    // This is the complement of the direct-commit condition above: rows other than
                    // 1002, and row 14 only with column bit 0 set or English prediction on.
                    if (inputState.getKeyboardType() != 1002
                            && (inputState.getKeyboardType() != 14
                            || (inputState.getKeyboardMode() & 1) != 0
                            || settings.isEnglishAssociation())) {
                        if ((inputState.getKeyboardType() == 14)
                                &&
                                (controlCode.equals(",") || controlCode.equals("."))) {

                            // On row 14, comma and period go through commitText rather than the
                            // engine.
                            commitText(controlCode, true, false);
                            break;
                        }

                        // An ellipsis character is committed as a whole and ends the composition.
                        if (controlCode.equals("\u2026")) {
                            composer.commitString(controlCode);
                            composingText = controlCode;
                            finishComposition();
                            updateCandidateStyle(1);
                            break;
                        }

                        int flags = inputFlags;
                        // Temp caps uppercases one character and then applies 16; caps lock (0x80)
                        // only uppercases.
                        if ((flags & 0x20) != 0) {
                            controlCode = controlCode.toUpperCase();
                            applyKeyFlags(16);
                        } else if ((flags & 0x80) != 0)
                        {
                            controlCode = controlCode.toUpperCase();
                        }

                        GestureState gs = new GestureState();
                        gs.pressCount = 2;

                        // pressIndex 70 carries the character itself as pressLock; an empty code
                        // sends zeros.
                        if (controlCode != null && controlCode.length() > 0) {
                            gs.pressIndex = 70;
                            gs.pressLock = (int) controlCode.charAt(0);
                        } else {
                            gs.pressIndex = 0;
                            gs.pressLock = 0;
                        }

                        gs.releaseLock = 0;

                        ImeSession is1 = host.getViewConfig().getSession();
                        // This logging runs only when the current keyboard row is 2 and something
                        // is composed (mLen > 0).
                        if (stateId == 2 && is1 != null) {
                            IMContext ic = is1.getContext();

                            if (ic != null && ic.GetComp() != null
                                    && ic.GetComp().mLen > 0L) {

                                int inputstyle = host.getThemeLoader().getCurrentPanel().getKeyboardMode();

                                if ((inputstyle & 1) != 0) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b44");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b42");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b45");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b46");
                                } else if ((inputstyle & 2) != 0) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b38");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b36");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b39");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b40");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b56");

                                }

                            }
                        }

                        if (handleCallback(1014,
                                Integer.valueOf(2),
                                gs) == 1) {
                            break;
                        }

                        // This point is reached only when the engine did not take the key.
                        composer.commitString(controlCode);
                        composingText = controlCode;

                        // pressIndex is 70 only for a non-empty code, so charAt(0) below always
                        // has a character to read.
                        if (gs.pressIndex == 70)
                        {
                            // The condition reads as: skip this for '@' when the keyboard row is
                            // 14 or 12.
                            if (stateId != 14 && stateId != 12
                                    || !controlCode.equals("@"))
                            {
                                if (com.tencent.qqpinyin.source.DigitUtils.isDigit(controlCode.charAt(0))) {
                                    // Digits all end successive input with the marker "num"; any
                                    // other character ends it with itself. Both arrays end with
                                    // '\0'.
                                    imAdapter.endSuccessiveInput(new char[]{
                                            'n', 'u', 'm', '\0'});
                                } else
                                {
                                    resetInputState();
                                    imAdapter.endSuccessiveInput(new char[]{
                                            controlCode.toCharArray()[0], '\0'});
                                }
                            } else {
                                String surrounding = host
                                        .getInputController().getTextBeforeCursorOrEmpty(50);
                                // '@' enters symbol mode only when more than one character
                                // precedes the cursor, looking back at most 50 characters.
                                if (surrounding != null && surrounding.length() > 1) {
                                    enterSymbolMode();
                                }
                            }

                        }

                        this.updateCloudCandidates();
                        break;
                    }

                    // On direct-commit rows the key reaches the editor unchanged, and the 6002
                    // event reports it as added.
                    composer.commitString(controlCode);

                    handleCallback(6002,
                            controlCode,
                            "add");
                    String surrounding = host.getInputController().getTextBeforeCursorOrEmpty(50);

                    if (controlCode.equals("@")
                            &&
                            surrounding != null && surrounding.length() > 1) {
                        enterSymbolMode();
                        // Symbol mode keeps the composition open, so finishComposition is skipped.
                        break;
                    }
                    finishComposition();
                }

                break;
            }

            default:
                break;
        }

    }


    public boolean getKeyboardVisible() {
        return keyboardVisible;
    }


    public void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
    }


    /**
     * Aligns the expand word and phrase controls with the candidate mode; with sync false it only
     * hides them.
     */
    public void updateExpendControls(boolean sync) {

        // Runs only for a layout with flag bit 0 in state 2, and only when the expand key is
        // enabled; otherwise no control changes.
        if (inputState == null || ( inputState.getKeyboardMode() & 1 ) == 0 || inputState.getKeyboardType() != 2
                || settings.isExpendKeyDisabled())
            return;

        IQSCtrl expendWord = inputState.findChildByName("s_expend_word");
        IQSCtrl expendPhrase = inputState.findChildByName("s_expend_phrase");


        // With sync false both expand controls are hidden, and only those that were visible are
        // repainted.
        if (!sync) {
            if (expendWord != null) {
                if (expendWord.isShown()) {
                    expendWord.setShown(sync);
                    expendWord.releaseLayout();
                }
            }
            if (expendPhrase != null) {
                if (expendPhrase.isShown()) {
                    expendPhrase.setShown(sync);
                    expendPhrase.releaseLayout();
                }
            }
        } else {
            ImeSession imeSession = host.getViewConfig().getSession();
            // A visible word control is hidden together with the phrase control, and the method
            // returns without reading the candidate mode.
            if (expendWord != null && expendWord.isShown()) {
                expendWord.setShown(sync);
                expendWord.releaseLayout();
                if (expendPhrase != null) {
                    expendPhrase.setShown(sync);
                    expendPhrase.releaseLayout();
                }
                //let iminput update the view
                imeSession.encodeKey(2, 169, 1, 0, -1);
                return;
            }
            // Both candidate mode bits 1 and 2 must be set to show the phrase control; with either
            // missing it stays hidden but selected. Every path here clears expandMode.
            if (((imeSession.getContext().GetInfoContext().mCandMode
                    & 2L) != 0L)
                    && (imeSession.getContext().GetInfoContext().mCandMode
                    & 1L) != 0L) {
                if (expendPhrase != null) {
                    expendPhrase.setShown(true);
                    expendPhrase.setSelected(true);
                    expandMode = false;
                    expendPhrase.releaseLayout();
                }
                if (expendWord != null) {
                    expendWord.setShown(true);
                    expendWord.setSelected(false);
                    expandMode = false;
                    expendWord.releaseLayout();
                }
            } else {
                if (expendPhrase != null) {
                    expendPhrase.setSelected(true);
                    expandMode = false;
                    expendPhrase.setShown(false);
                    expendPhrase.releaseLayout();
                }
                if (expendWord != null) {
                    expendWord.setShown(true);
                    expendWord.setSelected(false);
                    expandMode = false;
                    expendWord.releaseLayout();
                }
            }
        }
    }


    public void onKeyInput(String action) {
        if (!TextUtils.isEmpty(action)) {
            // Only the first character decides: anything but an ASCII letter or digit refreshes
            // candidates, so every backslash-prefixed key name does.
            char code = action.toLowerCase().charAt(0);

            if (!((code >= 'a' && code <= 'z') || (code >= '0' && code <= '9'))) {
                refreshCandidates();
            }
        }

        // Backspace and space keep the more panel and the filter open; any other key closes them,
        // and closing the filter also finishes the composition.
        if (candidateView != null && !"\\key_backspace".equals(action)
                && !"\\key_space".equals(action)) {
            if (candidateView.isEmojiPending() || candidateView.isEmojiSelected()) {
                candidateView.setEmojiPending(false, null);
                candidateView.setEmojiSelected(false);
            }

            CandidateController cv = candidateView;
            if (cv != null && cv.isEasterPending()) {
                candidateView.setEasterPending(false, null);
                finishComposition();
            }
        }

        // Left navigation is handled only in state 5, or in state 2 with layout flag bit 0; the
        // candidate bar is shown again when its state is 0.
        if (inputState != null
                && action.equals("\\key_navigation_left")
                && (((inputState.getKeyboardMode() & 1) != 0
                    && inputState.getKeyboardType() == 2)
                || inputState.getKeyboardType() == 5))
        {
            host.getInputController().sendKeyWithShift(KeyEvent.KEYCODE_DPAD_LEFT, false);
            if (candidateView.getCandType() == 0 ) {
                candidateView.refreshCandidates();
                host.getAnimator().showCandidate(candidateView);
            }

            if (inputState.getKeyboardType() == 2){
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b93");
            }else if (inputState.getKeyboardType() == 5) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b94");
            }
        }

        IQSCtrl expendWordKeyBoard = inputState.findChildByName("s_expend_word_keyboard");
        IQSCtrl expendPhraseKeyBoard = inputState.findChildByName("s_expend_phrase_keyboard");
        ImeSession imeSession = host.getViewConfig().getSession();
        // Phrase and single-word modes differ in the value passed to encodeKey (2 versus 1) and in
        // which keyboard control is selected; expandMode is true only after the single-word key.
        if (action.equals("\\key_phraseword")) {
            imeSession.encodeKey(2, 169, 2, 0, -1);
            if (expendWordKeyBoard != null) {
                expendWordKeyBoard.setSelected(false);
                expandMode = false;
            }
            if (expendPhraseKeyBoard != null) {
                expendPhraseKeyBoard.setShown(true);
                expendPhraseKeyBoard.setSelected(true);
            }
            handleCallback(1019, Integer.valueOf(255), Integer.valueOf(0));
            handleCallback(1018, Integer.valueOf(255), Integer.valueOf(0));


        } else if (action.equals("\\key_singleword")) {
            imeSession.encodeKey(2, 169, 1, 0, -1);
            if (expendWordKeyBoard != null) {
                expendWordKeyBoard.setSelected(true);
                expandMode = true;
            }
            if (expendPhraseKeyBoard != null) {
                expendPhraseKeyBoard.setSelected(false);
            }
            handleCallback(1019, Integer.valueOf(255), Integer.valueOf(0));
            handleCallback(1018, Integer.valueOf(255), Integer.valueOf(0));

            // Single-word mode also hides the toolbar and cancels the pending cloud candidate
            // task.
            host.getAnimator().hideToolbar();
            cancelCloudTask();
        }
        // Marks backspace in state 5 for the adapter; other states and keys leave the flag
        // unchanged.
        if (inputSession!=null && action.equals("\\key_backspace") && inputSession.getContext().GetInfoContext().mStateId == 5) {
            imAdapter.mIsBackAssn = true;
        }
    }


    /**
     * msg is a bit mask: 1 restyles the main candidates, 2 refreshes the auxiliary ones, 4 updates
     * the composition. Session state 30 forces the composition step even without bit 4.
     */
    private void updateCandidateStyle(int msg) {
        if ((msg & 1) > 0 && candidateView != null) {
            if (host.getAnimator().isPopupShowing()) {
                candidateView.getCandGrid().setScaleFactor(CandidateInputController.scale);
            } else {
                float textSize = SettingsManager.getInstance()
                        .getCandidateFontScale();
                if (inputSession != null
                        && inputSession.getContext().GetInfoContext().mFlag == 4L) {
                    // Flag 4 shrinks the configured candidate scale to 85%, e.g. a scale of 1.2
                    // becomes 1.02.
                    candidateView.getCandGrid().setScaleFactor((float) (textSize * 0.85));
                } else {
                    candidateView.getCandGrid().setScaleFactor(textSize);
                }
            }
            candidateView.refreshState();
        }

        if ((msg & 2) > 0 && auxCandidates != null) {
            auxCandidates.refreshState();
        }

        if (inputSession == null)
            return;

        if ( (msg & 4) > 0 || inputSession.getStatus() == 30) {

            if (composition.getControl() == null)
                return;

            IMContext dec = inputSession.getContext();

            int state = inputState.getKeyboardType();

            if (dec.GetComp().mLen > 0L) {
                // handwriting layout with the second column flag keeps the composition hidden
                int inputStateColum = inputState.getKeyboardMode();
                boolean showBaseView =((state == 14) && (inputStateColum & 2) != 0);

                // In these states the composition view is left untouched; only while the keyboard
                // is being adjusted in state 30, 34 or with an active candidate is the tone search
                // result written instead.
                if (showBaseView || state == 30 || state == 34 || candidateActive ){
                    if ((state == 30 || state == 34 || candidateActive) && adjustingKeyboard)
                        fillSearchResult();
                    return;
                }
                String str = dec.GetComp().mCompBuffer;
                // In state 5 one character is replaced by another, and a second substitution is
                // applied only when the canvas cannot paint the first glyph.
                if (state == 5) {
                    str = str.replace('\uff1f', '\uff0a');
                    if (!QSCanvas.isPaintableString("\u4e5b"))
                        str = str.replace('\u4e5b', '\u3125');
                }
                composition.getControl().recordEvent(str, dec.GetComp().mSelCaret, dec.GetComp().mCaretPos);
            } else {
                composition.getControl().recordEvent("", 0, 0);

                // With the floating keyboard the client's composing text is cleared as well.
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    host.getCandidateClient().updateMinTop();
                }

            }
        }
    }


    private void fillSearchResult() {
        // Nothing is shown unless tone search is enabled in settings.
        if (!SettingsManager.getInstance().isToneSearchEnabled())
            return;

        int index = 0;
        IQSCtrl triggerButton = candidateView.getCandGrid().getFocused();
        if (triggerButton instanceof SingleButtonCtrl) {
            index = ((SingleButtonCtrl) triggerButton).getKeyId();
        } else if (triggerButton instanceof DualButtonCtrl)
            index = ((DualButtonCtrl) triggerButton).getMode();

        String candStr = host.getComponentRegistry()
                .getKeyValueStore().getStringAt(index);

        // Only indexes of 60000 or more are converted; a smaller index or a null text leaves the
        // composition as it is.
        if (index < 60000 || candStr == null || candStr.length() < 0)
            return;

        candStr = imProxy.IMDictConvertToneStringBuffer(candStr);

        // A null conversion result clears the composition instead of keeping the old text.
        if (candStr != null) {
            composition.getControl().recordEvent(candStr, 0, candStr.length());
        } else {
            composition.getControl().recordEvent("", 0, 0);
        }
        // Posts an update with bit 4, the composition bit used by updateCandidateStyle.
        updateState(4);
    }


    public void updateState(int msg) {
        dispatchStateUpdate(msg, null);
    }



    private void handleToolbarKey(String action) {
        // The privacy prompt takes priority; while it shows, the key does nothing else.
        if (PrivacyDialogs.showWarmPrompt(host)) {
            return;
        }
        boolean isShowtipEnabled = false;
        boolean isFaceMode = "\\key_quickface".equals(action);
        int quickFaceStatus = SettingsManager.getInstance().getQuickFaceStatus();
        // Quick-face status 2 commits "0" straight to the editor and skips all guide and hint
        // handling.
        if (isFaceMode && quickFaceStatus == 2) {

            composer.commitString("0");
            return;
        }
        // Status 1 for the quick-face key, or for the search key, stores the guide status and
        // opens board 13.
        if (isFaceMode && quickFaceStatus == 1) {
            SettingsManager.getInstance().setEmojiGuideStatus(1);
            SettingsManager.getInstance().hasPendingWrites(16);
            isShowtipEnabled = true;
        }
        int searchEmojStatus = SettingsManager.getInstance().getSearchEmojiStatus();
        if ("\\key_smile_search".equals(action)
                && searchEmojStatus == 1) {
            SettingsManager.getInstance().setEmojiGuideStatus(1);
            SettingsManager.getInstance().hasPendingWrites(16);
            isShowtipEnabled = true;
        }
        if (isShowtipEnabled) {
            logKeyPingback(quickFaceStatus, searchEmojStatus, action);
            host.getAnimator().setHintText(false, "");
            final ToolbarViewNew toolbarView = host.getAnimator()
                    .getToolbar();
            if (toolbarView != null)
                toolbarView.post(new Runnable() {

                    @Override
                    public void run() {
                        toolbarView.getToolboardManager().openBoard(
                                13, false, false);
                    }
                });
        } else {
            // The hint is cleared only when the keyboard is shown and isLandscape is true; with
            // the keyboard hidden, outside the app's own editor, the key is remembered, logged and
            // the hint enabled.
            boolean isShowingTips = host.getAnimator()
                    .isLandscape();
            boolean isKeyboardShown = host.getInputController().isInputViewShown();
            if (isKeyboardShown) {
                if (isShowingTips) {
                    host.getAnimator().setHintText(
                            !isKeyboardShown, "");
                }
            } else {
                if(!ExpressionInputController.isQqPinyinEditor()){
                    SettingsManager.getInstance().setLastToolbarKey(action);
                    logKeyPingback(quickFaceStatus, searchEmojStatus,action);
                    host.getAnimator().setHintText(
                            !isKeyboardShown, "");
                }

            }
            if (FloatingKeyboardController
                    .isFloatingEnabled()) {
                host.getCandidateClient().requestRefresh();
            }
        }
    }


    /**
     * The quick-face and search keys log only when their status is 0; the other three search keys
     * always log. Every logged key marks the guide as shown and commits with 16.
     */
    private void logKeyPingback(int quickFaceStatus, int searchEmojStatus, String action) {

        if ("\\key_quickface".equals(action)) {
            //表情按钮
            switch (quickFaceStatus) {
                case 0:
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                            .log("b386");
                    SettingsManager.getInstance().setEmojiGuideShown(true);
                    SettingsManager.getInstance()
                            .hasPendingWrites(16);
                    break;
                default:
                    break;
            }

        } else if ("\\key_smile_search".equals(action)) {
            //搜表情按钮
            switch (searchEmojStatus) {
                case 0:
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                            .log("b388");
                    SettingsManager.getInstance().setEmojiGuideShown(true);
                    SettingsManager.getInstance()
                            .hasPendingWrites(16);
                    break;
                default:
                    break;
            }

        } else if ("\\key_smile_search_shuangpin".equals(action)){
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                    .log("b457");
            SettingsManager.getInstance().setEmojiGuideShown(true);
            SettingsManager.getInstance()
                    .hasPendingWrites(16);
        }  else if ("\\key_smile_search_wubi".equals(action)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                    .log("b458");
            SettingsManager.getInstance().setEmojiGuideShown(true);
            SettingsManager.getInstance()
                    .hasPendingWrites(16);
        } else if ("\\key_smile_search_stroke".equals(action)) {
            SettingsManager.getInstance().setEmojiGuideShown(true);
            PingbackLogger
                    .getInstance(QQPYInputMethodApplication.getApplictionContext())
                    .log("b509");
            SettingsManager.getInstance()
                    .hasPendingWrites(16);
        }

    }


    /**
     * The composition is finished before the candidates are cleared; nothing happens while the
     * candidate state is not showing.
     */
    private void clearCandidatesIfShowing() {
        if (Calculator.getInstance().isEnabled()) {
            finishComposition();
            candidateView.resetCandidatesAll();
        }
    }


    /**
     * uiType is a bit mask. Bit 1 handles primary candidates and bit 2 aux candidates, which are
     * skipped when the session status is 30. Bit 4 handles cloud candidates and the composition
     * control, and bit 0x10 handles committing. The temp mode is forwarded to the panel on every
     * call.
     */
    private void dispatchStateUpdate(int uiType, Object source) {
        if (inputSession == null) {
            return;
        }

        IMContext context = inputSession.getContext();
        String commitSent;
        int diff;
        String commitSuffix;
        if ((uiType & 1) > 0 && candidateView != null) {
            if (candidateView.getCandType() == 0) {
                host.getAnimator().showCandidate(candidateView);
            } else if (candidateView.getCandType() == 4) {
                if ((context.GetCand1().mFlag & 0x10L) != 0) {
                    host.getAnimator()
                            .showHorizontalCandidates(candidateView, true, 0, 0);
                } else {
                    host.getAnimator().hideCandidates();
                }
            }
        }
        if ((uiType & 2) > 0
                && inputSession.getStatus() != 30) {
            if (auxCandidates != null) {
                if (auxCandidates.getCandType() == 1) {
                    host.getAnimator().setPageIndex(1);
                    if ((context.GetCand2().mFlag & 0x10L) != 0) {
                        scheduleCandidateShow();
                    } else if (candidateViewN != null) {
                        IQSCtrl topLine = inputState.findChildByName("keyboard_top_line");
                        IQSCtrl bottomLine = inputState.findChildByName("keyboard_bottom_line");
                        View target = host.getAnimator().getKeyboardView();
                        if (target != null) {
                            // A pending delayed showCandidatesRunnable is removed first, so it cannot
                            // run after the right candidates are shown.
                            target.removeCallbacks(showCandidatesRunnable);
                        }
                        host.getAnimator().showCandidateBetween(candidateViewN, topLine, bottomLine);
                    }
                } else if (auxCandidates.getCandType() == 5) {
                    host.getAnimator().setPageIndex(65536);
                    host.getAnimator().showExtendedCandidates(candidateView, true, auxCandidates, true, 0, 0, false);
                } else if (auxCandidates.getCandType() == 3) {
                    if ((context.GetCand2().mFlag & 0x10L) != 0) {
                        host.getAnimator().showSecondaryRow(auxCandidates, false,
                                0, 0);
                    } else {
                        host.getAnimator().hideCandidates();
                    }
                }
            }
        }
        if ((uiType & 4) > 0) {
            if (inputSession.getStatus() == 3 || inputSession.getStatus() == 31) {
                short tempStateId = inputSession.getContext().GetInfoContext().mTempMode;
                CloudTipView.STATE cloudStatus = host.getCloudCandidates().getState();
                // With no composition or a shown temp hint, the hint is cleared. Cloud candidates
                // are refreshed only in temp mode 1 with the tip in EXP or ALTERNATIVE. Otherwise
                // the tip is hidden and the pending cloud task is cancelled.
                if (context.GetComp().mKeyLen == 0 || context.GetComp().mLen == 0 || candidateView.isTempHintShown()) {
                    candidateView.setTempHintShown(false);
                    if (tempStateId == 1
                            && (cloudStatus == CloudTipView.STATE.EXP || cloudStatus == CloudTipView.STATE.ALTERNATIVE)) {
                        updateCloudCandidates();
                    } else {
                        host.getAnimator().hideCandidates();
                        cancelCloudTask();
                    }
                } else {
                    updateCloudCandidates();
                }
            }
            if (composition.getControl() != null) {
                if ((context.GetComp().mFlag & 0x10L) != 0) {
                    if (composition.getControl().isActive()) {
                        short tempMode = host.getViewConfig().getSession().getContext().GetInfoContext().mTempMode;
                        long imsFlag = host.getViewConfig().getSession().getContext().GetInfoContext().mFlag;
                        // The expanded control stays open only in temp modes 4 and 1, and even
                        // then it collapses when the info flag equals 4.
                        if ((tempMode != 4 && tempMode != 1) || imsFlag == 4L) {
                            (composition.getControl()).dispose();
                        }
                    }
                    String firstWord;
                    firstWord = imAdapter.getCandidatesInfo().getWord(0).toString();
                    View view = host.getAnimator().showCrazyDouTuPreview(firstWord);
                    if (view != null) {
                        // When a view for the first candidate exists, its popup is dismissed and
                        // the composition control is shown 100 ms later, on that view's queue.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                host.getAnimator().dismissCandidatePopup();
                                host.getAnimator().addControl(composition.getControl());
                            }
                        }, 100);
                    } else {
                        host.getAnimator().addControl(composition.getControl());
                    }
                } else {
                    host.getAnimator().dismissPopup();
                    if (inputSession.getContext().GetInfoContext().mFlag != 4L) {
                        host.getAnimator().refreshComposing();
                    }
                    // source is either a GestureState or a command Integer. Press index 184 and
                    // command 12 both lead to the special commit.
                    if (source != null) {
                        if (source instanceof GestureState) {
                            GestureState keyAction = (GestureState) source;
                            if (keyAction.pressIndex == 184) {
                                host.getAnimator().hideToolbar();
                            }
                        } else if (source instanceof Integer) {
                            Integer cmdCode = (Integer) source;
                            if (cmdCode == 12) {
                                host.getAnimator().hideToolbar();
                            }
                        }
                    }
                }
            }
        }

        if ((uiType & 0x10) > 0) {
            int state = inputState.getKeyboardType();
            if ((state == 14 || state == 26) && !candidateActive) {
                // In modes 14 and 26 the commit buffer replaces the history text already sent to
                // the editor. For example, with history "ab" and commit "abcd", the buffer starts
                // with the history, so only "cd" is committed and diff is 0.
                if (context.GetComp().mHistoryLen <= context.GetCommit().getCommitBuffer().length()) {
                    if (!context.GetCommit().getCommitBuffer().startsWith(context.GetComp().mHistoryBuffer)) {
                        // Find how many trailing history characters the commit no longer matches
                        diff = -1;
                        commitSent = null;
                        // The loop looks for the longest history prefix the commit still begins
                        // with. Prefix lengths run from mHistoryLen-1 down to 1, never 0. With
                        // history "abc" and commit "abxy", i=1 matches "ab", so one character is
                        // deleted and "xy" is committed. If nothing matches, diff stays -1.
                        for (int i = 1; i < context.GetComp().mHistoryLen; ++i) {
                            if (context.GetCommit().getCommitBuffer().startsWith(
                                    context.GetComp().mHistoryBuffer.substring(0,
                                            (int) (context.GetComp().mHistoryLen - i)))) {
                                commitSuffix = context.GetCommit().getCommitBuffer()
                                        .substring(
                                                (int) (context.GetComp().mHistoryLen - i));
                                commitSent = commitSuffix;
                                diff = i;
                                break;
                            }
                        }
                    } else {
                        commitSent = context.GetCommit().getCommitBuffer().substring(
                                (int) context.GetComp().mHistoryLen);
                        diff = 0;
                    }

                    if (diff > 0) {
                        composer.sendSelection(diff, 0);
                        lastCommitShift = diff;
                        commitDelta = 0 - diff;
                    } else if (diff == 0) {
                        commitDelta = 0;
                        lastCommitShift = 0;
                    } else {
                        lastCommitShift = (int) context.GetComp().mHistoryLen;
                        // No shared prefix, so the whole history is deleted and the full buffer is
                        // committed. If the first delete left the last 500 characters before the
                        // cursor unchanged, the same delete is sent once more.
                        String precedingText = composer.getTextBeforeCursorOrEmpty(500);
                        composer.sendSelection((int) context.GetComp().mHistoryLen, 0);
                        if (precedingText.equals(composer.getTextBeforeCursorOrEmpty(500))) {
                            composer.sendSelection((int) context.GetComp().mHistoryLen, 0);
                        }
                        commitDelta = 0 - (int) context.GetComp().mHistoryLen;
                        commitSent = context.GetCommit().getCommitBuffer();
                    }

                    if (commitSent != null && commitSent.length() > 0) {
                        ++ImeSetup.status;
                        composingText = inputSession.getContext().GetCommit().getCommitBuffer();
                        // This overwrites the commitDelta set by the branches above whenever
                        // something is committed. Only a positive length is queued in pendingKeys.
                        commitDelta = commitSent.length();
                        if (commitDelta > 0) {
                            pendingKeys.add(commitDelta);
                        }
                        // Text is not committed while an emoji candidate is selected.
                        if (candidateView == null || !candidateView.isEmojiSelected()) {
                            composer.commitText(commitSent, 1);
                            composer.finishComposing();
                        }

                        // Commits are recorded only when bit 4 of the info flag is set.
                        if ((context.GetInfoContext().mFlag & 4L) != 0) {
                            host.getSkinDrawer().trySetValue(0, commitSent);
                        }
                    }
                } else {
                    // The history is longer than the commit buffer, so only the surplus is
                    // deleted. For example, history length 5 with commit "abc" deletes 2
                    // characters and sets commitDelta to -2.
                    lastCommitShift = (int) (context.GetComp().mHistoryLen - context.GetCommit().getCommitBuffer().length());
                    composer.sendSelection((int) (context.GetComp().mHistoryLen - context.GetCommit().getCommitBuffer().length()), 0);
                    commitDelta = (int) (context.GetCommit().getCommitBuffer().length() - context.GetComp().mHistoryLen);
                    if (commitDelta > 0) {
                        pendingKeys.add(commitDelta);
                    }
                }
            } else {
                if (context.GetCommit().getCommitBuffer().length() > 0) {
                    ImeSetup.status++;

                    commitSuffix = context.GetCommit().getCommitBuffer();

                    if (candidateView == null || !candidateView.isEmojiSelected()) {
                        int mode = inputState.getKeyboardType();
                        int subMode = inputState.getKeyboardMode();
                        if (mode == 2) {
                            if ((subMode & 2) != 0) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b35");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b28", commitSuffix.length());
                            } else if ((subMode & 1) != 0) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b41");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b27", commitSuffix.length());
                            }
                        }
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).logClickData();
                        if (mode != 30 && mode != 34 && !candidateActive || !adjustingKeyboard) {
                            // If the committed text matches emojis, the expression panel shows
                            // them and command 6002 is sent instead of committing the text here.
                            List<PhraseItem> list = EmojiRepository
                                    .getEmojiListByName(host.getSkinDrawer().getStringValue(commitSuffix));

                            if (CollectionUtils.isNotEmpty(list)) {
                                EmojiManager.logEmojiShow();
                                host.getExpressionPanel().commitExpList(list);
                                handleCallback(6002, commitSuffix, "add");
                            } else {
                                composer.commitText(commitSuffix, 1);
                                composer.finishComposing();
                            }
                        } else {
                            // While the handwriting board adjusts, the text is only shown as
                            // composing text, which the chosen candidate then replaces.
                            composer.commitText(commitSuffix, 1);
                        }
                        imAdapter.resetSuperKeyboardState();
                        // After a commit, a pending emoji with exactly one candidate and the
                        // setting enabled becomes the selected candidate.
                        if (candidateView.isEmojiPending() && SettingsManager.getInstance().getUserExpCandidate() && candidateView.getCandCount() == 1) {
                            candidateView.setEmojiSelected(true);
                            candidateView.refreshCandidates();
                        }

                        if (mode == 2
                                || mode == 31
                                || imAdapter.getlPinyinLockState() && mode == 4) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b201");
                            CloudCandManager cloudCandHost = host.getCloudCandidates();
                            if (cloudCandHost != null && cloudCandHost.isReported()) {
                                if (cloudCandHost.isCurrentFirst()) {
                                    if (cloudCandHost.isCompact()) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b204");
                                    } else {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b208");
                                    }
                                }
                                if (cloudCandHost.containsCurrentWord()) {
                                    if (cloudCandHost.isCompact()) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b205");
                                    } else {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b209");
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b210");
                                    }
                                }
                                // b203 is logged on a cloud hit and b207 otherwise. The cloud
                                // result is cleared after logging.
                                String sogouCloudOpType = "b203";
                                if (!cloudCandHost.isCompact()) {
                                    sogouCloudOpType = "b207";
                                }
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(sogouCloudOpType);
                                cloudCandHost.setCurrentWord(null);
                            }
                        }
                        if (mode != 30 && mode != 34 && !candidateActive || !adjustingKeyboard) {
                            WordStatistics.getInstance().addTodayCount(Integer.valueOf(commitSuffix.length()));
                        }
                    }
                    lastCommitLen = commitSuffix.length();
                    // In modes 30 and 34, with autoCommit2 set and text already present, the
                    // commit is appended once. After that autoCommit2 is false, so later commits
                    // replace composingText.
                    if ((inputState.getKeyboardType() != 30
                            && inputState.getKeyboardType() != 34)
                            || !autoCommit2
                            || !ChineseUtil.hasText(composingText)) {
                        composingText = commitSuffix;
                    } else {
                        composingText += commitSuffix;
                        autoCommit2 = false;
                    }
                    if ((context.GetInfoContext().mFlag & 4L) != 0) {
                        host.getSkinDrawer().trySetValue(0, commitSuffix);
                    }
                    // A normal commit leaves no pending shift.
                    lastCommitShift = 0;
                }
                // Click data is reset after every non-replace pass, even when nothing was
                // committed.
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).resetClickData();
            }
        }
        short tempStateId;
        tempStateId = inputSession.getContext().GetInfoContext().mTempMode;
        // Temp modes 3, 2 and 1 are sent to the panel as 1, 2 and 4. This is done only for
        // candidate type 0.
        if (candidateView != null
                && candidateView.getCandType() == 0) {
            if (tempStateId == 3) {
                inputState.handleEvent(0, 504,
                        1, Integer.valueOf(0));
            } else if (tempStateId == 2) {
                inputState.handleEvent(0, 504,
                        2, Integer.valueOf(0));
            } else if (tempStateId == 1) {
                inputState.handleEvent(0, 504,
                        4, Integer.valueOf(0));
            }
        }
    }


    /**
     * With backspaceSuppressed set, the aux candidates are shown at once. Otherwise
     * showCandidatesRunnable is posted after 200 ms. While delayedPending stays true, further calls
     * post nothing.
     */
    private void scheduleCandidateShow() {
        if (backspaceSuppressed) {
            host.getAnimator().showAuxCandidates(auxCandidates, 0, 0);
        } else if (!delayedPending) {
            delayedPending = true;
            host.getAnimator().getKeyboardView()
                    .postDelayed(showCandidatesRunnable, 200L);
        }
    }


    private void updateStateFlags() {
        if (inputSession == null) {
            return;
        }

        IMContext context = inputSession.getContext();
        int current = inputFlags;
        // The low four bits of inputFlags hold the state, and inputMode keeps the previous value.
        // For example, inputFlags 0x32 gives inputMode 2 and preserved 0x30. With stateId 1 it
        // becomes 0x31.
        inputMode = (current & 0xf);
        int preserved = current & ~0xf;
        short tempMode = context.GetInfoContext().mTempMode;
        short stateId = context.GetInfoContext().mStateId;
        // Order matters: stateId 2 or temp mode 2 or 3 wins before stateId 1 is checked. Only
        // state 1 drops queued pendingKeys. Both state 1 and the default state reset expandMode.
        if (stateId == 2 || tempMode == 3 || tempMode == 2) {
            current = preserved | 2;
        } else if (stateId == 1) {
            current = preserved | 1;
            if (pendingKeys != null && pendingKeys.size() > 0) {
                this.pendingKeys.clear();
            }
            expandMode = false;
        } else {
            current = preserved | 4;
            expandMode = false;
        }
        if (current != inputFlags) {
            inputFlags = current;
        }
        // Candidate type 4 with composition bit 0x10 clear sends command 1013 with 225 and 100.
        if (candidateView != null && candidateView.getCandType() == 4
                && (context.GetComp().mFlag & 0x10L) == 0) {
            handleCallback(1013, Integer.valueOf(225), Integer.valueOf(100));
        }

        // The recomputed flags go to the panel. Each candidate view gets the value that
        // toCandidateState derives from stateId.
        if (inputState != null) {
            inputState.handleEvent(0, 501, inputFlags, Integer.valueOf(0));
        }
        if (candidateView != null) {
            candidateView.handleEvent(0, 501, candidateMode(stateId), Integer.valueOf(0));
        }
        if (auxCandidates != null) {
            auxCandidates.handleEvent(0, 501, candidateMode(stateId), Integer.valueOf(0));
        }

    }


    private void updateStateLite() {
        if (inputSession == null) {
            return;
        }

        IMContext context = inputSession.getContext();
        int current = inputFlags;
        inputMode = (current & 0xf);
        int preserved = current & ~0xf;
        // Unlike updateStateFlags, the low nibble becomes 1 only for stateId 1 and is 0 otherwise.
        // Only the panel is notified, not the candidate views.
        if (context.GetInfoContext().mStateId == 1) {
            preserved |= 1;
        }
        current = preserved;
        if (current != inputFlags) {
            inputFlags = current;
        }
        if (inputState != null) {
            inputState.handleEvent(0, 501, inputFlags, Integer.valueOf(0));
        }
    }


    public boolean handleShortcut(int keyCode, KeyEvent keyEvent) {
        // The mode switch below runs only for a Shift key (KEYCODE_SHIFT_LEFT/RIGHT) whose event
        // does not report Shift as pressed. Every other key is tested only against the Alt
        // shortcuts.
        if (keyCode != 59 && keyCode != 60 || keyEvent.isShiftPressed()) {
            if (keyCode == 62 && keyEvent.isAltPressed()) {
                // Alt is cleared first so it does not stick to the next key.
                composer.clearMetaStates(keyEvent.getMetaState());
                if (inputState != null) {
                    finishComposition();
                    GestureState gestureState = new GestureState();
                    gestureState.pressCount = 2;
                    gestureState.pressIndex = 145;
                    gestureState.pressLock = 2;
                    gestureState.releaseLock = 0;
                    gestureState.pressedId = -1;
                    handleCallback(1014, 2, gestureState);
                    return true;
                }
                // With no panel state the shortcut is not taken and the key passes on.
                return false;
            }
            // Alt+S opens settings.
            if (keyCode == 47 && keyEvent.isAltPressed()) {
                composer.clearMetaStates(keyEvent.getMetaState());
                if (inputState != null) {
                    finishComposition();
                    Intent intent = new Intent();
                    intent.setClass(this.host.getContext(), SettingsActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP (0x10000000 | 0x04000000).
                    // NEW_TASK is required when starting an activity from a non-activity context.
                    intent.setFlags(335544320);
                    this.host.getContext().startActivity(intent);
                    ToolboardManager.dismissBoard();
                    this.host.getAnimator().onLayoutChanged();
                    this.host.getInputController().hideInputView();
                    return true;
                }
                return false;
            }
            return false;
        }
        int defaultMode = this.layoutFactory.getPanelCount(this.inputType);
        // A panel count of 0 falls back to the default mode from settings.
        if (defaultMode == 0) {
            defaultMode = this.settings.getDefaultSoftKeyboard();
        }
        this.composer.clearMetaStates(keyEvent.getMetaState());
        // Pending enter text is committed before the mode changes, except for input type 14.
        if (this.inputSession != null && this.inputType != 14) {
            this.composer.commitString(this.imAdapter.getEnterCommiteText());
        }
        switchInputMode(defaultMode, false);
        this.host.getAnimator().getToolbar().updateHardKeyboardIcon(23, defaultMode);
        return true;
    }


    private char toFullWidth(char c) {
        // Any exception, including a null inputState, returns the character unchanged.
        try {
            // Only these panel styles convert. Elsewhere, and for every character not listed, the
            // input is returned as is. For example, ',' becomes U+FF0C and '.' becomes U+3002, but
            // ':' stays ':'.
            if (this.inputState.getKeyboardType() == 2 || this.inputState.getKeyboardType() == 3 || this.inputState.getKeyboardType() == 4 || this.inputState.getKeyboardType() == 31 || this.inputState.getKeyboardType() == 5) {
                if (c == '!') {
                    return (char) 65281;
                }
                if (c == '\'') {
                    return (char) 8217;
                }
                if (c == ',') {
                    return (char) 65292;
                }
                if (c == '.') {
                    return (char) 12290;
                }
                if (c == ';') {
                    return (char) 65307;
                }
                return c == '?' ? (char) 65311 : c;
            }
            return c;
        } catch (Exception unused) {
            return c;
        }
    }


    private boolean handleKeyEvent(int keyCode, KeyEvent keyEvent, boolean isKeyDown) {
        short stateId;
        // The Menu key dismisses the popup but returns false, so the system still receives it.
        if (keyCode == 82) {
            if (host.getBalloonManager().isPopupShowing()) {
                host.getBalloonManager().onCancel();
            }
            host.getAnimator().dismissAll();
            return false;
        }
        if (keyCode == 66 && (inputFlags & 2) == 0 && editorInfo != null) {
            InputEditorHelper.updateSwitchState(editorInfo, host);
            return true;
        }
        if (keyCode == 66 && (inputFlags & 2) == 0 && editorInfo == null) {
            composer.sendKeyAction(66, 0, 3);
            imAdapter.endSuccessiveInput(new char[]{'e', 'n', 't', 'e', 'r', 0});
            return true;
        }
        // While the sound panel is showing, volume up and down are swallowed.
        if (ToolboardManager.isAnyBoardShowing() && ToolboardManager.getCurrentBoard() != null && ToolboardManager.getCurrentBoard().getPanelType() == 12) {
            SoundPanel soundPanel = (SoundPanel) ToolboardManager.getCurrentBoard();
            if (keyCode == 24) {
                return true;
            }
            if (keyCode == 25) {
                return true;
            }
        }
        // Back and Escape close things in a fixed order: popups, then a tool board, then voice
        // input. Only after that are presses counted.
        if (keyCode == 4 || keyCode == 111) {
            handleKey(227, null);
            if (host.getBalloonManager().isPopupShowing()) {
                host.getBalloonManager().onCancel();
            }
            ToolboardManager.dismissHandwriteTip();
            if (ToolboardManager.isAnyBoardShowing()) {
                ToolboardManager.dismissBoard();
                return true;
            }
            if (VoiceInputManager.create(host).isPopupShowing()) {
                VoiceInputManager.create(host).dismissPanels();
                return true;
            }
            // Without flag bit 2, or with the input view hidden, Back is passed on at once.
            if ((inputFlags & 2) == 0) {
                backCount = 0;
                closeSession();
                return false;
            }
            if (!composer.getInputService().isInputViewShown()) {
                backCount = 0;
                closeSession();
                return false;
            }
            // Back presses are counted; from the second one on the key is passed on.
            if (isKeyDown) {
                backCount++;
            }
            // For example, the first down sets the count to 1 and that down and its up are
            // consumed. The second down sets it to 2 and is passed on. Its up resets the count to
            // 0, dismisses, and is also passed on.
            if (backCount >= 2) {
                if (!isKeyDown) {
                    backCount = 0;
                    closeSession();
                }
                return false;
            }
            return true;
        }
        if (keyCode == 23 && candidateView.getCandType() == 4) {
            return false;
        }
        if ((keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20) && host.getAnimator().isShowing()) {
            return false;
        }
        // Any key is passed on while the animator is showing, including the arrow keys above.
        if (host.getAnimator().isShowing()) {
            return false;
        }
        if (handleShortcut(keyCode, keyEvent)) {
            return true;
        }
        if (inputSession != null) {
            stateId = inputSession.getContext().GetInfoContext().mStateId;
        } else {
            // With no session the engine is treated as idle (state 1).
            stateId = 1;
        }
        // Forward-delete is swallowed while composing.
        if (keyCode == 112 && stateId != 1) {
            return true;
        }
        int unicodeChar = keyEvent.getUnicodeChar();
        // Any key other than '1', Space or Delete cancels a pending emoji or easter candidate
        // before the key is handled.
        if (unicodeChar != 49 && keyCode != 62 && keyCode != 67) {
            if (candidateView.isEmojiSelected() || candidateView.isEmojiPending()) {
                candidateView.setEmojiPending(false, null);
                candidateView.setEmojiSelected(false);
                finishComposition();
            }
            if (candidateView != null && candidateView.isEasterPending()) {
                candidateView.setEasterPending(false, null);
                finishComposition();
            }
        }
        // Digit keys ('0' to '9') are always consumed from here on.
        if (unicodeChar >= 48 && unicodeChar <= 57) {
            // When idle, digits are committed directly. toFullWidth leaves digits unchanged. '1'
            // confirms a selected emoji or a pending easter item instead.
            if (stateId == 1) {
                if (unicodeChar == 49 && this.candidateView.isEmojiSelected()) {
                    String emojiText = this.candidateView.getEmojiText();
                    if (EmojiRepository.isMultiFrameJson(emojiText)) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b300");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b109");
                    }
                    EmojiManager.logEmojiShow();
                    this.host.getExpressionPanel().commitExpByCode(emojiText);
                    return true;
                }
                if (unicodeChar == 49 && this.candidateView.isEasterPending()) {
                    String word = this.candidateView.getEasterText();
                    String easterHint = this.candidateView.getEasterHint();
                    this.candidateView.setEasterPending(false, word);
                    com.tencent.qqpinyin.easter.EasterManager.getInstance().sendEmoji(word, easterHint);
                    this.candidateView.setEasterPending(false, null);
                    finishComposition();
                    return true;
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                this.composer.commitString(String.valueOf(toFullWidth((char) unicodeChar)));
                return true;
            }
            if (unicodeChar > 48 && unicodeChar <= 57) {
                // Example: '3' (51) gives 3, which selects grid child 2. A digit above the
                // candidate count selects nothing but is still consumed.
                int intValue = Integer.valueOf(unicodeChar - 48).intValue();
                if (intValue <= this.candidateView.getCandCount()) {
                    DualButtonCtrl dualButtonCtrl = (DualButtonCtrl) this.candidateView.getCandGrid().getCtrl(Integer.valueOf(intValue).intValue() - 1);
                    String candText = this.host.getComponentRegistry().getKeyValueStore().getStringAt(dualButtonCtrl.getMode());
                    if (EmojiRepository.isEmoji(candText)) {
                        this.candidateView.setEmojiPending(true, candText);
                        this.candidateView.setEmojiSelected(false);
                    } else {
                        // Emoji with a SoftBank code are committed at once and the session is
                        // closed. Plain emoji and easter items only become pending.
                        if (EmojiRepository.hasSoftBankCode(candText)) {
                            if (stateId == 2) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b108");
                            } else {
                                if (EmojiRepository.isMultiFrameJson(candText)) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b300");
                                } else {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b109");
                                }
                            }
                            this.candidateView.setEmojiPending(false, null);
                            this.candidateView.setEmojiSelected(true);
                            this.candidateView.setEmojiText(candText);
                            EmojiManager.logEmojiShow();
                            this.host.getExpressionPanel().commitExpByCode(candText);
                            if (this.inputSession != null) {
                                this.inputSession.getTimestamp();
                                closeSession();
                            }
                            this.candidateView.buildCandidates();
                            handleCallback(1019, 255, 0);
                            handleCallback(1018, 255, 0);
                            return true;
                        }
                        if (com.tencent.qqpinyin.easter.EasterManager.getInstance().hasItem(candText)) {
                            this.candidateView.setEasterPending(true, candText);
                        }
                    }
                    GestureState gestureState = new GestureState();
                    // Finds the first engine candidate whose buffer plus extension equals the
                    // chosen text. It stays -1 when there is no match or no adapter.
                    int size = this.candidateView.candItems.size();
                    int candIndex = -1;
                    if (size > 0 && imAdapter != null) {
                        int index = 0;
                        while (true) {
                            if (index < size) {
                                IMCandItem iMCandItem = this.candidateView.candItems.get(index);
                                if (candText.equals(iMCandItem.mCandBuffer + iMCandItem.mExtendBuffer)) {
                                    candIndex = index;
                                    break;
                                }
                                index++;
                            } else {
                                break;
                            }
                        }
                    }
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                    gestureState.pressCount = 2;
                    gestureState.pressIndex = 165;
                    gestureState.pressLock = candIndex;
                    gestureState.releaseLock = 2;
                    handleCallback(1014, 1, gestureState);
                    return true;
                }
            }
            // '0' toggles the expanded candidate view.
            if (unicodeChar == 48) {
                handleCallback(1013, Integer.valueOf(226), Integer.valueOf(0));
            }
            return true;
        }
        int keyValue = this.filterInputChar(unicodeChar);
        // When the character filter yields 0, the key code mapping is used instead.
        if (keyValue == 0) {
            keyValue = this.mapKeyCode(keyCode);
        }
        if (inputSession != null && inputSession.getContext().GetInfoContext().mStateId != 1 && candidateView != null && candidateView.getCandType() == 0) {
            // Shift+Tab moves up (KEYCODE_DPAD_UP) only when hard-key flag bit 8 is set. Otherwise
            // it is passed on.
            if (keyCode == 61 && keyEvent.isShiftPressed()) {
                if ((settings.getHardKeyFlags() & 8) == 0) {
                    return false;
                }
                keyCode = 19;
            }
            if (handleHardwareKey(keyCode, keyEvent)) {
                return true;
            }
        }
        // Shift plus an uppercase letter is swallowed unless the input type is 10.
        if (this.inputType != 10 && keyEvent.isShiftPressed() && keyEvent.getUnicodeChar() >= 65 && keyEvent.getUnicodeChar() <= 90) {
            return true;
        }
        if (stateId == 1) {
            // When idle, a printable character that is not a letter or digit is committed as
            // full-width punctuation.
            if (keyEvent.getUnicodeChar() != 0 && ((keyEvent.getUnicodeChar() < 48 || keyEvent.getUnicodeChar() > 57) && ((keyEvent.getUnicodeChar() < 97 || keyEvent.getUnicodeChar() > 122) && (keyEvent.getUnicodeChar() < 65 || keyEvent.getUnicodeChar() > 90)))) {
                // Shift+6 (KEYCODE_6) commits the two-character ellipsis "……".
                if (keyCode == 13 && keyEvent.isShiftPressed() && this.inputType != 14) {
                    composer.commitString("……");
                } else {
                    composer.commitString("" + toFullWidth((char) keyEvent.getUnicodeChar()));
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                return true;
            }
            if (this.inputType == 14 && keyCode == 67) {
                return false;
            }
        }
        if (candidateView != null && candidateView.getCandType() == 4) {
            // For candidate type 4 with flag bit 1 set, anything other than a lowercase letter or
            // Delete is swallowed.
            if ((keyEvent.getUnicodeChar() < 97 || keyEvent.getUnicodeChar() > 122) && keyCode != 67 && (inputFlags & 1) != 0) {
                return true;
            }
            if (keyCode == 62) {
                handleCallback(1013, 225, 0);
                return true;
            }
        }
        // Key value 137 is treated as Space, as the fallback below shows. With space-select
        // enabled it sends the pending easter item. Otherwise the item is dropped and handling
        // continues.
        if (keyValue == 137 && candidateView != null && candidateView.isEasterPending()) {
            if (settings.isSpaceSelectEnabled()) {
                String word = candidateView.getEasterText();
                String easterHint = candidateView.getEasterHint();
                candidateView.setEasterPending(false, word);
                com.tencent.qqpinyin.easter.EasterManager.getInstance().sendEmoji(word, easterHint);
                candidateView.setEasterPending(false, null);
                finishComposition();
                return true;
            }
            if (candidateView != null && candidateView.isEasterPending()) {
                candidateView.setEasterPending(false, null);
                finishComposition();
            }
        }
        if (keyValue == 137 && (candidateView.isEmojiSelected() || candidateView.isEmojiPending())) {
            // With space-select enabled, Space commits the emoji and closes the session. Otherwise
            // the emoji is dropped and handling continues.
            if (settings.isSpaceSelectEnabled()) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b109");
                this.candidateView.setEmojiPending(false, null);
                this.candidateView.setEmojiSelected(true);
                EmojiManager.logEmojiShow();
                this.host.getExpressionPanel().commitExpByCode(this.candidateView.getEmojiText());
                if (this.inputSession != null) {
                    this.inputSession.getTimestamp();
                    closeSession();
                }
                this.candidateView.buildCandidates();
                handleCallback(1019, 255, 0);
                handleCallback(1018, 255, 0);
                return true;
            } else {
                if (candidateView.isEmojiSelected() || candidateView.isEmojiPending()) {
                    candidateView.setEmojiPending(false, null);
                    candidateView.setEmojiSelected(false);
                }
                finishComposition();
            }
        }
        // In state 5, Enter (135) is re-sent as KEYCODE_ENTER. Space is re-sent as KEYCODE_SPACE
        // only when space-select is off. With it on, Space falls through to candidate selection.
        if ((keyValue == 137 || keyValue == 135) && stateId == 5) {
            KeyEvent keyEvent2 = null;
            if (keyValue == 135) {
                keyEvent2 = new KeyEvent(0, 66);
            } else if (!settings.isSpaceSelectEnabled()) {
                keyEvent2 = new KeyEvent(0, 62);
            }
            if (keyEvent2 != null) {
                handleCallback(1014, 100, 0);
                composer.sendKeyEvent(keyEvent2);
                return true;
            }
        }
        // Key value 184 acts as Delete. It only cancels a pending emoji or easter item and is
        // consumed.
        if (keyValue == 184 && candidateView != null && (candidateView.isEmojiSelected() || candidateView.isEmojiPending())) {
            if (candidateView.isEmojiSelected() || candidateView.isEmojiPending()) {
                candidateView.setEmojiPending(false, null);
                candidateView.setEmojiSelected(false);
            }
            finishComposition();
            return true;
        }
        if (keyValue == 184 && candidateView != null && candidateView.isEasterPending()) {
            candidateView.setEasterPending(false, null);
            finishComposition();
            return true;
        }
        GestureState gestureState2 = new GestureState();
        // Values 1 to 9 leave the gesture state at its defaults.
        if (keyValue <= 0 || keyValue > 9) {
            gestureState2.pressCount = 1;
            gestureState2.pressIndex = keyValue;
            gestureState2.pressLock = 0;
            gestureState2.releaseLock = 0;
        }
        // Space selects the current candidate, but not while a cloud candidate task is still
        // pending.
        if (keyValue == 137 && candidateView != null && (pendingTask == null || !pendingTask.pending)) {
            gestureState2.pressCount = 2;
            if (inputType == 14) {
                gestureState2.pressIndex = 166;
            } else {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                gestureState2.pressIndex = 165;
            }
            gestureState2.pressLock = candidateView.getCurrentCode();
            gestureState2.releaseLock = 2;
        }
        // The key counts as handled only when the callback returns 1.
        boolean handled = handleCallback(1014, 1, gestureState2) == 1;
        if (!handled) {
            GestureState gestureState3 = new GestureState();
            // Input type 5 re-sends the key value while composing. Otherwise the full-width form
            // of the character is passed.
            if (this.inputType == 5 && keyValue != 0 && keyValue != 138 && stateId != 1) {
                gestureState3.pressCount = 1;
                gestureState3.pressIndex = keyValue;
                gestureState3.pressLock = 0;
                gestureState3.releaseLock = 0;
            } else {
                gestureState3.pressCount = 2;
                gestureState3.pressIndex = 70;
                gestureState3.pressLock = (int) toFullWidth((char) keyEvent.getUnicodeChar());
                gestureState3.releaseLock = 0;
            }
            // Here Shift+6 passes U+2026 and commits a single "…".
            if (keyCode == 13 && keyEvent.isShiftPressed() && this.inputType != 14) {
                gestureState3.pressLock = 8230;
                handled = handleCallback(1014, 2, gestureState3) == 1;
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                this.composer.commitString("…");
            } else {
                handled = handleCallback(1014, 2, gestureState3) == 1;
            }
        }
        if (!handled) {
            KeyEvent keyEvent3 = null;
            // Unhandled Delete, Space and Enter values are turned back into real key events. They
            // are sent only for input type 5.
            if (keyValue == 184) {
                keyEvent3 = new KeyEvent(0, 67);
            } else if (keyValue == 137) {
                keyEvent3 = new KeyEvent(0, 62);
            } else if (keyValue == 135) {
                keyEvent3 = new KeyEvent(0, 66);
            }
            if (keyEvent.getUnicodeChar() != 0 && ((keyEvent.getUnicodeChar() < 48 || keyEvent.getUnicodeChar() > 57) && ((keyEvent.getUnicodeChar() < 97 || keyEvent.getUnicodeChar() > 122) && (keyEvent.getUnicodeChar() < 65 || keyEvent.getUnicodeChar() > 90)))) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                this.composer.commitString("" + toFullWidth((char) keyEvent.getUnicodeChar()));
                return true;
            }
            if (this.inputType == 5) {
                if (keyEvent.getUnicodeChar() >= 48 && keyEvent.getUnicodeChar() <= 57) {
                    return false;
                }
                if (keyCode == 67 || keyCode == 66 || keyCode == 62) {
                    this.composer.sendKeyEvent(keyEvent3);
                }
            }
            // Consumed only for input type 5 with a key value other than 0, 130 or 138. Otherwise
            // the editor gets the key.
            return this.inputType == 5 && keyValue != 0 && keyValue != 130 && keyValue != 138;
        }
        // For candidate type 4, every handled key except Delete refreshes the candidate bar.
        if (candidateView != null && candidateView.getCandType() == 4 && keyCode != 67) {
            handleCallback(1013, 225, 0);
        }
        if (keyEvent.isAltPressed()) {
            // Alt is cleared so it does not carry over to the next key.
            this.composer.clearMetaStates(keyEvent.getMetaState());
        }
        return true;
    }

    /**
     * Returns true only when the key was used for candidate navigation; false lets the caller pass
     * the key on.
     */
    private boolean handleHardwareKey(int keyCode, KeyEvent event) {
        boolean handled = true;
        int modifierFlags = this.settings.getModifierFlags();
        // Not consumed when there is no session, the session is in state 1, there is no candidate
        // view, or the candidates are not of type 0.
        if (this.inputSession == null
                || this.inputSession.getContext().GetInfoContext().mStateId == 1
                || this.candidateView == null
                || this.candidateView.getCandType() != 0) {
            return false;
        }
        // Android key codes 55/56 are comma/period, 61 is tab, 69/70 are minus/equals and 71/72
        // are the left/right brackets. Each is used only when its modifier bit is set (1, 8, 2 and
        // 4 respectively, with shift also enabling comma/period). Up, comma, minus and left
        // bracket send 5006; down, period, tab, equals and right bracket send 5005.
        switch (keyCode) {
            case 55:
                if (event.isShiftPressed() || (modifierFlags & 1) != 0) {
                    // The commit buffer is cleared both before and after the callback, so the
                    // callback neither sees nor leaves pending commit text.
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5006, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 56:
                if (event.isShiftPressed() || (modifierFlags & 1) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 61:
                if ((modifierFlags & 8) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 69:
                if ((modifierFlags & 2) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5006, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 70:
                if ((modifierFlags & 2) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 71:
                if ((modifierFlags & 4) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5006, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 72:
                if ((modifierFlags & 4) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                this.inputSession.getContext().GetCommit().Clear();
                this.candidateView.handleCallback(5006, Integer.valueOf(0), Integer.valueOf(0));
                updateState(1);
                this.inputSession.getContext().GetCommit().Clear();
                return handled;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                this.inputSession.getContext().GetCommit().Clear();
                this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                updateState(1);
                this.inputSession.getContext().GetCommit().Clear();
                return handled;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                this.inputSession.getContext().GetCommit().Clear();
                // The commit is not cleared afterwards, so whatever the 5007 callback leaves in it
                // stays for the caller.
                this.candidateView.handleCallback(5007, Integer.valueOf(0), Integer.valueOf(0));
                updateState(1);
                return handled;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                this.inputSession.getContext().GetCommit().Clear();
                // Any cloud request in flight is dropped before the cursor moves.
                cancelCloudTask();
                // Type 4 candidates fall through to return false, leaving the key for the editor.
                if (this.candidateView.getCandType() != 4) {
                    this.candidateView.handleCallback(5004, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    return handled;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                this.inputSession.getContext().GetCommit().Clear();
                cancelCloudTask();
                if (this.candidateView.getCandType() != 4) {
                    this.candidateView.handleCallback(5003, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    return handled;
                }
                break;
        }
        return false;
    }


    /**
     * Switches to keyboard type position: dismisses boards, configures the engine, then rebuilds
     * the keyboard panel and both candidate views.
     */
    private void switchInputMode(int position, boolean immediate) {
        if (this.inputState != null
                && this.inputState.getKeyboardType() == 34
                && this.host.getAnimator().isTouchActive()) {
            this.host.getAnimator().onLayoutChanged();
        }
        if (this.inputState != null
                && this.inputState.getKeyboardType() == 30) {
            this.host.getAnimator().finishLayout();
        }
        ToolboardManager.dismissBoard();
        ToolboardManager.dismissHandwriteTip();
        VoiceInputManager.create(this.host).dismissPanels();
        this.inputType = position;
        int profileType = mapKeyType(position);
        ImeSession profile = this.skinListener.getSessionAt(profileType, 8);
        if (profile != null) {
            if (this.editorInfo != null) {
                // 4080 is 0xFF0, Android's variation mask, and 16 is the URI text variation.
                if ((this.editorInfo.inputType & 4080) == 16) {
                    if (position == 26 || position == 14) {
                        IMOption options = profile.getOption();
                        options.mFlag |= 0x1000000L;
                        options.mFlagEx &= ~4L;
                        profile.setOption(options);
                    }
                } else if (position == 14) {
                    IMOption options = profile.getOption();
                    // -16777217 equals ~0x1000000L, so this clears the bit the other branches set.
                    options.mFlag &= -16777217;
                    options.mFlagEx &= ~4L;
                    profile.setOption(options);
                }
            } else if (position == 26) {
                IMOption options = profile.getOption();
                options.mFlag |= 0x1000000L;
                options.mFlagEx &= ~4L;
                profile.setOption(options);
            } else if (position == 14) {
                IMOption options = profile.getOption();
                options.mFlag &= -16777217;
                options.mFlagEx &= ~4L;
                profile.setOption(options);
            }
            setImeSession(profile);
            int mode = mapModifierState(8);
            // toSogouMode also sets or clears double input, so it must run before setSogouIME.
            int sid = toSogouMode(position);
            getCurrentSkinPanel().getTimestamp();
            this.imAdapter.setSogouIME(mode, sid);
        } else {
            setImeSession((ImeSession) null);
        }
        this.inputState = new KeyboardPanel(this.host);
        this.inputState.getPanelStyle().setLeft(this.host.getInputController().getOrientationMode() | 8);
        this.inputState.getPanelStyle().setTop(position);
        // The old candidate views are reset before they are replaced, so they hold no stale
        // session.
        if (this.candidateView != null) {
            this.candidateView.resetSession();
            this.candidateView.resetCandidatesAll();
        }
        this.candidateView = this.candFactory.createCandidate(this.inputState.getKeyboardType(), 0, this.inputState.getKeyboardMode());
        if (this.candidateView != null) {
            this.candidateView.resetCandidatesAll();
            this.candidateView.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
            this.host.getAnimator().showCandidate(this.candidateView);
            this.candidateView.setEditorInfo(this.editorInfo);
        }
        if (this.auxCandidates != null) {
            this.auxCandidates.resetCandidatesAll();
        }
        this.auxCandidates = this.candFactory.createCandidate(this.inputState.getKeyboardType(), 1, this.inputState.getKeyboardMode());
        if (this.auxCandidates != null) {
            this.auxCandidates.resetCandidatesAll();
            this.auxCandidates.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
        }
        this.host.getAnimator().clearCandidates();
        this.host.getAnimator().onTouchDown();
        if (this.composition.getControl() != null) {
            this.composition.getControl().recordEvent("", 0L, 0L);
        }
        this.host.getAnimator().dismissPopup();
        this.host.getAnimator().hideSymbolPanel();
        handleCallback(1014, Integer.valueOf(100), Integer.valueOf(0));
        // Always passed config 8, so persistLayout can only store the keyboard layout from here.
        persistLayout(position, 8);
        this.host.getThemeLoader().addPanel(this.inputState);
        this.host.getCandidateClient().requestRefresh();
    }


    // Maps a keyboard type to the engine mode passed to setSogouIME
    private int toSogouMode(int position) {
        this.imAdapter.setDoubleInputOn(false);
        switch (position) {
            case 0:
                return 2;
            case 2:
            case 3:
                return 2;
            case 4:
                return 7;
            case 5:
                return 3;
            case 6:
            case 7:
            case 8:
            case 9:
                return 2;
            case 10:
            case 11:
                return 1;
            case 12:
                return -1;
            case 14:
                return 1;
            case 26:
                return 1;
            case 30:
                return 4;
            case 31:
                this.imAdapter.setDoubleInputOn(true);
                return 2;
            case 32:
                return 6;
            case 34:
                return 5;
            case 1002:
                return 1;
            default:
                return 2;
        }
    }


    /**
     * Only the listed types are resized and saved; any other type is ignored. Type 31 always
     * stores 2, whatever value is passed.
     */
    public void saveKeyboardParam(int type, int value) {
        if (type == 31) {
            value = 2;
        }
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 30:
            case 31:
            case 34:
                this.layoutFactory.resizePanel(type, value);
                this.settings.setLastSoftPinyinMethod(type, value);
                return;
            default:
                return;
        }
    }


    /**
     * Only type 14 is handled. If enabling it (flag 1) cannot create the panel, a toast is shown
     * and flag 2 is stored instead.
     */
    public void setKeyboardFlag(int type, int flag) {
        if (type == 14) {
            if (flag == 1 && this.layoutFactory.createPanel(14, 65537, 0) == null) {
                ToastUtil.makeText(this.host.getContext(), com.tencent.qqpinyin.R.string.no_t_enkeyboard, 0).show();
                this.layoutFactory.setPanelPosition(14, 2);
                this.settings.setLastSoftEnglishMethod(14, 2);
                return;
            }
            this.layoutFactory.setPanelPosition(type, flag);
            this.settings.setLastSoftEnglishMethod(type, flag);
        }
    }


    private void hideImeStatusIcon() {
        this.host.getInputController().getInputService().hideStatusIcon();
    }


    public void closeSession() {
        finishComposition();
        this.host.getAnimator().hideSymbolPanel();
        this.host.getAnimator().dismissCandidatePopup();
        this.host.getCandidateView().clearBalloon();
        if (this.helperWindow != null) {
            // The callback is notified once and then detached, so a later close will not notify it
            // again.
            this.helperWindow.notifyCallback();
            this.helperWindow.setCallback(null);
        }
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
            // Set to null so a later close skips the dismissal.
            this.alertDialog = null;
        }
    }


    /**
     * Every step tolerates missing parts, so this can run at any point in the session.
     */
    public void finishComposition() {
        if (this.composition != null && this.composition.getControl() != null) {
            String text = this.composition.getControl().getSkinName();
            // Empty composition text is left untouched.
            if (text != null && text.length() > 0) {
                this.composition.getControl().recordEvent("", 0L, 0L);
            }
            if (this.host.getCloudCandidates() != null) {
                this.host.getCloudCandidates().refreshCtrl();
            }
        }
        if (!(this.host == null || this.host.getAnimator() == null)) {
            this.host.getAnimator().dismissPopup();
            if (this.candidateView != null && this.candidateView.getCandCount() > 0) {
                this.candidateView.resetCandidatesAll();
                if (this.candidateView.getCandType() == 0) {
                    this.host.getAnimator().showCandidate(this.candidateView);
                } else if (this.candidateView.getCandType() == 4) {
                    this.host.getAnimator().clearCandidates();
                }
                if (this.candidateViewN != null && this.inputState != null) {
                    IQSCtrl ctrl1 = this.inputState.findChildByName("keyboard_top_line");
                    IQSCtrl ctrl2 = this.inputState.findChildByName("keyboard_bottom_line");
                    this.host.getAnimator().showCandidateBetween(this.candidateViewN, ctrl1, ctrl2);
                }
            }
        }
        if (this.inputSession != null) {
            this.imProxy.resetHWCommit();
            this.inputSession.getTimestamp();
            updateStateFlags();
        }
        if (this.inputState != null) {
            this.inputState.handleEvent(0, 504, 4, Integer.valueOf(0));
        }
        if (this.candidateActive) {
            setTempHwInputing(false);
        }
        if (this.adjustingKeyboard) {
            setAdjusting(false);
        }
        if (this.cloudEnabled) {
            this.cloudEnabled = false;
        }
        // This static flag also changes candidateMode(1), so the next candidate view starts in
        // mode 1 rather than 4.
        CandidateController.contactPending = false;
        this.composingActive = false;
        Calculator.getInstance().setEnabled(false);
    }


    /**
     * Labels the last state of the "btn_en2cn" key with the soft pinyin method it switches back
     * to, read from bits 8-15 of the saved method: 拼, 五, 笔, 写 or 双, and 中 for any other.
     */
    private void onPinyinPanelShown() {
        IQSCtrl ctrl = inputState.findChildByName("btn_en2cn");
        if (ctrl instanceof MultiButtonCtrl) {
            int[] indices = ((MultiButtonCtrl) ctrl).getIndices();
            String label = "中";
            switch ((settings.getLastSoftPinyinMethod() & 0xff00) >> 8) {
                case 2:
                    label = "拼";
                    break;
                case 4:
                    label = "五";
                    break;
                case 5:
                    label = "笔";
                    break;
                case 30:
                case 34:
                    label = "写";
                    break;
                case 31:
                    label = "双";
                    break;
                default:
                    break;
            }
            indices[indices.length - 1] = host.getComponentRegistry().getKeyValueStore().getInt(label);
        }
    }


    public void clearTipView() {
        if (this.keyboardCtrl != null) {
            this.keyboardCtrl.handleEvent(0, 1021, 0, null);
            // The reference is dropped, so a second call sends no event.
            this.keyboardCtrl = null;
        }
    }


    public void persistLayout(int position, int config) {
        // Only types accepted by isSpecialKeyType are stored, and never 1002 or 26.
        if (!isSpecialKeyType(position) || position == 1002 || position == 26) {
            return;
        }
        if (config == 8 || config == 4) {
            this.settings.setLastHardInputMethod(position);
        } else if (position == 14) {
            this.settings.setLastActivityKeyboardType(2);
        } else {
            this.settings.setLastActivityKeyboardType(1);
        }
    }


    public int candidateMode(int mode) {
        // Mode 1 becomes 4 while a contact lookup is pending; modes 2 and 10 become 2; any other
        // mode becomes 4.
        switch (mode) {
            case 1:
                if (CandidateController.contactPending) {
                    return 4;
                }
                return 1;
            case 2:
                return 2;
            case 10:
                return 2;
            default:
                return 4;
        }
    }


    public void handleBackspace(int deleted) {
        boolean atSymbol = false;
        // An empty composing text counts as not ending in "@".
        if (this.composingText.length() > 0) {
            atSymbol = this.composingText.substring(this.composingText.length() - 1, this.composingText.length()).equals("@");
        }
        // Runs only for a type-14 panel with column bit 2 set and no trailing "@", or a type-26
        // panel, with the helper window not consumed and no symbol panel showing.
        if (this.inputState != null
                && (this.inputState.getKeyboardType() == 14 && (this.inputState.getKeyboardMode() & 2) != 0 && !atSymbol
                        || this.inputState.getKeyboardType() == 26)
                && !this.helperWindow.isConsumed()
                && !this.host.getAnimator().isSymbolShowing()) {
            if (deleted > 0) {
                // A queued key takes the place of this deletion; the polled value is not used.
                if (this.pendingKeys.size() > 0) {
                    this.pendingKeys.poll().intValue();
                } else if (InputEditorHelper.getKeyboardType(this.editorInfo, this.host) != 1 && !this.candidateActive && this.host.getClipboard().isShown()) {
                    finishComposition();
                }
                this.lastCommitShift = 0;
            } else if (-deleted != this.lastCommitShift) {
                finishComposition();
            } else {
                this.lastCommitShift = 0;
            }
            this.commitDelta = 0;
        }
        if (this.inputState != null && (this.inputState.getKeyboardType() == 30 || this.inputState.getKeyboardType() == 34)) {
            int commitLen = this.lastCommitLen;
        }
        // Candidates are refreshed whether or not the branch above ran.
        refreshCandidates();
    }


    /**
     * Keyboard types 10, 14 and 1002 choose a title by editor keyboard type; type 4 and unknown
     * types get the same title as each other.
     */
    private String getHintText() {
        switch (this.inputState.getKeyboardType()) {
            case 2:
                return "\u6700\u8fd1";
            case 10:
            case 14:
            case 1002:
                int keyType = InputEditorHelper.getKeyboardType(this.editorInfo, this.host);
                if (keyType == 4) {
                    return "\u82f1\u6587";
                }
                switch (keyType) {
                    case 1:
                        return "\u7f51\u5740";
                    case 2:
                        return "\u90ae\u7bb1";
                    default:
                        return "\u82f1\u6587";
                }
            default:
                return "\u6700\u8fd1";
        }
    }


    /**
     * Falls back until it finds a title in the store. Keyboard types 1 and 2 drop to the type-4
     * title, which drops to the default title. The default title is returned as-is, which ends the
     * recursion.
     */
    private String resolveHintMode(String title) {
        if (title.equals("\u6700\u8fd1") || hasHintOption(title)) {
            return title;
        }
        if (title.equals("\u82f1\u6587")) {
            return resolveHintMode("\u6700\u8fd1");
        }
        if (title.equals("\u7f51\u5740")) {
            return resolveHintMode("\u82f1\u6587");
        }
        if (title.equals("\u90ae\u7bb1")) {
            return resolveHintMode("\u82f1\u6587");
        }
        return resolveHintMode("\u6700\u8fd1");
    }


    /**
     * Linear scan; t must be non-null, but null entries in the store are harmless because equals
     * is called on t.
     */
    private boolean hasHintOption(String t) {
        boolean exists = false;
        PreferenceStore store = this.host.getSkinDrawer();
        int count = store.getCount();
        for (int i = 0; i < count; i++) {
            if (t.equals(store.getStringAt(i))) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * 跳转到自定义设置界面
     */
    public boolean openSettings() {
        Context mContext = composer.getInputService();
        if (!DictConfigClient.isNetworkAvailable(mContext)) {  //当前无网络
            // Without network the settings screen is not opened. The alert is attached to the
            // keyboard panel view and false is returned.
            QAlertDialog mQAlertDialog = new QAlertDialog(mContext.getApplicationContext(),
                    mContext.getString(R.string.alert),
                    mContext.getString(R.string.no_network_message),
                    1);
            mQAlertDialog.setPareView(host.getAnimator().getPanelView());
            mQAlertDialog.show();
            return false;
        } else {
            Intent intent = new Intent();
            intent.setClass(composer.getInputService(), SettingsActivity.class);
            // NEW_TASK is required when starting an activity from a non-activity context such as
            // the input service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            return true;
        }
    }


    /**
     * 根据当前输入请求云候选
     */
    public void updateCloudCandidates() {
        // Nothing is shown or requested until the privacy agreement check passes.
        if (!PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext())) {
            return;
        }
        CloudTipView.STATE currentState = host.getCloudCandidates().getState();
        // With candidates already visible and ready set, only the EXP and ALTERNATIVE tip states
        // are refreshed.
        if (host.getAnimator().isPopupShowing() && ready && currentState != CloudTipView.STATE.EXP && currentState != CloudTipView.STATE.ALTERNATIVE) {
            return;
        }
        // Cloud lookup applies only to candidate types 0 and 4 on a panel whose row count is 2 or
        // 31.
        boolean isEmptyComposing = (candidateView.getCandType() == 0 ||
                candidateView.getCandType() == 4) &&
                inputState != null && (inputState.getKeyboardType() == 2 || inputState.getKeyboardType() == 31);

        CloudCandManager cloudCandidates = host.getCloudCandidates();
        String composingText4 = cloudCandidates.getPartialText();
        // With cloud disabled, pending partial text is left on screen untouched.
        if (!cloudEnabled2 && composingText4 != null && !composingText4.isEmpty()) {
            return;
        }
        cloudCandidates.refreshCtrl();
        cloudCandidates.setWords(null, false);
        cloudCandidates.setSuspended(false);
        if (inputSession != null && imAdapter != null && inputState != null && isEmptyComposing) {
            IMContext context = inputSession.getContext();
            String keyBuffer = cloudCandidates.normalizeInput(context.GetComp().mKeyBuffer);
            if (keyBuffer == null) {
                return;
            }
            short tempMode = context.GetInfoContext().mTempMode;
            // Both the 1 and 2 bits of mCandMode must be set. Temp modes 2 and 4 never get cloud
            // candidates.
            boolean isSupportCand = (context.GetInfoContext().mCandMode & 2L) != 0 && (context.GetInfoContext().mCandMode & 1L) != 0;
            if (!composition.getControl().isActive() && tempMode != 2
                    && tempMode != 4 && isSupportCand) {
                cloudCandidates.setLayoutHidden(false);
                // Chinese text already in the composition buffer, on row count 2 with column bit 2
                // set, hides the cloud row and stops any running request.
                if ((inputState.getKeyboardMode() & 2) != 0 && inputState.getKeyboardType() == 2
                        && ChineseUtil.isChineseText(context.GetComp().mCompBuffer)) {
                    cloudCandidates.setLayoutHidden(true);
                    cancelCloudTask();
                    return;
                }
                // Candidates 0 to 4 are read unconditionally, so the candidate list must be able
                // to supply five words here.
                CandidateList candidateList = imAdapter.getCandidatesInfo();
                String candWord0 = candidateList.getWord(0).toString();
                String candWord0_s = imAdapter.removeMispronounceTips(candWord0);
                String candWord1 = candidateList.getWord(1).toString();
                String candWord1_s = imAdapter.removeMispronounceTips(candWord1);
                String candWord2 = candidateList.getWord(2).toString();
                String candWord2_s = imAdapter.removeMispronounceTips(candWord2);
                String candWord3 = candidateList.getWord(3).toString();
                String candWord3_s = imAdapter.removeMispronounceTips(candWord3);
                String candWord4 = candidateList.getWord(4).toString();
                String candWord4_s = imAdapter.removeMispronounceTips(candWord4);

                cloudCandidates.setKeepVisible(keyBuffer != null && (candWord0_s.length() > 1 || composingText4 != null));
                // This first word suspends the cloud row, unless part of the composition is already
                // committed or the editor lacks expression support. In those cases it is treated
                // like any other word.
                boolean isRecommendHide = candWord0_s.equals("星星");
                if (isRecommendHide) {
                    if (IMAdaptSogou.getInstance().getComposer().getCommittedLength() > 0 || !ExpressionInputController.isExpressionAllowed()) {
                        isRecommendHide = false;
                    } else {
                        cloudCandidates.setSuspended(true);
                    }
                }

                if ((settings.isCloudStreamOn() && NetworkStateBroadcastReceiver.updateSyncAllowed()) &&
                        isRecommendHide == false && shouldUseCloudStream(cloudCandidates)) {
                    // One CloudCandTask is created lazily and reused for every later request.
                    // saveState runs before each streaming start.
                    if (pendingTask == null) {
                        pendingTask = new CloudCandTask(composer.getInputService(), host);
                    }
                    pendingTask.saveState();
                    pendingTask.start(keyBuffer, candidateView, candWord0_s, candWord1_s, candWord2_s, candWord3_s, candWord4_s, false, false, cloudEnabled2);
                } else {
                    boolean extended = cloudCandidates.isExtended();

                    boolean isCloudAlternativeOn = SettingsManager.getInstance().isCloudAlternativeOn();
                    boolean isHardKeyboard = host.getInputController().isInputLocked()
                            || host.getInputController().isTranslatorEnabled();
                    Boolean ExptrySuggestCursor = EmojiRepository.isMultiFrame(candWord0_s) && isCloudAlternativeOn && !isHardKeyboard;

                    // A date candidate in any of the first five positions counts as an alternative
                    // result.
                    boolean isDate = candWord0_s.equals("年月日") || candWord1_s.equals("年月日")
                            || candWord2_s.equals("年月日") || candWord3_s.equals("年月日") || candWord4_s.equals("年月日");

                    Boolean isAlternative = isRecommendHide == true || imProxy.getCloudAlternativeResult() || isDate;

                    cloudCandidates.setKeepVisible(ExptrySuggestCursor || isAlternative);
                    // The non-streaming request needs cloud enabled, a non-extended row, ready
                    // unset and no hard keyboard. Every other outcome hides the row and cancels
                    // the task.
                    if (cloudEnabled2 && !extended && (ExptrySuggestCursor || isAlternative)
                            && !ready && !imAdapter.getIsHardKeyboard()) {
                        if (pendingTask == null) {
                            pendingTask = new CloudCandTask(composer.getInputService(), host);
                        }
                        pendingTask.start(keyBuffer, candidateView, candWord0_s, candWord1_s, candWord2_s, candWord3_s, candWord4_s, ExptrySuggestCursor, isAlternative, cloudEnabled2);
                    } else {
                        host.getAnimator().hideCandidates();
                        cancelCloudTask();
                    }
                }
            } else {
                host.getAnimator().hideCandidates();
                cancelCloudTask();
            }
        } else {
            host.getAnimator().hideCandidates();
            cancelCloudTask();
        }
    }


    private boolean shouldUseCloudStream(CloudCandManager cloudCandidates) {
        long mCandMode = getCurrentSkinPanel().getContext().GetInfoContext().mCandMode;
        // Streaming needs the stream switch plus both low bits of mCandMode. Besides returning the
        // result, this sets the normal-stream flag. It is false for the extended row, or when
        // part of the composition is selected or committed, or when ready is set; otherwise it
        // is true.
        boolean streamAllowed = cloudCandidates.isKeepVisible() && (2L & mCandMode) != 0 && (mCandMode & 1L) != 0;
        if (!streamAllowed) {
            return false;
        } else if (cloudCandidates.isExtended()) {
            boolean result = imProxy.getFreedomCloudStream();
            cloudCandidates.setCompact(false);
            return result;
        } else {
            if (imAdapter.getComposer().getSelectedLength() > 0 || imAdapter.getComposer().getCommittedLength() > 0 || ready) {
                boolean result = imProxy.getFreedomCloudStream();
                cloudCandidates.setCompact(false);
                return result;
            } else {
                boolean result = imProxy.getCloudStream();
                cloudCandidates.setCompact(true);
                return result;
            }
        }
    }


    /**
     * 取消云候选任务
     */
    public void cancelCloudTask() {
        if (pendingTask != null) {
            pendingTask.saveState();
            pendingTask.stop();
            if (pendingTask.retryTimer != null) {
                pendingTask.retryTimer.cancel();
            }
        }
        // The static waiting and busy flags are cleared even when no task has been created.
        CloudRequestTask.cloudWaiting = false;
        CloudRequestTask.cloudBusy = false;
    }


    /**
     * 播放 paramStr 对应的音效
     *
     * @param paramStr
     */
    private void notifySoundPlay(Object paramStr) {
        SoundManager instance = SoundManager.getInstance(composer.getInputService());
        if (instance.isSoundEnabled()) {
            String sound = instance.getSound((String) paramStr);
            host.getInputClient().playSkinSoundFor(sound);
        }
    }


    /**
     * 获取音效并且调用播放函数
     *
     * @param paramQSCtrl
     */
    private void playKeySound(IQSCtrl paramQSCtrl) {
        int state = paramQSCtrl.getStateValue(1);       //取得按键键值
        String keyName = host.getComponentRegistry().getKeyValueStore().getStringAt(state);
        if (host.getInputClient() == null) {
            return;
        }
        SoundManager instance = SoundManager.getInstance(composer.getInputService());
        boolean soundEnabled = instance.isSoundEnabled();
        String keySound = null;
        if (soundEnabled) {
            keySound = instance.getSound(((AbstractCtrl) paramQSCtrl).getTag());
        }
        // Sound types passed to playKey are 7 for backspace, 6 for space, 8 for enter and 5 for
        // every other key. keySound stays null while sound is off.
        if (keyName.equals("\\key_backspace")) {//退格音效
            host.getInputClient().playKey(false, keyName, 7, soundEnabled, keySound);
        } else if (keyName.equals("\\key_space")) {//空格音效
            host.getInputClient().playKey(false, keyName, 6, soundEnabled, keySound);
        } else if (keyName.equals("\\key_enter")) {//回车音效
            host.getInputClient().playKey(false, keyName, 8, soundEnabled, keySound);
        } else {//其它按键音效
            host.getInputClient().playKey(false, keyName, 5, soundEnabled, keySound);
        }
    }


    /**
     * Runs the event through routeEvent. When its second flag is set, obj is handed to the
     * loop task, and the loop thread is either started (first time) or woken. Returns 1 when the
     * first flag is true, otherwise 0.
     */
    public int dispatchEventOnLoop(int eventType, Object obj) {
        Pair<Boolean, Boolean> resultPair = routeEvent(eventType, obj);
        if (resultPair.second) {
            if (pendingTask != null) {
                pendingTask.pending = false;
            }
            updateStateFlags();
            loopTask.setPayload(obj);
            // The first call starts the thread and later calls wake it through lockBytes. A Java
            // Thread can be started only once, so this relies on the loop staying alive between
            // events.
            if (loopThread.isAlive()) {
                loopTask.cancel();//中断
                synchronized (lockBytes) {
                    lockBytes.notifyAll();
                }
            } else {
                loopThread.start();
            }

        }

        // Queued key events are replayed only for row count 30, outside temporary mode, on event
        // type 3. Once replay starts, the queue is emptied either way.
        if (inputState.getKeyboardType() == 30 && !hwModeIndicator.isEngineBusy() && eventType == 3) {
            if (eventQueue.size() != 0) {
                while (true) {
                    PendingEvent pendingEvent = eventQueue.poll();
                    if (pendingEvent == null) {
                        break;
                    }
                    // Code 1013 with first argument 13 is replayed with 12 instead. All other
                    // events are replayed unchanged.
                    if (pendingEvent.code == 1013 &&
                            (Integer) pendingEvent.arg1 == 13) {
                        handleCallback(pendingEvent.code, 12,
                                pendingEvent.arg2);
                        continue;
                    }
                    handleCallback(pendingEvent.code, pendingEvent.arg1, pendingEvent.arg2);
                }
                eventQueue.clear();
            }
        }

        return resultPair.first ? 1 : 0;
    }


    Boolean checkZipDuplicateEntries(String zipPath) {
        Boolean result = false;
        LinkedHashMap<String,ZipEntry> entriesMap = new LinkedHashMap<>();
        try {
            InputStream is = new FileInputStream(zipPath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry zipEntry;
            while ((zipEntry=zis.getNextEntry())!=null) {
                // put returns the previous entry for a repeated name, so the first duplicate name
                // ends the scan with true.
                if(entriesMap.put(zipEntry.getName(),zipEntry)!=null) {
                    result = true;
                    break;
                }
                zis.closeEntry();
            }
            zis.close();
            is.close();
        } catch (Exception e) {}
        return result;
    }


    public void adjustKeyboardSize() {
        // Editor types 34 and 30 are refused with a toast, as are TalkBack and the unfolded fold
        // layout.
        if (host.getThemeLoader().getCurrentPanel().getKeyboardType() == 34
                || host.getThemeLoader().getCurrentPanel().getKeyboardType() == 30) {
            ToastUtil.getInstance(host).show(
                    "手写面板不支持键盘大小调节功能", 100);
            return;
        }

        if (Build.VERSION.SDK_INT >= 14) {
            boolean talkBackOn = host.getAccessibilityHelper().isTalkBackActive();
            if (talkBackOn) {
                ToastUtil.getInstance(host).show(
                        "TalkBack不支持键盘大小调节功能", 100);
                return;
            }
        }

        if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
            ToastUtil.getInstance(host).show(
                    "折叠屏展开模式不支持键盘大小调节功能", 100);
            return;
        }

        int hardKeyboardHidden = host.getContext().getResources().getConfiguration().hardKeyboardHidden;
        int orientation = host.getContext().getResources().getConfiguration().orientation;

        // Landscape with the hardware keyboard hidden opens the floating size panel, while
        // portrait opens the resize frame over the keyboard. With a hardware keyboard visible,
        // nothing happens.
        if (hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES &&
                orientation == Configuration.ORIENTATION_LANDSCAPE) {
            CandidateInputController client = (CandidateInputController) host.getAnimator();
            client.showKeyboardHeightSlider();

            client.getFloatingPanel().setAdjustListener(new ScaleListener());

        } else if (hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
                && orientation == Configuration.ORIENTATION_PORTRAIT) {
            host.getClientAdapter().startResize();
            platform.getCandidateController().getInputView().stopAnimation();
        }
    }


    /**
     * The width argument is not used; the panel view's current width is passed along with the new
     * height. The board cache is cleared and the expression panel refreshed only after relayout.
     */
    public void onKeyboardSizeChanged(int width, int height) {
        this.platform.resizeKeyboard(host.getAnimator().getPanelView().getWidth(), height);
        host.getAnimator().removePanel(null);
        ToolboardManager.clearBoardCache();
        host.getExpressionPanel().sendRefreshBroadcast();
    }



    public void resetInputState() {
        // Flags 16 are applied and the wubi state reset only when the pinyin lock is on and the
        // row count is 4. The mixed English reset always runs.
        if (imAdapter.getlPinyinLockState()
                && inputState.getKeyboardType() == 4) {
            applyKeyFlags(16);
            imAdapter.resetForWubi();
        }
        imAdapter.resetForEngMixedInput();
    }


    public void enterSymbolMode() {
        // Symbol mode starts only with mixed input on and neither the input lock nor the
        // translator active. composingActive is set last.
        if (settings.getPinyinMixInput() && !composer.isInputLocked()
                && !composer.isTranslatorEnabled()) {
            this.candidateView.setEmojiPending(false, null);
            this.candidateView.setEmojiSelected(false);
            this.imAdapter.handleSymbolNum("@", true);
            updateStateFlags();
            updateCandidateStyle(1);
            updateState(1);
            composingActive = true;
        }
    }


    private void setAdjusting(boolean status) {
        this.adjustingKeyboard = status;
    }




    private void setTempHwInputing(boolean status) {
        // The adapter is told only when the state changes. The proxy and the prediction flag are
        // set on every call.
        if (this.candidateActive != status) {
            this.imAdapter.setTempHwIMEMode(status);
        }
        this.candidateActive = status;
        this.imProxy.setTempHWInputing(status);
        this.host.getInputController().setPredictionOn(status);
    }


    // 非清空、回车、退格、空格键时退出调节和临时手写状态并重置键盘
    private void resetForKey(String keyName) {
        // Clear, enter, backspace and space keep the current state. For other keys the order is
        // state 255, finish the composition, then state 1.
        if (!"\\key_clear".equals(keyName) && !"\\key_enter".equals(keyName) && !"\\key_backspace".equals(keyName)
                && !"\\key_space".equals(keyName)) {
            setAdjusting(false);
            if (candidateActive) {
                setTempHwInputing(false);
            }
            updateCandidateStyle(255);
            updateState(255);
            finishComposition();
            updateState(1);
        }
    }


    /**
     * 判断控件是否为数字行中以 key_digit_9 开头的按键
     * @param ctrl
     * @param isNumOn
     */
    private boolean isDigitKey(IQSCtrl ctrl, boolean isNumOn){
        boolean ret = false;
        if (inputState == null || host == null) {
            return false;
        }

        // Returns true only when pages are present, numbers are on, and the key name (looked up by
        // the control's column count) is non-empty and starts with key_digit_9.
        if (inputState.getKeyboardFlag() > 0 && isNumOn) {
            int keyName = ctrl.getColumnCount();
            String name = host.getComponentRegistry().getKeyValueStore().getStringAt(keyName);
            ret = TextUtils.isEmpty(name) ? false : name.startsWith("key_digit_9");
        }
        return ret;
    }


    private void onStart() {
    }


    private int mapKeyType(int paramInt)
    {
        int i;
        // Listed types pass through unchanged. 2 becomes 3; 14, 26 and 1002 become 14; 30 and 34
        // become 30. Everything else, including 1 and 3, becomes 0.
        switch (paramInt) {
            default:
                i = 0;
                break;
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 31:
            case 32:
                i = paramInt;
                break;
            case 2:
                i = 3;
                break;
            case 14:
            case 26:
            case 1002:
                i = 14;
                break;
            case 30:
            case 34:
                i = 30;
                break;
        }

        return i;
    }


    private boolean isSpecialKeyType(int paramInt)
    {
        switch (paramInt)
        {
            default:
                return false;
            case 2:
            case 4:
            case 5:
            case 14:
            case 30:
            case 31:
            case 34:
                return true;
        }
    }


    /**
     * @param paramInt
     * @return 键盘状态布局编号
     */
    private int mapModifierState(int paramInt)
    {
        int i;
        // Only the low 16 bits count. For example, 0x10010 masks to 16 and gives 0. 4 gives 1, 8
        // gives 2, and unknown values give 1.
        switch (paramInt & 0xFFFF)
        {
            default:
                i = 1;
                break;
            case 1:
            case 4:
                i = 1;
                break;
            case 2:
            case 8:
                i = 2;
                break;
            case 16:
                i = 0;
                break;
        }
        return i;
    }


    private void onStop()
    {
    }
}

package com.tencent.qqpinyin.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.anim.AnimEvent;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.HandwriteTouchView;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.client.KeyboardHeightSlider;
import com.tencent.qqpinyin.client.KeyboardView2;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.log.DiagnosticHelper;
import com.tencent.qqpinyin.pingback.action.report.PingbackLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import org.greenrobot.eventbus.EventBus;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class ImeController implements ControlCallback{
    private ControlProvider controlProvider;
    private SkinPanelHost candFactory;
    private ImeSession inputSession;
    private IMProxy imProxy;
    private IMAdaptSogou imAdapter;
    private SkinPanelBase currentCtrl;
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
    private HandwriteTouchView handwriteTouchView;
    private HwModeIndicator hwModeIndicator;
    ActionCallback currentTask;
    ElapsedTimer helperWindow;
    AlertDialog alertDialog;
    private int inputType;
    private SkinComponents host;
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
    private byte[] lockBytes;
    private MessageLoopTask loopTask;
    private Thread loopThread;
    private boolean loopStarted;
    private boolean loopPaused;
    private boolean loopStopped;

    /**
     * An event code with two untyped payloads; readers must know which types each code carries.
     */
    class PendingEvent{
        public PendingEvent(int code, Object data1, Object data2){
            this.code = code;
            this.data1 = data1;
            this.data2 = data2;
        }
        int code;
        Object data1;
        Object data2;
    }

    private class ScaleListener implements KeyboardHeightSlider.AdjustListener{
        /**
         * This initializer runs at construction, so host must be set (init called) first, and its
         * client must be a CandidateInputController or the cast throws. The client is captured
         * once.
         */
        private CandidateInputController client = (CandidateInputController) host.getClient();

        public ScaleListener(){}

        @Override
        public void onDragEnd() {
            // The panel is refreshed before its size is read, so the stored size matches the final
            // drag position.
            client.refreshFloatingPanel();
            int newKeyboardWidth = client.getFloatingPanel().getWidth();
            int newKeyboardHeight = client.getFloatingPanel().getKeyboardHeight();
            // The scale-table index is stored one-based: index 0 is saved as 1 and index 3 as 4.
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(newKeyboardWidth, newKeyboardHeight);
        }

        @Override
        public void onDragUpdate() {
            // Only the view follows the drag; nothing is saved until onDragEnd or onReset.
            client.refreshFloatingPanel();

        }

        @Override
        public void onTouchUp() {
            client.hideFloatingPanel();

            handleCommand(5102);
        }

        @Override
        public void onReset() {
            // This does the same refresh and save as onDragEnd and the same hide and command as
            // onTouchUp.
            client.refreshFloatingPanel();
            client.hideFloatingPanel();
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
                    sendMessage(msg);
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
        pendingEvents = new LinkedList<>();
        pressedCtrl = null;
        // The no-argument Handler binds to the Looper of the constructing thread, so this object
        // must be built on a thread that has one.
        animHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The static flag is set before the event is posted, so subscribers already see
                // it.
                KeyboardView2.animPending = true;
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
                // There is no retry limit: this reposts every 200 ms until canShowCandidates is
                // true. showPending stays true until candidates are shown.
                if (ImeController.this.canShowCandidates) {
                    ImeController.this.host.getClient().showCandidates(ImeController.this.candidateView, 0, 0);
                    ImeController.this.showPending = false;
                } else {
                    // Retry until candidates may be shown
                    ImeController.this.host.getClient().getMainView().postDelayed(ImeController.this.showCandidatesRunnable, 200L);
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
    public void setImeSession(ImeSession session) {
        inputSession = session;
        imProxy = IMProxy.GetInstance();
        imAdapter = IMAdaptSogou.getInstance();
    }

    /**
     * With a null host this returns false after only creating keyQueue and queuing the package
     * check.
     */
    public boolean init(SkinComponents host, ControlCallback callback, IMContext context, int mode, int flags) {
        this.host = host;
        TaskExecutor.execute(new PackageCheckTask());
        keyQueue = new LinkedList<>();
        if (this.host != null) {
            composer = this.host.getInputController();
            layoutFactory = this.host.getPanelManager();
            controlProvider = this.host.getControlProvider();
            inputSession = this.host.getImeSession();
            inputMode = mode;
            // Below API 14 the timer always uses 400 ms.
            int timerDuration = 400;
            if (Build.VERSION.SDK_INT >= 14) {
                timerDuration = this.host.getSystemInfo().getTimerDuration();
            }
            // The timer is built only on the first init, so later calls keep its first duration.
            if (helperWindow == null) {
                helperWindow = new ElapsedTimer(timerDuration, timerDuration, null);
            }
            candFactory = this.host.getPanelHost();
            settings = SettingsManager.getInstance();
            // Mode 30 uses the full-screen HandwriteTouchView and mode 34 uses the half-screen
            // HwModeIndicator. In landscape with the half-handwriting setting on, mode 30 is also
            // set up as 34.
            if (mode == 30 || mode == 34) {
                // Landscape may switch to the half-screen handwriting mode
                if (this.host.getContext().getResources().getConfiguration().orientation == 2
                        && SettingsManager.getInstance().useHalfHandwriteInLandscape()) {
                    initHandwriteMode(34);
                } else {
                    initHandwriteMode(mode);
                }
            }
            this.host.getSkinManager().bind(this.host);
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
            host.getClient().setHandwriteMode(HWView.MODE_FULL);
            handwriteTouchView = host.getClient().getHandwriteTouchView();
            handwriteTouchView.setListener(handWriteListener);
            handwriteTouchView.setParams(host);
        } else if (mode == 34) {
            if (handWriteListener == null) {
                handWriteListener = new VoiceResultHandler(host);
            }
            host.getClient().setHandwriteMode(HWView.MODE_HALF);
            hwModeIndicator = host.getClient().getHwModeIndicator();
            hwModeIndicator.setListener(handWriteListener);
            hwModeIndicator.setParams(host);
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
                        ImeController.this.host.getClient().showLongPressPopup(ImeController.this.currentCtrl.getX(), ImeController.this.currentCtrl.getY(), ImeController.this.activeCtrl);
                    }
                    ImeController.this.longPressTriggered = true;
                    boolean switchState = BoardSwitches.enabled;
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

}

package com.tencent.qqpinyin.input;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.HandwriteTouchView;
import com.tencent.qqpinyin.client.IconIndicatorView;
import com.tencent.qqpinyin.client.LevelSlider;
import com.tencent.qqpinyin.crash.DebugLogger;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberGridCtrl;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputContext;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.InputSink;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;
import com.tencent.qqpinyin.skin.platform.SkinPlatformController;
import com.tencent.qqpinyin.task.CloudCandController;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.task.QTaskService;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public final class InputController implements CtrlListener
{
    public SkinPlatformController platform;
    private InputSink inputState;
    private InputContext skinCallback;
    private IMProxy imProxy;
    private CandidateCache skinConfig;
    SkinHost skinContext;
    
    private Composer composer;
    Trigger composerView;
    private SkinLayout candidateView;
    //编辑器信息
    private EditorInfo editorInfo;
    private SettingsManager settings;
    private IMAdaptSogou imAdapter;
	
    private int retryCount = 0;
    private String lastCommit = "";
    
    private Queue<Integer> pendingKeys;
    private boolean enabled2 = true;
    
    private CloudCandController pendingTask = null;
    private boolean cloudEnabled = false;
    private int inputMode;
    private int inputFlags;
    private int extraFlags;
    private int lastWidth;
    private int counter = 0;
    private boolean waiting = false;
    private boolean handled = false;
    private Stack<AbstractPanel> stateStack = new Stack<>();
    private boolean[] keyFlags = new boolean[16];
    private boolean acceptingInput = true;
    private ProgressDialog progressDialog = null;
    AlertDialog dialog;
	
    private PanelCtrl panelCtrl = null;
    private CandidateController candidatePanel;
    private CandidateController secondaryCand;
    private CandidateController candViewSub;
    AbstractPanel currentState;
    
    private boolean active = true;
    private PanelCtrl subPanelCtrl = null;
    private boolean enabled = true;
    private boolean available = true;
    
    private boolean dupPackage = false;
    
    IQSCtrl currentCtrl = null;
    private boolean associationEnabled = true;
    
    boolean candidateShown = false;
    private VoiceListener candidateManager;
    private HandwriteTouchView handwriteViewAlt;
    private IconIndicatorView clientSession;
    private boolean longPressActive = false;
    private ImeSession imSession;
    private DebugLogger hwConfig;
    private final String[] punctuations = {",",".","?","!",":",";",")","}","]"};
    private final String[] symbols = {"-", "_", "/", "\\", "@"};
    final String spaceStr = " ";
    final int initialMode = 1;
    final int modeTwo = 2;
    final int modeThree = 3;

    private boolean composing = false;
    
    boolean handwriteReady = false;

    NumberGridCtrl msgTarget = null;
    
    private CountDownTimer longPressTimer = null;
    private boolean candActive = false;
    
    Queue<PendingEvent> pendingMessages = new LinkedList<PendingEvent>();

    private IQSCtrl pressedCtrl = null;
    private IQSCtrl heldCtrl = null;

    boolean candidatesShown = false;

    boolean suspended = false;

    final class PackageCheckTask implements Runnable {
        @Override
        public final void run() {
            InputController controller = InputController.this;
            // The |= keeps the flag true once any check has found a duplicate entry; a later check
            // can never clear it. This runs on the task queue, not on the caller's thread.
            controller.dupPackage |= hasDuplicateZipEntry(InputController.this.skinContext.getRenderContext().getInputService().getPackageResourcePath());
        }
    }

    private CharSequence lastCandidateText = "";

    private int savedModeFlags = 16;
    private boolean editorChanged = true;
    boolean capsChanged = false;

    private boolean activeFlag = false;
    
    boolean singleWordMode = false;

    //未激活时每200毫秒重试一次
    Runnable delayedUpdate = new Runnable() {

        @Override
        public final void run() {
            // The update is reposted every 200 ms until the controller is active. delayScheduled
            // is cleared only after the update has actually been applied.
            if (active) {
                skinContext.getViewManager().updateCandidates(secondaryCand);
                delayScheduled = false;
            } else {
                skinContext.getViewManager().getScrollGridView().postDelayed(delayedUpdate, 200);
            }
        }
    };
    private boolean delayScheduled = false;

    private int keyRepeatCount = 0;
    private int keyRepeatIndex = 0;
    final int messageCode = 1;
    private Handler uiHandler = null;
    private byte[] lock = null;
    private MessageLoopTask loopTask = null;
    private Thread workerThread = null;
    private boolean loopStarted = false;
    private boolean loopStopped = false;

    private
    void cancelTimer() {
        // The timer is cancelled only while it is marked active, and the flag is cleared, so
        // repeated calls do nothing.
        if (longPressTimer != null && longPressActive) {
            longPressTimer.cancel();
            longPressActive = false;
        }
    }

    public final void setSkinCallback(InputContext skincallback) {
        skinCallback = skincallback;
        imProxy = IMProxy.GetInstance();
        imAdapter = IMAdaptSogou.getInstance();
    }

    public final boolean init(SkinHost context,int skinMode) {
        skinContext = context;
        QTaskService.enqueue(new PackageCheckTask());
        pendingKeys = new LinkedList<Integer>();
        
        boolean init = false;
        // With a null context, only the package check and the key queue are set up, and false is
        // returned.
        if (skinContext != null) {
            composer = skinContext.getRenderContext();
            inputState = skinContext.getLayoutManager();
            skinConfig = skinContext.getCandidateManager();
            // This replaces any callback passed earlier to setSkinCallback.
            skinCallback = skinContext.getInputEngine();
            inputMode = skinMode;

            int duration;
            // From SDK 14 the delay is read from the accessibility settings; older systems use a
            // fixed 400 ms.
            if (Build.VERSION.SDK_INT >= 14) {
                duration = skinContext.getAccessibility().getDelay();
            } else {
                duration = 400;
            }
            // The timer is built only on the first init. Later calls keep the first duration even
            // if the accessibility delay has changed.
            if(imeHelper == null)
                imeHelper = new DelayTimer(duration, duration, null);
            candidateView = skinContext.getFontManager();
            settings = SettingsManager.getInstance();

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
            // Only bit 0x10 is set; any other bits already in inputFlags are kept.
            inputFlags = inputFlags | 0x10;
            init = true;
        }
        return init;
    }

    DelayTimer imeHelper;
    private void initHandwrite(int pannelmode) {
        if (pannelmode == 30) {
            // One VoiceListener is created lazily and shared by the portrait and panel handwriting
            // views.
            if (candidateManager == null) {
                candidateManager = new VoiceListener(skinContext);
            }
            skinContext.getViewManager().setHandwriteMode(HWView.MODE_PORTRAIT);
            clientSession = skinContext.getViewManager().getIconIndicatorView();
            clientSession.setVoiceListener(candidateManager);
            clientSession.setSkinHost(skinContext);
        } else if(pannelmode == 34){
            if (candidateManager == null) {
                candidateManager = new VoiceListener(skinContext);
            }
        	skinContext.getViewManager().setHandwriteMode(HWView.MODE_PANEL);
        	handwriteViewAlt = skinContext.getViewManager().getHandwriteTouchView();
        	handwriteViewAlt.setVoiceListener(candidateManager);
        	handwriteViewAlt.setSkinHost(skinContext);
        }
    }
	
	private final class CandidateListener implements LevelSlider.LevelSliderListener {

        /**
         * The view manager must be a CandidateViewController when this listener is built, or the
         * cast throws.
         */
        private CandidateViewController client = (CandidateViewController) skinContext.getViewManager();

        public CandidateListener() {
        }

        @Override
        public void onDragEnd() {
            CandidateViewController.noOp();
            client.getScreenStylePanel().getWidth();
            final int width = client.getScreenStylePanel().getSelectedWidth();
            // The panel index is stored one higher, so index 0 is saved as size 1 and index 2 as
            // size 3.
            settings.setSkinSize(client
                    .getScreenStylePanel().getSelectedIndex() + 1);
            applyCandWidth(width);
        }

        @Override
        public void onDragging() {
            CandidateViewController.noOp();
        }
        
        @Override
        public void onTap() {
            client.hideScreenStyle();
        }

        @Override
        public void onRestore() {
            // A restore hides the style panel, then saves and applies the width the same way a
            // finished drag does.
            CandidateViewController.noOp();

            client.hideScreenStyle();
            client.getScreenStylePanel().getWidth();
            final int width = client.getScreenStylePanel().getSelectedWidth();
            settings.setSkinSize(client
                    .getScreenStylePanel().getSelectedIndex() + 1);
            applyCandWidth(width);
        }
        
    }

    final class MessageLoopTask extends MessageTask {
        Handler handler;
        Object payload;
        InputController owner;

        public final void setPayload(Object payload) {
            this.payload = payload;
        }

        @Override
        public final void run() {
            try {
                // Each round refreshes the views with 255, posts a message with what 1 carrying
                // the current payload, then blocks on owner.lock. The next round starts only after
                // something calls notify on that same object, so owner.lock must be set before
                // this task runs.
                while (true) {
                    owner.refreshViews(255);
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = payload;
                    sendMessage(message);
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
     * An event held in pendingMessages, made of a code and two arguments.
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
}

/*
 * Ties an input method service to a skin engine: initialize() builds the skin components and
 * registers each on one SkinPlatformContext, which then serves as their shared lookup hub.
 * initWithContext() must follow it, because it writes into that context and hands a callback to
 * the InputController. onStart() loads the current skin's metrics into a SkinMetrics instance and
 * startInputView() derives base pixel sizes. updateScales() or onScaleChanged() turn those into
 * horizontal and vertical factors, push them to every component and mirror them in public static
 * fields. Editor starts, configuration changes, broadcasts and EventBus events become numbered
 * control messages for the InputController, and release() tears everything down for good.
 */
package com.tencent.qqpinyin.skin.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.accessibility.AccessibilityFeedback;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.KeyboardResizer;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.client.ToolbarItemView;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.client.balloon.BalloonHost;
import com.tencent.qqpinyin.client.balloon.BalloonManager;
import com.tencent.qqpinyin.client.balloon.BalloonPanel;
import com.tencent.qqpinyin.client.balloon.EmojiCountPopup;
import com.tencent.qqpinyin.client.balloon.BalloonWindow;
import com.tencent.qqpinyin.crash.CrashLogWriter;
import com.tencent.qqpinyin.dict.DictFileManager;
import com.tencent.qqpinyin.eggs.EasterEggManager;
import com.tencent.qqpinyin.event.FlagsEvent;
import com.tencent.qqpinyin.event.TimestampFlag;
import com.tencent.qqpinyin.expression.SkinHostExpressionManager;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.handwrite.HandwriteEngine;
import com.tencent.qqpinyin.handwrite.brush.BrushFactory;
import com.tencent.qqpinyin.input.InputController;
import com.tencent.qqpinyin.input.KeyTable;
import com.tencent.qqpinyin.input.StateHolder;
import com.tencent.qqpinyin.input.TriggerSet;
import com.tencent.qqpinyin.skinhost.SkinDefault;
import com.tencent.qqpinyin.skinhost.SkinWrapper;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.compose.ScaleManager;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.BytePair;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinData;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.share.EmojiShareManager;
import com.tencent.qqpinyin.skin.cache.CandidateCacheImpl;
import com.tencent.qqpinyin.skin.core.CustomDataList;
import com.tencent.qqpinyin.skin.core.QSSettings;
import com.tencent.qqpinyin.skin.core.SkinMetrics;
import com.tencent.qqpinyin.skin.core.SkinTable;
import com.tencent.qqpinyin.skin.core.ViewStyler;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.AccountProvider;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinPlatform;
import com.tencent.qqpinyin.skin.layout.BaseSkinFactory;
import com.tencent.qqpinyin.skin.ctrldata.SkinHead;
import com.tencent.qqpinyin.skin.layout.grid.SkinRepository;
import com.tencent.qqpinyin.skin.layout2.ControlSlots;
import com.tencent.qqpinyin.skin.layout2.KeyboardPanel;
import com.tencent.qqpinyin.skin.layout2.SoftKeyboardManager;
import com.tencent.qqpinyin.skin.ime.IMSwitcher;
import com.tencent.qqpinyin.skin.ime.SymbolProcessor;
import com.tencent.qqpinyin.skin.transform.sound.SoundSkinManager;
import com.tencent.qqpinyin.task.ExpressionTask;
import com.tencent.qqpinyin.task.FlagsFetchTask;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.tips.TipManager;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.util.BitmapUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.Base64;
import com.tencent.qqpinyin.util.SignatureCheckTask;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.voice.ModelDownloader;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

/**
 * Connects the input method service with the skin engine: creates the skin
 * components, loads the current skin and keeps the keyboard scale in sync
 * with the screen.
 */
public final class SkinPlatformController implements SkinPlatform.Listener {

    /**
     * Absolute path of the skin directory with a trailing slash; empty until initialize() builds
     * it from the application data directory and a string resource.
     */
    public static String skinFolder = "";

    /**
     * Last factors computed by updateScales() or onScaleChanged(). In portrait and floating mode
     * scaleX is horizontal and scaleY vertical. In landscape they are stored the other way round,
     * with scaleX holding the vertical factor, while the values dispatched to components are
     * swapped back into horizontal and vertical order.
     */
    public static float scaleX = 1.0f;
    public static float scaleY = 1.0f;

    public static float baseScaleX = 1.0f;
    public static float baseScaleY = 1.0f;

    public static float widthRatio  = 1.0f;
    public static float heightRatio = 1.0f;

    /**
     * Set by startInputView(). baseWidthPx becomes the portrait target keyboard height and
     * baseHeightPx the landscape target height used by updateScales(). paddingX and paddingY keep
     * the raw skin sums assigned before those two were replaced by screen-derived values.
     */
    public static float baseWidthPx   = 0.0f;
    public static float baseHeightPx  = 0.0f;
    public static float paddingX      = 0.0f;
    public static float paddingY      = 0.0f;

    public static float referenceWidth  = 1280.0f;
    public static float referenceHeight = 720.0f;
    public static float densityRatio    = 2.40625f;

    /**
     * True between onResume() and onPause(); static, so every instance shares it.
     */
    public static boolean active = false;
    /**
     * Filled in place by loadSkinConfig(). Its dimensions are the denominators of every scale
     * factor, so a skin must be loaded before the scale computations run.
     */
    private SkinMetrics skinConfig;
    private CandidateViewController candidateView;
    private IMContext imContext;
    QQPYInputMethodService inputService;
    private SoundManager statusManager;
    private AccountProvider layoutHandler;
    private KeyTable inputTracker;
    private SkinWrapper gestureHandler;
    private SkinDefault userDataCollector;
    private com.tencent.qqpinyin.skin.cand.cloudcand.CandExpPanel cloudCandidateManager;
    private ScaleManager keyboardLayer;
    private CustomDataList backgroundManager;
    private SymbolProcessor skinDrawer;
    private List pendingTasks;
    private ViewStyler viewStyler;
    private BalloonManager balloonManager;
    private BalloonPanel balloonPanel;
    private EmojiCountPopup balloonHint;
    private BalloonWindow balloonPopup;
    private EditorInfo currentEditorInfo;
    private SkinData currentSkin;
    private com.tencent.qqpinyin.clipboard.ClipShowController clipboardManager;
    /**
     * Shared hub created in initialize(); components are registered on it and reach each other
     * through it. release() sets it to null.
     */
    private SkinPlatformContext skinContext;
    private ControlSlots skinRenderer;
    private SoftKeyboardManager skinPainter;
    private CandidateCacheImpl skinLayerManager;
    private IMSwitcher skinCache;
    private NoOpSkinPlatform platformSkin;
    private InputController imeSession;
    /**
     * Built from the service. getCursorPosition() and getSelectionStart() feed the base sizes and
     * the scales, and getCandidateCount() is merged into the keyboard flags sent to the
     * controller.
     */
    private InputMethodBridge applicationTasks;
    private ImeSession skinLoader;
    private PlatformEventDispatcher platformBinder;
    private QSSettings viewportManager;
    private Configuration lastConfig;
    /**
     * Gates onKeyEvent(): while false, every key is reported as not handled without reaching the
     * InputController. The constructor sets it to false.
     */
    private boolean keyInterceptEnabled;
    /**
     * Skin id and skin size seen at the last full load. reloadSkinState() compares them with the
     * stored settings to choose between a full reload and a plain rescale.
     */
    private long lastSkinVersion;
    private int lastSkinFlags;
    private DictFileManager dictManager;
    private com.tencent.qqpinyin.data.DataMigrator dataLoader;
    private SettingsManager settingsStore;
    /**
     * Set by the daily job in onResume(), and read by that job's handler to clear the
     * recommendation cache.
     */
    ExpressionTask recommendTask = null;
    private AccessibilityFeedback accessibilityHandler = null;

    /**
     * Created in startInputView(). clearAll() resets floating state only once this exists, and
     * reloadSkinState() needs clientBridge whenever floating mode is off.
     */
    private FloatingKeyboardController clientHelper = null;
    private KeyboardResizer clientBridge = null;

    /**
     * Created in startInputView(); onResume() uses it for the timed expression loads without a
     * null check.
     */
    private SkinHostExpressionManager expressionManager = null;

    private final BroadcastReceiver configChangeReceiver = new BroadcastReceiver() {
        // Receives the config-change broadcast registered in registerReceivers() and hands its
        // backgroundChanged extra, false when absent, to onSkinBackgroundChanged(). It runs on the
        // main thread, as receivers registered without a handler do.
        @Override
        public final void onReceive(Context broadcastContext, Intent intent) {
            intent.getBooleanExtra("needRestart", false);
            boolean backgroundOnly = intent.getBooleanExtra("backgroundChanged", false);
            SkinPlatformController.this.onSkinBackgroundChanged(backgroundOnly);
        }
    };
    private final BroadcastReceiver settingsReceiver = new SettingProcessBroadcastReceiver();
    /**
     * Set by setPendingConfigChange() and consumed by the next onConfigurationChanged() that sees
     * an orientation change without a hard keyboard change. That lets the call send the rotation
     * message even when no panel state could be popped.
     */
    private boolean pendingConfigChange = false;
    private final BroadcastReceiver candKeywordReceiver = new BroadcastReceiver() {
        // Reloads the cloud candidate expression lists when the keyword-change broadcast arrives.
        // cloudCandidateManager is created in initialize(), so registerReceivers() must come after
        // it.
        @Override
        public final void onReceive(Context broadcastContext, Intent intent) {
            cloudCandidateManager.loadExpressionLists();
        }
    };

    public SkinPlatformController(final QQPYInputMethodService pyState) {
        // Only records state here: the legacy settings store, the dictionary and data-migration
        // helpers, and the current orientation and hard keyboard visibility.
        // onConfigurationChanged() compares against that orientation and visibility. No skin
        // component exists until initialize() runs.
        inputService = pyState;
        settingsStore = SettingsManager.getLegacyInstance();
        lastConfig = new Configuration();
        lastConfig.orientation = inputService.getResources().getConfiguration().orientation;
        lastConfig.hardKeyboardHidden = inputService.getResources().getConfiguration().hardKeyboardHidden;
        keyInterceptEnabled = false;
        lastSkinVersion = 0;
        lastSkinFlags = 0;

        dictManager = DictFileManager.getInstance(inputService);
        dataLoader = com.tencent.qqpinyin.data.DataMigrator.create(inputService);
    }

    public final void initWithContext(final Context context) {
        // Requires initialize() to have run, because it writes into skinContext and hands the
        // switcher to imeSession. The device reporter and IMProxy singletons are touched first,
        // and native collect switches 1 and 2 are turned on.
        DeviceInfoReporter.getInstance(context);
        IMProxy.GetInstance();
        IMProxy.GetInstance().setNativeCollectSwitch(1, true);
        IMProxy.GetInstance().setNativeCollectSwitch(2, true);

        // A failure while building the IMSwitcher is only printed. skinCache then stays null,
        // applySettings() below is skipped, and imeSession receives a null skin callback.
        try {
            skinCache = new IMSwitcher();
            skinContext.setSkinSwitcher(skinCache);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The SymbolProcessor is initialised and registered as session info before the switcher
        // applies its settings.
        skinDrawer = new SymbolProcessor();
        skinDrawer.initialize();
        skinContext.setSessionInfo(skinDrawer);

        if (skinCache != null) {
            skinCache.applySettings();
        }
        imeSession.setSkinCallback(skinCache);
    }

    /**
     * Creates the skin context and all components registered on it.
     *
     * @return false if one of the required components could not be created.
     */
    public final boolean initialize() {
        // The string resource is appended straight to the data directory and only the trailing
        // slash is added here, so any separator between the two must come from the resource.
        skinFolder = inputService.getApplicationInfo().dataDir + inputService.getString(R.string.skin_file_folder)
                + "/";
        // The context is created first because most components below take it in their
        // constructors; each setter then makes one component reachable through it.
        skinContext = new SkinPlatformContext();

        TipManager.getInstance(skinContext);
        SkinToastManager.getInstance(skinContext);

        viewStyler = new ViewStyler();
        viewStyler.init(skinContext, inputService);

        inputTracker = new KeyTable(skinContext);
        userDataCollector = new SkinDefault();
        this.viewportManager = new QSSettings();

        skinRenderer = new ControlSlots();

        platformBinder = new PlatformEventDispatcher();
        backgroundManager = new CustomDataList(skinContext);
        backgroundManager.createList();
        statusManager = SoundManager.getInstance(inputService);
        balloonManager = new BalloonManager();
        balloonPanel = new BalloonPanel();
        balloonHint = new EmojiCountPopup();
        balloonPopup = new BalloonWindow();
        // canSelect() forwards control message 5021 and reports true only when imeSession exists.
        // onSelected() commits through message 5020, and only for a String that either arrives
        // with autoCommit set or starts with a backslash. A backslash-prefixed string is forwarded
        // even with autoCommit false, plain text is not, and non-String content is always dropped.
        // imeSession is only assigned below, so a callback arriving earlier returns false or is
        // dropped.
        balloonManager.setRenderListener(new BalloonHost.SelectionListener() {
            @Override
            public final boolean canSelect() {
                if (imeSession != null) {
                    imeSession.handleCtrlMessage(5021, 0, 0);
                    return true;
                }
                return false;
            }

            @Override
            public final void onSelected(Object content, boolean autoCommit) {
                if (autoCommit || ((content instanceof String) && ((String) content).startsWith("\\"))) {
                    if (content != null && content instanceof String) {
                        if (imeSession != null) {
                            imeSession.handleCtrlMessage(5020, (String) content, 0);
                        }
                    }
                }
            }
        });

        // The InputController gets a back reference to this controller through its platform field.
        imeSession = new InputController();
        imeSession.platform = this;
        imContext = new IMContext();
        candidateView = new CandidateViewController();
        candidateView.setSkinHost(skinContext);
        cloudCandidateManager = new com.tencent.qqpinyin.skin.cand.cloudcand.CandExpPanel();

        platformSkin = new NoOpSkinPlatform();

        applicationTasks = new InputMethodBridge(inputService);

        clipboardManager = new com.tencent.qqpinyin.clipboard.ClipShowController(this);
        skinContext.setClipboardManager(clipboardManager);

        skinContext.setSkinTheme(viewStyler);
        skinContext.setContext(inputService);
        skinContext.setInputBridge(imeSession);
        skinContext.setKeyMapper(inputTracker);
        skinContext.setEventSink(skinRenderer);
        skinContext.setClientAccess(userDataCollector);
        skinContext.setSoftKeyboard(applicationTasks);
        skinContext.setSettings(viewportManager);
        skinContext.setHostCallback(platformSkin);
        skinContext.clearPending();
        // gestureHandler is still null at this point. The SkinWrapper is built further down, once
        // the keyboard manager, helper and scale manager are registered, and its later
        // registration as panel host replaces these calls.
        skinContext.setPanelHost(gestureHandler);

        skinContext.setPanelHost(gestureHandler);
        skinContext.setBalloonHost(candidateView);
        skinContext.setBalloonListener(balloonManager);
        skinContext.setBalloonCallback(balloonPanel);
        skinContext.setExpressionProvider(balloonHint);
        skinContext.setClientOptions(balloonPopup);
        skinContext.setDisplayState(backgroundManager);
        skinContext.setCtrlProvider(statusManager);
        skinContext.setCanvas(new QSCanvas());
        skinContext.setKeyboardLayout(cloudCandidateManager);

        // The keyboard manager, the metrics and the TriggerSet are built after the balloon and
        // candidate components are registered. TriggerSet receives the context in its constructor
        // and is registered as input state.
        skinPainter = new SoftKeyboardManager();
        skinConfig = new SkinMetrics();
        layoutHandler = new TriggerSet(skinContext);
        skinContext.setInputState(layoutHandler);

        // refresh() runs right after construction, before this manager is registered on the
        // context as platform helper.
        skinLayerManager = new CandidateCacheImpl(skinContext);
        skinLayerManager.refresh();
        keyboardLayer = new ScaleManager(skinContext);

        skinContext.setKeyboardManager(skinPainter);
        skinContext.setPlatformHelper(skinLayerManager);
        skinContext.setScaleManager(keyboardLayer);
        gestureHandler = new SkinWrapper(skinContext);
        skinContext.setPanelHost(gestureHandler);

        // init() runs last so that every component it can look up through the context is already
        // registered.
        skinPainter.init(skinContext);

        if (skinContext == null || skinPainter == null || userDataCollector == null
                || skinRenderer == null || this.viewportManager == null || platformSkin == null || imeSession == null
                || applicationTasks == null || platformBinder == null || viewStyler == null) {
            return false;
        }

        // Registers onSwitchSkin() and onSettingsChange() with the default EventBus. Both are
        // delivered on the main thread, and release() unregisters them.
        EventBus.getDefault().register(this);

        return true;
    }

    /**
     * Loads the current skin; falls back to the first available skin if that fails.
     */
    public final void onStart() {

        // A failing data upgrade or styler init is printed, and startup still goes on to the skin
        // load.
        try {
            dataLoader.upgradeData();
            viewStyler.init(skinContext, inputService);
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            // On any failure the error is logged as ex_1, ensureCurrentSkin() makes the first
            // installed skin current, the styler is re-initialised and the load is retried once. A
            // second failure is logged as ex_2 and swallowed, and startup continues.
            loadSkinConfig();

        } catch (Exception e) {
            e.printStackTrace();
            CrashLogWriter.logException(e, "ex_1", inputService);
            try {
                ensureCurrentSkin();
                viewStyler.init(skinContext, inputService);
                loadSkinConfig();
            } catch (Exception e2) {
                e2.printStackTrace();
                CrashLogWriter.logException(e2, "ex_2", inputService);
            }
        }
        // These refreshes run whether or not a skin loaded.
        SkinPanelState.refreshSkinFlags();
        NightMode.invalidateFilter();
        ToolbarViewNew.reset();
    }

    private static void ensureCurrentSkin() throws IOException {
        // Makes the first listed skin current. An empty list triggers creation of the default skin
        // and a second query. If that list is still empty, get(0) throws
        // IndexOutOfBoundsException, which the callers catch and log like any other load failure.
        List<SkinInfo> dataList = SkinManager.getInstance().getAllSkins();
        if (dataList.isEmpty()) {
            SkinManager.getInstance().ensureDefaultSkin();
            dataList = SkinManager.getInstance().getAllSkins();
        }

        // The skin's handler applies it first. SkinManager then switches to its id, the settings
        // store records the same id, and the selection is cleared.
        SkinData tmpSkinData = SkinManager.toSkinData(dataList.get(0));
        SkinManager.getInstance().getSkinHandler(tmpSkinData).applySkin(tmpSkinData);
        SkinManager.getInstance().switchSkin(tmpSkinData.id, false);
        SettingsManager.getInstance().setSkinId(tmpSkinData.id);
        SkinManager.getInstance().clearSelectedSkin();
    }

    public final void onDisplay() {

        // Binds the candidate view to the service and subscribes it to the bridge. Only then is
        // the InputController initialised with the keyboard mode taken from the high part of the
        // stored BytePair.
        candidateView.init(inputService);
        applicationTasks.addObserver(candidateView);

        BytePair currentSettings = BytePair.of(settingsStore);
        int mode = currentSettings.getHigh();
        currentSettings.getLow();
        applicationTasks.getCandidateCount();

        // If the controller cannot initialise, a long toast is posted to the main looper so that
        // it shows on the UI thread whatever thread onDisplay() runs on. The method still
        // continues and resets the candidate view.
        if (!imeSession.init(skinContext, mode)) {
            Handler handle1 = new Handler(Looper.getMainLooper());
            handle1.post(new Runnable() {
                @Override
                public final void run() {
                    Toast.makeText(inputService,
                            Base64.decodeString("IFFR6L6T5YWl5rOV6KKr5oG25oSP56+h5pS5LCDor7fkuIvovb3lrpjmlrnniYjmnKwg"),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        candidateView.resetState();
        // A toolbar refresh failure is printed and ignored so that the flag and scale updates
        // below still run.
        try {
            if (candidateView.getToolbarView() != null) {
                candidateView.getToolbarView().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        candidateView.setFlags(1048576);
        // The scales depend on the skin metrics loaded in onStart() and the base sizes computed in
        // startInputView().
        updateScales();
    }

    public final void startInputView() {
        // Attaches the balloon windows and creates the accessibility, floating-keyboard, resizer
        // and expression helpers, registering each on the context. It then derives the base pixel
        // sizes. Every call constructs these helpers anew.
        keyboardLayer.reset();
        balloonManager.attachSkin(skinContext, inputService);
        balloonPanel.attach(inputService, skinContext);
        balloonHint.attach(inputService, skinContext);
        balloonPopup.attach(inputService, skinContext);

        // Accessibility feedback is only wired up on API level 14 and higher, where it is also
        // handed to the device info reporter.
        if (Build.VERSION.SDK_INT >= 14) {
            accessibilityHandler = new AccessibilityFeedback(skinContext);
            accessibilityHandler.init(inputService);
            skinContext.setAccessibilityHandler(accessibilityHandler);
            final DeviceInfoReporter instance = DeviceInfoReporter.getInstance(inputService);
            instance.setAccessibilityService(accessibilityHandler);
        }

        // Skipped when no skin record has been loaded, for example when both load attempts in
        // onStart() failed.
        if (currentSkin != null) {
            EasterEggManager.getInstance().updateFromEvent(currentSkin);
        }

        platformBinder.attach(this, skinContext);

        clientHelper = new FloatingKeyboardController(skinContext, this);
        skinContext.setFloatingController(clientHelper);
        clientBridge = new KeyboardResizer(skinContext, this);
        skinContext.setKeyboardResizer(clientBridge);

        expressionManager = new SkinHostExpressionManager(skinContext);
        skinContext.setExpressionManager(expressionManager);

        // The skin's portrait keyboard height (bodyHeight + sideInset) and landscape height
        // (topInset + bottomInset); updateScales() divides by these same sums.
        final int baseW = skinConfig.dimensions.bodyHeight
                + skinConfig.dimensions.sideInset;
        final int baseH = skinConfig.dimensions.topInset
                + skinConfig.dimensions.bottomInset;

        baseWidthPx  = baseW;
        paddingX     = baseWidthPx;
        baseHeightPx = baseH;
        paddingY     = baseHeightPx;

        // Two values from the bridge, ordered so that cursorPos holds the smaller one.
        // updateScales() orders them the same way and uses the smaller as the portrait width and
        // the larger as the landscape width.
        int cursorPos = applicationTasks.getCursorPosition();
        int regionSize = applicationTasks.getSelectionStart();

        if (regionSize < cursorPos) {
            // keep the smaller value in cursorPos
            int tmpSize = regionSize;
            regionSize = cursorPos;
            cursorPos = tmpSize;
        }

        // Removes the horizontal padding twice and scales the rest by 480/710. It then adds 8,
        // steps the result in units of 15, multiplies by 18 and adds 6. The outcome replaces the
        // skin-derived value and serves as the portrait target height in updateScales().
        baseWidthPx = ((cursorPos - KeyboardPanel.HORIZONTAL_PADDING * 2) * 480 / 710 + 8) / 15 * 18 + 6;

        // Integer arithmetic: cursorPos 720 gives 360 + 8 = 368, then 368 / 15 = 24, 24 * 19 =
        // 456, plus 6 = 462. The value follows the smaller dimension but serves as the landscape
        // target height.
        baseHeightPx = (cursorPos / 2 + 8) / 15 * 19 + 6;

        // Snapshot of the skin id and size; reloadSkinState() uses it as its baseline.
        lastSkinVersion = settingsStore.getSkinId();
        lastSkinFlags   = settingsStore.getSkinSize();

        updateBackgroundState();

        // Picks one of two root icon glyphs from the long-press setting; refreshSkinState() makes
        // the same choice.
        if (SettingsManager.getInstance().isLongPress()) {
            skinContext.getCtrlManager().getRoot().setIcon("\ue00d");
        } else {
            skinContext.getCtrlManager().getRoot().setIcon("\ue012");
        }

        // The same settings refresh as refreshSkinState() without the handwriting and switcher
        // updates, each step guarded against a null component.
        if (skinPainter != null) {
            skinPainter.reloadSettings();
        }
        if (imeSession != null) {
            imeSession.dismissPending();
        }
        if (statusManager != null) {
            statusManager.refresh();
        }

        // The deferred loading runs on a new background looper. The empty message with what 0
        // makes InitHandler run its loading once on that thread.
        HandlerThread ht =
                new HandlerThread("subthread");
        ht.start();
        Looper threadLooper = ht.getLooper();
        InitHandler init = new InitHandler(threadLooper);
        init.sendEmptyMessage(0);
    }

    public final void registerReceivers() {
        // Registers the three receivers for their custom actions; release() unregisters all three.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.config_change");
        inputService.registerReceiver(configChangeReceiver, filter);
        IntentFilter candKeywordFilter = new IntentFilter();
        candKeywordFilter.addAction("com.tencent.qqpinyin.cand_keyword_change");
        inputService.registerReceiver(candKeywordReceiver, candKeywordFilter);
        IntentFilter settingFilter = new IntentFilter();
        settingFilter.addAction("com.tencent.qqpinyin.setting_action");

        inputService.registerReceiver(settingsReceiver, settingFilter);
    }

    private void updateBackgroundState() {
        // Custom colour is on when the skin id lies strictly between 100 and 1000 or SkinManager
        // reports a custom skin. Id 101 enables it and applies the skin's keyColor. Id 100 or 1000
        // disables it unless the custom flag is set. Without a loaded skin nothing changes.
        if (currentSkin != null) {
            final long currentID = currentSkin.id;
            if (currentID > 100 && currentID < 1000
                    || SkinManager.isCustomSkin) {
                viewStyler.drawables.setFlag(true);
                final SkinData skinRecord = currentSkin;
                viewStyler.drawables.setColor(skinRecord.keyColor);
            } else {
                viewStyler.drawables.setFlag(false);
            }
        }
    }

    /**
     * Recomputes the keyboard scale from the screen size, the orientation and the
     * configured keyboard size, and passes it to every skin component.
     */
    private void updateScales() {

        // For an orientation that is neither portrait nor landscape, the factors stay 1.0 and
        // dispatchMode 0, and the static scaleX and scaleY keep their old values.
        float centerX = 1.0f;
        float centerY;
        int dispatchMode;

        int cursorPos = applicationTasks.getCursorPosition();
        int sel       = applicationTasks.getSelectionStart();

        // A keyboard size level from 1 to 9 picks a multiplier: 1 gives 1.2, 5 gives 1.0, 9 gives
        // 0.8. Any other level throws ArrayIndexOutOfBoundsException in the portrait or landscape
        // branch; floating mode does not use the table.
        int skinLevel = settingsStore.getSkinSize();
        float[] numberPad = {1.2f, 1.15f, 1.1f, 1.05f, 1.0f, 0.95f, 0.9f, 0.85f, 0.8f};

        // Swaps so that cursorPos holds the smaller of the two values, as in startInputView().
        if (sel < cursorPos) {
            int tmp = cursorPos;
            cursorPos = sel;
            sel = tmp;
        }

        // Floating mode multiplies the one-handed width and height ratios from the settings and
        // divides by the portrait skin size in either orientation. Portrait multiplies the smaller
        // value and baseWidthPx; landscape multiplies the larger value and baseHeightPx.
        if (FloatingKeyboardController.isFloatingEnabled()) {
            float centerXl;
            float centerYl;

            if (inputService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                centerXl = cursorPos * SettingsManager.getInstance().getOneHandPortWidth();
                centerYl = baseWidthPx * SettingsManager.getInstance().getOneHandPortHeight();
            } else {
                centerXl = SettingsManager.getInstance().getOneHandLandWidth() * sel;
                centerYl = SettingsManager.getInstance().getOneHandLandHeight() * baseHeightPx;
            }
            scaleX = centerXl / skinConfig.dimensions.width;
            scaleY = centerYl / (skinConfig.dimensions.bodyHeight + skinConfig.dimensions.sideInset);
            centerX = scaleX;
            centerY = scaleY;
            dispatchMode = 65536;
        } else if (inputService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example: a smaller value of 720 over a skin width of 480 gives 1.5, times an
            // adjust-width factor of 1.0. A baseWidthPx of 600, truncated to int and divided by a
            // body-plus-side height of 400, gives 1.5, and size level 3 multiplies that by 1.1 to
            // 1.65.
            scaleX = (float) cursorPos / skinConfig.dimensions.width;
            int rawHeight = skinConfig.dimensions.bodyHeight + skinConfig.dimensions.sideInset;
            scaleY = (float) (int) baseWidthPx / rawHeight;

            scaleX *= settingsStore.getAdjustWidthResize();
            scaleY *= numberPad[skinLevel - 1];

            centerX = scaleX;
            centerY = scaleY;
            dispatchMode = 65536;
        } else if (inputService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Here scaleX is the vertical factor: baseHeightPx over the landscape height, times
            // the size multiplier. scaleY is the horizontal factor: the larger value over the skin
            // height. The dispatched pair is swapped back so that centerX stays horizontal.
            int rawHeight = skinConfig.dimensions.topInset + skinConfig.dimensions.bottomInset;
            scaleX = (float) (int) baseHeightPx / rawHeight;
            scaleY = (float) sel / skinConfig.dimensions.height;
            scaleX *= numberPad[skinLevel - 1];

            centerX = scaleY;
            centerY = scaleX;
            // 65536 and 131072 are the 0x10000 and 0x20000 bits that onConfigurationChanged() sets
            // for portrait and landscape and that setLayerFlags() combines with its flags.
            dispatchMode = 131072;
        } else {
            dispatchMode = 0;
            centerY = 1.0f;
        }

        // Every component receives the same horizontal and vertical pair. Only the layer manager
        // and the keyboard manager also get the mode bit, and the typefaces additionally get two
        // bridge positions. The search panel is rebuilt last, after all sizes are updated.
        viewStyler.typefaces.scale(centerX, centerY, applicationTasks.getComposingEnd(), applicationTasks.getSelectionEnd());
        skinLayerManager.rescale(dispatchMode, centerX, centerY);
        skinPainter.setScale(dispatchMode, centerX, centerY);

        balloonManager.setOffset(centerX, centerY);
        cloudCandidateManager.applyScale(centerX, centerY);

        if (balloonPanel != null) {
            balloonPanel.applyScale(centerX, centerY);
        }
        if (balloonHint != null) {
            balloonHint.setScale(centerX, centerY);
        }

        if (balloonPopup != null) {
            balloonPopup.rescale(centerX, centerY);
        }
        viewStyler.elementList.scale(centerX, centerY);
        viewStyler.extras.scale(centerX, centerY);

        keyboardLayer.scale(centerX, centerY);
        candidateView.rebuildSearchPanel();
    }

    /**
     * Applies a keyboard size given in pixels.
     */
    public final void onScaleChanged(final float pixelWidth, final float pixelHeight) {
        // Unlike updateScales(), the pixel size is used as given, with no size-level table or
        // width adjustment, and floating mode shares the portrait branch. First the current
        // panel's candidate skins are rebuilt, and a panel in state 27 or 1002 is moved to state
        // 14.
        float centerY = 1.0f;
        float centerX;

        AbstractPanel panel = skinPainter.getCurrentSlot();
        if (panel != null) {
            applyCandidateSkin(panel);
            if (panel.getState() == 27 || panel.getState() == 1002) {
                panel.setState(14);
            }
        }

        int dispatchMode = 0;
        if (FloatingKeyboardController.isFloatingEnabled() || inputService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scaleX = pixelWidth / skinConfig.dimensions.width;
            scaleY = pixelHeight
                    / (skinConfig.dimensions.bodyHeight + skinConfig.dimensions.sideInset);
            centerX = scaleX;
            centerY = scaleY;
            dispatchMode = 65536;
        } else if (inputService.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scaleX = pixelHeight
                    / (skinConfig.dimensions.topInset + skinConfig.dimensions.bottomInset);
            centerX = pixelWidth / skinConfig.dimensions.height;
            scaleY = centerX;
            centerY = scaleX;
            dispatchMode = 131072;
        } else {
            centerX = 1.0f;
        }

        viewStyler.typefaces.scale(centerX, centerY, applicationTasks.getComposingEnd(), applicationTasks.getSelectionEnd());
        skinLayerManager.rescale(dispatchMode, centerX, centerY);
        skinPainter.setScale(dispatchMode, centerX, centerY);

        balloonManager.setOffset(centerX, centerY);
        cloudCandidateManager.applyScale(centerX, centerY);

        if (balloonPanel != null) {
            balloonPanel.applyScale(centerX, centerY);
        }
        if (balloonHint != null) {
            balloonHint.setScale(centerX, centerY);
        }

        if (balloonPopup != null) {
            balloonPopup.rescale(centerX, centerY);
        }
        viewStyler.elementList.scale(centerX, centerY);
        viewStyler.extras.scale(centerX, centerY);
        keyboardLayer.scale(centerX, centerY);

        // After the shared rescale, control message 6004 goes to the InputController;
        // updateScales() does not send it.
        imeSession.handleCtrlMessage(6004, null, null);
        candidateView.rebuildSearchPanel();

    }

    public final void applyCandidateSkin(final AbstractPanel screenPanel) {
        // Does nothing unless the panel and both managers exist. Removes skins 1000 and 1001 and
        // the panel's own state from the keyboard manager, then sets up candidates again for six
        // screen and flag pairs.
        if (screenPanel != null && skinPainter != null && skinLayerManager != null) {
            skinPainter.removeSkin(1000);
            skinPainter.removeSkin(1001);
            skinPainter.removeSkin(screenPanel.getState());

            setLayerFlags(30, 16);
            setLayerFlags(34, 16);
            setLayerFlags(2, 1);
            setLayerFlags(14, 1);
            setLayerFlags(2, 2);
            setLayerFlags(14, 2);
        }
    }

    private void setLayerFlags(final int screen, final int flag) {
        // For one screen and flag, sets up candidates at indexes 4, 5, 0 and 1, first with the
        // portrait bit 0x10000 and then with the landscape bit 0x20000. That is eight calls per
        // pair and 48 per applyCandidateSkin(). Example: screen 30 with flag 16 yields flag values
        // 0x10010 and 0x20010.
        skinLayerManager.setupCandidates(screen, 4, flag
                | 0x10000);
        skinLayerManager.setupCandidates(screen, 5, flag
                | 0x10000);
        skinLayerManager.setupCandidates(screen, 0, flag
                | 0x10000);
        skinLayerManager.setupCandidates(screen, 1, flag
                | 0x10000);

        skinLayerManager.setupCandidates(screen, 4, flag
                | 0x20000);
        skinLayerManager.setupCandidates(screen, 5, flag
                | 0x20000);
        skinLayerManager.setupCandidates(screen, 0, flag
                | 0x20000);
        skinLayerManager.setupCandidates(screen, 1, flag
                | 0x20000);
    }

    private synchronized boolean loadSkinConfig() throws Exception {

        // Synchronized on this controller, so two loads cannot interleave. A missing current skin
        // record raises IOException; both callers treat it as a failure and answer with
        // ensureCurrentSkin() and one retry. The keyboard manager and layer loading are disabled
        // before the new configuration is read, and the only value returned is true.
        SkinManager skinManager = SkinManager.getInstance();
        skinManager.clearSelectedSkin();
        currentSkin = skinManager.getCurrentSkinRecord();
        if (currentSkin == null) {
            throw new IOException("current skin id null !!");
        }

        skinPainter.disable();
        skinLayerManager.disableLoading();

        SkinRepository config = skinManager.loadSkinConfig(skinContext, currentSkin);

        {
            // Copies the header of the loaded skin into the shared SkinMetrics instance in place.
            // The scale computations read width, height, bodyHeight, sideInset, topInset and
            // bottomInset from it.
            SkinMetrics skinConfig = this.skinConfig;
            SkinHead skinHead = config.getTheme();
            skinConfig.layers = skinHead.getLayers();
            skinConfig.pendingA = null;
            skinConfig.pendingB = null;
            skinConfig.paddingLeft   = skinHead.getPaddingLeft();
            skinConfig.paddingTop    = skinHead.getPaddingTop();
            skinConfig.paddingRight  = skinHead.getPaddingRight();
            skinConfig.paddingBottom = skinHead.getPaddingBottom();
            skinConfig.gap = skinHead.getGap();

            skinConfig.dimensions.width = skinHead.getWidth();
            skinConfig.dimensions.height = skinHead.getHeight();
            skinConfig.dimensions.keyRowHeight = skinHead.getRowCount();
            skinConfig.dimensions.keyRowGap = skinHead.getRowCount();
            skinConfig.dimensions.keyboardInsetA = skinHead.getRowCount();
            skinConfig.dimensions.keyboardInsetB = skinHead.getKeyHeight();
            skinConfig.dimensions.bottomInset = skinHead.getBottomInset();
            skinConfig.dimensions.keyboardInsetC = skinHead.getKeyboardInsetC();
            skinConfig.dimensions.topInset = skinHead.getTopInset();
            skinConfig.dimensions.keyboardInsetD = skinHead.getKeyboardInsetD();
            skinConfig.dimensions.sideInset = skinHead.getSideInset();
            skinConfig.dimensions.keyboardInsetE = skinHead.getKeyboardInsetE();
            skinConfig.dimensions.bodyHeight = skinHead.getBodyHeight();
        }

        // The resource provider supplies the layout rules, the balloon theme and the cloud
        // candidate style. The repository itself is added as a keyboard slot and applied as the
        // layer map.
        BaseSkinFactory provider = skinManager.loadSkinResource(skinContext);

        ((SkinTable) viewStyler.layouts).loadRules(provider);

        skinPainter.addSlot(config);

        skinLayerManager.applySkinMap(config);

        balloonManager.applySkin(provider.getSkinTheme());

        cloudCandidateManager.bindSkin(provider.getSkinStyle());

        {
            // Once the skin is in place, sound resources are refreshed for it, the current sound
            // instance is released and the cached bitmap radius is reset.
            SoundSkinManager.refresh(inputService);
            SoundManager.getInstance(inputService).release();
        }
        BitmapHelper.resetCachedRadius();
        return true;
    }

    public final void setPendingConfigChange() {
        pendingConfigChange = true;
    }

    public final void onConfigurationChanged(final Configuration newConfig) {

        // Rescales first, then closes boards and candidate panels. If the current state is 29, the
        // bridge receives android.R.id.stopSelectingText as cursor position.
        updateScales();
        BoardManager.hideAll();
        candidateView.hideScreenStyle();
        candidateView.clearPanel();

        if (imeSession.getCurrentState() != null && applicationTasks != null
                && imeSession.getCurrentState().getState() == 29) {
            applicationTasks.setCursorPosition(android.R.id.stopSelectingText);
        }

        int mode;
        int mFlags;
        boolean isKeyboardState;

        // The mode and flags come from the popped panel state when there is one, otherwise from
        // the high and low parts of the stored BytePair. isKeyboardState records which source was
        // used.
        AbstractPanel ap = imeSession.popState();
        if (ap == null) {
            BytePair defaults = BytePair.of(settingsStore);
            mode = defaults.getHigh();
            mFlags = defaults.getLow();
            isKeyboardState = false;
        } else {
            isKeyboardState = true;

            mode = ap.getState();
            mFlags = ap.getFlags();
        }

        // lastConfig.orientation is updated before branching, but lastConfig.hardKeyboardHidden
        // only inside the hard keyboard branch, so the comparisons below still see the old
        // keyboard value. The low 16 bits of the flags are kept and the orientation bit is
        // replaced: 0x20005 after a turn to portrait becomes 0x10005.
        boolean orientationChanged = lastConfig.orientation != newConfig.orientation;
        lastConfig.orientation = newConfig.orientation;
        if (Configuration.ORIENTATION_PORTRAIT == lastConfig.orientation) {
            mFlags = (mFlags & 0xFFFF) | 0x10000;
        } else if (Configuration.ORIENTATION_LANDSCAPE == lastConfig.orientation) {
            mFlags = (mFlags & 0xFFFF) | 0x20000;
        }

        // A pure rotation with a popped state or a pending config change sends message 5033 and
        // clears the pending flag. A rotation with neither falls through to the later branches.
        if (orientationChanged && (isKeyboardState || pendingConfigChange)
                && lastConfig.hardKeyboardHidden == newConfig.hardKeyboardHidden) {
            pendingConfigChange = false;
            imeSession.handleCtrlMessage(5033, mode, mFlags);
        } else if (lastConfig.hardKeyboardHidden != newConfig.hardKeyboardHidden) {
            if (currentEditorInfo != null) {
                int editorType = (currentEditorInfo.inputType & InputType.TYPE_MASK_CLASS);
                int editorVariation = (currentEditorInfo.inputType & InputType.TYPE_MASK_VARIATION);
                int editorMode;
                int editorFlags;
                switch (editorType) {
                    case InputType.TYPE_CLASS_TEXT:
                        switch (editorVariation) {
                            case InputType.TYPE_TEXT_VARIATION_URI:
                            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                            case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                                editorMode = 14;
                                editorFlags = 2;
                                break;
                            default:
                                editorMode = -1;
                                editorFlags = -1;
                                break;
                        }
                        break;
                    case InputType.TYPE_CLASS_NUMBER:
                    case InputType.TYPE_CLASS_PHONE:
                    case InputType.TYPE_CLASS_DATETIME:
                        editorMode = 12;
                        editorFlags = 1;
                        break;
                    default:
                        editorMode = -1;
                        editorFlags = -1;
                        break;
                }
                if (editorMode != -1) {
                    mode = editorMode;
                    // Operator precedence makes this editorFlags | (~0xffff & mFlags), so only the
                    // low 16 bits are replaced and the orientation bit survives.
                    mFlags = editorFlags | ~0xffff & mFlags;
                }
            }
            lastConfig.hardKeyboardHidden = newConfig.hardKeyboardHidden;
            if (lastConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                imeSession.handleCtrlMessage(1011, mode, mFlags);
            } else if (lastConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                // getInputMode() returns 10 for restricted fields. Otherwise the last hard input
                // method is used, falling back to the keyboard manager's default when that mode is
                // not supported.
                int inputMode = getInputMode(currentEditorInfo);
                if (inputMode != 10) {
                    inputMode = settingsStore.getLastHardInputMethod();
                    if (!skinPainter.supportsMode(inputMode)) {
                        inputMode = skinPainter.getDefaultMode();
                    }
                }
                imeSession.handleCtrlMessage(1017, inputMode, true);
                if (inputService.isInputViewShown()) {
                    Toast.makeText(inputService,
                            R.string.switch_keyboard_message,
                            200).show();
                }
            }

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            // The hard keyboard is present and its state did not change, so the same message is
            // sent, here without the supportsMode() check.
            int inputMode = getInputMode(currentEditorInfo);
            if (inputMode != 10) {
                inputMode = settingsStore.getLastHardInputMethod();
            }
            imeSession.handleCtrlMessage(1017, inputMode, true);
            if (inputService.isInputViewShown()) {
                Toast.makeText(inputService, R.string.switch_keyboard_message, 200).show();
            }
        } else {
            // Otherwise the soft keyboard is shown again in the computed mode and flags.
            imeSession.handleCtrlMessage(1011, mode, mFlags);
        }
    }

    public final void onStartInput(final EditorInfo info) {
        // Keeps the editor for later configuration changes and reloads. When getInputMode() gives
        // 2, 4 or 5, it is replaced by the stored last hard method if that is 2, 4, 5, 10, 14 or
        // 31. For example, a null editor gives 2, and a stored 14 turns it into 14. Mode 10 and
        // other values pass unchanged.
        currentEditorInfo = info;
        int hardKeyboardMode = getInputMode(info);
        switch (hardKeyboardMode) {
            case 2:
            case 4:
            case 5: {
                int lastMode = settingsStore.getLastHardInputMethod();
                if (lastMode == 2 || lastMode == 5 || lastMode == 4 || lastMode == 14
                        || lastMode == 10 || lastMode == 31) {
                    hardKeyboardMode = lastMode;
                }
            }
            break;
            default:
                break;
        }
        // Message 5032 carries the editor, 1017 carries the hard keyboard mode with false, and
        // 5102 comes last.
        imeSession.handleCtrlMessage(5032, 0, info);

        imeSession.handleCtrlMessage(1017, hardKeyboardMode, false);
        imeSession.handleCtrlMessage(5102, 0, 0);
    }

    public final void onStartInputView(final EditorInfo info) {

        // Scales are refreshed before the editor type is examined. Restricted editors select a
        // fixed keyboard and set show to false, which is passed on with message 5032.
        updateScales();

        boolean show = true;
        int editorInputType = 0;
        int editorInputVariation = 0;
        int editorInputFlags = 0;

        if (info != null) {
            currentEditorInfo = info;
            editorInputType = (info.inputType & InputType.TYPE_MASK_CLASS);
            editorInputFlags = (info.inputType & InputType.TYPE_MASK_FLAGS);
            editorInputVariation = (info.inputType & InputType.TYPE_MASK_VARIATION);
        }
        // The candidate count is OR-ed into the flags sent with 1011, so its bits share one int
        // with the mode flags.
        int candidateCount = applicationTasks.getCandidateCount();

        BytePair defaults = BytePair.of(settingsStore);
        int skinState = defaults.getHigh();
        int flags = defaults.getLow();
        switch (editorInputType) {
            // A TYPE_NULL editor with variation 16, the value of TYPE_TEXT_VARIATION_URI, gets the
            // same keyboard as address and password fields.
            case InputType.TYPE_NULL:
                if (editorInputVariation == 16) {
                    show = false;
                    skinState = 14;
                    flags = 2;
                }
                break;
            case InputType.TYPE_CLASS_TEXT:
                switch (editorInputVariation) {
                    case InputType.TYPE_TEXT_VARIATION_NORMAL: {
                        String packageName = (info == null) ? ""
                                : info.packageName;
                        // The flags must equal TYPE_TEXT_FLAG_AUTO_COMPLETE exactly, so a field
                        // that also sets any other flag keeps the default keyboard. isQqPackage()
                        // must also accept the package name, which is empty for a null editor.
                        if ((editorInputFlags == InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) &&
                                SkinHostExpressionManager.isQqPackage(packageName)) {
                            show = false;
                            skinState = 12;
                            flags = 1;
                        }
                        break;
                    }
                    case InputType.TYPE_TEXT_VARIATION_URI:
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
                        show = false;
                        skinState = 14;
                        flags = 2;
                        break;
                    default:
                        break;
                }
                break;
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                skinState = 12;
                flags = 1;
                show = false;
                break;
            default:
                break;
        }
        if (imeSession != null) {
            imeSession.handleCtrlMessage(5032, show, info);

            // Keeps the current keyboard and skips the remaining messages when all of these hold:
            // the active slot is in state 12 with flag bit 1 set, the session is active, and the
            // field is not email, password, visible password or URI.
            if (skinPainter != null && skinPainter.getCurrentSlot() != null) {
                int state = skinPainter.getCurrentSlot().getState();
                int currentStateFlags = skinPainter.getCurrentSlot().getFlags();
                if (editorInputVariation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        && editorInputVariation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                        && editorInputVariation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        && editorInputVariation != InputType.TYPE_TEXT_VARIATION_URI
                        && state == 12
                        && (currentStateFlags & 1) != 0
                        && imeSession != null && imeSession.isActive()) {
                    return;
                }
            }

            // Message 5031 precedes 1011, which carries the chosen state and flags. Floating mode
            // then sends 5100, while a floating keyboard without floating mode only resets the
            // candidate display, and 5102 closes the sequence.
            imeSession.handleCtrlMessage(5031, 0, 0);
            imeSession.handleCtrlMessage(1011, skinState, candidateCount | flags);

            if (FloatingKeyboardController.isFloatingEnabled()) {
                imeSession.handleCtrlMessage(5100, 0, 0);
            } else if (FloatingKeyboardController.isFloatingKeyboard()) {
                skinContext.getCandidateDisplay().reset();
            }
            imeSession.handleCtrlMessage(5102, 0, 0);
        }
    }

    public final CandidateViewController getCandidateView() {
        return candidateView;
    }

    public final SkinHost getUiHost() {
        return skinContext;
    }

    public final void requestHideKeyboard() {
        // When the keyboard view is not showing, hands the service a synthetic configuration that
        // reports a visible QWERTY hard keyboard in the last known orientation.
        if (!skinContext.getViewManager().isShowing()) {
            Configuration c = new Configuration();
            c.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
            c.keyboard = Configuration.KEYBOARD_QWERTY;
            c.orientation = lastConfig.orientation;
            inputService.onConfigurationChanged(c);
        }
    }

    public final boolean onKeyEvent(final int keyCode, final KeyEvent keyEvent) {
        // Packs the key code and event into a StateHolder for control message 1015, and counts any
        // non-zero result as handled. While interception is disabled it returns false without
        // asking the controller.
        boolean success = false;
        if (keyInterceptEnabled) {
            StateHolder codes = new StateHolder();
            codes.index = keyCode;
            codes.lockA = keyEvent;

            if (imeSession.handleCtrlMessage(1015, codes, true) != 0) {
                success = true;
            }
        }
        return success;
    }

    public final boolean isKeyEventPending() {
        return false;
    }

    /**
     * Releases the skin components and unregisters the receivers.
     */
    public final void release() {

        // Releases and clears each component in turn; the null checks skip components that were
        // never built. Afterwards most fields are null, so no other lifecycle method of this
        // instance may run.
        if (skinPainter != null) {
            skinPainter.release();
            skinPainter = null;
        }
        if (inputTracker != null) {
            inputTracker.release();
            inputTracker = null;
        }
        if (userDataCollector != null) {
            userDataCollector = null;
        }
        if (skinRenderer != null) {
            skinRenderer.reset();
            skinRenderer = null;
        }
        if (viewportManager != null) {
            viewportManager = null;
        }
        if (skinDrawer != null) {
            skinDrawer = null;
        }
        if (platformSkin != null) {
            platformSkin = null;
        }
        if (skinCache != null) {
            skinCache = null;
        }
        if (skinLoader != null) {
            skinLoader.reset();
            skinLoader = null;
        }
        if (skinDrawer != null) {
            skinDrawer.terminate();
            skinDrawer = null;
        }
        if (imeSession != null) {
            imeSession = null;
        }
        if (applicationTasks != null) {
            applicationTasks = null;
        }
        if (skinLayerManager != null) {
            skinLayerManager.release();
            skinLayerManager = null;
        }
        if (keyboardLayer != null) {
            keyboardLayer.release();
            keyboardLayer = null;
        }
        if (platformBinder != null) {
            platformBinder = null;
        }
        if (pendingTasks != null) {
            pendingTasks.clear();
            pendingTasks = null;
        }

        if (gestureHandler != null) {
            gestureHandler = null;
        }
        if (backgroundManager != null) {
            backgroundManager.release();
            backgroundManager = null;
        }
        if (viewStyler != null) {
            viewStyler.release();
            backgroundManager = null;
        }
        if (expressionManager != null) {
            expressionManager.release();
            expressionManager = null;
        }
        if (FontManager.getInstance() != null) {
            FontManager.getInstance().release();
        }
        EmojiShareManager.getInstance().release();
        EasterEggManager.getInstance().release();
        FontManager.getInstance().clearCache();

        // ModelDownloader is cleaned up while skinContext still holds the context, which is
        // cleared only afterwards.
        ModelDownloader.getInstance(inputService, skinContext).cleanUp();

        if (skinContext != null) {
            skinContext = null;
        }

        if (accessibilityHandler != null) {
            accessibilityHandler.release();
            accessibilityHandler = null;
        }

        BoardManager.clearCache();

        // Unregistering a receiver that was never registered throws IllegalArgumentException. The
        // exception is caught, so release() still reaches the EventBus unregistration.
        try {
            inputService.unregisterReceiver(configChangeReceiver);
            inputService.unregisterReceiver(settingsReceiver);
            inputService.unregisterReceiver(candKeywordReceiver);

        } catch (Exception ignore) {
        }

        // Balances the register() call in initialize().
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when the skin configuration broadcast arrives.
     *
     * @param backgroundChangeOnly value of the "backgroundChanged" extra.
     */
    public final void onSkinBackgroundChanged(final boolean backgroundChangeOnly) {
        // If the reloaded settings hold a pending skin switch id other than -1, that skin is
        // applied once and the id is reset so a later broadcast does not repeat it; this forces a
        // full reload. Without a pending id the extra decides: true forces a full reload, false
        // reloads only if the skin id or size changed.
        boolean notOnlyChangeBG = backgroundChangeOnly;
        settingsStore.reloadConfig();
        final long timestamp = settingsStore.getSwitchSkinId();
        if (timestamp != -1) {
            final boolean flag = settingsStore.isSwitchSkinParam1();
            SkinManager.getInstance().setCurrentSkin(flag, timestamp);
            settingsStore.resetSwitchSkinId();
            notOnlyChangeBG = true;
        }
        reloadSkinState(notOnlyChangeBG);
    }

    /**
     * EventBus subscriber on the main thread. A timestamp of -1 carries no switch, so a full
     * reload happens only if the skin id or size changed. Any other value makes that skin current
     * and forces a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSwitchSkin(final TimestampFlag event) {

        settingsStore.reloadConfig();

        boolean notOnlyChangeBG = false;

        if (event.getTimestamp() != -1) {
            SkinManager.getInstance().setCurrentSkin(event.isFlag(), event.getTimestamp());
            notOnlyChangeBG = true;
        }
        reloadSkinState(notOnlyChangeBG);
    }

    /**
     * Tests the event's states in order and acts on the first that holds. Pending refreshes
     * handwriting only, handled forces a full skin reload, and initial only refreshes the
     * settings-driven state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSettingsChange(final FlagsEvent event) {

        if (event.isPending()) {
            if (candidateView != null) {
                candidateView.refreshHandWrite();
            }
        } else if (event.isHandled()) {

            reloadSkinState(true);
        } else if (event.isInitial()) {
            refreshSkinState();
        }
    }

    public final boolean isKeyInterceptEnabled() {
        return keyInterceptEnabled;
    }

    public final void setKeyInterceptEnabled(boolean enable) {

        keyInterceptEnabled = enable;
    }

    public final void pauseSkin() {
        // Releases the InputController's session state and resets the event sink's mode, keeping
        // both fields. A NullPointerException from either call is printed and ignored.
        try {
            if (imeSession != null) {
                imeSession.release();
                skinRenderer.resetMode();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the whole skin if the skin, its size or the background changed;
     * otherwise only updates the scale.
     */
    private void reloadSkinState(final boolean onlyBackground) {
        // A true argument forces the full path even when the skin id and size match the last
        // snapshot. The full path releases the styler, keyboard, layer, scale and background
        // managers and re-initialises them before loading the skin. When floating mode is off it
        // needs clientBridge from startInputView().
        int currentState = 14;
        int editorInputVariation = 0;
        if (lastSkinVersion == settingsStore.getSkinId() && lastSkinFlags == settingsStore
                .getSkinSize()
                && !onlyBackground) {
            updateScales();
        } else {
            // The snapshot is updated before loading, so a failed load is not repeated by later
            // calls with the same id and size unless a reload is forced.
            lastSkinVersion = settingsStore.getSkinId();
            lastSkinFlags = settingsStore.getSkinSize();

            viewStyler.release();
            skinPainter.release();
            skinLayerManager.release();
            keyboardLayer.release();
            backgroundManager.release();
            ToolbarItemView.resetIconSize();
            viewStyler.init(skinContext, inputService);
            skinPainter.init(skinContext);
            skinLayerManager.refresh();
            backgroundManager.createList();

            candidateView.resetAllViews();

            if (!FloatingKeyboardController.isFloatingEnabled()) {
                clientBridge.updateLayout();
            }

            try {

                // Same fallback as onStart(). Here the id is re-read after ensureCurrentSkin()
                // stored the first skin's id, so the snapshot matches the skin that was actually
                // loaded.
                loadSkinConfig();
            } catch (Exception e) {
                e.printStackTrace();
                CrashLogWriter crashLog = new CrashLogWriter(inputService);
                crashLog.saveLog(e, "ex_1");
                try {
                    ensureCurrentSkin();
                    viewStyler.init(skinContext, inputService);
                    lastSkinVersion = settingsStore.getSkinId();
                    loadSkinConfig();
                } catch (Exception e2) {
                    crashLog.saveLog(e2, "ex_2");
                    e2.printStackTrace();
                }
            }
            SkinPanelState.refreshSkinFlags();
            NightMode.invalidateFilter();

            if (currentSkin != null) {
                EasterEggManager.getInstance().updateFromEvent(currentSkin);
                updateBackgroundState();
            }

            try {
                // A missing toolbar is printed and ignored so that the reload continues.
                candidateView.getToolbarView().setShown(true);
                candidateView.setFlags(1048576);
            } catch (Exception e) {
                e.printStackTrace();
            }
            keyboardLayer.reset();
            FontManager.getInstance().reloadFonts();

            // The balloons reload their skin before updateScales() pushes the new factors to them.
            balloonManager.reloadSkin(skinContext);
            balloonPanel.loadSkinConfig();
            updateScales();

            // With skin and scales reloaded, message 32 is sent before the keyboard is shown again
            // in a mode suited to the current editor.
            imeSession.handleCtrlMessage(32, 0, 0);

            BytePair defaults = BytePair.of(settingsStore);
            int mode = defaults.getHigh();
            int flags = defaults.getLow();
            // Unlike onStartInputView(), address and password fields keep state 14 with flags 2,
            // and number, phone and date fields get 12 with flag 1. Everything else, including a
            // null editor, uses the stored mode with the stored flags. Example: a password field
            // sends state 14 with 2 OR-ed with the candidate count.
            int editorInputType;
            if (currentEditorInfo != null) {
                editorInputType = (currentEditorInfo.inputType & InputType.TYPE_MASK_CLASS);
                editorInputVariation = (currentEditorInfo.inputType & InputType.TYPE_MASK_VARIATION);
            } else {
                editorInputType = 0;
            }
            switch (editorInputType) {
                case InputType.TYPE_CLASS_TEXT:
                    switch (editorInputVariation) {
                        case InputType.TYPE_TEXT_VARIATION_URI:
                        case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                        case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                        case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                            flags = 2;
                            break;
                        default:
                            currentState = mode;
                            break;
                    }
                    break;
                case InputType.TYPE_CLASS_NUMBER:
                case InputType.TYPE_CLASS_PHONE:
                case InputType.TYPE_CLASS_DATETIME:
                    currentState = 12;
                    flags = 1;
                    break;
                default:
                    currentState = mode;
                    break;
            }

            imeSession.handleCtrlMessage(1011, currentState, flags | applicationTasks.getCandidateCount());

            BrushFactory.reloading = true;
        }
        // Runs on both the rescale path and the full path.
        refreshSkinState();

    }

    private void refreshSkinState() {
        // Reapplies settings-driven state to the existing components without reloading the skin.
        // skinContext is used without a check, so this must not run after release(); the other
        // components are null-checked.
        if (SettingsManager.getInstance().isLongPress()) {
            skinContext.getCtrlManager().getRoot().setIcon("\ue00d");
        } else {
            skinContext.getCtrlManager().getRoot().setIcon("\ue012");
        }

        if (candidateView != null) {
            candidateView.refreshHandWrite();
        }

        if (skinCache != null) {
            skinCache.applySettings();
        }
        if (skinPainter != null) {
            skinPainter.reloadSettings();
        }
        if (imeSession != null) {
            imeSession.dismissPending();
        }
        if (statusManager != null) {
            statusManager.refresh();
        }
    }

    /**
     * Returns the keyboard mode for the given editor: 2 without an editor, 10 for
     * address, password and number-like fields, otherwise the last hard input method.
     */
    private int getInputMode(final EditorInfo info) {
        // Starts at 10 and keeps it for URI, email, postal address, password and visible password
        // text fields and for number, phone and date fields. A null editor gives 2, and any other
        // editor the stored last hard method. Example: a plain text field returns the stored
        // method and an email field returns 10.
        int mode = 10;
        int editorVariation = 0;
        if (info == null) {
            mode = 2;
        } else {
            int lastMode = settingsStore.getLastHardInputMethod();
            int editorType = (info.inputType & InputType.TYPE_MASK_CLASS);
            editorVariation = (info.inputType & InputType.TYPE_MASK_VARIATION);
            switch (editorType) {
                case InputType.TYPE_CLASS_TEXT:
                    switch (editorVariation) {
                        case InputType.TYPE_TEXT_VARIATION_URI:
                        case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                        case InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS:
                        case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                        case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                            break;
                        default:
                            mode = lastMode;
                            break;
                    }
                    break;
                case InputType.TYPE_CLASS_NUMBER:
                case InputType.TYPE_CLASS_PHONE:
                case InputType.TYPE_CLASS_DATETIME:
                    break;
                default:
                    mode = lastMode;
                    break;
            }
        }
        return mode;
    }

    /**
     * Runs the periodic update checks when the keyboard is shown.
     *
     * @see #onPause()
     */
    public final void onResume() {

        // Sets active. When the network is available, runs up to three timed jobs gated by stored
        // timestamps; the candidate display refresh and the clipboard check run regardless. Both
        // branches of the four-hour job use expressionManager unguarded, so startInputView() must
        // have run first.
        active = true;
        if (com.tencent.qqpinyin.network.DictConfigClient.isNetworkAvailable(inputService)) {
            // The update frequency counts days: 3 means 3 * 24 * 3600 * 1000 = 259200000 ms, and
            // zero or less disables the check. The time is stored before the request is queued, so
            // a failed request waits for the next period.
            long flag = SettingsManager.getInstance().getUpdateFreq();
            if (flag > 0) {
                long upTime = System.currentTimeMillis();
                long lastTime = SettingsManager.getInstance().getLastUpdateTime();
                if (upTime - lastTime > flag * 24L * 3600L * 1000L) {
                    SettingsManager.getInstance().setLastUpdateTime(upTime);
                    SettingsManager.getInstance().hasPendingWrites(16);
                    // A Handler built without a Looper argument binds to the calling thread's
                    // looper, so onResume() must run on a thread that has one.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            String desc = null;
                            // Only what 2 is handled. The JSON fields are read in the order
                            // NewVer, DownloadUrl, Desp, and a missing field throws, leaving it
                            // and the later ones null. A missing version or URL therefore
                            // suppresses the notification, while a missing description still
                            // allows it.
                            if (msg.what == 2) {
                                String sg = msg.getData().getString("result");
                                String newVersion = null;
                                String downloadUrl = null;
                                try {
                                    JSONObject parser = new JSONObject(sg);
                                    newVersion = parser.getString("NewVer");
                                    downloadUrl = parser.getString("DownloadUrl");
                                    desc = parser.getString("Desp");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                                if (downloadUrl != null && newVersion != null) {
                                    Intent intent = new Intent(inputService,
                                            SettingsActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("request", "update");
                                    bundle.putString("DownloadUrl", downloadUrl);
                                    bundle.putString("NewVer", newVersion);
                                    bundle.putString("Desp", desc);
                                    intent.putExtras(bundle);
                                    // Each version has a remaining notify count, and nothing is
                                    // shown once it is zero or less. Otherwise a notification with
                                    // id 1 is posted, replacing any earlier one with that id, and
                                    // the count drops by one.
                                    int times = SettingsManager
                                            .getLegacyInstance()
                                            .getVersionNotifyTimes(newVersion);
                                    if (times <= 0) {
                                        return;
                                    }
                                    Notification notification = new Notification();
                                    notification.icon = R.drawable.icon;
                                    notification.tickerText = inputService
                                            .getString(R.string.notification_expand_title);
                                    // FLAG_ONE_SHOT lets the pending intent be used once; it opens
                                    // SettingsActivity with the update extras.
                                    PendingIntent contentIntent = PendingIntent
                                            .getActivity(
                                                    inputService,
                                                    0,
                                                    intent,
                                                    PendingIntent.FLAG_ONE_SHOT);
                                    notification
                                            .setLatestEventInfo(
                                                    inputService,
                                                    inputService
                                                            .getString(R.string.notification_expand_title),
                                                    inputService.getString(R.string.notification_expand_text),
                                                    contentIntent);
                                    NotificationManager mNotificationManager = (NotificationManager) inputService
                                            .getSystemService(Context.NOTIFICATION_SERVICE);
                                    mNotificationManager.notify(1, notification);
                                    SettingsManager
                                            .getLegacyInstance()
                                            .setVersionNotifyTimes(
                                                    times - 1,
                                                    newVersion);
                                    SettingsManager.getInstance().hasPendingWrites(16);
                                }
                            }

                            super.handleMessage(msg);
                        }

                    };
                    QTaskService.enqueue(new FlagsFetchTask(inputService, handler,
                            FlagsFetchTask.RESULT_NO_FLAGS));

                    try {
                        if (expressionManager != null) {
                            expressionManager.loadThirdExpBoard();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Daily job, run when more than 86400000 ms (24 hours) have passed since the stored
            // user dictionary sync time. It shares emoji, starts the easter egg download, checks
            // for new events, queues the recommendation task and refreshes gift events.
            long current = System.currentTimeMillis();
            if (current - SettingsManager.getInstance().getLastSyncUserDictTimeDefault() > 86400000L) {
                SettingsManager.getInstance().setLastSyncUserDictTimeDefault(current);
                SettingsManager.getInstance().hasPendingWrites(16);

                EmojiShareManager.getInstance().shareEmoji();
                EasterEggManager.getInstance().startDownloadTask();

                com.tencent.qqpinyin.event.EventManager.getInstance().checkNew();

                // Handles what 0 whose Bundle has option 111, where a showrecommend value of 0
                // clears the recommendation cache. recommendTask is assigned before the task is
                // queued, so the handler can reach it.
                Handler m_Handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 0: {
                                Bundle extras = (Bundle) msg.obj;
                                switch (extras.getInt("option")) {
                                    case 111:
                                        if (extras.getInt("showrecommend") == 0) {
                                            recommendTask.clearRecommendCache();
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            }
                            default:
                                break;
                        }
                    }
                };
                recommendTask = new ExpressionTask(inputService, m_Handler);
                QTaskService.enqueue(recommendTask.setPushMode());

                com.tencent.qqpinyin.event.GiftEventManager.getInstance().refresh(null);
            }

            // When more than 14400000 ms (4 hours) have passed since the stored time, all
            // expression data is reloaded. Otherwise only the word cloud callback and the GIF
            // categories are loaded, and only while their stored versions are still 0.
            if (current - SettingsManager.getInstance().getOneDayLastUpdateTime() > 14400000L) {
                SettingsManager.getInstance().setFourHourLastUpdateTime(current);
                SettingsManager.getInstance().hasPendingWrites(16);

                expressionManager.loadYanTabs();

                long expExpVer = SettingsManager.getInstance().getUpdateRecommendExpVer();

                expressionManager.loadExpInfo(expExpVer);
                expressionManager.loadSearchTags();
                expressionManager.loadEmojiFromServer();
                expressionManager.registerCallback(null);
                expressionManager.loadGifCategories(false);
                expressionManager.clearTextRecents();
            } else {
                long wbTempVer = SettingsManager.getInstance().getWordCloudTempVer();
                long wbFontVer = SettingsManager.getInstance().getWordCloudFontVer();
                if (wbTempVer == 0 || wbFontVer == 0) {
                    expressionManager.registerCallback(null);
                }
                if (SettingsManager.getInstance().getGifPicUpdateVersion() == 0) {
                    expressionManager.loadGifCategories(false);
                }
            }
        }

        // Refreshes the candidate display whenever the candidate view exists, then lets the
        // clipboard controller decide whether to show itself.
        if (candidateView != null) {
            skinContext.getCandidateDisplay().refresh();
        }

        clipboardManager.tryShow();
    }

    public final void onPause() {
        // Counterpart of onResume(): clears active, shows the candidate panel and cancels any
        // pending clipboard display.
        active = false;
        candidateView.showPanel();

        clipboardManager.cancelPending();
    }

    public final void clearExpression() {
        if (this.expressionManager != null) {

            this.expressionManager.refreshThirdRecents();
            SkinHostExpressionManager.noop();

        }

    }

    public final void checkExpressionDaily() {
        // At most once per 24 hours, judged by the window-hide timestamp, refreshes the
        // third-party expression recents. The timestamp is stored before the refresh.
        long current = System.currentTimeMillis();
        if (current - SettingsManager.getInstance().getWindowHideLastUpdateTime() > 86400000L) {
            SettingsManager.getInstance().setWindowHideLastUpdateTime(current);

            SettingsManager.getInstance().hasPendingWrites(16);

            clearExpression();
        }
    }

    /**
     * @see InputController#onCursorMoved(int)
     */
    public final void sendCandidateState(final int ignore) {
        if (imeSession != null) {
            imeSession.onCursorMoved(ignore);
        }
    }

    /**
     * Closes open panels and popups when input finishes.
     */
    public final void clearAll() {
        // Closes the search panel and the candidate panel. Floating-keyboard state is reset only
        // when startInputView() has created the floating controller. Handwriting in progress is
        // cleared when keyboard handwriting is on. Resizers and tips are then dismissed, and the
        // session gets message 5032 with no editor before it is deactivated.
        if (candidateView.isSearchPanelShown()) {
            candidateView.closeSearchPanel();
        }
        candidateView.clearPanel();
        if (clientHelper != null) {
            FloatingKeyboardController.setMoving(false);
            FloatingKeyboardController.dismissPopup();
            FloatingKeyboardController.dismissMenu();
            FloatingKeyboardController.resetPosition();
        }
        if (SettingsManager.getInstance().isKeyboardHandwriting()) {
            HandwriteTouchView handwrite = candidateView.getHandwriteView();
            if (handwrite != null && handwrite.getHWState() != HWView.HWState.HW_IDLE) {
                handwrite.clearWriting();
            }
        }
        KeyboardResizer.dismissAll();
        TipManager.getInstance(skinContext).dismissAll();
        if (imeSession != null) {
            imeSession.handleCtrlMessage(5032, false, null);
            imeSession.deactivate();
        }
    }

    public final void onCommitText(final String text) {
        // Logs a pingback event before passing the text to the controller as message 1048.
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b513");
        imeSession.handleCtrlMessage(1048, text, 0);
    }

    public final void commitCandidate(final String s, final boolean flag) {
        // While the keyboard is shown, the clipboard controller is suspended before it receives
        // the text and flag.
        if (candidateView.isKeyboardShown()) {
            clipboardManager.suspend();
        }
        clipboardManager.setText(s, flag);
    }

    /**
     * Loads fonts, shared emoji, easter egg and handwriting resources on a
     * background thread.
     */
    private final class InitHandler extends Handler {
        /**
         * Bound to the looper of the HandlerThread created in startInputView(), so handleMessage()
         * runs off the main thread.
         */
        public InitHandler(final Looper core) {
            super(core);
        }

        @Override
        public final void handleMessage(final Message msg) {

            // Ignores msg.what, so every message repeats the full load, and reads skinContext from
            // the enclosing controller when it runs. Fonts, shared emoji, easter egg data and
            // brushes are prepared from the context. Then the signature check task starts and the
            // handwriting engine is prepared asynchronously.
            FontManager.getInstance().loadFonts(skinContext);
            EmojiShareManager.getInstance().init(skinContext);
            EasterEggManager.getInstance().setSkinPlatform(skinContext);
            BrushFactory.preloadBrushes(skinContext);

            new SignatureCheckTask().execute(new Context[]{inputService});

            HandwriteEngine.prepareEngineAsync(inputService);

            super.handleMessage(msg);
        }
    }

}

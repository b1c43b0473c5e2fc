/*
 * Owns the input method's skinned keyboard. It builds a shared registry of skin, keyboard,
 * candidate, balloon and engine components, loads the selected skin into it, and sizes everything
 * to the screen. The setup methods read each other's fields, so init must run before initEngine
 * and initController, and loadSkin must run before initController and initViews, because
 * updateScale and initViews read the loaded layout. At runtime it turns editor starts,
 * configuration changes, hardware keys, skin-change broadcasts and bus events into a chosen
 * keyboard and numbered callbacks on the ImeController. Layout scales and heights live in public
 * static fields that other classes read, and release tears the registry down and unregisters the
 * receivers and the bus subscription.
 */
package com.tencent.qqpinyin.skin.platform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.accessibility.AccessibilityFeedbackManager;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.account.api.listener.LoginStatusListener;
import com.tencent.qqpinyin.account.api.listener.SyncListener;
import com.tencent.qqpinyin.anim.AnimEngine;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.athena.SyncDataIntentService;
import com.tencent.qqpinyin.board.BoardStateManager;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.KeyboardResizer;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.client.ToolbarItemView;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.client.balloon.BalloonController;
import com.tencent.qqpinyin.client.balloon.BalloonHint;
import com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon;
import com.tencent.qqpinyin.client.balloon.InputModeBalloon;
import com.tencent.qqpinyin.client.balloon.BalloonHintPopup;
import com.tencent.qqpinyin.clipboard.ClipShowController;
import com.tencent.qqpinyin.compose.ComposeProvider;
import com.tencent.qqpinyin.controller.NoopCallback;
import com.tencent.qqpinyin.controller.ImeController;
import com.tencent.qqpinyin.controller.GestureState;
import com.tencent.qqpinyin.controller.KeyMapping;
import com.tencent.qqpinyin.controller.ActionHub;
import com.tencent.qqpinyin.data.UpgradeManager;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.DictSyncManager;
import com.tencent.qqpinyin.common.api.util.ScreenUtils;
import com.tencent.qqpinyin.dict.DictFileCleaner;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.event.EditorExtraEvent;
import com.tencent.qqpinyin.event.EasterEventManager;
import com.tencent.qqpinyin.event.FlagsEvent;
import com.tencent.qqpinyin.event.GiftEventManager;
import com.tencent.qqpinyin.event.TimedEvent;
import com.tencent.qqpinyin.event.UserEvent;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.handwrite.HwEngineManager;
import com.tencent.qqpinyin.handwrite.brush.BrushManager;
import com.tencent.qqpinyin.log.AnrMonitor;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.notifymessage.NotifyMessageManager;
import com.tencent.qqpinyin.notifymessage.UnreadMessageManager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.KeyLayoutSize;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.cache.CandidateCacheManager;
import com.tencent.qqpinyin.skin.core.CustomDataList;
import com.tencent.qqpinyin.skin.data.api.SkinLoader;
import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.engine.ImEngineManager;
import com.tencent.qqpinyin.skin.engine.SymbolProcessor;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.impl.SkinDescriptor;
import com.tencent.qqpinyin.skin.impl.SettingStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinControl;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.keyboard.ControlSlots;
import com.tencent.qqpinyin.skin.keyboard.KeyboardManager;
import com.tencent.qqpinyin.skin.transform.sound.SoundManager;
import com.tencent.qqpinyin.skinbase.DefaultSkin;
import com.tencent.qqpinyin.skinbase.SkinWrapper;
import com.tencent.qqpinyin.skinstore.helper.SkinUpdateHelper;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.task.ResultFetchTask;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.task.UsefulExpressionTask;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.toolbar.ad.ToolBarAdManager;
import com.tencent.qqpinyin.toolboard.AdDataStore;
import com.tencent.qqpinyin.toolboard.SkinPanelState;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.ComponentsHolder;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.OrientationHelper;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.BytesUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.VoiceDownloadManager;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import com.tencent.qqpinyin.voice.VoiceManager;
import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoicePanelManager;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ControlListener only through the empty onRectChanged, so control rectangle changes
 * have no effect here.
 */
public class ImeSkinController implements SkinControl.ControlListener {
    /**
     * Set by init to the app data directory plus the skin folder resource name, always ending in a
     * slash so callers can append file names directly.
     */
    public static String skinFolderPath = "";
    /**
     * Horizontal factor in portrait and floating layouts. In landscape, updateScale and
     * resizeKeyboard store the vertical factor here instead. Because the field is static, every
     * reader sees the value from the last computation.
     */
    public static float scaleWidth = 1.0F;
    /**
     * Counterpart of scaleWidth. In landscape it holds the horizontal factor, the longer screen
     * side divided by the layout's landscape width, rather than a vertical one.
     */
    public static float scaleHeight = 1.0F;
    public static float baseScaleX = 1.0F;
    public static float baseScaleY = 1.0F;
    public static float keyScale = 1.0F;
    public static float textScale = 1.0F;
    /**
     * Pixel heights used to derive the vertical scale. initViews first sets them from the layout
     * sums, then computeKeyboardHeights replaces them with screen-based values, while the default
     * copies below keep the raw layout sums.
     */
    public static float portraitHeight;
    public static float landscapeHeight;
    public static float defaultPortraitHeight;
    public static float defaultLandscapeHeight;
    public static float designWidth = 1280.0F;
    public static float designHeight = 720.0F;
    public static float designDensity = 2.625F;
    /**
     * True between onInputViewShown and onInputViewHidden. It is static, so it reflects the most
     * recent controller instance.
     */
    public static boolean inputActive;
    private SkinDescriptor keyboardLayout;
    private SkinMetrics toolbarMetrics;
    private CandidateInputController candidateController;
    private IMContext imContext;
    private SoundEffectManager soundEffectManager;
    private ResourceProvider skinHandler;
    private KeyMapping keyMapping;
    private SkinWrapper skinWrapper;
    private DefaultSkin defaultSkin;
    private CloudCandManager cloudCandManager;
    private ComposeProvider auxViewManager;
    private CustomDataList skinStyleManager;
    private SymbolProcessor symbolProcessor;
    private List pendingList;
    private com.tencent.qqpinyin.skin.impl.SkinManager skinResourceManager;
    private BalloonController balloonController;
    private InputModeBalloon balloonPopup;
    private EmojiMultiplierBalloon balloonTip;
    private BalloonHintPopup balloonCandidate;
    private EditorInfo editorInfo;
    private SkinInfo currentSkinInfo;
    private ClipShowController clipboardController;
    private DefaultSkinComponents skinContext;
    private ControlSlots controlSlots;
    private KeyboardManager keyboardManager;
    private CandidateCacheManager keyLayoutManager;
    private ImEngineManager engineManager;
    private NoOpEventListener boardSwitches;
    private ImeController imeController;
    private DefaultInputController inputController;
    private SkinPanelBase skinPanel;
    private MessageDispatcher eventHub;
    private SettingStore settingStore;
    private UsefulExpressionTask usefulExpressionTask = null;
    private AccessibilityFeedbackManager accessibilityHelper = null;
    private FloatingKeyboardController floatingController = null;
    private KeyboardResizer clientAdapter = null;
    private ExpressionInputController expressionManager = null;
    /**
     * Maps the config-change broadcast's two boolean extras straight onto onConfigBroadcast. It is
     * registered in registerReceivers and unregistered in release.
     */
    private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ImeSkinController.this.onConfigBroadcast(intent.getBooleanExtra("needRestart", false),
                    intent.getBooleanExtra("backgroundChanged", false));
        }
    };
    private final BroadcastReceiver settingReceiver = new SettingProcessBroadcastReceiver();
    /**
     * Set by markConfigChanged and consumed by onConfigurationChanged. When it is set and no panel
     * was active, that method sends callback 5033 and clears the flag instead of picking a
     * keyboard afresh.
     */
    private boolean configChangePending = false;
    private QQPYInputMethodService inputService;
    private SettingsManager settings;
    /**
     * Only orientation and hardKeyboardHidden are tracked here. onConfigurationChanged compares
     * the incoming hardKeyboardHidden against this copy to detect a physical keyboard being
     * attached or removed.
     */
    private Configuration lastConfig;
    private boolean suspended;
    /**
     * Snapshot of the settings' skin change time and keyboard height level. reloadSkin compares
     * against these to decide between a full rebuild and a plain rescale, so they must be
     * refreshed whenever a rebuild happens.
     */
    private long lastSettingsTime;
    private int lastHeightLevel;
    private DictFileCleaner dictManager;
    private UpgradeManager userDataManager;

    /**
     * Records the starting orientation and hard-keyboard state so the first configuration change
     * can be compared against them. The constructor does no skin work; init does that.
     */
    public ImeSkinController(QQPYInputMethodService service) {
        inputService = service;
        settings = SettingsManager.getInstance();
        lastConfig = new Configuration();
        lastConfig.orientation = inputService.getResources().getConfiguration().orientation;
        lastConfig.hardKeyboardHidden = inputService.getResources().getConfiguration().hardKeyboardHidden;
        suspended = false;
        lastSettingsTime = 0L;
        lastHeightLevel = 0;
        dictManager = DictFileCleaner.getInstance(inputService);
        userDataManager = UpgradeManager.create(inputService);
    }

    /**
     * Builds the input engine and symbol processor and hands the engine to the ImeController, so
     * init must already have created skinContext and imeController. If the engine constructor
     * throws, the error is logged, engineManager stays null, applyOptions is skipped and
     * setEngineManager receives null.
     */
    public void initEngine(Context context) {
        ReportParamBuilder.getInstance(context);
        IMProxy.GetInstance();
        IMProxy.GetInstance().setNativeCollectSwitch(1, true);
        IMProxy.GetInstance().setNativeCollectSwitch(2, true);
        try {
            this.engineManager = new ImEngineManager(imeController, inputService);
            skinContext.register(this.engineManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        symbolProcessor = new SymbolProcessor(skinContext);
        symbolProcessor.initSymbols();
        skinContext.register(symbolProcessor);
        // The local copy shadows the field, and the null check guards against the constructor
        // failure caught above.
        ImEngineManager engineManager = this.engineManager;
        if (engineManager != null) {
            engineManager.applyOptions();
        }
        imeController.setEngineManager(this.engineManager);
    }

    /**
     * Creates every shared component and registers it in skinContext, which other components use
     * to find one another. Registration order matters only in that ActionHub and the later
     * managers are built from skinContext after the earlier objects are in it. The method returns
     * true, and subscribes to the event bus and account changes, only when all listed fields are
     * non-null. The bus and account listeners are therefore attached only on success.
     */
    public boolean init(NoopCallback callback) {
        skinFolderPath = FileUtils.getAppDataDir(inputService)
                + inputService.getString(com.tencent.qqpinyin.R.string.skin_file_folder) + "/";
        skinContext = new DefaultSkinComponents();
        com.tencent.qqpinyin.tip.InputController.getInstance(skinContext);
        ComponentsHolder.set(skinContext);
        skinResourceManager = new com.tencent.qqpinyin.skin.impl.SkinManager();
        skinResourceManager.initialize(skinContext, inputService);
        keyMapping = new KeyMapping(skinContext);
        defaultSkin = new DefaultSkin();
        settingStore = new SettingStore();
        controlSlots = new ControlSlots();
        eventHub = new MessageDispatcher();
        skinStyleManager = new CustomDataList(skinContext);
        skinStyleManager.createList();
        soundEffectManager = SoundEffectManager.getInstance(inputService);
        balloonController = new BalloonController();
        balloonPopup = new InputModeBalloon();
        balloonTip = new EmojiMultiplierBalloon();
        balloonCandidate = new BalloonHintPopup();
        // Long-press hints from the balloon are turned into ImeController callbacks. Nothing is
        // sent until imeController is assigned further down this method.
        balloonController.setListener(new BalloonHint.PressListener() {
            @Override
            public boolean canShowLongPress() {
                if (ImeSkinController.this.imeController != null) {
                    ImeSkinController.this.imeController.handleCallback(5021, Integer.valueOf(0), Integer.valueOf(0));
                    return true;
                }
                return false;
            }

            @Override
            public void onHintSelected(Object object, Object ch, boolean selected) {
                if ((selected || ch instanceof String && ((String) ch).startsWith("\\")) && ch != null
                        && ch instanceof String && ImeSkinController.this.imeController != null) {
                    ImeSkinController.this.imeController.handleCallback(5020, (String) ch, Integer.valueOf(0));
                }
            }
        });
        imeController = new ImeController();
        imeController.platform = this;
        imContext = new IMContext();
        candidateController = new CandidateInputController();
        candidateController.setSkinComponents(skinContext);
        cloudCandManager = new CloudCandManager();
        boardSwitches = new NoOpEventListener();
        inputController = new DefaultInputController(inputService);
        clipboardController = new ClipShowController(this);
        skinContext.register(clipboardController);
        skinContext.register(skinResourceManager);
        skinContext.register(inputService);
        skinContext.register(imeController);
        skinContext.register(keyMapping);
        skinContext.register(controlSlots);
        skinContext.register(defaultSkin);
        skinContext.register(inputController);
        skinContext.register(settingStore);
        skinContext.register(boardSwitches);
        skinContext.register(callback);
        skinContext.register(candidateController);
        skinContext.register(balloonController);
        skinContext.register(balloonPopup);
        skinContext.register(balloonTip);
        skinContext.register(balloonCandidate);
        skinContext.register(skinStyleManager);
        skinContext.register(soundEffectManager);
        skinContext.register(new QSCanvas());
        skinContext.register(cloudCandManager);
        keyboardManager = new KeyboardManager();
        keyboardLayout = new SkinDescriptor();
        toolbarMetrics = new SkinMetrics();
        skinHandler = new ActionHub(skinContext);
        skinContext.register(skinHandler);
        keyLayoutManager = new CandidateCacheManager(skinContext);
        keyLayoutManager.refresh();
        auxViewManager = new ComposeProvider(skinContext);
        skinContext.register(keyboardManager);
        skinContext.register(keyLayoutManager);
        skinContext.register(auxViewManager);
        skinContext.register(toolbarMetrics);
        skinWrapper = new SkinWrapper(skinContext);
        skinContext.register(skinWrapper);
        keyboardManager.init(skinContext);
        // All these fields were assigned above, so this check fails only if an earlier step left
        // one unset. It decides whether the bus and account listeners get attached.
        if (skinContext != null && keyboardManager != null && defaultSkin != null && controlSlots != null
                && settingStore != null && boardSwitches != null && imeController != null
                && inputController != null && eventHub != null && skinResourceManager != null) {
            EventBus.getDefault().register(this);
            registerAccountListeners();
            return true;
        }
        return false;
    }

    /**
     * Keeps user state in step with the account. After any login change the skin cache is cleared,
     * and on logout a null UserEvent is posted and the expression and dictionary sync caches are
     * reset. After a user icon sync a UserEvent is posted, carrying a fresh User when logged in
     * and null otherwise.
     */
    private void registerAccountListeners() {
        AccountManager.getInstance(inputService)
                .registerLoginStatusChangeListener(new LoginStatusListener() {
            @Override
            public void onLoginStatusChanged() {
                SkinManager.getInstance().clearSkinCache();
                if (!AccountManager.getInstance(ImeSkinController.this.inputService).isLogin()) {
                    EventBus.getDefault().post(new UserEvent(null));
                    new UsefulExpressionTask(ImeSkinController.this.inputService, null).resetCache();
                    DictSyncManager.create(ImeSkinController.this.inputService).clearDictState();
                }
            }
        });
        AccountManager.getInstance(inputService)
                .registerUserIconChangeListener(new SyncListener() {
            @Override
            public void onSync() {
                if (AccountManager.getInstance(ImeSkinController.this.inputService).isLogin()) {
                    EventBus.getDefault().post(new UserEvent(new User()));
                } else {
                    EventBus.getDefault().post(new UserEvent(null));
                }
            }
        });
    }

    /**
     * Runs the user data upgrade and reinitialises the resource manager, with failures there only
     * logged. It then loads the selected skin. If loading throws, it switches to the first
     * installed skin, reinitialises and tries once more, logging a second failure without
     * rethrowing. The toolboard and night filter are refreshed whichever branch ran.
     */
    public void loadSkin() {
        try {
            userDataManager.runUpgrade();
            skinResourceManager.initialize(skinContext, inputService);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            loadCurrentSkin();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                resetToFirstSkin();
                skinResourceManager.initialize(skinContext, inputService);
                loadCurrentSkin();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        SkinPanelState.refreshSkinFlags();
        NightModeFilter.resetColorFilter();
        SkinManager.getInstance().applyToolboardSkin(skinContext);
        ToolbarViewNew.clearToolboard();
    }

    // Falls back to the first installed skin, installing the defaults if none exist.
    private void resetToFirstSkin() throws IOException {
        // If no skins exist even after ensureDefaultSkin, the get(0) below throws, and callers
        // catch it.
        List<SkinInfo> list = SkinManager.getInstance().getAllSkins();
        if (list.isEmpty()) {
            SkinManager.getInstance().ensureDefaultSkin();
            list = SkinManager.getInstance().getAllSkins();
        }
        SkinInfo skin = list.get(0);
        // The skin is installed before it is made current, and the id is written to both managers
        // so later reads of either agree.
        SkinManager.getInstance().createSkinEngine(skin).installSkin(skin);
        SkinManager.getInstance().setCurrentSkin(false, skin.skinId);
        SettingsManager.getInstance().setSkinId(skin.skinId);
        SkinManager.getInstance().refreshCurrentSkin();
    }

    /**
     * Starts the controller with the keyboard chosen in settings, with the orientation bits from
     * the input controller ORed into the mode. When ImeController.init reports failure, an error
     * toast is shown but setup continues. The method ends with updateScale, so the loaded skin
     * layout must already be present.
     */
    public void initController() {
        candidateController.init(inputService);
        inputController.addObserver(candidateController);
        KeyLayoutSize layoutSize = KeyLayoutSize.fromSettings(settings);
        ImeController controller = imeController;
        DefaultSkinComponents components = this.skinContext;
        MessageDispatcher dispatcher = eventHub;
        IMContext context = imContext;
        int keyboardType = layoutSize.getPrimary();
        int keyboardMode = layoutSize.getSecondary();
        if (!controller.init(components, dispatcher, context, keyboardType,
                inputController.getOrientationMode() | keyboardMode)) {
            showEngineError();
        }
        candidateController.resetState();
        try {
            if (candidateController.getToolbar() != null) {
                candidateController.getToolbar().refreshToolbarState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Page index constant passed as given; reloadSkin sets the same value after rebuilding the
        // toolbar.
        candidateController.setPageIndex(1048576);
        updateScale();
    }

    /**
     * Attaches views and helpers that need a loaded skin. The accessibility helper is created only
     * on API 14 and later. Heights are then derived from the skin layout, the settings snapshot
     * for reloadSkin is taken, and module loading is moved to a background thread.
     */
    public void initViews() {
        auxViewManager.initialize();
        balloonController.init(skinContext, inputService);
        balloonPopup.init(inputService, skinContext);
        balloonTip.attach(inputService, skinContext);
        balloonCandidate.attach(inputService, skinContext);
        if (Build.VERSION.SDK_INT >= 14) {
            accessibilityHelper = new AccessibilityFeedbackManager(skinContext);
            accessibilityHelper.init(inputService);
            skinContext.register(accessibilityHelper);
            ReportParamBuilder.getInstance(inputService).setListener(accessibilityHelper);
        }
        if (currentSkinInfo != null) {
            com.tencent.qqpinyin.easter2.EasterManager.getInstance().updateEnabled(currentSkinInfo);
        }
        eventHub.attach(this, skinContext, null);
        floatingController = new FloatingKeyboardController(skinContext, this);
        skinContext.register(floatingController);
        clientAdapter = new KeyboardResizer(skinContext, this);
        skinContext.register(clientAdapter);
        expressionManager = new ExpressionInputController(skinContext);
        skinContext.register(expressionManager);
        // Default heights keep the layout's keyboard-plus-bar sums; computeKeyboardHeights then
        // replaces only the current heights with screen-based ones.
        portraitHeight = keyboardLayout.layout.portraitKeyboardHeight + keyboardLayout.layout.portraitBarHeight;
        defaultPortraitHeight = portraitHeight;
        landscapeHeight = keyboardLayout.layout.landscapeKeyboardHeight + keyboardLayout.layout.landscapeBarHeight;
        defaultLandscapeHeight = landscapeHeight;
        computeKeyboardHeights();
        // Taking this snapshot here makes a later reloadSkin without force only rescale unless the
        // skin or height setting changed since startup.
        lastSettingsTime = settings.getSkinChangeTime();
        lastHeightLevel = settings.getKeyboardHeightLevel();
        applyCustomTheme();
        refreshKeyboardViews();
        startBackgroundInit();
    }

    /**
     * Starts a new handler thread on each call and posts one empty message, so initModules runs
     * off the main thread after initViews returns.
     */
    private void startBackgroundInit() {
        HandlerThread thread = new HandlerThread("subthread");
        thread.start();
        new InitHandler(thread.getLooper()).sendEmptyMessage(0);
    }

    /**
     * Loads fonts, easter data, brushes, handwriting files and quick phrases, and starts ANR
     * monitoring. It runs on the background thread from startBackgroundInit, so these calls must
     * not need the main thread.
     */
    private void initModules() {
        FontManager.getInstance().loadFonts(skinContext);
        EasterManager.getInstance().init(skinContext);
        com.tencent.qqpinyin.easter2.EasterManager.getInstance().setSkinPlatform(skinContext);
        BrushManager.saveBrushesAsync(skinContext);
        HwEngineManager.startCopyTask(inputService);
        QuickPhraseManager.getInstance().reload();
        AnrMonitor.start();
        MagicVoicePanelManager.getInstance().registerListeners();
    }

    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.config_change");
        // Both receivers must be unregistered in release. Missing extras read as false. Only this
        // app sends these actions, so from API 33 both are registered as not exported.
        IntentFilter settingFilter = new IntentFilter();
        settingFilter.addAction("com.tencent.qqpinyin.setting_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            inputService.registerReceiver(configReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            inputService.registerReceiver(settingReceiver, settingFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            inputService.registerReceiver(configReceiver, filter);
            inputService.registerReceiver(settingReceiver, settingFilter);
        }
        // The push connection sends device details, so it opens only once the privacy terms are agreed.
        if (PrivacyStateUtils.isPrivacyAgreed(inputService)) {
            NotifyMessageManager.getInstance().start(skinContext);
        }
    }

    /**
     * Posts to the main looper so it may be called from any thread. Duration 1 is
     * Toast.LENGTH_LONG, and the message text comes from BytesUtil.decode.
     */
    public void showEngineError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.makeText(ImeSkinController.this.inputService,
                        BytesUtil.decode("IFFR6L6T5YWl5rOV6KKr5oG25oSP56+h5pS5LCDor7fkuIvovb3lrpjmlrnniYjmnKwg"),
                        1).show();
            }
        });
    }

    /**
     * Does nothing before a skin is loaded. The image cache is on only for custom or dark skins;
     * for those the skin's themeColor is passed to setImageCacheSize, and for any other skin
     * caching is switched off.
     */
    private void applyCustomTheme() {
        SkinInfo skin = this.currentSkinInfo;
        if (skin == null) {
            return;
        }
        if (!SkinManager.isCustomSkin && !SkinManager.getInstance().isDarkSkin()) {
            skinResourceManager.getImageManager().setCacheEnabled(false);
        } else {
            skinResourceManager.getImageManager().setCacheEnabled(true);
            SkinInfo current = this.currentSkinInfo;
            skinResourceManager.getImageManager().setImageCacheSize(current.themeColor);
        }
    }

    /**
     * Derives the current heights from the shorter screen side. The xor assignment leaves width
     * equal to height when height is smaller, so width always ends as the shorter side. Portrait
     * height scales the layout's full height by shorter side over layout width; for example a 1080
     * side on a 720-wide layout gives 1.5 times the full height. Landscape height uses integer
     * steps: for 1080, (540 + 8) / 15 = 36, times 19 is 684, plus 6 is 690.
     */
    private void computeKeyboardHeights() {
        int width = inputController.getDisplayWidth();
        int height = inputController.getDisplayHeight();
        if (height < width) {
            width ^= height ^ width;
        }
        int fullHeight = keyboardLayout.layout.portraitKeyboardHeight + keyboardLayout.layout.portraitBarHeight;
        portraitHeight = width * 1.0F / keyboardLayout.layout.portraitWidth * fullHeight;
        landscapeHeight = (width / 2 + 8) / 15 * 19 + 6;
    }

    /**
     * Computes the scale for the current orientation and pushes it to every sized component. After
     * the swap, width is the shorter side and height the longer. The height level picks a factor
     * from heightScales at index level minus one, so levels run from 1 (1.2) to 9 (0.8), with 5
     * meaning 1.0; any other level throws.
     */
    private void updateScale() {
        int width = inputController.getDisplayWidth();
        int height = inputController.getDisplayHeight();
        int heightLevel = settings.getKeyboardHeightLevel();
        float[] heightScales = {1.2F, 1.15F, 1.1F, 1.05F, 1.0F, 0.95F, 0.9F, 0.85F, 0.8F};
        if (height < width) {
            // Xor swap without a temporary: swap is h^w, width becomes h, then height becomes
            // (h^w)^h, which is w.
            int swap = height ^ width;
            width ^= swap;
            height = swap ^ width;
        }
        boolean floating = FloatingKeyboardController.isFloatingActive();
        int scaleMode = 65536;
        float scaleX = 1.0F;
        float scaleY;
        // A floating keyboard is sized from the one-hand width and height factors in settings. In
        // both orientations it is scaled against the portrait layout, with the portrait mode bit.
        if (floating) {
            float targetWidth;
            float targetHeight;
            if (inputService.getResources().getConfiguration().orientation == 1) {
                float keyboardHeight = ImeSkinController.portraitHeight;
                targetWidth = width * SettingsManager.getInstance().getOneHandPortWidth();
                targetHeight = keyboardHeight * SettingsManager.getInstance().getOneHandPortHeight();
            } else {
                float keyboardHeight = ImeSkinController.landscapeHeight;
                targetWidth = height * SettingsManager.getInstance().getOneHandLandWidth();
                targetHeight = keyboardHeight * SettingsManager.getInstance().getOneHandLandHeight();
            }
            scaleWidth = targetWidth / keyboardLayout.layout.portraitWidth;
            ImeSkinController.scaleHeight = targetHeight
                    / (keyboardLayout.layout.portraitKeyboardHeight + keyboardLayout.layout.portraitBarHeight);
            scaleX = scaleWidth;
            scaleY = ImeSkinController.scaleHeight;
        } else if (inputService.getResources().getConfiguration().orientation == 1) {
            // Portrait: width factor is shorter side over layout width, adjusted by the width
            // setting. Height factor is the truncated portraitHeight over the layout's full
            // height, times the level factor. For example, a height of 1620.7 with a full height
            // of 540 gives 3.0, and level 7 makes it 2.7.
            scaleWidth = (float) width / keyboardLayout.layout.portraitWidth;
            int fullHeight = keyboardLayout.layout.portraitKeyboardHeight + keyboardLayout.layout.portraitBarHeight;
            ImeSkinController.scaleHeight = (float) (int) ImeSkinController.portraitHeight / fullHeight;
            scaleWidth *= settings.getAdjustWidthResize();
            ImeSkinController.scaleHeight *= heightScales[heightLevel - 1];
            scaleX = scaleWidth;
            scaleY = ImeSkinController.scaleHeight;
        } else if (inputService.getResources().getConfiguration().orientation == 2) {
            // Landscape: the vertical factor goes into scaleWidth and the horizontal one into
            // scaleHeight, and they are handed out crossed, so scaleX is the horizontal factor and
            // scaleY the vertical. The level factor applies to the vertical one, and the mode is
            // 0x20000.
            int fullHeight = keyboardLayout.layout.landscapeKeyboardHeight + keyboardLayout.layout.landscapeBarHeight;
            scaleWidth = (float) (int) ImeSkinController.landscapeHeight / fullHeight;
            ImeSkinController.scaleHeight = (float) height / keyboardLayout.layout.landscapeWidth;
            scaleWidth *= heightScales[heightLevel - 1];
            scaleX = ImeSkinController.scaleHeight;
            scaleY = scaleWidth;
            scaleMode = 131072;
        } else {
            // Any other orientation value leaves both scales at 1 and uses mode 0.
            scaleMode = 0;
            scaleY = 1.0F;
        }
        // From here both scales are pushed to every sized component in a fixed order;
        // resizeKeyboard repeats the same list, so a new sized component must be added in both
        // places.
        skinResourceManager.getFontManager().setPadding(scaleX, scaleY, inputController.getDisplayHeight(),
                inputController.getDisplayWidth());
        keyLayoutManager.rescale(scaleMode, scaleX, scaleY);
        keyboardManager.setScale(scaleMode, scaleX, scaleY);
        balloonController.setScale(scaleX, scaleY);
        cloudCandManager.setScreenScale(scaleX, scaleY);
        InputModeBalloon popup = balloonPopup;
        if (popup != null) {
            popup.setScale(scaleX, scaleY);
        }
        EmojiMultiplierBalloon tip = balloonTip;
        if (tip != null) {
            tip.setScale(scaleX, scaleY);
        }
        BalloonHintPopup candidate = balloonCandidate;
        if (candidate != null) {
            candidate.setScale(scaleX, scaleY);
        }
        skinResourceManager.getItemList().setSize(scaleX, scaleY);
        skinResourceManager.getFontHelper().setOrigin(scaleX, scaleY);
        auxViewManager.scale(scaleX, scaleY);
        candidateController.detachActionbar();
    }

    /**
     * Rescales for an explicit keyboard size instead of the screen. The current panel's cached
     * layouts are dropped first so they are rebuilt at the new size, and keyboard types 27 and
     * 1002 are reset to index 14. Floating or portrait uses the portrait layout with mode 0x10000.
     * Landscape crosses the factors as updateScale does, using the portrait keyboard height plus
     * the toolbar base height for the vertical one, and any other orientation keeps a scale of 1.
     */
    public void resizeKeyboard(float width, float height) {
        SkinPanelBase keyboard = keyboardManager.getCurrentPanel();
        if (keyboard != null) {
            clearKeyboardCache(keyboard);
            if (keyboard.getKeyboardType() == 27 || keyboard.getKeyboardType() == 1002) {
                keyboard.setSelectedIndex(14);
            }
        }
        int scaleMode = 0;
        boolean floating = FloatingKeyboardController.isFloatingActive();
        float scaleX = 1.0F;
        float scaleY;
        if (!floating && inputService.getResources().getConfiguration().orientation != 1) {
            if (inputService.getResources().getConfiguration().orientation == 2) {
                ImeSkinController.scaleWidth = height
                        / (int) (keyboardLayout.layout.portraitKeyboardHeight + toolbarMetrics.getBaseHeight());
                scaleHeight = width / keyboardLayout.layout.landscapeWidth;
                scaleX = scaleHeight;
                scaleY = ImeSkinController.scaleWidth;
                scaleMode = 131072;
            } else {
                scaleY = 1.0F;
            }
        } else {
            ImeSkinController.scaleWidth = width / keyboardLayout.layout.portraitWidth;
            scaleHeight = height / (int) (keyboardLayout.layout.portraitKeyboardHeight + toolbarMetrics.getBaseHeight());
            scaleX = ImeSkinController.scaleWidth;
            scaleY = scaleHeight;
            scaleMode = 65536;
        }
        skinResourceManager.getFontManager().setPadding(scaleX, scaleY, inputController.getDisplayWidth(),
                inputController.getDisplayHeight());
        keyLayoutManager.rescale(scaleMode, scaleX, scaleY);
        keyboardManager.setScale(scaleMode, scaleX, scaleY);
        balloonController.setScale(scaleX, scaleY);
        cloudCandManager.setScreenScale(scaleX, scaleY);
        InputModeBalloon popup = balloonPopup;
        if (popup != null) {
            popup.setScale(scaleX, scaleY);
        }
        EmojiMultiplierBalloon tip = balloonTip;
        if (tip != null) {
            tip.setScale(scaleX, scaleY);
        }
        BalloonHintPopup candidate = balloonCandidate;
        if (candidate != null) {
            candidate.setScale(scaleX, scaleY);
        }
        skinResourceManager.getItemList().setSize(scaleX, scaleY);
        skinResourceManager.getFontHelper().setOrigin(scaleX, scaleY);
        auxViewManager.scale(scaleX, scaleY);
        // Callback 6004 is sent only after every component has its new scale.
        imeController.handleCallback(6004, null, null);
        candidateController.detachActionbar();
    }

    /**
     * Does nothing unless a panel is given and both managers exist. It removes keyboards 1000,
     * 1001, 1003 and the panel's own type, then clears the cached layout sizes for the listed
     * keyboard and mode pairs, so each is rebuilt on next use.
     */
    public void clearKeyboardCache(SkinPanelBase keyboard) {
        if (keyboard != null) {
            KeyboardManager keyboardManager = this.keyboardManager;
            if (keyboardManager != null && keyLayoutManager != null) {
                keyboardManager.removeKeyboard(1003);
                this.keyboardManager.removeKeyboard(1000);
                this.keyboardManager.removeKeyboard(1001);
                this.keyboardManager.removeKeyboard(keyboard.getKeyboardType());
                clearLayoutCache(30, 16);
                clearLayoutCache(34, 16);
                clearLayoutCache(2, 1);
                clearLayoutCache(14, 1);
                clearLayoutCache(2, 2);
                clearLayoutCache(14, 2);
            }
        }
    }

    // Clears the cached layouts of a keyboard for both portrait (0x10000) and landscape (0x20000).
    private void clearLayoutCache(int keyboardId, int mode) {
        CandidateCacheManager layoutManager = this.keyLayoutManager;
        int portraitMode = 0x10000 | mode;
        layoutManager.setLayoutSize(keyboardId, 4, portraitMode);
        this.keyLayoutManager.setLayoutSize(keyboardId, 5, portraitMode);
        this.keyLayoutManager.setLayoutSize(keyboardId, 0, portraitMode);
        this.keyLayoutManager.setLayoutSize(keyboardId, 1, portraitMode);
        CandidateCacheManager layoutManager2 = this.keyLayoutManager;
        int landscapeMode = mode | 0x20000;
        layoutManager2.setLayoutSize(keyboardId, 4, landscapeMode);
        this.keyLayoutManager.setLayoutSize(keyboardId, 5, landscapeMode);
        this.keyLayoutManager.setLayoutSize(keyboardId, 0, landscapeMode);
        this.keyLayoutManager.setLayoutSize(keyboardId, 1, landscapeMode);
    }

    /**
     * Synchronized so two loads cannot interleave on the shared layout and managers. It throws
     * IOException when no skin is selected. The keyboard manager and layout cache are disabled
     * while config and resources are applied and re-enabled afterwards; if any step throws, they
     * stay disabled until a later call succeeds.
     */
    public synchronized boolean loadCurrentSkin() throws Exception {
        SkinManager skinManager = SkinManager.getInstance();
        skinManager.refreshCurrentSkin();
        currentSkinInfo = skinManager.getSelectedSkin();
        if (currentSkinInfo == null) {
            throw new IOException("current skin id null !!");
        }
        keyboardManager.setEnabled(false);
        keyLayoutManager.setCacheEnabled(false);
        SkinLoader layoutData = skinManager.loadSkinConfig(skinContext, currentSkinInfo);
        // The descriptor must be filled before toolbarMetrics reads it, and resources must be
        // applied before the keyboard manager attaches the layout that uses them.
        keyboardLayout.loadFrom(layoutData.getInfo());
        toolbarMetrics.applyConfig(keyboardLayout);
        SkinControlFactory styleSet = skinManager.loadSkinResource(skinContext);
        skinResourceManager.applyConfig(styleSet);
        keyboardManager.attach(layoutData);
        keyLayoutManager.loadStyles(layoutData);
        keyboardManager.setEnabled(true);
        keyLayoutManager.setCacheEnabled(true);
        balloonController.setStyle(styleSet.isCustomSkin());
        cloudCandManager.setIconStyle(styleSet.getSkinName());
        SoundManager.init(inputService);
        SoundEffectManager.getInstance(inputService).reload();
        BitmapHelper.resetCachedRadius();
        return true;
    }

    public void markConfigChanged() {
        configChangePending = true;
    }

    /**
     * On large screens the metrics and heights are recomputed and the skin fully reloaded without
     * a rescale; elsewhere only the scale is recomputed. Afterwards it either re-picks a keyboard
     * for the new configuration or asks the controller to keep the current one, then applies the
     * UI-mode skin.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if (ScreenUtils.isLargeScreen()) {
            getComponents().getSkinMetrics().refresh();
            computeKeyboardHeights();
            try {
                reloadSkin(true, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateScale();
        }
        ToolboardManager.dismissBoard();
        if (!FloatingKeyboardController.isFloatingActive()) {
            OrientationHelper.apply(getComponents());
        }
        candidateController.dismissKeyboardHeightSlider();
        candidateController.dismissPopup();
        skinContext.getAnimator().setHardKeyboard(false);
        // Keyboard type 29 asks the editor to stop text selection before the panel changes.
        if (imeController.getCurrentPanel() != null && inputController != null
                && imeController.getCurrentPanel().getKeyboardType() == 29) {
            inputController.getInputConnection().performContextMenuAction(android.R.id.stopSelectingText);
        }
        // With no panel to pop, the keyboard comes from settings and hasKeyboard stays 0, which
        // together with no pending change forces a fresh keyboard choice below.
        SkinPanelBase keyboard = imeController.popPanel();
        int keyboardType;
        int keyboardMode;
        int hasKeyboard;
        if (keyboard == null) {
            KeyLayoutSize layoutSize = KeyLayoutSize.fromSettings(settings);
            keyboardType = layoutSize.getPrimary();
            keyboardMode = layoutSize.getSecondary();
            hasKeyboard = 0;
        } else {
            keyboardType = keyboard.getKeyboardType();
            keyboardMode = keyboard.getKeyboardMode();
            hasKeyboard = 1;
        }
        lastConfig.orientation = configuration.orientation;
        // Only the low 16 bits of the mode are kept, and the orientation bit is set on top. For
        // example, 0x20002 in portrait becomes 0x10002; orientations other than 1 and 2 leave the
        // mode as it was.
        if (lastConfig.orientation == 1) {
            keyboardMode = keyboardMode & 0xffff | 0x10000;
        } else if (lastConfig.orientation == 2) {
            keyboardMode = keyboardMode & 0xffff | 0x20000;
        }
        // Enters the re-pick path when there was no panel and no pending change, or when the hard
        // keyboard state differs from the last one seen. Otherwise the else branch keeps the panel
        // with callback 5033 and clears the pending flag.
        if (hasKeyboard == 0 && !configChangePending
                || lastConfig.hardKeyboardHidden != configuration.hardKeyboardHidden) {
            if (lastConfig.hardKeyboardHidden != configuration.hardKeyboardHidden) {
                // hardKeyboardHidden 1 is HARDKEYBOARDHIDDEN_NO, meaning a physical keyboard is
                // now available, and the animator is switched into hard keyboard mode.
                if (configuration.hardKeyboardHidden == 1) {
                    skinContext.getAnimator().setHardKeyboard(true);
                }
                candidateController.getToolbar().closeToolboard();
                EditorInfo info = editorInfo;
                if (info != null) {
                    // The masks split inputType into its class (low 4 bits) and variation. Text
                    // fields with URI, email, password or visible-password variations get type 14
                    // mode 2. Number, phone and date fields get type 12 mode 1. Any other field
                    // keeps the popped or default keyboard.
                    int inputClass = info.inputType & 0xf;
                    int variation = editorInfo.inputType & 0xff0;
                    int hardType = 14;
                    int hardMode;
                    switch (inputClass) {
                        case 1:
                            if (variation == 16 || variation == 32 || variation == 128 || variation == 144) {
                                hardMode = 2;
                            } else {
                                hardMode = -1;
                                hardType = -1;
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                            hardMode = 1;
                            hardType = 12;
                            break;
                        default:
                            hardMode = -1;
                            hardType = -1;
                            break;
                    }
                    if (hardType != -1) {
                        // Only the low bits are replaced, so the orientation bit survives; for
                        // example 0x10005 with hardMode 2 becomes 0x10002.
                        keyboardMode = keyboardMode & ~0xffff | hardMode;
                        keyboardType = hardType;
                    }
                }
                // Stored before dispatching so a repeat of the same configuration does not count
                // as another change.
                lastConfig.hardKeyboardHidden = configuration.hardKeyboardHidden;
                if (lastConfig.hardKeyboardHidden == 2) {
                    imeController.handleCallback(1011, Integer.valueOf(keyboardType), Integer.valueOf(keyboardMode));
                } else if (lastConfig.hardKeyboardHidden == 1) {
                    // With a physical keyboard attached, type 10 is kept as is. Any other type
                    // that the keyboard manager has not enabled is replaced by the enabled mode.
                    int type = getKeyboardTypeFor(editorInfo);
                    int target = type != 10 && !keyboardManager.isModeEnabled(type)
                            ? keyboardManager.getEnabledMode() : type;
                    imeController.handleCallback(1017, Integer.valueOf(target), Boolean.valueOf(true));
                }
            } else if (configuration.hardKeyboardHidden == 1) {
                // No hard keyboard change but a keyboard is present: type 10 is kept, and anything
                // else is replaced by the last hard input method from settings.
                int type = getKeyboardTypeFor(editorInfo);
                int target = type != 10 ? settings.getLastHardInputMethod() : type;
                imeController.handleCallback(1017, Integer.valueOf(target), Boolean.valueOf(true));
            } else {
                imeController.handleCallback(1011, Integer.valueOf(keyboardType), Integer.valueOf(keyboardMode));
            }
        } else {
            configChangePending = false;
            imeController.handleCallback(5033, Integer.valueOf(keyboardType), Integer.valueOf(keyboardMode));
        }
        SkinManager.getInstance().applyUiModeSkin(configuration, skinContext);
    }

    /**
     * Stores the editor and chooses a keyboard for it, always sending 5032 before 1017. Types
     * other than 2, 4 and 5 are used directly. For those three, the last hard input method
     * replaces the type when it is one of 2, 4, 5, 10, 14 or 31.
     */
    public void switchKeyboardFor(EditorInfo info) {
        editorInfo = info;
        int type = getKeyboardTypeFor(info);
        if (type != 2 && type != 4 && type != 5) {
            imeController.handleCallback(5032, Integer.valueOf(0), info);
            imeController.handleCallback(1017, Integer.valueOf(type), Boolean.valueOf(false));
            return;
        }
        int lastType = settings.getLastHardInputMethod();
        if (lastType == 2 || lastType == 5 || lastType == 4 || lastType == 14 || lastType == 10 || lastType == 31) {
            type = lastType;
        }
        imeController.handleCallback(5032, Integer.valueOf(0), info);
        imeController.handleCallback(1017, Integer.valueOf(type), Boolean.valueOf(false));
    }

    /**
     * Rescales first so the chosen keyboard is laid out at the current size. Then it decides
     * between the default text keyboard and a fixed one from the editor's inputType. A null editor
     * acts like class 0 with no flags, so it gets the default keyboard.
     */
    public void onStartInputView(EditorInfo info) {
        updateScale();
        int inputClass;
        int inputFlags;
        int variation;
        if (info != null) {
            editorInfo = info;
            inputClass = info.inputType & 0xf;
            inputFlags = info.inputType & 0xfff000;
            variation = info.inputType & 0xff0;
        } else {
            inputClass = 0;
            inputFlags = 0;
            variation = 0;
        }
        int orientationFlag = inputController.getOrientationMode();
        KeyLayoutSize layoutSize = KeyLayoutSize.fromSettings(settings);
        int defaultType = layoutSize.getPrimary();
        int defaultMode = layoutSize.getSecondary();
        int keyboardType = 14;
        int keyboardMode = 2;
        boolean isTextInput;
        // Class 1 with a URI, email, password, visible-password or web-password variation gets
        // type 14 mode 2. Classes 2 to 4 get numeric type 12 mode 1. Class 0 gets the default
        // keyboard unless its variation is 16, and all other text falls through to the default
        // keyboard from settings.
        switch (inputClass) {
            case 0:
                isTextInput = variation != 16;
                break;
            case 1:
                switch (variation) {
                    case 0: {
                        String packageName = info == null ? "" : info.packageName;
                        // A plain text field whose flags are exactly TYPE_TEXT_FLAG_AUTO_COMPLETE
                        // (0x10000), in a package that ExpressionInputController.isQqPackage
                        // accepts, gets the numeric keyboard.
                        if (inputFlags == 65536 && ExpressionInputController.isQqPackage(packageName)) {
                            isTextInput = false;
                            keyboardType = 12;
                            keyboardMode = 1;
                        } else {
                            isTextInput = true;
                        }
                        break;
                    }
                    case 16:
                    case 32:
                    case 128:
                    case 144:
                    case 224:
                        isTextInput = false;
                        break;
                    default:
                        isTextInput = true;
                        break;
                }
                break;
            case 2:
            case 3:
            case 4:
                isTextInput = false;
                keyboardType = 12;
                keyboardMode = 1;
                break;
            default:
                isTextInput = true;
                break;
        }
        if (isTextInput) {
            keyboardMode = defaultMode;
            keyboardType = defaultType;
        }
        ImeController controller = imeController;
        if (controller != null) {
            controller.handleCallback(5032, Boolean.valueOf(isTextInput), info);
            KeyboardManager keyboardManager = this.keyboardManager;
            if (keyboardManager != null && keyboardManager.getCurrentPanel() != null) {
                int currentId = this.keyboardManager.getCurrentPanel().getKeyboardType();
                int currentMode = this.keyboardManager.getCurrentPanel().getKeyboardMode();
                // If the numeric keyboard with mode bit 1 is already up and visible, and the field
                // is not a URI, email or password, the method returns. That skips the keyboard
                // switch and also the editor extras handling at the end.
                if (variation != 32 && variation != 128 && variation != 144 && variation != 16 && currentId == 12
                        && (currentMode & 1) != 0) {
                    ImeController current = imeController;
                    if (current != null && current.getKeyboardVisible()) {
                        return;
                    }
                }
            }
            imeController.handleCallback(5031, Integer.valueOf(0), Integer.valueOf(0));
            imeController.handleCallback(1011, Integer.valueOf(keyboardType),
                    Integer.valueOf(orientationFlag | keyboardMode));
            // A floating keyboard gets callback 5100. If a floating show is only pending, the
            // candidate client is hidden instead.
            if (FloatingKeyboardController.isFloatingActive()) {
                imeController.handleCallback(5100, Integer.valueOf(0), Integer.valueOf(0));
            } else if (FloatingKeyboardController.pendingShow) {
                skinContext.getCandidateClient().hide();
            }
            imeController.handleCallback(5102, Integer.valueOf(0), Integer.valueOf(0));
        }
        handleEditorExtras(info);
    }

    /**
     * Reads the int extra "extra_type", which is 0 when missing. A value of 1000 opens toolboard 5
     * and is overwritten with -1 so the same bundle does not reopen it. A value of 2000 posts an
     * EditorExtraEvent on the bus, and any other value is ignored.
     */
    private void handleEditorExtras(EditorInfo info) {
        if (info != null && info.extras != null) {
            int extraType = info.extras.getInt("extra_type");
            if (extraType != 1000) {
                if (extraType == 2000) {
                    EventBus.getDefault().post(new EditorExtraEvent());
                }
            } else {
                skinContext.getAnimator().getToolbar().getToolboardManager().switchBoard(5);
                info.extras.putInt("extra_type", -1);
            }
        }
    }

    public CandidateInputController getCandidateController() {
        return candidateController;
    }

    public SkinComponents getComponents() {
        return skinContext;
    }

    /**
     * Feeds the service a configuration that reports a QWERTY keyboard (keyboard 2) as attached
     * while keeping the last orientation, as if the system had sent it.
     */
    public void simulateHardKeyboard() {
        Configuration configuration = new Configuration();
        configuration.hardKeyboardHidden = 1;
        configuration.keyboard = 2;
        configuration.orientation = lastConfig.orientation;
        inputService.onConfigurationChanged(configuration);
    }

    /**
     * Flips between soft and hard keyboard mode according to the animator's current state. It
     * sends the service a configuration with hardKeyboardHidden 1 to attach or 2 to detach, then
     * finishes the input view. Leaving hard mode also closes the toolboard.
     */
    public void toggleHardKeyboard() {
        Configuration configuration = new Configuration();
        if (!skinContext.getAnimator().isHardKeyboardMode()) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b857");
            configuration.hardKeyboardHidden = 1;
            configuration.keyboard = 2;
            configuration.orientation = lastConfig.orientation;
            inputService.onConfigurationChanged(configuration);
            inputService.onFinishInputView(true);
        } else {
            configuration.hardKeyboardHidden = 2;
            configuration.orientation = lastConfig.orientation;
            inputService.onConfigurationChanged(configuration);
            inputService.onFinishInputView(true);
            candidateController.getToolbar().closeToolboard();
        }
    }

    /**
     * Wraps the key code and event into the GestureState fields and sends callback 1015. It
     * returns true when the controller's result is non-zero, which tells the service the key was
     * consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GestureState keyInfo = new GestureState();
        keyInfo.pressIndex = keyCode;
        keyInfo.pressLock = event;
        return imeController.handleCallback(1015, keyInfo, Boolean.valueOf(true)) != 0;
    }

    /**
     * Forwards a bare left or right Shift release (key codes 59 and 60) only in hard keyboard mode
     * and only while the engine context's state id is 1. It always returns false, so the event
     * still goes to default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if ((keyCode == 59 || keyCode == 60) && !event.isShiftPressed() && !event.isAltPressed()
                && !event.isCtrlPressed() && skinContext.getAnimator().isHardKeyboardMode()) {
            ImEngineManager engineManager = this.engineManager;
            if (engineManager != null && engineManager.getSession().getContext().GetInfoContext().mStateId == 1) {
                this.engineManager.getSession().getTimestamp();
                GestureState keyInfo = new GestureState();
                keyInfo.pressIndex = keyCode;
                keyInfo.pressLock = event;
                imeController.handleCallback(1015, keyInfo, Boolean.valueOf(true));
            }
        }
        return false;
    }

    /**
     * Releases owned managers and drops references, so methods that dereference these fields
     * without checks must not be called afterwards. Receiver unregistration is wrapped because
     * unregisterReceiver throws when a receiver was never registered, as happens if
     * registerReceivers did not run. The bus subscription is removed last.
     */
    public void release() {
        KeyboardManager keyboardManager = this.keyboardManager;
        if (keyboardManager != null) {
            keyboardManager.release();
            this.keyboardManager = null;
        }
        KeyMapping mapping = keyMapping;
        if (mapping != null) {
            mapping.release();
            keyMapping = null;
        }
        if (defaultSkin != null) {
            defaultSkin = null;
        }
        ControlSlots controlSlots = this.controlSlots;
        if (controlSlots != null) {
            controlSlots.clearListeners();
            this.controlSlots = null;
        }
        if (settingStore != null) {
            settingStore = null;
        }
        if (symbolProcessor != null) {
            symbolProcessor = null;
        }
        if (boardSwitches != null) {
            boardSwitches = null;
        }
        if (engineManager != null) {
            engineManager = null;
        }
        SkinPanelBase skinPanel = this.skinPanel;
        if (skinPanel != null) {
            skinPanel.releaseLayout();
            this.skinPanel = null;
        }
        SymbolProcessor processor = symbolProcessor;
        if (processor != null) {
            processor.terminateSymbols();
            symbolProcessor = null;
        }
        if (imeController != null) {
            imeController = null;
        }
        if (inputController != null) {
            inputController = null;
        }
        CandidateCacheManager keyLayoutManager = this.keyLayoutManager;
        if (keyLayoutManager != null) {
            keyLayoutManager.release();
            this.keyLayoutManager = null;
        }
        ComposeProvider auxManager = auxViewManager;
        if (auxManager != null) {
            auxManager.release();
            auxViewManager = null;
        }
        if (eventHub != null) {
            eventHub = null;
        }
        List list = pendingList;
        if (list != null) {
            list.clear();
            pendingList = null;
        }
        if (skinWrapper != null) {
            skinWrapper = null;
        }
        CustomDataList styleManager = skinStyleManager;
        if (styleManager != null) {
            styleManager.release();
            skinStyleManager = null;
        }
        com.tencent.qqpinyin.skin.impl.SkinManager resourceManager = skinResourceManager;
        if (resourceManager != null) {
            resourceManager.release();
            skinResourceManager = null;
        }
        ExpressionInputController expressionManager = this.expressionManager;
        if (expressionManager != null) {
            expressionManager.destroy();
            this.expressionManager = null;
        }
        // The font cache is cleared and the font manager released further down; the skin registry
        // is dropped only after the voice manager has been released through it.
        if (FontManager.getInstance() != null) {
            FontManager.getInstance().clearCache();
        }
        EasterManager.getInstance().clearCache();
        com.tencent.qqpinyin.easter2.EasterManager.getInstance().stopAnimations();
        FontManager.getInstance().release();
        VoiceInputManager.create(skinContext).release();
        if (skinContext != null) {
            skinContext = null;
        }
        AccessibilityFeedbackManager accessibilityHelper = this.accessibilityHelper;
        if (accessibilityHelper != null) {
            accessibilityHelper.releaseProviders();
            this.accessibilityHelper = null;
        }
        ToolboardManager.clearBoardCache();
        try {
            inputService.unregisterReceiver(configReceiver);
            inputService.unregisterReceiver(settingReceiver);
        } catch (Exception e) {}
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads settings from storage first, because the broadcast comes from another process. A
     * stored skin id other than -1 is applied once, then reset, and it forces a full reload even
     * when the broadcast's backgroundChanged extra was false.
     */
    public void onConfigBroadcast(boolean needRestart, boolean backgroundChanged) {
        settings.reloadConfig();
        long pendingSkinId = settings.getSwitchSkinId();
        if (pendingSkinId != -1L) {
            boolean night = settings.isSwitchSkinParam1();
            SkinManager.getInstance().setCurrentSkin(night, pendingSkinId);
            settings.resetSwitchSkinId();
            backgroundChanged = true;
        }
        reloadSkin(backgroundChanged, true);
    }

    /**
     * Runs on the main thread through the event bus. The event timestamp is used as the skin id,
     * with -1 meaning no switch, and a switch forces a full reload. Callback 5050 is sent to the
     * message handler afterwards in either case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchSkin(TimedEvent event) {
        settings.reloadConfig();
        boolean changed;
        if (event.getTimestamp() != -1L) {
            SkinManager.getInstance().setCurrentSkin(event.isFlagged(), event.getTimestamp());
            changed = true;
        } else {
            changed = false;
        }
        reloadSkin(changed, true);
        skinContext.getMessageHandler().handleCallback(5050, 0, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingsChange(FlagsEvent event) {
        // These branches are exclusive, and a pending change takes precedence.
        if (event.isPending()) {
            // Only the handwriting mode is refreshed here, with no reload.
            CandidateInputController controller = candidateController;
            if (controller != null) {
                controller.refreshHandwriteMode();
            }
        } else if (event.isHandled()) {
            reloadSkin(true, true);
        } else if (event.isInitial()) {
            refreshViews();
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Closes the controller's session and clears the control slot listeners. A
     * NullPointerException from either call, such as after release, is logged rather than thrown.
     */
    public void resetInput() {
        try {
            if (imeController != null) {
                imeController.closeSession();
                controlSlots.clearListeners();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the skin only when forced or when the stored skin change time or height level
     * differ from the snapshot; otherwise it rescales only if asked. A rebuild releases and
     * reinitialises the managers, loads the skin with the same first-skin fallback as loadSkin,
     * and picks a keyboard for the current editor. refreshViews runs in every case.
     */
    public void reloadSkin(boolean force, boolean rescale) {
        if (lastSettingsTime == settings.getSkinChangeTime() && lastHeightLevel == settings.getKeyboardHeightLevel()
                && !force) {
            if (rescale) {
                updateScale();
            }
        } else {
            lastSettingsTime = settings.getSkinChangeTime();
            lastHeightLevel = settings.getKeyboardHeightLevel();
            // Managers are released in one order and reinitialised in a matching order before
            // loadCurrentSkin, which needs them initialised.
            skinResourceManager.release();
            keyboardManager.release();
            keyLayoutManager.release();
            auxViewManager.release();
            skinStyleManager.release();
            ToolbarItemView.resetIconSize();
            skinResourceManager.initialize(skinContext, inputService);
            keyboardManager.init(skinContext);
            keyLayoutManager.refresh();
            skinStyleManager.createList();
            candidateController.resetCandidateViews();
            if (!FloatingKeyboardController.isFloatingActive()) {
                // The client layout is reapplied only for a docked keyboard.
                clientAdapter.applyLayout();
            }
            try {
                loadCurrentSkin();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    resetToFirstSkin();
                    skinResourceManager.initialize(skinContext, inputService);
                    // Re-read after the fallback switches skins, so the next comparison uses the
                    // current stored value.
                    lastSettingsTime = settings.getSkinChangeTime();
                    loadCurrentSkin();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            SkinPanelState.refreshSkinFlags();
            NightModeFilter.resetColorFilter();
            SkinManager.getInstance().refreshSkinConfig(skinContext);
            if (currentSkinInfo != null) {
                com.tencent.qqpinyin.easter2.EasterManager.getInstance().updateEnabled(currentSkinInfo);
                applyCustomTheme();
            }
            try {
                candidateController.getToolbar().refreshToolbar(true);
                candidateController.setPageIndex(1048576);
            } catch (Exception e) {
                e.printStackTrace();
            }
            auxViewManager.initialize();
            FontManager.getInstance().reloadFonts();
            balloonController.reload(skinContext);
            balloonPopup.loadSkinTips();
            updateScale();
            ImeController controller = imeController;
            int inputClass = 0;
            // Callback 32 is sent before the keyboard for the current editor is chosen.
            controller.handleCallback(32, Integer.valueOf(0), Integer.valueOf(0));
            KeyLayoutSize layoutSize = KeyLayoutSize.fromSettings(settings);
            int defaultType = layoutSize.getPrimary();
            int defaultMode = layoutSize.getSecondary();
            EditorInfo info = editorInfo;
            int variation;
            if (info != null) {
                inputClass = info.inputType & 0xf;
                variation = editorInfo.inputType & 0xff0;
            } else {
                variation = 0;
            }
            int keyboardType = 14;
            int keyboardMode = 2;
            // Same mapping as onStartInputView, without its special cases: text with URI, email,
            // password or visible-password variations gets type 14 mode 2, numeric classes get 12
            // mode 1, and anything else, including no editor, gets the default keyboard.
            switch (inputClass) {
                case 1:
                    if (variation != 16 && variation != 32 && variation != 128 && variation != 144) {
                        keyboardMode = defaultMode;
                        keyboardType = defaultType;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    keyboardType = 12;
                    keyboardMode = 1;
                    break;
                default:
                    keyboardMode = defaultMode;
                    keyboardType = defaultType;
                    break;
            }
            imeController.handleCallback(1011, Integer.valueOf(keyboardType),
                    Integer.valueOf(inputController.getOrientationMode() | keyboardMode));
            BrushManager.needsReload = true;
        }
        refreshViews();
    }

    /**
     * Every step is null-checked, so this is callable after a partial release. Compared with
     * refreshKeyboardViews it also refreshes the handwriting mode and engine options.
     */
    public void refreshViews() {
        CandidateInputController controller = candidateController;
        if (controller != null) {
            controller.refreshHandwriteMode();
        }
        ImEngineManager engineManager = this.engineManager;
        if (engineManager != null) {
            engineManager.applyOptions();
        }
        KeyboardManager keyboardManager = this.keyboardManager;
        if (keyboardManager != null) {
            keyboardManager.reload();
        }
        ImeController ime = imeController;
        if (ime != null) {
            ime.clearTipView();
        }
        SoundEffectManager soundManager = soundEffectManager;
        if (soundManager != null) {
            soundManager.reload();
        }
        BalloonController balloon = balloonController;
        if (balloon != null) {
            balloon.updateBalloon();
        }
    }

    /**
     * Used by initViews; it skips the handwriting mode and engine options that refreshViews also
     * updates.
     */
    private void refreshKeyboardViews() {
        KeyboardManager keyboardManager = this.keyboardManager;
        if (keyboardManager != null) {
            keyboardManager.reload();
        }
        ImeController ime = imeController;
        if (ime != null) {
            ime.clearTipView();
        }
        SoundEffectManager soundManager = soundEffectManager;
        if (soundManager != null) {
            soundManager.reload();
        }
        BalloonController balloon = balloonController;
        if (balloon != null) {
            balloon.updateBalloon();
        }
    }

    /**
     * Returns 2 for a null editor. It returns 10 for numeric, phone and date fields, and for text
     * fields with URI, email, postal address, password or visible-password variations. Every other
     * field gets the last hard input method from settings.
     */
    public int getKeyboardTypeFor(EditorInfo info) {
        if (info == null) {
            return 2;
        }
        int lastType = settings.getLastHardInputMethod();
        int inputClass = 0;
        int variation;
        if (info != null) {
            inputClass = info.inputType & 0xf;
            variation = info.inputType & 0xff0;
        } else {
            variation = 0;
        }
        int type = 10;
        switch (inputClass) {
            case 1:
                if (variation != 16 && variation != 32 && variation != 112 && variation != 128 && variation != 144) {
                    break;
                }
                return type;
            case 2:
            case 3:
            case 4:
                return type;
            default:
                break;
        }
        type = lastType;
        return type;
    }

    /**
     * Marks input active and runs the daily checks before resuming the candidate client. The
     * client resume and quick phrase guide need candidateController to exist.
     */
    public void onInputViewShown() {
        inputActive = true;
        runDailyTasks();
        if (candidateController != null) {
            skinContext.getCandidateClient().onResume();
            QuickPhraseManager.getInstance().showGuide(candidateController);
        }
        clipboardController.tryShow();
        MagicVoicePanelManager.scheduleShow(skinContext);
        VoiceManager.getInstance().loadKeywords();
        ToolBarAdManager.getInstance(inputService).onStart();
    }

    /**
     * Mirrors onInputViewShown. It clears the active flag, dismisses panels and pending clipboard
     * hints, stops the toolbar ad, cancels any running skin animation, syncs word statistics and
     * clears the expression bitmap cache.
     */
    public void onInputViewHidden() {
        inputActive = false;
        candidateController.dismissToolPanels();
        clipboardController.cancelPending();
        ToolBarAdManager.getInstance(inputService).onStop();
        BoardStateManager.getInstance().setShowing(false);
        AnimEngine anim = SkinManager.getInstance().getCurrentSkinEngine().getAnimEngine();
        if (anim != null) {
            anim.cancel();
        }
        VoiceManager.getInstance().removeActionBar();
        WordStatistics.getInstance().sync(QQPYInputMethodApplication.getApplictionContext());
        ExpressionBitmapCache.getInstance().clearCache();
    }

    /**
     * The handler is made with the no-argument constructor, so it binds to the calling thread's
     * looper and this must run on a looper thread. A result with what 0, option 111 and
     * showrecommend 0 makes the task create its flag file.
     */
    private void fetchRecommendations() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    Bundle data = (Bundle) message.obj;
                    if (data.getInt("option") == 111 && data.getInt("showrecommend") == 0) {
                        ImeSkinController.this.usefulExpressionTask.createRecFlagFile();
                    }
                }
            }
        };
        usefulExpressionTask = new UsefulExpressionTask(inputService, handler);
        TaskExecutor.submit(usefulExpressionTask.requestRecommendSync());
    }

    /**
     * Requires a network connection. The alive report runs next, and everything after it also
     * needs the privacy agreement. The update check runs every getUpdateFreq days while connected,
     * and the large batch runs at most once per 24 hours (86,400,000 ms); otherwise only
     * never-fetched word-cloud and gif data are requested.
     */
    private void runDailyTasks() {
        if (!NetworkUtils.isNetworkAvailable(inputService)) {
            return;
        }
        reportActive();
        if (!PrivacyStateUtils.isPrivacyAgreed(inputService)) {
            return;
        }
        long checkDays = SettingsManager.getInstance().getUpdateFreq();
        if (checkDays > 0L && ReportParamBuilder.getInstance(inputService).isConnected()) {
            long currentTimeMillis = System.currentTimeMillis();
            // The interval is days times 86,400,000 ms, so 3 days is 259,200,000 ms. The time is
            // saved before the request, so a failed check waits a full interval before retrying.
            if (currentTimeMillis - SettingsManager.getInstance().getLastUpdateTime() > checkDays * 86400000L) {
                SettingsManager.getInstance().setLastUpdateTime(currentTimeMillis);
                SettingsManager.getInstance().hasPendingWrites(16);
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        // A result with what 2 carries JSON with NewVer, DownloadUrl and Desp. A
                        // missing key leaves the later values null and no prompt is shown. The
                        // prompt is also skipped when the stored reminder count for that version
                        // is below 1.
                        if (message.what == 2) {
                            String result = message.getData().getString("result");
                            String downloadUrl = null;
                            String newVersion = null;
                            String description = null;
                            try {
                                JSONObject object = new JSONObject(result);
                                newVersion = object.getString("NewVer");
                                downloadUrl = object.getString("DownloadUrl");
                                description = object.getString("Desp");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (downloadUrl != null && newVersion != null) {
                                final Intent intent = new Intent(ImeSkinController.this.inputService,
                                        SettingsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("request", "update");
                                bundle.putString("DownloadUrl", downloadUrl);
                                bundle.putString("NewVer", newVersion);
                                bundle.putString("Desp", description);
                                intent.putExtras(bundle);
                                final int remindCount = SettingsManager.getInstance().getVersionNotifyTimes(newVersion);
                                if (remindCount < 1) {
                                    return;
                                }
                                if (ImeSkinController.this.skinContext != null
                                        && ImeSkinController.this.skinContext.getAnimator() != null
                                        && ImeSkinController.this.skinContext.getAnimator().getInputView() != null) {
                                    final String updateMessage = description;
                                    final String version = newVersion;
                                    // The dialog is posted to the input view, because it is
                                    // attached to that view's window token and must be created on
                                    // its thread.
                                    ImeSkinController.this.skinContext.getAnimator().getInputView()
                                            .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String title = ImeSkinController.this.inputService.getResources()
                                                    .getString(com.tencent.qqpinyin.R.string.notification_expand_title);
                                            ImeSkinController.this.showDialog(ImeSkinController.this.inputService,
                                                    title, updateMessage, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        if (dialog != null) {
                                                            dialog.dismiss();
                                                        }
                                                        ImeSkinController.this.skinContext.getService()
                                                                .hideWindow();
                                                        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which is
                                                        // required to start an activity from a service
                                                        // context.
                                                        intent.addFlags(268435456);
                                                        ImeSkinController.this.inputService.startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            // The reminder count drops once the dialog has been
                                            // requested, so a version is offered at most as many
                                            // times as its stored count.
                                            SettingsManager.getInstance().setVersionNotifyTimes(remindCount - 1, version);
                                            SettingsManager.getInstance().hasPendingWrites(16);
                                        }
                                    });
                                }
                            }
                        }
                        super.handleMessage(message);
                    }
                };
                TaskExecutor.submit(new ResultFetchTask(inputService, handler, ResultFetchTask.FLAG_ONE));
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The time is stored before the batch runs, so a failure in any step still waits another
        // day.
        if (currentTimeMillis - SettingsManager.getInstance().getLastDailyTaskTime() > 86400000L) {
            SettingsManager.getInstance().setLastDailyTaskTime(currentTimeMillis);
            SettingsManager.getInstance().hasPendingWrites(16);
            requestExpressionPackages();
            EasterManager.getInstance().scheduleRefresh();
            com.tencent.qqpinyin.easter2.EasterManager.getInstance().requestDownload();
            EasterEventManager.getInstance().fetchEvents();
            fetchRecommendations();
            GiftEventManager.getInstance().refresh((Handler) null);
            SettingsManager.getInstance().hasPendingWrites(16);
            expressionManager.refreshStickers();
            long updateTime = SettingsManager.getInstance().getUpdateRecommendExpVer();
            expressionManager.syncExpData(updateTime);
            expressionManager.loadSearchTags();
            expressionManager.refreshEmojiData(true, true);
            expressionManager.setDouTuCallback((ExpressionInputController.Callback) null);
            expressionManager.setGifEnabled(false);
            expressionManager.clearTextExp();
            IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(inputService).update();
            QuickPhraseManager.getInstance().requestShareConfig();
            VoiceDownloadManager.getInstance(inputService, skinContext).registerCallback();
            SyncDataIntentService.start(inputService);
            SettingsManager.getInstance().setLastSyncDictTime(0L);
            SettingsManager.getInstance().setSyncFailCount(0);
            AdDataStore.getInstance(inputService).refresh();
            BubbleManager.getInstance().refreshAsync();
            UnreadMessageManager.getInstance().refresh();
            SkinUpdateHelper.checkUpdate(inputService);
            MagicVoicePanelManager.getInstance().refreshPackageData(false);
            if (!VoiceSharedPrefs.getInstance(skinContext.getContext()).isMagicVoiceReady()) {
                VoiceSharedPrefs.getInstance(skinContext.getContext()).setMagicVoiceVersion(-1);
                MagicVoicePanelManager.getInstance().refreshVoiceData();
            }
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInstance(ImeSkinController.this.inputService).requestUpdateSogouData();
                }
            });
        } else {
            long tagUpdateTime = SettingsManager.getInstance().getWordCloudTempVer();
            long tagVersion = SettingsManager.getInstance().getWordCloudFontVer();
            // Outside the daily batch, word-cloud data and gif categories are requested only if they were never
            // fetched, which is shown by a zero time or version.
            if (tagUpdateTime == 0L || tagVersion == 0L) {
                expressionManager.setDouTuCallback((ExpressionInputController.Callback) null);
            }
            if (SettingsManager.getInstance().getExpVersion() == 0L) {
                expressionManager.setGifEnabled(false);
            }
        }
    }

    /**
     * Sends the alive report at most once per 24 hours. The timestamp is written only after the
     * async report is started.
     */
    private void reportActive() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - SettingsManager.getInstance().getLastActiveReportTime() > 86400000L) {
            ReportManager.getInstance(QQPYInputMethodApplication.getApplictionContext()).reportAliveAsync();
            SettingsManager.getInstance().setLastActiveReportTime(currentTimeMillis);
            SettingsManager.getInstance().hasPendingWrites(16);
        }
    }

    private void requestExpressionPackages() {
        try {
            if (expressionManager != null) {
                expressionManager.loadThirdExpData(true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the expression controller was never created or has been released.
     */
    public void refreshHotExpressions() {
        ExpressionInputController expressionManager = this.expressionManager;
        if (expressionManager != null) {
            expressionManager.refreshSpecial();
            this.expressionManager.placeholderInstance();
        }
    }

    /**
     * Refreshes hot expressions at most once per 24 hours, storing the time first.
     */
    public void checkHotExpressions() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - SettingsManager.getInstance().getLastHotExpressionTime() > 86400000L) {
            SettingsManager.getInstance().setLastHotExpressionTime(currentTimeMillis);
            SettingsManager.getInstance().hasPendingWrites(16);
            refreshHotExpressions();
        }
    }

    /**
     * Passes the state to the controller's backspace handling and does nothing after release.
     */
    public void updateState(int state) {
        ImeController controller = imeController;
        if (controller != null) {
            controller.handleBackspace(state);
        }
    }

    /**
     * Cancels an active expression search, dismisses popups and tips, and clears unfinished
     * handwriting when keyboard handwriting is on. The floating popups are reset only when a
     * floating controller exists. It ends by sending callback 5032 with no editor and marking the
     * keyboard hidden.
     */
    public void onFinishInput() {
        if (candidateController.isExpSearchActive()) {
            candidateController.cancelExpSearch();
        }
        candidateController.dismissPopup();
        if (floatingController != null) {
            FloatingKeyboardController.dismissAlphaPopup();
            FloatingKeyboardController.dismissPopup();
            FloatingKeyboardController.reset();
        }
        if (SettingsManager.getInstance().isKeyboardHandwriting()) {
            HandwriteTouchView handwriteView = candidateController.getHandwriteView();
            if (handwriteView != null && handwriteView.getHWState() != HWView.HWState.HW_IDLE) {
                handwriteView.clearWriting();
            }
        }
        KeyboardResizer.dismissPopup();
        com.tencent.qqpinyin.tip.InputController.getInstance(skinContext).dismissAllTips();
        ImeController controller = imeController;
        if (controller != null) {
            controller.handleCallback(5032, Boolean.valueOf(false), null);
            imeController.setKeyboardVisible(false);
        }
    }

    /**
     * Logs the event, then sends the text with callback 1048.
     */
    public void commitText(String text) {
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b513");
        imeController.handleCallback(1048, text, Integer.valueOf(0));
    }

    /**
     * While the keyboard is shown or voice input is recording, the clipboard controller is reset
     * before the new text is set.
     */
    public void showClipboard(String text, boolean fromUser) {
        if (candidateController.isKeyboardShown() || VoiceInputManager.create(skinContext).isRecording()) {
            clipboardController.reset();
        }
        clipboardController.setText(text, fromUser);
    }

    /**
     * Returns without showing anything once skinContext is null after release. The dialog is
     * attached to the input view's window token with type 1003, TYPE_APPLICATION_ATTACHED_DIALOG,
     * because an input method has no activity window to own it.
     */
    private void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        if (skinContext == null) {
            return;
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                com.tencent.qqpinyin.R.style.ExpTagAlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(com.tencent.qqpinyin.R.string.ok, listener);
        builder.setNegativeButton(com.tencent.qqpinyin.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        try {
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setFeatureDrawableAlpha(0, 127);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.token = skinContext.getAnimator().getInputView().getWindowToken();
            attributes.type = 1003;
            attributes.dimAmount = 0.5F;
            // Gravity 17 centres the dialog. Flag 2 is FLAG_DIM_BEHIND, using the 0.5 dim amount,
            // and 131072 is FLAG_ALT_FOCUSABLE_IM. Any failure while showing is logged and the
            // dialog is dropped.
            attributes.gravity = 17;
            window.setAttributes(attributes);
            window.addFlags(2);
            window.addFlags(131072);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRectChanged(SkinControl control, FloatRect rect) {}

    /**
     * Runs initModules for the first message it receives on the looper it is given, which
     * startBackgroundInit supplies from a new handler thread.
     */
    private class InitHandler extends Handler {
        public InitHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            ImeSkinController.this.initModules();
            super.handleMessage(message);
        }
    }
}

/*
 * Holds the skin's components in one object that SkinComponents callers read through getters.
 * Components arrive through register, which tests an object against every slot type and fills each
 * slot it matches, or through typed setters that store the value as given. register has no else
 * branches, so one object that implements several interfaces fills several slots. A later object
 * of the same type replaces an earlier one. The style map is the only state created here; every
 * other slot holds whatever reference it was last given.
 */
package com.tencent.qqpinyin.skin.platform;

import android.content.Context;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.accessibility.AccessibilityFeedbackManager;
import com.tencent.qqpinyin.client.KeyboardResizer;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon;
import com.tencent.qqpinyin.client.balloon.InputModeBalloon;
import com.tencent.qqpinyin.client.balloon.BalloonHintPopup;
import com.tencent.qqpinyin.clipboard.ClipShowController;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.BalloonHost;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.ComponentRegistry;
import com.tencent.qqpinyin.skin.interfaces.EventDispatcher;
import com.tencent.qqpinyin.skin.interfaces.Flagged;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.Marked;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.PreferenceStore;
import com.tencent.qqpinyin.skin.interfaces.ResourceLookup;
import com.tencent.qqpinyin.skin.interfaces.ResourceProvider;
import com.tencent.qqpinyin.skin.interfaces.Selectable;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.interfaces.Styled;
import com.tencent.qqpinyin.skin.interfaces.Tagged;

import java.util.HashMap;

/**
 * Plain holder for the skin components. Apart from controlStyles, every getter returns null until
 * its setter or register has run.
 */
public class DefaultSkinComponents implements SkinComponents {
    /**
     * Public and also returned as is by getControlStyles, so all callers share this one map. The
     * class never replaces it after the constructor.
     */
    public HashMap<IQSCtrl, FloatRect> controlStyles;

    private Context context;
    private QQPYInputMethodService service;
    private BalloonHost candidateView;
    private ComponentRegistry componentRegistry;
    private IQSCanvas canvas;

    private ControlProvider keyboardState;
    private ImeSessionHolder viewConfig;
    private InputController inputController;
    private IQSSetting setting;
    private PanelManager themeLoader;
    private InputViewHost animator;
    private ControlCallback messageHandler;
    private SkinPanelHost skinInfo;
    private Flagged eventListener;
    private EventDispatcher skinResources;
    private Marked skinDataSource;
    private Tagged keyTouchHelper;
    private Selectable skinHelper;
    private ResourceLookup skinLayout;
    private Styled skinStateListener;
    private SoundEffectManager inputClient;
    private ResourceProvider skinConfig;
    private PreferenceStore skinDrawer;
    private AccessibilityFeedbackManager accessibilityHelper;
    private FloatingKeyboardController candidateClient;
    /**
     * Holds the KeyboardResizer. getClientAdapter returns this field, while getClipboard returns
     * clipboardManager.
     */
    private KeyboardResizer clipboard;
    private ExpressionInputController expressionPanel;
    private InputModeBalloon balloonManager;
    private CloudCandManager cloudCandidates;
    private EmojiMultiplierBalloon balloonDisplay;
    private BalloonHintPopup balloonOverlay;
    private ClipShowController clipboardManager;
    private SkinMetrics skinMetrics;

    /**
     * The map exists from construction, so getControlStyles never returns null.
     */
    public DefaultSkinComponents() {
        this.controlStyles = new HashMap<>();
    }

    /**
     * Files a component under each part whose type it has. ImeSkinController registers every
     * part it builds here; a null component is skipped.
     */
    public void register(Object component) {
        // Each check is independent of the others and tests a different slot type, so their order
        // does not change the outcome. A service object that is also a Context fills service here
        // and context in the next check.
        if (component instanceof QQPYInputMethodService) {
            this.service = (QQPYInputMethodService) component;
        }
        if (component instanceof Context) {
            this.context = (Context) component;
        }
        if (component instanceof BalloonHost) {
            this.candidateView = (BalloonHost) component;
        }
        // One call can fill several slots: an object that implements both ComponentRegistry and
        // IQSCanvas fills componentRegistry and canvas.
        if (component instanceof ComponentRegistry) {
            this.componentRegistry = (ComponentRegistry) component;
        }
        if (component instanceof IQSCanvas) {
            this.canvas = (IQSCanvas) component;
        }
        if (component instanceof ControlProvider) {
            this.keyboardState = (ControlProvider) component;
        }
        if (component instanceof ImeSessionHolder) {
            this.viewConfig = (ImeSessionHolder) component;
        }
        // A DefaultInputController lands here. Registering a second one replaces the first in this
        // slot, but their static flags stay shared.
        if (component instanceof InputController) {
            this.inputController = (InputController) component;
        }
        if (component instanceof IQSSetting) {
            this.setting = (IQSSetting) component;
        }
        if (component instanceof PanelManager) {
            this.themeLoader = (PanelManager) component;
        }
        if (component instanceof InputViewHost) {
            this.animator = (InputViewHost) component;
        }
        if (component instanceof ControlCallback) {
            this.messageHandler = (ControlCallback) component;
        }
        if (component instanceof SkinPanelHost) {
            this.skinInfo = (SkinPanelHost) component;
        }
        if (component instanceof Flagged) {
            this.eventListener = (Flagged) component;
        }
        if (component instanceof EventDispatcher) {
            this.skinResources = (EventDispatcher) component;
        }
        if (component instanceof Marked) {
            this.skinDataSource = (Marked) component;
        }
        if (component instanceof Tagged) {
            this.keyTouchHelper = (Tagged) component;
        }
        if (component instanceof Selectable) {
            this.skinHelper = (Selectable) component;
        }
        if (component instanceof ResourceLookup) {
            this.skinLayout = (ResourceLookup) component;
        }
        if (component instanceof Styled) {
            this.skinStateListener = (Styled) component;
        }
        // Concrete client classes are matched with instanceof too, so a subclass instance fills
        // its superclass's slot.
        if (component instanceof SoundEffectManager) {
            this.inputClient = (SoundEffectManager) component;
        }
        if (component instanceof ResourceProvider) {
            this.skinConfig = (ResourceProvider) component;
        }
        if (component instanceof PreferenceStore) {
            this.skinDrawer = (PreferenceStore) component;
        }
        if (component instanceof AccessibilityFeedbackManager) {
            this.accessibilityHelper = (AccessibilityFeedbackManager) component;
        }
        if (component instanceof FloatingKeyboardController) {
            this.candidateClient = (FloatingKeyboardController) component;
        }
        if (component instanceof KeyboardResizer) {
            this.clipboard = (KeyboardResizer) component;
        }
        if (component instanceof ExpressionInputController) {
            this.expressionPanel = (ExpressionInputController) component;
        }
        if (component instanceof InputModeBalloon) {
            this.balloonManager = (InputModeBalloon) component;
        }
        if (component instanceof CloudCandManager) {
            this.cloudCandidates = (CloudCandManager) component;
        }
        if (component instanceof EmojiMultiplierBalloon) {
            this.balloonDisplay = (EmojiMultiplierBalloon) component;
        }
        if (component instanceof BalloonHintPopup) {
            this.balloonOverlay = (BalloonHintPopup) component;
        }
        if (component instanceof ClipShowController) {
            this.clipboardManager = (ClipShowController) component;
        }
        if (component instanceof SkinMetrics) {
            this.skinMetrics = (SkinMetrics) component;
        }
    }

    /**
     * Only register fills this slot; there is no setter for it.
     */
    @Override
    public QQPYInputMethodService getService() {
        return this.service;
    }

    /**
     * Setters store their argument with no type or null check, so passing null empties a slot,
     * which register cannot do.
     */
    public void setSkinHelper(Selectable skinHelper) {
        this.skinHelper = skinHelper;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public SkinPanelHost getSkinInfo() { return skinInfo; }

    @Override
    public IQSCanvas getCanvas() {
        return this.canvas;
    }

    @Override
    public ImeSessionHolder getViewConfig() {
        return this.viewConfig;
    }

    @Override
    public ControlCallback getMessageHandler() { return this.messageHandler; }

    @Override
    public InputController getInputController() {
        return this.inputController;
    }

    @Override
    public IQSSetting getSetting() {
        return this.setting;
    }

    @Override
    public PanelManager getThemeLoader() {
        return this.themeLoader;
    }

    @Override
    public InputViewHost getAnimator() {
        return this.animator;
    }

    @Override
    public EventDispatcher getSkinResources() { return this.skinResources; }

    @Override
    public ControlProvider getKeyboardState() {
        return this.keyboardState;
    }

    public void setKeyboardState(ControlProvider keyboardState) {
        this.keyboardState = keyboardState;
    }

    public void setAnimator(InputViewHost animator) {
        this.animator = animator;
    }

    public void setMessageHandler(ControlCallback messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setSkinInfo(SkinPanelHost skinInfo) {
        this.skinInfo = skinInfo;
    }

    public void setEventListener(Flagged eventListener) {
        this.eventListener = eventListener;
    }

    public void setViewConfig(ImeSessionHolder viewConfig) {
        this.viewConfig = viewConfig;
    }

    public void setThemeLoader(PanelManager themeLoader) {
        this.themeLoader = themeLoader;
    }

    public void setSkinResources(EventDispatcher skinResources) {
        this.skinResources = skinResources;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setInputController(InputController controller) {
        this.inputController = controller;
    }

    public void setSetting(IQSSetting setting) {
        this.setting = setting;
    }

    public void setCanvas(IQSCanvas canvas) {
        this.canvas = canvas;
    }

    public void setSkinDataSource(Marked skinDataSource) {
        this.skinDataSource = skinDataSource;
    }

    public void setKeyTouchHelper(Tagged keyTouchHelper) {
        this.keyTouchHelper = keyTouchHelper;
    }

    @Override
    public ResourceLookup getSkinLayout() {
        return skinLayout;
    }

    public void setSkinLayout(ResourceLookup skinLayout) {
        this.skinLayout = skinLayout;
    }

    public void setSkinStateListener(Styled skinStateListener) {
        this.skinStateListener = skinStateListener;
    }

    @Override
    public PreferenceStore getSkinDrawer() {
        return skinDrawer;
    }

    public void setSkinDrawer(PreferenceStore skinDrawer) {
        this.skinDrawer = skinDrawer;
    }

    @Override
    public BalloonHost getCandidateView() {
        return candidateView;
    }

    public void setCandidateView(BalloonHost candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public ComponentRegistry getComponentRegistry() {
        return componentRegistry;
    }

    public void setComponentRegistry(ComponentRegistry componentRegistry) {
        this.componentRegistry = componentRegistry;
    }

    public void setInputClient(SoundEffectManager inputClient) {
        this.inputClient = inputClient;
    }

    @Override
    public SoundEffectManager getInputClient() {
        return this.inputClient;
    }

    @Override
    public ResourceProvider getSkinConfig() {
        return skinConfig;
    }

    public void setSkinConfig(ResourceProvider skinConfig) {
        this.skinConfig = skinConfig;
    }

    @Override
    public HashMap<IQSCtrl, FloatRect> getControlStyles() {
        return controlStyles;
    }

    public void setAccessibilityHelper(AccessibilityFeedbackManager accessibilityHelper) {
        this.accessibilityHelper = accessibilityHelper;
    }

    @Override
    public AccessibilityFeedbackManager getAccessibilityHelper() {
        return accessibilityHelper;
    }

    public void setCandidateClient(FloatingKeyboardController candidateClient) {
        this.candidateClient = candidateClient;
    }

    @Override
    public FloatingKeyboardController getCandidateClient() {
        return this.candidateClient;
    }

    public void setClipboard(KeyboardResizer clipboard) {
        this.clipboard = clipboard;
    }

    /**
     * Returns the clipboard field, which holds the KeyboardResizer, not the ClipShowController.
     */
    @Override
    public KeyboardResizer getClientAdapter() { return clipboard; }

    public void setExpressionPanel(ExpressionInputController expressionPanel) {
        this.expressionPanel = expressionPanel;
    }

    @Override
    public ExpressionInputController getExpressionPanel() {
        return this.expressionPanel;
    }

    @Override
    public InputModeBalloon getBalloonManager() {
        return balloonManager;
    }

    public void setBalloonManager(InputModeBalloon balloonManager) {
        this.balloonManager = balloonManager;
    }

    @Override
    public CloudCandManager getCloudCandidates() {
        return cloudCandidates;
    }

    public void setCloudCandidates(CloudCandManager cloudCandidates) {
        this.cloudCandidates = cloudCandidates;
    }

    @Override
    public EmojiMultiplierBalloon getBalloonDisplay() {
        return balloonDisplay;
    }

    @Override
    public void setBalloonDisplay(EmojiMultiplierBalloon balloonDisplay) {
        this.balloonDisplay = balloonDisplay;
    }

    @Override
    public void setBalloonOverlay(BalloonHintPopup balloonOverlay) {
        this.balloonOverlay = balloonOverlay;
    }

    @Override
    public BalloonHintPopup getBalloonOverlay() {
        return balloonOverlay;
    }

    public void setClipboardManager(ClipShowController clipboardManager) {
        this.clipboardManager = clipboardManager;
    }

    /**
     * Returns clipboardManager, the ClipShowController, not the field named clipboard.
     */
    @Override
    public ClipShowController getClipboard() {
        return clipboardManager;
    }

    @Override
    public SkinMetrics getSkinMetrics() {
        return skinMetrics;
    }

    public void setSkinMetrics(SkinMetrics skinMetrics) {
        this.skinMetrics = skinMetrics;
    }

}

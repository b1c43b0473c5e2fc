/*
 * Acts as the skin host's shared registry. Each collaborator is stored by a setter and handed out
 * by an interface getter, with no defaults and no synchronization, so a getter returns null until
 * its setter has run. Getter and setter names often differ from the field they share, and two
 * setters are overloaded by parameter type, so check which field a pair really touches before
 * rewiring either. The ctrl-to-rect map is the only field with an initial value, and it is handed
 * out by reference.
 */
package com.tencent.qqpinyin.skin.platform;

import android.content.Context;

import com.tencent.qqpinyin.accessibility.AccessibilityFeedback;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.KeyboardResizer;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.client.balloon.BalloonPanel;
import com.tencent.qqpinyin.client.balloon.EmojiCountPopup;
import com.tencent.qqpinyin.client.balloon.BalloonWindow;
import com.tencent.qqpinyin.clipboard.ClipShowController;
import com.tencent.qqpinyin.expression.SkinHostExpressionManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CandExpPanel;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.skin.interfaces.BalloonManager;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.CandidateList;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.EventDispatcher;
import com.tencent.qqpinyin.skin.interfaces.EventSink;
import com.tencent.qqpinyin.skin.interfaces.HostCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting;
import com.tencent.qqpinyin.skin.interfaces.InputContext;
import com.tencent.qqpinyin.skin.interfaces.InputSink;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.PendingState;
import com.tencent.qqpinyin.skin.interfaces.PlatformHelper;
import com.tencent.qqpinyin.skin.interfaces.PopupController;
import com.tencent.qqpinyin.skin.interfaces.ResourceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;
import com.tencent.qqpinyin.skin.interfaces.SkinResources;

import java.util.HashMap;

public final class SkinPlatformContext implements SkinHost {
    private Context context;
    private CandidateCache drawableCache;
    private IQSCanvas canvas;
    private InputContext keyboardLayout;
    private CtrlListener ctrlProvider;
    private Composer inputBridge;
    private IQSSetting settings;
    private InputSink panelHost;
    private PopupController skinTheme;
    private EventDispatcher viewController;
    private SkinLayout candidateWindow;
    private SoundManager inputState;
    private ResourceManager layoutSource;
    /**
     * Public, and getCtrlBrushMap returns this same HashMap, so entries added by any holder are
     * seen by all. HashMap itself is unsynchronized.
     */
    public HashMap<IQSCtrl, FloatRect> ctrlViewMap = new HashMap<>();
    private SkinResources softKeyboard;
    private PlatformHelper platformHelper;
    private FloatingKeyboardController clientOptions;
    private KeyboardResizer clipboardManager;
    private ClipShowController clipboardManagerRef;
    private PendingState pendingState;
    private AccountManager displayState;
    private BalloonManager keyboardHost;
    private EmojiCountPopup balloonPanel;
    private CandidateList sessionInfo;
    private BalloonWindow balloonWindow;
    private EventSink eventSink;
    private AccessibilityFeedback accessibilityHelper;
    private KeyMapper keyMapper;
    private SkinHostExpressionManager expressionProvider;
    private CandExpPanel cloudCandidates;
    private BalloonPanel balloonHost;
    private HostCallback hostCallback;

    public final void setHostCallback(HostCallback hostCallback) {
        this.hostCallback = hostCallback;
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    /**
     * Returns the CandidateCache stored by setDrawableCache.
     */
    @Override
    public final CandidateCache getCandidateManager() {
        return this.drawableCache;
    }

    @Override
    public final IQSCanvas getCanvas() {
        return this.canvas;
    }

    /**
     * Returns the InputContext stored by setKeyboardLayout, not the object getKeyboardLayout
     * returns.
     */
    @Override
    public final InputContext getInputEngine() {
        return this.keyboardLayout;
    }

    /**
     * Returns the CtrlListener stored by setCtrlProvider.
     */
    @Override
    public final CtrlListener getEventHandler() {
        return this.ctrlProvider;
    }

    /**
     * Returns the Composer stored by setInputBridge.
     */
    @Override
    public final Composer getRenderContext() {
        return this.inputBridge;
    }

    @Override
    public final IQSSetting getSettings() {
        return this.settings;
    }

    /**
     * Returns the InputSink stored by setPanelHost.
     */
    @Override
    public final InputSink getLayoutManager() {
        return this.panelHost;
    }

    /**
     * Returns the PopupController stored by setSkinTheme.
     */
    @Override
    public final PopupController getViewManager() {
        return this.skinTheme;
    }

    /**
     * Returns the EventDispatcher stored by the EventDispatcher overload of setInputState.
     */
    @Override
    public final EventDispatcher getSlotManager() {
        return this.viewController;
    }

    /**
     * Returns the SkinLayout stored by setCandidateWindow.
     */
    @Override
    public final SkinLayout getFontManager() {
        return this.candidateWindow;
    }

    public final void setCandidateWindow(SkinLayout candidateWindow) {
        this.candidateWindow = candidateWindow;
    }

    public final void setSkinTheme(PopupController skinTheme) {
        this.skinTheme = skinTheme;
    }

    public final void setCtrlProvider(CtrlListener ctrlProvider) {
        this.ctrlProvider = ctrlProvider;
    }

    public final void setDrawableCache(CandidateCache drawableCache) {
        this.drawableCache = drawableCache;
    }

    public final void setPlatformHelper(PlatformHelper platformHelper) {
        this.platformHelper = platformHelper;
    }

    /**
     * Overloaded with the SoundManager version below. The argument's static type picks the field,
     * so a bare null argument needs a cast to compile.
     */
    public final void setInputState(EventDispatcher viewController) {
        this.viewController = viewController;
    }

    /**
     * Sets the field getSkinManager returns, not the one getSlotManager returns.
     */
    public final void setInputState(SoundManager inputState) {
        this.inputState = inputState;
    }

    /**
     * Returns the AccountManager stored by setDisplayState.
     */
    @Override
    public final AccountManager getAccountManager() {
        return this.displayState;
    }

    public final void setDisplayState(AccountManager displayState) {
        this.displayState = displayState;
    }

    /**
     * Returns the CandidateList stored by setSessionInfo.
     */
    @Override
    public final CandidateList getTextManager() {
        return this.sessionInfo;
    }

    /**
     * Returns the ResourceManager stored by setLayoutSource.
     */
    @Override
    public final ResourceManager getResourceManager() {
        return this.layoutSource;
    }

    public final void setLayoutSource(ResourceManager layoutSource) {
        this.layoutSource = layoutSource;
    }

    public final void setPanelHost(InputSink panelHost) {
        this.panelHost = panelHost;
    }

    /**
     * Returns the BalloonManager stored by setKeyboardHost.
     */
    @Override
    public final BalloonManager getBalloonManager() {
        return this.keyboardHost;
    }

    public final void setKeyboardHost(BalloonManager keyboardHost) {
        this.keyboardHost = keyboardHost;
    }

    public final void setSessionInfo(CandidateList sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    /**
     * Returns the SoundManager stored by the SoundManager overload of setInputState.
     */
    @Override
    public final SoundManager getSkinManager() {
        return this.inputState;
    }

    /**
     * Returns the SkinResources stored by setSoftKeyboard.
     */
    @Override
    public final SkinResources getCtrlManager() {
        return this.softKeyboard;
    }

    public final void setSoftKeyboard(SkinResources softKeyboard) {
        this.softKeyboard = softKeyboard;
    }

    public final void clearPending() {
        this.pendingState = null;
    }

    @Override
    public final HashMap<IQSCtrl, FloatRect> getCtrlBrushMap() {
        return this.ctrlViewMap;
    }

    /**
     * Returns the AccessibilityFeedback stored by setClientAccess.
     */
    @Override
    public final AccessibilityFeedback getAccessibility() {
        return this.accessibilityHelper;
    }

    public final void setClientAccess(AccessibilityFeedback accessibilityHelper) {
        this.accessibilityHelper = accessibilityHelper;
    }

    /**
     * Returns the FloatingKeyboardController stored by setClientOptions.
     */
    @Override
    public final FloatingKeyboardController getCandidateDisplay() {
        return this.clientOptions;
    }

    public final void setClientOptions(FloatingKeyboardController clientOptions) {
        this.clientOptions = clientOptions;
    }

    /**
     * Returns the KeyboardResizer stored by the KeyboardResizer overload of setClipboardManager;
     * setKeyboardLayout feeds getInputEngine instead.
     */
    @Override
    public final KeyboardResizer getKeyboardLayout() {
        return this.clipboardManager;
    }

    /**
     * Overloaded by parameter type: this version feeds getClipShowController, and the
     * KeyboardResizer version feeds getKeyboardLayout.
     */
    public final void setClipboardManager(ClipShowController clipboardManagerRef) {
        this.clipboardManagerRef = clipboardManagerRef;
    }

    @Override
    public final ClipShowController getClipShowController() {
        return this.clipboardManagerRef;
    }

    public final void setClipboardManager(KeyboardResizer clipboardManager) {
        this.clipboardManager = clipboardManager;
    }

    public final void setKeyboardLayout(InputContext keyboardLayout) {
        this.keyboardLayout = keyboardLayout;
    }

    public final void setExpressionProvider(SkinHostExpressionManager expressionProvider) {
        this.expressionProvider = expressionProvider;
    }

    @Override
    public final SkinHostExpressionManager getExpressionManager() {
        return this.expressionProvider;
    }

    /**
     * Returns the BalloonPanel stored by setBalloonHost.
     */
    @Override
    public final BalloonPanel getBalloonView() {
        return this.balloonHost;
    }

    public final void setBalloonHost(BalloonPanel balloonHost) {
        this.balloonHost = balloonHost;
    }

    @Override
    public final CandExpPanel getCloudCandidates() {
        return this.cloudCandidates;
    }

    public final void setCloudCandidates(CandExpPanel cloudCandidates) {
        this.cloudCandidates = cloudCandidates;
    }

    /**
     * Returns the EmojiCountPopup stored by setBalloonListener; here both the getter and the
     * setter are declared by SkinHost.
     */
    @Override
    public final EmojiCountPopup getBalloonListener() {
        return this.balloonPanel;
    }

    @Override
    public final void setBalloonListener(EmojiCountPopup balloonPanel) {
        this.balloonPanel = balloonPanel;
    }

    /**
     * Stores the BalloonWindow that getBalloonCallback returns; both methods come from SkinHost.
     */
    @Override
    public final void setBalloonCallback(BalloonWindow balloonWindow) {
        this.balloonWindow = balloonWindow;
    }

    @Override
    public final BalloonWindow getBalloonCallback() {
        return this.balloonWindow;
    }

    public final void setEventSink(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public final void setKeyMapper(KeyMapper keyMapper) {
        this.keyMapper = keyMapper;
    }

    public final void setSettings(IQSSetting settings) {
        this.settings = settings;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setCanvas(IQSCanvas canvas) {
        this.canvas = canvas;
    }

    public final void setInputBridge(Composer inputBridge) {
        this.inputBridge = inputBridge;
    }
}

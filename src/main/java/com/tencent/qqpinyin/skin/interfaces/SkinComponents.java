/*
 * Lets any skin part reach every other part through one object: the context and service, the
 * canvas, input controller, settings, panel and resource helpers, the metrics, the registry, the
 * message handler and the client-side controllers and balloons. DefaultSkinComponents implements
 * it as a plain holder that ImeSkinController fills. Most slots can only be read through this
 * interface. The two balloon slots can also be written, so any holder of the interface can replace
 * those balloons after setup.
 */
package com.tencent.qqpinyin.skin.interfaces;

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
import com.tencent.qqpinyin.skin.platform.SkinMetrics;

import java.util.HashMap;

public interface SkinComponents {
    Context getContext();

    /**
     * The input method service the components run in; the same object as getContext.
     */
    QQPYInputMethodService getService();

    IQSCanvas getCanvas();

    SkinPanelHost getSkinInfo();

    ControlProvider getKeyboardState();

    ImeSessionHolder getViewConfig();

    InputController getInputController();

    IQSSetting getSetting();

    PanelManager getThemeLoader();

    InputViewHost getAnimator();

    ResourceProvider getSkinConfig();

    PreferenceStore getSkinDrawer();

    EventDispatcher getSkinResources();

    ResourceLookup getSkinLayout();

    SkinMetrics getSkinMetrics();

    ComponentRegistry getComponentRegistry();

    ControlCallback getMessageHandler();

    BalloonHost getCandidateView();

    /**
     * In DefaultSkinComponents this is one map created at construction and returned as is, so
     * every caller reads and writes the same instance.
     */
    HashMap<IQSCtrl, FloatRect> getControlStyles();

    SoundEffectManager getInputClient();

    AccessibilityFeedbackManager getAccessibilityHelper();

    FloatingKeyboardController getCandidateClient();

    KeyboardResizer getClientAdapter();

    ClipShowController getClipboard();

    ExpressionInputController getExpressionPanel();

    /**
     * 获取气球管理类
     */
    InputModeBalloon getBalloonManager();

    CloudCandManager getCloudCandidates();

    EmojiMultiplierBalloon getBalloonDisplay();

    void setBalloonDisplay(EmojiMultiplierBalloon balloonDisplay);

    BalloonHintPopup getBalloonOverlay();

    void setBalloonOverlay(BalloonHintPopup balloonOverlay);

}

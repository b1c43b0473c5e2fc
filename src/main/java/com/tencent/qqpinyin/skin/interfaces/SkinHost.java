/*
 * Central access point for the skin layer: each getter returns one collaborator, such as the
 * canvas, the Composer, settings, input engine, slot container, candidate cache, balloon and popup
 * controllers, and resource tables, so controls reach them all through one object. Only two
 * collaborators have setters here: the EmojiCountPopup and the BalloonWindow. The rest can only be
 * read through this contract.
 */
package com.tencent.qqpinyin.skin.interfaces;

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

import java.util.HashMap;

public interface SkinHost {

    /**
     * The matching getter, getBalloonListener, is declared further down.
     */
    public abstract void setBalloonListener(EmojiCountPopup balloonListener2);

    public abstract  FloatingKeyboardController getCandidateDisplay() ;

    public abstract IQSCanvas getCanvas();

    /**
     * Pick getters by return type, not by name: getRenderContext returns the Composer,
     * getFontManager a SkinLayout, getSlotManager an EventDispatcher, getResourceManager a
     * SkinFontProvider, getCtrlManager SkinResources, getSkinManager a SoundManager and
     * getTouchHandler a ClipShowController.
     */
    public abstract Composer getRenderContext();

    public abstract IQSSetting getSettings();

    public abstract InputContext getInputEngine();

    public abstract InputSink getLayoutManager();

    public abstract CandidateCache getCandidateManager();

    public abstract SkinLayout getFontManager();

    public abstract EventDispatcher getSlotManager();

    public abstract BalloonController getBalloonManager();

    public abstract CtrlListener getEventHandler();

    public abstract Context getContext();

    public abstract SkinFontProvider getResourceManager();

    public abstract SkinResources getCtrlManager();

    public abstract CandidateList getTextManager();

    public abstract PopupController getViewManager();

    public abstract SoundManager getSkinManager();

    public abstract AccountProvider getAccountManager();

    /**
     * Returns a HashMap from control to FloatRect; HashMap is not synchronized, so using it from
     * more than one thread needs outside locking.
     */
    public abstract HashMap<IQSCtrl,FloatRect> getCtrlBrushMap();
    public abstract EmojiCountPopup getBalloonListener();

    public abstract ClipShowController getTouchHandler();

    public abstract BalloonWindow getBalloonCallback();

    public abstract void setBalloonCallback(BalloonWindow balloonCallback);

    public abstract KeyboardResizer getKeyboardLayout();

    public abstract SkinHostExpressionManager getExpressionManager();

    public abstract BalloonPanel getBalloonView();

    public abstract CandExpPanel getCloudCandidates();

    public abstract AccessibilityFeedback getAccessibility();


}

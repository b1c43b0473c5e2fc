/*
 * Gives skin factories a shared set of helpers. Each helper wraps a StateLayout in a specific
 * control bound to the same skinHost and loads the layout into it before returning it. The
 * constructor stores the host and builds a StyleResolver from it. The three SkinSource methods are
 * left unimplemented, so every concrete subclass must supply them.
 */
package com.tencent.qqpinyin.skin.factory;

import com.tencent.qqpinyin.skin.ctrl.DualButtonItem;
import com.tencent.qqpinyin.skin.ctrl.FrameSequenceCtrl;
import com.tencent.qqpinyin.skin.ctrl.IndexedCtrl;
import com.tencent.qqpinyin.skin.ctrl.ButtonStateCtrl;
import com.tencent.qqpinyin.skin.ctrl.TouchRegionCtrl;
import com.tencent.qqpinyin.skin.ctrl.SizedCtrl;
import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.NamePair;
import com.tencent.qqpinyin.skin.data.api.SkinHeader;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.loader.StyleResolver;

public abstract class SkinControlFactory implements SkinSource {

    public SkinControlFactory(SkinComponents host) {
        this.skinHost = host;
        // skinHost is assigned first because StyleResolver is built from that field; swapping the
        // two lines would pass null.
        this.renderer = new StyleResolver(skinHost);
    }

    protected int pendingValue = Integer.MIN_VALUE;
    protected SkinComponents skinHost;
    protected StyleResolver renderer;


    /**
     * Each create method returns null for a null layout, so callers can pass optional layouts
     * straight through. Otherwise it builds the control on skinHost and calls loadLayout before
     * handing it back.
     */
    protected LayoutItem createTouchRegion(StateLayout layout) {
        if (layout == null) {
            return null;
        }
        TouchRegionCtrl separableLayout = new TouchRegionCtrl(skinHost);
        separableLayout.loadLayout(layout);
        return separableLayout;
    }

    protected LayoutItem createIndexed(StateLayout layout) {
        if (layout == null) {
            return null;
        }
        IndexedCtrl indexedCtrl = new IndexedCtrl(skinHost);
        indexedCtrl.loadLayout(layout);
        return indexedCtrl;
    }

    protected LayoutItem createFrameSequence(StateLayout layout) {
        if (layout == null) {
            return null;
        }
        FrameSequenceCtrl frameSequenceCtrl = new FrameSequenceCtrl(skinHost);
        frameSequenceCtrl.loadLayout(layout);
        return frameSequenceCtrl;
    }

    protected LayoutItem createButtonState(StateLayout layout) {
        if (layout == null) {
            return null;
        }
        ButtonStateCtrl buttonState = new ButtonStateCtrl(skinHost);
        buttonState.loadLayout(layout);
        return buttonState;
    }

    /**
     * This helper and createSized return their concrete types instead of LayoutItem, so callers
     * can use class-specific members without casting.
     */
    protected DualButtonItem createDualButton(StateLayout layout) {
        if (layout == null) {
            return null;
        }
        DualButtonItem dualButton = new DualButtonItem(skinHost);
        dualButton.loadLayout(layout);
        return dualButton;
    }

    protected SizedCtrl createSized(StateLayout layout) {
        if (layout == null) {
            return null;
        }
        SizedCtrl sizedCtrl = new SizedCtrl(skinHost);
        sizedCtrl.loadLayout(layout);
        return sizedCtrl;
    }

    /**
     * Returns null here; the same is true of isCustomSkin below.
     */
    public SkinHeader getSkinName() {
        return null;
    }

    public NamePair isCustomSkin() {
        return null;
    }

}

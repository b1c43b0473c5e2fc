/*
 * Base class for expression panel controllers. It holds the application context, the skin
 * provider, the shared SoundEffectManager and an icon typeface that is loaded on demand. It keeps
 * an integer state that subclasses read through fixed-value checks. Its lifecycle hooks have empty
 * bodies for subclasses to override. Because it extends Observable, subclasses can notify any
 * registered observers.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.thirdexp.ExpInfo;

import java.util.List;
import java.util.Observable;

public class BaseExpressionController extends Observable {

    /**
     * Public and also writable through setState; isStateTwo, isStateFive and isStateSix only
     * compare it with 2, 5 and 6.
     */
    public int state;
    protected Context context;
    protected SkinComponents skinProvider;
    protected SoundEffectManager clientConfig;
    protected List<View> views;
    protected Typeface iconTypeface;


    protected boolean loaded, visible, enabled;

    public BaseExpressionController(SkinComponents skinProvider) {
        this.context = QQPYInputMethodApplication.getApplictionContext();
        this.skinProvider = skinProvider;
        this.clientConfig = SoundEffectManager.getInstance(context);
    }

    /**
     * Reuses the "QSIcon" typeface already held by TypefaceManager and loads it from the context
     * only when that lookup returns null.
     */
    protected void loadIconTypeface() {
        iconTypeface = TypefaceManager.getTypeface("QSIcon");
        if (null == iconTypeface) {
            iconTypeface = TypefaceManager.loadTypeface("QSIcon", context);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isStateTwo() {
        return state == 2;
    }

    public boolean isStateFive() {
        return state == 5;
    }

    public boolean isStateSix() {
        return state == 6;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns null here, so callers must cope with a null view unless a subclass overrides this.
     */
    public View getView() {
        return null;
    }

    public void onModeChanged(int state) {

    }

    public void bindInfo(ExpInfo expInfo) {

    }

    public void onShow() {

    }

    /**
     * 仅供内部使用
     */
    protected void onHide() {

    }

    public void onDismiss() {

    }

    public void onRelease() {

    }
}

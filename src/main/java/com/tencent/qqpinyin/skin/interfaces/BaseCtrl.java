/*
 * Abstract control with lifecycle callbacks (create, update, state change, typed events with two
 * long parameters, destroy), readiness queries, a tag and a SkinHost environment passed in through
 * setEnvironment.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.ctrl.QSAbstractCtrl;

public abstract class BaseCtrl extends QSAbstractCtrl {
    public interface Listener {}
    public abstract void onCreate();
    public abstract void onDestroyed();
    public abstract boolean isActive();
    public abstract boolean isReady();
    public abstract void onUpdate();
    public abstract void onStateChanged(int state);
    public abstract void onEvent(String type, long param1, long param2);
    public abstract String getTag();
    public abstract void setEnvironment(SkinHost env);
}

/*
 * Declares mouse event routing: move in, move out, down and up each take coordinates, the target
 * control and an extra Object, and each returns a boolean.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import com.tencent.qqpinyin.skin.keyboard.QSMouseManager.QSMouseItem;

/**
 *
 * 鼠标事件管理
 *
 */
public interface IQSMouseManager {
    public abstract boolean onMouseMoveIn(int x, int y, QSCtrl pCtrl, Object tt);

    public abstract boolean onMouseMoveOut(int x, int y, QSCtrl pCtrl, Object tt);

    public abstract boolean onMouseDown(int x, int y, QSCtrl pCtrl, Object tt);

    public abstract boolean onMouseUp(int x, int y, QSCtrl pCtrl, Object tt);

    public abstract void clear();

    /**
     * isCtrlTouchDown and getItemInfoById are both keyed by an int type.
     */
    public abstract boolean isCtrlTouchDown(int type);

    public abstract int getMouseCount();

    public abstract QSMouseItem getItemInfoById(int type);

    public abstract void terminate();

}

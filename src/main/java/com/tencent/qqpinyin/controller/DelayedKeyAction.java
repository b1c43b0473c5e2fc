/*
 * Sends callback 5030 with its control to the listener on each trigger until cancel is called. The
 * cancelled flag is never cleared, since reset does nothing, so a cancelled instance stays silent.
 */
package com.tencent.qqpinyin.controller;

import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;

/**
 * 延迟按键动作
 */
public class DelayedKeyAction implements ActionCallback {

    private IQSCtrl ctrl;
    private boolean cancelled = false;
    private ControlCallback listener = null;

    public DelayedKeyAction(ControlCallback callback, IQSCtrl ctrl) {
        this.ctrl = ctrl;
        listener = callback;
        cancelled = false;
    }

    @Override
    public void onTrigger() {
        if (!cancelled && listener != null) {
            listener.handleCallback(5030, ctrl, 0);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void reset() {

    }

}

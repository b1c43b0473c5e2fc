/*
 * Each time it fires, sends message 5030 for its control to the sender, until onCancel is called;
 * it arms no timer of its own.
 */
package com.tencent.qqpinyin.input;

import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;

public final class ControlTrigger implements Trigger {
    private IQSCtrl control;
    private CtrlListener sender;
    private boolean cancelled = false;

    public ControlTrigger(CtrlListener sender, IQSCtrl ctrl) {
        control = ctrl;
        this.sender = sender;
        cancelled = false;
    }

    @Override
    public final void onTrigger() {
        if (!cancelled && sender != null) {
            sender.handleCtrlMessage(
                    5030
                    , control, 0);
        }
    }

    @Override
    public final void onCancel() {
        // Permanent: onReset does not clear it, so a new instance is needed to fire again.
        cancelled = true;
    }

    @Override
    public final void onReset() {
    }
}

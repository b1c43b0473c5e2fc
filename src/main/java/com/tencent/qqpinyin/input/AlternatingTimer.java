/*
 * Repeats a control message at a fixed interval by switching between two equal countdown timers,
 * both of which call back into this object's onTrigger when they finish. The first outside call
 * only arms the forward timer. Every later expiry sends message 5030 for the control to the sender
 * and starts the other timer. This goes on until onCancel stops both timers for good.
 */
package com.tencent.qqpinyin.input;

import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;

public final class AlternatingTimer implements Trigger {
    private IQSCtrl ctrl;
    private CallbackTimer forwardTimer;
    private CallbackTimer backTimer;
    private boolean forwardActive;
    private boolean backActive;
    /**
     * Set only by onCancel and never cleared here, so a cancelled instance ignores every later
     * trigger.
     */
    private boolean disabled = false;
    private CtrlListener sender;
    
    public AlternatingTimer(CtrlListener sender, IQSCtrl ctrl, int delayMs) {
        this.ctrl = ctrl;
        forwardTimer = new CallbackTimer(delayMs, delayMs, this);
        backTimer = new CallbackTimer(delayMs, delayMs, this);
        forwardActive = false;
        backActive = false;
        this.sender = sender;
        disabled = false;
    }
    
    @Override
    public final void onTrigger() {
        if (!disabled) {
            if (!forwardActive && !backActive) {
                forwardActive = true;
                forwardTimer.start();
            } else {
                // With a 300 ms delay and a first call at 0, messages go out at 300, 600, 900 ms
                // and so on.
                if (sender != null) {
                    sender.handleCtrlMessage(
                            5030
                            , ctrl, 0);
                }
                
                if (forwardActive) {
                    forwardActive = false;
                    backActive = true;
                    forwardTimer.cancel();
                    backTimer.start();
                } else {
                    backActive = false;
                    forwardActive = true;
                    backTimer.cancel();
                    forwardTimer.start();
                }
            }
        }
    }

    @Override
    public final void onCancel() {
        disabled = true;
        forwardActive = false;
        forwardTimer.cancel();
        backActive = false;
        backTimer.cancel();
    }

    @Override
    public final void onReset() {
    }
}

/*
 * Repeats a listener callback at a fixed delay by alternating two countdown timers that both call
 * back into this object. The first trigger only starts timer A. Every later trigger, which each
 * timer's finish produces, sends callback 5030 with the control and starts the other timer.
 * Example with delay 100: a trigger at 0 starts A; at about 100 the callback fires and B starts;
 * at about 200 it fires again and A restarts, until cancel.
 */
package com.tencent.qqpinyin.controller;

import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;

public class ToggleTrigger implements ActionCallback {

    private CallbackTimer timerA;
    private CallbackTimer timerB;
    private boolean aActive;
    private boolean bActive;
    private ControlCallback listener;
    private IQSCtrl ctrl;
    private boolean stopped = false;

    public ToggleTrigger(ControlCallback c, IQSCtrl ctl, int delay) {

        ctrl = ctl;
        timerA = new CallbackTimer(delay, delay, this);
        timerB = new CallbackTimer(delay, delay, this);
        aActive = false;
        bActive = false;
        listener = c;
        stopped = false;
    }

    @Override
    public void onTrigger() {
        // cancel sets stopped for good and reset leaves it, so a cancelled instance never fires
        // again.
        if (stopped) {
            return;
        }
        if (!aActive && !bActive) {
            aActive = true;
            timerA.start();
            return;
        }

        if (listener != null) {
            listener.handleCallback(5030, ctrl, 0);
        }

        // 两个定时器交替运行
        if (aActive) {
            aActive = false;
            bActive = true;
            // The finishing timer is cancelled before the other starts, so only one is running at
            // a time.
            timerA.cancel();
            timerB.start();
        }
        else {
            bActive = false;
            aActive = true;
            timerB.cancel();
            timerA.start();
        }
    }

    @Override
    public void cancel() {
        stopped = true;
        aActive = false;
        timerA.cancel();
        bActive = false;
        timerB.cancel();
    }

    @Override
    public void reset() {

    }

}

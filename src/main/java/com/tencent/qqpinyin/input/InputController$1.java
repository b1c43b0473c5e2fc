/*
 * Delayed action held by InputController. When the countdown ends, it shows the popup for the
 * controller's current state and control, read at that moment, then calls dismissPending and sends
 * report events.
 */
package com.tencent.qqpinyin.input;

import android.os.CountDownTimer;

import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.toolboard.SkinPanelState;

final class InputController$1 extends CountDownTimer {

    InputController$1(InputController inputController, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        controller = inputController;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        // Without a current control the popup is skipped, but dismissPending and the reports still
        // run.
        if (controller.currentCtrl != null) {
            controller.skinContext
                .getViewManager()
                        .showPopupFor(this.controller.currentState.getStateIndex(), this.controller.currentState.getStateMode(), this.controller.currentCtrl);
        }
        this.controller.dismissPending();
        if (SkinPanelState.defaultSkinFound) {
            ReportManager.getInstance().report("b187");
        }
        ReportManager.getInstance().report("b211");
    }

    final InputController controller;
}

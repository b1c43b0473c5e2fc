/*
 * Shows the emoji count popup for a word entry above a control and connects its callbacks to the
 * keyboard host. setTarget must supply the entry and a non-null control before onTrigger, which
 * reads the control's rect and canvas. The popup is shared through the host and created on first
 * use. The pending flag tracks whether the popup is up: it is set after showing and cleared by the
 * dismiss callback.
 */
package com.tencent.qqpinyin.input;

import android.view.View;

import com.tencent.qqpinyin.client.balloon.EmojiCountPopup;
import com.tencent.qqpinyin.data.WordEntry;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiTab;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.toolboard.ToolboardItem;

import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class BalloonTrigger implements Trigger {
    SkinHost host;
    private IQSCtrl ctrl;
    private WordEntry data;
    private EmojiCountPopup balloon;
    boolean pending;
    
    public BalloonTrigger(SkinHost host) {
        this.host = host;
    }
    
    public final void setTarget(WordEntry data, IQSCtrl ctrl) {
        this.ctrl = ctrl;
        this.data = data;
    }

    @Override
    public final void onTrigger() {
        // These locals feed the anonymous callback below, which needs the host as a final
        // variable.
        final SkinHost host = this.host;
        IQSCtrl ctrl = this.ctrl;
        WordEntry data = this.data;
        // Opening the popup zeroes the remaining tip count, which is written only when it is still
        // positive.
        if (SettingsManager.getInstance().getShowEmojiTipsCount() > 0) {
            SettingsManager.getInstance().setShowEmojiTipsCount(0);
        }

        // Reuses the popup kept by the host, creating and registering one if there is none, so
        // later triggers share the same instance.
        balloon = host.getBalloonListener();
        if (balloon == null) {
            balloon = new EmojiCountPopup();
            host.setBalloonListener(balloon);
        }
        if (balloon != null && balloon.isShowing()) {
            balloon.reset();
        }
        balloon.attach(host.getContext(), host);
        // While the balloon is confirmed the soft keyboard and the candidate display are off
        // (setSuspended takes the same value as setEnabled); dismissing turns both back on and
        // clears pending.
        balloon.setCallback(new EmojiCountPopup.Callback() {
            @Override
            public final void onConfirm() {
                host.getViewManager().getSoftKeyboard().setEnabled(false);
                host.getCandidateDisplay().setSuspended(false);
            }
            
            @Override
            public final void onCountChanged(WordEntry data, int count) {
                // The chosen count is stored in the entry's flags, and the entry is repeated that
                // many times in the list given to the expression manager. For example, count 3
                // gives three references to the same entry, and zero or less gives an empty list.
                data.flags = count;
                List<WordEntry> list = new ArrayList<WordEntry>();
                for (int i = 0; i < data.flags; i++) {
                    list.add(data);
                }
                host.getExpressionManager().setItems(list, true);
                host.getEventHandler().handleCtrlMessage(5046, 0, 0);
                EmojiTab.reportEmojiAction(count, true);
                EmojiManager.logEmojiShowing(false);
            }
            
            @Override
            public final void onBalloonDismissed() {
                host.getViewManager().getSoftKeyboard().setEnabled(true);
                host.getCandidateDisplay().setSuspended(true);
                pending = false;
            }
        });
        ToolboardItem board = BoardManager.getCurrentBoard();
        if (board != null) {
            board.setBalloon(balloon);
        }
        
        // The anchor is a separate rect, so the control's own content rect is left as it is. Its
        // height becomes the content height plus the primary view height, e.g. 40 + 300 = 340.
        FloatRect rc = ctrl.getContentRect();
        FloatRect ctrlRect = new FloatRect();
        FloatRect.copy(ctrlRect, rc);
        View view = host.getViewManager().getPrimaryView();
        float height = view.getHeight();
        ctrlRect.height = rc.height + height;
        
        balloon.showWithDirection(ctrlRect, ctrl.getCanvas().getView(), data, true);
        balloon.showPopup();
        // Stays true until onBalloonDismissed runs.
        pending = true;
        
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b521");
    }

    @Override
    public final void onCancel() {}

    @Override
    public final void onReset() {}

    /**
     * onCancel and onReset leave this flag alone; only the dismiss callback clears it.
     */
    public final boolean isPending() {
        return pending;
    }
}

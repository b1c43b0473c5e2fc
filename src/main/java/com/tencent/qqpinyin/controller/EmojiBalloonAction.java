/*
 * Shows the emoji balloon above a key. setInput stores the key control and phrase item, and
 * onTrigger shows the balloon for them, marks it shown and logs a pingback. The balloon is kept by
 * the host, so one instance is reused across shows. Its listener turns candidate scrolling and the
 * candidate view off while shown and back on when closed. A selection commits the chosen number of
 * copies of the item to the expression panel.
 */
package com.tencent.qqpinyin.controller;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.balloon.EmojiMultiplierBalloon;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiTab;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情气泡提示动作
 */
public class EmojiBalloonAction implements ActionCallback {
    private EmojiMultiplierBalloon balloon;
    private IQSCtrl ctrl;
    private PhraseItem dataItem;
    private boolean shown;
    private SkinComponents host;

    public EmojiBalloonAction(SkinComponents host) {
        this.host = host;
    }

    public void setInput(PhraseItem di, IQSCtrl ctrl) {
        this.ctrl = ctrl;
        dataItem = di;
    }

    @Override
    public void onTrigger() {
        showBalloon(ctrl, dataItem);
        // Set after the balloon is shown; onClosed clears it again.
        shown = true;
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(
                "b521");
    }
    private void showBalloon(IQSCtrl ctrl, PhraseItem di) {
        // Any pending emoji count in settings is reset to zero on each show.
        if (SettingsManager.getInstance().getPendingEmojiCount() > 0) {
            SettingsManager.getInstance().setPendingEmojiCount(0);
        }
        // The host keeps the balloon; one is created and stored there only when none exists. A
        // popup still showing from an earlier call is cancelled before the balloon is attached
        // again.
        balloon = host.getBalloonDisplay();
        if (balloon == null) {
            balloon = new EmojiMultiplierBalloon();
            host.setBalloonDisplay(balloon);
        }
        if (balloon != null && balloon.isPopupShowing()) {
            balloon.onCancel();
        }
        balloon.attach(host.getContext(), host);
        // Replaced on every show. onShow and onClosed must stay paired so that scrolling and the
        // candidate view are restored.
        balloon.setListener(new EmojiMultiplierBalloon.BalloonListener() {
            @Override
            public void onShow() {
                host.getAnimator().getHorizontalGrid().setScrollable(false);
                host.getService().setCandidatesVisible(false);
            }

            @Override
            public void onClosed() {
                host.getAnimator().getHorizontalGrid().setScrollable(true);
                host.getService().setCandidatesVisible(true);
                shown = false;
            }

            @Override
            public void onSelected(PhraseItem item, int count) {
                // The count is stored in the item's kind field, which addCopies reads as the
                // number of copies.
                item.kind = count;
                addCopies(item, true);
                ControlCallback mhr = host.getMessageHandler();
                mhr.handleCallback(5046, 0, 0);
                EmojiTab.logPingback(count, true);
                EmojiManager.logEmojiShow();
            }
        });

        // The current tool board, if any, is told about the balloon before it appears.
        BaseBoardPanel bp = ToolboardManager.getCurrentBoard();
        if (bp != null) {
            bp.onBalloonHint(balloon);
        }

        // 高度加上主视图高度
        FloatRect pos = ctrl.getContentRect();
        FloatRect pos1 = new FloatRect();
        FloatRect.copy(pos1, pos);
        // Example: a key rect 60 high on a keyboard view 300 high gives a copied rect 360 high,
        // leaving the key's own rect unchanged.
        pos1.setHeight(host.getAnimator().getKeyboardView().getHeight() + pos.getHeight());
        balloon.showAtMode(pos1, ctrl.getCanvas().getView(), di, true);

        balloon.refreshPosition();
    }

    /**
     * Builds a list holding the same item kind times. For example, kind 3 gives three references
     * to one item, and kind 0 or less gives an empty list. forReal is passed straight to
     * commitExpressions.
     */
    private void addCopies(PhraseItem di, boolean forReal) {
        List<PhraseItem> items = new ArrayList<PhraseItem>();
        for (int i = 0; i < di.kind; i++) {
            items.add(di);
        }
        host.getExpressionPanel().commitExpressions(items, forReal);
    }

    @Override
    public void cancel() {

    }

    @Override
    public void reset() {

    }

    /**
     * True from a trigger until the balloon's onClosed runs.
     */
    public boolean isShown() {
        return shown;
    }

}

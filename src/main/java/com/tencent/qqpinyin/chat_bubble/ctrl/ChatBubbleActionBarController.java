/*
 * Connects the chat bubble action bar panel to the keyboard action bar lifecycle inherited from
 * BaseActionBarView. The panel is built lazily in onResume from the inherited parent and skin, and
 * every panel call except the one in attach checks for null first. At input start the code either
 * shows the bubble candidate, resets the panel after a failed agreement check, or dismisses the
 * bar outside portrait chat editors.
 */
package com.tencent.qqpinyin.chat_bubble.ctrl;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.keyboard_actionbar.BaseActionBarView;

public class ChatBubbleActionBarController extends BaseActionBarView {

    private ChatBubbleActionBarPanel panel;

    @Override
    protected void refresh() {
        if (panel == null) {
            return;
        }
        panel.refreshActionBar();
    }


    @Override
    public void dismiss(boolean withAnimation) {
        if (panel == null) {
            return;
        }
        panel.hideContainer();
    }

    @Override
    public void attach(SkinComponents skin, ViewGroup parent) {
        super.attach(skin, parent);
        // This call on panel has no null check, so onResume must already have run when attach is
        // called in a portrait chat editor. Showing the bar here also turns the chat bubble
        // setting on.
        if (ExpressionInputController.isPortraitChatEditor()) {
            panel.showContainer();
            if(!SettingsManager.getInstance().isChatBubbleEnabled()) {
                SettingsManager.getInstance().setChatBubbleEnabled(true);
            }
        }
    }

    /**
     * The panel is built once and reused on later resumes; onDestroy does not release it.
     */
    @Override
    public void onResume() {
        if (panel == null) {
            panel = ChatBubbleActionBarPanel.create(parent, skin);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean tryShow() {
        if (panel == null) {
            return false;
        }
        panel.showContainer();
        return true;
    }

    @Override
    public boolean isPanelShowing() {
        if (panel == null) {
            return false;
        }
        return panel.isContainerVisible();
    }


    @Override
    public void onSkinChanged() {
        if (panel == null) {
            return;
        }
        panel.refreshActionBar();
    }

    @Override
    public void onThemeChanged() {
        if (panel == null) {
            return;
        }
        panel.refreshActionBar();
    }

    @Override
    public void onRebuild() {
        if (panel == null) {
            return;
        }
        panel.refreshActionBar();
    }

    @Override
    public void onStartInput(EditorInfo attr) {
        // This runs before the enabled check, so the toolboard gets closed even when chat bubbles
        // are off.
        ToolboardManager.closeIfShowing(26);
        if (!SettingsManager.getInstance().isChatBubbleEnabled()) {
            return;
        }
        if (ExpressionInputController.isPortraitChatEditor()) {
            // The chat bubble item is shown only when the agreement check passes. Otherwise the panel
            // content is reset through clickClose.
            if (PrivacyStateUtils.checkAndReportAgreement(context)) {
                skin.getAnimator().setCandidateVisible(true);
            } else {
                if (panel != null) {
                    panel.refreshContent();
                }

            }
        } else {
            // Outside a portrait chat editor the bar is hidden; dismiss ignores the animation
            // flag.
            dismiss(false);
        }
    }

    @Override
    public boolean accepts(int id) {
        // Exactly two ids are rejected and every other id is accepted.
        return id != 1002 && id != 1005;
    }

    @Override
    public int getType() {
        return 1003;
    }
}

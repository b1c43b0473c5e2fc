/*
 * Opens the user dictionary edit dialog for the key set by setCtrl. onTrigger reads a string from
 * the key-value store, strips parenthesized text and shows the dialog with that content and a
 * commit id. The dialog is built on first use and kept; each trigger re-anchors it, and reset only
 * hides it.
 */
package com.tencent.qqpinyin.controller;

import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.widget.EditUserDictItemDialog;

/**
 * 用户词库编辑动作
 */
public class UserDictEditAction implements ActionCallback {
    private IQSCtrl ctrl = null;
    private EditUserDictItemDialog dialog;
    protected SkinComponents host = null;
    private String dictText;

    public UserDictEditAction(SkinComponents host) {
        this.host = host;
    }

    /**
     * Same rule as the contacts action: keyboard view first, then candidate view, each only with a
     * live window token, else null.
     */
    private View findVisibleAnchor() {
        View anchor = host.getAnimator().getKeyboardView();
        if (anchor != null) {
            IBinder token = anchor.getWindowToken();
            if (token != null && token.isBinderAlive()) {
                return anchor;
            }
        }

        anchor = host.getAnimator().getCandidateView();
        if (anchor != null) {
            IBinder token = anchor.getWindowToken();
            if (token != null && token.isBinderAlive()) {
                return anchor;
            }
        }
        return null;
    }

    @Override
    public void onTrigger() {
        if (ctrl == null) {
            return;
        }

        int resId = 0;
        int viewId = 0;

        // Only a dual button supplies both values: its mode as the store index and state value 1
        // as the commit id. Other controls leave both at 0.
        if (ctrl instanceof DualButtonCtrl) {
            resId = ((DualButtonCtrl) ctrl).getMode();
            viewId = ((DualButtonCtrl) ctrl).getStateValue(1);
        }

        dictText = host.getComponentRegistry().getKeyValueStore().getStringAt(resId);

        // Null or empty text stops here, before the dialog is created.
        if (TextUtils.isEmpty(dictText)) {
            return;
        }

        dictText = cleanDictText();

        // 首次创建dialog
        if (dialog == null) {
            dialog = new EditUserDictItemDialog(host);
        }

        // dialog宿主变更处理
        dialog.setParentView(findVisibleAnchor());

        // 更新词条内容
        dialog.setmDictItemContent(dictText);
        dialog.setCommitTextId(viewId);
        dialog.show();
    }

    @Override
    public void cancel() {

    }

    @Override
    public void reset() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * Greedy match from the first opening to the last closing parenthesis on a line, so
     * "abc(de)fg(h)" becomes "abc". The result is also stored back into dictText.
     */
    private String cleanDictText() {
        return this.dictText = this.dictText.replaceAll("\\(.*\\)", "");
    }

    public void setCtrl(IQSCtrl keyCtrl) {
        ctrl = keyCtrl;
    }
}

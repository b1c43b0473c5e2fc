/*
 * Opens the edit dialog for a user dictionary item whose text comes from the key mapper entry of
 * the current control. setCtrl must be called first; with no control or with empty text, nothing
 * is shown. The dialog is created on first use, reused afterwards, and anchored to a live window
 * each time.
 */
package com.tencent.qqpinyin.input;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.widget.EditUserDictItemDialog;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class UserDictTrigger implements Trigger {
    private Context context = null;
    private IMProxy imProxy = null;
    private IQSCtrl ctrl = null;
    private EditUserDictItemDialog dialog;
    protected SkinHost host = null;
    private String dictText;

    public UserDictTrigger(SkinHost host) {
        this.host = host;
        this.context = host.getRenderContext().getContext();
    }

    @Override
    public final void onTrigger() {
        // The commit id stays 0 unless the control is a QSDualButtonCtrl, which also supplies the
        // mapper index; other controls use index 0.
        int commit = 0;
        if (ctrl != null) {
            int index = 0;
            if (ctrl instanceof QSDualButtonCtrl) {
                index = ((QSDualButtonCtrl)ctrl).getDefaultIndex();
                commit = ((QSDualButtonCtrl)ctrl).getPropertyValue(1);
            }
            dictText = host.getCtrlManager().getKeyMapper().getStringValue(index);
            if (!TextUtils.isEmpty(dictText)) {
            	// The greedy regex removes everything from the first ( to the last ), e.g.
            	// ab(c)d(e)f becomes abf.
            	dictText = dictText.replaceAll("\\(.*\\)", "");
            } else {
            	return;
            }
            if (dialog == null) {
                dialog = new EditUserDictItemDialog(host);
            }
            // Same anchor rule as the contact trigger: the primary view with a live window token,
            // else the fallback view, else null.
            View container = null;
            View primary = host.getViewManager().getPrimaryView();
            if ((primary != null) && (primary.getWindowToken() != null)
                    && (primary.getWindowToken().isBinderAlive())) {
                container = primary;
            } else {
                View fallback = host.getViewManager().getFallbackView();
                if ((fallback != null) && (fallback.getWindowToken() != null)
                        && (fallback.getWindowToken().isBinderAlive())) {
                    container = fallback;
                } else {
                    container = null;
                }
            }
            dialog.setParentView(container);
            dialog.setmDictItemContent(dictText);
            dialog.setCommitTextId(commit);
            dialog.show();
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b52");
        }
    }

    @Override
    public final void onCancel() {}

    @Override
    public final void onReset() {
        // Hides the dialog rather than discarding it, so the next trigger reuses it.
        if (dialog != null) {
            dialog.hide();
        }
    }

    public final void setCtrl(IQSCtrl ctrl) {
        this.ctrl = ctrl;
    }
}

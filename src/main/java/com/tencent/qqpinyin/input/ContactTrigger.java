/*
 * Opens the contact picker for the text mapped to the current key control. setCtrl must be called
 * first; with no control, or when the key mapper gives empty text, onTrigger does nothing.
 * Otherwise the dialog is anchored to a live window and filled for that name. It is then shown, or
 * replaced by a toast when no contacts match, and the host's views are reset afterwards.
 */
package com.tencent.qqpinyin.input;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.plugin.contacts.ContactSelectDialog;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public final class ContactTrigger implements Trigger {
    private Context context = null;
    private IQSCtrl ctrl = null;
    private ContactSelectDialog contactDialog = null;
    protected SkinHost host = null;
    private String text;
    /**
     * Passed to the dialog as its select mode, and decides which of two usage events is logged;
     * true by default.
     */
    private boolean dialogMode = true;

    public ContactTrigger(SkinHost host) {
        this.host = host;
        this.context = host.getRenderContext().getContext();
        contactDialog = new ContactSelectDialog(host);
    }
    
    public final void setDialogMode(boolean dlgMode) {
        dialogMode = dlgMode;
    }

    @Override
    public final void onTrigger() {
        if (ctrl != null) {
            // Controls of other types keep index 0, so the mapper's entry 0 is used.
            int index = 0;
            if (ctrl instanceof SingleButtonCtrl) {
                index = ((SingleButtonCtrl)ctrl).getKeyId();
            } else if (ctrl instanceof QSDualButtonCtrl) {
                index = ((QSDualButtonCtrl)ctrl).getIconIndex();
            }
            text = host.getCtrlManager()
                    .getKeyMapper().getStringValue(index);
            if (!TextUtils.isEmpty(text)) {
                View container = null;
                // Anchor choice: the primary view if its window token's binder is alive, else the
                // fallback view under the same test, else null.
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
                contactDialog.setAnchorView(container);
                contactDialog.setName(text);
                contactDialog.loadContacts();
                contactDialog.setSelectMode(dialogMode);
                // With no matches the dialog is not shown; instead two control messages go to the
                // event handler and a short toast informs the user.
                if (contactDialog.isEmpty()) {
                    host.getEventHandler().handleCtrlMessage(1013, 225, 50);
                    host.getEventHandler().handleCtrlMessage(5034, 0, 0);
                    Toast.makeText(context, context.getString(R.string.contact_plugin_info_null), Toast.LENGTH_SHORT).show();
                } else {
                    contactDialog.showDialog();
                    if (dialogMode) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b54");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b75");
                    }
                }
                // Runs after either branch, but only when mapped text was found.
                host.getViewManager().resetViews();
            }
        }
    }

    @Override
    public final void onCancel() {}

    @Override
    public final void onReset() {
        // Reached through TriggerSet.clearAccounts; the dialog object itself is kept for the next
        // trigger.
        contactDialog.dismissDialog();
    }

    public final void setCtrl(IQSCtrl ctrl) {
        this.ctrl = ctrl;
    }
}

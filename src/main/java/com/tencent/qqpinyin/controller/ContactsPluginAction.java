/*
 * Opens the contacts picker for the key set by setCtrl. onTrigger reads that key's string from the
 * key-value store, uses it as the picker title and reloads the picker. It then shows the picker
 * or, when the picker is empty, sends two host callbacks and a toast. setCtrl must run before a
 * trigger, and reset dismisses the picker. The enabled flag only decides whether the picker
 * reports and whether a pingback is logged on show.
 */
package com.tencent.qqpinyin.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.plugin.contacts.ContactPickerDialog;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.ToastUtil;

/**
 * 通讯录插件插入动作
 */
public class ContactsPluginAction implements ActionCallback {

    private ContactPickerDialog contactsPlugin = null;

    private IQSCtrl ctrl = null;
    protected SkinComponents host = null;

    private Context appContext = null;
    private boolean enabled = true;
    private String pendingText;

    public ContactsPluginAction(SkinComponents host) {
        this.host = host;
        appContext = host.getInputController().getInputService();
        contactsPlugin = new ContactPickerDialog(host);
    }

    /**
     * Prefers the keyboard view, then the candidate view, taking the first whose window token
     * exists and whose binder is alive. Returns null when neither is attached, and that null is
     * passed on to the picker as its anchor.
     */
    private View findAnchorView() {
        View anchor = host.getAnimator().getKeyboardView();
        if (anchor != null) {
            android.os.IBinder token = anchor.getWindowToken();
            if (token != null && token.isBinderAlive()) {
                return anchor;
            }
        }

        anchor = host.getAnimator().getCandidateView();
        if (anchor != null) {
            android.os.IBinder token = anchor.getWindowToken();
            if (token != null && token.isBinderAlive()) {
                return anchor;
            }
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onTrigger() {

        // Nothing opens while the symbol keyboard is locked.
        if (host.getAnimator().isSymbolKeyboardLocked()) {
            return;
        }

        if (ctrl == null) {
            return;
        }
        // The store index depends on the control type: a single button gives its key id, a dual
        // button its label index, and any other control leaves index 0.
        int viewId = 0;
        if (ctrl instanceof SingleButtonCtrl) {
            viewId = ((SingleButtonCtrl) ctrl).getKeyId();

        } else if (ctrl instanceof DualButtonCtrl) {
            viewId = ((DualButtonCtrl) ctrl).getLabelIndex();
        }
        pendingText = host.getComponentRegistry().getKeyValueStore().getStringAt(viewId);
        // A null or empty string stops here, before the picker is touched.
        if (TextUtils.isEmpty(pendingText)) {
            return;
        }

        // Anchor, title, reload and report flag are all set before showContactsHint, which reads
        // isEmpty after the reload.
        contactsPlugin.setAnchorView(findAnchorView());
        contactsPlugin.setTitle(pendingText);
        contactsPlugin.reload();
        contactsPlugin.setReportEnabled(isEnabled());

        showContactsHint();
    }

    @Override
    public void cancel() {

    }

    @Override
    public void reset() {
        contactsPlugin.dismiss();
    }

    public void setCtrl(IQSCtrl keyCtrl) {
        this.ctrl = keyCtrl;
    }

    /**
     * Always clears the animator's pending value afterwards and returns true; onTrigger ignores
     * the result.
     */
    private boolean showContactsHint() {
        if (contactsPlugin.isEmpty()) {
            host.getMessageHandler().handleCallback(
                    1013,
                    225, 200);

            host.getMessageHandler().handleCallback(5034, 0,
                    0);
            ToastUtil
                    .makeText(
                            appContext,
                            appContext.getString(R.string.contact_plugin_info_null),
                            Toast.LENGTH_SHORT).show();
        }
        else {
            contactsPlugin.show();
            // Logged only when the action is disabled.
            if (!isEnabled()) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(
                        "b75");
            }
        }
        host.getAnimator().clearPendingValue();
        return true;
    }

}

/*
 * Shows the core's result element information for one candidate in a dialog and lets the user
 * commit it. setIndex chooses the candidate. When the setting is on and the core has that
 * information, onTrigger marks the candidate selected and opens the result dialog. A single
 * AlertDialog is built lazily and reused by both show methods, each of which resets its title,
 * message and positive button; reset dismisses and drops it. Committing goes through the service's
 * current input connection.
 */
package com.tencent.qqpinyin.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;

import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

/**
 * 秘迹信息动作处理类
 */
public class MijiInfoAction implements ActionCallback {

    private QQPYInputMethodService service = null;
    protected SkinComponents host = null;
    /**
     * Public, so code outside this class can reach the shared dialog. It is null until first shown
     * and again after reset.
     */
    public AlertDialog dialog = null;
    /**
     * Starts at -1 until setIndex is called. The same value is written to the candidates info and
     * passed to getResultElementInfo.
     */
    private int index = -1;

    public MijiInfoAction(SkinComponents host) {
        this.host = host;
        service = host.getInputController().getInputService();
    }

    @Override
    public void onTrigger() {
        if (SettingsManager.getInstance().isMijiEnabled()
                && IMProxy.GetInstance().haveCoreMijiInfo()) {
            IMAdaptSogou.getInstance().getCandidatesInfo().selectedIndex = index;
            showResultDialog(IMProxy.GetInstance().getResultElementInfo(index));
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public void reset() {
        // A showing dialog is dismissed; any dialog is dropped so the next one is built again.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    public void setIndex(int i) {
        index = i;
    }

    /**
     * The keyboard view must exist here, since its window token is what attaches the dialog as an
     * application-attached dialog. FLAG_ALT_FOCUSABLE_IM inverts how the dialog's focusability
     * interacts with the input method.
     */
    private void createDialog() {
        dialog = new AlertDialog.Builder(service).create();
        dialog.setIcon(R.drawable.logo);
        // This initial negative button has no listener, so it only closes the dialog;
        // showResultDialog replaces it.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, service
                .getApplicationContext().getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = host.getAnimator().getKeyboardView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void showVersionDialog(String msg) {
        if (dialog == null) {
            createDialog();
        }

        // A dialog already showing is dismissed before its content changes and it is shown again.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // Concatenation turns a null msg into the text "null", and that string is what the OK
        // button commits.
        String message = "" + msg;
        dialog.setTitle(R.string.core_miji_version_title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, service
                .getApplicationContext().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        InputConnection ic = service.getCurrentInputConnection();
                        if (ic != null) {
                            ic.commitText(message, 1);
                        }
                    }
                });
        dialog.show();
    }

    public void showResultDialog(String msg) {
        if (dialog == null) {
            createDialog();
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.setTitle(R.string.core_miji_result_element_info);
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, service
                .getApplicationContext().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Commit and the follow-up reset only happen while an input connection
                        // exists. Afterwards the core gets input -221, candidates are refreshed
                        // and the selected index goes back to -1, matching the cancel button.
                        InputConnection ic = service.getCurrentInputConnection();
                        if (ic != null) {
                            String message = (String) msg;
                            ic.commitText(message, 1);
                            IMProxy.GetInstance().handleInput(-221, 0, 0);
                            IMAdaptSogou.getInstance().updateCandidateWords(true);
                            IMAdaptSogou.getInstance().getCandidatesInfo()
                                    .selectedIndex = -1;
                        }
                    }
                });
        // Cancel runs the same core reset and selection clear without committing anything.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, service
                .getApplicationContext().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        IMProxy.GetInstance().handleInput(-221, 0, 0);
                        IMAdaptSogou.getInstance().updateCandidateWords(true);
                        IMAdaptSogou.getInstance().getCandidatesInfo()
                                .selectedIndex = -1;
                    }
                });
        dialog.show();
    }
}

/*
 * Shows the input core's result element info, or a plain message, in one AlertDialog that is
 * created lazily, reused and attached to the keyboard's window. onTrigger acts only when the
 * feature setting is on and the core has info. It then selects the element set by setElementIndex
 * and fetches its text. Its OK button commits that text and Cancel does not; both send input -221,
 * refresh the candidates and clear the selection, OK only when an input connection exists.
 * showMessage reuses the same dialog with an OK that only commits the message.
 */
package com.tencent.qqpinyin.input;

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
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

public final class MijiDialog implements Trigger {
    QQPYInputMethodService service = null;
    protected SkinHost host = null;
    public AlertDialog dialog = null;
    /**
     * Stays -1 until setElementIndex is called; the same index is used both to select the element
     * and to fetch its info.
     */
    private int elementIndex = -1;
    
    public MijiDialog(SkinHost host) {
        this.host = host;
        // The host's render context must be the input method service, or this cast throws
        // ClassCastException.
        this.service = (QQPYInputMethodService) host.getRenderContext().getContext();
    }

    @Override
    public final void onTrigger() {
        if (SettingsManager.getInstance().isMijiEnabled()
                && IMProxy.GetInstance().haveCoreMijiInfo()) {
            IMAdaptSogou.getInstance().getCandidatesInfo().selectElement(elementIndex);

            final String infoString = IMProxy.GetInstance().getResultElementInfo(
                    elementIndex);
            if (dialog == null) {
                createDialog();
            }
            // A showing dialog is dismissed before its title, message and buttons are replaced and
            // it is shown again.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.setTitle(R.string.core_miji_result_element_info);
            dialog.setMessage(infoString);

            dialog.setButton(
                    AlertDialog.BUTTON_POSITIVE,
                    service.getApplicationContext().getString(
                            android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InputConnection con = service.getCurrentInputConnection();
                            // With no input connection nothing is committed, and the candidate
                            // state is left untouched.
                            if (con != null) {
                                con.commitText(infoString, 1);
                                IMProxy.GetInstance().handleInput(-221, 0, 0);
                                IMAdaptSogou.getInstance()
                                        .updateCandidateWords(true);
                                IMAdaptSogou.getInstance().getCandidatesInfo()
                                        .clearSelection();
                            }
                        }
                    });

            // Replaces the null listener set in createDialog, so Cancel here also resets the core
            // input and the candidate selection.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, service.getApplicationContext()
                    .getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IMProxy.GetInstance().handleInput(-221, 0, 0);
                    IMAdaptSogou.getInstance().updateCandidateWords(true);
                    IMAdaptSogou.getInstance().getCandidatesInfo().clearSelection();
                }
            });

            dialog.show();
        }
    }

    @Override
    public final void onCancel() {
        
    }
    
    @Override
    public final void onReset() {
        // Only a showing dialog is dropped, so the next use rebuilds it; a hidden one is kept.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
    
    public final void setElementIndex(int d) {
        elementIndex = d;
    }
    
    /**
     * An input method service has no activity window, so the dialog takes the primary view's
     * window token and the attached dialog type. The primary view must therefore exist when this
     * runs.
     */
    private void createDialog() {
        dialog = new AlertDialog.Builder(service).create();
        dialog.setIcon(R.drawable.logo);
        dialog.setButton(
                AlertDialog.BUTTON_NEGATIVE,
                service.getApplicationContext().getString(
                        android.R.string.cancel),
                (DialogInterface.OnClickListener) null);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = host.getViewManager().getPrimaryView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    
    public final void showMessage(String message) {
        if (dialog == null) {
            createDialog();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        
        // Concatenation turns a null message into the text "null", and this same string is what OK
        // commits.
        String msg = "" + message;

        // The negative button keeps whichever listener was set last, either by createDialog or by
        // an earlier onTrigger.
        dialog.setTitle(R.string.core_miji_version_title);
        dialog.setMessage(msg);

        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                service.getApplicationContext().getString(
                        android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputConnection con = service.getCurrentInputConnection();
                        if (con != null) {
                            con.commitText(msg, 1);
                        }
                    }
                });

        dialog.show();
    }
}

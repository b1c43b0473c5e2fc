/*
 * Hosts a PermissionDialog in a full-screen activity, taking the title and message from the
 * launching intent, and finishes once the dialog closes. Grant starts a SettingGuide on this
 * activity before closing, while cancel only closes. onDestroy dismisses a dialog that is still
 * visible, which ties the dialog's lifetime to the activity.
 */
package com.evrovan.bu.permission.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.base.permission.setting.SettingGuide;
import com.evrovan.base.permission.source.ContextSource;
import com.tencent.qqpinyin.R;
import com.evrovan.bu.permission.window.WindowHelper;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;

public class PermissionDialogActivity extends Activity {

    private PermissionDialog  dialog;
    private String requestMsg;
    private String titleMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.applyFullscreenWindow(this, 17);
        setContentView(R.layout.permission_activity_permission_dialog);

        Intent intent = getIntent();
        // With no intent, no dialog is created and the activity stays open showing only its
        // layout.
        if (intent != null) {
            // Either extra may be missing. PermissionDialog then keeps the layout's own text for
            // that view.
            requestMsg = intent.getStringExtra("android.pemission.request_rationale_msg");
            titleMsg = intent.getStringExtra("android.pemission.title_rationale_msg");
            dialog = new PermissionDialog(this, titleMsg, requestMsg);
            showDialog();
        }
    }


    private void showDialog(){
        if (dialog == null){
            return;
        }
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        // Every dismissal, including the back key or an outside touch, finishes the activity, so
        // it does not outlive the prompt.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setListener(new PermissionDialog.ButtonListener() {
            @Override
            public void onCancel() {
                // dialog is the activity field here. A button handler calls this before the dialog
                // dismisses itself, so the dialog is still showing, and with clicked already set,
                // dismissing does not call onCancel again. When reached from dismiss without a
                // button press, the dialog is no longer showing.
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                dialog = null;
                finish();
            }

            @Override
            public void onGrant() {
                //授权
                SettingGuide request = new SettingGuide(
                        new ContextSource(PermissionDialogActivity.this));
                // The settings guide is started before the dialog is dismissed and the activity
                // finished.
                request.start();
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                dialog = null;
                finish();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving its activity.
        if (dialog != null){
            if (dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

}

/*
 * PermissionHandler that always shows a PermissionDialog, built from the activity or, on the
 * window path, from a context plus a window token. Both paths share showDialog, which wires the
 * grant button to the listener's start and the cancel button to its stop. OrientationStrategy uses
 * it in landscape.
 */
package com.evrovan.bu.permission.dialog2;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import com.evrovan.base.permission.PermissionHandler;
import com.evrovan.base.permission.action.ActionListener;
import com.evrovan.bu.permission.dialog.PermissionDialog;

public class DialogStrategy extends PermissionHandler {


    public DialogStrategy(String rationale, String permission) {
        this.rationale = rationale;
        this.permission = permission;
    }

    @Override
    public void requestFromActivity(Activity activity, ActionListener listener) {
        PermissionDialog dialog = new PermissionDialog(activity, rationale, permission);
        showDialog(dialog, listener);
    }

    /**
     * Unlike ActivityStrategy, show is not wrapped in a try here, so a failure to show the dialog
     * propagates to the caller.
     */
    private void showDialog(PermissionDialog dialog, final ActionListener listener) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.setListener(new PermissionDialog.ButtonListener() {
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.stop();
                }
            }

            @Override
            public void onGrant() {
                if (listener != null) {
                    listener.start();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void requestFromWindow(Context context, IBinder windowToken, ActionListener listener) {
        PermissionDialog dialog = new PermissionDialog(context, windowToken, rationale, permission);
        showDialog(dialog, listener);
    }


}

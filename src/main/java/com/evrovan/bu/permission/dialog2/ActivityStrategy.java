/*
 * PermissionHandler that asks for approval with a PermissionDialog over an activity, or otherwise
 * by launching PermissionDialogActivity. On the activity path, the dialog's grant button calls the
 * listener's start and its cancel button calls stop. The window path passes the rationale and
 * permission text as intent extras and uses neither the window token nor the listener.
 */
package com.evrovan.bu.permission.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.base.permission.PermissionHandler;
import com.evrovan.base.permission.action.ActionListener;
import com.evrovan.bu.permission.dialog.PermissionDialog;
import com.evrovan.bu.permission.dialog.PermissionDialogActivity;

public class ActivityStrategy extends PermissionHandler {


    /**
     * rationale and permission are fields inherited from PermissionHandler and are read by both
     * request paths.
     */
    public ActivityStrategy(String rationale, String permission) {
        this.rationale = rationale;
        this.permission = permission;
    }

    @Override
    public void requestFromActivity(Activity activity, ActionListener listener) {
        PermissionDialog dialog = new PermissionDialog(activity, rationale, permission);
        showDialog(dialog, listener);
    }

    @Override
    public void requestFromWindow(Context context, IBinder windowToken, ActionListener listener) {
        // NEW_TASK lets the activity start from a non-Activity context such as a service.
        Intent intent = new Intent(context, PermissionDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The permission text goes under the request_rationale_msg key and the rationale under the
        // title_rationale_msg key.
        intent.putExtra("android.pemission.request_rationale_msg", permission);
        intent.putExtra("android.pemission.title_rationale_msg", rationale);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * A dialog that is already showing is dismissed first; then the buttons are wired to the
     * listener, and a null listener is tolerated.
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
        // Exceptions from show are swallowed, so the caller gets no error.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}

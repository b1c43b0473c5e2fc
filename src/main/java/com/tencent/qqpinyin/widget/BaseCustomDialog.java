/*
 * Builds alert dialogs that use the device-default light dialog theme above API level 13, and the
 * caller's context otherwise. Both create and show return dialogs that can be cancelled but ignore
 * taps outside the window, so either path gives the same behaviour.
 */
package com.tencent.qqpinyin.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

public class BaseCustomDialog extends AlertDialog.Builder {

    public BaseCustomDialog(Context context) {
        super(Build.VERSION.SDK_INT > 13 ?
                new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog) :
                    context);

    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public AlertDialog create() {
        AlertDialog result = super.create();
        result.setCancelable(true);
        result.setCanceledOnTouchOutside(false);

        return result;
    }

    DialogInterface.OnKeyListener mKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.cancel();
                return true;
            }
            return false;
        }
    };

}

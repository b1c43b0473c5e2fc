package com.evrovan.bu.permission.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 权限对话框基类
 */

public abstract class PermissionBaseDialog extends Dialog{
    /**
     * Creates a dialog.
     *
     * @param context A context.
     * @param themeResId 未传给父类
     */
    public PermissionBaseDialog(Context context, int themeResId) {
        // Dialog(Context) uses the context's default dialog theme whatever themeResId is.
        super(context);
    }

    /**
     * 重新显示
     */
    public abstract void reshow();
}

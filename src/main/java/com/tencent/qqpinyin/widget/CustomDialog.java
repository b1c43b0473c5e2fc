/*
 * A cancelable Dialog whose window is attached to a caller-supplied token as an
 * application-attached dialog, filling the screen and centered, so it can appear over the window
 * that owns that token.
 */
package com.tencent.qqpinyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;

public class CustomDialog extends Dialog {

    LinearLayout mLayout;

    public CustomDialog(Context context, IBinder token) {
        super(context, R.style.ThemeCustomDialog);
        // 设置虚拟窗口，用于IME
        setWindowToken(token);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }


    /**
     * This must run before show(), because the token and window type are read when the window is
     * added. The OR keeps any flags already set, and FLAG_ALT_FOCUSABLE_IM changes how the window
     * interacts with the input method.
     */
    public void setWindowToken(IBinder token) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        params.token = token;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }
}

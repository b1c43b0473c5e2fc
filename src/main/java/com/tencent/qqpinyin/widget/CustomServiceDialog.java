/*
 * A token-attached, full-screen, cancelable dialog that can close itself when the home key is
 * pressed or the screen turns off. The watchers exist only after setHomeDismiss(true) or
 * setScreenOffDismiss(true), so those calls must come before show() to take effect. onStart starts
 * them and onStop stops them.
 */
package com.tencent.qqpinyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.expression.ScreenStateMonitor;

public class CustomServiceDialog extends Dialog implements HomeKeyWatcher.HomeKeyListener, ScreenStateMonitor.ScreenListener {
    private HomeKeyWatcher mListener;

    private ScreenStateMonitor mScreenStateListener;

    public CustomServiceDialog(Context context, IBinder token) {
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

    @Override
    protected void onStart() {
        super.onStart();
        // Either watcher may be null when its option was never enabled.
        if (null != mListener)
            mListener.startWatch();
        if (null != mScreenStateListener)
            mScreenStateListener.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here ends the dialog whenever it stops. The watchers are stopped afterwards
        // so they do not keep reporting once it is gone.
        dismiss();
        if (null != mListener)
            mListener.stopWatch();
        if (null != mScreenStateListener)
            mScreenStateListener.unregister();
    }

    /**
     * 设置按下home键时关闭对话框
     *
     * @param dismiss 是否启用
     */
    public void setHomeDismiss(boolean dismiss) {
        // Passing false returns early and does not remove a watcher created by an earlier true
        // call.
        if (dismiss == false)
            return;

        mListener = new HomeKeyWatcher(getContext());
        mListener.setListener(this);
    }

    /**
     * 设置屏幕关闭时关闭对话框
     *
     * @param dismiss 是否启用
     */
    public void setScreenOffDismiss(boolean dismiss) {
        // As with the home option, false leaves any existing monitor in place.
        if (dismiss == false)
            return;

        mScreenStateListener = new ScreenStateMonitor(getContext());
        mScreenStateListener.setListener(this);
    }

    @Override
    public void onHomePressed() {
        // A short press and a long press of home both dismiss the dialog.
        dismiss();
    }

    @Override
    public void onHomeLongPressed() {
        dismiss();
    }

    /**
     * Screen-on events are ignored; only screen-off closes the dialog.
     */
    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {
        dismiss();
    }
}

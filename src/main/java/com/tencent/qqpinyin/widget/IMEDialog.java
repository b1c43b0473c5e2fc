/*
 * A dialog placed over the keyboard view's window. It dims what lies behind it, has a transparent
 * background of its own, and closes on an outside touch, a Home press or long press, or the screen
 * turning off. The SkinHost constructor applies this setup and creates the Home and screen
 * watchers. onStart starts the watchers and onStop stops them, so they run only while the dialog
 * is shown. The context-only constructor skips all of this.
 */
package com.tencent.qqpinyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.expression.ScreenStateMonitor;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.util.SkinToastManager;

/**
 * IME 弹出框<br>
 * 默认对home键响应,对锁屏响应,点空白即消失
 */
public class IMEDialog extends Dialog implements HomeKeyWatcher.HomeKeyListener, ScreenStateMonitor.ScreenListener {
    private static final String TAG = "IMEDialog";
    private View mKeyboardView;
    private SkinHost mParam;
    private HomeKeyWatcher mListener; // home键监听
    private ScreenStateMonitor mScreenStateListener; // 锁屏监听


    public IMEDialog(Context context) {
        super(context);
    }

    /**
     * param supplies the keyboard view whose window token the dialog attaches to, and the skin
     * used for toasts; null is rejected.
     */
    public IMEDialog(Context context, SkinHost param) {
        super(context);
        if (param == null) {
            throw new IllegalArgumentException("param cannot be null !!");
        }
        mParam = param;
        mKeyboardView = mParam.getViewManager().getKeyboardView();
        defaultConfig();
    }

    /**
     * 设置对话框窗口属性
     */
    private void defaultConfig() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The keyboard view must already be attached to a window at this point, because a view
        // that is not attached has no token.
        lp.token = mKeyboardView.getWindowToken(); // 使用输入窗口的token
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG; // 当前windows类型
        lp.dimAmount = 0.5f; // 设置黑暗度
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景变暗
        // This flag inverts how the window's focusability relates to the input method.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setHomeDismiss(true);
        setScreenOffDismiss(true);
    }

    // 提示
    public void showToastMsg(int resid) {
        String msg = getContext().getResources().getString(resid);
        // Uses mParam, which only the SkinHost constructor sets.
        SkinToastManager.getInstance(mParam).showToast((CharSequence) msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mListener != null) {
            mListener.startWatch();
        }
        if (mScreenStateListener != null) {
            mScreenStateListener.register();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped dialog always ends up dismissed. The watchers are then released so that
        // nothing keeps listening after the dialog closes.
        dismiss();
        if (mListener != null) {
            mListener.stopWatch();
        }
        if (mScreenStateListener != null) {
            mScreenStateListener.unregister();
        }
    }

    /** 当Home键按下的时候是否dismiss输入法窗口 */
    public void setHomeDismiss(boolean isDismiss) {
        // Passing false does nothing: a watcher created earlier stays in place, and defaultConfig
        // always passes true.
        if (isDismiss) {
            mListener = new HomeKeyWatcher(getContext());
            mListener.setListener(this);
        }
    }

    /** 当屏幕灭掉的时候是否dismiss输入法窗口 */
    public void setScreenOffDismiss(boolean isDismiss) {
        // As with the Home watcher, false neither removes nor replaces an existing monitor.
        if (isDismiss) {
            mScreenStateListener = new ScreenStateMonitor(getContext());
            mScreenStateListener.setListener(this);
        }
    }

    @Override
    public void onHomePressed() {
        dismiss();
    }

    @Override
    public void onHomeLongPressed() {
        dismiss();
    }

    /**
     * Screen on needs no action; only screen off closes the dialog.
     */
    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
        dismiss();
    }
}

/*
 * The FragmentActivity version of the input-method-change base activity. A receiver registered in
 * onCreate finishes the activity when the default input method is no longer this app's, as
 * AppPackageUtil judges it, and onDestroy unregisters it. It also has toast helpers that share one
 * Toast slot, typed view lookups, a full-screen switch and a keep-background flag that callers set
 * and read.
 */
package com.tencent.qqpinyin.skinstore.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Within this class it is only stored and returned by the two accessors below; it starts as
     * false.
     */
    private boolean isKeepBackground;
    /**
     * Application context from onCreate; all toasts are created from it.
     */
    private Context mContext;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplicationContext();
        initStopInputMethodListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Assigned in initStopInputMethodListener during onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    private void initStopInputMethodListener() {
        IntentFilter localIntentFilter = new IntentFilter(
                "android.intent.action.INPUT_METHOD_CHANGED");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (("android.intent.action.INPUT_METHOD_CHANGED".equals(action)) && !AppPackageUtil.isDefaultInputMethod(context)) {
                    BaseFragmentActivity.this.finish();
                }
            }
        };
        registerReceiver(receiver, localIntentFilter);
    }

    /**
     * 移除拔除输入法Listener
     */
    private void removeStopInputMethodListener() {
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Only records the value; nothing in this class acts on it.
     */
    public void setKeepBackground(boolean keep) {
        isKeepBackground = keep;
    }

    public boolean isKeepBackground() {
        return isKeepBackground;
    }

    @Override
    protected void onDestroy() {
        // Unregister first so the receiver is gone before the activity is destroyed.
        removeStopInputMethodListener();
        super.onDestroy();
    }

    public void showToast(String message) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = ToastUtil.makeText(mContext, message, Toast.LENGTH_SHORT);
        mToast.show();
    }
    
    /**
     * Cancels any earlier toast, then shows this one centred with zero offsets.
     */
    public void showCenterToast(String message) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = ToastUtil.makeText(mContext, message, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public void showToast(int resId) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = ToastUtil.makeText(mContext, resId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    protected <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * requestWindowFeature only works before setContentView.
     */
    protected void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}

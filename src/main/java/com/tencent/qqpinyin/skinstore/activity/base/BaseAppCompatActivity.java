/*
 * The AppCompat version of the input-method-change base activity. It registers a receiver in
 * onCreate that finishes the activity once AppPackageUtil.isDefaultInputMethod returns false, and
 * it unregisters that receiver in onDestroy. It also offers toast helpers that share one Toast
 * slot, typed view lookups and a full-screen switch.
 */
package com.tencent.qqpinyin.skinstore.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

public class BaseAppCompatActivity extends AppCompatActivity {

    private BroadcastReceiver receiver;
    /**
     * Protected so subclasses can use it; it holds the application context, is set in onCreate and
     * is null before then.
     */
    protected Context mContext;
    /**
     * Shared by showToast and showCenterToast, so any toast call cancels the one shown before it.
     */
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
     * Finishes the activity on an input method change once this app is no longer the default;
     * onDestroy must unregister it.
     */
    private void initStopInputMethodListener() {
        IntentFilter localIntentFilter = new IntentFilter(
                "android.intent.action.INPUT_METHOD_CHANGED");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (("android.intent.action.INPUT_METHOD_CHANGED".equals(action)) && !AppPackageUtil.isDefaultInputMethod(context)) {
                    BaseAppCompatActivity.this.finish();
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

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, while the activity is still valid.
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
     * Same as showToast, but Gravity.CENTER with zero offsets puts the toast in the middle of the
     * screen.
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

    /**
     * The cast is unchecked; a mismatched target type throws ClassCastException where the result
     * is assigned.
     */
    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    protected <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Call before setContentView; window features cannot be requested once content exists.
     */
    protected void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}

/*
 * An activity base class that closes itself when the system reports an input method change and
 * AppPackageUtil.isDefaultInputMethod then returns false. A broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. It also offers a toast helper that keeps only its latest
 * toast on screen, typed view lookups and a full-screen switch. When enabled, it drops rapid
 * repeated touches by checking each ACTION_DOWN against a click time that all instances share.
 */
package com.tencent.qqpinyin.skinstore.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

public class BaseActivity extends Activity {

    /**
     * Created and registered in onCreate and unregistered in onDestroy; it stays null only if
     * onCreate never ran.
     */
    private BroadcastReceiver receiver;
    /**
     * Set to the application context in onCreate, and every toast is built from it, so showToast
     * before onCreate passes null to ToastUtil.
     */
    private Context mContext;
    /**
     * Holds the last toast shown, so the next showToast can cancel it before showing a new one.
     */
    private Toast mToast;
    /**
     * Off by default; setAvoidFastDoubleClick turns on the ACTION_DOWN filter in
     * dispatchTouchEvent.
     */
    private boolean isEnableAvoidFastClick = false;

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
     * Each INPUT_METHOD_CHANGED broadcast finishes this activity if the default input method is no
     * longer this app's. The registration must be undone in onDestroy, or the receiver outlives
     * the activity.
     */
    private void initStopInputMethodListener() {
        IntentFilter localIntentFilter = new IntentFilter(
                "android.intent.action.INPUT_METHOD_CHANGED");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (("android.intent.action.INPUT_METHOD_CHANGED".equals(action)) && !AppPackageUtil.isDefaultInputMethod(context)) {
                    BaseActivity.this.finish();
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
        // Unregister while the activity is still alive, before the framework tears it down.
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

    public void showToast(int resId) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = ToastUtil.makeText(mContext, resId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    protected <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * Must run before setContentView, because Android rejects window feature requests after
     * content is added.
     */
    protected void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A consumed ACTION_DOWN (true) never reaches the views; move and up events still pass on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnableAvoidFastClick) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (isFastDoubleClick()) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setAvoidFastDoubleClick(boolean enable) {
        this.isEnableAvoidFastClick = enable;
    }

    /**
     * 过快的连续点击事件禁止..
     */
    public static long lastClickTime;      //点击判定要求最后一次点击事件时间
    private static final int CLICK_TIME = 300; //点击判定时间
    /**
     * lastClickTime is static, so taps in any instance share it. Example: taps at 1000 and 1200 ms
     * return false, then true (200 <= 300). The hit resets the time to -1, so a tap at 1300
     * returns false again.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime <= CLICK_TIME) {
            lastClickTime = -1L;  //判定点击事件后，将最后一次点击事件时间置为-1
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Static, so all instances share it. Unlike isFastDoubleClick, a hit does not update the time.
     * With clicks at 0, 200 and 400 ms, the last one is measured from 0, gives 400 > 300 and
     * returns false. A null view counts as id -1 and hash -1.
     */
    public static long SameViewLastClickTime = -1L;
    private static int SameViewLastClickViewId = -1;
    private static int SameViewLastClickViewHash = -1;

    /**
     * True for a second click on the same view (same id and instance) within CLICK_TIME ms of
     * the last one; a click on another view starts a new window.
     */
    public boolean isFastClick(View view) {
        long time = System.currentTimeMillis();
        int viewId = view == null ? -1 : view.getId();
        int viewHash = view == null ? -1 : view.hashCode();
        boolean same = viewId == SameViewLastClickViewId && viewHash == SameViewLastClickViewHash;
        if (same && SameViewLastClickTime >= 0 && time - SameViewLastClickTime <= CLICK_TIME) {
            return true;
        }
        SameViewLastClickTime = time;
        SameViewLastClickViewId = viewId;
        SameViewLastClickViewHash = viewHash;
        return false;
    }

}

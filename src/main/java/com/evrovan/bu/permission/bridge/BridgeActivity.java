/*
 * Shows a full-screen page that asks the system for runtime permissions passed in through Intent
 * extras, then reports the outcome. onCreate sizes the window, inflates the layout and reads the
 * permission list, title and description into a PermissionInfo. It shows that text only in
 * portrait, then fires the system request on API 23 and above. A system result with permissions
 * sets hasResult, sends a broadcast and finishes the page. If the page stops without a result,
 * onStop sends the broadcast with a null value and starts ClearTopActivity in a cleared task;
 * hasResult is the state shared by these two paths.
 */
package com.evrovan.bu.permission.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.base.permission.bridge.AbsBridgeActivity;
import com.evrovan.bu.permission.window.WindowHelper;
import com.evrovan.bu.permission.dialog2.OrientationStrategy;
import com.evrovan.bu.permission.dialog2.PermissionInfo;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;

public class BridgeActivity extends AbsBridgeActivity {

    private ConstraintLayout permissionLayout;
    private TextView titleView;
    private TextView descriptionView;

    private PermissionInfo permissionInfo;
    private boolean hasResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏设置
        WindowHelper.applyFullscreenWindow(this, Gravity.TOP);
        // Passing false makes applyStatusBarStyle return at once, so no padding or colour is
        // applied here.
        applyStatusBarStyle(false, this, 0);
        setContentView(R.layout.permission_activity_permission_layout);
        initPermissionUi();
    }

    /**
     * 作用：用代码动态设置的状态栏样式
     */
    protected void applyStatusBarStyle(boolean mFullScreen, Activity mActivity, int mStatusBarColor) {

        if (!mFullScreen) {
            return;
        }

        // 状态栏显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 the content view is padded down by the status bar height so it does not
            // sit under the bar.
            ViewGroup contentLayout = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            contentLayout.setPadding(0, getStatusBarHeight(mActivity), 0, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上修改状态栏
                mActivity.getWindow().setStatusBarColor(mStatusBarColor);
            } else {
                //4.4--5.0修改状态栏
                ViewGroup contentView = (ViewGroup) mActivity.getWindow().getDecorView();
                // Before API 21 there is no setStatusBarColor, so a plain view with the bar's
                // height and colour is added to the decor view to paint that area.
                View statusBarView = new View(mActivity);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(mActivity));
                statusBarView.setBackgroundColor(mStatusBarColor);
                contentView.addView(statusBarView, layoutParams);
            }
        }

    }

    /**
     * Starts from a 25 dp fallback rounded to pixels, e.g. density 3.0 gives (int)(75 + 0.5) = 75,
     * then lets resolveStatusBarHeight replace it with the platform value.
     */
    public static int getStatusBarHeight(Context context) {
        //该方法获取状态栏高度
        int stateHeight = 0;
        int dp = (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
        stateHeight = dp;
        stateHeight = resolveStatusBarHeight(context, stateHeight);
        return stateHeight;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel; for example 10 dp at density
        // 1.5 is (int)(15.5) = 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Looks up the framework dimen status_bar_height: if found it returns that pixel size, if the
     * id is 0 it returns 0, and defaultHeight comes back unchanged only when the lookup throws.
     */
    public static int resolveStatusBarHeight(Context context, int defaultHeight) {
        int resultHeight = defaultHeight;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                resultHeight = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                resultHeight = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultHeight;
    }


    private void initPermissionUi() {
        // The info must be read first, because both the view binding and the system request take
        // their data from it.
        permissionInfo = readPermissionInfo();
        bindPermissionView(permissionInfo);
        requestPendingPermissions();
    }

    private void requestPendingPermissions() {
        if (permissionInfo == null || permissionInfo.isEmpty()) {
            return;
        }
        // Runtime permission requests exist only from API 23; below that nothing is requested, so
        // no result callback arrives.
        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionInfo.getPermissions() != null) {
                requestPermissions(permissionInfo.getPermissions(), 0);
            }
        }
    }

    /**
     * Returns null when there is no Intent or reading the extras throws; otherwise a
     * PermissionInfo whose fields are null for any missing extra.
     */
    private PermissionInfo readPermissionInfo() {
        PermissionInfo permissionInfo = null;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                permissionInfo = new PermissionInfo();
                permissionInfo.setPermissions(intent.getStringArrayExtra("KEY_PERMISSIONS"));
                permissionInfo.setDescription(intent.getStringExtra("KEY_PERMISSION_DES"));
                permissionInfo.setTitle(intent.getStringExtra("KEY_PERMISSION_TITLE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissionInfo;
    }

    private void bindPermissionView(PermissionInfo permissionInfo) {
        permissionLayout = findViewById(R.id.cst_permission);
        // The explanation box is shown only in portrait; in landscape it is hidden and only the
        // system dialog appears.
        if (OrientationStrategy.isPortrait()) {
            fillPermissionText(permissionInfo);
        } else {
            hidePermissionLayout();
        }
    }

    /**
     * 隐藏权限框
     */
    private void hidePermissionLayout() {
        permissionLayout.setVisibility(View.GONE);
    }

    /**
     * 展示权限作用说明
     */
    private void fillPermissionText(PermissionInfo permissionInfo) {
        permissionLayout.setVisibility(View.VISIBLE);
        titleView = findViewById(R.id.tv_permission_title);
        descriptionView = findViewById(R.id.tv_permission_des);
        String title = permissionInfo.getTitle();
        // A null or empty title or description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        String description = permissionInfo.getDescription();
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs after the user leaves before answering, and also after finish() when the result
        // carried no permissions; then the broadcast goes out with a null value and
        // ClearTopActivity is started.
        if(!hasResult){
            sendPermissionBroadcast(this,null);
            relaunchClearTop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is recorded before finish() so that the onStop that follows sees hasResult
        // already set.
        onPermissionResults(permissions);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources mean the page closes with no exit or enter animation.
        overridePendingTransition(0, 0);
    }

    /**
     * 发送权限结果
     */
    private void onPermissionResults(String[] permissions) {
        // An empty or null array, which Android delivers when a request is interrupted, counts as
        // no result and leaves the work to onStop.
        if (permissions != null && permissions.length > 0) {
            hasResult = true;
            sendPermissionBroadcast(this, "KEY_INTENT_VALUE");
        } else {
            hasResult = false;
        }
    }

    /**
     * 清除透明的-桥接本页面
     */
    private void relaunchClearTop() {
        Intent intent = new Intent(this, ClearTopActivity.class);
        try {
            // NEW_TASK with CLEAR_TASK clears the task that ClearTopActivity is launched into
            // before it starts; that page then finishes itself at once.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserInteraction() {
        // Each touch or key event is reported to SilentCallMonitor before normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}

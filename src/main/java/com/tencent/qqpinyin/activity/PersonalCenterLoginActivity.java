/*
 * Shows a login screen that starts the account login by itself 300 ms after creation, and again
 * each time the login button is tapped, but only while the network is available. Each attempt
 * calls LoginManager.login() and shows a progress dialog. LoginManager reports back through the
 * LoginCallback methods, which this activity registers in onCreate. On success the dialog is
 * cancelled, the incoming intent is redirected to UserCenterActivity and this screen finishes. On
 * error the dialog is cancelled and a toast shows the code. The progressDialog field is shared by
 * both attempt paths, both callbacks and onDestroy.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.util.LoginCallback;
import com.tencent.qqpinyin.account.LoginManager;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class PersonalCenterLoginActivity extends CustomTitleBarActivity implements LoginCallback {
    /**
     * 登录按钮
     */
    private Button loginButton = null;

    /**
     * 登录管理类
     */
    private LoginManager loginManager = null;

    /**
     * 进度对话框
     */
    private PersonalCenterProgressDialog progressDialog = null;

    /**
     * 设置登录按钮监听器
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a network no login is attempted and only a centered toast appears, so the
            // callbacks below are not triggered by this tap.
            if (NetworkUtils.isNetworkAvailable(PersonalCenterLoginActivity.this)) {
                SettingProcessBroadcastReceiver.sendSettingBroadcast(PersonalCenterLoginActivity.this, 25);  // 点击登录按钮
                // Login is started before the dialog is built. The dialog is only shown if the
                // activity is not finishing, so no dialog is attached to a closing window.
                loginManager.login();
                progressDialog = PersonalCenterProgressDialog.createDialog(PersonalCenterLoginActivity.this);
                progressDialog.setMessage(getString(R.string.sync_login_wait_msg));
                progressDialog.setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The bar holding the cancel button set just above is hidden, so the user cannot
                // dismiss the dialog and must wait for a callback.
                progressDialog.hideButtonBar(true);
                if(!PersonalCenterLoginActivity.this.isFinishing()) {
                    progressDialog.show();                // 显示进度对话框
                }
            } else {
                Toast toast = Toast.makeText(PersonalCenterLoginActivity.this, getString(R.string.no_network_message), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_login);// 设置view

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll_back);
        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
        // The callback is registered here, before either path that calls login() can run, so a
        // result always reaches this activity.
        loginManager = LoginManager.getInstance((Activity) this);
        loginManager.setLoginCallback(this);            // 设置登录回调

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(loginClickListener);   // 设置登录按钮监听器
        // Automatic first attempt, 300 ms after creation, with the same steps as the button
        // listener. A later tap builds a new dialog and overwrites progressDialog, so the
        // callbacks and onDestroy only see the latest dialog.
        loginButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(PersonalCenterLoginActivity.this)) {
                    SettingProcessBroadcastReceiver.sendSettingBroadcast(PersonalCenterLoginActivity.this, 25);
                    loginManager.login();
                    progressDialog = PersonalCenterProgressDialog.createDialog(PersonalCenterLoginActivity.this);
                    progressDialog.setMessage(getString(R.string.sync_login_wait_msg));
                    progressDialog.setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    progressDialog.hideButtonBar(true);
                    if(!PersonalCenterLoginActivity.this.isFinishing()) {
                        progressDialog.show();                // 显示进度对话框
                    }
                } else {
                    Toast toast = Toast.makeText(PersonalCenterLoginActivity.this, getString(R.string.no_network_message), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

        }, 300);
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that is still showing, so it does not outlive the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * @see com.tencent.qqpinyin.util.LoginCallback#handleLoginSuccess()
     */
    @Override
    public void handleLoginSuccess() {
        try {
            // The cancel is guarded and its IllegalArgumentException is caught, so a failed cancel
            // never stops the redirect below.
            if (!this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The intent that opened this screen is reused, so its extras are carried over to
        // UserCenterActivity. setClass only changes its target.
        Intent i = getIntent();       // 获得进入这个页面传递的Intent数据
        if (i == null) {
            i = new Intent(this, UserCenterActivity.class);   // 创建一个新的Intent，跳到UserCenterActivity
        } else {
            // When the entry intent has a non-empty "giftid" extra, a pingback event is logged
            // before forwarding.
            if (!TextUtils.isEmpty(i.getStringExtra("giftid"))) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b512");
            }
            i.setClass(this, UserCenterActivity.class);
        }
        startActivity(i);
        // Finishing here means that pressing back in the user center does not return to the login
        // screen.
        finish();
    }

    /**
     * @see com.tencent.qqpinyin.util.LoginCallback#handleLoginError(int)
     */
    @Override
    public void handleLoginError(int errorCode) {
        if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.cancel();
        }

        // An errorCode of -1 gives no toast. For example, errorCode 7 shows the failure message
        // followed by "(错误码7)". The activity stays open so the user can tap login again.
        if (errorCode != -1) {
            Toast toast = Toast.makeText(this, getString(R.string.sync_login_fail_msg) + "(错误码" + String.valueOf(errorCode) + ")", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}

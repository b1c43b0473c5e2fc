/*
 * Shows a half-screen login prompt and, once login succeeds, hands off to the full-screen
 * clipboard view in cloud mode. Login starts from the button or automatically 300 ms after
 * creation. Both paths check the network, send setting broadcast 25, call LoginManager.login() and
 * show a waiting dialog; without a network they show a centered toast instead. LoginManager
 * reports back through the LoginCallback methods. These close the dialog and then either open
 * FullScreenClipActivity and start a user info sync, or show a failure toast. The progressDialog
 * field holds whichever dialog was created last.
 */
package com.tencent.qqpinyin.clipboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.CustomTitleBarActivity;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.toolboard.theme.UserInfoSyncTask;
import com.tencent.qqpinyin.util.LoginCallback;
import com.tencent.qqpinyin.account.LoginManager;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;

public class ClipLoginActivity extends CustomTitleBarActivity implements LoginCallback {

    // 登录按钮
    private Button loginButton = null;
    private View backView = null;

    private boolean loginPending = false;

    /**
     * Assigned at the end of onCreate; the click handler and the delayed runnable only read it
     * later on the main thread, after onCreate has returned.
     */
    LoginManager loginHelper = null;

    /**
     * Replaced by a new dialog on each login attempt, so the callbacks close only the most recent
     * one; it stays null until the first attempt.
     */
    PersonalCenterProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clip_login);

        loginButton = (Button) this.findViewById(R.id.half_screen_clip_loginbtn);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a network no login is started and no dialog is created, so
                // progressDialog keeps its previous value.
                if (DictConfigClient.isNetworkAvailable(ClipLoginActivity.this)) {
                    SettingProcessBroadcastReceiver.sendSettingBroadcast(ClipLoginActivity.this, 25);
                    loginHelper.login();

                    progressDialog = PersonalCenterProgressDialog.createDialog(ClipLoginActivity.this);
                    progressDialog.setMessage(getString(R.string.sync_login_wait_msg));
                    progressDialog.setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    progressDialog.hideButtonBar(true);

                    // Skipping show while the activity is finishing keeps the dialog from being
                    // attached to a window that is going away.
                    if (!isFinishing()) {
                        progressDialog.show();
                    }

                } else {
                    final Toast toast = Toast.makeText(ClipLoginActivity.this, getString(R.string.no_network_message), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // Runs the same login flow automatically 300 ms after creation, so the user is prompted
        // without tapping; a tap within that delay runs the flow as well and replaces
        // progressDialog.
        loginButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DictConfigClient.isNetworkAvailable(ClipLoginActivity.this)) {
                    SettingProcessBroadcastReceiver.sendSettingBroadcast(ClipLoginActivity.this, 25);
                    loginHelper.login();
                    progressDialog = PersonalCenterProgressDialog.createDialog(ClipLoginActivity.this);
                    progressDialog.setMessage(getString(R.string.sync_login_wait_msg));
                    progressDialog.setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    progressDialog.hideButtonBar(true);
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                } else {
                    final Toast toast = Toast.makeText(ClipLoginActivity.this, getString(R.string.no_network_message), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }, 300);

        backView = this.findViewById(R.id.half_screen_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginHelper = LoginManager.create(this);
        loginHelper.setLoginCallback(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; the activity finishes and the event is still passed on to
        // the superclass.
        if (keyCode == 4) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleLoginSuccess() {
        // Cancelling a dialog whose window is no longer attached can throw
        // IllegalArgumentException, so the close is guarded by isFinishing and a catch that only
        // prints the trace.
        try {
            if (!this.isFinishing() && (progressDialog != null && progressDialog.isShowing())) {
                progressDialog.cancel();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The prompt is finished before the full-screen clipboard view opens with the "cloud"
        // action extra and a fade transition, so going back from there does not return here.
        finish();
        Intent intent = new Intent();
        intent.setClass(this, FullScreenClipActivity.class);
        intent.putExtra("action", "cloud");
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // The sync task starts after the hand-off and is given a Handler created on the main
        // thread.
        new UserInfoSyncTask().execute(new Handler());
    }

    @Override
    public void handleLoginError(int errorcode) {
        if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.cancel();
        }

        // An error code of -1 only closes the dialog; any other code, say 7, shows the retry
        // message followed by (错误码7).
        if (errorcode != -1) {
            Toast toast = Toast.makeText(this, getString(R.string.login_fail_retry_msg) + "(错误码" + String.valueOf(errorcode) + ")", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

}

/*
 * Reacts to an expired login token by warning the user, clearing the stored user, sync state and
 * dictionary categories, and broadcasting a UserEvent with no user. It then starts a fresh login
 * with itself as LoginCallback and shows a wait dialog. The login result comes back through
 * handleLoginSuccess or handleLoginError, which close the dialog and pass the outcome to the
 * ReloginListener handed to handleTokenExpiration. Call getInstance first: it rebinds the shared
 * instance to the given activity and drops any earlier listener.
 */
package com.tencent.qqpinyin.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.UserEvent;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolboard.theme.UserInfoSyncTask;
import com.tencent.qqpinyin.util.LoginCallback;
import com.tencent.qqpinyin.account.LoginManager;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;

import org.greenrobot.eventbus.EventBus;

public final class LoginExpiryHandler implements LoginCallback {
    private static LoginExpiryHandler instance = null;
    private Activity activity = null;
    private PersonalCenterProgressDialog progressDialog = null;
    private ReloginListener reloginListener = null;

    public interface ReloginListener {
        void onError(int i);

        void onSuccess();
    }

    private LoginExpiryHandler() {
    }

    public static LoginExpiryHandler getInstance(Activity activity) {
        if (instance == null) {
            instance = new LoginExpiryHandler();
        }
        instance.activity = activity;
        instance.reloginListener = null;
        return instance;
    }

    public final void handleTokenExpiration(ReloginListener listener) {
        this.reloginListener = listener;
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, this.activity.getString(R.string.sync_token_expiration_msg), 1).show();
        SettingsManager settingsManager = SettingsManager.getInstance();
        settingsManager.setUserInfo((User) null);
        DataSyncManager.create(this.activity).resetSyncState();
        settingsManager.initDictCategories();
        EventBus.getDefault().post(new UserEvent(null));
        LoginManager loginHelper = LoginManager.create(this.activity);
        // login() opens the login screen, which asks the user instead of reusing stored
        // credentials. The callback must be registered before login() so the result reaches this
        // object.
        loginHelper.setLoginCallback(this);
        loginHelper.login();
        Context context = this.activity;
        // The dialog is shown only while the activity is still running; if it is finishing, the
        // shared instance is dropped so the next getInstance builds a new one.
        if (this.activity == null || !this.activity.isFinishing()) {
            this.progressDialog = PersonalCenterProgressDialog.createDialog(context);
            this.progressDialog.setMessage(context.getString(R.string.sync_login_wait_msg));
            this.progressDialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            this.progressDialog.hideButtonBar(Boolean.TRUE.booleanValue());
            this.progressDialog.show();
            return;
        }
        instance = null;
    }

    @Override
    public final void handleLoginSuccess() {
        if (this.progressDialog != null && !this.activity.isFinishing()) {
            this.progressDialog.cancel();
        }
        if (this.reloginListener != null) {
            this.reloginListener.onSuccess();
        }
        // The Handler is created on the thread delivering the login callback and is passed to
        // UserInfoSyncTask only after the listener has been told of success.
        new UserInfoSyncTask().execute(new Handler[]{new Handler()});
    }

    @Override
    public final void handleLoginError(int i) {
        if (this.progressDialog != null && !this.activity.isFinishing()) {
            this.progressDialog.cancel();
        }
        if (this.reloginListener != null) {
            this.reloginListener.onError(i);
        }
        // Error code -1 gets no toast. Any other code is appended to the failure text in a short
        // toast (duration 0) centered with gravity 17, which is Gravity.CENTER.
        if (i != -1) {
            Toast makeText = Toast.makeText(this.activity, this.activity.getString(R.string.sync_login_fail_msg) + "(错误码" + String.valueOf(i) + ")", 0);
            makeText.setGravity(17, 0, 0);
            makeText.show();
        }
    }
}

/*
 * Forces a fresh passport login after the user's session has expired. getInstance keeps one shared
 * handler but rebinds it to the calling activity and drops any earlier listener, so a listener
 * must be passed to reLogin or reLoginWithProgressDialog after each getInstance. Those methods
 * clear the stored user, start logout and login through PassportLoginUtil and register this
 * object. Its success and error callbacks close any progress dialog and forward the outcome to the
 * listener.
 */
package com.tencent.qqpinyin.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.IPassportLoginCallback;
import com.tencent.qqpinyin.util.PassportLoginUtil;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;

public class LoginExpirationHandler implements IPassportLoginCallback {
    private static LoginExpirationHandler mInstance = null;

    private Activity mActivity = null;

    private PersonalCenterProgressDialog mProgress = null;

    private ReloginListener mReloginListener = null;

    public interface ReloginListener {
        public void handleReloginFailed(int errorCode);
        public void handleReloginSuccess();
    }

    private LoginExpirationHandler() {

    }

    public static LoginExpirationHandler getInstance(Activity act) {
        if (mInstance == null) {
            mInstance = new LoginExpirationHandler();
        }
        mInstance.mActivity = act;
        mInstance.mReloginListener = null;
        return mInstance;
    }

    /**
     * Drops the stored user, resets the sync dictionary checksums and persists with writeBack.
     * Both relogin paths call it before logout, so the old user is cleared even if the new login
     * never finishes.
     */
    private void handleLogoutData() {
        ConfigSetting setting = ConfigSetting.getInstance();
        setting.setUser(null);
        setting.setIsChanged(true);

        SyncDictManager.getInstance(mActivity).resetDictFileMd5();

        setting.writeBack();
    }

    @Override
    public void handleLoginError(int errorCode) {
        // The dialog is cancelled only when one exists and the activity is not finishing.
        if (mProgress != null && !mActivity.isFinishing()) {
            mProgress.cancel();
        }

        if (mReloginListener != null) {
            mReloginListener.handleReloginFailed(errorCode);
        }
        // An error code of -1 still reaches the listener but shows no toast. Any other code is
        // appended to the toast text; for example, 5 adds "(错误码5)".
        if (errorCode != -1) {
            Toast tst = Toast.makeText(mActivity, mActivity.getString(R.string.login_failed_toast)
                    + "(错误码" + String.valueOf(errorCode) + ")", Toast.LENGTH_SHORT);
            tst.setGravity(Gravity.CENTER, 0, 0);
            tst.show();
        }
    }

    @Override
    public void handleLoginSuccess() {
        if (mProgress != null && !mActivity.isFinishing()) {
            mProgress.cancel();
        }

        if (mReloginListener != null) {
            mReloginListener.handleReloginSuccess();
        }
    }

    public void reLogin(ReloginListener listener) {
        mReloginListener = listener;
        // Drops any dialog left on the shared instance by an earlier reLoginWithProgressDialog, so
        // the callbacks do not cancel it.
        mProgress = null;

        Toast.makeText(mActivity, mActivity.getString(R.string.relogin_toast), Toast.LENGTH_LONG)
                .show();

        handleLogoutData();

        PassportLoginUtil logout = PassportLoginUtil.getInstance(mActivity);
        logout.logout();
        logout.login();
        // Here the callback is registered after login() starts, whereas reLoginWithProgressDialog
        // registers it before.
        logout.setPassportLoginCallback(this);
    }

    public void reLoginWithProgressDialog(ReloginListener listener) {
        mReloginListener = listener;

        Toast.makeText(mActivity, mActivity.getString(R.string.relogin_toast), Toast.LENGTH_LONG)
                .show();

        handleLogoutData();

        PassportLoginUtil logout = PassportLoginUtil.getInstance(mActivity);
        logout.logout();
        logout.setPassportLoginCallback(this);
        logout.login();

        Context c = mActivity;
        // The dialog is shown after login has started, with its button bar hidden.
        // handleLoginSuccess or handleLoginError cancels it.
        mProgress = PersonalCenterProgressDialog.createDialog(c);
        mProgress.setMessage(c.getString(R.string.login_info));
        mProgress.setCancelButton(c.getString(R.string.configure_key_event_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        mProgress.hideButtonBar(true);
        mProgress.show();
    }
}

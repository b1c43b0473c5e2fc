/*
 * Runs a fresh login after a sync token expires and forwards the outcome to a caller-supplied
 * listener. It does this through a reused singleton. Call getInstance first, which binds the
 * Activity and clears any old listener, then call relogin. relogin shows a toast, wipes the local
 * account data and starts the login with this object as the account callback. It then shows a
 * waiting dialog. handleLoginSuccess and handleLoginError close that dialog and pass the result to
 * the listener. If the Activity is finishing, no dialog is shown and the singleton is dropped, so
 * the next getInstance builds a new one.
 */
package com.tencent.qqpinyin.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ToastUtil;

@Deprecated
public class LoginHelper implements com.tencent.qqpinyin.account.api.LoginListener {

    private static LoginHelper instance = null;

    private Activity activity = null;

    private WaitingDialog dialog = null;

    public interface LoginListener {
        void onSuccess();
        void onError(int code, String error);
    }

    private LoginHelper() {

    }

    public static LoginHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new LoginHelper();
        }
        // Rebinds on every call, so the listener from an earlier relogin never receives later
        // results.
        instance.activity = activity;
        instance.listener = null;
        return instance;
    }

    private LoginListener listener = null;

    public void relogin(LoginListener listener) {
        this.listener = listener;
        ToastUtil.makeText(activity, activity.getString(R.string.sync_token_expiration_msg), Toast.LENGTH_LONG).show();

        clearAccountData(); //清除之前登录用户数据

        // The login starts before the dialog exists, so the callbacks check dialog for null before
        // cancelling it.
        AccountApi.Holder.getInstance(activity).login(this);

        if (activity != null && !activity.isFinishing()) {
            dialog = WaitingDialog.createDialog(activity);
            dialog.setMessage(activity.getString(R.string.sync_login_wait_msg));
            dialog.setCancelButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing, just cancel dialog
                }
            });
            dialog.hideButtonBar(true);
            dialog.show();
        } else {
            // Discards the shared instance when there is no live Activity to host the dialog.
            instance = null;
        }
    }

    private void clearAccountData() {
        User user = UserManager.getInstance().getCurrentUser();
        // Deletes the portrait file only when the path is non-empty. This runs before logout while
        // the current user is still being read.
        if (user != null && !user.getPortraitFilePath().isEmpty()) {
            FileUtils.deleteFile(user.getPortraitFilePath());
        }
        UserManager.getInstance().logout();
        DictSyncManager.create(activity).clearDictState();
    }

    @Override
    public void handleLoginSuccess() {
        // Cancels the dialog only if the Activity is still running, to avoid touching a window
        // that is going away.
        if (dialog != null && !activity.isFinishing()) {
            dialog.cancel();
        }

        if (listener != null) {
            listener.onSuccess();
        }

        UserManager.getInstance().addHandler(null);
    }

    @Override
    public void handleLoginError(int code, String error) {
        if (dialog != null && !activity.isFinishing()) {
            dialog.cancel();
        }

        if (listener != null) {
            listener.onError(code, error);
        }
    }
}

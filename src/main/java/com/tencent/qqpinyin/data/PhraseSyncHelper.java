/*
 * Runs a sync of the user's common phrases from an Activity: it checks the network, shows a
 * waiting dialog, saves the local phrases and submits the sync request built by
 * UsefulExpressionTask, whose Handler messages then close the dialog and toast the outcome. The
 * Handler is the only link from the background task back to the UI. syncTask is replaced on each
 * call and is read by the Handler when messages arrive. An expired token leads to a re-login
 * through a delayed message to the same Handler.
 */
package com.tencent.qqpinyin.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.task.UsefulExpressionTask;
import com.tencent.qqpinyin.util.ToastUtil;

public class PhraseSyncHelper {
    private Activity activity;
    private SettingsManager settings;
    private UsefulExpressionTask syncTask;

    public static PhraseSyncHelper create(Activity activity) {
        return new PhraseSyncHelper(activity);
    }

    protected PhraseSyncHelper(Activity activity) {
        this.activity = activity;
        settings = SettingsManager.getInstance();
    }


    //常用语同步
    public void syncPhrases() {
        // Without a network only a toast is shown; no dialog or task is created.
        if (!DictConfigClient.isNetworkAvailable(activity)) {
            showMessage(activity.getString(R.string.no_network_message));
            return;
        }
        final WaitingDialog progressDialog = WaitingDialog.createDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.sync_phrase_dialog_sync_message));
        // The cancel listener does nothing and the button bar is hidden, so the dialog is closed
        // from the Handler below or when no sgid is found.
        progressDialog.setCancelButton(activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        progressDialog.hideButtonBar(true);

        progressDialog.show();

        // Created with no Looper argument, this Handler is bound to the calling thread's Looper,
        // so syncPhrases must run on a thread that has one, normally the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final UserManager userManager = UserManager.getInstance();
                User user = userManager.getCurrentUser();
                String userId = (user == null ? "" : user.getUserId());
                // The sync time is stored for every message, failures and token messages included,
                // under the current user id or "" when nobody is logged in.
                settings.setLastSyncUserDictTime(System.currentTimeMillis(), userId);

                SettingsManager.getInstance().hasPendingWrites(16);
                SettingsManager.getInstance().resetKeyboardState();

                String syncFailStr = activity.getString(R.string.sync_phrase_result_fail);
                switch (msg.what) {
                    case 0:
                        Bundle data = (Bundle) msg.obj;
                        // Only option 108 is acted on; a success with another option leaves the
                        // dialog open.
                        if (data.getInt("option") == 108) {
                            String result = activity.getString(R.string.sync_phrase_result_success);
                            if (data.getInt("showrecommend") == 0) {
                                //不再显示推荐常用语
                                syncTask.createRecFlagFile();
                            }
                            syncTask.resetExpressions();
                            progressDialog.cancel();
                            showMessage(result);
                        }
                        break;
                    case 2:
                        progressDialog.cancel();
                        showMessage(syncFailStr);
                        break;
                    case 65536:
                        progressDialog.cancel();
                        showMessage(syncFailStr);
                        break;
                    //后台服务返回账户token过期
                    case -104:
                        progressDialog.cancel(); //关闭常用语同步dialog
                        showMessage(activity.getString(R.string.sync_token_expiration_msg));
                        Message message = new Message();
                        message.what = -105; //刷新token
                        // Re-posts -105 to this same Handler after 100 ms, so the re-login starts
                        // after the dialog is closed and the toast is shown.
                        sendMessageDelayed(message, 100);
                        break;
                    //token刷新处理
                    case -105:
                        refreshToken();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        syncTask = new UsefulExpressionTask(activity, handler);
        User user = UserManager.getInstance().getCurrentUser();
        String sgid = user == null ? "" : user.getSgid();

        // With no sgid the dialog is closed silently and nothing is saved or sent.
        if (sgid != null && !sgid.equals("")) {
            syncTask.saveExpressions();
            TaskExecutor.submit(syncTask.requestSync());
        } else {
            progressDialog.cancel();
        }
    }

    //刷新token
    public void refreshToken() {
        // Starts a re-login through LoginHelper; its outcome is not acted on here.
        LoginHelper.getInstance(activity).relogin(new LoginHelper.LoginListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void showMessage(String message) {
        ToastUtil.getInstance(null).show(message, Toast.LENGTH_SHORT);
    }
}

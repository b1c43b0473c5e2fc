/*
 * Runs a user-started sync of saved expressions, with a progress dialog and toast feedback.
 * syncPhrasesWithUi checks the network, shows the dialog and builds a Handler for the outcome.
 * When the user has an sgid, it then starts UsefulExpressionTask's sync request on a new thread.
 * The Handler stores the sync time and reports success or failure; on -104 it schedules a relogin
 * through handleSgidExpiration.
 */
package com.tencent.qqpinyin.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.task.UsefulExpressionTask;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;

public class SyncPhraseManagerUi
{

    Activity mContext = null;
    ConfigSetting mConfigSetting;
    UsefulExpressionTask phraseTask;

    protected SyncPhraseManagerUi(Activity context)
    {
        mContext = context;
        mConfigSetting = ConfigSetting.getInstance();
    }

    /**
     * Builds a new instance on every call.
     */
    public static SyncPhraseManagerUi getInstance(Activity context)
    {
        return new SyncPhraseManagerUi(context);
    }

    final void showSyncResultToast(String msg)
    {
        ToastUtil manager = ToastUtil.getInstance(null);
        manager.show(msg, Toast.LENGTH_SHORT);
    }

    public void handleSgidExpiration()
    {
        // Both listener methods are empty, so neither relogin outcome leads to further work here.
        LoginExpirationHandler.getInstance(mContext).reLoginWithProgressDialog(
                new LoginExpirationHandler.ReloginListener()
                {
                    public void handleReloginSuccess()
                    {
                    }

                    public void handleReloginFailed(int errorCode)
                    {
                    }
                });
    }

    public void syncPhrasesWithUi()
    {
        if (!DictConfigClient.isNetworkAvailable(mContext))
        {
            showSyncResultToast(mContext.getString(R.string.not_connected_net));
            return;
        }

        final PersonalCenterProgressDialog dialog = PersonalCenterProgressDialog
                .createDialog(mContext);
        dialog.setMessage(mContext.getString(R.string.tip_sync_expressions));
        dialog.setCancelButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface arg0, int arg1)
                    {
                    }
                });
        dialog.hideButtonBar(true);
        dialog.show();
        // Handler() binds to the calling thread's looper, so this method has to be called on a
        // thread that has one.
        Handler callback = new Handler()
        {

            public void handleMessage(Message message)
            {
                // 记录本次同步时间
                User user = ConfigSetting.getInstance().getUser();
                String userId = (user == null) ? "" : user.getUserId();   
                // The time is stored for every message, including the internal -105 relogin
                // message, before the outcome is checked.
                mConfigSetting.setLastSyncUserDictTime(System.currentTimeMillis(), userId);
                ConfigSetting.getInstance().commit(16);
                ConfigSetting.getInstance().writeBack();

                // The failure text is the default. Only option 108 inside message 0 replaces it
                // with the success text.
                String msg = mContext.getString(R.string.sync_phrase_failed);
                switch (message.what)
                {
                case 0:
                    Bundle bundle = (Bundle) message.obj;
                    // Message 0 carries a Bundle in obj. Any option other than 108 breaks out and
                    // leaves the dialog showing.
                    switch (bundle.getInt("option"))
                    {
                    case 108:
                        msg = mContext.getString(R.string.sync_phrase_succeed);
                        int status = bundle.getInt("showrecommend");
                        // A showrecommend value of 0 makes the task create its recommendation flag
                        // file before the expressions are reset.
                        if (status == 0)
                        {
                            phraseTask.createRecFlagFile();
                        }
                        // 同步后更新
                        phraseTask.resetExpressions();
                        dialog.cancel();
                        showSyncResultToast(msg);
                        super.handleMessage(message);
                        return;
                    }
                    break;
                case -104:
                    dialog.cancel();
                    msg = mContext.getString(R.string.tip_session_lost);
                    showSyncResultToast(msg);
                    // Posts -105 to this same handler after 100 ms, and that message calls
                    // handleSgidExpiration.
                    Message reloginMsg = new Message();
                    reloginMsg.what = -105;
                    sendMessageDelayed(reloginMsg, 100);
                    break;
                case -105:
                    handleSgidExpiration();
                    break;
                case 2:
                case 65536:
                    dialog.cancel();
                    showSyncResultToast(msg);
                    break;
                default:
                    break;
                }
                super.handleMessage(message);
            }

        };

        // Assigned before the sync thread starts, so phraseTask is set by the time the success
        // branch uses it.
        phraseTask = new UsefulExpressionTask(mContext, callback);
        
        User user = ConfigSetting.getInstance().getUser();
        String sgid = (user==null)?"":user.getSgid();
        // With no sgid, the dialog closes without a toast or a sync request.
        if (sgid == null || sgid.equals(""))
        {
            
            dialog.cancel();
        }
        else
        {
            // Expressions are saved first. Then requestSync's Runnable runs on a new thread, off
            // the calling thread.
            phraseTask.saveExpressions();
            new Thread(phraseTask.requestSync()).start();
        }
        
    }
}

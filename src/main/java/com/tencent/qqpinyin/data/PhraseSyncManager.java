/*
 * Runs a manual phrase sync from an Activity. It checks the network, shows a progress dialog and
 * builds an ExpressionTask wired to a result Handler. The task is queued only when the user has a
 * non-empty Sgid. The Handler, created on the calling thread, records the sync time for every
 * message, then closes the dialog and shows a toast by result code. An expired token leads, 100 ms
 * later, to the relogin flow.
 */
package com.tencent.qqpinyin.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.task.ExpressionTask;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;

public final class PhraseSyncManager
{
  private ExpressionTask phraseTask;
  private Activity activity;
  private SettingsManager settings;

  public static PhraseSyncManager create(Activity paramActivity)
  {
    return new PhraseSyncManager(paramActivity);
  }

  private PhraseSyncManager(Activity paramActivity)
  {
    this.activity = paramActivity;
    this.settings = SettingsManager.getInstance();
  }

  public final void startSync()
  {
    // Without a network only a toast is shown; no dialog or task is created.
    if (!DictConfigClient.isNetworkAvailable(this.activity))
    {
      showToast(this.activity.getString(R.string.no_network_message));
      return;
    }
    PersonalCenterProgressDialog localPersonalCenterProgressDialog = PersonalCenterProgressDialog.createDialog(this.activity);
    localPersonalCenterProgressDialog.setMessage(this.activity.getString(R.string.sync_phrase_dialog_sync_message));
    localPersonalCenterProgressDialog.setCancelButton(this.activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
      }
    });
    localPersonalCenterProgressDialog.hideButtonBar(true);
    localPersonalCenterProgressDialog.show();

    // The sync time and dict categories are updated before message.what is read, so this happens
    // for every result code, including ones that reach default.
    Handler localHandler = new Handler()
    {
      public final void handleMessage(Message paramMessage)
      {
        User localUser = SettingsManager.getInstance().getUserInfo();
        String str = "";
        if (localUser != null)
          str = localUser.getUserId();
        settings.setLastSyncUserDictTime(System.currentTimeMillis(), str);
        SettingsManager.getInstance().hasPendingWrites(16);
        SettingsManager.getInstance().initDictCategories();
        PhraseSyncManager.this.activity.getString(R.string.sync_phrase_result_fail);
        switch (paramMessage.what)
        {
        case -105:
          showRecommendDialog();
          break;
        // An expired token closes the dialog, then posts -105 to this same handler after 100 ms,
        // which lands in the case above and starts the relogin flow.
        case -104:
          localPersonalCenterProgressDialog.cancel();
          showToast(PhraseSyncManager.this.activity.getString(R.string.sync_token_expiration_msg));
          Message localMessage1 = new Message();
          localMessage1.what = -105;
          sendMessageDelayed(localMessage1, 100L);
          break;
        case 0:
          // A success result carries a Bundle in obj; only option 108 applies it, and other
          // options return without closing the dialog.
          Bundle localBundle = (Bundle)paramMessage.obj;
          switch (localBundle.getInt("option"))
          {
            case 108:
              String str3 = PhraseSyncManager.this.activity.getString(R.string.sync_phrase_result_success);
              // The recommendation file is saved only when showrecommend is 0; the phrases are
              // reloaded either way.
              if (localBundle.getInt("showrecommend") == 0)
                PhraseSyncManager.this.phraseTask.saveRecFile();
              phraseTask.loadExpression();
              localPersonalCenterProgressDialog.cancel();
              PhraseSyncManager.this.showToast(str3);
              super.handleMessage(paramMessage);
              return;
            default:
              super.handleMessage(paramMessage);
              return;
          }
        case 2:
          localPersonalCenterProgressDialog.cancel();
          PhraseSyncManager.this.showToast(PhraseSyncManager.this.activity.getString(R.string.sync_phrase_result_fail));
          break;
        case 65536:
          localPersonalCenterProgressDialog.cancel();
          PhraseSyncManager.this.showToast(PhraseSyncManager.this.activity.getString(R.string.sync_phrase_result_fail));
          break;
        default:
          break;
        }
        super.handleMessage(paramMessage);
      }
    }
;
    this.phraseTask = new ExpressionTask(this.activity, localHandler);
    User localUser = SettingsManager.getInstance().getUserInfo();
    String str;
    // A null user gives an empty Sgid, which cancels the dialog without queueing anything.
    if (localUser == null)
      str = "";
    else
      str = localUser.getSgid();
      if (str != null && !str.equals(""))
        {
        // Modified phrases are saved before the task, switched to sync mode, is queued.
        this.phraseTask.saveModified();
        QTaskService.enqueue(this.phraseTask.setSyncMode());
        return;
        }
      localPersonalCenterProgressDialog.cancel();
  }

  public final void showRecommendDialog()
  {
    LoginExpiryHandler.getInstance(this.activity).handleTokenExpiration(new LoginExpiryHandler.ReloginListener()
    {
      public final void onSuccess()
      {
      }

      public final void onError(int errorCode)
      {
      }
    });
  }

  /**
   * The toast manager is fetched with no skin host.
   */
  private static void showToast(String paramString)
  {
	  SkinToastManager.getInstance((SkinHost) null).showToast(paramString,0);
  }
}

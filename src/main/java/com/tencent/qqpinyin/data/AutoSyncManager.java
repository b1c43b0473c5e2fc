/*
 * Runs a one-shot background check that decides whether to sync the user dictionary. The check
 * looks at a setting, the logged-in user ID, the time since the last sync and the network type.
 * startSync starts a thread with its own Looper, and a runnable posted to it makes the decision.
 * It then either starts a silent sync or sends message 0. Any message reaching that thread's
 * handler clears the shared syncing flag and stops the loop.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.settings.SettingsManager;

public final class AutoSyncManager
{
  private static AutoSyncManager instance = null;
  private Context context = null;
  private Handler handler = null;
  private boolean syncing = false;

  protected AutoSyncManager()
  {
  }

  /**
   * Each call replaces the shared context with the caller's and clears the handler field, so a
   * check already running reads whichever context was set last.
   */
  public static AutoSyncManager getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new AutoSyncManager();
    instance.context = paramContext;
    instance.handler = null;
    return instance;
  }

  public final void startSync()
  {
    // The flag stops a second thread from starting while one check runs; it is cleared only from
    // handleMessage on the worker thread.
    if (!this.syncing)
    {
      this.syncing = true;
		final class AutoSyncThread extends Thread
		{
			public Handler handler = null;

			AutoSyncThread()
			{
			}

			public final void run()
			{
				Looper.prepare();
				this.handler = new Handler()
				{
					public final void handleMessage(Message paramMessage)
					{
						AutoSyncManager.this.syncing = false;
						getLooper().quit();
					}
				};
				this.handler.post(new Runnable()
				{
					public final void run()
					{
						if (!SettingsManager.getInstance().isAutoSyncUserDict())
						{
							AutoSyncThread.this.handler.sendEmptyMessage(0);
							return;
						}
						User localUser = SettingsManager.getInstance().getUserInfo();
						String str = "";
						if (localUser != null)
							str = localUser.getUserId();
						if (TextUtils.isEmpty(str))
						{
							AutoSyncThread.this.handler.sendEmptyMessage(0);
							return;
						}
						long l1 = SettingsManager.getInstance().getLastSyncDictTime();
						long l2 = System.currentTimeMillis();
						// A stored time of zero means no sync has been recorded: the current time
						// is stored and no sync runs, so the first real sync waits a full
						// interval.
						if (l1 == 0L)
						{
							SettingsManager.getInstance().setLastSyncDictTime(l2);
							SettingsManager.getInstance().setLastSyncUserDictTime(System.currentTimeMillis(), str);
							SettingsManager.getInstance().hasPendingWrites(16);
							SettingsManager.getInstance().initDictCategories();
							AutoSyncThread.this.handler.sendEmptyMessage(0);
							return;
						}
						// Sync every two days on Wi-Fi, every seven days on mobile data
						if (UpdateService.isWifiConnected(AutoSyncManager.this.context))
						{
							// 172800000 ms is 48 hours. A last sync three days earlier gives
							// 259200000 and syncs; on Wi-Fi under two days, control skips the
							// mobile check and falls to message 0.
							if (l2 - l1 >= 172800000L)
							{
								ConfigSyncManager.create(AutoSyncManager.this.context).syncDictSilently(AutoSyncThread.this.handler);
								return;
							}
						}
						else if ((UpdateService.isMobileConnected(AutoSyncManager.this.context)) && (l2 - l1 >= 604800000L))
						{
							ConfigSyncManager.create(AutoSyncManager.this.context).syncDictSilently(AutoSyncThread.this.handler);
							return;
						}
						AutoSyncThread.this.handler.sendEmptyMessage(0);
					}
				});
				Looper.loop();
			}
		}
;
      new AutoSyncThread().start();
    }
  }
}

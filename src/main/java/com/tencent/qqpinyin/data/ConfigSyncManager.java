/*
 * Drives both user-visible and background dictionary sync on top of one DictSyncManager, with
 * results passed as Android Handler messages where what 0 means success. backupConfig,
 * resumeConfig and syncPhoneDict each check the network, show a WaitingDialog and start an
 * asynchronous step on dictSync. A Handler created on the calling thread then closes the dialog
 * and toasts the outcome. syncPhoneDict and syncDictSilently first fetch the combined-dictionary
 * entry. Only if something changed do they run syncDictTypes over dictTypes, one type at a time,
 * reusing the entry dictSync cached during that fetch. A failure code of 30001 is routed to
 * logoutListener instead of a failure toast.
 */
package com.tencent.qqpinyin.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.event.EmptyEventA;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class ConfigSyncManager {

    /**
     * Receives onDone() when a step reports 30001; the failure toast is skipped in that case.
     */
    private Callback logoutListener = null;

    private Context appContext;
    private SettingsManager settings;
    /**
     * Set while syncDictSilently has work in flight, so a second call in that time reports 0 at
     * once instead of starting another sync. Every completion path of that method clears it again.
     */
    private boolean syncing;
    /**
     * Optional receiver for syncPhoneDict results: what 1 after the per-type sync succeeds, 0
     * after it fails. It is not notified on the no-update path or when the combined fetch fails.
     */
    private Handler callback = null;
    private DictSyncManager dictSync = null;
    /**
     * Order in which syncDictTypes walks the types and needsSync checks them. Type 1 goes through
     * DictSyncManager.startSync, the others through downloadFirstDict.
     */
    int[] dictTypes = null;
    /**
     * Position in the array being walked by syncDictTypes; a shared field that each walk resets to
     * 0.
     */
    private int retryIndex = 0;

    private ConfigSyncManager(Context context) {
        // Only the application context is kept, so this object does not hold on to the caller's
        // Activity.
        appContext = context.getApplicationContext();
        settings = SettingsManager.getInstance();
        // Each instance has its own DictSyncManager, whose cached combinedDict is shared by the
        // fetch step and the later per-type step of one sync.
        dictSync = DictSyncManager.create(appContext);
        syncing = false;
        dictTypes = new int[]{1, 2, 4, 3};
    }

    public static ConfigSyncManager create(Context context) {
        return new ConfigSyncManager(context);
    }

    public void setCallback(Handler callback) {
        this.callback = callback;
    }

    /**
     * Exports and uploads the type-5 data through dictSync.downloadDict, which submits a
     * FileUploadTask despite its name. Without a network only a toast is shown.
     */
    public void backupConfig(final Activity activity) {
        if (!DictConfigClient.isNetworkAvailable(appContext)) {
            showToast(appContext.getString(R.string.no_network_message));
            return;
        }

        final WaitingDialog dialog = WaitingDialog.createDialog(activity);
        dialog.setMessage(appContext.getString(R.string.backup_config_wait_msg));
        dialog.setCancelButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        dialog.hideButtonBar(true);
        dialog.show();
        // Passed by dictSync into the tasks it creates next, unlike syncDictSilently, which sets
        // it to true.
        dictSync.setSilentMode(false);

        // Created on the calling thread, so results are handled on that thread's Looper.
        // dictSync.onPause deletes the exported zip after both success and failure.
        final Handler resultHandler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    showToast(appContext.getString(R.string.backup_config_success_msg));
                    dictSync.onPause();
                } else {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    if (message.what == 30001) {
                        if (logoutListener != null) {
                            logoutListener.onDone();
                        }
                    } else {
                        showToast(appContext.getString(R.string.backup_config_fail_msg));
                    }
                    dictSync.onPause();
                    super.handleMessage(message);
                }
            }
        };

        dictSync.downloadDict(5, resultHandler);
    }

    /**
     * Downloads the first listed type-5 file. On success it imports the file, deletes the download
     * and posts a sticky EmptyEventA, so subscribers that register later still receive it.
     */
    public void resumeConfig(final Activity activity) {
        if (!DictConfigClient.isNetworkAvailable(appContext)) {
            showToast(appContext.getString(R.string.no_network_message));
            return;
        }

        final WaitingDialog dialog = WaitingDialog.createDialog(activity);
        dialog.setMessage(appContext.getString(R.string.resume_config_wait_msg));
        dialog.setCancelButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialog.hideButtonBar(true);
        dialog.show();
        dictSync.setSilentMode(false);

        final Handler resultHandler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    // Imports the downloaded file before onResume deletes it; swapping these two
                    // calls would delete the file before it is read.
                    dictSync.onStart();
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    showToast(appContext.getString(R.string.resume_config_success_msg));
                    dictSync.onResume();
                    EventBus.getDefault().postSticky(new EmptyEventA());
                } else {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    if (message.what == 30001) {
                        if (logoutListener != null) {
                            logoutListener.onDone();
                        }
                    } else if (message.what == -1) {
                        showToast(appContext.getString(R.string.resume_config_no_user_msg));
                    } else {
                        showToast(appContext.getString(R.string.resume_config_fail_msg));
                    }
                    // Also deletes the downloaded file on failure.
                    dictSync.onResume();
                    super.handleMessage(message);
                }
            }
        };

        dictSync.downloadFirstDict(5, resultHandler);
    }

    /**
     * True when any of dictTypes reports needsUpdate or a sync is marked pending. For example, if
     * only type 4 needs an update, the loop stops at index 2 and the result is true.
     */
    public boolean needsSync() {
        boolean needSync = false;
        for (int i = 0; i < dictTypes.length; i++) {
            if (dictSync.needsUpdate(dictTypes[i])) {
                needSync = true;
                break;
            }
        }
        return needSync | settings.isSyncPending();
    }

    /**
     * Runs the full sync with UI. It fetches the combined entry, then syncs every type in
     * dictTypes unless nothing changed, and finally records the sync time.
     */
    public void syncPhoneDict(final Activity activity) {
        if (!DictConfigClient.isNetworkAvailable(appContext)) {
            showToast(appContext.getString(R.string.no_network_message));
            return;
        }

        final WaitingDialog dialog = WaitingDialog.createDialog(activity);
        dialog.setMessage(appContext.getResources().getString(R.string.sync_phonedict_wait_msg));
        dialog.setCancelButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        dialog.hideButtonBar(true);
        dialog.show();
        // Runs before needsSync() is evaluated, so the md5 check in needsUpdate(1) sees the local
        // file as it is after this call.
        IMProxy.GetInstance().SaveUserDict("QQ-syncPhoneUserDictWithUi", false);

        dictSync.setSilentMode(false);
        // Evaluated once, before the fetch, and combined with hasUpdate once the combined entry is
        // known.
        final boolean needSync = needsSync();
        final Handler resultHandler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    // Reads the combinedDict that fetchCombinedDict just set or left null. When
                    // neither this nor needSync is true, the per-type sync is skipped and only a
                    // toast is shown.
                    boolean hasUpdate = dictSync.hasUpdate();
                    if (!needSync && !hasUpdate) {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                        showToast(appContext.getString(R.string.personal_center_sync_userdict_noupdate));
                        return;
                    }
                    Handler syncDictDone = new Handler() {
                        public void handleMessage(Message message) {
                            if (message.what == 0) {
                                User user = UserManager.getInstance().getCurrentUser();
                                String uid = user == null ? "" : user.getUserId();
                                // The same timestamp is written to both settings; the user id is
                                // empty when no user is current.
                                settings.setLastSyncDictTime(System.currentTimeMillis());
                                settings.setLastSyncUserDictTime(System.currentTimeMillis(), uid);
                                settings.hasPendingWrites(16);
                                settings.resetKeyboardState();
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                showToast(appContext.getString(R.string.sync_phonedict_success_msg));
                                if (callback != null) {
                                    callback.sendEmptyMessage(1);
                                }
                            } else {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                showToast(appContext.getString(R.string.sync_phonedict_fail_msg));
                                if (callback != null) {
                                    callback.sendEmptyMessage(0);
                                }
                                super.handleMessage(message);
                            }
                        }
                    };

                    // The syncDict(1) step reuses the combinedDict cached by the fetch above
                    // instead of querying again.
                    syncDictTypes(dictTypes, syncDictDone);
                } else {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    if (message.what == 30001) {
                        if (logoutListener != null) {
                            logoutListener.onDone();
                        }
                    } else {
                        showToast(appContext.getString(R.string.sync_phonedict_fail_msg));
                    }
                }
                super.handleMessage(message);
            }
        };

        dictSync.fetchCombinedDict(resultHandler);
    }

    /**
     * Background variant of syncPhoneDict with no dialog or toast. The caller's Handler gets
     * exactly one message: 1 only when the per-type sync ran and succeeded, otherwise 0.
     */
    public void syncDictSilently(final Handler callback) {
        if (syncing) {
            callback.sendEmptyMessage(0);
            return;
        }

        if (!DictConfigClient.isNetworkAvailable(appContext)) {
            callback.sendEmptyMessage(0);
            return;
        }
        IMProxy.GetInstance().SaveUserDict("QQ-IME:SyncDictThreadSilently", false);
        syncing = true;
        // Silent mode is passed into the tasks dictSync creates; the dialog-driven methods clear
        // it instead.
        dictSync.setSilentMode(true);
        final boolean needSync = needsSync();
        Handler resultHandler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    User user = UserManager.getInstance().getCurrentUser();
                    String uid = user == null ? "" : user.getUserId();
                    boolean hasUpdate = dictSync.hasUpdate();
                    // Finding nothing to sync still counts as a sync. The time is recorded, so
                    // SyncScheduler waits a full interval before trying again.
                    if (!needSync && !hasUpdate) {
                        syncing = false;
                        settings.setLastSyncDictTime(System.currentTimeMillis());
                        settings.setLastSyncUserDictTime(System.currentTimeMillis(), uid);
                        settings.hasPendingWrites(16);
                        settings.resetKeyboardState();
                        callback.sendEmptyMessage(0);
                        return;
                    } else {
                        Handler syncDictDone = new Handler() {
                            public void handleMessage(Message message) {
                                User currentUser = UserManager.getInstance().getCurrentUser();
                                String uid = currentUser == null ? "" : currentUser.getUserId();
                                if (message.what == 0) {
                                    syncing = false;
                                    settings.setLastSyncDictTime(System.currentTimeMillis());
                                    settings.setLastSyncUserDictTime(System.currentTimeMillis(), uid);
                                    settings.hasPendingWrites(16);
                                    settings.resetKeyboardState();
                                    callback.sendEmptyMessage(1);
                                } else {
                                    // Failures record the sync time too, so a failed background
                                    // sync is not retried before the next interval.
                                    syncing = false;
                                    settings.setLastSyncDictTime(System.currentTimeMillis());
                                    settings.setLastSyncUserDictTime(System.currentTimeMillis(), uid);
                                    settings.hasPendingWrites(16);
                                    settings.resetKeyboardState();
                                    callback.sendEmptyMessage(0);
                                    super.handleMessage(message);
                                }
                            }
                        };


                        syncDictTypes(dictTypes, syncDictDone);
                    }
                } else {
                    // A failed combined fetch takes the same path: flag cleared, time recorded,
                    // caller told 0.
                    syncing = false;
                    User user = UserManager.getInstance().getCurrentUser();
                    String uid = user == null ? "" : user.getUserId();
                    settings.setLastSyncDictTime(System.currentTimeMillis());
                    settings.setLastSyncUserDictTime(System.currentTimeMillis(), uid);
                    settings.hasPendingWrites(16);
                    settings.resetKeyboardState();
                    callback.sendEmptyMessage(0);
                }
                super.handleMessage(message);
            }
        };

        dictSync.fetchCombinedDict(resultHandler);
    }

    // Syncs each data type in order, moving to the next one after each success.
    private void syncDictTypes(final int[] types, final Handler doneHandler) {
        // Trace with {1,2,4,3}: index 0 syncs type 1, and each success increments the index and
        // reuses this Handler for the next type. After type 3 the index is 4, equal to the length,
        // so doneHandler gets 0. Any non-zero result stops the walk and forwards that code.
        retryIndex = 0;
        Handler resultHandler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    retryIndex++;
                    if (retryIndex >= types.length) {
                        doneHandler.sendEmptyMessage(message.what);
                        return;
                    }

                    dictSync.syncDict(types[retryIndex], this);
                } else {
                    doneHandler.sendEmptyMessage(message.what);
                }
                super.handleMessage(message);
            }
        };
        // types must be non-empty, since types[0] is read unconditionally.
        dictSync.syncDict(types[retryIndex], resultHandler);
    }

    private void showToast(String text) {
        ToastUtil.getInstance(null).show(text, 0);
    }
}

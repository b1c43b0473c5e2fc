/*
 * Starts a background dictionary sync, one at a time, when auto sync is on, a user is logged in
 * and enough time has passed since the last recorded sync. startSyncIfDue spawns a thread with its
 * own Looper, and checkSyncDue runs on that thread. It either finishes at once or hands its
 * Handler to ConfigSyncManager.syncDictSilently. The first message that Handler receives clears
 * the syncing flag and stops the thread.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.util.PrivacyStateUtils;

public class SyncScheduler {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static SyncScheduler instance = null;
    private Context appContext = null;
    private boolean syncing = false;

    private SyncScheduler(Context context) {
        appContext = context.getApplicationContext();
    }

    public static SyncScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncScheduler.class) {
                if (instance == null) {
                    instance = new SyncScheduler(context);
                }
            }
        }
        return instance;
    }

    public void startSyncIfDue() {
        if (!PrivacyStateUtils.checkAndReportAgreement(appContext)) {
            return;
        }
        // Only one sync thread runs at a time; later calls return until the Handler below clears
        // the flag.
        if (syncing) {
            return;
        }
        syncing = true;
        class SyncThread extends Thread {

            public Handler handler;

            @Override
            public void run() {
                // The Looper must exist before any Handler is created here, including those that
                // ConfigSyncManager and DictSyncManager create from checkSyncDue, so all their
                // callbacks run on this thread.
                Looper.prepare();
                handler = new Handler() {
                    // Any message, success or not, ends the run: syncing is cleared, and quitting
                    // the Looper lets loop() return so the thread finishes.
                    public void handleMessage(Message message) {
                        syncing = false;
                        getLooper().quit();
                    }
                };
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        checkSyncDue(handler);
                    }
                });
                Looper.loop();
            }
        }

        try {
            SyncThread thread = new SyncThread();
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Syncs after 48 hours on Wi-Fi or after 7 days on mobile data.
    private void checkSyncDue(Handler callback) {
        if (!SettingsManager.getInstance().isAutoSyncUserDict()) {
            callback.sendEmptyMessage(0);
            return;
        }
        User user = UserManager.getInstance().getCurrentUser();
        String uid = user == null ? "" : user.getUserId();
        if (TextUtils.isEmpty(uid)) {
            callback.sendEmptyMessage(0);
            return;
        }
        long ltime = SettingsManager.getInstance().getLastSyncDictTime();
        long ntime = System.currentTimeMillis();
        // A zero time means no sync was ever recorded. The current time is stored and no sync
        // runs, so the first sync happens one interval later.
        if (ltime == 0) {
            SettingsManager.getInstance().setLastSyncDictTime(ntime);
            SettingsManager.getInstance().setLastSyncUserDictTime(System.currentTimeMillis(), uid);
            SettingsManager.getInstance().hasPendingWrites(16);
            SettingsManager.getInstance().resetKeyboardState();
            callback.sendEmptyMessage(0);
            return;
        }
        if (UpdateService.isWifiConnected(appContext)) {
            // 48 hours is 172,800,000 ms, which fits in an int. Example: a last sync 50 hours ago
            // gives 180,000,000 ms and starts a sync.
            if ((ntime - ltime) >= (48 * 60 * 60 * 1000)) {
                ConfigSyncManager.create(appContext).syncDictSilently(callback);
                return;
            }
        } else if (UpdateService.isMobileConnected(appContext)) {
            // 7 days is 604,800,000 ms; the L keeps the product in long arithmetic.
            if ((ntime - ltime) >= (7 * 24 * 60 * 60L * 1000)) {
                ConfigSyncManager.create(appContext).syncDictSilently(callback);
                return;
            }
        }
        // Reached when neither Wi-Fi nor mobile data is connected or the interval has not yet
        // passed.
        callback.sendEmptyMessage(0);
    }
}

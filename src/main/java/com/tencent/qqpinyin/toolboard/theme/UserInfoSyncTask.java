/*
 * Fetches the user's profile from four remote endpoints on a background thread and merges each
 * response into the locally stored User. It then downloads the portrait if no local copy is
 * recorded, saves the user, reinitialises dictionary categories and posts a UserEvent. The whole
 * sync is skipped once the stored level is non-empty. The caller passes a Handler as the first
 * task argument. onPostExecute sends it message 1 for a true result and 0 otherwise.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.QQSpeedUpUser;
import com.tencent.qqpinyin.data.QQUser;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.event.UserEvent;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.FileOutputStream;
import java.util.List;

public final class UserInfoSyncTask extends HttpAsyncTask {
    /**
     * Written by syncUserInfo on the worker thread and read by onPostExecute; when null, nobody is
     * notified.
     */
    private Handler handler;
    private Context context = QQPYInputMethodApplication.getInstance();

    @Override
    protected final Object doInBackground(Object[] params) {
        // The task must be executed with Handler arguments, and at least one of them, because
        // syncUserInfo reads params[0].
        return syncUserInfo((Handler[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Every return path in syncUserInfo yields true, so a non-null handler receives message 1.
        Boolean success = (Boolean) result;
        if (handler != null) {
            if (success) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
        super.onPostExecute(success);
    }

    /**
     * Synchronized on this task instance, so overlapping calls on the same task run one at a time.
     */
    private synchronized Boolean syncUserInfo(Handler... params) {
        handler = params[0];

        User user = SettingsManager.getInstance().getUserInfo();
        Boolean flag;

        // An empty level means the user still needs syncing; a non-empty one ends the method at
        // once with success.
        if (TextUtils.isEmpty(user.getLevel())) {
            flag = true;
        } else {
            flag = false;
        }
        // Already synced: the level is only filled in by a previous sync
        if (!flag) {
            return true;
        }

        // The returned instance is discarded; the fetch methods are called statically.
        ConfigApiClient.getInstance();
        String url = "http://accounts.example/ucenter_recv_cw";
        // The payload type passed here (1, 3, 4) matches the type code given to the merge method.
        // A null response skips only that merge and leaves the user's fields unchanged.
        url += ("?q=" + AppUtils.buildEncryptedPayload(context, 1, user));
        QQUser info1 = ConfigApiClient.fetchQQUser(url);
        if (info1 != null) {
            mergeQQUserInfo(1, info1, user);
        }

        ConfigApiClient.getInstance();
        url = "http://accounts.example/ucenter_speedup";
        url += ("?q=" + AppUtils.buildEncryptedPayload(context, 3, user));
        QQUser info2 = ConfigApiClient.fetchSpeedUpUser(url);
        if (info2 != null) {
            mergeQQUserInfo(3, info2, user);
        }

        ConfigApiClient.getInstance();
        url = "http://profile.example/QQinput/pc/userinfo/get_level/?source_flag=1";
        url += ("&userid=" + user.getSgid());
        User info3 = ConfigApiClient.fetchUser(url);
        if (info3 != null) {
            mergeUserInfo(2, info3, user);
        }

        ConfigApiClient.getInstance();
        url = "http://accounts.example/ucenter_userinfo";
        url += ("?q=" + AppUtils.buildEncryptedPayload(context, 4, user));
        User info4 = ConfigApiClient.fetchUserInfo(url);
        if (info4 != null) {
            mergeUserInfo(4, info4, user);
        }

        // A failed download stores an empty path, so a later sync (if reached) tries again.
        if (TextUtils.isEmpty(user.getPortraitFilePath())) {
            String filePath = downloadPortrait(user.getPortraitUrl());
            user.setPortraitFilePath(filePath);
        }

        // The merged user is persisted first; then categories are reinitialised and subscribers
        // receive this same User object.
        SettingsManager.getInstance().setUserInfo(user);
        SettingsManager.getInstance().initDictCategories();

        EventBus.getDefault().post(new UserEvent(user));
        return true;
    }

    /**
     * Returns the written file's path, or an empty string when the fetch yields null or any
     * exception is thrown. Each success overwrites the same fixed file.
     */
    private String downloadPortrait(String url) {
        String filePath = "";
        try {
            UpdateService.getInstance(context);
            UpdateService.initProxy();

            byte[] byteArray = UpdateService.fetchBytes(url);
            if (byteArray != null) {
                // The data directory and resource string are joined by plain concatenation, so any
                // separator has to come from the string.
                String targetPath = context.getApplicationInfo().dataDir + context.getString(R.string.user_face_path);

                FileOutputStream outputStream = new FileOutputStream(targetPath);
                outputStream.write(byteArray, 0, byteArray.length);
                outputStream.close();
                filePath = targetPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Type 2 copies level, active days and days-to-upgrade even when they are null. Type 4 copies
     * name and portrait URL only when they are non-null and different. Any other type changes
     * nothing.
     */
    private static void mergeUserInfo(int type, User src, User dst) {
        if (2 == type) {
            dst.setLevel(src.getLevel());
            dst.setActiveDay(src.getActiveDay());
            dst.setDaysToUpgrade(src.getDaysToUpgrade());
        } else if (4 == type) {
            String name = src.getName();
            String portraitUrl = src.getPortraitUrl();
            if (name != null && !name.equals(dst.getName())) {
                dst.setName(src.getName());
            }
            if (portraitUrl != null && !portraitUrl.equals(dst.getPortraitUrl())) {
                dst.setPortraitUrl(portraitUrl);
            }
        }
    }

    /**
     * Type 1 walks the stat list: entries of type "2" set today/total input words and login days,
     * and entries of type "1" set the PC word counts. Later entries of the same type overwrite
     * earlier ones.
     */
    private static void mergeQQUserInfo(int type, QQUser src, User dst) {
        if (type == 1) {
            List<QQUser.QQUserStat> lists = src.getmLists();
            if (lists != null) {
                for (QQUser.QQUserStat stat : lists) {
                    String s = stat.getType();
                    if (s.equals("2")) {
                        if (stat != null) {
                            dst.setTodayInputWords(stat.getTodayInputWords());
                            dst.setTotalInputWords(stat.getTotalInputWords());
                            dst.setContinueLoginDays(stat.getContinueLoginDays());
                        }
                    } else {
                        if (s.equals("1") && stat != null) {
                            dst.setTotalPcInputWords(stat.getTotalInputWords());
                            dst.setTodayPcInputWords(stat.getTodayInputWords());
                        }
                    }
                }
            }
        } else if (type == 3) {
            // Requires the object to actually be a QQSpeedUpUser at runtime.
            QQSpeedUpUser info = (QQSpeedUpUser) src;
            if (info != null) {
                int speedupStatus = info.getSpeedup_status();
                // Any nonzero status counts as enabled, e.g. 2 → true and 0 → false.
                dst.setSpeedup_status(speedupStatus == 0 ? false : true);
            }
        }
    }
}

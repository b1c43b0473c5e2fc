/*
 * Keeps a set of pending custom-phrase changes in memory and in an app-data log file, and syncs
 * the input engine's custom candidates with the server on a background task. startSync checks the
 * candidate count, the network and the login, then doSync asks the server whether this account has
 * synced before: if not, it uploads every candidate read from the engine, otherwise only the
 * pending changes. The server's reply replaces the engine's candidates. Results return to
 * syncHandler as message codes that close the waiting dialog, show a toast and, on success, drop
 * the pending changes.
 */
package com.tencent.qqpinyin.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StringPool;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 自定义词条同步类 
 * 
 */
public class CustomPhraseSync {

    /**
     * Message codes posted to syncHandler; SUCCESS, FAIL and USER_EDIT_SYNC_FAIL each end a sync
     * by clearing the syncing flag through dismissDialog.
     */
    private static final int SYNC_START = 0;
    private static final int SYNC_SUCCESS = 1;
    private static final int SYNC_FAIL = 2;
    private static final int USER_EDIT_SYNC_FAIL = 3;

    /**
     * startSync refuses to sync when the engine holds more candidates than this, and
     * handleSyncResponse skips server entries whose code or word is longer than the two length
     * limits below.
     */
    private static final int MaxSpecialCandNum = 6000;
    private static final int MaxSpecialCandEncodeLength = 63;
    private static final int MaxSpecialCandWordLength = 63;

    /**
     * Values of the data field in the checkIsSynced reply: 0 leads to a full upload of engine
     * candidates, 1 to an upload of pending changes only.
     */
    private static final int STATUES_NEVER_SYNC = 0;
    private static final int STATUES_SYNCED = 1;

    /**
     * Static, yet assigned by each constructor; loadRecords reads the data directory through it,
     * so the constructor must set it before loading.
     */
    private static Activity activity;
    private WaitingDialog dialog = null;
    /**
     * Set only by doSync and cleared only by dismissDialog, which runs for every result message.
     */
    private boolean syncing = false;

    /**
     * Pending changes shared by all instances, deduplicated by CustomPhraseEntry.equals, so the
     * same phrase with a different action is a second element.
     */
    private static HashSet<CustomPhraseEntry> records;

    public CustomPhraseSync(Activity activity) {
        this.activity = activity;
        loadRecords();
    }

    /**
     * 将内存中的记录写入本地文件
     */
    public void saveRecords() {
        // An empty set returns without touching the file, so an existing log stays as it was.
        if (records == null || records.size() == 0) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        for (CustomPhraseEntry entry : records) {
            if (entry != null) {
                // Each entry becomes four space-separated tokens plus a trailing space, e.g. code
                // "nh", phrase "你好", position 2, action 1 gives "nh 你好 2 1 ". Nothing is escaped,
                // so loadRecords depends on every token being free of spaces.
                buffer.append(entry.inputString).append(" ").append(entry.phrase).append(" ")
                                .append(entry.candPosition).append(" ").append(entry.action).append(
                                                " ");
            }
        }
        try {
            String path = FileUtils.getAppDataDir(activity);
            // The old log is deleted before the rewrite so the file holds exactly the current set.
            if (FileUtils.existsNonEmpty(path + "/cn_dic_spec_action.log")) {
                FileUtils.deleteFileSafely(path + "/cn_dic_spec_action.log");
            }
            FileUtils.writeBytesToFile(path + "/cn_dic_spec_action.log", buffer.toString()
                            .getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取存储在本地的记录，载入到内存中
     */
    private static void loadRecords() {
        // Reuses the shared set, so loading discards any unsaved pending changes held in memory.
        if (records == null) {
            records = new HashSet<CustomPhraseEntry>();
        } else {
            records.clear();
        }
        String path = FileUtils.getAppDataDir(activity);
        if (FileUtils.existsNonEmpty(path + "/cn_dic_spec_action.log")) {
            byte[] bs = FileUtils.readFileBytes(path + "/cn_dic_spec_action.log");
            if (null != bs && bs.length > 0) {
                String str = EncodingUtils.getString(bs, "UTF-8");
                // String.split drops trailing empty strings, so the trailing space from
                // saveRecords still gives a multiple of four: "nh 你好 2 1 " splits into 4 tokens.
                // Any other count makes the whole file ignored.
                String[] strArray = str.split(" ");
                int count = strArray.length;
                if (count > 0 && count % 4 == 0) {
                    try {
                        for (int i = 0; i < count; i += 4) {
                            CustomPhraseEntry record = new CustomPhraseEntry();
                            record.inputString = strArray[i];
                            record.phrase = strArray[i + 1];
                            // A non-numeric token throws and stops the loop; entries already added
                            // stay in the set.
                            record.candPosition = Integer.valueOf(strArray[i + 2]);
                            record.action = Integer.valueOf(strArray[i + 3]);
                            records.add(record);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 
     * 删除本地的记录文件
     */
    public void deleteLog() {
        String path = FileUtils.getAppDataDir(activity);
        if (FileUtils.existsNonEmpty(path + "/cn_dic_spec_action.log")) {
            FileUtils.deleteFileSafely(path + "/cn_dic_spec_action.log");
        }
    }

    /**
     * 清空存储在内存中的记录，在上传完成后调用
     */
    public void clearRecords() {
        if (records != null && records.size() > 0) {
            records.clear();
        }
    }

    /**
     * 将一次操作引起的变更放到内存集合中
     * 
     * @param entry
     *            CustomPhraseEntry包含inputString phrase candPosition
     * @param action
     *            操作类型
     */
    public void addRecord(CustomPhraseEntry entry, int action) {
        if (records == null) {
            records = new HashSet<CustomPhraseEntry>();
        }
        // The action is written before the add because it is part of the hash; setting it after
        // insertion would leave the entry in the wrong bucket. entry must not be null.
        entry.action = action;
        records.add(entry);
    }

    /**
     * 将自定义词条转换成json包
     */
    public String toJson(List<CustomPhraseEntry> entries, int type) {
        // For a pending-changes upload with no list given, the shared pending set is copied into a
        // list.
        if (type == SYNC_TYPE_INDIVIDUAL && entries == null) {
            entries = new ArrayList<CustomPhraseEntry>();
            entries.addAll(records);
        }
        JSONArray array = new JSONArray();
        if (null != entries && entries.size() > 0) {
            for (CustomPhraseEntry entry : entries) {
                JSONObject object = new JSONObject();
                try {
                    object.put("inputString", entry.inputString);
                    object.put("phrase", new String(entry.phrase.getBytes(), "UTF-8"));
                    object.put("candPostion", entry.candPosition);
                    // A full upload marks every entry with action 1, whatever action it holds.
                    if (type == SYNC_TYPE_ALL) {
                        object.put("action", 1);
                    } else {
                        object.put("action", entry.action);
                    }
                    // Adds "accept": 3 when the input code contains any digit from 2 to 9, e.g.
                    // "ni3hao" gets it while "nihao" does not.
                    if (Pattern.compile("[2-9]+").matcher(entry.inputString).find()) {
                        object.put("accept", 3);
                    }
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }

    private static final int SYNC_TYPE_ALL = 0;
    private static final int SYNC_TYPE_INDIVIDUAL = 1;

    public void startSync() {
        if (syncing) {
            return;
        }
        // Example: with 6001 engine candidates the sync stops here with a toast and no server
        // call.
        int num = IMProxy.GetInstance().getSpecialCandNum();
        if (num > MaxSpecialCandNum) {
            ToastUtil.getInstance(null).show(
                                            activity.getString(R.string.sync_too_big_customphrase_fail),
                                            Toast.LENGTH_LONG);
            syncing = false;
            return;
        }
        boolean isNetworkAvailable = DictConfigClient.isNetworkAvailable(activity);
        if (!isNetworkAvailable) {
            ToastUtil.getInstance(null).show(activity.getString(R.string.no_network_message),
                                            Toast.LENGTH_SHORT);
            syncing = false;
            return;
        }
        User user = UserManager.getInstance().getCurrentUser();
        // Without a user or with an empty sgid, a login is started and the sync resumes only from
        // handleLoginSuccess; a login error ends the attempt with nothing shown.
        if (user == null || TextUtils.isEmpty(user.getSgid())) {
            AccountApi.Holder.getInstance(activity).login(new LoginListener() {

                @Override
                public void handleLoginSuccess() {
                    resumeSync();
                    UserManager.getInstance().addHandler(null);
                }

                @Override
                public void handleLoginError(int value, String message) {

                }

            });
        } else {
            doSync();
        }
    }

    private void doSync() {
        // Set before SYNC_START is posted so a second startSync call returns at once while this
        // one runs.
        syncing = true;
        final User user = UserManager.getInstance().getCurrentUser();
        Message msg = new Message();
        msg.what = SYNC_START;
        syncHandler.sendMessage(msg);
        TaskExecutor.submit(new Runnable() {

            @Override
            public void run() {
                ApiResponse response = null;
                // This per-user flag is set once the server reports the account as synced; after
                // that, checkIsSynced is skipped and only pending changes are uploaded.
                if (SettingsManager.getInstance().isFullHandwritingOpenForUser(user.getUserId())) {
                    CustomPhraseSyncResponse response3 = ConfigApiClient.getInstance().syncIndividual(activity, user,
                                                    buildPayload(SYNC_TYPE_INDIVIDUAL));
                    handleSyncResponse(response3);
                } else {
                    // 不开启时,调用检测同步接口查询是否同步
                    response = ConfigApiClient.getInstance()
                                                    .checkIsSynced(activity, user);
                    // A missing reply or a non-zero status fails the sync; status 400 also starts
                    // a login whose success runs doSync again.
                    if (response == null || response.getStatus() != 0) {
                        if (null != response && response.getStatus() == 400) {
                            loginAndRetry();
                        }
                        Message msg = new Message();
                        msg.what = SYNC_FAIL;
                        syncHandler.sendMessage(msg);
                    } else {
                        // First sync for this account: the whole engine candidate set from
                        // collectSpecialCands is uploaded, not the pending set.
                        if (response.getData() == STATUES_NEVER_SYNC) {
                            CustomPhraseSyncResponse response3 = ConfigApiClient.getInstance().syncIndividual(
                                                            activity, user, buildPayload(SYNC_TYPE_ALL));
                            handleSyncResponse(response3);
                        } else if (response.getData() == STATUES_SYNCED) {
                            // Records that the account has synced so later calls take the direct
                            // branch above.
                            if (!SettingsManager.getInstance().isFullHandwritingOpenForUser(
                                                            user.getUserId())) {
                                SettingsManager.getInstance().setFullHandwritingOpenForUser(true,
                                                                user.getUserId());
                            }
                            CustomPhraseSyncResponse response3 = ConfigApiClient.getInstance().syncIndividual(
                                                            activity, user,
                                                            buildPayload(SYNC_TYPE_INDIVIDUAL));
                            handleSyncResponse(response3);
                        }
                    }
                }
            }
        });
    }

    protected void handleSyncResponse(CustomPhraseSyncResponse response) {
        // A null reply, a non-zero status or an empty reply counts as failure, with the same 400
        // login retry as in doSync.
        if (null == response || response.getStatus() != 0 || response.isEmpty()) {
            if (null != response && response.getStatus() == 400) {
                loginAndRetry();
            }
            Message msg = new Message();
            msg.what = SYNC_FAIL;
            syncHandler.sendMessage(msg);
            return;
        }
        List<CustomPhraseEntry> entries = response.getItems();
        if (entries == null || entries.size() == 0) {
            Message msg = new Message();
            msg.what = SYNC_FAIL;
            syncHandler.sendMessage(msg);
            return;
        }
        IMProxy imProxy = IMProxy.GetInstance();
        if (imProxy != null) {
            boolean result = false;
            // The engine's candidates are cleared first, so the server's list replaces the local
            // set rather than merging into it.
            imProxy.clearAllSpecialCand();
            for (CustomPhraseEntry entry : entries) {
                String inputString = entry.getInputString();
                Short candPosition = (short) entry.getCandPosition();
                String word = entry.getPhrase();
                if (TextUtils.isEmpty(inputString) || TextUtils.isEmpty(word)) {
                    continue;
                }
                // Entries longer than 63 characters in code or word are skipped, not truncated.
                if (inputString.length() > MaxSpecialCandEncodeLength
                                || word.length() > MaxSpecialCandWordLength) {
                    continue;
                }
                // Positions below 1, including the 0 that a missing JSON key gives, are raised to
                // 1.
                if (candPosition < 1) {
                    candPosition = 1;
                }
                boolean ret = imProxy.addSpecialCand(inputString, word, candPosition, true);
                if (ret) {
                    result = true;
                }
            }
            Message msg = new Message();
            // Success needs at least one accepted entry. If every add fails or is skipped, the
            // result is SYNC_FAIL even though the engine was already cleared.
            if (result) {
                msg.what = SYNC_SUCCESS;
            } else {
                msg.what = SYNC_FAIL;
            }
            // Persists the engine's user dictionary after the additions, before the result is
            // posted.
            imProxy.SaveUserDict("QQ-dealUploadResult", false);
            syncHandler.sendMessage(msg);
        } else {
            syncHandler.sendEmptyMessage(SYNC_FAIL);
        }
    }

    private void loginAndRetry() {
        // Uses the application context for the login; on success a fresh doSync starts.
        AccountApi.Holder.getInstance(activity.getApplicationContext()).login(new LoginListener() {

            @Override
            public void handleLoginSuccess() {
                resumeSync();
            }

            @Override
            public void handleLoginError(int code, String message) {

            }
        });
    }

    private void resumeSync() {
        doSync();
    }



    /**
     * For a full upload, returns an empty string when the engine yields no candidates. For a
     * pending upload, it serializes the shared record set.
     */
    private String buildPayload(int syncType) {
        String data = "";
        if (syncType == SYNC_TYPE_ALL) {
            List<CustomPhraseEntry> specialCands = collectSpecialCands();
            if (specialCands == null || specialCands.size() <= 0) {
                data = "";
            } else {
                data = toJson(specialCands, syncType);
            }
        } else if (syncType == SYNC_TYPE_INDIVIDUAL) {
            data = toJson(null, syncType);
        }
        return data;
    }

    private List<CustomPhraseEntry> collectSpecialCands() {
        IMProxy imProxy = IMProxy.GetInstance();
        List<CustomPhraseEntry> record = null;
        if (imProxy != null) {
            int specialCandNum = imProxy.getSpecialCandNum();
            // The buffers allow 128 chars per candidate for both codes and words. The engine fills
            // them as consecutive segments and returns how many candidates it wrote.
            int specialStringLen = specialCandNum * (128);
            char[] inputStringList = new char[specialStringLen];
            short[] candPosList = new short[specialCandNum];
            char[] stringList = new char[specialStringLen];
            int result = imProxy.getAllSpecialCand(inputStringList, candPosList, stringList);
            StringBuilder inputStringBuilder = null;
            StringBuilder stringBuilder = null;
            if (result > 0) {
                record = new ArrayList<CustomPhraseEntry>();
                int i = 0;
                int inputOffset = 0;
                int stringOffset = 0;
                StringPool pool = new StringPool();
                try {
                    for (i = 0; i < result; i++) {
                        inputStringBuilder = pool.readSegment(inputStringList, inputOffset);
                        stringBuilder = pool.readSegment(stringList, stringOffset);
                        if (null != inputStringBuilder) {
                            // Each segment is followed by one separator char, so the offset moves
                            // by length + 1: a 6-char segment at offset 0 moves the next read to
                            // 7. Offsets advance even when the entry is skipped below, which keeps
                            // both buffers aligned with candPosList.
                            inputOffset += (inputStringBuilder.length() + 1);
                        }
                        if (null != stringBuilder) {
                            stringOffset += (stringBuilder.length() + 1);
                        }

                        if (null != inputStringBuilder && inputStringBuilder.length() > 0 && null != stringBuilder
                                                        && stringBuilder.length() > 0) {
                            CustomPhraseEntry entry = new CustomPhraseEntry();
                            // Only the first half of each segment's characters is kept, so a
                            // 6-char segment yields a 3-char string.
                            entry.setInputString(
                                                            inputStringBuilder.substring(0, inputStringBuilder.length() / 2));
                            entry.setPhrase(stringBuilder.substring(0, stringBuilder.length() / 2));
                            entry.setCandPosition(candPosList[i]);
                            record.add(entry);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the engine is unavailable or reports no candidates.
        return record;
    }

    /**
     * Built with the no-argument constructor, so messages run on the Looper of the thread that
     * created this object. The background task posts here so that dialog and toast work happens on
     * that thread.
     */
    private Handler syncHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SYNC_SUCCESS:
                    // Success deletes the log and clears the pending set, because those changes
                    // are now on the server.
                    dismissDialog();
                    deleteLog();
                    clearRecords();
                    showToast(activity.getString(R.string.sync_customphrase_result_success));
                    updateLastSyncTime();
                    break;
                case SYNC_FAIL:
                    // Failure keeps the log and the pending set for the next attempt, but still
                    // records the sync time.
                    dismissDialog();
                    showToast(activity.getString(R.string.sync_customphrase_result_fail));
                    updateLastSyncTime();
                    break;
                case USER_EDIT_SYNC_FAIL:
                    dismissDialog();
                    showToast(activity.getString(R.string.sync_customphrase_result_fail));
                    break;
                case SYNC_START:
                    try {
                        // The dialog is built once and reused for later syncs; any error while
                        // showing it is printed and the sync continues.
                        if (dialog == null) {
                            dialog = WaitingDialog.createDialog(activity);
                        }
                        dialog.setMessage(activity.getString(R.string.sync_customephrase_dialog_sync_message));
                        dialog.hideButtonBar(true);
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void dismissDialog() {
        // Clearing the flag here is what allows the next startSync, so every path that ends a sync
        // must post a result message.
        syncing = false;
        if (null != dialog && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    private void showToast(String msg) {
        ToastUtil.getInstance(null).show(msg, Toast.LENGTH_SHORT);
    }

    private void updateLastSyncTime() {
        SettingsManager settings = SettingsManager.getInstance();
        User user = UserManager.getInstance().getCurrentUser();
        // With no current user, the time is stored under an empty user id.
        settings.setLastSyncUserDictTime(System.currentTimeMillis(), user == null ? "" : user.getUserId());
        SettingsManager.getInstance().resetKeyboardState();
    }


    public void release() {

    }
}

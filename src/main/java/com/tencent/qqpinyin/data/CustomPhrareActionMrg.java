/*
 * Records the user's add and delete actions on custom phrases in a space-separated log file and
 * syncs them with a cloud service. The constructor loads the log into the static action list,
 * addAction appends to it, and save rewrites the file from the whole list. sync checks the network
 * and login, then syncThread works on a background thread: it uploads either every local engine
 * phrase or only the action list, depending on per-user and server sync state. A good server reply
 * replaces the engine's custom dictionary, and each outcome is posted to mSyncResultHandler, which
 * on success deletes the log and clears the list. mActivity and mActionLists are static, so all
 * instances share them.
 */
package com.tencent.qqpinyin.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.ConfigApiClient;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.server.IMSCDictItem;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.IPassportLoginCallback;
import com.tencent.qqpinyin.util.PassportLoginUtil;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.ToastManager;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomPhrareActionMrg {

    /**
     * Action codes are stored in the log file and sent as the JSON "action" value.
     */
    public static final int ACTION_ADD = 1;// 添加动作

    public static final int ACTION_DEL = 2;// 删除动作

    private static final String SpaceSplit = " ";

    /**
     * Four space-separated tokens per entry: input string, phrase, candidate position, action,
     * each followed by one space.
     */
    private static final String ACTION_CUSTOM_PHRASE_FILE = "/data/data/com.tencent.qqpinyin/cn_dic_spec_action.log";

    /**
     * Static, so the activity passed to the most recent constructor is the one every instance and
     * the handler use.
     */
    static Activity mActivity;

    /**
     * Message codes for mSyncResultHandler; loading is posted before the worker thread starts, so
     * it is queued ahead of any result.
     */
    private static final int SYNC_LOADING = 0;

    private static final int SYNC_RESULT_SUCCESS = 1;

    private static final int SYNC_RESULT_FAILED = 2;

    private static final int SYNC_RESULT_FAILED_SGID_EXPIRED = 3;

    PersonalCenterProgressDialog mSyncPgDialog = null;

    private PersonalCenterProgressDialog mMoveProgressDlg = null;

    /**
     * Set by syncThread and cleared only by cancelDialog, which runs for the failed, success and
     * expired results.
     */
    private boolean isSyncing = false;

    /**
     * Static and shared by all instances, so pending actions outlive a single manager until reset
     * or a reload clears them.
     */
    private static List mActionLists;

    /**
     * 同步结果
     */
    Handler mSyncResultHandler = new Handler() {

        // Runs on the Looper of the thread that built this manager, so dialogs and toasts are
        // touched there even though results arrive from the sync thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SYNC_LOADING:
                // 同步中
                try {
                    // The dialog is created once and reused on later syncs.
                    if (mSyncPgDialog == null)
                        mSyncPgDialog = PersonalCenterProgressDialog.createDialog(mActivity);
                    mSyncPgDialog.setMessage(mActivity.getString(R.string.msg_dic_sync_custom_phrase));
                    mSyncPgDialog.hideButtonBar(true);
                    mSyncPgDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case SYNC_RESULT_FAILED:
                cancelDialog();
                showSyncResultToast(mActivity.getString(R.string.msg_dic_sync_failed));
                // A failed sync still records the sync time for the current user.
                setSyncDictTime();
                break;
            case SYNC_RESULT_SUCCESS:
                cancelDialog();
                // 删除动作文件，清空动作列表
                del();
                reset();
                showSyncResultToast(mActivity.getString(R.string.msg_dic_sync_custom_phrase_success));
                // 记录同步时间点
                setSyncDictTime();

                // 标记需要重启
                ConfigSetting.getInstance().setNeedRestart(true);
                ConfigSetting.getInstance().setIsChanged(true);
                ConfigSetting.getInstance().writeBack();
                break;
            // Unlike a plain failure, no sync time is recorded; handleSgidExpiration has already
            // started a relogin.
            case SYNC_RESULT_FAILED_SGID_EXPIRED:
                cancelDialog();
                showSyncResultToast(mActivity.getString(R.string.msg_dic_sync_failed));
                break;
            default:
                break;
            }
        }
    };

    public CustomPhrareActionMrg(Activity activity) {
        mActivity = activity;
        // load clears the shared list before reading the file, so actions added but not yet saved
        // are dropped.
        load();
    }

    final void cancelDialog() {
        // Clearing the flag here lets sync start again.
        isSyncing = false;
        if (mSyncPgDialog != null && mSyncPgDialog.isShowing()) {
            mSyncPgDialog.cancel();
        }
    }

    /**
     * 删除动作总文件
     */
    final void del() {
        if (QFile.exists(ACTION_CUSTOM_PHRASE_FILE)) {
            QFile.deleteFile(ACTION_CUSTOM_PHRASE_FILE);
        }
    }

    /**
     * 通过SGID同步
     */
    private void doLoginSuccess() {
        syncThread();
    }

    /**
     * 本地的所有自定义词条
     */
    private List getCustomPhraseLists() {
        // Returns null when the engine proxy is absent or it reports no entries;
        // getUploadCustomData checks for null.
        if (IMProxy.GetInstance() == null)
            return null;
        List lists = null;
        int InstHandle = IMProxy.GetInstance().IMInitSCDictMgr(mActivity.getString(R.string.cn_dic_spec_menu));
        // 获取引擎端私人词库的总数量
        int nCount = IMProxy.GetInstance().IMGetSCDictTotal(InstHandle);
        if (nCount > 0) {
            lists = new ArrayList();
            // 获取引擎端私人词库的词条
            try {
                IMSCDictItem dicItem = new IMSCDictItem();
                // One IMSCDictItem is refilled for each index, and its values go into a new
                // CustomPhrase before the next call.
                for (int nItem = 0; nItem < nCount; nItem++) {
                    CustomPhrase customPhrase = new CustomPhrase();
                    IMProxy.GetInstance().IMGetSCDictItem(InstHandle, nItem, dicItem);
                    customPhrase.setInputString(dicItem.mEncode);
                    customPhrase.setPhrase(dicItem.mPhrase);
                    customPhrase.setCandPostion(dicItem.mFixPos);
                    lists.add(customPhrase);
                }
            } catch (Exception e) {
                // An exception stops the loop and returns the entries read so far.
                e.printStackTrace();
            }
        }

        return lists;
    }

    /**
     * 返回需要上传的自定义词条json串
     * 
     * @param syncType 0：本地所有自定义词条，1：变更动作列表
     */
    final String getUploadCustomData(int syncType) {
        // Returns an empty string for type 0 with no local phrases and for any type other than 0
        // or 1; type 1 always returns a JSON array string.
        String customData = "";
        if (syncType == 0) {
            List customPhraseList = getCustomPhraseLists();
            if (customPhraseList != null && customPhraseList.size() > 0) {
                customData = getActionJsonStr(customPhraseList, 0);
            }
        } else if (syncType == 1) {
            customData = getActionJsonStr(null, 1);
        }
        return customData;
    }

    /**
     * 处理sgid过期
     */
    final void handleSgidExpiration() {
        LoginExpirationHandler.getInstance(mActivity).reLoginWithProgressDialog(new LoginExpirationHandler.ReloginListener() {

            @Override
            public void handleReloginSuccess() {
                // After a successful relogin the whole sync runs again from the start.
                syncThread();
            }

            @Override
            public void handleReloginFailed(int errCode) {
                Toast toast = Toast.makeText(mActivity, "登录失败，稍后再试！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Rebuilds the shared list from the log; a missing or empty file leaves it empty.
     */
    private static void load() {
        if (mActionLists == null) {
            mActionLists = new ArrayList();
        } else {
            mActionLists.clear();
        }
        // 加载动作文件
        if (QFile.exists(ACTION_CUSTOM_PHRASE_FILE)) {
            byte[] data = QFile.getFileData(ACTION_CUSTOM_PHRASE_FILE);
            if (data != null && data.length > 0) {
                String content = EncodingUtils.getString(data, "UTF-8");
                // String.split drops the trailing empty token, so "ab 我 1 1 " yields exactly four
                // tokens, which is one entry.
                String actionStr[] = content.split(SpaceSplit);
                if (actionStr != null && actionStr.length > 0) {
                    try {
                        int dataLen = actionStr.length;
                        // The file is parsed only if the token count is a multiple of four;
                        // otherwise nothing loads. This layout holds only while no input string or
                        // phrase contains a space.
                        if (dataLen % 4 == 0) {
                            for (int i = 0; i < dataLen; i = i + 4) {
                                CustomPhrase cp = new CustomPhrase();
                                cp.setInputString(actionStr[i]);
                                cp.setPhrase(actionStr[i + 1]);
                                cp.setCandPostion(Integer.valueOf(actionStr[i + 2]));
                                cp.setAction(Integer.valueOf(actionStr[i + 3]));
                                mActionLists.add(cp);
                            }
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
     * 清空动作
     */
    final void reset() {
        // Only the memory list is cleared; del removes the file.
        if (mActionLists != null && mActionLists.size() > 0) {
            mActionLists.clear();
        }
    }

    /**
     * 重新保存同步时间点
     */
    final void setSyncDictTime() {
        ConfigSetting configSetting = ConfigSetting.getInstance();
        // With no logged-in user the time is saved under an empty user id.
        String userID = "";
        User user = configSetting.getUser();
        if (user != null) {
            userID = user.getUserId();
        }
        configSetting.setLastSyncUserDictTime(System.currentTimeMillis(), userID);
        // 重新保存
        ConfigSetting.getInstance().writeBack();
    }

    /**
     * 显示同步结果提示
     */
    final void showSyncResultToast(String str) {
        ToastManager.getInstance(null).showNormalBottom(str, Toast.LENGTH_SHORT);
    }

    /**
     * 同步线程，再次调用需要点用isSyncing
     */
    final void syncThread() {
        isSyncing = true;
        final User user = ConfigSetting.getInstance().getUser();
        // 关闭已显示的对话框
        if (mMoveProgressDlg != null && mMoveProgressDlg.isShowing()) {
            mMoveProgressDlg.cancel();
        }
        // Posted before the thread starts, so the loading dialog is handled before any result
        // message.
        Message msgProgress = new Message();
        msgProgress.what = SYNC_LOADING;
        mSyncResultHandler.sendMessage(msgProgress);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 是否有同步操作过
                boolean isSynced = ConfigSetting.getInstance().isCustomPhraseSync(user.getUserId());
                if (isSynced)// 已经有同步操作过
                {
                    // 上传变更的动作部分
                    UpdateCustomPhrase obj = ConfigApiClient.getInstance().uploadCustomPhrase(mActivity, user,
                            getUploadCustomData(1));
                    // 处理返回结果
                    dealUploadResult(obj);
                } else {
                    // 查询云端同步状态
                    ApiResponse obj = ConfigApiClient.getInstance().checkIsSynced(mActivity, user);

                    // Status 0 is a valid reply: data 0 means the cloud has no record, so all
                    // local phrases are uploaded as adds. Data 1 marks this device as synced, and
                    // only the action list is uploaded. For any other data value no result message
                    // is sent.
                    if (obj != null && obj.getStatus() == 0) {
                        if (obj.getData() == (int) 0) {
                            // 上传所有自定义词条到服务器云端
                            UpdateCustomPhrase updateCustom = ConfigApiClient.getInstance().uploadCustomPhrase(mActivity,
                                    user, getUploadCustomData(0));

                            dealUploadResult(updateCustom);

                        } else if (obj.getData() == (int) 1) {
                            if (!ConfigSetting.getInstance().isCustomPhraseSync(user.getUserId())) {
                                // 标识手机已经和云端做过自定义词条同步操作
                                ConfigSetting.getInstance().setCustomPhraseSync(true, user.getUserId());
                            }
                            UpdateCustomPhrase updateCustom = ConfigApiClient.getInstance().uploadCustomPhrase(mActivity,
                                    user, getUploadCustomData(1));
                            dealUploadResult(updateCustom);
                        }
                    } else {
                        // Status 400 starts a relogin and still posts a plain failure.
                        if (obj != null && obj.getStatus() == 400) {
                            handleSgidExpiration();
                        }
                        // 发送同步失败消息
                        Message msg1 = new Message();
                        msg1.what = SYNC_RESULT_FAILED;
                        mSyncResultHandler.sendMessage(msg1);
                    }
                }
            }

        });
        thread.start();
    }

    /**
     * Changes the caller's object by setting its action and stores that same object; nothing
     * reaches the file until save.
     */
    public void addAction(CustomPhrase customPhrase, int action) {
        if (mActionLists == null)
            mActionLists = new ArrayList();
        // 设置动作
        customPhrase.setAction(action);
        mActionLists.add(customPhrase);
    }

    /**
     * 同步结果处理
     */
    protected void dealUploadResult(UpdateCustomPhrase obj) {
        // Success needs status 0, a non-empty reply and a non-empty list; anything else ends in
        // one of the failure messages below.
        if (obj != null && obj.getStatus() == 0 && !obj.isEmpty()) {
            List lists = obj.getLists();
            if (lists != null && lists.size() != 0) {
                // 将云端数据同步到本地
                if (IMProxy.GetInstance() != null) {
                    boolean bRet = false;
                    int InstHandle = IMProxy.GetInstance().IMInitSCDictMgr(
                            mActivity.getString(R.string.cn_dic_spec_menu));
                    // 清除自定义词库
                    IMProxy.GetInstance().IMCleanSCDictMgr(InstHandle);
                    IMSCDictItem item = null;
                    Iterator iterator = lists.iterator();
                    // 拼装词条数据
                    while (iterator.hasNext()) {
                        CustomPhrase customPhrase = (CustomPhrase) iterator.next();
                        item = new IMSCDictItem();
                        item.mEncode = customPhrase.getInputString();
                        item.mFixPos = (short) customPhrase.getCandPostion();
                        item.mPhrase = customPhrase.getPhrase();
                        item.mKBType |= 1;
                        item.mKBType |= 2;
                        // Entries with an empty input string or phrase are skipped.
                        if (!TextUtils.isEmpty(item.mEncode) && !TextUtils.isEmpty(item.mPhrase)) {
                            // 任一词条添加成功即视为成功
                            bRet = IMProxy.GetInstance().IMSCDictAppend(InstHandle, item) || bRet;
                        }
                    }
                    if (IMProxy.GetInstance() != null)
                        IMProxy.GetInstance().IMTerminateSCDictMgr(InstHandle);
                    Message message = new Message();
                    if (bRet) {
                        message.what = SYNC_RESULT_SUCCESS;
                    } else {
                        message.what = SYNC_RESULT_FAILED;
                    }

                    mSyncResultHandler.sendMessage(message);

                } else {
                    mSyncResultHandler.sendEmptyMessage(SYNC_RESULT_FAILED);
                }

            } else {
                mSyncResultHandler.sendEmptyMessage(SYNC_RESULT_FAILED);
            }
        } else if (obj != null && obj.getStatus() == 400) {
            // The relogin is started before the expired message is queued; that message reports
            // failure but records no sync time.
            handleSgidExpiration();
            mSyncResultHandler.sendEmptyMessage(SYNC_RESULT_FAILED_SGID_EXPIRED);
        } else {
            // 发送同步失败消息
            Message msg1 = new Message();
            // Both branches post the same failure code.
            if (obj != null && obj.isEmpty()) {
                msg1.what = SYNC_RESULT_FAILED;
            } else {
                msg1.what = SYNC_RESULT_FAILED;
            }

            mSyncResultHandler.sendMessage(msg1);
        }
    }

    /**
     * 特殊词条动作队列json串
     */
    public String getActionJsonStr(List customPhraseLists, int action) {

        // Type 1 with no list given serialises a copy of the pending action list.
        if (action == 1) {
            if (customPhraseLists == null) {
                customPhraseLists = new ArrayList();
                customPhraseLists.addAll(mActionLists);
            }

        }

        JSONArray jarray = new JSONArray();
        if (customPhraseLists != null && customPhraseLists.size() > 0) {
            Iterator iterator = customPhraseLists.iterator();
            while (iterator.hasNext()) {
                CustomPhrase cp = (CustomPhrase) iterator.next();
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject();
                    jsonObj.put("inputString", cp.inputString);
                    jsonObj.put("phrase", new String(cp.phrase.getBytes(), "UTF-8"));
                    jsonObj.put("candPostion", cp.candPostion);
                    // Type 0 sends every entry as an add, whatever its stored action; other types
                    // keep the stored action.
                    if (action == 0) {
                        jsonObj.put("action", 1);
                    } else {
                        jsonObj.put("action", cp.action);
                    }
                    // 输入串含数字2-9时以accept=3标识
                    if (Pattern.compile("[2-9]+").matcher(cp.inputString).find()) {
                        jsonObj.put("accept", 3);
                    }
                    jarray.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e1) {

                    e1.printStackTrace();

                }
            }
        }

        String jstr = jarray.toString();
        return jstr;
    }

    /**
     * 保存动作列表，即在用户的操作后，将咨询保存起来供同步使用
     */

    public void save() {

        // With nothing pending the old file is left as it is, so a cleared list does not remove
        // it; del does that.
        if (mActionLists == null || mActionLists.size() == 0) {
            return;
        }
        StringBuffer strBuffer = new StringBuffer();

        Iterator iterator = mActionLists.iterator();

        while (iterator.hasNext()) {
            CustomPhrase cp = (CustomPhrase) iterator.next();
            // Writes the same four-token layout that load reads back.
            strBuffer.append(cp.inputString).append(SpaceSplit).append(cp.phrase).append(SpaceSplit).append(
                    cp.candPostion).append(SpaceSplit).append(cp.action).append(SpaceSplit);
        }
        try {

            // The old file is replaced, not appended to, because the list already holds the loaded
            // actions plus new ones.
            if (QFile.exists(ACTION_CUSTOM_PHRASE_FILE)) {

                QFile.deleteFile(ACTION_CUSTOM_PHRASE_FILE);
            }

            QFile.saveFile(ACTION_CUSTOM_PHRASE_FILE, strBuffer.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * 入口函数，一键同步时设置同步内容更新成功时间
     */
    public void sync() {
        // A second call while a sync is running returns with no message.
        if (isSyncing) {
            return;
        }
        if (!DictConfigClient.isNetworkAvailable(mActivity)) {
            ToastManager.getInstance(null).showNormalBottom(mActivity.getString(R.string.msg_network_unavaliable),
                    Toast.LENGTH_SHORT);
            isSyncing = false;
            return;
        }

        User user = ConfigSetting.getInstance().getUser();
        // With a stored sgid the sync starts at once; otherwise passport login runs first and its
        // success callback starts the sync.
        if (user != null && !TextUtils.isEmpty(user.getSgid())) {
            syncThread();
        } else {
            // 先通过sso登录
            PassportLoginUtil passportLoginUtil = PassportLoginUtil.getInstance(mActivity);
            passportLoginUtil.setPassportLoginCallback(new IPassportLoginCallback() {
                @Override
                public void handleLoginSuccess() {
                    syncThread();
                }

                @Override
                public void handleLoginError(int err) {
                    Toast toast = Toast.makeText(mActivity, "登录失败，稍后再试！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            passportLoginUtil.login();
        }
    }
}

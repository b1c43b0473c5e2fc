/*
 * Account screen built from personalsetting, where each entry starts a network job. Upload,
 * download, PC dictionary sync and mobile dictionary sync each check the network, show a progress
 * dialog and run a task on a new thread. Cloud clipboard management first runs a QQ member check
 * through checkQqMember. Opening the screen with the extra directType set to 1 starts that check
 * at once. The listener, callback and handler objects all receive this activity, and the fields
 * below are package-private so they can reach the dialogs and tasks. configManager is committed on
 * every pause.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.config.ConfigManager;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.net.cloud.CloudSyncCallback;
import com.tencent.qqpinyin.net.cloud.CloudSyncListener;
import com.tencent.qqpinyin.sync.CloudSyncManager;
import com.tencent.qqpinyin.sync.SyncSettings;
import com.tencent.qqpinyin.task.PcDictDownloadTask;
import com.tencent.qqpinyin.task.QqMemberCheckTask;
import com.tencent.qqpinyin.widget.QAlertDialog;
import com.tencent.qqpinyin.widget.UserInfoPreference;

/**
 * 个人中心
 */
public class PersonalCenterSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    
    /**
     * Both are set to this activity at the start of onCreate. Every method below uses them, so
     * they must be assigned before any click or check runs.
     */
    Context context;
    Activity activity;
    
    private Preference uploadPref; // 上传个人设置数据
    private Preference downloadPref; //下载个人设置数据
    private Preference cloudCutPref; // 云剪贴板管理
    private Preference logOutPref; // 注销登录
    private Preference pcDictSyncPref; // 云同步PC词库
    private Preference mobileDictSyncPref; // 手机词库同步
    

    private UserInfoPreference userInfoPref; // 用户信息
    private PreferenceCategory accountCategory;

    ConfigManager configManager = null;

    CloudSyncManager cloudManager;

    /**
     * Holds the member-check spinner so that dismissCheckProgress can close it. At most one is
     * kept, and it is replaced on each check.
     */
    ProgressDialog checkProgress = null; //发送请求进度条
    QqMemberCheckTask qqMemberTask = null;
    

    CloudSyncCallback cloudSyncTask = null;
    CloudSyncListener cloudSyncListener = null;

    
    /**
     * Kept in fields, not locals, because the handler and cancel listener are built with this
     * activity and can only reach the running download through it.
     */
    PcDictDownloadTask pcDictTask;
    Handler pcDictHandler;
    ProgressDialog pcDictDialog;

    /**
     * 关闭请求进度条
     */
    final void dismissCheckProgress() {
        // 如果存有请求进度条的话,取消并删除
        if (checkProgress != null && checkProgress.isShowing()) {
            checkProgress.dismiss();
            // The field is cleared only if the dialog is still showing. A dialog that was already
            // closed stays referenced until the next check replaces it.
            checkProgress = null;
        }
    }

    /**
     * 进行QQ会员验证
     * 
     * @param syncUserInfo 传给验证回调的标记
     */
    private void checkQqMember(final boolean syncUserInfo) {
        // When offline, the method shows an alert and returns before any task, dialog or thread is
        // created.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            QAlertDialog offlineDialog = new QAlertDialog(context,
                    getString(R.string.alert),
                    context.getString(R.string.no_network_message), 1);
            offlineDialog.show();
            return;
        }
        // 验证成功的回调
        QqMemberCheckCallback checkCallback = new QqMemberCheckCallback(this, syncUserInfo);
        qqMemberTask = new QqMemberCheckTask(this, checkCallback);

        // Closes any spinner left from an earlier check before the field is overwritten, so it
        // does not stay on screen.
        dismissCheckProgress();
        checkProgress = new CheckQqMemberDialog(this, context);
        checkProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        checkProgress.setTitle(getString(R.string.clipboard_check_qqmember_title_msg));
        checkProgress.setMessage(getString(R.string.clipboard_check_qqmember_progress_msg));
        checkProgress.setIcon(R.drawable.icon);
        checkProgress.setProgress(0);
        checkProgress.setCancelable(true);

        checkProgress.setButton(context.getString(R.string.cancel), 
                new CheckCancelListener(this));
                    
        checkProgress.show();

        // The thread starts only after the dialog is shown, so the spinner is already visible
        // while the check runs.
        Thread workThread = new Thread(qqMemberTask);
        workThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // Read before the preferences are loaded. onPause commits and flushes it.
        configManager = ConfigManager.getUserConfig();
        addPreferencesFromResource(R.xml.personalsetting);
       
        cloudManager = CloudSyncManager.getInstance(this);
        
        pcDictSyncPref = findPreference(getString(R.string.personal_center_pcdict_sync_set_key));
        
        userInfoPref = (UserInfoPreference) findPreference(getString(R.string.personal_center_user_info_key));

        // Each entry is optional in the XML. A click listener is attached only when the lookup by
        // key found the entry.
        if (null != pcDictSyncPref) {
        	pcDictSyncPref.setOnPreferenceClickListener(this);
        }
        
        uploadPref = findPreference(getString(R.string.personal_center_upload_user_data_set_key));
        if (uploadPref != null) {
        	uploadPref.setOnPreferenceClickListener(this);
        }
        
        downloadPref = findPreference(getString(R.string.personal_center_download_user_data_set_key));
        if (downloadPref != null) {
        	downloadPref.setOnPreferenceClickListener(this);
        }
        
        cloudCutPref = findPreference(getString(R.string.personal_center_cloud_cut_mgr_set_key));
        if (null != cloudCutPref) {
        	cloudCutPref.setOnPreferenceClickListener(this);
        }       

        logOutPref = findPreference(getString(R.string.personal_center_accout_log_out_set_key));
        if (logOutPref != null) {
        	logOutPref.setOnPreferenceClickListener(this);
        }
        
        mobileDictSyncPref = findPreference(getString(R.string.personal_center_mobiledict_sync_set_key));
        if (mobileDictSyncPref != null) {
        	mobileDictSyncPref.setOnPreferenceClickListener(this);
        }

        accountCategory = (PreferenceCategory) findPreference(getString(R.string.personal_center_account_set_key));
        
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt returns 0 when the key is absent, so a bundle without directType takes
                // the default branch and nothing starts.
                int directType = bundle.getInt("directType");
                switch (directType) {
                    case 1://跳转到云剪切板管理
                        checkQqMember(true);
                        break;
                    default:
                        break;
                }

            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userInfoPref != null) {
            userInfoPref.clear();
        }
        // Runs after userInfoPref has been cleared, as a request for the runtime to collect
        // garbage.
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves config changes every time the screen leaves the foreground, not only when it is
        // destroyed.
        configManager.commit();
        configManager.flush();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // Each branch compares the clicked key with a string resource. A key that matches no
        // branch does nothing and returns false.
        if (key.equals(getString(R.string.personal_center_accout_log_out_set_key))) {//注销账号

        	// The confirm and cancel listeners both receive this activity. The dialog only asks
        	// for confirmation here; this branch logs out nothing itself.
        	QAlertDialog dialog = new QAlertDialog(this, getString(R.string.log_out_title),
                    getString(R.string.log_out_msg),
                    2);
        	dialog.setPositiveButton(getString(R.string.ok), 
                    new LogOutConfirmListener(this));
            dialog.setNegativeButton(getString(R.string.cancel), 
                    new LogOutCancelListener(this));
            dialog.show();
        
        } else if (key.equals(getString(R.string.personal_center_download_user_data_set_key))) {//下载个人设置
            // Each network branch repeats this check and returns false before showing a dialog, so
            // no task starts while offline.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                QAlertDialog offlineDialog = new QAlertDialog(context, 
                        getString(R.string.alert),
                        context.getString(R.string.no_network_message),
                        1);
                offlineDialog.show();
                return false;
            }
            ProgressDialog downloadDialog = new ProgressDialog(context);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            downloadDialog.setTitle(context.getString(R.string.download_config_title));
            downloadDialog.setIcon(R.drawable.icon);
            downloadDialog.setMax(100);
            downloadDialog.setMessage(context.getString(R.string.download_config_msg));

            downloadDialog.setButton(context.getString(R.string.cancel), 
                    new DownloadCancelListener(this));

            downloadDialog.show();
            // The time is taken after the dialog is shown and passed to the callback together with
            // that dialog.
            long downloadActionTime = System.currentTimeMillis();
            DownloadProgressCallback downloadCallback = new DownloadProgressCallback(this, downloadDialog,
            		downloadActionTime);
           
            DownloadTask downloadTask = new DownloadTask(this,
                    downloadCallback);

            Thread workThread = new Thread(downloadTask);
            workThread.start();
        } else if (key.equals(getString(R.string.personal_center_cloud_cut_mgr_set_key))) {//云剪切板管理
            checkQqMember(false);
        } else if (key.equals(getString(R.string.personal_center_upload_user_data_set_key))) {//上传个人设置
            if (!NetworkUtils.isNetworkAvailable(context)) {
                QAlertDialog offlineDialog = new QAlertDialog(context,
                		getString(R.string.alert),
                    context.getString(R.string.no_network_message),
                    1);
                offlineDialog.show();
                return false;
            }
            ProgressDialog uploadDialog = new ProgressDialog(context);
            uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            uploadDialog.setTitle(context.getString(R.string.upload_config_title));
            uploadDialog.setIcon(R.drawable.icon);
            uploadDialog.setMax(100);
            uploadDialog.setMessage(context.getString(R.string.upload_config_msg));

            uploadDialog.setButton(context.getString(R.string.cancel), 
                    new UploadCancelListener(this));

            uploadDialog.show();
            long uploadActionTime = System.currentTimeMillis();
            // The same arguments as the download callback, but in a different order: time first,
            // then dialog.
            UploadProgressCallback uploadCallback = new UploadProgressCallback(this,
            		uploadActionTime, uploadDialog);
           
            UploadTask uploadTask = new UploadTask(this,
            		uploadCallback);

            Thread workThread = new Thread(uploadTask);
            workThread.start();
        } else if (key.equals(getString(R.string.personal_center_pcdict_sync_set_key))) {//pc词库同步
            if (!NetworkUtils.isNetworkAvailable(context)) {
                QAlertDialog offlineDialog = new QAlertDialog(context,
                		getString(R.string.alert),
                    context.getString(R.string.no_network_message),
                    1);
                offlineDialog.show();
                return false;
            }
            SyncSettings settings = SyncSettings.getInstance(context);
            // The sync type is set on the shared SyncSettings before the task starts, and it
            // differs from the mobile dictionary branch.
            settings.setSyncType(SyncSettings.PC_DICT_SYNC);
            
            pcDictHandler = new PcDictHandler(this);
            pcDictTask = new PcDictDownloadTask(context, pcDictHandler);
            // Here the thread starts before the progress dialog is built and shown, unlike the
            // other branches.
            Thread workThread = new Thread(pcDictTask);
            workThread.start();
            
            pcDictDialog = new PcDictProgressDialog(this, context);
            // A horizontal bar starting at 0, where the other dialogs on this screen use spinners.
            pcDictDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pcDictDialog.setTitle(R.string.pcudict_download_activity_name);
            pcDictDialog.setIcon(R.drawable.icon);
            pcDictDialog.setMessage(getString(R.string.pcudict_download_message));
            pcDictDialog.setProgress(0);
            pcDictDialog.setCancelable(true);
            pcDictDialog.setButton(context.getString(R.string.cancel), 
                    new PcDictCancelListener(this));
            pcDictDialog.show();
        } else if (key.equals(getString(R.string.personal_center_mobiledict_sync_set_key))) {//手机同步词库
            if (!NetworkUtils.isNetworkAvailable(context)) {
                QAlertDialog offlineDialog = new QAlertDialog(context,
                		getString(R.string.alert),
                    context.getString(R.string.no_network_message),
                    1);
                offlineDialog.show();
                return false;
            }
            SyncSettings settings = SyncSettings.getInstance(context);
            // Marks the shared SyncSettings for mobile dictionary sync before its dialog and task
            // are created.
            settings.setSyncType(SyncSettings.MOBILE_DICT_SYNC);
            ProgressDialog mobileDictDialog = new ProgressDialog(context);
            mobileDictDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mobileDictDialog.setTitle(context.getString(R.string.dialog_phonedict_sync_title));
            mobileDictDialog.setIcon(R.drawable.icon);
            mobileDictDialog.setMax(100);
            mobileDictDialog.setMessage(context.getString(R.string.dialog_phonedict_sync));

            mobileDictDialog.setButton(context.getString(R.string.cancel),
                    new MobileDictCancelListener(this));

            mobileDictDialog.show();
            // The callback holds the dialog, and the task reports through the callback. Neither is
            // kept in a field.
            MobileDictCallback mobileDictCallback = new MobileDictCallback(this, mobileDictDialog);
            
            MobileDictSyncTask mobileDictTask = new MobileDictSyncTask(this, mobileDictCallback);
            Thread workThread = new Thread(mobileDictTask);
            workThread.start();
        }
        // Returns false for every key, so default preference handling always follows.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent each time the screen becomes visible, carrying userDictChangeType 1 on the
        // userdict_change action.
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.userdict_change");
        intent.putExtra("userDictChangeType",1);
        this.sendBroadcast(intent);
    }

}

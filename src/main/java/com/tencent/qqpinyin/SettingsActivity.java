/*
 * Runs the input method's main settings screen. It builds the preference list from the mainsetting
 * XML and sends each row tap to a sub-screen, a bundled HTML page, login or account deletion, or a
 * rating dialog. A version check runs through UpdateDownloader only when the device is connected
 * and the privacy agreement is accepted. Its handler sets mHasUpdateVesion, and together with
 * autoUpdate (set from an "update" intent request) that flag decides when handleUpdate shows the
 * download. Without agreement, several rows are removed and a broadcast receiver adds them back.
 * Restoring defaults runs on a worker thread and reports success through a broadcast back to this
 * activity.
 */
package com.tencent.qqpinyin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.activity.usercenter.AccountDeleteDeclareActivity;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.activity.AboutInputSettingActivity;
import com.tencent.qqpinyin.activity.CustomTitleBarPrefActivity;
import com.tencent.qqpinyin.activity.DictManagerMainActivity;
import com.tencent.qqpinyin.activity.DownloadService;
import com.tencent.qqpinyin.activity.FeedBackInfoActivity;
import com.tencent.qqpinyin.activity.HandwriteSettingActivity;
import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.activity.HtmlActivity;
import com.tencent.qqpinyin.activity.InputSettingActivity;
import com.tencent.qqpinyin.activity.PrivacyModeSettingActivity;
import com.tencent.qqpinyin.activity.UpdateDownloader;
import com.tencent.qqpinyin.activity.UserExImproveActivity;
import com.tencent.qqpinyin.activity.VersionInfoActivity;
import com.tencent.qqpinyin.activity.VoiceSettingActivity;
import com.tencent.qqpinyin.data.UpgradeManager;
import com.tencent.qqpinyin.event.FlagsEvent;
import com.tencent.qqpinyin.event.TimedEvent;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.HomeRouter;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RouterSchema("app://SettingsActivity")//输入法设置界面
public class SettingsActivity extends CustomTitleBarPrefActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Broadcast sent at the end of the restore-defaults task; loadSkinReceiver listens for it and
     * shows the success dialog.
     */
    private static final String ACTION_INTENT_SKIN_LOAD_SUCC = "com.tencent.qqpinyin.skin_load";
    /**
     * Sending this action restores the rows hidden in onCreate, but only while mPrivacyReceiver is
     * registered, which happens only when the agreement was not accepted at creation.
     */
    public static final String ACTION_SETTING_VIEW_RESTORE = "com.tencent.qqpinyin.setting_view_restore";
    /**
     * Fixed package name, not getPackageName(); isAppInSDCardAndDefaultInput looks it up and
     * passes it to showInstalledAppDetails.
     */
    private static final String PACKGE_NAME = "com.tencent.qqpinyin";
    /**
     * URI scheme for the app-details intent: Uri.fromParts with this scheme and a package name
     * yields "package:<name>".
     */
    private static final String SCHEME = "package";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";

    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
     */
    private static final String APP_PKG_NAME_22 = "pkg";

    /**
     * InstalledAppDetails所在包名
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";

    /**
     * InstalledAppDetails类名
     */
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    /**
     * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected; they only need
     * to differ from each other within this menu.
     */
    private static final int MENU_DEFAULT_SETTING = 1;
    private static final int MENU_EXIT = 2;

    /**
     * Created and started in onCreate and stopped at the start of onDestroy; its home-press
     * callback closes every activity of this task affinity.
     */
    private HomeKeyWatcher mHomeWatcher;
    private ImageView mIvPrivacyModeTips;
    /**
     * Non-null only when onCreate ran without privacy agreement; onDestroy unregisters it only in
     * that case.
     */
    private BroadcastReceiver mPrivacyReceiver;
    /**
     * Set to true by the restore-defaults task after it registers loadSkinReceiver; onPause
     * unregisters that receiver only when this flag is set.
     */
    private boolean mIsRegisterReceiver = false;
    private PreferenceScreen prefSet = null;
    private PreferenceScreen mInputSettingScreen = null;
    private Preference mKeyboardSettingScreen = null;
    private PreferenceScreen mAboutSettingScreen = null;
    private PreferenceScreen mGuideEvaluateScreen = null;//去好评
    private PreferenceScreen mAccountDeletePrefScreen = null;
    private PreferenceScreen mHelpAndFeedbackSettingScreen = null;
    private Preference mPrivacyWelcomePartnerScreen = null;


    private Preference mPrivacyUserInfoSimpleScreen = null;//简要披露个人信息情况
    private Preference mPrivacyCollectedInfoListScreen = null;//简要披露收集个人信息清单
    private Preference mCheckUpdateScreen = null;
    private PreferenceScreen mExportInfoPreferenceScreen = null;
    private PreferenceScreen mDictManagerPreferenceScreen = null;
    private PreferenceScreen mPrivacyPreferenceScreen = null;
    private PreferenceScreen mVoiceSettingScreen = null;
    private PreferenceScreen mHandwriteSettingScreen = null;

    /**
     * Spinner dialog configured by loadDefaultSetting with the restore title and wait message.
     */
    private ProgressDialog mProcessDialog = null;

    /**
     * Performs the data upgrade that onCreate runs when the stored version number differs from the
     * installed one.
     */
    private UpgradeManager mDataManager;
    private SettingsManager mConfigSetting;
    private Context mContext = null;
    /**
     * True when an "update" intent request asked handleUpdateRequest to update automatically.
     * checkAutoUpdate reads it once the check reports a new version, and handleUpdate clears it so
     * the automatic path runs at most once per request.
     */
    private boolean autoUpdate;
    /**
     * Built on the first showEvaluteDialog call and reused afterwards; dismissEvaluteDialog and
     * the home-press callback close it.
     */
    private Dialog mEvaluteDialog;

    /**
     * Assigned only in checkUpdate, so it stays null when offline or without agreement. Every use
     * except handleUpdate checks for null. handleUpdate is reached only after mHasUpdateVesion or
     * autoUpdate became true, and both are set only once this helper exists.
     */
    private UpdateDownloader mVersionUpdateHelper = null;
    /**
     * Set to true by checkUpdate's handler on message 2 and reset on message 1; while the check is
     * still pending it stays false, so tapping the row reports the version as latest.
     */
    private boolean mHasUpdateVesion = false;
    /**
     * Cached result of isPopUpUserExDialog; false means the user-experience dialog has not been
     * shown yet.
     */
    private boolean isPopupUserExDialog;

    /**
     * Closed and cleared in onDestroy; onRequestPermissionsResult uses it to show the storage
     * permission explanation.
     */
    private RequestPermissionDialog mRequestPermissionDialog = null;

    /**
     * Static, so it is shared by every instance in the process; while it is true, onCreate skips
     * the version-change data upgrade.
     */
    private static boolean mGuidIsShown = false;

    /**
     * Text style of a standard preference row (title and summary colour, size in sp), which the
     * custom preference rows copy so that they look the same. cacheTextStyle reads it from a
     * real row; these are the values until then.
     */
    public static int sTitleTextColor = 0xFF3C4048;
    public static float sTitleTextSize = 16f;
    public static int sSummaryTextColor = 0xFF969CA6;
    public static float sSummaryTextSize = 13f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The download category marks a launch from the download notification; onResume reads this
        // flag to decide whether to reopen the progress view, then clears it.
        super.onCreate(savedInstanceState);
        if (getIntent().hasCategory("com.tencent.qqpinyin.service.download")) {
            QQPYInputMethodApplication.setFromNotification(true);
        } else {
            QQPYInputMethodApplication.setFromNotification(false);
        }
        mContext = this;
        mConfigSetting = SettingsManager.getInstance();//单例对象
        // The agreement result gates the update check below and decides whether the network and
        // account rows stay visible.
        boolean hasAgreed = PrivacyStateUtils.checkAndReportAgreement(getApplicationContext());//判断用户是否同意隐私协议
        mIsRegisterReceiver = false;

        // Created on each onCreate with the application context, so the upgrade helper does not
        // hold the activity.
        mDataManager = UpgradeManager.create(getApplicationContext());

        /**初始化设置列表**/
        addPreferencesFromResource(R.xml.mainsetting);
        // The activity itself listens on the root screen. Each row below is looked up by its
        // string-resource key, and the null checks let the XML leave a row out.
        prefSet = getPreferenceScreen();
        if (prefSet != null) {
            prefSet.setOnPreferenceChangeListener(this);//用于监听Preference发生改变的监听器
            prefSet.setOnPreferenceClickListener(this);//用于监听Preference发生单击事件的监听器
        }

        /**找到 “输入设置” 输入法选项卡 传入字符串 就可以找到相对应的一项 并获取到其对象**/
        mInputSettingScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.main_set_input_set_key));
        if (mInputSettingScreen != null) {
            mInputSettingScreen.setOnPreferenceClickListener(this);//用于监听Preference发生单击事件的监听器
        }

        /**找到键盘设置 找到并进行一系列绑定**/
        mKeyboardSettingScreen = (Preference) prefSet.findPreference(getString(R.string.main_set_keyboard_set_key));
        // The keyboard row is only looked up so its summary can change below; it gets no click
        // listener and has no branch in onPreferenceClick.
        mCheckUpdateScreen = (Preference) prefSet.findPreference(getString(R.string.main_set_check_update_set_key));
        if (mCheckUpdateScreen != null) {
            mCheckUpdateScreen.setOnPreferenceClickListener(this);
        }
        mAboutSettingScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.about_input_version_info_set_key));
        if (mAboutSettingScreen != null) {
            mAboutSettingScreen.setOnPreferenceClickListener(this);
        }
        mGuideEvaluateScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.main_set_guide_evaluate_set_key));//去好评
        if (mGuideEvaluateScreen != null) {
            mGuideEvaluateScreen.setOnPreferenceClickListener(this);
        }
        mAccountDeletePrefScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.main_set_account_delete_set_key));
        if (mAccountDeletePrefScreen != null) {
            mAccountDeletePrefScreen.setOnPreferenceClickListener(this);
        }
        mHelpAndFeedbackSettingScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.main_set_help_and_feedback_set_key));
        if (mHelpAndFeedbackSettingScreen != null) {
            mHelpAndFeedbackSettingScreen.setOnPreferenceClickListener(this);
        }

        mPrivacyWelcomePartnerScreen = (Preference) prefSet.findPreference(getString(R.string.privacy_welcome_partner_set_key));
        if (mPrivacyWelcomePartnerScreen != null) {
            mPrivacyWelcomePartnerScreen.setOnPreferenceClickListener(this);
        }

        mPrivacyCollectedInfoListScreen = (Preference) prefSet.findPreference(getString(R.string.privacy_collected_info_list_set_key));//简要披露收集个人信息清单
        if (mPrivacyCollectedInfoListScreen != null) {
            mPrivacyCollectedInfoListScreen.setOnPreferenceClickListener(this);
        }

        mPrivacyUserInfoSimpleScreen = (Preference) prefSet.findPreference(getString(R.string.privacy_user_info_simple_set_key));//简要披露个人信息情况
        if (mPrivacyUserInfoSimpleScreen != null) {
            mPrivacyUserInfoSimpleScreen.setOnPreferenceClickListener(this);
        }

        mExportInfoPreferenceScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.main_set_export_info));
        if (mExportInfoPreferenceScreen != null) {
            mExportInfoPreferenceScreen.setOnPreferenceClickListener(this);
        }
        mDictManagerPreferenceScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.main_set_dict_manager_set_key));
        if (mDictManagerPreferenceScreen != null) {
            mDictManagerPreferenceScreen.setOnPreferenceClickListener(this);
        }
        mPrivacyPreferenceScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.main_set_privacy_set_key));
        if (mPrivacyPreferenceScreen != null) {
            mPrivacyPreferenceScreen.setOnPreferenceClickListener(this);
        }
        mHandwriteSettingScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.main_set_handwrite_set_key));
        if (mHandwriteSettingScreen != null) {
            mHandwriteSettingScreen.setOnPreferenceClickListener(this);
        }
        mVoiceSettingScreen = (PreferenceScreen) prefSet.findPreference(getString(R.string.main_set_voice_set_key));
        if (mVoiceSettingScreen != null) {
            mVoiceSettingScreen.setOnPreferenceClickListener(this);
        }
        // Kept as a local because only its tap matters; onPreferenceClick finds it again by key.
        Preference personalCenterScreen = prefSet.findPreference(getString(R.string.main_set_personal_center_set_key));
        if (personalCenterScreen != null) {
            personalCenterScreen.setOnPreferenceClickListener(this);
        }


        // Compares the version recorded in the settings with the installed version code. For
        // example, stored 100 and installed 101 triggers runUpgrade once here, as long as
        // mGuidIsShown is false.
        int oldVerNUM = mConfigSetting.getSoftVersionNo();

        int verNUM = AppVersionUtil.getVersionCode(this);

        // Only shows a dialog when the package is installed on external storage; it does not
        // change any state used below.
        isAppInSDCardAndDefaultInput();//判断是否安装在外部存储

        // 版本变化后执行一次数据升级
        if (oldVerNUM != verNUM && !mGuidIsShown) {
            // Upgrade failures from missing resources or I/O are only logged, so the settings
            // screen still opens with whatever data exists.
            try {
                mDataManager.runUpgrade();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**监听Home键**/
        mHomeWatcher = new HomeKeyWatcher(this);
        // A home press closes the rating dialog and cancels the update download if the download
        // service is running. It then finishes the whole task affinity, so returning opens a fresh
        // screen.
        mHomeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                dismissEvaluteDialog();
                if (mVersionUpdateHelper != null && DownloadService.isServiceRunning(getApplicationContext())) {
                    mVersionUpdateHelper.cancelDownload();
                }
                ActivityCompat.finishAffinity(SettingsActivity.this);
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();

        SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 24);

        /**是否同意用户隐私协议**/
        if (ReportParamBuilder.getInstance(getApplicationContext()).isConnected() && hasAgreed) {//联网并且同意隐私
            // checkUpdate must run first: it creates mVersionUpdateHelper, which the posted
            // runnable below needs.
            checkUpdate();
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String request = extras.getString("request");

                    if (request != null && request.equals("update")) {

                        // Posting defers the request until after onCreate returns. If the check
                        // result has already arrived (mHasUpdateVesion true), the update is
                        // handled here. Otherwise the check handler later calls checkAutoUpdate
                        // with the autoUpdate value stored here.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                if (mVersionUpdateHelper != null) {
                                    // handleUpdateRequest reads the same extras bundle, and its
                                    // result decides whether the update proceeds without a tap on
                                    // the row.
                                    autoUpdate = mVersionUpdateHelper.handleUpdateRequest(extras);
                                    if (mHasUpdateVesion) {
                                        handleUpdate();
                                    }
                                }
                            }
                        });
                    }
                }
            }

        } else {
            // No check ran, so the check-update row is hidden. If the agreement is also missing,
            // the removal below runs again and removePreference simply returns false.
            prefSet.removePreference(mCheckUpdateScreen);
        }

        // Without agreement, the input and keyboard rows show base summaries and the rows that
        // need the network or an account are hidden until the restore broadcast arrives.
        if (!hasAgreed) {
            mInputSettingScreen.setSummary(R.string.main_set_input_set_summary_base);
            mKeyboardSettingScreen.setSummary(R.string.main_set_keyboard_summary_base);

            prefSet.removePreference(mGuideEvaluateScreen);
            prefSet.removePreference(mAccountDeletePrefScreen);
            prefSet.removePreference(mHelpAndFeedbackSettingScreen);
            prefSet.removePreference(mCheckUpdateScreen);
            prefSet.removePreference(mDictManagerPreferenceScreen);
            prefSet.removePreference(mVoiceSettingScreen);

            IntentFilter filter = new IntentFilter(ACTION_SETTING_VIEW_RESTORE);
            // Puts back exactly the six rows removed above and switches the two summaries to their
            // full text. If the broadcast arrives twice, the rows are added twice.
            mPrivacyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mInputSettingScreen.setSummary(R.string.main_set_input_set_summary);
                    mKeyboardSettingScreen.setSummary(R.string.main_set_keyboard_summary);

                    prefSet.addPreference(mGuideEvaluateScreen);
                    prefSet.addPreference(mAccountDeletePrefScreen);
                    prefSet.addPreference(mHelpAndFeedbackSettingScreen);
                    prefSet.addPreference(mCheckUpdateScreen);
                    prefSet.addPreference(mDictManagerPreferenceScreen);
                    prefSet.addPreference(mVoiceSettingScreen);
                }
            };
            // Registered only in this branch, which is why onDestroy tests mPrivacyReceiver before
            // unregistering.
            registerReceiver(mPrivacyReceiver, filter);
        }
    }

    /**
     * 在代码中申请获取SD卡读写权限
     */
    private boolean requestSDCardPermission() {
        // A return of true lets handleUpdate show the stored update at once. A return of false
        // stops it: on API 23 and above a permission request starts, and below that only a toast
        // explains that the download cannot happen.
        if (StorageUtil.isStorageAvailable()) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestTargetPermission();
            } else {
                ToastUtil.makeText(getApplicationContext(), R.string.sdcard_not_exist_apk_download_fail, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    private void requestTargetPermission() {
        // Requests write access only on API 23 to 28 and only when it is missing. On Q and later,
        // or when already granted, nothing happens, and the caller still received false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.from(AppContext.getAppContext()).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .setFallbackStrategy(new DelegatingStrategy(
                            "存储权限申请",
                            "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                    .setStrategy(new ActivityStrategy(
                            "存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                    .execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // An empty result, as when the request is interrupted, finishes the activity instead of
        // reading grantResults[0].
        if (grantResults == null || grantResults.length == 0) {
            finish();
            return;
        }

        //储存权限
        if (222 == requestCode) {
            //权限被拒绝
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Only the first result is read, matching a single-permission request under code
                // 222. A denial shows the explanation. A grant resumes the stored update that
                // requestSDCardPermission held back.
                mRequestPermissionDialog.popupPermissiontoast(true, R.string.request_permission_deny_storage_explain_apk_download);
            } else {
                mRequestPermissionDialog.popupPermissiontoast(false, R.string.request_permission_deny_storage_explain_apk_download);
                if (mVersionUpdateHelper != null) {
                    mVersionUpdateHelper.showStoredUpdate();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The watcher is stopped before the base class tears down, so no home-press callback
        // reaches a destroyed activity.
        mHomeWatcher.stopWatch();
        super.onDestroy();

        if (mPrivacyReceiver != null) {
            unregisterReceiver(mPrivacyReceiver);
        }
        if (mRequestPermissionDialog != null) {
            mRequestPermissionDialog.closePermissionDialog();
            mRequestPermissionDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerDownloadReceiver in onResume. Any exception is ignored, so
        // unregistering a receiver that is not registered, which the platform rejects, does not
        // break the pause.
        if (mVersionUpdateHelper != null) {
            try {
                mVersionUpdateHelper.unregisterDownloadReceiver();
            } catch (Exception ex) {
            }
        }
        // loadSkinReceiver is dropped on pause, so a restore that finishes while the screen is
        // paused shows no success dialog. The try block covers later pauses after it has already
        // been removed, because the flag stays true.
        if (mIsRegisterReceiver) {
            try {
                unregisterReceiver(loadSkinReceiver);
            } catch (Exception ex) {

            }
        }
        // Clears the keyboard state in the settings store each time the screen leaves the
        // foreground.
        mConfigSetting.resetKeyboardState();
    }

    @Override
    protected void onResume() {
        // Re-registers the download receiver that onPause removed, so progress updates reach the
        // helper only while visible.
        if (mVersionUpdateHelper != null) {
            mVersionUpdateHelper.registerDownloadReceiver();
        }
        if (mVersionUpdateHelper != null) {
            // A running download reopens its progress view only on the first resume after a
            // notification launch, and clears the flag so later resumes don't reopen it. When no
            // download runs, any stale progress view is dismissed.
            boolean isDownloading = DownloadService.isServiceRunning(getApplicationContext());
            if (isDownloading) {
                if (QQPYInputMethodApplication.isFromNotification()) {
                    QQPYInputMethodApplication.setFromNotification(false);
                    mVersionUpdateHelper.showProgress();
                }
            } else {
                mVersionUpdateHelper.dismissProgress();
            }
        }
        super.onResume();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Every change is accepted unchanged; no row's value is validated here.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Dispatches by comparing the key with each string-resource key. The method returns false,
        // so the framework continues its own click handling after these branches, such as firing
        // an intent declared on the row.
        String key = preference.getKey();
        if (key.equals(getString(R.string.main_set_input_set_key))) {
            Intent intent = new Intent(SettingsActivity.this,
                    InputSettingActivity.class);
            startActivity(intent);
        } else if (key.equals(getString(R.string.about_input_version_info_set_key))) {
            Intent intent = new Intent(SettingsActivity.this,
                    VersionInfoActivity.class);
            startActivity(intent);
        } else if (key.equals(getString(R.string.main_set_help_and_feedback_set_key))) {
            Intent intent = new Intent(SettingsActivity.this,
                    AboutInputSettingActivity.class);
            startActivity(intent);
        } else if (key.equals(getString(R.string.main_set_check_update_set_key))) {
            // mHasUpdateVesion is false both when no update exists and while the check is still
            // pending; in both cases the latest-version dialog is shown.
            if (mHasUpdateVesion) {
                handleUpdate();
            } else {
                new QAlertDialog(mContext,
                        mContext.getString(R.string.version_check_title),
                        mContext.getString(R.string.version_is_lastest_message), 1).show();
            }
        } else if (key.equals(getString(R.string.main_set_dict_manager_set_key))) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 36);
            Intent intent = new Intent(SettingsActivity.this,
                    DictManagerMainActivity.class);
            startActivity(intent);
        } else if (key.equals(getString(R.string.main_set_privacy_set_key))) {
            Intent intent = new Intent(SettingsActivity.this, PrivacyModeSettingActivity.class);
            startActivity(intent);
        } else if (key.equals(getString(R.string.main_set_personal_center_set_key))) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 35);
            // A logged-in user goes to the home page with tab argument 6; otherwise the login flow
            // starts with a null callback.
            AccountApi accountApi = AccountApi.Holder.getInstance(this);
            boolean isLogin = accountApi.isLogin();
            if (isLogin) {
                HomeRouter.openHome(this, 6);
            } else {
                AccountApi.Holder.getInstance(getApplicationContext()).login(null);
            }
        } else if (key.equals(getString(R.string.main_set_voice_set_key))) {
            Intent intent = new Intent(SettingsActivity.this,
                    VoiceSettingActivity.class);
            startActivity(intent);
        } else if (key.equals(getString(R.string.main_set_handwrite_set_key))) {
            Intent intent = new Intent(SettingsActivity.this,
                    HandwriteSettingActivity.class);
            startActivity(intent);
        } else if (key.equals(getString(R.string.main_set_guide_evaluate_set_key))) {//去好评
            SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 141);
            showEvaluteDialog();
        } else if (key.equals(getString(R.string.main_set_account_delete_set_key))) {//注销账号
            PingbackLogger.logEvent(new String[]{"c183"});
            AccountApi accountApi = AccountApi.Holder.getInstance(this);
            // A null account API makes the click return false without opening anything.
            if (accountApi == null) {
                return false;
            }

            //未登录，则点击跳登录
            if (!accountApi.isLogin()) {
                accountApi.login(null);
            }
            //已登录，则点击跳注销协议页面
            else {
                Intent intent = new Intent(this, AccountDeleteDeclareActivity.class);
                // Passes the account's identifiers and display name to the declaration screen as
                // string extras under these keys.
                intent.putExtra("userId", accountApi.getUserId());
                intent.putExtra("sogouId", accountApi.getSogouId());
                intent.putExtra("phoneNumber", accountApi.getPhoneNumber());
                intent.putExtra("thirdPartName", accountApi.getThirdpartName());
                intent.putExtra("name", accountApi.getName());
                startActivity(intent);
            }
        } else if (key.equals(getString(R.string.privacy_welcome_partner_set_key))) {
            // These three rows open pages bundled in the app's assets through HtmlActivity, titled
            // from string resources.
            HtmlActivity.open(SettingsActivity.this, getString(R.string.privacy_welcome_partner_title), "file:///android_asset/patrner.html");
        } else if (key.equals(getString(R.string.privacy_collected_info_list_set_key))) {
            HtmlActivity.open(SettingsActivity.this, getString(R.string.privacy_collected_info_list_title), "file:///android_asset/collectedinfolist.html");
        } else if (key.equals(getString(R.string.privacy_user_info_simple_set_key))) {
            HtmlActivity.open(SettingsActivity.this, getString(R.string.privacy_user_info_simple_title), "file:///android_asset/privatesimple.html");
        }

        return false;
    }

    /**
     * Clears autoUpdate so a pending automatic request is not repeated later. A running download
     * only gets its progress view back. Otherwise the stored update is shown only when storage is
     * usable; if not, onRequestPermissionsResult resumes it after a grant.
     */
    private void handleUpdate() {
        autoUpdate = false;
        boolean isDownloading = DownloadService.isServiceRunning(getApplicationContext());
        if (isDownloading) {
            mVersionUpdateHelper.showProgress();
        } else {
            if (requestSDCardPermission()) {
                mVersionUpdateHelper.showStoredUpdate();
            }
        }
    }

    private void showEvaluteDialog() {
        // Built once and kept in mEvaluteDialog, so the listeners and touch-area expansion are set
        // up only on the first call.
        if (mEvaluteDialog == null) {
            mEvaluteDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
            LayoutInflater inflater = mEvaluteDialog.getLayoutInflater();
            View contentView = inflater.inflate(R.layout.dialog_evaluate, null);
            View closeView = contentView.findViewById(R.id.iv_evaluate_close);
            int paddingSize = getResources().getDimensionPixelSize(R.dimen.evaluate_padding_close);
            // Grows the close icon's touch area by the same padding on all four sides, because the
            // icon alone is a small target.
            DeprecatedViewHelper.expandTouchArea(closeView, paddingSize, paddingSize, paddingSize, paddingSize);
            View goodEvaluteView = contentView.findViewById(R.id.tv_evaluate_good);
            View badEvaluteView = contentView.findViewById(R.id.tv_evaluate_bad);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissEvaluteDialog();
                }
            });

            goodEvaluteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The positive choice reports its event, closes the dialog and opens the
                    // market page. The negative choice below closes it and opens feedback instead.
                    SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 142);
                    dismissEvaluteDialog();
                    gotoAppMarket();
                }
            });

            badEvaluteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 143);
                    dismissEvaluteDialog();
                    FeedBackInfoActivity.launchForBadEvaluation(SettingsActivity.this);
                }
            });

            mEvaluteDialog.setContentView(contentView);

            // Centres the dialog window; the style passed to the constructor supplies the rest of
            // its look.
            Window window = mEvaluteDialog.getWindow();
            window.setGravity(Gravity.CENTER);
        }

        mEvaluteDialog.show();
    }

    /**
     * Opens the market details page for this package. If no app handles the market URI,
     * startActivity throws, and the catch shows a toast instead of crashing.
     */
    private void gotoAppMarket() {
        String pkg = getPackageName();
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + pkg));
            // NO_HISTORY keeps the market activity out of the back stack, so returning lands back
            // on this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(getApplicationContext(), "未检测到应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    private void dismissEvaluteDialog() {
        // Checking isShowing makes this safe to call from any path, including before the dialog
        // was ever built.
        if (mEvaluteDialog != null && mEvaluteDialog.isShowing()) {
            mEvaluteDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Both items go in group 0 with order 0, so they appear in the order added.
        menu.add(0, MENU_DEFAULT_SETTING, 0,
                R.string.load_default_setting);
        menu.add(0, MENU_EXIT, 0, R.string.main_set_menu_eixt);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case MENU_EXIT:
                ActivityCompat.finishAffinity(this);
                break;
            case MENU_DEFAULT_SETTING:
                // Defaults are restored only after the user confirms; no negative listener is set
                // here.
                QAlertDialog dialog = new QAlertDialog(SettingsActivity.this,
                        getString(R.string.main_set_recover_default_set_title),
                        getString(R.string.main_set_recover_default_confirm_msg),
                        2);
                dialog.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                loadDefaultSetting();
                            }
                        });
                dialog.show();
                break;
        }
        return true;
    }

    public void loadDefaultSetting() {
        // A fresh progress dialog is built on every call. The restore itself runs on a named
        // worker thread so clearing and reloading the configuration does not block the UI thread.
        mProcessDialog = new ProgressDialog(this);
        mProcessDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProcessDialog.setTitle(getString(R.string.main_set_recover_default_set_title));
        mProcessDialog
                .setMessage(getString(R.string.main_set_recover_default_wait_msg));
        Runnable recoverDefaultSetTask = new Runnable() {
            @Override
            public void run() {
                // The receiver is registered before any work and before the closing broadcast, so
                // the success broadcast sent at the end is always received. Receivers registered
                // this way run on the main thread, so its dialog can be shown there.
                mIsRegisterReceiver = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_INTENT_SKIN_LOAD_SUCC);
                registerReceiver(loadSkinReceiver, filter);
                // The skin id and the NoNVisible flag are read before the config store is cleared
                // and written back after it, so restoring defaults keeps the current skin and that
                // flag.
                long skinID = mConfigSetting.getSkinId();
                // The order matters: both values are read before flushConfig clears the store, and
                // the skin id is written back right after. Without this order, restoring defaults
                // would also reset the skin.
                boolean noNVisible = mConfigSetting.isNoNVisible();
                mConfigSetting.flushConfig();
                mConfigSetting.setSkinId(skinID);
                mConfigSetting.resetKeyboardState();
                if (noNVisible) {
                    // 恢复默认后保留该标志
                    mConfigSetting.setNoNVisible(noNVisible);
                }
                // Posting these events tells EventBus subscribers that the configuration was
                // reset; the FlagsEvent is marked handled before it is posted.
                EventBus.getDefault().post(new TimedEvent());
                FlagsEvent flagsEvent = new FlagsEvent(true);
                flagsEvent.setHandled(true);
                EventBus.getDefault().post(flagsEvent);
                IMAdaptSogou.getInstance().loadConfigSettings();
                // Sent last, after the config reload, so the success dialog appears only when
                // every reset step has finished.
                sendBroadcast(new Intent(ACTION_INTENT_SKIN_LOAD_SUCC));
            }
        };
        Thread t = new Thread(recoverDefaultSetTask);
        t.setName("recoverDefaultSetTask");
        t.start();
    }

    private void isAppInSDCardAndDefaultInput() {

        // A missing package only logs the exception and shows no dialog.
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(PACKGE_NAME, 0);
            // FLAG_EXTERNAL_STORAGE exists from API 8, so older systems skip the check.
            if (Build.VERSION.SDK_INT >= 8) {
                // Installed on external storage: confirming opens the system app-details page,
                // where the app can be moved to internal storage. Cancel does nothing.
                if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    AlertDialog mAlertDialog = new QAlertDialog(this).create();
                    mAlertDialog.setTitle(R.string.important_notification);
                    mAlertDialog.setMessage(getString(R.string.move_app_to_phone));
                    mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    showInstalledAppDetails(PACKGE_NAME);
                                }
                            });
                    mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                            getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });
                    mAlertDialog.show();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showInstalledAppDetails(String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and above use the public app-details action. Older systems start the settings
        // component directly, and the extra's name differs between API 8 and earlier.
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // For example, a package name of a.b gives the data URI "package:a.b", which the
            // details screen uses to pick the app.
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            // The explicit class name below targets the settings component, so ACTION_VIEW only
            // matters as the intent's action here.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        startActivity(intent);
    }

    /**
     * Registered by the restore task and removed in onPause; each ACTION_INTENT_SKIN_LOAD_SUCC
     * broadcast shows one success dialog.
     */
    private final BroadcastReceiver loadSkinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new QAlertDialog(
                    mContext,
                    mContext.getString(R.string.main_set_recover_default_set_title),
                    mContext.getString(R.string.main_set_recover_default_succ),
                    1).show();
        }
    };


    private void checkUpdate() {
        // The flag is reset first so a new check starts from no update. The handler is created on
        // the thread running onCreate, so its messages are handled on the main thread.
        mHasUpdateVesion = false;
        Handler mUpgradeHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Message 2 means a new version exists and message 1 means none; any other code
                // leaves the state unchanged.
                if (msg.what == 2) {
                    mHasUpdateVesion = true;
                    mCheckUpdateScreen.setWidgetLayoutResource(R.layout.preference_widget_icon);
                    // setTitle notifies a row change only when the text differs, and the appended
                    // space forces that difference so the new widget icon is drawn. Each further
                    // message 2 adds another space.
                    mCheckUpdateScreen.setTitle(mCheckUpdateScreen.getTitle() + " ");
                    checkAutoUpdate(autoUpdate);
                } else if (msg.what == 1) {
                    mHasUpdateVesion = false;
                }
            }
        };

        // A new helper replaces any earlier one, and its result arrives asynchronously through
        // mUpgradeHandler.
        mVersionUpdateHelper = new UpdateDownloader(this);
        mVersionUpdateHelper.checkForUpdate(mUpgradeHandler);//检查是否有更新
    }

    private void judgePopUpUserExDialog() {
        // Shows the user-experience dialog at most once. The shown mark is stored, and the write
        // is flagged pending, whichever button the user picks.
        isPopupUserExDialog = mConfigSetting.isPopUpUserExDialog();
        if (!isPopupUserExDialog) {
            initUseExDiaLog();
            mConfigSetting.markPopUpUserExDialog();//是否已经弹出用户体验改进提示
            mConfigSetting.hasPendingWrites(1);
        }
    }

    /**
     * Package-private so the same instance is visible to checkAutoUpdate and gotoUserExImprove; it
     * stays null until initUseExDiaLog runs.
     */
    AlertDialog mUserExAlertDialog = null;
    private void initUseExDiaLog() {
        String title = getString(R.string.about_user_experience_improve_plan_title);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.user_experience_dialog_view, null);
        TextView contentTv = (TextView) contentView.findViewById(R.id.userExTv);
        // finalText is the full message. The list below pairs the title and privacy strings with
        // the span to attach, and SpanUtils.setClickSpans builds the clickable text from them.
        String finalText = getResources().getString(R.string.about_user_experience_improve_plan_and_privacy);
        List<Pair<String, ClickableSpan>> list = new ArrayList<>();
        String titleText = getResources().getString(R.string.about_user_experience_improve_plan_title);
        String privacyText = getResources().getString(R.string.about_settings_privacy);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoUserExImprove();
            }
        };

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoPrivacyAgreement();
            }
        };

        list.add(Pair.create(titleText, clickableSpan));
        list.add(Pair.create(privacyText, privacyClickableSpan));
        contentTv.setText(SpanUtils.setClickSpans(finalText, list));
        // A transparent highlight stops a tapped link from flashing a background.
        // LinkMovementMethod is required for the ClickableSpans to receive taps at all.
        contentTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        QAlertDialog builder = new QAlertDialog(mContext, title, contentView, 1);
        // Both buttons record the choice and then run any pending automatic update, because
        // checkAutoUpdate skipped it while this dialog was showing.
        builder.setPositiveButton(R.string.join_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mConfigSetting.setParticipateUserExperience(true);
                if (autoUpdate) {
                    handleUpdate();
                }
            }
        });
        builder.setNegativeButton(R.string.join_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mConfigSetting.setParticipateUserExperience(false);
                if (autoUpdate) {
                    handleUpdate();
                }
            }
        });
        // create() builds the dialog, and the null check guards the show call.
        mUserExAlertDialog = builder.create();
        if (null != mUserExAlertDialog) {
            mUserExAlertDialog.show();
        }
    }

    private void checkAutoUpdate(boolean b) {
        // An automatic update is deferred while the user-experience dialog is open. Its buttons
        // call handleUpdate once the user answers, so the two dialogs never stack.
        if (b) {
            // 判断弹窗是否展示
            if (null != mUserExAlertDialog && mUserExAlertDialog.isShowing()) {
                // 什么都不做
            } else {
                handleUpdate();
            }
        }
    }

    private void gotoUserExImprove() {
        // The dialog is closed first so the user returns to this screen, not the dialog, after
        // leaving the improvement page.
        if (null != mUserExAlertDialog && mUserExAlertDialog.isShowing()) {
            mUserExAlertDialog.dismiss();
        }
        Intent useInfoIntent = new Intent();
        // Passes the stored participation choice so the improvement page opens in the current
        // state.
        useInfoIntent.putExtra("isParticipate", mConfigSetting.isParticipateUserExperience());
        useInfoIntent.setClass(this, UserExImproveActivity.class);
        startActivity(useInfoIntent);
    }

    private void gotoPrivacyAgreement() {
        HtmlActivity.open(SettingsActivity.this, getString(R.string.about_privacy_declare_set_title), "file:///android_asset/private.html");
    }

    @Override
    protected boolean IsInitHomeListener() {
        return false;
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key is reported to SilentCallMonitor before the normal handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Reads the title and summary text style of the given preference's row into the static
     * fields above.
     */
    public static void cacheTextStyle(Context context, Preference preference) {
        // A null context or preference leaves the current values, starting with the defaults,
        // untouched.
        if (context == null || preference == null) {
            return;
        }
        // getView with no convert view inflates a new row only to read its styles, so the screen's
        // own rows are unaffected.
        View row = preference.getView(null, null);
        // Sizes are stored in sp: a 42px title at scaledDensity 2.625 gives 42 / 2.625 = 16, the
        // default value.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        View title = row.findViewById(android.R.id.title);
        // Each field changes only when the row has a TextView with the standard id; otherwise the
        // previous value stays.
        if (title instanceof TextView) {
            sTitleTextColor = ((TextView) title).getCurrentTextColor();
            sTitleTextSize = ((TextView) title).getTextSize() / density;
        }
        View summary = row.findViewById(android.R.id.summary);
        if (summary instanceof TextView) {
            sSummaryTextColor = ((TextView) summary).getCurrentTextColor();
            sSummaryTextSize = ((TextView) summary).getTextSize() / density;
        }
    }
}

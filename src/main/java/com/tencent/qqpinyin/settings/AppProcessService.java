/*
 * Runs one background task for each intent sent by AppProcessLauncher. onStartCommand reads the
 * task number and its extras, then dispatches to reporting singletons or to private helpers that
 * start network loads through SkinStoreManager. In those loads, JsonDataParser.parseResult stores
 * the fetched data, and onResult may send a broadcast afterwards. After dispatching, the service
 * calls stopSelf with the start id and returns START_REDELIVER_INTENT. Binding is not supported.
 */
package com.tencent.qqpinyin.settings;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.qqpinyin.app.api.host.service.AppOpenStateStore;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.PairedEventReport;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.QuickPhraseStats;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseSearchTagList;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;
import com.tencent.qqpinyin.skinstore.database.SkinDiyDataManager;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.keyboard.SkinLoader;
import com.tencent.qqpinyin.skinstore.manager.QuickPhraseTagManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.util.CollectionUtils;

public class AppProcessService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // With START_REDELIVER_INTENT the platform normally redelivers the original intent, but a
        // null intent is still skipped and the service is not stopped in that case.
        if (intent != null) {
            // A missing extra yields 0, which falls to the default branch.
            int taskType = intent.getIntExtra(AppProcessLauncher.TASK_TYPE, 0);
            switch (taskType) {
                case AppProcessLauncher.TASK_REPORT_APP_OPEN:
                    // The alive report is sent only when the store says this is not the first open
                    // of the app.
                    if (!AppOpenStateStore.getInstance(getApplicationContext()).getFirstOpenApp()) {
                        ReportManager.getInstance(getApplicationContext()).reportAliveAsync();
                    }
                    break;
                case AppProcessLauncher.TASK_LOG_INSTALL:
                    // The first-install state is initialised before the one-time key is logged.
                    PingbackLogger.initFirstInstall();
                    PingbackLogger.logOnce("c79");
                    break;
                case AppProcessLauncher.TASK_SYNC_QUICK_PHRASES:
                    syncQuickPhrases(getApplicationContext());
                    break;
                case AppProcessLauncher.TASK_REFRESH_SKIN_STORE:
                    SkinStoreManager.syncUserInfo(getApplicationContext());
                    break;
                case AppProcessLauncher.TASK_REPORT_SKIN_EXPOSURE:
                    String expId = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_ID);
                    String expName = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_NAME);
                    // A null or empty id skips the banner count; the name may still be null when
                    // counted.
                    if (!TextUtils.isEmpty(expId)) {
                        QuickPhraseStats.getInstance().countBanner(expId, expName);
                    }
                    break;
                case AppProcessLauncher.TASK_REPORT_SKIN_CLICK:
                    String healthId = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_ID);
                    String healthName = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_NAME);
                    // No empty check here: null id or name go straight to the home banner record.
                    ThemeStatistics.getInstance().recordHomeBanner(healthId, healthName);
                    break;
                case AppProcessLauncher.TASK_UPDATE_USER_PROFILE:
                    // Missing extras default to false, which makes syncUserProfile do nothing.
                    boolean isNameEdit = intent.getBooleanExtra("is_name_edit", false);
                    boolean isPortraitEdit = intent.getBooleanExtra("is_portrait_edit", false);
                    syncUserProfile(isNameEdit, isPortraitEdit);
                    break;
                case AppProcessLauncher.TASK_REPORT_SKIN_INSTALL_START:
                    String secondaryId = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_ID);
                    String secondaryName = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_NAME);
                    String secondaryPackage = intent.getStringExtra("packageName");
                    // The install-start and install-complete records form a pair keyed by the same
                    // id. Each is skipped when the id is empty.
                    if (!TextUtils.isEmpty(secondaryId)) {
                        PairedEventReport.getInstance().recordSecondary(secondaryId, secondaryName, secondaryPackage);
                    }
                    break;
                case AppProcessLauncher.TASK_REPORT_SKIN_INSTALL_COMPLETE:
                    String tertiaryId = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_ID);
                    String tertiaryName = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_NAME);
                    String tertiaryPackage = intent.getStringExtra("packageName");
                    if (!TextUtils.isEmpty(tertiaryId)) {
                        PairedEventReport.getInstance().recordTertiary(tertiaryId, tertiaryName, tertiaryPackage);
                    }
                    break;
                case AppProcessLauncher.TASK_REPORT_TERTIARY_FINISHED:
                    // Logs the one-time key first, then resets the logger.
                    PingbackLogger.logOnce("c46");
                    PingbackLogger.reset();
                    break;
                case AppProcessLauncher.TASK_LAUNCH_KEYBOARD_SKIN:
                    SkinLoader.downloadGuide(getApplicationContext());
                    break;
                case AppProcessLauncher.TASK_UPDATE_SKIN_STORAGE:
                    // The flag decides whether the DIY broadcast is sent once the load returns.
                    boolean isNotify = intent.getBooleanExtra("isNotify", false);
                    downloadSkinDiy(getApplicationContext(), isNotify);
                    break;
                case AppProcessLauncher.TASK_REPORT_SKIN_TAG:
                    String detailId = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_ID);
                    String detailName = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_NAME);
                    if (!TextUtils.isEmpty(detailId)) {
                        ThemeStatistics.getInstance().recordDetailBanner(detailId, detailName);
                    }
                    break;
                case AppProcessLauncher.TASK_LOG_ONCE:
                    String pingbackKey = intent.getStringExtra(AppProcessLauncher.TASK_EXTRA_PINGBACK_KEY);
                    // Only a non-empty key is logged.
                    if (!TextUtils.isEmpty(pingbackKey)) {
                        PingbackLogger.logOnce(pingbackKey);
                    }
                    break;
                default:
                    break;
            }
            // stopSelf(startId) stops the service only if no newer start has arrived since, so
            // queued intents still run. It does not wait for the asynchronous loads started by the
            // helpers above.
            stopSelf(startId);
        }
        // If the process is killed before stopSelf, the platform restarts the service and
        // redelivers this intent.
        return START_REDELIVER_INTENT;
    }

    /**
     * 修改了用户名或头像时，保存当前登录用户的信息
     *
     * @param isNameEdit     是否修改了用户名
     * @param isPortraitEdit 是否修改了头像
     */
    private void syncUserProfile(boolean isNameEdit, boolean isPortraitEdit) {
        User loginedUser = UserManager.getInstance().getLoggedInUser();
        // Skins are saved for the logged-in user only when the name or the portrait changed.
        if (isNameEdit || isPortraitEdit) {
            SkinManager.getInstance().saveUserSkins(loginedUser);
        }
    }

    private void syncQuickPhrases(final Context context) {
        // With no network, no request is made and stored tags stay as they are.
        if (!DictConfigClient.isNetworkAvailable(context)) {
            return;
        }
        SkinStoreManager.loadQuickPhraseSearchTags(new JsonDataParser<QuickPhraseSearchTagList>() {

            @Override
            public QuickPhraseSearchTagList parseResult(QuickPhraseSearchTagList resultObject) throws AppException {
                // The default word and hot tags are stored only for a non-null result. The result
                // is then handed to the base parser either way.
                if (resultObject != null) {
                    QuickPhraseTagManager tagManager = QuickPhraseTagManager.getInstance(context);
                    tagManager.setDefaultWord(resultObject.defaultWord);
                    tagManager.saveHotTags(resultObject.tags);
                }
                return super.parseResult(resultObject);
            }

            @Override
            public void onResult(QuickPhraseSearchTagList result) {
                super.onResult(result);
            }
        });
    }

    private void downloadSkinDiy(final Context context, final boolean notify) {
        SkinStoreManager.loadDiySources(new JsonDataParser<SkinDIYData>() {
            @Override
            public SkinDIYData parseResult(SkinDIYData resultObject) throws AppException {
                // Version of the DIY data saved locally, compared with the fetched version.
                long sv = SettingsManager.getInstance().getDiyDataVersion();
                // Data is saved only if it is strictly newer and has backgrounds. For example,
                // stored version 5 and fetched 6 with backgrounds: all data is saved and 6
                // recorded. Fetched 5, or 6 with no backgrounds, changes nothing. The version is
                // recorded after saveAll.
                if (resultObject.version > sv && CollectionUtils.isNotEmpty(resultObject.backgrounds)) {
                    SkinDiyDataManager.getInstance(context).saveAll(resultObject);
                    SettingsManager.getInstance().setDiyDataVersion(resultObject.version);
                }
                return super.parseResult(resultObject);
            }

            @Override
            public void onResult(SkinDIYData result) {
                super.onResult(result);
                // The broadcast follows any result, whether or not new data was saved.
                if (notify) {
                    sendSkinDiyBroadcast();
                }
            }

            @Override
            public void onError(AppException e) {
                // On error no broadcast is sent, even when notify is true.
                super.onError(e);
            }
        });
    }

    /**
     * 发送跳转到皮肤DIY的广播
     */
    private void sendSkinDiyBroadcast() {
        // Broadcasts an action that asks a receiver to open the skin DIY page.
        sendBroadcast(new Intent("com.tencent.qqinput.action.ACTION_GOTO_SKIN_DIY"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}

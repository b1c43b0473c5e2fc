/*
 * Runs the one-time migration work at startup by comparing the version code stored in settings
 * with the installed APK's version code, then taking a fresh-install, upgrade or downgrade path.
 * runUpgrade is the public entry point, and every private helper here is reached only through it.
 * They share the settings, skin and dictionary singletons held in fields. On upgrade, a long chain
 * of version-gated blocks rewrites settings, skins, dictionaries and cached files, then stores the
 * current version so the blocks do not run again on the next start. The fresh-install path and the
 * main path both finish by creating any missing storage directories and return the result of that
 * step.
 */
package com.tencent.qqpinyin.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.app.api.quickphrase.QuickPhraseConfig;
import com.tencent.qqpinyin.dict.DictFileCleaner;
import com.tencent.qqpinyin.easter2.EasterManager;
import com.tencent.qqpinyin.expression.EmojiRecentsManager;
import com.tencent.qqpinyin.expression.ThirdExpressionManager;
import com.tencent.qqpinyin.expression.YanRecentsManager;
import com.tencent.qqpinyin.expression.YanTabProvider;
import com.tencent.qqpinyin.expression.db.ExpSearchDb;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.thirdfont.FontManager;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.UiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class UpgradeManager {

    /**
     * Checked and, if needed, populated at the very end of both runUpgrade and initFreshInstall
     * through dirsExist and createDirs.
     */
    private SdcardDirManager stateStore;
    private SkinManager profile;/// 主题列表
    private SettingsManager settings;/// 配置数据
    private Context context;
    private DictFileCleaner dictManager;/// 词库管理

    /**
     * Keeps the application context rather than the caller's context, so a long-lived manager does
     * not hold on to a shorter-lived component. The helper singletons are fetched once here and
     * reused by every migration step.
     */
    protected UpgradeManager(Context ctx) {
        this.context = ctx.getApplicationContext();
        stateStore = new SdcardDirManager(context);
        dictManager = DictFileCleaner.getInstance(context);
        settings = SettingsManager.getInstance();
        profile = SkinManager.getInstance();
    }

    public static UpgradeManager create(Context ctx) {
        return new UpgradeManager(ctx);
    }

    /**
     * Used only on the upgrade path when the stored version is non-zero and above 623; the 1 to
     * 623 range takes the commit-and-clear branch instead.
     */
    private void clearTimestamp() {
        settings.setLastUpdateTime(0);
    }

    /**
     * Falls back to the app's internal files directory when no storage root is reported. For
     * example, a null root gives the files directory followed by "/newPackage.apk"; otherwise the
     * root, the temp-path string resource and the same file name are concatenated.
     */
    private String getNewPackageApkPath() {
        String rootPath = StorageUtil.getStorageRoot();
        if(rootPath == null){
            return context.getFilesDir().toString() + "/newPackage.apk";
        }
        return rootPath + context.getResources().getString(R.string.sdcard_temp_path) + "/newPackage.apk";
    }

    /**
     * Removes a downloaded package file left behind by an earlier run. runUpgrade calls it
     * whenever the stored and installed version codes differ, in either direction.
     */
    private void deleteTempApk() {
        String newPackageApkPath = getNewPackageApkPath();
        if(TextUtils.isEmpty(newPackageApkPath)) {
            return;
        }
        File tempFile = new File(newPackageApkPath);
        if(tempFile.exists()) {
            com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteRecursively(tempFile);
        }
    }

    /**
     * Picks one of three paths. The fresh-install path applies when both the install type and the
     * stored version are 0. If the installed version is higher, the two upgrade blocks run. If it
     * is lower, the downgrade block runs. With equal versions, only the steps outside those blocks
     * run, such as the JSON cleanup, the system-info report flag and the directory check. Example:
     * stored 2150 and installed 4600 runs the 2188, 2229, 2475 and 4505 steps but skips the 2103
     * and 2138 ones.
     */
    public boolean runUpgrade()  throws Resources.NotFoundException, IOException {
        String appDir = FileUtils.getAppDataDir(context);
        // 获取上次安装更新的版本
        int lastRunVersion = settings.getSoftVersionNo();
        // 获取apk版本
        int curVersion = AppVersionUtil.getVersionCode(context);
        // 获取APK安装方式
        int installType = settings.getOverwriteInstall();
        // Upgrade stage 1 marks a first install; stage 2, set below, marks a version change on an
        // existing install.
        if (installType == 0 && lastRunVersion == 0) {
            settings.setVersionChanged(true);
            settings.setUpgradeStage(1);
            return initFreshInstall();
        } else {
            // Runs on every non-fresh start, including starts where the version has not changed.
            ExpTextManager.deleteJsonFile(context);
            // True for both upgrade and downgrade, so the temp package is cleared in either case.
            if (lastRunVersion != curVersion) {
                settings.setVersionChanged(true);
                settings.setUpgradeStage(2);
                deleteTempApk();
                com.tencent.tinker.lib.d.a.a(QQPYInputMethodApplication.getApplictionContext()).q();
            }
            if(curVersion > lastRunVersion){
                // The lower bound of 0 admits a stored version of 0 here, unlike the later blocks
                // that require a value above 0.
                if(lastRunVersion >= 0 && lastRunVersion <= 1846) {
                    recoverRecentFiles();
                }

                if (lastRunVersion >= 0 && lastRunVersion <= 2103) {
                    SettingsManager.getInstance().setAutoSyncUserDict(false);
                    settings.setLastSyncDictTime(0L);
                }
                if (lastRunVersion >= 0 && lastRunVersion <= 2138) {
                    settings.initSmileSetting();
                    settings.migrateOneHandSettings();
                }
                if (lastRunVersion >= 0 && lastRunVersion <= 2188) {
                    settings.initSmileExpSearch();
                }
                if (lastRunVersion >= 0 && lastRunVersion <= 2229) {
                    ExpSearchDb.getInstance(context).convertHistoryTagSeparator();
                }
                if (lastRunVersion >= 0 && lastRunVersion <= 2475) {
                    settings.clearLegacyCache();
                }
                // Both expression index directories are wiped and recreated empty, so the code
                // that uses them finds the directories present but without old contents.
                if(lastRunVersion >= 0  && lastRunVersion <= 4505) {
                    String indexPath = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Exp" + File.separator + "candPictureKeyword";
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(indexPath);
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.ensureDirectory(indexPath);
                    String histPath = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Exp" + File.separator + "candPictureCommit";
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.deleteQuietly(histPath);
                    com.tencent.qqpinyin.skinstore.helper.FileUtils.ensureDirectory(histPath);
                }
            }
            // Reached only when the install type is non-zero but no version was stored, and the
            // skin list is empty.
            if (lastRunVersion == 0 && CollectionUtils.isEmpty(profile.getAllSkins())) {
                refreshUserDict();
            }
            settings.markNeedsReportSysInfo();

            // Second upgrade block. It records the previous version first, so the steps that
            // follow can read it from settings.
            if (curVersion > lastRunVersion) {
                settings.setOldSoftVersionNo(lastRunVersion);
                settings.markBoardIconNotNew();
                settings.markNeedsShowFeature();
                // Three cases: stored versions 1 to 623 commit pending data and clear scel files,
                // other non-zero versions reset the update timestamp, and 0 does neither.
                if (lastRunVersion <= 623 && lastRunVersion != 0) {
                    settings.commitData();
                    settings.hasPendingWrites(1);
                    dictManager.clearScelFiles();
                } else if(lastRunVersion != 0) {
                    clearTimestamp();
                }

                if (lastRunVersion != 0 && lastRunVersion <= 703) {
                    FileUtils.deleteFile(appDir + context.getString(R.string.user_cn_lib_file));
                }
                // Has no lower bound, so it also runs when the stored version is 0.
                if (lastRunVersion <= 1229) {
                    settings.setOneHandPortX(Integer.MIN_VALUE);
                    settings.setOneHandLandX(Integer.MIN_VALUE);
                }
                if (lastRunVersion <= 859) {
                    settings.setSkinSize(context.getResources().getInteger(
                            R.integer.default_skin_size));
                }
                if (lastRunVersion <= 800) {
                    dictManager.renamePySpecDict();
                }
                // Strict comparison: 757 and below reset the defaults, while 758 does not.
                if (lastRunVersion < 758) {
                    settings.resetDefaults();
                }
                if (lastRunVersion <= 776) {
                    settings.resetPinyinMixInput();
                }
                if (lastRunVersion <= 886) {
                    settings.setSoftKeyboardSwitch(context.getResources()
                            .getInteger(R.integer.default_soft_keyboard));
                }
                if (lastRunVersion > 0 && lastRunVersion <= 1991) {
                    migrateUserDicts();
                }
                if (lastRunVersion > 0 && lastRunVersion <= 2180) {
                    loadSpecialCandidates();
                }

                if (lastRunVersion > 0 && lastRunVersion <= 2119) {
                    if (settings.isWubiFiveCodeOnScreen()) {
                        settings.setWubiPinyinMixed(false);
                    }
                }

                // 删除旧的核心日志
                String logPath = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/corelog/";
                // Uses this class's deleteFile, which does nothing if the file is absent.
                deleteFile(logPath + "activity_mini.txt");
                deleteFile(logPath + "activity.txt");
                // Depends on both versions. Stored 1100 with installed 1200 runs it; stored 1140
                // does not. The skin size set earlier for 859 and below is simply written again
                // here.
                if (curVersion >= 1062 && lastRunVersion < 1133) {
                    settings.setSkinSize(context.getResources().getInteger(
                            R.integer.default_skin_size));
                }
                // Copies the boolean resource into the digit-tag setting for any stored version
                // below 1171.
                if (lastRunVersion < 1171) {
                    if (context.getResources().getBoolean(R.bool.is_digit_tag_on)) {
                        settings.setDigitTagHint(true);
                    } else {
                        settings.setDigitTagHint(false);
                    }
                }
                // Covers 1063 to 1271 exclusive of both ends. Stored versions 1063 to 1263 also
                // enter the next block, so a custom current skin may already be gone before
                // removeLocalSkins runs.
                if (lastRunVersion > 1062 && lastRunVersion < 1272) {
                    long currentSkinId = profile.getCurrentSkinId();
                    if (profile.isCustomSkinId(currentSkinId)) {
                        profile.deleteSkin(currentSkinId);
                    }
                }

                if (lastRunVersion < 1264) {
                   // The current id is read before removeLocalSkins, so the type check below sees
                   // the skin that was selected before the removal.
                   long currentSkinId = profile.getCurrentSkinId();
                    profile.removeLocalSkins();
                    if (UiUtils.getSkinType(context, currentSkinId) == 3) {
                        profile.deleteSkin(currentSkinId);
                    }
                }

                // Clears the skin cache directory on every upgrade, whatever the stored version.
                FileUtils.deleteDirectoryContents(StorageUtil.getStorageRoot()
                        + context.getString(R.string.sdcard_skin_cache_path), true);

                if (lastRunVersion >= 1204 && settings.isTipShowed(5)) {
                    settings.setTipShown(5, false);
                }

                // Only a tool bar value of exactly 1 is replaced with the default from resources;
                // any other value is kept.
                if (lastRunVersion <= 1400 && settings.getToolBarValue() == 1L) {
                    settings.setToolBarValueLong((long) context.getResources().getInteger(R.integer.default_tool_bar_value));
                }
                // 清理登录缓存
                if (lastRunVersion >= 1393 && lastRunVersion <= 1502 && !settings.getSgid().equals("")) {
                    settings.setSgid("");
                    settings.setUserName("");
                    settings.setFaceImageUrl("");
                    settings.setFaceFilePath("");
                    User user = UserManager.getInstance().getCurrentUser();
                    if (user != null&&!user.getPortraitFilePath().isEmpty()) {
                        FileUtils.deleteFile(user.getPortraitFilePath());
                    }
                    UserManager.getInstance().logout();
                    DictSyncManager.create(context).clearDictState();
                }
                // Matches the single stored version 1497 only.
                if (lastRunVersion == 1497) {
                    FileUtils.deleteDirectoryWithRename(FileUtils.getAppDataDir(
                            context) + context.getString(R.string.lib_file_folder), true);
                }
                // Each symbol list is replaced only if it still equals the exact older list, so
                // lists a user has edited are left alone. For example, the Chinese list gains a
                // trailing "@".
                if (lastRunVersion <= 1520) {
                    String oldCand = settings.getChineseCustomSymbol();
                    if (oldCand.equals("[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\"]")) {
                        settings.setChineseCustomSymbol("[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\",\"@\"]");
                    }
                    oldCand = settings.getEnglishCustomSymbol();
                    if (oldCand.equals("[\",\", \".\", \"?\", \"!\", \"\'\", \"~\", \"…\", \":\", \"@\", \"/\"]")) {
                        settings.setEnglishCustomSymbol("[\",\", \".\", \"?\", \"@\", \"\'\", \"~\", \"!\", \"…\", \":\", \"/\"]");
                    }
                    oldCand = settings.getNumberCustomSymbol();
                    if (oldCand.equals("[\"@\", \"/\", \"*\", \"+\", \":\", \"=\", \"_\", \"#\"]")) {
                        settings.setNumberCustomSymbol("[\"/\", \"*\", \"+\",\"-\",  \"%\", \":\", \"=\", \",\", \"_\", \"#\"]");
                    }
                }
                if (lastRunVersion <= 1519) {
                    settings.cleanOldCateDicts();
                }
                // Also requires the installed version to be above 1657. Enabling cloud pinyin for
                // all networks happens only when cloud pinyin is on and not limited to Wi-Fi.
                if (lastRunVersion <= 1657 && curVersion > 1657 ) {
                    /// 先删除再清空标记
                    FileUtils.deleteDirectoryWithRename(EasterManager.sdcardKeyeasterPath, true);
                    settings.setKeyEasterVersion(-1);
                    if (settings.getUseCloudPinyin()) {
                        if (!settings.getCloudPinyinWifiOnly()) {
                            settings.setCloudPinyinAll(true);
                        }
                    }
                }

                // Stored 1 to 1751 takes the first branch. The else branch covers 0 and 1752 to
                // 2029. For example, 1700 refreshes via refreshUserDict, while 0 or 1800 goes
                // through refreshDictData.
                if (lastRunVersion > 0 && lastRunVersion <= 1751) {
                    profile.cleanupSkinDirs();
                    refreshUserDict();
                    if (settings.isDirectionKeyDefault()) {
                        settings.setDirectionKey(true);
                    } else  {
                        settings.setEllipsisKey(true);
                    }
                }else if(lastRunVersion <= 2029) {
                    refreshDictData();
                }

                if (lastRunVersion <= 2010) {
                    clearStickyClipTime(context);
                }
                // A stored tool bar value of 209 is not copied into the long value; the reset call
                // runs either way for stored versions 1 to 1805.
                if (lastRunVersion > 0 && lastRunVersion <= 1805) {
                    int skinId = settings.getToolBarValue();
                    if (skinId != 209) {
                        settings.setToolBarValueLong((long) skinId);
                        settings.setToolBarExtendValue(0L);
                    }
                    settings.resetToolBarValue();
                }

                // The skins still packed as .qis are removed here only while no custom skin
                // (types 4 to 6) exists; the block for versions up to 4322 removes them again
                // without that check.
                if (lastRunVersion >= 0 && lastRunVersion <= 2536) {
                    FontManager.getInstance().migrateFontSizeSetting();
                    profile.installDefaultSkins();
                    if(profile.getSkinRecordCount() == 0) {
                        profile.reinstallQisSkins();
                    }
                }
                // Only an unset voice state of 0 is changed. The state becomes 1, the default
                // voice id is written, and it is recorded as applied.
                if (lastRunVersion <= 3933) {
                    int flag = SettingsManager.getInstance().getVoiceSettingState();
                    if (flag == 0) {
                        SettingsManager.getInstance().setVoiceSettingState(1);
                        QuickPhraseConfig.getInstance(context).setVoiceId("0-0-0");
                        SettingsManager.getInstance().setVoiceDefaultApplied(true);
                    }
                }

                // Fills the origin user id from the user id only when it is empty, leaving
                // existing values untouched.
                if (lastRunVersion <= 2721) {
                    User user = UserManager.getInstance().getLoggedInUser();
                    if (user != null && TextUtils.isEmpty(user.getOriginUserId())) {
                        user.setOriginUserId(user.getUserId());
                    }
                }

                // The skin cache is cleared only when a user is logged in.
                if (lastRunVersion >= 0 && lastRunVersion <= 2705) {
                    if (UserManager.getInstance().getLoggedInUser() != null) {
                        SkinManager.getInstance().clearSkinCache();
                    }
                }

                if (lastRunVersion >= 0 && lastRunVersion <= 2731) {
                    ToolBarConfig.replaceFontItem();
                }

                if (lastRunVersion >= 0 && lastRunVersion <= 2826) {
                    String skinFolder = FileUtils.getAppDataDir(context) + "/skin";
                    FileUtil.copyAsset(context, "custom_skin" + File.separator + "transparent.png", skinFolder + File.separator + "transparent.png");
                }

                if (lastRunVersion >= 0 && lastRunVersion <= 4322) {
                    profile.installDefaultSkins();
                    profile.reinstallQisSkins();
                }

                // Skipped when no storage root is reported, which keeps the path from being built
                // on an empty prefix.
                if (lastRunVersion >= 2806 && lastRunVersion <= 3065 && !TextUtils.isEmpty(StorageUtil.getStorageRoot())) {
                    String ZipLogPath = StorageUtil.getStorageRoot() + "/Tencent/QQInput/Log/zip/";
                    FileUtils.deleteFile(ZipLogPath);
                    FileUtils.createDirectory(ZipLogPath);
                }
                if (lastRunVersion >= 0 && lastRunVersion <= 3295) {
                    settings.setDisplayMode(1);
                    settings.setDisplayModeChanged(true);
                }
                if (lastRunVersion <= 3501) {
                    List<Integer> curItems = ToolBarConfig.loadSelectedIds();
                    // Only a tool bar holding exactly the three items 1, 2 and 13 is changed: item
                    // 5 is added and item 1 removed, giving 2, 13, 5.
                    if (curItems.size() == 3) {
                        boolean hasUserDict = curItems.contains(1);
                        boolean hasSkin = curItems.contains(2);
                        boolean hasSetting = curItems.contains(13);
                        if (hasUserDict && hasSkin && hasSetting) {
                            curItems.add(5);
                            // Boxing with Integer.valueOf makes List.remove match the element
                            // whose value is 1; passing a plain int would remove by index instead.
                            curItems.remove(Integer.valueOf(1));
                            ToolBarConfig.saveItemIds(curItems, SettingsManager.getInstance().getLayoutVersion());
                        }
                    }
                }
                if (lastRunVersion <= 3960) {
                    QuickPhraseManager.getInstance().migrateLegacyDb();
                    SettingsManager.getInstance().setQuickPhraseEnabled(true, "21");
                    SettingsManager.getInstance().setQuickPhraseState(21, 1);
                    QuickPhraseConfig.getInstance(context).setVoiceId("");
                    int state = SettingsManager.getInstance().getExpSearchState();
                    // An expression search state of 1 becomes 2; other states are kept.
                    if (state == 1) {
                        SettingsManager.getInstance().setExpSearchState(2);
                    }
                }

                if (lastRunVersion <= 4200) {
                    SettingsManager.getInstance().setAutoPopupEnabled(false);
                }

                if (lastRunVersion <= 5800) {
                    profile.installDefaultSkins();
                    profile.refreshCurrentSkin();
                }

                /// 记录安装或更新的版本号
                settings.setOldSoftVersionNo(lastRunVersion);
                // After this write, the next start sees equal versions and skips both the upgrade
                // and downgrade blocks.
                settings.setSoftVersionNo(curVersion);
                settings.setSoftVersionString(AppVersionUtil.getVersionName(context));

                settings.resetKeyboardState();

            } else if (curVersion < lastRunVersion) { //降级，清理数据
                // Downgrade path: pending data is committed, the dictionary directory, recent
                // emoji file and skin folder are cleared, and the skin database is reset and given
                // a default skin before the lower version is recorded.
                settings.commitData();
                settings.hasPendingWrites(1);
                dictManager.clearDictDir();
                EmojiRecentsManager.deleteRecentEmojiFile(context);
                profile.clearSkinFolder();
                profile.resetDatabase();
                profile.ensureDefaultSkin();
                settings.setOldSoftVersionNo(lastRunVersion);
                settings.setSoftVersionNo(curVersion);
                settings.setSoftVersionString(AppVersionUtil.getVersionName(context));
                settings.resetKeyboardState();
            }
        }
        // Runs after every non-fresh path, including equal versions, so missing directories are
        // recreated on any start.
        if (!stateStore.dirsExist()) {
            return true & stateStore.createDirs();
        }
        return true;
    }

    /**
     * Queues an asynchronous update on the clipboard provider that sets stickTime to 0 for rows
     * where time equals stickTime. The method returns before the update finishes. The selection
     * has no placeholders, so the argument array is empty. Any exception thrown while queuing is
     * caught and printed, so the upgrade continues.
     */
    @SuppressWarnings("deprecation")
    private void clearStickyClipTime(Context context) {
        try {
            ContentResolver resolver= context.getContentResolver();
            AsyncQueryHandler mHandler = new AsyncQueryHandler(resolver) {
                protected void onUpdateComplete(int token, Object cookie, int result) {
                    super.onUpdateComplete(token, cookie, result);
                }
            };
            ContentValues mContentValues=new ContentValues();
            mContentValues.put("stickTime",0);
            String selection = "time=stickTime";
            String[] selectionArgs = new String[0];
            mHandler.startUpdate(2, null,  ClipBoardProvider.CONTENT_URI, mContentValues,
                    selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recovery runs only when storage is available and has enough space. Otherwise it is skipped,
     * and since the new version is still recorded, the block gated on 1846 does not retry it.
     */
    private void recoverRecentFiles() {
        if(StorageUtil.isStorageAvailable() && StorageUtil.hasEnoughSpace()) {
            EmojiRecentsManager.recoveryOldEmojiRecentFile(context);
            YanRecentsManager.recoveryOldYanRecentFile(context);
            YanTabProvider.clearOnlineCache(context);
            ThirdExpressionManager.moveThirdLog(context);
        }
    }

    /**
     * Installs the default skins and then refreshes the current skin. runUpgrade calls it for
     * stored version 0 with no skins, and for stored versions 1 to 1751.
     */
    private void refreshUserDict() throws IOException{
        profile.installDefaultSkins();
        profile.refreshCurrentSkin();
    }

    /**
     * Same as refreshUserDict except that the current skin is reapplied rather than refreshed. It
     * is called for stored versions 0 and 1752 to 2029.
     */
    private void refreshDictData() throws IOException {
        profile.installDefaultSkins();
        profile.reapplyCurrentSkin();
    }

    /**
     * Each of four legacy user dictionaries is converted to a UUD text file by IMProxy and merged
     * only if the conversion reports success. Both files are then deleted regardless, so a failed
     * conversion discards that dictionary. Afterwards, the old symbol and catalog files and all
     * .dic files are removed, and the dictionary sync values in settings are reset.
     */
    private void migrateUserDicts() {
        dictManager.clearStaleDicts();
        String appDir = FileUtils.getAppDataDir(context);
        /**convert to uud, and merge to im usrdict file **/
        String tempSrc;
        String tempDes;
        // user cn words
        if (FileUtils.existsNonEmpty(appDir + "/qqpy_cn_user_v2.dic")) {
            tempSrc = appDir + "/qqpy_cn_user_v2.dic";
            tempDes = appDir + "/qqpy_cn_user_v2.txt";
            // Paths are handed to IMProxy as byte arrays from getBytes, which encodes them with
            // the platform default charset.
            boolean succ = IMProxy.GetInstance().QQUserDict2UUD(tempSrc.getBytes(), tempDes.getBytes());
            if (succ) {
                IMProxy.GetInstance().mergeUUD2UsrDict(tempDes.getBytes());
            }
            FileUtils.deleteFile(tempSrc);
            FileUtils.deleteFile(tempDes);
        }

        if (FileUtils.existsNonEmpty(appDir + "/qqpy_en_user.dic")) {
            tempSrc = appDir + "/qqpy_en_user.dic";
            tempDes = appDir + "/qqpy_en_user.txt";
            boolean succ = IMProxy.GetInstance().QQUserDict2UUD(tempSrc.getBytes(), tempDes.getBytes());
            if (succ) {
                IMProxy.GetInstance().mergeUUD2UsrDict(tempDes.getBytes());
            }
            FileUtils.deleteFile(tempSrc);
            FileUtils.deleteFile(tempDes);
        }

        if (FileUtils.existsNonEmpty(appDir + "/en_dic_usr_email.dic")) {
            tempSrc = appDir + "/en_dic_usr_email.dic";
            tempDes = appDir + "/en_dic_usr_email.txt";
            boolean succ = IMProxy.GetInstance().QQUserDict2UUD(tempSrc.getBytes(), tempDes.getBytes());
            if (succ) {
                IMProxy.GetInstance().mergeUUD2UsrDict(tempDes.getBytes());
            }
            FileUtils.deleteFile(tempSrc);
            FileUtils.deleteFile(tempDes);
        }

        if (FileUtils.existsNonEmpty(appDir + "/en_dic_usr_url.dic")) {
            tempSrc = appDir + "/en_dic_usr_url.dic";
            tempDes = appDir + "/en_dic_usr_url.txt";
            boolean succ = IMProxy.GetInstance().QQUserDict2UUD(tempSrc.getBytes(), tempDes.getBytes());
            if (succ) {
                IMProxy.GetInstance().mergeUUD2UsrDict(tempDes.getBytes());
            }
            FileUtils.deleteFile(tempSrc);
            FileUtils.deleteFile(tempDes);
        }

        // Runs after the four merges, whether or not any legacy file was found.
        IMProxy.GetInstance().convertPyUsrToBhUsr();

        // symbol
        if (FileUtils.existsNonEmpty(appDir + "/symbol_v4.dat")) {
            FileUtils.deleteFile(appDir + "/symbol_v4.dat");
        }
        // symbol_old
        if (FileUtils.existsNonEmpty(appDir + "/symbol_old.dat")) {
            FileUtils.deleteFile(appDir + "/symbol_old.dat");
        }
        // symbol
        if (FileUtils.existsNonEmpty(appDir + "/symbol.dat")) {
            FileUtils.deleteFile(appDir + "/symbol.dat");
        }
        // symbol_freq
        if (FileUtils.existsNonEmpty(appDir + "/symbol_freq.dat")) {
            FileUtils.deleteFile(appDir + "/symbol_freq.dat");
        }
        // normalsymbol
        if (FileUtils.existsNonEmpty(appDir + "/normalsymbol.txt")) {
            FileUtils.deleteFile(appDir + "/normalsymbol.txt");
        }

        /* 删除目录下所有.dic文件 */
        FileUtils.deleteDicFiles(appDir,".dic");

        if (FileUtils.existsNonEmpty(appDir + "/cate_catalog.xml")) {
            FileUtils.deleteFile(appDir + "/cate_catalog.xml");
        }

        // Clears the last sync time, the uud_base.zip value and the combined dictionary values.
        settings.setLastSyncDictTime(0);
        settings.setStringValue("uud_base.zip", "");

        settings.setSyncDictEn(false);
        settings.markSyncDictWeb();
        settings.markSyncDictMail();
        settings.setCombinedDict("");
        settings.setCombinedUpdateTime("");

        settings.setLocalCnUserDictMerged(false);
        settings.initFuzzyAndShuangpin();
    }

    /**
     * Decodes cn_dic_spec.dic into a UTF-16LE text file and feeds each valid line to IMProxy as a
     * special candidate. If the source is missing or parsing fails, the method returns and leaves
     * the source in place. Once parsing succeeds, the source is deleted before reading starts.
     */
    private void loadSpecialCandidates() {
        String appDir = FileUtils.getAppDataDir(context);

        String srcPath = appDir + "/cn_dic_spec.dic";
        String decPath = appDir + "/cn_dic_spec.txt";
        if (!FileUtils.existsNonEmpty(srcPath)) {
            return;
        }
        if (!IMProxy.GetInstance().QQSCDictParser(srcPath.getBytes(), decPath.getBytes())) {
            return;
        }

        FileUtils.deleteFile(srcPath);

        File f = new File(decPath);

        if (!f.exists()) {
            return;
        }

        FileInputStream aFileInputStream = null;
        InputStreamReader aInputStreamReader = null;
        BufferedReader bufferedReader = null;
        String line;
        try {
            aFileInputStream = new FileInputStream(f);
            aInputStreamReader = new InputStreamReader(aFileInputStream, "UTF-16LE");
            bufferedReader = new BufferedReader(aInputStreamReader);

            // Only the first line can carry a byte order mark, so it is stripped just there.
            line = bufferedReader.readLine();
            if (line != null && line.length() > 0) {
                // Remove BOM
                if (line.charAt(0) == '\uFEFF')
                    line = line.substring(1);
            }
            while (line != null) {
                // Lines have the form key=freq,cand. For example, "abc=3,xyz" gives key "abc",
                // frequency 3 and candidate "xyz". Lines lacking either "=" or "," are skipped.
                int index1 = line.indexOf("=");
                int index2 = line.indexOf(",");
                if (index1 != -1 && index2 != -1) {
                    try {
                        String key = line.substring(0, index1);
                        // A non-numeric frequency, or a first comma that comes before "=", throws
                        // inside this per-line try. Only that line is skipped.
                        short freg = Short.parseShort(line.substring(index1 + 1, index2));
                        String cand = line.substring(index2 + 1);
                        // Accepted entries need a key and a candidate of 1 to 63 characters each
                        // and a frequency from 1 to 9.
                        if (key.length() > 63 || key.length() == 0 || cand.length() > 63
                            || cand.length() == 0 || freg > 9 || freg < 1) {
                            // 不合法的条目跳过
                        } else {
                            IMProxy.GetInstance().addSpecialCand(key, cand, freg, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                line = bufferedReader.readLine();
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        } finally {
            try {
                if (aInputStreamReader != null) {
                    aInputStreamReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (aFileInputStream != null) {
                    aFileInputStream.close();
                }

                // Reached even when reading stopped early, so the loaded flag is set and the
                // decoded text file removed after a partial load too.
                settings.setSpecialCandLoaded(true);
                FileUtils.deleteFile(decPath);
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Called only when the stored version is 0, so 0 is recorded as the old version. A default
     * skin is guaranteed before the versions are stored and the keyboard state is reset.
     */
    private boolean initFreshInstall() throws IOException{
        profile.ensureDefaultSkin();
        int lastRunVersion = settings.getSoftVersionNo();
        int curVersion = AppVersionUtil.getVersionCode(context);
        // 记录安装或更新的版本号
        settings.setOldSoftVersionNo(lastRunVersion);
        settings.setSoftVersionNo(curVersion);
        settings.setSoftVersionString(AppVersionUtil.getVersionName(context));
        settings.resetKeyboardState();

        if (!stateStore.dirsExist()) {
            return true & stateStore.createDirs();
        }
        return true;
    }

    /**
     * The result of delete is ignored, and a missing file is a no-op, so callers get no failure
     * signal.
     */
    public void deleteFile(String fileName) {
        File file = new File(fileName);

        if (file.exists()) {
            file.delete();
        }
    }

}

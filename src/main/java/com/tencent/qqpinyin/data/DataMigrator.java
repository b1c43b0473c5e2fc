/*
 * Migrates stored data and settings when the installed version code differs from the version
 * number saved by the previous run. If the overwrite-install flag and the saved version are both
 * 0, it treats the start as a fresh install: it ensures a default skin and seeds the version
 * fields. Otherwise it applies steps gated on the old version, then stores the new version on an
 * upgrade, and on a downgrade wipes dictionaries, recent emoji and skins. The settings store, skin
 * store and path checker are fetched once in the constructor and shared by every step. Both
 * branches end by creating any missing directories, and the boolean result reports whether that
 * creation succeeded.
 */
package com.tencent.qqpinyin.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dict.DictFileManager;
import com.tencent.qqpinyin.eggs.EasterEggManager;
import com.tencent.qqpinyin.expression.EmojiRecentsManager;
import com.tencent.qqpinyin.expression.YanRecentIO;
import com.tencent.qqpinyin.expression.ThirdExpManager;
import com.tencent.qqpinyin.expression.YanRecentsManager;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.expression.db.SearchTagDb;
import com.tencent.qqpinyin.provider.ClipBoardProvider;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.thirdfont.FontImageLoader;
import com.tencent.qqpinyin.util.AppUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

/**
 * Each instance holds only the collaborators looked up in its constructor and keeps no migration
 * progress between calls.
 */
public final class DataMigrator {

    /**
     * The constructor stores the application context rather than the caller's, so keeping this
     * instance does not keep a caller such as an activity alive.
     */
    private Context context;
    /**
     * Checks and creates the directory set whose success decides the return value of upgradeData.
     */
    private SdcardPathChecker upgradeChecker;
    private DictFileManager dictManager;
    /**
     * Legacy settings store: it supplies the previous version number and receives every migration
     * flag and reset.
     */
    private SettingsManager configStore;
    /**
     * Skin store used to install, delete, clean up and reapply skins.
     */
    private SkinManager dataSettings;

    private DataMigrator(Context ctx) {
        this.context = ctx.getApplicationContext();
        upgradeChecker = new SdcardPathChecker(this.context);
        dictManager = DictFileManager.getInstance(this.context);
        configStore = SettingsManager.getLegacyInstance();
        dataSettings = SkinManager.getInstance(this.context);
    }

    public static DataMigrator create(Context ctx) {
        // Each call builds a new instance with freshly fetched collaborators.
        return new DataMigrator(ctx);
    }

    /**
     * 升级处理
     *
     * @return 如果目录创建没有成功，则返回false
     * @throws Resources.NotFoundException
     * @throws IOException
     */
    public final boolean upgradeData() throws Resources.NotFoundException, IOException {
        // Starts true and is only ANDed with createPaths results, so false always means a
        // directory creation failed.
        boolean bRet = true;
        String strDataPath = context.getApplicationInfo().dataDir;
        // 0 is read as "no earlier install" only when the overwrite-install flag is also 0;
        // otherwise 0 enters the else branch like any other old version.
        int iVerOld = configStore.getSoftVersionNo();
        // Compared with iVerOld to choose between upgrade, downgrade, or no version migration at
        // all.
        int iVerCur = AppVersionUtil.getVersionCode(context);

        // Fresh-install branch: it seeds defaults and version fields and runs none of the
        // per-version steps below.
        if (configStore.getOverwriteInstall() == 0 && iVerOld == 0) {
            configStore.setUpgradeStage(1);
            // 更新皮肤
            dataSettings.ensureDefaultSkin();
            // By the branch condition, the stored number was 0 on entry, so 0 is what gets
            // recorded as the old version here.
            int oldSoftVersion = configStore.getSoftVersionNo();
            int newSoftVersion = AppVersionUtil.getVersionCode(context);
            configStore.setOldSoftVersionNo(oldSoftVersion);
            configStore.setSoftVersionNo(newSoftVersion);
            configStore.setSoftVersionString(AppVersionUtil.getVersionName(context));
            configStore.initDictCategories();

            // Directories are created only when at least one is missing; a creation failure turns
            // the result false.
            if (!upgradeChecker.allPathsExist()) {
                bRet &= upgradeChecker.createPaths();
            }
        } else {
            // 清除表情输入中文本表情的Cache
            ExpTextManager.deleteJsonFile(context);

            // Any version change, up or down, removes a leftover downloaded package file from the
            // temp location.
            if (iVerOld != iVerCur) {
                configStore.setUpgradeStage(2);
                String strPackageFile = null;
                String strSdcardPath = StorageUtils.getSdcardPath();

                // Without an sdcard path, the leftover package is looked for in the internal files
                // directory instead.
                if (strSdcardPath == null) {
                    strPackageFile = context.getFilesDir().toString() + "/newPackage.apk";
                } else {
                    strPackageFile = strSdcardPath + context.getResources().getString(R.string.sdcard_temp_path) + "/newPackage.apk";
                }

                if (!TextUtils.isEmpty(strPackageFile)) {
                    File tempPackageFile = new File(strPackageFile);

                    if (tempPackageFile.exists()) {
                        com.tencent.qqpinyin.skinstore.util.FileUtils.deleteRecursively(tempPackageFile);
                    }
                }
            }

            // 自升级过程中处理逻辑
            if (iVerCur > iVerOld) {
                // The old-version ranges below are independent. Because iVerOld >= 0 admits 0,
                // they also run when the stored version is 0 but the overwrite flag is set. For
                // example, upgrading from 2000 runs the 2103, 2138, 2188 and 2229 blocks but skips
                // this 1846 block, which also needs a writable sdcard.
                if (iVerOld >= 0 && iVerOld <= 1846 && StorageUtils.isSdcardAvailable() && StorageUtils.isSdcardWritable()) {
                    EmojiRecentsManager.recoveryOldEmojiRecentFile(context);
                    YanRecentsManager.recoveryOldYanRecentFile(context);
                    YanRecentIO.resetOnlineCache(context);
                    ThirdExpManager.syncThirdLog(context);
                }

                if (iVerOld >= 0 && iVerOld <= 2103) {
                    configStore.setUpdateRecommendExpVer(0);
                }

                if (iVerOld >= 0 && iVerOld <= 2138) {
                    configStore.initSmileSetting();
                    configStore.migrateOneHandSettings();
                }

                if (iVerOld >= 0 && iVerOld <= 2188) {
                    configStore.initSmileExpSearch();
                }

                if (iVerOld >= 0 && iVerOld <= 2229) {
                    SearchTagDb.getInstance(context).normalizeHistory();
                }
            }

            // Reaching here with 0 means the overwrite flag was set; existing skins are then
            // reinstalled and refreshed, but only if any are listed.
            if (iVerOld == 0) {
                List<SkinInfo> oldSkins = dataSettings.getAllSkins();

                if (ListUtils.isNotEmpty(oldSkins)) {
                    resetCaches();
                }
            }

            // Set on every non-fresh start, whether or not the version changed.
            configStore.markNeedsReportSysInfo();

            // Upgrade path. The stored version number is replaced only at the end of this block,
            // so an exception thrown partway, such as an IOException from resetCaches, leaves it
            // unchanged.
            if (iVerCur > iVerOld) {
                configStore.setOldSoftVersionNo(iVerOld);
                configStore.markBoardIconNotNew();
                configStore.markNeedsShowFeature();

                // Old versions 1 to 623 commit the config and delete scel files, other nonzero
                // versions reset the last-update time, and 0 does neither.
                if (iVerOld <= 623 && iVerOld != 0) {
                    configStore.commitData();
                    configStore.saveConfig();
                    DictFileManager.deleteScelFiles();
                } else if (iVerOld != 0) {
                    configStore.setLastUpdateTime(0);
                }

                // The file name comes from a resource and is appended directly to the data
                // directory path.
                if (iVerOld != 0 && iVerOld <= 703) {
                    // 删除旧的用户词库
                    String strUserLib = strDataPath + context.getString(R.string.user_cn_lib_file);
                    FileUtils.deleteFile(strUserLib);
                }

                if (iVerOld <= 1229) {
                    configStore.setOneHandPortX(Integer.MIN_VALUE);
                    configStore.setOneHandLandX(Integer.MIN_VALUE);
                }

                if (iVerOld <= 859) {
                    configStore.setSkinSize(context.getResources().getInteger(R.integer.default_skin_size));
                }

                if (iVerOld <= 800) {
                    DictFileManager.renamePySpecCand();
                }

                // This bound is strict, unlike most of its neighbours: an old version of exactly
                // 758 skips this reset.
                if (iVerOld < 758) {
                    configStore.resetDefaults();
                }

                if (iVerOld <= 776) {
                    configStore.resetPinyinMixInput();
                }

                if (iVerOld <= 886) {
                    configStore.setSoftKeyboardSwitch(context.getResources().getInteger(R.integer.default_soft_keyboard));
                }

                // For nonzero old versions up to 1991, four legacy user dictionaries are handled
                // the same way. Each is converted by the native proxy to a temporary text file,
                // and that file is merged into the user dictionary only when the conversion
                // reports success. Both files are deleted either way, so a failed conversion is
                // not retried.
                if (iVerOld > 0 && iVerOld <= 1991) {
                    DictFileManager.deleteStaleDicFiles();

                    String strDemoPathTpl = context.getApplicationInfo().dataDir;

                    // convert and delete qq dict v2
                    if (FileUtils.existsNonEmpty(strDemoPathTpl + "/qqpy_cn_user_v2.dic")) {
                        String qqDict = strDemoPathTpl + "/qqpy_cn_user_v2.dic";
                        String uudDict = strDemoPathTpl + "/qqpy_cn_user_v2.txt";

                        if (IMProxy.GetInstance().QQUserDict2UUD(qqDict.getBytes(), uudDict.getBytes())) {
                            IMProxy.GetInstance().mergeUUD2UsrDict(uudDict.getBytes());
                        }

                        FileUtils.deleteFile(qqDict);
                        FileUtils.deleteFile(uudDict);
                    }

                    // convert and delete english user dict
                    if (FileUtils.existsNonEmpty(strDemoPathTpl + "/qqpy_en_user.dic")) {
                        String qqDict = strDemoPathTpl + "/qqpy_en_user.dic";
                        String uudDict = strDemoPathTpl + "/qqpy_en_user.txt";

                        if (IMProxy.GetInstance().QQUserDict2UUD(qqDict.getBytes(), uudDict.getBytes())) {
                            IMProxy.GetInstance().mergeUUD2UsrDict(uudDict.getBytes());
                        }

                        FileUtils.deleteFile(qqDict);
                        FileUtils.deleteFile(uudDict);
                    }

                    if (FileUtils.existsNonEmpty(strDemoPathTpl + "/en_dic_usr_email.dic")) {
                        String qqDict = strDemoPathTpl + "/en_dic_usr_email.dic";
                        String uudDict = strDemoPathTpl + "/en_dic_usr_email.txt";

                        if (IMProxy.GetInstance().QQUserDict2UUD(qqDict.getBytes(), uudDict.getBytes())) {
                            IMProxy.GetInstance().mergeUUD2UsrDict(uudDict.getBytes());
                        }

                        FileUtils.deleteFile(qqDict);
                        FileUtils.deleteFile(uudDict);
                    }

                    if (FileUtils.existsNonEmpty(strDemoPathTpl + "/en_dic_usr_url.dic")) {
                        String qqDict = strDemoPathTpl + "/en_dic_usr_url.dic";
                        final String uudDict = strDemoPathTpl + "/en_dic_usr_url.txt";

                        if (IMProxy.GetInstance().QQUserDict2UUD(qqDict.getBytes(), uudDict.getBytes())) {
                            IMProxy.GetInstance().mergeUUD2UsrDict(uudDict.getBytes());
                        }

                        FileUtils.deleteFile(qqDict);
                        FileUtils.deleteFile(uudDict);
                    }

                    // Runs after all four merges, whether or not any legacy file existed.
                    IMProxy.GetInstance().convertPyUsrToBhUsr();

                    // delete old symbol file: symbol_v4.dat, symbol_old.dat, symbol.dat, symbol_freq.dat
                    final String symbolNew = strDemoPathTpl + "/symbol_v4.dat";
                    final String symbolOld = strDemoPathTpl + "/symbol_old.dat";
                    final String symbolOlder = strDemoPathTpl + "/symbol.dat";
                    final String symbolOlderOlder = strDemoPathTpl + "/symbol_freq.dat";
                    final String normalSymbolPath = strDemoPathTpl + "/normalsymbol.txt";

                    // Each legacy symbol file is deleted only if it exists and is non-empty.
                    if (FileUtils.existsNonEmpty(symbolNew)) {
                        FileUtils.deleteFile(symbolNew);
                    }

                    if (FileUtils.existsNonEmpty(symbolOld)) {
                        FileUtils.deleteFile(symbolOld);
                    }

                    if (FileUtils.existsNonEmpty(symbolOlder)) {
                        FileUtils.deleteFile(symbolOlder);
                    }

                    if (FileUtils.existsNonEmpty(symbolOlderOlder)) {
                        FileUtils.deleteFile(symbolOlderOlder);
                    }

                    if (FileUtils.existsNonEmpty(normalSymbolPath)) {
                        FileUtils.deleteFile(normalSymbolPath);
                    }

                    // Deletes the remaining .dic files of the data dir. cn_dic_spec.dic is kept for
                    // importSpecialCandidates below.
                    FileUtils.deleteDicFiles(strDemoPathTpl, ".dic");

                    //删除用户词汇在分类中的存放路径
                    if (FileUtils.existsNonEmpty(strDemoPathTpl + "/cate_catalog.xml")) {
                        FileUtils.deleteFile(strDemoPathTpl + "/cate_catalog.xml");
                    }

                    //重置同步的时间戳
                    configStore.setLastSyncDictTime(0);
                    configStore.setStringValue("uud_base.zip", "");
                    configStore.setSyncDictEn(false);
                    configStore.markSyncDictWeb();
                    configStore.markSyncDictMail();
                    configStore.setCombinedDict("");
                    configStore.setCombinedUpdateTime("");
                    configStore.setLocalCnUserDictMerged(false);

                    configStore.initFuzzyAndShuangpin();
                }

                // This import reads cn_dic_spec.dic from the data directory, so it must run after
                // the bulk .dic deletion above has left that file in place.
                if (iVerOld > 0 && iVerOld <= 2180) {
                    importSpecialCandidates();
                }

                if (iVerOld > 0 && iVerOld <= 2119) {
                    // Mixed pinyin input is turned off only for users whose five-code on-screen
                    // option is enabled.
                    if (configStore.isWubiFiveCodeOnScreen()) {
                        configStore.setWubiPinyinMixed(false);
                    }
                }

                // 删除底层日志
                String strCoreLibLogPath = StorageUtils.getSdcardPath();
                deleteFile(strCoreLibLogPath + "/Tencent/QQInput/Log/corelog/activity_mini.txt");
                deleteFile(strCoreLibLogPath + "/Tencent/QQInput/Log/corelog/activity.txt");

                if (iVerCur >= 1062 && iVerOld < 1133) {
                    configStore.setCandidateFontScale(1.0F);
                }

                if (iVerCur >= 1062 && iVerOld < 1133) {
                    configStore.setSkinSize(context.getResources().getInteger(R.integer.default_skin_size));
                }

                if (iVerOld < 1171) {
                    configStore.setDigitTagHint(context.getResources().getBoolean(R.bool.is_digit_tag_on));
                }

                // Applies only to old versions strictly between 1062 and 1272, and deletes the
                // current skin only when its id is a custom one.
                if (iVerOld > 1062 && iVerOld < 1272) {
                    //先获取
                    long bIdentifier = dataSettings.getCurrentSkinId();

                    //Delete之前的自建皮肤
                    if (dataSettings.isCustomSkinId(bIdentifier)) {
                        dataSettings.deleteSkin(bIdentifier);
                    }
                }

                if (iVerOld < 1264) {
                    //先获取
                    long bIdentifier = dataSettings.getCurrentSkinId();

                    // The id read just above is taken before the local skins are removed, and is
                    // then tested with getDictSourceType; only type 3 also deletes that skin.
                    dataSettings.removeLocalSkins();

                    if (AppUtils.getDictSourceType(bIdentifier) == 3) {
                        dataSettings.deleteSkin(bIdentifier);
                    }
                }

                // 清图片缓存
                FileUtils.deleteDirectoryContents(
                        StorageUtils.getSdcardPath() + context.getString(R.string.sdcard_skin_cache_path), true);
                FontImageLoader.clearImageCache();

                if (iVerOld >= 1204) {
                    // Tip 5's shown flag is cleared only when it is currently set.
                    boolean bIsNetFontTip = configStore.isTipShowed(5);

                    if (bIsNetFontTip) {
                        configStore.setTipShown(5, false);
                    }
                }

                if (iVerOld <= 1400) {
                    long mToolValueLong = configStore.getToolBarValueLong();

                    // Only a stored toolbar value of exactly 1 is replaced with the resource
                    // default; other values stay.
                    if (mToolValueLong == 1) {
                        configStore.setToolBarValueLong(context.getResources().getInteger(R.integer.default_tool_bar_value));
                    }
                }

                if (iVerOld >= 1393 && iVerOld <= 1502) {
                    String sgid = configStore.getSgid();

                    // For old versions 1393 to 1502 with a non-empty sgid, the stored account
                    // fields and user info are cleared and the sync state is reset.
                    if (!(sgid.equals(""))) {
                        configStore.setSgid("");
                        configStore.setUserName("");
                        configStore.setFaceImageUrl("");
                        configStore.setFaceFilePath("");
                        configStore.setUserInfo((User) null);
                        DataSyncManager.create(context).resetSyncState();
                    }
                }

                // Matches only an old version of exactly 1497.
                if (iVerOld == 1497) {
                    String pullPath = this.context.getApplicationInfo().dataDir + context.getString(R.string.lib_file_folder);
                    FileUtils.deleteDirectoryWithRename(pullPath, true);
                }

                if (iVerOld <= 1520) {
                    String currentChineseCustomSymbol = configStore.getChineseCustomSymbol();

                    // Each custom symbol list is replaced only when it still equals the exact
                    // stored text of an earlier list; any other value is left as is.
                    if (currentChineseCustomSymbol.equals("[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\"]")) {
                        configStore.setChineseCustomSymbol("[\"，\",\"。\",\"？\",\"！\",\"、\",\"～\",\"…\",\"：\",\"；\",\".\",\"@\"]");
                    }

                    String currentEnglishCustomSymbol = configStore.getEnglishCustomSymbol();

                    if (currentEnglishCustomSymbol.equals("[\",\", \".\", \"?\", \"!\", \"\'\", \"~\", \"…\", \":\", \"@\", \"/\"]")) {
                        configStore.setEnglishCustomSymbol("[\",\", \".\", \"?\", \"@\", \"\'\", \"~\", \"!\", \"…\", \":\", \"/\"]");
                    }

                    String currentNumberCustomSymbol = configStore.getNumberCustomSymbol();

                    if (currentNumberCustomSymbol.equals("[\"@\", \"/\", \"*\", \"+\", \":\", \"=\", \"_\", \"#\"]")) {
                        configStore.setNumberCustomSymbol("[\"/\", \"*\", \"+\",\"-\",  \"%\", \":\", \"=\", \",\", \"_\", \"#\"]");
                    }
                }

                if (iVerOld <= 1519) {
                    configStore.cleanOldCateDicts();
                }

                // Also requires the installed version to be past 1657, so an upgrade ending at
                // 1657 or below skips this block.
                if (iVerOld <= 1657 && iVerCur > 1657) {
                    // 删除已下载的彩蛋文件
                    FileUtils.deleteDirectoryWithRename(EasterEggManager.sdcardDir, true);
                    configStore.setKeyEasterVersion(-1);
                    boolean cloudPinyin = configStore.getUseCloudPinyin();

                    // Cloud pinyin for all networks is enabled only when cloud pinyin is on and
                    // not limited to Wi-Fi.
                    if (cloudPinyin && !configStore.getCloudPinyinWifiOnly()) {
                        configStore.setCloudPinyinAll(true);
                    }
                }

                // An if/else-if chain: old versions 1 to 1751 take the first branch, and other
                // versions up to 2029, including 0, take the second. For example, 1500 cleans skin
                // directories and reinstalls skins, while 1900 installs default skins and
                // reapplies the current one.
                if (iVerOld > 0 && iVerOld <= 1751) {
                    dataSettings.cleanupSkinDirs();
                    resetCaches();

                    if (configStore.isDirectionKeyDefault()) {
                        configStore.setDirectionKey(true);
                    } else {
                        configStore.setEllipsisKey(true);
                    }
                } else if (iVerOld <= 2029) {
                    dataSettings.installDefaultSkins();
                    dataSettings.reapplyCurrentSkin();
                }

                // 重置剪贴板置顶时间
                if (iVerOld <= 2010) {
                    Context context = this.context;

                    try {
                        ContentResolver resolver = context.getContentResolver();
                        // AsyncQueryHandler sends the update to a worker thread, and its
                        // constructor needs a Looper on the calling thread. Migration neither
                        // waits for the update nor reads its result, since the override only
                        // delegates. A failure while creating the handler or starting the update
                        // is logged by the catch below, and migration continues.
                        AsyncQueryHandler queryHandler = new AsyncQueryHandler(resolver) {
                            @Override
                            protected void onUpdateComplete(int token, Object cookie, int result) {
                                super.onUpdateComplete(token, cookie, result);
                            }
                        };

                        ContentValues value = new ContentValues();
                        value.put("stickTime", 0);
                        // Token 2 with no cookie; the selection compares the time and stickTime
                        // columns with no arguments and sets stickTime to 0 on matching rows.
                        queryHandler.startUpdate(2, null,
                                ClipBoardProvider.CONTENT_URI, value, "time=stickTime",
                                new String[]{});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (iVerOld > 0 && iVerOld <= 1805) {
                    int mToolValue = configStore.getToolBarValue();

                    // The int toolbar value is copied to the long field, and the extension value
                    // cleared, unless it equals 209; the int value is reset in both cases.
                    if (mToolValue != 209) {
                        configStore.setToolBarValueLong(mToolValue);
                        configStore.setToolBarExtendValue(0);
                    }
                    configStore.resetToolBarValue();
                }

                // The range starts at 0, so this also runs when the stored version was 0.
                if (iVerOld >= 0 && iVerOld <= 2180) {
                    dataSettings.downloadDefaultSkinIfNeeded();
                }

                if (iVerOld >= 0 && iVerOld <= 2328) {
                    dataSettings.resetNightTheme();
                }

                // 更新版本信息
                configStore.setOldSoftVersionNo(iVerOld);
                configStore.setSoftVersionNo(iVerCur);
                configStore.setSoftVersionString(AppVersionUtil.getVersionName(context));
                // Version fields are written together after all upgrade steps, which is why a
                // partial run repeats its steps on the next call.
                configStore.initDictCategories();
            }
            // 如果当前版本小于以前版本
            else if (iVerCur < iVerOld) {
                // Downgrade: the config is committed and saved before the data-directory
                // dictionaries, recent emoji and skin folder are deleted. The skin database is
                // then rebuilt around a default skin, and the lower version is recorded.
                configStore.commitData();
                configStore.saveConfig();
                // 降级时删除数据目录中的词库文件
                DictFileManager.deleteDataDirFiles();
                EmojiRecentsManager.deleteRecentEmojiFile(context);
                dataSettings.clearSkinFolder();
                dataSettings.resetDatabase();
                dataSettings.ensureDefaultSkin();
                //更新版本信息
                configStore.setOldSoftVersionNo(iVerOld);
                configStore.setSoftVersionNo(iVerCur);
                configStore.setSoftVersionString(AppVersionUtil.getVersionName(context));
                configStore.initDictCategories();
            }

            //如果目录创建还没有完成，则返回false
            if (!upgradeChecker.allPathsExist()) {
                bRet &= upgradeChecker.createPaths();
            }
        }

        // Reflects only directory creation; failures in migration steps either throw or are logged
        // and ignored.
        return bRet;
    }

    /**
     * Installs default skins, reinstalls qis skins and refreshes the current skin, in that order;
     * the declared IOException propagates out of upgradeData.
     */
    private void resetCaches() throws IOException {
        dataSettings.installDefaultSkins();
        dataSettings.reinstallQisSkins();
        dataSettings.refreshCurrentSkin();
    }

    /**
     * 使用旧数据文件中导入特殊联想
     */
    private void importSpecialCandidates() {
        // The native parser converts the binary file to a text file. The binary file is deleted
        // only when parsing succeeds, so on failure neither file is removed and the import flag is
        // not set.
        String dataDir = context.getApplicationInfo().dataDir;
        String dicFile = dataDir + "/cn_dic_spec.dic";

        if (FileUtils.existsNonEmpty(dicFile)) {
            String utf8 = dataDir + "/cn_dic_spec.txt";

            if (IMProxy.GetInstance().QQSCDictParser(dicFile.getBytes(), utf8.getBytes())) {
                FileUtils.deleteFile(dicFile);

                File file = new File(utf8);

                if (file.exists()) {
                    int equalIndex;
                    int commaIndex;
                    String input;
                    short freq;
                    String output;
                    String line;
                    FileInputStream in = null;
                    InputStreamReader inputStreamReader = null;
                    BufferedReader reader = null;

                    try {
                        in = new FileInputStream(file);
                        // The parser's output is read as UTF-16LE, so a leading byte order mark
                        // shows up as the character U+FEFF.
                        inputStreamReader = new InputStreamReader(in, "UTF-16LE");
                        reader = new BufferedReader(inputStreamReader);
                        line = reader.readLine();

                        // Only the first line can carry the byte order mark, so it is stripped
                        // there alone.
                        if (line != null && line.length() > 0 && line.charAt(0) == 0xfeff) {
                            line = line.substring(1);
                        }

                        while (line != null) {
                            // The first "=" and the first "," split each line. For example,
                            // "ab=3,xy" gives input "ab", freq 3 and output "xy". A comma before
                            // the "=" makes substring throw, and the inner catch skips that line.
                            equalIndex = line.indexOf("=");
                            commaIndex = line.indexOf(",");

                            // Lines lacking either separator, including empty lines, are skipped
                            // without being parsed.
                            if (equalIndex == -1 || commaIndex == -1) {
                                line = reader.readLine();
                                continue;
                            }

                            try {
                                input = line.substring(0, equalIndex);
                                freq = Short.parseShort(line.substring(equalIndex + 1, commaIndex));
                                output = line.substring(commaIndex + 1);

                                // Keeps only entries whose input and output are 1 to 63 characters
                                // long and whose freq is 1 to 9; others are dropped silently.
                                if (input.length() <= 63 && input.length() != 0 &&
                                        output.length() <= 63 && output.length() != 0 &&
                                        freq <= 9 && freq > 0) {
                                    IMProxy.GetInstance().addSpecialCand(input, output, freq, true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            line = reader.readLine();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // 内存不足时放弃剩余的导入
                    } finally {
                        // Marking the import and deleting the text file happen in finally, so they
                        // also follow a read error or OutOfMemoryError. An IOException from any
                        // close skips both steps.
                        try {
                            if (inputStreamReader != null) {
                                inputStreamReader.close();
                            }

                            if (reader != null) {
                                reader.close();
                            }

                            if (in != null) {
                                in.close();
                            }

                            // 标记不需要再次导入
                            configStore.markImportUserCustomDict();

                            FileUtils.deleteFile(utf8);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * A missing file is ignored, and the boolean result of delete is not checked.
     */
    private static void deleteFile(String path) {

        /* 删除文件 */
        final File file = new File(path);

        if (file.exists()) {
            file.delete();
        }
    }

}

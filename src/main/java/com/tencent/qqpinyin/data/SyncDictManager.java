/*
 * Backs up and restores user dictionaries between the phone and a server by chaining background
 * tasks through Android Handlers. Each entry point creates Handlers on the calling thread and
 * starts a DownloadRestoreDictTask, SyncDictTask or DownloadDictFileTask on a new Thread. The
 * task's result code then drives the next stage: 0 means success and other codes are usually
 * passed through, until a final message reaches the caller's Handler. Change detection compares an
 * MD5 of each dictionary file with a fingerprint stored in ConfigSetting, and a fingerprint is
 * saved only after a successful upload. Type 1 takes a two-phase path: first the server's combined
 * dictionary is fetched and imported when new, then the phone's own copy is merged and uploaded.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.protocol.DictProtocol.DictItemInfo;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.task.DownloadDictFileTask;
import com.tencent.qqpinyin.task.DownloadRestoreDictTask;
import com.tencent.qqpinyin.task.SyncDictTask;
import com.tencent.qqpinyin.util.Md5Util;

import java.util.ArrayList;

/**
 * Each instance holds its own cached server entries and task references, and getInstance returns a
 * fresh object per call, so an entry cached by one instance is never seen by another.
 */
public class SyncDictManager {

    Context mContext;
    SyncDictTask mSyncDictTask = null;
    /**
     * Holds the task most recently started by downloadPhoneDict or by one of the two info lookups.
     * Their handlers read its list when the task reports, so only one such lookup should be in
     * flight per instance at a time.
     */
    DownloadRestoreDictTask mDownloadRestoreDictTask = null;
    /**
     * Receives the list read back from mDownloadRestoreDictTask by whichever result handler ran
     * last; each lookup overwrites it.
     */
    ArrayList mSyncDictList = null;
    BackupDictData mBackupDictData = null;
    ConfigSetting mConfigSetting = null;
    /**
     * Set to the last non-combined server entry by getLocalCnUserPhoneDictInfo, with its mFilePath
     * pointed at the local zip path. It is null until such an entry is found and is reset when a
     * lookup starts.
     */
    DictItemInfo mCnLocalDictItemInfo = null;
    /**
     * Set to the server entry whose hid is combined, with mFilePath pointed at the combined zip
     * path. syncPhoneCombinedUserCnDict refetches only while this is null, so the entry is reused
     * across syncs on the same instance.
     */
    DictItemInfo mCnCombinedDictItemInfo = null;
    /**
     * Copied into each task when the task is constructed, so changing it affects only tasks
     * created afterwards.
     */
    private boolean mIsAutoSync = false;
    /**
     * Tracks the current multi-file download. The chain's handler reads this field rather than a
     * captured copy, so only one downloadDictFiles chain should run per instance.
     */
    DownloadEntity mDownloadEntity = null;

    /**
     * Protected, so callers obtain instances through getInstance; auto sync starts disabled until
     * setIsAutoSync is called.
     */
    protected SyncDictManager(Context context) {
        super();

        mContext = context;
        mConfigSetting = ConfigSetting.getInstance();
        this.mBackupDictData = BackupDictData.getInstance(context);
        mIsAutoSync = false;
    }

    /**
     * Walks a list of DictItemInfo entries one at a time. Each downloadNextFile call starts at
     * most one download, and the next one starts only after the handler receives the previous
     * result, so files never download in parallel.
     */
    final class DownloadEntity {

        ArrayList mDictFileList = null;
        /**
         * Index of the next entry to start; it reaches the list size once every entry has been
         * started.
         */
        int mIndex = 0;
        Handler mHandler;

        public DownloadEntity(ArrayList dictFileList, Handler handler) {
            super();
            mDictFileList = dictFileList;
            mIndex = 0;
            mHandler = handler;
        }

        /**
         * True once every entry has been started, not necessarily finished. The handler checks it
         * only after a 0 result, so at that point true means the last download has just completed.
         */
        public final boolean isCompleted() {
            if (mIndex >= mDictFileList.size()) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Starts entry mIndex on a new Thread with the shared handler as callback, or posts 0
         * itself for an entry that lacks a URL or path. Called past the end, it starts nothing but
         * still increments mIndex.
         */
        public final void downloadNextFile() {

            if (mIndex < mDictFileList.size()) {
                DictItemInfo dictItemInfo = (DictItemInfo) mDictFileList
                        .get(mIndex);
                if (dictItemInfo.mUrl != null && !dictItemInfo.mUrl.equals("")
                        && dictItemInfo.mFilePath != null
                        && !dictItemInfo.mFilePath.equals("")) {
                    DownloadDictFileTask downloadTask = new DownloadDictFileTask(
                            mContext,
                            mHandler,
                            dictItemInfo.mUrl,
                            dictItemInfo.mFilePath);
                    Thread thread = new Thread(downloadTask);
                    thread.start();
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }

            // Advances even when the entry had an empty URL or path and no task was started; such
            // an entry posts code 0 so the sequence moves on.
            mIndex++;
        }
    }

    /**
     * Builds a new manager on every call; no instance is shared between callers.
     */
    public static SyncDictManager getInstance(Context context) {
        SyncDictManager instance = new SyncDictManager(context);
        return instance;
    }

    public void setIsAutoSync(boolean value) {
        mIsAutoSync = value;
    }

    /**
     * Starts one download on a background thread, and the task reports its result to iHandler.
     * When the URL or path is null or empty nothing starts and iHandler receives no message, so a
     * Handler waiting on it will not advance.
     */
    public void downloadDictFile(String fileUrl, String filePath,
            Handler iHandler) {
        if (fileUrl != null && !fileUrl.equals("") && filePath != null
                && !filePath.equals("")) {
            DownloadDictFileTask downloadTask = new DownloadDictFileTask(
                    mContext,
                    iHandler,
                    fileUrl,
                    filePath);

            Thread thread = new Thread(downloadTask);
            thread.start();
        }

        return;
    }

    /**
     * Downloads the list strictly in sequence. With two entries: the call starts entry 0 (mIndex
     * becomes 1), its 0 result starts entry 1 (mIndex 2), and the next 0 finds isCompleted true
     * and sends 0 to iHandler. Any non-zero code is forwarded and ends the chain, leaving later
     * entries undone. An empty list returns without sending any message.
     */
    public void downloadDictFiles(ArrayList dictFileList, Handler iHandler) {
        // Handlers built with the no-argument constructor bind to the calling thread's Looper.
        // This method, like the others here, must therefore run on a thread that has one, and
        // every result step then runs on that thread.
        Handler downloadDictFileHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    if (mDownloadEntity.isCompleted()) {
                        iHandler.sendEmptyMessage(0);
                        return;
                    }

                    mDownloadEntity.downloadNextFile();
                } else {
                    iHandler.sendEmptyMessage(message.what);
                    return;
                }

                return;
            }
        }; // end downloadDictFileHandler

        mDownloadEntity = new DownloadEntity(dictFileList,
                downloadDictFileHandler);
        if (mDownloadEntity.isCompleted()) {
            return;
        }

        mDownloadEntity.downloadNextFile();
        return;
    }

    /**
     * Works in two stages. First a DownloadRestoreDictTask fetches the server's list for the
     * current type, then the first listed file is downloaded to the shared download zip path.
     * iHandler receives 0 when the file has arrived, -1 when the list is empty, or the failing
     * code of either stage.
     */
    public void downloadPhoneDict(int dictType, Handler iHandler) {
        // Relays the outcome of the second stage, the zip download, to the caller.
        Handler downloadRestoreDictHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    iHandler.sendEmptyMessage(0);
                } else {
                    iHandler.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                    return;
                }

                return;
            }
        };
        // Runs when the list task reports. It reads the result from mDownloadRestoreDictTask,
        // which still refers to the task started below as long as no other lookup has replaced it.
        Handler getRestoreDictListHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    mSyncDictList = mDownloadRestoreDictTask
                            .getDownloadDictList();
                    // Only the first entry is used; any further entries in the list are ignored.
                    if (mSyncDictList != null && mSyncDictList.size() > 0) {
                        String downloadFilePath = mBackupDictData
                                .getDownloadDictZipFilePath();
                        DictItemInfo dictItemInfo = (DictItemInfo) mSyncDictList
                                .get(0);
                        DownloadDictFileTask downloadTask = new DownloadDictFileTask(
                                mContext,
                                downloadRestoreDictHandler,
                                dictItemInfo.mUrl,
                                downloadFilePath);

                        Thread thread = new Thread(downloadTask);
                        thread.start();
                    } else {
                        // no dict on the server
                        iHandler.sendEmptyMessage(-1);
                    }
                } else {
                    iHandler.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                    return;
                }

                return;
            }
        }; // end getRestoreDictListHandler
        // The type is set before the name is read on the next line and before the download zip
        // path is read in the handler, all from the same BackupDictData instance.
        mBackupDictData.setCurrentDictType(dictType);
        String dictTypeName = mBackupDictData.getCurrentDictName();
        // Passes false as the fourth argument, whereas the combined-dictionary lookup passes true.
        mDownloadRestoreDictTask = new DownloadRestoreDictTask(mContext,
                getRestoreDictListHandler,
                dictTypeName,
                false,
                mIsAutoSync);
        mDownloadRestoreDictTask.setUseCommonHid(mBackupDictData
                .getUseCommonHid());

        Thread thread = new Thread(mDownloadRestoreDictTask);
        thread.start();
    }

    /**
     * Hashes the file whose path is held in the string resource for the given type, and compares
     * it with the fingerprint stored under that dictionary's name. Only equal strings count as
     * unchanged. An unknown type leaves both values at the same initial string, so it reports
     * unchanged.
     */
    public boolean isDictFileChanged(int dictType) {
        boolean changed = true;
        String keyDictFileMd5 = "";
        String sysDictFileMd5 = "";
        switch (dictType) {
        case 1:
            keyDictFileMd5 = Md5Util.getFileMD5String(mContext
                    .getString(2131165505));
            sysDictFileMd5 = mConfigSetting.getLocalDictFileMd5(mBackupDictData
                    .getDictName(1));
            break;
        case 2:
            keyDictFileMd5 = Md5Util.getFileMD5String(mContext
                    .getString(2131165507));
            sysDictFileMd5 = mConfigSetting.getLocalDictFileMd5(mBackupDictData
                    .getDictName(2));
            break;
        case 3:
            keyDictFileMd5 = Md5Util.getFileMD5String(mContext
                    .getString(2131165474));
            sysDictFileMd5 = mConfigSetting.getLocalDictFileMd5(mBackupDictData
                    .getDictName(3));
            break;
        case 4:
            keyDictFileMd5 = Md5Util.getFileMD5String(mContext
                    .getString(2131165472));
            sysDictFileMd5 = mConfigSetting.getLocalDictFileMd5(mBackupDictData
                    .getDictName(4));
            break;
        default:
            break;
        }

        if (keyDictFileMd5.equals(sysDictFileMd5)) {
            changed = false;
        }

        return changed;
    }

    /**
     * Runs the same comparison for types 1 to 4 at once. It reports unchanged only when all four
     * match, so any single difference makes it return true.
     */
    public boolean isExistDictFileChanged() {
        boolean changed = true;

        String defaultCnDictFileMd5 = Md5Util.getFileMD5String(mContext
                .getString(2131165505));

        String defaultEnDictFileMd5 = Md5Util.getFileMD5String(mContext
                .getString(2131165507));

        String cellTotalDictFileMd5 = Md5Util.getFileMD5String(mContext
                .getString(2131165474));

        String cellHalfDictFileMd5 = Md5Util.getFileMD5String(mContext
                .getString(2131165472));

        String localCnDictFileMd5 = mConfigSetting
                .getLocalDictFileMd5(mBackupDictData
                        .getDictName(1));

        String localEnDictFileMd5 = mConfigSetting
                .getLocalDictFileMd5(mBackupDictData
                        .getDictName(2));

        String localCellTotalDictFileMd5 = mConfigSetting
                .getLocalDictFileMd5(mBackupDictData
                        .getDictName(3));

        String localCellHalfDictFileMd5 = mConfigSetting
                .getLocalDictFileMd5(mBackupDictData
                        .getDictName(4));

        if (defaultCnDictFileMd5.equals(localCnDictFileMd5)
                && defaultEnDictFileMd5.equals(localEnDictFileMd5)
                && cellTotalDictFileMd5.equals(localCellTotalDictFileMd5)
                && cellHalfDictFileMd5.equals(localCellHalfDictFileMd5)) {
            changed = false;
        }

        return changed;
    }

    /**
     * Records the file's current hash, so isDictFileChanged returns false until the file changes
     * again. In this class it is called only after an upload reports 0, so a failed upload leaves
     * the type marked as changed. An unknown type stores nothing.
     */
    public void saveDictFileMd5(int dictType) {
        String dictFileMd5 = "";
        switch (dictType) {
        case 1:
            dictFileMd5 = Md5Util.getFileMD5String(mContext
                    .getString(2131165505));
            mConfigSetting.setLocalDictFileMd5(mBackupDictData
                    .getDictName(1), dictFileMd5);
            break;
        case 2:
            dictFileMd5 = Md5Util.getFileMD5String(mContext
                    .getString(2131165507));
            mConfigSetting.setLocalDictFileMd5(mBackupDictData
                    .getDictName(2), dictFileMd5);
            break;
        case 3:
            dictFileMd5 = Md5Util.getFileMD5String(mContext
                    .getString(2131165474));
            mConfigSetting.setLocalDictFileMd5(mBackupDictData
                    .getDictName(3), dictFileMd5);
            break;
        case 4:
            dictFileMd5 = Md5Util.getFileMD5String(mContext
                    .getString(2131165472));
            mConfigSetting.setLocalDictFileMd5(mBackupDictData
                    .getDictName(4), dictFileMd5);
            break;
        default:
            break;
        }
    }

    /**
     * Clears the four per-type fingerprints, the combined dictionary's MD5 and upload time, and
     * the merged flag. The flag being false sends the next Chinese sync through the
     * download-and-merge branch instead of a direct upload.
     */
    public void resetDictFileMd5() {
        mConfigSetting.setLocalDictFileMd5(mBackupDictData
                .getDictName(1), "");
        mConfigSetting.setLocalDictFileMd5(mBackupDictData
                .getDictName(2), "");
        mConfigSetting.setLocalDictFileMd5(mBackupDictData
                .getDictName(3), "");
        mConfigSetting.setLocalDictFileMd5(mBackupDictData
                .getDictName(4), "");
        mConfigSetting.setCombinedDictFileMd5("");
        mConfigSetting.setCombinedDictFileUpdateTime("");
        mConfigSetting.setLocalCnUserDictMerged(false);
    }

    /**
     * Deletes the downloaded file of each entry; entries with a null or empty path are skipped.
     */
    public void cleanDownloadFiles(ArrayList dictFileList) {
        DictItemInfo dictItemInfo = null;
        int size = dictFileList.size();

        for (int i = 0; i < size; i++) {
            dictItemInfo = (DictItemInfo) dictFileList.get(i);
            if (dictItemInfo.mFilePath != null
                    && !dictItemInfo.mFilePath.equals("")) {
                BackupDictData.removeFileOrDirectory(dictItemInfo.mFilePath);
            }
        }

        return;
    }

    public void importDownloadDictZipFile() {
        mBackupDictData.importDownloadDictZipFile();
    }

    /**
     * The type 2 to 4 sync handlers call these clean-up methods after every message, whether it
     * reports success or failure, so the temporary zips are removed either way.
     */
    public void cleanDownloadDictZipFile() {
        mBackupDictData.cleanDownloadDictZipFile();
    }

    public void cleanUploadDictZipFile() {
        mBackupDictData.cleanUploadDictZipFile();
    }

    /**
     * For types other than 1, reports 0 without any transfer when the file's hash matches the
     * stored one. Otherwise it downloads the server copy, imports it, exports the merged result
     * and uploads it, and stores the new hash only when the upload reports 0.
     */
    public void syncPhoneUserDict(int dictType, final Handler iHandler) {
        mBackupDictData.setCurrentDictType(dictType);
        // Type 1 takes its own path, which performs its own change check, so the check below is
        // bypassed for it.
        if (dictType == 1) {
            syncPhoneUserCnDict(iHandler);
            return;
        }

        boolean changed = isDictFileChanged(dictType);
        if (!changed) {
            iHandler.sendEmptyMessage(0);
            return;
        }

        final int localDictType = dictType;
        // Saves the hash only on 0, so after a failure the file still counts as changed and the
        // next call repeats the sync. The upload zip is removed after every outcome.
        Handler uploadCurrentDictHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    saveDictFileMd5(localDictType);
                    iHandler.sendEmptyMessage(0);
                } else {
                    iHandler.sendEmptyMessage(message.what);
                }

                cleanUploadDictZipFile();
                super.handleMessage(message);
            }
        }; // end uploadCurrentDictHandler

        Handler downloadCurrentDictHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // A 0 here means the server copy was downloaded, so it is imported before export
                // and the upload then carries both. -1 (nothing on the server) and 404 skip the
                // import and upload the local copy alone. Any other code ends the sync. The
                // download zip is deleted only after the import has read it.
                if (message.what == 0) {
                    importDownloadDictZipFile();
                    mBackupDictData.exportUploadDictZipFile();
                    uploadPhoneDict(localDictType, uploadCurrentDictHandler);
                } else if (message.what == -1) {
                    mBackupDictData.exportUploadDictZipFile();
                    uploadPhoneDict(localDictType, uploadCurrentDictHandler);
                } else if (message.what == 404) {
                    mBackupDictData.exportUploadDictZipFile();
                    uploadPhoneDict(localDictType, uploadCurrentDictHandler);
                } else {
                    iHandler.sendEmptyMessage(message.what);
                }

                cleanDownloadDictZipFile();
                super.handleMessage(message);
            }
        }; // end downloadCurrentDictHandler

        downloadPhoneDict(localDictType, downloadCurrentDictHandler);

    }

    /**
     * Exports the current type's dictionary to the upload zip path and starts a SyncDictTask on
     * that file, relaying the task's code to iHandler unchanged. The zip is left in place for the
     * caller to remove.
     */
    public void uploadPhoneDict(int dictType, final Handler iHandler) {
        // Setting the type first makes the export and the upload path below refer to this
        // dictionary type.
        mBackupDictData.setCurrentDictType(dictType);
        Handler uploadDictHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    iHandler.sendEmptyMessage(0);
                } else {
                    iHandler.sendEmptyMessage(message.what);
                }

                super.handleMessage(message);
            }
        }; // end uploadDictHandler

        mBackupDictData.getCurrentDictName();
        String uploadFilePath = mBackupDictData.getUploadDictZipFilePath();

        mBackupDictData.exportUploadDictZipFile();
        mSyncDictTask = new SyncDictTask(
                mContext,
                uploadDictHandler,
                uploadFilePath,
                true,
                mIsAutoSync);
        mSyncDictTask.setUseCommonHid(mBackupDictData.getUseCommonHid());

        Thread thread = new Thread(mSyncDictTask);
        thread.start();
    }

    /**
     * Runs the combined-dictionary lookup on the calling thread through executeTask with no
     * Handler, returning only after the task finishes. It neither reads nor updates the cached
     * combined entry.
     */
    public boolean isCombinedDictFileChangedSync() {
        boolean changed = true;
        DictItemInfo dictItemInfo = null;

        String dictTypeName = mBackupDictData
                .getDictName(1);
        DownloadRestoreDictTask getCombinedUserDictListTask = new DownloadRestoreDictTask(
                mContext,
                null,
                dictTypeName,
                true,
                mIsAutoSync);
        // Always looks up with common hid off, unlike the asynchronous lookups, which take the
        // setting from BackupDictData.
        getCombinedUserDictListTask.setUseCommonHid(false);

        int errorCode = getCombinedUserDictListTask.executeTask();
        if (errorCode == 0) {
            ArrayList syncDictList = getCombinedUserDictListTask
                    .getDownloadDictList();

            if (syncDictList != null && syncDictList.size() > 0) {
                int size = syncDictList.size();
                // Takes the first entry whose hid equals combined, ignoring case; later matches
                // are ignored.
                for (int i = 0; i < size; i++) {
                    DictItemInfo item = (DictItemInfo) syncDictList.get(i);
                    if (item.mHid
                            .equalsIgnoreCase("combined")) {
                        dictItemInfo = item;
                        break;
                    }
                }
            }

            String dictFileMd5 = mConfigSetting.getCombinedDictFileMd5();
            String dictFileUpdateTime = mConfigSetting
                    .getCombinedDictFileUpdateTime();

            // Reports a change only when a combined entry exists and both its MD5 and its upload
            // time differ from the recorded values. For example, a new MD5 with an equal upload
            // time still yields false. A non-zero error code also yields false.
            if (dictItemInfo == null
                    || dictItemInfo.mMd5.equals(dictFileMd5)
                    || dictItemInfo.mUploadTime.equals(dictFileUpdateTime)) {
                changed = false;
            }
        } else {
            changed = false;
        }

        return changed;
    }

    /**
     * Applies the same rule as the synchronous check but to the cached entry, without any lookup.
     * While the cache is null it returns false, so callers first fill it through
     * getCombinedCnUserPhoneDictInfo.
     */
    public boolean isCombinedDictFileChanged() {
        boolean changed = true;
        String dictFileMd5 = mConfigSetting.getCombinedDictFileMd5();
        String dictFileUpdateTime = mConfigSetting
                .getCombinedDictFileUpdateTime();

        if (mCnCombinedDictItemInfo == null
                || mCnCombinedDictItemInfo.mMd5.equals(dictFileMd5)
                || mCnCombinedDictItemInfo.mUploadTime
                        .equals(dictFileUpdateTime)) {
            changed = false;
        }

        return changed;
    }

    /**
     * May return null: the field is cleared when a lookup starts and stays null if no combined
     * entry is found.
     */
    public DictItemInfo getCombinedCnUserPhoneDictInfo() {
        return mCnCombinedDictItemInfo;
    }

    /**
     * Clears the cache before starting, so a failed or empty lookup leaves it null. iHandler
     * receives 0 even when no combined entry exists, so callers must test mCnCombinedDictItemInfo
     * rather than the code.
     */
    public void getCombinedCnUserPhoneDictInfo(Handler iHandler) {
        mBackupDictData.setCurrentDictType(1);
        mCnCombinedDictItemInfo = null;

        final String combinedCnUserDictFilePath = mBackupDictData
                .getCombinedCnUserDictZipFilePath();
        Handler getCombinedDictInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    mSyncDictList = mDownloadRestoreDictTask
                            .getDownloadDictList();
                    if (mSyncDictList != null && mSyncDictList.size() > 0) {
                        DictItemInfo dictItemInfo = null;
                        int size = mSyncDictList.size();
                        for (int i = 0; i < size; i++) {
                            dictItemInfo = (DictItemInfo) mSyncDictList.get(i);
                            if (dictItemInfo.mHid
                                    .equalsIgnoreCase("combined")) {
                                // Replaces the server entry's file path with the local combined
                                // zip path, so a later download writes there and the import reads
                                // from the same place.
                                dictItemInfo.mFilePath = combinedCnUserDictFilePath;
                                mCnCombinedDictItemInfo = dictItemInfo;
                                break;
                            }
                        }
                    }
                    iHandler.sendEmptyMessage(0);
                } else {
                    iHandler.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                    return;
                }
            }
        }; // end getCombinedDictInfoHandler

        String dictTypeName = mBackupDictData.getCurrentDictName();
        // Passes true as the fourth argument, the same value as the synchronous combined check and
        // unlike the local lookup.
        mDownloadRestoreDictTask = new DownloadRestoreDictTask(mContext,
                getCombinedDictInfoHandler,
                dictTypeName,
                true,
                mIsAutoSync);
        mDownloadRestoreDictTask.setUseCommonHid(mBackupDictData
                .getUseCommonHid());
        Thread thread = new Thread(mDownloadRestoreDictTask);
        thread.start();
    }

    /**
     * Fetches the list with the fourth argument false and keeps an entry whose hid is not
     * combined. The loop does not break, so the last such entry wins: for entries A, combined, B
     * the result is B. As with the combined lookup, 0 is sent even when nothing matched.
     */
    public void getLocalCnUserPhoneDictInfo(Handler iHandler) {
        mBackupDictData.setCurrentDictType(1);
        mCnLocalDictItemInfo = null;

        final String localCnUserDictFilePath = mBackupDictData
                .getLocalCnUserDictZipFilePath();
        Handler getLocalDictInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    mSyncDictList = mDownloadRestoreDictTask
                            .getDownloadDictList();
                    if (mSyncDictList != null && mSyncDictList.size() > 0) {
                        DictItemInfo dictItemInfo = null;
                        int size = mSyncDictList.size();
                        for (int i = 0; i < size; i++) {
                            dictItemInfo = (DictItemInfo) mSyncDictList.get(i);
                            if (!dictItemInfo.mHid
                                    .equalsIgnoreCase("combined")) {
                                dictItemInfo.mFilePath = localCnUserDictFilePath;
                                mCnLocalDictItemInfo = dictItemInfo;
                            }
                        }
                    }
                    iHandler.sendEmptyMessage(0);
                } else {
                    iHandler.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                    return;
                }
            }
        }; // end getLocalDictInfoHandler

        String dictTypeName = mBackupDictData.getCurrentDictName();
        mDownloadRestoreDictTask = new DownloadRestoreDictTask(mContext,
                getLocalDictInfoHandler,
                dictTypeName,
                false,
                mIsAutoSync);
        mDownloadRestoreDictTask.setUseCommonHid(mBackupDictData
                .getUseCommonHid());
        Thread thread = new Thread(mDownloadRestoreDictTask);
        thread.start();
    }

    /**
     * First obtains the combined entry, from the cache or by a lookup, then downloads it only when
     * isCombinedDictFileChanged reports true. After the download it imports the file and records
     * the entry's MD5 and upload time. In every path that completes, localHandler receives 0, or
     * the failing code of a stage.
     */
    private void syncPhoneCombinedUserCnDict(Handler iHandler) {

        final ConfigSetting localConfigSetting = mConfigSetting;
        final Handler localHandler = iHandler;

        // Imports before recording the MD5 and upload time, so the values are stored only once the
        // import call has run. The file is deleted last because the import reads it.
        Handler importCombinedDictHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    if (mCnCombinedDictItemInfo != null) {
                        mBackupDictData.importCombinedCnUserDictZipFile(mCnCombinedDictItemInfo.mFilePath);
                        localConfigSetting
                                .setCombinedDictFileMd5(mCnCombinedDictItemInfo.mMd5);
                        localConfigSetting
                                .setCombinedDictFileUpdateTime(mCnCombinedDictItemInfo.mUploadTime);
                        BackupDictData.removeFileOrDirectory(mCnCombinedDictItemInfo.mFilePath);
                    }

                    localHandler.sendEmptyMessage(0);
                } else {
                    localHandler.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }

                return;
            };
        }; // end importCombinedDictHandler

        // download the combined dict only if it differs from the last imported one
        Handler checkCombinedDictHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    // Uses the cached entry as it stands. If that entry lacks a URL or path,
                    // downloadDictFile starts nothing and neither this chain nor localHandler
                    // receives another message.
                    boolean changed = isCombinedDictFileChanged();
                    if (mCnCombinedDictItemInfo != null
                            && changed) {
                        downloadDictFile(mCnCombinedDictItemInfo.mUrl,
                                mCnCombinedDictItemInfo.mFilePath,
                                importCombinedDictHandler);
                        return;
                    } else {
                        localHandler.sendEmptyMessage(0);
                    }
                } else {
                    localHandler.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }

                return;
            };
        }; // end checkCombinedDictHandler

        // Fetches server info only while nothing is cached. Once cached, the entry is reused on
        // later syncs of this instance. Even with a cached entry, the check still runs
        // asynchronously through the handler's message queue.
        if (mCnCombinedDictItemInfo == null) {
            getCombinedCnUserPhoneDictInfo(checkCombinedDictHandler);
        } else {
            checkCombinedDictHandler
                    .sendEmptyMessage(0);
        }

        return;
    }

    /**
     * Does nothing but report 0 unless the dictionary file changed or a forced sync is pending. If
     * an earlier merge succeeded and no force is set, it uploads directly. Otherwise it looks up
     * the server's own copy, downloads it and merges it, then exports and uploads the result.
     */
    final void syncPhoneLocalUserCnDict(Handler iHandler) {

        // check whether the local cn words dict file has changed
        boolean changedByUser = isDictFileChanged(1);
        // The force flag stays set until an upload reports 0, so failed forced syncs are retried
        // on the next call.
        boolean force = mConfigSetting.getForceSyncCnUserDict();
        if (changedByUser || force) {

            final ConfigSetting localConfigSetting = mConfigSetting;
            final Handler localHandler = iHandler;

            // On 0 it marks the local copy merged, clears the force flag and saves the hash, so
            // the next call with an unchanged file skips all transfer. A failure leaves all three
            // as they were, so the next attempt repeats the same branch.
            Handler uploadCurrentDictHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 0) {
                        if (!localConfigSetting.getLocalCnUserDictMerged()) {
                            localConfigSetting.setLocalCnUserDictMerged(true);
                        }
                        if (localConfigSetting.getForceSyncCnUserDict()) {
                            localConfigSetting.setForceSyncCnUserDict(false);
                        }

                        saveDictFileMd5(1);
                        localHandler.sendEmptyMessage(0);
                    } else {
                        localHandler.sendEmptyMessage(message.what);
                    }

                    cleanUploadDictZipFile();
                    super.handleMessage(message);
                }
            }; // end uploadCurrentDictHandler

            // Reached with 0 either after the server copy downloaded or directly when no server
            // entry existed; in the second case there is nothing to import. 404 uploads the local
            // copy without import. The upload path is read before exporting. Both upload branches
            // pass false for auto sync instead of mIsAutoSync.
            Handler downloadLocalDictCompleteHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 0) {
                        String localUploadDictZipFilePath = mBackupDictData
                                .getUploadDictZipFilePath();
                        if (mCnLocalDictItemInfo != null) {
                            mBackupDictData.importLocalCnUserDictZipFile(mCnLocalDictItemInfo.mFilePath);
                        }

                        mBackupDictData.exportUploadDictZipFile();
                        mSyncDictTask = new SyncDictTask(
                                mContext,
                                uploadCurrentDictHandler,
                                localUploadDictZipFilePath,
                                true,
                                false);
                        mSyncDictTask.setUseCommonHid(mBackupDictData
                                .getUseCommonHid());

                        Thread thread = new Thread(mSyncDictTask);
                        thread.start();
                        return;
                    } else if (message.what == 404) {
                        String localUploadDictZipFilePath = mBackupDictData
                                .getUploadDictZipFilePath();
                        mBackupDictData.exportUploadDictZipFile();
                        mSyncDictTask = new SyncDictTask(
                                mContext,
                                uploadCurrentDictHandler,
                                localUploadDictZipFilePath,
                                true,
                                false);

                        mSyncDictTask.setUseCommonHid(mBackupDictData
                                .getUseCommonHid());
                        Thread thread = new Thread(mSyncDictTask);
                        thread.start();
                        return;
                    } else {
                        localHandler.sendEmptyMessage(message.what);
                        super.handleMessage(message);
                    }

                    return;
                }
            }; // end downloadLocalDictCompleteHandler

            // Downloads the server entry to its redirected local path when one was found. With no
            // entry it skips straight to the merge-and-upload step with 0.
            Handler getLocalDictInfoHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == 0) {
                        if (mCnLocalDictItemInfo != null) {
                            downloadDictFile(mCnLocalDictItemInfo.mUrl,
                                    mCnLocalDictItemInfo.mFilePath,
                                    downloadLocalDictCompleteHandler);
                            return;
                        } else {
                            downloadLocalDictCompleteHandler
                                    .sendEmptyMessage(0);
                            return;
                        }
                    } else {
                        localHandler.sendEmptyMessage(message.what);
                        super.handleMessage(message);
                    }

                    return;
                }
            }; // end getLocalDictInfoHandler

            // The merged flag is set only by a successful merge-and-upload and is cleared by
            // resetDictFileMd5. A force request sends the sync back through download and merge
            // even when the flag is set.
            boolean localDictExist = localConfigSetting
                    .getLocalCnUserDictMerged();

            if (localDictExist && !force) {
                String localUploadDictZipFilePath = mBackupDictData
                        .getUploadDictZipFilePath();

                mBackupDictData.exportUploadDictZipFile();
                mSyncDictTask = new SyncDictTask(
                        mContext,
                        uploadCurrentDictHandler,
                        localUploadDictZipFilePath,
                        true,
                        mIsAutoSync);
                mSyncDictTask.setUseCommonHid(mBackupDictData
                        .getUseCommonHid());

                Thread thread = new Thread(mSyncDictTask);
                thread.start();
            } else {
                getLocalCnUserPhoneDictInfo(getLocalDictInfoHandler);
            }
        } else {
            iHandler.sendEmptyMessage(0);
        }

        return;
    }

    /**
     * Runs the combined-dictionary stage first and starts the local stage only on its 0 result. A
     * failure code from the combined stage therefore reaches iHandler and the local upload does
     * not run.
     */
    public void syncPhoneUserCnDict(final Handler iHandler) {
        mBackupDictData.setCurrentDictType(1);
        Handler syncPhoneLocalCnUserDictHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    iHandler.sendEmptyMessage(0);
                } else {
                    iHandler.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }

                return;
            }
        }; // end syncPhoneLocalCnUserDictHandler

        syncPhoneCombinedUserCnDict(new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    syncPhoneLocalUserCnDict(syncPhoneLocalCnUserDictHandler);
                } else {
                    iHandler.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }

                return;
            }
        });// end syncPhoneCombinedUserCnDict handler

        return;
    }

}

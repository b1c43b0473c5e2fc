/*
 * Performs the individual network steps of dictionary sync, each submitted to TaskExecutor and
 * reported back through a chain of Handlers. Message what 0 means success, and any other value is
 * a result code passed on unchanged. Query steps run a ProtocolQueryTask and read its DictItem
 * list, download steps run a FileDownloadTask, and upload steps export local data through
 * DataFileManager and run a FileUploadTask. dictStore holds the current file type, so setFileType
 * must run before any path or name is read from it. Remote entries found by a query are cached in
 * fields for later steps, and the md5 and update time of imported data are stored in
 * SettingsManager to decide whether the next sync has work.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.protocol.DictClientInfo.DictItem;
import com.tencent.qqpinyin.report.sogou.ReportParamBuilder;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.FileDownloadTask;
import com.tencent.qqpinyin.task.FileUploadTask;
import com.tencent.qqpinyin.task.ProtocolQueryTask;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.Md5HexUtil;

import java.util.ArrayList;

public class DictSyncManager {

    private Context appContext;
    private SettingsManager settings;

    /**
     * Most recent upload task; replaced on each upload.
     */
    private FileUploadTask syncTask = null;
    /**
     * Most recent query task; each queryCallback reads its results back through this field.
     */
    private ProtocolQueryTask listTask = null;

    /**
     * Result list from the most recent query.
     */
    private ArrayList<DictItem> remoteDicts = null;
    private DataFileManager dictStore = null;
    /**
     * Last non-combined entry from fetchLatestDict, with reserved set to its local download path;
     * null when the list has none.
     */
    DictItem latestDict = null;
    /**
     * Combined entry from fetchCombinedDict; syncCombinedDict consumes it and clears it after
     * importing.
     */
    DictItem combinedDict = null;

    /**
     * Passed as the last argument to the tasks built by downloadDict, downloadFirstDict,
     * fetchLatestDict and fetchCombinedDict, and to the direct-upload path of syncUserDict.
     */
    private boolean silentMode = false;
    Placeholder placeholder = null;

    protected DictSyncManager(Context context) {
        appContext = context.getApplicationContext();
        settings = SettingsManager.getInstance();
        dictStore = DataFileManager.getInstance(context);
        silentMode = false;
    }

    public static DictSyncManager create(Context context) {
        return new DictSyncManager(context);
    }

    /**
     * Imports the downloaded dictionary through dictStore. resumeConfig calls this before
     * onResume, which deletes the download.
     */
    public void onStart() {
        dictStore.importDownloadedDict();
    }

    public void onResume() {
        dictStore.deleteDownloadFile();
    }

    public void onPause() {
        dictStore.deleteZipFile();
    }

    /**
     * Syncs the combined dictionary first and then the user dictionary. A failure in the first
     * step skips the second and forwards its code.
     */
    public void startSync(final Handler callback) {
        // Type 1 is set before any step reads a path from dictStore.
        dictStore.setFileType(1);
        final Handler innerCallback = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    callback.sendEmptyMessage(0);
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        Handler goSyncUsrDict = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    syncUserDict(innerCallback);
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        syncCombinedDict(goSyncUsrDict);
    }

    /**
     * Uses a combined entry already cached by an earlier fetchCombinedDict, otherwise queries for
     * one. With no combined entry on the server it reports success without downloading.
     */
    private void syncCombinedDict(final Handler callback) {
        final Handler combinedDictDone = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    if (combinedDict != null) {
                        // reserved holds the local path set by fetchCombinedDict. Storing md5 and
                        // uptime makes hasUpdate false for this same entry, and clearing
                        // combinedDict forces a new query next time.
                        dictStore.importEnglishDict(combinedDict.reserved);
                        settings.setCombinedDict(combinedDict.md5);
                        settings.setCombinedUpdateTime(combinedDict.uptime);
                        DataFileManager.deleteFileOrDir(combinedDict.reserved);
                        combinedDict = null;
                    }
                    callback.sendEmptyMessage(0);
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        Handler combinedDictFetched = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    if (combinedDict != null) {
                        downloadFile(combinedDict.url, combinedDict.reserved, combinedDictDone);
                    } else {
                        callback.sendEmptyMessage(0);
                    }
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        if (combinedDict != null) {
            combinedDictFetched.sendEmptyMessage(0);
        } else {
            fetchCombinedDict(combinedDictFetched);
        }
    }

    /**
     * Reports success without doing anything when needsUpdate(1) is false and no sync is pending.
     */
    private void syncUserDict(final Handler callback) {
        boolean needSync = needsUpdate(1);
        needSync = needSync || settings.isSyncPending();
        if (!needSync) {
            callback.sendEmptyMessage(0);
            return;
        }
        Handler uploadDone = new Handler() {
            public void handleMessage(Message message) {

                if (message.what == 0) {
                    if (!settings.isFirstSyncDone()) {
                        settings.setFirstSyncDone(true);
                    }
                    if (settings.isSyncPending()) {
                        settings.setSyncPending(false);
                    }
                    // Storing the md5 of the uploaded file makes needsUpdate(1) false until the
                    // local file changes.
                    saveUserDictFile(1);
                    callback.sendEmptyMessage(0);
                } else {
                    callback.sendEmptyMessage(message.what);
                }
                // The exported zip is removed after both success and failure.
                dictStore.deleteZipFile();
                super.handleMessage(message);
            }
        };

        // Reached with 0 after the latest remote user file downloaded, or with 404. Only on 0 is
        // that downloaded file imported before the local data is exported and uploaded.
        final Handler uploadStart = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    String dstPath = dictStore.getZipPath();
                    if (latestDict != null) {
                        dictStore.importUserDictFile(latestDict.reserved);
                    }
                    dictStore.exportUserDict();
                    syncTask = new FileUploadTask(appContext, uploadDone, dstPath, true, false);
                    syncTask.setForceRetry(dictStore.isUserData());

                    TaskExecutor.submit(syncTask);
                } else if (message.what == 404) {
                    String dstPath = dictStore.getZipPath();
                    dictStore.exportUserDict();
                    syncTask = new FileUploadTask(appContext, uploadDone, dstPath, true, false);
                    syncTask.setForceRetry(dictStore.isUserData());

                    TaskExecutor.submit(syncTask);
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        Handler fetchDone = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    if (latestDict != null) {
                        downloadFile(latestDict.url, latestDict.reserved, uploadStart);
                    } else {
                        uploadStart.sendEmptyMessage(0);
                    }
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        // Before the first successful sync, or while a sync is pending, the remote user file is
        // fetched and imported first. Otherwise the local export is uploaded directly.
        if (!settings.isFirstSyncDone() || settings.isSyncPending()) {
            fetchLatestDict(fetchDone);
        } else {
            String dstPath = dictStore.getZipPath();
            dictStore.exportUserDict();
            syncTask = new FileUploadTask(appContext, uploadDone, dstPath, true, silentMode);
            syncTask.setForceRetry(dictStore.isUserData());
            TaskExecutor.submit(syncTask);
        }
    }

    /**
     * Type 1 goes through startSync. Other types download only when needsUpdate says so, and
     * results -1 (empty list) and 404 are turned into 0 so a walk over several types carries on.
     */
    public void syncDict(int fileType, final Handler callback) {
        dictStore.setFileType(fileType);
        if (fileType == 1) {
            startSync(callback);
            return;
        }
        if (!needsUpdate(fileType)) {
            callback.sendEmptyMessage(0);
            return;
        }
        downloadFirstDict(fileType, new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    dictStore.importDownloadedDict();
                    callback.sendEmptyMessage(0);
                } else if (message.what == -1) {
                    callback.sendEmptyMessage(0);
                } else if (message.what == 404) {
                    callback.sendEmptyMessage(0);
                } else {
                    callback.sendEmptyMessage(message.what);
                }
                // The downloaded file is deleted after every outcome, after any import above.
                dictStore.deleteDownloadFile();
                super.handleMessage(message);
            }
        });
    }

    /**
     * Despite its name, exports the current type's data to the zip path and uploads it; no
     * download takes place.
     */
    public void downloadDict(int fileType, final Handler callback) {
        dictStore.setFileType(fileType);
        final Handler queryCallback = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    callback.sendEmptyMessage(0);
                } else {
                    callback.sendEmptyMessage(message.what);
                }
                super.handleMessage(message);
            }
        };
        dictStore.getFileName();
        String dstPath = dictStore.getZipPath();
        dictStore.exportUserDict();
        syncTask = new FileUploadTask(appContext, queryCallback, dstPath, true, silentMode);
        syncTask.setForceRetry(dictStore.isUserData());

        TaskExecutor.submit(syncTask);
    }

    /**
     * Queries the server list for the type and downloads only its first entry to dictStore's
     * download path. A null or empty list reports -1 without downloading, and query or download
     * failures forward their code.
     */
    public void downloadFirstDict(int fileType, final Handler callback) {
        final Handler innerCallback = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    callback.sendEmptyMessage(0);
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        final Handler queryCallback = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    remoteDicts = listTask.getResults();
                    if (remoteDicts != null && remoteDicts.size() > 0) {
                        String dstPath = dictStore.getDownloadPath();
                        DictItem dict = remoteDicts.get(0);
                        TaskExecutor.submit(new FileDownloadTask(appContext, innerCallback, dict.url, dstPath));
                    } else {
                        callback.sendEmptyMessage(-1);
                    }
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        // setFileType must run before getFileName so that the query names the requested type.
        dictStore.setFileType(fileType);
        String srcPath = dictStore.getFileName();
        listTask = new ProtocolQueryTask(appContext, queryCallback, srcPath, false, silentMode);
        listTask.setForceRefresh(dictStore.isUserData());
        TaskExecutor.submit(listTask);
    }

    /**
     * Keeps the last entry whose hid is not "combined", ignoring case: for a list [A, combined,
     * B], latestDict ends as B. If none qualify, latestDict stays null and the callback still gets
     * 0.
     */
    public void fetchLatestDict(final Handler callback) {
        dictStore.setFileType(1);

        // Cleared first so that an entry from an earlier query is never reused.
        latestDict = null;
        String dictPath = dictStore.getUudBaseDownloadPath();

        final Handler queryCallback = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    remoteDicts = listTask.getResults();
                    if (remoteDicts != null && remoteDicts.size() > 0) {
                        for (int i = 0; i < remoteDicts.size(); i++) {
                            DictItem dict = remoteDicts.get(i);
                            if (!dict.hid.equalsIgnoreCase("combined")) {
                                // reserved is reused as the local path that syncUserDict downloads
                                // to and imports from.
                                dict.reserved = dictPath;
                                latestDict = dict;
                            }
                        }
                    }
                    callback.sendEmptyMessage(0);
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        String srcPath = dictStore.getFileName();
        listTask = new ProtocolQueryTask(appContext, queryCallback, srcPath, false, silentMode);
        listTask.setForceRefresh(dictStore.isUserData());
        TaskExecutor.submit(listTask);
    }

    /**
     * Finds the first entry whose hid is "combined", ignoring case, and assigns it the combined
     * download path. combinedDict stays null if there is none.
     */
    public void fetchCombinedDict(final Handler callback) {
        dictStore.setFileType(1);

        // Cleared so that hasUpdate and syncCombinedDict only see this query's result.
        combinedDict = null;
        String dictPath = dictStore.getCombinedDownloadPath();

        final Handler queryCallback = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    remoteDicts = listTask.getResults();
                    if (remoteDicts != null && remoteDicts.size() > 0) {
                        for (int i = 0; i < remoteDicts.size(); i++) {
                            DictItem dict = remoteDicts.get(i);
                            if (dict.hid.equalsIgnoreCase("combined")) {
                                dict.reserved = dictPath;
                                combinedDict = dict;
                                break;
                            }
                        }
                    }
                    callback.sendEmptyMessage(0);
                } else {
                    callback.sendEmptyMessage(message.what);
                    super.handleMessage(message);
                }
            }
        };

        String srcPath = dictStore.getFileName();
        listTask = new ProtocolQueryTask(appContext, queryCallback, srcPath, true, silentMode);
        listTask.setForceRefresh(dictStore.isUserData());
        TaskExecutor.submit(listTask);
    }

    /**
     * Does nothing when either argument is null or empty; the callback then receives no message.
     */
    public void downloadFile(String fileUrl, String filePath, Handler callback) {
        if (fileUrl == null || fileUrl.equals("") || filePath == null || filePath.equals("")) return;
        TaskExecutor.submit(new FileDownloadTask(appContext, callback, fileUrl, filePath));
    }

    /**
     * True only when a combined entry was fetched and both its md5 and its uptime differ from the
     * stored values. Example: a new md5 with an unchanged uptime returns false.
     */
    public boolean hasUpdate() {
        String latestMd5 = settings.getCombinedDict();
        String latestUptime = settings.getCombinedUpdateTime();
        return combinedDict != null && !combinedDict.md5.equals(latestMd5) && !combinedDict.uptime.equals(latestUptime);
    }

    /**
     * Only type 1 is handled: the md5 of the local user file is stored under that type's file-name
     * key, which needsUpdate(1) later compares against.
     */
    public void saveUserDictFile(int fileType) {
        if (fileType == 1) {
            String dstPath = ReportParamBuilder.getDictDir() + "sgim_gd_usr.bin";
            String md5 = Md5HexUtil.fileMd5(dstPath);
            settings.setStringValue(dictStore.getFileNameByType(fileType), md5);
        }
    }

    /**
     * Type 1 compares the current md5 of the local user file with the stored one. Types 2, 3 and 4
     * need an update when their settings flag is false, and any other type returns false.
     */
    public boolean needsUpdate(int fileType) {
        switch (fileType) {
            case 1:
                String md5 = Md5HexUtil.fileMd5(ReportParamBuilder.getDictDir() + "sgim_gd_usr.bin");
                String oldMd5 = settings.getStringValue(dictStore.getFileNameByType(fileType));
                if (!md5.equals(oldMd5) || (md5 == "" && oldMd5 == "")) {
                    return true;
                }
                return false;
            case 2:
                return !settings.isSyncDictEn();
            case 3:
                return !settings.isSyncDictWeb();
            case 4:
                return !settings.isSyncDictMail();
        }
        return false;
    }

    /**
     * Clearing the first-sync flag sends the next syncUserDict through fetchLatestDict. Emptying
     * the stored combined markers lets hasUpdate report a fetched entry whose md5 and uptime are
     * non-empty.
     */
    public void clearDictState() {
        settings.setStringValue(dictStore.getFileNameByType(1), "");
        settings.setCombinedDict("");
        settings.setCombinedUpdateTime("");
        settings.setFirstSyncDone(false);
    }

    public void setSilentMode(boolean v) {
        silentMode = v;
    }

    final class Placeholder {
    }
}

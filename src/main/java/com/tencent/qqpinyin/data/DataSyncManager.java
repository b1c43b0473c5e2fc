/*
 * Runs cloud sync of dictionary and user data as a chain of asynchronous steps linked by Android
 * Handlers. Each step enqueues a task on QTaskService with its own Handler. Code 0 starts the next
 * step, and other codes are passed back toward the caller's Handler. Type 1 fetches and imports
 * the "combined" catalog entry, then, if the user file's digest changed, downloads and merges the
 * main entry and uploads exported user data; other types download the first catalog entry. The
 * steps share the queryTask, downloadTask, serverItems, mainItem and combinedItem fields, which
 * each new step overwrites.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.protocol.DictClientInfo.DictItem;
import com.tencent.qqpinyin.report.sogou.DeviceInfoReporter;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.task.CatalogListTask;
import com.tencent.qqpinyin.task.FileUploadTask;
import com.tencent.qqpinyin.task.HttpFileDownloadTask;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.util.DigestUtils;

import java.util.ArrayList;

public final class DataSyncManager
{
    /**
     * Latest upload task enqueued by startSync or syncUserData; each upload replaces it.
     */
    FileUploadTask downloadTask = null;
    /**
     * Handlers read results through this field, not through a local, so they see whichever catalog
     * query was enqueued last.
     */
    CatalogListTask queryTask = null;
    /**
     * Results of the last catalog query; every query handler overwrites it.
     */
    ArrayList<DictItem> serverItems = null;
    UserDataManager syncPrefs = null;
    /**
     * Non-"combined" catalog entry chosen in type 1 sync, with reserved set to the base download
     * path; cleared before each type 1 catalog query.
     */
    DictItem mainItem = null ;
    /**
     * Catalog entry whose hid is "combined", with reserved set to the combined path. It persists
     * between calls so startSync can skip the catalog query; fetchCombinedItem resets it to null
     * first.
     */
    DictItem combinedItem = null;
    Context context;
    SettingsManager settings;
    /**
     * Passed to catalog and upload tasks when they are built, so changing it affects only tasks
     * created afterwards; uploadHandler's uploads pass false instead.
     */
    boolean forceSync= false;
    Lock lock = null;

    /**
     * Private; instances come from create, and each one reads the shared settings and user-data
     * singletons once here.
     */
    private DataSyncManager (Context context)
    {
        this.context = context;
        settings = SettingsManager.getInstance();
        syncPrefs = UserDataManager.getInstance(context);
        forceSync=false;

    }
    
    static public DataSyncManager create (Context context)
    {
        return new DataSyncManager(context);
    }
    
    final class Lock {
    	
    }

    /**
     * Only delegates to syncPrefs.applyDownloadedFile; no field of this object changes.
     */
    public final void pause()
    {
        syncPrefs.applyDownloadedFile();
    }

    public final void resume()
    {
        syncPrefs.clearDownloadPath();
    }

    public final void stop()
    {
        syncPrefs.clearLocalPath();
    }


    /**
     * Type 1 runs the full combined-then-user chain. Any other type replies 0 at once when
     * needsSync says no sync is needed, and otherwise downloads the first catalog entry through
     * fetchServerList. Results arrive on callback as a single code.
     */
    public final void startSync (int type, final Handler callback)
    {
        // Stored before any branch, so the later setType calls in the type 1 path only repeat the
        // value 1.
        syncPrefs.setType(type);

        if (type == 1)
        {
            syncPrefs.setType(1);

            // Final link of the type 1 chain; it forwards every code to callback unchanged,
            // including 0.
            final Handler forwardHandler = new Handler()
            {
                public void handleMessage(Message msg)
                {
                    if (msg.what == 0)
                    {    
                        callback.sendEmptyMessage(0);
                    }
                    else
                    {
                        callback.sendEmptyMessage(msg.what);
                        super.handleMessage(msg);
                    }
                }
            };

            // Second stage, reached after the combined dictionary is handled. On 0 it syncs user
            // data only if the local file digest changed or the pred cloud flag is set; otherwise
            // it finishes with 0.
            final Handler userSyncHandler = new Handler () {
                public void handleMessage(Message msg)
                {
                    if (msg.what == 0)
                    {
                    	boolean needSync = needsSync(1);
                    	boolean isPred = settings.isPredCloudTxt();
                        if (needSync || isPred)
                        {
                            // Receives the upload result. On 0 it updates merge flags and stores
                            // the new file digest through saveUserFile, so the next needsSync(1)
                            // sees an unchanged file. The local path is cleared on every outcome.
                            final Handler finishHandler = new Handler(){
                                public void handleMessage(Message msg) {
                                if(msg.what == 0)
                                {
                                    if (!settings.isEnableReadCloudTxt()) {
                                        settings.setLocalCnUserDictMerged(true);
                                    }
                                    if (settings.isPredCloudTxt()) {
                                        settings.setForceSyncCnUserDict(false);
                                    }
                                    saveUserFile();
                                    forwardHandler.sendEmptyMessage(0);
                                }
                                else
                                    forwardHandler.sendEmptyMessage(msg.what);
                                syncPrefs.clearLocalPath();
                                super.handleMessage(msg);
                                }
                            };
                            
                            // Runs after the main entry download. On 0 it imports the downloaded
                            // zip when a main entry exists, then exports and uploads. On 404 it
                            // uploads without importing; any other code ends the chain through
                            // forwardHandler.
                            final Handler uploadHandler = new Handler(){
                                public void handleMessage(Message msg)
                                {
                                    if (msg.what == 0)
                                    {
                                        // The path is read before exportUserData runs and is
                                        // passed to the upload task.
                                        String filename=syncPrefs.getLocalPath();
                                        if(mainItem!=null){
                                            syncPrefs.importTxtFromZip(mainItem.reserved);
                                        }
                                        syncPrefs.exportUserData();
                                        // Uploads from this handler always pass false for the
                                        // fifth argument, whatever forceSync holds.
                                        downloadTask = new FileUploadTask(context,finishHandler,filename,true,false);
                                        downloadTask.setForceRetry(syncPrefs.isUserDataType());
                                        QTaskService.enqueue(downloadTask);

                                    }
                                    else if (msg.what == 404)
                                    {
                                        String filename=syncPrefs.getLocalPath();
                                        syncPrefs.exportUserData();
                                        downloadTask = new FileUploadTask(context,finishHandler,filename,true,false);
                                        downloadTask.setForceRetry(syncPrefs.isUserDataType());
                                        QTaskService.enqueue(downloadTask);
                                    }
                                    else
                                    {
                                        forwardHandler.sendEmptyMessage(msg.what);
                                        super.handleMessage(msg);
                                    }
                                }
                            };
                            
                            // Runs after the catalog query. If a main entry was chosen it
                            // downloads that entry into its reserved path; otherwise it goes
                            // straight to the upload step with 0.
                            final Handler downloadHandler = new Handler()
                            {
                            	public void handleMessage(Message msg)
                                {
                                    if (msg.what == 0)
                                    {
                                        if(mainItem!=null){
                                                // downloadFile returns without enqueuing when the
                                                // url or the path is null or empty; uploadHandler
                                                // then gets no message.
                                                downloadFile(mainItem.url,mainItem.reserved,uploadHandler);
                                                }
                                            else{
                                                uploadHandler.sendEmptyMessage(0);
                                            }
                                    }
                                    else
                                    {
                                        forwardHandler.sendEmptyMessage(msg.what);
                                        super.handleMessage(msg);
                                    }
                                }
                            };
                            
                            //已读取云端词库且不是pred时，直接上传本地文件
                            if(settings.isEnableReadCloudTxt()&&(!settings.isPredCloudTxt())){
                            	// Cloud data was already read and pred is off, so no catalog query
                            	// or download happens: user data is exported and uploaded at once,
                            	// with forceSync passed through.
                            	String filename=syncPrefs.getLocalPath();
                                syncPrefs.exportUserData();
                                downloadTask = new FileUploadTask(context,finishHandler,filename,true,forceSync);
                                downloadTask.setForceRetry(syncPrefs.isUserDataType());
                                QTaskService.enqueue(downloadTask);
                            }else{
                            
                            //第一步从服务器取一个列表
                            syncPrefs.setType(1);
                             // Cleared so an entry chosen by an earlier sync is not downloaded
                             // again when the new catalog has no main entry.
                             mainItem = null;
                            final String saveName=syncPrefs.getBaseDownloadPath();
                            final Handler taskHandler = new Handler () {
                                    public void handleMessage(Message msg)
                                    {
                                        if (msg.what == 0)
                                        {
                                            serverItems = queryTask.getResults();
                                            if (serverItems != null && serverItems.size() > 0) {
                                                //选择文件
                                                for (int i = 0; i < serverItems.size(); i++) {
                                                    // The loop has no break, so every non-combined entry
                                                    // gets reserved set and the last one wins; for
                                                    // entries [A, combined, B], mainItem ends as B.
                                                    DictItem it = serverItems.get(i);
                                                    if (!it.hid.equalsIgnoreCase("combined")) {
                                                        it.reserved = saveName;
                                                        mainItem=it;
                                                    }
                                                }
                                                
                                            }
                                            // Sent even when the list is empty or null; mainItem
                                            // then stays null and downloadHandler uploads without
                                            // downloading.
                                            downloadHandler.sendEmptyMessage(0);
                                            
                                        }
                                        else
                                        {
                                            // Query failures pass through downloadHandler to
                                            // forwardHandler, so the caller still gets the code.
                                            downloadHandler.sendEmptyMessage(msg.what);
                                            super.handleMessage(msg);
                                        }
                                    }
                            };
                            // Read after setType(1) above; the name is passed to the catalog query
                            // with false as the fourth argument, unlike fetchCombinedItem.
                            String fname= syncPrefs.getFileName();
                            queryTask = new CatalogListTask(context,taskHandler,fname,false,forceSync);
                            queryTask.setForceRefresh(syncPrefs.isUserDataType());
                            QTaskService.enqueue(queryTask);
                            }
                        }
                        else
                        {
                            // Digest unchanged and pred off: user sync is skipped and the chain
                            // reports 0.
                            forwardHandler.sendEmptyMessage(0);
                        }
                    }
                    else
                    {
                        // Failures from the combined stage skip user sync and go straight to
                        // callback.
                        callback.sendEmptyMessage (msg.what);
                        super.handleMessage(msg);
                    }
                }
            };
            // After the combined download, it imports the zip, records the entry's md5 and update
            // time, then deletes the downloaded file. In every case it hands off to
            // userSyncHandler.
            final Handler combinedSaveHandler = new Handler () {
                public void handleMessage(Message msg)
                {
                    if (msg.what == 0)
                    {
                        //combined下载完成后处理
                        if (combinedItem != null)
                        {
                            syncPrefs.importUserDictZip(combinedItem.reserved);
                            settings.setCombinedDict(combinedItem.md5);
                            settings.setCombinedUpdateTime(combinedItem.uptime);
                            // Deleted only after the import and after both values are saved.
                            UserDataManager.deleteFileOrDir(combinedItem.reserved);
                        }
                        // Continues with 0 even when combinedItem is null, so user sync still
                        // runs.
                        userSyncHandler.sendEmptyMessage(0);
                    }
                    else
                    {
                        // A failed combined download becomes a non-zero code, which
                        // userSyncHandler forwards to callback without syncing user data.
                        userSyncHandler.sendEmptyMessage(msg.what);
                        super.handleMessage(msg);
                    }
                }
            };
            
                        
            // Runs once the combined entry is known. It downloads the entry if one exists;
            // otherwise it moves on to user sync with 0.
            final Handler combinedHandler = new Handler () {
                public void handleMessage(Message msg)
                {
                    if (msg.what == 0)
                    {
                        //获得combined完成后处理
                        if (combinedItem != null)
                        {
                            // An entry with an empty url or path makes downloadFile return, and no
                            // later handler receives a message.
                            downloadFile (combinedItem.url, combinedItem.reserved, combinedSaveHandler);
                        }
                        else
                        {
                            userSyncHandler.sendEmptyMessage(0);
                        }
                    }
                    else
                    {
                        userSyncHandler.sendEmptyMessage(msg.what);
                        super.handleMessage(msg);
                    }
                }
            };
            // A combined entry kept from an earlier call skips the catalog query, and the download
            // runs again.
            if (combinedItem != null)
            {
                combinedHandler.sendEmptyMessage(0);
            }
            else
            {
                fetchCombinedItem(combinedHandler);
            }
        }
        else if (!needsSync (type))
        {
            callback.sendEmptyMessage(0);
        }
        else
        {
            //下载处理
            Handler taskHandler = new Handler()
            {
                // Result of a non-type-1 download. The codes -1 (empty catalog) and 404 are
                // reported to callback as 0. The download path is cleared on every outcome.
                public void handleMessage(Message msg)
                {
                    if (msg.what == 0)
                    {
                        // The downloaded file is applied only on 0, never on -1 or 404.
                        syncPrefs.applyDownloadedFile();
                        callback.sendEmptyMessage(0);
                    }
                    else if (msg.what == -1)
                    {
                        callback.sendEmptyMessage(0);
                    }
                    else if (msg.what == 404)
                    {
                        callback.sendEmptyMessage(0);
                    }
                    else
                    {
                        callback.sendEmptyMessage(msg.what);
                    }
                    syncPrefs.clearDownloadPath();
                    super.handleMessage(msg);
                }
            };
            // Called only after needsSync(type) returned true.
            fetchServerList(type, taskHandler);
        }
    }
    
    /**
     * Uploads exported user data under type 5 with no catalog query or download step; callback
     * gets 0 or the task's code.
     */
    public final void syncUserData (final Handler callback)
    {
        syncPrefs.setType(5);
        final Handler taskHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 0)
                {
                    callback.sendEmptyMessage(0);
                }
                else
                {
                    callback.sendEmptyMessage(msg.what);
                }
                super.handleMessage(msg);
            }
        };
        // Its return value is not used; only the calls on syncPrefs follow.
        syncPrefs.getFileName();
        String filename=syncPrefs.getLocalPath();
        syncPrefs.exportUserData();
        downloadTask = new FileUploadTask(context,taskHandler,filename,true,forceSync);
        downloadTask.setForceRetry(syncPrefs.isUserDataType());
        QTaskService.enqueue(downloadTask);
    }
    
    /**
     * Queries the catalog for type, then downloads only the first entry to syncPrefs' download
     * path. An empty or null list reports -1 to callback; query or download failures pass their
     * own code.
     */
    public final void fetchServerList (int type, final Handler callback)
    {
        final Handler downloadHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 0)
                {
                    callback.sendEmptyMessage(0);
                }
                else
                {
                    callback.sendEmptyMessage(msg.what);
                    super.handleMessage(msg);
                }
            }
        };
        final Handler taskHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                if (msg.what == 0)
                {
                    serverItems = queryTask.getResults();
                    if (serverItems != null && serverItems.size() > 0)
                    {
                        String saveName = syncPrefs.getDownloadPath();
                        // Only index 0 is used; any other entries are ignored.
                        DictItem it = serverItems.get(0);
                        // Enqueued directly, not through downloadFile, so an empty url is not
                        // filtered here.
                        QTaskService.enqueue(new HttpFileDownloadTask (context, downloadHandler, it.url, saveName));
                    }
                    else
                    {
                        callback.sendEmptyMessage(-1);
                    }
                }
                else
                {
                    callback.sendEmptyMessage(msg.what);
                    super.handleMessage(msg);
                }
            }
        };
        // Type is stored before the file name is read for the query.
        syncPrefs.setType(type);
        String url = syncPrefs.getFileName();
        queryTask = new CatalogListTask(context,taskHandler,url,false,forceSync);
        queryTask.setForceRefresh(syncPrefs.isUserDataType());
        QTaskService.enqueue(queryTask);
    }
    
    /**
     * Always switches syncPrefs to type 1. It fetches the catalog with true as the fourth argument
     * and stores the first entry whose hid is "combined". callback gets 0 whether or not one is
     * found.
     */
    public final void fetchCombinedItem (final Handler callback)
    {
        syncPrefs.setType(1);
        
        combinedItem = null;
        //第一步从服务器取一个列表
        final String saveName = syncPrefs.getCombinedPath();
        final Handler taskHandler = new Handler () {
            public void handleMessage(Message msg)
            {
                if (msg.what== 0)
                {
                    serverItems = queryTask.getResults();
                    if (serverItems != null && serverItems.size() > 0)
                    {
                        // 选择文件
                        for (int i = 0; i < serverItems.size(); i++)
                        {
                            DictItem it = serverItems.get(i);
                            // break keeps the first match, unlike the main-entry loop, which keeps
                            // the last.
                            if (it.hid.equalsIgnoreCase("combined"))
                            {
                                it.reserved = saveName;
                                combinedItem = it;
                                break;
                            }
                        }
                    }
                    // 0 is sent even when no combined entry exists; combinedItem then stays null
                    // and combinedHandler skips the download.
                    callback.sendEmptyMessage(0);
                }
                else
                {
                    callback.sendEmptyMessage(msg.what);
                    super.handleMessage(msg);
                }
            }
        };
        String url = syncPrefs.getFileName();
        queryTask = new CatalogListTask(context,taskHandler,url,true,forceSync);
        queryTask.setForceRefresh(syncPrefs.isUserDataType());
        QTaskService.enqueue(queryTask);
    }
    
    /**
     * Enqueues an HTTP download of url into saveName, reporting to callback. A null or empty
     * argument makes it return with no task and no message.
     */
    public final void downloadFile (String url, String saveName, Handler callback)
    {
        if (url == null || url.equals("") || saveName == null || saveName.equals(""))
            return;
        
        QTaskService.enqueue(new HttpFileDownloadTask (context,callback,url,saveName));
    }

    /**
     * Returns true only when combinedItem is set and both its md5 and its update time differ from
     * the saved values; with a new md5 but the same update time it returns false.
     */
    public final boolean hasCombinedUpdate()
    {
        boolean ret = false;
        String md5 = settings.getCombinedDict();
        String updateTime = settings.getCombinedUpdateTime();
        if (combinedItem != null && (!(combinedItem.md5.equals(md5)) && !(combinedItem.uptime.equals(updateTime))))
        {
            ret = true;
        }
        return ret;
    }

    /**
     * Stores the digest of the user dictionary file under the base file name key; needsSync(1)
     * compares against this value.
     */
    public final void saveUserFile()
    {
        String filename=DeviceInfoReporter.getDictDirectory()+"sgim_gd_usr.bin";
        String digest=DigestUtils.digest(filename);
        
        settings.setStringValue(UserDataManager.getBaseFileName(), digest);
    }

    /**
     * Starts from true, meaning sync is needed. Type 1 compares the current file digest with the
     * stored one. Types 2 to 4 skip sync when their settings flag is set. Any other type returns
     * false.
     */
    public final boolean needsSync (int type)
    {
        boolean ret = true;
        switch (type)
        {
            case 1: {
                String filename=DeviceInfoReporter.getDictDirectory()+"sgim_gd_usr.bin";
                String digest=DigestUtils.digest(filename);
                String users=settings.getStringValue(UserDataManager.getBaseFileName());

                // Equal strings are both empty or both non-empty, so only equal non-empty digests
                // give false; two empty values still give true.
                if (digest.equals(users)){
                    if(!digest.isEmpty()||!users.isEmpty()) {
                        ret = false;
                    }
                }
            } break;
            case 2:
                if (settings.isSyncDictEn())
                    ret = false;
                break;
            case 3:
                if (settings.isSyncDictWeb())
                    ret = false;
                break;
            case 4:
                if (settings.isSyncDictMail())
                    ret = false;
                break;
            // Unknown types never sync, so startSync replies 0 to them at once.
            default:
                ret = false;
                break;
        }
        return ret;
    }

    
    /**
     * Clearing the stored digest makes needsSync(1) return true next time. It also clears the
     * saved combined md5 and update time and the merged flag.
     */
    public final void resetSyncState ()
    {
        settings.setStringValue (UserDataManager.getBaseFileName(), "");
        settings.setCombinedDict("");
        settings.setCombinedUpdateTime("");
        settings.setLocalCnUserDictMerged(false);
    }
    /**
     * Affects only tasks created after this call, because the flag is read when each task is
     * built.
     */
    public final void setForceSync(boolean b) {
    	forceSync=b;
    }

}

/*
 * Queues dictionary downloads on a thread pool and tracks each task by server id in
 * mDownloadTaskMap. Each task reports back through mDowloadCompleteHandler. The handler moves the
 * catalog item between DownloadedDictDataManager's lists, sets its state and progress, deletes the
 * file on cancel or failure, and passes the event to every registered DictDownloaderCallback. New
 * downloads are capped by a resource limit counted over in-flight new tasks plus downloaded
 * dictionaries. Update downloads skip that cap.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dict.DictCatalog;
import com.tencent.qqpinyin.settings.DictUpdateData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 词库下载管理类。
 * 
 */
public class DictDownloaderManager {

	/** 玩单例模式 **/  
	private static DictDownloaderManager mInstance = null;  
    protected DictDownloaderManager(Context context){
    	mContext = context;
    	mDownloadTaskMap = new HashMap();
    	mCallbackList = new ArrayList();
    	mExecutorService = Executors.newFixedThreadPool(maxCount);
    	mDictDataMgr = DownloadedDictDataManager.getInstance(mContext);
    	mDictAnalyCallback = DictAnalyManager.getInstance(mContext);
    	mMaxDictNum = mContext.getResources().getInteger(R.integer.download_dict_max_count);
    }  
  
    /**
     * Not synchronized. The first call creates the instance. Later non-null contexts replace
     * mContext, but the data manager, analysis callback and limit keep the values built from the
     * first context.
     */
    public static DictDownloaderManager getInstance(Context context){
        if (mInstance == null){  
            mInstance = new DictDownloaderManager(context);  
        }  else {
        	if (context != null) {
        		mInstance.mContext = context;
        	}
        }
        return mInstance;  
    }

	private Context mContext = null;
    private ExecutorService mExecutorService = null;            // 词包下载线程管理器  
    HashMap mDownloadTaskMap = null;                // 下载中的词包列表
    // 下载词包数据管理器，包括已下载，下载失败等词包数据的管理 
    DownloadedDictDataManager mDictDataMgr = null; 
    List mCallbackList = null;                   // 回调列表
    private DictAnalyCallback mDictAnalyCallback = null;  // 解析回调
    
    public static final int DOWNLOAD_DICT_TYPE_NEW = 0;		// 下载新词库
    public static final int DOWNLOAD_DICT_TYPE_UPDATE = 1;	// 下载更新词库
    
    private int mMaxDictNum = 0;                        // 最大词库数量 
    
	private final int maxCount = 3;
	
	/**
	 * The Handler is built without a Looper argument, so messages are handled on the thread that
	 * constructed this manager, and that thread needs a Looper. msg.what picks the branch, and the
	 * bundle's "taskid" looks up the item.
	 */
	Handler mDowloadCompleteHandler = new Handler(){
		public void handleMessage(Message msg){
			
			Bundle data = msg.getData();
			String itemId = data.getString("taskid");
			DownloadItemInfo item = (DownloadItemInfo)mDownloadTaskMap.get(itemId);
			if (msg.what == 4)
			{
			    // 下载完成，开始解析词库
			    	item.mDictItem.mDictItem.mDownloadState = 0;
			        mDictDataMgr.removeFromDownloadingDictList(item.mDictItem);
			        mDictDataMgr.addToAnalysisingDictList(item.mDictItem);
			        for (int i = 0; i < mCallbackList.size(); i++) {
			            DictDownloaderCallback callback = (DictDownloaderCallback) mCallbackList.get(i);
			            callback.handleDictAnalysisStart(itemId);
			        }
			}else if (msg.what == 1){
				// What 1 means the task has started: the item moves from the ready list to the
				// downloading list, with state 1.
				item.mDictItem.mDictItem.mDownloadState = 1;
				mDictDataMgr.addToDownloadingDictList(item.mDictItem);
				mDictDataMgr.removeFromReadyDownlaodDictList(item.mDictItem);
				for (int i = 0; i < mCallbackList.size(); i++) {
		            DictDownloaderCallback callback = (DictDownloaderCallback) mCallbackList.get(i);
		            callback.handleDictDownloadStart(itemId);
		        }
			}
			else if (msg.what == 2){

				long TotalSize = data.getLong("totalsize");
				long downladSize = data.getLong("downloadsize");
				// A total of zero or less is skipped, which also avoids dividing by zero.
				// Multiplying by 100 before dividing keeps precision; for example, 512 of 2048
				// bytes gives 51200 / 2048 = 25.
				if(TotalSize > 0){
					long percent = downladSize * 100 / TotalSize;
					
					item.mDictItem.mDictItem.mDownloadProgress = (int) percent;
					for (int i = 0; i < mCallbackList.size(); i++) {
			            DictDownloaderCallback callback = (DictDownloaderCallback) mCallbackList.get(i);
			            callback.handleDictDownloadProgress(itemId, TotalSize, downladSize);
			        }
				}
			}
			else if (msg.what == 3){
				// What 3 is a cancel: the map entry, the downloading and ready list records and
				// the saved file are all removed. The analysing list is not touched.
				item.mDictItem.mDictItem.mDownloadState = 0;
				mDownloadTaskMap.remove(itemId);
				mDictDataMgr.removeFromDownloadingDictList(item.mDictItem);
				mDictDataMgr.removeFromReadyDownlaodDictList(item.mDictItem);
		        removeFile(item.mDictItem.mDictItem.mSaveFilePath);
			    for (int i = 0; i < mCallbackList.size(); i++) {
			        DictDownloaderCallback callback = (DictDownloaderCallback) mCallbackList.get(i);
			        callback.handleDictDownloadCancel(itemId);
			    }
			}
			else if(msg.what == 5) {//下载词库成功
			    item.mDictItem.mDictItem.mDownloadState = 2;
	    		item.mDictItem.mDictItem.mDownloadProgress = 100;
	    		// An update download refreshes the record found in DictUpdateData and points it at
	    		// the new save path (the .tmp name). A new download adds a fresh record instead.
	    		if (item.mDownloadType == DOWNLOAD_DICT_TYPE_UPDATE) {
	    			DictCatalog catalog = DictUpdateData.getInstance().findDictItem(item.mDictItem.mDictItem.mId);
	    			catalog.mDictItem.mSaveFilePath = item.mDictItem.mDictItem.mSaveFilePath;
	    			mDictDataMgr.updateDownloadedDictRecord(catalog);
	    		} else {
	    			mDictDataMgr.addDownloadedDictRecord(item.mDictItem);
	    		}
	    		
		    	mDownloadTaskMap.remove(itemId);
		    	mDictDataMgr.removeFromAnalysisingDictList(item.mDictItem);
		    	mDictDataMgr.addToDownloadedDictList(item.mDictItem);
		    	for (int i = 0; i < mCallbackList.size(); i++) {
			        DictDownloaderCallback callback = (DictDownloaderCallback) mCallbackList.get(i);
			        callback.handleDictDownloadSuccess(itemId);
			    }
			} else if (msg.what != 0) {
				// 其余状态码均视为失败
				item.mDictItem.mDictItem.mDownloadState = 0;
				mDownloadTaskMap.remove(itemId);
				mDictDataMgr.removeFromAnalysisingDictList(item.mDictItem);
				mDictDataMgr.removeFromDownloadingDictList(item.mDictItem);
			        removeFile(item.mDictItem.mDictItem.mSaveFilePath);
			        for (int i = 0; i < mCallbackList.size(); i++) {
				        DictDownloaderCallback callback = (DictDownloaderCallback) mCallbackList.get(i);
				        callback.handleDictDownloadFail(itemId , msg.what);
				    }
			}
		}
	};
	
	final void  removeFile( String fullFileName){
		File featureFile = new File(fullFileName);
		if(featureFile.exists() && !featureFile.isDirectory()){
			featureFile.delete();
		}
	}

	
	/**
	 * 添加下载任务
	 */
	public void addDownloadDictTask(DictCatalog item) {
		// The server id is the task key, so a second request for a dictionary already in the map
		// is dropped without notice.
		String itemId = item.mDictItem.mServerId;
		// 是否已存在相同id的下载任务
		if(mDownloadTaskMap.containsKey(itemId)){
			return;
		}
		
		if (!canAddDownloadDictTask()) {
			return;
		}
		
		// The file is saved as <dictName>.qpyd under the directory from R.string.dict_file_path,
		// and that path is also written onto the catalog item.
		String fileName = item.mDictItem.mDictName + ".qpyd";
		String fullName = mContext.getString(R.string.dict_file_path) + "/" + fileName;
		String url = item.mDictItem.mFileUrl;
		
		item.mDictItem.mSaveFilePath = fullName;  // 被下载的词库 的文件路径  

		DownloadItemInfo downtaskitem = new DownloadItemInfo();
		MyDownloadFileTask downtask = new MyDownloadFileTask(itemId,
				 mContext, mDowloadCompleteHandler,
				 url, fullName, downtaskitem,mDictAnalyCallback);

		downtaskitem.mDictItem = item;
		downtaskitem.mDownloadTask = downtask;
		downtaskitem.mOutFileFullName = fullName;

		// The map entry is added before the task is submitted, so the handler can find the item
		// when the task's first message arrives.
		mDownloadTaskMap.put(itemId, downtaskitem);
		mDictDataMgr.addToReadyDownloadDictList(item);
		mExecutorService.submit(downtask);
	}
	
	/**
	 * 添加更新词库下载任务
	 */
	public void addUpdateDictTask(DictCatalog item) {
		// Unlike addDownloadDictTask, this path skips the capacity check and the ready list and
		// saves to a .qpyd.tmp name. Its update type keeps it out of getDownloadDictCount.
		String itemId = item.mDictItem.mServerId;
		// 是否已存在相同id的下载任务
		if(mDownloadTaskMap.containsKey(itemId)){
			return;
		}


		String fileName = item.mDictItem.mDictName + ".qpyd.tmp";
		String fullName = mContext.getString(R.string.dict_file_path) + "/" + fileName;
		String url = item.mDictItem.mFileUrl;
		
		item.mDictItem.mSaveFilePath = fullName;  // 被下载的词库 的文件路径 

		DownloadItemInfo downtaskitem = new DownloadItemInfo();
		MyDownloadFileTask downtask = new MyDownloadFileTask(itemId,
				 mContext, mDowloadCompleteHandler,
				 url, fullName, downtaskitem,mDictAnalyCallback);

		downtaskitem.mDownloadType = DOWNLOAD_DICT_TYPE_UPDATE;
		downtaskitem.mDictItem = item;
		downtaskitem.mDownloadTask = downtask;
		downtaskitem.mOutFileFullName = fullName;

		mDownloadTaskMap.put(itemId, downtaskitem);
		mExecutorService.submit(downtask);
	}
	
	/**
	 * 判断是否能够再次添加词库下载任务
	 */
	public boolean canAddDownloadDictTask() {
		// The test is strictly less than the limit: with a limit of 10, a count of 9 allows one
		// more task, and a count of 10 refuses it.
		int num = getDownloadDictCount();
		return num < mMaxDictNum;
	}

	/**
	 * 取消所有下载任务
	 */
	public void cancelAllDownloadDictTask(){
		// This only raises each task's cancel flag. Nothing is removed here, because entries leave
		// the map only through the handler's branches.
		Iterator iter = mDownloadTaskMap.entrySet().iterator();  
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();  
			DownloadItemInfo item = (DownloadItemInfo) entry.getValue();
			item.mDownloadTask.setCancelled(true);
		}   
	}
	public void cancelDownloadDictTask(DictCatalog item) {
		
		String itemId = item.mDictItem.mServerId;
		if(mDownloadTaskMap.containsKey(itemId)){
			DownloadItemInfo downtask = (DownloadItemInfo) mDownloadTaskMap.get(itemId);
			downtask.mDownloadTask.setCancelled(true);
		}
	}
	
	/**
	 * 获取 下载中的新词库  + 已下载成功的词库 数量的和
	 */
	public int getDownloadDictCount() {
		
		int dictNum = 0; 
		// Only in-flight new-dictionary tasks are counted; update tasks are left out. For example,
		// 2 new tasks and 1 update task plus 5 downloaded dictionaries gives 7.
		Iterator iter = mDownloadTaskMap.entrySet().iterator();  
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();  
			DownloadItemInfo item = (DownloadItemInfo) entry.getValue();
			if (item.mDownloadType == DOWNLOAD_DICT_TYPE_NEW) {
				dictNum++;
			}
		}   
		
		return dictNum + mDictDataMgr.getDownloadedDictList().size();
	}

	/**
	 * A callback already in the list is ignored, so each callback receives each event once.
	 */
	public void registerCallback(DictDownloaderCallback callback) {
		if (!mCallbackList.contains(callback)) {
			mCallbackList.add(callback);
		}
	}

	public void unregisterAllCallback() {
		mCallbackList.clear();
	}

	public void unregisterCallback(DictDownloaderCallback callbackStub) {
		if (mCallbackList.contains(callbackStub)) {
			mCallbackList.remove(callbackStub);
		}
	}

	/**
	 * Per-task record stored in mDownloadTaskMap and handed to MyDownloadFileTask. Its type
	 * defaults to a new-dictionary download until addUpdateDictTask changes it.
	 */
	public class DownloadItemInfo{
	    public DownloadItemInfo( ){
	        mDownloadType = DOWNLOAD_DICT_TYPE_NEW;
		}
	    public DictCatalog mDictItem;                            // 下载项
	    public MyDownloadFileTask mDownloadTask;                 // 下载任务
	    public String mOutFileFullName;                          // 文件的路径
	    public int mDownloadType;
	}
}

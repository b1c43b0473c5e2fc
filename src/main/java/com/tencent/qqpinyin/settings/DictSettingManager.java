/*
 * Runs the dictionary settings operations: it downloads and parses the category catalog, downloads
 * and imports category dictionaries and their incremental updates, imports contacts and user
 * dictionaries, and lists saved contact names. Most operations start a BaseTask on mFuncThread and
 * a second watcher thread on mMgrThread, then report the outcome to a Handler created inside the
 * calling method, using what code 1 for success, 2 for failure and 3 for progress with a
 * "finishPercent" fraction. All operations share mBaseTask, mFuncThread, mMgrThread and mProgress,
 * so each new operation replaces the references held for the previous one. The cancel paths in
 * getProgressDialog and onPause act on whichever threads are currently held.
 */
package com.tencent.qqpinyin.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.CateDictFrtCataActivity;
import com.tencent.qqpinyin.activity.DictManagerMainActivity;
import com.tencent.qqpinyin.adapter.DictSummaryAdapter;
import com.tencent.qqpinyin.data.UserDict;
import com.tencent.qqpinyin.dict.CateDictManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.notify.NotifyManager;
import com.tencent.qqpinyin.plugin.contacts.ContactManager;
import com.tencent.qqpinyin.plugin.contacts.IContactManager;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMDictItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.task.AnalyXMLTask;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CheckCateDictIncrementUpdateTask;
import com.tencent.qqpinyin.task.DownLoadCateDictXMLTask;
import com.tencent.qqpinyin.task.DownLoadFileTask;
import com.tencent.qqpinyin.task.DownLoadIncrementUpdateDictTask;
import com.tencent.qqpinyin.task.ImportCateDictTask;
import com.tencent.qqpinyin.task.ImportContactDictTask;
import com.tencent.qqpinyin.task.ImportIncrementUpdateDictTask;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public
class DictSettingManager
{
	/**
	 * Used to load strings, start activities and build every dialog and adapter in this class.
	 */
	Context mContext;
	

	/**
	 * Worker running the current task. In importUserDict it is the waiting thread instead.
	 */
	Thread mFuncThread;
	/**
	 * Watcher that spins until the current task reports it is finished. In importUserDict it runs
	 * the import itself.
	 */
	Thread mMgrThread;
	/**
	 * Task of the most recent operation. Watchers poll its isFinished and read its getMessage
	 * result.
	 */
	BaseTask mBaseTask;
	
	ConfigSetting mConfigSetting;
	IMProxy mProxy;
	
	private boolean mIsOpened = false;
	
	/**
	 * Standard progress dialog of the current operation. onPause dismisses it and sets it to null,
	 * which is why several handlers check for null before using it.
	 */
	ProgressDialog mProgress;
	/**
	 * Created lazily by showCustomDialogProgress and reused until cancelCustomDialogProgress
	 * dismisses it and sets it to null. importContactDict drops every message while this is null.
	 */
	PersonalCenterProgressDialog mCustomeProgressDialog;
	
	//词库
    DictSummaryAdapter mCateAdapter = null;
    
    //号码白名单
    private IMDictItem mContactData = null;
    private IContactManager mContactMgr = null;
    /**
     * Raw map from ContactManager. readContact uses only its keys, treating them as the contact
     * names to list.
     */
    private Map mContactMap = null;
    
    /**
     * One single-entry map per contact, keyed "contact_name", in sorted order; this is the data
     * behind mAdapter.
     */
    private List mContactListData = null;
    
    /**
     * Must be set through setContactListView before setContactAdapter is called.
     */
    private ListView mContactListView = null;
    
    private SimpleAdapter mAdapter = null;

	
	public DictSettingManager(Context context )
	{
		mContext = context;
		mIsOpened = false;
		mConfigSetting = ConfigSetting.getInstance();
		mProxy = IMProxy.GetInstance();
	}
	
	/**
	 * Parses the downloaded catalog file on a worker thread. On result 1 it opens
	 * DictManagerMainActivity; on result 2 it deletes the cached cate_catalog.xml and shows an
	 * error. Both branches cancel mProgress, so this relies on the dialog already shown by
	 * downLoadCateDictXML. It returns true as soon as the threads have started.
	 */
	final boolean analyXML(String pFile, final View pParentView)
	{
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					Intent intent = new Intent(mContext, DictManagerMainActivity.class);
					mContext.startActivity(intent);					
					mProgress.cancel();
				}
				else if (msg.what == 2)
				{
					String fileName = mContext.getString(R.string.str_database_root) + "/" + "cate_catalog.xml";
					File file = new File(fileName);
					file.delete();
					mProgress.cancel();
					QAlertDialog dlg = new QAlertDialog(mContext,mContext.getString(R.string.dict_df),mContext.getString(R.string.dictxml_analyfail),1);
					dlg.show();
				}
			}			
		};
		
		// The task gets a null handler, so its result reaches the UI only through getMessage,
		// posted by the watcher below.
		mBaseTask = new AnalyXMLTask(mContext, null, pFile);
		mFuncThread = new Thread(mBaseTask);
		mFuncThread.start();
		
		// busy-waits until the task is done, then hands its result message to the handler
		mMgrThread = new Thread(new Runnable(){
			@Override
			public void run() {
				// The loop also ends when onPause nulls the fields or when a cancel interrupts the
				// worker.
				while (mBaseTask != null && 
						!mBaseTask.isFinished() && mFuncThread != null && !mFuncThread.isInterrupted()){
				}
				// The result is posted only if nothing was cancelled; after onPause or a cancel
				// the handler receives nothing.
				if (mFuncThread != null && mBaseTask != null && !mFuncThread.isInterrupted()){
					handler.sendMessage(mBaseTask.getMessage());
				}
			}});
		mMgrThread.start();
		
		return true;
	}
	
	/**
	 * Opens the top level of the category catalog, with catalog number "0". NEW_TASK lets the
	 * intent start from a Context that is not an Activity.
	 */
	private void forwardToCatelogPage(){
		Intent iCateList = new Intent();
		iCateList.setClass(mContext, CateDictFrtCataActivity.class);
		iCateList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		iCateList.putExtra("dictCataNo", "0");
		iCateList.putExtra("cataTitle",mContext.getString(R.string.cate_list));		
		mContext.startActivity(iCateList);
	}
	
	/**
	 * Builds the progress dialog used by the network and import operations. The back key, and the
	 * optional cancel button, both stop native dictionary conversion, cancel the config client,
	 * flag the task as cancelled and interrupt both threads. The interrupt makes the watcher loops
	 * exit without posting a result.
	 */
	private ProgressDialog getProgressDialog(String pTitle, String pMsg, int pStyle, Context context, final View pParentView, boolean showBtn)
	{
		ProgressDialog progress = new ProgressDialog(context){
			@Override 
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if(KeyEvent.KEYCODE_BACK == keyCode) {	
					IMProxy.GetInstance().IMDictConvertCancel();
					DictConfigClient.getInstance(mContext.getApplicationContext()).cancel();
					if (mBaseTask != null)
						mBaseTask.setCancelled(true);
					if (mFuncThread != null)
						mFuncThread.interrupt();
					if (mMgrThread != null)
						mMgrThread.interrupt();					

					dismiss();
				}
				
				// Returning false leaves the key to the default handling after the cancel work.
				return false; 
			}			
		};
		
		progress.setProgressStyle(pStyle);
		if (pStyle == ProgressDialog.STYLE_HORIZONTAL){
			// A maximum of 100 matches the handlers, which scale "finishPercent" by 100.
			progress.setMax(100);
		}
		progress.setTitle(pTitle);
		progress.setCanceledOnTouchOutside(false);
		
		if (pMsg != null){
			progress.setMessage(pMsg);
		}
		if (showBtn){
			// The cancel steps match the back-key path but do not call dismiss here; as a dialog
			// button it closes the dialog through the standard button handling.
			progress.setButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					IMProxy.GetInstance().IMDictConvertCancel();
					DictConfigClient.getInstance(mContext).cancel();
					if (mBaseTask != null)
						mBaseTask.setCancelled(true);
					if (mFuncThread != null)
						mFuncThread.interrupt();
					if (mMgrThread != null)
						mMgrThread.interrupt();
				}
			});
		}

		setProgressDlgAttr(progress, pParentView);
		
		return progress;
	}
	
	/**
	 * Only sets the restart flag in ConfigSetting; the context argument is not read.
	 */
	final void resetInputMethod(IMContext cxt)
	{
		mConfigSetting.setNeedRestart(true);
	}
	
	/**
	 * When a parent view is given, the dialog window takes that view's token and the
	 * attached-dialog type, so it is shown over that view's window. FLAG_ALT_FOCUSABLE_IM changes
	 * how the dialog interacts with the input method. With a null view the window is left as it
	 * is.
	 */
	private void setProgressDlgAttr(ProgressDialog mProgress, View pParentView)
	{
		if (pParentView != null){
			Window window = mProgress.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.token		= pParentView.getWindowToken();
			lp.type			= WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}		
	}
	
	public void cancelCustomDialogProgress()
	{
		if(mCustomeProgressDialog!=null)
		{
			mCustomeProgressDialog.dismiss();
			mCustomeProgressDialog=null;
		}
	}
	
	/**
	 * Replaces only the contact list data with a new empty list; mContactMap is not touched. An
	 * adapter built earlier keeps a reference to the old list.
	 */
	public void clearContactMap()
	{
		mContactListData = new ArrayList();
	}
	
	/**
	 * Downloads fileName to outputFile with DownLoadFileTask and, on success, imports the file
	 * into outputDict. The handler goes straight to the task, which posts both progress and
	 * result, so no watcher thread is started here.
	 */
	public void downLoadCateDict(final String fileName,
			final String outputFile, final String outputDict, final View pParentView,
			final boolean isSystem,final IMContext cxt) {
		mProgress = getProgressDialog(mContext.getString(R.string.download_cate_progress), mContext.getString(2131165705), ProgressDialog.STYLE_HORIZONTAL, mContext, pParentView, true);
		mProgress.show();
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Once onPause has set mProgress to null, every later message from the download is
				// ignored.
				if (mProgress != null){
					if (msg.what == 1) {
						mProgress.cancel();		
						// This call is a plain import (bUpdate false) and reuses the same parent
						// view and isSystem flag.
						importCateDict(outputFile, outputDict, false,pParentView,isSystem,cxt);
						// Only downloaded files under the database root are removed. System imports
						// remove the file themselves after a successful import.
						if (!isSystem && outputFile.startsWith(mContext.getString(R.string.str_database_root))){
							File file = new File(outputFile);
							file.delete();
						}						
					} else if (msg.what == 2) {
						mProgress.cancel();
						
						QAlertDialog dlg = new QAlertDialog(
								mContext,
								mContext.getString(R.string.download_cate_progress),
								mContext.getString(R.string.download_cate_failed),
								1);
						dlg.setPareView(pParentView);
						dlg.show();	
					} else if (msg.what == 3){
						Bundle bundle = msg.getData();
						double finishPercent = bundle.getDouble("finishPercent");
						
						// For example, finishPercent 0.375 becomes 37 on the 0..100 bar.
						mProgress.setProgress((int)(finishPercent*100));
					} else if (msg.what == -3){
						mProgress.cancel();
					}
					super.handleMessage(msg);
				}
			}
		};
		mBaseTask = new DownLoadFileTask(mContext, handler, fileName, outputFile);
		mFuncThread = new Thread(mBaseTask);
		mFuncThread.start();
	}
	
	/**
	 * Checks the network, then downloads the catalog to cate_catalog.xml under the database root.
	 * On success it passes that file to analyXML, which keeps the same spinner open until parsing
	 * ends.
	 */
	public void downLoadCateDictXML(final View pParentView)
	{	
		if (!DictConfigClient.isNetworkAvailable(mContext)){
			QAlertDialog dlg = new QAlertDialog(
					mContext,
					mContext.getString(R.string.download_cate_progress_title),
					mContext.getString(R.string.FF040008),
					1);		
			dlg.show();
			
			return;
		}
		
		mProgress = getProgressDialog(
				mContext.getString(R.string.download_cate_progress_title), 
				mContext.getString(R.string.download_cate_progress_desc), 
				ProgressDialog.STYLE_SPINNER, mContext, pParentView, true);
		mProgress.show();
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mProgress != null){
					// Any final result other than success resets the stored index version to empty
					// and deletes the catalog file. Progress messages (3) skip this step.
					if (msg.what != 1 && msg.what != 3) {
						mConfigSetting.setDictIndexVersion("");
						String fileName = mContext
								.getString(R.string.str_database_root)
								+ "/"
								+ "cate_catalog.xml";
						File file = new File(fileName);
						file.delete();
					}
	
					if (msg.what == 1) {
						// mProgress stays open here because analyXML's handler cancels it.
						analyXML(mContext.getString(R.string.str_database_root)+ "/" + "cate_catalog.xml", pParentView);
					} 
					else if (msg.what == 2) {
						mProgress.cancel();
						
						QAlertDialog dlg = new QAlertDialog(
								mContext,
								mContext.getString(R.string.download_cate_progress_title),
								mContext.getString(R.string.download_cate_progress_fail),
								1);		
						dlg.show();					
					}
					else if (msg.what == -1) {
						mProgress.cancel();
						
						QAlertDialog dlg = new QAlertDialog(
								mContext,
								mContext.getString(R.string.download_cate_progress_title),
								mContext.getString(R.string.FF040008),
								1);		
						dlg.show();					
					}
					else if (msg.what == -2) {
						mProgress.cancel();				
					}
					else if (msg.what == -3) {
						mProgress.cancel();				
					}			
					else if (msg.what == 3){
						Bundle bundle = msg.getData();
						double finishPercent = bundle.getDouble("finishPercent");
						
						mProgress.setProgress((int)(finishPercent*100));
					}			
					super.handleMessage(msg);
				}
			}
		};
		
		mBaseTask = new DownLoadCateDictXMLTask(mContext, handler);
		mFuncThread = new Thread(mBaseTask);
		mFuncThread.start();
		
		// Unlike the other watchers, this one never forwards the task's message, because the task
		// holds the handler itself.
		mMgrThread = new Thread(new Runnable(){
			public void run() {
				while (mFuncThread != null && !mFuncThread.isInterrupted() && mBaseTask != null && !mBaseTask.isFinished()){				
					
				}
				// The task posts its own result. After onPause the fields are null, so a failure
				// (2) is posted; the handler then drops it, because onPause also clears mProgress.
				if (mFuncThread == null || mBaseTask == null){
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		});
		
		mMgrThread.start();		
		
	}
	
	/**
	 * Clears notification 2 and downloads the incremental update for the given guid and version.
	 * On success it passes the result bundle to importIncrementUpdateDict. The dialog has no
	 * cancel button, but the back key still cancels.
	 */
	public void downloadUpdateCateDict(String oriGUID,String oriVersion, final View pParentView, final IMContext cxt)
	{
		NotifyManager.cancelNotification(mContext, 2);	
		
		mProgress = getProgressDialog(
				mContext.getString(2131165223), 
				null,
				ProgressDialog.STYLE_HORIZONTAL, mContext, pParentView, false);
		mProgress.show();
		
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1)
				{
					mProgress.cancel();					
					Bundle bld = msg.getData();
					importIncrementUpdateDict(bld,pParentView,cxt);					
				}
				else if(msg.what == 2)
				{					
					mProgress.cancel();
					
					QAlertDialog dlg = new QAlertDialog(
							mContext,
							mContext.getString(R.string.cate_update_progress_title),
							mContext.getString(R.string.download_failtxt),
							1);
					dlg.setPareView(pParentView);
					dlg.show();
				}
				else if (msg.what == 3 && mProgress != null){
					Bundle bundle = msg.getData();
					double finishPercent = bundle.getDouble("finishPercent");
					
					mProgress.setProgress((int)(finishPercent*100));
				}
			}
		};
		// The task holds the handler, so progress (3) arrives from the task directly, while the
		// watcher posts the final message.
		mBaseTask = new DownLoadIncrementUpdateDictTask(mContext, handler,oriGUID,oriVersion);
		mFuncThread = new Thread(mBaseTask);
		mFuncThread.start();
		
		mMgrThread = new Thread(new Runnable(){
			@Override
			public void run() {
				while (mFuncThread != null && !mFuncThread.isInterrupted() && mBaseTask != null && !mBaseTask.isFinished()){
				}
				if (mFuncThread != null && mBaseTask != null && !mFuncThread.isInterrupted()){
					handler.sendMessage(mBaseTask.getMessage());
				}
			}});
		mMgrThread.start();		
	}
	
	/**
	 * Converts pFileName into outputDict + ".tmp" in the background. On success it replaces
	 * outputDict with the temp file, registers it with addCateLib and flags a restart. bUpdate
	 * only chooses the dialog texts. isSystem also deletes the source under the database root,
	 * ends any incremental update, registers with type 3 and clears notification 2; otherwise the
	 * type is 1.
	 */
	public void importCateDict(final String pFileName, final String outputDict, final boolean bUpdate,final View pParentView, final boolean isSystem
			,final IMContext cxt) {	 
	 	final String szTitle;
		final String szImportFail;
		final String szImportProgress;
		final String szImportSuc;
		int titleId,importFailId,importProgressId,importSucId;
		if (bUpdate) {
			titleId = 2131165709;
			importFailId = R.string.cate_update_error;
			importProgressId = R.string.cate_update_progress;
			importSucId = R.string.cate_update_suc;
		} 
		else {
			titleId = R.string.download_cate_progress;
			importFailId = R.string.download_cate_failed;
			importProgressId = R.string.import_cate_error;
			importSucId = R.string.download_cate_suc;
		}
		szTitle = mContext.getString(titleId);		
		szImportFail = mContext.getString(importFailId);
		szImportProgress = mContext.getString(importProgressId);	
		szImportSuc = mContext.getString(importSucId);
		
		// A null file only shows an error; no dialog or thread is started.
		if (pFileName == null) {
			QAlertDialog dlg = new QAlertDialog(mContext,szTitle,mContext.getString(R.string.import_cate_error2),1);					
			dlg.show();
			return;
		}
		final String qpydFileName = pFileName;
		final String dictFileName = outputDict;
		// For example, an outputDict d gives d.tmp. Conversion writes to the temp file, so the
		// installed dictionary is not touched unless the import succeeds.
		final String dictTempFileName = dictFileName + ".tmp";
		mProgress = getProgressDialog(szTitle, szImportProgress, ProgressDialog.STYLE_SPINNER, mContext, pParentView, true);
		mProgress.show();

		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every final message closes the spinner before the result is handled.
				mProgress.cancel();
				
				String strMsg;
				if (msg.what == 1) {			
					if(isSystem)
					{
	                    // This checks contains, whereas downLoadCateDict checks startsWith; a
	                    // source elsewhere is kept.
	                    if(qpydFileName.contains(mContext.getString(R.string.str_database_root)))
	                    {
	                		File file = new File(qpydFileName);
	                		file.delete();
	                    } 
	                    mProxy.IMCateDictIncrementUpdateTerminate();
	        		
	        			// The old dictionary is deleted before the rename, so the temp file takes
	        			// over the final name.
	        			QFile.delete(dictFileName);
	        			QFile.renameTo(dictTempFileName, dictFileName);		    			
	        			
	        			mConfigSetting.addCateLib(dictFileName, true, true, 3);
	                    NotifyManager.cancelNotification(mContext, 2);				
					}
					else
					{
						QFile.delete(dictFileName);
						QFile.renameTo(dictTempFileName, dictFileName);				
						mConfigSetting.addCateLib(dictFileName, true, true, 1);
					}
					
					strMsg = szImportSuc;
					resetInputMethod(cxt);
				} else {
					strMsg = szImportFail;
				}	

				// Refreshes the list only if setCateAdapter was called.
				if (mCateAdapter != null) {
					mCateAdapter.notifyDataSetChanged();
				}
				
				QAlertDialog dlg = new QAlertDialog(mContext,szTitle,strMsg,1);
				dlg.setPareView(pParentView);
				dlg.show();
				
				super.handleMessage(msg);
			}
		};
		
		// A null handler means the result arrives only through the watcher below.
		mBaseTask = new ImportCateDictTask(mContext, null, qpydFileName, dictTempFileName, isSystem);		
		mFuncThread = new Thread(mBaseTask);
		mFuncThread.start();
			
		mMgrThread = new Thread(new Runnable(){
			@Override
			public void run() {
				while (mFuncThread != null && !mFuncThread.isInterrupted() && mBaseTask != null && !mBaseTask.isFinished()){
				}
				if (mFuncThread != null && mBaseTask != null && !mFuncThread.isInterrupted()){
					mHandler.sendMessage(mBaseTask.getMessage());
				}
			}});
		mMgrThread.start();		
	}
	
	/**
	 * Runs the same conversion and file swap as importCateDict on the caller's thread, with no
	 * dialogs and without touching the shared thread fields. It returns performConvert's code, and
	 * only code 1 leads to the swap, registration and restart flag.
	 */
	public int importCateDictSync(String pFileName, final String outputDict, final boolean bUpdate,final View pParentView, final boolean isSystem
			,final IMContext cxt) {	 
		final String qpydFileName = pFileName;
		final String dictFileName = outputDict;
		final String dictTempFileName = dictFileName + ".tmp";
		
		ImportCateDictTask task = new ImportCateDictTask(mContext, null, qpydFileName, dictTempFileName, isSystem);
		int result = task.performConvert();
		if(result==1)
		{
			if (isSystem) {
				if (qpydFileName.contains(mContext.getString(R.string.str_database_root))) {
					File file = new File(qpydFileName);
					file.delete();
				}
				
				mProxy.IMCateDictIncrementUpdateTerminate();

				QFile.delete(dictFileName);
				QFile.renameTo(dictTempFileName, dictFileName);

				mConfigSetting.addCateLib(dictFileName, true, true,
						3);
				NotifyManager.cancelNotification(mContext,
						2);
			} else {
				QFile.delete(dictFileName);
				QFile.renameTo(dictTempFileName, dictFileName);
				mConfigSetting.addCateLib(dictFileName, true, true,
						1);
			}

			resetInputMethod(cxt);
			
			return result;
		}
		else{
			return result;
		}
	}
	
	/**
	 * Saves the context dictionary first, then imports contacts on mFuncThread. Each message
	 * carries a status in arg1 and a word count in arg2. The caller must already have shown
	 * mCustomeProgressDialog, because every message is ignored while it is null. phandler gets
	 * message 1 only when words were imported.
	 */
	public void importContactDict(final Handler phandler)
	{
		UserDict userDict = new UserDict(mContext);
		userDict.saveContextDict();
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				int status = msg.arg1;
				int wordNum = msg.arg2;
				
				String strMsg;
				if (mCustomeProgressDialog != null) {
					// Statuses -1 and -2 are progress text; every other status, handled by
					// default, is the final result.
					switch (status) {			
					default:	
						// The file named by the first resource string, if present, is renamed to
						// the name of the second before the result is judged.
						File file = new File(mContext.getString(2131165522));
						if (file.exists()){
							file.renameTo(new File(mContext.getString(2131165502)));
						}						
						
						mConfigSetting.setNeedRestart(true);
						mConfigSetting.setIsChanged(true);		
						Bundle bundle = msg.getData();
						// Status 0 means there are no contacts; a positive status with words shows
						// the count; any other case is a failure.
						if (status == 0)
						{
							ToastUtil.getInstance(null).show(mContext.getString(R.string.no_contact), Toast.LENGTH_SHORT);
						}
						else if (status > 0){
							if (wordNum > 0){
								strMsg = String.format(mContext.getString(R.string.contact_read_success_num), wordNum);
								ToastUtil.getInstance(null).show(
										strMsg,
										Toast.LENGTH_SHORT);
							}
							else {
								ToastUtil.getInstance(null).show(
										mContext.getString(R.string.set_failtxt),
										Toast.LENGTH_SHORT);
							}
						}
						else{
							ToastUtil.getInstance(null).show(mContext.getString(R.string.set_failtxt),
									Toast.LENGTH_SHORT);
						}
						
						cancelCustomDialogProgress();
						// On success the contact list is written to the phone database file.
						// Otherwise the renamed file is deleted and ContactManager is cleared.
						if (status > 0 && wordNum > 0)
						{
							if (phandler != null){
								phandler.sendEmptyMessage(1);
							}
							
							ContactManager.getInstance().saveFile(mContext.getString(R.string.str_database_phone));												
						}	
						else
						{
							File whiteFile = new File(mContext.getString(2131165502));
							if (whiteFile.exists()){
								whiteFile.delete();
								ContactManager.getInstance().clear();
							}
						}	
						break;			
					case -1:
						Bundle bld = msg.getData();				
						strMsg = mContext.getString(R.string.progress)+":"+bld.getString("info");
						mCustomeProgressDialog.setMessage(strMsg);
						break;
					case -2:	    
						String contactInfo = msg.getData().getString("name");
						// An empty name leaves the previous progress text in place.
						if(contactInfo.length()!=0)
						{
							strMsg = mContext.getString(R.string.process_contact)+":"+contactInfo;
							mCustomeProgressDialog.setMessage(strMsg);
						}
						break;					
					}
				}
				super.handleMessage(msg);
			}
		};
		
		mBaseTask = new ImportContactDictTask(mContext, handler);
		mFuncThread = new Thread(mBaseTask);
		mFuncThread.start();
	}
	
	/**
	 * Applies a downloaded incremental update described by bld. On success it reads the category
	 * dictionary's info, overwrites its version and updateTime with the values in the message,
	 * writes the info to the update dictionary path, registers the category dictionary with type 3
	 * and flags a restart. The spinner closes for every result.
	 */
	public void importIncrementUpdateDict(final Bundle bld, final View pParentView, final IMContext cxt)
	{
		mProgress = getProgressDialog(mContext.getString(R.string.import_cate_progress_title), mContext.getString(R.string.import_cate_progress), ProgressDialog.STYLE_SPINNER, mContext, pParentView, false);
		mProgress.show();
		
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1)
				{
					msg.getData().getString("result");
					mContext.getString(2131165618);
					// Placeholder that IMGetDictInfo fills from the installed category dictionary
					// before two fields are replaced.
					IMDict dict = new IMDict("", true, true, 3);
					mProxy.IMGetDictInfo(mContext.getString(R.string.str_database_cate), dict);
					dict.version = msg.getData().getInt("Version");
					dict.updateTime = msg.getData().getString("ModifyTime");
					mProxy.IMSetDictInfo(CateDictManager.getInstance(mContext).getUpdateDictPath(), dict);
					mConfigSetting.addCateLib(mContext.getString(R.string.str_database_cate), true, true, 3);
					resetInputMethod(cxt);
				}
				else if(msg.what == 2)
				{					
					String strMsg = mContext.getString(2131165625);
					String strTitle = mContext.getString(2131165625);
					QAlertDialog dlg = new QAlertDialog(
							mContext,
							strTitle,
							strMsg,
							1);
					dlg.setPareView(pParentView);
					dlg.show();
				}
				mProgress.cancel();
			}
		};
		
		// A null handler means the watcher delivers the task's message.
		mBaseTask = new ImportIncrementUpdateDictTask(mContext, null, bld);		
		mFuncThread = new Thread(mBaseTask);
		mFuncThread.start();
		
		mMgrThread = new Thread(new Runnable(){
			@Override
			public void run() {
				while (mFuncThread != null && !mFuncThread.isInterrupted() && mBaseTask != null && !mBaseTask.isFinished()){
				}
				if (mFuncThread != null && mBaseTask != null && !mFuncThread.isInterrupted()){
					handler.sendMessage(mBaseTask.getMessage());
				}
			}
		});
		mMgrThread.start();		
	}
	
	/**
	 * Here the two threads swap roles: mMgrThread runs the import while mFuncThread waits for a
	 * conversion count. phandler receives 1 whatever the outcome, before the toast.
	 */
	public void importUserDict(final String pFileName, Activity activity,
			final Handler phandler) {
		if (pFileName == null) {

			ToastUtil.getInstance(null).show(
					mContext.getString(2131165683),
					Toast.LENGTH_SHORT);

			return;
		}

		showCustomDialogProgress(null,
				mContext.getString(R.string.restore_contact_progress_desc));
		Handler hd = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (phandler != null) {
					phandler.sendEmptyMessage(1);
				}

				cancelCustomDialogProgress();
				String strMsg = "";
				if (msg.what == 1) {
					strMsg = mContext.getString(R.string.import_dict_success);
				} else {
					strMsg = mContext.getString(R.string.import_dict_fail);
				}
				ToastUtil.getInstance(null).show(
						strMsg,
						Toast.LENGTH_SHORT);

				super.handleMessage(msg);
			}
		};

		// Both threads share this object; the waiter stops once getConvNum returns something other
		// than -1.
		final UserDict dict = new UserDict(mContext);
		final Handler handler = hd;
		mFuncThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (dict.getConvNum() == -1 && mFuncThread != null
						&& !mFuncThread.isInterrupted()) {
				}
				if (mFuncThread != null && !mFuncThread.isInterrupted()) {
					Message msg = new Message();
					msg.arg1 = dict.getConvNum();
					// For example, a count of 25 gives what 1 (success), and 0 or a negative count
					// gives 2 (failure).
					msg.what = msg.arg1 > 0 ? 1 : 2;
					handler.sendMessage(msg);
					// Resetting to -1 returns the object to its waiting value after the result is
					// posted.
					dict.setConvNum(-1);
				}
			}
		});

		mFuncThread.start();

		mMgrThread = new Thread(new Runnable() {

			@Override
			public void run() {
				dict.importUserDict(pFileName, true,
						2);
			}
		});

		mMgrThread.start();
	}
	
	/**
	 * Interrupts the threads and drops their references, then closes mProgress. With null fields
	 * most watchers stop without posting; mCustomeProgressDialog is left open.
	 */
	public void onPause()
	{
		if (mFuncThread != null){
			mFuncThread.interrupt();
			mFuncThread = null;
		}
		if (mMgrThread != null){
			mMgrThread.interrupt();
			mMgrThread = null;			
		}
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;			
		}
	}	
	
	/**
	 * Loads contacts from the phone database file through ContactManager and rebuilds
	 * mContactListData from the names, sorted with the Locale.CHINA Collator. It must run before
	 * setContactAdapter, so the list is filled.
	 */
	public void readContact()
	{
		clearContactMap();
		mContactMgr = ContactManager.getInstance();
		mContactMgr.readFile(mContext.getString(R.string.str_database_phone));		
		mContactMap = mContactMgr.getAllContactMap();

		ArrayList<String> dataList = new ArrayList<String>();

		for (String key : (Set<String>)mContactMap.keySet())
		{
			dataList.add(key);
		}

		Collections.sort(dataList, Collator.getInstance(Locale.CHINA));
				
		for (int i=0; i<dataList.size(); i++) {				
			// Capacity 1, because each row holds only the "contact_name" key.
			HashMap<String, Object> map = new HashMap<String, Object>(1);
			map.put("contact_name", dataList.get(i));		
			mContactListData.add(map);
		}
	} 
	
	public void setCateAdapter(DictSummaryAdapter adapter){
		mCateAdapter = adapter;
	}
	
	/**
	 * Binds each row's "contact_name" to R.id.contact_name. It needs setContactListView first, and
	 * mContactListData created by readContact or clearContactMap.
	 */
	public void setContactAdapter()
	{		
		mAdapter = new SimpleAdapter(mContext,
				mContactListData,
				R.layout.contact_toggle_body,
				new String[] { "contact_name" }, new int[] { R.id.contact_name });
		
		mContactListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();	
		
	}
		
	public void setContactListView(ListView view)
	{
		mContactListView = view;
	}	

	public void setIsOpened(boolean opened){
		mIsOpened = opened;
	}
	
	/**
	 * Creates the dialog only once and reuses it afterwards; the title argument is not read.
	 */
	public void showCustomDialogProgress(String title, String msg)
	{	
		if(mCustomeProgressDialog==null)
		{
			mCustomeProgressDialog = PersonalCenterProgressDialog.createDialog(mContext);
			mCustomeProgressDialog.hideButtonBar(true);
		}
		mCustomeProgressDialog.setMessage(msg);
		mCustomeProgressDialog.show();
	}
	
	/**
	 * Checks the network, reads the installed guid and version, and asks the server for an update
	 * with CheckCateDictIncrementUpdateTask. The reply leads to one of three outcomes: already up
	 * to date, a confirmation dialog for an incremental download, or a full download.
	 */
	public void updateCateDict(final View pParentView,final IMContext cxt)
	{
		if (!DictConfigClient.isNetworkAvailable(mContext)){
			QAlertDialog dlg = new QAlertDialog(
					mContext,
					mContext.getString(R.string.cate_update_progress_title),
					mContext.getString(R.string.FF040008),
					1);					
			dlg.show();
			
			return;
		}
		
		mProgress = getProgressDialog(
				mContext.getString(R.string.cate_update_progress_title),
				mContext.getString(R.string.cate_update_progress_desc),
				ProgressDialog.STYLE_SPINNER, mContext, pParentView, false);
		
		mProgress.show();
		
		// current guid and version of the installed category dictionary
		IMDict dict = new IMDict("", true, true, 3);
		IMProxy.GetInstance().IMGetDictInfo(CateDictManager.getInstance(mContext).getUpdateDictPath(), dict);
		final String guid = dict.guid;
		final String version = String.valueOf(dict.version);
	    
		final Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mProgress.cancel();
					
					Bundle bld = msg.getData();
					
					int dictSize = bld.getInt("DiffSize");
					String downloadURL = bld.getString("Content");
					
					// A diff size of zero or less with no URL means up to date. A positive size
					// takes the incremental branch. A size of zero or less with a URL takes the
					// full download below.
					if(dictSize<=0&&downloadURL==null)
					{
						QAlertDialog dlg = new QAlertDialog(
								mContext,
								mContext.getString(R.string.cate_update_progress_title),
								mContext.getString(R.string.cate_already_latest_version),
								1);					
						dlg.show();
					}
					else if(dictSize>0)
					{
						char b[] = { 'B', 'K', 'M', 'G', 'T'};
						int dictSizeLevel = 0;
						
						// For example, 3,500,000 becomes 3417 and then 3, at level 2, giving "3M".
						// Division truncates, and exactly 1024 stays at level 0 because the test
						// is >.
						while(dictSize>1024)
						{
							dictSize = dictSize/1024;					
							dictSizeLevel++;
						}
						String downloadSize;
						if(dictSizeLevel==0)
						{
							// sizes up to 1024 bytes are shown in K with two decimals
							dictSizeLevel++;					
							// For example, 800 bytes: round(800/1024*100) = 78, divided by 100
							// gives "0.78K".
							downloadSize = "" + Math.round(dictSize/1024.0f*100.0f)/100.0f + b[dictSizeLevel];
						}
						else
						{
							downloadSize = "" + dictSize + b[dictSizeLevel];
						}
						String strFullInfo = String.format(mContext.getString(R.string.download_cate_dialog),downloadSize);
						
						QAlertDialog dlg = new QAlertDialog(
                                mContext,
                                mContext.getString(R.string.cate_update_progress_title),
                                strFullInfo,
                                2);
						dlg.setPositiveButton(mContext.getString(R.string.sure), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// guid and version were captured before the check, so the
										// download asks for the update from the installed state.
										downloadUpdateCateDict(guid,version,pParentView,cxt);
									}
								});
						dlg.show();
					}
					else
					{										 
						// A full download saves new_word.qpyd under the database root and imports
						// it into the category dictionary with isSystem true. A null parent view
						// means the dialog is not attached to the caller's window.
						downLoadCateDict(downloadURL, mContext.getString(R.string.str_database_root)+"/new_word.qpyd",mContext.getString(R.string.str_database_cate),null,true,cxt);
					}
				}
				else if (msg.what == 2) {
					mProgress.cancel();
					
					QAlertDialog dlg = new QAlertDialog(
							mContext,
							mContext.getString(R.string.cate_update_progress_title),
							mContext.getString(R.string.unknown_error),
							1);					
					dlg.show();
				}
				else if(msg.what==3)
				{
					mProgress.cancel();
					QAlertDialog dlg = new QAlertDialog(
							mContext,
							mContext.getString(R.string.cate_update_progress_title),
							mContext.getString(R.string.unknown_error),
							1);					
					dlg.show();
				}
			}
		};

		// A null handler means the check result reaches mHandler only through the watcher below.
		mBaseTask = new CheckCateDictIncrementUpdateTask(mContext, null,guid,version);
		mFuncThread = new Thread(mBaseTask);
		mFuncThread.start();
		
		mMgrThread = new Thread(new Runnable(){
			@Override
			public void run() {
				while (mFuncThread != null && !mFuncThread.isInterrupted() && mBaseTask != null && !mBaseTask.isFinished()){
				}
				if (mFuncThread != null && mBaseTask != null && !mFuncThread.isInterrupted()){
					mHandler.sendMessage(mBaseTask.getMessage());
				}
			}});
		mMgrThread.start();		
	}
}

/*
 * Runs the app's version-update flow: it checks for a newer version on a background thread, asks
 * the user to confirm, then drives a download through DownloadService and a progress dialog.
 * Checks run a CheckUpdateTask whose Handler receives a JSON result with NewVer, DownloadUrl and
 * Desp keys. Confirming calls DownloadProgressManager.start(), which launches the service. Control
 * codes go to the service by broadcast, and the service's progress, finish and error codes come
 * back through a receiver. That receiver only hears them between registerReceiver() and
 * unregisterReceiver().
 */
package com.tencent.qqpinyin.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.notify.NotifyManager;
import com.tencent.qqpinyin.task.CheckUpdateTask;
import com.tencent.qqpinyin.widget.QAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateHelper {

	/**
	 * mContext must be assigned before the manager is built, because the manager's constructor
	 * creates its ProgressDialog from mContext.
	 */
	public VersionUpdateHelper(Context ctt) {
		mContext = ctt;
		progressManager = new DownloadProgressManager();
	}

	public boolean mDownLoadFlag = false;
	Context mContext = null;
	Button mVersionButton = null;
	Handler mCallbackHandler = null;
	private CheckUpdateTask mGuideCheckTask = null;
	private Thread mGuideCheckThread = null;
	/**
	 * Filled by mLocalHandler after a guided check, and read later by the version button's click
	 * listener and by requestUpdate().
	 */
	String mUpdateUrl = null;
	String mUpdateContent = null;
	String mUpdateVersion = null;
	String mVersion;
	public int mError;
	
	/**
	 * Owns the single horizontal progress dialog for downloads. It also serves as the confirm
	 * button's listener, so a click there starts the download for the url last passed to setUrl().
	 */
	class DownloadProgressManager implements DialogInterface.OnClickListener{
		final ProgressDialog progress;
		private String url;

		public DownloadProgressManager(){
			
			// Back is intercepted so closing the dialog broadcasts code 6 and shows the background
			// toast instead of just hiding it.
			progress = new ProgressDialog(mContext){
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						// move the download to the background
						sendDownloadMessage(6);
						Toast.makeText(mContext, R.string.download_background, Toast.LENGTH_LONG).show();
						// Clears the bar so the dialog does not show a stale percentage when it is
						// opened again.
						setProgress(0);
						dismiss();
					    return false;
					}
					return false;
				}
				
			};
			// With a max of 100, updateProgress takes a percentage directly; a service value of 42
			// fills the bar to 42.
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setTitle(mContext.getString(2131165223));
			progress.setMax(100);
			progress.setMessage(mContext.getString(R.string.download_progress_summary));
			
			progress.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.calldlg_cancel), new DialogInterface.OnClickListener() {					
				public void onClick(DialogInterface dialog, int which) {
					
					// cancel the download
					sendDownloadMessage(2);

					progress.setProgress(0);
					progress.dismiss();
				}
			});
			
			// Sends the same code 6 and toast as the Back key. The dialog's default button
			// handling closes the dialog after the click.
			progress.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.download_details_positive), new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					
			    	sendDownloadMessage(6);
			    	Toast.makeText(mContext, R.string.download_background, Toast.LENGTH_LONG).show();
				}
			});

		}
		
		public String getUrl() {
			return url;
		}

		/**
		 * Called when the user presses the positive button of the dialog built in downloadPackage.
		 */
		public void onClick(DialogInterface dialog, int which) {
			start();
		}
		
		public void onFinish(){
			progress.dismiss();	
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
		
		/**
		 * Same sequence as the Back key handler, exposed so callers outside the dialog can trigger
		 * it.
		 */
		public void showBackgroundToast(){
            sendDownloadMessage(6);
            Toast.makeText(mContext, R.string.download_background, Toast.LENGTH_LONG).show();
            
            progress.setProgress(0);
            progress.dismiss();
		}
		
		public void showDownloadProgress(){
			// The check avoids calling show() on a dialog that is already visible.
			if(!progress.isShowing()){
				progress.show();   		
			}
		}
		
		public void updateProgress(final int percent){
			progress.setProgress(percent);
		}
		
		/**
		 * Resets the bar, then starts DownloadService with code 1 and the stored url. It then
		 * broadcasts code 6 and opens the progress dialog.
		 */
		private void start(){

			progress.setProgress(0);
	    	Intent downloadIntent = new Intent(mContext, DownloadService.class);
	    	downloadIntent.putExtra("message_key", 1);
	    	downloadIntent.putExtra("url_key", url);
	    	mContext.startService(downloadIntent);
	    	sendDownloadMessage(6);
	    	
	    	showDownloadProgress();

		}
		
	};

	
	/**
	 * Handles broadcasts from the download service. Code 5 moves the bar, 3 closes the dialog, and
	 * 4 shows the error text.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing extra gives 0, which matches no case, so such intents are ignored.
			int msg = intent.getIntExtra("message_key", 0);			
			switch(msg){
				case 5:
					progressManager.updateProgress(intent.getIntExtra("progress_key", 0));
					break;
					
				case 3:
					progressManager.onFinish();
					break;
					
				case 4:
					String error = intent.getStringExtra("error_key");
					showError(error);
					break;
					
			}

		}
		
	};
	
	DownloadProgressManager progressManager = null;

	/**
	 * The error dialog body is the generic summary string, a newline, then the service's error
	 * text.
	 */
	final void showError(String error){
		QAlertDialog qdlg = new QAlertDialog(mContext, mContext.getString(R.string.error_dlg_title), 
				mContext.getString(R.string.error_summary) 
		+ "\n" + error, 1);
		qdlg.show();
	}
	
	/**
	 * Shows the confirm dialog with the description text as its body. Only url is kept; ver and
	 * notification are not read here.
	 */
	final void downloadPackage(final String url, final String ver, final String content, boolean notification) {
		
		QAlertDialog alertDialog;

		alertDialog = new QAlertDialog(mContext, mContext.getString(2131165222),content, 2);	
		
		// The url is stored on the shared manager, so a later call replaces it before the user
		// confirms an earlier dialog.
		progressManager.setUrl(url);
		alertDialog.setPositiveButton(mContext.getString(2131165223), progressManager);
		
		alertDialog.setNegativeButton(mContext.getString(R.string.calldlg_cancel), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		alertDialog.show();
	}

	
	/**
	 * Manual check: without a network it shows a message and stops; otherwise it shows a spinner
	 * while a new CheckUpdateTask thread runs.
	 */
	public void checkUpdate() {
		if (!DictConfigClient.isNetworkAvailable(mContext)){
			QAlertDialog qdlg = new QAlertDialog(mContext, mContext.getString(R.string.update_dlg_title), 
					mContext.getString(R.string.network_unavaliable),1);
			qdlg.show();
			return;
		}

		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(mContext.getString(R.string.update_dlg_title));
		dialog.setMessage(mContext.getString(R.string.network_connecting));

		// The cancel button stops the pending DictConfigClient request. Any message that still
		// arrives only closes the spinner again.
		dialog.setButton(mContext.getString(R.string.calldlg_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DictConfigClient.getInstance(mContext).cancel();
			}
		});
		dialog.show();	
		
        // Created on the calling thread, so it runs on that thread's Looper and results from the
        // worker thread arrive there. The caller's thread must therefore have a Looper.
        Handler handler = new Handler(){

            public void handleMessage(Message msg){

            	// The spinner closes for every result code, including unknown ones.
            	dialog.cancel();

                if (msg.what==2){
                	
        			String result=msg.getData().getString("result");
        			String newVer = null;
        			String downloadUrl = null;
        			String content = null;
        			
        			try {
        				
        				// getString throws when a key is missing. Keys read before the failure
        				// keep their values, so a missing Desp still leaves newVer and downloadUrl
        				// set and the download dialog opens with null content.
        				JSONObject jo = new JSONObject(result);
        				newVer = jo.getString("NewVer");
        				downloadUrl = jo.getString("DownloadUrl");
        				content = jo.getString("Desp");
        				
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}
        			
        			if(downloadUrl==null || newVer==null)
            			new QAlertDialog(mContext, mContext.getString(R.string.update_dlg_title), mContext.getString(2131165221) + "\nErrorCode:100", 1).show();
        			else downloadPackage(downloadUrl, newVer, content, false);
                	
                }else if (msg.what==3){ 
                    new QAlertDialog(mContext, mContext.getString(R.string.update_dlg_title), mContext.getString(2131165221) + "\nErrorCode:101", 1).show();
                } else if (msg.what==1){
                    new QAlertDialog(mContext, mContext.getString(R.string.update_dlg_title), mContext.getString(R.string.network_exception),1).show();
                }

                super.handleMessage(msg);
            }
        };

        // Each call starts a fresh thread; earlier threads are not stopped.
        CheckUpdateTask checkUpdateTask=new CheckUpdateTask(mContext, handler,CheckUpdateTask.HAND_CHECK);
        Thread checkUpdateThread=new Thread(checkUpdateTask);
        checkUpdateThread.start();


	}

	
	/**
	 * Silent check that reports to the given handler. It clears mVersionButton, so a button set by
	 * checkUpdateByGuide is no longer updated.
	 */
	public void checkUpdate(Handler handler) {

		mVersionButton = null;
		mCallbackHandler = handler;
		
		mGuideCheckTask = new CheckUpdateTask(mContext, mLocalHandler,CheckUpdateTask.HAND_CHECK);
		mGuideCheckThread = new Thread(mGuideCheckTask);
		mGuideCheckThread.start();

	}
	
    /**
     * Shared by both silent check methods. It relays results to whichever of mCallbackHandler or
     * mVersionButton is non-null. Being a field, it binds to the Looper of the thread that
     * constructed the helper.
     */
    private Handler mLocalHandler = new Handler() {
    	
        public void handleMessage(Message msg) {

            if (msg.what == 3) {

            }else if (msg.what == 2) {
            	
    		    String result = msg.getData().getString("result");
    		    
    		    String newVer = null;
    		    String downloadUrl = null;
    		    String content = null;
    		    
    			try {
    			    JSONObject jo = new JSONObject(result);
    			    newVer = jo.getString("NewVer");
    			    downloadUrl = jo.getString("DownloadUrl");
    			    content = jo.getString("Desp");
    			    
    			    // These fields change only when all three keys parse; on a partial parse they
    			    // keep earlier values.
    			    mUpdateVersion = newVer;
    			    mUpdateUrl = downloadUrl;
    			    mUpdateContent = content;

    			} catch (JSONException e) {
    			    e.printStackTrace();
    			}
    			
    			if (downloadUrl==null||newVer==null) {

    			} else {
    				// Tells the caller an update exists by sending what=2, with no data attached.
    				if (null != mCallbackHandler) {
    					Message callbackMsg = mCallbackHandler.obtainMessage();
    					callbackMsg.what = 2;
    					mCallbackHandler.sendMessage(callbackMsg);
    				}
    				
    				if (null!= mVersionButton) {
    					
    					mVersionButton.setVisibility(View.VISIBLE);
    					// The listener reads the fields at click time, so it uses whatever the
    					// latest check stored.
    					mVersionButton.setOnClickListener(new View.OnClickListener() {
    						
    						public void onClick(View v) {
    							if (mUpdateVersion==null|mUpdateUrl==null|mUpdateContent==null)
    								return;

    							downloadPackage(mUpdateUrl,mUpdateVersion, mUpdateContent, false);
    						}
    					});

    				}
    				
    			}

            } else if (msg.what == 1){
            	// A network failure (what=1) is forwarded to the caller unchanged.
            	if (null != mCallbackHandler){
            		Message callbackMsg = mCallbackHandler.obtainMessage();
            		callbackMsg.what = 1;
            		mCallbackHandler.sendMessage(callbackMsg);
            	}
            }
            super.handleMessage(msg);
            
    	}
    	
    	
    };

	/**
	 * Guided check that reveals the given button when an update is found. It clears
	 * mCallbackHandler, so a handler set by checkUpdate(Handler) is no longer called.
	 */
	public void checkUpdateByGuide(Button button) {
		
		mCallbackHandler = null;
		mVersionButton = button;
		
		mGuideCheckTask = new CheckUpdateTask(mContext, mLocalHandler,CheckUpdateTask.HAND_CHECK);
		mGuideCheckThread = new Thread(mGuideCheckTask);
		mGuideCheckThread.start();

	}
	
	/**
	 * Sends a control code to the download service as a broadcast on the control action, separate
	 * from the service action the receiver listens on.
	 */
	public void sendDownloadMessage(int message){
		Intent downloadIntent = new Intent();
		downloadIntent.setAction("com.tencent.qqpinyin.download.control.action");
		downloadIntent.putExtra("message_key", message);
		
		mContext.sendBroadcast(downloadIntent);
	}

	public void hideProgress(){
		progressManager.onFinish();
	}
	
	public void showBackgroundToast(){
    	progressManager.showBackgroundToast();
	}
	
	public void showProgress(){
		progressManager.showDownloadProgress();
	}
	
	/**
	 * Must be called before a download so progress, finish and error codes reach the dialog.
	 */
	public void registerReceiver(){
		IntentFilter intentFilter = new IntentFilter("com.tencent.qqpinyin.download.service.action");
        mContext.registerReceiver(receiver, intentFilter);
	}
	
	/**
	 * Android throws IllegalArgumentException when unregistering a receiver that is not
	 * registered, so pair each call with registerReceiver().
	 */
	public void unregisterReceiver(){
		if(receiver!=null) mContext.unregisterReceiver(receiver);
	}
	
	/**
	 * Does nothing unless a guided or silent check has stored all three update fields.
	 */
	public void requestUpdate(){
		
		if (mUpdateVersion==null|mUpdateUrl==null|mUpdateContent==null)
			return;

		downloadPackage(mUpdateUrl,mUpdateVersion, mUpdateContent, false);
	}

	/**
	 * Acts only when the bundle's "request" is "update". It reads the same three keys as the JSON
	 * reply, clears notification 1, opens the confirm dialog and stores the version in mVersion.
	 */
	public void requestUpdate(Bundle bundle){
		if(bundle!=null){
			String request = bundle.getString("request");
			if(request!=null && request.equals("update")){
				
				NotifyManager.cancelNotification(mContext, 1);
				
				String downloadUrl = bundle.getString("DownloadUrl");
				String versionToUpdate = bundle.getString("NewVer");
				String content = bundle.getString("Desp");
				downloadPackage(downloadUrl, versionToUpdate, content, true);
				
				mVersion = versionToUpdate;
			}
		}
		
	}


}

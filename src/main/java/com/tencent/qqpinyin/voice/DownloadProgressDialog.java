/*
 * Wraps a horizontal ProgressDialog that shows the progress of an APK download run by an
 * IDownloadApkService. The title and wait message must be set before init(), because init() copies
 * them into the dialog. init() must run before start(), isDialogShow(), updateProgress() or
 * onFinish(), since those call into progress without a null check. While the dialog is showing, a
 * Back press, the negative button or a Home press dismisses it and shows backMessage without
 * cancelling the download. The positive button cancels the download through the service.
 */
package com.tencent.qqpinyin.voice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.qqpinyin.activity.HomeKeyWatcher;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.ToastManager;

public class DownloadProgressDialog {

	private Context mContext = null;

	/**
	 * When non-null, the dialog is attached to the keyboard window and the toast goes through
	 * ToastManager.
	 */
	private IQSParam mQSParam;
	private IDownloadApkService mService;
	ProgressDialog progress = null;
	/**
	 * Created in init(). It watches while the dialog is showing and is stopped by the dismiss
	 * listener.
	 */
	HomeKeyWatcher mHomeWatcher = null;

	private String backMessage = "";
	private String waitMessage = "";
	private String title = "";

	// 文件大小
	private float size = 0;
	// 当前文件大小
	private float currentSize = 0;

	public DownloadProgressDialog(Context context) {
		super();
		this.mContext = context;
		this.mQSParam = null;
	}

	public DownloadProgressDialog(Context context,IQSParam qsParam) {
		super();
		this.mContext = context;
		this.mQSParam = qsParam;
	}

	private void showDownloadProgress(){
		// The guard keeps repeated start() calls from showing the dialog again or starting the
		// watcher twice.
		if(!progress.isShowing()){
			progress.show();
			mHomeWatcher.startWatch();
		}
	}

	public void cancel() {
		// With no service set this does nothing, and any failure from the service is swallowed.
		try{
			if(mService != null){
				mService.cancelDownload();
			}
		}catch(RemoteException e){

		}catch(Exception e){

		}
	}

	

	public int getProgress() {
		try{
			if(mService != null){
				return mService.getProgress();
			}
		}catch(RemoteException e){

		}catch(Exception e){

		}
		// Returned when there is no service or the remote call fails.
		return 0;		
	}

	public void init() {

		progress = new ProgressDialog(mContext){
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back is routed to showBackgroundToast, which dismisses the dialog but leaves the
				// download running.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					showBackgroundToast();
				}
				return false;
			}
		};
		progress.setCanceledOnTouchOutside(false);
		size = ConfigSetting.getInstance().getOffVoiceApkSize();
		// currentSize is still 0 on the first init. For example, a size of 10485760 bytes gives
		// "0.0M/10.0M".
		String sizeStr = String.format("%.1fM/%.1fM", (double)currentSize/1024.0/1024.0, (double)size/1024.0/1024.0);
		progress.setProgressNumberFormat(sizeStr);
		if(mQSParam != null){
			// 依附于键盘窗口显示
			Window window = progress.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.token = mQSParam.getViewManager().getKeyboardView().getWindowToken();
			wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(wl);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle(title);
		// A max of 100 makes the progress value a percentage, as updateProgress expects.
		progress.setMax(100);
		progress.setMessage(waitMessage);
		progress.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(2131166235), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hides the dialog and shows the background message, but the download is not
				// cancelled.
				showBackgroundToast();
			}
		});
		progress.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(2131166190), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress is reset to 0 so that a later init and start does not briefly show
				// the stale percentage.
				cancel();
				progress.setProgress(0);
				progress.dismiss();
			}
		});
		progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal path, including onFinish and showBackgroundToast.
				mHomeWatcher.stopWatch();				
			}
		});
		// Starts from the service's current percentage, or 0 if no service is set yet.
		progress.setProgress(getProgress());

		mHomeWatcher = new HomeKeyWatcher(mContext);
		mHomeWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
			@Override
			public void onHomePressed() {
				showBackgroundToast();
			}

			@Override
			public void onHomeLongPressed() {

			}
		});
	}

	public boolean isDialogShow() {
		return progress.isShowing();
	}

	public void onFinish() {
		progress.dismiss();
	}

	public void setBackMessage(String backMessage) {
		this.backMessage = backMessage;
	}

	public void setService(IDownloadApkService service) {
		this.mService = service;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWaitMessage(String waitMessage) {
		this.waitMessage = waitMessage;
	}

	public void showBackgroundToast() {
		// Acts only while the dialog is showing, so a Home or Back press after dismissal shows no
		// second toast.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			try{
				if(mService!=null){
					mService.unregisterCallback();
				}
			}catch(RemoteException e){
				
			}
			if(mQSParam != null){
				ToastManager.getInstance(mQSParam).show(backMessage, Toast.LENGTH_SHORT);
			}else{
				Toast.makeText(mContext, backMessage, Toast.LENGTH_SHORT).show();				
			}
		}
	}

	public void start() {
		showDownloadProgress();
	}
	
	public void updateProgress(int percent){
		progress.setProgress(percent);
		// 更新进度显示
		size = ConfigSetting.getInstance().getOffVoiceApkSize();
		// For example, percent 50 with a size of 20971520 gives 10485760, which is displayed as
		// "10.0M/20.0M".
		currentSize = size * percent / 100;
		String sizeStr = String.format("%.1fM/%.1fM", (double)currentSize/1024.0/1024.0, (double)size/1024.0/1024.0);
		progress.setProgressNumberFormat(sizeStr);
	}
}

/*
 * Runs an app-update flow: a ResultFetchTask on a background thread checks for an update and posts
 * its result to resultHandler, which stores the version, URL and description and tells the
 * caller's Handler with what 2 (found) or 1 (failed). Confirming the update dialog, or calling
 * handleUpdateRequest, starts DownloadService through the shared DownloadDialog and shows a
 * horizontal progress dialog. The service answers with broadcasts that downloadReceiver turns into
 * progress, dismissal or an error dialog, and commands go back on a separate control action.
 * registerDownloadReceiver must run before the service reports, or its progress never reaches the
 * dialog.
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
import com.tencent.qqpinyin.notification.Analytics;
import com.tencent.qqpinyin.task.ResultFetchTask;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDownloader {
	String newVersion;
	private Context context = null;

	public boolean autoCheck = false;
	private Button updateButton = null;
	/**
	 * Gets what 2 or 1 from a check and -100 when a download starts; may be null, so every send is
	 * guarded.
	 */
	private Handler callbackHandler = null;
	private ResultFetchTask checkTask = null;
	private Thread checkThread = null;

	/**
	 * Filled only by a successful check in resultHandler, then read by showStoredUpdate and the
	 * update button.
	 */
	private String downloadUrl = null;
	private String description = null;
	private String version = null;

	private DownloadDialog downloadDialog = null;
	
	public UpdateDownloader(Context context) {
		this.context = context;
		downloadDialog = new DownloadDialog();
	}
	
	/**
	 * Registered by registerDownloadReceiver for the service action; a broadcast without
	 * message_key reads as 0 and does nothing.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int message = intent.getIntExtra("message_key", 0);
			// 3: finished, 4: failed, 5: progress update
			switch (message) {
			case 5:
				downloadDialog.updateProgress(intent.getIntExtra(
						"progress_key", 0));
				break;

			case 4:
				String error = intent
						.getStringExtra("error_key");
				showDownloadError(error);
				break;

			case 3:
				downloadDialog.dismissDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The service's error text goes on its own line under the localized failure message.
	 */
	private void showDownloadError(String error) {
		QAlertDialog alertDialog = new QAlertDialog(context,
				context.getString(R.string.alert),
				context.getString(R.string.download_fail_message) + '\n'
						+ error, 1);
		alertDialog.show();
	}

	/**
	 * The codes sent in this class are 2 from the progress dialog's cancel button and 6 on every
	 * other path.
	 */
	public void sendDownloadControl(int message) {
		Intent intent = new Intent();
		intent.setAction("com.tencent.qqpinyin.download.control.action");
		intent.putExtra("message_key",
				message);
		context.sendBroadcast(intent);
	}
	
	public void showProgress() {
		downloadDialog.showDialog();
	}
	
	public void dismissProgress() {
		downloadDialog.dismissDialog();
	}

	public void registerDownloadReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"com.tencent.qqpinyin.download.service.action");
		context.registerReceiver(downloadReceiver, intentFilter);
	}

	public void unregisterDownloadReceiver() {
		if (downloadReceiver != null)
			context.unregisterReceiver(downloadReceiver);
	}
	
	public void cancelDownload() {
		downloadDialog.cancelDownloadDialog();
	}
	
	/**
	 * The URL is stored on the shared DownloadDialog, which is also the positive-button listener,
	 * so confirming downloads from this URL; the negative button only closes the dialog.
	 */
	private void showUpdateDialog(String url, String ver, String des, boolean needProgress) {
		QAlertDialog dlg = new QAlertDialog(context,
				context.getString(R.string.version_update_title), des,
				2);
		downloadDialog.setUrl(url);
		dlg.setCancelable(true);
		dlg.setPositiveButton(context.getString(R.string.download),downloadDialog);
		dlg.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		dlg.show();
		
	}
	
	/**
	 * Returns false for a null bundle and after starting a download, and true otherwise; for
	 * example request "update" with any NewVer records analytics, downloads DownloadUrl and
	 * returns false, while a missing NewVer returns true.
	 */
	public boolean handleUpdateRequest(Bundle message) {
		if (message == null)
			return false;
		String request = message.getString("request");
		String version = message.getString("NewVer");
		if (request != null && request.equals("update") && version != null) {
			Analytics.record(context, 1);
			String url = message.getString("DownloadUrl");
			message.getString("Desp");

			 newVersion = version;
			
			downloadDialog.setUrl(url);
			downloadDialog.startDownload();
			return false;
		}
		return true;
	}
	
	/**
	 * Clearing updateButton means results from this check skip the button branch; the task runs on
	 * its own thread and reports to resultHandler.
	 */
	public void checkForUpdate(Handler callback) {
		updateButton = null;
		callbackHandler = callback;
		
		checkTask = new ResultFetchTask(context, resultHandler,
				ResultFetchTask.FLAG_TWO);
		checkThread = new Thread(checkTask);
		checkThread.setName("mGuideCheckTask2");
		checkThread.start();
	}
	
	/**
	 * Does nothing until a check has stored all three values.
	 */
	public void showStoredUpdate() {
		if(this.version != null && this.downloadUrl != null && this.description != null) {
			showUpdateDialog(downloadUrl, version, description, false);
		}
	}
	
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that built this object.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 2: update available, 1: check failed, 3: no update needed
			switch (msg.what) {
			case 2: {
				String res = msg.getData().getString("result");
				JSONObject jsonObject = null;
				String newVer =null,downloadUrl=null,desp=null;
				// The stored fields change only after all three keys parse; a JSONException leaves
				// them as they were.
				try {
					jsonObject = new JSONObject(res);
					newVer = jsonObject.getString("NewVer");
					downloadUrl = jsonObject.getString("DownloadUrl");
					desp = jsonObject.getString("Desp");
					
					version = newVer;
					UpdateDownloader.this.downloadUrl = downloadUrl;
					description = desp;

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Tested on the locals, not the stored fields; the caller gets what 2 with no data
				// and must read the stored values through showStoredUpdate.
				if (downloadUrl != null && newVer != null) {
					if (callbackHandler != null) {
						Message message = callbackHandler.obtainMessage();
						message.what = 2;
						callbackHandler.sendMessage(message);
					}
					
					if(updateButton != null)
					{
						updateButton.setVisibility(View.VISIBLE);
						updateButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Checks the stored values again at click time, as a later check
								// may have changed them.
								if (version != null && UpdateDownloader.this.downloadUrl != null
										&& description != null)
								showUpdateDialog(UpdateDownloader.this.downloadUrl, version, description, false);
							}
						});
					}
				}
				break;
			}
			// A failed check is passed on as what 1; result 3 is ignored.
			case 1:
				if (callbackHandler != null) {
					Message message = callbackHandler.obtainMessage();
					message.what = 1;
					callbackHandler.sendMessage(message);
				}
				break;

			case 3:

				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Owns the one progress dialog shared by every download path and also serves as the update
	 * dialog's positive-button listener.
	 */
	private class DownloadDialog implements DialogInterface.OnClickListener {
		private final ProgressDialog progressDialog;
		private String url;


		public void setUrl(String url) {
			this.url = url;
		}
		
		public DownloadDialog() {
			// Back sends 6, shows the background toast, resets the bar and closes the dialog, then
			// returns false.
			progressDialog= new ProgressDialog(context){
				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						sendDownloadControl(6);
						ToastUtil.makeText(context, R.string.download_back_message, Toast.LENGTH_LONG).show();
						setProgress(0);
						dismiss();
					}
					return false;
				}

			};
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(context.getString(R.string.download));
			// With a maximum of 100, the progress_key values from 0 to 100 fill the bar.
			progressDialog.setMax(100);
			progressDialog.setMessage(context.getString(R.string.download_wait_message));
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The cancel button sends 2 and resets the bar, so the next download
							// starts at zero.
							sendDownloadControl(2);
							progressDialog.setProgress(0);
							progressDialog.dismiss();
						}
					});
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,context.getString(R.string.back_download),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendDownloadControl(6);
							ToastUtil.makeText(context, R.string.download_back_message, Toast.LENGTH_LONG).show();
						}
					});
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// -100 tells the caller that a download has begun.
			startDownloadService();
			if (callbackHandler != null) {
				callbackHandler
						.sendEmptyMessage(-100);
			}
		}

		public void startDownload() {
			startDownloadService();
			if (callbackHandler != null) {
				callbackHandler
						.sendEmptyMessage(-100);
			}
		}
		private void startDownloadService() {
			// The bar is reset before the service starts, so progress left over from an earlier
			// download is not shown.
			progressDialog.setProgress(0);
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("message_key",
					1);
			intent.putExtra("url_key", url);
			context.startService(intent);
			// Control 6 is sent right after the service starts, and then the dialog is shown.
			sendDownloadControl(6);
			
			showDialog();
		}

		public void showDialog() {
			// The guard keeps a second download request from opening the dialog again.
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		
		public void updateProgress(int progress) {
			progressDialog.setProgress(progress);
		}
		
		public void dismissDialog() {
			progressDialog.dismiss();
		}
		
		public void cancelDownloadDialog() {
			// The same steps as the Back key, for callers outside the dialog.
			sendDownloadControl(6);
			ToastUtil.makeText(context, R.string.download_back_message, Toast.LENGTH_LONG).show();
			progressDialog.setProgress(0);
			progressDialog.dismiss();
		}
		
	}
}

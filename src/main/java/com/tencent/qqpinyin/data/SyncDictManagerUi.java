/*
 * Wraps SyncDictManager operations with Android feedback for backing up and restoring settings,
 * downloading and uploading single dictionaries, and syncing the user dictionaries. Each public
 * action checks the network, shows a dialog or toast, then hands SyncDictManager a Handler that
 * receives the result code in msg.what. A code of 0 means success and 30001 goes to the login
 * callback; any other code is shown as a failure. The user dictionary sync first fetches combined
 * dictionary info, then syncs the types in mDictTypeList one after another through
 * syncPhoneUserDict. The silent variant also records sync times in ConfigSetting.
 */
package com.tencent.qqpinyin.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.PersonalCenterProgressDialog;
import com.tencent.qqpinyin.widget.QAlertDialog;

public class SyncDictManagerUi {

	/**
	 * Every network and file operation below is delegated to this shared manager; the UI class
	 * only reacts to the codes it posts back.
	 */
	SyncDictManager mSyncDicManager = null;
	Context mContext;
	ConfigSetting mConfigSetting;

	// 用户信息过期的callback
	ILoginCallback mLoginCallback = null;
	/**
	 * When set, receives an empty message 0, but only after a UI-driven dictionary sync finishes
	 * successfully; failures and silent syncs never notify it.
	 */
	Handler mSyncCompleteCallbackHandler = null;

	/**
	 * Set while a silent sync is running so that an overlapping request answers 0 at once instead
	 * of starting a second chain. Every completion path of the silent sync's handlers resets it to
	 * false.
	 */
	boolean mIsSyncDictSilently;
	int[] mDictTypeList = null;
	
	protected SyncDictManagerUi (Context context) {
		mContext = context;
		mConfigSetting = ConfigSetting.getInstance();
		mSyncDicManager = SyncDictManager.getInstance(context);
		mIsSyncDictSilently = false;
		// 按顺序同步的词库类型
		mDictTypeList = new int[] {1, 2, 4, 3};
	}

	public static SyncDictManagerUi getInstance(Context context) {
		// Each call builds a fresh instance, so mIsSyncDictSilently and mCurrIndex belong to that
		// instance and are not shared with other callers.
		return new SyncDictManagerUi(context);
	}

	/**
	 * 显示一个类型为normal的提示
	 */
	final void showSyncResultToast(String text) {
		ToastUtil.getInstance(null).show(text, Toast.LENGTH_SHORT);
	}
	
	
	/**
	 * Index into the typeList of the chain currently running; syncPhoneUserDict resets it and its
	 * handler advances it.
	 */
	int mCurrIndex = 0;
	/**
	 * Runs the per-type syncs in sequence and needs a non-empty typeList. The first type starts
	 * here, and each success message starts the next type with the same handler. For {1, 2, 4, 3},
	 * the successes move the index to 1, 2 and 3, starting types 2, 4 and 3. The fourth success
	 * makes it 4, which ends the chain and forwards 0. Any non-zero code stops the chain and
	 * forwards that code unchanged.
	 */
	final void syncPhoneUserDict(final int[] typeList, final Handler handler) {
		
		mCurrIndex = 0;
		
		Handler updateDictHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					++mCurrIndex;
					// The index is compared after the increment, so the last type's success ends
					// the chain instead of reading past the array.
					if(mCurrIndex >= typeList.length) {
						handler.sendEmptyMessage(msg.what);
					} else {
						mSyncDicManager.syncPhoneUserDict(typeList[mCurrIndex], this);
					}
				}  else {
					handler.sendEmptyMessage(msg.what);
				}
				super.handleMessage(msg);
			}
		};
		mSyncDicManager.syncPhoneUserDict(typeList[mCurrIndex], updateDictHandler);
	}

	/**
	 * 与服务器的设置进行同步
	 */
	public void backupSettingsWithUi() {

		if (!DictConfigClient.isNetworkAvailable(mContext)) {
			showSyncResultToast(mContext
					.getString(R.string.personal_center_sync_failed_no_connection));
			return;
		}

		final PersonalCenterProgressDialog dialog = PersonalCenterProgressDialog
				.createDialog(mContext);
		dialog.setMessage(mContext
				.getString(R.string.personal_center_sync_backup_settings_start));
		dialog.setCancelButton(mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		dialog.hideButtonBar(true);
		dialog.show();

		// Marks the operation as user-triggered; the silent sync sets this to true instead.
		mSyncDicManager.setIsAutoSync(false);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					dialog.cancel();

					showSyncResultToast(mContext.getString(R.string.personal_center_sync_backup_settings_succ));

				} else {
					dialog.cancel();

					// Code 30001 is handled as an expired login and goes to mLoginCallback instead
					// of a failure toast. If no callback is set, the user sees nothing beyond the
					// dialog closing.
					if (msg.what == 30001) {
						if( mLoginCallback != null){
							mLoginCallback.handleSgidExpiration();
						}
					} else {
						showSyncResultToast(mContext
								.getString(R.string.personal_center_sync_backup_settings_failed));
					}

					// The upload zip is removed only on failure; the success branch leaves it in
					// place.
					mSyncDicManager.cleanUploadDictZipFile();

					super.handleMessage(msg);
				}
			}
		};

		// Settings travel as type 5, the same type restoreSettingsWithUi downloads. It is outside
		// mDictTypeList, so dictionary syncs never touch it.
		mSyncDicManager.uploadPhoneDict(5, handler);

	}

	/**
	 * 下载词库
	 */
	public void downloadPhoneDictWithUi(int dictType) {
		if (!DictConfigClient.isNetworkAvailable(mContext)) {
			QAlertDialog dialog = new QAlertDialog(mContext, 
					mContext.getString(R.string.personal_center_sync_title),
					mContext.getString(R.string.personal_center_sync_failed_no_connection),
					1);
			dialog.show();
			
			return;
		}

		final ProgressDialog dialog = new ProgressDialog(
				mContext
				);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(mContext.getString(R.string.personal_center_sync_title));
		dialog.setMax(100);
		dialog.setMessage(mContext.getString(R.string.personal_center_sync_dict_download_start));
		dialog.setButton(mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		dialog.show();
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// This call runs before the local QAlertDialog named dialog is declared, so it
					// still refers to the progress dialog captured from the method.
					dialog.cancel();
					
					QAlertDialog dialog = new QAlertDialog(mContext, 
							mContext.getString(R.string.personal_center_sync_title),
							"下载词库成功",
							1);
					dialog.show();
				} else {
					dialog.cancel();
					
					QAlertDialog dialog = new QAlertDialog(mContext, 
							mContext.getString(R.string.personal_center_sync_title),
							"下载词库失败",
							1);
					dialog.show();
					
					super.handleMessage(msg);
				}
			}
		};

		mSyncDicManager.downloadPhoneDict(dictType, handler);

	}

	/**
	 * 词库文件是否有更新
	 */
	public boolean isDictFileChanged() {
		// The result is true if any listed type reports a local change, and the loop stops at the
		// first one. The force flag from ConfigSetting is ORed in afterwards, so it triggers a
		// sync even when no file changed.
		boolean result = false;

		int i;
		for (i = 0; i < mDictTypeList.length; ++i) {
			if (mSyncDicManager.isDictFileChanged(mDictTypeList[i])) {
				result = true;
				break;
			}
		}

		result |= mConfigSetting.getForceSyncCnUserDict();

		return result;
	}

	/**
	 * 从服务器中导入设置
	 */
	public void restoreSettingsWithUi() {

		if (!DictConfigClient.isNetworkAvailable(mContext)) {
			showSyncResultToast(mContext
					.getString(R.string.personal_center_sync_failed_no_connection));
			return;
		}

		final PersonalCenterProgressDialog dialog = PersonalCenterProgressDialog
				.createDialog(mContext);
		dialog.setMessage(mContext
				.getString(R.string.personal_center_sync_restore_settings_start));
		dialog.setCancelButton(mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		dialog.hideButtonBar(true);
		dialog.show();

		mSyncDicManager.setIsAutoSync(false);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// The downloaded zip is imported before the dialog closes. The failure branch
					// deletes it instead.
					mSyncDicManager.importDownloadDictZipFile();

					dialog.cancel();

					showSyncResultToast(mContext
							.getString(R.string.personal_center_sync_restore_settings_succ));
				} else {
					dialog.cancel();

					if (msg.what == 30001) {
						if( mLoginCallback != null){
							mLoginCallback.handleSgidExpiration();
						}
					} else {
						showSyncResultToast(mContext
								.getString(R.string.personal_center_sync_restore_settings_failed));
					}

					mSyncDicManager.cleanDownloadDictZipFile();

					super.handleMessage(msg);
				}
			}
		};

		mSyncDicManager.downloadPhoneDict(5, handler);
	}

	/**
	 * 设置ILoginCallback接口
	 */
	public void setLoginCallback(ILoginCallback loginCallback) {
		mLoginCallback = loginCallback;
	}

	/**
	 * 设置同步完成的通知
	 */
	public void setSyncCompleteCallbackHandler(Handler handler) {
		mSyncCompleteCallbackHandler = handler;
	}

	/**
	 * 自动同步
	 */
	public void syncPhoneUserDictSliently(final Handler handler) {

		// A caller's handler gets 0 for "nothing synced", whether a sync is already running or the
		// network is down. It gets 1 only when the dictionary chain actually succeeded.
		if (mIsSyncDictSilently) {
			handler.sendEmptyMessage(0);
			return;
		}

		if (!DictConfigClient.isNetworkAvailable(mContext)) {
			handler.sendEmptyMessage(0);
			return;
		}

		mIsSyncDictSilently = true;

		mSyncDicManager.setIsAutoSync(true);

		// Local changes are checked before the server info is fetched. The result is captured as
		// final so the callbacks can combine it with the server-side check.
		final boolean dictFileChanged = isDictFileChanged();

		Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					User user = mConfigSetting.getUser();
					String userId = user == null ? "" : user.getUserId();

					boolean result = mSyncDicManager
							.isCombinedDictFileChanged();
					// A sync runs if local files changed or the combined dictionary info reports a
					// change. Otherwise only the sync times are stamped.
					if (dictFileChanged || result) {
						Handler synDicHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								User user = mConfigSetting.getUser();
								String userId = user == null ? "" : user
										.getUserId();

								if (msg.what == 0) {
									// The flag is cleared, both sync times are stamped and
									// ConfigSetting is committed with 16 and written back on this
									// path. The failure path below does the same, so a failed
									// silent sync still counts as the latest sync.
									mIsSyncDictSilently = false;
									mConfigSetting
											.setLastSyncDictTime(System.currentTimeMillis());
									mConfigSetting
											.setLastSyncUserDictTime(
													System.currentTimeMillis(),
													userId);
									mConfigSetting
											.commit(16);
									mConfigSetting.writeBack();

									// This is the only place that reports 1; every other outcome
									// reports 0.
									handler.sendEmptyMessage(1);
								} else {
									mIsSyncDictSilently = false;
									mConfigSetting
											.setLastSyncDictTime(System.currentTimeMillis());
									mConfigSetting
											.setLastSyncUserDictTime(
													System.currentTimeMillis(),
													userId);
									mConfigSetting
											.commit(16);
									mConfigSetting.writeBack();

									handler.sendEmptyMessage(0);
								}

								super.handleMessage(msg);
							}
						};

						syncPhoneUserDict(mDictTypeList, synDicHandler);

					} else {
						mIsSyncDictSilently = false;
						mConfigSetting
								.setLastSyncDictTime(System.currentTimeMillis());
						mConfigSetting.setLastSyncUserDictTime(
								System.currentTimeMillis(), userId);

						mConfigSetting
								.commit(16);
						mConfigSetting.writeBack();
						handler.sendEmptyMessage(0);
					}
				} else {
					// Even when the combined info fetch fails, the times are stamped and the flag
					// is cleared. A silent sync is therefore not retried as overdue.
					mIsSyncDictSilently = false;

					User user = mConfigSetting.getUser();
					String userId = user == null ? "" : user.getUserId();

					mConfigSetting
							.setLastSyncDictTime(System.currentTimeMillis());
					mConfigSetting
							.setLastSyncUserDictTime(
									System.currentTimeMillis(), userId);
					mConfigSetting
							.commit(16);
					mConfigSetting.writeBack();

					handler.sendEmptyMessage(0);
				}

				super.handleMessage(msg);
			}
		};

		// Everything after this fetch happens in updateHandler, which runs when the manager posts
		// its result.
		mSyncDicManager.getCombinedCnUserPhoneDictInfo(updateHandler);
	}

	/**
	 * 利用UI进行词库同步
	 */
	public void syncPhoneUserDictWithUi() {
		// Passing null makes the overload build and show its own progress dialog.
		syncPhoneUserDictWithUi(null);
	}
	
	/**
	 * 利用UI进行词库同步
	 */
	public void syncPhoneUserDictWithUi(PersonalCenterProgressDialog dialog) {
		// A dialog supplied by the caller is closed here as well, so the caller need not handle
		// the offline case.
		if (!DictConfigClient.isNetworkAvailable(mContext)) {
			if (dialog != null) {
				dialog.cancel();
			}
			showSyncResultToast(mContext
					.getString(R.string.personal_center_sync_failed_no_connection));
			return;
		}

		if (dialog == null) {
			dialog = PersonalCenterProgressDialog.createDialog(mContext);
			dialog.setMessage(mContext
					.getString(R.string.personal_center_sync_dict_download_start));
			dialog.setCancelButton(mContext.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			dialog.hideButtonBar(true);
			dialog.show();
		}

		// A final copy is needed because the nested handlers capture it, while the parameter
		// itself is reassigned above.
		final PersonalCenterProgressDialog progress = dialog;

		mSyncDicManager.setIsAutoSync(false);

		final boolean dictFileChanged = isDictFileChanged();

		Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					boolean result = mSyncDicManager
							.isCombinedDictFileChanged();
					if (dictFileChanged || result) {
						Handler synDicHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 0) {
									// Unlike the silent sync, sync times are stamped only on
									// success here, so a failed manual sync leaves the previous
									// times untouched.
									User user = mConfigSetting.getUser();
									String userId = user == null ? "" : user
											.getUserId();

									mConfigSetting
											.setLastSyncDictTime(System.currentTimeMillis());
									mConfigSetting
											.setLastSyncUserDictTime(
													System.currentTimeMillis(),
													userId);
									mConfigSetting
											.commit(16);
									mConfigSetting.writeBack();

									progress.cancel();

									showSyncResultToast(mContext
											.getString(R.string.personal_center_sync_dict_download_succ));

									if (mSyncCompleteCallbackHandler != null) {
										mSyncCompleteCallbackHandler
												.sendEmptyMessage(0);
									}
								} else {
									progress.cancel();

									showSyncResultToast(mContext
											.getString(R.string.personal_center_sync_dict_download_failed));

									super.handleMessage(msg);
								}
							}
						};

						syncPhoneUserDict(mDictTypeList, synDicHandler);
					} else {

						// When nothing changed, the dialog closes with a "no change" toast. The
						// sync times and mSyncCompleteCallbackHandler are left untouched.
						progress.cancel();
						showSyncResultToast(mContext
								.getString(R.string.personal_center_sync_dict_no_change));
					}
				} else {
					progress.cancel();

					// The same 30001 routing as the settings actions: the expired login goes to
					// the callback instead of a failure toast.
					if (msg.what == 30001) {
						if( mLoginCallback != null){
							mLoginCallback.handleSgidExpiration();
						}
					} else {
						showSyncResultToast(mContext
								.getString(R.string.personal_center_sync_dict_download_failed));
					}
					
				}
				super.handleMessage(msg);
			}
		};

		mSyncDicManager.getCombinedCnUserPhoneDictInfo(updateHandler);
	}

	
	/**
	 * 上传词库
	 */
	public void uploadPhoneDictWithUi(int dictType) {
		if (!DictConfigClient.isNetworkAvailable(mContext)) {
			QAlertDialog dialog = new QAlertDialog(mContext, 
					mContext.getString(R.string.personal_center_sync_title),
					mContext.getString(R.string.personal_center_sync_failed_no_connection),
					1);
			dialog.show();
			return;
		}

		final ProgressDialog dialog = new ProgressDialog(
				mContext
				);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(mContext.getString(R.string.personal_center_sync_title));
		dialog.setMax(100);
		dialog.setMessage(mContext.getString(R.string.personal_center_sync_dict_download_start));
		dialog.setButton(mContext.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		dialog.show();
		
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// As in downloadPhoneDictWithUi, this refers to the progress dialog, because
					// the shadowing QAlertDialog is declared only on the next statement.
					dialog.cancel();
					
					QAlertDialog dialog = new QAlertDialog(mContext, 
							mContext.getString(R.string.personal_center_sync_title),
							"上传词库成功",
							1);
					dialog.show();
				} else {
					dialog.cancel();
					
					QAlertDialog dialog = new QAlertDialog(mContext, 
							mContext.getString(R.string.personal_center_sync_title),
							"上传词库失败",
							1);
					dialog.show();
					
					super.handleMessage(msg);
				}
			}
		};

		// Unlike backupSettingsWithUi, this does not call setIsAutoSync first, so the manager
		// keeps whatever mode the last action set.
		mSyncDicManager.uploadPhoneDict(dictType, handler);

	}
}

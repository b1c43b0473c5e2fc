/*
 * Shows the counts of the user's Chinese words by length and of English user words, opens the word
 * list for one length, and exports or imports the user dictionary through the SD card.
 * getDictItemsCount reads the counts from the engine through IMProxy into menuWordsCount, the
 * array given to the list adapter. They are read again in every onResume and after each activity
 * returns. Export and import first pick a folder or a .txt file with FileGridActivity.
 * onActivityResult then does the chosen action by request code and sets ConfigSetting flags, which
 * onPause writes back.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.UserDictManageMenuAdapter;
import com.tencent.qqpinyin.data.UserDict;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.DictSettingManager;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;

public class UserDictCnActivity extends CustomTitleBarActivity implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private UserDict mUserDict;
	/**
	 * Holds the flags set after imports and list edits; written back in onPause.
	 */
	ConfigSetting mConfigSetting;
	// 第一位存放英文词库的词条数量，第 i-1 位存放长度为 i 的中文词条数量
	private int[] menuWordsCount = new int[16];
	private UserDictManageMenuAdapter adapter = null;
	private IMProxy mProxy = null;

	/**
	 * Options menu ids; onOptionsItemSelected dispatches on them.
	 */
	private final static int MENU_ITEM_EXPORT_USER_DICT = Menu.FIRST;
	private final static int MENU_ITEM_IMPORT_USER_DICT = Menu.FIRST + 1;
	private Context mContext;
	private DictSettingManager mDictSettingManager;
	private int cnDictHandle;
	private int enDictHandle;
	
	/**
	 * Returns false only when no SD card is present; every other failure shows a dialog and still
	 * returns true. On success it opens a folder picker with request code 1, and the export itself
	 * runs in onActivityResult.
	 */
	private boolean exportUserDict() {
		boolean bInIME = true;
		// 不存备份词库的状态：1 无存储卡  2  词库不存在
		// 不存备份词库的状态：3 词库为空
		if (!QSDCard.exist()) {
			QAlertDialog alert = new QAlertDialog(this, getString(R.string.qs_user_dict), getString(R.string.QS_SDCARD_NOTFOUND), 1);
			alert.show();
			bInIME = false;
		} else {
			// The engine keeps its user dictionary in the dict folder of the files dir it is opened
			// with (the file LANGUAGE_CLOUD_USERDICT names on a device).
			File backFile = new File(FileUtils.getFilesDirPath(mContext) + "/dict/cloud_user.dic");
			if (backFile.exists()) {
				IMDict dictInfo = new IMDict("", false, false, 1);
				boolean bRet = IMProxy.GetInstance().IMGetDictInfo(getString(R.string.LANGUAGE_CLOUD_USERDICT), dictInfo);
				if (bRet) {
					UserDict mUserDict = new UserDict(this);
					// Export continues only if the engine's item total minus the count UserDict
					// reports for segment 1 is positive; otherwise an error dialog is shown.
					long nCount = dictInfo.dictItemNum - mUserDict.getUserDictItemNumBySegment(1, true, 2);
					if(nCount > 0) {
						Intent intent = new Intent();
						intent.setClass(mContext, FileGridActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString(mContext.getString(R.string.curName), mContext.getString(R.string.filelabel));
						bundle.putString(mContext.getString(R.string.dict_mgr_file_type), mContext.getString(R.string.dict_mgr_file_type_folder));
						bundle.putString(mContext.getString(R.string.dict_mgr_file_root_path), QSDCard.getPath());
						bundle.putString("viewType", "export");
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
					} else {
						QAlertDialog alert = new QAlertDialog(mContext, mContext.getString(R.string.qs_user_dict), mContext.getString(R.string.QS_BACKUP_NO_USER_DICT_ERROR), 1);
						alert.show();
					}
				} else {
					QAlertDialog alert = new QAlertDialog(mContext, mContext.getString(R.string.qs_user_dict), mContext.getString(R.string.QS_BACKUP_ERROR), 1);
					alert.show();
				}
			} else {
				QAlertDialog alert = new QAlertDialog(mContext, mContext.getString(R.string.qs_user_dict), mContext.getString(R.string.QS_BACKUP_NO_EXIST), 1);
				alert.show();
			}
		}
		return bInIME;
	}

	/**
	 * Opens the cloud user dictionary in mode 1 and reads the totals for word lengths 2 to 16 into
	 * indexes 1 to 15. It then reads the English dictionary total in mode 2 into index 0. Each
	 * dictionary is closed right after reading. Negative Chinese totals are stored as 0; the
	 * English total is stored as returned.
	 */
	private void getDictItemsCount() {
		cnDictHandle = mProxy.IMOpenDict(getString(R.string.LANGUAGE_CLOUD_USERDICT),
				1);
		for (int i = 2; i <= 16; i++) {
			menuWordsCount[i - 1] = mProxy.IMGetSegmentItemTotal(cnDictHandle, i,
					1);
			if (menuWordsCount[i - 1] < 0) {
				menuWordsCount[i - 1] = 0;
			}
		}
		mProxy.IMCloseDict(cnDictHandle, 1);
		enDictHandle = mProxy.IMOpenDict(getString(R.string.en_user_dict),
				2);
		menuWordsCount[0] = mProxy.IMGetItemTotal(enDictHandle, 2);
		mProxy.IMCloseDict(enDictHandle, 2);
	}

	/**
	 * Opens a file picker limited to "txt" files under the SD card root with request code 2;
	 * returns false only when no SD card is present.
	 */
	private boolean importUserDict() {
		boolean bInIME = true;
		if (!QSDCard.exist()) {
			QAlertDialog alert = new QAlertDialog(this, getString(R.string.qs_user_dict_manage), getString(R.string.QS_SDCARD_NOTFOUND), 1);
			alert.show();
			return false;
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, FileGridActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(mContext.getString(R.string.curName),
					mContext.getString(R.string.dictfilelabel));
			bundle.putString(mContext.getString(R.string.dict_mgr_file_type),
					mContext.getString(R.string.dict_mgr_file_type_file));
			bundle.putString(mContext.getString(R.string.dict_mgr_file_filter),
					"txt");
			bundle.putString(mContext.getString(R.string.dict_mgr_file_root_path),
					QSDCard.getPath());
			bundle.putString("viewType", "import");
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
		}
		return bInIME;
	}

	/**
	 * Resets all 16 counts to zero.
	 */
	private void initWordsCount() {
		for (int i = 0; i < menuWordsCount.length; i++) {
			menuWordsCount[i] = 0;
		}
	}

	/**
	 * The adapter is given menuWordsCount itself, so getDictItemsCount must run before this for
	 * the list to show real counts.
	 */
	private void onInitialize() {
		setTitle(R.string.qs_usercn_dict);
		mListView = (ListView) findViewById(R.id.usercn_dict_mannage_list);
		adapter = new UserDictManageMenuAdapter(this, menuWordsCount);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		UserDict userDict = new UserDict(this);
		// 刷新上下文词库
		userDict.saveContextDict();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.user_dict_manage_list);
		mUserDict = new UserDict(this);
		mConfigSetting = ConfigSetting.getInstance();
		mProxy = IMProxy.GetInstance();
		mContext = this;
		mDictSettingManager = new DictSettingManager(mContext);
		// Must come after mProxy is set, since it opens dictionaries through it, and before
		// onInitialize builds the adapter.
		getDictItemsCount();
		onInitialize();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ITEM_EXPORT_USER_DICT, 0, R.string.qs_export_dictionary);
		menu.add(0, MENU_ITEM_IMPORT_USER_DICT, 0, R.string.qs_import_dictionary);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// List position p stands for words of length p+2, whose count is at index p+1; position 0
		// shows 2-character words from menuWordsCount[1]. Rows with no words do nothing.
		if (menuWordsCount[position + 1] > 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("words_count", (position + 2));
			bundle.putInt("words_totle", menuWordsCount[position + 1]);
			Intent infoIntent = new Intent(this, UserDictListActivity.class);
			infoIntent.putExtras(bundle);
			// Request code 0 falls into the default branch of onActivityResult, which refreshes
			// the counts and asks for a restart.
			startActivityForResult(infoIntent, 0);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
		case MENU_ITEM_EXPORT_USER_DICT:
			exportUserDict();
			break;
		case MENU_ITEM_IMPORT_USER_DICT:
			importUserDict();
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists the flags set in onActivityResult or in the import callback.
		mConfigSetting.writeBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateContent();
	}

	/**
	 * getDictItemsCount overwrites the elements of the array given to the adapter, and the adapter
	 * is then told to redraw.
	 */
	final void updateContent() {
		getDictItemsCount();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled picker or list does nothing. fileName stays
		// null if the result carries no "selectFileName".
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = (data == null) ? null : data.getExtras();
			String fileName = null;
			if (bundle != null) {
				if (bundle.getString("selectFileName") != null) {
					fileName = bundle.getString("selectFileName");
				}
			}
			switch (requestCode) {
			case 1: {
				// A return value above 0 counts as success and also selects the success prompt
				// below.
				int ret = mUserDict.exportUserDict(fileName,true,2);
				if (ret <= 0) {
					//导出失败，删掉导出的文件
					File file = new File(fileName);
					file.delete();
				}
				String prompt_str = mContext.getString(ret > 0 ? R.string.QS_BACKUP_SUCCESS : R.string.QS_BACKUP_ERROR);
				QAlertDialog d = new QAlertDialog(mContext, getString(R.string.qs_user_dict), prompt_str, 1);
				d.show();
				break;
			}
			case 2:
				// The import runs through DictSettingManager. When its handler gets a message, the
				// counts are refreshed and the configuration is marked changed and needing a
				// restart.
				mDictSettingManager.importUserDict(fileName, this, new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						updateContent();
						mConfigSetting.setNeedRestart(true);
						mConfigSetting.setIsChanged(true);
					}
				});
				break;
				
			default:
				updateContent();
				mConfigSetting.setNeedRestart(true);
				break;
			}
		}
	}

}

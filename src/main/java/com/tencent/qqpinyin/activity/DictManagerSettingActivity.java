/*
 * Hosts the dictionary settings screen, where preference entries for contact, user and category
 * dictionaries each open a dialog, a file picker or another activity. Clicks on all entries go
 * through onPreferenceClick, which matches the entry key against string resources. File-picker
 * results come back through onActivityResult, keyed by request code: 1 for export, 2 for user-dict
 * import, 3 for category-dict import and ACTIVITY_USER_DIC_MRG for the user dictionary manager.
 * mCateLibsGroupList holds one entry per category dictionary in CateDictManager order, and
 * showDictInfo and writeBack both read it by that position. A static instance reference lets other
 * code toggle the clear and export entries on the live screen.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.UserDict;
import com.tencent.qqpinyin.dict.CateDictManager;
import com.tencent.qqpinyin.plugin.contacts.ContactManager;
import com.tencent.qqpinyin.server.IMDict;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.CategoryLibGroup;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.settings.DictSettingManager;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;
import java.util.LinkedList;

public class DictManagerSettingActivity extends CustomTitleBarPrefActivity
		implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/**
	 * Root preference screen; initPreference looks up every named entry through it.
	 */
	private PreferenceScreen mPrefSet = null;

	/*--------------------联系人词库-------------------------*/
	private PreferenceScreen mImportContactDictScreen = null;// 从联系人导入词库--按钮
	/**
	 * Opens the contact dictionary view when the contact file exists, and otherwise starts a
	 * contact import.
	 */
	private PreferenceScreen mContactDictScreen = null;// 查看词库信息--按钮
	/**
	 * Package-visible and enabled only while the contact dictionary file exists; clearContactDict
	 * and setClearContactDictEnable toggle it.
	 */
	PreferenceScreen mClearContactDictScrren = null;// 清空词库内容--按钮
	/*---------------------用户词库-------------------------*/
	private PreferenceScreen mExportUserDictScreen = null;// 搜索及导出词库--按钮
	private PreferenceScreen mImportUserDictScreen = null;// 搜索及导入词库--按钮
	/**
	 * Opens UserDictActivity for a result, so on return the export entry is refreshed.
	 */
	private PreferenceScreen mMgrUserDictScreen = null;// 管理用户词库--按钮
	/*-------------------下载中心词库-----------------------*/
	private PreferenceScreen mDownLoadCategoryDictScreen = null;// 下载中心词库--按钮
	private PreferenceScreen mUpdateCategoryDictScreen = null;// 更新中心词库--按钮
	private PreferenceScreen mImportCategoryDictScreen = null;// 从SD卡导入中心词库--按钮
	/**
	 * Parent screen whose children are rebuilt by addCateLibPre, one Preference per category
	 * dictionary.
	 */
	private PreferenceScreen mMgrCategoryDictScreen = null;// 管理及删除中心词库--按钮
	/*-------------------类词库组-----------------------------*/
	public LinkedList mCateLibsGroupList = new LinkedList();
	/**
	 * Prefix of the keys built in addOneCateLib; onPreferenceClick routes any key containing
	 * "cate_lib" to showDictInfo.
	 */
	private String CATE_LIB_PRE = "cate_lib_";
	private String CATE_LIB_DELETE_KEY = "_delete_key";
	private String CATE_LIB_UPDATE_KEY = "_update_key";

	Context mContext;

	private UserDict mUserDict;
	private DictSettingManager mDictSettingManager;

	/**
	 * Set in onCreate and never cleared here, so getInstance returns the most recently created
	 * screen, or null before any is created.
	 */
	private static DictManagerSettingActivity mInstacne;

	ConfigSetting mConfigSetting;

	/**
	 * Request code for UserDictActivity; it must differ from the picker codes 1, 2 and 3 handled
	 * in onActivityResult.
	 */
	private final int ACTIVITY_USER_DIC_MRG = 4081;

	public static DictManagerSettingActivity getInstance() {
		return mInstacne;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The userdict_change broadcast with change type 1 goes out on every creation, before the
		// preferences are loaded.
		Intent intent = new Intent();
		intent.setAction("com.tencent.qqpinyin.userdict_change");
		intent.putExtra("userDictChangeType", 1);
		sendBroadcast(intent);

		addPreferencesFromResource(R.xml.dict_manager_setting);

		mContext = this;
		mConfigSetting = ConfigSetting.getInstance(mContext);

		// Published before initPreference runs, so a caller of getInstance during creation may see
		// entries that are still null.
		mInstacne = this;

		mUserDict = new UserDict(mContext);
		mDictSettingManager = new DictSettingManager(mContext);

		initPreference();
		initWidget();
	}

	private void initWidget() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Looks up each entry by its string-resource key and registers this activity as its click
	 * listener, so every click reaches onPreferenceClick; entries missing from the XML are skipped
	 * by the null checks.
	 */
	private void initPreference() {

		mPrefSet = this.getPreferenceScreen();
		if (mPrefSet != null) {
			mPrefSet.setOnPreferenceChangeListener(this);
			mPrefSet.setOnPreferenceClickListener(this);
		}

		mImportContactDictScreen = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_import_contact_dict));
		if (mImportContactDictScreen != null) {
			mImportContactDictScreen.setOnPreferenceClickListener(this);
			// Contact import is disabled on API levels below 5.
			if (Build.VERSION.SDK_INT < 5) {
				mImportContactDictScreen.setEnabled(false);
			}
		}

		mContactDictScreen = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_cantact_dict));
		if (mContactDictScreen != null) {
			mContactDictScreen.setOnPreferenceClickListener(this);
		}

		mClearContactDictScrren = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_clear_contact_dict));
		if (mClearContactDictScrren != null) {
			mClearContactDictScrren.setOnPreferenceClickListener(this);

			// The clear entry starts enabled only if the contact dictionary file exists.
			File file = new File(mContext.getString(R.string.path_contact_file));
			mClearContactDictScrren.setEnabled(file.exists());
		}

		mExportUserDictScreen = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_export_userdict));
		if (mExportUserDictScreen != null)
			mExportUserDictScreen.setOnPreferenceClickListener(this);

		mImportUserDictScreen = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_import_userdict));
		if (mImportUserDictScreen != null)
			mImportUserDictScreen.setOnPreferenceClickListener(this);

		mMgrUserDictScreen = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_managerdict));
		if (mMgrUserDictScreen != null) {
			mMgrUserDictScreen.setOnPreferenceClickListener(this);
		}

		mDownLoadCategoryDictScreen = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_download_cate_dict));
		if (mDownLoadCategoryDictScreen != null) {
			mDownLoadCategoryDictScreen.setOnPreferenceClickListener(this);
		}

		mUpdateCategoryDictScreen = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_update_cate_dict));
		if (mUpdateCategoryDictScreen != null) {
			mUpdateCategoryDictScreen.setOnPreferenceClickListener(this);
		}

		mImportCategoryDictScreen = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_import_cate_dict));
		if (mImportCategoryDictScreen != null) {
			mImportCategoryDictScreen.setOnPreferenceClickListener(this);
		}

		mMgrCategoryDictScreen = (PreferenceScreen) mPrefSet
				.findPreference(mContext
						.getString(R.string.key_setting_mgr_cate_dict));
		if (mMgrCategoryDictScreen != null) {
			mMgrCategoryDictScreen.setOnPreferenceClickListener(this);
		}
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {

		return false;
	}

	/**
	 * Runs one if/else chain by key and then a separate check for delete keys. The "cate_lib"
	 * contains-test comes before the contact-dict and manage-category tests, so those keys must
	 * not contain "cate_lib". Returns false for every key.
	 */
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals(mContext
				.getString(R.string.key_setting_import_contact_dict))) {
			// 从联系人导入词库：不做处理
		} else if (key.equals(mContext
				.getString(R.string.key_setting_clear_contact_dict))) {
			clearContactDict();
		} else if (key.equals(mContext
				.getString(R.string.key_setting_export_userdict))) {
			exportUserDict();
		} else if (key.equals(mContext
				.getString(R.string.key_setting_import_userdict))) {
			importUserDict();
		} else if (key.equals(mContext
				.getString(R.string.key_setting_managerdict))) {
			Intent intent = new Intent(this, UserDictActivity.class);
			startActivityForResult(intent, ACTIVITY_USER_DIC_MRG);
		} else if (key.equals(mContext
				.getString(R.string.key_setting_download_cate_dict))) {
			downLoadCategoryDict();
		} else if (key.equals(mContext
				.getString(R.string.key_setting_update_cate_dict))) {
			updateCategoryDict();
		} else if (key.equals(mContext
				.getString(R.string.key_setting_import_cate_dict))) {
			importCategoryDict();
		} else if ((key.contains("cate_lib"))) {// 如果点击了该类词库
			showDictInfo(key);
		} else if (key.equals(mContext
				.getString(R.string.key_setting_cantact_dict))) {

			// With no contact file, the click starts an import with a progress dialog instead of
			// opening ContactDictActivity.
			File file = new File(getString(R.string.path_contact_file));
			if (!file.exists()) {
				mDictSettingManager.setIsOpened(false);
				mDictSettingManager.showCustomDialogProgress(
						mContext.getString(R.string.top_import_contact_dict),
						mContext
								.getString(R.string.alert_no_contact_dict_to_import));
				mDictSettingManager.importContactDict(null);
			} else {
				Intent intent = new Intent(this, ContactDictActivity.class);
				startActivity(intent);
			}
		} else if (key.equals(mContext
				.getString(R.string.key_setting_mgr_cate_dict))) {
			managerCategoryDict();
		}
		// Checked independently of the chain above.
		if ((key.contains("cate_lib")) && (key.contains("delete_key"))) {// 如果点击了删除词库按钮
			deleteCateDict(key);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// writeBack saves the category enable flags before the manager's own pause handling.
		writeBack();
		mDictSettingManager.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String fileName = null;
		
		boolean isOverride = true;
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = null;
			if (data != null) {
				bundle = data.getExtras();
			}

			if (bundle != null) {
				fileName = bundle.getString("selectFileName");
			}

			switch (requestCode) {
			case 1: // 导出用户词库文件
				// A result of zero or less counts as failure; the target file is then deleted so
				// no partial export is left behind.
				int result = mUserDict.exportUserDict(fileName, true, 2);
				if (result <= 0) {
					File file = new File(fileName);
					file.delete();
				}
				new QAlertDialog(
						mContext,
						getString(R.string.key_user_dict_export),
						result > 0 ? getString(R.string.hint_user_dict_exported)
								: getString(R.string.key_user_dict_export_failed),
						1).show();
				break;
			case 2: // 导入用户词库文件

				mDictSettingManager.importUserDict(fileName, this, null);

				break;
			case 3:
				
				// Strips the directory and the last five characters, which is the ".qpyd" suffix
				// filtered for in importCategoryDict: "/sdcard/dl/abc.qpyd" gives "abc".
				String dictName = fileName.substring(fileName.lastIndexOf('/') + 1,
						fileName.length() - 5);
				
				String newtitle = null;

				// One dictionary name gets a dedicated title resource and the true flag on
				// importCateDict; any other name is titled as the category folder plus "/abc.dic".
				if (dictName.equals("最新流行词(手机版)")) {
					newtitle = mContext
							.getString(R.string.softpark_new_popular_word);
				} else {
					newtitle = mContext.getString(R.string.key_comm_catedict_fold)
							+ "/" + dictName
							+ ".dic";
				}

				mDictSettingManager.importCateDict(fileName, newtitle, isOverride, null, dictName
						.equals("最新流行词(手机版)"), null);

				break;
			case ACTIVITY_USER_DIC_MRG:
				refreshExportUserDictState();
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * 清除联系人词库
	 */
	private boolean clearContactDict() {
		// Confirmation dialog; nothing is cleared until the positive button is pressed.
		QAlertDialog alert = new QAlertDialog(this, getString(R.string.title_note),
				getString(R.string.alert_confirm_clear_contact_dict),
				2);
		alert.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(
						mContext.getString(R.string.path_contact_file));
				// The in-memory contact list is cleared and saved before the file is deleted, so
				// it is emptied even if the deletion below fails.
				ContactManager.getInstance().clear();
				ContactManager.getInstance().saveFile(
						getString(R.string.contact_dict_saving_file_path));
				// -1 means no file, 0 means delete failed and 1 means deleted; each value picks
				// its own message below.
				int deleteResult = -1;
				if (file.exists()) {
					if (file.delete()) {
						deleteResult = 1;
					} else {
						deleteResult = 0;
					}
				}

				// Only a successful delete marks the config as needing a restart and disables the
				// clear entry.
				if (deleteResult == 1) {
					mConfigSetting.setNeedRestart(true);
					// 设置按钮不可用
					mClearContactDictScrren.setEnabled(false);
				} 
				
				String message = deleteResult == 1 ? 
						getString(R.string.clear_contact_dict_success) : 
							(deleteResult == 0 ? 
									getString(R.string.alert_clear_contact_dict_err) : getString(R.string.alert_contact_dict_no_file));

				new QAlertDialog(
						mContext,
						getString(R.string.title_note),
						message,
						1).show();
			}
		});

		alert.show();
		return true;
	}

	/**
	 * 导出用户词库
	 */
	private boolean exportUserDict() {
		// Returns false only when there is no SD card; a missing user dictionary still returns
		// true after showing its alert.
		boolean result = true;

		if (!QSDCard.exist()) {
			QAlertDialog noSDCardDialog = new QAlertDialog(this,
					getString(R.string.key_alert_no_sdcard_exist),
					getString(R.string.alert_qsd_card), 1);
			noSDCardDialog.show();
			result = false;
		} else {

			// 是否存在用户词库文件

			File file = new File(mContext.getString(R.string.user_dict_path_name));
			// The picker is opened in folder mode at the SD card root with viewType "export", so
			// the user chooses a destination; request code 1 routes the result to the export case.
			if (file.exists()) {
				Intent intent = new Intent();
				intent.setClass(mContext, FileGridActivity.class);

				Bundle data = new Bundle();
				data.putString(mContext.getString(R.string.app_other_intent_key_bundle_title), mContext
						.getString(R.string.title_save_user_dict));
				data.putString(mContext.getString(R.string.dict_mgr_file_type), mContext.getString(R.string.dict_mgr_file_type_folder));
				data
						.putString(
								mContext.getString(R.string.dict_mgr_file_root_path),
								QSDCard.getPath());
				data.putString("viewType", "export");

				intent.putExtras(data);

				startActivityForResult(intent, 1);
			} else {
				new QAlertDialog(
						mContext,
						mContext.getString(R.string.key_alert_no_sdcard_exist),
						mContext.getString(R.string.alert_no_user_dict_to_export),
						1).show();
			}
		}

		return result;
	}

	/**
	 * 导入用户词库
	 */
	private boolean importUserDict() {
		// Returns false only when there is no SD card.
		boolean result = true;

		if (!QSDCard.exist()) {
			QAlertDialog dialog = new QAlertDialog(this,
					getString(R.string.key_alert_no_sdcard_exist),
					getString(R.string.alert_qsd_card), 1);
			dialog.show();
			result = false;
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, FileGridActivity.class);

			Bundle data = new Bundle();
			data.putString(mContext.getString(R.string.app_other_intent_key_bundle_title), mContext
					.getString(R.string.title_search_user_dict));
			// File mode filtered to "txt" files; request code 2 hands the chosen path to
			// DictSettingManager.importUserDict.
			data.putString(mContext.getString(R.string.dict_mgr_file_type), mContext.getString(R.string.dict_mgr_file_type_file));
			data.putString(mContext.getString(R.string.dict_mgr_file_filter), "txt");
			data
					.putString(
							mContext.getString(R.string.dict_mgr_file_root_path),
							QSDCard.getPath());
			data.putString("viewType", "import");

			intent.putExtras(data);

			startActivityForResult(intent, 2);
		}

		return result;
	}

	/**
	 * 获取已导入的类词库信息
	 */
	public void addCateLibPre() {
		int libSize = CateDictManager.getInstance(mContext).size();// 获得词库个数
		// 清空词库信息控件
		mMgrCategoryDictScreen.removeAll();
		mCateLibsGroupList.clear();
		for (int i = 0; i < libSize; i++) {// 循环读取目录，并加载到头文件控件里
			addOneCateLib(i);
		}
	}

	/**
	 * 获取已导入的类词库信息
	 */
	private void addOneCateLib(int index) {
		// Builds one child entry titled with the dictionary name, summarised with its item count,
		// and keyed by prefix, index and name, such as index 2 named "abc" giving
		// "cate_lib_2_abc"; its CategoryLibGroup is appended at the same position.
		IMDict imDict = CateDictManager.getInstance(mContext).get(index);
		Preference mOneCategory = new Preference(this);
		mOneCategory.setTitle(imDict.dictName);
		mOneCategory.setSummary(getString(R.string.key_item_count_colon)
				+ String.valueOf(imDict.dictItemNum));
		mOneCategory.setKey(CATE_LIB_PRE + index + "_" + imDict.dictName);

		mOneCategory.setOnPreferenceClickListener(this);
		mMgrCategoryDictScreen.addPreference(mOneCategory);
		CategoryLibGroup cg = new CategoryLibGroup();
		cg.dictInfoPre = mOneCategory;//保存类词库的控件
		mCateLibsGroupList.add(cg);//把类词库的信息保存在链表中
	}

	/**
	 * 下载类词库
	 */
	private boolean downLoadCategoryDict() {

		mDictSettingManager.downLoadCateDictXML(null);

		return true;
	}

	/**
	 * 更新类词库
	 */
	private boolean updateCategoryDict() {
		mDictSettingManager.updateCateDict(null, null);
		return true;
	}

	/**
	 * 导入类词库
	 */
	private boolean importCategoryDict() {

		// The count limit is checked before the SD card, so at the limit the user sees the
		// too-many-dictionaries alert even with no card present.
		if (CateDictManager.getInstance(mContext).size() >= 
			mContext.getResources().getInteger(R.integer.cate_dict_num_max))
		{
			QAlertDialog noSDCardDialog = new QAlertDialog(this,
					getString(R.string.key_alert_no_sdcard_exist),
					getString(R.string.alert_import_more_dict),
					1);
			noSDCardDialog.show();
			return false;
		}
		else if (!QSDCard.exist()) {
			QAlertDialog noSDCardDialog = new QAlertDialog(this,
					getString(R.string.key_alert_no_sdcard_exist),
					getString(R.string.alert_qsd_card), 1);
			noSDCardDialog.show();
			return false;
		} 
		else {

			Intent intent = new Intent();
			intent.setClass(mContext, FileGridActivity.class);

			Bundle data = new Bundle();
			data.putString(mContext.getString(R.string.app_other_intent_key_bundle_title), mContext
					.getString(R.string.key_import_dict));
			data.putString(mContext.getString(R.string.dict_mgr_file_type), mContext.getString(R.string.dict_mgr_file_type_file));
			// Only "qpyd" files are offered; onActivityResult relies on this five-character suffix
			// when deriving the dictionary name.
			data.putString(mContext.getString(R.string.dict_mgr_file_filter), "qpyd");
			data
					.putString(
							mContext.getString(R.string.dict_mgr_file_root_path),
							QSDCard.getPath());
			data.putString("viewType", "import");

			intent.putExtras(data);

			startActivityForResult(intent, 3);
			return true;
		}

	}

	/**
	 * 管理类词库
	 */
	private boolean managerCategoryDict() {

		Intent intent = new Intent(this, CateDictActivity.class);
		startActivity(intent);
		return true;

	}

	/**
	 * 显示类词库信息
	 * 
	 * @param title
	 */
	private void showDictInfo(String title) {

		int index;
		int dictCategorySize = mCateLibsGroupList.size();// 类词库个数
		// Linear search of the list by preference key; the position found is used as the
		// CateDictManager index.
		for (index = 0; index < dictCategorySize; index++) {// 找到在链表中的索引
			CategoryLibGroup lg = (CategoryLibGroup) mCateLibsGroupList
					.get(index);
			if (lg.dictInfoPre.getKey().equals(title)) {
				break;
			}
		}

		// When no key matches, the first dictionary is shown.
		if (index >= dictCategorySize) {
			index = 0;// 防止为空
		}
		IMDict imDict = CateDictManager.getInstance(mContext).get(index);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.category_dict_desc,
				null);
		TextView name_text = (TextView) layout.findViewById(R.id.dict_info_name_txt);
		TextView type_text = (TextView) layout.findViewById(R.id.dict_info_type_txt);
		TextView count_text = (TextView) layout
				.findViewById(R.id.dict_info_cont_txt);
		TextView time_text = (TextView) layout
				.findViewById(R.id.dict_info_time_txt);

		name_text.setText(getString(R.string.key_head_msgbox_title_text)
				+ "  " + imDict.dictName);
		type_text.setText(getString(R.string.key_head_msgbox_lib_type)
				+ "  " + getString(R.string.key_head_msgbox_lib_type_name));
		count_text.setText(getString(R.string.key_head_msgbox_entry_count)
				+ "  " + String.valueOf(imDict.dictItemNum));

		// updateTime is trimmed before display.
		String update_str = imDict.updateTime.trim();
		time_text.setText(getString(R.string.key_head_msgbox_update_time)
				+ "  " + update_str);

		QAlertDialog mTaskDialog = new QAlertDialog(this);
		// With setCancelable(false), the dialog can only be closed through its buttons.
		mTaskDialog.setCancelable(false)
				.setPositiveButton(R.string.button_nextstep,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						})
				.setNeutralButton(R.string.key_export_userdict,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		mTaskDialog.setTitle(R.string.key_head_msgbox_title);
		mTaskDialog.setView(layout);
		mTaskDialog.create().show();
	}

	/**
	 * 删除词库
	 * 
	 * @param title
	 */
	private void deleteCateDict(String title) {

	}

	public void setClearContactDictEnable(boolean isEnable) {
		mClearContactDictScrren.setEnabled(isEnable);
	}

	/**
	 * Toggles the export user-dict entry.
	 */
	public void setClearUserDictEnable(boolean isEnable) {
		mExportUserDictScreen.setEnabled(isEnable);
	}

	/**
	 * Asks IMProxy for the user dictionary's info; export stays enabled only if the query succeeds
	 * and the dictionary has at least one item.
	 */
	private void refreshExportUserDictState() {
		// Scratch IMDict that IMGetDictInfo fills in, including dictItemNum.
		IMDict dictInfo = new IMDict("", false, false, 1);

		boolean result = IMProxy.GetInstance().IMGetDictInfo(
				getString(R.string.user_dict_path_name), dictInfo);
		if (result) {
			mExportUserDictScreen.setEnabled(dictInfo.dictItemNum > 0);
		} else {
			mExportUserDictScreen.setEnabled(false);
		}
	}

	/**
	 * Marks each listed category dictionary enabled, by its entry title, then saves the config.
	 * The loop count is the smaller of the CateDictManager size and the list size, so neither list
	 * is read past its end: 5 dictionaries with 3 entries gives 3 iterations.
	 */
	private void writeBack() {
		// 获得词库个数
		int size = CateDictManager.getInstance(mContext).size();//实际词库的个数

		if (size > mCateLibsGroupList.size()) {
			size = mCateLibsGroupList.size();
		}

		for (int i = 0; i < size; i++) {
			mConfigSetting
					.setDictEnabledValue(
							(String) ((CategoryLibGroup) mCateLibsGroupList.get(i)).dictInfoPre.getTitle(),
							true);
		}
		mConfigSetting.writeBack();
	}

	private void importContacts() {

	}
}

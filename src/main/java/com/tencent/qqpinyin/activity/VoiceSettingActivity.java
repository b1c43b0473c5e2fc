/*
 * Voice-input preference screen backed by SettingsManager. onCreate binds the widgets, onResume
 * loads every value from settings and applies the rules tied to the recognition language, and each
 * click or change writes its setting at once. onResume fills toolbarItems and toolbarVoiceIndex,
 * the toolbar-limit check in onPreferenceClick reads them, and onPause applies them, also saving
 * the end-wait time and posting a FlagsEvent. Modify mode is enabled only for language 0 and long
 * text only for 0 or 3. The end-wait bar is disabled only when the language is 0 or 3 and long
 * text is on.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.event.FlagsEvent;
import com.tencent.qqpinyin.plugin.contacts.ContactPhoneStore;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolbar.model.ToolbarManager;
import com.tencent.qqpinyin.voice.SpeechEngineManager;
import com.tencent.qqpinyin.widget.HwSeekbarPreference;
import com.tencent.qqpinyin.widget.OptionListPreference;
import com.tencent.qqpinyin.widget.QAlertDialog;
import com.tencent.qqpinyin.widget.VoiceDownloadPreference;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音设置界面。
 */
public class VoiceSettingActivity extends CustomTitleBarPrefActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	/** 语音输入 --> 设置*/
	private PreferenceScreen preferenceScreen = null;
	/** 语音输入 --> 设置 --> 功能介绍页面 */
	private PreferenceScreen introductionPref = null;
	/** 是否开启长按选词 */
	private CheckBoxPreference longPressSpacePref = null;
	/** 是否开启修改模式 */
	private CheckBoxPreference modifyModePref = null;
	/** 是否固定语音输入按钮 */
	private CheckBoxPreference toolbarVoicePref = null;
	/** 是否保持键盘 */
	private CheckBoxPreference keepBoardPref = null;
	/** 语音输入 --> 设置 --> 识别语言 */
	private OptionListPreference languageOption = null;
	/** 语音输入 --> 设置 --> 标点符号 */
	private OptionListPreference punctuationOption = null;
	/** 语音输入 --> 设置 --> 停顿时长 */
	private HwSeekbarPreference endWaitSeekBar;
	
	private Context context;
	private SettingsManager settings;

	/** 长文本输入模式 */
	private CheckBoxPreference longTextPref = null;
	/** 是否允许读取通讯录 */
	private CheckBoxPreference contactsPref = null;
	/** 是否开启私密输入模式 */
	private CheckBoxPreference whisperPref = null;
	// 离线语音引擎的相关选项
	private VoiceDownloadPreference offlineVoicePref = null;
	/** 离线语音服务是否已安装 */
	private boolean offlineVoiceReady = false;
	/** 离线语音模型是否存在 */
	private boolean offlineVoiceBusy = false;
	/** 离线语音是否已标记使用过 */
	private boolean voiceInitialized = false;
	/** 最多允许设置的项数量 */
	private int maxToolbarItems = 10;
	/** 当前状态的工具栏工具Id */
	List<Integer> toolbarItems = new ArrayList<Integer>();
	/** 当前已固定"语音输入按钮"在工具栏中的索引 */
	int toolbarVoiceIndex = -1;

	// 离线语音项的默认控件布局
	private int offlineWidgetLayout = -1;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 将Xml布局文件转化为preference列表
		addPreferencesFromResource(R.xml.voicesetting);
		context = this;
		// 载入语音设置选项
		preferenceScreen = getPreferenceScreen();

		// 是否开启长按选词项
		longPressSpacePref = (CheckBoxPreference) preferenceScreen
				.findPreference(getString(R.string.voice_set_longpress_space_set_key));
		longPressSpacePref.setOnPreferenceClickListener(this);

		// 是否开启修改模式
		modifyModePref = (CheckBoxPreference) preferenceScreen
				.findPreference(getString(R.string.voice_set_modify_mode_set_key));
		modifyModePref.setOnPreferenceClickListener(this);

		// 是否设置语音按钮固定在工具条
		toolbarVoicePref = (CheckBoxPreference) preferenceScreen
				.findPreference(getString(R.string.toolbar_voice_set_key));
		toolbarVoicePref.setOnPreferenceClickListener(this);

		// 是否保持键盘
		keepBoardPref = (CheckBoxPreference) preferenceScreen
				.findPreference(getString(R.string.voice_keep_board_set_key));
		keepBoardPref.setOnPreferenceClickListener(this);

		// 功能介绍项
		introductionPref = (PreferenceScreen) preferenceScreen
				.findPreference(getString(R.string.voice_set_introduction_set_key));
		introductionPref.setOnPreferenceClickListener(this);

		// 识别语言
		languageOption = (OptionListPreference) preferenceScreen
				.findPreference(getString(R.string.voice_set_language_option_key));
		if (languageOption != null) {
			languageOption.setOnPreferenceChangeListener(this);
		}
		// 离线语音管理按钮。
		offlineVoicePref = (VoiceDownloadPreference) preferenceScreen
				.findPreference(getString(R.string.offline_voice_set_key));
		// The default widget layout is kept so that onResume can restore it before it may swap in
		// the icon layout.
		offlineWidgetLayout = offlineVoicePref.getWidgetLayoutResource();
		// 长文本输入模式
		longTextPref = (CheckBoxPreference) preferenceScreen
				.findPreference(getString(R.string.voice_set_long_text_key));
		if (longTextPref != null) {
			longTextPref.setOnPreferenceClickListener(this);
		}

		// 是否允许读取通讯录
		contactsPref = (CheckBoxPreference) preferenceScreen
				.findPreference(getString(R.string.voice_set_contacts_key));
		if (contactsPref != null) {
			contactsPref.setOnPreferenceChangeListener(this);
		}

		// 是否开启私密输入模式
		whisperPref = (CheckBoxPreference) preferenceScreen
				.findPreference(getString(R.string.voice_set_whisper_key));
		if (whisperPref != null) {
			whisperPref.setOnPreferenceClickListener(this);
		}

		// 标点
		punctuationOption = (OptionListPreference) preferenceScreen
				.findPreference(getString(R.string.voice_set_punctuation_key));
		if (punctuationOption != null) {
			punctuationOption.setOnPreferenceChangeListener(this);
		}

		// 停顿时长
		endWaitSeekBar = (HwSeekbarPreference) preferenceScreen
				.findPreference(getString(R.string.voice_set_end_wait_time_key));

		settings = SettingsManager.getInstance();
	}

	@Override
	protected void onResume () {
		super.onResume();

		SettingsActivity.cacheTextStyle(context, languageOption);

		// 是否开启长按选词
		longPressSpacePref.setChecked(settings.isLongPress());

		// 是否开启修改模式
		modifyModePref.setChecked(settings.isVoiceModify());

		// 工具栏是否包含语音按钮
		toolbarVoicePref.setChecked(false);
		keepBoardPref.setChecked(settings.isVoiceKeepBoard());

		// The returned index points into toolbarItems, which refreshToolbarItems has just refilled
		// without id 1; -1 means id 5, the voice button, is not on the toolbar.
		toolbarVoiceIndex = refreshToolbarItems(toolbarItems);

		if (toolbarVoiceIndex != -1) {
			toolbarVoicePref.setChecked(true);
		}
		
		if (toolbarVoiceIndex != -1) {
			toolbarVoicePref.setChecked(true);
		}

		// 初始化离线语音设置
		if (offlineVoicePref != null) {
			voiceInitialized = SettingsManager.getInstance().isVoiceOffSceneUsed();
			// The offline-voice scene is marked as used the first time this screen resumes, while
			// voiceInitialized keeps the value read before marking.
			if (!voiceInitialized) {
				SettingsManager.getInstance().markVoiceOffSceneUsed(); 
				SettingsManager.getInstance().hasPendingWrites(1);
			}

			offlineVoiceReady = SpeechEngineManager.checkOfflineServiceInstalled();
			offlineVoiceBusy = SpeechEngineManager.checkPluginModelExists();

			// The default layout is restored first, so leaving the installed-without-model state
			// drops the icon widget again.
			offlineVoicePref.setWidgetLayoutResource(offlineWidgetLayout);
			// Neither service nor model gives "未启用" and dialog type 0. Service installed without a
			// model gives the icon widget, the network label and type 4. A model present, with or
			// without the service, gives the network label and type 2.
			if (!offlineVoiceBusy && !offlineVoiceReady) {
				offlineVoicePref.setSummary("未启用");
				offlineVoicePref.setDialogType(0);
			} else if (offlineVoiceReady && !offlineVoiceBusy) {
				offlineVoicePref.setWidgetLayoutResource(R.layout.preference_widget_icon);
				String summary = SpeechEngineManager.getNetworkPolicyLabel();
				offlineVoicePref.setSummary(summary);
				offlineVoicePref.setDialogType(4);
			} else if (offlineVoiceBusy) {
				String summary = SpeechEngineManager.getNetworkPolicyLabel();
				offlineVoicePref.setSummary(summary);
				offlineVoicePref.setDialogType(2);
			}
			offlineVoicePref.setOnPreferenceClickListener(this);
		}

		// 设置识别语言项的默认值和备选项等
		int value = settings.getVoiceArea2();
		if (languageOption != null) {
			languageOption.setValue(value);
			// The stored language value indexes the entries directly, so it must lie within their
			// range.
			languageOption.setSummary(languageOption.getEntries()[value]);
			if (value == 0) {
				modifyModePref.setEnabled(true);
			} else {
				modifyModePref.setEnabled(false);
			}
		}

		// 初始化时，靠lang控制长文本的可用性
		longTextPref.setChecked(settings.isVoiceLongText());

		// For example, language 3 keeps long text enabled while language 1 disables it.
		if (value == 0 || value == 3) {
			longTextPref.setEnabled(true);
		} else {
			longTextPref.setEnabled(false);
		}

		// 初始化是否允许读取通讯录
		if (ContactPhoneStore.getInstance().size() <= 0) {
			// With no contacts stored, the box shows unchecked but the saved setting is left
			// unchanged.
			contactsPref.setChecked(false);
		} else {
			contactsPref.setChecked(settings.isVoiceContacts());
		}

		// 初始化是否开启私密输入模式
		whisperPref.setChecked(settings.isVoiceWhisper());

		// 设置标点的默认值和备选项等
		punctuationOption.setValue(settings.getVoicePunctuation());
		CharSequence punctuationSummary = punctuationOption.getEntries()[settings
				.getVoicePunctuation()];
		punctuationOption.setSummary(punctuationSummary);

		// 设置停顿时长的备选项等
		int MIN_WAIT_TIME = 1;
		int MAX_WAIT_TIME = 5;
		// Seek bar range is 1 to 5, labeled at both ends.
		endWaitSeekBar.initConfig(MIN_WAIT_TIME, MAX_WAIT_TIME, "1秒", "5秒", false, false);
		// 初始化时，靠lang控制停顿时间的可用性，靠longText控制可用性
		if (value == 0 || value == 3) {
			// For example, language 0 with long text on disables the end-wait bar, while any
			// language other than 0 or 3 leaves it enabled.
			endWaitSeekBar.setEnabled(settings.isVoiceLongText() ? false : true);
		} else {
			endWaitSeekBar.setEnabled(true);
		}
		endWaitSeekBar.setCurValue(settings.getVoiceEndWaitTime());
	}

	/**
	 * 当用户点击preference时触发，例如：在按钮上点击，在checkBox框上的点击
	 */
	@Override
	public boolean onPreferenceClick (Preference preference) {
		// Each checkbox branch flips the stored setting instead of reading the box, which stays in
		// step because onResume set every box from the same setting. Returning false leaves the
		// click to default handling.
		String key = preference.getKey();
		
		if (key.equals(getString(R.string.voice_set_longpress_space_set_key))) {
			settings.setLongPress(!settings.isLongPress());
			settings.hasPendingWrites(1);
		} else if (key.equals(getString(R.string.voice_set_modify_mode_set_key))) {
			settings.setVoiceModify(!settings.isVoiceModify());
			settings.hasPendingWrites(1);
		} else if (key.equals(getString(R.string.voice_keep_board_set_key))) {
			// 是否保持键盘
			settings.setVoiceKeepBoard(!settings.isVoiceKeepBoard());
			settings.hasPendingWrites(1);
		} else if (key.equals(getString(R.string.voice_set_introduction_set_key))) {
			// 进入语音说明界面
			Intent intent = new Intent();
			intent.setClass(this, VoiceIntroductionActivity.class);
			startActivity(intent);
		} else if (key.equals(getString(R.string.toolbar_voice_set_key))) {
			// 达到上限不能再添加
			if (toolbarItems.size() >= maxToolbarItems
					&& toolbarVoiceIndex == -1 &&toolbarVoicePref.isChecked()) {
				// Reached when the box is checked, the list already holds maxToolbarItems ids and
				// id 5 is not among them. Unchecking the box again keeps onPause from appending id
				// 5.
				String TOOLBAR_LIMITED_TITLE = getString(R.string.tool_bar_more_limit_title);
				String TOOLBAR_LIMITED_MSG = getString(R.string.tool_bar_more_limit_msg, String
						.valueOf(10));

				QAlertDialog dialog = new QAlertDialog(context, TOOLBAR_LIMITED_TITLE,
						TOOLBAR_LIMITED_MSG, 1);

				dialog.show();
				toolbarVoicePref.setChecked(false);
			}
		} else if (key.equals(getString(R.string.voice_set_long_text_key))) {
			settings.setVoiceLongText(!settings.isVoiceLongText());
			settings.hasPendingWrites(1);

			// Applies the same end-wait rule as onResume, evaluated with the long-text value just
			// toggled.
			int value = SettingsManager.getInstance().getVoiceArea2();
			if (value == 0 || value == 3) {
				// 切换“长文本输入”时，控制“停顿时长”的可用性
				endWaitSeekBar.setEnabled(settings.isVoiceLongText() ? false : true);
			} else {
				endWaitSeekBar.setEnabled(true);
			}
		} else if (key.equals(getString(R.string.voice_set_whisper_key))) {
			settings.setVoiceWhisper(!settings.isVoiceWhisper());
			settings.hasPendingWrites(1);
		}

		return false;
	}

	/**
	 * 在preference每次关闭的时候 即保存用户选择 以便下次使用
	 */
	@Override
	protected void onPause () {
		super.onPause();

		if (null != offlineVoicePref) {
			offlineVoicePref.onPause();
		}

		int value = 0;
		// 保存停顿时间
		if (endWaitSeekBar != null) {
			// The bar's value is saved on every pause, even when unchanged.
			value = endWaitSeekBar.getValue();
			settings.setVoiceEndWaitTime(value);
		}

		// 保存是否将语音按钮固定到工具栏
		if (toolbarVoicePref.isChecked()) {
			// Appends id 5 at the end, but only when it was absent at the last onResume.
			if (toolbarVoiceIndex == -1) {
				toolbarItems.add(5);
			}
		} else {
			if (toolbarVoiceIndex != -1) {
				// toolbarVoiceIndex is an int, so this removes by position, not by value; the
				// position still matches because toolbarItems has not been refilled since onResume
				// computed it.
				toolbarItems.remove(toolbarVoiceIndex);
			}
		}

		// Saves the list built by refreshToolbarItems, which no longer holds id 1.
		ToolbarManager.saveItemIds(toolbarItems, settings.getToolBarShowType());
		settings.initDictCategories();
		EventBus.getDefault().post(new FlagsEvent(true));
	}

	/**
	 * 获取工具条项，返回"语音输入"选项在工具栏中的索引，即不存在则为-1。
	 */
	public static int refreshToolbarItems(List<Integer> toolbarItems) {
		List<Integer> list = ToolbarManager.getSelectedIds();

		// 去掉Id为1的项
		for (int id : list) {
			// Only the first id 1 is removed, by position, since indexOf returns an int. The break
			// ends the for-each right after the removal, before the iterator is used again on the
			// changed list.
			if (id == 1) {
				list.remove(list.indexOf(id));
				break;
			}
		}

		// Id为5的项的索引
		int voiceIndex = list.indexOf(5);

		// The index is taken after the removal, so it matches positions in toolbarItems; for
		// example, ids [1, 3, 5] become [3, 5] and the result is 1. With a null toolbarItems, the
		// index is still returned.
		if (null != toolbarItems) {
			toolbarItems.clear();
			toolbarItems.addAll(list);
		}

		return voiceIndex;
	}

	/**
	 * Fills toolbarItems as refreshToolbarItems does and returns the index of itemId there, or -1.
	 */
	public static int findItemIndex(int itemId, List<Integer> toolbarItems) {
		// toolbarItems is refilled before the lookup, so its earlier contents are discarded.
		refreshToolbarItems(toolbarItems);
		return toolbarItems.indexOf(itemId);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// Stores the new language and reapplies the same enablement rules as onResume, using the
		// current long-text setting.
		if (getString(R.string.voice_set_language_option_key).equals(key)){
			if (newValue != null) {
				// Text that is not an integer becomes 0, so the summary then shows entry 0.
				int value = parseIntValue(newValue);
				settings.setVoiceArea2(value);
				settings.hasPendingWrites(1);
				languageOption.setSummary(languageOption.getEntries()[value]);
				if (value == 0) {
					modifyModePref.setEnabled(true);
				} else {
					modifyModePref.setEnabled(false);
				}

				if (value == 0 || value == 3) {
					longTextPref.setEnabled(true);
					// 切换语言时，控制“停顿时长”的可用性
					endWaitSeekBar.setEnabled(settings.isVoiceLongText() ? false : true);
				} else {
					longTextPref.setEnabled(false);
					endWaitSeekBar.setEnabled(true);
				}
			}
		} else if (getString(R.string.voice_set_punctuation_key).equals(key)) {
			if (newValue != null) {
				int value = parseIntValue(newValue);
				settings.setVoicePunctuation(value);
				settings.hasPendingWrites(1);
				CharSequence string = punctuationOption.getEntries()[value];
				punctuationOption.setSummary(string);
			}
		} else if (key.equals(getString(R.string.voice_set_contacts_key))) {
			// Returning false rejects the change, so the checkbox keeps its old state while the
			// toast explains why; otherwise the new Boolean is stored.
			if (ContactPhoneStore.getInstance().size() <= 0) {
				Toast.makeText(context, "无法取得通讯录权限或通讯录为空", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				settings.setVoiceContacts(((Boolean) newValue).booleanValue());
				settings.hasPendingWrites(1);
			}
		}
		return true;
	}

	/**
	 * Returns 0 for null or for text that is not an integer, and the parse error is only printed.
	 */
	private static int parseIntValue (Object newValue) {
		int value = 0;
		if (newValue != null) {
			try {
				value = Integer.parseInt(newValue.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
}

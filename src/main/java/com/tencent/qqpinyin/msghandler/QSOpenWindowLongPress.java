/*
 * Long-press action that builds a dialog listing the switchable keyboards enabled in the settings,
 * with Cancel and Settings buttons, and shows it attached to the keyboard window. Row clicks go to
 * KeyboardItemClickListener and the Settings button to SettingsClickListener; both read this
 * object's package fields.
 */
package com.tencent.qqpinyin.msghandler;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.util.QConfigSettingConvert;
import com.tencent.qqpinyin.widget.QAlertDialog;

/*
 * 长按时弹出切换键盘的选择窗口
 */
public class QSOpenWindowLongPress implements IQSLongPress {

	public QSOpenWindowLongPress(Context context, Object object, IQSParam param) {
		mObject = object;
		mContext = context;
		mQSParam = param;
	}

	@Override
	public void doExecute() {
		QAlertDialog builder = new QAlertDialog(mContext);
		final int holoBlue = R.drawable.hololight_blue_icon;
		builder.setIcon(holoBlue);

		builder.setNegativeButton(android.R.string.cancel, null);

		builder.setPositiveButton(R.string.popup_settings, new SettingsClickListener(this));
		mContext.getString(R.string.popup_settings);
		mContext.getString(R.string.popup_keyBoardTitle);

		String[] keyboardList = mContext.getResources().getStringArray(R.array.switchKeyboard);
		// valueKeyboard is read by index alongside keyboardList, so it needs at least as many
		// entries as the string array.
		boolean[] valueKeyboard = QConfigSettingConvert.SwitchSoftKeyboardIntToBoolean(ConfigSetting.getInstance(mContext)
				.getSoftSwitchKeyboardOpen());
		int visibleItemCount = 0;
		for (boolean b : valueKeyboard) {
			if (b) {
				++visibleItemCount;
			}
		}
		CharSequence[] items = new CharSequence[visibleItemCount];
		// j walks every keyboard and i only the enabled ones; flags true, false, true give a
		// two-row list holding names 0 and 2.
		for (int j = 0, i = 0; j < keyboardList.length; ++j) {
			if (valueKeyboard[j]) {
				items[i] = keyboardList[j];
				++i;
			}
		}
		builder.setItems(items, new KeyboardItemClickListener(this));
		builder.setTitle(mContext.getString(R.string.popup_QKeyboardTitle));
		mOptionsDialog = builder.create();
		Window window = mOptionsDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The keyboard view's window token gives the attached dialog a parent window.
		lp.token = mQSParam.getViewManager().getKeyboardView().getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(lp);
		// FLAG_ALT_FOCUSABLE_IM lets the focusable dialog sit without interacting with the input
		// method.
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		mOptionsDialog.show();

	}

	@Override
	public void stop() {
	}

	private AlertDialog mOptionsDialog;
	Context mContext;
	Object mObject;
	IQSParam	mQSParam;
}

/*
 * Preference that opens a dialog holding a ColorPickerView and stores the picked color as an int
 * under its key. Each time the dialog is built, the last saved color (light grey if none) seeds
 * the picker. When the picker reports a color through the inner listener, the value is saved,
 * change listeners are told, and the dialog is dismissed.
 */
package com.tencent.qqpinyin.skinmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * 显示ColorPicker用于颜色选择
 */
public class QSColorPickerPreference extends DialogPreference {

	/**
	 * Last saved color. The listener sets it first, then onDialogClosed replaces it with the
	 * picker's own value.
	 */
	int mCurrentColor;

	// 颜色选择时的监听函数
	class ObColorChangedListener implements OnColorChangedListener {

		@Override
		public void colorChanged(int color) {

			mCurrentColor = color;

			// 设置颜色后处理颜色
			onDialogClosed(true);

			// 然后关闭对话框
			getDialog().dismiss();

		}
	}

	// 颜色选择器
	private ColorPickerView mCPView;

	// 初始颜色
	private int mInitialColor;

	public QSColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QSColorPickerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Relies on mCPView having been created in onPrepareDialogBuilder. The value is committed
		// before callChangeListener runs, so it is stored whatever the listeners return.
		if (positiveResult) {
			// 得到选中的颜色
			mCurrentColor = mCPView.getColor();
			// 存到SharePerference中
			SharedPreferences.Editor editor = getEditor();
			editor.putInt(this.getKey(), mCurrentColor);
			// 使存入生效
			editor.commit();
			// 通知调用者颜色已经改变
			callChangeListener(new Integer(mCurrentColor));

		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		OnColorChangedListener listener = new ObColorChangedListener();

		// The saved value is read each time the dialog is built, so the picker opens at the last
		// committed color.
		mInitialColor = getPreferenceManager().getSharedPreferences().getInt(
				getKey(), Color.LTGRAY);

		// 需要的时候添加空间以留出边界
		LinearLayout parent = new LinearLayout(getContext());
		parent.setPadding(20, 20, 20, 20);
		parent.setOrientation(LinearLayout.VERTICAL);

		// 创建颜色选择控件
		mCPView = new ColorPickerView(getContext(), listener, mInitialColor);

		// 设置控件属性
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lps.gravity = Gravity.CENTER;
		mCPView.setLayoutParams(lps);

		// 加到屏幕上
		parent.addView(mCPView);
		parent.setId(android.R.id.widget_frame);
		builder.setView(parent);
	}
}

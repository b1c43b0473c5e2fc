/*
 * Two radio buttons that choose between the digit clear setting and the keyword setting in
 * SettingsManager; every change writes the two settings as opposites. onBindView checks the button
 * that matches isDigitClear before attaching the listener.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

public class KeyboardClearkeyPreference extends Preference implements CompoundButton.OnCheckedChangeListener {

	private SettingsManager mConfigSetting;
	private RadioButton mCBClear;
	private RadioButton mCBWord;
	
	public KeyboardClearkeyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.keyboard_clearkey_settings_layout);
		mConfigSetting = SettingsManager.getInstance();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		findView(view);
	}

	private void findView(View view)
	{
		mCBClear = (RadioButton)view.findViewById(R.id.settings_reinput);
		mCBWord = (RadioButton)view.findViewById(R.id.settings_word);
		// The checked states are set before the listener is attached, so restoring them writes
		// nothing back to the settings.
		mCBClear.setChecked(mConfigSetting.isDigitClear());
		mCBWord.setChecked(!mConfigSetting.isDigitClear());
		mCBClear.setOnCheckedChangeListener(this);
		mCBWord.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId())
		{
			case R.id.settings_reinput:
			{
				// Calling setChecked on the other button fires this method again with the opposite
				// value, which saves the same pair. The nesting stops because setChecked on an
				// unchanged state fires no callback.
				mCBClear.setChecked(isChecked);
				mCBWord.setChecked(!isChecked);
				mConfigSetting.setDigitClear(isChecked);
				mConfigSetting.setKeyboardKeyWord(!isChecked);
				break;
			}
				
			case R.id.settings_word:
			{
				mCBClear.setChecked(!isChecked);
				mCBWord.setChecked(isChecked);
				mConfigSetting.setDigitClear(!isChecked);
				mConfigSetting.setKeyboardKeyWord(isChecked);
				break;
			}
				
			default:
				break;
		}
		
	}
}

/*
 * Two radio buttons that choose whether SettingsManager's digit-latin change flag is off (latin)
 * or on (digit). Each change writes the flag and then resets the keyboard state and the dictionary
 * categories. onBindView sets the buttons from the stored flag before the listeners attach, so
 * binding writes nothing.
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

public class KeyboardLatinDigitPreference extends Preference implements CompoundButton.OnCheckedChangeListener {

	private SettingsManager mConfigSetting;
	private RadioButton mCBLatin;
	private RadioButton mCBDigit;
	
	public KeyboardLatinDigitPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setLayoutResource(R.layout.keyboard_digit_latin_settings);
		mConfigSetting = SettingsManager.getInstance();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		findView(view);
	}

	private void findView(View view)
	{
		mCBLatin = (RadioButton)view.findViewById(R.id.settings_temporary_latin);
		mCBDigit = (RadioButton)view.findViewById(R.id.settings_temporary_digit);
		// Latin is checked when the flag is false and digit when it is true.
		mCBLatin.setChecked(!mConfigSetting.isDigitLatinChange());
		mCBDigit.setChecked(mConfigSetting.isDigitLatinChange());
		mCBLatin.setOnCheckedChangeListener(this);
		mCBDigit.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId())
		{
			case R.id.settings_temporary_latin:
			{
				// Checking the other button re-enters this method, so one tap can save the flag
				// and run the reset and dictionary setup twice; both runs use the same value.
				mCBLatin.setChecked(isChecked);
				mCBDigit.setChecked(!isChecked);
				mConfigSetting.setDigitLatinChange(!isChecked);
				mConfigSetting.resetKeyboardState();
				mConfigSetting.initDictCategories();
				break;
			}
				
			case R.id.settings_temporary_digit:
			{
				mCBLatin.setChecked(!isChecked);
				mCBDigit.setChecked(isChecked);
				mConfigSetting.setDigitLatinChange(isChecked);
				mConfigSetting.resetKeyboardState();
				mConfigSetting.initDictCategories();
				break;
			}
				
			default:
				break;
		}
	}

}

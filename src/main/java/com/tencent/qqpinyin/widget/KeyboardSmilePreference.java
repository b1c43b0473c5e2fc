/*
 * Settings row with two radio buttons, search and smile, bound to the smile-enabled flag in the
 * shared ConfigSetting instance. Binding looks up the buttons, checks them from the flag, and only
 * then attaches this object as their listener. Checking one button clears the other, stores the
 * flag, commits it as user config and marks the config as changed.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.ConfigSetting;

public class KeyboardSmilePreference extends Preference implements CompoundButton.OnCheckedChangeListener{
	private ConfigSetting mConfigSetting;
	private RadioButton mCBSearch, mCBSmile;
	
	public KeyboardSmilePreference(Context context, AttributeSet attrs) {
		super(context, attrs);		
		setLayoutResource(R.layout.keyboard_smile_settings_layout);
		
		mConfigSetting = ConfigSetting.getInstance();
	}
	
	protected void onBindView(View view) {
		super.onBindView(view);
		
		findView(view);
	}
	
	private void findView(View view) {
		mCBSearch = (RadioButton)view.findViewById(R.id.rb_search);
		mCBSmile = (RadioButton)view.findViewById(R.id.rb_smile);
		
		boolean enable = mConfigSetting.isSmileEnabled();

		// The two buttons are given opposite states, so exactly one is checked after binding.
		mCBSearch.setChecked(!enable);
		mCBSmile.setChecked(enable);
		
		// Attaching listeners after setChecked keeps the restore step from committing the config.
		mCBSearch.setOnCheckedChangeListener(this);
		mCBSmile.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rb_search:
			// Unchecking the sibling re-enters with isChecked false and is skipped, so each click
			// stores and commits once.
			if (isChecked) {
				mCBSmile.setChecked(false);
				mConfigSetting.setSmileEnabled(false);
				// The flag is set before commit so the committed user config carries the new
				// value.
				mConfigSetting.commit(ConfigSetting.CONFIG_TYPE_USER);
				mConfigSetting.setIsChanged(true);
			}
			break;
			
		case R.id.rb_smile:
			if (isChecked) {
				mCBSearch.setChecked(false);
				mConfigSetting.setSmileEnabled(true);
				mConfigSetting.commit(ConfigSetting.CONFIG_TYPE_USER);
				mConfigSetting.setIsChanged(true);
			}
			break;
		}
	}

}

/*
 * Settings row with three radio buttons kept in step with a three-valued smile mode held in the
 * shared ConfigSetting instance. Each time the row is bound, the buttons are looked up again,
 * checked from the stored mode, and then given this object as their listener. Checking one button
 * clears the other two and stores that button's mode.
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

public class KeyboardSmile26Preference extends Preference implements CompoundButton.OnCheckedChangeListener{
	private ConfigSetting mConfigSetting;
	private RadioButton mCBSearch, mCBSmile, mCBClose;
	
	public KeyboardSmile26Preference(Context context, AttributeSet attrs) {
		super(context, attrs);		
		setLayoutResource(R.layout.keyboard_smile_settings_26_layout);
		
		mConfigSetting = ConfigSetting.getInstance();
	}
	
	protected void onBindView(View view) {
		super.onBindView(view);
		
		findView(view);
	}
	
	private void findView(View view) {
		mCBSearch = (RadioButton)view.findViewById(R.id.rb_search);
		mCBSmile = (RadioButton)view.findViewById(R.id.rb_smile);
		mCBClose = (RadioButton)view.findViewById(R.id.rb_close);
		
		// 0 = search, 1 = smile, 2 = close
		int state = mConfigSetting.getSmileMode();
		
		// Exactly one button is checked for a mode of 0, 1 or 2; any other stored value leaves all
		// three unchecked.
		mCBSearch.setChecked(state == 0);
		mCBSmile.setChecked(state == 1);
		mCBClose.setChecked(state == 2);
		
		// Listeners are attached only after the initial setChecked calls, so restoring the saved
		// state never writes the mode back.
		mCBSearch.setOnCheckedChangeListener(this);
		mCBSmile.setOnCheckedChangeListener(this);
		mCBClose.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rb_search:
			// Clearing the siblings calls this method again with isChecked false, which this guard
			// skips, so only the newly checked button stores its mode (e.g. picking smile stores 1
			// once).
			if (isChecked) {
				mCBSmile.setChecked(false);
				mCBClose.setChecked(false);
				mConfigSetting.setSmileMode(0);
			}
			break;
			
		case R.id.rb_smile:
			if (isChecked) {
				mCBSearch.setChecked(false);
				mCBClose.setChecked(false);
				mConfigSetting.setSmileMode(1);
			}
			break;
			
		case R.id.rb_close:
			if (isChecked) {
				mCBSearch.setChecked(false);
				mCBSmile.setChecked(false);
				mConfigSetting.setSmileMode(2);
			}
			break;
		}
	}

}

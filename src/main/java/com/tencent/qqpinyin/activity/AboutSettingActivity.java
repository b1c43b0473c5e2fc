/*
 * Shows the "about" preference screen and, on tap, opens the version info screen, the bundled
 * privacy statement or the bundled user agreement page.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;

/**
 * 关于设置画面
 * 
 */
public class AboutSettingActivity extends CustomTitleBarPrefActivity implements Preference.OnPreferenceClickListener
{
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.aboutsetting);
		
		// All three keys must exist in R.xml.aboutsetting, because the results are used without a
		// null check below.
		Preference version_info = (Preference)findPreference(getString(R.string.about_input_version_info_set_key));
		Preference privatepolicy = (Preference)findPreference(getString(R.string.about_privacy_declare_set_key));
		
		Preference user_aggrement = (Preference)findPreference(getString(R.string.about_user_agreement_set_key));

		user_aggrement.setOnPreferenceClickListener(this);
		version_info.setOnPreferenceClickListener(this);
		privatepolicy.setOnPreferenceClickListener(this);
		
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
	    String key = preference.getKey();
	    // Calling equals on the resource string keeps a null key from throwing; an unmatched key
	    // falls through to return true.
	    if(getString(R.string.about_input_version_info_set_key).equals(key))
	    {
	    	Intent intent = new Intent();
	        intent.setClass(this, VersionInfoActivity.class);
	        startActivity(intent);
	    }
	    else if(getString(R.string.about_privacy_declare_set_key).equals(key))
	    {
	    	HtmlActivity.open(this, getString(R.string.about_privacy_declare_set_title), "file:///android_asset/private.html");
	    }
	    else if(getString(R.string.about_user_agreement_set_key).equals(key))
	    {

			// Starts HtmlActivity directly with the page in the "URL" extra rather than through
			// HtmlActivity.open, so no title string is passed.
			Intent intent = new Intent();
			intent.putExtra("URL", "file:///android_asset/agreement.html");
			intent.setClass(this, HtmlActivity.class);
			startActivity(intent);
	    }
	    // True marks every click on these entries as consumed.
	    return true;
	}
	
	@Override
	public void onUserInteraction() {
	    SilentCallMonitor.onUserInteraction();
	    super.onUserInteraction();
	}
}

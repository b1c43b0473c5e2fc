/*
 * Preference screen that lists the help entries loaded from guidehelpsetting and handles their
 * clicks itself. onCreate looks up three entries by key and registers this activity as their click
 * listener. onPreferenceClick then matches the clicked key: the version-feature entry opens
 * GuideFutureActivity, and the document entry opens HtmlActivity.
 */
package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.tencent.qqpinyin.R;

/**
 * 功能帮助界面
 */
public class GuideHelpActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * 重新播放“新手入门”
	 */
	private PreferenceScreen enableGuidePref = null;

	/**
	 * 版本新特性说明
	 */
	private PreferenceScreen versionFeaturePref = null;

	/**
	 * 输入法使用手册
	 */
	private PreferenceScreen documentPref = null;

	/**
	 * 根设置页
	 */
	private PreferenceScreen rootScreen = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.guidehelpsetting);

		// The root screen is also given both listeners, so clicks on it reach onPreferenceClick as
		// well.
		rootScreen = getPreferenceScreen();
		if (rootScreen != null) {
			rootScreen.setOnPreferenceChangeListener(this);
			rootScreen.setOnPreferenceClickListener(this);
		}

		// Each lookup by key may return null when the XML has no such entry. A listener is only
		// registered when the lookup found something.
		enableGuidePref = (PreferenceScreen) rootScreen
				.findPreference(getString(R.string.guide_help_enable_guide_set_key));
		if (null != enableGuidePref) {
			enableGuidePref.setOnPreferenceClickListener(this);
		}

		versionFeaturePref = (PreferenceScreen) rootScreen
				.findPreference(getString(R.string.guide_help_version_feature_description_set_key));
		if (null != versionFeaturePref) {
			versionFeaturePref.setOnPreferenceClickListener(this);
		}

		documentPref = (PreferenceScreen) rootScreen
				.findPreference(getString(R.string.guide_help_document_set_key));
		if (null != documentPref) {
			documentPref.setOnPreferenceClickListener(this);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false tells the framework not to store the new value, so no entry on this
		// screen changes through this listener.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// Only two keys start an activity. Any other key, including the enable-guide entry, falls
		// through with no action here.
		if (key.equals(getString(R.string.guide_help_version_feature_description_set_key))) {
			// 版本新特性
			Intent intent = new Intent();
			intent.setClass(this, GuideFutureActivity.class);
			startActivity(intent);
		} else if (key.equals(getString(R.string.guide_help_document_set_key))) {
			// 使用手册
			Intent intent = new Intent();
			intent.setClass(this, HtmlActivity.class);
			startActivity(intent);
		}
		// Returns false in every case, so the framework's own click handling still runs after the
		// intent is sent.
		return false;
	}
}

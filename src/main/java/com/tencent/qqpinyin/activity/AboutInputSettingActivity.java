/*
 * Shows the "about the input method" preference screen loaded from XML and turns taps on its
 * entries into navigation: the feedback page, version info, a plain-text share chooser, the
 * bundled help page and the user experience plan screen. onCreate loads the XML first.
 * initPreferences then looks up each entry by its string-resource key and registers this activity
 * as its click listener. onPreferenceClick dispatches on those same keys. Leaving the screen
 * resets the keyboard state through the shared SettingsManager.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;

/**
 * 关于输入法设置画面
 * 
 */
public class AboutInputSettingActivity extends CustomTitleBarPrefActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Set to this activity in onCreate and used by shareToFriend to build and start the share
     * intent.
     */
    private Context context = null;

    private PreferenceScreen prefScreen = null;

    private PreferenceScreen helpDocumentPref = null;
    
    private Preference versionInfoPref = null;

    private Preference feedbackPref = null;
    
    private Preference sharePref = null;
    // 用户体验改进计划
    private Preference experiencePref = null;

    /**
     * Singleton obtained in onCreate; onPause relies on it having been set there.
     */
    private SettingsManager settingsManager = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Must run before initPreferences, which finds every entry in the hierarchy loaded here.
        addPreferencesFromResource(R.xml.aboutinputsetting);

        // 初始化设置管理类
        settingsManager = SettingsManager.getInstance();

        initPreferences();
        initPlaceholder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        settingsManager.resetKeyboardState();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each branch compares against a string-resource key, so the keys in the XML must match
        // these resources for a tap to do anything.
        String key = preference.getKey();

        if (key.equals(getString(R.string.about_input_feedback_set_key))) {// 反馈与建议
        	Intent intent = new Intent();
			intent.setClass(this, FeedBackHtmlActivity.class);
			startActivity(intent);		
        } else if (key.equals(getString(R.string.about_input_version_info_set_key))) {// 版本信息
            openVersionInfo();
        } else if (key
                .equals(getString(R.string.about_input_share_to_friend_key))) {// 分享给好友
            shareToFriend();
        } else if (key.equals(getString(R.string.guide_help_document_set_key))) {
            HtmlActivity.open(this, getString(R.string.guide_help_document_set_title), "file:///android_asset/help.html");
        }else if(key.equals(getString(R.string.about_user_experience_improve_plan_key))){//用户体验改进计划
        	startActivity(new Intent(this, UserExImproveActivity.class));
        }

        // Returning false reports the click as unhandled, so Android's default handling of the
        // preference still runs after the branch above.
        return false;
    }

    private void initPreferences() {
        prefScreen = getPreferenceScreen();

        if (null != prefScreen) {
            prefScreen.setOnPreferenceChangeListener(this);
            prefScreen.setOnPreferenceClickListener(this);
        }

        // Cast to PreferenceScreen, so the help entry must be declared as a screen in the XML.
        helpDocumentPref = (PreferenceScreen) prefScreen
                .findPreference(getString(R.string.guide_help_document_set_key));

        if (null != helpDocumentPref) {
            helpDocumentPref.setOnPreferenceClickListener(this);
        }

        feedbackPref = (Preference) prefScreen
                .findPreference(getString(R.string.about_input_feedback_set_key));
        if (null != feedbackPref) {
            feedbackPref.setOnPreferenceClickListener(this);
        }
        versionInfoPref= (Preference) prefScreen
        .findPreference(getString(R.string.about_input_version_info_set_key));
        if(null!=versionInfoPref){
        versionInfoPref.setOnPreferenceClickListener(this);
        }
        sharePref = (Preference) prefScreen
        .findPreference(getString(R.string.about_input_share_to_friend_key));
        if (null != sharePref) {
            sharePref.setOnPreferenceClickListener(this);
        }
        experiencePref = (Preference) prefScreen
        .findPreference(getString(R.string.about_user_experience_improve_plan_key));
        if (null != experiencePref) {
            experiencePref.setOnPreferenceClickListener(this);
        }
    }

    public void openVersionInfo() {
        Intent intent = new Intent();
        intent.setClass(this, VersionInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 分享给好友功能
     */
    private void shareToFriend() {
        // ACTION_SEND with text/plain, wrapped in a chooser so the user picks the target app each
        // time; the shared text comes from a string resource.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.about_input_share_to_friend_content));
        i.setType("text/plain");

        context.startActivity(Intent.createChooser(i, "分享给好友"));
    }

    private void initPlaceholder() {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false tells the framework not to store the new value, so no change on this
        // screen is persisted through this listener.
        return false;
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to the monitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}

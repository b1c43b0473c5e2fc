/*
 * Shows three notification checkboxes from the notifysetting XML and keeps them in step with
 * SettingsManager. On create and on every resume, each box is set from its stored flag. A click
 * flips that stored flag, and turning on the six-month option also trims old messages from
 * NotifyMessageStore.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.settings.SettingsManager;

/**
 * The activity listens for its own preference events. Clicks are hooked on the screen and on each
 * checkbox, while change events are hooked on the screen only.
 */
public class NotifySettingActivity extends CustomTitleBarPrefActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private PreferenceScreen screen = null;
    private SettingsManager settings;
    private CheckBoxPreference systemNotifyPref = null;
    private CheckBoxPreference feedbackPref = null;
    private CheckBoxPreference keepSixMonthPref = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notifysetting);
        settings = SettingsManager.getInstance();
        initPreferences();
        // This must run after initPreferences, since it reads the checkbox fields that
        // initPreferences fills in.
        syncPreferenceStates();
    }

    /**
     * Each checkbox is looked up by its string-resource key. A field stays null when the XML has
     * no preference with that key, so later code checks for null.
     */
    private void initPreferences() {
        screen = getPreferenceScreen();
        if (screen != null) {
            screen.setOnPreferenceChangeListener(this);
            screen.setOnPreferenceClickListener(this);
        }

        systemNotifyPref = (CheckBoxPreference)screen.findPreference(getString(R.string.receive_system_notify_key));
        if (systemNotifyPref != null) {
            systemNotifyPref.setOnPreferenceClickListener(this);
        }

        feedbackPref = (CheckBoxPreference)screen.findPreference(getString(R.string.receive_feedback_key));
        if (feedbackPref != null) {
            feedbackPref.setOnPreferenceClickListener(this);
        }

        keepSixMonthPref = (CheckBoxPreference)screen.findPreference(getString(R.string.keep_six_month_message_key));
        if (keepSixMonthPref != null) {
            keepSixMonthPref.setOnPreferenceClickListener(this);
        }
    }

    private void syncPreferenceStates() {
        if (systemNotifyPref != null) {
            systemNotifyPref.setChecked(settings.isSystemNotifyEnabled());
        }
        if (feedbackPref != null) {
            feedbackPref.setChecked(settings.isFeedbackEnabled());
        }
        if (keepSixMonthPref != null) {
            keepSixMonthPref.setChecked(settings.isKeepSixMonthEnabled());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored flags so the boxes show any change made while this screen was
        // paused.
        syncPreferenceStates();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals(getString(R.string.receive_system_notify_key))) {
            // The flag is flipped from its stored value, not from the checkbox. The two stay
            // matched only because syncPreferenceStates set the box from the store first.
            settings.setSystemNotifyEnabled(!settings.isSystemNotifyEnabled());
        } else if (key.equals(getString(R.string.receive_feedback_key))) {
            settings.setFeedbackEnabled(!settings.isFeedbackEnabled());
        } else if (key.equals(getString(R.string.keep_six_month_message_key))) {
            settings.setKeepSixMonthEnabled(!settings.isKeepSixMonthEnabled());
            // The flag is read back after toggling, so the trim runs only when the option has just
            // been switched on.
            if (settings.isKeepSixMonthEnabled()) {
                NotifyMessageStore.getInstance(NotifySettingActivity.this).trimOldMessages();
            }
        }
        settings.hasPendingWrites(0x11);
        // Returning false lets the framework go on with its default click handling.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // False means the new value is not accepted.
        return false;
    }
}

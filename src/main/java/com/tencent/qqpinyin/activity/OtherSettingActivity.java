/*
 * Settings screen with a single checkbox, for the toolbar ad. The checkbox is filled from
 * othersetting.xml and mirrors SettingsManager.isToolbarAdEnabled() on create and on every resume.
 * A click flips the stored value and raises two flags. The next onPause acts on each flag once,
 * calling hasPendingWrites(1) and ToolBarAdManager.refresh(), then clears it.
 */
package com.tencent.qqpinyin.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.toolbar.ad.ToolBarAdManager;

public class OtherSettingActivity extends CustomTitleBarPrefActivity implements Preference.OnPreferenceClickListener {
    private PreferenceScreen preferenceScreen = null;
    private SettingsManager settings;
    private CheckBoxPreference adCheckBox = null;
    /**
     * Set by a click and cleared in onPause, so hasPendingWrites runs only for a pause that
     * follows a change.
     */
    private boolean settingChanged;
    /**
     * Set by a click and cleared in onPause, so the ad refresh runs at most once per pause.
     */
    private boolean adRefreshPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.othersetting);
        settings = SettingsManager.getInstance();
        bindPreferences();
        syncCheckState();
    }

    private void bindPreferences() {
        preferenceScreen = getPreferenceScreen();
        adCheckBox = (CheckBoxPreference) preferenceScreen.findPreference(getString(R.string.other_set_toolbar_ad_key));
        // The preference may be absent from the XML; later code checks for null before using it.
        if (adCheckBox != null) {
            adCheckBox.setOnPreferenceClickListener(this);
        }
    }

    private void syncCheckState() {
        if (adCheckBox != null) {
            adCheckBox.setChecked(settings.isToolbarAdEnabled());
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = true;
        // Toggles by reading the current stored value and writing its negation, then consumes the
        // click; clicks on other keys return false.
        if (preference.getKey().equals(getString(R.string.other_set_toolbar_ad_key))) {
            settingChanged = true;
            adRefreshPending = true;
            settings.setToolbarAdEnabled(!settings.isToolbarAdEnabled());
            return handled;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (settingChanged) {
            settings.hasPendingWrites(1);
            settingChanged = false;
        }
        if (adRefreshPending) {
            // Uses the application context, since the refresh call happens while this activity is
            // pausing.
            ToolBarAdManager.getInstance(getApplicationContext()).refresh();
            adRefreshPending = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs on resume, so a change made elsewhere while this screen was hidden shows up.
        syncCheckState();

    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}

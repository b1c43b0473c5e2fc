/*
 * Shows the handwriting preferences and copies values between SettingsManager and the preference
 * widgets. syncPreferenceValues loads the stored values on create and on every resume. onPause
 * writes the list and seekbar values back, resets the keyboard state and posts a FlagsEvent.
 * Checkbox toggles and the stroke colour are instead stored immediately in click handlers.
 * onPreferenceChange only refreshes list summaries and, for the paint style, reconfigures the
 * stroke width seekbar.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.FlagsEvent;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.widget.ColorPickerDialog;
import com.tencent.qqpinyin.widget.HwColorReviewPreference;
import com.tencent.qqpinyin.widget.HwSeekbarPreference;
import com.tencent.qqpinyin.widget.OptionListPreference;

import org.greenrobot.eventbus.EventBus;

public class HandwriteSettingActivity extends CustomTitleBarPrefActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    // user settings
    private SettingsManager settings;

    private Context context;
    private PreferenceScreen preferenceScreen = null;
    private HwSeekbarPreference waitingTimePref = null;

    private OptionListPreference portModePref = null;
    private OptionListPreference landModePref = null;

    private OptionListPreference paintStylePref = null;
    private OptionListPreference chineseConversionPref = null;
    private CheckBoxPreference keyboardPref = null;

    private HwColorReviewPreference strokeColorPref = null;
    private HwSeekbarPreference strokeWidthPref = null;
    private CheckBoxPreference phoneticPref = null;

    /**
     * Bounds of the waiting-time seekbar, passed to initConfig in syncPreferenceValues.
     */
    private int waitingTimeMax = 600;
    private int waitingTimeMin = 300;

    /**
     * Parallel arrays indexed by the stored stroke colour index: the names feed the summary and
     * the values feed the colour swatch.
     */
    String[] colorNames;
    int[] colorValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.handwritesetting);

        this.context = this;

        colorValues = context.getResources().getIntArray(R.array.hw_color);
        colorNames = context.getResources().getStringArray(R.array.hw_color_name);

        settings = SettingsManager.getInstance();
        bindPreferences();
        syncPreferenceValues();
    }

    private void bindPreferences() {
        preferenceScreen = getPreferenceScreen();

        if (preferenceScreen != null) {
            preferenceScreen.setOnPreferenceChangeListener(this);
            preferenceScreen.setOnPreferenceClickListener(this);
        }

        // These three list preferences are used without a null check, so the preference XML must
        // contain them.
        portModePref = (OptionListPreference) preferenceScreen.findPreference(getString(R.string.hw_recognize_mode_port_key));
        portModePref.setOnPreferenceChangeListener(this);

        landModePref = (OptionListPreference) preferenceScreen.findPreference(getString(R.string.hw_recognize_mode_land_key));
        landModePref.setOnPreferenceChangeListener(this);

        paintStylePref = (OptionListPreference) preferenceScreen.findPreference(getString(R.string.hw_paint_style_key));
        paintStylePref.setOnPreferenceChangeListener(this);

        chineseConversionPref = (OptionListPreference) preferenceScreen.findPreference(getString(R.string.hw_chinese_conversion_key));

        waitingTimePref = (HwSeekbarPreference) preferenceScreen.findPreference(getString(R.string.hw_waiting_time_key));

        strokeColorPref = (HwColorReviewPreference) preferenceScreen.findPreference(getString(R.string.hw_stroke_color_key));
        if (strokeColorPref != null) {
            strokeColorPref.setOnPreferenceClickListener(this);
        }

        strokeWidthPref = (HwSeekbarPreference) preferenceScreen.findPreference(getString(R.string.hw_stroke_width_key));
        if (strokeWidthPref != null) {
            strokeWidthPref.setOnPreferenceClickListener(this);
        }

        phoneticPref = (CheckBoxPreference) preferenceScreen.findPreference(getString(R.string.hw_phonetic_key));
        if (phoneticPref != null) {
            phoneticPref.setOnPreferenceClickListener(this);
        }

        keyboardPref = (CheckBoxPreference) preferenceScreen.findPreference(getString(R.string.hw_keyboard_key));
        if (keyboardPref != null) {
            keyboardPref.setOnPreferenceClickListener(this);
        }
    }

    private void syncPreferenceValues() {
        if (portModePref != null) {
            // Each list summary is set from the entry matching the stored value.
            portModePref.setValue(settings.getHwRecognizePort());
            portModePref.setSummary(portModePref.getEntry());
        }

        if (landModePref != null) {
            landModePref.setValue(settings.getHwRecognizeLand());
            landModePref.setSummary(landModePref.getEntry());
        }

        if (paintStylePref != null) {
            paintStylePref.setValue(settings.getHwPaintStyle());
            paintStylePref.setSummary(paintStylePref.getEntry());
        }

        if (chineseConversionPref != null) {
            chineseConversionPref.setValue(settings.getHwChineseConversion());
        }

        if (waitingTimePref != null) {
            // The waiting time runs from 300 to 600, with the two text arguments as end labels.
            waitingTimePref.initConfig(waitingTimeMin, waitingTimeMax, "快", "慢", false);
            waitingTimePref.setCurValue(settings.getHwWaitingTime());
        }

        if (strokeWidthPref != null) {
            // The stroke width range is 1 to 100, and the current paint style is passed in so the
            // seekbar matches it.
            strokeWidthPref.initConfig(1, 100, "细", "粗", true, settings.getHwPaintStyle());
            strokeWidthPref.setCurValue(settings.getHwStrokeWidth());
        }

        if (phoneticPref != null) {
            phoneticPref.setChecked(settings.isPhoneticHandwriting());
        }

        if (strokeColorPref != null) {
            // The stored index must be valid in both colour arrays.
            strokeColorPref.setSummary(colorNames[settings.getHwStrokeColor()]);
            strokeColorPref.setColor(colorValues[settings.getHwStrokeColor()]);
        }

        if (keyboardPref != null) {
            keyboardPref.setChecked(settings.isKeyboardHandwriting());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncPreferenceValues();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (waitingTimePref != null) {
            // Seekbar values are persisted only here, not on each change.
            settings.setHwWaitingTime(waitingTimePref.getValue());
        }

        if (strokeWidthPref != null) {
            settings.setHwStrokeWidth(strokeWidthPref.getValue());
        }

        if (portModePref != null) {
            settings.setHwRecognizePort(portModePref.getMyValue());
        }
        if (landModePref != null) {
            settings.setHwRecognizeLand(landModePref.getMyValue());
        }

        if (paintStylePref != null) {
            settings.setHwPaintStyle(paintStylePref.getMyValue());
        }

        if (chineseConversionPref != null) {
            settings.setHwChineseConversion(chineseConversionPref.getMyValue());
        }
        // After all values are stored, the keyboard is reset and a FlagsEvent marked pending is
        // posted on the default EventBus for its subscribers.
        settings.resetKeyboardState();
        FlagsEvent flagsEvent = new FlagsEvent(false);
        flagsEvent.setPending(true);
        EventBus.getDefault().post(flagsEvent);

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        // The colour row opens the picker and returns before the keyboard reset; the picker
        // callback stores the choice instead.
        if (key.equals(getString(R.string.hw_stroke_color_key))) {
            showColorPicker();
            return false;
        } else if (key.equals(getString(R.string.hw_phonetic_key))) {
            // Inverts the stored flag rather than reading the checkbox state.
            settings.setPhoneticHandwriting(!settings.isPhoneticHandwriting());
        } else if (key.equals(getString(R.string.hw_keyboard_key))) {
            settings.setKeyboardHandwriting(!settings.isKeyboardHandwriting());
            // Turning keyboard handwriting on or off also sets the K flag.
            settings.setKFlag(true);
        }
        settings.resetKeyboardState();
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Every preference routed here must carry a numeric string value, or parseInt throws.
        String v = (String) newValue;
        int value = Integer.parseInt(v);

        String key = preference.getKey();
        if (key.equals(portModePref.getKey())) {
            // The summary is updated only when the value differs from the current one, using the
            // position findIndexOfValue returns for the new value string.
            if (portModePref.getMyValue() != value) {
                int index = portModePref.findIndexOfValue(v);
                portModePref.setSummary(portModePref.getEntries()[index]);
            }

        } else if (key.equals(landModePref.getKey())) {
            if (landModePref.getMyValue() != value) {
                int index = landModePref.findIndexOfValue(v);
                landModePref.setSummary(landModePref.getEntries()[index]);
            }

        } else if (key.equals(paintStylePref.getKey())) {
            if (paintStylePref.getMyValue() != value) {
                int index = paintStylePref.findIndexOfValue(v);
                paintStylePref.setSummary(paintStylePref.getEntries()[index]);

                if (strokeWidthPref != null) {
                    // Reconfigures the width seekbar for the new paint style, then re-applies its
                    // current value under the new configuration.
                    strokeWidthPref.initConfig(1, 100, "细", "粗", true, value);
                    strokeWidthPref.setCurValue(strokeWidthPref.getValue());
                }
            }
        }

        // Returning true lets each preference accept and store the new value; onPause then reads
        // it through getMyValue.
        return true;
    }

    private void showColorPicker() {
        Context context = QQPYInputMethodApplication.getApplictionContext();
        Resources resources = context.getResources();
        // Read from the same resource array as colorValues, so picker indices and summary indices
        // agree.
        final int[] colors = resources.getIntArray(R.array.hw_color);
        final int cur = settings.getHwStrokeColor();
        final ColorPickerDialog.OnColorChangedListener listener = new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void colorChanged(int index) {
                // Stores the picked index at once and updates both the swatch and the summary of
                // the colour row.
                final int color = colors[index];
                settings.setHwStrokeColor(index);
                strokeColorPref.setColor(color);
                strokeColorPref.setSummary(colorNames[index]);
            }
        };

        ColorPickerDialog dialog = new ColorPickerDialog(this, listener, cur);
        dialog.show();
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}

/*
 * Lets the user pick a one-handed keyboard transparency from a fixed list of levels parsed from a
 * string-array resource. The seek bar's progress is an index into that float list. Binding and
 * upDateSeekBar snap the saved alpha to the nearest index, and dragging only updates mCurValue.
 * Releasing the thumb writes the float at that index back to SettingsManager. Moving to a new
 * index also calls setClipOpen(false) when SettingsManager reports the alpha as default, and sends
 * at most one settings broadcast per instance.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.SettingsManager;

public class AlphaSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Alpha levels in resource order. The index search below assumes they ascend, and an empty
     * array would make it throw.
     */
    private float[] mConfigValues;

    private SeekBar mSeekBar;

    private TextView mLeftTextView;

    private TextView mRightTextView;

    private TextView mTitleTextView;

    private int mCurValue;

    private SettingsManager mConfigSetting;
    
    /**
     * Set by the first logged change, so logAction broadcasts only once per preference instance.
     */
    private boolean mIsLogged = false;

    public AlphaSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.seek_bar_with_two_indicator_and_custom_checked);
        mConfigSetting = SettingsManager.getInstance();
        initConfig(context);
    }

    private void initConfig(Context context) {
        // Every entry must parse as a float, or Float.parseFloat throws NumberFormatException
        // while the preference is being built.
        String[] values = context.getResources().getStringArray(R.array.alpha_conf_array);
        int count = values.length;
        mConfigValues = new float[count];
        for (int i = 0; i < count; i++) {
            mConfigValues[i] = Float.parseFloat(values[i]);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        mLeftTextView = (TextView) view.findViewById(R.id.leftText);
        mRightTextView = (TextView) view.findViewById(R.id.rightText);
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        // Progress 0..length-1 maps one to one onto mConfigValues indices.
        mSeekBar.setMax(mConfigValues.length - 1);
        mSeekBar.setKeyProgressIncrement(1);
        mSeekBar.setOnSeekBarChangeListener(this);
        // mCurValue is set before setProgress so the resulting onProgressChanged sees no change,
        // and binding neither logs nor touches the clip setting.
        mCurValue = getIndexOfAlphaArray(mConfigSetting.getOneHandAlpha());
        mSeekBar.setProgress(mCurValue);
        mLeftTextView.setText("20%");
        mRightTextView.setText("100%");
        mTitleTextView.setText(R.string.input_set_onehand_alpha_set_title);
    }

    public void upDateSeekBar(Context context) {
        initConfig(context);
        // Before the first onBindView there is no seek bar, so only the levels are reloaded.
        if (mSeekBar != null) {
            mCurValue = getIndexOfAlphaArray(mConfigSetting.getOneHandAlpha());
            mSeekBar.setProgress(mCurValue);
        }
    }

    /**
     * Snaps value to the nearest level, and an exact midpoint goes to the lower one. With levels
     * 0.5 and 1.0 the midpoint is 0.75: 0.75 gives index 0 and 0.8 gives index 1. Values outside
     * the range clamp to the first or last index.
     */
    private int getIndexOfAlphaArray(float value) {
        int index = 0;

        if (value <= mConfigValues[0]) {
            index = 0;
        } else if (value >= mConfigValues[mConfigValues.length - 1]) {
            index = mConfigValues.length - 1;
        } else {
            for (int i = 0; i < mConfigValues.length - 1; i++) {
                if ((value > mConfigValues[i]) && (value <= ((mConfigValues[i] + mConfigValues[i + 1]) / 2))) {
                    index = i;
                    break;
                }
                if ((value > ((mConfigValues[i] + mConfigValues[i + 1]) / 2)) && (value <= mConfigValues[i + 1])) {
                    index = i + 1;
                    break;
                }
            }
        }

        return index;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only tracks the index here; the alpha itself is saved when tracking stops.
        if (mCurValue != progress) {
            mCurValue = progress;
            if (mConfigSetting.isOneHandAlphaDefault()) {
                mConfigSetting.setClipOpen(false);
            }
            logAction();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the released index back to its alpha value.
        mConfigSetting.setOneHandAlpha(mConfigValues[seekBar.getProgress()]);
    }

    protected void logAction() {
        if (!mIsLogged) {
            mIsLogged = true;
            SettingProcessBroadcastReceiver.sendSettingBroadcast(getContext(), 122);
        }
    }

    private CompoundButton.OnCheckedChangeListener mCheckedListener =
            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mConfigSetting.setClipOpen(isChecked);
                    if (isChecked) {
                        mCurValue = getIndexOfAlphaArray((float) 0.9);
                        mSeekBar.setProgress(mCurValue);
                        mConfigSetting.setOneHandAlpha((float) 0.9);
                    }

                    logAction();
                }
            };
}

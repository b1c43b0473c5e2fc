/*
 * Lets the user choose the candidate font size from the size list supplied by FontManager. Binding
 * and upDateSeekBar map the saved candidate font scale onto an index into that list, and the seek
 * bar moves by whole indices. Releasing the thumb stores the index as the font level in
 * SettingsManager.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.thirdfont.FontManager;

public class CandSizePreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Font sizes in ascending order, as the index search assumes; initConfig fills this in the
     * constructor, before any bind.
     */
    private float[] mConfigValues = null;

    private SeekBar mSeekBar;

    private TextView mLeftTextView;

    private TextView mRightTextView;

    private int mCurValue;

    private TextView mTitleTextView;

    private SettingsManager mConfigSetting;

    public CandSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.seek_bar_with_two_indicator);
        mConfigSetting = SettingsManager.getInstance();
        initConfig(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        mLeftTextView = (TextView) view.findViewById(R.id.leftText);
        mRightTextView = (TextView) view.findViewById(R.id.rightText);
        mTitleTextView = (TextView) view.findViewById(R.id.title);
        // Progress runs 0..length-1, one step per font size.
        mSeekBar.setMax(mConfigValues.length - 1);
        mSeekBar.setKeyProgressIncrement(1);
        mSeekBar.setOnSeekBarChangeListener(this);
        mCurValue = getIndexOfValueArray(mConfigSetting.getCandidateFontScale());
        mSeekBar.setProgress(mCurValue);
        mLeftTextView.setText("小");
        mRightTextView.setText("大");
        mTitleTextView.setText(R.string.input_set_candidate_size_set_title);
    }

    public void upDateSeekBar(Context context) {
        initConfig(context);
        if (mSeekBar != null) {
            mCurValue = getIndexOfValueArray(mConfigSetting.getCandidateFontScale());
            mSeekBar.setProgress(mCurValue);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mCurValue != progress) {
            mCurValue = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves the index as a level rather than a value from mConfigValues.
        mConfigSetting.setCandidateFontLevel(seekBar.getProgress());
    }

    private void initConfig(Context context) {
        mConfigValues = FontManager.getInstance().getFontSizes();
    }

    /**
     * Rounds up to the first size not below value and clamps at both ends. With sizes 1.0, 1.5 and
     * 2.0: 1.2 and 1.5 give index 1, 1.6 gives 2, 0.8 gives 0 and 2.5 gives 2.
     */
    private int getIndexOfValueArray(float value) {
        int index = 0;

        if (value <= mConfigValues[0]) {
            return 0;
        }

        if (value >= mConfigValues[mConfigValues.length - 1]) {
            return mConfigValues.length - 1;
        }

        for (int i = 0; i < mConfigValues.length; i++) {
            // The i guard keeps i + 1 inside the array on the last pass.
            if (i < mConfigValues.length - 1
                    && value > mConfigValues[i] && value <= mConfigValues[i + 1]) {
                index = i + 1;
                break;
            }
        }

        return index;
    }
}

/*
 * Shows a preference row with an on/off checkbox and a seek bar for choosing the key-press
 * vibration strength from a list of values read from resources. The constructor loads the values,
 * and binding the view links the widgets to the saved settings. The on/off flag is read and
 * written through SettingsManager.getInstance(), while the strength goes through the legacy
 * instance. Dragging plays a sample vibration at each new step, and the chosen value is saved when
 * the touch is released.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.settings.SettingsManager;

public class VibratorSeekBarPreference extends Preference implements
        SeekBar.OnSeekBarChangeListener {
    private SeekBar mSeekBar;
    
    private int mCurValue;
    
    private SettingsManager mConfigSetting;
    
    private CheckBox mSwitch;
    
    private SoundManager mSoundManager;
    
    private String[] mVibrateConfigStrings = null;
    
    /**
     * Parsed from the value resource array; a seek bar position is an index into this array.
     */
    private int[] mVibrateConfigValues = null;
    
    private TextView mLeftTextView;
    private TextView mRightTextView;
    private TextView mTitleTextView;
    
    /**
     * Saves the flag first so that updateElementState reads the new value when it enables or dims
     * the widgets.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {        
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingsManager.getInstance().setVibrateHint(isChecked);
            updateElementState();
        }
    };
    
    public VibratorSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(
                R.layout.seek_bar_with_two_indicator_and_checked);

        mSoundManager = SoundManager.getInstance(context);
        mConfigSetting = SettingsManager.getLegacyInstance();
        initVibrateConfig(context);
    }

  @Override
    protected void onBindView(View view) {
	  super.onBindView(view);
        mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        mLeftTextView = (TextView)view.findViewById(R.id.leftText);
        mRightTextView = (TextView)view.findViewById(R.id.rightText);
        mTitleTextView = (TextView)view.findViewById(R.id.title);
        mSwitch = (CheckBox) view.findViewById(R.id.onoff);

        mSwitch.setOnCheckedChangeListener(mSwitchChangeListener);
        // The listener is attached first, so a change in state here also saves the flag and
        // refreshes the widgets.
        mSwitch.setChecked(SettingsManager.getInstance().isVibrateHint());
        
        // A maximum of length minus one lets each progress position index the values array
        // directly.
        mSeekBar.setMax(mVibrateConfigValues.length - 1);
        mSeekBar.setKeyProgressIncrement(1);
        mSeekBar.setOnSeekBarChangeListener(this);
        // mCurValue is set before setProgress, so onProgressChanged sees no change and does not
        // vibrate while the view is being bound.
        mCurValue = this.getIndexOfVibrateArray(mConfigSetting.getVibrateHintValue());
        mSeekBar.setProgress(mCurValue);        
        
        mLeftTextView.setText("\u5f31");
        mRightTextView.setText("\u5f3a");
        mTitleTextView.setText(R.string.input_set_press_key_vibrate_hint_set_title);
        
        int titleTextColor = SettingsActivity.sTitleTextColor;
        float titleTextSize = SettingsActivity.sTitleTextSize;
        mTitleTextView.setTextColor(titleTextColor);
        mTitleTextView.setTextSize(titleTextSize);
        
        updateElementState();
    }

    /**
     * When the flag is off, the seek bar is disabled and the end labels use the summary color
     * rather than the title color.
     */
    private void updateElementState() {
        Boolean vibrateHint = SettingsManager.getInstance().isVibrateHint();
        mSeekBar.setEnabled(vibrateHint);
        int color = vibrateHint ?  SettingsActivity.sTitleTextColor : SettingsActivity.sSummaryTextColor;
        mLeftTextView.setTextColor(color);
        mRightTextView.setTextColor(color);
    }

    /**
     * Reloads the value arrays from the given context; before the view is bound it only reloads,
     * because mSeekBar is still null.
     */
    public void upDateSeekBar(Context context) {
    	this.initVibrateConfig(context);
        if (mSeekBar != null) {
        	mCurValue = this.getIndexOfVibrateArray(mConfigSetting.getVibrateHintValue());
            mSeekBar.setProgress(mCurValue);
        }
        
    }
    
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromTouch) {
        // Vibrates only when the step actually changes, using that step's configured value as a
        // preview.
        if (mCurValue != value) {
            mCurValue = value;
            mSoundManager.vibrate(mVibrateConfigValues[value]);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stores the value for the step where the touch ends, not the index.
        mConfigSetting.setVibrateHintValue(mVibrateConfigValues[seekBar.getProgress()]);
    }
    
    private void initVibrateConfig(Context context){
        mVibrateConfigStrings = context.getResources().getStringArray(R.array.vibrate_conf_array);
        String [] valueStrings = context.getResources().getStringArray(R.array.vibrate_conf_array_value);
        mVibrateConfigValues = new int[valueStrings.length];
        for(int iter = 0; iter < valueStrings.length; ++iter) {
        	// Integer.parseInt throws NumberFormatException if an entry is not a plain integer.
        	mVibrateConfigValues[iter] = Integer.parseInt(valueStrings[iter]);
        }
    }

    // Maps a vibrate value to the index of the first configured value not below it.
    private int getIndexOfVibrateArray(int value){
        // Needs at least one configured value. With values 10, 20, 30: 5 gives 0, 35 gives 2, and
        // 15 matches 10 < 15 <= 20 in the loop, giving 1.
        if (value <= mVibrateConfigValues[0]) {
            return 0;
        }
        
        if (value >= mVibrateConfigValues[mVibrateConfigValues.length-1]){
            return mVibrateConfigValues.length-1;
        }
        
        for(int index = 0; index < mVibrateConfigValues.length; index ++){
        	if ( index < (mVibrateConfigValues.length - 1) && value > mVibrateConfigValues[index] && value <= mVibrateConfigValues[index+1]) {
        		return index + 1;
			}
        }
        
        // Reached only if no adjacent pair in the loop brackets the value.
        return 0;
    }
}

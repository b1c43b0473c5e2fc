/*
 * Shows a key-press sound row with an on/off check box and a seek bar whose steps map to a float
 * array read from resources. Each read and write goes to either the skin setting or the hint
 * setting, chosen by isSoundSkin at that moment. onBindView maps the stored level to a bar index.
 * Dragging plays a preview through SoundManager, and releasing the bar saves the chosen array
 * value. The check box stores the enable flag and disables the bar and its labels while sound is
 * off.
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

public class SoundSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private SeekBar mSeekBar;
	private TextView mLeftTextView;
	private TextView mRightTextView;
	private TextView mTitleTextView;
	private CheckBox mSwitch;
	
	/**
	 * Bar index last shown or reached. onProgressChanged compares against it, so a preview plays
	 * only when the index actually changes.
	 */
	private int mCurValue;
	
	private String[] mSoundConfigStrings = null;
	private float[] mSoundConfigValues = null;
	
	private SettingsManager mConfigSetting;
	private SoundManager mSoundManager;
	
	public SoundSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.seek_bar_with_two_indicator_and_checked);
        
        mSoundManager = SoundManager.getInstance(context);
        mConfigSetting = SettingsManager.getLegacyInstance();
        initSoundConfig(context);
    }
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		mLeftTextView = (TextView) view.findViewById(R.id.leftText);
		mRightTextView = (TextView) view.findViewById(R.id.rightText);
		mTitleTextView = (TextView) view.findViewById(R.id.title);
		mSwitch = (CheckBox) view.findViewById(R.id.onoff);
		mSwitch.setOnCheckedChangeListener(mSwitchChangeListener);
		// The listener is attached first. If the stored flag differs from the box's current state,
		// setChecked writes it back through mSwitchChangeListener and refreshes enablement.
		boolean isChecked = isSoundEnable();
		mSwitch.setChecked(isChecked);
		
		mSeekBar.setMax(mSoundConfigValues.length-1);
		mSeekBar.setKeyProgressIncrement(1);
		mSeekBar.setOnSeekBarChangeListener(this);
		// Settings keep the level as an int in tenths. For example, a stored 5 becomes 0.5 before
		// the lookup.
		float value =  mConfigSetting.isSoundSkin()? mConfigSetting.getSoundSkinValue() * 0.1f
									  		   : mConfigSetting.getSoundHintValue() * 0.1f;
		
		// mCurValue is set before setProgress, so the onProgressChanged call that follows sees no
		// change and plays nothing.
		mCurValue = getIndexOfSoundArray(value);
		mSeekBar.setProgress(mCurValue);
		mLeftTextView.setText("弱");
		mRightTextView.setText("强");
		
		mTitleTextView.setText(R.string.input_set_press_key_sound_hint_set_title);
		int color = SettingsActivity.sTitleTextColor;
		float size = SettingsActivity.sTitleTextSize;
		mTitleTextView.setTextColor(color);
		mTitleTextView.setTextSize(size);
		
		updateElementState();
	}
	
	private boolean isSoundEnable() {
		return mConfigSetting.isSoundSkin()
	  		   ? mConfigSetting.isSoundSkinHint()
	  		   : mConfigSetting.isSoundHint();
	}
	
	/**
	 * 根据声音开关更新SeekBar是否可以拖动
	 */
	private void updateElementState() {
		Boolean enable = isSoundEnable();
		mSeekBar.setEnabled(enable);
		
		int color = enable
				  ? SettingsActivity.sTitleTextColor
				  : SettingsActivity.sSummaryTextColor;
		mLeftTextView.setTextColor(color);
		mRightTextView.setTextColor(color);
	}
	
	public void upDateSeekBar(Context context){
		// Reloads the arrays first so the lookup uses current resources. The bar is only moved
		// once onBindView has created it.
		initSoundConfig(context);
		if (mSeekBar != null) {
			float value = mConfigSetting.isSoundSkin()
				   ? mConfigSetting.getSoundSkinValue() * 0.1f
				   : mConfigSetting.getSoundHintValue() * 0.1f;
			mCurValue = getIndexOfSoundArray(value);
			mSeekBar.setProgress(mCurValue);
		}
	}
	
	private CompoundButton.OnCheckedChangeListener mSwitchChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton compoundbutton, boolean checked) {
			if (mConfigSetting.isSoundSkin()) {
				mConfigSetting.setSoundSkinHint(checked);
				
			} else {
				SettingsManager.getInstance().setSoundHint(checked);
			}
			
			updateElementState();
		}
	};
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(mCurValue!=progress){
			mCurValue=progress;
			
			// The preview level is the bar index times 0.1, so index 3 plays at 0.3.
			mSoundManager.sound(mCurValue * 0.1f);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mConfigSetting.isSoundSkin()) {
			// Saving happens only when the drag ends. The array value times ten is truncated to an
			// int, so 0.5 is stored as 5 and read back as 0.5 by onBindView.
			mConfigSetting.setSoundSkinValue((int) ((mSoundConfigValues[seekBar.getProgress()]) * 10));
			
		} else{
			mConfigSetting.setSoundHintValue((int) ((mSoundConfigValues[seekBar.getProgress()]) * 10));
		} 
	}
	
	private void initSoundConfig(Context context) {
		mSoundConfigStrings = context.getResources().getStringArray(R.array.sound_conf_array);
		String[] configArray = context.getResources().getStringArray(R.array.sound_conf_array_value);
		mSoundConfigValues = new float[configArray.length];
		for(int i=0;i<configArray.length;i++){
			mSoundConfigValues[i] = Float.parseFloat(configArray[i]);
		}
		
	}
	
	/**
	 * Clamps to the first or last index outside the array's range, otherwise returns the upper end
	 * of the bracket containing the value; the search is only meaningful for an ascending array.
	 * With {0.1, 0.3, 0.5}, 0.4 lies in (0.3, 0.5] and gives 2, and 0.05 gives 0.
	 */
	private int getIndexOfSoundArray(float value){
		int index = 0;
		if(value<=mSoundConfigValues[0]){
			index = 0;
			
		}else if(value>=mSoundConfigValues[mSoundConfigValues.length-1]){
			index = mSoundConfigValues.length-1;
			
		}else{
			for(int i=0;i<mSoundConfigValues.length;i++){
				if(i<mSoundConfigValues.length-1){
					if(value>mSoundConfigValues[i] && value<=mSoundConfigValues[i+1]){
						index = i+1;
						break;
					}
				}
			}
		}
		
		return index;
	}
	
}

/*
 * A seek bar whose positions index a reversed copy of the skin_size_array_value resource, used to
 * pick the skin size in the legacy SettingsManager. The bar position is restored from the stored
 * size at bind time and by upDateSeekBar. A new size is written only when a touch drag ends.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.settings.SettingsManager;

public class KeyboardSizePreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private SeekBar mSeekBar;
	private TextView mLeftTextView;
	private TextView mRightTextView;
	private TextView mTitleTextView;
	/**
	 * Sizes in bar order, rebuilt by initConfig at construction and on every upDateSeekBar call.
	 */
	private int[] mConfigValues = null;
	private int mCurValue;
	private SettingsManager mConfigSetting;

	public KeyboardSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.seek_bar_with_two_indicator);
		mConfigSetting = SettingsManager.getLegacyInstance();
		initConfig(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		mLeftTextView = (TextView) view.findViewById(R.id.leftText);
		mRightTextView = (TextView) view.findViewById(R.id.rightText);
		mTitleTextView = (TextView) view.findViewById(R.id.title);
		// Max is the last index, so each progress step selects one array entry.
		mSeekBar.setMax(mConfigValues.length - 1);
		mSeekBar.setKeyProgressIncrement(1);
		mSeekBar.setOnSeekBarChangeListener(this);
		mCurValue = getIndexOfValueArray(mConfigSetting.getSkinSize());
		mSeekBar.setProgress(mCurValue);
		mLeftTextView.setText("低");
		mRightTextView.setText("高");
		mTitleTextView.setText(R.string.ui_set_skin_size_title);
		
		int txtColor = SettingsActivity.sTitleTextColor;
		float txtSize = SettingsActivity.sTitleTextSize;
		mTitleTextView.setTextColor(txtColor);
		mTitleTextView.setTextSize(txtSize);
		
		mLeftTextView.setTextColor(txtColor);
		mRightTextView.setTextColor(txtColor);
	}

	//刷新SeekBar的进度
	public void upDateSeekBar(Context context) {
		// Re-reading the array first keeps the index lookup matched to the current resources;
		// before binding, only the array is refreshed.
		initConfig(context);
		if (mSeekBar != null) {
			mCurValue = getIndexOfValueArray(mConfigSetting.getSkinSize());
			mSeekBar.setProgress(mCurValue);
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only tracks the position; nothing is saved until onStopTrackingTouch.
		if (mCurValue != progress) {
			mCurValue = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// setMax keeps progress within 0..length-1, so this index is in range.
		mConfigSetting.setSkinSize(mConfigValues[seekBar.getProgress()]);
	}

	private void initConfig(Context context) {
		String temp[] = context.getResources().getStringArray(
				R.array.skin_size_array_value);
		mConfigValues = new int[temp.length];
		for (int i = 0; i < temp.length; i++) {
			// Copies in reverse order: entries 10, 20, 30 become 30, 20, 10, so progress 0 is the
			// last resource entry. A non-numeric entry makes parseInt throw NumberFormatException.
			mConfigValues[i] = Integer.parseInt(temp[temp.length - 1 - i]);
		}
	}

	/**
	 * Linear search that returns the first match; a size not found in the array maps to index 0.
	 */
	private int getIndexOfValueArray(int curValue) {
		int index = 0;
		for (int i = 0; i < mConfigValues.length; ++i) {
			if (curValue == mConfigValues[i]) {
				index = i;
				break;
			}
		}
		return index;
	}
}

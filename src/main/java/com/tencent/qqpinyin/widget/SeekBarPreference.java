/*
 * A dialog preference that edits an integer between a minimum and a maximum with a SeekBar. The
 * bar runs from 0 to max minus min, and barValue holds that offset, so the shown and returned
 * value is barValue plus the minimum. Changes made in the dialog are kept when it closes with the
 * positive button and rolled back otherwise.
 */
package com.tencent.qqpinyin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

public class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private Context mContext = null;
	private SeekBar bar = null;
	private TextView progressResultView = null;

	/**
	 * An offset from mMinValue, not the value itself: with min 1 and max 10 the bar spans 0 to 9,
	 * and barValue 4 means 5.
	 */
	private int barValue = 0;
	private int maxValue = 10;
	private int mMinValue = 1;
	private int increment = 1;
	private String dialogTitle = "SeekBar";
	private String progressTitle = "progress";
	/**
	 * The offset saved at the last positive close or setValue, restored when the dialog is
	 * cancelled.
	 */
	private int mInitValue = 0;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		setDialogLayoutResource(R.layout.seekbar_preference);// 定义Dialog的布局文件
		setPositiveButtonText(R.string.okstr);
		setNegativeButtonText(R.string.cancelstr);
		mInitValue = 0;
	}

	public int getValue() {
		return barValue + mMinValue;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		bar = (SeekBar) view.findViewById(R.id.seekbar);
		progressResultView = (TextView) view
				.findViewById(R.id.seekbar_progress);

		progressResultView.setText(progressTitle
				+ String.valueOf(barValue + mMinValue));
		bar.setOnSeekBarChangeListener(this);
		bar.setKeyProgressIncrement(increment);
		// The max is set before the progress so SeekBar does not clamp the progress to an older
		// max.
		bar.setMax(maxValue - mMinValue);
		bar.setProgress(barValue);

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			mInitValue = barValue;
		} else {
			barValue = mInitValue;
		}
		super.onDialogClosed(positiveResult);
	}

	// SeekBar.OnSeekBarChangeListener Methods
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user moves update barValue, so the setProgress call made while binding does not
		// overwrite it.
		if (fromUser) {
			barValue = progress;
			progressResultView.setText(progressTitle
					+ String.valueOf(progress + mMinValue));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		progressResultView.setText(progressTitle
				+ String.valueOf(barValue + mMinValue));
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		barValue = seekBar.getProgress();
		progressResultView.setText(progressTitle
				+ String.valueOf(barValue + mMinValue));
	}

	// Instance Configuration Methods
	public void setIncrement(int value) {
		increment = value;
		if (bar != null)
			bar.setKeyProgressIncrement(increment);
	}

	public void setMaxValue(int value) {
		maxValue = value;
		if (bar != null)
			bar.setMax(maxValue - mMinValue);
	}

	public void setMinValue(int value) {
		// Does not touch the bar; a new minimum reaches the bar range only when the dialog is next
		// bound.
		mMinValue = value;
	}

	public void setProgressResultTitle(String Lable, int length) {
		progressTitle = Lable;
	}

	public void setTitle(String Lable) {
		dialogTitle = Lable;
		// The title reaches the dialog only after a dialog view has been bound.
		if (bar != null)
			setDialogTitle(dialogTitle);
	}

	public void setValue(int value) {
		// Converts to an offset using the current minimum, so set the minimum first: with min 1,
		// setValue(5) stores 4.
		barValue = value - mMinValue;
		mInitValue = value - mMinValue;
		if (bar != null)
			bar.setProgress(barValue);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		Dialog dialog = getDialog();
		if (dialog != null) {
			// Back dismisses the dialog, but a touch outside it does not.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
	}
}

/*
 * Dialog preference that shows a seek bar and a caption while the user picks a number. The bar
 * works on an offset: barValue holds the bar position and mStart is added for display and for
 * GetValue, so with start 10 and max 10 the user sees 10 to 20. SetMaxValue, SetValue and
 * SetIncrement store their value and apply it to the bar at once if the dialog view is bound,
 * otherwise on the next bind.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.qqpinyin.R;

/**
 *
 * @Classname SeekBarPreference
 *
 * @Function: 配置模块滑动条控件基类，继承自对话框(DialogPreference)
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener{

	private Context mContext = null;
	private SeekBar bar = null;
	private TextView progressResultView = null;
	private int barValue = 0;
	private int maxValue = 10;
	private int increment = 1;
	private int mStart = 0;
	private int mOpenValue = 0;
	private String dialogTitle = "SeekBar";
	private String progressTitle = "progress";
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setDialogLayoutResource(R.layout.setting_widthseekbar);	
		setPositiveButtonText(R.string.ok);
		setNegativeButtonText(R.string.cancel);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mOpenValue = barValue;
		bar = (SeekBar) view.findViewById(R.id.seek_bar);
		progressResultView = (TextView) view
				.findViewById(R.id.size_info);
		progressResultView.setText(progressTitle+String.valueOf(barValue));
		bar.setOnSeekBarChangeListener(this);
		bar.setKeyProgressIncrement(increment);
		// Max is set before progress because SeekBar clamps progress to the current max.
		bar.setMax(maxValue);
		bar.setProgress(barValue);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Dragging updates barValue live, so cancel restores the value held when the dialog opened.
		if (!positiveResult)
			barValue = mOpenValue;
		super.onDialogClosed(positiveResult);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Updates barValue during drags as well as on release, so GetValue reflects an unconfirmed
		// position until the dialog closes.
		barValue = seekBar.getProgress();
		progressResultView.setText(progressTitle+String.valueOf(barValue+mStart));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		progressResultView.setText(progressTitle+String.valueOf(barValue+mStart));
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		barValue = seekBar.getProgress();
		progressResultView.setText(progressTitle+String.valueOf(barValue+mStart));
	}
	
	public void SetMaxValue(int value)
	{
		maxValue = value;
		if(bar!=null)
			bar.setMax(maxValue);
	}
	public void SetValue(int value)
	{
		// Takes the displayed value: with start 10, SetValue(15) puts the bar at 5.
		barValue = value-mStart;
		if(bar!=null)
		    bar.setProgress(barValue);
	}
	
	public void SetTitle(String value)
	{
		dialogTitle = value;
		if(bar!=null)
			setDialogTitle(dialogTitle);
	}
	
	public void SetProgressResultTitle(String progressResultTitle,int start)
	{
		// Changing start does not move the bar, so GetValue shifts by the difference.
		mStart = start;
		progressTitle = progressResultTitle;
	}
	
	public void SetIncrement(int inc)
	{
		increment = inc;
		if(bar!=null)
			bar.setKeyProgressIncrement(increment);
	}
	
	public int GetValue(){
		return mStart+barValue;
	}
}

/*
 * ListPreference with OK/Cancel labels whose entry values are integer strings, mirrored into the
 * int choiseValue.
 */
package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.tencent.qqpinyin.R;

/**
 *
 * @Classname OptionListPreference, derived from ListPreference
 *
 * @Function: 单选列表选项类，继承自ListPreference
 */
public class OptionListPreference extends ListPreference {

	/**
	 * Starts at 0 and changes only when the dialog closes with OK or SetMyValue runs, not from the
	 * persisted value.
	 */
	private int choiseValue = 0;
	public OptionListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText(R.string.ok);
		setNegativeButtonText(R.string.cancel);
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// parseInt throws NumberFormatException if the chosen entry value is not an integer
		// string.
		if(positiveResult)
			choiseValue = Integer.parseInt(this.getValue());
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		super.onClick(dialog, which);
	}

	public int GetMyValue()
	{
		return choiseValue;
	}
	
	public void SetMyValue(int value)
	{
		choiseValue = value;
		this.setValue(String.valueOf(choiseValue));
	}
	
}

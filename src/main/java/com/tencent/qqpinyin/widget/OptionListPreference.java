/*
 * A list preference with fixed OK and Cancel buttons that also keeps the selected entry value as
 * an int. The int is updated when the dialog closes positively or when setValue(int) is called,
 * and getMyValue() returns it.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.tencent.qqpinyin.R;

public class OptionListPreference extends ListPreference
{

	private int choiseValue = 0;

	public OptionListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setPositiveButtonText(R.string.ok);
		this.setNegativeButtonText(R.string.cancel);
	}

	
	@Override
	protected void showDialog(Bundle state) 
	{
		super.showDialog(state);
		if(this.getDialog()!=null)
		{
			this.getDialog().setCancelable(true);
			
		    // The back key still dismisses the dialog, but a touch outside it does not.
		    this.getDialog().setCanceledOnTouchOutside(false);		    	
		}	
	}
	
	@Override
	public void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		
		if(positiveResult)
		{
			// Entry values must be decimal integer strings, or parseInt throws
			// NumberFormatException here. Cancel leaves the cached int unchanged.
			choiseValue = Integer.parseInt(this.getValue());
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		super.onClick(dialog, which);
		
	}
	
	public int getMyValue() {
		return choiseValue;
	}

	public void setValue(int idx) 
	{
		choiseValue = idx;
		// String.valueOf yields a String, so this call resolves to
		// ListPreference.setValue(String), not back to this overload. For example, idx 2 stores
		// "2".
		this.setValue(String.valueOf(choiseValue));
	}

}
